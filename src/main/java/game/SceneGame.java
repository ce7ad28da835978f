/*
 * Runs one mission of the side-scrolling brawler: it loads resources in stages, then updates and
 * draws a fixed-size list of game objects on top of a scrolling map, with a heads-up display and
 * transitions between areas. The canvas drives the scene through start, update, render and
 * processKeys, and m_state chooses the branch each of these takes: GAME_LOAD, GAME_TONEXT,
 * GAME_RUN, and then GAME_WIN or GAME_FAIL. Enemies, the player, dropped weapons, items and bombs
 * share the renderlist array, which is updated in slot order and drawn in y order through drawID.
 * Health and magic are copied into m_health and m_magic before the next area's map is loaded.
 * MainCanvas statics (missionid, areaid, max_area, m_GamePaused) are state shared with the menu
 * scene.
 */
package game;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.MainCanvas;

import menu.SceneMenu;

import util.AniManager;
import util.Animation;
import util.GraphicsTool;
import util.Key;
import util.Load;
import util.MathTool;
import util.RMS;
import util.Scene;
import util.TextUtil;
import util.Utility;

public class SceneGame extends Scene {
    /**
     * Static, so test mode stays on or off across new SceneGame instances; when it is set, render
     * prints a banner line at the top of the screen.
     */
    static boolean is_bTestVersion = false;
    /**
     * Counts how many keys of GOD_CODE have been matched in a row; it is a byte, which is enough
     * for the six entries.
     */
    public byte godCounter = 0;
    /**
     * Key sequence that toggles test mode, compared entry by entry with Key.IsKeyPressed.
     */
    public static final int[] GOD_CODE = {
            32, 128, 32, 2048, 8192, 2048
    };

    /**
     * Only frames with a key press move the counter. A matching key advances it and any other key
     * sends it back to 0, so the wrong key does not count as the start of a new attempt. After all
     * six entries match in a row, test mode flips and matching starts over.
     */
    private void cheat() {
        if (Key.IsAnyKeyPressed()) {
            if (Key.IsKeyPressed(GOD_CODE[godCounter])) {
                ++godCounter;
            } else {
                godCounter = 0;
            }
        }
        if (godCounter == GOD_CODE.length) {
            is_bTestVersion = !is_bTestVersion;
            godCounter = 0;
        }
    }

    /**
     * Together the four MAX_ constants size renderlist at 10 + 2 + 3 + 5 = 20 slots, and every
     * scan below loops over that same total.
     */
    public static final int MAX_GAMEOBJECT = 10;
    public static final int MAX_WEAPON = 2;
    public static final int MAX_ITEMS = 3;
    public static final int MAX_GRENADE = 5;
    /**  *******************以下为场景状态************** */
    /**  加载 */
    public static final byte GAME_LOAD = 0;
    /**  运行 */
    public static final byte GAME_RUN = 1;
    /**  切换 */
    public static final byte GAME_TONEXT = 2;
    /**  胜利 */
    public static final byte GAME_WIN = 3;
    /**  失败 */
    public static final byte GAME_FAIL = 4;

    /**
     * Both object updates and the camera refer to this player; it is also checked by identity in
     * CheckMove, checkareaclear and isactiveenemy.
     */
    public Controllable m_player;

    private Image img_rogue = null;
    private Image img_fatman = null;
    private Image img_bitch = null;
    private Image img_motoman = null;
    private Image img_boss = null;
    private Image img_hero = null;
    private Image img_effect = null;
    private Image img_touch = null;
    private Image img_go = null;
    private Image img_item = null;
    private Image img_itemdisappear = null;
    private Image img_bomb = null;
    private Image img_fire = null;
    private Image img_bombexplore = null;
    private Image img_grenade = null;

    private Image img_light0 = null;
    private Image img_light1 = null;

    public Animation ani_light0 = null;
    public Animation ani_light1 = null;

    private Image img_train = null;
    public Image img_tb0 = null;
    public Image img_tb1 = null;
    public Image img_bb0 = null;
    public Image img_bb1 = null;
    public Animation ani_bb0 = null;
    public Animation ani_bb1 = null;

    public Image img_fz = null;
    public Animation ani_fz = null;

    public Image img_win0 = null;
    public Image img_win1 = null;
    public Image img_pai0 = null;
    public Image img_pai1 = null;
    public Image img_pai2 = null;
    public Image img_pai3 = null;
    public Image img_pai4 = null;
    public Image img_pai5 = null;

    public Image img_streetbitch = null;
    public Image img_pip0 = null;
    public Image img_pip1 = null;
    public Image img_pip2 = null;

    public Animation ani_streetbitch = null;
    public Animation ani_pai0 = null;
    public Animation ani_pai1 = null;
    public Animation ani_pai2 = null;
    public Animation ani_pai3 = null;

    public Image img_light = null;
    public Image img_steel = null;
    public Image img_pail = null;
    public Image img_net = null;
    public Image img_man0 = null;
    public Image img_man1 = null;
    public Image img_man2 = null;
    public Image img_man3 = null;

    public Animation ani_man0 = null;
    public Animation ani_man1 = null;
    public Animation ani_man2 = null;
    public Animation ani_man3 = null;
    public Animation ani_light = null;

    public Image img_largeshadow = null;
    public Image img_smallshadow = null;

    private Image img_herohead = null;
    private Image img_coin = null;
    private Image img_coinnum = null;
    private Image img_magicnum = null;
    private Image[] img_hitnum = null;
    private Image img_hit = null;

    /**
     * Every enemy of the current map, across all areas; renewlist copies into renderlist only
     * those inside one area's x range.
     */
    public Enemy[] enemy = null;

    //**********显示队列************
    public GameObject[] renderlist = null;

    /**
     * Reset to 0 by renewlist and not read anywhere else in this class.
     */
    public int renderindex = 0;

    /**
     * Number of weapon types, and the size of every per-weapon image and animation array;
     * createRogue clamps weapon indices to 0..4 to match it.
     */
    public final int WN = 5;

    public Image[] img_weapon = new Image[WN];

    public Animation ani_rogue1 = null;
    public Animation ani_rogue2 = null;

    public Animation ani_fatman = null;
    public Animation ani_bitch = null;
    public Animation ani_motoman = null;
    public Animation ani_boss = null;
    public Animation ani_hero = null;
    public Animation ani_effect = null;
    public Animation ani_item = null;
    public Animation ani_itemdisappear = null;
    public Animation ani_bomb = null;
    public Animation ani_fire = null;
    public Animation ani_bombexplore = null;
    public Animation ani_grenade = null;

    public Animation[] ani_heroweapon = new Animation[WN];
    public Animation[] ani_rogueweapon = new Animation[WN];
    public Animation[] ani_ongroundweapon = new Animation[WN];
    AutoPlayManager m_actionqueue = null;
    /**
     * Cleared in updategonext once the player steps into the map's area, which hides the blinking
     * go sign.
     */
    public boolean areaclear = false;
    public boolean stageclear = false;
    public boolean missionclear = false;
    public boolean bossappear = false;
    /**
     * Start time in ms of the wait before reinforcements; 0 means no wait is running, and
     * updatewaitingfor spawns a wave once 5000 ms have passed.
     */
    public long waitingforenemy = 0l;
    /**  *******************以下为地图操作***************** */
    Map map = null;
    Image img_map = null;

    /**  *******************以下为卷动画面操作**************** */
    public int m_screenx = 0;
    /**
     * Height in pixels of each black bar while the cut screen closes in; setScreen turns it into
     * the inner viewport height.
     */
    public int m_screeny = 0;
    public int m_screenw = 0;
    public int m_screenh = 0;
    /**
     * Colour of the cut-screen bars; 0 draws them in black.
     */
    public int COLOR_CUTSCREEN = 0;
    public boolean m_cutscreen = false; //是否处于卷动画面状态
    public int m_cutscreenheight = 0; //卷动画面高度
    public int m_cutscreenspeed = 0; //卷动画面的速度

    /**  *****************保存角色数据************* */
    public int m_coin = 0;
    /**
     * Health and magic kept between areas: they are set to 1000 and 0 at load and copied from the
     * player before each new area's map is loaded.
     */
    public int m_health = 0;
    public int m_magic = 0;

    /**  ********************以下为特效操作********************** */
    public final int MAX_EFFECT = 6;
    /**
     * Six fixed effect slots, where null means the slot is free; geteffectindex gives out slots
     * and updateEffects frees them.
     */
    public Effect[] m_effect = new Effect[MAX_EFFECT];

    /**
     * State is the entry state that start reads as m_initialState.
     */
    public SceneGame(MainCanvas canvas, int state) {
        super(canvas, state);
    }

    public Controllable getPlayer() {
        return m_player;
    }

    public Map getMap() {
        return map;
    }

    /**
     * An initial state of -1 or GAME_LOAD begins a new load: it resets the screen and cut-screen
     * settings, allocates an empty renderlist and sets up a Load progress display. Any other value
     * just resumes in that state and keeps whatever data is already there.
     */
    protected void start() {
        try {
            if ((m_initialState == -1) || (m_initialState == GAME_LOAD)) {
                resetScreen();
                InitCutScreenData();
                // Empty 20-slot list that renewlist and settolist fill later; it has to exist
                // before the first update, because update and the item and weapon counters walk
                // over it.
                renderlist = new GameObject[MAX_GAMEOBJECT + MAX_WEAPON + MAX_ITEMS + MAX_GRENADE];
                m_state = GAME_LOAD;
                m_canvas.load = new Load();
            } else m_state = m_initialState;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops input and music first, so keys held at the moment of pausing are not seen after
     * resuming. The pause menu opens only during play; in other states only the global pause flag
     * is set.
     */
    public void pause() {
        Key.ClearKey();
        // 设置为暂停状态
        MainCanvas.allPaused = true;
        // 暂停背景音乐
        MainCanvas.m_music.Suspend();
        // Changing a walking player to standing keeps the walk animation from running on under the
        // menu.
        if (m_state == GAME_RUN) {
            ActivePauseMenu();
            if (m_player.m_state == Controllable.M_WALKING) {
                m_player.setPlayerState(Controllable.M_STANDING);
            }
            MainCanvas.m_GamePaused = true;
        }
    }

    /**
     * Sets up the menu geometry for a 240x320 screen and opens menu page 13 over the game; while
     * m_GamePaused is true, update returns early and processKeys sends keys to the menu.
     */
    public void ActivePauseMenu() {
        MainCanvas.m_GamePaused = true;
        // 菜单坐标
        SceneMenu.height_logo = 10;
        SceneMenu.height_softbar = SceneMenu.text_h = MainCanvas.FontHeight;
        // Height left for menu rows: the full 320 minus the soft-key bar, the 10-pixel logo band
        // and a 6-pixel margin; with a 16-pixel font this is 320 - 16 - 10 - 6 = 288.
        SceneMenu.maxheight_db = 320 - SceneMenu.height_softbar
                - SceneMenu.height_logo - 6;
        // Number of text rows that fit after removing two corner heights; for example (288 - 2*8)
        // / 16 = 17 rows if corner_h is 8.
        SceneMenu.maxsize_db = (SceneMenu.maxheight_db - (MainCanvas.corner_h << 1)) /
                SceneMenu.text_h;
        // At least one row is kept, so a very large font never yields a menu with no lines.
        if (SceneMenu.maxsize_db == 0) {
            SceneMenu.maxsize_db = 1;
        }
        SceneMenu.ActiveMenuPage(13);
        if (m_player.m_state == Controllable.M_WALKING) {
            m_player.setPlayerState(Controllable.M_STANDING);
        }
    }


    /**
     * Only clears buffered keys; the pause menu clears the pause flags itself.
     */
    public void resume() {
        Key.ClearKey();
    }

    public void end() {
    }

    /**
     * Draws every frame in a fixed order, so later layers cover earlier ones: map layers, sorted
     * objects, effects, HUD, result overlay, transition bars, cut-screen bars, and the pause menu
     * last. Before init finishes, nothing is drawn except the loading screen.
     */
    public void render(Graphics g) {
        try {
            // Until updateLoading sets m_inited, the assets that render needs are not loaded yet,
            // so no state other than loading is drawn.
            if ((m_state != GAME_LOAD) && (!IsInited())) return;
            // Clears the whole 240x320 screen to black before any layer is drawn.
            GraphicsTool.FillRect(g, 0, 0, 0, 240, 320);
            if ((m_state == GAME_RUN) || (m_state == GAME_WIN) || (m_state == GAME_FAIL) ||
                    (m_state == GAME_TONEXT)) {
                map.render(g);
                map.drawback(g);
                // Only mission 0 has the train, and it sits between the back and front map layers.
                if (MainCanvas.missionid == 0) render_train(g);
                map.drawfront(g);
                // Darkens the scene before objects are drawn, so the characters stay bright over a
                // dimmed map.
                if (m_player.checkbombed()) {
                    MainCanvas.drawblack(g);
                }
                // Objects are drawn after the map front layer, in y order, so lower objects
                // overlap higher ones. Weapons use their on-ground drawing.
                sort(renderlist);
                // Indexing through drawID draws the slots in sorted y order; an empty slot is
                // skipped and keeps its place in the sort.
                for (int i = 0; i < renderlist.length; i++) {
                    if (renderlist[drawID[i]] != null)
                        if (renderlist[drawID[i]].getCatalog() == GameObject.CAT_WEAPON)
                            ((Weapon) renderlist[drawID[i]]).renderweapononground(g);
                        else {
                            renderlist[drawID[i]].render(g);
                        }
                }
                // Effects come after all objects, so hit sparks and explosions always show on top
                // of the characters.
                drawEffects(g);
                rendergonext(g);
                rendergameui(g);
                if (is_bTestVersion) {
                    Vector dialogstr = TextUtil.Font_SplitString("测试模式", MainCanvas.m_font, MainCanvas.contentmax);
                    TextUtil.Font_RenderStringsVectorSingle(g, dialogstr, MainCanvas.m_font, 240 >> 1, 0, Graphics.TOP | Graphics.HCENTER, 0x00FFFFFF);
                }
                // The result picture and prompt are hidden while the pause or end-of-game menu is
                // open, because that menu draws its own dimmed screen.
                if ((m_state == GAME_WIN) || (m_state == GAME_FAIL)) {
                    if (!MainCanvas.m_GamePaused) {
                        MainCanvas.drawblack(g);
                        g.drawImage(img_result, 240 >> 1, 320 >> 1, Graphics.VCENTER | Graphics.HCENTER);
                        String s = "中心键(或5键)继续";
                        Vector before = TextUtil.Font_SplitString(s, MainCanvas.m_font, MainCanvas.contentmax);
                        TextUtil.Font_RenderStringsVectorSingle(g, before, MainCanvas.m_font, 240 >> 1, 320, Graphics.BOTTOM |
                                Graphics.HCENTER, 0x00FFFFFF);

                    }
                }
                // During area changes the closing or opening black bars are drawn over the game,
                // their size taken from y_black.
                if (m_state == GAME_TONEXT) {
                    blackscreen(g);
                }
                // The soft-key arrow shows only in active play, where the left soft key opens the
                // pause menu.
                if (m_state == GAME_RUN) MainCanvas.drawArrow(g, 1, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
                if (m_cutscreen) {
                    drawCutScreen(g);
                }
                // The menu is drawn last, over a dimmed screen, so it is never covered by game
                // layers.
                if (MainCanvas.m_GamePaused) {
                    MainCanvas.drawblack(g);
                    SceneMenu.DrawMenuPage(g);
                }
            } else if (m_state == GAME_LOAD) {
                // Progress comes from the m_loadingProgress steps set in updateLoading, from 0 to
                // 100.
                m_canvas.load.draw(g, getLoadingProgress());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Keys go to the menu while paused. Otherwise the current state decides: play forwards keys to
     * the player, and the end screens wait for the middle key before leaving the scene.
     */
    public void processKeys() {
        if ((m_state != GAME_LOAD) && (!IsInited())) return;
        if (MainCanvas.m_GamePaused) {
            SceneMenu.ProcessMenuPageKeys();
        } else if (m_state == GAME_RUN) {
            // The left soft key opens the pause menu and ends key handling for this frame, so the
            // same press never reaches the player.
            if (Key.IsKeyPressed(Key.DK_SOFT_LEFT)) {
                ActivePauseMenu();
                return;
            }
            // Player input is ignored while the cut-screen bars are closing in, for example during
            // a scripted moment.
            if (m_cutscreen) return;
            // The cheat sequence is checked before the player consumes the keys for this frame.
            cheat();
            m_player.processkey();
        } else if (m_state == GAME_WIN) {
            // Keys are cleared before the scene changes, so the confirming press does not leak
            // into the menu.
            if (Key.IsKeyPressed(Key.DK_PAD_MIDDLE)) {
                Key.ClearKey();
                // Fewer than three missions open: beating the newest open mission unlocks the next
                // one. For example, MissionOpened 1 with missionid 0 gives 0 == 0, so
                // MissionOpened becomes 2; replaying an older mission changes nothing. The result
                // is saved in both cases.
                if (MainCanvas.MissionOpened < 3) {
                    if (MainCanvas.missionid == (MainCanvas.MissionOpened - 1)) {
                        MainCanvas.MissionOpened++;
                    }
                    RMS.Save();
                    m_canvas.changeScene(SCENE_MENU, 5);
                } else {
                    // All missions open: finishing mission 2 opens menu page 26 over the game,
                    // using the same layout setup as ActivePauseMenu, rather than going back to
                    // the menu scene.
                    if (MainCanvas.missionid == 2) {
                        MainCanvas.m_GamePaused = true;
                        SceneMenu.height_logo = 10;
                        SceneMenu.height_softbar = SceneMenu.text_h = MainCanvas.FontHeight;
                        SceneMenu.maxheight_db = 320 - SceneMenu.height_softbar
                                - SceneMenu.height_logo - 6;
                        SceneMenu.maxsize_db = (SceneMenu.maxheight_db - (MainCanvas.corner_h << 1)) /
                                SceneMenu.text_h;
                        if (SceneMenu.maxsize_db == 0) {
                            SceneMenu.maxsize_db = 1;
                        }
                        SceneMenu.ActiveMenuPage(26);
                    } else
                        m_canvas.changeScene(SCENE_MENU, 5);
                }
            }
        } else if (m_state == GAME_FAIL) {
            // On defeat the middle key returns to the menu scene with entry state 4, instead of
            // the 5 used after a win.
            if (Key.IsKeyPressed(Key.DK_PAD_MIDDLE)) {
                m_canvas.changeScene(SCENE_MENU, 4);
            }
        }
    }

    /**
     * Advances one frame: cut screen, map, train, each object in renderlist, then camera, effects,
     * the go sign, reinforcements and the area transition. It does nothing while paused and,
     * outside loading, before init finishes. Exceptions are printed and the frame is skipped.
     */
    public void update() {
        try {
            if ((m_state != GAME_LOAD) && (!IsInited())) return;
            if (MainCanvas.m_GamePaused) return;
            if ((m_state == GAME_RUN) || (m_state == GAME_WIN) || (m_state == GAME_FAIL) ||
                    (m_state == GAME_TONEXT)) {
                // The frame counter also runs on the win, fail and transition screens, so the
                // blinking that depends on it keeps going.
                m_iCount++;
                // Each call moves the bars one step closer, until CompleteCutScreen finds them
                // fully closed.
                if (m_cutscreen) {
                    CompleteCutScreen();
                }
                map.updateMap();
                if (MainCanvas.missionid == 0) update_train();
                // Slots are handled in array order, so an object placed in a free slot during this
                // loop may be updated in the same frame if its slot comes later.
                if (renderlist != null) {
                    for (int i = 0; i < renderlist.length; i++) {
                        if (renderlist[i] != null) {
                            // Weapons on the ground are never updated here, only removed once
                            // map.disappear says they are gone.
                            int cat = renderlist[i].getCatalog();
                            // Weapons and items are dropped once map.disappear reports them. Bombs
                            // and other dead objects are removed instead of being updated.
                            if (cat == GameObject.CAT_WEAPON) {
                                Weapon weapon = ((Weapon) renderlist[i]);
                                if (map.disappear(weapon)) {
                                    renderlist[i] = null;
                                }
                            } else if (cat == GameObject.CAT_ITEMS) {
                                // Items can go for two reasons, map.disappear or the item dying,
                                // and update runs only if neither removed the item in this frame.
                                Items item = (Items) renderlist[i];
                                if (map.disappear(item)) {
                                    renderlist[i] = null;
                                }
                                if (item.isDead()) {
                                    renderlist[i] = null;
                                }
                                if (renderlist[i] != null)
                                    item.update();
                            } else if (cat == GameObject.CAT_BOMB) {
                                // A dead bomb is removed without one more update; a live bomb is
                                // updated through its own Bombs type.
                                if (renderlist[i].isDead()) {
                                    renderlist[i] = null;
                                } else
                                    ((Bombs) renderlist[i]).update();
                            } else {
                                // Humans and any other kind go through the same step: removed when
                                // dead, otherwise updated.
                                if (renderlist[i].isDead()) {
                                    renderlist[i] = null;
                                } else
                                    renderlist[i].update();
                            }
                        }
                    }
                }
                // The camera follows the player after all objects have moved, so the view matches
                // this frame's positions.
                map.updateCamera(m_player);
                updateEffects();
                updategonext();
                updatewaitingfor();
                // Only the transition state moves the black bars and loads the next area.
                if (m_state == GAME_TONEXT)
                    nextstage_load();
            } else if (m_state == GAME_LOAD) {
                updateLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks, during play only, whether the player may go on. After a stage clear, walking past
     * the map's right edge starts the transition and resets the bars to open. Without a stage
     * clear, an area clear ends when the player is back inside the map area.
     */
    public void updategonext() {
        if (m_state == GAME_RUN) {
            if (stageclear) {
                // CheckMove lifts the right limit while stageclear is set, which is how the player
                // can pass mapright.
                if (m_player.getX() > map.mapright) {
                    m_state = GAME_TONEXT;
                    stageclear = false;
                    y_black = 0;
                    // Tells nextstage_load to close the bars and load the next map, rather than
                    // open the bars on a map that is already loaded.
                    nextstageloaded = false;
                }
            } else {
                if (areaclear) {
                    if (map.inthearea(m_player))
                        areaclear = false;
                }
            }
        }

    }

    /**
     * The go sign blinks while an area or stage is clear: it is hidden when m_iCount mod 10 is 0
     * or 1, so it shows in 8 of every 10 frames.
     */
    private void rendergonext(Graphics g) {
        if (!areaclear && !stageclear) return;
        if ((MathTool.getModInt(m_iCount, 10) == 0) ||
                (MathTool.getModInt(m_iCount, 10) == 1)) return;
        int _x = 230;
        // Bottom-right anchored at x 230, four tiles above the bottom of the screen.
        int _y = 320 - (map.getTileHeight() << 2);
        g.drawImage(img_go, _x, _y, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Draws the HUD at the top left: portrait, health bar, magic bar with a level counter, coin
     * count, and a combo counter. Each bar is a grey frame, then a black or flashing white border,
     * then a dark fill and a three-row highlighted fill for the current value.
     */
    private void rendergameui(Graphics g) {
        try {
            int barw = 0;
            g.drawImage(img_herohead, 0, 0, Graphics.TOP | Graphics.LEFT);
            int barx = img_herohead.getWidth();
            int bary = 6;
            int barh = 5;
            int hb_w = 100;
            int mb_w = 70;
            g.setColor(0x4f4f4f);
            g.fillRect(barx, bary, hb_w + 4, barh + 4);
            // Below one sixth of max health, the border flashes white on even frames as a
            // low-health warning.
            if ((m_player.m_health < (m_player.m_maxHealth / 6)) &&
                    (MathTool.getModInt(m_iCount, 2) == 0))
                g.setColor(0xffffff);
            else
                g.setColor(0x0);
            g.fillRect(barx + 1, bary + 1, hb_w + 2, barh + 2);
            g.setColor(0xF80000);
            g.fillRect(barx + 2, bary + 2, hb_w, barh);
            // Filled width in proportion to max health; for example 500 of 1000 gives 500*100/1000
            // = 50 pixels out of 100.
            barw = (m_player.m_health * hb_w) / m_player.m_maxHealth;
            // A positive value always shows at least one pixel, even when integer division rounds
            // it down to 0.
            if ((m_player.m_health > 0) && (barw == 0)) barw = 1;
            g.setColor(0xE2A500);
            g.fillRect(barx + 2, bary + 1 + 1, barw, 1);
            g.setColor(0xF8F800);
            g.fillRect(barx + 2, bary + 1 + 2, barw, barh - 2);
            g.setColor(0xE2A500);
            g.fillRect(barx + 2, bary + 1 + barh, barw, 1);
            // The next bar starts one bar height plus 6 pixels lower.
            bary += barh + 6;
            g.setColor(0x4f4f4f);
            g.fillRect(barx, bary, mb_w + 4, barh + 4);
            // Magic is counted in blocks of 200: the quotient is the level number and the
            // remainder fills the bar. For example, 450 gives level 2 and 50 * 70 / 200 = 17
            // pixels.
            int magicnum = MathTool.getDiv(m_player.m_magic, 200);
            int magic = MathTool.getModInt(m_player.m_magic, 200);
            // The border flashes at full magic and turns white on a frame where m_magicchange is
            // set; the flag is cleared after drawing, so the flash lasts one frame.
            if (((m_player.m_magic == m_player.m_maxMagic) &&
                    (MathTool.getModInt(m_iCount, 2) == 0)) || (m_player.m_magicchange))
                g.setColor(0xffffff);
            else
                g.setColor(0x0);
            g.fillRect(barx + 1, bary + 1, mb_w + 2, barh + 2);
            g.setColor(0x22a7c);
            g.fillRect(barx + 2, bary + 2, mb_w, barh);
            // At level 9 the bar is drawn full, whatever the remainder.
            if (magicnum == 9) {
                barw = mb_w;
            } else {
                barw = (magic * mb_w) / 200;
            }
            if ((magic > 0) && (barw == 0)) barw = 1;
            g.setColor(0x9FE1);
            g.fillRect(barx + 2, bary + 1 + 1, barw, 1);
            g.setColor(0x1ED9FB);
            g.fillRect(barx + 2, bary + 1 + 2, barw, barh - 2);
            g.setColor(0x9FE1);
            g.fillRect(barx + 2, bary + 1 + barh, barw, 1);
            if (magicnum > 0) {
                // The magic digit strip holds 11 equal cells: cells 0 to 9 are the digits, and
                // cell 10 is drawn before the level digit.
                int perw = img_magicnum.getWidth() / 11;
                int perh = img_magicnum.getHeight();
                // Centers the digits vertically in the bar's row height of barh + 6.
                int disth = ((barh + 6) - perh) >> 1;
                String str = Integer.toString(magicnum);
                // Only the first character of the level's decimal string is drawn.
                char num = str.charAt(0);
                int index = num - '0';
                int x = barx + (mb_w) + 4 + 4;
                int y = bary + disth;
                GraphicsTool.DrawRegion(g, img_magicnum, 10 * perw, 0, perw, perh, x, y, Graphics.TOP | Graphics.LEFT);
                GraphicsTool.DrawRegion(g, img_magicnum, index * perw, 0, perw, perh, x + perw,
                        y, Graphics.TOP | Graphics.LEFT);
                GraphicsTool.ClipAll(g);
            }
            // Cleared here, so a magic change shows as a white border for exactly one drawn frame.
            m_player.m_magicchange = false;
            bary += barh + 6;
            g.drawImage(img_coin, barx, bary, Graphics.TOP | Graphics.LEFT);
            int coin_x = barx + img_coin.getWidth() + 2;
            int coin_y = bary + (img_coin.getHeight() - img_coinnum.getHeight()) / 2;
            drawnum(g, m_coin, img_coinnum, coin_x, coin_y, Graphics.TOP | Graphics.LEFT);
            // The combo counter is anchored at x 35, 20 pixels below the portrait; drawattacknum
            // right-aligns its digits to this point and the hit label is drawn from it to the
            // right.
            barx = 35;
            bary = img_herohead.getHeight() + 20;
            // No counter is drawn with no hits. The count is capped at 99, so at most two digits
            // are ever drawn.
            if (m_player.m_hitnum <= 0) return;
            if (m_player.m_hitnum > 99) m_player.m_hitnum = 99;
            drawattacknum(g, barx, bary);
            g.drawImage(img_hit, barx, bary, Graphics.LEFT | Graphics.VCENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the hit count right-aligned to x, from two digit strips with 10 cells each: strip 1 is
     * used for digits that changed since the last draw and strip 0 otherwise. It then stores the
     * count as m_oldhitnum, so the highlight lasts only one draw.
     */
    public void drawattacknum(Graphics _g, int _x, int _y) {
        if (m_player.m_hitnum >= 100) return;
        // The strip index depends on whether the count changed; for example, going from 4 to 5
        // draws the 5 from strip 1, and the next frame draws it from strip 0.
        boolean change = m_player.m_oldhitnum != m_player.m_hitnum;
        int hit = 0;
        int index = 0;
        int nx = 0;
        int ny = 0;
        if (change) hit = 1;
        int[] perw = new int[2];
        int[] perh = new int[2];
        perw[0] = img_hitnum[0].getWidth() / 10;
        perh[0] = img_hitnum[0].getHeight();
        perw[1] = img_hitnum[1].getWidth() / 10;
        perh[1] = img_hitnum[1].getHeight();
        String str = Integer.toString(m_player.m_hitnum);
        char[] data = str.toCharArray();
        // A single digit is placed just left of x and vertically centered on y.
        if (m_player.m_hitnum < 10) {
            nx = _x - perw[hit];
            ny = _y - (perh[hit] >> 1);
            index = data[0] - '0';
            GraphicsTool.DrawRegion(_g, img_hitnum[hit], index * perw[hit], 0, perw[hit],
                    perh[hit], nx, ny, Graphics.TOP | Graphics.LEFT);
        } else {
            // Compares tens digits. For example, going from 12 to 13 keeps tens 1, so only the
            // units digit can be highlighted; going from 19 to 20 changes tens, so both digits use
            // the highlight strip.
            int on_now = MathTool.getDiv(m_player.m_hitnum, 10);
            int on_old = MathTool.getDiv(m_player.m_oldhitnum, 10);
            if (on_now == on_old) {
                nx = _x - (perw[0] << 1);
                ny = _y - (perh[0] >> 1);
                index = data[0] - '0';
                GraphicsTool.DrawRegion(_g, img_hitnum[0], index * perw[0], 0,
                        perw[0], perh[0], nx, ny, Graphics.TOP | Graphics.LEFT);
                // The units digit is centered in a normal-width cell, so a wider or narrower
                // highlight digit stays in the same place.
                nx = _x - perw[0] + ((perw[0] - perw[1]) >> 1);
                ny = _y - (perh[hit] >> 1);
                index = data[1] - '0';
                GraphicsTool.DrawRegion(_g, img_hitnum[hit], index * perw[hit], 0,
                        perw[hit], perh[hit], nx, ny, Graphics.TOP | Graphics.LEFT);
            } else {
                // When the tens digit changed, all digits use the highlight strip, laid out
                // right-aligned to x in equal cells.
                int w = data.length * perw[hit];
                int h = perh[hit];
                nx = _x - w;
                ny = _y - (h >> 1);
                for (int i = 0; i < data.length; i++) {
                    index = data[i] - '0';
                    GraphicsTool.DrawRegion(_g, img_hitnum[hit], index * perw[hit], 0,
                            perw[hit], perh[hit], nx + perw[hit] * i, ny, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        // Storing the count after drawing is what limits the highlight to the one frame in which
        // the count changed.
        m_player.m_oldhitnum = m_player.m_hitnum;
        GraphicsTool.ClipAll(_g);
    }

    /**
     * Draws a non-negative number from a strip of ten equal digit cells, moving x and y according
     * to the anchor flags before drawing each digit left to right.
     */
    public void drawnum(Graphics _g, int _num, Image _img, int _x, int _y, int _flag) {
        // Negative numbers are not drawn, because a minus sign has no cell in the strip.
        if (_num < 0) return;
        String str = Integer.toString(_num);
        int index = 0;
        // The strip width divided by 10 gives the cell width, so the image must hold exactly ten
        // equal digits.
        int perw = _img.getWidth() / 10;
        int perh = _img.getHeight();
        char[] data = str.toCharArray();
        int w = data.length * perw;
        int h = perh;
        // Adjusts the position for the anchor; for example, 123 with 8-pixel cells is 24 wide, so
        // HCENTER moves x left by 12 and RIGHT moves it by 24.
        if ((_flag & Graphics.HCENTER) != 0) _x -= w >> 1;
        if ((_flag & Graphics.RIGHT) != 0) _x -= w;
        if ((_flag & Graphics.VCENTER) != 0) _y -= h >> 1;
        if ((_flag & Graphics.BOTTOM) != 0) _y -= h;
        // The clip set for each digit is reset after the loop by ClipAll.
        for (int i = 0; i < data.length; i++) {
            index = data[i] - '0';
            GraphicsTool.DrawRegion(_g, _img, index * perw, 0, perw, perh, _x + perw * i, _y,
                    Graphics.TOP | Graphics.LEFT);
        }
        GraphicsTool.ClipAll(_g);
    }

    /**  ******************加载***************** */
    public void updateLoading() {
        // Loads one group of resources per call, picked by the current m_loadingProgress. The
        // group raises progress to the next checkpoint, so the loading bar advances between frames
        // instead of the game freezing for one long load. Exceptions are printed and leave
        // progress unchanged, so the same group is tried again next frame.
        try {
            final int PROGRESS_AFTER_GAMEUI = 10;
            final int PROGRESS_AFTER_GAMEIMAGE = 35;
            final int PROGRESS_AFTER_MAPIMG = 50;
            final int PROGRESS_AFTER_HERO = 60;
            final int PROGRESS_AFTER_ENEMY = 70;
            final int PROGRESS_AFTER_MAPDATA = 90;
            final int PROGRESS_MAX = 100;
            // Checkpoints in order: HUD images 10, shared sprites and weapons 35, map image and
            // mission scenery 50, hero 60, enemies 70, map data 90, then 100, and one more call to
            // finish.
            if (m_loadingProgress <= PROGRESS_MAX) {
                if (m_loadingProgress < PROGRESS_AFTER_GAMEUI) {
                    img_go = Image.createImage("/go.png");
                    img_coin = Image.createImage("/coin.png");
                    img_coinnum = Image.createImage("/num2.png");
                    img_herohead = Image.createImage("/head.png");
                    img_hitnum = new Image[2];
                    img_hitnum[0] = Image.createImage("/num0.png");
                    img_hitnum[1] = Image.createImage("/num1.png");
                    img_hit = Image.createImage("/a0.png");
                    img_magicnum = Image.createImage("/num3.png");
                    m_loadingProgress = PROGRESS_AFTER_GAMEUI;
                } else if (m_loadingProgress < PROGRESS_AFTER_GAMEIMAGE) {
                    img_effect = Image.createImage("/effect.png");
                    ani_effect = new Animation("/e.dat", img_effect);
                    img_item = Image.createImage("/item.png");
                    ani_item = new Animation("/item.dat", img_item);
                    img_itemdisappear = Image.createImage("/ie.png");
                    ani_itemdisappear = new Animation("/ie.dat", img_itemdisappear);
                    img_largeshadow = Image.createImage("/shadow0.png");
                    img_smallshadow = Image.createImage("/shadow1.png");
                    img_bomb = Image.createImage("/bomb.png");
                    ani_bomb = new Animation("/bomb.dat", img_bomb);
                    img_fire = Image.createImage("/fire.png");
                    ani_fire = new Animation("/fire.dat", img_fire);
                    img_bombexplore = Image.createImage("/bombexplore.png");
                    ani_bombexplore = new Animation("/bombexplore.dat", img_bombexplore);
                    img_grenade = Image.createImage("/grenade.png");
                    ani_grenade = new Animation("/grenade.dat", img_grenade);
                    // Each weapon image has three animation sets: held by the hero, held by a
                    // rogue, and lying on the ground. These are the arrays addWeapon and
                    // createRogue index by weapon type.
                    for (int i = 0; i < WN; i++) {
                        img_weapon[i] = Image.createImage("/w" + i + ".png");
                        ani_heroweapon[i] = new Animation("/wh" + i + ".dat", img_weapon[i]);
                        ani_rogueweapon[i] = new Animation("/wr" + i + ".dat", img_weapon[i]);
                        ani_ongroundweapon[i] = new Animation("/wo" + i + ".dat", img_weapon[i]);
                    }
                    m_loadingProgress = PROGRESS_AFTER_GAMEIMAGE;
                } else if (m_loadingProgress < PROGRESS_AFTER_MAPIMG) {
                    // Every listed mission has four areas, and nextstage_load counts areaid up to
                    // max_area.
                    switch (MainCanvas.missionid) {
                        case 0:
                            MainCanvas.max_area = 4;
                            break;
                        case 1:
                            MainCanvas.max_area = 4;
                            break;
                        case 2:
                            MainCanvas.max_area = 4;
                            break;
                    }
                    // The Map is created here, before the map image it needs; its data is loaded
                    // later at the 70 to 90 step.
                    map = new Map(this);
                    String img_mission = "/im" + MainCanvas.missionid + ".png";
                    img_map = Image.createImage(img_mission);
                    map.SetMapImage(img_map);
                    // Scenery animations differ by mission: mission 0 has lights, billboards and
                    // other train-area props, mission 1 street props and a street character,
                    // mission 2 bystanders and a fire.
                    if (MainCanvas.missionid == 0) {
                        img_light0 = Image.createImage("/l0.png");
                        ani_light0 = new Animation("/l0.dat", img_light0);
                        img_light1 = Image.createImage("/l1.png");
                        ani_light1 = new Animation("/l1.dat", img_light1);
                        img_bb0 = Image.createImage("/bb0.png");
                        ani_bb0 = new Animation("/bb0.dat", img_bb0);
                        img_bb1 = Image.createImage("/bb1.png");
                        ani_bb1 = new Animation("/bb1.dat", img_bb1);
                        img_tb0 = Image.createImage("/tb0.png");
                        img_tb1 = Image.createImage("/tb1.png");
                        img_fz = Image.createImage("/fz.png");
                        ani_fz = new Animation("/fz.dat", img_fz);
                    } else if (MainCanvas.missionid == 1) {
                        img_win0 = Image.createImage("/win0.png");
                        img_win1 = Image.createImage("/win1.png");
                        img_pai0 = Image.createImage("/p0.png");
                        img_pai1 = Image.createImage("/p1.png");
                        img_pai2 = Image.createImage("/p3.png");
                        img_pai3 = Image.createImage("/pai3.png");
                        img_pai4 = Image.createImage("/pai4.png");
                        img_pai5 = Image.createImage("/p2.png");
                        img_streetbitch = Image.createImage("/street.png");
                        img_pip0 = Image.createImage("/pip0.png");
                        img_pip1 = Image.createImage("/pip1.png");
                        img_pip2 = Image.createImage("/pip2.png");
                        ani_streetbitch = new Animation("/street.dat", img_streetbitch);
                        ani_pai0 = new Animation("/p0.dat", img_pai0);
                        ani_pai1 = new Animation("/p1.dat", img_pai1);
                        ani_pai2 = new Animation("/p3.dat", img_pai2);
                        ani_pai3 = new Animation("/p2.dat", img_pai5);
                    } else if (MainCanvas.missionid == 2) {
                        img_steel = Image.createImage("/steel.png");
                        img_pail = Image.createImage("/pail.png");
                        img_net = Image.createImage("/net.png");
                        img_man0 = Image.createImage("/npc31.png");
                        img_man1 = Image.createImage("/npc32.png");
                        img_man2 = Image.createImage("/npc33.png");
                        img_man3 = Image.createImage("/npc34.png");
                        ani_man0 = new Animation("/npc31.dat", img_man0);
                        ani_man1 = new Animation("/npc32.dat", img_man1);
                        ani_man2 = new Animation("/npc33.dat", img_man2);
                        ani_man3 = new Animation("/npc34.dat", img_man3);
                        img_light = Image.createImage("/huo.png");
                        ani_light = new Animation("/huo.dat", img_light);
                    }
                    // The train animation is loaded for every mission, though only mission 0
                    // updates and draws it.
                    img_train = Image.createImage("/train.png");
                    ani_train = new Animation("/train.dat", img_train);
                    animan_train = new AniManager(ani_train);
                    m_loadingProgress = PROGRESS_AFTER_MAPIMG;
                } else if (m_loadingProgress < PROGRESS_AFTER_HERO) {
                    m_health = 1000;
                    m_magic = 0;
                    img_hero = Image.createImage("/hero.png");
                    ani_hero = new Animation("/hero.dat", img_hero);
                    m_loadingProgress = PROGRESS_AFTER_HERO;
                } else if (m_loadingProgress < PROGRESS_AFTER_ENEMY) {
                    img_rogue = Image.createImage("/rogue.png");
                    ani_rogue1 = new Animation("/r1.dat", img_rogue);
                    ani_rogue2 = new Animation("/r2.dat", img_rogue);
                    img_fatman = Image.createImage("/fat.png");
                    ani_fatman = new Animation("/fat.dat", img_fatman);
                    img_bitch = Image.createImage("/bitch.png");
                    ani_bitch = new Animation("/bitch.dat", img_bitch);
                    img_motoman = Image.createImage("/moto.png");
                    ani_motoman = new Animation("/moto.dat", img_motoman);
                    // Mission 1 does not load the boss sprite; there the motoman is counted as the
                    // boss in renewlist and checkareaclear.
                    if (MainCanvas.missionid != 1) {
                        img_boss = Image.createImage("/joker.png");
                        ani_boss = new Animation("/joker.dat", img_boss);
                    }
                    m_loadingProgress = PROGRESS_AFTER_ENEMY;
                } else if (m_loadingProgress < PROGRESS_AFTER_MAPDATA) {
                    MainCanvas.areaid = 0;
                    //根据missionid和areaid加载不同的地图
                    String data_area = "/dm" + MainCanvas.missionid + "0.mdb";
                    // The input stream is passed to Map.LoadMap as it is.
                    map.LoadMap(new DataInputStream(getClass().getResourceAsStream(data_area)));
                    map.setViewport(0, 0, 240, 320);
                    // The viewport covers the whole 240x320 screen, and map drawing runs without a
                    // map buffer.
                    map.setUseMapBuffer(false);
                    m_loadingProgress = PROGRESS_AFTER_MAPDATA;
                } else if (m_loadingProgress < PROGRESS_MAX) {
                    m_loadingProgress = PROGRESS_MAX;
                } else {
                    // Runs once progress is 100: the camera is aimed at the player and the timers
                    // and counters start from now.
                    map.setCamera(m_player);

                    m_iCount = 0;
                    lasttrain = Utility.GetTime();
                    // From here on, render and update leave the loading-only path.
                    m_inited = true;
                    nextstageloaded = true;
                    missionclear = false;
                    // Bars fully closed (160 each, covering 320) with the map already loaded, so
                    // GAME_TONEXT only opens them: 10 pixels per frame, 16 frames until play.
                    y_black = 160;
                    m_state = GAME_TONEXT;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**  屏幕操作 */
    public void resetScreen() {
        // Full-screen viewport with no cut-screen margin.
        m_screenx = 0;
        m_screeny = 0;
        m_screenw = 240;
        m_screenh = 320;
    }

    /**
     * Treats the offsets as equal margins on both sides; for example y 80 gives a viewport height
     * of 320 - 160 = 160.
     */
    public void setScreen(int distx, int disty) {
        m_screenx = distx;
        m_screeny = disty;
        m_screenw = 240 - (m_screenx << 1);
        m_screenh = 320 - (m_screeny << 1);
    }

    /**
     * Keys are cleared so a press from before the cut screen does not act once it ends; while
     * m_cutscreen is set, processKeys ignores player input.
     */
    public void StartCutScreen() {
        Key.ClearKey();
        m_cutscreen = true;
    }

    /**
     * Turns the cut screen off and the full screen back on in one step.
     */
    public void ReleaseCutScreen() {
        m_cutscreen = false;
        resetScreen();
    }

    public void InitCutScreenData() {
        // Bars close 80 pixels at 16 per frame, so CompleteCutScreen needs five frames. The height
        // has to stay a multiple of the speed, because the check for being done uses equality.
        m_cutscreenheight = 80;
        m_cutscreenspeed = m_cutscreenheight / 5;
    }

    /**
     * Returns true once the bars reach their height; before that, each call adds one speed step,
     * for example 0, 16, 32, 48, 64, 80.
     */
    public boolean CompleteCutScreen() {
        if (m_screeny == m_cutscreenheight) return true;
        m_screeny += m_cutscreenspeed;
        setScreen(m_screenx, m_screeny);
        return false;
    }

    /**
     * Fills m_screeny pixels at the top and bottom of the screen.
     */
    public void drawCutScreen(Graphics g) {
        GraphicsTool.FillRect(g, COLOR_CUTSCREEN, 0, 0, 240, m_screeny);
        GraphicsTool.FillRect(g, COLOR_CUTSCREEN, 0, 320 - m_screeny,
                240, m_screeny);
    }

    /**
     * Has no body; CompleteDialog always returns false and drawDialog draws nothing.
     */
    public void StartDialog() {

    }

    public boolean CompleteDialog() {
        return false;
    }

    public void drawDialog(Graphics g) {

    }

    /**
     * Always returns false.
     */
    public boolean checkmovetonextarea() {
        return false;
    }

    /**
     * Decides whether an object may move to tx, ty. Every object is limited vertically by the
     * map's move band. The player is also limited horizontally, except to the right after a stage
     * clear, so it can walk out past mapright.
     */
    public boolean CheckMove(GameObject go, int tx, int ty) {
        // Players and other objects are told apart with equals on the player reference.
        boolean isplayer = go.equals(m_player);
        if (isplayer) {
            if (stageclear) {
                if ((tx < map.moveleft) || (ty < map.moveup) ||
                        (ty > map.movedown))
                    return false;
            } else if ((tx < map.moveleft) || (tx > map.moveright) || (ty < map.moveup) ||
                    (ty > map.movedown))
                return false;
        } else {
            // Non-player objects have no horizontal limit, so enemies can enter from beyond the
            // move box.
            if ((ty < map.moveup) || (ty > map.movedown))
                return false;
        }
        return true;
    }

    /**
     * Rebuilds renderlist for one area. Enemies strictly inside the area's x range come first,
     * then the player, then the weapons and items carried over from the old list. Grenades, bombs
     * and enemies outside the range are dropped. Finding a boss-type enemy in range sets
     * bossappear.
     */
    public void renewlist(int _area) {
        renderindex = 0;
        // A negative area is treated as area 0.
        if (_area < 0) _area = 0;
        int left = 0;
        // Area bounds come from map.range. Area 0 spans 0 to range[0], and area n spans range[n-1]
        // to range[n]; an area past the end of range uses mapright as its right edge.
        if (_area > 0) left = map.range[_area - 1];
        int right = map.mapright;
        if (_area <= (map.range.length - 1)) right = map.range[_area];
        int i = 0;
        int l = enemy.length;
        Weapon[] weapon = checkWeapon();
        Items[] items = checkitems();
        // Weapons and items are taken from the old list first, because the new list replaces it.
        renderlist = new GameObject[MAX_GAMEOBJECT + MAX_WEAPON + MAX_ITEMS + MAX_GRENADE];
        for (i = 0; i < l; i++) {
            int _x = enemy[i].getX();
            // Both edges are exclusive, so an enemy exactly on a border belongs to neither area.
            if ((_x > left) && (_x < right)) {
                settolist(enemy[i]);
                // The boss, and the motoman in mission 1, count as bosses. checkareaclear ignores
                // these same types.
                if ((enemy[i].getObjectType() == Human.HT_BOSS) ||
                        ((enemy[i].getObjectType() == Human.HT_MOTOMAN) &&
                        (MainCanvas.missionid == 1)))
                    bossappear = true;
            }
        }
        // The player is always added after the in-range enemies.
        settolist(m_player);
        for (i = 0; i < MAX_WEAPON; i++) {
            if (weapon[i] != null)
                settolist(weapon[i]);
        }
        for (i = 0; i < MAX_ITEMS; i++) {
            if (items[i] != null)
                settolist(items[i]);
        }
    }

    /**
     * Puts an object into the first free slot. If all 20 slots are full, the object is not added
     * and the caller is not told.
     */
    public void settolist(GameObject go) {
        int i = 0;
        int l = MAX_GAMEOBJECT + MAX_WEAPON + MAX_ITEMS + MAX_GRENADE;
        for (i = 0; i < l; i++) {
            if (renderlist[i] == null) {
                renderlist[i] = go;
                break;
            }
        }
    }

    /**
     * An item may drop while between 1 and MAX_ITEMS item slots are still free.
     */
    public boolean checkitemdrop() {
        int ava = itemavailable();
        int max = MAX_ITEMS;
        if ((ava > 0) && (ava <= max))
            return true;
        return false;
    }

    /**
     * Returns MAX_ITEMS minus the number of items in the list; for example, one item present gives
     * 2.
     */
    public int itemavailable() {
        int i = 0;
        int l = MAX_GAMEOBJECT + MAX_WEAPON + MAX_ITEMS + MAX_GRENADE;
        int num = MAX_ITEMS;
        for (i = 0; i < l; i++) {
            if ((renderlist[i] != null) &&
                    (renderlist[i].getCatalog() == GameObject.CAT_ITEMS)) {
                num--;
            }
        }
        return num;
    }

    /**
     * Goes through settolist, so with the list full the item is not added.
     */
    public void addItem(Items item) {
        settolist(item);
    }

    /**
     * Collects the list's items in slot order into an array of MAX_ITEMS; unused entries stay
     * null.
     */
    public Items[] checkitems() {
        Items[] items = new Items[MAX_ITEMS];
        int index = 0;
        int i = 0;
        int l = MAX_GAMEOBJECT + MAX_WEAPON + MAX_ITEMS + MAX_GRENADE;
        for (i = 0; i < l; i++) {
            if ((renderlist[i] != null) &&
                    (renderlist[i].getCatalog() == GameObject.CAT_ITEMS)) {
                items[index] = (Items) renderlist[i];
                index++;
            }
        }
        return items;
    }

    /**
     * A weapon may drop while weaponavailable is above 0. The upper bound is MAX_WEAPON + 1, or
     * MAX_WEAPON while the player keeps a weapon.
     */
    public boolean checkweapondrop() {
        int ava = weaponavailable();
        int maxweapon = MAX_WEAPON + 1;
        if (m_player.m_keepweapon)
            maxweapon = MAX_WEAPON;
        if ((ava > 0) && (ava <= maxweapon))
            return true;
        return false;
    }

    /**
     * Returns MAX_WEAPON minus the weapons in the list; for example, two weapons on the ground
     * give 0, so checkweapondrop refuses.
     */
    public int weaponavailable() {
        int i = 0;
        int l = MAX_GAMEOBJECT + MAX_WEAPON + MAX_ITEMS + MAX_GRENADE;
        int num = MAX_WEAPON;
        for (i = 0; i < l; i++) {
            if ((renderlist[i] != null) &&
                    (renderlist[i].getCatalog() == GameObject.CAT_WEAPON)) {
                num--;
            }
        }
        return num;
    }

    /**
     * Creates a ground weapon of the given type and moves its position into the visible map range
     * before adding it. The type indexes the five-entry weapon arrays, so it must be 0..4.
     */
    public void addWeapon(int _type, int _x, int _y) {
        Weapon temp_weapon = new Weapon(this, ani_ongroundweapon[_type], _type);
        _x = map.x_rangeinview(_x);
        _y = map.y_rangeinview(_y);
        temp_weapon.setPositionX(_x);
        temp_weapon.setPositionY(_y);
        settolist(temp_weapon);
    }

    /**
     * Collects ground weapons in slot order into an array of MAX_WEAPON; renewlist uses it to
     * carry them into the new list.
     */
    public Weapon[] checkWeapon() {
        Weapon[] weapon = new Weapon[MAX_WEAPON];
        int index = 0;
        int i = 0;
        int l = MAX_GAMEOBJECT + MAX_WEAPON + MAX_ITEMS + MAX_GRENADE;
        for (i = 0; i < l; i++) {
            if ((renderlist[i] != null) &&
                    (renderlist[i].getCatalog() == GameObject.CAT_WEAPON)) {
                weapon[index] = (Weapon) renderlist[i];
                index++;
            }
        }
        return weapon;
    }

    /**
     * True when no living human is left other than the player and the boss types
     * counted in renewlist.
     */
    public boolean checkareaclear() {
        int i = 0;
        int l = renderlist.length;
        for (i = 0; i < l; i++) {
            // Any one living non-boss enemy is enough to report the area as not clear; dead ones
            // still in the list are ignored.
            if ((renderlist[i] != null) &&
                    (renderlist[i].getCatalog() == GameObject.CAT_HUMAN)
                    && (renderlist[i].getObjectType() != Human.HT_BOSS) &&
                    (!((renderlist[i].getObjectType() == Human.HT_MOTOMAN) &&
                    (MainCanvas.missionid == 1)))
                    && (!renderlist[i].equals(m_player)) && (renderlist[i].isDead() == false))
                return false;
        }
        return true;
    }

    /**  ********************特效******************* */

    public int geteffectindex() {
        // Returns the first free effect slot. With all six taken it returns 0, so the new effect
        // replaces the one in slot 0.
        int i = 0;
        for (i = 0; i < MAX_EFFECT; i++)
            if (m_effect[i] == null) return i;
        return 0;
    }

    /**
     * Frees each slot whose effect reports IsOver, so the slot can be given out again.
     */
    public void updateEffects() {
        int i = 0;
        for (i = 0; i < MAX_EFFECT; i++)
            if (m_effect[i] != null)
                if (m_effect[i].IsOver()) m_effect[i] = null;
    }

    /**
     * Draws the effects in slot order; an exception is printed and stops drawing the rest for that
     * frame.
     */
    public void drawEffects(Graphics g) {
        try {
            int i = 0;
            for (i = 0; i < MAX_EFFECT; i++)
                if (m_effect[i] != null)
                    m_effect[i].render(g);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**  **********************根据坐标排列显示对象********************** */
    static int[] drawID;
    /**
     * Scratch fields used by sort and swapID, kept between calls.
     */
    int ID1 = 0;
    int ID2 = 0;
    int posy1;
    int posy2;
    int tmp;

    /**
     * Fills the shared drawID with 0..n-1 and then sorts it so smaller y values draw first; empty
     * slots count as y 0. Each pass goes from the end toward the front and swaps two neighbours
     * only when the later one has the smaller y and the larger slot index. For example, y values
     * 50 and 20 in slots 0 and 1 become drawID 1, 0, so the object at y 20 is drawn first.
     */
    private void sort(GameObject[] array) {
        // The order array is reused across frames and made again only when the list length
        // changes.
        if ((drawID == null) || (drawID.length != array.length)) drawID = new int[array.length];

        for (int i = 0; i < drawID.length; i++) drawID[i] = i; // Initialize drawID

        // n passes of up to n-1 comparisons each, so 20 slots take 380 comparisons per frame.
        for (int i = 0; i < drawID.length; i++) {
            for (int j = drawID.length - 1; j > 0; j--) {
                ID1 = drawID[j];
                ID2 = drawID[j - 1];

                posy1 = (array[ID1] == null) ? 0 : array[ID1].getY();
                posy2 = (array[ID2] == null) ? 0 : array[ID2].getY();

                // The slot-index test keeps objects with equal y in slot order.
                if ((posy1 < posy2) && (ID1 > ID2)) swapID(j, j - 1);
            }
        }
    }

    /**
     * Swaps two positions of drawID; the objects in renderlist do not move.
     */
    void swapID(int first, int second) {
        tmp = drawID[first];
        drawID[first] = drawID[second];
        drawID[second] = tmp;
    }

    /**  *************高铁动画**************** */
    public int traintime = 2500;

    /**
     * Time in ms between the end of one train run and the start of the next; traintime is how long
     * the looping middle part lasts.
     */
    public int trainsep = 6000;

    /**
     * Plays the train animation; its animation index selects the phase being shown.
     */
    public AniManager animan_train = null;

    public Animation ani_train = null;

    /**
     * Time the looping middle phase began, compared with traintime.
     */
    public long flashTime = 0l;

    /**
     * Time the last train run ended; a new run starts after trainsep ms.
     */
    public long lasttrain = 0;

    public boolean showtrain = false;

    /**
     * Phase of the current run: 0 arriving, 1 looping, 2 leaving.
     */
    public int trainindex = 0;

    /**
     * Runs the train as a timed cycle. While hidden, it waits trainsep ms and then starts phase 0.
     * Phase 0 plays animation 0 once, phase 1 loops animation 1 for traintime ms, and phase 2
     * plays animation 2 once and hides the train. With the defaults, a run holds the middle phase
     * for 2.5 s, then 6 s pass before the next run.
     */
    public void update_train() {
        if (showtrain) {
            switch (trainindex) {
                case 0:
                    // nextFrame_toEnd returns true when the one-time animation finishes, which
                    // moves to the next phase.
                    if (animan_train.nextFrame_toEnd()) {
                        animan_train.set_indexAnimate(1);
                        trainindex++;
                        flashTime = Utility.GetTime();
                    }
                    break;
                case 1:
                    animan_train.nextFrame_Cyc();
                    // Elapsed time since the loop began; for example, after 2500 ms phase 2
                    // starts.
                    if (Utility.GetTime() - flashTime >= traintime) {
                        animan_train.set_indexAnimate(2);
                        trainindex++;
                    }
                    break;
                case 2:
                    // The frame is reset and the end time recorded, so the 6000 ms wait starts
                    // from the moment the train is gone.
                    if (animan_train.nextFrame_toEnd()) {
                        animan_train.reSetFrame();
                        showtrain = false;
                        lasttrain = Utility.GetTime();
                    }
                    break;
            }
        } else {
            if (Utility.GetTime() - lasttrain > trainsep) {
                lasttrain = Utility.GetTime();
                showtrain = true;
                trainindex = 0;
                animan_train.set_indexAnimate(0);
            }
        }
    }

    /**
     * Phase 0 is drawn anchored at x 240, the right edge, and phases 1 and 2 at x 0. The y
     * position is four tiles above the bottom of the viewport.
     */
    public void render_train(Graphics g) {
        if (showtrain) {
            int ty = map.getViewportHeight() - (map.getTileHeight() << 2);
            if (trainindex == 0) {
                animan_train.draw(g, 240, ty);
            } else if (trainindex == 1) {
                animan_train.draw(g, 0, ty);
            } else if (trainindex == 2) {
                animan_train.draw(g, 0, ty);
            }
        }
    }

    /**
     * Spawns a wave of reinforcements once, 5000 ms after a wait is started during a boss fight.
     * Each new enemy gets random health, a random position inside the move box and a standing
     * start. The timestamp is cleared before spawning, so each wait gives only one wave.
     */
    public void updatewaitingfor() {
        if ((m_state == GAME_RUN) && bossappear && (waitingforenemy != 0)) {
            if ((Utility.GetTime() - waitingforenemy) >= 5000) {
                waitingforenemy = 0;
                int rand = 0;
                byte objtype = 0;
                Enemy enemy = null;
                // The wave size is the result of MathTool.getRandom(4, 7).
                int num = MathTool.getRandom(4, 7);
                for (int i = 0; i < num; i++) {
                    rand = MathTool.getRandom(100);
                    // Mission 0 spawns rogues for rolls below 70 and fatmen otherwise.
                    if (MainCanvas.missionid == 0) {
                        if (rand < 70) {
                            objtype = Human.HT_ROGUE;
                            enemy = createRogue((byte) -1, (byte) -1);
                        } else {
                            objtype = Human.HT_FATMAN;
                            enemy = new Enemy(this, ani_fatman);
                        }
                    } else {
                        // Other missions: rolls below 50 give a rogue, 50 to 80 a fatman, and
                        // above 80 the third type.
                        if (rand < 50) {
                            objtype = Human.HT_ROGUE;
                            enemy = createRogue((byte) -1, (byte) -1);
                        } else if (rand <= 80) {
                            objtype = Human.HT_FATMAN;
                            enemy = new Enemy(this, ani_fatman);
                        } else {
                            objtype = Human.HT_BITCH;
                            enemy = new Enemy(this, ani_bitch);
                        }
                    }
                    // Max health is a random multiple of 100 from MathTool.getRandom(1, 4), and
                    // FullHealth then fills it.
                    enemy.m_maxHealth = MathTool.getRandom(1, 4) * 100;
                    enemy.FullHealth();
                    // The random position is limited to the move box, so new enemies appear in
                    // reach of the player.
                    enemy.setPositionX(MathTool.getRandom(map.moveleft, map.moveright));
                    enemy.setPositionY(MathTool.getRandom(map.moveup, map.movedown));
                    enemy.init(objtype, Enemy.E_STANDING);
                    // New enemies go through settolist, so once the list is full the rest of the
                    // wave is not added.
                    enemy.needupdate = true;
                    settolist(enemy);
                }
            }
        }
    }

    /**
     * Builds a rogue with one of the two rogue animation sets, picked half and half, plus a held
     * weapon. A type or weapon of -1 means random; any other weapon value is clamped to 0..4, the
     * valid range of the weapon animation arrays.
     */
    public Enemy createRogue(byte type, byte weapon) {
        Enemy rogue = null;
        if (MathTool.randRatio(50))
            rogue = new Enemy(this, ani_rogue1);
        else
            rogue = new Enemy(this, ani_rogue2);
        // The random type comes from MathTool.getRandom(0, 3).
        if (type == -1)
            type = (byte) MathTool.getRandom(0, 3);
        rogue.init(Human.HT_ROGUE, Enemy.E_STANDING);
        rogue.setroguetype(type);
        if (weapon == -1)
            weapon = (byte) MathTool.getRandom(0, 4);
        else {
            if (weapon > 4)
                weapon = 4;
            if (weapon < 0)
                weapon = 0;
        }
        // The held weapon uses the rogue-held animation of the chosen type, not the on-ground one.
        Weapon weapon_keeped = new Weapon(this, ani_rogueweapon[weapon], weapon);
        rogue.setweapon(weapon_keeped);
        return rogue;
    }

    /**
     * Fills y_black pixels at the top and bottom; at 160 the two bars cover the whole 320-pixel
     * screen.
     */
    public void blackscreen(Graphics g) {
        GraphicsTool.FillRect(g, 0, 0, 0, 240, y_black);
        GraphicsTool.FillRect(g, 0, 0, 320 - y_black,
                240, y_black);
    }

    /**
     * True once the next map is ready, which switches nextstage_load from closing the bars to
     * opening them.
     */
    protected boolean nextstageloaded = false;
    /**
     * Height of each transition bar, from 0 (open) to 160 (closed).
     */
    protected int y_black = 0;

    /**
     * Runs one step of an area change per frame. The bars close by 10 each frame until 160, then
     * the next area's map is loaded and the bars open by 10 each frame until 0, when play resumes.
     * Getting from open to closed takes 16 frames.
     */
    public void nextstage_load() {
        try {
            if (nextstageloaded) {
                // Opening side: once y_black reaches 0, the counter and train timer are reset and
                // play begins on the new map.
                y_black -= 10;
                if (y_black <= 0) {
                    m_iCount = 0;
                    lasttrain = Utility.GetTime();
                    m_inited = true;
                    m_state = GAME_RUN;
                }
                return;
            }
            y_black += 10;
            // Nothing is loaded until the screen is fully black, so the map swap cannot be seen.
            if (y_black < 160)
                return;
            // A wait for reinforcements still running from the last area is cancelled.
            waitingforenemy = 0;
            MainCanvas.areaid++;
            // Another area exists: the player's health and magic are saved, then that area's map
            // is loaded, for example "/dm12.mdb" for mission 1, area 2.
            if (MainCanvas.areaid < MainCanvas.max_area) {
                m_health = m_player.m_health;
                m_magic = m_player.m_magic;
                // The map file name is the mission and area numbers joined after "/dm".
                String data_area = "/dm" + MainCanvas.missionid + MainCanvas.areaid + ".mdb";
                map.LoadMap(new DataInputStream(getClass().getResourceAsStream(data_area)));
                map.setViewport(0, 0, 240, 320);
                map.setUseMapBuffer(false);
                map.setCamera(m_player);
                nextstageloaded = true;
            } else
                m_state = GAME_RUN;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the win or fail picture that render shows on the GAME_WIN and GAME_FAIL screens.
     */
    public void createresultimg(boolean _win) {
        try {
            if (_win)
                img_result = Image.createImage("/win.png");
            else
                img_result = Image.createImage("/fail.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picture shown on the end screen, set by createresultimg.
     */
    private Image img_result = null;

    /**
     * True for a living object in the slot that is not the player, a weapon, an item or a bomb;
     * empty slots give false.
     */
    protected boolean isactiveenemy(int index) {
        if (renderlist[index] == null)
            return false;
        if (renderlist[index].equals(m_player))
            return false;
        if (renderlist[index].getCatalog() == GameObject.CAT_WEAPON)
            return false;
        if (renderlist[index].getCatalog() == GameObject.CAT_ITEMS)
            return false;
        if (renderlist[index].getCatalog() == GameObject.CAT_BOMB)
            return false;
        if (renderlist[index].isDead())
            return false;
        return true;
    }

}
