/*
 * Runs the player hero as a state machine driven once per tick. processkey reads Key input and
 * picks the next state, update advances the current state, and render draws the hero, its shadow,
 * a carried weapon and effect overlays. Every state change goes through setPlayerState, which
 * picks the animation from the M_ state and m_keepweapon, drops the weapon in some states and
 * restarts the frame. In attack, rush and stunt states update calls updateattack, which runs
 * attack() against the scene's enemies to apply damage, effects, knockback and hit counting. Magic
 * pays for the explore chain and the bomb buff, and dealing or taking damage earns it back.
 */
package game;

import javax.microedition.lcdui.Graphics;

import main.MainCanvas;

import util.AniManager;
import util.Animation;
import util.Key;
import util.Utility;

public class Controllable extends Human {

    /**
     * One Effect serves all three explore levels; render offsets it per level, and update waits
     * for its loop to finish before starting the matching stunt state.
     */
    public Effect m_explore = null;
    /**
     * Plays during M_BOMB. When its loop completes, update switches on the bomb buff.
     */
    public Effect m_bomb = null;
    /**
     * Drawn over the hero with setFrame(1, ...) in M_RUSH and setFrame(6, ...) in M_STUNT3,
     * following the hero's current frame and facing.
     */
    public Effect m_rush = null;
    /**
     * Advanced and drawn on every visible render while m_bombactive is set, 5 pixels right of the
     * hero.
     */
    public Effect m_fire = null;
    /**
     * Number of unarmed combo steps. m_attackStep runs 0, 1, 2, 3 and then wraps to 0.
     */
    public static final int MAX_ATTACK = 4;
    /**
     * Set by hitdown when a rush knocks an enemy down, so the rush stops sliding while its
     * animation plays out. Entering M_RUSH clears it.
     */
    public boolean rush_stop = false;

    /**
     * Flipped on each stunt or bomb-buffed hit so the effect type alternates. It starts false, so
     * the first such hit gives ET_STUNT1.
     */
    protected boolean m_stunt = false;

    //health and fight///////////////////
    protected int m_hitnum = 0;
    /**
     * Time of the last landed hit. update clears m_hitnum once more than 1000 time units pass
     * without a new hit.
     */
    protected long hitTime = 0l;
    protected int m_oldhitnum = 0;

    /**
     * Bomb buff flag. While set, damage is raised by half, hit effects use the stunt types,
     * another bomb cannot be cast and M_HITTED skips its shake. It expires 30000 units after
     * m_bombtime.
     */
    protected boolean m_bombactive = false;
    protected long m_bombtime = 0l;
    //hero render state
    public static final byte
            M_STANDING = 0,
            M_WALKING = 1,
            M_HITTED = 2,
            M_PICKUP = 3,
            M_ATTACK = 4,
            M_HITTEDDOWN = 5,
            M_ONGROUND = 6,
            M_STANDUP = 7,
            M_RUSH = 8,
            M_STUNT1 = 9,
            M_STUNT2 = 10,
            M_STUNT3 = 11,
            M_EXPLORE1 = 12,
            M_EXPLORE2 = 13,
            M_EXPLORE3 = 14,
            M_E1OVER = 15,
            M_E2OVER = 16,
            M_E3OVER = 17,
            M_BOMB = 18;
    //hero animation state/////////////////////
    public static final byte
            I_STANDING = 0,
            I_WALKING = 1,
            I_HITTED = 2,
            I_PICKUP = 3,
            I_ATTACKWITHWEAPON = 4,
            I_ATTACK1 = 5,
            I_ATTACK2 = 6,
            I_ATTACK3 = 7,
            I_ATTACK4 = 8,
            I_HITTEDDOWN = 9,
            I_ONGROUND = 10,
            I_STANDUP = 11,
            I_RUSH = 12,
            I_STANDINGWITHWEAPON = 13,
            I_WALKINGWITHWEAPON = 14,
            I_HITTEDWITHWEAPON = 15,
            I_STUNT1 = 16,
            I_STUNT2 = 17,
            I_STUNT3 = 18,
            I_EXPLORE1 = 19,
            I_EXPLORE2 = 20,
            I_EXPLORE3 = 21,
            I_E1OVER = 22,
            I_E2OVER = 23,
            I_E3OVER = 24,
            I_BOMB = 25;
    /**
     * Forward step per frame for the fourth unarmed combo hit (m_attackStep 3), indexed by the
     * current frame. The table must have an entry for every frame of that animation.
     */
    private static final byte[] distx_attack4 = {4, 4, 16, 3, 2, 1};
    /**
     * Rush step per frame: the first three frames stand still, then the hero slides 30 and slows
     * to 0.
     */
    private static final byte[] distx_rush = {0, 0, 0, 30, 25, 20, 15, 5, 2, 1, 0};
    /**
     * Steady 3-unit step per frame during stunt level 2, with a two-frame pause at frames 17 and
     * 18.
     */
    public static final byte[] distx_stunt2 = {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 0, 0, 3, 3, 3};
    /**
     * Stunt level 3 step per frame. update reverses facing at frames 8 and 19, so the same
     * positive steps carry the hero back and forth.
     */
    public static final byte[] distx_stunt3 = {15, 15, 15, 15, 15, 15, 15, 10, 10, 5, 5, 15, 15, 15, 15, 15, 15, 15, 10, 10, 5, 5, 0, 15, 15, 15, 15, 15, 15, 15, 15};
    private static final int HIT_VIBRATE_TIME = 500;
    /**
     * Magic spent per explore level or bomb. A check of m_magic >= ENERGY_COST allows exactly 200.
     * With m_maxMagic at 1800, a full bar pays for nine uses.
     */
    private static final int ENERGY_COST = 200;
    /**
     * Public static, so it counts across all instances. Each middle-key press that starts M_ATTACK
     * adds one.
     */
    public static int keyDbug = 0;

    /**
     * Does nothing here; the constructor sets everything up.
     */
    public void init(byte type, byte initialState) {
    }

    /**
     * Builds the four effect overlays, fixes the caps at 1000 health and 1800 magic, and takes
     * current health and magic from the scene's fields. It ends standing.
     */
    public Controllable(SceneGame game, Animation ani) {
        super(game, ani);
        m_explore = new Effect(game, game.ani_effect, 0, 0, Effect.ET_EXPLORE, false);
        m_rush = new Effect(game, game.ani_effect, 0, 0, Effect.ET_RUSH, false);
        m_bomb = new Effect(game, game.ani_bomb, 0, 0, Effect.ET_BOMB, false);
        m_fire = new Effect(game, game.ani_fire, 0, 0, Effect.ET_FIRE, false);
        m_maxHealth = 1000;
        m_health = game.m_health;
        m_maxMagic = 1800;
        m_magic = game.m_magic;

        setPlayerState(M_STANDING);
    }

    /**
     * Checks the timers first (bomb buff at 30000 units, flashing at 1500, combo hit count at
     * 1000), then runs the current state. An exception is printed and ends only this tick.
     */
    public void update() {
        try {
            int tempx = 0;
            // Frame and facing are read once before the switch. The distance tables below are
            // indexed by this frame.
            int curframe = NowFrame();
            boolean facing = getfacing();
            if (m_bombactive && Utility.GetTime() - m_bombtime > 30000) {
                m_bombactive = false;
            }
            if (m_flashing) {
                if (Utility.GetTime() - m_flashTime > 1500) {
                    m_flashing = false;
                }
            }
            if (Utility.GetTime() - hitTime > 1000) {
                m_hitnum = 0;
            }
            switch (m_state) {
                case M_STANDING:
                    loopAnimation();
                    // After 800 units idle the combo resets, so the next middle press starts at
                    // I_ATTACK1. setPlayerState keeps m_attackStep for standing and walking, so a
                    // shorter pause keeps the combo going.
                    if (Utility.GetTime() - m_stateTime > 800) {
                        m_attack = false;
                        m_attackStep = 0;
                    }
                    break;
                case M_WALKING:
                    if (Utility.GetTime() - m_stateTime > 800) {
                        m_attack = false;
                        m_attackStep = 0;
                    }
                    loopAnimation();
                    updateWalking(m_facingDir);
                    break;
                case M_HITTED:
                    if (getHealth() <= 0) {
                        setPlayerState(M_HITTEDDOWN);
                        break;
                    }
                    // With the bomb buff the hero does not shake. It returns to standing as soon
                    // as the hit animation's loop completes, without waiting the 400 units.
                    if (m_bombactive) {
                        if (loopcompleted()) {
                            setPlayerState(M_STANDING);
                        }
                        break;
                    }
                    // m_shakedist flips between 0 and 1 each tick, so distX goes +1, -1, +1, ...
                    // Only the drawn sprite moves; the shadow uses the unshaken position.
                    m_shakedist ^= 1;
                    if (m_shakedist == 0) {
                        distX = -1;
                    } else if (m_shakedist == 1) {
                        distX = 1;
                    }
                    // Both conditions are needed: at least 400 units in the state and a completed
                    // animation loop.
                    if (Utility.GetTime() - m_stateTime > 400) {
                        if (loopcompleted()) {
                            setPlayerState(M_STANDING);
                        }
                    }
                    break;

                // One-shot states that fall through to the same exit: back to standing when the
                // animation loop completes. During the E*OVER states, processkey can chain into
                // the next explore level first.
                case M_PICKUP:
                case M_STANDUP:

                case M_E1OVER:
                case M_E2OVER:
                case M_E3OVER:
                    if (loopcompleted()) {
                        setPlayerState(M_STANDING);
                    }
                    break;
                case M_ATTACK:
                    // updateattack runs first and may set m_attackstand. Movement and the exit
                    // check only happen once m_attackstand is 0, so a landed hit freezes the hero
                    // for 1 or 2 ticks.
                    updateattack(curframe);
                    if (m_attackstand == 0) {
                        // Only the unarmed fourth combo step lunges forward; a weapon attack stays
                        // in place.
                        if (!m_keepweapon && m_attackStep == 3) {
                            tempx = distx_attack4[curframe];
                            updatedistx(tempx);
                        }
                        if (loopcompleted()) {
                            setPlayerState(M_STANDING);
                        }
                    }
                    break;
                case M_HITTEDDOWN:
                    // The hero moves along the knockback path frame by frame, then lies on the
                    // ground.
                    updatehittedflying(curframe, facing);
                    if (loopcompleted()) {
                        setPlayerState(M_ONGROUND);
                    }
                    break;
                case M_ONGROUND:
                    // After 1000 units on the ground, the game ends with GAME_FAIL if health is
                    // gone; otherwise the hero stands up. Flashing starts in both cases.
                    if (Utility.GetTime() - m_stateTime > 1000) {
                        if (getHealth() <= 0) {
                            this.m_scene.createresultimg(false);
                            this.m_scene.setState(SceneGame.GAME_FAIL);
                        } else {
                            setPlayerState(M_STANDUP);
                        }
                        startFlashing(Utility.GetTime());
                    }
                    break;
                case M_RUSH:
                    updateattack(curframe);
                    if (m_attackstand == 0) {
                        // After a rush knockdown, rush_stop halts the slide but the animation
                        // still runs to its end.
                        if (!rush_stop) {
                            tempx = distx_rush[curframe];
                            updatedistx(tempx);
                        }
                        if (loopcompleted()) {
                            setPlayerState(M_STANDING);
                        }
                    }
                    break;
                // Level 1 stunt has no movement and goes to its follow-through once the loop ends.
                case M_STUNT1:
                    updateattack(curframe);
                    if (loopcompleted()) {
                        setPlayerState(M_E1OVER);
                    }
                    break;
                case M_STUNT2:
                    // Unlike level 3, level 2 moves every tick and ignores m_attackstand, so hit
                    // pauses do not stop it.
                    updateattack(curframe);
                    tempx = distx_stunt2[curframe];
                    updatedistx(tempx);
                    if (loopcompleted()) {
                        setPlayerState(M_E2OVER);
                    }
                    break;
                case M_STUNT3:
                    updateattack(curframe);
                    if (m_attackstand == 0) {
                        // Two turns at frames 8 and 19 make the stunt sweep forward, back, then
                        // forward again.
                        if (curframe == 8 || curframe == 19) {
                            changefacing();
                        }
                        tempx = distx_stunt3[curframe];
                        updatedistx(tempx);
                        if (loopcompleted()) {
                            setPlayerState(M_E3OVER);
                        }
                    }
                    break;
                case M_EXPLORE1:
                    // Explore states wait on the explore effect's loop, not the hero's animation,
                    // before the real attack begins.
                    if (this.m_explore.loopcompleted()) {
                        setPlayerState(M_STUNT1);
                    }
                    break;
                case M_EXPLORE2:
                    if (this.m_explore.loopcompleted()) {
                        setPlayerState(M_STUNT2);
                    }
                    break;
                case M_EXPLORE3:
                    if (this.m_explore.loopcompleted()) {
                        setPlayerState(M_STUNT3);
                    }
                    break;
                case M_BOMB:
                    // The buff starts only when the bomb animation finishes. m_bombtime marks the
                    // start of its 30000-unit duration.
                    if (this.m_bomb.loopcompleted()) {
                        m_bombactive = true;
                        m_bombtime = Utility.GetTime();
                        setPlayerState(M_STANDING);
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * While m_attackstand is above 0 it counts down one per tick and skips hit tests, which gives
     * the pause after a hit. Otherwise attack() runs only on frames whose attack box has nonzero
     * width and height. Frames without a box keep m_attack's earlier value.
     */
    private void updateattack(int curframe) {
        if (m_attackstand > 0) {
            m_attackstand--;
            return;
        }
        boolean canattack = false;
        AniManager judgeani = null;
        // Only a weapon attack in M_ATTACK checks the weapon's animation box. Rush and stunts use
        // the hero's own box even when holding a weapon.
        if (m_keepweapon && m_state == M_ATTACK) {
            judgeani = m_weapon.getAniManager();
        } else {
            judgeani = this.getAniManager();
        }
        canattack = judgeani.get_cBoxAtt_w() != 0 && judgeani.get_cBoxAtt_h() != 0;
        if (canattack) {
            m_attack = attack(curframe);
        }

        // Unarmed combo: a miss resets the step. A hit carried to the animation's last frame moves
        // the step on, for example 0 to 1, so the next attack plays I_ATTACK2. After step 3 it
        // wraps to 0. Holding a weapon keeps the step at 0.
        if (!m_keepweapon) {
            if (!m_attack) {
                m_attackStep = 0;
            } else if (islast()) {
                if (m_attackStep < MAX_ATTACK - 1) {
                    m_attackStep++;
                } else {
                    m_attackStep = 0;
                }
            }
        } else {
            m_attackStep = 0;
        }
    }

    /**
     * Checks every render list slot that isactiveenemy reports, skipping invincible enemies. A hit
     * needs the attack box to overlap the enemy's hit box and GetVerticalDistance to return under
     * 10. It returns true if any enemy was struck, counting defended hits. Several enemies can be
     * hit in one call.
     */
    protected boolean attack(int _curframe) {
        try {
            int i = 0;
            int length = m_scene.renderlist.length;
            boolean attacksomeone = false;
            GameObject _go = null;
            int[] attackrect, hitrect;
            boolean move = false;
            for (i = 0; i < length; i++) {
                boolean isEnemy = m_scene.isactiveenemy(i);
                if (isEnemy) {
                    Enemy enemy = (Enemy) m_scene.renderlist[i];

                    boolean invincibility = enemy.invincibility();
                    if (!invincibility) {
                        int dist = GetVerticalDistance(enemy.getY());
                        boolean weapon = m_keepweapon && m_state == M_ATTACK;
                        if (weapon) {
                            _go = m_weapon;
                        } else {
                            _go = this;
                        }
                        attackrect = _go.getAttackBox();
                        hitrect = enemy.getHittedBox();
                        boolean attack = MainCanvas.collision(attackrect, hitrect);
                        if (attack && dist < 10) {
                            //hit sth
                            attacksomeone = true;
                            // fatmandefend is asked only for non-stunt hits, so stunts always go
                            // through the defence.
                            boolean isstunt = checkisstunt();
                            boolean fatmandefend = false;
                            if (!isstunt) {
                                if (enemy.fatmandefend()) {
                                    fatmandefend = true;
                                }
                            }
                            // The effect is placed at the centre of the attack box. For example,
                            // box {100, 50, 20, 10} gives (110, 55).
                            int ex = attackrect[0] + (attackrect[2] >> 1);
                            int ey = attackrect[1] + (attackrect[3] >> 1);
                            int e_type = CheckAttackEffect(isstunt);
                            // A weapon's own effect type replaces the stunt or bomb type. A
                            // defended weapon hit falls back to ET_NORMAL.
                            if (weapon) {
                                e_type = m_weapon.CheckAttackEffect();
                                if (fatmandefend) {
                                    e_type = Effect.ET_NORMAL;
                                }
                            }
                            createAttackEffect(hitrect, ex, ey, e_type);
                            // The motoman is never turned toward the hero. hitdown() also never
                            // knocks it down.
                            if (enemy.getObjectType() != HT_MOTOMAN) {
                                enemy.setFacingTo(this);
                            }
                            // A defended hit does no damage, pushes the enemy 5 units and pauses
                            // the hero 2 ticks. It does not count toward m_hitnum.
                            if (fatmandefend) {
                                m_attackstand = 2;
                                enemy.updatedistx(-5);
                            } else {
                                int damage = checkdamage(isstunt);
                                if (weapon) {
                                    damage = m_weapon.CheckDamage();
                                }
                                if (m_bombactive) {
                                    // Adds half, rounded down: 15 becomes 22, 20 becomes 30, 30
                                    // becomes 45.
                                    damage += damage >> 1;//*1.5
                                }
                                dodamage(enemy, damage, isstunt);
                                boolean hitdown = false;
                                if (weapon) {
                                    m_attackstand = 2;
                                    // Weapon hits pause 2 ticks and let the weapon decide the
                                    // knockdown. Each hit also bumps the weapon's m_state.
                                    hitdown = m_weapon.CheckHitdownTo(enemy);
                                    m_weapon.m_state++;
                                } else {
                                    hitdown = hitdown(enemy, _curframe, isstunt);
                                }
                                if (hitdown) {
                                    enemy.setEnemyState(Enemy.E_HITTEDDOWN);
                                } else {
                                    enemy.setEnemyState(Enemy.E_HITTED);
                                    int attdist = attackdist();
                                    if (attdist > 0) {
                                        // The move flag lets the hero step forward only once per
                                        // call, while every enemy hit is pushed back by attdist.
                                        if (!move) {
                                            updatedistx(attdist);
                                            move = true;
                                        }
                                        enemy.updatedistx(-attdist);
                                    }
                                }
                                m_hitnum++;
                                hitTime = Utility.GetTime();
                                enemy.m_hitted = true;
                            }
                        } else {
                            // Enemies out of reach have m_hitted cleared. Invincible ones keep
                            // their previous flag.
                            enemy.m_hitted = false;

                        }
                    }
                }
            }
            return attacksomeone;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Screen position is viewport plus world position minus camera, plus the shake offset. The
     * shadow is drawn at the unshaken point.
     */
    public void render(Graphics g) {
        try {
            Map map = m_scene.getMap();
            int _x = map.getViewportX() + getX() - map.getCameraX() + distX;
            int _y = map.getViewportY() + getY() - map.getCameraY() + distY;

            AniManager ani_hero = getAniManager();

            int shadowx = _x - distX;
            int shadowy = _y - distY;
            // While flashing, m_flashTimer flips every render, so the hero and overlays show only
            // every other frame. When not flashing it is held at 0 so drawing always happens.
            if (m_flashing) {
                m_flashTimer ^= 1;
            } else {
                m_flashTimer = 0;
            }
            if (m_flashTimer == 0) {
                g.drawImage(m_scene.img_largeshadow, shadowx, shadowy, Graphics.VCENTER | Graphics.HCENTER);
                ani_hero.draw(g, _x, _y);
                if (m_keepweapon) {
                    // The weapon is drawn only in states where it stays in hand. It is synced to
                    // the hero's position, facing and frame, with m_state passed as its animation
                    // index.
                    if (checkkeepweaponstate()) {
                        m_weapon.setPositionX(this.getX());
                        m_weapon.setPositionY(this.getY());
                        m_weapon.getAniManager().setfacingx(this.getfacing());
                        m_weapon.getAniManager().setFrame(this.m_state, this.NowFrame());
                        m_weapon.renderweaponwithmother(g, _x, _y);
                    }
                }
                if (m_state == M_EXPLORE1 || m_state == M_EXPLORE2 || m_state == M_EXPLORE3) {
                    int index = m_state - M_EXPLORE1;
                    // Per-level offsets are subtracted. Level 1 draws 45 above the hero, level 2
                    // 13 left and 53 above, level 3 11 right and 35 above.
                    int[][] ex_dist = {{0, 45}, {13, 53}, {-11, 35}};
                    m_explore.getAniManager().draw(g, _x - ex_dist[index][0], _y - ex_dist[index][1]);
                }
                if (m_state == M_RUSH) {
                    m_rush.getAniManager().setFrame(1, NowFrame());
                    m_rush.getAniManager().setfacingx(ani_hero.getfacingx());
                    m_rush.getAniManager().draw(g, _x, _y);
                }
                if (m_state == M_STUNT3) {
                    m_rush.getAniManager().setFrame(6, NowFrame());
                    m_rush.getAniManager().setfacingx(ani_hero.getfacingx());
                    m_rush.getAniManager().draw(g, _x, _y);
                }
                if (m_state == M_BOMB) {
                    m_bomb.getAniManager().draw(g, _x, _y);
                }
                if (m_bombactive) {
                    // The fire animation advances here, not in update, so its speed follows the
                    // render rate.
                    m_fire.getAniManager().nextFrame_Cyc();
                    m_fire.getAniManager().draw(g, _x + 5, _y);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keys are read only in the states listed below; all other states ignore input. The else-if
     * order sets priority: double-press rush, middle key, 0, star, pound, then held directions.
     * Only one action happens per call.
     */
    public void processkey() {
        switch (m_state) {
            case M_STANDING:
            case M_WALKING:
                // Releasing the key for the current facing, or up or down, stops walking.
                // Releasing the opposite horizontal key does not.
                if (m_state == M_WALKING) {
                    if (Key.IsKeyReleased(Key.DK_PAD_LEFT)) {
                        if (this.getAniManager().getfacingx()) {
                            setPlayerState(M_STANDING);
                            return;
                        }
                    } else if (Key.IsKeyReleased(Key.DK_PAD_RIGHT)) {
                        if (!this.getAniManager().getfacingx()) {
                            setPlayerState(M_STANDING);
                            return;
                        }
                    } else if (Key.IsKeyReleased(Key.DK_PAD_UP) || Key.IsKeyReleased(Key.DK_PAD_DOWN)) {
                        setPlayerState(M_STANDING);
                        return;
                    }
                }
                // A double press rushes only in the direction already faced; getfacingx() true
                // means facing left, as the hold handling below shows.
                if (Key.IsKeyDoublePressed(Key.DK_PAD_LEFT)) {
                    if (this.getAniManager().getfacingx()) {
                        setPlayerState(M_RUSH);
                        return;
                    }
                } else if (Key.IsKeyDoublePressed(Key.DK_PAD_RIGHT)) {
                    if (!this.getAniManager().getfacingx()) {
                        setPlayerState(M_RUSH);
                        return;
                    }
                } else if (Key.IsKeyPressed(Key.DK_PAD_MIDDLE)) {
                    // The middle key picks up an item if somethingpicked() finds one. Otherwise it
                    // attacks, with the animation chosen from the current m_attackStep.
                    if (somethingpicked()) {
                        setPlayerState(M_PICKUP);
                    } else {
                        keyDbug++;
                        setPlayerState(M_ATTACK);
                    }
                    return;
                } else if (Key.IsKeyPressed(Key.DK_NUM0)) {
                    if (m_magic >= ENERGY_COST) {
                        reduceMagic(ENERGY_COST);
                        setPlayerState(M_EXPLORE1);
                        this.m_explore.getAniManager().set_indexAnimate(0);
                    }
                } else if (Key.IsKeyPressed(Key.DK_STAR)) {
                    // A bomb cannot be recast while the buff is active. The cost is paid only when
                    // enough magic is left.
                    if (!m_bombactive) {
                        if (m_magic >= ENERGY_COST) {
                            setPlayerState(M_BOMB);
                            reduceMagic(ENERGY_COST);
                        }
                    }
                } else if (Key.IsKeyPressed(Key.DK_POUND)) {
                    // Test-version stage skip: it ends the game with a win after the last area,
                    // otherwise moves to GAME_TONEXT for the next stage.
                    if (SceneGame.is_bTestVersion) {
                        if (MainCanvas.areaid >= MainCanvas.max_area) {
                            this.m_scene.createresultimg(true);
                            m_scene.setState(SceneGame.GAME_WIN);
                            this.m_scene.m_player.setPlayerState(Controllable.M_STANDING);
                        } else {
                            m_scene.setState(SceneGame.GAME_TONEXT);
                            this.m_scene.stageclear = false;
                            this.m_scene.y_black = 0;
                            this.m_scene.nextstageloaded = false;
                        }
                    }
                } else if (Key.IsKeyHold(Key.DK_PAD_LEFT)) {
                    // Holding left or right first only turns the hero. Walking starts on a later
                    // update, once the facing matches.
                    if (!this.getAniManager().getfacingx()) {
                        this.getAniManager().setfacingx(true);
                    } else {
                        setWalkingDir(Key.FACING_LEFT);
                        if (m_state == M_STANDING) {
                            setPlayerState(M_WALKING);
                        }
                    }
                } else if (Key.IsKeyHold(Key.DK_PAD_RIGHT)) {
                    if (this.getAniManager().getfacingx()) {
                        this.getAniManager().setfacingx(false);
                    } else {
                        setWalkingDir(Key.FACING_RIGHT);
                        if (m_state == M_STANDING) {
                            setPlayerState(M_WALKING);
                        }
                    }
                } else if (Key.IsKeyHold(Key.DK_PAD_UP)) {
                    setWalkingDir(Key.FACING_UP);
                    if (m_state == M_STANDING) {
                        setPlayerState(M_WALKING);
                    }
                } else if (Key.IsKeyHold(Key.DK_PAD_DOWN)) {
                    setWalkingDir(Key.FACING_DOWN);
                    if (m_state == M_STANDING) {
                        setPlayerState(M_WALKING);
                    }
                }
                break;
            case M_HITTED:
                // While being hit, only explore and bomb respond, so spending magic can cut the
                // hit reaction short.
                if (Key.IsKeyPressed(Key.DK_NUM0)) {
                    if (m_magic >= ENERGY_COST) {
                        reduceMagic(ENERGY_COST);
                        setPlayerState(M_EXPLORE1);
                        this.m_explore.getAniManager().set_indexAnimate(0);
                    }
                } else if (Key.IsKeyPressed(Key.DK_STAR)) {
                    if (!m_bombactive) {
                        if (m_magic >= ENERGY_COST) {
                            setPlayerState(M_BOMB);
                            reduceMagic(ENERGY_COST);
                        }
                    }
                }
                break;
            // Pressing DK_NUM0 during the follow-through of level 1 chains into level 2, and from
            // level 2 into level 3. Each level costs ENERGY_COST again.
            case M_E1OVER:
                if (Key.IsKeyPressed(Key.DK_NUM0)) {
                    if (m_magic >= ENERGY_COST) {
                        reduceMagic(ENERGY_COST);
                        setPlayerState(M_EXPLORE2);
                        this.m_explore.getAniManager().set_indexAnimate(0);
                    }
                }
                break;
            case M_E2OVER:
                if (Key.IsKeyPressed(Key.DK_NUM0)) {
                    if (m_magic >= ENERGY_COST) {
                        reduceMagic(ENERGY_COST);
                        setPlayerState(M_EXPLORE3);
                        this.m_explore.getAniManager().set_indexAnimate(0);
                    }
                }
                break;
        }
    }

    /**
     * setObjectState runs first, then m_attackstand is cleared so a pause never carries into the
     * new state. reSetFrame at the end restarts the animation on every call, even when re-entering
     * the same state.
     */
    public void setPlayerState(byte _state) {
        try {
            super.setObjectState(_state);
            m_attackstand = 0;
            if (m_keepweapon) {
                // The weapon leaves the hero when knocked down or starting a stunt.
                if (_state == M_HITTEDDOWN
                        || _state == M_ONGROUND
                        || _state == M_STANDUP
                        || _state == M_STUNT1
                        || _state == M_STUNT2
                        || _state == M_STUNT3) {
                    weapondropfromhero();
                }
            }
            // Combo progress survives the attack, rush, stunt, explore, standing and walking
            // states. Being hit, picking up, falling, standing up and bombing reset it.
            if (_state != M_STUNT1 && _state != M_STUNT2 && _state != M_STUNT3
                    && _state != M_RUSH && _state != M_ATTACK && _state != M_STANDING
                    && _state != M_E1OVER && _state != M_E2OVER && _state != M_E3OVER
                    && _state != M_EXPLORE1 && _state != M_EXPLORE2 && _state != M_EXPLORE3 && _state != M_WALKING) {
                m_attackStep = 0;
                m_attack = false;
            }
            if (_state == M_RUSH) {
                rush_stop = false;
            }
            if (_state == M_ATTACK) {
                if (m_keepweapon) {
                    this.getAniManager().set_indexAnimate(I_ATTACKWITHWEAPON);
                } else {
                    if (m_attackStep == 0) {
                        this.getAniManager().set_indexAnimate(I_ATTACK1);
                    } else if (m_attackStep == 1) {
                        this.getAniManager().set_indexAnimate(I_ATTACK2);
                    } else if (m_attackStep == 2) {
                        this.getAniManager().set_indexAnimate(I_ATTACK3);
                    } else if (m_attackStep == 3) {
                        this.getAniManager().set_indexAnimate(I_ATTACK4);
                    }
                }
            } else if (_state == M_STANDING) {
                if (m_keepweapon) {
                    this.getAniManager().set_indexAnimate(I_STANDINGWITHWEAPON);
                } else {
                    this.getAniManager().set_indexAnimate(I_STANDING);
                }
            } else if (_state == M_WALKING) {
                if (m_keepweapon) {
                    this.getAniManager().set_indexAnimate(I_WALKINGWITHWEAPON);
                } else {
                    this.getAniManager().set_indexAnimate(I_WALKING);
                }
            } else if (_state == M_HITTED) {
                if (m_keepweapon) {
                    this.getAniManager().set_indexAnimate(I_HITTEDWITHWEAPON);
                } else {
                    this.getAniManager().set_indexAnimate(I_HITTED);
                }
            } else if (_state == M_PICKUP) {
                this.getAniManager().set_indexAnimate(I_PICKUP);
            } else if (_state == M_HITTEDDOWN) {
                this.getAniManager().set_indexAnimate(I_HITTEDDOWN);
            } else if (_state == M_ONGROUND) {
                this.getAniManager().set_indexAnimate(I_ONGROUND);
            } else if (_state == M_STANDUP) {
                this.getAniManager().set_indexAnimate(I_STANDUP);
            } else if (_state == M_RUSH) {
                this.getAniManager().set_indexAnimate(I_RUSH);
            } else if (_state == M_STUNT1) {
                this.getAniManager().set_indexAnimate(I_STUNT1);
            } else if (_state == M_STUNT2) {
                this.getAniManager().set_indexAnimate(I_STUNT2);
            } else if (_state == M_STUNT3) {
                this.getAniManager().set_indexAnimate(I_STUNT3);
            } else if (_state == M_EXPLORE1) {
                this.getAniManager().set_indexAnimate(I_EXPLORE1);
            } else if (_state == M_EXPLORE2) {
                this.getAniManager().set_indexAnimate(I_EXPLORE2);
            } else if (_state == M_EXPLORE3) {
                this.getAniManager().set_indexAnimate(I_EXPLORE3);
            } else if (_state == M_E1OVER) {
                this.getAniManager().set_indexAnimate(I_E1OVER);
            } else if (_state == M_E2OVER) {
                this.getAniManager().set_indexAnimate(I_E2OVER);
            } else if (_state == M_E3OVER) {
                this.getAniManager().set_indexAnimate(I_E3OVER);
            } else if (_state == M_BOMB) {
                this.getAniManager().set_indexAnimate(I_BOMB);
                // The bomb effect restarts from index 0 so update can wait for its loop to
                // complete.
                this.m_bomb.getAniManager().set_indexAnimate(0);
            }
            this.getAniManager().reSetFrame();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * States whose animation sets have a matching weapon overlay. In the other states render
     * leaves the weapon undrawn.
     */
    protected boolean checkkeepweaponstate() {
        return m_state == M_STANDING
                || m_state == M_WALKING
                || m_state == M_HITTED
                || m_state == M_PICKUP
                || m_state == M_ATTACK;
    }

    protected boolean checkisstunt() {
        return m_state == M_STUNT1 || m_state == M_STUNT2 || m_state == M_STUNT3;
    }

    /**
     * Plain hits use ET_NORMAL. Stunt or bomb-buffed hits alternate ET_STUNT1 and ET_STUNT2 on
     * each hit via m_stunt.
     */
    protected int CheckAttackEffect(boolean isstunt) {
        if (!isstunt && !this.m_bombactive) {
            return Effect.ET_NORMAL;
        }
        m_stunt = !m_stunt;
        if (m_stunt) {
            return Effect.ET_STUNT1;
        } else {
            return Effect.ET_STUNT2;
        }
    }

    /**
     * Stunt hits deal 30, the fourth unarmed combo step 20, and anything else 15, for example a
     * rush. attack() replaces this with the weapon's damage for weapon attacks.
     */
    protected int checkdamage(boolean isstunt) {
        int damage = 0;
        if (isstunt) {
            damage = 30;
        } else if (m_state == M_ATTACK && m_attackStep == 3) {
            damage = 20;
        } else {
            damage = 15;
        }
            return damage;
    }

    protected void dodamage(Enemy enemy, int damage, boolean isstunt) {
        // Coins rise by the damage dealt, including the bomb bonus. Magic is refunded only for
        // non-stunt hits, so stunts cannot pay for themselves.
        enemy.reduceHealth(damage);
        m_scene.m_coin += damage;
        if (!isstunt) {
            addMagic(damage);
        }
    }

    /**
     * Taking damage gives back twice its amount as magic: 50 damage adds 100.
     */
    protected void getdamage(int damage) {
        reduceHealth(damage);
        addMagic(damage<<1);
    }

    /**
     * Besides the result, this sets m_attackstand for the pause after the hit. Motoman returns
     * before that, so hitting it causes no pause. Level 3 stunt knocks down only after frame 19,
     * its last sweep. The fourth combo step and a rush knock down, and a rush also stops sliding.
     */
    protected boolean hitdown(Enemy enemy, int curframe, boolean isstunt) {
        if (enemy.m_objectType == HT_MOTOMAN) {
            return false;
        }
        if (isstunt) {
            if (m_state == M_STUNT3 && curframe > 19) {
                m_attackstand = 2;
                return true;
            } else {
                m_attackstand = 1;
                return false;
            }
        } else {
            if (m_state == M_ATTACK && m_attackStep == 3) {
                m_attackstand = 1;
                return true;
            } else if (m_state == M_RUSH) {
                m_attackstand = 2;
                rush_stop = true;
                return true;
            } else {
                m_attackstand = 1;
                return false;
            }
        }
    }

    /**
     * Pushback for hits that do not knock down: 5 with a weapon, 3 for unarmed combo steps 0 to 2,
     * otherwise 0.
     */
    protected int attackdist() {
        if (m_keepweapon) {
            return 5;
        }
        if (m_state == M_ATTACK && m_attackStep != 3) {
            return 3;
        } else {
            return 0;
        }
    }

    /**
     * The hero can be hurt only in these states and while not flashing. Leaving the ground starts
     * flashing, which gives 1500 units of protection after standing up.
     */
    protected boolean canbeattack() {
        return ((m_state == M_STANDING
                || m_state == M_WALKING
                || m_state == M_HITTED
                || m_state == M_ATTACK
                || m_state == M_RUSH) && !m_flashing);
    }

    /**
     * True only while the explore effect or the bomb animation is playing. The stunt and
     * follow-through states after them are excluded.
     */
    protected boolean checkbombed() {
        return m_state == M_EXPLORE1
                || m_state == M_BOMB
                || m_state == M_EXPLORE2
                || m_state == M_EXPLORE3;
    }
}
