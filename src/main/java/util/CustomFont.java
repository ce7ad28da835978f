/*
 * Wraps a MIDP Font to give text metrics and to set the font on a Graphics; with a null font every
 * metric is 0 and setFont does nothing. Line height adds a fixed 2-pixel spacing to the font
 * height.
 */
package util;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class CustomFont {

    private Font textFont=null;
    private int charSpacing;
    private int lineSpacing;

    public CustomFont(Font font) {
        textFont = font;
        charSpacing = 0;
        lineSpacing = 2;
    }

    public int getCharacterWidth(char character) {
        return textFont != null ? textFont.charWidth(character) : 0;
    }

    public int getFontHeight() {
        return textFont != null ? textFont.getHeight() : 0;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public int getCharSpacing() {
        return charSpacing;
    }

    public int getSpaceSize() {
        return textFont != null ? textFont.charWidth(' ') : 0;
    }

    /**
     * With a 14-pixel font this is 16, which is the step used between the rows of Debug.
     */
    public int getLineHeight() {
        return getLineSpacing() + getFontHeight();
    }

    public int stringWidth(String _str) {
        return textFont != null ? textFont.stringWidth(_str) : 0;
    }

    public void setFont(Graphics _Graphics) {
        if (textFont != null) {
            _Graphics.setFont(textFont);
        }
    }
}
