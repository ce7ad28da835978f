package game;

import javax.microedition.lcdui.Graphics;

import util.Animation;

/**
 * A weapon of type 0 to 4, lying on the map or held by a hero or a rogue. m_state counts the hits
 * made with it; every third one knocks the target down.
 */
public class Weapon extends GameObject
{
	// damage and hit effect per weapon type
	private static final int[] DAMAGE = { 15, 20, 20, 25, 30 };
	private static final int[] EFFECT = { Effect.ET_NORMAL, Effect.ET_BLOOD, Effect.ET_NORMAL, Effect.ET_BLOOD, Effect.ET_BLOOD };
	private static final int HITS_TO_HITDOWN = 3;

	public Weapon(SceneGame s, Animation ani, int type)
	{
		super(s, ani);
		m_catalog = CAT_WEAPON;
		m_objectType = type;
	}

	public void init(byte type, byte initstate)
	{
	}

	public void update()
	{
	}

	public void render(Graphics g)
	{
		renderweapononground(g);
	}

	public void renderweapononground(Graphics g)
	{
		int _x = m_scene.getMap().getViewportX() + getX() - m_scene.getMap().getCameraX() + distX;
		int _y = m_scene.getMap().getViewportY() + getY() - m_scene.getMap().getCameraY() + distY;
		getAniManager().draw(g, _x, _y);
	}

	/**
	 * Drawn at the holder's screen position, on the frame the holder set.
	 */
	public void renderweaponwithmother(Graphics g, int _x, int _y)
	{
		getAniManager().draw(g, _x, _y);
	}

	public int CheckDamage()
	{
		return DAMAGE[m_objectType];
	}

	public int CheckAttackEffect()
	{
		return EFFECT[m_objectType];
	}

	/**
	 * Called before the hit is counted. The motoman is never knocked down.
	 */
	public boolean CheckHitdownTo(Human target)
	{
		if (target.getObjectType() == Human.HT_MOTOMAN)
			return false;
		return (m_state + 1) % HITS_TO_HITDOWN == 0;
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
