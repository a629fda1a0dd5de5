/*
 * The calls a view gets from the canvas and from GameUtil.switchView: init with the canvas size on
 * each switch, then update every 50 ms, paint over a black background and onKeyDown for each key
 * press with its game action.
 */
package framework.midlet.core.util;

import javax.microedition.lcdui.Graphics;

import framework.display.view.DisplayView;

/**
 * A view that the DisplayView shows, updates and hands key events to.
 */
public interface GameScreen {
    void onFocus(boolean flag);

    void update();

    void init(int width, int height, DisplayView view, boolean flag);

    void setBounds(int x, int y, int width, int height);

    void onKeyDown(int keyCode, int action);

    void onKeyUp(int keyCode, int action);

    void onKeyRepeat(int keyCode, int action);

    void paint(Graphics gfx);

    void onHide();

    void onPointerDown(int x, int y);

    void onPointerUp(int x, int y);

    void onPointerDrag(int x, int y);

    void dispose();
}
