package gamecore;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A piece in a cell of the 8 x 8 board; offset is how far it still hangs above its slot.
 */
public class Piece {
    protected int offset;
    /** 0 until the piece is put in play. */
    protected int status;
    private int cell;
    private int color;
    private int state;
    private int cause;

    public final boolean isHidden() {
        return this.status == 0;
    }

    public final int getCell() {
        return this.cell;
    }

    public void adjust(int cell) {
        this.cell = cell;
    }

    public final int getX() {
        // The cell's centre: cell 9 gives x = 20 + 10 = 30, and y = 30 + offset.
        return this.cell % 8 * NumberFont.cellSize + (NumberFont.cellSize >> 1);
    }

    public final int getY() {
        return this.cell / 8 * NumberFont.cellSize + (NumberFont.cellSize >> 1) + this.offset;
    }

    public final int getColor() {
        return this.color;
    }

    public final void setColor(int color) {
        this.color = color;
    }

    public final int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public final int getCause() {
        return this.cause;
    }

    public final void setCause(int cause) {
        this.cause = cause;
    }

    /** True once the piece rests in its slot. */
    public boolean tick(int state) {
        // The base piece ignores the state passed in.
        return this.offset == 0;
    }

    /** True when the other piece is its direct left, right, upper or lower neighbour. */
    public boolean canSwapWith(Piece other) {
        int distance = Math.abs(other.cell - this.cell);
        // A distance of 1 must stay in one row, so cells 7 and 8 don't count. A distance of 0 is
        // refused.
        return distance == 8 || (distance == 1 && other.cell / 8 == this.cell / 8);
    }

    /** A match is applied: the piece's removal has cause 0, not an explosion. */
    public void apply() {
        this.cause = 0;
    }

    /**
     * Six ints, 24 bytes a piece. load must read them in the same order.
     */
    public void save(DataOutputStream out) throws IOException {
        out.writeInt(this.cell);
        out.writeInt(this.color);
        out.writeInt(this.state);
        out.writeInt(this.cause);
        out.writeInt(this.offset);
        out.writeInt(this.status);
    }

    public void load(DataInputStream in) throws IOException {
        this.cell = in.readInt();
        this.color = in.readInt();
        this.state = in.readInt();
        this.cause = in.readInt();
        this.offset = in.readInt();
        this.status = in.readInt();
    }
}
