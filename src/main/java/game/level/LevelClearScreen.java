/*
 * Shows the level-clear summary: a title image, then three labelled boxes stacked downward with
 * the score, next level and planes-to-clear numbers read from the level.score, level.next and
 * level.clear properties. A message drawn below the last box appears when init runs and disappears
 * once update has counted 60 frames; it does not return until init is called again. The input,
 * focus and lifecycle callbacks do nothing.
 */
package game.level;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import framework.display.view.DisplayView;
import framework.midlet.core.util.GameScreen;
import framework.midlet.core.util.GameUtil;
import gamecore.NumberFont;

public final class LevelClearScreen implements GameScreen {
    private String message = "Game Saved!";
    private Image titleImage;
    private Image nextImage;
    private Image scoreImage;
    private Image boxImage;
    private Image clearImage;
    private int frameCount;
    /**
     * Y just below the last box, recomputed by every paint and used to place the message.
     */
    private int bottomY = 3;
    private boolean showMessage;

    public final void onFocus(boolean flag) {
    }

    public final void update() {
        // After 60 updates the message is hidden and the count restarts, reaching 1 at the end of
        // this update.
        if (this.frameCount >= 60) {
            this.frameCount = 0;
            this.showMessage = false;
        }
        this.frameCount++;
    }

    public final void init(int width, int height, DisplayView view, boolean flag) {
        this.titleImage = GameUtil.loadImage("/level_title.png");
        this.nextImage = GameUtil.loadImage("/nextlevel.png");
        this.clearImage = GameUtil.loadImage("/clearplanes.png");
        this.scoreImage = GameUtil.loadImage("/score.png");
        this.boxImage = GameUtil.loadImage("/numbox.png");

        this.frameCount = 0;
        this.showMessage = true;
    }

    public final void setBounds(int x, int y, int width, int height) {
    }

    public final void onKeyDown(int keyCode, int action) {
    }

    public final void onKeyUp(int keyCode, int action) {
    }

    public final void onKeyRepeat(int keyCode, int action) {
    }

    /**
     * Draws a label image with a number box under it, both centred on the screen, and returns the
     * y below the box; with a label 20 high, a box 30 high and y 40, the box starts at 60, the
     * number is centred at 75 and 90 is returned.
     */
    private int drawEntry(Graphics gfx, Image image, int y, int value) {
        gfx.drawImage(image, GameUtil.screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
        y = y + image.getHeight();
        gfx.drawImage(boxImage, GameUtil.screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
        // The green style is reset right after so later number drawing is unaffected.
        NumberFont.setStyle("green");
        NumberFont.drawNumber(gfx, value, GameUtil.screenWidth >> 1, y + (boxImage.getHeight() >> 1), Graphics.VCENTER | Graphics.HCENTER);
        NumberFont.resetStyle();
        return y + boxImage.getHeight();
    }

    public final void paint(Graphics gfx) {
        gfx.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        int y = titleImage.getHeight();
        y = drawEntry(gfx, scoreImage, y, GameUtil.getIntProperty("level.score"));
        y = drawEntry(gfx, nextImage, y, GameUtil.getIntProperty("level.next"));
        y = drawEntry(gfx, clearImage, y, GameUtil.getIntProperty("level.clear"));

        this.bottomY = y;

        // Drawing the text in black at the four diagonal one-pixel offsets first gives it an
        // outline around the light copy drawn on top.
        if (showMessage) {
            gfx.setFont(GameUtil.getFont("$header"));
            gfx.setColor(0);
            gfx.drawString(this.message, (GameUtil.screenWidth >> 1) - 1, this.bottomY - 1,
                    Graphics.HCENTER | Graphics.TOP);
            gfx.drawString(this.message, (GameUtil.screenWidth >> 1) + 1, this.bottomY + 1,
                    Graphics.HCENTER | Graphics.TOP);
            gfx.drawString(this.message, (GameUtil.screenWidth >> 1) - 1, this.bottomY + 1,
                    Graphics.HCENTER | Graphics.TOP);
            gfx.drawString(this.message, (GameUtil.screenWidth >> 1) + 1, this.bottomY - 1,
                    Graphics.HCENTER | Graphics.TOP);

            // Grey instead of white while the game is inactive.
            if (GameUtil.isInactive()) {
                gfx.setColor(196, 196, 196);
            } else {
                gfx.setColor(255, 255, 255);
            }
            gfx.drawString(this.message, GameUtil.screenWidth >> 1, this.bottomY,
                    Graphics.HCENTER | Graphics.TOP);
        }
    }

    public final void onHide() {
    }

    public final void onPointerDown(int x, int y) {
    }

    public final void onPointerUp(int x, int y) {
    }

    public final void onPointerDrag(int x, int y) {
    }

    public final void dispose() {
    }
}
