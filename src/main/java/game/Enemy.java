/*
 * Drives and draws the enemies of a game scene: rogues, fatmen, bitches, motomen and the joker
 * boss, told apart by m_objectType. Each tick update() reads the player's position, applies
 * scene-wide gates, then runs the branch for the current state (hit reaction, knockdown, dying,
 * attack timing, type-specific idles) and otherwise hands off to a per-type behaviour routine.
 * Those routines choose a move through the start* helpers, which write m_targetx and m_targety,
 * raise one of the m_gotoattack, m_cross, m_gotoplayer or m_walkingupdown flags and switch to
 * walking; later ticks consume those fields until arrival. init must run before update, because
 * the keep-distances used by every range test come from the animation's frame width.
 */
package game;

import javax.microedition.lcdui.Graphics;

import main.MainCanvas;

import util.AniManager;
import util.Animation;
import util.Key;
import util.MathTool;
import util.Utility;

public class Enemy extends Human{

	/**
	 * Stays false while the enemy waits unseen; update only animates it then, and invincibility()
	 * reports it as untouchable. It turns true once the player is in the area and the enemy is on
	 * screen, on any hit or non-motoman knockdown, or when the scene is won, lost or cleared.
	 */
	protected boolean needupdate = false;
	
	/**
	 * Joker attack kind chosen by jokerstartattack, 0 to 4; jokerattack switches on it to pick
	 * melee or a grenade pattern.
	 */
	protected int m_attacktype = 0;
	/**
	 * Shared counter with two uses: for the joker, how many times the attack animation plays; for
	 * the motoman, how many charges have been aimed, with a finishing move after three.
	 */
	protected int m_attackloop = 0;
	/**
	 * Joker attack animations played so far; compared with m_attackloop and reset to 0 when the
	 * attack ends.
	 */
	protected int m_curloop = 0;
	
	/**
	 * Explosion animation created when a motoman's health runs out; drawn at x_am_bomb, y_am_bomb,
	 * which are world coordinates.
	 */
	protected AniManager am_bomb = null;
	protected int x_am_bomb = 0;
	protected int y_am_bomb = 0;
	
	///////////////////////////////////////////////
	////////////////////////////////////////////////说明  动画索引  和   状态索引  相关 

	//// 动画索引   /////
	public static final byte		E_STANDING			= 0x00;
	/**
	 * Animation indices. State values below share the same number space, and setEnemyState passes
	 * a state straight through as the animation index except for three remapped states.
	 */
	public static final byte		E_WALKING			= 0x01;
	public static final byte		E_HITTED			= 0x02;
	public static final byte		EMOTO_FOOTSIE		= 0x03;
	public static final byte		EMOTO_HI			= 0x04;
	public static final byte		EMOTO_GUNOUT		= 0x05;
	public static final byte		EMOTO_SHOOT			= 0x06;
	
	///// 状态索引    ///////


	public static final byte	E_PICKUP			= 0x03;		//	对应动画索引
	/**
	 * The values 0x04 to 0x06 coincide with EMOTO_HI, EMOTO_GUNOUT and EMOTO_SHOOT, so a motoman
	 * in E_ATTACK, E_HITTEDDOWN or E_STANDUP plays those animations.
	 */
	public static final byte	E_ATTACK			= 0x04;		//	对应动画索引
	public static final byte	E_HITTEDDOWN		= 0x05;		//	对应动画索引
	public static final byte	E_STANDUP			= 0x06;		//	对应动画索引
	public static final byte	E_RUNBACK			= 0x07;		//	对应动画索引
	/**
	 * E_ONGROUND (8) has no remap, so it is also used directly as animation index 8.
	 */
	public static final byte	E_ONGROUND			= 0x08;
	
	/**
	 * EFAT_DEF, EBITCH_QUICKATTACK, EJOKER_BOLAUGH, EMOTO_FOOTSIE and E_PICKUP all equal 0x03,
	 * which is why update pairs each of these state tests with an m_objectType test.
	 */
	public static final byte	EFAT_DEF			= 0x03;		//	对应动画索引
	
	public static final byte	EBITCH_QUICKATTACK	= 0x03;		//	对应动画索引
	
	public static final byte	EJOKER_BOLAUGH		= 0x03;		//	对应动画索引
	/**
	 * EJOKER_LAUGH1 to EJOKER_FOOTSIE (9 to 11) form the range updatejokerboss draws a random idle
	 * state from.
	 */
	public static final byte	EJOKER_LAUGH1		= 0x09;		//	对应动画索引
	public static final byte	EJOKER_LAUGH2		= 0x0a;		//	对应动画索引
	public static final byte	EJOKER_FOOTSIE		= 0x0b;		//	对应动画索引
	public static final byte	EJOKER_LONGLAUGH	= 0x0c;		//	对应动画索引
	/**
	 * E_MOVEOUT, EFAT_ATTACKWAITING and EMOTO_BOMB are remapped by setEnemyState to animations
	 * E_WALKING, 9 and E_HITTED.
	 */
	public static final byte	E_MOVEOUT			= 0x0d;
	public static final byte	EFAT_ATTACKWAITING	= 0x0e;
	public static final byte	EMOTO_BOMB			= 0x0f;

	public static final byte	AT_NORMAL			= 0x00;
	public static final byte	AT_ALLATONE			= 0x01;
	public static final byte	AT_ALLSTEP			= 0x02;
	public static final byte	AT_ONTOPLAYER		= 0x03;
	public static final byte	AT_GROUND			= 0x04;
	public static final byte	AT_DTOPLAYER		= 0x05;

	//////////////////////////////////////

	public Enemy(SceneGame _scene,Animation _ani) {
		
		super(_scene,_ani);
	}
	
	// object types: 0 rogue, 1 fatman, 2 bitch, 3 motoman, 4 joker boss
	public void init(byte _type,byte _init_state){
		
		m_objectType 		= _type;
		setEnemyState(_init_state);
		// Horizontal standoff is one and a half frame widths: a 40 px wide frame gives 40 + 20 =
		// 60, so fittoattack accepts distx from 30 to 90 and fittoescape accepts distx up to 30.
		m_keepfromplayerx	= getAniManager().getFrameWidth() + (getAniManager().getFrameWidth() >> 1);
		// Vertical tolerance used when choosing cross rows, escape and approach targets, and the
		// motoman's stand-up hit range.
		m_keepfromplayery	= 20;	
		m_walkingSpeedX		= 4;
		m_walkingSpeedY		= 4;
	}
	
	/**
	 * Selects the rogue routine in update: 0 logy, 1 normal, 2 cross, 3 crazy; it also indexes the
	 * getRogue* rate tables.
	 */
	private byte 	m_roguetype			= 0;		// rogue behaviour type
	/**
	 * Set by startgotoAttack; on arrival the walking branch decides between attacking and
	 * standing. For the motoman it instead means the next footsie ends in a knockdown sequence.
	 */
	private boolean m_gotoattack		= false;	
	/**
	 * Set by startcross; while true the walking branch advances CrossToTarget instead of a
	 * straight walk.
	 */
	private boolean m_cross				= false;
	/**
	 * For most types, a walk toward the player is in progress. For the motoman it means it is
	 * waiting off to the side, hidden and invincible, until mototime plus 3000 ms.
	 */
	protected boolean m_gotoplayer		= false;
	/**
	 * Set by startupdown; the walking branch then moves only vertically toward the player's row,
	 * or for the joker patrols between map.moveup and map.movedown.
	 */
	private boolean m_walkingupdown		= false;
	/**
	 * Destination shared by all walking, run-back and move-out states; every start* helper
	 * overwrites it.
	 */
	private int 	m_targetx			= 0;
	private int 	m_targety			= 0;
	/**
	 * Leg of the current cross: 0 vertical, 1 horizontal, 2 final approach, 3 done, -1 blocked.
	 */
	private int		crossStep			= 0;
	/**
	 * Row used for the first two cross legs, clamped into the map.
	 */
	private int		m_crossy			= 0;
	private int		m_keepfromplayerx	= 0;
	private int		m_keepfromplayery	= 0;
	
	/**
	 * Angle toward the player captured when a fatman winds up; the fatman lunge moves along it.
	 */
	private int		m_attackangle		= 0;
	
	/**
	 * Time the motoman began waiting off-screen; it reappears 3000 ms later.
	 */
	private long	mototime			= 0;
	
	/**
	 * How long the motoman stays in EMOTO_FOOTSIE: 3000 ms on activation, 2000 ms after three
	 * charges, 1000 ms after standing up.
	 */
	private long	m_kotime			= 0;
	
	public void update() {
		try{
			Controllable player			= m_scene.m_player;
			Map map 					= m_scene.getMap();
			int px						= player.getX();
			int py						= player.getY();
			// World x of the visible left and right edges; with camera 300, viewport x 0 and width
			// 240 they give 300 and 540. Only the motoman uses them, to place its reappearance.
			int viewleft				= map.getCameraX() - map.getViewportX();
			int viewright				= map.getCameraX() + map.getViewportWidth() - map.getViewportX();
			int curframe				= NowFrame();
			// All distances and facings are taken once here, so every branch in this tick works on
			// the same snapshot of the player's position.
			int dist					= GetDistance(player);
			int distx					= GetHorizontalDistance(px);
			int disty					= GetVerticalDistance(py);
			boolean facingx = x_getFacingTo(player);
			boolean facingy = y_getFacingTo(player);
			
			// During GAME_TONEXT enemies only turn toward the player and animate.
			if(m_scene.getState() == SceneGame.GAME_TONEXT){
				setFacingTo(player);
				loopAnimation();
				return;
			}
			
			// GAME_WIN, GAME_FAIL and a cleared mission force every enemy awake, so the dispatch
			// below sends it through startmoveout.
			if(m_scene.getState() == SceneGame.GAME_WIN || m_scene.getState() == SceneGame.GAME_FAIL || m_scene.missionclear){
				
				needupdate = true;
			}
			// A dormant enemy only faces the player and animates; it wakes when the player is
			// inside the map area and the enemy is on screen, and the work starts on the next
			// tick.
			if(!needupdate){
				setFacingTo(player);
				loopAnimation();
				if(map.inthearea(player) && InScreen(map)){
					needupdate = true;
					// A motoman wakes into a 3000 ms footsie before its first charge.
					if(m_objectType == HT_MOTOMAN){
						
						setEnemyState(EMOTO_FOOTSIE);
						m_kotime = 3000;
						return;
					}
					
				}
				return;
			}else if(player.checkbombed()){
				return;
			}
			// Hit reaction. Zero health sends the enemy to its death sequence at once; otherwise
			// it shakes and recovers after a timeout.
			if (m_state == E_HITTED) {
				if (getHealth() <= 0) {
					if(m_objectType == HT_MOTOMAN){
						setEnemyState(EMOTO_BOMB);
						am_bomb = new AniManager(m_scene.ani_bombexplore);
						// The explosion is placed randomly within half a frame width left or right
						// of the feet and 2 px up to a frame height above them; with a 40 px wide
						// frame, x offset is -20 to 20.
						x_am_bomb = getX() + MathTool.getRandom(-(getAniManager().getFrameWidth()>>1), getAniManager().getFrameWidth()>>1);
						y_am_bomb = getY() - MathTool.getRandom(2, getAniManager().getFrameHeight());
						startFlashing(Utility.GetTime());
						return;
					}
					setEnemyState(E_HITTEDDOWN);
					return;
				}else{
					// m_shakedist flips between 0 and 1 each tick, so distX alternates -1 and 1
					// and the sprite jitters by 2 px while stunned.
					m_shakedist ^= 1;
					if(m_shakedist == 0){
						distX = -1;
					}else if(m_shakedist == 1){
						distX = 1;
					}
					
					if(m_objectType == HT_MOTOMAN){
						// A motoman hit while standing or in footsie is pushed back 5 px and, on a
						// randRatio(5) roll, launches a new charge right away. Hit while charging
						// (walking or attacking), it resumes the charge 50 ms later through
						// m_laststate.
						if(m_laststate != E_WALKING && m_laststate != E_ATTACK){
							updatedistx(-5);
							if(MathTool.randRatio(5)){
								aimplayer_motoman(map, py);
								m_gotoattack	= false;
								m_attackloop	= 0;
							}
							if(Utility.GetTime() - m_stateTime > 700 && loopcompleted()){
								setEnemyState(E_STANDING);
								m_gotoattack	= false;
								m_attackloop	= 0;
								// If recovery leaves the motoman more than 20 px outside moveleft
								// or moveright, it hides and waits to reappear rather than
								// standing off the playfield.
								if(m_positionX < map.moveleft - 20 || m_positionX > map.moveright + 20){
									
									startwaitingformoto();
									setEnemyState(E_WALKING);			
								}
							}
						}else{
							if(Utility.GetTime() - m_stateTime > 50 && loopcompleted()){
								setEnemyState(m_laststate);
							}
						}
						return;
					}
					
					// During the player's M_STUNT3 non-motoman enemies keep turning toward the
					// player; during M_STUNT2 they are pushed by Controllable.distx_stunt2,
					// indexed by the player's current frame.
					if(player.m_state == Controllable.M_STUNT3 && getObjectType() != HT_MOTOMAN){
						setFacingTo(player);
					}
					if(player.checkisstunt() && player.m_state == Controllable.M_STUNT2){
						
						updatedistx(-Controllable.distx_stunt2[player.getAniManager().getNowFrame()]);
					}
					// Recovery needs both 800 ms in the state and a finished animation loop.
					if(Utility.GetTime() - m_stateTime > 800 && loopcompleted()){
						
						setEnemyState(E_STANDING);
					}
				}
				return;	
			}
			if (m_state == E_HITTEDDOWN && m_objectType != HT_MOTOMAN) {
				// While the player's m_attackstand is positive the knocked-down enemy is held in
				// mid-flight without advancing.
				if(player.m_attackstand > 0){
					return;
				}
				updatehittedflying(curframe,getfacing());
				if(loopcompleted()){
					setEnemyState(E_ONGROUND);
				}
				return;
			}else if(m_state == E_HITTEDDOWN && m_objectType == HT_MOTOMAN){		
				if(loopcompleted()){
					setEnemyState(E_STANDUP);
				}
				return;
			}
			
			// joker idle and laughing states
			if(m_state == EJOKER_FOOTSIE || (m_state == EJOKER_BOLAUGH && m_objectType == HT_BOSS) || m_state == EJOKER_LAUGH1 || m_state == EJOKER_LAUGH2 || m_state == EJOKER_LONGLAUGH){	

				// Joker idle and laugh states can be cut short by an attack or escape roll when
				// the player is in attack range; EJOKER_BOLAUGH needs the type check because 0x03
				// is shared with other types' states.
				if(fittoattack(distx,disty)){
					if(MathTool.randRatio(20)){
						jokerstartattack(0);
						return;
					}
					else if(MathTool.randRatio(8)){
						
						startescape(map, px, py, facingx, facingy);
						return;
					}
					
				}
				if(loopcompleted()){
					
					setEnemyState(E_STANDING);
				}
				return;
			}else if(m_state == EMOTO_BOMB && m_objectType == HT_MOTOMAN){
				// Each time the explosion animation reaches its end it restarts at a new random
				// spot around the body, giving a chain of blasts for the 3000 ms the wreck is
				// shown.
				if(am_bomb.nextFrame_toEnd()){
					am_bomb.reSetFrame();
					x_am_bomb = getX() + MathTool.getRandom(-(getAniManager().getFrameWidth()>>1), getAniManager().getFrameWidth()>>1);
					y_am_bomb = getY() - MathTool.getRandom(2, getAniManager().getFrameHeight());
				}				
				if(Utility.GetTime() - m_flashTime >= 3000){
					// With the boss on the field in mission 1, the motoman's death ends the
					// mission as a win; otherwise it behaves like an ordinary kill, dropping an
					// item and checking whether the area is clear.
					if(m_scene.bossappear && MainCanvas.missionid == 1){
						m_scene.missionclear = true;
						m_dying 		= false;
						m_flashing 		= false;
						setdead();
						m_scene.createresultimg(true);
						m_scene.setState(SceneGame.GAME_WIN);
						player.setPlayerState(Controllable.M_STANDING);
					}
					else{
						m_dying 		= false;
						m_flashing 		= false;
						setdead();
						dropItem(map);
						boolean gotonext = m_scene.checkareaclear();	
						if(gotonext){
							gonext(map);
						}
					}
					
				}
				return;
			}else if(m_state == E_ONGROUND && m_objectType != HT_MOTOMAN){
				if(getHealth() <= 0){
					
					boolean dying = isDying();					
					if(dying){
						long time = 1000;
						// The dying delay is 1000 ms for normal enemies and 5000 ms for the boss.
						if(m_objectType == HT_BOSS){
							time = 5000;
						}
						if(Utility.GetTime() - m_flashTime > time){
							m_dying 		= false;
							m_flashing 		= false;
							setdead();
							if(m_objectType == HT_ROGUE){
								weapondropfromrogue();
							}else if(m_objectType == HT_BOSS){
								m_scene.createresultimg(true);
								m_scene.setState(SceneGame.GAME_WIN);
								m_scene.m_player.setPlayerState(Controllable.M_STANDING);
								return;
							}
							dropItem(m_scene.map);
							boolean gotonext 	= m_scene.checkareaclear();
							if(gotonext){
								gonext(m_scene.map);
							}
						}
					}else{
						setDying();	
						// missionclear is set as the boss starts dying, which from the next tick
						// sends every other awake enemy through startmoveout.
						if(m_objectType == HT_BOSS){
							m_scene.missionclear = true;
						}
					}
					return;
				}
				// After 1500 ms on the ground a living enemy gets up through the E_STANDUP branch.
				if(Utility.GetTime() - m_stateTime > 1500){
					
					setEnemyState(E_STANDUP);
				}
				return;
			}else if(m_state == E_RUNBACK && m_objectType != HT_MOTOMAN){	
				// Running back uses twice the walking speed; with the default 4 that is 8 per step
				// on each axis.
				int backspeedx	= m_walkingSpeedX	<< 1;
				int backspeedy	= m_walkingSpeedY	<< 1;
				
				loopAnimation();
				// If moveTo reports the way blocked, the run-back is dropped and the enemy stands
				// where it is.
				boolean canmove = moveTo(m_targetx, m_targety, backspeedx, backspeedy);
				if(canmove){
					if(moveToPoint(m_targetx, m_targety, backspeedx, backspeedy)){
						setEnemyState(E_STANDING);
					}
					return;
				}
				setEnemyState(E_STANDING);
				return;
				
			}else if(m_state == E_STANDUP && m_objectType != HT_MOTOMAN){
				if(loopcompleted()){
					setEnemyState(E_STANDING);
					// After getting up the boss immediately retreats instead of standing next to
					// the player.
					if(m_objectType == HT_BOSS){
						startescape(map, px, py, facingx, facingy);
						return;
					}
				}
				return;
			}else if(m_state == E_STANDUP && m_objectType == HT_MOTOMAN){
				loopAnimation();
				// While standing up the motoman can hit a vulnerable player within
				// m_keepfromplayery rows for 10 damage on each successful randRatio(30) roll.
				if(player.canbeattack() && disty < m_keepfromplayery && MathTool.randRatio(30)){
					player.getdamage(10);
					player.setPlayerState(Controllable.M_HITTED);
					player.updatedistx(-5);
					player.m_hitted = true;
				}
				// 800 ms later it drops into a 1000 ms footsie with m_gotoattack cleared, so that
				// footsie ends in E_STANDING and the charge cycle restarts.
				if(Utility.GetTime() - m_stateTime >= 800){
					setEnemyState(EMOTO_FOOTSIE);
					m_kotime = 1000;
					m_gotoattack = false;
				}
				return;
			}else if(m_state == E_ATTACK && m_objectType != HT_MOTOMAN){

				// The joker replays its attack animation until m_curloop reaches m_attackloop;
				// type 1 ends in the EJOKER_BOLAUGH laugh, the others in E_STANDING.
				if(m_objectType == HT_BOSS){
					jokerattack(map, player, curframe, facingx, disty);
					if(loopcompleted()){			

						m_curloop++;
						if(m_curloop >= m_attackloop){
							if(m_attacktype == 1){
								setEnemyState(EJOKER_BOLAUGH);
							}else{
								setEnemyState(E_STANDING);
							}
							m_curloop	= 0;
							m_attackloop= 0;
							return;
						}else{
							// Re-selecting the attack animation starts the next repetition.
							getAniManager().set_indexAnimate(E_ATTACK);
						}
					}
					return;
				}
				
				// Once the scene is won or cleared, attacks play out without hitting the player.
				if(m_scene.getState() != SceneGame.GAME_WIN && !m_scene.missionclear){				
					if(m_objectType == HT_ROGUE){			
						attack(m_weapon, player, facingx, disty);
					}else{
						attack(this, player, facingx, disty);
					}
				}
				
				if(m_objectType == HT_FATMAN){
					// Fatman lunge speed per attack frame, decelerating to a stop; frame 0 moves
					// 16 along x and 8 along y on m_attackangle, frame 6 moves 4 and 2. The attack
					// animation must not have more than 10 frames.
					int i_speed[] = {8,8,8,6,4,3,2,1,0,0};
					moveAsAngle(m_attackangle, i_speed[curframe]<<1, i_speed[curframe]);
				}
				
				// Minimum attack durations differ: 700 ms for rogues and 250 ms for bitches;
				// fatmen and the motoman branch leave as soon as the loop completes.
				if(m_objectType == HT_ROGUE){
					if(Utility.GetTime() - m_stateTime > 700 && loopcompleted()){
						setEnemyState(E_STANDING);
					}
					return;
				}else if(m_objectType == HT_BITCH){
					if(Utility.GetTime() - m_stateTime > 250 && loopcompleted()){
						setEnemyState(E_STANDING);
					}
					return;
				}
				
				if(loopcompleted()){
					setEnemyState(E_STANDING);
				}
				return;
			}else if(m_state == EFAT_ATTACKWAITING){
				// Wind-up time per frame of the two-frame waiting animation: frame 0 holds 500 ms,
				// frame 1 holds 600 ms. NowFrame must be 0 or 1 here.
				long time[] = {500,600};
				if(Utility.GetTime() - m_stateTime > time[NowFrame()]){
					// m_stateTime is reset every time a frame's wait passes, so each frame gets
					// its own interval before the attack starts on a completed loop.
					m_stateTime	= Utility.GetTime();
					if(loopcompleted()){
						setEnemyState(E_ATTACK);		
						return;
					}
				}
				return;
			}else if(m_state == EFAT_DEF && m_objectType == HT_FATMAN){
				
				setFacingTo(player);
				// The fatman keeps its guard for 2000 ms, facing the player, before it can act
				// again.
				if(Utility.GetTime() - m_stateTime > 2000){						// 敌人完全站稳，可以行动
					
					setEnemyState(E_STANDING);							// 防守硬直结束
				}
				return;
			}else if(m_state == EMOTO_FOOTSIE && m_objectType == HT_MOTOMAN){
				loopAnimation();
				if(Utility.GetTime() - m_stateTime > m_kotime){
					// After the footsie, m_gotoattack set by the third charge sends the motoman
					// into knockdown and then its damaging stand-up; otherwise it stands and its
					// charge count starts over.
					if(m_gotoattack){
						setEnemyState(E_HITTEDDOWN);
						return;
					}
					setEnemyState(E_STANDING);
					m_attackloop = 0;
				}
				return;
			}
			else if(m_state == EBITCH_QUICKATTACK && m_objectType == HT_BITCH){
				attack(this, player, facingx, disty);
				// The quick attack checks hits every tick and ends after 500 ms on a completed
				// loop.
				if(Utility.GetTime() - m_stateTime > 500 && loopcompleted()){
					setEnemyState(E_STANDING);
				}
				return;
			}
			
			else if(m_state == E_MOVEOUT){
				loopAnimation();
				// Moves toward the move-out point; this branch never changes state, so the enemy
				// keeps walking off while the scene ends.
				if(!moveToPoint(m_targetx, m_targety, m_walkingSpeedX, m_walkingSpeedY)){
					moveTo(m_targetx, m_targety, m_walkingSpeedX, m_walkingSpeedY);	
				}
				return;
			}
			
			
			// Normal behaviour is dispatched by type and rogue subtype; motomen keep their own
			// facing because it aims their charge.
			if(m_scene.getState() != SceneGame.GAME_WIN && !m_scene.missionclear){
				
				if(getObjectType() != HT_MOTOMAN){
					setFacingTo(player);
				}
				if(getObjectType() == HT_FATMAN){
					updatefatmans(map, px, py, dist, distx, disty, facingx, facingy);
				}
				else if(getObjectType() == HT_ROGUE){
					if(getroguetype() == 0){
						updaterogues_logy(map, px, py, dist, distx, disty, facingx, facingy);		
					}else if(getroguetype() == 1){
						updaterogues_normal(map, px, py, dist, distx, disty, facingx, facingy);
					}else if(getroguetype() == 2){
						updaterogues_cross(map, px, py, dist, distx, disty, facingx, facingy);
					}else if(getroguetype() == 3){
						updaterogues_crazy(map, px, py, dist, distx, disty, facingx, facingy);
					}
				}else if(getObjectType() == HT_BOSS){
					updatejokerboss(player, map, px, py, dist, distx, disty, facingx, facingy);
				}else if(getObjectType() == HT_BITCH){
					updatebitchs(map, px, py, dist, distx, disty, facingx, facingy);
				}else if(getObjectType() == HT_MOTOMAN){
					updatemotoman(player, map, px, py, disty, facingx, viewleft, viewright);
				}
				
			}else{
				// When the game is won, lost or the mission cleared, enemies that reach this point
				// walk away from the player.
				startmoveout(px, py, facingx);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	
	public void render(Graphics g){
		try{
			// Removed enemies draw nothing; everything else is converted from world to viewport
			// coordinates with the camera offset and hit shake.
			if(m_dead){
				return;
			}
			
			Map 			map			= m_scene.getMap();
			int _x = map.getViewportX() + getX() - map.getCameraX() + distX;
			int _y = map.getViewportY() + getY() - map.getCameraY() + distY;
			
			AniManager ani_enemy	= getAniManager();
			// While flashing, m_flashTimer flips every render so the body, weapon and health bar
			// show on alternate frames; the explosion below is drawn on every frame.
			if(m_flashing){
				m_flashTimer ^= 1;
			}else{
				m_flashTimer = 0;
			}
			if(m_flashTimer == 0){
				// A waiting motoman is not drawn, and an exploding one loses its shadow.
				if(!m_gotoplayer || m_objectType != HT_MOTOMAN){
					if(m_objectType == HT_MOTOMAN && m_state == EMOTO_BOMB){
					}
					else{
						// The shadow is drawn at the unshaken position under the feet.
						int shadowx = _x - distX;
						int shadowy = _y - distY;
						// The shadow is centred on the feet and does not shake with distX or
						// distY.
						g.drawImage(m_scene.img_largeshadow, shadowx, shadowy, Graphics.HCENTER | Graphics.VCENTER);
					}
					ani_enemy.draw(g, _x, _y);					
				}
				
				if(getObjectType() == HT_ROGUE){
					AniManager ani_weapon = m_weapon.getAniManager();
					// The rogue's weapon is moved to the rogue and given the rogue's facing, with
					// the rogue's state as its animation and the rogue's current frame.
					m_weapon.setPositionX(getX());
					m_weapon.setPositionY(getY());
					ani_weapon.setfacingx(ani_enemy.getfacingx());
					ani_weapon.setFrame(m_state, ani_enemy.getNowFrame());
					m_weapon.renderweaponwithmother(g, _x, _y);
				}
				
				// A health bar appears above the head only while the enemy is hit or knocked down.
				if(m_state == E_HITTED || m_state == E_HITTEDDOWN){
					int barw = ani_enemy.getFrameWidth();
					int barx = _x - (barw >> 1);
					int bary = _y - ani_enemy.getFrameHeight() - 5;
					int barh = 5;
					
					g.setColor(0x4F4F4F);
					g.fillRect(barx, bary, barw, barh);
					// The fill is proportional to health over the 2 px inset width: health 1 of
					// 100 with a 40 px bar gives 1*38/100 = 0, so it is raised to 1 px to show the
					// enemy still has life.
					int fillw = m_health * (barw - 2) / m_maxHealth;
					if (m_health > 0 && fillw == 0) {
						fillw = 1;
					}
					g.setColor(0xf8f800);
					g.fillRect(barx + 1, bary + 1, fillw, barh - 2);
					
				}
			}

			if(m_objectType == HT_MOTOMAN && m_state == EMOTO_BOMB){
				int _bx = map.getViewportX() + x_am_bomb - map.getCameraX();
				int _by = map.getViewportY() + y_am_bomb - map.getCameraY();
				am_bomb.draw(g, _bx, _by);
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("Enemy render error :  index == " + getFlag() + " type == " + getObjectType() + "   " + e.toString());
		}
	}													
	
	/**
	 * Picks an attack position one standoff distance from the player on the side given by facingx,
	 * jittered by up to 15 px. If that x is out of view, the boss switches to the player's other
	 * side and others try a cross; both then return without the walk set up below. Otherwise the
	 * target row is the player's row jittered by up to 10 px, clamped into the map, and the enemy
	 * walks there with m_gotoattack set.
	 */
	protected void startgotoAttack(Map map, int disty, int px, int py, boolean facingx, boolean facingy){
		int rand = 0;

		if(facingx){
			m_targetx = px + m_keepfromplayerx;
		}else{
			m_targetx = px - m_keepfromplayerx;
		}
		rand = MathTool.getRandom(-15, 15);
		m_targetx += rand;
		if(map.x_outview(m_targetx)){
			if(m_objectType == HT_BOSS){		
				if(facingx){
					m_targetx = px - m_keepfromplayerx;
				}else{
					m_targetx = px + m_keepfromplayerx;
				}
			}else{
				startcross(map, disty, px, py, facingx, facingy);
			}
			return;
		}
		m_targety = py;
		rand = MathTool.getRandom(-10, 10);
		m_targety += rand;
		m_targetx = map.x_rangeinmap(m_targetx);
		m_targety = map.y_rangeinmap(m_targety);
		setEnemyState(E_WALKING);		
		m_gotoattack = true;
	}

	/**
	 * Plans a three-leg move past the player: vertically to m_crossy, horizontally to a point 20
	 * px beyond the standoff on the player's other side, then to the player's row. An out-of-view
	 * target falls back to startgotoAttack. Example: keepx 60, player at 200, facingx true gives x
	 * 120 before jitter.
	 */
	protected void startcross(Map map, int disty, int px, int py, boolean facingx, boolean facingy){
		int rand = 0;
		
		if(facingx){
			m_targetx = px - m_keepfromplayerx - 20;
		}else{
			m_targetx = px + m_keepfromplayerx + 20;
		}
		rand = MathTool.getRandom(-15, 15);
		m_targetx += rand;
		if(map.x_outview(m_targetx)){
			startgotoAttack(map, disty, px, py, facingx, facingy);
			return;
		}
		// Far off the player's row (disty above keepy) the cross keeps the current row; close to
		// it, the cross detours 10 px beyond keepy above or below the player so it does not walk
		// through them.
		if(disty > m_keepfromplayery){								// 在此情况下不做上下走位
			m_crossy = getY();
		}else{														//	在误差范围内可以做上下走位  走位到对方平面
			if(facingy){
				m_crossy = py + m_keepfromplayery + 10;
			}else{
				m_crossy = py - m_keepfromplayery - 10;
			}
		}
		m_crossy = map.y_rangeinmap(m_crossy);
		m_targety = py;
		rand = MathTool.getRandom(-10, 10);
		m_targety += rand;
		m_targety = map.y_rangeinmap(m_targety);
		crossStep = 0;
		setEnemyState(E_WALKING);		
		m_cross = true;
	}
	
	/**
	 * Sets a point 240 px from the player on the side chosen by facingx and turns the sprite the
	 * opposite way, then enters E_MOVEOUT; update walks there at normal speed.
	 */
	protected void startmoveout(int px, int py, boolean facingx){
		if(facingx){
			m_targetx = px + 240;
		}else{
			m_targetx = px - 240;
		}
		getAniManager().setfacingx(!facingx);
		m_targety = py;
		setEnemyState(E_MOVEOUT);		
	}
	
	/**
	 * Like startgotoAttack but the row is offset from the player's by keepy plus 20 px (40 with
	 * the default 20), jittered by 10, so the enemy approaches without lining up; both coordinates
	 * are clamped and m_gotoplayer marks the walk.
	 */
	protected void startgotoplayer(Map map, int px, int py, boolean facingx, boolean facingy){
		int rand = 0;
		
		if(facingx){
			m_targetx = px + m_keepfromplayerx;
		}else{
			m_targetx = px - m_keepfromplayerx;
		}
		rand = MathTool.getRandom(-15, 15);
		m_targetx += rand;
		
		if(facingy){	
			m_targety = py + m_keepfromplayery + 20;
		}else{
			m_targety = py - m_keepfromplayery - 20;
		}
		rand = MathTool.getRandom(-10, 10);
		m_targety += rand;
		m_targetx = map.x_rangeinmap(m_targetx);
		m_targety = map.y_rangeinmap(m_targety);

		setEnemyState(E_WALKING);		
		m_gotoplayer = true;
	}
	
	/**
	 * Retreats to a point beyond the standoff distance plus 20 px; if that side is near the
	 * moveright or moveleft edge, it picks the player's other side instead. The row is offset by
	 * keepy plus 20. A non-motoman already running back keeps its current target.
	 */
	protected void startescape(Map map, int px, int py, boolean facingx, boolean facingy){
		if(m_state == E_RUNBACK && m_objectType != HT_MOTOMAN){
			return;
		}
		
		if(facingx){
			if(map.closetomoveright(getX())){
				m_targetx = px - m_keepfromplayerx - 20;
			}else{
				m_targetx = px + m_keepfromplayerx + 20;
			}
		}else{
			if(map.closetomoveleft(getX())){
				m_targetx = px + m_keepfromplayerx + 20;
			}else{
				m_targetx = px - m_keepfromplayerx - 20;
			}
		}

		if(facingy){	
			m_targety = py + m_keepfromplayery + 20;
		}else{
			m_targety = py - m_keepfromplayery - 20;
		}
		m_targetx = map.x_rangeinmap(m_targetx);
		m_targety = map.y_rangeinmap(m_targety);

		setEnemyState(E_RUNBACK);
	}
	
	/**
	 * Facing is reused as the vertical direction here. FACING_UP moves up and FACING_DOWN moves down
	 * in the joker's up-down walk.
	 */
	protected void startupdown(boolean facingy){									// 随机上下走动			
		
		// Only the state and flag are set here; the routines that handle m_walkingupdown recompute
		// the target each tick.
		setEnemyState(E_WALKING);		
		m_walkingupdown = true;
		
		if(facingy){
			
			setFacing(Key.FACING_UP);
		}else{
			
			setFacing(Key.FACING_DOWN);
		}
	}
	

	/**
	 * Rogue type 2 behaviour. An in-range rogue standing or walking attacks on a randRatio(40)
	 * roll; standing rogues return to the playfield, escape when crowded, approach from beyond 100
	 * px, and otherwise mostly cross.
	 */
	protected void updaterogues_cross(Map map, int px, int py, int dist, int distx, int disty, boolean facingx, boolean facingy){
		try{
			int rand 		= 0;
			int keepdist 	= 100;
				
			if(fittoattack(distx, disty) && (m_state == E_STANDING || m_state == E_WALKING) && MathTool.randRatio(40)){	
				setEnemyState(E_ATTACK);
				return;
			}
			if(m_state == E_STANDING){
				
				loopAnimation();
		
				// A rogue outside moveleft..moveright walks back toward the player before anything
				// else.
				if(getX() < map.moveleft || getX() > map.moveright){
					startgotoplayer(map, px, py, facingx, facingy);
					return;
				}
				
				if(fittoescape(distx, disty) ){
					// When crowded, a failed randRatio(70) roll leaves the rogue standing this
					// tick without trying any other move.
					if(!MathTool.randRatio(70)){
						return;
					}
					startescape(map, px, py, facingx, facingy);
					return;
				}
				
				if(dist > keepdist ){
					startgotoplayer(map, px, py, facingx, facingy);
					return;
				}
		
				// Per-tick random nudge: rand up to 5 starts an approach, up to 20 a cross; the
				// timed roll below can still overwrite that choice in the same tick.
				rand = MathTool.getRandom(100);
				
				if(rand <= 5){
					startgotoAttack(map, disty, px, py, facingx, facingy);
				}else if(rand <= 20){
					startcross(map, disty, px, py, facingx, facingy);
				}
				
				// After getRogueStandTime (5000 ms for this type) a second roll goes up to 15 for
				// an approach, up to 70 for a cross, and otherwise restarts the wait.
				if(Utility.GetTime() - m_stateTime > getRogueStandTime()){
					rand = MathTool.getRandom(100);
					if(rand <= 15){
						startgotoAttack(map, disty, px, py, facingx, facingy);
					}else if(rand <= 70){
						startcross(map, disty, px, py, facingx, facingy);
					}else{
						m_stateTime	= Utility.GetTime();
					}
				}
				return;													

			}else if(m_state == E_WALKING){
																								
				loopAnimation();

				if(m_cross){
					if(CrossToTarget()){
						if(fittoattack(distx, disty)){
							setEnemyState(E_ATTACK);
						}else{
							setEnemyState(E_STANDING);
						}
						m_cross = false;
					}
					return;
				}

				int speedx = 0;
				int speedy = 0;
				// An approach runs at double speed; a walk toward the player uses normal speed.
				if(m_gotoattack){
					speedx = m_walkingSpeedX << 1;
					speedy = m_walkingSpeedY << 1;
				}else{
					speedx = m_walkingSpeedX;
					speedy = m_walkingSpeedY;
				}

				// moveTo reports whether movement toward the target is possible this tick and
				// moveToPoint reports arrival; a blocked walk clears its flag and stands.
				boolean canmove = moveTo(m_targetx, m_targety, speedx, speedy);
				if(canmove){
					if(moveToPoint(m_targetx, m_targety, speedx, speedy)){
						if(m_gotoattack){
							if(fittoattack(distx, disty)){
								setEnemyState(E_ATTACK);
							}else{
								setEnemyState(E_STANDING);
							}
							m_gotoattack = false;
							return;
						}else if(m_gotoplayer){
							setEnemyState(E_STANDING);
							m_gotoplayer = false;
							return;
						}
					}
				}else{
					setEnemyState(E_STANDING);
					if(m_gotoattack){
						m_gotoattack		= false;
						return;
					}else if(m_gotoplayer){
						m_gotoplayer		= false;
						return;
					}

				}
				return;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	

	/**
	 * Rogue type 3 behaviour: attacks in range on randRatio(90), rarely escapes (randRatio(10)),
	 * and after 300 ms standing chooses an approach for rand up to 50 or a cross for rand up to
	 * 80; it walks at normal speed even when approaching.
	 */
	protected void updaterogues_crazy(Map map, int px, int py, int dist, int distx, int disty, boolean facingx, boolean facingy){
		try{
			// Adds 1 to m_stateTime on every call before the timing test below.
			m_stateTime++;
			int rand 		= 0;	
			int keepdist 	= 100;
				
			if(fittoattack(distx, disty) && (m_state == E_STANDING || m_state == E_WALKING) && MathTool.randRatio(90)){	
				setEnemyState(E_ATTACK);
				return;
			}
			if(m_state == E_STANDING){							
																							
				loopAnimation();

				if(getX() < map.moveleft || getX() > map.moveright){
					startgotoplayer(map, px, py, facingx, facingy);
					return;
				}
				
				if(fittoescape(distx, disty) ){
					if(!MathTool.randRatio(10)){
						return;
					}
					startescape(map, px, py, facingx, facingy);
					return;
				}
				
				if(dist > keepdist ){
					startgotoplayer(map, px, py, facingx, facingy);
					return;
				}
		
				
				if(Utility.GetTime() - m_stateTime > 300){
					rand = MathTool.getRandom(100);
					if(rand <= 50){
						startgotoAttack(map, disty, px, py, facingx, facingy);
					}else if(rand <= 80){
						startcross(map, disty, px, py, facingx, facingy);
					}else{
						m_stateTime	= Utility.GetTime();
					}																			
				}

				return;
			}else if(m_state == E_WALKING){							

				loopAnimation();

				if(m_cross){
					if(CrossToTarget()){
						if(fittoattack(distx, disty)){
							setEnemyState(E_ATTACK);
						}else{
							setEnemyState(E_STANDING);
						}
						m_cross = false;
					}
					return;
				}


				boolean canmove = moveTo(m_targetx, m_targety, m_walkingSpeedX, m_walkingSpeedY);
				if(canmove){
					if(moveToPoint(m_targetx, m_targety, m_walkingSpeedX, m_walkingSpeedY)){
						if(m_gotoattack){
							if(fittoattack(distx, disty)){
								setEnemyState(E_ATTACK);
							}else{
								setEnemyState(E_STANDING);
							}
							m_gotoattack = false;
							return;
						}else if(m_gotoplayer){
							setEnemyState(E_STANDING);
							m_gotoplayer = false;
							return;
						}
					}
				}else{
					setEnemyState(E_STANDING);
					if(m_gotoattack){
						
						m_gotoattack			= false;
						return;
					}else if(m_gotoplayer){
						m_gotoplayer		= false;
						return;
					}

				}
				return;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	

	/**
	 * Rogue type 1 behaviour: rare in-range attacks (randRatio(5)), escapes at getRogueEscapeRate,
	 * and at a distance over 100 px picks up-down walking, approach or cross from one roll.
	 */
	protected void updaterogues_normal(Map map, int px, int py, int dist, int distx, int disty, boolean facingx, boolean facingy){
		try{
			int rand 		= 0;	
			int keepdist 	= 100;
				
			if(fittoattack(distx, disty) && (m_state == E_STANDING || m_state == E_WALKING) && MathTool.randRatio(5)){	
				setEnemyState(E_ATTACK);
				return;
			}
			if(m_state == E_STANDING){							

				loopAnimation();
				
				if(fittoescape(distx, disty) && MathTool.randRatio(getRogueEscapeRate())){
					startescape(map, px, py, facingx, facingy);
					return;
				}
		
				if(getX() < map.moveleft || getX() > map.moveright){
					startgotoplayer(map, px, py, facingx, facingy);
					return;
				}
				
				if(dist > keepdist ){
					rand = MathTool.getRandom(100);
					if(rand <= 5){
						startupdown(facingy);
					}else if(rand <= 20){
						startgotoplayer(map, px, py, facingx, facingy);
					}else if(rand <= 25){
						startcross(map, disty, px, py, facingx, facingy);
					}
					return;
				}
		
				// Within 100 px a successful randRatio(3) roll makes the rogue retreat; otherwise,
				// after the stand time, the rate tables decide. For type 1, rand up to 40
				// approaches, up to 70 crosses, and higher values restart the wait.
				if(!MathTool.randRatio(3)){	
					if(Utility.GetTime() - m_stateTime > getRogueStandTime()){
						rand = MathTool.getRandom(100);
						int crossrate = getRogueCrossRate();
						int toaprate = getRogueToAppRate();
						if(rand <= toaprate){
							startgotoAttack(map, disty, px, py, facingx, facingy);
						}else if(rand <= crossrate + toaprate){
							startcross(map, disty, px, py, facingx, facingy);
						}else{
							m_stateTime	= Utility.GetTime();			
						}
					}
				
					return;
				}
				startescape(map, px, py, facingx, facingy);
				return;

			}else if(m_state == E_WALKING){							

				loopAnimation();

				if(m_cross){
					if(CrossToTarget()){
						if(fittoattack(distx, disty)){
							setEnemyState(E_ATTACK);
						}else{
							setEnemyState(E_STANDING);
						}
						m_cross = false;
					}
					return;
				}

				if(m_walkingupdown){
					
					// The up-down walk keeps the current x and re-targets the player's current row
					// every tick, so it follows the player vertically.
					m_targetx		= getX();
					m_targety		= py;
					boolean canmove = moveTo(m_targetx, m_targety, m_walkingSpeedX, m_walkingSpeedY);
					if(canmove){
						if(moveToPoint(m_targetx, m_targety, m_walkingSpeedX, m_walkingSpeedY)){
							// On reaching the row, rand up to 3 approaches, up to 6 crosses,
							// otherwise it stands.
							rand = MathTool.getRandom(100);
							if(rand <= 3){
								startgotoAttack(map, disty, px, py, facingx, facingy);
							}else if(rand <= 6){
								startcross(map, disty, px, py, facingx, facingy);
							}else{
								setEnemyState(E_STANDING);
							}
							m_walkingupdown	= false;
						}
					}else{
						setEnemyState(E_STANDING);
						if(m_walkingupdown){
							m_walkingupdown	= false;
						}
					}
					return;
				}


				boolean canmove = moveTo(m_targetx, m_targety, m_walkingSpeedX, m_walkingSpeedY);
				if(canmove){
					if(moveToPoint(m_targetx, m_targety, m_walkingSpeedX, m_walkingSpeedY)){
						if(m_gotoattack){
							if(fittoattack(distx, disty)){
								setEnemyState(E_ATTACK);
							}else{
								setEnemyState(E_STANDING);
							}
							m_gotoattack = false;
							return;
						}else if(m_gotoplayer){
							setEnemyState(E_STANDING);
							m_gotoplayer = false;
							return;
						}
					}
				}else{
					setEnemyState(E_STANDING);
					if(m_gotoattack){
						
						m_gotoattack			= false;
						return;
					}else if(m_gotoplayer){
						m_gotoplayer		= false;
						return;
					}
					
				}
				return;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Rogue type 0 behaviour, the least aggressive: attacks in range only on randRatio(2), never
	 * crosses from standing, and approaches only when rand is within getRogueToAppRate (5).
	 */
	protected void updaterogues_logy(Map map, int px, int py, int dist, int distx, int disty, boolean facingx, boolean facingy){
		try{
			int rand 		= 0;	
			int keepdist 	= 100;
				
			if(fittoattack(distx, disty) && (m_state == E_STANDING || m_state == E_WALKING) && MathTool.randRatio(2)){	
				setEnemyState(E_ATTACK);
				return;
			}
			if(m_state == E_STANDING){							

				loopAnimation();
				
				if(fittoescape(distx, disty) && MathTool.randRatio(getRogueEscapeRate())){
					startescape(map, px, py, facingx, facingy);
					return;
				}
		
				if(getX() < map.moveleft || getX() > map.moveright){
					startgotoplayer(map, px, py, facingx, facingy);
					return;
				}
				
				// Beyond 100 px, rand up to 20 walks toward the player and up to 40 starts an
				// up-down walk; higher values keep standing.
				if(dist > keepdist ){	
					rand = MathTool.getRandom(100);
					if(rand <= 20){
						startgotoplayer(map, px, py, facingx, facingy);
					}else if(rand <= 40){
						startupdown(facingy);
					}
					return;
				}
		
				if(!MathTool.randRatio(3)){	
					if(Utility.GetTime() - m_stateTime > getRogueStandTime()){
						rand = MathTool.getRandom(100);
						int toaprate = getRogueToAppRate();
						if(rand <= toaprate){
							startgotoAttack(map, disty, px, py, facingx, facingy);
						}else{
							m_stateTime	= Utility.GetTime();	
						}
					}
				
					return;
				}
				startescape(map, px, py, facingx, facingy);
				return;

			}else if(m_state == E_WALKING){							

				loopAnimation();

				if(m_walkingupdown){
					
					m_targetx		= getX();
					m_targety		= py;
					boolean canmove = moveTo(m_targetx, m_targety, m_walkingSpeedX, m_walkingSpeedY);
					if(canmove){
						if(moveToPoint(m_targetx, m_targety, m_walkingSpeedX, m_walkingSpeedY)){
							rand = MathTool.getRandom(100);
							if(rand <= 3){
								startgotoAttack(map, disty, px, py, facingx, facingy);
							}else{
								setEnemyState(E_STANDING);
							}
							
							m_walkingupdown	= false;
						}
					}else{
						setEnemyState(E_STANDING);
						if(m_walkingupdown){
							m_walkingupdown	= false;
						}
					}
					return;
				}


				boolean canmove = moveTo(m_targetx, m_targety, m_walkingSpeedX, m_walkingSpeedY);
				if(canmove){
					if(moveToPoint(m_targetx, m_targety, m_walkingSpeedX, m_walkingSpeedY)){
						if(m_gotoattack){
							if(fittoattack(distx, disty)){
								setEnemyState(E_ATTACK);
							}else{
								setEnemyState(E_STANDING);
							}
							m_gotoattack = false;
							return;
						}else if(m_gotoplayer){
							setEnemyState(E_STANDING);
							m_gotoplayer = false;
							return;
						}
					}
				}else{
					setEnemyState(E_STANDING);
					if(m_gotoattack){
						
						m_gotoattack			= false;
						return;
					}else if(m_gotoplayer){
						m_gotoplayer		= false;
						return;
					}
					
				}
				return;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Fatman behaviour. Within 120 px and at least 50 px away horizontally it may wind up a lunge,
	 * capturing the angle to the player; closer than 50 px it may retreat. Standing and walking
	 * then run as for rogues, with crosses favoured and the wind-up state replacing a direct
	 * attack.
	 */
	protected void updatefatmans(Map map, int px, int py, int dist, int distx, int disty, boolean facingx, boolean facingy){

		int rand 		= 0;
		int keepdist 	= 120;
		if(dist <= 120){
		
			if(distx >= 50){
				if((m_state == E_STANDING || m_state == E_WALKING) && MathTool.randRatio(7)){
					setEnemyState(EFAT_ATTACKWAITING);	
					m_attackangle = MathTool.getAngle(m_positionX, m_positionY, px, py);
					return;
				}
			}else{
				// This escape roll does not return, so the standing or walking logic below still
				// runs in the same tick.
				if(MathTool.randRatio(20)){
					startescape(map, px, py, facingx, facingy);
				}
			}
		}
		if(m_state == E_STANDING){								// 敌人随机发呆

			loopAnimation();
	
			if(getX() < map.moveleft || getX() > map.moveright){
				startgotoplayer(map, px, py, facingx, facingy);
				return;
			}
			
			if(fittoescape(distx, disty) ){
				if(MathTool.randRatio(20)){
					startescape(map, px, py, facingx, facingy);	
					return;
				}
			}else if(dist >= keepdist ){
				startgotoplayer(map, px, py, facingx, facingy);
			}else if(Utility.GetTime() - m_stateTime >= 1500){		// 在一定范围内 随机行为 起码时间保证
				rand = MathTool.getRandom(100);

				if(rand <= 15){
					startgotoAttack(map, disty, px, py, facingx, facingy);
				}else if(rand <= 60){	
					startcross(map, disty, px, py, facingx, facingy);
				}else{						
					m_stateTime	= Utility.GetTime();
				}
			}else{
				if(MathTool.randRatio(20)){
					startcross(map, disty, px, py, facingx, facingy);
				}
			}

		}else if(m_state == E_WALKING){
																								
			loopAnimation();
			
			if(fittoescape(distx, disty) && MathTool.randRatio(5)){
				startescape(map, px, py, facingx, facingy);			
				return;
			}

			if(m_cross){
				if(CrossToTarget()){
					// Arriving from a cross or approach, the fatman winds up only if still 50 to
					// 120 px off and a randRatio(30) roll succeeds.
					if(dist <= 120 && distx >= 50 && MathTool.randRatio(30)){
						m_attackangle = MathTool.getAngle(m_positionX, m_positionY, px, py);
						setEnemyState(EFAT_ATTACKWAITING);
					}else{
						setEnemyState(E_STANDING);
					}
					m_cross = false;
				}

			}else{

				boolean canmove = moveTo(m_targetx, m_targety, m_walkingSpeedX, m_walkingSpeedY);
				

				if(canmove){
					
					if(moveToPoint(m_targetx, m_targety, m_walkingSpeedX, m_walkingSpeedY)){
						if(m_gotoattack){
							if(dist <= 120 && distx >= 50 && MathTool.randRatio(30)){
								setEnemyState(EFAT_ATTACKWAITING);
								
								m_attackangle = MathTool.getAngle(m_positionX, m_positionY, px, py);
							}else{
								setEnemyState(E_STANDING);
							}
							m_gotoattack = false;
						}else if(m_gotoplayer){
							setEnemyState(E_STANDING);
							m_gotoplayer	= false;
						}
					}
				}else{
					setEnemyState(E_STANDING);
					if(m_gotoattack){
						m_gotoattack		= false;
					}else if(m_gotoplayer){
						m_gotoplayer	= false;
					}
					
				}
			}
		}
	}

	/**
	 * Bitch behaviour with its own ranges: attack at 30 to 120 px horizontally within 20 rows,
	 * escape within 50 px and 15 rows. The bands overlap between 30 and 50 px, where either can
	 * fire.
	 */
	protected void updatebitchs(Map map, int px, int py, int dist, int distx, int disty, boolean facingx, boolean facingy){

		int rand 		= 0;	
		int keepdist 	= 120;
		
		boolean fitattack	= distx >= 30 && distx <= 120 && disty <= 20;
		boolean fitescape	= distx <= 50 && disty <= 15;
		
		// The attack roll runs in every state this routine sees, before the standing and walking
		// logic.
		if(fitattack && MathTool.randRatio(10)){
			bitchattack();
			return;
		}
		
		if(m_state == E_STANDING){							

			loopAnimation();
			
			if(getX() < map.moveleft || getX() > map.moveright){
				startgotoplayer(map, px, py, facingx, facingy);
				return;
			}
			
			if(fitescape){
				if(MathTool.randRatio(70)){
					startescape(map, px, py, facingx, facingy);
					return;
				}
			}else if(distx >= 160){	
				startgotoplayer(map, px, py, facingx, facingy);
			}else if(distx >= 120){	
				if(MathTool.randRatio(12)){
					startupdown(facingy);
				}
			}else if(Utility.GetTime() - m_stateTime >= 1500){
				rand = MathTool.getRandom(100);
				if(rand <= 5){
					setEnemyState(E_ATTACK);
				}else if(rand <= 15){
					startgotoAttack(map, disty, px, py, facingx, facingy);
				}else if(rand <= 20){
					startescape(map, px, py, facingx, facingy);
				}else{
					
					m_stateTime	= Utility.GetTime();
				}
			}

		}else if(m_state == E_WALKING){

			loopAnimation();

			if(fitescape && MathTool.randRatio(40)){
				startescape(map, px, py, facingx, facingy);
				return;
			}

			if(m_walkingupdown){									
				
				m_targetx		= getX();
				m_targety		= py;
				boolean canmove = moveTo(m_targetx, m_targety, m_walkingSpeedX, m_walkingSpeedY);
				if(canmove){
					if(moveToPoint(m_targetx, m_targety, m_walkingSpeedX, m_walkingSpeedY)){	
						rand = MathTool.getRandom(100);
						if(rand <= 30){
							startgotoAttack(map, disty, px, py, facingx, facingy);
						}else{
							setEnemyState(E_STANDING);
						}
						m_walkingupdown	= false;
					}
					
				}else{
					setEnemyState(E_STANDING);
					if(m_walkingupdown){
						m_walkingupdown	= false;
					}
				}
			}else{

				boolean canmove = moveTo(m_targetx, m_targety, m_walkingSpeedX, m_walkingSpeedY);

				if(canmove){
					if(moveToPoint(m_targetx, m_targety, m_walkingSpeedX, m_walkingSpeedY)){
						if(m_gotoattack){
							// On arrival from an approach it attacks on randRatio(80) when in
							// attack range; in escape range a failed randRatio(40) roll still
							// clears the approach flag but leaves the state unchanged.
							if(fitattack && MathTool.randRatio(80)){
								bitchattack();
							}else if(fitescape){
								if(MathTool.randRatio(40)){
									startescape(map, px, py, facingx, facingy);
									return;
								}
							}else{
								setEnemyState(E_STANDING);
							}
							
							m_gotoattack = false;
						}else if(m_gotoplayer){
							setEnemyState(E_STANDING);
							m_gotoplayer	= false;
						}
					}
				}else{
					setEnemyState(E_STANDING);
					if(m_gotoattack){
						m_gotoattack		= false;
					}else if(m_gotoplayer){
						m_gotoplayer	= false;
					}
					
				}
			}
		}
	}

	/**
	 * Motoman charge cycle. Standing, it aims and starts up to three charges, counted in
	 * m_attackloop; after the third it enters a 2000 ms footsie with m_gotoattack set. While
	 * charging it moves at four times walking speed along x and twice along y, hitting the player
	 * on contact, and on arrival it hides until it reappears.
	 */
	protected void updatemotoman(Controllable player, Map map, int px, int py, int disty, boolean facingx, int viewleft, int viewright){
		
		int speedx = m_walkingSpeedX << 2;
		int speedy = m_walkingSpeedY << 1;
		
		if(m_state == E_STANDING){								
			loopAnimation();
			if(m_attackloop < 3){
				
				aimplayer_motoman(map, py);
				m_attackloop++;
			}else{
				setEnemyState(EMOTO_FOOTSIE);
				m_kotime= 2000;
				m_gotoattack = true;
			}

		}else if(m_state == E_WALKING || m_state == E_ATTACK){							
																								
			loopAnimation();
			
			// On reappearing after 3000 ms its x is clamped to the visible edge it charged past;
			// after three charges it comes back on the player's row, before that on a random row
			// between map.moveup and map.movedown.
			if(m_gotoplayer){
				if(Utility.GetTime() - mototime >= 3000){
					m_gotoplayer = false;
					
					if(m_targetx > viewright){
						setPositionX(viewright);
					}
					if(m_targetx < viewleft){
						setPositionX(viewleft);
					}
					if(m_attackloop >= 3){			//	最后三波竖直位置为玩家所在
						setPositionY(py);
					}else{
						int inity = MathTool.getRandom(map.moveup, map.movedown);
						setPositionY(inity);
					}
					
					setFacingTo(player);
					setEnemyState(E_STANDING);
				}
			}else{
				
				attack(this, player, facingx, disty);
				moveTo(m_targetx, m_targety, speedx, speedy);
				if(moveToPoint(m_targetx, m_targety, speedx, speedy)){
					startwaitingformoto();
				}
			}
		}
	}
	
	
	/**
	 * Starts the motoman's hidden wait; invincibility() and render treat the motoman as absent
	 * while m_gotoplayer is set.
	 */
	protected void startwaitingformoto(){
		
		mototime		= Utility.GetTime();
		m_gotoplayer	= true;
	}
	
	/**
	 * Joker boss behaviour. In attack range it may start melee or retreat; standing, it chains
	 * random rolls over retreat, up-down patrols, approaches, grenade attacks and idle laughs;
	 * walking, it either patrols vertically with chances to throw, or approaches at double speed.
	 */
	protected void updatejokerboss(Controllable player, Map map, int px, int py, int dist, int distx, int disty, boolean facingx, boolean facingy){

		int keepdist 	= 100;

		if(fittoattack(distx, disty)){
			if(MathTool.randRatio(20)){
				jokerstartattack(0);
				return;
			}
			else if(MathTool.randRatio(8)){
				startescape(map, px, py, facingx, facingy);
				return;
			}
		}
		if(m_state == E_STANDING){

			loopAnimation();
			
			// A boss outside the horizontal playfield heads back through startgotoAttack.
			if(getX() < map.moveleft || getX() > map.moveright){
				startgotoAttack(map, disty, px, py, facingx, facingy);
				return;
			}
			
			if(fittoescape(distx, disty)){
				
				if(MathTool.randRatio(15)){
					
					startescape(map, px, py, facingx, facingy);
					return;
				}
			}else{
	
				if(dist > keepdist ){
					if(MathTool.randRatio(20)){
						startupdown(facingy);
						return;
					}	
				}else{
					
					if(MathTool.randRatio(10)){
						startupdown(facingy);
						return;
					}
				}

				if(MathTool.randRatio(10)){
					startgotoAttack(map, disty, px, py, facingx, facingy);
				}else {
					if(MathTool.randRatio(6)){
						startescape(map, px, py, facingx, facingy);
						return;
					}else if(MathTool.randRatio(10)){
						// Grenade attacks clear m_walkingupdown so a later walking state does not
						// resume the patrol.
						jokerstartattack(2);
						m_walkingupdown	= false;
					}
					else if(MathTool.randRatio(10)){
						jokerstartattack(1);
						m_walkingupdown	= false;
					}
					else if(MathTool.randRatio(6)){
						jokerstartattack(4);
						m_walkingupdown	= false;
					}
				}
				if(MathTool.randRatio(20)){
					// Switches to a random joker idle state by value, from EJOKER_LAUGH1 to
					// EJOKER_FOOTSIE.
					byte next = (byte)MathTool.getRandom(EJOKER_LAUGH1, EJOKER_FOOTSIE);
					setEnemyState(next);
					
					return;
				}
				if(MathTool.randRatio(20)){
					startgotoAttack(map, disty, px, py, facingx, facingy);
				}
			}

		}else if(m_state == E_WALKING){							
																								
			loopAnimation();
			
			if(fittoescape(distx, disty) && MathTool.randRatio(4)){
				startescape(map, px, py, facingx, facingy);
				return;
			}
			
			if(m_walkingupdown){

				// The patrol reverses at map.moveup and map.movedown, moving m_walkingSpeedY per
				// tick.
				if(getFacing() == Key.FACING_UP){
					if(m_positionY > map.moveup){
						m_positionY	-= m_walkingSpeedY;
					}else{
						setFacing(Key.FACING_DOWN);
					}
				}else if(getFacing() == Key.FACING_DOWN){
					if(m_positionY < map.movedown){
						m_positionY	+= m_walkingSpeedY;
					}else{
						setFacing(Key.FACING_UP);
					}
				}
				if(MathTool.randRatio(10)){		
					startgotoAttack(map, disty, px, py, facingx, facingy);
					m_walkingupdown	= false;
				}else if(disty < 5){
					if(MathTool.randRatio(20)){
						jokerstartattack(3);
						m_walkingupdown	= false;
					}
				}
				else if(MathTool.randRatio(10)){
					jokerstartattack(2);
					m_walkingupdown	= false;
				}
				else if(MathTool.randRatio(10)){
					jokerstartattack(4);
					m_walkingupdown	= false;
				}
				
			}else if(m_gotoattack){
				
				boolean canmove = moveTo(m_targetx, m_targety, m_walkingSpeedX << 1, m_walkingSpeedY << 1);
				if(canmove){
					if(moveToPoint(m_targetx, m_targety, m_walkingSpeedX << 1, m_walkingSpeedY << 1)){
						if(m_gotoattack){
							if(fittoattack(distx, disty)){
								jokerstartattack(0);
								m_attackangle = MathTool.getAngle(m_positionX, m_positionY, player.getX(), player.getY());
							}else{
								setEnemyState(E_STANDING);
							}
							m_gotoattack = false;
						}
					}
				}else{
					setEnemyState(E_STANDING);
					if(m_gotoattack){
						m_gotoattack		= false;
					}
				}
			}
		}
	}
	
	/**
	 * Mission 0 disallows attack types 1 and 2, and the call then changes nothing. Type 2 repeats
	 * getRandom(2, 5) times and every other type plays once.
	 */
	protected void jokerstartattack(int _type){
		if(MainCanvas.missionid == 0 && (_type == 1 || _type == 2)){
			return;
		}
		m_attacktype = _type;
		if(m_attacktype == 2){
			m_attackloop = MathTool.getRandom(2, 5);
		}else{
			m_attackloop = 1;
		}
		setEnemyState(E_ATTACK);
	}
	
	/**
	 * Rand up to 80 picks the normal attack, higher values the quick attack.
	 */
	public void bitchattack(){		
		int rand = MathTool.getRandom(100);
		if(rand <= 80){
			setEnemyState(E_ATTACK);
		}else{

			setEnemyState(EBITCH_QUICKATTACK);
		}
	}
	
	/**
	 * Runs once per tick during the joker's attack. Type 0 is melee through attack(); types 1 to 4
	 * spawn Bombs on the animation's second-to-last frame at the joker's position and facing.
	 * Types 1 and 2 pick bomb kind 1 when the joker is more than 20 px inside both vertical bounds
	 * and kind 5 otherwise.
	 */
	protected void jokerattack(Map map, Controllable player, int nowframe, boolean facing, int disty){

		AniManager ani_man = getAniManager();
		int framenum = ani_man.getFrameNum();
		int rand = 0;
		switch(m_attacktype){
			case 0:	
				attack(this, player, facing, disty);
				break;
			case 1:	
				if(nowframe == framenum - 2){
					// Type 1 throws a burst of getRandom(2, 5) grenades at once.
					rand = MathTool.getRandom(2, 5);
					int i = 0;
					boolean angleav = false;
					Bombs temp_bomb	= null;
					if(getY() > map.moveup + 20 && getY() < map.movedown - 20){
						angleav = true;
					}
					for(i = 0;i < rand;i++){
						if(angleav){
							temp_bomb	= new Bombs(m_scene, m_scene.ani_grenade,getX(),getY(),(byte)1, facing);
						}else{
							temp_bomb	= new Bombs(m_scene, m_scene.ani_grenade,getX(),getY(),(byte)5, facing);
						}
						m_scene.settolist(temp_bomb);
					}
				}
				break;
				
			case 2:			
				if(nowframe == framenum - 2){
					boolean angleav = false;
					Bombs temp_bomb	= null;
					if(getY() > map.moveup + 20 && getY() < map.movedown - 20){
						angleav = true;
					}
					if(angleav){
						temp_bomb	= new Bombs(m_scene, m_scene.ani_grenade,getX(),getY(),(byte)1, facing);
					}else{
						temp_bomb	= new Bombs(m_scene, m_scene.ani_grenade,getX(),getY(),(byte)5, facing);
					}
					m_scene.settolist(temp_bomb);
				}
				break;
			case 3:			
				if(nowframe == framenum - 2){
					Bombs temp_bomb	= new Bombs(m_scene, m_scene.ani_grenade,getX(),getY(),(byte)3, facing);
					m_scene.settolist(temp_bomb);				
				}
				break;
				
			case 4:		
				if(nowframe == framenum - 2){
					Bombs temp_bomb	= new Bombs(m_scene, m_scene.ani_grenade,getX(),getY(),(byte)4, facing);
					m_scene.settolist(temp_bomb);				
				}
				break;
		}
	}

	/**
	 * Returns true when a fatman blocks: from standing or walking a randRatio(30) roll enters
	 * EFAT_DEF, and while already in EFAT_DEF every check blocks. Other types and states return
	 * false.
	 */
	protected boolean fatmandefend(){	// 胖子防守且成功抵挡
		
		if(m_objectType == HT_FATMAN){
			if(m_state == E_STANDING || m_state == E_WALKING){
				if(MathTool.randRatio(30)){
					setEnemyState(EFAT_DEF);
					return true;
				}
			}else if(m_state == EFAT_DEF){
				return true;
			}
		}
		return false;
	}
	

	/**
	 * Returns true only after all three legs are done. Each leg advances when moveToPoint reports
	 * arrival. A blocked leg sends the next update to the default branch, which ends the cross.
	 */
	protected boolean CrossToTarget(){
		
		// go is only set inside cases 0 to 2, so in the default case it is still false and the
		// cross always ends there.
		boolean go = false;												// 是否也停止走动
		switch(crossStep){
			case 0:
				if(moveToPoint(m_positionX, m_crossy, m_walkingSpeedX, m_walkingSpeedY)){
					
					crossStep++;
				}else{
					// When the leg is not finished, moveTo takes a step; if it reports it cannot
					// move, crossStep becomes -1 and the next call ends the cross.
					go = moveTo(m_positionX, m_crossy, m_walkingSpeedX, m_walkingSpeedY);
					if(!go) crossStep = -1;
				}
				return false;
			case 1:
				if(moveToPoint(m_targetx, m_crossy, m_walkingSpeedX, m_walkingSpeedY)){
					
					crossStep++;
				}else{
					go = moveTo(m_targetx, m_crossy, m_walkingSpeedX, m_walkingSpeedY);
					if(!go) crossStep = -1;
				}
				return false;
			case 2:
				if(moveToPoint(m_targetx, m_targety, m_walkingSpeedX, m_walkingSpeedY)){
					
					crossStep++;
				}else{
					go = moveTo(m_targetx, m_targety, m_walkingSpeedX, m_walkingSpeedY);
					if(!go) crossStep = -1;
				}
				return false;
			case 3:
				return true;
			default:
				if(!go){
					setEnemyState(E_STANDING);
					m_cross = false;
				}
				return false;
		}
	}
	
	/**
	 * Repeating the current state is ignored, except E_HITTED and EMOTO_FOOTSIE, which are applied
	 * again. Being hit or knocked down wakes the enemy, and m_laststate keeps the state from
	 * before the first hit so repeated hits do not overwrite it.
	 */
	protected void setEnemyState(byte _state){
		try{
			if(m_state == _state && m_state != E_HITTED && m_state != EMOTO_FOOTSIE){
				return;
			}
			if( _state == E_HITTED || (_state == E_HITTEDDOWN && m_objectType != HT_MOTOMAN)){
				needupdate	= true;
			}
			
			if(m_state != E_HITTED && _state == E_HITTED){
				m_laststate = m_state;
			}
			
			super.setObjectState(_state);

			if(m_state == E_MOVEOUT){
				
				getAniManager().set_indexAnimate(E_WALKING);
			}else if(m_state == EFAT_ATTACKWAITING){
				getAniManager().set_indexAnimate(9);
			}else if(m_state == EMOTO_BOMB){
				getAniManager().set_indexAnimate(E_HITTED);
			}
			else{
				
				getAniManager().set_indexAnimate(_state);
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	
	

	/**
	 * Only rogues store a subtype; for other types the call has no effect.
	 */
	protected void setroguetype(byte type){
		
		if(getObjectType() == HT_ROGUE){
			m_roguetype = type;
		}
	}
	
	/**
	 * Non-rogues report -1, which matches none of the rogue routines in update.
	 */
	protected byte getroguetype(){
		if(getObjectType() == HT_ROGUE){
			return m_roguetype;
		}
		return -1;
	}
	
	///////////////////////////////////////////Rogue/////////////////////////////////////////////
	
	protected int getRogueToAppRate(){											//出现几率  与扎人几率 综合比对      不可超过 100
		
		// Chance bound for an approach, compared against a getRandom(100) roll; for type 3 rand up
		// to 80 approaches.
		switch(m_roguetype){
			case 0:
				return 5;
			case 1:
				return 40;
			case 2:
				return 20;
			case 3:
				return 80;
			default:
				return 50;			
		}
	}
	
	/**
	 * Cross chance, added to the approach rate so the two bands stack: type 2 gives 20 then 80,
	 * leaving rand above 80 to restart the wait.
	 */
	protected int getRogueCrossRate(){											// 左右偏移几率   与出现几率  综合比对     不可超过 100
		
		switch(m_roguetype){
			case 0:
				return 2;
			case 1:
				return 30;
			case 2:
				return 60;
			case 3:
				return 10;
			default:
				return 50;			
		}
		
	}
	
	/**
	 * Minimum stand time in ms before the timed roll in the rogue routines; type 3 acts after 1000
	 * ms, the others after 5000.
	 */
	protected int getRogueStandTime(){											// 最少几秒随机行动
		
		switch(m_roguetype){
			case 0:
				return 5000;
			case 1:
				return 5000;
			case 2:
				return 5000;
			case 3:
				return 1000;
			default:
				return 5000;			
		}
	}
	
	/**
	 * Argument to randRatio for escaping when the player is too close.
	 */
	protected int getRogueEscapeRate(){											// 逃跑几率

		switch(m_roguetype){
			case 0:
				return 10;
			case 1:
				return 20;
			case 2:
				return 40;
			case 3:
				return 10;
			default:
				return 10;			
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////
	protected boolean fittoattack(int _distx, int _disty){
		// In attack range when distx lies between half the standoff and one and a half standoffs
		// and the rows differ by at most 10; keepx 60 gives 30 to 90.
		int halfx = m_keepfromplayerx >> 1;
		return _distx >= halfx && _distx <= (m_keepfromplayerx + halfx) && _disty <= 10;
	}
	
	protected boolean fittoescape(int _distx, int _disty){
		// Too close when distx is at most half the standoff, under the same 10-row limit; the
		// boundary distx equal to half the standoff satisfies both this and fittoattack.
		int halfx = m_keepfromplayerx >> 1;
		return _distx <= halfx && _disty <= 10;
	}

	/**
	 * Weapon-only variant of attack: uses the weapon's attack box, effect, damage and knockdown,
	 * requires rows within 10, and also advances the weapon's m_state by one on each hit.
	 */
	protected void rogueattack(Controllable player, boolean facing, int disty){

		if(player.canbeattack()){
			
			boolean canattack = m_weapon.getAniManager().get_cBoxAtt_w() != 0 && m_weapon.getAniManager().get_cBoxAtt_h() != 0; 
		
			if(canattack){
				int[] attackrect	= m_weapon.getAttackBox();
				int[] hitrect		= player.getHittedBox();
				
				boolean attack	= MainCanvas.collision(attackrect, hitrect);
				if(attack && disty < 10){
					
					// The hit effect is placed at the centre of the attack box, from its x, y,
					// width and height.
					int ex			= attackrect[0] + (attackrect[2] >> 1);
					int ey			= attackrect[1] + (attackrect[3] >> 1);
					int e_type		= m_weapon.CheckAttackEffect();
					int damage 		= m_weapon.CheckDamage();
					player.getdamage(damage);

					createAttackEffect(hitrect, ex, ey, e_type);

					boolean hitdown		= m_weapon.CheckHitdownTo(player);
					m_weapon.m_state++;
					// The player is turned to face the attacker, and a hit that does not knock
					// down pushes the player back 5 px.
					player.setfacing(!facing);
					if(hitdown){
						player.setPlayerState(Controllable.M_HITTEDDOWN);
					}else{
						player.setPlayerState(Controllable.M_HITTED);
						player.updatedistx(-5);
					}
					player.m_hitted	= true;
				}
			}
		}
	}
	
	/**
	 * A hit needs a non-empty attack box, a box overlap, and the player's row within keepy: 15 for
	 * the fatman, 6 for the bitch, 10 otherwise. CAT_WEAPON means the attacker is a Weapon, and
	 * then its damage, effect and knockdown are used.
	 */
	protected void attack(GameObject go, Controllable player, boolean facing, int disty){
		// An attack box with zero width or height means the current frame cannot hit, so nothing
		// is tested.
		if(player.canbeattack()){
			
			boolean canattack = go.getAniManager().get_cBoxAtt_w() != 0 && go.getAniManager().get_cBoxAtt_h() != 0; 
			
			if(canattack){
				int[] attackrect	= go.getAttackBox();
				int[] hitrect		= player.getHittedBox();
				
				boolean attack	= MainCanvas.collision(attackrect, hitrect);
				boolean weapon	= (go.getCatalog() == CAT_WEAPON);
				Weapon weapon_keeped = null;
				if(weapon){
					weapon_keeped = (Weapon) go;
				}
				int keepy 		= 10;
				if(weapon){
					keepy 		= 10;
				}else{
					if(m_objectType == HT_FATMAN){
						keepy 		= 15;	
					}else if(m_objectType == HT_BITCH){
						keepy 		= 6;	
					}
				}
				
				if(attack && disty < keepy){
					int ex			= attackrect[0] + (attackrect[2] >> 1);
					int ey			= attackrect[1] + (attackrect[3] >> 1);
					int e_type		= Effect.ET_NORMAL;
					if(weapon){
						e_type		= weapon_keeped.CheckAttackEffect();
					}
					
					// Non-weapon damage and knockdown come from this enemy's type through
					// CheckDamage and CheckHitdown.
					int damage 		= CheckDamage();
					if(weapon){
						damage		= weapon_keeped.CheckDamage();
					}
					
					player.getdamage(damage);
					createAttackEffect(hitrect, ex, ey, e_type);
					
					boolean hitdown		= false;
					if(weapon){
						hitdown	= weapon_keeped.CheckHitdownTo(player);
					}else{
						hitdown	= CheckHitdown();
					}
					player.setfacing(!facing);
					
					if(hitdown){
						player.setPlayerState(Controllable.M_HITTEDDOWN);
					}else{
						player.setPlayerState(Controllable.M_HITTED);
						player.updatedistx(-5);
					}
					player.m_hitted	= true;
				}
			}
		}
	}
	
	/**
	 * Per-type damage: fatman 50, boss 40, motoman 20, bitch 15, and 20 for any other type.
	 */
	protected final int CheckDamage(){				// damage dealt by this enemy type

		if(m_objectType == HT_FATMAN){
			return 50;
		}else if(m_objectType == HT_BITCH){
			return 15;	
		}else if(m_objectType == HT_MOTOMAN){
			return 20;	
		}else if(m_objectType == HT_BOSS){
			return 40;
		}
		return 20;
	}

	
	/**
	 * Fatman, motoman and boss hits always knock down; other types, such as rogues without a
	 * weapon, do not.
	 */
	protected final boolean CheckHitdown(){				// whether this enemy's hit knocks the player down

		if(m_objectType == HT_FATMAN){		
			return true;
		}else if(m_objectType == HT_MOTOMAN){
			return true;	
		}else if(m_objectType == HT_BITCH){
			// Only the quick attack knocks the player down, and only on its second-to-last frame.
			if(m_state == EBITCH_QUICKATTACK && NowFrame() == getAniManager().getFrameNum() - 2){
				return true;	
			}
			return false;
		}else if(m_objectType == HT_BOSS){
			return true;	
		}
		return false;
	}
	
	/**
	 * True while dormant, while a non-motoman is knocked down or lying on the ground, and while a
	 * motoman is waiting hidden or exploding.
	 */
	protected boolean invincibility(){
		if(!needupdate){
			
			return true;
		}
		if((m_state == E_HITTEDDOWN || m_state == E_ONGROUND) && m_objectType != HT_MOTOMAN){
			return true;
		}
		
		else if((m_gotoplayer || m_state == EMOTO_BOMB) && m_objectType == HT_MOTOMAN){
			return true;	
		}
		return false;
	}
	
	/**
	 * Aims a charge across the whole playfield: the target is 30 px beyond moveleft or moveright
	 * on the side set by facing, on the player's row. Walking or attacking is chosen on
	 * randRatio(50), and updatemotoman handles both the same way.
	 */
	protected void aimplayer_motoman(Map map,int py){
		if(getfacing()){
			m_targetx = map.moveleft - 30;
		}else{
			m_targetx = map.moveright + 30;
		}
		m_targety = py;
		
		m_attackangle = MathTool.getAngle(getX(), getY(), m_targetx, m_targety);
		if(MathTool.randRatio(50)){
			setEnemyState(E_WALKING);
		}else{
			
			setEnemyState(E_ATTACK);
		}
	}
	
	
	/**
	 * Called after a kill leaves the area clear. With the boss present it only records the time in
	 * waitingforenemy; otherwise, while areaindex is at most range.length - 1, it advances the
	 * index, reloads the enemy list for it and flags areaclear; past that it flags the stage
	 * clear.
	 */
	protected void gonext(Map map){
		if(m_scene.bossappear){
			m_scene.waitingforenemy = Utility.GetTime();
		}
		else if(map.areaindex <= map.range.length - 1){		// 进入下一区域
			map.areaindex++;
			m_scene.renewlist(map.areaindex);
			m_scene.areaclear = true;
		}
		else{		
			m_scene.stageclear = true;
		}
	}
}
