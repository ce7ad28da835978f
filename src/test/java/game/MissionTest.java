/*
 * Checks each mission's start, the map buffer, the queued-action type, the train's cycle, and the
 * route from clearing areas to the next map and on to the boss, mostly by driving the running game
 * through Play.
 */
package game;

import static game.Play.*;
import static main.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import main.MainCanvas;

public class MissionTest {
    @Test
    public void eachMissionLoadsIntoPlay() {
        for (int m = 0; m < 3; m++) {
            SceneGame s = startMission(m);
            assertEquals(m, MainCanvas.missionid);
            assertEquals(0, MainCanvas.areaid);
            assertEquals(1000, hero().m_health);
            // The first map of every mission has a mapright of 768.
            assertEquals(768, s.getMap().mapright);
            assertFalse(enemies().isEmpty());
        }
    }

    @Test
    public void theMapBufferTakesEachViewportSize() throws Exception {
        launch();
        // With use of the map buffer on, the private buffer image is read by reflection after each
        // setViewport and matches that viewport: 240 by 320 gives a height of 320, 120 by 160 a
        // width of 120.
        Map map = new Map(null);
        map.setUseMapBuffer(true);
        java.lang.reflect.Field buffer = Map.class.getDeclaredField("m_mapBuffer");
        buffer.setAccessible(true);
        map.setViewport(0, 0, 240, 320);
        assertEquals(320, ((Image) buffer.get(map)).getHeight());
        map.setViewport(0, 0, 120, 160);
        assertEquals(120, ((Image) buffer.get(map)).getWidth());
    }

    @Test
    public void aQueuedActionRunsAsItsOwnKind() {
        AutoPlayManager manager = new AutoPlayManager(null, null);
        // A dialog action reports itself completed as soon as it is created.
        assertTrue(manager.new ActionManager(AutoPlayManager.ActionManager.ACTION_DIALOG).ActionCompleted());
    }

    @Test
    public void theTrainPassesAgainWithItsArrival() {
        SceneGame s = startMission(0);
        // The train shows with trainindex 0 within 9 s, reaches index 2, hides, then shows again
        // with its animation back at frame 0.
        assertTrue(waitFor(() -> s.showtrain && s.trainindex == 0, 9000));
        assertEquals(0, s.animan_train.getindexAnimate());
        assertTrue(waitFor(() -> s.showtrain && s.trainindex == 2, 6000));
        assertTrue(waitFor(() -> !s.showtrain, 3000));
        assertTrue(waitFor(() -> s.showtrain, 9000));
        assertEquals(0, s.animan_train.getindexAnimate());
    }

    @Test
    public void clearingAreasAndMapsLeadsThroughTheMissionToTheBoss() {
        SceneGame s = startMission(0);
        Map map = s.getMap();
        // The probe records areaindex only while areaclear is set, so seeing 1 and 2 means the
        // hero got past two cleared areas.
        try (Watch go = new Watch(() -> s.areaclear ? map.areaindex : -1)) {
            while (!s.stageclear) {
                java.util.List<Enemy> list = enemies();
                assertFalse(list.isEmpty());
                assertTrue(beat(list.get(0), 60000));
            }
            assertTrue(go.seen.containsAll(java.util.Arrays.asList(1, 2)));
        }
        assertEquals(2, map.areaindex);
        try (Watch state = new Watch(() -> s.getState())) {
            // After the last area, walking right ends the map in GAME_TONEXT and the next map
            // starts with areaid 1.
            for (int i = 0; i < 40 && MainCanvas.areaid == 0; i++) {
                hold(RIGHT, 6);
            }
            assertTrue(state.seen.contains((int) SceneGame.GAME_TONEXT));
        }
        assertEquals(1, MainCanvas.areaid);
        assertTrue(waitFor(Play::running, 5000));
        assertEquals(0, map.areaindex);
        // Two skips in test mode go from areaid 1 to 3, whose first enemy is the boss.
        toggleTestMode();
        skipMap();
        skipMap();
        assertEquals(3, MainCanvas.areaid);
        assertEquals(Human.HT_BOSS, enemies().get(0).getObjectType());
        assertTrue(s.bossappear);
    }
}
