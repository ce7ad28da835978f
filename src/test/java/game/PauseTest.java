/*
 * Checks the pause menu and what hiding the display does. SOFT_LEFT opens pause page 13, which
 * leads to help, settings, the main menu and quitting, each with its own page and a way back.
 * Hiding and showing the display gives page 24 in the menu and page 13 with play paused in a game,
 * and test mode's map skipping is checked up to the win.
 */
package game;

import static game.Play.*;
import static main.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

import main.MainCanvas;
import menu.SceneMenu;

public class PauseTest {
    /**
     * These are the pause menu's rows as choose() indices.
     */
    private static final int RESUME = 0, HELP = 1, SETTINGS = 2, TO_MENU = 3, QUIT = 4;

    private static void pause() {
        press(SOFT_LEFT);
        assertTrue(waitFor(() -> MainCanvas.m_GamePaused && SceneMenu.PageId == 13, 2000));
    }

    /** Another screen takes the display, then gives it back. */
    private static void hideAndShow() {
        // Setting another screen and then the canvas again makes the canvas get hideNotify and
        // then showNotify.
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        display.setCurrent(new Form("other"));
        sleep(300);
        display.setCurrent(MainCanvas.m_instance);
        sleep(300);
    }

    @Test
    public void thePauseMenuStopsTheGameAndLeadsToHelpSettingsAndBack() {
        startMission(0);
        pause();
        int x = hero().getX();
        hold(RIGHT, 4);
        // While paused, holding RIGHT does not move the hero.
        assertEquals(x, hero().getX());
        choose(HELP);
        assertTrue(waitFor(() -> SceneMenu.PageId == 17, 2000));
        press(SOFT_RIGHT);
        assertTrue(waitFor(() -> SceneMenu.PageId == 13, 2000));
        choose(SETTINGS);
        assertTrue(waitFor(() -> SceneMenu.PageId == 31, 2000));
        boolean sound = MainCanvas.m_music.GetSwitchStatus();
        // On settings page 31, SOFT_LEFT flips the sound switch.
        press(SOFT_LEFT);
        assertEquals(!sound, MainCanvas.m_music.GetSwitchStatus());
        press(SOFT_RIGHT);
        assertTrue(waitFor(() -> SceneMenu.PageId == 13, 2000));
        choose(TO_MENU);
        // Choosing the main menu first asks on page 15; SOFT_RIGHT goes back to page 13, while
        // SOFT_LEFT, in the next test, goes on to page 4.
        assertTrue(waitFor(() -> SceneMenu.PageId == 15, 2000));
        press(SOFT_RIGHT);
        assertTrue(waitFor(() -> SceneMenu.PageId == 13, 2000));
        choose(RESUME);
        assertTrue(waitFor(() -> !MainCanvas.m_GamePaused, 2000));
        hold(RIGHT, 4);
        assertTrue(hero().getX() > x);
    }

    @Test
    public void thePauseMenuReturnsToTheMainMenu() {
        startMission(0);
        pause();
        choose(TO_MENU);
        press(SOFT_LEFT);
        assertTrue(waitFor(() -> SceneMenu.PageId == 4, 5000));
        assertFalse(MainCanvas.m_GamePaused);
    }

    @Test
    public void thePauseMenuQuitsThroughItsQuestionAndPage28() {
        startMission(0);
        pause();
        choose(QUIT);
        // Quitting first asks on page 16; SOFT_LEFT goes on to page 28, and SOFT_RIGHT there
        // clears GameRunning, which ends the frame loop.
        assertTrue(waitFor(() -> SceneMenu.PageId == 16, 2000));
        press(SOFT_RIGHT);
        assertTrue(waitFor(() -> SceneMenu.PageId == 13, 2000));
        choose(QUIT);
        press(SOFT_LEFT);
        assertTrue(waitFor(() -> SceneMenu.PageId == 28, 2000));
        press(SOFT_RIGHT);
        assertFalse(MainCanvas.GameRunning);
    }

    @Test
    public void hidingTheGameShowsPage24InTheMenuAndPausesPlay() {
        toMainMenu(false);
        // DOWN moves the menu off its first row before the display is hidden.
        press(DOWN);
        hideAndShow();
        assertEquals(24, SceneMenu.PageId);
        press(FIRE);
        assertTrue(waitFor(() -> SceneMenu.PageId == 4, 2000));

        startMission(0);
        hideAndShow();
        assertTrue(MainCanvas.m_GamePaused);
        assertEquals(13, SceneMenu.PageId);
        press(FIRE);
        assertTrue(waitFor(() -> !MainCanvas.m_GamePaused, 2000));
    }

    @Test
    public void testModeSkipsMapsAndWinsPastTheFourth() {
        SceneGame s = startMission(0);
        toggleTestMode();
        assertTrue(SceneGame.is_bTestVersion);
        skipMap();
        // With test mode off again, # does not skip, so the hero stays on map 1.
        toggleTestMode();
        assertFalse(SceneGame.is_bTestVersion);
        press(POUND);
        sleep(1500);
        assertEquals(1, MainCanvas.areaid);
        toggleTestMode();
        // Back in test mode, each skip adds 1 to areaid up to 4, and # on the last map wins.
        for (int area = 2; area <= 4; area++) {
            skipMap();
            assertEquals(area, MainCanvas.areaid);
        }
        press(POUND);
        assertTrue(waitFor(() -> s.getState() == SceneGame.GAME_WIN, 3000));
    }
}
