/*
 * Provides the shared fighter behaviour for the scene's people: health and magic held within their
 * maxima, and four-way walking and knockback that move only when CheckMove allows. It also picks
 * up weapons and items found overlapping in the scene's render list, drops items or weapons by
 * chance, and spawns hit effects clamped into a target box. Pickups reach the player through
 * m_scene.m_player. Spawned effects are written into the scene's m_effect array at the index
 * geteffectindex returns.
 */
package game;

import javax.microedition.lcdui.Graphics;

import util.Animation;
import util.Key;
import util.MathTool;

public class Human extends GameObject
{
    protected int m_attackposition = 0;  // cycles the offset of the next hit effect
	public static final byte HT_ROGUE     = 0;
	public static final byte HT_FATMAN    = 1;
	public static final byte HT_BITCH     = 2;
	public static final byte HT_MOTOMAN   = 3;
	public static final byte HT_BOSS      = 4;
	public static final byte HT_HERO      = 5;
	
    /**
     * Knockback displacement per animation frame, indexed by frame numbers 0 to 5.
     */
    protected static final byte distx_hitdown[] = {
    	                                  -15, 
    	                                  -15, 
    	                                  -15, 
    	                                  -15, 
    	                                  -15, 
    	                                  -10,
    	                                 
    };
    
	protected boolean m_attack = false;
	protected boolean m_hitted = false;
	
	protected int     m_attackStep = 0;
	
	protected boolean m_talking = false;
	
	//status info
	protected int m_health; 
	protected int m_maxHealth;
	
	protected int m_magic; 
	protected int m_maxMagic;
	
	protected boolean m_magicchange = false; 
	
	protected byte m_shakedist = 0; 
	protected int m_ap;
	protected int m_dp;

	protected int m_walkingSpeedX = 8;
	protected int m_walkingSpeedY = 4;
	
	protected byte m_facingDir;
	
	protected boolean m_invincible = false;
	protected int  m_attackstand  = 0;
	/**
	 * True while a weapon is held; setweapon and weapondrop set and clear it together with
	 * m_weapon and m_weapontype.
	 */
	protected boolean m_keepweapon = false;
	
	protected int     m_weapontype = 0;
	protected Weapon   m_weapon = null;
	public Human(SceneGame game , Animation ani)
	{
		super(game , ani);
		m_catalog = GameObject.CAT_HUMAN;
	}
	
	public void init(byte type , byte initstate)
	{
		
	}
	
	public void update()
	{
		
	}
	
    public void updatehittedflying(int curframe , boolean facing)
    {
    	// per-frame horizontal displacement while knocked back
        if(curframe >= 0 && curframe <= distx_hitdown.length - 1)
        {
        	int tempx = distx_hitdown[curframe];
        	if(facing)
        	tempx = -tempx;
        	
        	if(m_scene.CheckMove(this, getX() + tempx, getY()))
        		setPositionX(getX() + tempx);
        }
    
    }
	
	public void render(Graphics g)
	{
	}
	
	public boolean isDead()
	{
		return m_dead;
	}
	
	public boolean isDying()
	{
		return m_dying;
	}
	
    
    protected final int getHealth()
    {
    	return m_health;
    }
    
    protected final int getMaxHealth()
    {
    	return m_maxHealth;
    }

    protected final byte getFacing()
    {
    	return m_facingDir;
    }
    
    protected final void setFacing(byte dir)
    {
    	m_facingDir = dir;
    }
    
    protected void setFacingTo(Human man)
    {
    	getAniManager().setfacingx(x_getFacingTo(man));
    }

    protected void setWalkingDir(byte facing)
    {
    	
    	m_facingDir = facing;
    }
    
    /**
     * FACING_UP moves up by the vertical speed, FACING_DOWN down, FACING_LEFT left by the
     * horizontal speed, FACING_RIGHT right. The move applies only if CheckMove accepts it.
     */
    protected void updateWalking(byte dir)
    {
    	int tempx = 0;
    	int tempy = 0;
    	
    	switch(dir)
    	{
    	case Key.FACING_UP:
    		tempx = m_positionX;
    		tempy = m_positionY - m_walkingSpeedY;
    		break;
    	case Key.FACING_DOWN:
    		tempx = m_positionX;
    		tempy = m_positionY + m_walkingSpeedY;
    		break;
    	case Key.FACING_LEFT:
    		tempx = m_positionX - m_walkingSpeedX;
    		tempy = m_positionY;
    		break;
    	case Key.FACING_RIGHT:
    		tempx = m_positionX + m_walkingSpeedX;
    		tempy = m_positionY;
    		break;
    	}
    	
    	if(m_scene.CheckMove(this, tempx, tempy))
    	{
    		setPositionX(tempx);
    		setPositionY(tempy);
    	}
    }
    
	protected final void addHealth(int amount)
	{
		// Nothing changes when amount is zero or health is already full; otherwise the sum is
		// capped, so 900 of 1000 plus 500 ends at 1000.
		if (amount == 0)
			return;
		if(m_health == m_maxHealth)
			return;
		m_health += amount;
		if (m_health > m_maxHealth)
			m_health = m_maxHealth;
	}
	
	/**
	 * Floors at zero, so damage larger than the remaining health never leaves it negative.
	 */
	protected final void reduceHealth(int amount)
	{
		m_health -= amount;
		if(m_health < 0)
			m_health = 0;
	}
	
	
	protected final void setHealth(int amount)
	{
		m_health = amount;
		if (m_health > m_maxHealth)
			m_health = m_maxHealth;
		if(m_health < 0)
			m_health = 0;
	}
	
	
	protected final void FullHealth()
	{
		m_health = m_maxHealth;
	}
	
	
	protected final void resetHealth()
	{
		m_health = 0;
	}
	
	protected final void addMagic(int amount)
	{
		if (amount == 0)
			return;
		if(m_magic == m_maxMagic)
			return;
		m_magic += amount;
		if (m_magic > m_maxMagic)
			m_magic = m_maxMagic;
		m_magicchange = true;
	}
	
	protected final void reduceMagic(int amount)
	{
		m_magic -= amount;
		if(m_magic < 0)
			m_magic = 0;
	}
	
	
	protected final void setMagic(int amount)
	{
		m_magic = amount;
		if (m_magic > m_maxMagic)
			m_magic = m_maxMagic;
		if(m_magic < 0)
			m_magic = 0;
	}
	
	
	protected final void FullMagic()
	{
		m_magic = m_maxMagic;
	}
	
	
	protected final void restoreMagic()
	{
		m_magic = 0;
	}
	
	
	/**
	 * Returns true on the first pickup it makes, so at most one object is taken per call.
	 */
	protected boolean somethingpicked()
	{
		int i = 0;
	
		int dist_y = 0;
		
		// Scans every slot of the scene's render list, whose size is the sum of the four capacity
		// constants.
		int length = SceneGame.MAX_ITEMS + SceneGame.MAX_WEAPON + SceneGame.MAX_GRENADE + SceneGame.MAX_GAMEOBJECT;
	    GameObject object = null;
	    
		for(i = 0 ;i < length ; i++ )
		{
		  object = m_scene.renderlist[i];
          if(object == null)  continue;
		  int cat = object.getCatalog();
		  
		  if(cat == CAT_BOMB)   //bomb 特别
			  continue;
		  
		  // Only non-human objects whose hit boxes overlap this one and whose y lies within 10
		  // pixels count as reachable.
		  if(cat != CAT_HUMAN)
		  {
			 dist_y = GetVerticalDistance(object.getY());
			 
			 if(CalOverlap(object) && dist_y < 10)
			 {
			   switch(cat)
			   {
			       case CAT_WEAPON:
			    	   // A held weapon is dropped first, so the new one replaces it.
			    	   if(m_keepweapon)
			    		   weapondropfromhero();
			    		   
			    	   pickupweapon(i);
			    	   return true;
			       case CAT_ITEMS:
			    	   Items item = (Items)object;
			    	   if(!item.collected)
			    	   {
			    		   pickupitem(item); 
			    	       return true;
			    	   }  
			    	   break;
			   }
			 }
			  
		  }
		}
	    
	    return false;
	}
	
	
	
	protected  void pickupitem(Items item)
	{
		item.getted();  
	}
	
	/**
	 * The spawn point is pulled into the visible range, and points with y below 300 are lifted by
	 * 20. A roll up to 25 gives magic, up to 50 gives life, and anything higher drops nothing.
	 */
	protected void dropItem(Map map)
	{
	  if(m_scene.checkitemdrop())
	  {
		int _x = getX();
		int _y = getY();
		_x = map.x_rangeinview(_x);
		_y = map.y_rangeinview(_y);
		if(_y > 300)
		_y -= 20;
		
		int type = 0;
        int rand = MathTool.getRandom(100);
        if(rand <= 25)
        	type = Items.IT_MAGIC;
        else if(rand <= 50)
        	type = Items.IT_LIFE;
        else
        	return;
        
		Items item = new Items(m_scene , m_scene.ani_item , type , _x, _y);
		
		m_scene.addItem(item);
	  }
	}
	
	protected void pickupweapon(int index)
	{
		try {
		// The held weapon uses the hero animation chosen by the ground weapon's type and keeps
		// that type. The ground object's slot is emptied so it is no longer drawn or found, and
		// the player's m_attackStep goes back to 0.
		Weapon temp_weapon = new Weapon(m_scene , m_scene.ani_heroweapon[ m_scene.renderlist[index].getObjectType() ] , m_scene.renderlist[index].getObjectType());
        setweapon(temp_weapon);
        m_scene.renderlist[index] = null;
        m_scene.m_player.m_attackStep = 0;
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	protected void weapondrop()
	{
		// Does nothing when no weapon is held.
		if(!m_keepweapon) return;
		m_keepweapon = false;
		m_weapon = null;
		m_weapontype = -1;
	} 
	
	protected void weapondropfromhero()
	{
		  if(MathTool.randRatio(30))
		  {
				int _x = getX();
				int _y = getY();
			    // Spawns a ground copy of the held type before weapondrop sets m_weapontype to -1;
			    // reversing the order would spawn type -1.
			    m_scene.addWeapon( m_weapontype , _x, _y);
		  }
		  weapondrop();
	}
	
	
	protected void weapondropfromrogue()
	{
		// Acts only when the scene allows a weapon drop; the held weapon is then lost either way,
		// and a ground copy appears only when randRatio(30) succeeds.
		if(m_scene.checkweapondrop())
		{
		  if(MathTool.randRatio(30))
		  {
				int _x = getX();
				int _y = getY();
			    m_scene.addWeapon(m_weapontype , _x, _y);
		  }
		  
		  weapondrop();
		}
	}
	
	protected void setweapon(Weapon weapon)
	{
		if(weapon == null) return;
		m_weapon = weapon;
		m_weapon.setPositionX(getX());
		m_weapon.setPositionY(getY());
		m_keepweapon = true;
		m_weapontype = weapon.getObjectType();
	}
	
	protected Weapon getweapon()
	{
		return m_weapon;
	}
	
    protected void updatedistx(int _distx)
    {
    	int tempx = _distx;
    	// The displacement is given for facing false; facing true mirrors it, so 12 becomes -12.
    	if(getAniManager().getfacingx())
    	tempx = -_distx;
    	
    	if(m_scene.CheckMove(this, getX() + tempx, getY()))
    		setPositionX(getX() + tempx);
    }
    
    protected void createAttackEffect( int[] _target  ,
    		                           int _x , int _y , 
    		                           int _type)
    {
    	// left right up down, then clamped into the target box
    	if(m_attackposition > 4)
    		m_attackposition = 0;
    	else
    		m_attackposition++;
    	
    	
    	if(m_attackposition == 0)
    		_x = _x - 6;
    	else if(m_attackposition == 1)
    		_x = _x + 6;
    	else if(m_attackposition == 2)
    		_y = _y - 6;
    	else if(m_attackposition == 3)
    		_y = _y + 6;
 		
    	int hx = _target[0];
        int hy = _target[1];
        int hw = _target[2];
        int hh = _target[3];
        
        int e_x2 = hx + hw;
        int e_y2 = hy + hh;
        
        // Clamping keeps the spot on the target box, so a box at x 50 with width 30 turns x 90
        // into 80.
        if(_x < hx)
        	_x = hx;
        
        if( _x > e_x2 )
        	_x = e_x2;

        if( _y < hy )
        	_y = hy;
        
        if( _y > e_y2 )
        	_y = e_y2;
        
    	// The effect goes into whatever slot geteffectindex gives and faces the same way as the
    	// attacker.
    	int index = m_scene.geteffectindex();
    	boolean facing = getfacing();
    	
    	m_scene.m_effect[index] = new Effect(m_scene , m_scene.ani_effect , _x , _y , _type , facing);
    }
	
}
