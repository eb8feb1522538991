package com.galvoria.loong.effect;

import javax.microedition.lcdui.Graphics;

/**
 * An effect drawn over the game for a number of steps. Each frame the World calls logic(), moves
 * currentIdx on by one and calls doPaint(g); it drops the effect once die is set.
 */
public abstract class MotionEffect
{

    /** Colour of the effect's text; white unless the creator sets another. */
    public int color = 0xffffff;
    /** Steps taken so far. */
    public int currentIdx;
    public boolean die;

    public abstract void doPaint(Graphics g);

    public abstract void logic();

}
