package com.talritia.loong.gamefunction;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * One entry of the function menus the server hands out (GameFunction.loadFunctionItems): where it
 * sits, what it looks like and what a tap opens. It is shown once its id is among the open
 * functions.
 * <p>
 * Record, one per item blob:
 * <pre>
 * int id                 function id (GameFunction.openFunction / isFunctionOpened)
 * int functionPosition   0 bottom grid, 1 top menu (a functionId ending "topmenu_elitestage" takes
 *                        the right slot instead), 2 home-screen building
 * int functionType       0 opens frmName with scriptName; any other value switches to linkFunction
 * int linkFunction       GameFunction id
 * UTF functionId         widget id of the menu button
 * UTF iconName, UTF iconPressedName
 * UTF frmName, UTF scriptName   ("" when functionType is not 0)
 * UTF openMsg            text of the new-function popup
 * </pre>
 */
public class GameFunctionItem {

    private int id;
    private int functionPosition;
    private int functionType;
    private int linkFunction;
    private String functionId;
    private String iconName;
    private String iconPressedName;
    private String frmName;
    private String scriptName;
    private String openMsg;

    /**
     * Reads the fields in record order. A blob that ends early throws EOFException, and the fields
     * read before that keep their new values.
     */
    public void load( byte[] data ) throws IOException {
        DataInputStream dis = new DataInputStream( new ByteArrayInputStream( data ) );
        id = dis.readInt();
        functionPosition = dis.readInt();
        functionType = dis.readInt();
        linkFunction = dis.readInt();
        // Each string is a two-byte length followed by modified UTF-8, so a length of 0 reads as
        // "".
        functionId = dis.readUTF();
        iconName = dis.readUTF();
        iconPressedName = dis.readUTF();
        frmName = dis.readUTF();
        scriptName = dis.readUTF();
        openMsg = dis.readUTF();
    }

    public int getId() {
        return id;
    }

    public int getFunctionPosition() {
        return functionPosition;
    }

    public int getFunctionType() {
        return functionType;
    }

    public int getLinkFunction() {
        return linkFunction;
    }

    public String getFunctionId() {
        return functionId;
    }

    public String getIconName() {
        return iconName;
    }

    public String getIconPressedName() {
        return iconPressedName;
    }

    public String getFrmName() {
        return frmName;
    }

    public String getScriptName() {
        return scriptName;
    }

    public String getOpenMsg() {
        return openMsg;
    }
}
