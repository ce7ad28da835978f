/*
 * Plays a one-shot visual effect at a fixed world position. The constructor maps the effect type
 * to an animation slot, sets the facing and rewinds the frame. render draws the effect relative to
 * the map camera, and IsOver reports through the animation manager when it has played out. init
 * and update do nothing, so the effect's end is judged only through IsOver.
 */
package game;

import javax.microedition.lcdui.Graphics;

import util.Animation;

public class Effect extends GameObject
{
	public static final byte ET_EXPLORE  = 0;
	public static final byte ET_RUSH     = 1;
	public static final byte ET_NORMAL   = 2;
	public static final byte ET_BLOOD    = 3;
	public static final byte ET_STUNT1   = 4;
	public static final byte ET_STUNT2   = 5;
	public static final byte ET_STUNT3   = 6;
	public static final byte ET_LIFEGET  = 7;
	public static final byte ET_MAGICGET = 8;
	public static final byte ET_BOMB     = 9;
	public static final byte ET_FIRE     = 10;
	
	public Effect(SceneGame s , Animation ani, int x , int y , int type , boolean facing)
	{
		super(s , ani);
		m_objectType = type;
		setPositionX(x);
		setPositionY(y);
		if(type == ET_LIFEGET || type == ET_MAGICGET)
		{
			// Life and magic pickup effects use animation slots 0 and 1: ET_LIFEGET gives 0 and
			// ET_MAGICGET gives 1.
			getAniManager().set_indexAnimate(type - ET_LIFEGET);
		}
		else if(type == ET_BOMB || type == ET_FIRE)
		{
			// Bomb and fire effects both use slot 0 of whatever animation the caller passes in.
			getAniManager().set_indexAnimate(0);
		}
		else
		{
			getAniManager().set_indexAnimate(type);
		}
		getAniManager().setfacingx(facing);
		getAniManager().reSetFrame();
	}
	
	public void init(byte type , byte initstate)
	{
		
	}
	
	public void update()
	{
		
	}
	
	public boolean IsOver()
	{
		// With update empty, whether the effect has finished rests entirely on what
		// nextFrame_toEnd returns here.
		return getAniManager().nextFrame_toEnd();
	}
	
	public void render(Graphics g)
	{
		// Converts world to screen as viewport offset plus position minus camera, plus the
		// distX/distY draw offset; viewport 0, x 300 and camera 200 give 100.
		int _x = m_scene.getMap().getViewportX() + getX() - m_scene.getMap().getCameraX() + distX;
		int _y = m_scene.getMap().getViewportY() + getY() - m_scene.getMap().getCameraY() + distY;
		getAniManager().draw(g, _x, _y);
	}
	public boolean isDead()
	{
		return m_dead;
	}
	
	public boolean isDying()
	{
		return m_dying;
	}
	
}
