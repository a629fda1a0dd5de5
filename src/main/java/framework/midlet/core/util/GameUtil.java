package framework.midlet.core.util;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import framework.display.view.DisplayView;

/**
 * What the views share: images, random numbers, properties, fonts, the soft keys and the views
 * themselves.
 */
public final class GameUtil {
    /** The soft key action that does nothing; any other action is the id of a view. */
    public static final int emptyAction = -1;
    /**
     * The line of numbers under the board is split into four quarters of this width.
     */
    public static int screenWidth;
    /** The canvas that shows the views, set by the start. */
    public static DisplayView view;
    private static final Random generator = new Random();
    private static final Hashtable properties = new Hashtable();
    /** Each view with its right soft key: screen, label, action. */
    private static final Vector views = new Vector();
    private static Command leftKey;
    private static Command rightKey;

    /** Null when the image can't be read. */
    public static Image loadImage(String name) {
        try {
            return Image.createImage(name);
        } catch (IOException e) {
            return null;
        }
    }

    public static int random(int n) {
        // n must be positive, or Random.nextInt throws IllegalArgumentException.
        return generator.nextInt(n);
    }

    public static void setProperty(String name, String value) {
        properties.put(name, value);
    }

    /** 0 when the property is unset. */
    public static int getIntProperty(String name) {
        String value = (String) properties.get(name);
        // A value that isn't a decimal integer throws NumberFormatException.
        return value == null ? 0 : Integer.parseInt(value);
    }

    public static Font getFont(String name) {
        // Any other name, null included, gets the default font.
        if ("$header".equals(name)) {
            return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        }
        return Font.getDefaultFont();
    }

    public static boolean isInactive() {
        return view.inactive;
    }

    /** A blank label hides the key. */
    public static void setLeftLabel(String text) {
        leftKey = replaceKey(leftKey, text, Command.BACK);
    }

    public static void setRightLabel(String text) {
        rightKey = replaceKey(rightKey, text, Command.SCREEN);
    }

    public static void setLeftAction(int action) {
        view.leftAction = action;
    }

    public static void setRightAction(int action) {
        view.rightAction = action;
    }

    /** Registers a view with the soft key it shows (no view shows a left one) and gives its id. */
    public static int addView(GameScreen screen, String rightLabel, int rightAction) {
        // Ids are Vector indexes from 0 in order of adding, and views are never removed, so an id
        // stays valid.
        views.addElement(new Object[] {screen, rightLabel, new Integer(rightAction)});
        return views.size() - 1;
    }

    /** Makes the view current, initialises it and puts its soft key up. */
    public static void switchView(int id) {
        // An id that was never added throws ArrayIndexOutOfBoundsException.
        if (id == emptyAction) {
            return;
        }
        Object[] entry = (Object[]) views.elementAt(id);
        view.screen = (GameScreen) entry[0];
        // init runs on every switch, not only the first.
        view.screen.init(view.getWidth(), view.getHeight(), view, false);
        // Only the right key changes; the left key keeps its label.
        setRightLabel((String) entry[1]);
        setRightAction(((Integer) entry[2]).intValue());
    }

    private static Command replaceKey(Command key, String text, int type) {
        // The old command is removed first, so each soft key has at most one command.
        if (key != null) {
            view.removeCommand(key);
        }
        // A null key goes back, so the next call has nothing to remove. text must not be null.
        if (text.length() == 0) {
            return null;
        }
        key = new Command(text, type, 1);
        view.addCommand(key);
        return key;
    }
}
