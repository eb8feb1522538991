package com.talritia.loong.gamefunction;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One player escorting a cart, an entry of the 62/2 list the find-gold screen shows.
 * <p>
 * Record: int playerId, UTF name, int level, byte quality (the cart's quality), int leftTime
 * (seconds until the cart arrives). A record that ends early leaves the remaining fields at their
 * defaults.
 */
public class TotalPlayerInfo {

    public int playerId;
    public String name = "";
    public int level;
    public byte quality;
    public int leftTime;

    public void load( DataInputStream dis ) {
        try {
            playerId = dis.readInt();
            name = dis.readUTF();
            level = dis.readInt();
            quality = dis.readByte();
            leftTime = dis.readInt();
        } catch ( IOException e ) {
            // Not rethrown: the fields after the failed read keep what they held.
            e.printStackTrace();
        }
    }
}
