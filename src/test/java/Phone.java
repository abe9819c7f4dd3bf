import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * XMAS_N40 started in MicroEmulator's Headless mode and driven as a player would: keys through
 * the display, one animation frame per paint. Paints and keys run on the display's event thread,
 * where the MIDlet's own repaints run too.
 */
class Phone {
    static final int SELECT = -5, LEFT_SOFT = -6, UP = -1, DOWN = -2, LEFT = -3, STAR = 42, POUND = 35, FIVE = 53;

    final XMAS_N40 midlet;
    final DisplayAccess display;
    final Image screen = Image.createImage(176, 208);
    final Graphics graphics = screen.getGraphics();

    Phone(XMAS_N40 midlet) {
        this.midlet = midlet;
        this.display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** A new emulator with an empty RMS; extra arguments such as --propertiesjad go before the class. */
    static Phone start(String... arguments) {
        String[] all = new String[arguments.length + 6];
        all[0] = "--rms";
        all[1] = "memory";
        all[2] = "--appclassloader";
        all[3] = "system";
        all[4] = "--quiet";
        System.arraycopy(arguments, 0, all, 5, arguments.length);
        all[all.length - 1] = "XMAS_N40";
        Headless.main(all);
        return new Phone((XMAS_N40) MIDletBridge.getCurrentMIDlet());
    }

    /** A new XMAS_N40 in the same emulator, as its launcher starts it: same RMS and JAD. */
    static Phone restart() throws Exception {
        Method startMidlet = Common.class.getDeclaredMethod("startMidlet", Class.class, MIDletAccess.class);
        startMidlet.setAccessible(true);
        startMidlet.invoke(MIDletBridge.getMicroEmulator(), XMAS_N40.class, MIDletBridge.getMIDletAccess());
        return new Phone((XMAS_N40) MIDletBridge.getCurrentMIDlet());
    }

    void onEventThread(Runnable runnable) {
        CountDownLatch done = new CountDownLatch(1);
        display.getDisplay().callSerially(() -> {
            runnable.run();
            done.countDown();
        });
        try {
            assertTrue("event thread stalled", done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    void frame() {
        onEventThread(() -> display.paint(graphics));
    }

    void key(int... keyCodes) {
        for (int keyCode : keyCodes) {
            display.keyPressed(keyCode);
            onEventThread(() -> { });
        }
    }

    void hold(int keyCode, int presses) {
        for (int i = 0; i < presses; i++) {
            key(keyCode);
        }
    }

    void until(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("never reached: " + what);
            }
            frame();
        }
    }

    boolean quit() {
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    /** Loading bar, intro screen, then select opens the main menu. */
    Phone toMenu() {
        until("intro screen", () -> XMAS_N40.screenState == 0);
        key(SELECT);
        return this;
    }

    /** Start Game from the main menu, then 5 past the intro into play. */
    Phone play() {
        key(SELECT);
        until("game intro", () -> display.getCurrent() == midlet.gameCanvas && midlet.boardState == -1);
        key(FIVE);
        return this;
    }

    /** * during play opens the pause menu. */
    Phone pauseMenu() {
        key(STAR);
        until("pause menu", () -> XMAS_N40.screenState == 99);
        return this;
    }

    /** Empties the board but for the given cells, {row, col, value}, and puts the cursor on the first. */
    void board(int[]... cells) {
        onEventThread(() -> {
            for (int[] row : midlet.board) {
                java.util.Arrays.fill(row, 0);
            }
            for (int[] cell : cells) {
                midlet.board[cell[0]][cell[1]] = cell[2];
            }
            set(midlet.gameCanvas, "cursorRow", cells[0][0]);
            set(midlet.gameCanvas, "cursorCol", cells[0][1]);
        });
    }

    boolean giftsFlying() {
        for (Object gift : (Object[]) get(midlet.gameCanvas, "gifts")) {
            if (gift != null) {
                return true;
            }
        }
        return false;
    }

    int rgb(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0] & 0xFFFFFF;
    }

    /** The canvases are private classes of the MIDlet, so their fields are read by name. */
    static Object get(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    int chances() {
        return (Integer) get(midlet.gameCanvas, "chances");
    }
}
