/*
 * Runs a six-by-six cell-filling game as a MIDlet with two full-screen canvases that share all
 * their state through the owning XMAS_N40 object. A background thread repaints whichever canvas
 * activeCanvas selects, about every 80 ms, and every animation counter and most state changes
 * advance inside those paint calls, not in a timer. MenuCanvas picks its screen from the static
 * screenState, and GameCanvas picks its screen from boardState. Pressing on a cell raises its fill
 * level, and a cell at level 4 bursts and throws four gifts that travel cell by cell and raise or
 * burst the cells they reach. During play screenState is reused as the combo counter, and helpText
 * is shared by the intro scroll and the menu text pages.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet and its two canvases run as one unit: each canvas keeps a reference to this object
 * and reads and writes these fields directly. Key handlers change a state field, and the next
 * repaint acts on it.
 */
public class XMAS_N40 extends MIDlet implements Runnable {
    Display display = null;
    MenuCanvas menuCanvas;
    GameCanvas gameCanvas;
    GlobalScoreScreen globalScoreScreen;
    Thread thread;
    String firstSavedField;
    String secondSavedField;
    String thirdSavedField;
    FontRenderer fontRenderer;
    /**
     * Game screen: -1 is the intro with a sliding figure and scrolling text, 0 is play, 1 is the
     * level-cleared screen and 2 is the lose screen. It is changed by GameCanvas.paint, its key
     * handler and the menu's new-game and continue actions.
     */
    int boardState;
    /**
     * Indexed [row][col], while triggerCell and drawCell take (col, row). A value of 0 is empty
     * and 1 to 4 are fill levels. triggering a cell at 4 bursts it back to 0, and any other value
     * goes up by one.
     */
    int[][] board;
    /**
     * One timer per cell at index row * 6 + col. A positive value is a highlight countdown that
     * triggerCell starts at 20. A negative value is a burst animation running from -1 down to -5.
     * Zero means idle.
     */
    int[] cellTimers;
    Random random;
    /**
     * Shared frame counter with three uses: the loading bar width on menu screen -1, the slide-in
     * and text scroll phase in boardState -1, and the slide-out of the figure in boardState 0.
     */
    int transitionFrame;
    boolean paused;
    Image menuBackground;
    Image gameBackground;
    Image introBackground;
    Image focusPane;
    Image manImage;
    Image boxImage;
    Image comboBonusImage;
    Image comboBonusImage2;
    Image loseImage;
    Image loadingImage;
    Image arrowDownImage;
    Image arrowUpImage;
    Image[] fireImages;
    Image[] levelImages;
    Image[] tileImages;
    Image[] burstImages;
    Image[] digitImages;
    Image xImage;
    Image menuTitleImage;
    Image menuItemImage;
    Image helpTitleImage;
    Image helpBodyImage;
    /**
     * Static, and read by both canvases. On the menu it selects the screen: -1 loading, 0 intro, 1
     * main menu, 11, 13, 14 and 15 text screens, 99 pause menu and 100 submit prompt. 888 and 999
     * are one-frame hand-offs. During play it counts the bursts in the current chain.
     */
    public static int screenState;
    /**
     * Highlighted row in the main menu or the pause menu. The two menus share this index, so the
     * paths that switch between them set it back to 0.
     */
    int selection;
    int screenWidth;
    int screenHeight;
    /**
     * Tells run which canvas to repaint. -1, 0 and 1 repaint the menu and 2 repaints the game. Any
     * other value repaints nothing.
     */
    int activeCanvas;
    /**
     * Written on every play frame from drawCells and drawGifts. Together they decide when a level
     * is cleared, and giftsActive also blocks key 5 while gifts are moving.
     */
    boolean cellsFilled;
    boolean giftsActive;
    /**
     * Number of frames left to show the combo banner. It is set to 10 when a chain reaches four
     * bursts and is counted down by drawComboBanner.
     */
    int comboTimer;
    /**
     * First line of helpText that drawPagedList shows. It is reset to 0 whenever a main-menu entry
     * is activated, and the key handler keeps it between 0 and helpText.length - 4.
     */
    int scrollOffset;
    boolean gameStarted;
    /**
     * Written by setIntroText for the game's scroll panel and by several menu screens for their
     * pages. Whichever was written last is what the next screen shows.
     */
    String[] helpText;
    /**
     * Five saved entries filled by loadTopScores. They keep their default null and 0 values when
     * there is no saved data or when parsing stops early.
     */
    String[] topNames;
    int[] topScores;
    /**
     * 1 means on and 0 means off. The main-menu toggle flips it. In the code shown here it is read
     * only by that toggle and by the check that clears introPending.
     */
    byte soundEnabled;
    byte introPending;

    public XMAS_N40() {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        soundEnabled = 1;
        introPending = 1;
        scrollOffset = 0;
        paused = false;
        comboTimer = 0;
        board = new int[6][6];
        cellTimers = new int[36];
        random = new Random();
        fontRenderer = new FontRenderer();
        gameStarted = false;
        screenWidth = 176;
        screenHeight = 208;
        globalScoreScreen = new GlobalScoreScreen(this);
        menuCanvas = new MenuCanvas(this);
        // GameCanvas's constructor zeroes cellTimers and sets boardState and transitionFrame
        // through this object, so board and cellTimers must already exist when it runs.
        gameCanvas = new GameCanvas(this);
        // From this point run repaints a canvas about every 80 ms. startApp later sets
        // activeCanvas to -1 and shows the menu canvas.
        thread = new Thread(this);
        thread.start();

        topNames = new String[5];
        topScores = new int[5];
        levelImages = new Image[6];
        fireImages = new Image[4];
        digitImages = new Image[10];
        tileImages = new Image[2];
        menuTitleImage = loadImage("/text/menu1.png");
        menuItemImage = loadImage("/text/menu2.png");
        helpTitleImage = loadImage("/text/help1.png");
        helpBodyImage = loadImage("/text/help2.png");

        // fireImages[d] is the gift image for direction d (0 left, 1 up, 2 right, 3 down), loaded
        // from /fire1.png to /fire4.png.
        for (int i = 0; i < 4; i++) {
            fireImages[i] = loadImage(new StringBuffer().append("/fire").append(i + 1).append(".png").toString());
        }
        // The starting set of six cell images comes from /l1/. Leveling up in
        // GameCanvas.keyPressed replaces all six with images from another folder.
        for (int i = 0; i < 6; i++) {
            levelImages[i] = loadImage(new StringBuffer().append("/l1/").append(i + 1).append(".png").toString());
        }
        // digitImages[d] draws digit d. Chances are drawn as two digits, chances / 10 and then
        // chances % 10, so 15 draws digitImages[1] followed by digitImages[5].
        for (int i = 0; i < 10; i++) {
            digitImages[i] = loadImage(new StringBuffer().append("/numbers/").append(i).append(".png").toString());
        }
        arrowDownImage = loadImage("/arrowd.png");
        arrowUpImage = loadImage("/arrowu.png");
        xImage = loadImage("/numbers/x.png");
        focusPane = loadImage("/focuspane.png");
        tileImages[0] = loadImage("/t0.png");
        tileImages[1] = loadImage("/t1.png");
        burstImages = new Image[2];
        burstImages[0] = loadImage("/burst0.png");
        burstImages[1] = loadImage("/burst1.png");
        boxImage = loadImage("/box.png");
        comboBonusImage = loadImage("/combo_bonus.png");
        comboBonusImage2 = loadImage("/combo_bonus2.png");
        loadingImage = loadImage("/loading.png");
        // The score table is read before the first board is rolled, so the Top Score screen shows
        // saved entries from its first paint.
        loadTopScores();
        randomizeBoard();
    }

    /**
     * Returns to the loading screen (-1) on every call. The display is fetched and the menu shown
     * on the first call, and the menu again when the game canvas is showing.
     */
    public void startApp() {
        // Restarting transitionFrame also restarts the loading bar. MenuCanvas case -1 widens the
        // bar by 4 pixels per frame and moves on once the width passes 100, which takes 26 frames.
        transitionFrame = 0;
        screenState = -1;
        activeCanvas = -1;
        boardState = -1;
        if (display == null || display.getCurrent() == gameCanvas) {
            display = Display.getDisplay(this);
            display.setCurrent(menuCanvas);
        }
    }

    public void pauseApp() {}

    public void destroyApp(boolean unconditional) {}

    public final void quit() {
        // Clearing thread ends the while loop in run at its next check, which comes after at most
        // one more repaint and sleep.
        thread = null;
        destroyApp(true);
        notifyDestroyed();
    }

    private void showScoreForm(boolean submit) {
        // The form receives the submit flag and the chance count left at that moment.
        display.setCurrent(new ScoreEntryForm(submit, gameCanvas.chances, this));
    }

    // Saved data holds the five top entries as name@score/name*score~name^score(name)score!name#score%...&...$...+
    private void loadTopScores() {
        // load fills the static savedData. When it is null or empty, all eight fields keep their
        // current values.
        ScoreEntryForm.load();
        if (ScoreEntryForm.savedData == null || ScoreEntryForm.savedData.equals("")) {
            return;
        }
        try {
            // indexOf always finds the first occurrence, so a name that contains any delimiter
            // character moves every later field. For example, "Ann@120/..." gives topNames[0] =
            // "Ann" and topScores[0] = 120. A missing delimiter makes substring or parseInt throw,
            // and then every field already parsed stays set while the rest keep their old values.
            topNames[0] = ScoreEntryForm.savedData.substring(0, ScoreEntryForm.savedData.indexOf('@'));
            topScores[0] = Integer.parseInt(ScoreEntryForm.savedData.substring(1 + ScoreEntryForm.savedData.indexOf('@'), ScoreEntryForm.savedData.indexOf('/')));
            topNames[1] = ScoreEntryForm.savedData.substring(1 + ScoreEntryForm.savedData.indexOf('/'), ScoreEntryForm.savedData.indexOf('*'));
            topScores[1] = Integer.parseInt(ScoreEntryForm.savedData.substring(1 + ScoreEntryForm.savedData.indexOf('*'), ScoreEntryForm.savedData.indexOf('~')));
            topNames[2] = ScoreEntryForm.savedData.substring(1 + ScoreEntryForm.savedData.indexOf('~'), ScoreEntryForm.savedData.indexOf('^'));
            topScores[2] = Integer.parseInt(ScoreEntryForm.savedData.substring(1 + ScoreEntryForm.savedData.indexOf('^'), ScoreEntryForm.savedData.indexOf('(')));
            topNames[3] = ScoreEntryForm.savedData.substring(1 + ScoreEntryForm.savedData.indexOf('('), ScoreEntryForm.savedData.indexOf(')'));
            topScores[3] = Integer.parseInt(ScoreEntryForm.savedData.substring(1 + ScoreEntryForm.savedData.indexOf(')'), ScoreEntryForm.savedData.indexOf('!')));
            topNames[4] = ScoreEntryForm.savedData.substring(1 + ScoreEntryForm.savedData.indexOf('!'), ScoreEntryForm.savedData.indexOf('#'));
            topScores[4] = Integer.parseInt(ScoreEntryForm.savedData.substring(1 + ScoreEntryForm.savedData.indexOf('#'), ScoreEntryForm.savedData.indexOf('%')));
            // The three trailing fields come after the fifth score, between the %, &, $ and +
            // markers. In the code shown they are only stored.
            firstSavedField = ScoreEntryForm.savedData.substring(1 + ScoreEntryForm.savedData.indexOf('%'), ScoreEntryForm.savedData.indexOf('&'));
            secondSavedField = ScoreEntryForm.savedData.substring(1 + ScoreEntryForm.savedData.indexOf('&'), ScoreEntryForm.savedData.indexOf('$'));
            thirdSavedField = ScoreEntryForm.savedData.substring(1 + ScoreEntryForm.savedData.indexOf('$'), ScoreEntryForm.savedData.indexOf('+'));
        }
        catch (Exception exception) {
            System.out.println(exception);
            System.out.println("xxxxxxxxxxxx");
        }
    }

    /**
     * Paints a white band over the bottom 20 pixels (y from 188 to 207) and writes LOADING at x =
     * screenWidth / 2, which is 88.
     */
    public final void drawLoading(Graphics graphics) {
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 188, screenWidth, 20);
        fontRenderer.setImage(menuTitleImage, 1);
        fontRenderer.drawText(graphics, "LOADING", screenWidth / 2, 200);
    }

    /**
     * Draws at most five lines, starting at strings[index], 9 pixels apart from y = 46. Indices
     * outside the array are skipped, so at the last scroll position (length - 4) only four lines
     * show.
     */
    final void drawPagedList(Graphics graphics, String[] strings, int index) {
        for (int i = 0; i < 5; i++) {
            if (i + index >= 0 && i + index < strings.length) {
                fontRenderer.setImage(helpBodyImage, 2);
                fontRenderer.drawText(graphics, strings[i + index], 64, 46 + i * 9);
            }
        }
        // Arrow rules: with fewer than five lines there are no arrows. At index 0 with more than
        // five lines only the down arrow is drawn. At index length - 4 only the up arrow is drawn.
        // In every other case both are drawn, with the up arrow at y 98 above the down arrow at y
        // 105.
        if (strings.length < 5) {
            return;
        }
        if (index != 0 || strings.length <= 5) {
            if (index == strings.length - 4) {
                graphics.drawImage(arrowUpImage, 62, 98, 20);
                return;
            }
            graphics.drawImage(arrowUpImage, 62, 98, 20);
        }
        graphics.drawImage(arrowDownImage, 62, 105, 20);
    }

    /**
     * Repaints every 80 ms, about 12 frames per second, until quit clears thread. Every animation
     * counter advances once per paint, so durations are in these frames.
     */
    public void run() {
        while (thread != null) {
            // Menu states -1, 0 and 1 all repaint the menu canvas, and only 2 repaints the game
            // canvas. This is why game-to-menu switches set activeCanvas to 1 and the 888 hand-off
            // sets it to 2.
            switch (activeCanvas) {
            case -1:
            case 0:
            case 1:
                menuCanvas.repaint();
                break;
            case 2:
                gameCanvas.repaint();
                break;
            }
            try {
                // The sleep does not subtract the time spent painting, so the real frame period is
                // 80 ms plus the paint time.
                Thread.sleep(80L);
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    public final void randomizeBoard() {
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 6; j++) {
                // Each remainder 0 to 12 maps to a fill level. Levels 0, 1 and 2 each get three of
                // the 13 values, and levels 3 and 4 each get two, so a new board has about 31%
                // burst-ready cells. If nextInt returns Integer.MIN_VALUE, Math.abs leaves it
                // negative, the remainder matches no case, and that cell keeps its previous value.
                switch (Math.abs(random.nextInt()) % 13) {
                case 0:
                case 1:
                case 2:
                    board[i][j] = 0;
                    break;
                case 3:
                case 4:
                case 5:
                    board[i][j] = 1;
                    break;
                case 6:
                case 7:
                case 8:
                    board[i][j] = 2;
                    break;
                case 9:
                case 10:
                    board[i][j] = 3;
                    break;
                case 11:
                case 12:
                    board[i][j] = 4;
                    break;
                }
            }
        }
    }

    /**
     * Returns the image, or null if loading fails. The lazily loaded images below check for null
     * before drawing.
     */
    static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        }
        catch (Exception exception) {
            // After a failed load the path is printed and a garbage collection is requested. The
            // caller still receives null, and the next lazy draw tries to load again.
            System.gc();
            System.out.println(path);
            return null;
        }
    }

    final void drawMenuBackground(Graphics graphics) {
        // Only one of the three backgrounds is held at a time. Switching drops the others and the
        // loading image, and the next switch reloads from the jar. The loading screen reloads
        // loadingImage.
        if (menuBackground == null) {
            gameBackground = null;
            introBackground = null;
            loadingImage = null;
            menuBackground = loadImage("/menubg.png");
        }
        if (menuBackground != null) {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4), so the image's top-left corner
            // goes at (0, 0).
            graphics.drawImage(menuBackground, 0, 0, 20);
        }
    }

    /**
     * Game-screen version of the one-background-at-a-time rule. Each game frame fills the screen
     * white first, so a failed load leaves a white background.
     */
    final void drawGameBackground(Graphics graphics) {
        if (gameBackground == null) {
            menuBackground = null;
            introBackground = null;
            loadingImage = null;
            gameBackground = loadImage("/bg.png");
        }
        if (gameBackground != null) {
            graphics.drawImage(gameBackground, 0, 0, 20);
        }
    }

    /**
     * Background for menu screen 0. Showing it drops the menu and game backgrounds, and the next
     * main-menu paint loads /menubg.png again.
     */
    final void drawIntroBackground(Graphics graphics) {
        if (introBackground == null) {
            menuBackground = null;
            gameBackground = null;
            loadingImage = null;
            introBackground = loadImage("/intro_bg.png");
        }
        if (introBackground != null) {
            graphics.drawImage(introBackground, 0, 0, 20);
        }
    }

    final void drawLoseScreen(Graphics graphics) {
        // Unlike the backgrounds, this image is loaded once and then kept, because none of the
        // background switches clear it.
        if (loseImage == null) {
            loseImage = loadImage("/gameover_LOSE.png");
        }
        if (loseImage != null) {
            // Anchor 3 is Graphics.HCENTER | Graphics.VCENTER (1 + 2), so the image is centred on
            // (64, 64).
            graphics.drawImage(loseImage, 64, 64, 3);
        }
    }

    final void drawMan(Graphics graphics, int x, int y, int anchor) {
        // Loaded on first use and kept. Callers pass the position and anchor, and the intro slide
        // changes x on every frame.
        if (manImage == null) {
            manImage = loadImage("/man.png");
        }
        if (manImage != null) {
            graphics.drawImage(manImage, x, y, anchor);
        }
    }


    final void clearScreen(Graphics graphics) {
        // The black fill sits under the menu background, so the screen stays black if /menubg.png
        // cannot be loaded.
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        drawMenuBackground(graphics);
    }

    /**
     * Draws up to six rows from scores[index] onward, 12 pixels apart from y = 34, and never goes
     * past row 9. scores must therefore have at least min(10, index + 6) rows, each with the name
     * at [0] and the score at [1].
     */
    final void drawTopScores(Graphics graphics, String[][] scores, int index) {
        clearScreen(graphics);
        fontRenderer.setImage(helpTitleImage, 2);
        fontRenderer.drawText(graphics, "TOP 10", 64, 10);
        fontRenderer.drawText(graphics, "Name", 34, 22);
        fontRenderer.drawText(graphics, "Score", 94, 22);
        fontRenderer.setImage(helpBodyImage, 2);
        for (int i = 0; i < 6; i++) {
            if (i + index < 10) {
                fontRenderer.drawText(graphics, scores[index + i][0], 34, 34 + 12 * i);
                fontRenderer.drawText(graphics, scores[index + i][1], 94, 34 + 12 * i);
                continue;
            }
            // Setting i to 999 ends the loop once index + i reaches 10.
            i = 999;
        }
        // Arrows: index 0 or below shows only the down arrow, index 1 to 4 shows both, and index 5
        // or more shows only the up arrow.
        if (index <= 0) {
            graphics.drawImage(arrowDownImage, 61, 116, 20);
        }
        else {
            if (index < 5) {
                graphics.drawImage(arrowDownImage, 61, 116, 20);
            }
            graphics.drawImage(arrowUpImage, 61, 109, 20);
        }
    }

    static void showScoreFormFor(XMAS_N40 midlet, boolean submit) {
        // The canvases call this static helper to reach the private showScoreForm.
        midlet.showScoreForm(submit);
    }

    /**
     * Position is in board units of 28 per cell; direction is 0 left, 1 up, 2 right, 3
     * down.
     */
    private static class Gift {
        int posX;
        int posY;
        int direction;

        Gift(final int x, final int y, final int direction) {
            this.posX = x;
            this.posY = y;
            this.direction = direction;
        }
    }

    /**
     * Play screen. Its paint advances the cell timers, gifts, combo banner and intro scroll one
     * step per frame, and decides when a level is cleared or lost. Its key handler spends chances,
     * moves the cursor and switches to the menu.
     */
    private class GameCanvas
    extends FullCanvas {
        /**
         * Cursor cell, kept in 0 to 5 on each axis by moveCursor with wrap-around.
         */
        int cursorCol;
        int cursorRow;
        /**
         * Starts at 15. Each press of key 5 during play costs one, each chain of four bursts adds
         * one, and each level-up adds ten. It is drawn as two digits.
         */
        int chances;
        int level;
        /**
         * 36 slots, but spawnGifts searches only slots 0 to 31. Null means a slot is free.
         */
        Gift[] gifts;
        /**
         * The three visible lines of the intro scroll. Index 0 is the top line, and new lines
         * enter at index 2.
         */
        String[] messages;
        /**
         * Next helpText line to feed into the scroll. It counts past the end by three blank lines
         * and then goes back to 0.
         */
        int messageIndex;
        private final XMAS_N40 owner;

        GameCanvas(final XMAS_N40 owner) {
            messages = new String[] {
                "", "", ""
            };
            messageIndex = 0;
            this.level = 1;
            for (int i = 0; i < 36; i++) {
                owner.cellTimers[i] = 0;
            }
            this.chances = 15;
            this.cursorCol = 0;
            this.cursorRow = 0;
            this.gifts = new Gift[36];
            this.owner = owner;
            owner.boardState = -1;
            owner.transitionFrame = 0;
        }

        public final void paint(Graphics graphics) {
            switch (owner.boardState) {
                case -1:
                // Slide-in: the figure is drawn at x = 128 - transitionFrame while the counter
                // goes 0, 5, ..., 40, so it moves from 128 to 88 over nine frames. When the
                // counter reaches 45 it jumps to 54, which starts the scroll phase.
                if (owner.transitionFrame < 54) {
                    drawGameFrame(graphics);
                    graphics.drawImage(owner.digitImages[this.chances / 10], 58, 111, 20);
                    graphics.drawImage(owner.digitImages[this.chances % 10], 68, 111, 20);
                    owner.drawMan(graphics, 128 - owner.transitionFrame, 0, 20);
                    owner.transitionFrame += 5;
                    if (owner.transitionFrame < 45) {
                        break;
                    }
                    owner.transitionFrame = 54;
                    break;
                }
                // Scroll phase: the figure stays at x 83 and transitionFrame goes up by one per
                // frame with no upper limit. drawScrollPanel uses (transitionFrame - 54) % 12 as
                // the phase of its text.
                drawGameFrame(graphics);
                graphics.drawImage(owner.digitImages[this.chances / 10], 58, 111, 20);
                graphics.drawImage(owner.digitImages[this.chances % 10], 68, 111, 20);
                drawScrollPanel(graphics, owner.helpText);
                owner.drawMan(graphics, 83, 0, 20);
                ++owner.transitionFrame;
                break;
                case 0:
                if (owner.paused) {
                    // While paused, only the PAUSED strip is painted. drawCells and drawGifts are
                    // not called, so the cell timers, the gifts and the slide-out freeze until the
                    // game is unpaused.
                    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                    graphics.setColor(0xFFFFFF);
                    graphics.fillRect(0, 60, 128, 16);
                    owner.fontRenderer.setImage(owner.menuTitleImage, 1);
                    owner.fontRenderer.drawText(graphics, "PAUSED", 64, 60);
                    break;
                }
                drawGameFrame(graphics);
                graphics.setColor(168, 104, 43);
                // drawCells returns true while any cell is nonzero.
                owner.cellsFilled = drawCells(graphics);
                if (owner.transitionFrame > 0) {
                    // Slide-out after key 5 set transitionFrame to 70. The x positions are (176 -
                    // 70) * 128 / 176 = 77, then 88, 98, 109 and 120 as the counter falls by 15,
                    // and the figure stops showing once the counter drops to -5.
                    owner.drawMan(graphics, (owner.screenWidth - owner.transitionFrame) * 128 / 176, 0, 20);
                    owner.transitionFrame -= 15;
                }
                // The focus pane is centred on the cursor cell using the same 20 by 19 pixel grid
                // as drawCell. For example, column 5 and row 5 give (114, 107).
                graphics.drawImage(owner.focusPane, this.cursorCol * 20 + 14, this.cursorRow * 19 + 12, 3);
                graphics.drawImage(owner.digitImages[this.chances / 10], 58, 111, 20);
                graphics.drawImage(owner.digitImages[this.chances % 10], 68, 111, 20);
                owner.giftsActive = drawGifts(graphics);
                drawComboBanner(graphics);
                // The lose check runs before the cleared check. If the last chance empties the
                // board, the state is first set to 2 and then overwritten with 1, so the player
                // still clears the level.
                if (!owner.giftsActive && this.chances <= 0) {
                    owner.boardState = 2;
                }
                if (owner.cellsFilled || owner.giftsActive) break;
                owner.boardState = 1;
                break;
                case 1:
                drawSaveScreen(graphics);
                break;
                case 2:
                owner.drawLoseScreen(graphics);
                break;
                case 4:
                drawGameFrame(graphics);
                owner.fontRenderer.setImage(owner.helpTitleImage, 2);
                owner.fontRenderer.drawText(graphics, "Yes(*)", 25, 190);
                owner.fontRenderer.drawText(graphics, "No(#)", owner.screenWidth - 25, 190);
            }
        }

        private void drawCell(final Graphics graphics, int index, final int x, final int y) {
            // Images 0 to 3 are the normal images for fill levels 1 to 4. The highlight index
            // value + 2 is 6 for level 4, so it is clamped to the last image, 5.
            if (index >= 6) {
                index = 5;
            }
            graphics.drawImage(owner.levelImages[index], x * 20 + 14, y * 19 + 12, 3);
        }

        /**
         * Draws every nonzero cell and advances its timer. It returns true if at least one cell is
         * nonzero, which paint treats as the level not yet being cleared.
         */
        private boolean drawCells(final Graphics graphics) {
            boolean filled = false;
            for (int row = 0; row < 6; row++) {
                for (int col = 0; col < 6; col++) {
                    if (owner.board[row][col] != 0) {
                        if (owner.board[row][col] != 1) {
                            // Highlight trace after triggerCell sets the timer to 20: timer values
                            // 20 to 16 draw image value + 2, then 15 to 10 draw the normal image
                            // value - 1, and at 9 the timer is set to 0. A negative timer in a
                            // nonzero cell is also cleared here, which ends that cell's burst.
                            if (owner.cellTimers[row * 6 + col] > 15) {
                                this.drawCell(graphics, owner.board[row][col] + 2, col, row);
                            }
                            else {
                                this.drawCell(graphics, owner.board[row][col] - 1, col, row);
                                if (owner.cellTimers[row * 6 + col] < 10) {
                                    owner.cellTimers[row * 6 + col] =0;
                                }
                            }
                            if (owner.cellTimers[row * 6 + col] != 0) owner.cellTimers[row * 6 + col] -= 1;
                        }
                        else {
                            // Level 1 has no highlight: its timer is forced to 0, and it always
                            // draws image 0.
                            owner.cellTimers[row * 6 + col] = 0;
                            this.drawCell(graphics, 0, col, row);
                        }
                        filled = true;
                    }
                    // Negative timers count down a burst animation
                    if (owner.cellTimers[row * 6 + col] < 0) {
                        // Burst trace: timers -1 and -2 give index 0, and -3, -4 and -5 give index
                        // 1. After -5 the decrement reaches -6, which resets the timer to 0. So
                        // burstImages[0] shows for two frames and burstImages[1] for three.
                        this.drawBurst(graphics, -owner.cellTimers[row * 6 + col] / 3, row, col);
                        --owner.cellTimers[row * 6 + col];
                        if (owner.cellTimers[row * 6 + col] < -5) {
                            owner.cellTimers[row * 6 + col] =0;
                        }
                    }
                }
            }
            return filled;
        }

        /**
         * Takes (index, y, x) while drawCells passes (row, col). Rows are placed 18 pixels apart
         * from y 10, and only indices 0 and 1 are drawn.
         */
        private void drawBurst(final Graphics graphics, final int index, final int y, final int x) {
            if (index == 1 || index == 0) {
                graphics.drawImage(owner.burstImages[index], x * 20 + 14, y * 18 + 10, 3);
            }
        }

        private boolean drawGifts(final Graphics graphics) {
            boolean anyGift = false;
            for (int i = 0; i < 36; i++) {
                if (this.gifts[i] == null) continue;
                boolean remove = true;
                // Drawn at the position before this frame's move, scaled from 28-unit board space
                // to the 20 by 19 pixel cell grid. A gift starting from column 2 has posX 57,
                // which gives 57 * 120 / 176 + 14 = 52 pixels, close to the cell centre of 54.
                graphics.drawImage(owner.fireImages[this.gifts[i].direction], this.gifts[i].posX * 120 / 176 + 14, this.gifts[i].posY * 114 / 176 + 12, 3);
                switch (this.gifts[i].direction) {
                    case 0: {
                        this.gifts[i].posX -= 5;
                        // These limits keep the board indices in checkGiftHit inside 0..5.
                        // The smallest surviving posX or posY is 4, giving (4 - 1) / 28 = 0. The
                        // largest is 132 or 131, giving (132 - 1 + 33) / 28 = 5 and (131 + 33) /
                        // 28 = 5. Any change to the step of 5 or these limits must keep those
                        // results in range.
                        if (this.gifts[i].posX <= 3) {
                            this.gifts[i] = null;
                        }
                        break;
                    }
                    case 1: {
                        this.gifts[i].posY -= 5;
                        if (this.gifts[i].posY <= 3) {
                            this.gifts[i] = null;
                        }
                        break;
                    }
                    case 2: {
                        this.gifts[i].posX += 5;
                        if (this.gifts[i].posX >= 133) {
                            this.gifts[i] = null;
                        }
                        break;
                    }
                    case 3: {
                        this.gifts[i].posY += 5;
                        if (this.gifts[i].posY >= 132) {
                            this.gifts[i] = null;
                        }
                        break;
                    }
                }
                if (this.gifts[i] != null) {
                    // A hit triggers the cell it reached, which may burst it and call spawnGifts
                    // during this same loop. Gifts placed in slots after i move in this frame, and
                    // those placed before i first move in the next frame.
                    remove = this.checkGiftHit(i);
                }
                // remove starts true, so a gift already removed at an edge is just cleared again. A
                // live gift is removed only when it hit a filled cell.
                if (remove) {
                    this.gifts[i] = null;
                }
                // This is set for every slot that was occupied when the frame began, including a
                // gift removed just now. giftsActive therefore stays true for one more frame after
                // the last gift is gone.
                anyGift = true;
            }
            return anyGift;
        }

        private void drawGameFrame(final Graphics graphics) {
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(0, 0, owner.screenWidth, owner.screenHeight);
            owner.drawGameBackground(graphics);
        }

        private void drawComboBanner(final Graphics graphics) {
            // Blink trace for a timer of 10: the remainders by 4 are 2, 1, 0, 3, 2, 1, 0, 3, 2, 1.
            // Both images are drawn only on the frames where the timer is 7 or 3, and only
            // comboBonusImage2 is drawn on the other eight.
            if (owner.comboTimer != 0) {
                if (owner.comboTimer % 4 > 2) {
                    graphics.drawImage(owner.comboBonusImage2, 15, 22, 20);
                    graphics.drawImage(owner.comboBonusImage, 29, 61, 20);
                }
                else {
                    graphics.drawImage(owner.comboBonusImage2, 15, 22, 20);
                }
                --owner.comboTimer;
            }
        }

        private void drawScrollPanel(final Graphics graphics, final String[] lines) {
            this.drawScrollBox(graphics);
            // Once every 12 frames the lines shift up and a new one enters at the bottom. In
            // between, the text rises one pixel per frame. Trace for three lines: messageIndex 0
            // to 2 feeds lines, 3 to 5 feed blanks, and reaching 6 sets it back to 0.
            if ((owner.transitionFrame - 54) % 12 == 0) {
                this.messages[0] = this.messages[1];
                this.messages[1] = this.messages[2];
                this.messages[2] = this.messageIndex < lines.length ? lines[this.messageIndex] : "";
                ++this.messageIndex;
                if (this.messageIndex == 3 + lines.length) {
                    this.messageIndex = 0;
                }
            }
            owner.fontRenderer.setImage(owner.helpBodyImage, 2);
            owner.fontRenderer.drawText(graphics, this.messages[2], 50, 39 - (owner.transitionFrame - 54) % 12);
            owner.fontRenderer.drawText(graphics, this.messages[1], 50, 27 - (owner.transitionFrame - 54) % 12);
            owner.fontRenderer.drawText(graphics, this.messages[0], 50, 15 - (owner.transitionFrame - 54) % 12);
            // Redrawing the box clipped to the top 10 rows and to the band from y 39 to 88 paints
            // over any text that has scrolled outside the window. The last call leaves the clip at
            // 128 by 160 for the rest of the paint.
            graphics.setClip(0, 0, 128, 10);
            this.drawScrollBox(graphics);
            graphics.setClip(0, 39, 176, 50);
            this.drawScrollBox(graphics);
            graphics.setClip(0, 0, 128, 160);
        }

        private void drawScrollBox(final Graphics graphics) {
            graphics.setColor(5417005);
            // The rounded rectangle starts at x -20, so its left corners fall off screen and only
            // the right edge shows as rounded.
            graphics.fillRoundRect(-20, 0, 120, 54, 20, 20);
            graphics.setColor(0);
            graphics.drawRoundRect(-20, 0, 120, 54, 20, 20);
            graphics.drawImage(owner.tileImages[0], 0, 37, 20);
            graphics.drawImage(owner.tileImages[1], 33, 54, 20);
        }

        /**
         * Level-cleared screen. It shows the chances left as x and two digits beside the box. The
         * left label matches * (go to the pause menu) and the right label matches # (level up) in
         * keyPressed.
         */
        private void drawSaveScreen(final Graphics graphics) {
            graphics.setColor(15262919);
            graphics.fillRect(0, 0, owner.screenWidth, owner.screenHeight);
            owner.drawMenuBackground(graphics);
            owner.fontRenderer.setImage(owner.helpBodyImage, 2);
            owner.fontRenderer.drawText(graphics, "You've been good.", 64, 35);
            owner.fontRenderer.drawText(graphics, "Santa grants you", 64, 45);
            owner.fontRenderer.drawText(graphics, "another attempt", 64, 55);
            owner.fontRenderer.drawText(graphics, "to grab some", 64, 65);
            owner.fontRenderer.drawText(graphics, "goodies", 64, 75);
            graphics.drawImage(owner.boxImage, 18, 84, 20);
            graphics.drawImage(owner.digitImages[this.chances / 10], 62, 90, 20);
            graphics.drawImage(owner.digitImages[this.chances % 10], 73, 90, 20);
            graphics.drawImage(owner.xImage, 48, 90, 20);
            owner.fontRenderer.setImage(owner.helpTitleImage, 2);
            owner.fontRenderer.drawText(graphics, "Save Score", 35, 110);
            owner.fontRenderer.drawText(graphics, "& Quit", 35, 118);
            owner.fontRenderer.drawText(graphics, "Level Up", 98, 116);
        }

        /**
         * Checks the cell just ahead of the gift after its move. For a gift from row 2 and column
         * 2, the first step checks column 1 going left ((52 - 1) / 28), row 1 going up (51 / 28),
         * column 3 going right ((62 - 1 + 33) / 28) and row 3 going down ((61 + 33) / 28), which
         * are the four neighbours. Empty cells let the gift pass.
         */
        private boolean checkGiftHit(final int giftIndex) {
            boolean hit = false;
            switch (this.gifts[giftIndex].direction) {
                case 0:
                case 1:
                if (owner.board[this.gifts[giftIndex].posY / 28][(this.gifts[giftIndex].posX - 1) / 28] != 0) {
                    hit = true;
                    this.triggerCell((this.gifts[giftIndex].posX - 1) / 28, this.gifts[giftIndex].posY / 28);
                }
                break;
                case 2:
                if (owner.board[this.gifts[giftIndex].posY / 28][(this.gifts[giftIndex].posX - 1 + 33) / 28] != 0) {
                    hit = true;
                    this.triggerCell((this.gifts[giftIndex].posX - 1 + 33) / 28, this.gifts[giftIndex].posY / 28);
                }
                break;
                case 3:
                if (owner.board[(this.gifts[giftIndex].posY + 33) / 28][(this.gifts[giftIndex].posX - 1) / 28] != 0) {
                    hit = true;
                    this.triggerCell((this.gifts[giftIndex].posX - 1) / 28, (this.gifts[giftIndex].posY + 33) / 28);
                }
            }
            return hit;
        }

        public final void keyPressed(final int keyCode) {
            switch (keyCode) {
                // -7 is handled like #, -6 like * and -5 like 5, so each action is reached by
                // either key.
                case -7:
                case KEY_POUND:
                switch (owner.boardState) {
                    case 0: {
                        owner.paused = !owner.paused;
                        break;
                    }
                    case 1: {
                        ++this.level;
                        for (int i = 0; i < 6; ++i) {
                            // The old images are released before the new set is loaded, so the two
                            // sets are not held in memory at the same time.
                            owner.levelImages[i] = null;
                        }
                        for (int i = 0; i < 6; ++i) {
                            // The folder number is 1 + level / 4 % 4. Levels 2 and 3 stay in /l1/,
                            // 4 to 7 use /l2/, 12 to 15 use /l4/, and 16 goes back to /l1/, so the
                            // set changes every four levels and cycles through four.
                            owner.levelImages[i] = XMAS_N40.loadImage(new StringBuffer().append( "/l").append(1 + this.level / 4 % 4).append("/").append(i + 1).append(".png").toString());
                        }
                        // setIntroText runs before boardState returns to -1, so the intro scroll
                        // that follows shows the short text for levels after the first.
                        this.setIntroText();
                        this.chances += 10;
                        owner.comboTimer = 0;
                        owner.randomizeBoard();
                        this.messageIndex = 0;
                        owner.boardState = -1;
                        break;
                    }
                    case 3: {
                        XMAS_N40.showScoreFormFor(owner, false);
                    }
                }
                break;
                case -6:
                case KEY_STAR:
                switch (owner.boardState) {
                    case 0:
                    case 1: {
                        // State 999 paints the loading strip once and then becomes the pause menu
                        // (99). activeCanvas 1 makes run repaint the menu.
                        owner.activeCanvas = 1;
                        screenState = 999;
                        owner.display.setCurrent(owner.menuCanvas);
                        break;
                    }
                    case 3: {
                        XMAS_N40.showScoreFormFor(owner, true);
                        break;
                    }
                }
                break;
                case -5:
                case KEY_NUM5:
                switch (owner.boardState) {
                    case -1: {
                        // Skips the rest of the intro. A transitionFrame of 70 starts the
                        // slide-out that play state 0 draws.
                        owner.transitionFrame = 70;
                        owner.boardState = 0;
                        break;
                    }
                    case 0: {
                        if (owner.giftsActive || owner.paused) {
                            break;
                        }
                        // Each press costs a chance. screenState is zeroed first, so the combo
                        // count covers only the chain started by this press. Presses are ignored
                        // while any gift is in flight or the game is paused.
                        --this.chances;
                        screenState = 0;
                        this.triggerCell(this.cursorCol, this.cursorRow);
                        break;
                    }
                    case 2: {
                        // The lose screen returns directly to the main menu.
                        owner.activeCanvas = 1;
                        screenState =1;
                        owner.display.setCurrent(owner.menuCanvas);
                        break;
                    }
                }
            }
            if (owner.boardState == 0) {
                // The cursor moves only during play. This check runs after the switch above, so a
                // key that has just changed boardState is judged by the new state.
                this.moveCursor(keyCode);
            }
        }

        private void triggerCell(final int col, final int row) {
            // A full cell bursts: it becomes empty, its timer starts the burst animation at -1,
            // and four gifts start from it. Both key presses and gift hits end up here, which is
            // how chains form.
            if (owner.board[row][col] == 4) {
                owner.board[row][col] = 0;
                owner.cellTimers[row * 6 + col] = -1;
                this.spawnGifts(col, row);
                // During play screenState counts bursts of one chain; every fourth gives a bonus chance
                ++screenState;
                if (screenState == 4) {
                    ++this.chances;
                    owner.comboTimer = 10;
                    screenState =0;
                }
            }
            else {
                // Any other level, including empty, goes up by one and gets a 20-frame highlight.
                // An empty cell therefore becomes level 1 when it is pressed or hit by a gift.
                ++owner.board[row][col];
                owner.cellTimers[row * 6 + col] = 20;
            }
        }

        /**
         * Both game-start paths in the menu and the level-up path call this before boardState
         * becomes -1, so the intro never shows text left behind by a menu screen.
         */
        public final void setIntroText() {
            this.messages = new String[3];
            this.messages[0] = "";
            this.messages[1] = "";
            this.messages[2] = "";
             if (level == 1) {
                 owner.helpText = new String[13];
                 owner.helpText[0] = "Santa Claus is" ;
                 owner.helpText[1] = "here with a bag";
                 owner.helpText[2] = "full of whatever" ;
                 owner.helpText[3] = "gifts you wished";
                 owner.helpText[4] = "for! So whether";
                 owner.helpText[5] = "you have been";
                 owner.helpText[6] = "naughty or nice," ;
                 owner.helpText[7] = "its the time of";
                 owner.helpText[8] = "the year to grab";
                 owner.helpText[9] = "that gift bag";
                 owner.helpText[10] = "and fill it with";
                 owner.helpText[11] = "holiday cheer";
                 owner.helpText[12] = "till it bursts!";
             }else{

                 owner.helpText = new String[3];
                 owner.helpText[0] = "Ho! Ho! Ho!";
                 owner.helpText[1] = "Get your";
                 owner.helpText[2] = "goodies now!!";

             }
        }

        private void spawnGifts(final int cellX, final int cellY) {
            int direction = 0;
            for (int i = 0; i < 32; ++i) {
                if (this.gifts[i] == null) {
                    // Free slots take directions in order: 0 left, 1 up, 2 right, 3 down. Only
                    // slots 0..31 are searched, and if fewer than four are free the later
                    // directions are not thrown. Setting i to 100 ends the loop once four are
                    // placed.
                    this.gifts[i] = new Gift(1 + cellX * 28, cellY * 28, direction);
                    ++direction;
                }
                if (direction != 4) continue;
                i = 100;
            }
        }

        /**
         * Arrow keys -1 to -4 act like 2, 8, 4 and 6. Both axes wrap, so moving up from row 0 goes
         * to row 5 and moving down from row 5 goes to row 0.
         */
        private void moveCursor(final int keyCode) {
            switch (keyCode) {
                case -1:
                case KEY_NUM2: {
                    if (this.cursorRow <= 0) {
                        this.cursorRow += 5;
                        break;
                    }
                    --this.cursorRow;
                    break;
                }
                case -2:
                case KEY_NUM8: {
                    this.cursorRow = this.cursorRow >= 5 ? 0 : this.cursorRow + 1;
                    break;
                }
                case -3:
                case KEY_NUM4: {
                    if (this.cursorCol <= 0) {
                        this.cursorCol += 5;
                        break;
                    }
                    --this.cursorCol;
                    break;
                }
                case -4:
                case KEY_NUM6: {
                    this.cursorCol = this.cursorCol >= 5 ? 0 : this.cursorCol + 1;
                    break;
                }
            }
        }
    }

    /**
     * Drives loading, the intro picture, the main and pause menus, the text screens and the
     * hand-offs to the game, all chosen by screenState. Its key handler changes screenState or
     * selection and repaints right away.
     */
    private class MenuCanvas
    extends FullCanvas {
        String[] menuItems;
        String[] pauseItems;
        private final XMAS_N40 owner;

        MenuCanvas(final XMAS_N40 owner) {
            this.owner = owner;
            // Positions match the cases 0 to 6 of the main menu in activateSelected. The entry at
            // 2 is rewritten to show the other sound setting.
            this.menuItems = new String[] { "Start Game", "Instructions", "Sound Off", "Top Score", "Global Scorecard", "About Snowpeak", "Exit" };
            // Positions match the cases 0 to 4 of the pause menu in activateSelected.
            this.pauseItems = new String[] { "Save Score & Quit", "Continue", "New Game", "Main Menu", "Exit" };
        }

        public final void paint(final Graphics graphics) {
            switch (owner.screenState) {
                case -1: {
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, owner.screenWidth, owner.screenHeight);
                if (owner.loadingImage == null) {
                    owner.loadingImage = XMAS_N40.loadImage("/loading.png");
                }
                graphics.drawImage(owner.loadingImage, 64, 60, 3);
                graphics.setColor(0);
                graphics.drawRect(14, 120, 101, 5);
                graphics.setColor(255, 0, 0);
                // The bar's inner area is 100 pixels wide inside a 101-pixel outline. The width
                // grows by 4 per frame, and the first value over 100 (104) moves to the intro with
                // both activeCanvas and transitionFrame set to 0.
                graphics.fillRect(15, 121, this.owner.transitionFrame, 4);
                owner.transitionFrame += 4;
                if (owner.transitionFrame <= 100) break;
                owner.screenState =0;
                owner.activeCanvas = 0;
                owner.transitionFrame = 0;
                break;
                }
                case 0: {
                // introPending is cleared on the first intro paint while sound is on.
                if (owner.soundEnabled == 1 && owner.introPending == 1) {
                    owner.introPending =0;
                }
                graphics.setColor(0);
                graphics.fillRect(0, 0, owner.screenWidth, owner.screenHeight);
                owner.drawIntroBackground(graphics);
                break;
                }
                case 1: {
                owner.clearScreen(graphics);
                this.drawMenuItems(graphics, this.menuItems, owner.selection);
                break;
                }
                case 11: {
                owner.clearScreen(graphics);
                owner.fontRenderer.setImage(owner.menuTitleImage, 1);
                owner.fontRenderer.drawText(graphics, "Instructions", 64, 34);
                owner.drawPagedList(graphics, owner.helpText, owner.scrollOffset);
                break;
                }
                case 13: {
                owner.drawMenuBackground(graphics);
                owner.fontRenderer.setImage(owner.helpTitleImage, 2);
                for (int i = 0; i < 5; ++i) {
                    // Scores sit in the right column and names in the left, 10 pixels apart from y
                    // 52. Five rows are always drawn, whatever loadTopScores managed to parse.
                    owner.fontRenderer.drawText(graphics, new StringBuffer().append(owner.topScores[i]).toString(), 94, 52 + 10 * i);
                }
                for (int i = 0; i < 5; ++i) {
                    owner.fontRenderer.drawText(graphics, owner.topNames[i], 42, 52 + 10 * i);
                }
                owner.fontRenderer.setImage(owner.menuItemImage, 1);
                owner.fontRenderer.drawText(graphics, "Name", 31, 34);
                owner.fontRenderer.drawText(graphics, "Score", 95, 34);
                owner.fontRenderer.setImage(owner.menuTitleImage, 1);
                owner.fontRenderer.drawText(graphics, "TOP 5", 64, 17);
                break;
                }
                case 14: {
                owner.clearScreen(graphics);
                owner.fontRenderer.setImage(owner.menuTitleImage, 1);
                owner.fontRenderer.drawText(graphics, "Global Scorecard", 64, 34);
                // helpText is replaced on every paint, so scrollOffset is the only thing kept
                // between frames of this page.
                owner.helpText = new String[] { "Retrieval of", "Global Scorecard", "will depend on", "carrier networks", "and handset", "compatibility" };
                owner.drawPagedList(graphics, owner.helpText, owner.scrollOffset);
                owner.fontRenderer.setImage(owner.helpTitleImage, 2);
                owner.fontRenderer.drawText(graphics, "Back(#)", 103, 115);
                owner.fontRenderer.drawText(graphics, "Continue(*)", 35, 115);
                break;
                }
                case 15: {
                owner.clearScreen(graphics);
                owner.fontRenderer.setImage(owner.menuTitleImage, 1);
                owner.fontRenderer.drawText(graphics, "About Snowpeak", 64, 34);
                owner.helpText = new String[] { "Did you know that", "Fugu is a fatal", "delicacy? Now", "experience the", "same heart", "pounding but yet", "deliciously", "prepared menu", "of games @", "www.snowpeak.example.", "What r u waiting", "for? Get Hooked!" };
                owner.drawPagedList(graphics, owner.helpText, owner.scrollOffset);
                break;
                }
                case 99: {
                owner.clearScreen(graphics);
                this.drawMenuItems(graphics, this.pauseItems, owner.selection);
                break;
                }
                case 100: {
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(0, 0, owner.screenWidth, owner.screenHeight);
                owner.helpText = new String[] { "Submit your score", "to compete with", "gamers all round", "the globe. (This", "feature will", "depend on carrier", "networks and", "handest", "compatibility. )" };
                // clearScreen paints over the white fill just above, so what shows is the menu
                // background, or black if that image is missing.
                owner.clearScreen(graphics);
                owner.drawPagedList(graphics, owner.helpText, owner.scrollOffset);
                owner.fontRenderer.setImage(owner.helpTitleImage, 2);
                owner.fontRenderer.drawText(graphics, "No(#)", 98, 115);
                owner.fontRenderer.drawText(graphics, "Yes(*)", 30, 115);
                break;
                }
                case 888: {
                // One-frame hand-off: after the loading strip, the game canvas is made current
                // with screenState 0, so the combo count starts fresh. From then on run repaints
                // the game canvas.
                owner.drawLoading(graphics);
                owner.paused = false;
                owner.activeCanvas = 2;
                owner.selection = 0;
                System.out.println(new StringBuffer().append("menu to game").append(owner.gameStarted).toString());
                screenState =0;
                owner.display.setCurrent(owner.gameCanvas);
                break;
                }
                case 999: {
                // Paints the loading strip once and shows the pause menu on the next frame.
                owner.drawLoading(graphics);
                screenState =99;
                break;
                }

            }
        }

        public final void keyPressed(final int keyCode) {
            switch (keyCode) {
                case -7:
                case KEY_POUND: {
                if (owner.screenState == 100) {
                    XMAS_N40.showScoreFormFor(owner, false);
                    break;
                }
                // # always goes back to the main menu, even from the pause menu, except on the
                // submit prompt, where it opens the score form without submitting.
                screenState =1;
                break;
                }
                case -6:
                case -5:
                case KEY_STAR:
                case KEY_NUM5: {
                this.activateSelected();
                break;
                }
                case -2:
                case KEY_NUM8: {
                switch (owner.screenState) {
                    case 1: {
                        // Down wraps from the last entry to the first. On the text pages scrolling
                        // stops instead of wrapping.
                        owner.selection = owner.selection >= this.menuItems.length - 1 ? 0 : owner.selection + 1;
                        break;
                    }
                    case 11:
                    case 14:
                    case 15:
                    case 100: {
                        // Scrolling stops at helpText.length - 4, where drawPagedList shows only
                        // the up arrow.
                        if (owner.scrollOffset >= owner.helpText.length - 4) break;
                        ++owner.scrollOffset;
                        break;
                    }
                    case 99: {
                        owner.selection = owner.selection >= this.pauseItems.length - 1 ? 0 : owner.selection + 1;
                    }
                }
                break;
                }
                case -1:
                case KEY_NUM2: {
                switch (owner.screenState) {
                    case 1: {
                        // Up from entry 0 goes to the last entry (0 + length - 1).
                        owner.selection = owner.selection <= 0 ? owner.selection + (this.menuItems.length - 1) : owner.selection - 1;
                        break;
                    }
                    case 11:
                    case 14:
                    case 15:
                    case 100: {
                        if (owner.scrollOffset <= 0) break;
                        --owner.scrollOffset;
                        break;
                    }
                    case 99: {
                        owner.selection = owner.selection <= 0 ? owner.selection + (this.pauseItems.length - 1) : owner.selection - 1;
                    }
                }
            }
            }
            // Repainting here shows the change at once instead of waiting for the next tick of
            // run.
            this.repaint();
        }

        private void activateSelected() {
            // screens lets the nested switches leave the outer switch directly.
            screens : switch (owner.screenState) {
                case 13: {
                screenState = 1;
                break;
                }
                case 0: {
                this.owner.transitionFrame = 0;
                screenState = 1;
                break;
                }
                case 1: {
                // Every main-menu action starts its page scrolled to the top.
                owner.scrollOffset = 0;
                switch (owner.selection) {
                    case 0: {
                        // New game: clears all timers and gift slots and resets the combo banner,
                        // intro scroll, level, text and chances before rolling a new board. The
                        // 888 hand-off then shows the game canvas.
                        for (int i = 0; i < 36; ++i) {
                            owner.cellTimers[i] = 0;
                            owner.gameCanvas.gifts[i] = null;
                        }
                        owner.comboTimer = 0;
                        owner.gameCanvas.messageIndex = 0;
                        owner.gameCanvas.level = 1;
                        owner.gameCanvas.setIntroText();
                        owner.gameCanvas.chances = 15;
                        owner.boardState = -1;
                        owner.randomizeBoard();
                        owner.gameStarted = false;
                        screenState = 888;
                        break screens;
                    }
                    case 1: {
                        screenState =11;
                        owner.helpText = new String[] { "You start with 15", "chances to pick", "your gifts. Fill", "those gift boxes", "with holiday", "cheer till they", "burst with", "goodies. Create", "combos to earn", "more chances.", "Get 5 bonus", "chances for each", "level cleared.", "How many levels", "can you clear?" };
                        return;
                    }
                    case 2: {
                        // Flips between 1 and 0 and changes the label. The label shows the action
                        // the next press will take, not the current setting.
                        if (owner.soundEnabled == 1) {
                            this.menuItems[2] = "Sound On";
                            owner.soundEnabled =0;
                            break screens;
                        }
                        if (owner.soundEnabled != 0) break;
                        this.menuItems[2] = "Sound Off";
                        owner.soundEnabled = 1;
                        break screens;
                    }
                    case 3: {
                        screenState =13;
                        break screens;
                    }
                    case 4: {
                        screenState =14;
                        break screens;
                    }
                    case 5: {
                        screenState =15;
                        break screens;
                    }
                    case 6: {
                        owner.quit();
                    }
                }
                break;
                }
                case 99: {
                switch (owner.selection) {
                    case 0: {
                        screenState =100;
                        break screens;
                    }
                    case 1: {
                        owner.selection = 0;
                        // Continue goes back to play state 0 through the 888 hand-off. That
                        // hand-off sets screenState to 0, so any combo count in progress is
                        // dropped.
                        owner.boardState = 0;
                        screenState = 888;
                        break screens;
                    }
                    case 2: {
                        // Same reset as the main menu's new game, done in a different order. All
                        // of it is finished before 888 shows the game canvas.
                        for (int i = 0; i < 36; ++i) {
                            owner.cellTimers[i] = 0;
                            owner.gameCanvas.gifts[i] = null;
                        }
                        owner.randomizeBoard();
                        owner.gameCanvas.messageIndex = 0;
                        owner.boardState = -1;
                        owner.gameCanvas.level = 1;
                        owner.gameCanvas.setIntroText();
                        owner.gameCanvas.chances = 15;
                        owner.comboTimer = 0;
                        screenState = 888;
                        break screens;
                    }
                    case 3: {
                        owner.selection = 0;
                        screenState =1;
                        break screens;
                    }
                    case 4: {
                        owner.quit();
                    }
                }
                break;
                }
                case 14: {
                System.out.println("asdasdasd");
                // Only this screen leaves the menu canvas through a select key. The global score
                // screen is made current and then shown.
                owner.display.setCurrent(owner.globalScoreScreen);
                owner.globalScoreScreen.show();
                break;
                }
                case 11:
                case 15: {
                screenState = 1;
                break;
                }
                case 100: {
                    // Select on the submit prompt opens the score form with submit set to true.
                    XMAS_N40.showScoreFormFor(owner, true);
                }
            }
        }

        private void drawMenuItems(final Graphics graphics, final String[] items, final int selectedIndex) {
            // On the main menu the selected entry uses menuTitleImage and the others use
            // menuItemImage. Other screens use the help images. Entries are 10 pixels apart from y
            // 33, so the seven main entries reach y 93.
            for (int i = 0; i < items.length; ++i) {
                if (owner.screenState == 1) {
                    if (i == selectedIndex) {
                        owner.fontRenderer.setImage(owner.menuTitleImage, 1);
                    }
                    else {
                        owner.fontRenderer.setImage(owner.menuItemImage, 1);
                    }
                }
                else if (i == selectedIndex) {
                    owner.fontRenderer.setImage(owner.helpTitleImage, 2);
                }
                else {
                    owner.fontRenderer.setImage(owner.helpBodyImage, 2);
                }
                owner.fontRenderer.drawText(graphics, items[i], 64, 33 + i * 10);
            }
        }
    }

}
