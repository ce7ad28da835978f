/*
 * Checks how play ends: beating a mission's boss wins and opens the next mission, winning the last
 * mission leads to the all-complete page, saved progress outlives a restart, and the hero's health
 * running out loses back to the main menu.
 */
package game;

import static game.Play.*;
import static main.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

import main.MainCanvas;
import menu.SceneMenu;

public class OutcomeTest {
    /**
     * Four map skips in test mode reach the last map, where # ends the mission in GAME_WIN.
     */
    private static void skipToWin() {
        toggleTestMode();
        for (int i = 0; i < 4; i++) {
            skipMap();
        }
        press(POUND);
        assertTrue(waitFor(() -> scene().getState() == SceneGame.GAME_WIN, 5000));
    }

    @Test
    public void theBossDyingWinsAndOpensTheNextMission() {
        Enemy joker = meet(0, 3);
        SceneGame s = scene();
        assertEquals(Human.HT_BOSS, joker.getObjectType());
        fight(joker, 150000);
        assertTrue(waitFor(() -> s.getState() == SceneGame.GAME_WIN, 2000));
        press(FIRE);
        // After a win, FIRE leads to the mission list, page 5, with one more mission opened.
        assertTrue(waitFor(() -> SceneMenu.PageId == 5, 5000));
        assertEquals(2, MainCanvas.MissionOpened);
    }

    @Test
    public void theMotomanBossExplodingWinsTheSecondMission() {
        Enemy moto = meet(1, 3);
        SceneGame s = scene();
        assertEquals(Human.HT_MOTOMAN, moto.getObjectType());
        assertTrue(s.bossappear);
        // The motoman boss is given 400 s, longer than any other fight in these tests.
        fight(moto, 400000);
        assertTrue(waitFor(() -> s.getState() == SceneGame.GAME_WIN, 2000));
        press(FIRE);
        assertTrue(waitFor(() -> SceneMenu.PageId == 5, 5000));
        assertEquals(3, MainCanvas.MissionOpened);
    }

    @Test
    public void winningTheThirdMissionShowsTheAllCompletePage() {
        startMission(2);
        skipToWin();
        press(FIRE);
        // After the third mission, page 26 comes first and FIRE then goes on to the main menu,
        // page 4.
        assertTrue(waitFor(() -> SceneMenu.PageId == 26, 2000));
        press(FIRE);
        assertTrue(waitFor(() -> SceneMenu.PageId == 4, 5000));
    }

    @Test
    public void savedProgressSurvivesARestart() throws Exception {
        startMission(0);
        skipToWin();
        press(FIRE);
        assertTrue(waitFor(() -> SceneMenu.PageId == 5, 5000));
        // After the restart the opened missions and the saved-game flag are the same as before it.
        restart();
        assertEquals(2, MainCanvas.MissionOpened);
        assertTrue(MainCanvas.hasSavedGame);
        passSoundQueryAndSplash(false);
        assertEquals(4, SceneMenu.PageId);
        // Choice 1 on the main menu opens the mission list, and choice 1 there is mission 1, which
        // shows its introduction, page 25.
        choose(1);
        assertTrue(waitFor(() -> SceneMenu.PageId == 5, 2000));
        choose(1);
        assertTrue(waitFor(() -> SceneMenu.PageId == 25, 2000));
        assertEquals(1, MainCanvas.missionid);
    }

    @Test
    public void aHitThatEmptiesHisHealthKnocksTheHeroDownAndLoses() {
        SceneGame s = startMission(0);
        Controllable h = hero();
        Enemy rogue = enemies().get(0);
        synchronized (MainCanvas.m_instance) {
            // At 1 health any hit empties it, so standing in the rogue's reach ends the mission in
            // GAME_FAIL with health 0.
            h.m_health = 1;
        }
        try (Watch w = new Watch(() -> h.m_state)) {
            long end = System.currentTimeMillis() + 60000;
            while (System.currentTimeMillis() < end && s.getState() == SceneGame.GAME_RUN) {
                approach(rogue, 3000);
                sleep(300);
            }
            assertEquals(SceneGame.GAME_FAIL, s.getState());
            assertTrue(w.seen.containsAll(java.util.Arrays.asList(5, 6)));
        }
        assertEquals(0, h.m_health);
        // FIRE on the lost mission returns to the main menu, page 4.
        press(FIRE);
        assertTrue(waitFor(() -> SceneMenu.PageId == 4, 5000));
    }
}
