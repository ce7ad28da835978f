package game;

import static main.Emulator.*;

import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import main.MainCanvas;
import menu.SceneMenu;

/**
 * Plays the game as the MIDlet runs it: keys in, the scene's objects read back.
 */
final class Play {
    static final int KEY_0 = '0', STAR = '*', POUND = '#';

    private Play() {
    }

    static SceneGame scene() {
        try {
            Field f = MainCanvas.class.getDeclaredField("m_scene");
            f.setAccessible(true);
            Object scene = f.get(MainCanvas.m_instance);
            return scene instanceof SceneGame ? (SceneGame) scene : null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static Controllable hero() {
        return scene().m_player;
    }

    static boolean running() {
        SceneGame s = scene();
        return s != null && s.getState() == SceneGame.GAME_RUN && !MainCanvas.m_GamePaused;
    }

    /**
     * From a fresh start with missions up to m opened, through the main menu, the mission list
     * and the mission's introduction, into play.
     */
    static SceneGame startMission(int m) {
        toMainMenuWithProgress(m + 1);
        SceneGame.is_bTestVersion = false; // a static that a new run of the phone starts with
        choose(1);
        waitFor(() -> SceneMenu.PageId == 5, 2000);
        choose(m);
        waitFor(() -> SceneMenu.PageId == 25, 2000);
        press(SOFT_LEFT);
        if (!waitFor(Play::running, 10000)) {
            throw new AssertionError("mission " + m + " did not start");
        }
        return scene();
    }

    /** Starts the mission, skips to its map and returns the first enemy of area 0. */
    static Enemy meet(int mission, int map) {
        startMission(mission);
        if (map > 0) {
            toggleTestMode();
            for (int i = 0; i < map; i++) {
                skipMap();
            }
            toggleTestMode();
        }
        return enemies().get(0);
    }

    /** Holds a key for about the given number of frames. */
    static void hold(int keyCode, int frames) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        sleep(70L * frames);
        display.keyReleased(keyCode);
        sleep(100);
    }

    /** Types the test-mode code of SceneGame.GOD_CODE. */
    static void toggleTestMode() {
        boolean was = SceneGame.is_bTestVersion;
        for (int i = 0; i < 3 && SceneGame.is_bTestVersion == was; i++) {
            for (char c : "131797".toCharArray()) {
                press(c);
            }
        }
    }

    /** In test mode, # closes the map while the hero stands; waits until the next one is in play. */
    static void skipMap() {
        int area = MainCanvas.areaid;
        for (int i = 0; i < 5 && MainCanvas.areaid == area; i++) {
            waitFor(() -> hero().m_state == Controllable.M_STANDING, 5000);
            press(POUND);
            waitFor(() -> MainCanvas.areaid == area + 1 && running(), 5000);
        }
        if (!waitFor(() -> MainCanvas.areaid == area + 1 && running(), 5000)) {
            throw new AssertionError("map " + area + " was not skipped: test mode " + SceneGame.is_bTestVersion + ", hero state " + hero().m_state + ", scene " + scene().getState());
        }
    }

    /**
     * Walks the hero to within reach of the enemy, on its row: far enough that a fatman does not
     * run off and a bitch is in her attack range, near enough for a punch.
     */
    static boolean approach(Enemy e, long millis) {
        int type = e.getObjectType();
        int near = type == Human.HT_FATMAN ? 50 : type == Human.HT_BITCH ? 40 : 24;
        int far = type == Human.HT_FATMAN ? 62 : type == Human.HT_BITCH ? 56 : 52;
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end && !e.isDead()) {
            Controllable h = hero();
            int dx = e.getX() - h.getX();
            int dy = e.getY() - h.getY();
            if (h.m_state != Controllable.M_STANDING && h.m_state != Controllable.M_WALKING) {
                sleep(70);
            } else if (Math.abs(dy) >= 6) {
                hold(dy < 0 ? UP : DOWN, Math.max(1, Math.min(4, Math.abs(dy) / 4)));
                sleep(400); // a second press of the same key within 6 frames is a double press
            } else if (Math.abs(dx) > far) {
                hold(dx < 0 ? LEFT : RIGHT, Math.max(2, Math.min(6, (Math.abs(dx) - far + 16) / 8)));
                sleep(400);
            } else if (Math.abs(dx) < near) {
                hold(dx < 0 ? RIGHT : LEFT, 2);
                sleep(400);
            } else {
                if (h.getfacing() != (dx < 0)) {
                    hold(dx < 0 ? LEFT : RIGHT, 1);
                }
                return true;
            }
        }
        return false;
    }

    /** Punches the enemy until it is dead, following it around. */
    static boolean beat(Enemy e, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end && !e.isDead()) {
            if (e.invincibility() && e.needupdate) {
                sleep(70);
            } else if (approach(e, end - System.currentTimeMillis())) {
                press(FIRE);
            }
        }
        return e.isDead();
    }

    /**
     * Keeps the hero's health up while it is open: what a test watches is the enemy, not the
     * hero's luck.
     */
    static Watch keepAlive() {
        return new Watch(() -> {
            Controllable h = hero();
            if (h.m_health < 300) {
                h.m_health = 1000;
            }
            return 0;
        });
    }

    /** Stays near the enemy, without punching, until it has been in all the states. */
    static Watch await(Enemy e, long millis, Integer... states) {
        Watch w = new Watch(() -> e.m_state);
        try (Watch keep = keepAlive()) {
            long end = System.currentTimeMillis() + millis;
            while (System.currentTimeMillis() < end && !w.seen.containsAll(java.util.Arrays.asList(states))) {
                approach(e, 3000);
                sleep(300);
            }
        }
        return w;
    }

    /** Fights the enemy to death and returns the states it went through. */
    static Watch fight(Enemy e, long millis) {
        Watch w = new Watch(() -> e.m_state);
        try (Watch keep = keepAlive()) {
            if (!beat(e, millis)) {
                throw new AssertionError("enemy of type " + e.getObjectType() + " not beaten");
            }
        }
        w.close();
        return w;
    }

    /** The living enemies of the scene's current list. */
    static java.util.List<Enemy> enemies() {
        java.util.List<Enemy> list = new java.util.ArrayList<>();
        SceneGame s = scene();
        for (int i = 0; i < s.renderlist.length; i++) {
            if (s.isactiveenemy(i)) {
                list.add((Enemy) s.renderlist[i]);
            }
        }
        return list;
    }

    /** Records the values a probe takes, sampled faster than the game's frames. */
    static final class Watch implements AutoCloseable {
        final java.util.Set<Integer> seen = java.util.concurrent.ConcurrentHashMap.newKeySet();
        private volatile boolean on = true;

        Watch(java.util.function.IntSupplier probe) {
            Thread t = new Thread(() -> {
                while (on) {
                    seen.add(probe.getAsInt());
                    sleep(10);
                }
            });
            t.setDaemon(true);
            t.start();
        }

        public void close() {
            on = false;
        }
    }
}
