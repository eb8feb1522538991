package com.galvoria.loong.common.data;

import com.talritia.loong.gamefunction.GameFunction;
import com.galvoria.loong.PlayerStageInfo;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.item.Fate;
import com.galvoria.loong.item.GameItem;
import com.galvoria.loong.net.UWAPSegment;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 玩家角色：货币、体力、VIP、背包、仓库、命格、伙伴与阵型、关卡进度、任务和帮派。
 * <p>
 * 48/8 payload, read by initPlayerData2 in this order ("bytes" = readBytes, "item" = a GameItem
 * record read by GameItem.load from its own bytes):
 * <pre>
 * int id, String name, byte jobId, byte sex, String jobTitle, int level, long exp, long levelUpExp,
 * String image (animation set name, see updateImage), bytes attributes (AbstractUnit list),
 * byte vipLevel, long totalCharge, int money, int currency, int credit, int physicalPower,
 * int centsFragment, int guildId (0 = none), String guild, String guildJob, long guildDonate,
 * String systemMsg (shown once on the home screen, "" = none),
 * short n, n x (byte slot, bytes item)                    equipment,
 * short bagSize, short openedNum, short allNum, int bagAllSize,
 * short n, n x bytes item                                 bag,
 * short bankCurrent, short bankOpenedNum, short bankAllNum, int bankMax,
 * short n, n x bytes item                                 bank,
 * bytes fateInBag, bytes fateInPalace                     fate lists,
 * short n, n x bytes Pet record (Pet.load)                companions,
 * int[] formationSlots (pet id, -1 locked, -2 open and empty), int[] formationSlotsOpenLevel,
 * int openProgress, short[] stage progress, int elite open progress, short[] elite progress
 *                                                         (PlayerStageInfo.syncProgress),
 * bytes function items, bytes open function ids           (GameFunction.loadFunctionItems),
 * bytes VIP levels                                        (CommonData.loadVIPLevels),
 * bytes VIP level settings                                (CommonData.loadVIPLevelsInfo)
 * </pre>
 * Fate list (the two fate lists above and 51/17): short n, then n Fate records (Fate.load).
 * <p>
 * Tasks come by 52/1; a task whose id is already held replaces the old one. Money, currency,
 * credit, physical power, cents fragments and VIP level follow the attribute records of 48/34
 * (ids 90-94 and 97, see AbstractUnit).
 */
public class Player extends AbstractUnit {

	public boolean login = false;

	public boolean visible = true;

	public int jobId;

	public byte sex;

	public int vipLevel;

	public long totalCharge;

	public int money;

	public int currency;

	public int credit;

	public int physicalPower;

	public int centsFragment;

	public int guildId;

	public String guild = "";

	public String guildJob = "";

	public long guildDonate;

	public String systemMsg = "";

	public PlayerStageInfo stageInfo;

	public PlayerStageInfo eliteStageInfo;

	public int openProgress;

	public int stageIntroId;

	public int offlineExp;

	public int offlineExpTime;

	public int gainExp;

	public int[] formationSlots = new int[0];

	public int[] formationSlotsOpenLevel = new int[0];

	/**
	 * Companion ids in the order they were added; getPetIDs returns this array.
	 */
	public int[] ids = new int[0];

	public Vector<Task> tasks = new Vector<Task>();

	public Vector<GameItem> itemBag = new Vector<GameItem>();

	public Vector<GameItem> bank = new Vector<GameItem>();

	public Vector<Fate> fateInBag = new Vector<Fate>();

	public Vector<Fate> fateInPalace = new Vector<Fate>();

	public short bagSize;

	public byte openedNum;

	public byte allNum;

	public int bagAllSize;

	public short bankCurrent;

	public byte bankOpenedNum;

	public byte bankAllNum;

	public int bankMax;

	private Vector<Pet> pets = new Vector<Pet>();

	/**
	 * Parses the whole 48/8 payload (layout in the class comment). Runs on its own thread.
	 */
	public void initPlayerData2(UWAPSegment seg) {
		// The reads must keep the exact order of the 48/8 layout; each read moves the segment
		// forward.
		id = seg.readInt();
		name = seg.readString();
		jobId = seg.readByte();
		sex = seg.readByte();
		jobTitle = seg.readString();
		setAttribute(ATTR_LEVEL, seg.readInt());
		exp = seg.readLong();
		levelUpExp = seg.readLong();
		String image = seg.readString();
		byte[] attrs = seg.readBytes();
		try {
			// The blob was read whole, so a parse error inside it loses only the attributes after
			// the error. The fields that follow still read correctly.
			loadAttributes(new DataInputStream(new ByteArrayInputStream(attrs)));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Read after the blob, so these values override the same ids if the blob carries them.
		setAttribute(ATTR_VIP, seg.readByte());
		totalCharge = seg.readLong();
		setAttribute(ATTR_MONEY, seg.readInt());
		setAttribute(ATTR_CURRENCY, seg.readInt());
		setAttribute(ATTR_CREDIT, seg.readInt());
		setAttribute(ATTR_PHYSICAL_POWER, seg.readInt());
		setAttribute(ATTR_CENTS_FRAGMENT, seg.readInt());
		guildId = seg.readInt();
		guild = seg.readString();
		guildJob = seg.readString();
		guildDonate = seg.readLong();
		systemMsg = seg.readString();

		// The equipment is read into slots before the bag is filled, so no equipped item is taken
		// out of the new bag.
		short count = seg.readShort();
		for (int i = 0; i < count; i++) {
			byte slot = seg.readByte();
			equipEquipment(loadItem(seg.readBytes()), slot);
		}

		bagSize = seg.readShort();
		// Sent as a short but kept as a byte, so values above 127 wrap; 200 reads as -56.
		openedNum = (byte) seg.readShort();
		allNum = (byte) seg.readShort();
		bagAllSize = seg.readInt();
		// This also drops any items that the equipment loop moved out of slots into the old bag.
		itemBag.clear();
		count = seg.readShort();
		for (int i = 0; i < count; i++) {
			addItem(loadItem(seg.readBytes()));
		}

		bankCurrent = seg.readShort();
		bankOpenedNum = (byte) seg.readShort();
		bankAllNum = (byte) seg.readShort();
		bankMax = seg.readInt();
		bank.clear();
		count = seg.readShort();
		for (int i = 0; i < count; i++) {
			addItemToBank(loadItem(seg.readBytes()));
		}

		syncFateBag(seg.readBytes());
		// syncFateBag clears fateInBag itself; the palace list needs its own clear.
		fateInPalace.clear();
		loadFates(seg.readBytes(), fateInPalace);

		pets.clear();
		// ids is cleared together with pets so that addPet can rebuild it from scratch.
		ids = new int[0];
		count = seg.readShort();
		for (int i = 0; i < count; i++) {
			byte[] data = seg.readBytes();
			Pet pet = new Pet();
			try {
				// A pet whose record breaks partway is still added, with whatever fields were
				// read.
				pet.load(new DataInputStream(new ByteArrayInputStream(data)));
			} catch (IOException e) {
				e.printStackTrace();
			}
			addPet(pet);
		}
		formationSlots = seg.readInts();
		formationSlotsOpenLevel = seg.readInts();

		// Each is created once and kept across later 48/8 payloads; 0 is the normal progress and 1
		// the elite.
		if (stageInfo == null) {
			stageInfo = new PlayerStageInfo(0);
		}
		if (eliteStageInfo == null) {
			eliteStageInfo = new PlayerStageInfo(1);
		}
		openProgress = seg.readInt();
		stageInfo.syncProgress(seg.readShorts(), openProgress);
		int eliteProgress = seg.readInt();
		eliteStageInfo.syncProgress(seg.readShorts(), eliteProgress);

		// Function items come before the open function ids in the payload.
		byte[] items = seg.readBytes();
		GameFunction.loadFunctionItems(items, seg.readBytes());
		CommonData.loadVIPLevels(seg.readBytes());
		CommonData.loadVIPLevelsInfo(seg.readBytes());

		updateImage(image);
	}

	private static GameItem loadItem(byte[] data) {
		GameItem gi = new GameItem();
		gi.load(new DataInputStream(new ByteArrayInputStream(data)));
		return gi;
	}

	/**
	 * Reads a fate list (short n, then n Fate records) into the list.
	 */
	private static void loadFates(byte[] data, List<Fate> list) {
		// If the list breaks partway, the fates read before the error are kept.
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
		try {
			short count = dis.readShort();
			for (int i = 0; i < count; i++) {
				Fate fate = new Fate();
				fate.load(dis);
				list.add(fate);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the fates in the bag with the fate list in data.
	 */
	public void syncFateBag(byte[] data) {
		fateInBag.clear();
		loadFates(data, fateInBag);
	}

	/**
	 * Keeps the counters that 48/34 sends as attributes equal to the fields the screens read.
	 */
	@Override
	public void setAttribute(byte attr, int value) {
		// The superclass runs first so attribute 30 still updates level.
		super.setAttribute(attr, value);
		switch (attr) {
		case ATTR_MONEY:
			money = value;
			break;
		case ATTR_CURRENCY:
			currency = value;
			break;
		case ATTR_CREDIT:
			credit = value;
			break;
		case ATTR_PHYSICAL_POWER:
			physicalPower = value;
			break;
		case ATTR_CENTS_FRAGMENT:
			centsFragment = value;
			break;
		case ATTR_VIP:
			vipLevel = value;
			break;
		}
	}

	/**
	 * 添加伙伴；a companion with an id already held replaces the old one.
	 */
	public void addPet(Pet pet) {
		// getPet takes the same monitor, which is reentrant, so the check and the replace happen
		// as one step.
		synchronized (pets) {
			Pet old = getPet(pet.id);
			if (old != null) {
				// Replacing in place keeps the pet's position in the order.
				pets.set(pets.indexOf(old), pet);
			} else {
				pets.add(pet);
			}
			// ids is replaced by a new array, never changed in place, so callers holding the old
			// array keep a consistent copy.
			int[] newIds = new int[pets.size()];
			for (int i = 0; i < newIds.length; i++) {
				newIds[i] = pets.get(i).id;
			}
			ids = newIds;
		}
	}

	/**
	 * @return the companion with this id, or null
	 */
	public Pet getPet(int id) {
		synchronized (pets) {
			for (Pet pet : pets) {
				if (pet.id == id) {
					return pet;
				}
			}
		}
		return null;
	}

	public int[] getPetIDs() {
		return ids;
	}

	/**
	 * Companion ids from the highest level down; equal levels keep the order they were added.
	 */
	public int[] getPetIDsOrderbyLevel() {
		List<Pet> list;
		synchronized (pets) {
			// Copied under the lock and sorted outside it, so pets itself is never reordered.
			list = new ArrayList<Pet>(pets);
		}
		Collections.sort(list, new Comparator<Pet>() {
			@Override
			public int compare(Pet a, Pet b) {
				return b.level - a.level;
			}
		});
		int[] ret = new int[list.size()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = list.get(i).id;
		}
		return ret;
	}

	/**
	 * 添加任务；a task with an id already held is replaced in place.
	 */
	public void addTask(Task task) {
		synchronized (tasks) {
			Task old = findTask(task.id);
			if (old != null) {
				tasks.set(tasks.indexOf(old), task);
			} else {
				tasks.add(task);
			}
		}
	}

	public void removeTask(int id) {
		synchronized (tasks) {
			Task task = findTask(id);
			if (task != null) {
				tasks.remove(task);
			}
		}
	}

	public Task findTask(int id) {
		synchronized (tasks) {
			for (Task task : tasks) {
				if (task.id == id) {
					return task;
				}
			}
		}
		return null;
	}

	/**
	 * Finished tasks (state 3) move to the front; the others keep their order.
	 */
	public void orderTasks() {
		synchronized (tasks) {
			Collections.sort(tasks, new Comparator<Task>() {
				@Override
				public int compare(Task a, Task b) {
					// Collections.sort is stable, so the relative order inside each group is kept.
					return (b.taskState == 3 ? 1 : 0) - (a.taskState == 3 ? 1 : 0);
				}
			});
		}
	}

	/**
	 * @param type 0 main task, 1 other task
	 * @return the first task of that type in list order, or null
	 */
	public Task getFirstTaskByType(int type) {
		synchronized (tasks) {
			for (Task task : tasks) {
				if (task.type == type) {
					return task;
				}
			}
		}
		return null;
	}

	public void addItem(GameItem gi) {
		itemBag.add(gi);
	}

	public void addItemToBank(GameItem gi) {
		bank.add(gi);
	}

	/**
	 * Open bag slots without the ones bought with currency (openedNum).
	 */
	public int getBagSize() {
		return bagSize;
	}

	public boolean isBagFull() {
		// Capacity is bagSize plus openedNum; with 40 and 10, a bag holding 50 items is full.
		return itemBag.size() >= getBagSize() + openedNum;
	}

	public int findAllItemCount(GameItem gi) {
		return findAllItemCount(gi.itemId);
	}

	/**
	 * @return the count of this item summed over every stack in the bag
	 */
	public int findAllItemCount(int itemId) {
		int ret = 0;
		synchronized (itemBag) {
			for (GameItem gi : itemBag) {
				if (gi.itemId == itemId) {
					ret += gi.count;
				}
			}
		}
		return ret;
	}

	public boolean isFirstCharge() {
		// A total charge of 0 means the player has never charged.
		return totalCharge == 0;
	}

	/**
	 * @return {centre x, top y, width, height} of the figure at its foot point
	 */
	public int[] getCollisionBox() {
		int w = 0;
		int h = 0;
		if (cartoonPlayer != null) {
			w = cartoonPlayer.getWidth(0, 0);
			h = cartoonPlayer.getHeight(0, 0);
		}
		// The top comes from subtracting the height from the foot y; pixelY 300 with h 80 gives
		// 220. The box is 0x0 when no figure is loaded.
		return new int[] { pixelX, pixelY - h, w, h };
	}

	@Override
	public void draw(Graphics g) {
		if (visible) {
			super.draw(g);
		}
	}
}
