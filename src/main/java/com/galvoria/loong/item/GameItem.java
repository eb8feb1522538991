/*
 * GameItem holds one inventory or store item: load fills its fields from a binary stream, the flag
 * methods test bits of useFlag and sellFlag, and toTip/drawTip turn the fields into tooltip lines.
 * Equipment (type 29) carries extra data read only for that type: slot, strengthening prefix,
 * allowed classes and attribute bonuses. Icons come lazily from a resource package opened once in
 * the static block. The static hashtables share state across instances: a pending request entry is
 * swapped for a cached result by updateIcon or updateDesc.
 */
package com.galvoria.loong.item;

import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.stringdraw.StringDraw;
import com.talritia.loong.ui.IShowable;
import com.talritia.loong.ui.ShowObjectTip;
import com.talritia.loong.ui.UIContainer;
import com.talritia.loong.ui.frm.FrmLuckyBoxKnapsackUI;
import com.galvoria.loong.LoongActivity;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.GlobalVar;
import com.galvoria.loong.common.ResourcePackage;
import com.galvoria.loong.common.Tool;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.common.data.AbstractUnit;
import com.galvoria.loong.common.data.Pet;
import com.galvoria.loong.common.data.Player;
import com.galvoria.loong.image.ImageSet;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameItem implements IShowable
{
	public int id;

	public int itemId;

	public String name;

	public short level;
	
	public short originLevel;

	public short reqLevel;// 使用等级

	public int price;

	/**
	 * Value 29 marks equipment; load reads the slot, class and attribute block only for it, and
	 * getSellPrice, canUpdate and toTip branch on it.
	 */
	public byte type;// 物品类型，29为装备

	public byte quanlity;

	public byte sellFlag;// 售出标志，用来标明这个物品可以与哪些人进行交易

	public byte useFlag;// 使用标志，用来标明这个物品可以与哪些人使用

	public byte count;

	public byte max;

	public ImageSet icon;

	public int iconId;

	public String desc;

	public String useTip;

	public UseEffect effect;

	/**
	 * Request maps hold ids that are still pending; updateDesc and updateIcon remove the id here
	 * and store the result in the matching result map.
	 */
	public static Hashtable ItemDescRequestMap = new Hashtable();// <Integer(itemId),null>;

	public static Hashtable ItemDescMap = new Hashtable();// <Integer(itemID),string(desc)>;

	public static Hashtable ItemIconRequestMap = new Hashtable();// <Integer(iconId),null>;

	public static Hashtable ItemIconMap = new Hashtable();// <Integer(iconId),ImageSet>;

	public static Hashtable ItemBytesMap = new Hashtable();// <Integer(itemID),bytes>;

	/**
	 * Opened once by the static block; if opening fails it stays null.
	 */
	public static ResourcePackage itemIcon;

	public static final byte ITEM_USETYPE_SELFPET = 0x1;// 本生物

	public static final byte ITEM_USETYPE_OTHERPET = 0x2;// 它生物

	public static final byte ITEM_USETYPE_BATTLE = 0x4;// 战斗中使用

	public static final byte ITEM_USETYPE_SELF = 0x8;// 自己

	public static final byte ITEM_USETYPE_FRIENDS = 0x10;// 友好角色

	public static final byte ITEM_USETYPE_ARMYS = 0x20;// 团队

	public static final byte ITEM_USETYPE_OTHER = 0x40;// 所有玩家

	public static final byte ITEM_SELLFLAG_TOPLAYER = 0x1;// 玩家之间可以交易

	public static final byte ITEM_SELLFLAG_TONPC = 0x2;// 能卖给NPC

	public byte part;

	public int tipBoundHeight;

	public int tipBoundY;

	public int tipBoundWidth;

	public int tipBoundX;

	public int tipWidth;

	public int tipHeight;

	public int tipDir;

	public int triX;

	public int forTask = -1;

	public String powerUpPrefix = ""; // 强化字符串前缀 

	public int tipMode = 0;

	/**
	 * Read during class initialisation, so LoongActivity.instance must already exist when GameItem
	 * is first touched.
	 */
	public static final String[] ITEM_QUANLITY = LoongActivity.instance.getResources().getStringArray( R.array.GameItem_itemQuality );

	public static final int BLESS_PRO_GROWUP = 1;

	public static final int BLESS_PRO_STR = 2;

	public static final int BLESS_PRO_VIT = 4;

	public static final int BLESS_PRO_AGI = 8;

	public static final int BLESS_PRO_DEF = 0x40;

	public static final int BLESS_PRO_INT = 0x10;

	public static final int BLESS_PRO_SPI = 0x20;

	public AbstractUnit owner;

	public byte[] attrAdd;// 道具所加属性索引

	public int[] canUseClassIds;

	public String[] canUseClassTitles;

	public int[] attrAddValue;// 道具所加属性值

	////////////////////////////////////////////////////////////
	public BuyCondition[] cons;// 购买条件

	public BuyPrice[] prices;
	
	public static final int STOREITEM_BUYCON_CREDIT = 0;// 购买条件为声望

	public static final int STOREITEM_BUYCON_HONOR = 1;// 购买条件为荣誉

	public static final int STOREITEM_PRIZE_MONEY = 0;// 购买代价为汇德

	public static final int STOREITEM_PRIZE_ITEM = 1;// 购买代价为物品

	public static final int STOREITEM_PRIZE_CREDIT = 2;// 购买代价为声望

	public static final int STOREITEM_PRIZE_CRYSTAL = 3;// 购买代价为积分

	public static final int STOREITEM_PRIZE_TOKEN = 4;// 购买代价为陨石币

	/**
	 * effect is created here because load writes effect.id and effect.values directly without
	 * allocating it.
	 */
	public GameItem()
	{
		useTip = "";
		effect = new UseEffect();
		equipLocation = null;
	}

	public boolean needUpdateTip = false;

	public StringDraw tipDraw = null;

	/**
	 * Always reports false, and setNeedUpdate discards its argument, so this flag never changes.
	 */
	public boolean isNeedUpdate()
	{
		return false;
	}

	public void setNeedUpdate( boolean b )
	{
	}

	public boolean canUseSelfPet()
	{
		return ( useFlag & ITEM_USETYPE_SELFPET ) != 0;
	}

	public boolean canUseOtherPet()
	{
		return ( useFlag & ITEM_USETYPE_OTHERPET ) != 0;
	}

	public boolean canUseSelf()
	{
		return ( useFlag & ITEM_USETYPE_SELF ) != 0;
	}

	public boolean canUseOther()
	{
		return ( useFlag & ITEM_USETYPE_OTHER ) != 0;
	}
	public boolean canuseBattle()
	{
		return ( useFlag & ITEM_USETYPE_BATTLE ) != 0;
	}

	public boolean canSellToNpc()
	{
		return ( sellFlag & ITEM_SELLFLAG_TONPC ) != 0;
	}

	public boolean canTradeWithPlayer()
	{
		return ( sellFlag & ITEM_SELLFLAG_TOPLAYER ) != 0;
	}

	/**
	 * Equipment adds (level³·4 + 96)·0.3, truncated: level 2 gives (32 + 96)·0.3 = 38.4, so price
	 * + 38; other types return price unchanged.
	 */
	public int getSellPrice()
	{
		int p = price;

		if ( type == 29 )
		{
			p += (int)( ( level * level * level * 4 + 96 ) * 0.3 );
		}

		return p;
	}

	/**
	 * Scans the player's bag for a stuff item whose stuffEquipId equals this itemId. Target level
	 * is originLevel + its stuffEquipLevel, but at least reqLevel − 5; e.g. 10 + 5 = 15, reqLevel
	 * 25 lifts it to 20, so a level-20 owner (or the player when owner is null) qualifies. The
	 * first qualifying match ends the scan.
	 */
	public boolean canUpdate()
	{
		boolean bUpdate = false;
		if ( type == 29 )
		{
			for ( int i = 0; i < CommonData.player.itemBag.size(); i++ )
			{
				GameItem gi = CommonData.player.itemBag.get( i );
				if ( gi.stuffEquipId == this.itemId )
				{
					int updateLevel = originLevel + gi.stuffEquipLevel;
					updateLevel = Math.max( updateLevel, reqLevel - 5 );
					if ( updateLevel <= ( owner == null ? CommonData.player.level : owner.level ) )
					{
						bUpdate = true;
						break;
					}
				}
			}
		}
		return bUpdate;
	}

	/**
	 * FRIENDS wins when both FRIENDS and ARMYS bits are set; 0 means neither.
	 */
	public int getUseTarget()
	{
		int value = 0;
		if ( ( useFlag & ITEM_USETYPE_FRIENDS ) != 0 )
		{
			value = ITEM_USETYPE_FRIENDS;
		}
		else if ( ( useFlag & ITEM_USETYPE_ARMYS ) != 0 )
		{
			value = ITEM_USETYPE_ARMYS;
		}

		return value;
	}

	/**
	 * Cycles level into 1..10: 1→1, 10→10, 11→1, 23→3; zero or negative gives 0.
	 */
	public int getUpgradeLevel()
	{
		int upLevel = 0;
		if ( level > 0 )
		{
			upLevel = ( level - 1 ) % 10 + 1;
		}
		return upLevel;

	}

	public String getUpgradeStr()
	{
		String strLevel;
		if ( level > 0 )
		{
			strLevel = Utilities.getLocalizeString( R.string.Equip_Upgrade_Level, String.valueOf( level ) );
		}
		else
		{
			strLevel = "";
		}
		return strLevel;

	}

	/**
	 * The owner parameter shadows the field and only decides the required-level colour. Equipment
	 * shows upgrade level, bonuses, credit conditions, required level and who can wear it; other
	 * items show credit conditions then the description lines.
	 */
	public ShowObjectTip toTip( AbstractUnit owner )
	{
		ShowObjectTip ret = new ShowObjectTip();

		ret.icon = getIcon();

		int color = Tool.getQuanlityColor( quanlity );

		ret.addItem( name, Utilities.fontBig, color, 0, 5 );

		if ( type == 29 )
		{
			if ( level > 0 )
			{
				String strLevel = Utilities.getLocalizeString( R.string.Equip_Upgrade_Level, String.valueOf( level ) );
				ret.addItem( strLevel, Utilities.font, 0xFFFFFF, 0, 2 );
			}
			// attrAdd must be non-null here, which load guarantees only for type 29; attributes
			// with no entry in ATTR_NAME_MAP are skipped.
			for ( int i = 0; i < attrAdd.length; i++ )
			{
				byte attr = attrAdd[i];
				String attrName = AbstractUnit.ATTR_NAME_MAP.get( attr );

				if ( attrName != null )
				{
					ret.addItem( attrName + " + " + attrAddValue[i], Utilities.font, 0x00FF00, 0, 2 );
				}

			}
			if ( cons != null && cons.length > 0 )
			{
				ret.addSeparator( 5 );

				String strBuy = Utilities.getLocalizeString( R.string.GameItem_buy );
				ret.addItem( strBuy, Utilities.font, 0xFFFFFF, 0, 2 );
				for ( BuyCondition con : cons )
				{
					// Only credit conditions are listed; a condition turns red when it exceeds the
					// player's credit.
					if ( con.type == STOREITEM_BUYCON_CREDIT )
					{
						color = 0x00FF00;
						if ( con.count > CommonData.player.credit )
							color = 0xFF0000;
						String str = Utilities.getLocalizeString( R.string.GameItem_shenWang, String.valueOf( con.count ), String.valueOf( con.itemId ) );
						ret.addItem( str, Utilities.font, color, 0, 2 );
					}
				}
			}

			ret.addSeparator( 5 );

			ret.addItem( Utilities.getLocalizeString( R.string.GameItem_dress ), Utilities.font, 0xFFFFFF, 0, 2 );

			color = 0xFFFFFF;
			if ( owner != null && owner.level < reqLevel )
				color = 0xFF0000;
			String strActorLevel = Utilities.getLocalizeString( R.string.GameItem_ActorLevel );
			String strLevel = Utilities.getLocalizeString( R.string.ListPanel_level );
			ret.addItem( strActorLevel + reqLevel + strLevel, Utilities.font, color, 0, 2 );

			color = 0xFFFFFF;

			// An empty line in a 10-point system font serves as a small vertical gap.
			ret.addItem( "", Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, 10 ), color, 0, 2 );

			// An empty array means every class may use it; null skips the usage line entirely.
			if ( canUseClassIds != null )
			{
				String canuse = "";
				String canuseJob = "";
				if ( canUseClassIds.length == 0 )
				{
					canuse += Utilities.getLocalizeString( R.string.GameItem_totalUse );
				}
				else
				{

					// The player's own job adds the player's name; other titles go to the job
					// list.
					for ( String str : canUseClassTitles )
					{
						if ( CommonData.player.jobTitle.equals( str ) )
							canuse += CommonData.player.name + " ";
						else
							canuseJob += str + " ";
					}

					// Formation slots are walked last to first and a negative slot is empty. A
					// matching pet adds its name; otherwise the title is appended only when
					// indexOf does not already find it in canuseJob.
					for ( int j = 0; j < canUseClassTitles.length; j++ )
					{
						for ( int i = CommonData.player.formationSlots == null ? -1 : CommonData.player.formationSlots.length - 1; i >= 0; i-- )
						{
							if ( CommonData.player.formationSlots[i] >= 0 )
							{
								Pet pet = CommonData.player.getPet( CommonData.player.formationSlots[i] );
								if ( pet.jobTitle.equals( canUseClassTitles[j] ) )
									canuse += pet.name + " ";
								else if ( canuseJob.indexOf( canUseClassTitles[j] ) == -1 )
									canuseJob += canUseClassTitles[j] + " ";
							}
						}
					}

					// The "can use" suffix is attached to whichever list will be shown below.
					if ( canuse.equals( "" ) )
						canuseJob += Utilities.getLocalizeString( R.string.GameItem_use );
					else
						canuse += Utilities.getLocalizeString( R.string.GameItem_use );

				}

				// With no matching unit the job list is drawn red; otherwise the names use the
				// white colour set above.
				if ( canuse.equals( "" ) )
					ret.addItem( canuseJob, Utilities.font, 0xFF0000, 0, 2 );
				else
					ret.addItem( canuse, Utilities.font, color, 0, 2 );
			}
		}
		else
		{
			if ( cons != null && cons.length > 0 )
			{
				ret.addSeparator( 5 );

				String strBuy = Utilities.getLocalizeString( R.string.GameItem_buy );
				ret.addItem( strBuy, Utilities.font, 0xFFFFFF, 0, 2 );
				for ( BuyCondition con : cons )
				{
					if ( con.type == STOREITEM_BUYCON_CREDIT )
					{
						color = 0x00FF00;
						if ( con.count > CommonData.player.credit )
							color = 0xFF0000;
						String str = Utilities.getLocalizeString( R.string.GameItem_shenWang, String.valueOf( con.count ), String.valueOf( con.itemId ) );
						ret.addItem( str, Utilities.font, color, 0, 2 );
					}
				}
			}

			// desc must be non-null; each newline-separated piece becomes its own tip line.
			String[] descs = desc.split( "\n" );
			for ( String d : descs )
			{
				ret.addItem( d, Utilities.font, 0xFFFFFF, 0, 2 );
			}
		}

		return ret;
	}

	public String equipLocation = null;

	/**
	 * Acts only when the self-use bit is set and effect.id is set; ids other than 1 and 2 do
	 * nothing.
	 */
	public void use()
	{
		if ( this.canUseSelf() )
		{
			if ( effect != null && effect.id != -1 )
			{
				switch ( effect.id )
				{
				case 1: // 图纸
					// The blueprint item, its id and a -1 stuff id are stored as globals, then the
					// make-item panel is built from its layout file and pushed.
					GlobalVar.setGlobalValue( "StageFunction_Show_levelup_arrow", 0 ); // 关闭主舞台道具图纸提示
					GlobalVar.setGlobalValue( "StageFunction_GameItem_blueprint", this );
					GlobalVar.setGlobalValue( "UI_MAKEITEM_DESIGNPAPER_ID", id );
					GlobalVar.setGlobalValue( "UI_MAKEITEM_EQUIP_STUFF_ID", -1 );
					UIContainer con = CommonComponent.getUIPanel().createFromFile( "frmMakeItem", "ui_makeItem" );
					CommonComponent.getUIPanel().pushUI( con );
					break;
				case 2:	//幸运宝箱
					// Looking the container up by name keeps a second lucky box window from
					// opening.
					if (CommonComponent.getUIPanel().findUIContainer("frmLuckyBox")==null){
						new FrmLuckyBoxKnapsackUI(id);
					}
					break;
				}
			}
		}
	}

	/**
	 * Builds a fresh tip on every call, so changed fields show at once.
	 */
	public void drawTip( Graphics g, int x, int y, AbstractUnit owner )
	{
		ShowObjectTip tip = toTip( owner );
		tip.draw( g, x, y );
	}

	/**
	 * An empty class list lets any job equip; canUseClassIds is filled by load only for type 29,
	 * so it must be set before this is called.
	 */
	public boolean unitCanEquip( int unitJob )
	{
		boolean canEquip = true;

		if ( canUseClassIds.length != 0 )
		{
			canEquip = false;

			for ( int job : canUseClassIds )
			{
				if ( job == unitJob )
				{
					canEquip = true;
					break;
				}
			}
		}
		return canEquip;
	}

	public void drawIcon( Graphics g, int x, int y, int anchor )
	{
		ImageSet icon = getIcon();
		if ( icon != null )
			icon.drawFrame( g, 0, x, y, 0, anchor );
	}

	/**
	 * img must be non-null; if it has a pipImg, toFullBuffer is called on it after caching.
	 */
	public static void updateIcon( ImageSet img, int iconId )
	{
		ItemIconRequestMap.remove( new Integer( iconId ) );

		ItemIconMap.put( new Integer( iconId ), img );

		if ( img.pipImg != null )
		{
			img.pipImg.toFullBuffer();
		}
	}

	public static void updateDesc( String str, int itemId )
	{
		ItemDescRequestMap.remove( new Integer( itemId ) );
		ItemDescMap.put( new Integer( itemId ), str );
	}

	/**
	 * The loaded icon is kept in the instance field, so the package is read at most once per
	 * successful load. An IOException leaves icon null and the next call tries again.
	 */
	public ImageSet getIcon()
	{
		if ( icon != null )
		{
			return icon;
		}
		try
		{
			byte[] b = itemIcon.getResourceData( String.valueOf( iconId ) );
			if ( b == null )
			{
				b = itemIcon.getResourceData( String.valueOf( 65 ) ); // 如果没有装备图标,则显示默认图标
			}
			if ( b != null )
			{
				icon = new ImageSet( b );
				icon.name = "gameitem_icon";
				b = null;
			}
		}
		catch ( IOException e )
		{
		}

		return icon;
	}

	/**
	 * On failure the trace is printed and itemIcon remains null.
	 */
	static
	{
		try
		{
			itemIcon = new ResourcePackage( "item.img" );

		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Fields must be read in exactly the stream's order: base fields, stuff data, use effect, the
	 * equipment block, then buy data. An IOException stops reading and leaves the fields read so
	 * far set.
	 */
	public void load( DataInputStream dis )
	{
		try
		{
			this.id = dis.readInt();

			this.count = dis.readByte();

			try
			{

				// A failure here is only printed, and reading continues with type.
				this.name = dis.readUTF();

			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}

			this.type = dis.readByte();

			this.useFlag = dis.readByte();

			this.level = dis.readShort();

			this.reqLevel = dis.readShort();
			
			this.originLevel = dis.readShort();

			this.quanlity = dis.readByte();

			this.price = dis.readInt();

			this.max = dis.readByte();

			this.sellFlag = dis.readByte();

			this.useTip = dis.readUTF();

			this.desc = dis.readUTF();

			this.iconId = dis.readInt();// 图标Id,

			// Any other value becomes itemId; for -1 itemId keeps its earlier value and buy data
			// is read after the equipment block.
			int code = dis.readInt();// 物品id，为-1时后接购买条件与价格

			 this.stuffEquipId = dis.readInt();
			 this.stuffEquipLevel = dis.readInt();

			// A negative id means no key/value pairs follow; use treats -1 as no effect.
			byte useEffect = dis.readByte();// 读取物品使用效果

			this.effect.id = useEffect;
			if ( useEffect >= 0 )
			{
				byte size = dis.readByte();
				for ( int i = 0; i < size; i++ )
				{
					String key = dis.readUTF();
					String value = dis.readUTF();
					this.effect.values.put( key, value );
				}
			}

			if ( type == 29 )
			{
				part = dis.readByte();
				// upLevel only tells whether a prefix string follows and is not stored.
				int upLevel = dis.readInt();
				if ( upLevel > 0 )
				{
					// 解析强化前缀
					powerUpPrefix = dis.readUTF();
				} else {
					powerUpPrefix = "";
				}
				byte canUseCount = dis.readByte();
				// Ids and titles are parallel arrays: entry i of one belongs to entry i of the
				// other.
				this.canUseClassIds = new int[canUseCount];
				this.canUseClassTitles = new String[canUseCount];

				for ( int i = 0; i < canUseCount; i++ )
				{
					this.canUseClassIds[i] = dis.readInt();
					this.canUseClassTitles[i] = dis.readUTF();
				}

				byte attrCount = dis.readByte();
				// Attribute index i pairs with attrAddValue[i].
				this.attrAdd = new byte[attrCount];
				this.attrAddValue = new int[attrCount];

				for ( int i = 0; i < attrCount; i++ )
				{
					attrAdd[i] = dis.readByte();
					attrAddValue[i] = dis.readInt();
				}
			}

			if ( code != -1 )
			{
				this.itemId = code;
			} else if ( code == -1 ) {

				// Each BuyCondition and BuyPrice reads its own fields through its load.
				int conSize = dis.readByte();
				this.cons = new BuyCondition[conSize];
				for ( int i = 0; i < conSize; i++ )
				{
					this.cons[i] = new BuyCondition();
					this.cons[i].load( dis );
				}
				int priSize = dis.readByte();
				this.prices = new BuyPrice[priSize];
				for ( int i = 0; i < priSize; i++ )
				{
					this.prices[i] = new BuyPrice();
					this.prices[i].load( dis );
				}
			}

		}
		catch ( IOException e )
		{
			e.printStackTrace();
			
		}
	}

	/**
	 * Linear search returning the first match's value; -1 when absent, e.g. attrAdd {3, 5} with
	 * values {10, 20} gives 20 for id 5 and -1 for id 7.
	 */
	public int getAttrAdd( byte attrId )
	{
		for ( int i = 0; i < attrAdd.length; i++ )
		{
			if ( attrAdd[i] == attrId )
			{
				return attrAddValue[i];
			}
		}
		return -1;
	}

	/**
	 * Read by load; canUpdate matches bag items whose stuffEquipId equals the target's itemId, and
	 * stuffEquipLevel is added to that target's originLevel.
	 */
	public int stuffEquipId = -1;

	public int stuffEquipLevel = -1;

	private final String NEED = LoongActivity.instance.getString( R.string.General_need );

	private final String LV = LoongActivity.instance.getString( R.string.General_level );
}
