/*
 * Drives the real MIDlet through its menu scenes by key presses and checks where each press lands.
 * Every test starts from a fresh launch with an empty record store, sometimes with mission
 * progress saved first. It then presses keys and polls SceneMenu.PageId until the expected page
 * appears, because keys are handled on the emulator's threads rather than the test's. Row counts
 * and labels are read from the current menu page's item list, and sound, save and quit effects are
 * read from MainCanvas statics and the host's recorded requests.
 */
package menu;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

import main.MainCanvas;
import util.RMS;

import static main.Emulator.*;

public class MenuTest {
    // main menu rows without saved progress
    private static final int NEW = 0, SETTINGS = 1, HELP = 2, ABOUT = 3, MORE = 4, EXIT = 5;

    /**
     * Gives false instead of failing after 2000 ms, so callers wrap it in assertTrue.
     */
    private static boolean onPage(int page) {
        return waitFor(() -> SceneMenu.PageId == page, 2000);
    }

    /**
     * Reads the private row list of whichever page SceneMenu.menupage holds at the time of the
     * call, so it must come after the page change has been awaited.
     */
    @SuppressWarnings("unchecked")
    private static Vector<Object> items() throws Exception {
        Field f = MenuPage.class.getDeclaredField("m_items");
        f.setAccessible(true);
        return (Vector<Object>) f.get(SceneMenu.menupage);
    }

    @Test
    public void soundQueryWithMusicTurnsTheSwitchOnAndSplashLeadsToMainMenu() {
        launch();
        assertTrue(waitFor(() -> SceneMenu.PageId == 0, 5000));
        press(SOFT_LEFT);
        assertTrue(onPage(3));
        assertTrue(MainCanvas.m_music.GetSwitchStatus());
        press(FIRE);
        assertTrue(SceneMenu.logomove);
        assertEquals(3, SceneMenu.PageId);
        press(FIRE);
        assertTrue(onPage(4));
        assertEquals(SceneMenu.LOGO_Y, SceneMenu.y_logo);
    }

    @Test
    public void soundQueryWithoutMusicTurnsTheSwitchOffAndTheSlideEndsInTheMainMenu() {
        launch();
        assertTrue(waitFor(() -> SceneMenu.PageId == 0, 5000));
        press(SOFT_RIGHT);
        assertTrue(onPage(3));
        assertFalse(MainCanvas.m_music.GetSwitchStatus());
        press(FIRE);
        assertTrue(waitFor(() -> SceneMenu.PageId == 4, 5000));
    }

    @Test
    public void newGameWithoutProgressListsOneMission() throws Exception {
        toMainMenu(false);
        assertEquals(6, items().size());
        choose(NEW);
        assertTrue(onPage(5));
        // With no progress saved, only the first mission is listed.
        assertEquals(1, items().size());
        press(SOFT_RIGHT);
        assertTrue(onPage(4));
    }

    @Test
    public void newGameWithProgressAsksAndErasesIt() throws Exception {
        toMainMenuWithProgress(3);
        assertTrue(onPage(4));
        assertEquals(7, items().size());
        // With progress, row 0 asks before erasing; confirming shows a one-row mission list, and
        // reading the store back finds no saved game.
        choose(0);
        assertTrue(onPage(21));
        press(SOFT_LEFT);
        assertTrue(onPage(5));
        assertEquals(1, items().size());
        RMS.Read();
        assertFalse(MainCanvas.hasSavedGame);
    }

    @Test
    public void continueOpensTheMissionIntroductionAndStartsTheGame() throws Exception {
        toMainMenuWithProgress(2);
        assertTrue(onPage(4));
        choose(1);
        assertTrue(onPage(5));
        // With two missions opened, two rows are listed; the second row sets missionid to 1.
        assertEquals(2, items().size());
        choose(1);
        assertTrue(onPage(25));
        assertEquals(1, MainCanvas.missionid);
        press(SOFT_RIGHT);
        assertTrue(onPage(5));
        choose(1);
        assertTrue(onPage(25));
        press(SOFT_LEFT);
        assertTrue(onPage(-1));
        assertNotNull(MainCanvas.m_instance.load);
    }

    @Test
    public void settingsFlipTheSwitchAndShowIt() throws Exception {
        toMainMenu(true);
        choose(SETTINGS);
        assertTrue(onPage(31));
        // The label is string 6 followed by string 14 when music is on, and by string 15 when it
        // is off.
        String on = MainCanvas.getString(6) + MainCanvas.getString(14);
        assertEquals(on, items().get(0));
        press(SOFT_LEFT);
        assertFalse(MainCanvas.m_music.GetSwitchStatus());
        assertTrue(onPage(31));
        assertEquals(MainCanvas.getString(6) + MainCanvas.getString(15), items().get(0));
        // FIRE toggles the switch just as SOFT_LEFT does.
        press(FIRE);
        assertTrue(MainCanvas.m_music.GetSwitchStatus());
        assertEquals(on, items().get(0));
        press(SOFT_RIGHT);
        assertTrue(onPage(4));
    }

    /**
     * Splitting "ab" at width 0 must give one line per character, 2 here; the timeout turns a
     * split that never advances into a failure rather than a hang.
     */
    @Test(timeout = 30000)
    public void aCharacterWiderThanTheLineStillTakesALine() {
        launch();
        assertEquals(2, util.TextUtil.Font_SplitString("ab", MainCanvas.m_font, 0).size());
    }

    @Test
    public void helpAndAboutShowTextWithBack() throws Exception {
        toMainMenu(false);
        choose(HELP);
        assertTrue(onPage(6));
        assertTrue(items().size() > 1);
        press(SOFT_RIGHT);
        assertTrue(onPage(4));
        choose(ABOUT);
        assertTrue(onPage(8));
        assertFalse(items().isEmpty());
        press(SOFT_RIGHT);
        assertTrue(onPage(4));
    }

    @Test
    public void moreGamesAsksThenOpensThePageAndQuits() {
        toMainMenu(false);
        choose(MORE);
        assertTrue(onPage(22));
        press(SOFT_RIGHT);
        assertTrue(onPage(4));
        choose(MORE);
        // Cleared after the prompt opens, so only the request made by confirming is counted.
        requests.clear();
        press(SOFT_LEFT);
        assertTrue(waitFor(() -> !requests.isEmpty(), 2000));
        assertTrue(requests.get(0).endsWith("http://wap.games.example"));
        assertFalse(MainCanvas.GameRunning);
    }

    @Test
    public void exitAsksThenBothKeysOfThePromptQuit() {
        toMainMenu(false);
        choose(EXIT);
        assertTrue(onPage(9));
        press(SOFT_RIGHT);
        assertTrue(onPage(4));
        choose(EXIT);
        press(SOFT_LEFT);
        assertTrue(onPage(28));
        // SOFT_RIGHT on page 28 quits without asking the host to open anything; the second run
        // shows SOFT_LEFT quits after making a request.
        requests.clear();
        press(SOFT_RIGHT);
        assertFalse(MainCanvas.GameRunning);
        assertTrue(requests.isEmpty());

        toMainMenu(false);
        choose(EXIT);
        press(SOFT_LEFT);
        assertTrue(onPage(28));
        press(SOFT_LEFT);
        assertTrue(waitFor(() -> !requests.isEmpty(), 2000));
        assertFalse(MainCanvas.GameRunning);
    }
}
