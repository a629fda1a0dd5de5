package game.level;

import gamecore.FrameTimer;

/**
 * A bomb's 3 s fuse: when it runs out and the cube is still a bomb in play, the bomb and its
 * neighbours explode.
 */
final class BombEffect extends FrameTimer {
    private final GameLevel level;
    private Cube bomb;

    BombEffect(GameLevel level) {
        this.level = level;
    }

    final void attach(Cube cube) {
        this.bomb = cube;
        this.setDuration(3000);
        this.start();
        this.level.addTimer(this);
    }

    public final boolean isExpired() {
        if (!super.isExpired()) {
            return false;
        }
        // The cube must still have colour 6 and must not be removed (state 1). A bomb that was
        // cleared or changed during the fuse makes no explosion.
        if (this.bomb.getColor() == 6 && this.bomb.getState() != 1) {
            this.level.explode(this.bomb.getCell());
        }
        // Expired either way, so update() drops the timer.
        return true;
    }
}
