/*
 * Runs the match-three play on the board. Each update counts the shown score up, ticks every cube
 * and polls the timers (bomb fuses and the level clear). Once all cubes rest and no transition
 * runs, it first drops cubes into removed cells, else clears new runs, else, when enough runs are
 * cleared, starts the level clear. Key presses move a cursor and swap the selected cube with a
 * neighbour, which costs a move. Level, score, moves, runs and the cubes are kept in the record
 * store "game" by save and read back by load.
 */
package game.level;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import framework.display.view.DisplayView;
import framework.midlet.core.util.GameScreen;
import framework.midlet.core.util.GameUtil;
import gamecore.FrameTimer;
import gamecore.NumberFont;

/**
 * The 8 x 8 board of cubes (cell = row * 8 + column), the level's numbers and the play.
 */
public final class GameLevel implements GameScreen {
    /** Pixels a falling cube moves each 50 ms step. */
    static final int dropStep = 5;
    /**
     * 0 until the first nextLevel. With 0, getBombLevel gives 0, and the test shows randomize then
     * makes only bombs.
     */
    int levelNumber;
    /** Moves left in the level. */
    int remaining;
    int bonusScore;
    /**
     * Trails score; update counts it up, load sets it equal.
     */
    int displayedScore;
    /** Input and the board wait while true. */
    boolean inTransition;
    boolean levelDone;
    /** Runs of three or more cleared in the level. */
    int planes;
    /**
     * Slots by cell. The Cube objects move between slots on a drop or swap, and adjust keeps each
     * cube's own cell in step with its slot.
     */
    final Cube[] cubes = new Cube[64];
    private int score;
    private final Vector timers = new Vector();
    /**
     * Set by mark in one match pass and cleared in the same pass as each cube is removed.
     */
    private final boolean[] clearing = new boolean[64];
    private final LevelClearTimer clearTimer = new LevelClearTimer(this);
    private int cursor;
    /**
     * -1 when no cube is selected.
     */
    private int selected = -1;

    public GameLevel() {
        for (int cell = 0; cell < 64; cell++) {
            this.cubes[cell] = new Cube(this);
            this.cubes[cell].adjust(cell);
        }
    }

    static int getBombLevel(GameLevel level) {
        // Capped, so from level 3 on the value stays 3.
        return Math.min(level.levelNumber, 3);
    }

    static int planesForLevel(int level) {
        // Runs needed to clear the level: 5 on level 1, 10 on level 2.
        return 5 * level;
    }

    final void addScore(int points) {
        this.score += points;
    }

    final int getScore() {
        return this.score;
    }

    final void addTimer(FrameTimer timer) {
        this.timers.addElement(timer);
    }

    /** Keeps the cube in the cell on the board: the cell is no longer being cleared. */
    final void removeAt(int cell) {
        this.clearing[cell] = false;
    }

    /** A bomb was made: the phone vibrates. */
    final void notifyEvent(int event) {
        GameUtil.view.display.vibrate(300);
    }

    final int[] findRowMatches(int cell) {
        return this.findRun(cell, 1);
    }

    final int[] findColumnMatches(int cell) {
        return this.findRun(cell, 8);
    }

    /** The run of the cube's colour through the cell, first cell first, in its row (step 1) or column (8). */
    private int[] findRun(int cell, int step) {
        int color = this.cubes[cell].getColor();
        // position is the column for a row and the row for a column, and base is the line's first
        // cell. For cell 19 with step 8: position 2, base 3, and the line is 3, 11, 19, … 59.
        int position = step == 1 ? cell % 8 : cell / 8;
        int base = cell - position * step;
        int first = position;
        // Both scans stop at the ends of the line, so a row run never wraps into the next row.
        while (first > 0 && this.cubes[base + (first - 1) * step].getColor() == color) {
            first--;
        }
        int last = position;
        while (last < 7 && this.cubes[base + (last + 1) * step].getColor() == color) {
            last++;
        }
        // Never empty: the run at least holds the cell itself.
        int[] run = new int[last - first + 1];
        for (int i = 0; i < run.length; i++) {
            run[i] = base + (first + i) * step;
        }
        return run;
    }

    final void explode(int cell) {
        // Covers the 3 x 3 block around the cell, clipped at the edges. For cell 0 only 0, 1, 8
        // and 9 are in range.
        for (int row = cell / 8 - 1; row <= cell / 8 + 1; row++) {
            for (int column = cell % 8 - 1; column <= cell % 8 + 1; column++) {
                if (row >= 0 && row < 8 && column >= 0 && column < 8) {
                    // Cause 1 marks the removal as an explosion, where Piece.apply leaves 0 for a
                    // match.
                    this.cubes[row * 8 + column].setCause(1);
                    this.cubes[row * 8 + column].setState(1);
                }
            }
        }
    }

    public final void nextLevel() {
        this.levelNumber++;
        this.planes = 0;
        // Four moves per run needed: 20 on level 1.
        this.remaining = 4 * planesForLevel(this.levelNumber);
        this.levelDone = false;
        for (int cell = 0; cell < 64; cell++) {
            this.cubes[cell].randomize();
            // State 6 starts each cube one cell above its slot, so the new board falls in.
            this.cubes[cell].setState(6);
        }
        this.save();
    }

    final void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The order here must match the order load reads back.
            out.writeInt(this.levelNumber);
            out.writeInt(this.score);
            out.writeInt(this.remaining);
            out.writeInt(this.planes);
            for (int cell = 0; cell < 64; cell++) {
                this.cubes[cell].save(out);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("game", true);
            // The first record added to a new store gets id 1, so later saves overwrite record 1.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // A failed save is only printed; the game goes on.
            e.printStackTrace();
        }
    }

    /** Reads the saved game back, bombs with a new fuse; false when there is none. */
    public final boolean load() {
        try {
            // Not created on demand, so with no store this throws and load returns false.
            RecordStore store = RecordStore.openRecordStore("game", false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            store.closeRecordStore();
            this.levelNumber = in.readInt();
            // The shown score starts at the saved one instead of counting up from 0.
            this.displayedScore = this.score = in.readInt();
            this.remaining = in.readInt();
            this.planes = in.readInt();
            for (int cell = 0; cell < 64; cell++) {
                this.cubes[cell].load(in);
                // Fuses are timers and are not saved, so each bomb is given a fresh one.
                if (this.cubes[cell].getColor() == 6) {
                    (new BombEffect(this)).attach(this.cubes[cell]);
                }
            }
            return true;
        } catch (Exception e) {
            // A missing store or a short or broken record all give false; fields read before the
            // failure keep their new values.
            return false;
        }
    }

    public final void update() {
        if (this.displayedScore < this.score) {
            // Closes an eighth of the gap each update, and at least 1. With score 100 and 0 shown:
            // +12, then +11, and so on, ending in steps of 1.
            this.displayedScore += Math.max(1, (this.score - this.displayedScore) >> 3);
        }
        boolean resting = true;
        for (int cell = 0; cell < 64; cell++) {
            // &= rather than &&, so every cube still ticks after one is found moving.
            resting &= this.cubes[cell].tick(this.cubes[cell].getState());
        }
        // Backwards, so that a timer that adds others while it is polled keeps its index.
        for (int i = this.timers.size() - 1; i >= 0; i--) {
            // A BombEffect explodes its neighbours inside isExpired, so polling can change the
            // board.
            if (((FrameTimer) this.timers.elementAt(i)).isExpired()) {
                this.timers.removeElementAt(i);
            }
        }
        // Short-circuit order: drop runs first, match only when nothing dropped, the level clear
        // only when neither changed the board. levelDone stops it from starting twice.
        if (resting && !this.inTransition && !this.drop() && !this.match()
                && this.planes >= planesForLevel(this.levelNumber) && !this.levelDone) {
            this.clearTimer.onLevelClear();
        }
    }

    /** Each column with a removed cube: the cubes above its upper one move down, and it comes back on top. */
    private boolean drop() {
        boolean dropped = false;
        for (int column = 0; column < 8; column++) {
            int cell = column;
            // Finds the topmost removed (state 1) cube in the column, scanning cells column,
            // column + 8, … 56.
            while (cell < 64 && this.cubes[cell].getState() != 1) {
                cell += 8;
            }
            if (cell < 64) {
                Cube removed = this.cubes[cell];
                // Every cube above moves down one slot and gets state 3. Only one removed cube per
                // column is handled each call; the ones below it wait for the next rest.
                for (; cell > column; cell -= 8) {
                    this.cubes[cell] = this.cubes[cell - 8];
                    this.cubes[cell].adjust(cell);
                    this.cubes[cell].setState(3);
                }
                // The removed Cube object is reused on top with a new colour, falling in from
                // above.
                this.cubes[column] = removed;
                removed.adjust(column);
                removed.randomize();
                removed.setState(6);
                dropped = true;
            }
        }
        return dropped;
    }

    /** Clears the runs of three or more cubes of a colour; bombs and power bombs make none. */
    private boolean match() {
        boolean found = false;
        for (int cell = 0; cell < 64; cell++) {
            // Colours 6 and up (bombs) start no runs, but findRun can still add one to a run when
            // its colour matches.
            if (this.cubes[cell].getColor() < 6) {
                // | rather than ||, so a cube in both a row and a column run gets both marked and
                // both counted.
                found |= this.mark(this.findRowMatches(cell), cell) | this.mark(this.findColumnMatches(cell), cell);
            }
        }
        // A cube's apply() can keep only its own cell, so each is applied right before its removal.
        for (int cell = 0; cell < 64; cell++) {
            // apply may clear the cube's own flag through removeAt, which is why the flag is read
            // again before removal.
            if (this.clearing[cell]) {
                this.cubes[cell].apply();
            }
            if (this.clearing[cell]) {
                this.clearing[cell] = false;
                this.cubes[cell].setState(1);
            }
        }
        return found;
    }

    /** Marks a run that starts at the cell; a run of 4, 5, 6+ makes its first cube a bomb or power bomb. */
    private boolean mark(int[] run, int cell) {
        // findRun gives the same run for each of its cells; taking it only from its first cell
        // counts each run once.
        if (run.length < 3 || run[0] != cell) {
            return false;
        }
        this.planes++;
        // 10 points per cube: 30 for a run of three.
        this.addScore(10 * run.length);
        if (run.length > 3) {
            // Run of 4 gives kind 6, 5 gives 7, 6 or more gives 8.
            this.cubes[cell].kind = Math.min(run.length, 6) + 2;
        }
        for (int i = 0; i < run.length; i++) {
            this.clearing[run[i]] = true;
        }
        return true;
    }

    public final void onKeyDown(int keyCode, int action) {
        if (this.inTransition) {
            return;
        }
        // Moves stay on the board: at an edge target stays the cursor.
        int target = this.cursor;
        if (action == Canvas.LEFT && target % 8 > 0) {
            target--;
        } else if (action == Canvas.RIGHT && target % 8 < 7) {
            target++;
        } else if (action == Canvas.UP && target >= 8) {
            target -= 8;
        } else if (action == Canvas.DOWN && target < 56) {
            target += 8;
        }
        if (action == Canvas.FIRE) {
            // FIRE toggles the selection on the cursor cell.
            this.selected = this.selected == this.cursor ? -1 : this.cursor;
        } else if (this.selected >= 0) {
            Cube cube = this.cubes[this.selected];
            if (cube.canSwapWith(this.cubes[target])) {
                this.cubes[this.selected] = this.cubes[target];
                this.cubes[this.selected].adjust(this.selected);
                this.cubes[target] = cube;
                cube.adjust(target);
                // Kept at 0 or more; swaps are still allowed at 0.
                this.remaining = Math.max(0, this.remaining - 1);
            }
            this.selected = -1;
        }
        this.cursor = target;
    }

    public final void paint(Graphics gfx) {
        for (int cell = 0; cell < 64; cell++) {
            this.cubes[cell].draw(gfx);
        }
        // Red while a cube is selected, white otherwise.
        gfx.setColor(this.selected >= 0 ? 0xff0000 : 0xffffff);
        gfx.drawRect(this.cursor % 8 * NumberFont.cellSize, this.cursor / 8 * NumberFont.cellSize,
                NumberFont.cellSize - 1, NumberFont.cellSize - 1);
        // Score, level, runs still needed (at least 0) and moves left, each a quarter of the width
        // apart on the line below the board, at y = 8 * 20 = 160.
        int[] numbers = {this.displayedScore, this.levelNumber,
                Math.max(0, planesForLevel(this.levelNumber) - this.planes), this.remaining};
        for (int i = 0; i < numbers.length; i++) {
            NumberFont.drawNumber(gfx, numbers[i], i * GameUtil.screenWidth / 4, 8 * NumberFont.cellSize,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * The remaining GameScreen calls do nothing here.
     */
    public final void init(int width, int height, DisplayView view, boolean flag) {
    }

    public final void onFocus(boolean flag) {
    }

    public final void setBounds(int x, int y, int width, int height) {
    }

    public final void onKeyUp(int keyCode, int action) {
    }

    public final void onKeyRepeat(int keyCode, int action) {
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
