package menu;

import static org.junit.Assert.*;

import org.junit.Test;

import main.Emulator;
import main.MainCanvas;

public class MenuTest {
    @Test
    public void soundQueryWithMusicTurnsTheSwitchOn() {
        Emulator.launch();
        assertTrue(Emulator.waitFor(() -> SceneMenu.PageId == 0, 5000));
        Emulator.press(Emulator.SOFT_LEFT);
        assertTrue(Emulator.waitFor(() -> SceneMenu.PageId == 3, 2000));
        assertTrue(MainCanvas.m_music.GetSwitchStatus());
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitFor(() -> SceneMenu.PageId == 4, 2000));
    }
}
