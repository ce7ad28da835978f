package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts: it shows MainCanvas and starts its loop.
 */
public class MainMIDlet extends MIDlet
{
	/** The page named on menu page 28. */
	private static final String GAMES_URL = "http://wap.games.example";

	private MainCanvas m_canvas = null;

	protected void startApp()
	{
		if (m_canvas == null)
		{
			m_canvas = new MainCanvas(this);
			Display.getDisplay(this).setCurrent(m_canvas);
			m_canvas.start();
		}
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
		MainCanvas.GameRunning = false;
		if (MainCanvas.m_music != null)
			MainCanvas.m_music.Close();
	}

	/**
	 * Asks the host to open the games page.
	 */
	public void WebRequest()
	{
		try
		{
			platformRequest(GAMES_URL);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
