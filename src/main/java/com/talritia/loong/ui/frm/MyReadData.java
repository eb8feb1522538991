/*
 * Holds one player's id, name, level, ranking and values; clone copies every field through
 * Object.clone, returning null if that throws.
 */
package com.talritia.loong.ui.frm;

class MyReadData implements Cloneable {
    public int playerID;
    public String playername;
    public short playerlevel;
    public byte ranking;
    public int value;
    public int updown;
    public int viplevel;

    public MyReadData clone() {
        MyReadData o = null;
        try {
            o = (MyReadData) super.clone();
        } catch (CloneNotSupportedException e) {

            e.printStackTrace();

        }
        return o;

    }

}
