/*
 * Places background or foreground scenery on a map, drawn either as a looping animation or as a
 * still image depending on mitype. Both update and render skip the object while its x lies outside
 * the map's moveleft/moveright window, which is widened by 100 on the left. render converts world
 * to screen the same way other scene objects do. It never reports itself dead.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.MainCanvas;

import util.Animation;

public class MapItems extends GameObject
{
  Map map = null;
  
  public static final byte MITYPE_ANI = 0;
  public static final byte MITYPE_IMG = 1;
  
  public static final byte MIP_FRONT  = 0;
  public static final byte MIP_BACK   = 1;
  
  /**
   * Several groups of type codes reuse the same numbers; MI_LIGHT0, MI_WINDOWS0 and MI_B0 are all
   * 1, so a value alone does not tell the groups apart.
   */
  public static final byte MI_LIGHT0  = 1;
  public static final byte MI_LIGHT1  = 2;
  public static final byte MI_TB0     = 3;
  public static final byte MI_TB1     = 4;
  public static final byte MI_FZ      = 5;
  public static final byte MI_BB0     = 6;
  public static final byte MI_BB1     = 7;

  public static final byte MI_WINDOWS0 =1;
  public static final byte MI_WINDOWS1 =2; 
  
  public static final byte MI_BOARD0 = 3;
  public static final byte MI_BOARD1 = 4;
  public static final byte MI_BOARD2 = 5;
  public static final byte MI_BOARD3 = 6;
  public static final byte MI_BOARD4 = 7;
  public static final byte MI_BOARD5 = 8;

  public static final byte MI_BITCH   = 9;
  public static final byte MI_PIP0    = 10;
  public static final byte MI_PIP1    = 11;
  public static final byte MI_PIP2    = 12;

  public static final byte MI_B0   = 1;
  public static final byte MI_B1   = 2;
  public static final byte MI_B2   = 3;
  public static final byte MI_B3   = 4;
  public static final byte MI_B4   = 5;
  public static final byte MI_B5   = 6;
  public static final byte MI_B6   = 7;

  public static final byte MI_HUO  = 8;

  protected byte mitype = MITYPE_ANI;
  protected byte mip = MIP_FRONT;
  protected Image img_stand = null;
  
  public MapItems(SceneGame game , Animation ani ,Map map , byte _type , int _x , int _y , byte _mit, byte _mip)
  {
    super(game , ani);
    this.map = map;
    setPositionX(_x);
	setPositionY(_y);
	m_objectType = _type; 
	mip = _mip;
	mitype = _mit;
	getAniManager().set_indexAnimate(0);
	
  }

  /**
   * In the image form the base class gets a null Animation, so this object draws from img_stand
   * rather than the animation manager.
   */
  public MapItems(SceneGame game , Image img, Map map , byte _type , int _x ,int _y, byte _mit, byte _mip)
  {
	super(game , null);
	this.map = map;
	setPositionX(_x);
	setPositionY(_y);
	m_objectType = _type; 
	mip = _mip;
	mitype = _mit;
	img_stand = img;
  }
  
  
  public void init(byte type , byte initstate)
  {
	
  }

  public void update()
  {
   try {
    // With moveleft 500, x 420 gives 520 and is kept, while x 390 gives 490 and is skipped;
    // anything past moveright is skipped too.
    if(!(getX() + 100 >= map.moveleft && getX()<= map.moveright))  return;
    if(mitype == MITYPE_ANI)
    	loopAnimation();
    else if(mitype == MITYPE_IMG){

    	}
   }catch(Exception ex){
	   ex.printStackTrace();
   }
  }

  public void render(Graphics g)
  {
   try {
    if(!(getX() + 100 >= map.moveleft && getX()<= map.moveright))  return;
	int _x = map.getViewportX() + getX() - map.getCameraX() + distX;
	int _y = map.getViewportY() + getY() - map.getCameraY() + distY;
	if(mitype == MITYPE_ANI)
		getAniManager().draw(g, _x, _y);
	else if(mitype == MITYPE_IMG){
		// In mission 2 the image hangs from its bottom-left corner at the point; elsewhere it
		// hangs from its top-left corner.
		if(MainCanvas.missionid == 2)
			g.drawImage(img_stand, _x, _y, Graphics.BOTTOM | Graphics.LEFT);
		else
		    g.drawImage(img_stand, _x, _y, Graphics.TOP | Graphics.LEFT);
	}
   }catch(Exception ex){
	   ex.printStackTrace();
   }
  }

  public boolean isDead()
  {
	 return false;
  }
	
  public boolean isDying()
  {
	  return m_dying;
  }
  
}
