package main;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

import menu.SceneMenu;
import util.RMS;

/**
 * Starts the real MIDlet in MicroEmulator's headless host and drives it with key codes.
 */
public final class Emulator {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** What the MIDlet asked the host to open. */
    public static final List<String> requests = new ArrayList<>();

    static {
        Message.addListener((level, title, text, error) -> {
            if (text != null && text.startsWith("MIDlet requests")) {
                synchronized (requests) {
                    requests.add(text);
                }
            }
        });
    }

    private Emulator() {
    }

    /** A fresh start of the MIDlet with an empty record store; an earlier one is ended first. */
    public static void launch() {
        restart();
        RMS.Del();
        MainCanvas.MissionOpened = 1;
        MainCanvas.hasSavedGame = false;
    }

    /**
     * Ends the running MIDlet and starts it again in a new host, as a new run of the emulator
     * would: the statics start from their first values, and the record store (files under
     * user.home, which the build points into target/) is kept.
     */
    public static void restart() {
        if (MainCanvas.GameRunning) {
            MainCanvas.m_instance.QuitApp();
            sleep(300);
        }
        MainCanvas.m_instance = null;
        MainCanvas.MissionOpened = 1;
        MainCanvas.hasSavedGame = false;
        MainCanvas.m_GamePaused = false;
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "main.MainMIDlet"});
        waitFor(() -> MainCanvas.m_instance != null && MainCanvas.GameRunning, 5000);
    }

    /** Launches and answers the sound query, then passes the splash to the main menu. */
    public static void toMainMenu(boolean sound) {
        launch();
        passSoundQueryAndSplash(sound);
    }

    /** Launches with the missions up to `opened` saved as progress, then goes to the main menu. */
    public static void toMainMenuWithProgress(int opened) {
        launch();
        waitFor(() -> SceneMenu.PageId == 0, 5000);
        MainCanvas.MissionOpened = opened;
        RMS.Save();
        passSoundQueryAndSplash(false);
    }

    public static void passSoundQueryAndSplash(boolean sound) {
        waitFor(() -> SceneMenu.PageId == 0, 5000);
        press(sound ? SOFT_LEFT : SOFT_RIGHT);
        waitFor(() -> SceneMenu.PageId == 3, 2000);
        press(FIRE);
        press(FIRE);
        waitFor(() -> SceneMenu.PageId == 4, 2000);
    }

    /** Moves the selection down to the row and chooses it. */
    public static void choose(int row) {
        for (int i = 0; i < row; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    public static void press(int keyCode) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        sleep(160);
        display.keyReleased(keyCode);
        sleep(160);
    }

    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            sleep(20);
        }
        return true;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
