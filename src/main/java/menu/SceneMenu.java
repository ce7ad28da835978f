/*
 * Runs the menu scene as a state machine keyed by the static PageId: first a loading phase (page
 * 11) that update advances one stage per call, then pages that ActiveMenuPage rebuilds inside one
 * shared MenuPage. Key input flows from processKeys to MenuPage.ProcessKey, and the action id it
 * returns is mapped by PerformAction to a new page, a scene change, save deletion or quitting.
 * Page ids and action ids are separate numbering schemes, though several action constants equal
 * the page they open. State is static so pages can be switched without an instance, which requires
 * menupage to exist before any page is activated.
 */
package menu;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.MainCanvas;

import util.Key;
import util.Load;
import util.RMS;
import util.Scene;
import util.TextUtil;

public class SceneMenu extends Scene {
	/**
	 * Returned when a key produces no action; PerformAction ignores it, and menu items built with
	 * -1 rely on that.
	 */
	public static final int UNDEFINED_ACTION = -1;

	// ------------------------------------------------------------------------
	/* ACTION ID DEFINITIONS */
	public static final int ACTION_SOUNDQUERY = 0;
	public static final int ACTION_GOSPLASHWITHSOUND = 1;// 有声音
	public static final int ACTION_GOSPLASHWITHOUTSOUND = 2;// 无声音
	public static final int ACTION_SHOWSPLASH = 3;//闪屏
	public static final int ACTION_SHOWMAINMENU = 4;// 主选单
	public static final int ACTION_CONTINUEGAME = 5;//关卡选择
	public static final int ACTION_SHOWHELP = 6;//游戏帮助
	public static final int ACTION_SWITCHSOUND = 7;
	public static final int ACTION_SHOWABOUT = 8;
	public static final int ACTION_SHOWQUITFROMMENUQUERY = 9;
	public static final int ACTION_QUITAPPWITHOUTWAPREQUEST = 10;

	public static final int ACTION_MENULOAD = 11;
	public static final int ACTION_GOTOGAME = 12;// 开始游戏
	public static final int ACTION_PAUSEGAME = 13;
	public static final int ACTION_RESUMEGAME = 14;// 继续游戏
	public static final int ACTION_RETURNTOMAINMENUQUERY = 15;
	public static final int ACTION_SHOWQUITFROMGAMEQUERY = 16;
	public static final int ACTION_SHOWPAUSEHELP = 17;//游戏暂停帮助信息
	public static final int ACTION_RETURNTOMAINMENUFROMGAME = 18;// 返回主菜单
	public static final int ACTION_QUITAPPFROMGAME = 19;
	public static final int ACTION_NEWGAME = 20;

	public static final int ACTION_NEWGAMEQUERY = 21;


	public static final int ACTION_SHOWGMG = 22;

	public static final int ACTION_PAUSE = 24;

	public static final int ACTION_MISSIONINTRO = 25;
	public static final int ACTION_ALLCOMPLETE = 26;

	public static final int ACTION_GOTOGMG = 27;
	public static final int ACTION_GMGEXIT = 28;
	public static final int ACTION_GMGEXIT_YES = 29;
	public static final int ACTION_GMGEXIT_NO = 30;
	public static final int ACTION_SETSOUND = 31;//菜单音乐按钮
	/**
	 * The one page object reused by every menu page; it stays null until the loading stage that
	 * moves progress to 100 creates it, so activating or ending a page before then dereferences
	 * null.
	 */
	public static MenuPage menupage = null;

	/**
	 * Current page id; 11 means loading and -1 means the scene has ended, in which case render
	 * draws nothing.
	 */
	public static int PageId = 0;
	/**
	 * Page to return to when a key is pressed on page 24.
	 */
	public static int m_lastPage = 0;

	public static int height_softbar = 0;
	public static int height_logo = 0;
	public static int maxheight_db = 0;
	public static int maxsize_db = 0;
	public static int text_h = 0;


	public static Image img_spLogo = null;

	public static Image img_back;

	public static Image img_logo;

	public static Image img_cr = null;

	/**
	 * False while the splash waits for a key; set true by the first key press so that
	 * UpdateMenuPage slides the logo.
	 */
	public static boolean logomove = false;

	public static int y_logo = 0;

	public final static int LOGO_Y = 2;

	public int X_SelectBar = 0;
	public int Y_SelectBar = 0;

	public static int Height_TitleArea = 0;
	public static int Height_SoftBarArea = 0;

	public long SplashTime = 3000;

	public int BoxX = 0;
	public int BoxY = 0;
	
	/**
	 * Chooses the back target of page 31: page 4 sets it to 0 (back to main menu), page 13 sets it
	 * to 1 (back to pause menu).
	 */
	public static byte SoundButton;// 菜单音乐按钮

	public SceneMenu(MainCanvas canvas, int state) {
		super(canvas, state);
	}

	protected void start() {
		// A fresh loader plus page 11 make render draw the progress bar and update call
		// updateLoading.
		m_canvas.load = new Load();
		PageId = 11;
	}

	public void pause() {
		// Drops any press pending at pause time so it is not acted on after returning.
		Key.ClearKey();

		if (MainCanvas.m_music != null)
			MainCanvas.m_music.Suspend();

		if (!MainCanvas.m_GamePaused) {
			// Without this check a second pause while page 24 is showing would store 24 as the
			// return page, and a key press would then reopen the same page.
			if (PageId != 24)
				m_lastPage = PageId;
			ActiveMenuPage(24);
		}
	}

	public void resume() {
		Key.ClearKey();
	}

	public void end() {

		img_back = null;
		img_logo = null;
		// Needs loading to have finished, since menupage is null before that.
		menupage.Clear();
		PageId = -1;
	}

	public void render(Graphics g) {

		if (PageId == 11)
			m_canvas.load.draw(g, m_loadingProgress);
		else if (PageId != -1)
			DrawMenuPage(g);
	}

	public static void DrawMenuPage(Graphics g) {
		try {
			menupage.draw(g);
			// Extra text is drawn on the splash before its first key press and on page 24,
			// bottom-centred at fixed coordinates in white.
			if ((PageId == 3 && !logomove) || PageId == 24)
				TextUtil.Font_RenderStringsVectorSingle(g, TextUtil
						.Font_SplitString(MainCanvas.getString(24), MainCanvas.m_font, MainCanvas.contentmax),
						MainCanvas.m_font, 120, 310, Graphics.BOTTOM | Graphics.HCENTER, 0x00ffffff);
		} catch (Exception ex) {
			// A failed draw is printed and skipped so the frame loop keeps running.
			ex.printStackTrace();
		}

	}

	public void processKeys() {
		// On the splash the first key press starts the logo slide and a second press during the
		// slide skips straight to the main menu.
		if (PageId == 3) {
			if (Key.IsAnyKeyPressed()) {
				if (logomove) {
					// Snaps the logo to its resting position so the main menu shows it where the
					// slide would have ended.
					y_logo = LOGO_Y;
					ActiveMenuPage(4);
				} else {
					logomove = true;
				}
			}
		} else if (PageId == 24) {
			if (Key.IsAnyKeyPressed()) {
				// Music was suspended in pause, so it is resumed when the stored page comes back.
				ActiveMenuPage(m_lastPage);

				if (MainCanvas.m_music != null)
					MainCanvas.m_music.Resume();
			}
		} else {
			ProcessMenuPageKeys();
		}
	}

	public static void ProcessMenuPageKeys() {
		try {
			if (menupage != null) {
				// ProcessKey yields an action id, which may be UNDEFINED_ACTION.
				int id = menupage.ProcessKey();
				PerformAction(id);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void PerformAction(int actid) {
		if (actid == UNDEFINED_ACTION)
			return;

		switch (actid) {
			case ACTION_SOUNDQUERY:

				break;
			case ACTION_GOSPLASHWITHSOUND:
				ActiveMenuPage(3);
				// Assumes m_music exists; the same holds for the sound cases below and for
				// loading.
				MainCanvas.m_music.SetSwitchStatus(true);
				MainCanvas.m_music.PlaySound(MainCanvas.SND_LOGO, -1);
				break;

			case ACTION_GOSPLASHWITHOUTSOUND://无声音

				ActiveMenuPage(3);

				MainCanvas.m_music.SetSwitchStatus(false);
				break;

			case ACTION_SHOWSPLASH://闪屏
				break;

			case ACTION_SHOWMAINMENU:// 主选单
				ActiveMenuPage(4);
				break;

			case ACTION_CONTINUEGAME:// 选择关卡
				ActiveMenuPage(5);
				break;

			case ACTION_SHOWHELP://游戏帮助
				ActiveMenuPage(6);
				break;

			case ACTION_SWITCHSOUND:
				break;

			case ACTION_SHOWABOUT://关于我们
				ActiveMenuPage(8);
				break;

			case ACTION_SHOWQUITFROMMENUQUERY://退出提示
				ActiveMenuPage(9);
				break;
			case ACTION_NEWGAME:// 重新开始游戏
				// Starting over deletes the stored record and resets progress so that only one
				// mission is opened, so page 5 then lists a single entry.
				RMS.Del();
				MainCanvas.missionid = 0;
				MainCanvas.hasSavedGame = false;
				MainCanvas.MissionOpened = 1;
				ActiveMenuPage(5);

				break;
			case ACTION_NEWGAMEQUERY:// 询问是否重新开始游戏
				ActiveMenuPage(21);
				break;
			// Both quit paths show page 28 first instead of quitting at once.
			case ACTION_QUITAPPWITHOUTWAPREQUEST:
			case ACTION_QUITAPPFROMGAME:
				ActiveMenuPage(28);
				break;
			case ACTION_GOTOGAME:
				MainCanvas.m_instance.changeScene(SCENE_GAME);
				break;
			case ACTION_PAUSEGAME://游戏暂停菜单
				ActiveMenuPage(13);
				break;
			case ACTION_RESUMEGAME://游戏继续
				// Resuming only clears the page and the paused flag; PageId is left as it was.
				menupage.Clear();
				Key.ClearKey();
				MainCanvas.m_GamePaused = false;
				break;

			case ACTION_RETURNTOMAINMENUQUERY:// 询问是否返回主菜单
				ActiveMenuPage(15);
				break;

			case ACTION_SHOWQUITFROMGAMEQUERY:// 询问是否退出游戏
				ActiveMenuPage(16);
				break;

			case ACTION_SHOWPAUSEHELP://游戏过程帮助信息
				ActiveMenuPage(17);
				break;
			case ACTION_RETURNTOMAINMENUFROMGAME:// 返回主菜单
				MainCanvas.m_GamePaused = false;
				// Passes 4 as the initial page, so on reload updateLoading opens the main menu and
				// restarts the menu music.
				MainCanvas.m_instance.changeScene(SCENE_MENU,
						4);
				break;
			case ACTION_SHOWGMG:// 询问是否要跟随WAP链接继续
				ActiveMenuPage(22);
				break;
			case ACTION_MISSIONINTRO://关卡提示信息
				// The highlighted index becomes the mission number; page 25 then shows string 29
				// plus it, e.g. index 1 shows string 30.
				MainCanvas.missionid = menupage.GetSelectIndex();
				ActiveMenuPage(25);
				break;
			case ACTION_ALLCOMPLETE:
				break;

			case ACTION_SETSOUND://菜单音乐
				ActiveMenuPage(31);
				break;
			
			case ACTION_GOTOGMG:// 跟随WAP链接并退出
				MainCanvas.m_instance.m_midlet.WebRequest();
				MainCanvas.GameRunning=false;
				MainCanvas.m_GamePaused = false;
				MainCanvas.m_instance.QuitApp();
				break;
			case ACTION_GMGEXIT_YES:
				// The yes branch runs the web request before quitting, and the no branch quits
				// without it.
				MainCanvas.m_instance.m_midlet.WebRequest();		
				MainCanvas.GameRunning=false;
				MainCanvas.m_GamePaused = false;
				MainCanvas.m_instance.QuitApp();
				break;	
			case ACTION_GMGEXIT_NO:
				MainCanvas.GameRunning=false;
				MainCanvas.m_GamePaused = false;
				MainCanvas.m_instance.QuitApp();
				break;
		}
	}

	public static void ActiveMenuPage(int id) {
		// Each page is rebuilt from empty, and keys are cleared so the press that opened the page
		// does not act on it too; ids not listed below leave an empty page with PageId set.
		menupage.Clear();
		Key.ClearKey();
		PageId = id;
		if (id == -1)
			return;
		switch (id) {
			case 0:// 黑屏询问菜单 是否播放音乐 
				menupage.blackquery_create(MainCanvas
						.getString(0));
				menupage.AddPagePrime(new MenuItem(menupage,
						MainCanvas.getString(1),
						ACTION_GOSPLASHWITHSOUND));
				menupage.AddPageSecond(new MenuItem(menupage,
						MainCanvas.getString(2),
						ACTION_GOSPLASHWITHOUTSOUND));
				break;
			case 3://闪屏
				logomove = false;
				// Splash argument example: logo height 100 and FontHeight 16 give 320 - 100 - 32 =
				// 188.
				menupage
						.showsplash_create((320 - img_logo.getHeight())
								- (MainCanvas.FontHeight << 1));
				break;			
			case 4:// 主选单

				// With a save present, new game goes through the confirmation on page 21 and an
				// extra item opens the mission list; without one it starts directly.
				if (MainCanvas.hasSavedGame) {
					menupage.addMenuItems(new MenuItem(menupage, MainCanvas
							.getString(4),
							ACTION_NEWGAMEQUERY));
					menupage.addMenuItems(new MenuItem(menupage, MainCanvas
							.getString(22),
							ACTION_CONTINUEGAME));
				} else {
					menupage.addMenuItems(new MenuItem(menupage, MainCanvas
							.getString(4),
							ACTION_NEWGAME));
				}
					
				SoundButton=0;
				menupage.addMenuItems(new MenuItem(menupage, "\u8bbe\u7f6e",
						ACTION_SETSOUND));	
						
				menupage.addMenuItems(new MenuItem(menupage, MainCanvas
						.getString(5),
						ACTION_SHOWHELP));
						
				menupage.addMenuItems(new MenuItem(menupage, MainCanvas
						.getString(7),
						ACTION_SHOWABOUT));	
						
				menupage.addMenuItems(new MenuItem(menupage, MainCanvas
						.getString(25),
						ACTION_SHOWGMG));
								
				menupage.addMenuItems(new MenuItem(menupage, MainCanvas
						.getString(8),
						ACTION_SHOWQUITFROMMENUQUERY));

				menupage.AddPagePrime(new MenuItem(menupage, MainCanvas
						.getString(3), -1));

				menupage.itemselect_create();
				break;
			case 12:// 开始游戏
				MainCanvas.m_instance.changeScene(SCENE_GAME);
				break;

			case 5:// 关卡菜单
				// One item per opened mission from string 26 upward, e.g. MissionOpened 3 lists
				// strings 26, 27 and 28; the items carry no action, and the prime key's
				// ACTION_MISSIONINTRO reads the highlighted index.
				for (int i = 0; i < MainCanvas.MissionOpened; i++) {

					menupage.addMenuItems(new MenuItem(menupage,
							MainCanvas.getString(26 + i),
							-1));

				}
				menupage.AddPagePrime(new MenuItem(menupage, MainCanvas
						.getString(3),
						ACTION_MISSIONINTRO));
				menupage
						.AddPageSecond(new MenuItem(menupage, MainCanvas
								.getString(9),
								ACTION_SHOWMAINMENU));
				menupage.itemselect_create();
				break;

			case 6:// 游戏帮助
				menupage.addMenuContent(TextUtil.Font_SplitString(MainCanvas
						.getString(10), MainCanvas.m_font, MainCanvas.contentmax));
				menupage
						.AddPageSecond(new MenuItem(menupage, MainCanvas
								.getString(9),
								ACTION_SHOWMAINMENU));
				break;

			case 17:// 游戏过程帮助
				// Same help text as page 6, but going back returns to the pause menu.
				menupage.addMenuContent(TextUtil.Font_SplitString(MainCanvas
						.getString(10), MainCanvas.m_font, MainCanvas.contentmax));
				menupage.AddPageSecond(new MenuItem(menupage, MainCanvas
						.getString(9),
						ACTION_PAUSEGAME));
				break;

			case 8://关于我们
				System.out.println("----------"
						+ MainCanvas.getString(11));
				menupage.addMenuContent(TextUtil.Font_SplitString(MainCanvas
						.getString(11), MainCanvas.m_font, MainCanvas.contentmax));
				menupage
						.AddPageSecond(new MenuItem(menupage, MainCanvas
								.getString(9),
								ACTION_SHOWMAINMENU));
				break;
		
			case 31://菜单音乐
			{
				// Status line is string 6 followed by string 14 when sound is on or string 15 when
				// it is off; the prime key triggers ACTION_SETSOUND, which rebuilds this page.
				String temp = MainCanvas.m_music.GetSwitchStatus() ? MainCanvas
						.getString(14) : MainCanvas
						.getString(15);
				temp = MainCanvas.getString(6) + temp;
				menupage.addMenuContent(TextUtil.Font_SplitString(temp, MainCanvas.m_font, MainCanvas.contentmax));
				menupage.AddPagePrime(new MenuItem(menupage, MainCanvas
						.getString(3),
						ACTION_SETSOUND));
				// A SoundButton value other than 0 or 1 would leave the page without a back item.
				if(SoundButton==0){
					menupage.AddPageSecond(new MenuItem(menupage, MainCanvas
					.getString(9),
					ACTION_SHOWMAINMENU));
				}else if(SoundButton==1){
					menupage.AddPageSecond(new MenuItem(menupage, MainCanvas
					.getString(9),
					ACTION_PAUSEGAME));
				}
			}
				break;
			case 25:// 关卡提示信息
			{
				Vector info = TextUtil
						.Font_SplitString(
								MainCanvas
										.getString(29
												+ MainCanvas.missionid),
								MainCanvas.m_font, MainCanvas.contentmax);
				menupage.addMenuContent(info);

				menupage.AddPagePrime(new MenuItem(menupage, MainCanvas
						.getString(16),
						ACTION_GOTOGAME));

				menupage
						.AddPageSecond(new MenuItem(menupage, MainCanvas
								.getString(9),
								ACTION_CONTINUEGAME));
			}
				break;
			case 26:// 游戏通关 
				menupage.addMenuContent(TextUtil.Font_SplitString(MainCanvas
						.getString(33), MainCanvas.m_font, MainCanvas.contentmax));
				menupage.AddPagePrime(new MenuItem(menupage, MainCanvas
						.getString(32), ACTION_RETURNTOMAINMENUFROMGAME));
				break;
			case 28://wap连接询问
				String ss="\u66f4\u591a\u7cbe\u5f69\u6e38\u620f\n\u5c3d\u5728\u6e38\u620f\u9891\u9053\nwap.games.example";

				// This page's text goes through addMenuContent_GMG instead of addMenuContent.
				menupage.addMenuContent_GMG(TextUtil.Font_SplitString(ss, MainCanvas.m_font, MainCanvas.contentmax));
				menupage.AddPagePrime(new MenuItem(menupage, "\u786e\u8ba4",
						ACTION_GMGEXIT_YES));
				menupage
						.AddPageSecond(new MenuItem(menupage, "\u9000\u51fa",
								ACTION_GMGEXIT_NO));		
				break;
			case 21:// 重新开始游戏提示

				menupage.addMenuContent(TextUtil.Font_SplitString(MainCanvas
						.getString(23), MainCanvas.m_font, MainCanvas.contentmax));

				menupage.AddPagePrime(new MenuItem(menupage, MainCanvas
						.getString(1),
						ACTION_NEWGAME));

				menupage.AddPageSecond(new MenuItem(menupage, MainCanvas
						.getString(2),
						ACTION_SHOWMAINMENU));

				break;
			case 9://退出提示

				menupage.addMenuContent(TextUtil.Font_SplitString(MainCanvas
						.getString(12), MainCanvas.m_font, MainCanvas.contentmax));

				menupage.AddPagePrime(new MenuItem(menupage, MainCanvas
						.getString(1),
						ACTION_QUITAPPWITHOUTWAPREQUEST));
				menupage
						.AddPageSecond(new MenuItem(menupage, MainCanvas
								.getString(2),
								ACTION_SHOWMAINMENU));
				break;

			case 24:
				// Pause page is a splash with a fixed argument of 2 and no items; processKeys
				// handles its key directly.
				menupage.showsplash_create(2);
				break;

			case 13:// 游戏过程菜单

				SoundButton=1;
				menupage.addMenuItems(new MenuItem(menupage, MainCanvas
						.getString(19),
						ACTION_RESUMEGAME));
				menupage.addMenuItems(new MenuItem(menupage, MainCanvas
						.getString(5),
						ACTION_SHOWPAUSEHELP));
				
					menupage.addMenuItems(new MenuItem(menupage, "\u8bbe\u7f6e",
							ACTION_SETSOUND));
						
					
				
				menupage.addMenuItems(new MenuItem(menupage, MainCanvas
						.getString(20),
						ACTION_RETURNTOMAINMENUQUERY));
				menupage
						.addMenuItems(new MenuItem(
								menupage,
								MainCanvas
										.getString(8),
								ACTION_SHOWQUITFROMGAMEQUERY));
				menupage.AddPagePrime(new MenuItem(menupage, MainCanvas
						.getString(3),
						-1));

				menupage.itemselect_create();

				break;

			case 16:// 游戏中退出

				menupage.addMenuContent(TextUtil.Font_SplitString(MainCanvas
						.getString(12), MainCanvas.m_font, MainCanvas.contentmax));

				// Yes leads to page 28 through ACTION_QUITAPPFROMGAME, and no returns to the pause
				// menu.
				menupage
						.AddPagePrime(new MenuItem(menupage, MainCanvas
								.getString(1),
								ACTION_QUITAPPFROMGAME));

				menupage.AddPageSecond(new MenuItem(menupage, MainCanvas
						.getString(2),
						ACTION_PAUSEGAME));

				break;

			case 15:// 询问是否返回主菜单 

				menupage.addMenuContent(TextUtil.Font_SplitString(MainCanvas
						.getString(21), MainCanvas.m_font, MainCanvas.contentmax));
				menupage
						.AddPagePrime(new MenuItem(
								menupage,
								MainCanvas.getString(1),
								ACTION_RETURNTOMAINMENUFROMGAME));
				menupage.AddPageSecond(new MenuItem(menupage, MainCanvas
						.getString(2),
						ACTION_PAUSEGAME));

				break;

			case 22:// 询问是否要跟随WAP链接继续
				String s = "\u662f\u5426\u9000\u51fa\u6e38\u620f\uff0c\u8bbf\u95ee\u66f4\u591a\u7cbe\u5f69\u6e38\u620f\u9891\u9053\uff1f";

				menupage.addMenuContent(TextUtil.Font_SplitString(s, MainCanvas.m_font, MainCanvas.contentmax));

				menupage.AddPagePrime(new MenuItem(menupage, MainCanvas
						.getString(1),
						ACTION_GOTOGMG));
				menupage
						.AddPageSecond(new MenuItem(menupage, MainCanvas
								.getString(2),
								ACTION_SHOWMAINMENU));

				break;
		}
	}
	
	/**
	 * Only the splash and the loading page change state per frame; other pages react only to keys.
	 */
	public void UpdateMenuPage(int id) {
		if (id == -1)
			return;
		switch (id) {
			case 3:
				// the logo slides up after a key press, then the main menu opens
				if (logomove) {
					// Example: from y_logo 12 the logo moves to 7, then to 2, which meets LOGO_Y,
					// so it is clamped and the main menu opens.
					y_logo -= 5;
					if (y_logo <= LOGO_Y) {
						y_logo = LOGO_Y;
						ActiveMenuPage(4);
					}
				}
				break;
			case 11:
				updateLoading();
				break;
		}

	}

	public void update() {
		UpdateMenuPage(PageId);
	}

	public void updateLoading() {
		try {

			final int PROGRESS_AFTER_START = 5;

			final int PROGRESS_AFTER_LOADIMAGE = 60;

			final int PROGRESS_AFTER_DATA = 85;

			final int PROGRESS_MAX = 100;

			// Each call advances one stage: to 5, loading images to 60, layout to 85, creating
			// menupage to 100, then the final branch. Progress stays at 100 afterwards, but the
			// final branch changes PageId, so it is not called again.
			if (m_loadingProgress <= PROGRESS_MAX) {
				if (m_loadingProgress < PROGRESS_AFTER_START)
					m_loadingProgress = PROGRESS_AFTER_START;
				else if (m_loadingProgress < PROGRESS_AFTER_LOADIMAGE) {

					img_back = Image.createImage("/menuback.png");
					img_logo = Image.createImage("/logo.png");

					m_loadingProgress = PROGRESS_AFTER_LOADIMAGE;
				} else if (m_loadingProgress < PROGRESS_AFTER_DATA) {
					height_logo = img_logo.getHeight();
					text_h = height_softbar = MainCanvas.FontHeight;
					// Example: softbar 16 and logo 100 give 320 - 16 - 100 - 6 = 198; with
					// corner_h 5, maxsize_db = (198 - 10) / 16 = 11 lines.
					maxheight_db = 320 - height_softbar - height_logo - 6;
					maxsize_db = (maxheight_db - (MainCanvas.corner_h << 1))
							/ text_h;
					// Only an exact zero is raised to 1, so at least one line fits when the
					// division rounds down to zero.
					if (maxsize_db == 0)
						maxsize_db = 1;

					m_loadingProgress = PROGRESS_AFTER_DATA;
				} else if (m_loadingProgress < PROGRESS_MAX) {
					menupage = new MenuPage(this);
					m_loadingProgress = PROGRESS_MAX;

					// Set at this stage because menupage now exists, so pages can be activated.
					m_inited = true;
				} else {
					m_canvas.load = null;
					// An initial state of -1 means a first entry: the splash is shown and menu
					// music follows the stored sound switch.
					if (m_initialState == -1) {
						m_initialState = 3;

						if (MainCanvas.m_music.GetSwitchStatus()) {

							MainCanvas.m_music.SetSwitchStatus(true);

							MainCanvas.m_music.PlaySound(MainCanvas.SND_MENUBACK,
									-1);

						} else
							MainCanvas.m_music.SetSwitchStatus(false);
					}

					// Replaces page 11, which ends the loading calls; the loader was dropped just
					// above.
					ActiveMenuPage(m_initialState);
					// Pages 4 and 5 are reached on the way back from the game, so the menu music
					// is started again here.
					if (m_initialState == 4
							|| m_initialState == 5)
						MainCanvas.m_music.PlaySound(MainCanvas.SND_MENUBACK, -1);

				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
