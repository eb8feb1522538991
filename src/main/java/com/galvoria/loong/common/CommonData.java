/*
 * Holds the client's process-wide state as static fields: build and channel identity, server
 * addresses and IDs, login and server-list data, the current player and team, VIP tables and
 * charge prizes. initGlobalVars reads the package version and manifest meta-data, picks a CSB
 * address (by weighted random choice when several are listed), then publishes model, version,
 * channel and server IDs through GlobalVar; it needs LoongActivity.instance to be set. The load
 * methods decode server-sent byte arrays into the VIP structures that the find methods and
 * getPlayerVipInfo read. The channel checks test substrings of versionString, so their answers
 * change once initGlobalVars rebuilds it.
 */
package com.galvoria.loong.common;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;

import com.talritia.loong.ui.frm.data.ChargePrize;
import com.talritia.loong.ui.frm.data.RecruitRefingData;
import com.galvoria.loong.LoongActivity;
import com.galvoria.loong.Team;
import com.galvoria.loong.common.data.AccountInfo;
import com.galvoria.loong.common.data.Pet;
import com.galvoria.loong.common.data.Player;
import com.galvoria.loong.gtvm.GTVM;
import com.galvoria.loong.net.UWAPSegment;
import com.tendcloud.tenddata.TDGAAccount;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonData
{

	public static int serviceCode = 1;
	public static String modelString = "";
	public static String version = "1.7.0";
	public static String channel = "ACCJOYGAME";
	/**
	 * Computed once from the defaults when the class loads; initGlobalVars rebuilds it after
	 * replacing version and channel.
	 */
	public static String versionString = version + "-" + channel;
	
	public static boolean bagChangeNotifyFlag = false;
	
	public static TDGAAccount tdAccount = null;
	
	public static AccountInfo account = new AccountInfo();

	// 是否打开了首冲图标
	public static boolean firstChargeTipOpened = false;
	public static boolean bLoginedRepeat;
	public static boolean bLogined;
	public static boolean bLoginedHasAccount;
	public static long serverTime;
	public static long startGameTime;
	
	public static Player player = new Player();
	public static UWAPSegment refiningDataSegment = null;
	
	public static Team team = new Team();

	public static boolean newFinishTaskFlag = false;

	public static String DEVICE_MODEL = "";

	/**
	 * Kept as is when neither the manifest nor the saved file supplies an address.
	 */
	public static String csbAddress = "socket://203.0.113.10:18889";
	public static int moduleId = 0x0000A001;      //默认初始值
	public static int accountCenterId = 0x00001001;
	public static int ipdServerId = 0x00001101;
	
	public static String exitURL = "";
	
	public static byte chargeState = 0;
	public static String chargeMsg = "";
	
	/**
	 * -1 means no index chosen yet; setSeverIndex replaces it with 0 or the index of a matching
	 * server.
	 */
	public static int loginServerIDIndex = -1;

	/**
	 * One candidate parsed from a comma-separated CSB list: an address and its integer weight.
	 */
	static class CSBInfo
	{
		private String address;
		private int rate;
	}

	public static void initGlobalVars()
	{
		PackageManager manager = LoongActivity.instance.getPackageManager();
		try
		{
			PackageInfo pi = manager.getPackageInfo(LoongActivity.instance.getPackageName(),0);
			version = pi.versionName;
			ApplicationInfo info=manager.getApplicationInfo(LoongActivity.instance.getPackageName(),PackageManager.GET_META_DATA);
			// If CHANNEL_CODE is absent, channel becomes null and versionString ends in "-null".
			channel = (String) info.metaData.get("CHANNEL_CODE");
			versionString = version + "-" +channel;

            // Each ID falls back to the current field value when its key is absent; the fields are
            // only overwritten further down, after the CSB choice.
            int clientId = info.metaData.getInt("CLINT_MODULEID", moduleId);
			int accCenterId = info.metaData.getInt("ACCOUNT_CENTER_ID", accountCenterId);
			int ipdId = info.metaData.getInt("IPD_SERVER_ID", ipdServerId);

			String csbAddStr = info.metaData.getString("CSB_ADDRESS");
			//加载存档中的csb地址
			try {
				// A non-empty address saved in DB_CSB_ADDRESS overrides the manifest value; any
				// exception while loading is swallowed and the manifest value kept.
				byte[] data = GTVM.loadRMSFile("DB_CSB_ADDRESS");
				if(data != null){
					String saveCsb = new String(data);
					if(saveCsb != null && !saveCsb.equals("")) {
						csbAddStr = saveCsb;
					}
				}
			}catch (Exception e){

			}
			//多个csb地址以","分隔，地址与权重交替出现，按权重随机选取
			if(csbAddStr != null) {
				if (csbAddStr.indexOf(",") != -1) {
					int totalRate = 0;
					List<CSBInfo> csbs = new ArrayList<>();

					String[] strs = csbAddStr.split(",");
					// Entries are read in pairs of address then weight; a weight that fails to
					// parse stays -1 and is still added to the total.
					for (int i = 0; i < strs.length; i += 2) {
						String add = strs[i];
						int rate = -1;
						try {
							rate = Integer.parseInt(strs[i + 1]);
						} catch (NumberFormatException e) {
						}
						CSBInfo csbInfo = new CSBInfo();
						csbInfo.address = add;
						csbInfo.rate = rate;
						totalRate += rate;
						csbs.add(csbInfo);
					}

					// Walks the cumulative weights until they reach the drawn value; e.g.
					// "a,3,b,1" gives a total of 4, and a is taken when the draw is at most 3,
					// otherwise b.
					int random = Utilities.random(0, totalRate);
					int curr = 0;
					String useAddr = null;
					for (CSBInfo ci : csbs) {
						curr += ci.rate;
						if (curr >= random) {
							useAddr = ci.address;
							break;
						}
					}
					// When no running sum reaches the draw, as can happen with negative weights,
					// the first listed address is used.
					if (useAddr == null && csbs.size() > 0) {
						useAddr = csbs.get(0).address;
					}
					csbAddress = useAddr;
				} else {
					csbAddress = csbAddStr;
				}
			}

			Log.i("CSB_ADDRESS", csbAddress);

            moduleId = clientId;
			accountCenterId = accCenterId;
			ipdServerId = ipdId;
			String str = info.metaData.getString("splashScreen");
			// A missing or empty splashScreen gives an empty array, so logoImages is non-null
			// after a successful lookup.
			if(str == null || str.equals("")){
				logoImages = new String[0];
			}else {
				logoImages = str.split(",");
			}

			exitURL = info.metaData.getString("exitUrl");
			if(exitURL == null)
				exitURL = "";
			
			String qqstr = info.metaData.getString("qqinfo");

			// Only a missing key gives an empty array; an empty string splits into one empty
			// element, unlike splashScreen.
			if(qqstr == null ) {
				qqInfo = new String[0];
			}
			else {
				qqInfo = qqstr.split(",");
			}
		
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		// Runs even when the package lookup failed, so GlobalVar receives model, version and
		// channel either way, falling back to defaults.
		modelString = Build.MODEL;
		
		GlobalVar.setGlobalValue("varModel", modelString);
		GlobalVar.setGlobalValue("varVersion", versionString);

		GlobalVar.setGlobalValue("verCode", version);
		GlobalVar.setGlobalValue("chlCode", channel);

		GlobalVar.setGlobalValue("SERVERID_ACCCENTER", accountCenterId);
		GlobalVar.setGlobalValue("SERVERID_IPD", ipdServerId);
	}
	
	public static String[] logoImages;
	public static boolean maintain[]; //维护标识
	public static String[] serverName;
	/**
	 * serverName and serverNum are parallel arrays: findServerName and setSeverIndex use one index
	 * across both.
	 */
	public static int[] serverNum; //服务器ID
	public static int[] serverLoad;
	public static short[] loginBakForServerID;  //角色登录进去的Id列表
	public static String[] qqInfo;
	
	public static int newServerActivity;  //是否开启新区活动
		

	
	/**
	 * Same key that initGlobalVars passes to GlobalVar for versionString.
	 */
	public static String VERSION = "varVersion";
	// 冷却时间数据
	public static Map<Byte, CooldownData> cdMap = new HashMap<Byte, CooldownData>();
	// VIP类别
	public static int VIP_ID_MONEYTREE = 1;
	public static int VIP_ID_EQUIP_UPGRADE_RATE = 2;
	public static int VIP_ID_EQUIP_UPGRADE_CD = 3;
	public static int VIP_ID_BAG_SIZE = 4;
	public static int VIP_ID_FATEBAG_SIZE = 5;
	public static int VIP_ID_ARENA_TIME = 6;
	public static int VIP_ID_ARENA_WIN_CD = 7;
	public static int VIP_ID_ARENA_LOSE_CD = 8;
	public static int VIP_ID_ELITE_STAGE_RESET = 9;
	public static int VIP_ID_PHYSICAL_POWER_BUY = 10;
	public static int VIP_ID_MAKEITEM = 11;
	public static int VIP_ID_FARM_EXTEND = 12;
	public static int VIP_ID_FARM_SEED_REFRESH = 13;
	public static int VIP_ID_FARM_SEED_REFRESH_DIRECTLY = 14;
	public static int VIP_ID_FARM_PLANT_CD = 15;
	public static int VIP_ID_FARM_PLANT_CION_TIME = 16;
	public static int VIP_ID_DRAGON_BALL_TOTAL = 17;
	public static int VIP_ID_DRAGON_BALL_EXP_RATE = 18;
	public static int VIP_ID_HUNT_AUTO = 19;
	public static int VIP_ID_BATTKE_SKIP = 20;
	public static int VIP_ID_TREASURE_LOOT = 21;
	public static int VIP_ID_TREASURE_SEND = 22;
	public static int VIP_ID_TREASURE_REFRESH = 23;
	public static int VIP_ID_TREASURE_REFRESH_DIRECTLY = 24;
	public static int VIP_ID_YUANSHEN_ATTR3 = 25;
	public static int VIP_ID_FILL_SIGN = 26;

	// VIP信息

	public static List<VIPInfo> vipInfos = new ArrayList<VIPInfo>();
	// 缓存玩家vip等级信息
	public static SparseArray<VIPLevel> vipLevels = new SparseArray<VIPLevel>();

	// VIP设置
	private static SparseArray<VIPSetting> vipSettings = new SparseArray<VIPSetting>();

	// 充值返利项
	private static List<ChargePrize> chargePrizes = new ArrayList<ChargePrize>();
	
	/**
	 * Linear search over vipInfos; returns null when no entry has the id.
	 */
	public static VIPInfo findVipInfoById(int id)
	{
		for (VIPInfo info : vipInfos)
		{
			if (info.getId() == id)
			{
				return info;
			}
		}
		return null;
	}

	/**
	 * Looks up the VIPSetting stored under a feature id, such as a VIP_ID_ value, by
	 * loadVIPLevelsInfo; null if none.
	 */
	public static VIPSetting findVipLevel(int id)
	{
		return vipSettings.get(id);
	}

	public static VIPLevelInfo findVipLevelInfo(int id, int vipLevel)
	{
		VIPSetting vl = findVipLevel(id);

		return vl != null ? (vl.getLevelInfo(vipLevel)) : null;
	}

	/**
	 * True when no entry exists for the next level; with levels 0 to 10 loaded, 10 is the maximum,
	 * and a gap in the numbering makes the level before it count as maximum.
	 */
	public static boolean isMaxVIPLevel(int level)
	{
		return vipLevels.get(level + 1) == null;
	}

	/**
	 * Layout: a signed byte count, then per level an int level, a long min and a UTF desc. The
	 * count ranges 0 to 127, and a byte of 128 or more reads as negative, leaving the table empty.
	 * The table is cleared first; on a truncated array the entries read so far remain.
	 */
	public static void loadVIPLevels(byte[] vipLevels)
	{
		ByteArrayInputStream bis = new ByteArrayInputStream(vipLevels);
		DataInputStream dis = new DataInputStream(bis);

		try
		{
			CommonData.vipLevels.clear();

			byte size = dis.readByte();
			for (int i = 0; i < size; i++)
			{
				int level = dis.readInt();
				long min = dis.readLong();
				String desc = dis.readUTF();

				VIPLevel vl = new VIPLevel();
				vl.level = level;
				vl.min = min;
				vl.desc = desc;

				CommonData.vipLevels.put(vl.level, vl);
			}
		} catch (IOException e)
		{

		}
	}

	/**
	 * Layout: an int count, then per setting an int id, a byte type, an int number of (byte level,
	 * int free count) pairs and an int number of (byte level, int pay count) pairs. vipSettings is
	 * not cleared, so a reload replaces settings with the same id and keeps the others.
	 */
	public static void loadVIPLevelsInfo(byte[] vipLevelInfo)
	{
		ByteArrayInputStream bis = new ByteArrayInputStream(vipLevelInfo);
		DataInputStream dis = new DataInputStream(bis);

		try
		{
			int size = dis.readInt();
			for (int i = 0; i < size; i++)
			{
				int id = dis.readInt();
				int type = dis.readByte();
				VIPSetting vl = new VIPSetting(id, type);
				vipSettings.put(id, vl);
				int freeCount = dis.readInt();
				for (int j = 0; j < freeCount; j++)
				{
					byte vipLevel = dis.readByte();
					int useCount = dis.readInt();
					// Reuses the entry for this level if an earlier pair created it, so a level
					// listed in both the free and the pay lists ends up with one object holding
					// both counts.
					VIPLevelInfo vli = vl.getLevelInfo().get(vipLevel);
					if (vli == null)
					{
						vli = new VIPLevelInfo(vipLevel);
						vl.addLevelInfo(vli);
					}

					vli.setFreeCount(useCount);
				}
				int payCount = dis.readInt();
				for (int j = 0; j < payCount; j++)
				{
					byte vipLevel = dis.readByte();
					int useCount = dis.readInt();
					VIPLevelInfo vli = vl.getLevelInfo().get(vipLevel);
					if (vli == null)
					{
						vli = new VIPLevelInfo(vipLevel);
						vl.addLevelInfo(vli);
					}

					vli.setPayCount(useCount);
				}
			}
		} catch (IOException e)
		{
		}
	}

	/**
	 * Clears the list, then reads an int count followed by four ints per entry: id, free, pay and
	 * cost.
	 */
	public static void loadVIPInfos(byte[] vipInfo)
	{
		ByteArrayInputStream bis = new ByteArrayInputStream(vipInfo);
		DataInputStream dis = new DataInputStream(bis);

		vipInfos.clear();
		try
		{
			int count = dis.readInt();
			for (int i = 0; i < count; i++)
			{
				int id = dis.readInt();
				int free = dis.readInt();
				int pay = dis.readInt();
				int cost = dis.readInt();
				VIPInfo info = new VIPInfo(id);
				info.setFreeCount(free);
				info.setPayCount(pay);
				info.setPayCost(cost);

				vipInfos.add(info);
			}
		} catch (IOException e)
		{
		}
	}

	/**
	 * Starts from the entry for the player's current VIP level. With findNext it scans higher
	 * levels up to the setting's maximum and returns the first whose pay count is larger; e.g.
	 * current level 2 with pay count 1, level 3 with 1 and level 4 with 2 returns level 4. Without
	 * a larger one, the current entry is returned.
	 */
	public static VIPLevelInfo getPlayerVipInfo(int vipId, boolean findNext)
	{
		VIPLevelInfo vli = findVipLevelInfo(vipId, player.vipLevel);
		if (vli != null && findNext)
		{
			VIPSetting vl = findVipLevel(vipId);
			if (vl != null)
			{
				int max = vl.getMaxLevel();
				if (max > vli.getVipLevel())
				{
					for (int level = vli.getVipLevel() + 1; level <= max; level++)
					{
						VIPLevelInfo next = vl.getLevelInfo(level);
						if (next != null && next.getPayCount() > vli.getPayCount())
						{
							vli = next;
							break;
						}
					}
				}
			}
		}

		return vli;
	}

	/**
	 * Any string matching here also matches isTencentVersion, since "AHATENCENT" contains
	 * "TENCENT".
	 */
	public static boolean isTencentHallVersion()
	{
		return versionString.contains("AHATENCENT"); 
	}
	
	public static boolean isTencentVersion()
	{
		return versionString.contains("TENCENT");
	}
	
	
	public static boolean isUCVersion()
	{
		return versionString.contains("UC");
	}
	
	
	public static boolean isDownJoyVersion()
	{
		return versionString.contains("DOWNJOY");
	}
	
	public static boolean is360Version()
	{
		return versionString.contains("360");
	}
	
	public static boolean isXIAOMIVersion()
	{
		return versionString.contains("XIAOMI");
	}
	
	public static boolean isCMCCVersion()
	{
		return versionString.contains("ACCMCC");
	}
	
	public static boolean isCMCCMMVersion()
	{
		return versionString.contains("ACCMM");
	}
	
	/**
	 * True only when none of the listed markers occur; is91Version is not part of this test.
	 */
	public static boolean isXinMeiVersion()
	{
		return !isCMCCMMVersion() && !isCMCCVersion() && !isTencentVersion()
				&& !isUCVersion() && !isDownJoyVersion() && !is360Version()
				&& !isXIAOMIVersion() && !isTalritiaVersion() && !isBaiduVersion() && !isGatewayVersion();
	}
	
	public static boolean isGatewayVersion()
	{
		return versionString.contains("GATEWAY");
	}

	public static boolean isTalritiaVersion()
	{
		return versionString.contains("TALRITIA");
	}

	/**
	 * Searches the whole of versionString, version digits before the hyphen included.
	 */
	public static boolean is91Version()
	{
		return versionString.contains("91");
	}

	public static boolean isBaiduVersion()
	{
		return versionString.contains("BAIDU");
	}

	/**
	 * Adds attribute 95 of the player to attribute 95 of each pet in a formation slot; negative
	 * slot values are skipped, and a null formationSlots counts the player alone.
	 */
	public static int getAllFightPower(){
		int playerPower = player.getAttribute((byte) 95);
		for(int i = 0; player.formationSlots != null && i < player.formationSlots.length; ++ i){
			if(player.formationSlots[i] >= 0){
				Pet pet = player.getPet(player.formationSlots[i]);
				playerPower += pet.getAttribute((byte) 95);
			}
		}

		return playerPower;
	}

	/**
	 * Stores both values as one UTF string "loginname=…\npassword=…" in the RMS file "settings",
	 * which getLoginData reads back. An IOException is ignored and whatever bytes were written are
	 * saved.
	 */
	public static void saveLoginData(String userName, String password)
	{
		String str;
		str = "loginname=" + userName;
		str += "\npassword=" + password;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		try
		{
			dos.writeUTF(str);
		} catch (IOException e)
		{

		}
		GTVM.saveRMSFile("settings", bos.toByteArray());

	}

	/**
	 * Each piece returned by Tool.splitString is cut at its first '=', so a value may itself
	 * contain '='; pieces with no '=' or a leading '=' are skipped. A missing or unreadable file
	 * gives an empty map.
	 */
	public static Map<String, String> getLoginData()
	{
		Map<String, String> setting = new HashMap<String, String>();
		// 取得登陆名，登陆密码
		byte[] data = GTVM.loadRMSFile("settings");
		if (data != null)
		{
			try
			{
				DataInputStream dis = new DataInputStream(
						new ByteArrayInputStream(data));
				String str = dis.readUTF();

				String[] loginnfo = Tool.splitString(str);
				int count = loginnfo.length;
				for (int i = 0; i < count; i++)
				{
					int pos = loginnfo[i].indexOf("=");
					if(pos > 0)
					{
						String key = loginnfo[i].substring(0, pos);
						String value = loginnfo[i].substring(pos + 1,loginnfo[i].length());
						setting.put(key,value);
					}
				}

			} catch (IOException e)
			{
			}

		}
		return setting;
	}

	public static List<ChargePrize> getChargePrizes()
	{
		// Returns the live list, so changes made through it change the shared state.
		return chargePrizes;
	}
	
	/**
	 * Counts prizes with a threshold at or below player.totalCharge and state 0; e.g. thresholds
	 * 10, 50 and 100 with a total of 60, all in state 0, give 2.
	 */
	public static int getCanGetPrizeCount()
	{
		int ret = 0;
		for(ChargePrize cp: CommonData.chargePrizes)
		{
			if(cp.getChargeAmt() <= CommonData.player.totalCharge && cp.getState() == 0)
			{
				ret++;
			}
		}
		
		return ret;
	}

	/*
	* 服务器功能连接
	* */

	public static String findServerName(int serverModuleId)
	{
		// Returns the name at the index where serverNum equals the id, or an empty string when no
		// names are loaded or nothing matches.
		if(serverName != null)
        {
        	for(int i=0; i<serverNum.length; i++)
        	{
        		if(serverNum[i] == serverModuleId)
        			return serverName[i];
        	}
        	return "";
        }
        else
        {
            return "";
        }
	}
	
	
    /**
     * Picks the serverNum index of the first id in loginBakForServerID; e.g. serverNum {5,7,9} and
     * a first backup id of 7 give 1. An empty backup list or no match gives 0.
     */
    public static void setSeverIndex(){
        if(loginBakForServerID.length == 0)
            loginServerIDIndex = 0;
        else {
            loginServerIDIndex = -1;
            for(int i=0; i<serverNum.length; i++)
            {
                if(loginBakForServerID[0] == serverNum[i])
                {
                	loginServerIDIndex = i;
					break;
                }
            }
        }

		if(loginServerIDIndex == -1)
			loginServerIDIndex = 0;
    }

    /**
     * Reads a short count, then a byte array per entry decoded into RecruitRefingData. Owner id -1
     * attaches the data to the player, any other id to the pet with that id if it exists. A decode
     * IOException is printed and the partly loaded data is still attached.
     */
    public static void parseRefiningData(UWAPSegment segment){
    	short size = segment.readShort();
    	for(int i = 0; i < size; i ++){
    		byte[] recruitData = segment.readBytes();
    		RecruitRefingData data = new RecruitRefingData();
			try {
				data.loadRecruitData(new DataInputStream(new ByteArrayInputStream(recruitData)));
			} catch (IOException e) {
				e.printStackTrace();
			}

    		if(data.getOwnerId() == -1)
    			CommonData.player.setRefingData(data);
			else{
				Pet pet = CommonData.player.getPet(data.getOwnerId());
				if(pet != null)
					pet.setRefingData(data);
			}
		}
	}
}
