import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Bitmap font. A glyph sheet holds the printable ASCII characters, 32 to 126, in one row of cells;
 * font 1 (the menu sheets) has 6 by 9 pixel cells and font 2 (the help sheets) 5 by 8.
 */
public class FontRenderer {
    Image image;
    int glyphWidth;
    int glyphHeight;

    public final void setImage(Image image, int font) {
        this.image = image;
        if (font == 1) {
            glyphWidth = 6;
            glyphHeight = 9;
        }
        else {
            glyphWidth = 5;
            glyphHeight = 8;
        }
    }

    /**
     * x is the centre of the text and y its top line. A null text draws nothing, and a character
     * outside the sheet leaves a blank cell. drawRegion leaves the clip as it is.
     */
    public final void drawText(Graphics graphics, String text, int x, int y) {
        if (text == null) {
            return;
        }
        int left = x - text.length() * glyphWidth / 2;
        for (int i = 0; i < text.length(); i++) {
            int glyph = text.charAt(i) - 32;
            if (glyph >= 0 && glyph < 95) {
                graphics.drawRegion(image, glyph * glyphWidth, 0, glyphWidth, glyphHeight, Sprite.TRANS_NONE, left + i * glyphWidth, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
