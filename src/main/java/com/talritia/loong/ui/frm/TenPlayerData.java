package com.talritia.loong.ui.frm;

/**
 * Header of one ranking (54/2): its type, the tabs (names, server ids, dranktitle[1] the tab
 * title colour, cranktitle[0] the list font size) and the columns (names, 4 bytes each in
 * contentnorms: [1] title colour, [3] value colour). The list rows are MyReadData. clone is a
 * shallow field copy; the arrays are replaced, never changed in place.
 */
class TenPlayerData implements Cloneable {
    public int type;
    public String[] ranknames;
    public int[] rankids;
    public byte[] dranktitle;
    public byte[] cranktitle;
    public String[] contentnames;
    public byte[] contentnorms;

    /**
     * The copy shares every array with the original. Replace an array rather than write into it,
     * or both objects change.
     */
    public TenPlayerData clone() {
        TenPlayerData o = null;
        try {
            o = (TenPlayerData) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot occur since the class implements Cloneable.
            e.printStackTrace();
        }
        // null only if super.clone() threw, which Cloneable rules out.
        return o;
    }
}
