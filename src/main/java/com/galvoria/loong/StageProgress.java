package com.galvoria.loong;

/**
 * 关卡进度：副本里的一步（一场战斗）。Read by StageItems.load from the instance record.
 */
public class StageProgress
{
    /** Low byte of the global id (stage << 16 | instance << 8 | progress). */
    public int progressId;

    /**
     * Only ever set to true by the StageItems methods.
     */
    public boolean passed;
}
