/*
 * Runs the game loop and holds the state every scene shares: the current scene, the font, mission
 * progress, pause flags, sound and the layout numbers the menus draw with. The thread that start()
 * launches repeats key polling, processKeys and update on the current scene under the canvas lock,
 * then repaints and sleeps out the rest of a 70 ms frame, while paint renders that same scene.
 * changeScene ends the old scene before it builds and loads the next one. hideNotify and
 * showNotify pause and resume the scene under the same lock as the frame step. Static helpers give
 * text by id, test box overlap, dim the screen and draw the menu box and its arrows.
 */
package main;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.SceneGame;

import menu.SceneMenu;

import util.CustomFont;
import util.GraphicsTool;
import util.Key;
import util.Load;
import util.RMS;
import util.Scene;
import util.SoundManager;
import util.Utility;

/**
 * Full-screen canvas that owns the current scene and runs the game loop in its own thread.
 */
public class MainCanvas extends Canvas implements Runnable
{
	/**
	 * At 70 ms a frame the loop aims at about 14 frames a second; Play.hold in the tests also
	 * counts frames as 70 ms.
	 */
	private static final int FRAME_TIME = 70;	//每帧毫秒数

	/**
	 * The frame step holds this object's monitor, so code that synchronizes on m_instance, as the
	 * tests do, runs only between frames.
	 */
	public static MainCanvas m_instance = null;
	public static CustomFont m_font = null;
	public static int FontHeight = 0;
	public static int contentmax = 200;	//菜单文字宽度
	public static int corner_w = 6;
	public static int corner_h = 6;
	public static int bar_perw = 8;

	/**
	 * The tests expect MissionOpened to go from 1 to 2 when mission 0 is won, and both it and
	 * hasSavedGame to survive a restart.
	 */
	public static int missionid = 0;
	public static int MissionOpened = 1;
	public static int areaid = 0;
	public static int max_area = 4;
	public static boolean hasSavedGame = false;

	/**
	 * The tests see this as true while pause page 13 is shown and as false again after resuming or
	 * returning to the main menu.
	 */
	public static boolean m_GamePaused = false;
	public static boolean GameRunning = false;
	public static boolean allPaused = false;

	public static SoundManager m_music = null;
	/**
	 * The sound ids are the first column of the table the constructor passes to SoundManager.
	 */
	public static final int SND_MENUBACK = 0;
	public static final int SND_LOGO = 1;

	private static String[] m_strings = null;

	public Load load = null;
	/**
	 * These sit 2 px in from the left edge and the right edge of the 240 px wide screen that
	 * drawblack covers.
	 */
	public int primex = 2;
	public int primeanchor = Graphics.LEFT;
	public int secondx = 238;
	public int secondanchor = Graphics.RIGHT;
	public MainMIDlet m_midlet;

	/**
	 * The current scene, which run and paint use; the tests read it by reflection.
	 */
	private Scene m_scene = null;

	public MainCanvas(MainMIDlet midlet)
	{
		setFullScreenMode(true);
		m_instance = this;
		m_midlet = midlet;
		m_font = new CustomFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		FontHeight = m_font.getFontHeight();
		// The record store is read before the first scene is built below.
		RMS.Read();
		String[] sounds = { "/menuback.mid", "/logo.mid" };
		// Each row holds a sound id, its type and 0, in the same order as the file names in
		// sounds.
		int[][] table = { { SND_MENUBACK, SoundManager.TYPE_MIDI, 0 }, { SND_LOGO, SoundManager.TYPE_MIDI, 0 } };
		m_music = new SoundManager(sounds, table, new boolean[] { true, true }, false);
		// A scene exists before start() launches the loop, so run can call m_scene without a null
		// check.
		changeScene(Scene.SCENE_MENU, 0);
	}

	public void start()
	{
		// The flag is set before the thread starts so that the loop's first test passes; clearing
		// it ends the loop after the current frame.
		GameRunning = true;
		new Thread(this).start();
	}

	public void run()
	{
		while (GameRunning)
		{
			long begin = Utility.GetTime();
			// Keys, input handling and update run as one step under the lock, so hideNotify,
			// showNotify and other code locking this object never see a half-done frame.
			synchronized (this)
			{
				Key.UpdateKey();
				m_scene.processKeys();
				m_scene.update();
			}
			repaint();
			// serviceRepaints blocks until the pending paint is done, so the frame time measured
			// below includes drawing.
			serviceRepaints();
			// For example 25 ms of work leaves 45 ms of sleep, while a frame that took 70 ms or
			// more still sleeps 1 ms instead of zero or a negative time.
			long rest = FRAME_TIME - (Utility.GetTime() - begin);
			Utility.ThreadSleep(rest > 0 ? rest : 1);
		}
	}

	protected void paint(Graphics g)
	{
		GraphicsTool.ClipAll(g);
		// The system can ask for a paint at any time, so a missing scene draws nothing.
		if (m_scene != null)
			m_scene.render(g);
	}

	protected void keyPressed(int keyCode)
	{
		// Key events come in on the event thread and are only handed to Key; the loop calls
		// Key.UpdateKey at the start of each frame before the scene processes keys.
		Key.keyPressed(keyCode);
	}

	protected void keyReleased(int keyCode)
	{
		Key.keyReleased(keyCode);
	}

	protected synchronized void hideNotify()
	{
		// Only a scene whose IsInited is true gets pause or resume; the tests see page 24 in the
		// menu and page 13 in a game after the display is hidden and shown.
		if (m_scene != null && m_scene.IsInited())
			m_scene.pause();
	}

	protected synchronized void showNotify()
	{
		if (m_scene != null && m_scene.IsInited())
			m_scene.resume();
	}

	public void changeScene(int scene)
	{
		// Without a state, -1 is passed on to the scene.
		changeScene(scene, -1);
	}

	/**
	 * Ends the current scene, then builds and loads the menu or game scene with that initial state.
	 */
	public void changeScene(int scene, int state)
	{
		// The old scene's end() runs before the new scene is constructed. Any id other than
		// SCENE_GAME builds a menu scene.
		if (m_scene != null)
			m_scene.end();
		if (scene == Scene.SCENE_GAME)
			m_scene = new SceneGame(this, state);
		else
			m_scene = new SceneMenu(this, state);
		// Loading runs at once, on the caller's thread.
		m_scene.loadScene();
	}

	public void QuitApp()
	{
		// The flag stops the loop after its current frame; destroyApp then closes the music and
		// notifyDestroyed tells the host that the MIDlet is done.
		GameRunning = false;
		m_midlet.destroyApp(true);
		m_midlet.notifyDestroyed();
	}

	/**
	 * The game's text, one string a line of /text.txt (UTF-8); '|' stands for a line break.
	 */
	public static String getString(int id)
	{
		// The file is read once and cached. If reading fails part way, the lines read so far are
		// kept, and an id past them throws an index exception.
		if (m_strings == null)
		{
			Vector lines = new Vector();
			try
			{
				InputStream is = MainCanvas.class.getResourceAsStream("/text.txt");
				InputStreamReader reader = new InputStreamReader(is, "UTF-8");
				StringBuffer line = new StringBuffer();
				int c;
				// The file is read one char at a time; '\r' is dropped so that CRLF and LF files
				// give the same strings.
				while ((c = reader.read()) != -1)
				{
					if (c == '\n')
					{
						lines.addElement(line.toString().replace('|', '\n'));
						line.setLength(0);
					}
					else if (c != '\r')
						line.append((char) c);
				}
				// The last line is kept even without a final newline, and a file ending in a
				// newline adds one empty string at the end.
				lines.addElement(line.toString().replace('|', '\n'));
				reader.close();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			m_strings = new String[lines.size()];
			lines.copyInto(m_strings);
		}
		return m_strings[id];
	}

	/**
	 * Whether two {x, y, w, h} boxes overlap.
	 */
	public static boolean collision(int[] a, int[] b)
	{
		// The edges are half-open: a = {0,0,10,10} and b = {10,0,5,5} only touch, since 10 < 10
		// fails, so they do not overlap.
		return a[0] < b[0] + b[2] && b[0] < a[0] + a[2] && a[1] < b[1] + b[3] && b[1] < a[1] + a[3];
	}

	private static Image m_black = null;

	/**
	 * Darkens the whole screen with a half-transparent black layer, drawn as bands of an image
	 * with alpha.
	 */
	public static void drawblack(Graphics g)
	{
		if (m_black == null)
		{
			// The band is built once: 240 by 16 pixels of black with alpha 0x80, about half of
			// 255, and then reused.
			int[] argb = new int[240 * 16];
			for (int i = 0; i < argb.length; i++)
				argb[i] = 0x80000000;
			m_black = Image.createRGBImage(argb, 240, 16, true);
		}
		GraphicsTool.ClipAll(g);
		// Twenty bands of 16 rows cover rows 0 to 319, the whole 240 by 320 screen.
		for (int y = 0; y < 320; y += 16)
			g.drawImage(m_black, 0, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * The bordered menu box, with an arrow above or below its content when more rows lie there.
	 */
	public static void drawBox(Graphics g, int bar_nw, int bar_nh, int start_x, int start_y, int bar_x, int bar_y,
			int cb_w, int cb_h, boolean up, boolean down, int arrow_x, int y_arrowup, int y_arrowdown)
	{
		GraphicsTool.ClipAll(g);
		// The frame is sized in bar_perw units of 8 px, so bar_nw = 10 passes a width of 79.
		GraphicsTool.DrawRect(g, 0x006400, bar_x, bar_y, bar_nw * bar_perw - 1, bar_nh * bar_perw - 1);
		GraphicsTool.DrawRect(g, 0xffffff, start_x, start_y, cb_w - 1, cb_h - 1);
		if (up)
			drawArrow(g, 0, arrow_x, y_arrowup, Graphics.BOTTOM | Graphics.HCENTER);
		if (down)
			drawArrow(g, 1, arrow_x, y_arrowdown, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * A small white triangle, pointing up for dir 0 and down otherwise, anchored like an image.
	 */
	public static void drawArrow(Graphics g, int dir, int x, int y, int anchor)
	{
		// Only HCENTER, RIGHT and BOTTOM shift the 8 px box; any other anchor takes x as its left
		// and y as its top. HCENTER|BOTTOM at (100, 50) puts the box at x 96 to 104 and y 42 to
		// 50.
		final int size = 8;
		if ((anchor & Graphics.HCENTER) != 0)
			x -= size >> 1;
		else if ((anchor & Graphics.RIGHT) != 0)
			x -= size;
		if ((anchor & Graphics.BOTTOM) != 0)
			y -= size;
		g.setColor(0xffffff);
		// The up arrow has its base along the bottom of the box and its point at the top middle;
		// the down arrow is the same shape flipped.
		if (dir == 0)
			g.fillTriangle(x, y + size, x + size, y + size, x + (size >> 1), y);
		else
			g.fillTriangle(x, y, x + size, y, x + (size >> 1), y + size);
	}
}
