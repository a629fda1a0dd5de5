/*
 * Keeps the current GameScreen running and on screen. run posts a single updater through
 * Display.callSerially every 50 ms, so the screen's update and the repaint it asks for run on the
 * event thread, between key events and paints. paint fills the canvas black before the screen
 * draws over it, key presses go to the screen with their game action, and each soft-key command
 * switches to the view id kept in leftAction or rightAction. screen is used without a null check,
 * so switchView must set it before the thread starts or a paint comes.
 */
package framework.display.view;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import framework.midlet.core.util.GameScreen;
import framework.midlet.core.util.GameUtil;

/**
 * The canvas that shows the current view; its thread has the view updated about 20 times a second.
 */
public final class DisplayView extends Canvas implements Runnable, CommandListener {
    public final Display display;
    public GameScreen screen;
    /**
     * View ids for GameUtil.switchView, or GameUtil.emptyAction (-1) to make the key do nothing;
     * set through GameUtil.setLeftAction and setRightAction.
     */
    public int leftAction;
    public int rightAction;
    /**
     * False until hideNotify runs; GameUtil.isInactive reads it.
     */
    public boolean inactive;
    /** Updates the current view on the event thread, between key events and paints. */
    private final Runnable updater = new Runnable() {
        public final void run() {
            DisplayView.this.screen.update();
            DisplayView.this.repaint();
        }
    };

    public DisplayView(Display display) {
        this.display = display;
        // GameLevel.paint spaces its four numbers by quarters of this width.
        GameUtil.screenWidth = this.getWidth();
        this.setCommandListener(this);
    }

    public final void run() {
        while (true) {
            // Only queues the updater, so this thread never touches the screen itself.
            this.display.callSerially(this.updater);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the loop and with it the thread.
                return;
            }
        }
    }

    protected final void paint(Graphics gfx) {
        gfx.setColor(0);
        gfx.fillRect(0, 0, this.getWidth(), this.getHeight());
        this.screen.paint(gfx);
    }

    protected final void keyPressed(int keyCode) {
        this.screen.onKeyDown(keyCode, this.getGameAction(keyCode));
    }

    protected final void showNotify() {
        this.inactive = false;
    }

    protected final void hideNotify() {
        this.inactive = true;
    }

    public final void commandAction(Command command, Displayable displayable) {
        // GameUtil.setLeftLabel makes its command of type BACK, so BACK is the left key; every
        // other command type counts as the right key.
        GameUtil.switchView(command.getCommandType() == Command.BACK ? this.leftAction : this.rightAction);
    }
}
