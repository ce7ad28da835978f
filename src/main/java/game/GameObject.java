/*
 * Holds the base state and helpers shared by scene objects: a world position, a type and catalog
 * tag, dead and dying flags, a state with its start time, and an AniManager built from the given
 * Animation. Subclasses supply init, update, render and the dead checks. The helpers here derive
 * collision boxes from the current animation frame and test them against each other or the
 * viewport through MainCanvas.collision. Moves are applied only after the scene's CheckMove
 * accepts the new point.
 */
package game;

import javax.microedition.lcdui.Graphics;

import main.MainCanvas;

import util.AniManager;
import util.Animation;
import util.MathTool;
import util.Utility;

public abstract class GameObject
{
	public static final int CAT_HUMAN  = 0;
	public static final int CAT_WEAPON = 1;
	public static final int CAT_ITEMS  = 2;
	public static final int CAT_BOMB   = 3;
	
	protected int m_nw = 0;
	protected int m_nh = 0;

	protected int distX = 0;
	protected int distY = 0;
	
	/**
	 * Stays -1 until a subclass assigns a type.
	 */
	protected int m_objectType = -1;
	protected int m_flags = -1;	
	/**
	 * Defaults to CAT_HUMAN; subclasses such as Items overwrite it in their constructor, and the
	 * pickup scan in Human filters on it.
	 */
	protected int m_catalog = CAT_HUMAN; 
	protected int m_renderindex = 0;
	protected int m_positionX; 
	protected int m_positionY; 
	protected boolean m_dead = false;	
	protected boolean m_dying = false;	
	protected boolean m_isVisible; 
	
	protected byte m_state = 0;
	protected byte m_laststate = 0;
	/**
	 * Time of the last setObjectState call, taken from Utility.GetTime.
	 */
	protected long m_stateTime = 0;
	
	protected boolean m_flashing;
	protected long m_flashTime;	 
	protected byte  m_flashTimer = 0;

	protected SceneGame m_scene;
	private AniManager ani_man = null;
	
	/**
	 * The AniManager is created once here and kept for the object's life; the image form of
	 * MapItems passes a null Animation.
	 */
	public GameObject(SceneGame s , Animation ani)
	{
		setGameScene(s);
		ani_man = new AniManager(ani);
	}
	
	protected final void setGameScene(SceneGame s) 
	{
		m_scene = s;
	}
	public abstract void init(byte type , byte initstate);
	public abstract void update();
	public abstract void render(Graphics g);
	public abstract boolean isDead();
	
    protected final int getX()
    {
    	return m_positionX;
    }
    protected final int getY()
    {
    	return m_positionY;
    }
    protected final int getCatalog()
    {
    	return m_catalog;
    }
    protected final int getRenderIndex()
    {
    	return  m_renderindex;
    }
    protected final int getObjectType()
    {
    	return m_objectType;
    }
    protected final int getFlag()
    {
    	return m_flags;
    }
    protected final int getState()
    {
    	return m_state;
    }
    protected final boolean isVisible()
    {
    	return m_isVisible;
    }
    protected final void setIsVisible(boolean val)
    {
    	m_isVisible = val;
    }
    
    protected final AniManager getAniManager()
    {
    	return ani_man;
    }
    
    protected void setdead()
    {
    	m_dead = true;
    }
    
    protected abstract boolean isDying(); 
    /**
     * Marks the dying phase and starts flashing from the current time in one step.
     */
    protected void setDying() 
    {
    	m_dying = true;
    	startFlashing(Utility.GetTime());
    }
    
    protected void setPositionX(int x)
    {
    	m_positionX = x;
    }
    
    protected void setPositionY(int y)
    {
    	m_positionY = y;
    }
    
    /**
     * Changing state restamps m_stateTime and rewinds the animation, so state timers and frames
     * both start over; any exception is printed and swallowed.
     */
    protected void setObjectState(byte _state)
    {
    	try {
    	     m_state = _state;
    	     m_stateTime = Utility.GetTime();
    	     ani_man.reSetFrame();
    	     
    	}catch(Exception ex) {
    		ex.printStackTrace();
    	}
    }
    
    /**
     * Boxes are {x, y, w, h} in world space: the object's position plus the current frame's
     * offsets, so x 100 with offset -20 gives a box starting at 80. A new array is built on each
     * call.
     */
    protected int[] getAttackBox()
    {
	  int[] data = new int[4];	
	  data[0] = getX() + ani_man.get_cBoxAtt_x();
	  data[1] = getY() + ani_man.get_cBoxAtt_y();
	  data[2] = ani_man.get_cBoxAtt_w();
	  data[3] = ani_man.get_cBoxAtt_h();
      return data;	
    }
    
    protected int[] getHittedBox()
    {
      int[] data = new int[4];	
  	  data[0] = getX() + ani_man.get_cBoxHit_x();
	  data[1] = getY() + ani_man.get_cBoxHit_y();
	  data[2] = ani_man.get_cBoxHit_w();
	  data[3] = ani_man.get_cBoxHit_h();
	  
      return data;	
    }

    /**
     * Shifts the hit box into screen space the same way render does, then tests it against the
     * viewport rectangle, which is already in screen space.
     */
    protected boolean InScreen(Map map)
    {
    	int[] screen = {map.getViewportX() , map.getViewportY() , map.getViewportWidth() , map.getViewportHeight()};
    	int[] gobox =  getHittedBox();
        
    	gobox[0] = map.getViewportX() + gobox[0] - map.getCameraX();
    	gobox[1] = map.getViewportY() + gobox[1] - map.getCameraY();
    	
    	return MainCanvas.collision(screen , gobox);
    }
    
    /**
     * True when the other object's attack box touches this object's hit box, meaning this one is
     * struck.
     */
    protected boolean CalHitted(GameObject go)
    {
    	int[] go_abox = go.getAttackBox();
    	int[] m_hbox = getHittedBox();
    	
    	return MainCanvas.collision(go_abox, m_hbox);
    }
    
    /**
     * The reverse of CalHitted: this object's attack box is tested against the other's hit box.
     */
    protected boolean CalAttack(GameObject go)
    {
        int[] go_hbox = go.getHittedBox();
        int[] m_abox = getAttackBox();   	
    	return MainCanvas.collision(go_hbox, m_abox);
    }
    
    
    protected boolean CalOverlap(GameObject go)
    {
    	int[] go_hbox = go.getHittedBox();
    	int[] m_hbox = getHittedBox();
    	
    	return MainCanvas.collision(go_hbox, m_hbox);  
    }
    
    protected void startFlashing(long time)
    {
  	    m_flashing = true;
  	    m_flashTime = time;
    }
    
    
    
    protected void reset(int x, int y, int health, byte facing)
    {
    	
    }
    
    /**
     * True when this object is to the right of the other; equal x gives false.
     */
    protected boolean x_getFacingTo(GameObject go)
    {
    	return (m_positionX > go.m_positionX);
    }
    
    protected boolean y_getFacingTo(GameObject go)
    {
    	return (m_positionY > go.m_positionY);
    }
    
    protected final int GetHorizontalDistance(int tx)
    {
    	return MathTool.getAbs(tx - m_positionX);
    }
    
    protected final int GetVerticalDistance(int ty)
    {
    	return MathTool.getAbs(ty - m_positionY);
    }
    
    protected int GetDistance(GameObject go)
    {
        return MathTool.getDistance(m_positionX , m_positionY , go.m_positionX , go.m_positionY);
    }
    
    protected void loopAnimation()
    {
    	ani_man.nextFrame_Cyc();
    }
    
    protected boolean loopcompleted()
    {
    	return ani_man.nextFrame_toEnd();
    }
    
    protected int NowFrame()
    {
    	return ani_man.getNowFrame();
    }
    
    protected boolean islast()
    {
    	return ani_man.isLastFrame();
    }
    
    protected boolean getfacing()
    {
    	return ani_man.getfacingx();
    }
    
    protected void setfacing(boolean facing)
    {
	    ani_man.setfacingx(facing);    	
    }
    
    /**
     * Flips the facing flag and returns the new value.
     */
    protected boolean changefacing()
    {
    	boolean now_facing = ani_man.getfacingx();
    	ani_man.setfacingx(!now_facing);
    	return !now_facing;
    }
    
    
    protected boolean moveTo(int tx, int ty , int stepx , int stepy)
    {
    	int angle = MathTool.getAngle(getX(), getY(), tx, ty);
    	return moveAsAngle(angle , stepx , stepy);
    }
    
    /**
     * Only reports arrival and never moves: true when both gaps are strictly under the steps, so
     * with stepx 8 a gap of 7 counts but a gap of 8 does not.
     */
    protected boolean moveToPoint(int tx, int ty , int stepx , int stepy)
    {
        if(GetHorizontalDistance(tx) < stepx && GetVerticalDistance(ty) < stepy)
            return true;
        return false;
    }
    
    protected void moveTo(GameObject go, int stepx , int stepy)
    {
    	moveTo(go.getX(), go.getY() , stepx , stepy);
    }
    
    /**
     * Splits the step along the angle through MathTool, then commits both coordinates together
     * only if CheckMove accepts the target, so a blocked move leaves the object where it was and
     * returns false.
     */
    protected boolean moveAsAngle(int angle , int stepx , int stepy)
    {
    	int tempx = getX() + MathTool.getRadiusX(angle , stepx);
    	int tempy = getY() + MathTool.getRadiusY(angle , stepy);

    	if(m_scene.CheckMove(this, tempx, tempy))
    	{	
	    	setPositionX(tempx);
	    	setPositionY(tempy);
	    	return true;
    	}
    	return false;
    	
    }

}
