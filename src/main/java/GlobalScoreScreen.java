import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;

import com.nokia.mid.ui.FullCanvas;

/**
 * The global top ten, fetched from the score server named by the Score-URL attribute. The server
 * answers a line a score, name and score split by a tab, highest first.
 */
public class GlobalScoreScreen extends FullCanvas implements Runnable {
    XMAS_N40 owner;
    /**
     * Ten rows of {name, score}, empty where the server has fewer.
     */
    String[][] scores;
    int index;

    public GlobalScoreScreen(XMAS_N40 owner) {
        this.owner = owner;
        scores = new String[10][2];
    }

    /**
     * Fetches on its own thread, so the key handler is not held while the network answers.
     */
    public final void show() {
        index = 0;
        new Thread(this).start();
    }

    public void run() {
        String[][] rows = new String[10][2];
        for (int i = 0; i < 10; i++) {
            rows[i][0] = "";
            rows[i][1] = "";
        }
        try {
            InputStream in = Connector.openInputStream(owner.getAppProperty("Score-URL"));
            StringBuffer field = new StringBuffer();
            int row = 0;
            for (int c = in.read(); c != -1 && row < 10; c = in.read()) {
                if (c == '\t') {
                    rows[row][0] = field.toString();
                    field.setLength(0);
                }
                else if (c == '\n') {
                    rows[row][1] = field.toString();
                    field.setLength(0);
                    ++row;
                }
                else {
                    field.append((char) c);
                }
            }
            in.close();
        }
        catch (Exception exception) {
            System.out.println(exception);
            rows[0][0] = "No connection";
        }
        scores = rows;
        repaint();
    }

    public final void paint(Graphics graphics) {
        owner.drawTopScores(graphics, scores, index);
    }

    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -7:
            case KEY_POUND: {
            XMAS_N40.screenState = 1;
            owner.display.setCurrent(owner.menuCanvas);
            break;
            }
            case -2:
            case KEY_NUM8: {
            if (index < 5) {
                ++index;
            }
            break;
            }
            case -1:
            case KEY_NUM2: {
            if (index > 0) {
                --index;
            }
            break;
            }
        }
        repaint();
    }
}
