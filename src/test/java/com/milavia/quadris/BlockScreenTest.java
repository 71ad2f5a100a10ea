/*
 * Drives the tracing puzzle through real touch input in the headless game. Before each test the
 * preferences are cleared, the game starts, ACCEPT is clicked, the classic icon is turned off and
 * PLAY opens BlockScreen, whose grid is a BlockGroup. Helpers overwrite the current pattern array,
 * turn grid cells into screen points for touchDown, touchDragged and touchUp, and read the score
 * from the label starting with SCORE. The tests cover scoring a traced pattern, partial traces,
 * clearing and refilling a row, and game over with the best score kept across a restart.
 */
package com.milavia.quadris;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dratanor.DialogCompleted;
import com.milavia.blockbattle.BlockBattle;
import com.milavia.blockbattle.screen.MenuScreen;

import org.junit.Before;
import org.junit.Test;

import static com.milavia.blockbattle.HeadlessGame.*;
import static org.junit.Assert.*;

/**
 * The tracing puzzle, played from the menu's PLAY by dragging over the grid.
 */
public class BlockScreenTest {
    /**
     * Pairs of x, y for a four-cell horizontal line: (0,0), (1,0), (2,0), (3,0).
     */
    private static final int[] ROW = {0, 0, 1, 0, 2, 0, 3, 0};

    private BlockBattle game;
    private MenuScreen menu;
    private BlockScreen screen;
    private BlockGroup group;

    @Before
    public void openPuzzle() throws Exception {
        clearData();
        game = start();
        menu = (MenuScreen) game.getScreen();
        step(game, 60);
        click(menu, textButton(menu, "ACCEPT"));
        step(game, 60);
        game.getGameData().setClassicIcon(false);
        click(menu, textButton(menu, "PLAY"));
        screen = (BlockScreen) game.getScreen();
        // first() takes the first visible BlockGroup in drawing order.
        group = findAll(screen, BlockGroup.class).first();
    }

    /**
     * Sets the pattern to the given cells (x, y pairs).
     */
    private static void shape(int[][] pattern, int... cells) {
        // The pattern is indexed [x][y]; every column is zeroed first so only the listed cells end
        // up as 1. The given array is written into, not a copy.
        for (int[] column : pattern) {
            java.util.Arrays.fill(column, 0);
        }
        for (int k = 0; k < cells.length; k += 2) {
            // An odd number of values would read one past the end and throw.
            pattern[cells[k]][cells[k + 1]] = 1;
        }
    }

    /**
     * Drags across the filled cells of the pattern laid with its corner on grid cell (i, j).
     */
    private void trace(int[][] pattern, int i, int j) {
        com.badlogic.gdx.utils.IntArray cells = new com.badlogic.gdx.utils.IntArray();
        // Each filled cell is offset by (i, j), column by column; ROW laid at (4, 0) yields cells
        // (4,0) through (7,0).
        for (int x = 0; x < pattern.length; x++) {
            for (int y = 0; y < pattern[x].length; y++) {
                if (pattern[x][y] == 1) {
                    cells.addAll(i + x, j + y);
                }
            }
        }
        drag(cells.toArray());
    }

    /**
     * Touches the first grid cell (x, y pairs), drags over the others and lets go.
     */
    private void drag(int... cells) {
        Vector2 at = new Vector2();
        for (int k = 0; k < cells.length; k += 2) {
            // Cell centre in group units: a 62-unit pitch plus 30, so cell (2, 0) lands at (154,
            // 30).
            at.set(cells[k] * 62 + 30, cells[k + 1] * 62 + 30);
            // Both conversions change the same vector in place, taking it from group units to
            // stage units to screen pixels.
            screen.stageToScreenCoordinates(group.localToStageCoordinates(at));
            if (k == 0) {
                screen.touchDown((int) at.x, (int) at.y, 0, 0);
            } else {
                screen.touchDragged((int) at.x, (int) at.y, 0);
            }
        }
        // Lifts at the last cell visited, since the vector still holds that screen position.
        screen.touchUp((int) at.x, (int) at.y, 0, 0);
    }

    private String score() {
        for (Label label : findAll(screen, Label.class)) {
            if (label.getText().toString().startsWith("SCORE")) {
                return label.getText().toString();
            }
        }
        return null;
    }

    @Test
    public void tracingTheShownPatternRemovesItAndScoresThenHomeGoesBack() {
        trace(group.getPattern(), 0, 0);
        step(game, 60);
        // After 60 frames the grid holds 96 children, four fewer than the 100 counted after the
        // refill in the row test, matching SCORE: 04.
        assertEquals(96, group.getChildren().size);
        assertEquals("SCORE: 04", score());

        // imageButton returns the last visible button with the home style.
        click(screen, imageButton(game, screen, "home"));
        assertSame(menu, game.getScreen());
    }

    @Test
    public void thePieceGoesOnlyWhenOnePlacementIsLeftAndAllItsCellsAreTraced() {
        shape(group.getPattern(), ROW);
        // Cells (0,0), (3,0) and (1,0) cover three of the line's four cells, so nothing is scored
        // yet; dragging (2,0) alone then completes it.
        drag(0, 0, 3, 0, 1, 0);
        assertEquals("SCORE: 00", score());
        drag(2, 0);
        assertEquals("SCORE: 04", score());
    }

    @Test
    public void anEmptiedRowDropsTheRowsAboveAndRefillsTheTop() {
        shape(group.getPattern(), ROW);
        trace(group.getPattern(), 0, 0);
        shape(group.getPattern(), ROW);
        trace(group.getPattern(), 4, 0);
        shape(group.getPattern(), 0, 0, 1, 0);
        trace(group.getPattern(), 8, 0);
        // The three traces fill all ten cells of row 0 (4 + 4 + 2), and the score of 22 is above
        // the 10 traced cells, so emptying the row adds to it.
        assertEquals("SCORE: 22", score());
        step(game, 60);
        // After 60 frames the emptied row has been refilled, bringing the group back to 100
        // children.
        assertEquals(100, group.getChildren().size);

        shape(group.getPattern(), ROW);
        trace(group.getPattern(), 0, 0);
        shape(group.getPattern(), ROW);
        trace(group.getPattern(), 0, 9);
        // Two more four-cell traces at rows 0 and 9 raise the score by 8, from 22 to 30.
        assertEquals("SCORE: 30", score());
    }

    @Test
    public void aPatternThatFitsNowhereEndsTheGameAndKeepsTheBest() throws Exception {
        // An array slot lets the anonymous listener pass the next pattern back out.
        final int[][][] next = new int[1][][];
        // This listener keeps gameOver and addScore going to the screen, but onNewPattern only
        // records nextPattern.
        group.setListener(new BlockGroup.GameListener() {
            public void gameOver() {
                screen.gameOver();
            }

            public void addScore(int score) {
                screen.addScore(score);
            }

            public void onNewPattern(int[][] pattern, int[][] nextPattern, int size, Drawable current, Drawable nextItem) {
                next[0] = nextPattern;
            }
        });
        // Called after the listener is set, so next[0] is filled before it is shaped.
        screen.newGame();
        // Holes at (3,3), (3,6), (6,3) and (6,6) leave no whole 4 x 4 square on the 10 x 10 grid.
        shape(group.getPattern(), 0, 0, 0, 3, 3, 0, 3, 3);
        // Sixteen cells: the whole 4 × 4 square over x 0..3 and y 0..3.
        shape(next[0], 0, 0, 0, 1, 0, 2, 0, 3, 1, 0, 1, 1, 1, 2, 1, 3, 2, 0, 2, 1, 2, 2, 2, 3, 3, 0, 3, 1, 3, 2, 3, 3);
        // Laid at (3,3), the four corner cells land on (3,3), (3,6), (6,3) and (6,6).
        trace(group.getPattern(), 3, 3);
        step(game, 60);
        assertEquals(1, findAll(screen, DialogCompleted.class).size);
        // The best score of 4 matches the four traced cells.
        assertEquals(4, game.getGameData().getBestUs());

        click(screen, imageButton(game, screen, "home"));
        step(game, 60);
        assertSame(menu, game.getScreen());
        click(menu, textButton(menu, "PLAY"));
        assertEquals("SCORE: 00", score());
        step(game, 601);
        // start() builds a new game on the stored preferences, so reading 4 there shows the best
        // score was saved.
        assertEquals(4, start().getGameData().getBestUs());
    }
}
