/*
 * Models a pickup lying in the world that restores the player's health or magic. It loops its
 * animation until picked up. getted then applies the bonus to m_scene.m_player, leaves a pickup
 * effect in its place and marks itself dead, so update and render stop.
 */
package game;

import javax.microedition.lcdui.Graphics;

import util.Animation;

public class Items extends GameObject
{
	public static final byte IT_LIFE  = 0;
	public static final byte IT_MAGIC = 1;
	
	protected boolean collected = false;
	public Items(SceneGame s , Animation ani,  int type, int _x, int _y)
	{
		super(s ,ani);
		m_objectType = type;
		m_catalog = CAT_ITEMS;
		
		setPositionX(_x);
		setPositionY(_y);
		
		// Life uses animation slot 1 and magic uses slot 0; any other type keeps the slot the
		// AniManager starts with.
		switch(m_objectType)
		{
		   case IT_LIFE:
			   getAniManager().set_indexAnimate(1);
			   break;
		   case IT_MAGIC:
			   getAniManager().set_indexAnimate(0);
			   break;
		}
		
		collected = false;
	}
	
    public void init(byte type , byte initstate)
	{
		
	}
	
	public void update()
	{
		try {
		if(m_dead) return;
		
		getAniManager().nextFrame_Cyc();
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void render(Graphics g)
	{
		try {
		if(m_dead) return;
		int _x = m_scene.getMap().getViewportX() + getX() - m_scene.getMap().getCameraX() + distX;
		int _y = m_scene.getMap().getViewportY() + getY() - m_scene.getMap().getCameraY() + distY;
		getAniManager().draw(g, _x, _y);
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
    public boolean isDead()
	{
		return m_dead;
	}
	
	public boolean isDying()
	{
		return m_dying;
	}
	
	public void getted()
	{
		int type = 0;
	    // Life adds 500 health and magic adds 200, each capped at the player's maximum; any other
	    // type adds nothing and leaves the effect type at 0, ET_EXPLORE.
	    switch(m_objectType)
	    {
	      case IT_LIFE:
	    	  m_scene.m_player.addHealth(500);
	    	  type = Effect.ET_LIFEGET;
	    	  break;
	      case IT_MAGIC:
	    	  m_scene.m_player.addMagic(200);
	    	  type = Effect.ET_MAGICGET;
	    	  break;
	    }    
	    
		int index = m_scene.geteffectindex();
		
		m_scene.m_effect[index] = new Effect(m_scene , m_scene.ani_itemdisappear , getX() , getY() , type ,false);
	    setdead();
	}
}
