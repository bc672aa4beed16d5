/*
 * Stand-in for the Nokia UI API's DirectUtils, which only the phone has. Off the phone it hands on
 * to MIDP's Font, which knows three sizes only.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Font;

public class DirectUtils {

    private static final int[] SIZES = { Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE };

    /** The MIDP font of the given face and style whose height is nearest to pixelSize. */
    public static Font getFont(int face, int style, int pixelSize) {
        Font best = null;
        for (int i = 0; i < SIZES.length; i++) {
            Font font = Font.getFont(face, style, SIZES[i]);
            if (best == null || Math.abs(font.getHeight() - pixelSize) < Math.abs(best.getHeight() - pixelSize)) {
                best = font;
            }
        }
        return best;
    }
}
