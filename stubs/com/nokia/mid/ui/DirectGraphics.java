/*
 * Stand-in for the Nokia UI API's com.nokia.mid.ui.DirectGraphics, which no registry serves.
 * Only what util/GraphicsTool.java calls: the manipulation constants and drawImage. It draws the
 * whole image with the manipulation through MIDP 2.0's Graphics.drawRegion and the matching Sprite
 * transform. Angles run counter-clockwise.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 0x2000;
    public static final int FLIP_VERTICAL = 0x4000;
    public static final int ROTATE_90 = 90;
    public static final int ROTATE_180 = 180;
    public static final int ROTATE_270 = 270;

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), toSpriteTransform(manipulation), x, y, anchor);
    }

    /** Sprite rotations run clockwise, so a counter-clockwise 90 is Sprite's 270. */
    static int toSpriteTransform(int manipulation) {
        switch (manipulation) {
            case ROTATE_90:
                return Sprite.TRANS_ROT270;
            case ROTATE_180:
                return Sprite.TRANS_ROT180;
            case ROTATE_270:
                return Sprite.TRANS_ROT90;
            case FLIP_HORIZONTAL:
                return Sprite.TRANS_MIRROR;
            case FLIP_VERTICAL:
                return Sprite.TRANS_MIRROR_ROT180;
            default:
                return Sprite.TRANS_NONE;
        }
    }
}
