/*
 * Each test starts its own headless emulator through Phone, with an empty in-memory record store,
 * drives the main menu by key codes and checks XMAS_N40's static screenState, its fields or pixels
 * of a painted frame. Phone.toMenu waits for the intro state 0 and presses select, leaving state 1
 * with item 0 selected.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 1, 2, 9, 10, 13 and 15 of shared/JOBS.md, on the main menu. */
public class MenuJobsTest {

    @Test
    public void startShowsLoadingThenIntroThenMainMenu() {
        Phone phone = Phone.start();
        assertEquals(-1, XMAS_N40.screenState);
        phone.frame();
        assertTrue("the loading bar grows", phone.midlet.transitionFrame > 0);
        phone.toMenu();
        assertEquals(1, XMAS_N40.screenState);
        phone.frame();
        // "Start Game", the selected item, is drawn in the menu title sheet, centred on x 64 from y 33.
        int titleInk = phone.rgb(phone.midlet.menuTitleImage, 0, 0);
        int background = phone.rgb(phone.midlet.menuBackground, 0, 0);
        // "Start Game" is 10 glyphs 6 pixels wide, so drawText starts at 64 - 10 * 6 / 2 = 34 = 64
        // - 30 and ends at 34 + 59 = 64 + 29, and the 9-pixel rows span y 33 to 41; ink is checked
        // at two opposite corners of that box.
        assertEquals(titleInk, phone.rgb(phone.screen, 64 - 30, 33));
        assertEquals(titleInk, phone.rgb(phone.screen, 64 + 29, 41));
        // One pixel past each side on the middle row, and one pixel above the top, must show the
        // background.
        assertEquals(background, phone.rgb(phone.screen, 64 - 31, 37));
        assertEquals(background, phone.rgb(phone.screen, 64 + 30, 37));
        assertEquals(background, phone.rgb(phone.screen, 64, 32));
    }

    @Test
    public void resumeDuringPlayRunsTheLoadingBarAgain() throws Exception {
        Phone phone = Phone.start().toMenu().play();
        // The lifecycle calls go straight to the MIDlet during play; the loading bar must then run
        // again and end on the intro, which is shown on menuCanvas.
        MIDletBridge.getMIDletAccess(phone.midlet).pauseApp();
        MIDletBridge.getMIDletAccess(phone.midlet).startApp();
        phone.until("intro screen after the loading bar", () -> XMAS_N40.screenState == 0);
        assertEquals(phone.midlet.menuCanvas, phone.display.getCurrent());
    }

    @Test
    public void selectionWrapsAndPoundReturnsToTheMenu() {
        Phone phone = Phone.start().toMenu();
        phone.key(Phone.UP);
        // UP from item 0 wraps to the last index, 6.
        assertEquals(6, phone.midlet.selection);
        phone.key(Phone.DOWN);
        assertEquals(0, phone.midlet.selection);
        phone.key(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT);
        assertEquals("Top Score", 13, XMAS_N40.screenState);
        phone.key(Phone.POUND);
        assertEquals(1, XMAS_N40.screenState);
    }

    @Test
    public void instructionsAndAboutScrollWithinTheirText() {
        Phone phone = Phone.start().toMenu();
        phone.key(Phone.DOWN, Phone.SELECT);
        assertEquals(11, XMAS_N40.screenState);
        phone.key(Phone.UP);
        assertEquals(0, phone.midlet.scrollOffset);
        phone.hold(Phone.DOWN, 20);
        // The offset stops at 15 - 4 = 11, so twenty presses overshoot and the later ones change
        // nothing.
        assertEquals(15 - 4, phone.midlet.scrollOffset);
        phone.key(Phone.SELECT);
        assertEquals(1, XMAS_N40.screenState);

        // The selection is expected to stay on item 1, so four DOWNs reach item 5.
        phone.key(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT);
        assertEquals("About Snowpeak", 15, XMAS_N40.screenState);
        phone.frame();
        assertEquals(0, phone.midlet.scrollOffset);
        phone.hold(Phone.DOWN, 20);
        assertEquals(12 - 4, phone.midlet.scrollOffset);
        phone.key(Phone.POUND);
        assertEquals(1, XMAS_N40.screenState);
    }

    @Test
    public void soundItemTogglesItsLabel() {
        Phone phone = Phone.start().toMenu();
        // The array is read once and checked after each press, so the labels must change in this
        // same array.
        String[] items = (String[]) Phone.get(phone.midlet.menuCanvas, "menuItems");
        phone.key(Phone.DOWN, Phone.DOWN, Phone.SELECT);
        assertEquals("Sound On", items[2]);
        assertEquals(0, phone.midlet.soundEnabled);
        phone.key(Phone.SELECT);
        assertEquals("Sound Off", items[2]);
        assertEquals(1, phone.midlet.soundEnabled);
    }

    @Test
    public void exitQuits() {
        Phone phone = Phone.start().toMenu();
        phone.key(Phone.UP);
        // key() would wait on the event thread after the press; quit() instead polls every 50 ms,
        // up to 100 times, until another MIDlet is current.
        phone.display.keyPressed(Phone.SELECT);
        assertTrue(phone.quit());
    }
}
