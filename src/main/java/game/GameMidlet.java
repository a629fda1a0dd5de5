/*
 * Builds the canvas and the two views on the first start, then shows the canvas and starts its
 * update thread.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import framework.display.view.DisplayView;
import framework.midlet.core.util.GameUtil;
import game.level.GameLevel;
import game.level.LevelClearScreen;

/**
 * The start: sets the views up and plays the saved game, or else level 1.
 */
public final class GameMidlet extends MIDlet {
    protected final void startApp() {
        // startApp can run again after a pause; this guard stops a second canvas, set of views and
        // thread from being built.
        if (GameUtil.view != null) {
            return;
        }
        GameUtil.view = new DisplayView(Display.getDisplay(this));
        GameLevel level = new GameLevel();
        if (!level.load()) {
            // No saved game: levelNumber goes from 0 to 1, and nextLevel also saves this new
            // level.
            level.nextLevel();
        }
        // The game view is added first, so it gets id 0; its empty label shows no right key.
        int game = GameUtil.addView(level, "", GameUtil.emptyAction);
        // The "Next" key on the level-clear view switches back to the game view.
        int levelClear = GameUtil.addView(new LevelClearScreen(), "Next", game);
        GameUtil.setProperty("view.ad-level", levelClear + "");
        GameUtil.switchView(game);
        GameUtil.view.display.setCurrent(GameUtil.view);
        // Started last, so the first update already finds a current screen.
        new Thread(GameUtil.view).start();
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
    }
}
