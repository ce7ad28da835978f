/*
 * Drives the hero with key presses through Play in a running mission, with test mode where a later
 * map is needed, and reads his position, facing, state and stats back from the scene. The tests
 * cover walking and turning, the four-punch combo, a punch on an enemy in renderlist's last slot,
 * the double-press rush, the magic stunts and the bomb buff, picking up items and a weapon, and
 * being knocked down by the fatman.
 */
package game;

import static game.Play.*;
import static main.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

import main.MainCanvas;

public class HeroTest {
    @Test
    public void walksInFourDirectionsAndTurns() {
        startMission(0);
        Controllable h = hero();
        int x = h.getX(), y = h.getY();
        // The hero starts facing right (false); a LEFT press sets facing to true.
        assertFalse(h.getfacing());
        hold(RIGHT, 4);
        assertTrue(h.getX() > x);
        x = h.getX();
        hold(LEFT, 1);
        assertTrue(h.getfacing());
        // 500 ms is more than the 6 frames (420 ms) in which a second LEFT would count as a double
        // press and start a rush.
        sleep(500);
        hold(LEFT, 4);
        assertTrue(h.getX() < x);
        hold(UP, 4);
        assertTrue(h.getY() < y);
        y = h.getY();
        hold(DOWN, 4);
        assertTrue(h.getY() > y);
        assertEquals(Controllable.M_STANDING, h.m_state);
    }

    @Test
    public void theFourthPunchOfTheComboKnocksDown() {
        startMission(0);
        Enemy rogue = enemies().get(0);
        boolean knocked = false;
        // Up to 12 rounds of four punches are tried; the loop ends once a knockdown is seen or the
        // rogue is dead.
        for (int round = 0; round < 12 && !knocked && !rogue.isDead(); round++) {
            assertTrue(approach(rogue, 10000));
            // The probe gives the hero's animation index only while the rogue is in E_HITTEDDOWN
            // and -1 otherwise, so I_ATTACK4 in seen means the fourth attack animation was playing
            // during a knockdown.
            try (Watch w = new Watch(() -> rogue.m_state == Enemy.E_HITTEDDOWN
                    ? hero().getAniManager().getindexAnimate() : -1)) {
                for (int i = 0; i < 4; i++) {
                    press(FIRE);
                }
                sleep(300);
                knocked = w.seen.contains((int) Controllable.I_ATTACK4);
            }
            // The next round waits until the rogue's invincibility ends, so punches are not spent
            // on a target that cannot be hit.
            waitFor(() -> !rogue.invincibility() || rogue.isDead(), 4000);
        }
        assertTrue(knocked);
    }

    @Test
    public void aPunchReachesAnEnemyInTheLastSlotOfTheList() {
        SceneGame s = startMission(0);
        Enemy rogue = enemies().get(0);
        // Under the lock the rogue moves to the last slot, which has to be empty; replaceAll
        // clears his old slot first so that he is listed only once.
        synchronized (MainCanvas.m_instance) {
            int last = s.renderlist.length - 1;
            assertNull(s.renderlist[last]);
            java.util.Arrays.asList(s.renderlist).replaceAll(o -> o == rogue ? null : o);
            s.renderlist[last] = rogue;
        }
        int health = rogue.m_health;
        // Up to 8 punches are tried, until the first one lowers his health.
        for (int round = 0; round < 8 && rogue.m_health == health; round++) {
            assertTrue(approach(rogue, 10000));
            press(FIRE);
            sleep(300);
        }
        assertTrue(rogue.m_health < health);
    }

    @Test
    public void aDoublePressRushes() {
        startMission(0);
        try (Watch w = new Watch(() -> hero().m_state)) {
            // Two presses in quick succession, within 6 frames, make a double press.
            press(RIGHT);
            press(RIGHT);
            sleep(300);
            assertTrue(w.seen.contains((int) Controllable.M_RUSH));
        }
        assertTrue(waitFor(() -> hero().m_state == Controllable.M_STANDING, 2000));
    }

    @Test
    public void zeroSpendsMagicOnChainedStuntsAndStarOnTheBombBuff() {
        startMission(0);
        Controllable h = hero();
        synchronized (MainCanvas.m_instance) {
            // The three chained stunts leave 200 of the 800 magic, and the bomb buff then spends
            // those 200, leaving 0.
            h.m_magic = 800;
        }
        try (Watch w = new Watch(() -> h.m_state)) {
            press(KEY_0);
            assertTrue(waitFor(() -> h.m_state == Controllable.M_E1OVER, 4000));
            press(KEY_0);
            assertTrue(waitFor(() -> h.m_state == Controllable.M_E2OVER, 5000));
            press(KEY_0);
            assertTrue(waitFor(() -> h.m_state == Controllable.M_E3OVER, 6000));
            // These are the hero's states as the three stunts run and end.
            assertTrue(w.seen.containsAll(java.util.Arrays.asList(12, 9, 13, 10, 14, 11)));
        }
        assertEquals(200, h.m_magic);
        assertTrue(waitFor(() -> h.m_state == Controllable.M_STANDING, 2000));
        press(STAR);
        assertTrue(waitFor(() -> h.m_bombactive, 3000));
        assertEquals(0, h.m_magic);
        assertEquals(Controllable.M_STANDING, h.m_state);
    }

    @Test
    public void picksUpItemsAndAWeaponAndFightsWithIt() {
        SceneGame s = startMission(0);
        Controllable h = hero();
        synchronized (MainCanvas.m_instance) {
            // At 400 health the test expects 900 after the life item is picked up with FIRE.
            h.m_health = 400;
            s.addItem(new Items(s, s.ani_item, Items.IT_LIFE, h.getX(), h.getY()));
        }
        press(FIRE);
        assertEquals(900, h.m_health);
        synchronized (MainCanvas.m_instance) {
            s.addItem(new Items(s, s.ani_item, Items.IT_MAGIC, h.getX(), h.getY()));
        }
        // Each pickup waits for him to stand again, so that FIRE picks up the item instead of
        // punching.
        waitFor(() -> h.m_state == Controllable.M_STANDING, 2000);
        press(FIRE);
        assertEquals(200, h.m_magic);
        synchronized (MainCanvas.m_instance) {
            // The weapon is type 3, which Weapon's table gives 25 damage a hit.
            s.addWeapon(3, h.getX(), h.getY());
        }
        waitFor(() -> h.m_state == Controllable.M_STANDING, 2000);
        press(FIRE);
        assertTrue(h.m_keepweapon);
        assertEquals(3, h.m_weapontype);
        Enemy rogue = enemies().get(0);
        int health = rogue.m_health;
        for (int i = 0; i < 10 && rogue.m_health == health; i++) {
            if (approach(rogue, 8000)) {
                press(FIRE);
            }
        }
        assertTrue(h.m_weapon.m_state > 0);
        // Weapon.m_state counts the hits made with it, so the rogue loses 25 per hit: after two
        // hits his health is 50 lower.
        assertEquals(health - h.m_weapon.CheckDamage() * h.m_weapon.m_state, rogue.m_health);
    }

    @Test
    public void isHitKnockedDownByTheFatmanAndGetsUp() {
        startMission(0);
        // One map is skipped in test mode; the first enemy of that map is a fatman.
        toggleTestMode();
        skipMap();
        Controllable h = hero();
        Enemy fatman = enemies().get(0);
        assertEquals(Human.HT_FATMAN, fatman.getObjectType());
        try (Watch w = new Watch(() -> h.m_state)) {
            long end = System.currentTimeMillis() + 40000;
            // He keeps walking up to the fatman until the probe sees M_STANDUP, or 40 s pass.
            while (System.currentTimeMillis() < end && !w.seen.contains((int) Controllable.M_STANDUP)) {
                approach(fatman, 3000);
                sleep(500);
            }
            assertTrue(w.seen.containsAll(java.util.Arrays.asList(5, 6, 7)));
        }
        assertTrue(h.m_health < 1000);
        assertTrue(waitFor(() -> h.m_state == Controllable.M_STANDING, 3000));
    }
}
