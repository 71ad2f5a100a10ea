/*
 * Shows a width-by-height grid of blocks that the player swipes across to trace the current 4×4
 * shape. Touches and pans map to cells through addPoint, and buildSolutions narrows which
 * placements of the shape fit the selected cells. When exactly one placement remains and every
 * shape cell is covered, those blocks are removed and scored. Rows left empty then collapse, fresh
 * blocks fill the top, and scheduleNewPattern swaps in the next shape. newGame must run before any
 * touch, because it fills the grid and sets both the current and the next shape. The listener
 * receives score, new-shape and game-over events.
 */
package com.milavia.quadris;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.dratanor.RandomGenerator;

public class BlockGroup extends Group {

    /**
     * Index into regions of the drawable used for idle, unselected blocks.
     */
    private static final int INIT_INDEX = 2;

    /**
     * Side length of the square shape arrays.
     */
    public static final int PATTERN = 4;

    /**
     * Pixel gap between cells; one cell step is blockSize + spacing.
     */
    private static final float spacing = 2;

    /**
     * A 1 marks a cell of the shape; the two arrays are swapped rather than copied in
     * scheduleNewPattern.
     */
    private int[][] pattern = new int[PATTERN][PATTERN];
    private int[][] nextPattern = new int[PATTERN][PATTERN];

    private Color lineColor = new Color(39f / 255, 39f / 255, 39f / 255, 1);
    private Color outerColor = new Color(141f / 255, 187f / 255, 209f / 255, 1);

    private Drawable line;
    private Drawable outer;

    /**
     * Drawables built from the atlas regions named "block", indexed by BlockType.index and
     * INIT_INDEX.
     */
    private final Array<Drawable> regions = new Array<>();

    /**
     * During a clear, row k is set to 1 if it lost a block; only those rows are checked for
     * emptiness.
     */
    private int[] rows;

    public GameListener listener;

    private int width;
    private int height;

    private float blockSize;

    /**
     * Indexed [column][row] with row 0 at the bottom; null marks a removed cell.
     */
    private Block[][] blocks;

    /**
     * Built with the number of block types; next() is used as an index into BlockType.values().
     */
    private RandomGenerator random = new RandomGenerator(BlockType.values().length);
    private BlockType current;
    private BlockType next;

    public BlockGroup(Skin skin, int width, int height, float blockSize) {
        for (TextureAtlas.AtlasRegion region : skin.getAtlas().findRegions("block")) {
            this.regions.add(new TextureRegionDrawable(region));
        }

        line = skin.getDrawable("line");
        outer = skin.getDrawable("outer");

        this.width = width;
        this.height = height;
        this.blockSize = blockSize;

        rows = new int[height];

        // For example, 8 columns of 40 px give 8*40 + 7*2 = 334 px of width.
        setSize(width * blockSize + (width - 1) * spacing, height * blockSize + (height - 1) * spacing);

        blocks = new Block[width][height];

        // Gesture coordinates are local to this group, which addPoint divides by the cell step;
        // blocks are made untouchable so events reach this listener.
        this.addListener(new ActorGestureListener() {
            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                super.touchDown(event, x, y, pointer, button);
                BlockGroup.this.touchDown(x, y);
            }

            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                super.pan(event, x, y, deltaX, deltaY);
                BlockGroup.this.pan(x, y);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                BlockGroup.this.touchUp(x, y);
            }
        });
    }

    private void touchUp(float x, float y) {
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Grid lines are drawn beneath the blocks and the outer frame above them, with the batch
        // colour restored after each tinted pass.
        float oldColor = batch.getPackedColor();

        batch.setColor(lineColor.r, lineColor.g, lineColor.b, lineColor.a * parentAlpha);

        float lineWidth = line.getMinWidth();
        float lineHeight = line.getMinHeight();
        float width = getWidth();
        float height = getHeight();
        float x = getX();
        float y = getY();
        // Draws one line per interior column boundary, so width - 1 vertical lines in total.
        for (int i = 1; i < this.width; i++) {
            line.draw(batch, x + i * (blockSize + spacing) - lineWidth / 2, y, lineWidth, height);
        }
        for (int i = 1; i < this.height; i++) {
            line.draw(batch, x - lineWidth / 2, y + i * (blockSize + spacing), width, lineHeight);
        }
        batch.setPackedColor(oldColor);
        super.draw(batch, parentAlpha);

        batch.setColor(outerColor.r, outerColor.g, outerColor.b, outerColor.a * parentAlpha);
        outer.draw(batch, x, y, width, height);
        batch.setPackedColor(oldColor);
    }

    private void pan(float x, float y) {
        if (addPoint(x, y)) {
            buildSolutions();
        }
    }

    private void touchDown(float x, float y) {
        if (addPoint(x, y)) {
            buildSolutions();
        }
    }

    private Array<Point> selected = new Array<>();

    /**
     * Returns true only when a new, non-empty, in-bounds cell was added; for example, with a 42 px
     * step, x = 85 gives floor(85/42) = column 2, and gap pixels fall to the cell on their left or
     * below.
     */
    private boolean addPoint(float x, float y) {
        int i = MathUtils.floor(x / (blockSize + spacing));
        int j = MathUtils.floor(y / (blockSize + spacing));
        if (i < 0 || i >= width || j < 0 || j >= height)
            return false;
        for (Point p : selected) {
            if (p.x == i && p.y == j)
                return false;
        }
        if (blocks[i][j] == null)
            return false;
        selected.add(new Point(i, j));
        // All selected cells are repainted with the current shape's drawable, not just the new
        // one.
        for (Point p : selected) {
            if (blocks[p.x][p.y] != null)
                blocks[p.x][p.y].active(regions.get(current.index));
        }
        return true;
    }

    private Array<Point> solutions = new Array<>();

    /**
     * Requires a non-empty selection, which addPoint guarantees before any call. Each shape cell
     * (x, y) yields a candidate origin point0 - (x, y) that places that shape cell on the first
     * selected point.
     */
    private void buildSolutions() {
        Point point0 = selected.get(0);
        solutions.clear();
        if (blocks[point0.x][point0.y] != null) {
            for (int x = 0; x < PATTERN; x++) {
                for (int y = 0; y < PATTERN; y++) {
                    if (pattern[x][y] == 1) {
                        solutions.add(new Point(point0.x - x, point0.y - y));
                    }
                }
            }
        }

        // Each later point discards the origins for which its offset lies outside the 4×4 array or
        // on a 0 cell; j-- keeps the index correct after removal.
        for (int i = 1; i < selected.size; i++) {
            Point point = selected.get(i);
            for (int j = 0; j < solutions.size; j++) {
                Point solution = solutions.get(j);
                int x = point.x - solution.x;
                int y = point.y - solution.y;

                if (x < 0 || x >= PATTERN || y < 0 || y >= PATTERN || pattern[x][y] != 1) {
                    solutions.removeIndex(j);
                    j--;
                }
            }
            // Once no placement fits, all selected cells revert to the idle look and the selection
            // is dropped, so the next touch starts a fresh trace.
            if (solutions.size == 0) {
                // deactivate
                for (Point p : selected) {
                    if (blocks[p.x][p.y] != null)
                        blocks[p.x][p.y].inactive(regions.get(INIT_INDEX));
                }
                selected.clear();
                return;
            }
        }

        // Nothing happens while several placements remain. With one left, any shape cell not yet
        // selected returns early to wait for more points; for example, 3 of 4 cells selected
        // returns.
        if (solutions.size == 1) {
            Point point = solutions.get(0);
            for (int x = 0; x < PATTERN; x++) {
                for (int y = 0; y < PATTERN; y++) {
                    if (pattern[x][y] != 1)
                        continue;
                    boolean hit = false;
                    for (Point p : selected) {
                        if (p.x - point.x == x && p.y - point.y == y) {
                            hit = true;
                            break;
                        }
                    }
                    if (!hit) {
                        return;
                    }
                }
            }

            for (int i = 0; i < rows.length; i++) {
                rows[i] = 0;
            }

            for (Point p : selected) {
                // The block fades, shrinks and spins for 0.6 s before removing itself, while its
                // slot is nulled at once so grid logic treats it as gone.
                blocks[p.x][p.y].addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.6f),
                    Actions.scaleTo(1 / 5f, 1 / 5f, 0.6f),
                    Actions.rotateBy(360 * 3, 0.6f)), Actions.removeActor()));
                blocks[p.x][p.y] = null;
                rows[p.y] = 1;
            }

            if (listener != null) {
                // A cleared shape always scores PATTERN, which is 4, whatever its cell count.
                listener.addScore(BlockGroup.PATTERN);
            }

            int lineI = 0;
            int lineMin = -1;
            // A touched row that is now fully empty counts as cleared, and every block above it
            // gets one more row to fall; a block above two cleared rows falls two. lineMin records
            // the lowest cleared row.
            for (int k = 0; k < rows.length; k++) {
                if (rows[k] == 1) {
                    boolean isEmpty = true;
                    for (int j = 0; j < width; j++) {
                        if (blocks[j][k] != null) {
                            isEmpty = false;
                            break;
                        }
                    }
                    if (isEmpty) {
                        if (lineMin == -1)
                            lineMin = k;
                        for (int rowk = k + 1; rowk < height; rowk++) {
                            for (int j = 0; j < width; j++) {
                                if (blocks[j][rowk] != null) {
                                    blocks[j][rowk].downY++;
                                }
                            }
                        }

                        lineI++;
                    }
                }
            }

            if (lineI != 0) {
                if (listener != null)
                    listener.addScore(width * lineI);
                // Rows are scanned from the bottom up, so each block's lower target slot is
                // visited before the block itself; the block animates down 0.3 s while its array
                // slot moves immediately.
                for (int rowk = lineMin + 1; rowk < height; rowk++) {
                    for (int i = 0; i < width; i++) {
                        if (blocks[i][rowk] != null && blocks[i][rowk].downY > 0) {
                            // move down anim
                            blocks[i][rowk].addAction(Actions.moveBy(0, -blocks[i][rowk].downY * (blockSize + spacing), 0.3f));
                            blocks[i][rowk - blocks[i][rowk].downY] = blocks[i][rowk];
                            blocks[i][rowk].downY = 0;
                            blocks[i][rowk] = null;
                        }
                    }
                }

                // The top lineI rows are refilled with idle blocks that start transparent and fade
                // in after the 0.3 s fall.
                for (int k = height - lineI; k < height; k++) {
                    for (int i = 0; i < width; i++) {
                        blocks[i][k] = new Block();
                        blocks[i][k].setSize(blockSize, blockSize);
                        blocks[i][k].x = i;
                        blocks[i][k].y = k;
                        blocks[i][k].setPosition(i * (blockSize + spacing), k * (blockSize + spacing));
                        addActor(blocks[i][k]);
                        blocks[i][k].setTouchable(Touchable.disabled);
                        blocks[i][k].setDrawable(regions.get(INIT_INDEX));
                        blocks[i][k].getColor().a = 0;
                        blocks[i][k].addAction(Actions.delay(0.3f, Actions.fadeIn(0.3f)));
                    }
                }
            }
            // Game over is tested against the newly swapped-in shape.
            scheduleNewPattern();

            if (isGameOver() && listener != null) {
                listener.gameOver();
            }
        }
    }

    public void newGame() {
        // Removes all existing blocks before every cell receives a fresh idle one.
        clearChildren();
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                blocks[i][j] = new Block();
                blocks[i][j].setDrawable(regions.get(INIT_INDEX));
                blocks[i][j].setSize(blockSize, blockSize);
                blocks[i][j].x = i;
                blocks[i][j].y = j;
                blocks[i][j].setPosition(i * (blockSize + spacing), j * (blockSize + spacing));
                addActor(blocks[i][j]);
                blocks[i][j].setTouchable(Touchable.disabled);
            }
        }

        // The first shape is generated into nextPattern so that scheduleNewPattern moves it into
        // pattern and generates another next.
        next = BlockType.values()[random.next()];
        next.init(nextPattern, PATTERN, PATTERN);
        next.applyRotation(nextPattern, PATTERN, PATTERN);
        scheduleNewPattern();
    }

    /**
     * True only when isSolved fails for every cell, meaning the current shape fits nowhere.
     */
    private boolean isGameOver() {
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                if (isSolved(i, j)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the live array, which is replaced by the other buffer on each swap.
     */
    public int[][] getPattern() {
        return pattern;
    }

    /**
     * Tries anchoring each shape cell on (startI, startJ) and succeeds if every shape cell lands
     * on an in-bounds, non-null block. For example, anchoring shape cell (1,0) at (0,0) maps shape
     * cell (0,0) to column -1, so that anchor fails.
     */
    private boolean isSolved(int startI, int startJ) {
        if (blocks[startI][startJ] == null)
            return false;
        for (int pi = 0; pi < PATTERN; pi++) {
            for (int pj = 0; pj < PATTERN; pj++) {
                if (pattern[pi][pj] == 1) {
                    boolean hit = true;
                    for (int i = 0; i < PATTERN; i++) {
                        for (int j = 0; j < PATTERN; j++) {
                            int bi = startI + i - pi;
                            int bj = startJ + j - pj;
                            if (pattern[i][j] != 1)
                                continue;
                            if (bi < 0 || bi >= width || bj < 0 || bj >= height || blocks[bi][bj] == null) {
                                hit = false;
                                break;
                            }
                        }
                        if (!hit)
                            break;
                    }
                    if (hit)
                        return true;
                }
            }
        }
        return false;
    }

    private void scheduleNewPattern() {
        // The old current array becomes the buffer overwritten with the new next shape, so no
        // allocation happens per turn.
        current = next;

        int[][] tmp = pattern;
        pattern = nextPattern;
        nextPattern = tmp;

        next = BlockType.values()[random.next()];
        next.init(nextPattern, PATTERN, PATTERN);
        next.applyRotation(nextPattern, PATTERN, PATTERN);

        // Clearing the selection and placements means a trace never carries over to the new shape.
        selected.clear();
        solutions.clear();

        if (listener != null) {
            listener.onNewPattern(pattern, nextPattern, PATTERN, regions.get(current.index), regions.get(next.index));
        }
    }

    public void setListener(GameListener listener) {
        this.listener = listener;
    }

    /**
     * Grid coordinates x and y plus downY, the number of rows this block must fall during a clear,
     * which is reset to 0 once it has moved.
     */
    public static class Block extends Image {
        public int x;
        public int y;

        public int downY;

        public Block() {
            downY = 0;
        }

        public void active(Drawable drawable) {
            setDrawable(drawable);
        }

        public void inactive(Drawable drawable) {
            setDrawable(drawable);
        }

        /**
         * The origin is kept at the centre so the scale and rotate removal animation pivots around
         * the middle of the block.
         */
        @Override
        public void setDrawable(Drawable drawable) {
            super.setDrawable(drawable);
            if (drawable != null)
                setOrigin(getWidth() / 2, getHeight() / 2);
        }

        @Override
        public void setSize(float width, float height) {
            super.setSize(width, height);
            setOrigin(width / 2, height / 2);
        }
    }

    public static class Point {
        public int x, y;

        public Point(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Callbacks raised by buildSolutions and scheduleNewPattern; every call site skips them when
     * no listener is set.
     */
    public interface GameListener {
        void gameOver();

        void addScore(int score);

        void onNewPattern(int[][] pattern, int[][] nextPattern, int size, Drawable current, Drawable next);
    }
}
