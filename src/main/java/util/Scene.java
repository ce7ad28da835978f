/*
 * Base class for a scene run by a MainCanvas. Subclasses supply the lifecycle, input, update,
 * loading and render hooks. loadScene wraps start between two garbage-collection pauses. m_state
 * is a free-form state value that subclasses set through setState.
 */
package util;

import javax.microedition.lcdui.Graphics;

import main.MainCanvas;

abstract public class Scene  
{
	public final static byte SCENE_NONE		= 0;
	public final static byte SCENE_LOGO		= 1;
	public final static byte SCENE_MENU		= 2;
	public final static byte SCENE_GAME		= 3;
	
	public final MainCanvas		m_canvas;
	protected int 		m_loadingProgress = 0;
	protected int		m_initialState;
	protected int		m_iCount = 0;
	protected int		m_state = 0;
	protected boolean	m_inited = false;

	protected Scene( MainCanvas canvas, int state)
	{ 
		m_canvas			= canvas; 
		m_initialState		= state;
		m_loadingProgress	= 0;
	}
    
    public final void setState( int _state )
    {
    	m_state		= _state;
    }
    
    public final int getState() { return m_state; }
     
	public final int getLoadingProgress() { return m_loadingProgress; }
	
	public boolean IsInited(){return m_inited; }

	/**
	 * start runs between two Utility.doGC calls, so each collection is followed by a yield and a
	 * 10 ms sleep before and after loading.
	 */
	public void loadScene() 
	{
		
		Utility.doGC();
		start();
		Utility.doGC();
	}

	abstract protected void start();
	abstract public void pause();
	abstract public void resume();
	abstract public void end();
	
	abstract public void render( Graphics _g );
	
	abstract public void processKeys();
		
	abstract public void update();			
	
	abstract public void updateLoading();
}
