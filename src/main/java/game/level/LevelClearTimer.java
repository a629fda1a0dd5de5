/*
 * Drives the level-clear transition: onLevelClear blanks both soft keys, records the next level
 * and its plane count, awards remaining times 100 points and registers this timer with the level.
 * isExpired then holds for the 4000 duration and until the displayed score reaches the real score
 * before advancing the level and switching view.
 */
package game.level;

import framework.midlet.core.util.GameUtil;
import gamecore.FrameTimer;

final class LevelClearTimer extends FrameTimer {
    private final GameLevel gameLevel;
    private boolean finished;

    LevelClearTimer(GameLevel level) {
        this.gameLevel = level;
    }

    final void onLevelClear() {
        this.setEnabled(true);

        GameUtil.setLeftLabel("");
        GameUtil.setLeftAction(GameUtil.emptyAction);

        GameUtil.setRightLabel("");
        GameUtil.setRightAction(GameUtil.emptyAction);

        gameLevel.inTransition = true;
        // Adding 1 happens before the string concatenation, so level 3 stores "4".
        GameUtil.setProperty("level.next", gameLevel.levelNumber + 1 + "");
        GameUtil.setProperty("level.clear", GameLevel.planesForLevel(gameLevel.levelNumber + 1) + "");
        this.finished = false;
        this.setDuration(4000);
        gameLevel.bonusScore = gameLevel.remaining * 100;
        gameLevel.addScore(gameLevel.bonusScore);
        gameLevel.addTimer(this);
        gameLevel.levelDone = true;
    }

    public final boolean isExpired() {
        if (!this.finished && super.isExpired()) {
            this.finished = true;
        }

        if (gameLevel.displayedScore == gameLevel.getScore() && this.finished) {
            gameLevel.inTransition = false;
            GameUtil.setProperty("level.score", gameLevel.getScore() + "");
            gameLevel.nextLevel();
            GameUtil.switchView(GameUtil.getIntProperty("view.ad-level"));
            return true;
        } else {
            return false;
        }
    }
}
