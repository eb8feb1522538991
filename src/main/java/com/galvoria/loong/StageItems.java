package com.galvoria.loong;

import com.galvoria.loong.image.CartoonPlayer;
import com.galvoria.loong.image.ImageLoadManager;
import com.galvoria.loong.image.PipAnimateSet;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * 副本：舞台页面上的一个副本图标和它的关卡进度。
 * <p>
 * Instance record in stage.info / eliteStage.info (after the stage fields read by Stage.load):
 * <pre>
 * int     itemId        instance id (0-255, bits 8-15 of a global id)
 * UTF     itemTitle
 * int     level
 * int     x, y          position on the page: x is the icon's centre, y its bottom edge
 * boolean boss          the battle plays the boss music
 * UTF     animation     animation set of the icon (ImageLoadManager.getAnimate): index 0 idle,
 *                       1 pressed, 2 opening
 * int     n             then n x int progressId, in the order they are fought
 * </pre>
 * isShow and isPass start false; PlayerStageInfo.syncProgress sets them from the player's data.
 */
public class StageItems
{
    public int itemId;
    public String itemTitle;
    public int level;
    public int x;
    public int y;
    public boolean isShow;
    public boolean isPass;
    public PipAnimateSet itemicon;
    public CartoonPlayer itemplayer;
    public Vector<StageProgress> stageprogress = new Vector<StageProgress>();

    private boolean boss;

    public void load(DataInputStream dis) throws IOException
    {
        itemId = dis.readInt();
        itemTitle = dis.readUTF();
        level = dis.readInt();
        x = dis.readInt();
        y = dis.readInt();
        boss = dis.readBoolean();
        // The icon's animation set is loaded while the record is read.
        itemicon = ImageLoadManager.getAnimate(dis.readUTF());
        itemplayer = new CartoonPlayer(itemicon);
        int n = dis.readInt();
        for (int i = 0; i < n; i++)
        {
            StageProgress prog = new StageProgress();
            prog.progressId = dis.readInt();
            stageprogress.add(prog);
        }
    }

    public boolean isPlayMediaBoss()
    {
        return boss;
    }

    /**
     * Height of the icon's first idle frame; paths join the icons half this above y.
     */
    public int getHeight()
    {
        // Frame 0 of animation 0, the idle one.
        return itemplayer.getHeight(0, 0);
    }

    /**
     * {centre x, top, width, height} of the icon on the page, in the screen pixels of the page
     * shown without scrolling.
     */
    public int[] getCollisionBox()
    {
        int h = getHeight();
        // For example, x 200, y 300 and an 80x60 icon give {200, 240, 80, 60}.
        return new int[] { x, y - h, itemplayer.getWidth(0, 0), h };
    }

    /**
     * The step a tap fights: the first one not passed, or the last one when all are passed (a
     * passed instance is fought again from its last step). Null for an instance without steps.
     */
    public StageProgress getCurrentProgress()
    {
        for (StageProgress prog : stageprogress)
        {
            if (!prog.passed)
            {
                return prog;
            }
        }
        return stageprogress.isEmpty() ? null : stageprogress.lastElement();
    }

    public StageProgress getProgress(int progressId)
    {
        for (StageProgress prog : stageprogress)
        {
            if (prog.progressId == progressId)
            {
                return prog;
            }
        }
        return null;
    }

    /**
     * Marks the step passed; the instance is passed once all its steps are.
     */
    public void progressPassed(int progressId)
    {
        // An unknown step id still runs the check below. An instance with no steps becomes passed
        // on any call.
        StageProgress prog = getProgress(progressId);
        if (prog != null)
        {
            prog.passed = true;
        }
        for (StageProgress p : stageprogress)
        {
            if (!p.passed)
            {
                return;
            }
        }
        // Nothing in this class sets isPass back to false.
        isPass = true;
    }

    /**
     * passed, or globalId naming another instance (Stage.openToProgress runs this on the instances
     * before the one reached): every step and the instance are passed. Otherwise the player has
     * reached that step of this instance, so the steps listed before it are passed; for an
     * unknown step nothing changes.
     */
    public void openToProgress(int globalId, boolean passed)
    {
        if (passed || PlayerStageInfo.getInstanceId(globalId) != itemId)
        {
            for (StageProgress prog : stageprogress)
            {
                prog.passed = true;
            }
            isPass = true;
        }
        else
        {
            // For example, with steps 1, 2, 3 and a global id naming step 3, steps 1 and 2 become
            // passed. Step 3 and isPass are left unchanged.
            StageProgress current = getProgress(PlayerStageInfo.getProgressId(globalId));
            if (current != null)
            {
                for (StageProgress prog : stageprogress)
                {
                    if (prog == current)
                    {
                        break;
                    }
                    prog.passed = true;
                }
            }
        }
    }
}
