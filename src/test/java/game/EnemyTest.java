/*
 * Plays each kind of enemy through the Play helpers: a mission is started, or meet skips to a map,
 * then the hero walks into reach and punches while a Watch samples the enemy's m_state. The
 * rogues' four behaviours, the fatman's charge and defence, the bitch's attacks, the motoman's
 * passing and explosion and the boss's grenades are each checked to the enemy's death.
 */
package game;

import static game.Play.*;
import static main.Emulator.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import main.MainCanvas;

public class EnemyTest {
    @Test
    public void roguesOfFourBehavioursHoldWeaponsAttackAndDie() {
        SceneGame s = startMission(0);
        int[] types = new int[4];
        for (Enemy e : s.enemy) {
            assertEquals(Human.HT_ROGUE, e.getObjectType());
            assertNotNull(e.m_weapon);
            if (e.getroguetype() >= 0) {
                types[e.getroguetype()]++;
            }
        }
        // Every rogue type from 0 to 3 has to appear at least once; a negative type is not
        // counted.
        assertTrue(Arrays.stream(types).allMatch(n -> n > 0));
        Enemy rogue = enemies().get(0);
        assertTrue(waitFor(() -> rogue.needupdate, 2000));
        Watch w = fight(rogue, 60000);
        // The plain numbers are m_state values the enemy has to pass through before it dies.
        assertTrue(w.seen.containsAll(Arrays.asList(2, 5, 8)));
        assertTrue(s.areaclear);
    }

    @Test
    public void theFatmanChargesDefendsAndDies() {
        Enemy fat = meet(0, 1);
        assertEquals(Human.HT_FATMAN, fat.getObjectType());
        try (Watch charge = await(fat, 60000, (int) Enemy.EFAT_ATTACKWAITING, (int) Enemy.E_ATTACK)) {
            assertTrue(charge.seen.containsAll(Arrays.asList(14, 4)));
        }
        assertTrue(waitFor(() -> fat.m_state == Enemy.E_STANDING, 20000));
        // the rule a punch meets: a fatman on his feet defends about a third of the hits, then
        // blocks every hit while he defends
        synchronized (MainCanvas.m_instance) {
            int tries = 0;
            while (!fat.fatmandefend() && tries < 100) {
                tries++;
            }
            assertEquals(Enemy.EFAT_DEF, fat.m_state);
            assertTrue(fat.fatmandefend());
        }
        Watch w = fight(fat, 120000);
        assertTrue(w.seen.containsAll(Arrays.asList(2, 8)));
    }

    @Test
    public void theBitchAttacksQuicklyAndDies() {
        Enemy bitch = meet(0, 2);
        assertEquals(Human.HT_BITCH, bitch.getObjectType());
        try (Watch attacks = await(bitch, 90000, (int) Enemy.E_ATTACK, (int) Enemy.EBITCH_QUICKATTACK)) {
            assertTrue(attacks.seen.containsAll(Arrays.asList(4, 3)));
        }
        Watch w = fight(bitch, 90000);
        assertTrue(w.seen.containsAll(Arrays.asList(2, 8)));
    }

    @Test
    public void theMotomanPassesAndExplodes() {
        Enemy moto = meet(2, 0);
        assertEquals(Human.HT_MOTOMAN, moto.getObjectType());
        Watch w = fight(moto, 120000);
        assertTrue(w.seen.containsAll(Arrays.asList(3, 2, (int) Enemy.EMOTO_BOMB)));
        // Only one of states 1 and 4 has to appear, either one.
        assertTrue(w.seen.contains(1) || w.seen.contains(4));
    }

    @Test
    public void theJokerFightsWithGrenadesAndDies() {
        Enemy joker = meet(2, 3);
        assertEquals(Human.HT_BOSS, joker.getObjectType());
        // Each sample counts the Bombs objects in renderlist; any count above zero means a grenade
        // was thrown.
        Watch grenades = new Watch(() -> (int) Arrays.stream(scene().renderlist)
                .filter(o -> o instanceof Bombs).count());
        Watch w = fight(joker, 120000);
        grenades.close();
        assertTrue(w.seen.containsAll(Arrays.asList(4, 2, 8)));
        assertTrue(grenades.seen.stream().anyMatch(n -> n > 0));
    }
}
