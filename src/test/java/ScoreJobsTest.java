/*
 * Each test plays a little, then saves through the pause menu's Save Score & Quit and
 * ScoreEntryForm, which quits the MIDlet. Phone.restart then starts XMAS_N40 again in the same
 * emulator, so the top five comes back from the in-memory record store. One test also posts to a
 * local ScoreServer through a JAD's Score-URL and reads the score back on the global scorecard.
 */
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.device.ui.CommandUI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 11, 12 and 14 of shared/JOBS.md: the saved top five, the score server and the score form. */
public class ScoreJobsTest {

    /** Pause menu, Save Score & Quit, the prompt's answer, then the form's OK with the name. */
    static void saveScore(Phone phone, int answer, String name) {
        phone.pauseMenu();
        phone.key(Phone.SELECT);
        assertEquals(100, XMAS_N40.screenState);
        // Ten presses overshoot; the prompt's offset stops at 9 - 4 = 5.
        phone.hold(Phone.DOWN, 10);
        assertEquals("the prompt stops scrolling", 9 - 4, phone.midlet.scrollOffset);
        // STAR also sends the score to the server, as the first test checks; POUND only saves it.
        phone.key(answer);
        phone.until("score form", () -> phone.display.getCurrent() instanceof ScoreEntryForm);
        ScoreEntryForm form = (ScoreEntryForm) phone.display.getCurrent();
        ((TextField) form.get(0)).setString(name);
        // The form's only command, OK, is taken from the emulator's command UI; commandAction
        // saves the score, posts it if asked and quits.
        Command ok = ((CommandUI) phone.display.getCurrentUI().getCommandsUI().elementAt(0)).getCommand();
        phone.display.commandAction(ok, form);
        assertTrue("the MIDlet quits", phone.quit());
    }

    @Test
    public void savedScoreWithYesReachesTopScoreAndTheGlobalScorecard() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ScoreServer.main(new String[] {String.valueOf(port)});
        File jad = File.createTempFile("score", ".jad");
        jad.deleteOnExit();
        Files.write(jad.toPath(), ("Score-URL: http://localhost:" + port + "/scores\n").getBytes());

        Phone phone = Phone.start("--propertiesjad", jad.getPath()).toMenu().play();
        phone.key(Phone.FIVE);
        saveScore(phone, Phone.STAR, "Ann");

        Phone again = Phone.restart().toMenu();
        assertEquals("Ann", again.midlet.topNames[0]);
        assertEquals(14, again.midlet.topScores[0]);
        again.key(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT);
        assertEquals(13, XMAS_N40.screenState);
        // POUND returns to the menu with item 3 still selected, DOWN moves to item 4, and select
        // opens state 14, where the left soft key shows the global scorecard.
        again.key(Phone.POUND, Phone.DOWN, Phone.SELECT);
        assertEquals(14, XMAS_N40.screenState);
        again.key(Phone.LEFT_SOFT);
        GlobalScoreScreen global = again.midlet.globalScoreScreen;
        // The fetch runs on the screen's own thread, so frames are painted until the first row
        // arrives.
        again.until("global scores", () -> again.display.getCurrent() == global && "Ann".equals(global.scores[0][0]));
        assertArrayEquals(new String[] {"Ann", "14"}, global.scores[0]);
        assertEquals("", global.scores[9][0]);
        again.hold(Phone.DOWN, 7);
        assertEquals(5, global.index);
        again.key(Phone.POUND);
        assertEquals(1, XMAS_N40.screenState);
        again.frame();
        assertEquals(again.midlet.menuCanvas, again.display.getCurrent());
    }

    @Test
    public void globalScorecardOpensWithoutAServer() {
        Phone phone = Phone.start().toMenu();
        phone.key(Phone.UP, Phone.UP, Phone.UP, Phone.SELECT, Phone.STAR);
        GlobalScoreScreen global = phone.midlet.globalScoreScreen;
        phone.until("no connection", () -> phone.display.getCurrent() == global && "No connection".equals(global.scores[0][0]));
    }

    @Test
    public void lowerSixthScoreStaysOutOfAFullTopFiveAndAHigherOnePushesTheLowestOut() throws Exception {
        Phone phone = Phone.start().toMenu().play();
        int[] scores = {40, 30, 20, 10, 5};
        for (int i = 0; i < 5; i++) {
            phone.midlet.topNames[i] = "P" + i;
            phone.midlet.topScores[i] = scores[i];
        }
        // Four chances give a score of 4, below every filled slot, so commandAction finds no place
        // for it.
        Phone.set(phone.midlet.gameCanvas, "chances", 4);
        saveScore(phone, Phone.POUND, "Low");
        assertArrayEquals(new String[] {"P0", "P1", "P2", "P3", "P4"}, phone.midlet.topNames);

        Phone again = Phone.restart().toMenu().play();
        assertArrayEquals(new String[] {"P0", "P1", "P2", "P3", "P4"}, again.midlet.topNames);
        Phone.set(again.midlet.gameCanvas, "chances", 25);
        saveScore(again, Phone.POUND, "High");
        // 25 beats 20 in slot 2, so P2 and P3 move down to slots 3 and 4, and P4, with 5, falls
        // off.
        assertArrayEquals(new String[] {"P0", "P1", "High", "P2", "P3"}, again.midlet.topNames);
        assertArrayEquals(new int[] {40, 30, 25, 20, 10}, again.midlet.topScores);
    }
}
