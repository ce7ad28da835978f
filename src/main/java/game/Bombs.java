/*
 * Simulates a thrown bomb that moves in a straight line and, on most paths, also arcs up and back
 * down before exploding. The constructor turns the path code into a launch height, a travel mode
 * and an angle. update runs each frame: it tests for a hit on the player, advances the arc and
 * moves the bomb. render draws the bomb with a shadow on the ground. distY holds the height as a
 * negative offset, and bombed switches both the hit box and the drawing to the explosion
 * animation.
 */
package game;

import javax.microedition.lcdui.Graphics;

import main.MainCanvas;

import util.AniManager;
import util.Animation;
import util.MathTool;
import util.PhysicsTool;

public class Bombs extends GameObject {
    AniManager am_bomb = null;//manager for bombing
    protected boolean bombed = false;
    protected int m_speedup;
    protected int m_angle;
    protected int m_jumpTime = 0;
    protected int m_fallingTime = 0;

    protected byte m_path = 0; 

    public Bombs(SceneGame game, Animation ani, int _x, int _y, byte path, boolean facing) {
        super(game, ani);
        m_catalog = CAT_BOMB;
        setPositionX(_x);
        setPositionY(_y);
        
        // Paths 1, 2, 3 and 5 start 40 above ground. Path 4 leaves distY as it is and becomes
        // m_path 2, which skips the arc. Any other code leaves m_path at 0.
        if(path == 1 || path == 2)
        {
        	distY = -40;
        	m_path = 0;
        }
        else if(path == 3)
        {
        	distY = -40;
        	m_path = 1;
        }
        else if(path == 5)
        {
        	distY = -40;
        	m_path = 3;
        }
        else if(path == 4)
        {
        	m_path = 2;
        }
        
        // m_path 1 flies straight in the facing direction, so path 3 with facing true gives angle
        // 180. m_path 2 and 3 aim at where the player is now.
        if(m_path == 1)
        {
        	if (facing) {
                m_angle = 180;
            } else {
                m_angle = 0;
            }
        }
        else if(m_path == 2 || m_path == 3)
        {
        	m_angle = MathTool.getAngle(_x, _y, game.m_player.getX(), game.m_player.getY());
        }
        else
        {
        	// m_path 0 picks a random angle between the directions to two map corners, then turns
        	// it by 180 when not facing.
        	int upangle = MathTool.getAngle(_x, _y, game.map.moveleft, game.map.movedown);
            int downangle = MathTool.getAngle(_x, _y, game.map.moveleft, game.map.moveup);

            m_angle = MathTool.getRandom(upangle, downangle);
            if (!facing) {
                m_angle += 180;
            }
        }
        m_jumpTime = 0;
        m_fallingTime = 0;

        // A negative starting speed makes the bomb rise first, and gravity slows it until
        // updateJumping reports the top of the arc.
        m_speedup = MathTool.getRandom(-40, -20);

        am_bomb = new AniManager(game.ani_bombexplore);
        this.getAniManager().setfacingx(facing);
        this.getAniManager().reSetFrame();
        am_bomb.reSetFrame();
    }

    public void init(byte type, byte initstate) {
    }

    public void update() {
        try {
            Controllable player = m_scene.m_player;
            if (player.canbeattack()) {
                int dist = this.GetVerticalDistance(player.getY());
                int[] attackrect = null;
                if(bombed)
                {
                	attackrect = new int[]{
                            this.getX() + am_bomb.get_cBoxAtt_x(),
                            this.getY() + am_bomb.get_cBoxAtt_y(),
                            am_bomb.get_cBoxAtt_w(),
                            am_bomb.get_cBoxAtt_h()};
            
                }
                else
                {
                	attackrect = getAttackBox();
                }
                // Shifting by the height offset keeps the hit box on the drawn bomb rather than on
                // its ground point.
                attackrect[0] += distX;
                attackrect[1] += distY;
                int[] hitrect = player.getHittedBox();

                boolean attack = MainCanvas.collision(attackrect,
                        hitrect);
                if (attack) {
                    // A hit needs overlapping boxes and a vertical distance under 10. It deals 40
                    // damage, gives 80 magic, knocks the player down and starts the explosion.
                    if (dist < 10) {
                        int damage = 40;
                        player.reduceHealth(damage);
                        player.addMagic(damage << 1);
                        player.getAniManager().setfacingx(
                                player.x_getFacingTo(this));
                        player
                                .setPlayerState(Controllable.M_HITTEDDOWN);
                        player.m_hitted = true;
                        bombed = true;
                       
                    }
                }
            }
            
            if(bombed)
            {
            	// Once exploded, the bomb stops moving and is removed when the explosion animation
            	// reaches its end.
            	if(am_bomb.nextFrame_toEnd()){
                    setdead();
                }
            }
            else{
                this.loopAnimation();
                if(m_path != 2){
                    boolean up = updateJumping();
                    // Because of the short-circuit, falling only advances after the top of the
                    // arc, and landing starts the explosion at frame 0.
                    if(up && updateFalling())
                    {
                        bombed = true;
                        am_bomb.set_indexAnimate(0);
                    }
                }
                move(m_angle, 8, 8);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void render(Graphics g) {
        try {
            Map map = m_scene.getMap();
            int _x = map.getViewportX() + this.getX()
                    - map.getCameraX() + this.distX;
            int _y = map.getViewportY() + this.getY()
                    - map.getCameraY() + this.distY;
            // The shadow stays on the ground without the height offset, so the gap between the
            // shadow and the sprite shows the height.
            int shadowx = _x - distX;
            int shadowy = _y - distY;
            g.drawImage(m_scene.img_smallshadow, shadowx, shadowy,
                    Graphics.VCENTER | Graphics.HCENTER);
            if (bombed)
                am_bomb.draw(g, _x, _y);
            else
                this.getAniManager().draw(g, _x, _y);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isDead() {
        return m_dead;
    }

    public boolean isDying() {
        return m_dying;
    }

    protected boolean updateJumping() {
        // From the top of the arc onward this returns true without changing distY; before that it
        // adds this frame's rise and advances the jump time.
        if (PhysicsTool.GetCurSpeed(m_speedup, PhysicsTool.GRAVITY, m_jumpTime) >= 0) {
             
                return true;
         
        } else {
               int tempspeed = PhysicsTool.GetCurSpeed(m_speedup, PhysicsTool.GRAVITY, m_jumpTime);
            distY = distY + PhysicsTool.GetDistPerFrame(tempspeed,PhysicsTool.GRAVITY);
            m_jumpTime ++;
            return false;
        }
    }

    protected boolean updateFalling() {
           // Falling starts at zero speed and gains speed each frame; passing ground level clamps
           // distY to 0 and reports the landing.
           int tempspeed = PhysicsTool.GetCurSpeed(0, PhysicsTool.GRAVITY, m_fallingTime);
        distY = distY + PhysicsTool.GetDistPerFrame(tempspeed,PhysicsTool.GRAVITY);
        
        m_fallingTime ++;
        if (distY > 0) {
            distY = 0;
            return true;
        }
        return false;
      
    }

    public void move(int angle, int stepx, int stepy) {
        int tempx = getX() + MathTool.getRadiusX(angle, stepx);
        int tempy = getY() + MathTool.getRadiusY(angle, stepy);

        this.setPositionX(tempx);
        this.setPositionY(tempy);
        // The new position is kept even when it lies outside the movable area, and leaving that
        // area on any side removes the bomb.
        if (tempy < m_scene.map.moveup
                || tempy > m_scene.map.movedown
                || tempx < m_scene.map.moveleft
                || tempx > m_scene.map.moveright) {
            setdead();
        }
       
    }
}
