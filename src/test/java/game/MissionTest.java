package game;

import static game.Play.*;
import static main.Emulator.*;
import static org.junit.Assert.*;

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
            assertEquals(768, s.getMap().mapright);
            assertFalse(enemies().isEmpty());
        }
    }

    @Test
    public void theTrainPassesAgainWithItsArrival() {
        SceneGame s = startMission(0);
        assertTrue(waitFor(() -> s.showtrain && s.trainindex == 0, 9000));
        assertEquals(0, s.animan_train.getindexAnimate());
        assertTrue(waitFor(() -> s.showtrain && s.trainindex == 2, 6000));
        assertTrue(waitFor(() -> !s.showtrain, 3000));
        assertTrue(waitFor(() -> s.showtrain, 9000));
        assertEquals(0, s.animan_train.getindexAnimate());
    }
}
