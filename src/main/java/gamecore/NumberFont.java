package gamecore;

import javax.microedition.lcdui.Graphics;

/**
 * Draws numbers as text in the colour of the current style, and sizes the board cells.
 */
public final class NumberFont {
    /** A board cell in pixels: 8 x 8 cells and a line of numbers fit a 176 x 176 canvas. */
    public static final int cellSize = 20;
    private static int color = 0xffffff;

    public static void setStyle(String name) {
        // Any other name draws white.
        color = "green".equals(name) ? 0x00ff00 : 0xffffff;
    }

    public static void resetStyle() {
        color = 0xffffff;
    }

    /**
     * Text takes no VCENTER anchor, so a vertically centred number is drawn from its top.
     */
    public static void drawNumber(Graphics gfx, int value, int x, int y, int anchor) {
        if ((anchor & Graphics.VCENTER) != 0) {
            // XOR clears VCENTER and sets TOP. With a 16 px font, y moves up by 8.
            y -= gfx.getFont().getHeight() >> 1;
            anchor ^= Graphics.VCENTER | Graphics.TOP;
        }
        gfx.setColor(color);
        gfx.drawString(Integer.toString(value), x, y, anchor);
    }
}
