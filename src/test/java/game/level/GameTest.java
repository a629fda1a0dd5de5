/*
 * Starts the game in MicroEmulator once, so that GameUtil.view and the record store exist. Most
 * tests build a level with board(), set colours, then call update directly, sleeping where a fuse,
 * a fall or the level clear needs real time.
 */
package game.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

import framework.midlet.core.util.GameUtil;
import gamecore.NumberFont;

/**
 * The game's jobs, played on levels of their own while MicroEmulator runs the game headless.
 */
public final class GameTest {
    @BeforeClass
    public static void startPhone() {
        // GameMidlet.startApp sets GameUtil.view, which the soft keys, vibrate and the level-clear
        // switch use.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "game.GameMidlet"});
    }

    /** Level 1 at rest, coloured (column + 2 * row) % 6: no runs. */
    private static GameLevel board() {
        GameLevel level = new GameLevel();
        level.nextLevel();
        for (int cell = 0; cell < 64; cell++) {
            // Neighbours in a row differ by 1 and in a column by 2 (mod 6), so no two adjacent
            // cells share a colour.
            level.cubes[cell].setColor((cell % 8 + cell / 8 * 2) % 6);
            // Replaces the state 6 set by nextLevel, so the board starts at rest instead of
            // falling.
            level.cubes[cell].setState(0);
        }
        return level;
    }

    private static void color(GameLevel level, int color, int... cells) {
        for (int cell : cells) {
            level.cubes[cell].setColor(color);
        }
    }

    @Test
    public void aNewLevelHasNoRunsAndBombLevelZeroOnlyBombs() {
        GameLevel level = new GameLevel();
        level.nextLevel();
        for (int cell = 0; cell < 64; cell++) {
            if (level.cubes[cell].getColor() < 6) {
                assertTrue(level.findRowMatches(cell).length < 3 && level.findColumnMatches(cell).length < 3);
            }
        }
        // Bomb level 0 makes randomize give only colour 6.
        level.levelNumber = 0;
        for (int cell = 0; cell < 64; cell++) {
            level.cubes[cell].randomize();
            assertEquals(6, level.cubes[cell].getColor());
        }
    }

    @Test
    public void aNewCubeFallsIntoItsSlot() throws InterruptedException {
        Cube cube = board().cubes[9];
        int restY = cube.getY();
        long start = System.currentTimeMillis();
        cube.setState(6);
        assertEquals(restY - NumberFont.cellSize, cube.getY());
        while (!cube.tick(6)) {
            Thread.sleep(5);
        }
        assertEquals(restY, cube.getY());
        // 20 pixels at 5 per 50 ms step is 4 steps, so at least 200 ms.
        assertTrue(System.currentTimeMillis() - start >= 200);
    }

    @Test
    public void keysSwapOnlyNeighboursThatAreNoBombs() {
        GameLevel level = board();
        level.onKeyDown(0, Canvas.FIRE);
        level.onKeyDown(0, Canvas.RIGHT);
        // Cell 0 (colour 0) and cell 1 (colour 1) swapped, costing one of the 20 moves.
        assertEquals(1, level.cubes[0].getColor());
        assertEquals(0, level.cubes[1].getColor());
        assertEquals(19, level.remaining);
        // The cursor is now on 1; FIRE selects it and RIGHT targets the bomb in 2, so no swap and
        // no move is spent.
        level.cubes[2].setColor(6);
        level.onKeyDown(0, Canvas.FIRE);
        level.onKeyDown(0, Canvas.RIGHT);
        assertEquals(0, level.cubes[1].getColor());
        assertEquals(19, level.remaining);
        assertFalse(level.cubes[1].canSwapWith(level.cubes[3]));
        // Cells 7 and 8 differ by 1 but lie in different rows.
        assertFalse(level.cubes[7].canSwapWith(level.cubes[8]));
    }

    @Test
    public void aRunOfThreeIsClearedScoredAndRefilled() throws InterruptedException {
        GameLevel level = board();
        Cube above = level.cubes[32];
        Cube removed = level.cubes[56];
        // Column 0, rows 5 to 7; cell 41 is also colour 5, but that row pair is shorter than
        // three.
        color(level, 5, 40, 48, 56);
        level.update();
        assertEquals(1, removed.getState());
        assertEquals(0, removed.getCause());
        assertEquals(30, level.getScore());
        assertEquals(1, level.planes);
        for (int cell = 0; cell < 64; cell++) {
            while (level.cubes[cell].getState() == 1) {
                Thread.sleep(20);
                level.update();
            }
        }
        // Each drop brings one removed cube back to row 0; the one from 56 is the last of the
        // three, and the cube from 32 ends three rows lower.
        assertSame(above, level.cubes[56]);
        assertSame(removed, level.cubes[0]);
    }

    @Test
    public void aRunOfFourLeavesABombThatExplodesItsNeighbours() throws InterruptedException {
        GameLevel level = board();
        // Cell 4 is colour 4, so the run is exactly four and cube 0 becomes a bomb.
        color(level, 5, 0, 1, 2, 3);
        level.update();
        assertEquals(6, level.cubes[0].getColor());
        assertFalse(level.cubes[0].getState() == 1);
        assertEquals(1, level.cubes[3].getState());
        Thread.sleep(3000);
        level.update();
        // The 3 x 3 block around cell 0, clipped to the board.
        for (int cell : new int[] {0, 1, 8, 9}) {
            assertEquals(1, level.cubes[cell].getState());
            assertEquals(1, level.cubes[cell].getCause());
        }
        assertFalse(level.cubes[7].getState() == 1 || level.cubes[16].getState() == 1);
    }

    @Test
    public void reachingThePlanesPausesBanksTheBonusAndMovesOn() throws InterruptedException {
        GameLevel level = board();
        // 5 runs is what level 1 needs, so the first update that neither drops nor matches starts
        // the level clear.
        level.planes = 5;
        level.update();
        assertTrue(level.inTransition);
        assertEquals(2000, level.getScore());
        assertEquals(10, GameUtil.getIntProperty("level.clear"));
        while (level.inTransition) {
            Thread.sleep(50);
            level.update();
        }
        assertEquals(2, level.levelNumber);
        assertEquals(2000, GameUtil.getIntProperty("level.score"));
        assertTrue(GameUtil.view.screen instanceof LevelClearScreen);
    }

    private static int whitePixels(LevelClearScreen screen) {
        // 176 x 176 is the canvas size that the cell size of 20 is chosen for.
        Image image = Image.createImage(176, 176);
        Graphics gfx = image.getGraphics();
        gfx.setColor(0);
        gfx.fillRect(0, 0, 176, 176);
        screen.paint(gfx);
        int[] pixels = new int[176 * 176];
        image.getRGB(pixels, 0, 176, 0, 0, 176, 176);
        int count = 0;
        for (int pixel : pixels) {
            // Opaque white only: 0xffffffff has its alpha byte set.
            count += pixel == 0xffffffff ? 1 : 0;
        }
        return count;
    }

    @Test
    public void theLevelClearViewShowsItsMessageForSixtyUpdates() {
        LevelClearScreen screen = new LevelClearScreen();
        screen.init(176, 176, GameUtil.view, false);
        assertTrue(whitePixels(screen) > 0);
        // 61 updates, after which nothing white is drawn.
        for (int i = 0; i <= 60; i++) {
            screen.update();
        }
        assertEquals(0, whitePixels(screen));
    }

    @Test
    public void aSavedGameIsReadBackWithItsPowerBomb() {
        GameLevel level = board();
        // Cell 4 is already colour 4, so the run is cells 0 to 4: length 5, 50 points and a kind-7
        // power bomb in cell 0.
        color(level, 4, 0, 1, 2, 3);
        level.update();
        level.save();
        GameLevel resumed = new GameLevel();
        // A fresh level reads back the record that save just wrote.
        assertTrue(resumed.load());
        assertEquals(1, resumed.levelNumber);
        assertEquals(50, resumed.getScore());
        assertEquals(7, resumed.cubes[0].getColor());
        for (int cell = 0; cell < 64; cell++) {
            assertEquals(level.cubes[cell].getColor(), resumed.cubes[cell].getColor());
        }
    }
}
