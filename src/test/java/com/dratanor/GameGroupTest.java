/*
 * Each test gets a new 10 x 20 board from board(), whose listener turns every callback into state
 * the test can wait on: counters for new pieces, pieces locked without a clear and game over, plus
 * one string per clear in eats. Pieces handed out come from the next queue, so a test fixes their
 * order by filling it first. A test typically loads groups made with cells() or rect(), runs
 * frames with step() until a counter moves, sends key presses such as downDown, and compares
 * rows() strings. The last tests build single BlockGroups with group() and check their row removal
 * and splitting without a board.
 */
package com.dratanor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.milavia.blockbattle.HeadlessGame;
import com.milavia.blockbattle.data.BlockData;
import com.milavia.blockbattle.data.GameSave;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the falling-block board, driven through GameGroup's own methods and act() at 60
 * frames a second on a 10 x 20 board. Boards are set up through load(), as a resumed game is.
 */
public class GameGroupTest {
    /**
     * Built once for the class by skin(); every region and drawable in it shares one blank 4 x 4
     * texture.
     */
    static Skin skin;

    GameGroup g;
    /**
     * Types returned by newBlock, oldest first; once it is empty each new piece is an O.
     */
    ArrayDeque<BlockType> next = new ArrayDeque<>();
    /**
     * One entry per eatTotal: the cleared rows, then the bonus, e.g. "0 1 bonus 0" for rows 0 and
     * 1, with " clear" appended when allClear is set.
     */
    List<String> eats = new ArrayList<>();
    /**
     * Counts of newBlock, eatNothing and gameOver calls that step() conditions poll; only JUnit's
     * new instance per test resets them, not a second call to board().
     */
    int newBlocks, nothing, over;

    @BeforeClass
    public static void skin() throws Exception {
        HeadlessGame.clearData();                       // starts headless libGDX with its GL stand-in
        Texture tex = new Texture(new Pixmap(4, 4, Pixmap.Format.RGBA8888));
        TextureAtlas atlas = new TextureAtlas();
        // Nine regions under the one name "block", all the same 4 x 4 area of the texture.
        for (int i = 0; i < 9; i++) atlas.addRegion("block", tex, 0, 0, 4, 4);
        skin = new Skin(atlas);
        skin.add("line", new TextureRegionDrawable(new TextureRegion(tex)), Drawable.class);
        skin.add("outer", new TextureRegionDrawable(new TextureRegion(tex)), Drawable.class);
    }

    @Before
    public void board() {
        // Runs before each test and again inside garbageLinesSurviveSaveAndResume to replace the
        // board; the listener it installs reads and writes this instance's fields.
        g = new GameGroup(skin, 10, 20, 40);
        g.setListener(new GameGroup.GameListener() {
            public void eatNothing() { nothing++; }
            public void eatTotal(int[] lines, int lnum, int bonus, boolean allClear) {
                StringBuilder s = new StringBuilder();
                for (int i = 0; i < lnum; i++) s.append(lines[i]).append(' ');
                eats.add(s + "bonus " + bonus + (allClear ? " clear" : ""));
            }
            public void gameOver() { over++; }
            public void onMatrixChanged() { }
            public BlockType newBlock() { newBlocks++; return next.isEmpty() ? BlockType.O : next.poll(); }
        });
    }

    /** A group at (x, y) with the given local cells, as x0,y0,x1,y1,... */
    static BlockData cells(int x, int y, int... xy) {
        // The 5 x 5 matrix is indexed [x][y], and each pair sets one cell to 1, offset by the
        // group's (x, y): cells(4, 0, 0, 0) is the single board cell (4,0). Pairs must stay within
        // 0..4, and every group is typed T.
        BlockData d = new BlockData();
        d.x = x;
        d.y = y;
        d.type = BlockType.T;
        d.matrix = new int[5][5];
        for (int i = 0; i < xy.length; i += 2) d.matrix[xy[i]][xy[i + 1]] = 1;
        return d;
    }

    /** A group at (x, y) filling w x h cells. */
    static BlockData rect(int x, int y, int w, int h) {
        // Starts from an empty cells() group, so w and h are at most 5; rect(0, 0, 4, 2) covers
        // columns 0-3 of rows 0 and 1.
        BlockData d = cells(x, y);
        for (int i = 0; i < w; i++) for (int j = 0; j < h; j++) d.matrix[i][j] = 1;
        return d;
    }

    /**
     * Replaces the board with only these groups; active -1 marks the save as having no falling
     * piece, so a next piece is asked for after loading.
     */
    void load(BlockData... groups) {
        GameSave save = new GameSave();
        save.blocks = new Array<>(groups);
        save.active = -1;
        g.load(save);
    }

    /**
     * The condition is checked after each 1/60 s frame, so the returned count is at least 1 even
     * when it already held; it is the frame on which it first held, which the fall-speed test
     * measures.
     */
    int step(BooleanSupplier until, int max) {
        for (int i = 1; i <= max; i++) {
            g.act(1 / 60f);
            if (until.getAsBoolean()) return i;
        }
        throw new AssertionError("not reached in " + max + " frames");
    }

    /** Rows top-down, 'o' for a filled cell. */
    String rows(int fromRow) {
        // toMatrix fills a [x][y] array where a negative value is an empty cell. Rows print from
        // fromRow down to row 0 at the bottom, joined by '/', so rows(1) is row 1 then row 0.
        int[][] m = g.toMatrix(new int[10][20]);
        StringBuilder s = new StringBuilder();
        for (int y = fromRow; y >= 0; y--) {
            for (int x = 0; x < 10; x++) s.append(m[x][y] >= 0 ? 'o' : '.');
            s.append(y > 0 ? "/" : "");
        }
        return s.toString();
    }

    /** Rows 0 and 1 full but for columns 4 and 5, where the O lands; one cell on (6,2). */
    void twoRowsOpenForAnO() {
        // The left group fills columns 0-3 and this one columns 6-9 of rows 0 and 1; its extra
        // local cell (0,2) becomes the loose board cell (6,2). The first piece is dropped with
        // downDown until one clear is reported, then the key is released so later pieces are not
        // dropped by it.
        BlockData right = rect(6, 0, 4, 2);
        right.matrix[0][2] = 1;
        load(rect(0, 0, 4, 2), right);
        step(() -> newBlocks == 1, 60);
        g.downDown();
        step(() -> eats.size() == 1, 200);
        g.downUp();
    }

    @Test
    public void fullRowsAreRemovedAndTheRowsAboveDrop() {
        next.addAll(List.of(BlockType.O, BlockType.O, BlockType.I));
        twoRowsOpenForAnO();
        assertEquals("0 1 bonus 0", eats.get(0));
        for (int n = 2; n <= 3; n++) {                  // an O down to the floor, an I onto it
            final int k = n;
            step(() -> newBlocks == k, 200);
            g.downDown();
        }
        step(() -> newBlocks == 4, 200);
        assertEquals("...oooo.../....oo..../....ooo...", rows(2));
        // Both pieces dropped after the clear locked without filling a row.
        assertEquals(2, nothing);
    }

    @Test
    public void aPieceThatCannotFallLocksAfterTheFallTimeAndTheNextOneComes() {
        g.newGame();
        step(() -> newBlocks == 1, 60);
        int fell = step(() -> rows(1).equals("....oo..../....oo...."), 600);
        assertTrue(fell > 19 * 16 && fell <= 20 * 16);  // one row per 16 frames
        for (int i = 0; i < 20; i++) g.act(1 / 60f);   // a fall has failed: the lock waits
        assertEquals(0, nothing);
        g.leftDown();                                   // and the piece still moves
        g.leftUp();
        step(() -> nothing == 1, 60);
        // One column left of the spawn columns 4-5, so the move was taken before the lock.
        assertEquals("...oo...../...oo.....", rows(1));
        // The next piece follows within the spawn delay of ARE frames.
        step(() -> newBlocks == 2, GameGroup.ARE);
        assertEquals(0, over);
    }

    @Test
    public void aPieceLockedAboveTheTopEndsTheGame() {
        BlockData[] stack = new BlockData[4];
        // Four 1 x 5 groups at rows 0, 5, 10 and 15 fill column 4 from bottom to top.
        for (int i = 0; i < 4; i++) stack[i] = rect(4, i * 5, 1, 5);
        load(stack);                                    // column 4 filled to the top
        step(() -> over == 1, 200);
        // Exactly one piece was asked for: it locked above the top and no other came.
        assertEquals(1, newBlocks);
        assertFalse(g.isPlaying());
    }

    @Test
    public void garbageLinesPushTheBoardUpWithOneHoleEach() {
        load(cells(4, 0, 0, 0));
        // Two garbage rows are pushed under the single cell at (4,0).
        g.addBottomLine(2);
        step(() -> newBlocks == 1, 200);
        // r[0] is row 2 with the raised cell; r[1] and r[2] are the garbage rows 1 and 0.
        String[] r = rows(2).split("/");
        assertEquals("....o.....", r[0]);
        // Nine filled cells of ten leave one hole per garbage row.
        for (int y = 1; y <= 2; y++) assertEquals(r[y], 9, r[y].replace(".", "").length());
        g.downDown();                                   // the O lands on the raised cell
        step(() -> nothing == 1, 200);
        // Three rows of ten characters and two separators make 32 characters, covering rows 4, 3
        // and 2.
        assertEquals("....oo..../....oo..../....o.....", rows(4).substring(0, 32));
    }

    @Test
    public void garbageThatPushesABlockPastTheTopEndsTheGame() {
        load(cells(0, 15, 0, 0, 0, 4));                 // a cell on the top row
        // Pushing everything up one row moves the cell at (0,19) past the top.
        g.addBottomLine(1);
        step(() -> over == 1, 200);
        // The game ends before the first piece is asked for.
        assertEquals(0, newBlocks);
    }

    @Test
    public void garbageEndsTheGameOnlyForCellsPushedPastTheTop() {
        g.setChainGravity(false);                       // emptied groups stay on the board
        twoRowsOpenForAnO();
        // Row 19 is the last of 20 rows, so the cell stays on the board and play goes on to the
        // second piece.
        g.addBottomLine(19);                            // the one cell left rises to row 19
        step(() -> newBlocks == 2, 300);
        assertEquals(0, over);
    }

    @Test
    public void aNewGameDuringTheGarbageFadeInStartsWithOnePiece() {
        load(cells(0, 0, 0, 0));
        g.addBottomLine(1);
        step(() -> rows(0).replace(".", "").length() == 9, 200);      // the line is fading in
        g.newGame();
        // Runs ten frames past the spawn delay; one newBlock call means the new game's piece was
        // the only one.
        for (int i = 0; i < GameGroup.ARE + 10; i++) g.act(1 / 60f);
        assertEquals(1, newBlocks);
    }

    @Test
    public void aNewGameCountsItsCascadeBonusFromZero() {
        g.setChainGravity(false);
        for (int round = 1; round <= 2; round++) {      // the T clears row 19 but locks above it
            g.newGame();
            next.add(BlockType.T);
            // Row 18 is filled at columns 0-8 and row 19 at columns 0-2 and 6-9; the T's row of
            // three fills columns 3-5 of row 19.
            load(cells(0, 18, 0, 0, 1, 0, 2, 0, 3, 0, 4, 0, 0, 1, 1, 1, 2, 1),
                    cells(5, 18, 0, 0, 1, 0, 2, 0, 3, 0, 1, 1, 2, 1, 3, 1, 4, 1));
            final int r = round;
            step(() -> over == r, 300);
        }
        // Each round reports bonus 0, so nothing from the first round's clear is carried into the
        // second game.
        assertEquals("[19 bonus 0, 19 bonus 0]", eats.toString());
    }

    @Test
    public void loadingASaveWithNoActivePieceDropsTheFallingOne() {
        g.newGame();
        step(() -> newBlocks == 1, 60);                 // an O is falling
        // A save without an active piece is loaded while the O is still falling.
        load(cells(0, 0, 0, 0));
        step(() -> newBlocks == 2, GameGroup.ARE + 1);  // the next piece comes at once
    }

    @Test
    public void aFrameRateDropDuringTheSpawnDelayStillSpawns() {
        Graphics normal = Gdx.graphics;
        load(cells(0, 0, 0, 0));                        // the spawn delay starts
        // Only the reported frame rate changes; the finally block puts the headless graphics back
        // even if act throws.
        Gdx.graphics = new MockGraphics() {
            public int getFramesPerSecond() { return 120; }
        };
        try {
            for (int i = 0; i < 40; i++) g.act(1 / 120f);   // 40 of the 60 frames at 120 fps
        } finally {
            Gdx.graphics = normal;
        }
        step(() -> newBlocks == 1, 1);                  // 41 frames are past the 30 of 60 fps
    }

    /** A group of m columns and n rows with the given local cells, as x0,y0,x1,y1,... */
    static BlockGroup group(int m, int n, int... xy) {
        // Unlike cells(), empty is -1 and a filled cell 0 here, the form setCustomBlock receives;
        // the matrix is m columns of n rows.
        int[][] matrix = new int[m][n];
        for (int[] column : matrix) Arrays.fill(column, -1);
        for (int i = 0; i < xy.length; i += 2) matrix[xy[i]][xy[i + 1]] = 0;
        BlockGroup group = new BlockGroup(m, n, 40);
        group.setCustomBlock(matrix, BlockType.T, skin.getRegion("block"));
        return group;
    }

    @Test
    public void eatingARowLowersTheGroupsTopBound() {
        // Column 0, rows 0-2, so the top row is 2 before row 0 is eaten.
        BlockGroup one = group(5, 5, 0, 0, 0, 1, 0, 2);
        assertEquals(2, one.getTopBlock());
        one.eat(0, 0, () -> { });
        assertEquals(1, one.getTopBlock());
        BlockGroup listed = group(5, 5, 0, 0, 0, 1, 0, 2);
        assertEquals(2, listed.getTopBlock());
        // The same eat through the form that takes a list of rows, here holding only row 0.
        listed.eat(new int[]{0}, 1, 0, 0, () -> { });
        assertEquals(1, listed.getTopBlock());
    }

    @Test
    public void aGroupSplitByAnEatFindsEveryPiece() {
        // Receives the pieces getChilds finds.
        BlockGroup.PoolBlockGroup pool = new BlockGroup.PoolBlockGroup(5, 5);
        int[] full = new int[50];
        // Pair i is (i / 5, i % 5), e.g. i = 7 gives (1,2), so all 25 cells are set.
        for (int i = 0; i < 25; i++) { full[2 * i] = i / 5; full[2 * i + 1] = i % 5; }
        BlockGroup square = group(5, 5, full);          // one 5 x 4 piece is left
        square.eat(new int[]{0}, 1, 0, 0, () -> { });
        // No pieces come back when the remainder stays in one piece.
        assertEquals(0, square.getChilds(pool).size);
        // Row 0 across plus columns 0 and 4 up to row 2: eating row 0 leaves two columns that no
        // longer touch.
        BlockGroup u = group(5, 5, 0, 0, 1, 0, 2, 0, 3, 0, 4, 0, 0, 1, 0, 2, 4, 1, 4, 2);
        u.eat(new int[]{0}, 1, 0, 0, () -> { });        // two columns are left
        assertEquals(2, u.getChilds(pool).size);
    }

    @Test
    public void garbageLinesSurviveSaveAndResume() {
        load(cells(0, 0, 0, 0));
        g.addBottomLine(1);
        step(() -> newBlocks == 1, 200);
        GameSave save = new GameSave();
        save.blocks = new Array<>();
        g.toData(save, new Pool<BlockData>() {
            protected BlockData newObject() { return new BlockData(); }
        });
        // Two hundred bytes hold the 10 x 20 cells written from offset 0.
        byte[] before = g.toBytes(new byte[200], 0);
        // A new board and listener; the counters keep their values.
        board();
        g.load(save);
        // The restored board gives the same bytes, garbage row included.
        assertArrayEquals(before, g.toBytes(new byte[200], 0));
    }

    /**
     * Row 1 is cleared by the O; that splits the group at the right, whose cell at (8,2) is then
     * loose above an empty (8,0).
     */
    void looseBlockAfterAClear(boolean chain) {
        g.setChainGravity(chain);
        // Groups: columns 0-3 of rows 0-1; row 0 columns 4-7 with (6,1) and (7,1); and (9,0),
        // (9,1), (8,1), (8,2). Row 0 lacks column 8 and row 1 lacks columns 4-5, which the O fills
        // as it lands on rows 1 and 2.
        load(rect(0, 0, 4, 2), cells(4, 0, 0, 0, 1, 0, 2, 0, 3, 0, 2, 1, 3, 1),
                cells(5, 0, 4, 0, 4, 1, 3, 1, 3, 2));
        step(() -> newBlocks == 1, 60);
        g.downDown();
        // Waiting for the second piece lets any chained clear be reported first.
        step(() -> newBlocks == 2, 400);
    }

    @Test
    public void withChainGravityALooseBlockFallsAndFillsARow() {
        looseBlockAfterAClear(true);
        // The loose cell falls to (8,0) and completes row 0, reported as a second clear with bonus
        // 1; the O's upper half then drops to row 0.
        assertEquals("[1 bonus 0, 0 bonus 1]", eats.toString());
        assertEquals("........../....oo....", rows(1));
    }

    @Test
    public void withoutChainGravityALooseBlockStays() {
        looseBlockAfterAClear(false);
        assertEquals("[1 bonus 0]", eats.toString());
        // Row 1 keeps the O's upper half and the loose cell at column 8; row 0 keeps its hole at
        // column 8.
        assertEquals("....oo..o./oooooooo.o", rows(1));
    }

    @Test
    public void theCpuTurnsAnIIntoTheWellAndClearsFourRows() {
        BlockData right = rect(5, 0, 5, 4);
        // Local column 3 of a group at x 5 is board column 8, emptied on all rows.
        right.matrix[3] = new int[5];                   // column 8 left open
        g.setAi(true);
        next.add(BlockType.I);
        load(rect(0, 0, 5, 4), right);
        step(() -> eats.size() == 1, 600);
        assertEquals("0 1 2 3 bonus 0 clear", eats.get(0));
    }
}
