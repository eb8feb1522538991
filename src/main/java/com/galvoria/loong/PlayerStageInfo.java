/*
 * Loads the list of stages from a binary resource when the object is built, then tracks which
 * stages, instances and progress steps are shown or passed. Progress is addressed by a packed
 * global id, which the static decoders split into stage id, instance id and progress id. Lookups
 * then go from stage id to a Stage through findStage, and down through Stage and StageItems.
 * syncProgress rebuilds all pass and visibility flags from a bitmask array and a current global
 * id, and setNewProgress and progressPassed apply single updates afterwards. Some methods take a
 * position in allstages and others take a stage id, so callers must not mix the two.
 */
package com.galvoria.loong;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlayerStageInfo
{
    /** 舞台/场景列表 */
    public List<Stage> allstages = new ArrayList<Stage>();
    /**
     * Selects the file load() reads: 0 for the normal stage file, any other value for the elite
     * one.
     */
    private int type = 0;

    /**
     * 构造方法
     * @param type 非0时读取精英关卡
     */
    public PlayerStageInfo(int type)
    {
        this.type = type;
        // Runs before the constructor returns, so allstages is already filled on every instance,
        // or only partly filled after a read error.
        load();
    }

    /**
     * 检查关卡进度是否通过
     * @param stageIdx 舞台索引
     * @param stageInstanceId 关卡实例ID
     * @param progressId 关卡ID
     * @return 是否已经通过
     */
    public boolean isProgressPassed(int stageIdx, int stageInstanceId, int progressId)
    {
        // stageIdx is a position in allstages, not a stage id; an out-of-range position, an
        // unknown instance or an unknown progress id all report false.
        if (stageIdx < 0 || stageIdx >= allstages.size())
        {
            return false;
        }

        boolean ret = false;

        Stage stage = allstages.get(stageIdx);

        StageItems si = stage.getInstance(stageInstanceId);
        if (si != null)
        {
            StageProgress prog = si.getProgress(progressId);
            if (prog != null)
            {
                ret = prog.passed;
            }
        }

        return ret;
    }

    /**
     * 获取当前正在进行的关卡
     * @return
     */
    public Stage getCurrentStage()
    {
        // getCurrentStageIndex returns -1 for an empty list, so this needs at least one loaded
        // stage.
        return allstages.get(getCurrentStageIndex());
    }

    /**
     * 获取当前关卡的索引
     * @return
     */
    public int getCurrentStageIndex()
    {
        int i = 0;
        // Counts the leading run of open stages and stops at the first stage whose first instance
        // is not shown.
        for (i = 0; i < allstages.size(); i++)
        {
            Stage s = allstages.get(i);

            if (s.isOpen())
            {
                continue;
            }
            else
            {
                break;
            }
        }

        // 全部开启时取最后一个，否则取第一个未开启舞台的前一个
        if (i >= allstages.size())
        {
            i = allstages.size() - 1;
        }
        else if (i > 0)
        {
            i--;
        }

        // Example: with stages open, open, closed, the loop stops at i=2 and 1 is returned; with
        // all three open, i reaches 3 and becomes 2; if the first stage is closed the result stays
        // 0; an empty list gives -1.
        return i;
    }

    /**
     * 获取舞台的索引
     * @param stageId 舞台ID（stage.info里面的stage ID）
     * @return 关卡在列表中的索引，如果没有找到，返回-1
     */
    public int getStageIndex(int stageId)
    {
        // Returns -1 when no stage carries stageId, otherwise the position of the first stage with
        // that id.
        int ret = -1;

        Stage stage = findStage(stageId);
        if (stage != null)
        {
            ret = getStageIndex(stage);
        }

        return ret;
    }

    /**
     * 获取舞台的索引
     * @param stage
     * @return
     */
    public int getStageIndex(Stage stage)
    {
        // Stage does not override equals, so this matches by object identity and finds only
        // objects held in this list.
        return allstages.indexOf(stage);
    }

	/**
	 * 根据舞台ID查找
	 * @param stageId
	 * @return
	 */
    public Stage findStage(int stageId)
    {
        // With duplicate ids the earliest stage in list order wins; returns null when none
        // matches.
        for (Stage s : allstages)
        {
            if (s.stageId == stageId)
            {
                return s;
            }
        }

        return null;
    }

    /**
     * 重置所有关卡进度为未通过状态
     */
    private void resetProgresses()
    {
        // Clears only pass flags; isShow values set by earlier calls are left as they were.
        for (Stage stage : allstages)
        {
            for (StageItems inst : stage.stageitems)
            {
                inst.isPass = false;

                for (StageProgress prog : inst.stageprogress)
                {
                    prog.passed = false;
                }
            }
        }
    }

    /**
     * 同步进度数据
     * @param progress
     */
    public void syncProgress(short[] progress, int currentProgress)
    {
        // Resetting first stops passes from an earlier sync from surviving when the new bitmasks
        // no longer mark them.
        resetProgresses();
        // 没有进度时，开启第一个舞台的第一个副本
        if (currentProgress == -1)
        {
            if (allstages.size() > 0)
            {
                Stage stage = allstages.get(0);
                // Showing item 0 is exactly what Stage.isOpen checks, so this makes the first
                // stage count as open.
                stage.stageitems.get(0).isShow = true;
            }
        }
        // 正常打开副本
        else
        {
        	int stageId = getStageId(currentProgress);
        	// If the decoded stage id is unknown, lastIdx is -1 and the loop below opens nothing.
        	int lastIdx = getStageIndex(stageId);
            // Walks back from the current stage: that stage is opened up to the current instance,
            // and every stage before it in list order is fully shown.
            for (int i = lastIdx; i >= 0; i--)
            {
                Stage stage = allstages.get(i);
                if (i == lastIdx)
                {
                    stage.openToProgress(currentProgress);
                }
                else
                {
                    stage.openAll();
                }
            }
        }


        // progress[i] is a bitmask for the stage at list position i. Bit n set means instance n of
        // that stage is passed. Only the first 16 instances can be represented, because the mask is
        // a short.
        for (int i = 0; progress != null && (i < progress.length) && (i < allstages.size()); i++)
        {
            // Masking with 0xFFFF reads the short as unsigned, so bit 15 is not sign-extended; a
            // short of -32768 becomes 0x8000, which marks only the instance at position 15.
            int progressBits = progress[i] & 0xFFFF;
            Stage stage = allstages.get(i);

            if (stage == null)
            {
                continue;
            }

            for (int instIdx = 0; instIdx < stage.stageitems.size(); instIdx++)
            {
                // Example: progressBits 0x0005 marks the instances at positions 0 and 2; positions
                // follow list order in stageitems, not itemId values.
                int bit = 1 << instIdx;

                if ((progressBits & bit) != 0)
                {
                    StageItems inst = stage.stageitems.get(instIdx);
                    inst.isPass = true;
                    inst.isShow = true;
                    inst.openToProgress(inst.stageprogress.size(), true);
                }
            }
        }
    }

    /**
     * Only shows items up to the new instance and resets nothing; a global id for an unknown stage
     * is ignored.
     */
    public void setNewProgress(int newProgress)
    {
        int stageId = getStageId(newProgress);
        Stage s = findStage(stageId);

        if (s != null)
        {
            // 将当前的进度打开
            s.openToProgress(newProgress);
        }
    }
    /**
     * 某一个关卡进度通过了
     * @param globalId
     */
    public void progressPassed(int globalId)
    {
        // Example: globalId 0x00030205 decodes to stage 3, instance 2, progress 5; a missing stage
        // or instance makes the call do nothing.
        int stageId = getStageId(globalId);
        int stageItemId = getInstanceId(globalId);
        int progId = getProgressId(globalId);

        Stage stage = findStage(stageId);
        if (stage != null)
        {
            StageItems inst = stage.getInstance(stageItemId);
            if (inst != null)
            {
                inst.progressPassed(progId);
            }
        }
    }

    private void load()
    {
        String name = "/stage.info";

        if ((type!= 0))
        {
            name = "/eliteStage.info";
        }

        // The normal and elite files both go through the same parser below.
        byte[] data = World.findResource(name, false);

        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));

        try
        {
            // Skips a fixed 5-byte header, then reads a 4-byte big-endian stage count; each
            // Stage.load consumes its own record from the same stream, so records must follow one
            // another in order.
            dis.skipBytes(5);
            int size = dis.readInt();

            for (int i = 0; i < size; i++)
            {
            	Stage newstage = new Stage();
                newstage.load(dis);
                allstages.add(newstage);
            }
        }
        catch (IOException e)
        {
            // A read error is only printed; stages already added stay in allstages.
            e.printStackTrace();
        }

    }

    /**
     * 从全局关卡ID中取出舞台ID
     * @param stageGlobalId
     * @return
     */
    public static int getStageId(final int stageGlobalId)
    {
        // Takes bits 16 to 31; the mask removes sign-extension from the arithmetic shift, so the
        // result is always 0 to 65535.
        return (stageGlobalId >> 16) & 0xFFFF;
    }

    /**
     * 舞台实例ID
     * @param stageGlobalId
     * @return
     */
    public static int getInstanceId(final int stageGlobalId)
    {
        // Takes bits 8 to 15.
        return (stageGlobalId >> 8) & 0xFF;
    }

    /**
     * 舞台进度ID
     * @param stageGlobalId
     * @return
     */
    public static int getProgressId(final int stageGlobalId)
    {
        // Takes bits 0 to 7.
        return stageGlobalId & 0xFF;
    }
}
