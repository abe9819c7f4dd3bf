/*
 * Each test reaches play through Phone.play, then Phone.board empties the 6 by 6 board except for
 * the chosen cells and puts the cursor on the first of them. A press adds one to a cell for a
 * chance and a full cell of 4 bursts into gifts, and the tests follow these into chains, level
 * changes, losing and the pause menu.
 */
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 3 to 8 of shared/JOBS.md, and the rules of play they rest on. */
public class PlayJobsTest {

    @Test
    public void startGameSlidesInTheManAndScrollsTheStory() {
        Phone phone = Phone.start().toMenu();
        phone.key(Phone.SELECT);
        phone.until("game intro", () -> phone.display.getCurrent() == phone.midlet.gameCanvas);
        assertEquals(-1, phone.midlet.boardState);
        assertEquals(15, phone.chances());
        assertEquals(1, Phone.get(phone.midlet.gameCanvas, "level"));
        phone.until("story line", () -> Arrays.asList((String[]) Phone.get(phone.midlet.gameCanvas, "messages")).contains("Santa Claus is"));
        phone.key(Phone.FIVE);
        assertEquals(0, phone.midlet.boardState);
    }

    @Test
    public void cursorWrapsAndFiveFillsTheCellForAChance() {
        Phone phone = Phone.start().toMenu().play();
        phone.board(new int[] {0, 0, 1}, new int[] {5, 5, 2});
        // From (0, 0), UP and LEFT both wrap to 5; -4, which Phone does not name, moves right.
        phone.key(Phone.UP, Phone.LEFT);
        assertEquals(5, Phone.get(phone.midlet.gameCanvas, "cursorRow"));
        assertEquals(5, Phone.get(phone.midlet.gameCanvas, "cursorCol"));
        phone.key(Phone.FIVE);
        assertEquals(3, phone.midlet.board[5][5]);
        assertEquals(14, phone.chances());
        phone.key(Phone.DOWN, -4);
        assertEquals(0, Phone.get(phone.midlet.gameCanvas, "cursorRow"));
        assertEquals(0, Phone.get(phone.midlet.gameCanvas, "cursorCol"));
    }

    @Test
    public void fullCellBurstsIntoFourGiftsThatFillTheNextFilledCells() {
        Phone phone = Phone.start().toMenu().play();
        phone.board(new int[] {2, 2, 4}, new int[] {2, 0, 1}, new int[] {0, 2, 2}, new int[] {2, 4, 3}, new int[] {5, 2, 1});
        // The burst sends a gift each way to the first non-empty cell in its line: (2,1), (1,2),
        // (2,3), (3,2) and (4,2) are empty, so (2,0) goes from 1 to 2, (0,2) from 2 to 3, (2,4)
        // from 3 to 4 and (5,2) from 1 to 2.
        phone.key(Phone.FIVE);
        assertEquals(0, phone.midlet.board[2][2]);
        assertTrue(phone.giftsFlying());
        // One frame moves the gifts; a press while they fly must cost no chance.
        phone.frame();
        phone.key(Phone.FIVE);
        assertEquals("a press while gifts fly is ignored", 14, phone.chances());
        assertEquals(0, phone.midlet.board[2][2]);
        phone.until("gifts landed", () -> !phone.giftsFlying());
        assertEquals(2, phone.midlet.board[2][0]);
        assertEquals(3, phone.midlet.board[0][2]);
        assertEquals(4, phone.midlet.board[2][4]);
        assertEquals(2, phone.midlet.board[5][2]);
        assertEquals(0, phone.midlet.boardState);
    }

    @Test
    public void fourthBurstOfAChainGivesAChanceAndTheComboBanner() {
        Phone phone = Phone.start().toMenu().play();
        // The gift going right from (0,0) bursts (0,1), then (0,2), then (0,3); the lone cell at
        // (5,5) keeps the level from clearing.
        phone.board(new int[] {0, 0, 4}, new int[] {0, 1, 4}, new int[] {0, 2, 4}, new int[] {0, 3, 4}, new int[] {5, 5, 1});
        phone.key(Phone.FIVE);
        boolean banner = false;
        while (phone.giftsFlying()) {
            phone.frame();
            // The timer is sampled every frame, since the banner may be over before the last gift
            // lands.
            banner |= phone.midlet.comboTimer > 0;
        }
        assertTrue(banner);
        assertEquals(15 - 1 + 1, phone.chances());
        assertEquals(0, phone.midlet.board[0][3]);
    }

    @Test
    public void clearedLevelLevelsUpWithTenChancesAndTheNextImages() {
        Phone phone = Phone.start().toMenu().play();
        phone.board(new int[] {0, 0, 4});
        phone.key(Phone.FIVE);
        phone.until("level cleared", () -> phone.midlet.boardState == 1);
        assertEquals(14, phone.chances());
        // Level 4 is the first to use /l2/.
        Phone.set(phone.midlet.gameCanvas, "level", 3);
        int firstImage = phone.rgb(phone.midlet.levelImages[0], 0, 0);
        // POUND starts level 4 at its intro, state -1, adds ten chances to the 14 left, and the
        // first level image must now match /l2/1.png.
        phone.key(Phone.POUND);
        assertEquals(-1, phone.midlet.boardState);
        assertEquals(4, Phone.get(phone.midlet.gameCanvas, "level"));
        assertEquals(24, phone.chances());
        assertEquals("Ho! Ho! Ho!", phone.midlet.helpText[0]);
        assertEquals(phone.rgb(XMAS_N40.loadImage("/l2/1.png"), 0, 0), phone.rgb(phone.midlet.levelImages[0], 0, 0));
        assertFalse(firstImage == phone.rgb(phone.midlet.levelImages[0], 0, 0));
    }

    @Test
    public void lastChanceWithCellsLeftLosesAndFiveReturnsToTheMenu() {
        Phone phone = Phone.start().toMenu().play();
        phone.board(new int[] {0, 0, 1}, new int[] {5, 5, 1});
        // Pressing the 1 at (0,0) spends the last chance while two cells are still filled, which
        // loses the game, state 2.
        Phone.set(phone.midlet.gameCanvas, "chances", 1);
        phone.key(Phone.FIVE);
        phone.until("lose screen", () -> phone.midlet.boardState == 2);
        phone.key(Phone.FIVE);
        assertEquals(1, XMAS_N40.screenState);
        // menuCanvas becomes current only once the next frame is painted.
        phone.frame();
        assertEquals(phone.midlet.menuCanvas, phone.display.getCurrent());
    }

    @Test
    public void poundPausesAndResumes() {
        Phone phone = Phone.start().toMenu().play();
        phone.board(new int[] {0, 0, 1});
        phone.key(Phone.POUND);
        assertTrue(phone.midlet.paused);
        phone.key(Phone.FIVE);
        assertEquals("select is ignored while paused", 15, phone.chances());
        assertEquals(1, phone.midlet.board[0][0]);
        phone.key(Phone.POUND);
        assertFalse(phone.midlet.paused);
    }

    @Test
    public void pauseMenuContinuesAndReturnsToTheMainMenu() {
        Phone phone = Phone.start().toMenu().play();
        phone.board(new int[] {3, 3, 2}, new int[] {5, 5, 1});
        phone.pauseMenu();
        // The pause menu opens on item 0 with items 0 to 4: UP wraps to 4, then two DOWNs go to 0
        // and 1, and item 1 resumes play with the board kept.
        phone.key(Phone.UP);
        assertEquals("wraps to Exit", 4, phone.midlet.selection);
        phone.key(Phone.DOWN, Phone.DOWN, Phone.SELECT);
        phone.until("back in play", () -> phone.display.getCurrent() == phone.midlet.gameCanvas);
        assertEquals(0, phone.midlet.boardState);
        assertEquals(2, phone.midlet.board[3][3]);
        phone.pauseMenu();
        // Two UPs from item 0 reach item 3, Main Menu.
        phone.key(Phone.UP, Phone.UP, Phone.SELECT);
        assertEquals("Main Menu", 1, XMAS_N40.screenState);
    }

    @Test
    public void newGameAfterALevelUpTellsTheStoryAgain() {
        Phone phone = Phone.start().toMenu().play();
        Phone.set(phone.midlet.gameCanvas, "level", 2);
        phone.pauseMenu();
        // Two DOWNs select item 2, New Game.
        phone.key(Phone.DOWN, Phone.DOWN, Phone.SELECT);
        phone.until("new game", () -> phone.display.getCurrent() == phone.midlet.gameCanvas);
        assertEquals(1, Phone.get(phone.midlet.gameCanvas, "level"));
        assertEquals(15, phone.chances());
        assertEquals("Santa Claus is", phone.midlet.helpText[0]);

        Phone.set(phone.midlet.gameCanvas, "level", 2);
        // 5 leaves the new game's intro; going through Main Menu and then Start Game must also
        // show the story again.
        phone.key(Phone.FIVE);
        phone.pauseMenu();
        phone.key(Phone.UP, Phone.UP, Phone.SELECT);
        phone.key(Phone.SELECT);
        phone.until("start game", () -> phone.display.getCurrent() == phone.midlet.gameCanvas);
        assertEquals("Santa Claus is", phone.midlet.helpText[0]);
    }

    @Test
    public void pauseMenuExitQuits() {
        Phone phone = Phone.start().toMenu().play();
        phone.pauseMenu();
        phone.key(Phone.UP);
        // Exit is item 4; as on the main menu, quit() polls instead of waiting on the event
        // thread.
        phone.display.keyPressed(Phone.SELECT);
        assertTrue(phone.quit());
    }
}
