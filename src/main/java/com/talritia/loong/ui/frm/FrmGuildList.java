/*
 * Shows the server's guild list five guilds per page and lets the player apply to a guild, view
 * one, or open a second form to create a guild. The constructor builds the form, registers for
 * network segments and sends the open request. Each subtype 4 reply appends a page of entries to
 * guildData, sets currentPage and maxPage, and redraws through refreshData and
 * rebtnAddSeeListener. The arrows move currentPage and fetch a page only when it has not arrived
 * yet. Each row slot reads guildData at (currentPage-1)*5+row when it is drawn or clicked. Replies
 * 2 and 9 close both forms, and the static instance points at the open form until close.
 */
package com.talritia.loong.ui.frm;

import com.talritia.loong.gamefunction.GameFunction;
import com.talritia.loong.image.ImageManager;
import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.MsgButtonHandler;
import com.talritia.loong.ui.UIContainer;
import com.talritia.loong.ui.widget.Button;
import com.talritia.loong.ui.widget.EventHandler;
import com.talritia.loong.ui.widget.Widget;
import com.galvoria.loong.LoongActivity;
import com.galvoria.loong.ResolutionHelper;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.CommonProcessor;
import com.galvoria.loong.common.IMessageHandler;
import com.galvoria.loong.common.Tool;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.net.UWAPSegment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Receives main type 122 segments through handleSegment while it is registered with
 * CommonProcessor, which lasts from construction until close.
 */
public class FrmGuildList implements IMessageHandler
{
	/**
	 * The constructor sets this after the form is built, and close clears it, so it is null
	 * whenever no list form is open.
	 */
	public static FrmGuildList instance;

	private UIContainer		con	= null;

	/**
	 * There is one apply button and one view button per visible row. Slot i is row i of the
	 * current page, and the guild it acts on is the guildData entry at (currentPage-1)*5+i, worked
	 * out at click time.
	 */
	private Button[]	btnApply = new Button[5];
	private Button[]	btnSearch = new Button[5];

	private Button btnCreateButton;

	private Widget	btnCreateConfirm;

	/**
	 * Passed as the list argument of the open request (subtype 3) and of the next-page request
	 * (subtype 11).
	 */
	private static int	LIST_REQUEST = 1;

	private static int	LIST_MYQUEST = 2;

	private Button		btnLeft;
	
	private Button		btnRight;
	
	/**
	 * Its paint handler draws the dashed separators between rows.
	 */
	private Widget drawLineWidget;
	
	/**
	 * The page shown, counted from 1. It stays 0 until the first list reply sets it from the
	 * server's page number.
	 */
	private int				currentPage	= 0;

	/**
	 * Number of pages, computed from the server total in handleSegment. It is 0 before the first
	 * reply.
	 */
	private int				maxPage		= 0;
	
	/**
	 * Guild entries in arrival order. Each list reply appends its page, so row r of page p sits at
	 * index (p-1)*5+r. Only close clears it.
	 */
	private List<GuildListData> guildData = new ArrayList<GuildListData>();
	
	/**
	 * The server's total guild count, not the number of entries loaded. refreshData uses it to
	 * decide how many rows the last page shows.
	 */
	private int				listLength	= 0;
	
	/**
	 * Digit image names ordered 1 to 9 and then 0. rank reorders them so that digit d maps to its
	 * image at index d.
	 */
	private static final String	NUMBER[]		= new String[] { "num_1", "num_2", "num_3", "num_4", "num_5", "num_6", "num_7", "num_8", "num_9", "num_0" };
	
	/**
	 * Column header strings. initFrm also uses each index for the five-slot button arrays, so this
	 * array must hold at most five entries.
	 */
	private String[]		titleStr	= LoongActivity.instance.getResources().getStringArray(R.array.FrmGuildList_title);
	
	private Button btnClose;
	
	/**
	 * Minimum level for creating a guild, taken from the latest list reply. It is 0 until a reply
	 * arrives.
	 */
	private int  createNeedLevel;
	
	/**
	 * Cost of creating a guild, taken from the latest list reply. It is shown in the create form
	 * and compared with the player's money.
	 */
	private long createNeedMoney;
	
	/**
	 * The create-guild form. It is null until createGuild first runs.
	 */
	private UIContainer createCon = null;
	
	/**
	 * Page number of the most recent list reply. The right arrow asks for page curPageRefresh+1
	 * when it moves past this page.
	 */
	private int curPageRefresh = 0;
	
	/**
	 * The page-counter box. Its paint handler draws the "current/max" text.
	 */
	private Widget  inputWidget;
	
	private boolean isOpenFrm = true;
	
	/**
	 * Number of entries in the most recent list reply.
	 */
	private int curReplyGuildCount = 0;
	
	/**
	 * The level a player needs before an apply request is sent, taken from the list reply.
	 */
	private int applyNeedLevel = 0;
	
	/**
	 * Guild id sent with the most recent apply request.
	 */
	private int thenApplyID = -1;
	
	/**
	 * Read from each list reply and raised by one for each apply request sent. At 5 or more,
	 * rebtnAddSeeListener stops every visible apply button from taking events.
	 */
	private int guildCount = 0;
	
	/**
	 * The form is built before the handler is registered and the request is sent, because the list
	 * reply fills widgets that initFrm looks up.
	 */
	public FrmGuildList()
	{
		initFrm();
		instance = this;
		CommonProcessor.registerMessageHandler(this);
		openGuildListRequest();
	}

	private void openGuildListRequest()
	{
		// This system message stays up while the request is pending. The subtype 4 reply clears it
		// with clearMessageDialogue.
		MessageDialogue.openSystemMsg("", Utilities.getLocalizeString(R.string.FrmGuildList_open), null);
		Utilities.sendRequest((byte) 122, (byte) 3, LIST_REQUEST);
		
	}

	/**
	 * Looks up every widget by its name in the frmGuildList layout, so renaming a widget there
	 * breaks the matching findWidget call here. The form is pushed only after all handlers are
	 * attached.
	 */
	private void initFrm()
	{
		// 从文件里创建form
		byte[] framData = CommonComponent.getUIPanel().loadForm("frmGuildList");
		con = CommonComponent.getUIPanel().createFromFile(framData, null, null);
		drawLineWidget = con.findWidget("Draw");
		drawLineWidget.setScaled(true);
		// Event 13 passes the paint Graphics in e.param.eventParam. The handler draws the row
		// separators and returns false, as every handler in this form does.
		drawLineWidget.addEventHandler(new EventHandler()
		{
			@Override
			public boolean handleEvent(com.talritia.loong.ui.widget.Event e)
			{
				switch(e.event)
				{
				case 13:
				{
					paintList((Graphics)e.param.eventParam);
				}
				break;

				}
				return false;
			}

		});
		inputWidget = con.findWidget("input");
		inputWidget.addStyleFlag(Widget.STYLE_TEXTFIELD_CLOSEINPUT); 
		
		
		btnLeft = (Button)con.findWidget("btnLeft");
		btnRight = (Button)con.findWidget("btnRight");
		
		btnLeft.setbackgroudImage("arrow1");
		btnRight.setbackgroudImage("arrow");
		
		// currentPage is always 0 while the form is being built, so both arrows start disabled
		// until the first list reply sets the page.
		if(currentPage==0)
		{
			btnRight.addStyleFlag(Widget.STYLE_GRAY);
			btnRight.setEnabled(false);
			btnLeft.addStyleFlag(Widget.STYLE_GRAY);
			btnLeft.setEnabled(false);
		}
		btnRight.addStyleFlag(Widget.STYLE_GRAY);
		btnRight.setEnabled(false);
		con.findWidget("btnTitleText").setbackgroudImage("guild_list");
		btnClose = (Button)con.findWidget("btnClose");
		
		int i;
		// Header i (counted from 1) gets titleStr[i-1]. The same index wires row i's apply button
		// (btnAdd) and view button (btnSee).
		for(i=1; i<=titleStr.length; i++)
		{
			con.findWidget("cTextTitle"+i).setTitle(titleStr[i-1]);
			con.findWidget("cTextTitle"+i).setStyle(Widget.STYLE_HCENTER);
			btnApply[i-1] = (Button)con.findWidget("btnAdd"+i);
			btnSearch[i-1] = (Button)con.findWidget("btnSee"+i);
		}
		btnCreateButton = (Button)con.findWidget("btnCreate");
		
		// A player who is already in a guild (non-zero guildId) gets no create button.
		if(CommonData.player.guildId!=0)
		{
			btnCreateButton.setVisible(false);
		}
		
		// listLength is still 0 here because no reply has arrived. So the rank, level, name,
		// master and member-count widgets of all five rows start hidden.
		if(listLength==0)
		{
			for (i = 0; i < 5; i++)
			{
				con.findWidget("btnRanking" + (i + 1)).setVisible(false);
				con.findWidget("cTextLevel" + (i + 1)).setVisible(false);
				con.findWidget("cTextGuildName" + (i + 1)).setVisible(false);
				con.findWidget("cTextPlayerName" + (i + 1)).setVisible(false);
				con.findWidget("cTextQuantity" + (i + 1)).setVisible(false);
			}
		}
		
		refreashInput();
		btnLeftListener();
		btnRightListener();
		btnAddSeeListener();
		btnCloseListener();
		btnCreateListener();
		
		CommonComponent.getUIPanel().pushUI(con);
	}
	
	/**
	 * 页按钮状态
	 */
	private void pageButtonState()
	{
		if(currentPage==maxPage)
		{
			btnRight.addStyleFlag(Widget.STYLE_GRAY);
			btnRight.setEnabled(false);
		}
		else
		{
			btnRight.setbackgroudImage("arrow");
			btnRight.setEnabled(true);
		}
		
		if(currentPage==1)
		{
			btnLeft.addStyleFlag(Widget.STYLE_GRAY);
			btnLeft.setEnabled(false);
		}
		else
		{
			btnLeft.setbackgroudImage("arrow1");
			btnLeft.setEnabled(true);
		}
	}
	
	/**
	 * 杀出多余的按钮
	 */
	private int isVisibleAddSee()
	{
		int ye_cont = 0;
		if(currentPage==maxPage)
		{
			if(guildData.size()>=1)
			{
				ye_cont = (guildData.size()-1)%5;
				for (int i = ye_cont+1; i < 5; i++)
				{
					btnApply[i].setVisible(false);
					btnSearch[i].setVisible(false);
				}
			}
			else
			{
				for (int i = 0; i < 5; i++)
				{
					btnApply[i].setVisible(false);
					btnSearch[i].setVisible(false);
				}
			}
		}
		else
		{
			ye_cont = 4;
			for (int i = 0; i <= ye_cont; i++)
			{
				if(CommonData.player.guildId==0)
				{
					btnApply[i].setVisible(true);
				}
				else
				{
					btnApply[i].setVisible(false);
				}
				btnSearch[i].setVisible(true);
			}
		}
		
		return ye_cont;
	}
	
	/**
	 * 申请和查看
	 */
	public void rebtnAddSeeListener()
	{
		int ye_cont = isVisibleAddSee();
		
		for (int i = 0; i <= ye_cont; i++)
		{
			if(CommonData.player.guildId==0)
			{
				// The bound check skips the apply button of any row whose guild lies on a page
				// that has not arrived. For example, page 3 row 1 needs index 11 to be below the
				// loaded size.
				if(guildData.size()>=1&&((currentPage-1)*5+i)<guildData.size())
				{
					if(guildCount>=5)
					{
						if(guildData.get((currentPage-1)*5+i).getState()==2)
						{
							btnApply[i].setbackgroudImage("guild_ok");
						}
						else
						{
							btnApply[i].setbackgroudImage("guild_hui");
						}
						// Once the count reaches 5, every visible apply button is locked, not only
						// row i.
						for (int j = 0; j <= ye_cont; j++)
						{
							btnApply[j].setStyle(Widget.STYLE_IGNORE_EVENT);
						}
					}
					else
					{
						if(guildData.get((currentPage-1)*5+i).getState()==2)
						{
							btnApply[i].setbackgroudImage("guild_ok");
							btnApply[i].setStyle(Widget.STYLE_IGNORE_EVENT);
						}
						else
						{
							btnApply[i].setbackgroudImage("guild_add");
							btnApply[i].setStyle(Widget.STYLE_NONE);
						}
					}
				}
			}
			else
			{
				// Players who are in a guild never see apply buttons.
				btnApply[i].setVisible(false);
			}
			
			btnSearch[i].setbackgroudImage("guild_see");
			btnSearch[i].setStyle(Widget.STYLE_NONE);
		}
	}
	
	/**
	 * 处理btnAdd和btnSee事件
	 */
	public void btnAddSeeListener()
	{
		for (int i = 0; i <= 4; i++)
		{
			final int row = i;
			
			btnApply[i].addEventHandler(new EventHandler()
			{
				@Override
				public boolean handleEvent(com.talritia.loong.ui.widget.Event e)
				{
					switch(e.event)
					{
					// Event 3 starts an application. A masterOnline value of 2 shows a confirm
					// prompt before the checks; any other value runs the checks straight away.
					case 3:
					{
						if(guildData.get(row+(currentPage-1)*5).getMasterOnline()==2)
						{
							String strMsg = Utilities.getLocalizeString(R.string.FrmGuildList_shenqingtip);
							
							MessageDialogue md = new MessageDialogue("outGuildMasterNoPlayer", strMsg, true,MessageDialogue.MSG_BUTTON_OK|MessageDialogue.MSG_BUTTON_CANCEL, null);
							md.setButtonHandler(new MsgButtonHandler()
							{
								public void buttonPressed(int button)
								{
									if (button == MessageDialogue.MSG_BUTTON_OK)
									{
										boolean bol_send = true;
										
										// The level is checked first, then whether the guild is
										// full. bol_send gates the second check, so only the first
										// failing check shows its dialogue.
										if(CommonData.player.level<applyNeedLevel)
										{
											MessageDialogue msgDialogue = new MessageDialogue("", Utilities.getLocalizeString(R.string.FrmGuildList_JiaoSeDaDao, ""+applyNeedLevel), true, MessageDialogue.MSG_BUTTON_OK, null);
											msgDialogue.adjustPosition();
											CommonComponent.getUIPanel().pushMessageDialog(msgDialogue);
											bol_send = false;
										}
										
										// A guild counts as full when its current members are at
										// or above its maximum, for example 30/30.
										if(bol_send&&(guildData.get(row+(currentPage-1)*5).getCurPeopleNum()>=guildData.get(row+(currentPage-1)*5).getMaxPeopleNum()))
										{
											MessageDialogue msgDialogue = new MessageDialogue("", Utilities.getLocalizeString(R.string.FrmGuildList_RenShuYiMan), true, MessageDialogue.MSG_BUTTON_OK, null);
											msgDialogue.adjustPosition();
											CommonComponent.getUIPanel().pushMessageDialog(msgDialogue);
											bol_send = false;
										}
										
										if(bol_send)
										{
											// The apply request uses main type 122, subtype 8, and
											// carries the guild id as an int.
											UWAPSegment segment = new UWAPSegment((byte) 122, (byte) 8);
											
											try
											{
												thenApplyID = guildData.get(row+(currentPage-1)*5).getId();
												segment.writeInt(thenApplyID);
											}
											catch (IOException e1)
											{
												e1.printStackTrace();
											}
											
											Utilities.sendRequest(segment);
											
											// The row is marked applied locally without waiting
											// for a reply: the image changes, events are ignored,
											// and the entry gets state 2 so later redraws keep the
											// mark.
											btnApply[row].setbackgroudImage("guild_ok");
											btnApply[row].setStyle(Widget.STYLE_IGNORE_EVENT);
											guildData.get(row+(currentPage-1)*5).setState(2);
											
											guildCount++;
											
											// When this application brings the count to 5, the
											// page's apply buttons are redrawn so that all of them
											// lock.
											if(guildData!=null&&guildData.size()>=1&&guildCount>=5)
											{
												rebtnAddSeeListener();
											}
											
											MessageDialogue.openInfo("", Utilities.getLocalizeString(R.string.FrmGuildList_Add), null);
										}
									}
								}
							});
							md.adjustPosition();
							md.open();
						}
						else
						{
							// These are the same checks and request as in the confirmed branch
							// above, so a change to one branch needs the same change in the other.
							boolean bol_send = true;
							
							if(CommonData.player.level<applyNeedLevel)
							{
								MessageDialogue msgDialogue = new MessageDialogue("", Utilities.getLocalizeString(R.string.FrmGuildList_JiaoSeDaDao, ""+applyNeedLevel), true, MessageDialogue.MSG_BUTTON_OK, null);
								msgDialogue.adjustPosition();
								CommonComponent.getUIPanel().pushMessageDialog(msgDialogue);
								bol_send = false;
							}
							
							if(bol_send&&(guildData.get(row+(currentPage-1)*5).getCurPeopleNum()>=guildData.get(row+(currentPage-1)*5).getMaxPeopleNum()))
							{
								MessageDialogue msgDialogue = new MessageDialogue("", Utilities.getLocalizeString(R.string.FrmGuildList_RenShuYiMan), true, MessageDialogue.MSG_BUTTON_OK, null);
								msgDialogue.adjustPosition();
								CommonComponent.getUIPanel().pushMessageDialog(msgDialogue);
								bol_send = false;
							}
							
							if(bol_send)
							{
								UWAPSegment segment = new UWAPSegment((byte) 122, (byte) 8);
								
								try
								{
									thenApplyID = guildData.get(row+(currentPage-1)*5).getId();
									segment.writeInt(thenApplyID);
								}
								catch (IOException e1)
								{
									e1.printStackTrace();
								}
								
								Utilities.sendRequest(segment);
								
								btnApply[row].setbackgroudImage("guild_ok");
								btnApply[row].setStyle(Widget.STYLE_IGNORE_EVENT);
								guildData.get(row+(currentPage-1)*5).setState(2);
								
								guildCount++;
								
								if(guildData!=null&&guildData.size()>=1&&guildCount>=5)
								{
									rebtnAddSeeListener();
								}
								
								// Unlike the confirmed branch, this branch ends with the
								// FrmGuildList_shenqingmsg info text.
								MessageDialogue.openInfo("", Utilities.getLocalizeString(R.string.FrmGuildList_shenqingmsg), null);
							}
						}
					}
						break;
					// Events 32768 and 32769 swap the apply button between the guild_add_p and
					// guild_add images.
					case 32768:
					{
						if(con!=null)
						{
							btnApply[row].setbackgroudImage("guild_add_p");
						}
					}
						break;
					case 32769:
					{
						if(con!=null)
						{
							btnApply[row].setbackgroudImage("guild_add");
						}
					}
						break;
					}
					return false;
				}
			});
			
			// View buttons start with the guild_see image, and rebtnAddSeeListener sets it again
			// on each redraw.
			btnSearch[i].setbackgroudImage("guild_see");
			btnSearch[i].addEventHandler(new EventHandler()
			{
				@Override
				public boolean handleEvent(com.talritia.loong.ui.widget.Event e)
				{
					switch (e.event)
					{
					case 3:
					{
						//请求数据
						// The guild info view is looked up by the guild master's id, not the guild
						// id.
						FrmGuildInfo.getFrmGruildInfo().requestSearchGuild(guildData.get((currentPage-1)*5+row).getIdGuildMaster());
					}
						break;
					case 32768:
					{
						if(con!=null)
						{
							btnSearch[row].setbackgroudImage("guild_see_p");
						}
					}
						break;
					case 32769:
					{
						if(con!=null)
						{
							btnSearch[row].setbackgroudImage("guild_see");
						}
					}
						break;
					}
					return false;
				}
			});
		}
	}
	
	/**
	 * 创建公会
	 */
	private void btnCreateListener()
	{
		btnCreateButton.setbackgroudImage("btn_create");
		btnCreateButton.addEventHandler(new EventHandler()
		{
			@Override
			public boolean handleEvent(com.talritia.loong.ui.widget.Event e)
			{
				switch(e.event)
				{
				case 3:
				{
					createGuild();
				}
					break;
				case 32768:
				{
					if(con!=null)
					{
						btnCreateButton.setbackgroudImage("btn_create_p");
					}
				}
					break;
				case 32769:
				{
					if(con!=null)
					{
						btnCreateButton.setbackgroudImage("btn_create");
					}
				}
					break;
				}
				return false;
			}
		});
		for (int i = 0; i < 5; i++)
		{
			btnApply[i].setVisible(false);
			btnSearch[i].setVisible(false);
		}
	}

	/**
	 * Going back redraws from guildData without asking the server. The entries for the lower page
	 * are read from the list that is already loaded.
	 */
	private void btnLeftListener()
	{
		btnLeft.addEventHandler(new EventHandler()
		{
			@Override
			public boolean handleEvent(com.talritia.loong.ui.widget.Event e)
			{
				switch(e.event)
				{
				case 3:
				{
					// The page is clamped at 1, so pressing on page 1 leaves currentPage at 1.
					if (currentPage > 1)
					{
						currentPage--;
					}
					else
					{
						currentPage = 1;
					}

					refreshData();
					// rebtnAddSeeListener calls isVisibleAddSee again itself, so visibility is
					// always set before the apply images.
					isVisibleAddSee();
					rebtnAddSeeListener();
				}
					break;
				case 32768:
				{
					btnLeft.setbackgroudImage("arrow1_pressed");
				}
					break;
				case 32769:
				{
					btnLeft.setbackgroudImage("arrow1");
				}
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Moves forward one page, never past maxPage. It loads that page from the server only when the
	 * page is beyond the last page received and not all guilds are loaded yet; otherwise it
	 * redraws from guildData. For example, with 12 guilds and page 1 loaded, a press takes
	 * currentPage to 2; since 2 > curPageRefresh 1 and 5 < 12, page 2 is requested.
	 */
	private void btnRightListener()
	{
		btnRight.addEventHandler(new EventHandler()
		{
			@Override
			public boolean handleEvent(com.talritia.loong.ui.widget.Event e)
			{
				switch (e.event)
				{
				case 3:
				{
					if(currentPage<maxPage)
					{
						currentPage++;
					}
					
					if(currentPage>curPageRefresh)
					{
						// guildData.get(0) assumes at least one entry has been loaded. The right
						// button is only enabled by pageButtonState when currentPage is below
						// maxPage.
						if(guildData.size()<guildData.get(0).getGuildTotalCount())
						{
							MessageDialogue.openSystemMsg("", Utilities.getLocalizeString(R.string.FrmGuildList_refreshData), null);
							// Asks for page curPageRefresh+1. The reply (subtype 4) appends the
							// entries, sets currentPage to that page and redraws the list.
							Utilities.sendRequest((byte) 122, (byte) 11, -1, LIST_REQUEST, (curPageRefresh+1));
						}
						else
						{
							refreshData();
						}
					}
					else
					{
						refreshData();
					}
					// These calls run before any requested page arrives. The bound check in
					// rebtnAddSeeListener skips rows that are not loaded, and the reply runs both
					// calls again.
					isVisibleAddSee();
					rebtnAddSeeListener();
				}
					break;
				case 32768:
				{
					btnRight.setbackgroudImage("arrow_pressed");
				}
					break;
				case 32769:
				{
					btnRight.setbackgroudImage("arrow");
				}
					break;
				}
				return false;
			}
		});
	}
	
	/**
	 * 绘制列表
	 */
	private void paintList(Graphics g)
	{
		int width = drawLineWidget.getWidth();
		
		g.setColor(0xb27f5a);
		g.drawDashLine((drawLineWidget.getX()+ResolutionHelper.sharedResolutionHelper().toScaledPixel(20)), drawLineWidget.getY()+ResolutionHelper.sharedResolutionHelper().toScaledPixel(45), (drawLineWidget.getX()+width) - ResolutionHelper.sharedResolutionHelper().toScaledPixel(20), drawLineWidget.getY()+ResolutionHelper.sharedResolutionHelper().toScaledPixel(45), 2);
		int yy = 55;
		for (int i = 0; i < 4; i++)
		{
			int y1 = drawLineWidget.getY()+ResolutionHelper.sharedResolutionHelper().toScaledPixel(100)+ResolutionHelper.sharedResolutionHelper().toScaledPixel(yy)*i;
			// y1 equals y2, so each line is horizontal.
			int y2 = drawLineWidget.getY()+ResolutionHelper.sharedResolutionHelper().toScaledPixel(100)+ResolutionHelper.sharedResolutionHelper().toScaledPixel(yy)*i;
			
			g.setColor(0xb27f5a);
			g.drawDashLine((drawLineWidget.getX()+ResolutionHelper.sharedResolutionHelper().toScaledPixel(20)), y1, (drawLineWidget.getX()+width) - ResolutionHelper.sharedResolutionHelper().toScaledPixel(20), y2, 2);
		}
	}
	
	/**
	 * Closes the list form. If the player still has no guild and the guild function is current, it
	 * also switches to the home function and clears the remaining form UIs and dialogues.
	 */
	private void btnCloseListener()
	{
		btnClose.setbackgroudImage("cha");
		btnClose.addEventHandler(new EventHandler()
		{
			@Override
			public boolean handleEvent(com.talritia.loong.ui.widget.Event e)
			{
				switch (e.event)
				{
				case 3:
				{
					// close runs first, so the handler is unregistered before the function switch.
					close();
					
					if(CommonData.player.guildId==0&&GameFunction.getCurrentFunction()==GameFunction.getGuild())
					{
						GameFunction.switchToFunction(GameFunction.FUNCTION_ID_HOME);
						CommonComponent.getUIPanel().closeFrmUIs();
						CommonComponent.getUIPanel().clearMessageDialogue();
					}
				}
					break;
				case 32768:
				{
					if(con!=null)
					{
						con.findWidget("btnClose").setbackgroudImage("cha_anxia");;
					}
				}
					break;
				case 32769:
				{
					if(con!=null)
					{
						con.findWidget("btnClose").setbackgroudImage("cha");;
					}
				}
					break;
				}
				return false;
			}
		});
	}
	
	/**
	 * Paints the overall rank of a row, (currentPage-1)*5+row+1, as digit images centred on its
	 * btnRanking widget. Every digit is placed as if it were as wide as the 0 image. For example,
	 * page 3 row 1 gives 12: x starts one half-digit left of the widget's x, and initW adds half
	 * the widget width, so the two digits, each 2*intW wide, sit centred about the widget's
	 * middle.
	 */
	private void rank(Graphics g, final int row)
	{
		Image img_number[] = new Image[10];

		// NUMBER holds the digits 1 to 9 at indices 0 to 8. Shifting each by one and putting num_0
		// at index 0 makes img_number[d] the image for digit d.
		for (int i = 0; i <= 8; i++)
		{
			img_number[i + 1] = ImageManager.getImage(NUMBER[i]);
		}

		img_number[0] = ImageManager.getImage(NUMBER[9]);

		int number = (currentPage-1)*5+row+1;
		
		int intW = img_number[0].getWidth() >> 1;
		int initW = (con.findWidget("btnRanking" + (row + 1)).getWidth() >> 1) - intW;

		String numberStr = String.valueOf(number);
		int x = con.findWidget("btnRanking" + (row + 1)).getX() - ((numberStr.length() - 1) * (intW));
		for (int i = 0; i < String.valueOf(number).length(); i++)
		{
			// Each character of the rank is parsed back into its digit to pick its image.
			g.drawImage(img_number[Integer.parseInt("" + String.valueOf(number).charAt(i))], (intW * 2 * i) + x + initW, (con.findWidget("btnRanking" + (row + 1)).getY()));
		}
	}

	
	/**
	 * 显示页数
	 **/
	private void refreashInput()
	{
		inputWidget.addEventHandler(new EventHandler()
		{
			@Override
			public boolean handleEvent(com.talritia.loong.ui.widget.Event e)
			{
				switch (e.event)
				{
				case 13:
				{
					Graphics g = (Graphics)e.param.eventParam;

					String pageStr = currentPage + "/" + maxPage;
					int sw = inputWidget.getFont().stringWidth(pageStr);

					int dx = inputWidget.getX() + ((inputWidget.getWidth() - sw) >> 1);
					// dy is the bottom of the text for the BOTTOM|LEFT anchor (36 = 32 + 4), found
					// as y + height - (height - fontHeight)/2. For example, a height of 40 and a
					// font height of 20 give y + 30, which centres the text vertically.
					int dy = inputWidget.getY() + inputWidget.getHeight() - ((inputWidget.getHeight() - inputWidget.getFont().getHeight()) >> 1);

					Tool.draw3DString(g, pageStr, dx, dy, 0xffffff, 0, 36);
				}
					break;
				}
				return false;
			}
		});
	}
	
	/**
	 * 刷新列表数据
	 */
	public void refreshData()
	{
		// The arrow states are updated first, from the page being drawn.
		pageButtonState();
		
		for (int i = 1; i <= 5; i++)
		{
			con.findWidget("btnRanking" + i).setStyle(Widget.STYLE_NONE);
			con.findWidget("cTextLevel" + i).setStyle(Widget.STYLE_HCENTER);
			con.findWidget("cTextGuildName" + i).setStyle(Widget.STYLE_HCENTER);
			con.findWidget("cTextPlayerName" + i).setStyle(Widget.STYLE_HCENTER);
			con.findWidget("cTextQuantity" + i).setStyle(Widget.STYLE_HCENTER);
		}
		
		if (listLength%5!= 0)
		{
			
			for (int i = 0; i < 5; i++)
			{
				final int row = i;
				if (listLength <= 5)
				{
					if(i<=listLength-1)
					{
						// Attaches a paint handler (event 13) that draws this row's rank digits
						// through rank.
						con.findWidget("btnRanking" + (i + 1)).addEventHandler(new EventHandler()
						{
							@Override
							public boolean handleEvent(com.talritia.loong.ui.widget.Event e)
							{
								switch (e.event)
								{
								case 13:
								{
									rank((Graphics)e.param.eventParam,row);
								}
									break;
								}
								return false;
							}	
						});
						
						con.findWidget("cTextLevel"+(i+1)).setTitle(String.valueOf(guildData.get((currentPage-1)*5+i).getLevel()));
						con.findWidget("cTextGuildName"+(i+1)).setTitle(String.valueOf((guildData.get((currentPage-1)*5+i).getName())));
						con.findWidget("cTextPlayerName"+(i+1)).setTitle(guildData.get((currentPage-1)*5+i).getMasterName());
						// The member count is shown as current/max, for example 18/30.
						con.findWidget("cTextQuantity"+(i+1)).setTitle(String.valueOf(guildData.get((currentPage-1)*5+i).getCurPeopleNum()) + "/" + String.valueOf((guildData.get((currentPage-1)*5+i).getMaxPeopleNum())));
					}
					else
					{
						btnApply[i].setVisible(false);
						btnSearch[i].setVisible(false);
						
						con.findWidget("btnRanking" + (i + 1)).setVisible(false);
						con.findWidget("cTextLevel"+(i+1)).setVisible(false);
						con.findWidget("cTextGuildName"+(i+1)).setVisible(false);
						con.findWidget("cTextPlayerName"+(i+1)).setVisible(false);
						con.findWidget("cTextQuantity"+(i+1)).setVisible(false);
					}
				}
				else
				{
					if (currentPage == maxPage)
					{
						// Rows past the remainder are hidden; for example, a remainder of 2 hides
						// rows 2 to 4.
						if (((i+1) > (listLength%5)))
						{
							btnApply[i].setVisible(false);
							btnSearch[i].setVisible(false);
							
							con.findWidget("btnRanking" + (i + 1)).setVisible(false);
							con.findWidget("cTextLevel"+(i+1)).setVisible(false);
							con.findWidget("cTextGuildName"+(i+1)).setVisible(false);
							con.findWidget("cTextPlayerName"+(i+1)).setVisible(false);
							con.findWidget("cTextQuantity"+(i+1)).setVisible(false);
						}
						else
						{
							con.findWidget("btnRanking" + (i + 1)).addEventHandler(new EventHandler()
							{
								@Override
								public boolean handleEvent(com.talritia.loong.ui.widget.Event e)
								{
									switch (e.event)
									{
									case 13:
									{
										rank((Graphics)e.param.eventParam,row);
									}
										break;
									}
									return false;
								}	
							});
									
							con.findWidget("cTextLevel"+(i+1)).setTitle(String.valueOf(guildData.get((currentPage-1)*5+i).getLevel()));
							con.findWidget("cTextGuildName"+(i+1)).setTitle(String.valueOf((guildData.get((currentPage-1)*5+i).getName())));
							con.findWidget("cTextPlayerName"+(i+1)).setTitle(guildData.get((currentPage-1)*5+i).getMasterName());
							con.findWidget("cTextQuantity"+(i+1)).setTitle(String.valueOf(guildData.get((currentPage-1)*5+i).getCurPeopleNum()) + "/" + String.valueOf((guildData.get((currentPage-1)*5+i).getMaxPeopleNum())));
						}
					}
					else
					{
						con.findWidget("btnRanking" + (i + 1)).addEventHandler(new EventHandler()
						{
							@Override
							public boolean handleEvent(com.talritia.loong.ui.widget.Event e)
							{
								switch (e.event)
								{
								case 13:
								{
									rank((Graphics)e.param.eventParam,row);
								}
									break;
								}
								return false;
							}	
						});
						
						con.findWidget("cTextLevel"+(i+1)).setTitle(String.valueOf(guildData.get((currentPage-1)*5+i).getLevel()));
						con.findWidget("cTextGuildName"+(i+1)).setTitle(String.valueOf((guildData.get((currentPage-1)*5+i).getName())));
						con.findWidget("cTextPlayerName"+(i+1)).setTitle(guildData.get((currentPage-1)*5+i).getMasterName());
						con.findWidget("cTextQuantity"+(i+1)).setTitle(String.valueOf(guildData.get((currentPage-1)*5+i).getCurPeopleNum()) + "/" + String.valueOf((guildData.get((currentPage-1)*5+i).getMaxPeopleNum())));
					}
				}
			}
		}
		else
		{
			// Totals that are a multiple of 5 fill every row of every page. handleSegment skips
			// this call when the total is 0, in which case index 0 would not exist.
			for (int i = 0; i < 5; i++)
			{
				final int row = i;
				con.findWidget("btnRanking" + (i + 1)).addEventHandler(new EventHandler()
				{
					@Override
					public boolean handleEvent(com.talritia.loong.ui.widget.Event e)
					{
						switch (e.event)
						{
						case 13:
						{

							rank((Graphics)e.param.eventParam,row);
						}
							break;
						}
						return false;
					}	
				});
				
				con.findWidget("cTextLevel"+(i+1)).setTitle(String.valueOf(guildData.get((currentPage-1)*5+i).getLevel()));
				con.findWidget("cTextGuildName"+(i+1)).setTitle(String.valueOf((guildData.get((currentPage-1)*5+i).getName())));
				con.findWidget("cTextPlayerName"+(i+1)).setTitle(guildData.get((currentPage-1)*5+i).getMasterName());
				con.findWidget("cTextQuantity"+(i+1)).setTitle(String.valueOf(guildData.get((currentPage-1)*5+i).getCurPeopleNum()) + "/" + String.valueOf((guildData.get((currentPage-1)*5+i).getMaxPeopleNum())));
			}
		}
	}
	
	/**
	 * 创建公会数据
	 */
	private void createGuild()
	{
		byte[] framData = CommonComponent.getUIPanel().loadForm("frmGuildCreate");
		createCon = CommonComponent.getUIPanel().createFromFile(framData, null, null);
		
		createCon.findWidget("btnTitleText").setbackgroudImage("create_guild");
		final Widget close = (Button)createCon.findWidget("btnClose");
		close.setbackgroudImage("cha");
		close.addEventHandler(new EventHandler()
		{
			@Override
			public boolean handleEvent(com.talritia.loong.ui.widget.Event e)
			{
				switch(e.event)
				{
				case 3:
				{
					// This close button closes only the create form; the list form stays open.
					createCon.close();
				}
					break;
				case 32768:
				{
					close.setbackgroudImage("cha_anxia");
				}
					break;
				case 32769:
				{
					close.setbackgroudImage("cha");
				}
					break;
				}
				return false;
			}
		});
		btnCreateConfirm = (Button)createCon.findWidget("btnOK");
		
		createCon.findWidget("cText1").setFont(Font.getFont(0, 0, 22));
		createCon.findWidget("cText1").setTitle(Utilities.getLocalizeString(R.string.FrmGuildCreate_ctext1));
		
		createCon.findWidget("text2").setFont(Font.getFont(0, 0, 18));
		createCon.findWidget("text2").setFtColor(0xffff00);
		createCon.findWidget("text2").setTitle(Utilities.getLocalizeString(R.string.FrmGuildCreate_text2,String.valueOf(createNeedLevel)));
		
		createCon.findWidget("text3").setFont(Font.getFont(0, 0, 18));
		createCon.findWidget("text3").setTitle(Utilities.getLocalizeString(R.string.FrmGuildCreate_text3));
		
		createCon.findWidget("text31").setFont(Font.getFont(0, 0, 18));
		createCon.findWidget("text31").setTitle(Utilities.getLocalizeString(R.string.FrmGuildCreate_text31));
		
		createCon.findWidget("text4").setFont(Font.getFont(0, 0, 18));
		createCon.findWidget("text4").setFtColor(0xffff00);
		createCon.findWidget("text4").setTitle(Utilities.getLocalizeString(R.string.FrmGuildCreate_text4, Utilities.getMoneyString(createNeedMoney)));
		
		createCon.findWidget("cTextInput").setFont(Font.getFont(0, 0, 20));
		createCon.findWidget("cTextInput").setTitle(Utilities.getLocalizeString(R.string.FrmGuildCreate_ctext5));
		
		createCon.findWidget("img").setbackgroudImage("emperor_0");
		
		// The input widget's name is set to a localized prompt. The typed guild name is later read
		// back with getTitle.
		createCon.findWidget("input").setName(Utilities.getLocalizeString(R.string.FrmGuildCreate_popText));
		
		btnCreateConfirmListener();
		createCon.setTransparent(true);
		CommonComponent.getUIPanel().pushUI(createCon);	
	}
	
	/**
	 * Checks run in this order: first the level against createNeedLevel, then a name length of 2
	 * to 5 characters inclusive ("ab" passes, "abcdef" fails). If both pass, a confirm dialogue
	 * shows the name and the cost. Only after OK is the money checked and the create request (122,
	 * subtype 1, with the name) sent. Its result arrives as subtype 2.
	 */
	private void btnCreateConfirmListener()
	{
		btnCreateConfirm.setbackgroudImage("queding");
		btnCreateConfirm.addEventHandler(new EventHandler()
		{
			@Override
			public boolean handleEvent(com.talritia.loong.ui.widget.Event e)
			{
				switch (e.event)
				{
				case 3:
				{
					if(CommonData.player.level>=createNeedLevel)
					{
						if(createCon.findWidget("input").getTitle().length()>=2&&createCon.findWidget("input").getTitle().length()<=5)
						{
							// The typed name is wrapped in the dialogue's <cFFFF00> tag.
							MessageDialogue msgDialogue = new MessageDialogue("guildcreate", Utilities.getLocalizeString(R.string.FrmGuildCreate_BangPaiMingCheng)+"<cFFFF00>"+createCon.findWidget("input").getTitle()+"</c> \n"+Utilities.getLocalizeString(R.string.FrmGuildCreate_HuaFei)+Utilities.getMoneyString(createNeedMoney)+Utilities.getLocalizeString(R.string.FrmGuildCreate_TongQian), true, MessageDialogue.MSG_BUTTON_OK|MessageDialogue.MSG_BUTTON_CANCEL, null);
							msgDialogue.setFont(Font.getFont(0, 0, 20));
							msgDialogue.adjustPosition();
							msgDialogue.setButtonHandler(new MsgButtonHandler()
							{
								public void buttonPressed(int button)
								{
									if (button == MessageDialogue.MSG_BUTTON_OK)
									{
										// Money is compared with createNeedMoney as longs. The
										// create request goes out only when the player's money is
										// at least that amount.
										if(CommonData.player.money<createNeedMoney)
										{
											MessageDialogue msgDialogue = new MessageDialogue("guildcreate", Utilities.getLocalizeString(R.string.FrmGuildCreate_ShenShang)+Utilities.getMoneyString(createNeedMoney)+Utilities.getLocalizeString(R.string.FrmGuildCreate_ZaiLai), true, MessageDialogue.MSG_BUTTON_OK, null);
											msgDialogue.setFont(Font.getFont(0, 0, 20));
											msgDialogue.adjustPosition();
											CommonComponent.getUIPanel().pushMessageDialog(msgDialogue);
										}
										else
										{
											//请求数据
											MessageDialogue.openSystemMsg("",Utilities.getLocalizeString(R.string.FrmGuildList_Createing),null);
											Utilities.sendRequest((byte) 122, (byte) 1,createCon.findWidget("input").getTitle());
										}
									}
								}
							});
							CommonComponent.getUIPanel().pushMessageDialog(msgDialogue);
						}
						else
						{
							MessageDialogue msgDialogue = new MessageDialogue("guildcreate", Utilities.getLocalizeString(R.string.FrmGuildCreate_TiShi), true, MessageDialogue.MSG_BUTTON_OK, null);
							msgDialogue.setFont(Font.getFont(0, 0, 20));
							msgDialogue.adjustPosition();
							CommonComponent.getUIPanel().pushMessageDialog(msgDialogue);
						}
					}
					else
					{
						MessageDialogue msgDialogue = new MessageDialogue("guildcreate", Utilities.getLocalizeString(R.string.FrmGuildCreate_ChuangJian)+createNeedLevel+Utilities.getLocalizeString(R.string.FrmGuildCreate_JiYiHou), true, MessageDialogue.MSG_BUTTON_OK, null);
						msgDialogue.setFont(Font.getFont(0, 0, 20));
						msgDialogue.adjustPosition();
						CommonComponent.getUIPanel().pushMessageDialog(msgDialogue);
					}
				}
					break;
				case 32768:
				{
					btnCreateConfirm.setbackgroudImage("queding_x");
				}
					break;
				case 32769:
				{
					btnCreateConfirm.setbackgroudImage("queding");
				}
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Handles main type 122 only: subtype 4 is a page of the list, 2 is the create result and 9
	 * shuts the forms. It returns true only for subtype 9.
	 */
	@Override
	public boolean handleSegment(UWAPSegment segment)
	{
		if (segment.mainType == 122)
		{
			
			switch(segment.subType)
			{
			case 4:
			{
				// Fields are read in the fixed order of the reply, so reading one out of order
				// shifts every later field. The per-guild loop is bounded by the length of the
				// name array, so every per-guild array must have that same length.
				int guildTotalCount = segment.readInt();
				int showPageCount = segment.readInt();
				int page = segment.readInt();
				int[] id = segment.readInts();
				String[] name = segment.readStrings();
				int[] level = segment.readInts();
				int[] idGuildMaster = segment.readInts();
				String[] masterName = segment.readStrings();
				int[] idCreateGuild = segment.readInts();
				int[] curPeopleNum = segment.readInts();
				int[] maxPeopleNum = segment.readInts();
				int[] state = segment.readInts();
				guildCount = segment.readInt();
				long needMoney = segment.readLong();
				int isHasGuild = segment.readInt();
				int createLevel = segment.readInt();
				int applyLevel = segment.readInt();
				int[] masterOnline = segment.readInts();
				
				// listLength holds the server total, while guildData.size() counts only the
				// entries loaded so far.
				listLength = guildTotalCount;
				createNeedLevel = createLevel;
				
				createNeedMoney = needMoney;
				
				curPageRefresh = page;
				
				int listLen = name.length;
				
				curReplyGuildCount = listLen;
				
				applyNeedLevel = applyLevel;
				
				// Entries are appended, not replaced, so each page reply extends guildData. Values
				// that apply to the whole reply are copied into every entry.
				for (int i = 0; i < listLen; i++)
				{
					GuildListData data = new GuildListData();
					data.setGuildTotalCount(guildTotalCount);
					data.setShowPageCount(showPageCount);
					data.setPage(page);
					data.setId(id[i]);
					data.setName(name[i]);
					data.setLevel(level[i]);
					data.setIdGuildMaster(idGuildMaster[i]);
					data.setMasterName(masterName[i]);
					data.setIdCreateGuild(idCreateGuild[i]);
					data.setCurPeopleNum(curPeopleNum[i]);
					data.setMaxPeopleNum(maxPeopleNum[i]);
					data.setState(state[i]);
					data.setNeedMoney(needMoney);
					data.setIsHasGuild(isHasGuild);
					data.setCreateNeedLevel(createLevel);
					data.setApplyNeddLevel(applyLevel);
					data.setMasterOnline(masterOnline[i]);
					
					guildData.add(data);
				}
				
				// The page shown follows the reply's page number, not the page the arrows last
				// selected.
				currentPage = page;
				
				// Pages hold five guilds each. For example, 12 guilds give 12/5+1 = 3 pages, 10
				// give exactly 2 pages, and 0 through 5 give 1 page, so maxPage is never 0 after
				// a reply.
				if(guildTotalCount<=5)
				{
					maxPage = 1;
				}
				else if(guildTotalCount%5!=0)
				{
					maxPage = guildTotalCount/5+1;
				}
				else
				{
					maxPage = guildTotalCount/5;
				}
				
				pageButtonState();
				
				// With a total of 0, the rows stay as initFrm left them.
				if(listLength!=0)
				{
					refreshData();
					rebtnAddSeeListener();
				}
				// Clears the waiting message left by the open request or the next-page request.
				CommonComponent.getUIPanel().clearMessageDialogue();
			}break;
			// Subtype 9 closes both the list form and the create form. createCon is only set after
			// the create form has been opened. Returning true ends the dispatch loop, whose handler
			// list close() has just changed.
			case 9:
			{
				close();
				createCon.close();
			}return true;
			case 2:
			{
				// The "creating" message is cleared first, whatever the result.
				CommonComponent.getUIPanel().clearMessageDialogue();
				
				int GuildID = segment.readInt();
				String myGuildName = segment.readString();
				String myGuildJob = segment.readString();
				int result = segment.readInt();
				
				// Only result 1 updates the player's guild fields and shows the success dialogue;
				// any other value ends here.
				if(result==1)
				{
					CommonData.player.guildId = GuildID;
					CommonData.player.guild = myGuildName;
					CommonData.player.guildJob = myGuildJob;
					
					MessageDialogue msgDialogue = new MessageDialogue("guildcreate", Utilities.getLocalizeString(R.string.FrmGuildList_CreateOK), true, MessageDialogue.MSG_BUTTON_OK, null);
					msgDialogue.adjustPosition();
					msgDialogue.setButtonHandler(new MsgButtonHandler()
					{
						public void buttonPressed(int button)
						{
							if (button == MessageDialogue.MSG_BUTTON_OK)
							{
								// On OK, both forms close and the guild view is requested.
								MessageDialogue.openSystemMsg("",Utilities.getLocalizeString(R.string.StageFunction_loading),null);
								close();
								createCon.close();
								FrmGuildInfo.getFrmGruildInfo().requestOpenGuild();
							}
						}
					});
					CommonComponent.getUIPanel().pushMessageDialog(msgDialogue);
				}
			}
			break;
			}
		}
		
		return false;
	}
	
	/**
	 * Unregisters the handler before closing the form, then drops the loaded entries and the
	 * static instance. createCon is not closed here.
	 */
	public void close()
	{
		CommonProcessor.unloadMessageHandler(this);
		guildData.clear();
		con.close();
		instance = null;
	}
	
	/**
	 * One guild row from a list reply. Values that apply to the whole reply (total count, page,
	 * cost and levels) are copied into every entry; the right arrow reads the total from entry 0.
	 * A state of 2 marks a guild already applied to, and a masterOnline value of 2 makes apply ask
	 * for confirmation first.
	 */
	class GuildListData
	{
		private int guildTotalCount;
		
		private int showPageCount;
		
		private int page;
		
		private int id;
		
		private String name;
		
		private int level;
		
		private int idGuildMaster;
		
		private String masterName;
		
		private int idCreateGuild;
		
		private int curPeopleNum;
		
		private int maxPeopleNum;
		
		/**
		 * Set to 2 locally when an apply request is sent, so redraws keep the row marked as
		 * applied.
		 */
		private int state;
		
		private long needMoney;
		
		private int isHasGuild;
		
		private int createNeedLevel;
		
		private int applyNeddLevel;
		
		private int masterOnline;
		
		
		public int getMasterOnline()
		{
			return masterOnline;
		}

		public void setMasterOnline(int masterOnline)
		{
			this.masterOnline = masterOnline;
		}

		public int getApplyNeddLevel()
		{
			return applyNeddLevel;
		}

		public void setApplyNeddLevel(int applyNeddLevel)
		{
			this.applyNeddLevel = applyNeddLevel;
		}

		public int getState()
		{
			return state;
		}

		public void setState(int state)
		{
			this.state = state;
		}

		public String getMasterName()
		{
			return masterName;
		}

		public void setMasterName(String masterName)
		{
			this.masterName = masterName;
		}

		public int getId()
		{
			return id;
		}

		public void setId(int id)
		{
			this.id = id;
		}

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public int getLevel()
		{
			return level;
		}

		public void setLevel(int level)
		{
			this.level = level;
		}

		public int getIdGuildMaster()
		{
			return idGuildMaster;
		}

		public void setIdGuildMaster(int idGuildMaster)
		{
			this.idGuildMaster = idGuildMaster;
		}

		public int getIdCreateGuild()
		{
			return idCreateGuild;
		}

		public void setIdCreateGuild(int idCreateGuild)
		{
			this.idCreateGuild = idCreateGuild;
		}

		public int getCurPeopleNum()
		{
			return curPeopleNum;
		}

		public void setCurPeopleNum(int curPeopleNum)
		{
			this.curPeopleNum = curPeopleNum;
		}

		public int getMaxPeopleNum()
		{
			return maxPeopleNum;
		}

		public void setMaxPeopleNum(int maxPeopleNum)
		{
			this.maxPeopleNum = maxPeopleNum;
		}

		public long getNeedMoney()
		{
			return needMoney;
		}

		public void setNeedMoney(long needMoney)
		{
			this.needMoney = needMoney;
		}

		public int getIsHasGuild()
		{
			return isHasGuild;
		}

		public void setIsHasGuild(int isHasGuild)
		{
			this.isHasGuild = isHasGuild;
		}

		public int getCreateNeedLevel()
		{
			return createNeedLevel;
		}

		public void setCreateNeedLevel(int createNeedLevel)
		{
			this.createNeedLevel = createNeedLevel;
		}
		
		public int getGuildTotalCount()
		{
			return guildTotalCount;
		}

		public void setGuildTotalCount(int guildTotalCount)
		{
			this.guildTotalCount = guildTotalCount;
		}

		public int getShowPageCount()
		{
			return showPageCount;
		}

		public void setShowPageCount(int showPageCount)
		{
			this.showPageCount = showPageCount;
		}

		public int getPage()
		{
			return page;
		}

		public void setPage(int page)
		{
			this.page = page;
		}
	}
}
