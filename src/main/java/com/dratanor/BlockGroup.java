/*
 * Holds a shape of blocks as a scene2d group over an M by N grid of Block actors, indexed
 * [column][row] and drawn at column and row times blockSize, where a cell counts only when its
 * status is Normal. setBlockType, setCustomBlock or fromMatrix set the shape. tryRotate and swap
 * turn it by exchanging two Block arrays, after which updateBlocks moves the actors to their new
 * cells. The bounding box of Normal cells is cached and recomputed only when the validate flag is
 * set, and the world getters add the grid origin x, y to it. eat removes whole rows with blink and
 * drop animations, and getChilds then splits the remaining cells into connected pieces taken from
 * a pool, which each group rejoins when it is removed from its parent.
 */
package com.dratanor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

import java.util.Arrays;

public class BlockGroup extends Group {
    /**
     * M is the column count along x (first index) and N the row count along y (second index).
     */
    public int M = 5;
    public int N = 5;
    /**
     * Grid cell of the group's origin on the board; getChilds places the actor at x * blockSize, y
     * * blockSize.
     */
    public int x;
    public int y;
    /**
     * Cached bounding box of Normal cells in local grid indexes, refreshed by validate().
     */
    private int left;
    private int bottom;
    private int right;
    private int top;
    public BlockType type;
    protected float blockSize;
    public Block[][] blocks;
    /**
     * Second buffer for rotation: tryRotate fills it and then exchanges it with blocks, so it ends
     * up holding the previous arrangement that swap() restores.
     */
    private Block[][] swap;
    /**
     * Scratch 0/1 grid that group() labels in place for getChilds.
     */
    private int[][] childBlocks;
    private TextureRegion region;
    private PoolBlockGroup pool;
    /**
     * Set whenever cells change, so the bounding-box getters recompute before answering.
     */
    private boolean validate = false;
    /**
     * Per-row scratch for the multi-row eat, sized for grids at most 5 rows high: eatTemp counts
     * the eaten rows below each row, and yTemp lists the eaten local rows.
     */
    private int[] eatTemp = new int[5];
    private int[] yTemp = new int[5];
    /**
     * Set by eat when rows were removed; getChilds splits the group only while it is set, and
     * clears it.
     */
    private boolean eat = false;
    /**
     * Result list reused by every getChilds call, so callers must read it before calling again.
     */
    private Array<BlockGroup> blockChilds = new Array<BlockGroup>();
    /**
     * Shared by all instances: per-region status matrix handed to setCustomBlock, which reads only
     * its first M rows and N columns.
     */
    private static int[][] tempMatrix = new int[13][5];
    private int blockRotation;

    /**
     * Builds every Block up front, hidden and placed at its cell, so later shape changes only
     * switch status and visibility.
     */
    public BlockGroup(final int m, final int n, final float blockSize) {
        super();
        M = m;
        N = n;
        this.blockSize = blockSize;
        this.childBlocks = new int[m][n];
        this.blocks = new Block[m][n];
        this.swap = new Block[m][n];
        for (int i = 0; i < M; i++)
            for (int j = 0; j < N; j++) {
                blocks[i][j] = new Block();
                blocks[i][j].setBlockSize(blockSize);
                addActor(blocks[i][j]);
                blocks[i][j].setVisible(false);
                blocks[i][j].setPosition(i * blockSize, j * blockSize);
            }

    }

    /**
     * Visibility follows the status each block has after type.init. Clearing actions and resetting
     * the colour stop blinks or moves left from an earlier use of a pooled group, and the rotation
     * count restarts at 0.
     */
    public void setBlockType(BlockType blockType, TextureRegion region) {
        this.setSize(M * blockSize, N * blockSize);
        this.type = blockType;
        type.init(blocks, M, N);
        blockRotation = 0;
        this.region = region;
        for (int i = 0; i < M; i++)
            for (int j = 0; j < N; j++) {
                blocks[i][j].setVisible(blocks[i][j].status == BlockStatus.Normal);
                blocks[i][j].setRegion(region);
                blocks[i][j].setBlockSize(blockSize);
                blocks[i][j].setPosition(i * blockSize, j * blockSize);
                blocks[i][j].clearActions();
                blocks[i][j].setColor(Color.WHITE);
            }
        validate = true;
    }

    private static int checkMask = 0x80000000;
    private static int idMask = 0x7f000000;
    /**
     * Offsets in pairs (-1,0), (1,0), (0,1), (0,-1): the four orthogonal neighbours, so diagonal
     * cells never join a region.
     */
    private static int[] directions = new int[]{-1, 0, 1, 0, 0, 1, 0, -1};

    /**
     * Queue of cell indices, each encoded as row * cols + col. For example, with cols 5, cell (2,
     * 3) is 13. A cell is marked when it is queued, so it is queued once.
     */
    private static int[] neighbours = new int[65];

    /**
     * Labels the connected regions of set cells: each cell of a region gets the region id
     * in bits 24..30 and the sign bit as visited marker. Returns the number of regions.
     */
    private static int group(int[][] matrix, int size, int cols) {
        final int dlen = directions.length;
        int nx, ny;

        int id = 1;
        int k, l;


        for (int i = 0; i < size; i++) {

            int[] row = matrix[i];

            for (int j = 0; j < cols; j++) {

                int element = row[j];

                // A set cell not yet marked starts a new region: it takes the next id, and its
                // unmarked set neighbours are marked and queued.
                if ((element & 1) != 0 && (element & checkMask) != checkMask) {
                    final int iid = (id++) << 24;

                    row[j] |= iid | checkMask;
                    l = 0;
                    k = 0;
                    for (int z = 0; z < dlen; z += 2)
                        if (((nx = directions[z] + i) >= 0 && nx < size) && ((ny = directions[z + 1] + j) >= 0 && ny < cols)) {
                            if ((((element = matrix[nx][ny])) & 1) != 0 && (element & checkMask) != checkMask) {
                                matrix[nx][ny] |= checkMask | iid;
                                neighbours[l++] = nx * cols + ny;
                                k++;
                            }
                        }

                    // The bound k grows as cells are queued, so this is a breadth-first fill that
                    // ends when the queue drains. Example with rows [1,1,0] and [0,0,1]: cells
                    // (0,0) and (0,1) get id 1, cell (1,2) gets id 2, and the method returns 2.
                    for (int p = 0; p < k; p++) {

                        int ij = neighbours[p];

                        int iii = ij / cols;

                        int jjj = ij % cols;

                        matrix[iii][jjj] |= checkMask | iid;

                        for (int z = 0; z < dlen; z += 2)
                            if (((nx = directions[z] + iii) >= 0 && nx < size) && ((ny = directions[z + 1] + jjj) >= 0 && ny < cols)) {
                                if ((((element = matrix[nx][ny])) & 1) != 0 && (element & checkMask) != checkMask) {
                                    matrix[nx][ny] |= checkMask | iid;
                                    neighbours[k++] = nx * cols + ny;
                                }
                            }
                    }

                }

            }
        }


        // id was incremented once past the last region, so this is the region count, and 0 for a
        // grid with no set cells.
        return --id;

    }

    /**
     * Cells holding 0 or more become Normal and negatives become None; unlike setBlockType it
     * neither calls type.init nor resets the rotation count.
     */
    public void setCustomBlock(int[][] matrix, BlockType blockType, TextureRegion region) {
        this.type = blockType;
        this.setSize(M * blockSize, N * blockSize);
        for (int i = 0; i < M; i++)
            for (int j = 0; j < N; j++) {
                blocks[i][j].status = matrix[i][j] >= 0 ? BlockStatus.Normal : BlockStatus.None;
                blocks[i][j].setVisible(blocks[i][j].status == BlockStatus.Normal);
                blocks[i][j].setRegion(region);
                blocks[i][j].setBlockSize(blockSize);
                blocks[i][j].setPosition(i * blockSize, j * blockSize);
                blocks[i][j].clearActions();
                blocks[i][j].setColor(Color.WHITE);
            }
        this.region = region;
        validate = true;
    }

    public void tryRotate() {
        // The O shape stays unchanged: blocks is copied into swap so that the exchange below still
        // leaves swap holding the previous arrangement.
        if (type == BlockType.O) {
            for (int i = 0; i < M; i++)
                for (int j = 0; j < N; j++) {
                    swap[i][j] = blocks[i][j];
                }
        } else if (type == BlockType.I) {
            // rotate only the inner (M-1)x(N-1) area, the last row and column stay in place
            int tempM = M - 1;
            int tempN = N - 1;
            // Example for M = N = 5: swap[0][0] takes blocks[3][0], so within the 4x4 area the
            // bottom-right cell moves to the bottom-left.
            for (int i = 0; i < tempM; i++) {
                for (int j = 0; j < tempN; j++) {
                    swap[i][j] = blocks[M - 2 - j][i];
                }
            }
            for (int i = 0; i < M; i++)
                swap[i][N - 1] = blocks[i][N - 1];
            for (int i = 0; i < N; i++)
                swap[M - 1][i] = blocks[M - 1][i];
        } else {
            // Quarter turn of the whole grid; the indexes stay in range only when M equals N. For
            // 5x5, swap[0][0] takes blocks[4][0] and swap[0][4] takes blocks[0][0].
            for (int i = 0; i < M; i++)
                for (int j = 0; j < N; j++) {
                    swap[i][j] = blocks[M - 1 - j][i];
                }
        }
        // Only references move; the Block actors keep their old positions until updateBlocks
        // repositions them.
        Block[][] tmp = blocks;
        blocks = swap;
        swap = tmp;
        validate = true;
        blockRotation = (blockRotation + 1) % 4;
    }


    public int getBlockRotation() {
        return blockRotation;
    }

    /**
     * Restores the arrangement held before the most recent tryRotate, provided swap has not been
     * written since, and steps blockRotation back by one; adding 3 modulo 4 avoids a negative
     * value.
     */
    public void swap() {
        Block[][] tmp = blocks;
        blocks = swap;
        swap = tmp;
        validate = true;
        blockRotation = (blockRotation + 3) % 4;
    }

    /**
     * Moves each Block actor to the cell it now occupies and shows only Normal ones, which is
     * needed after tryRotate or swap.
     */
    public void updateBlocks(int w, int h) {
        validate = true;
        for (int i = 0; i < M; i++)
            for (int j = 0; j < N; j++) {
                blocks[i][j].setPosition(i * blockSize, j * blockSize);
                blocks[i][j].setVisible(blocks[i][j].status == BlockStatus.Normal);
            }

    }

    public boolean hasBlock(int i, int j) {
        return i >= 0 && j >= 0 && i < M && j < N && (blocks[i][j].status == BlockStatus.Normal);
    }

    @Override
    public String toString() {
        com.badlogic.gdx.utils.StringBuilder builder = new com.badlogic.gdx.utils.StringBuilder();
        // Prints rows from the top (N-1) down, each after a newline, with 'o' for Normal: a 2x2
        // grid holding only cell [0][0] gives a newline, "--", a newline, "o-".
        for (int i = N - 1; i >= 0; i--) {
            builder.append("\n");
            for (int j = 0; j < M; j++)
                if (blocks[j][i].status == BlockStatus.Normal)
                    builder.append('o');
                else
                    builder.append('-');
        }

        return builder.toString();
    }


    public boolean isEmpty() {
        for (int i = 0; i < M; i++)
            for (int j = 0; j < N; j++) {
                if (blocks[i][j].status == BlockStatus.Normal)
                    return false;
            }
        return true;
    }

    @Override
    public boolean remove() {
        // The group goes back to its pool only when the removal actually detached it, and the pool
        // reference is cleared so that a later removal cannot free it twice.
        boolean val = super.remove();
        if (val)
            if (pool != null) {
                pool.free(this);
                pool = null;
            }
        return val;
    }

    public static void main(String[] ss) {}

    /**
     * New groups use the m, n and block size stored here, so groups created before setSize get
     * block size 0. obtain records the pool on the group so that remove() can return it.
     */
    public static class PoolBlockGroup extends Pool<BlockGroup> {
        private int n;
        private int m;
        private float size;

        public PoolBlockGroup(int m, int n) {
            this.m = m;
            this.n = n;
        }

        public void setSize(float size) {
            this.size = size;
        }

        @Override
        public BlockGroup newObject() {
            return new BlockGroup(m, n, size);
        }

        @Override
        public BlockGroup obtain() {
            BlockGroup blockGroup = super.obtain();
            blockGroup.pool = this;
            return blockGroup;
        }
    }


    public int getLeftBlock() {
        validate();
        return left;
    }

    public int getRightBlock() {
        validate();
        return right;
    }

    public int getTopBlock() {
        validate();
        return top;
    }

    public int getBottomBlock() {
        validate();
        return bottom;
    }

    /**
     * World getters add the grid origin: for x = 3 and a left bound of 1, getLeftWorld returns 4.
     */
    public int getLeftWorld() {
        return x + getLeftBlock();
    }

    public int getRightWorld() {
        return x + getRightBlock();
    }

    public int getBottomWorld() {
        return y + getBottomBlock();
    }

    public int getTopWorld() {
        return y + getTopBlock();
    }

    // recomputes the bounding box of the visible blocks
    private void validate() {
        // Each search scans from one edge and stops at the first column or row holding a Normal
        // cell. Example: with only [1][2] and [3][2] Normal, left is 1, right 3, bottom 2 and top
        // 2. If no cell is Normal, the bounds keep their previous values.
        if (!validate) return;
        leftSearch:
        for (int i = 0; i < M; i++) {
            for (int j = 0; j < N; j++) {
                if (blocks[i][j].status == BlockStatus.Normal) {
                    left = i;
                    break leftSearch;
                }
            }
        }

        bottomSearch:
        for (int i = 0; i < N; i++) {
            for (int j = 0; j < M; j++) {
                if (blocks[j][i].status == BlockStatus.Normal) {
                    bottom = i;
                    break bottomSearch;
                }
            }
        }
        rightSearch:
        for (int i = M - 1; i >= 0; i--) {
            for (int j = 0; j < N; j++) {
                if (blocks[i][j].status == BlockStatus.Normal) {
                    right = i;
                    break rightSearch;
                }
            }
        }

        topSearch:
        for (int i = N - 1; i >= 0; i--) {
            for (int j = 0; j < M; j++) {
                if (blocks[j][i].status == BlockStatus.Normal) {
                    top = i;
                    break topSearch;
                }
            }
        }
        validate = false;
    }

    /**
     * Removes local row indexX from columns left..right: each column shifts down by one from that
     * row up to the top bound, and the removed Block is reused as the empty cell at the top.
     */
    public void eat(int indexX, float duration, Runnable runnable) {
        boolean triggerRun = true;
        int l = getLeftBlock();
        int r = getRightBlock();
        int t = getTopBlock();

        for (int k = l; k <= r; k++) {
            Block tmp = blocks[k][indexX];
            if (blocks[k][indexX].status == BlockStatus.Normal) {
                blocks[k][indexX].clearActions();
                // Three cycles of fade out, in and out at 0.2 s each last 1.8 s, which is why the
                // drops below wait 1.8000001 s.
                blocks[k][indexX].addAction(Actions.repeat(3, Actions.sequence(Actions.fadeOut(0.2f), Actions.fadeIn(0.2f), Actions.fadeOut(0.2f))));
            }
            for (int j = indexX; j <= t; j++) {
                if (j == t) {
                    blocks[k][j] = tmp;
                    blocks[k][j].status = BlockStatus.None;
                } else {
                    blocks[k][j] = blocks[k][j + 1];
                    if (blocks[k][j].status == BlockStatus.Normal) {
                        blocks[k][j].clearActions();
                        // Only the first block that drops carries the runnable, so it runs once,
                        // after that block's move.
                        if (triggerRun) {
                            blocks[k][j].addAction(Actions.delay(1.8000001f, Actions.sequence(Actions.moveTo(k * blockSize, j * blockSize, duration), Actions.run(runnable))));
                            triggerRun = false;
                        } else
                            blocks[k][j].addAction(Actions.delay(1.8000001f, Actions.moveTo(k * blockSize, j * blockSize, duration)));
                    } else
                        blocks[k][j].setPosition(k * blockSize, j * blockSize);
                }
            }
        }
        validate = true;
        eat = true;
        // If no Normal block dropped, no action would run the callback, so it runs at once.
        if (triggerRun)
            runnable.run();
    }

    /**
     * Removes several board rows at once; y holds board rows, which become local rows once this.y
     * is subtracted.
     */
    public void eat(final int[] y, final int yLen, final float duration, final float duration2, final Runnable runnable) {
        int l = getLeftBlock();
        int r = getRightBlock();
        int t = getTopBlock();
        int b = getBottomBlock();
        for (int i = 0; i < N; i++) {
            eatTemp[i] = 0;
        }
        int shift = 0;
        int eatLen = 0;
        for (int i = 0; i < yLen; i++) {
            int ij = y[i] - this.y;
            // Rows inside the bounding box are eaten, and every row above one gains 1 in eatTemp,
            // the number of cells it must drop. Rows below the bottom bound only add to shift, the
            // number of cells the whole group moves down.
            if (ij >= b && ij <= t) {
                for (int j = ij + 1; j <= t; j++)
                    eatTemp[j]++;
                yTemp[eatLen] = ij;
                eatLen++;
                for (int k = l; k <= r; k++) {
                    if (blocks[k][ij].status == BlockStatus.Normal) {
                        blocks[k][ij].clearActions();
                        // Three cycles of three fades at duration / 9 each take exactly duration,
                        // the moment the surviving blocks start to drop.
                        blocks[k][ij].addAction(Actions.repeat(3, Actions.sequence(Actions.fadeOut(duration / 9), Actions.fadeIn(duration / 9), Actions.fadeOut(duration / 9))));
                    }
                }
            } else if (b > ij)
                shift++;
        }
        // Example with b = 0, t = 3 and local rows 1 and 3 eaten: eatTemp[2] is 1, so row 2
        // animates down to row 1, and the eaten rows are skipped.
        for (int k = l; k <= r; k++) {
            for (int j = b; j <= t; j++) {
                boolean ejected = false;
                for (int i = 0; i < eatLen; i++)
                    if (yTemp[i] == j) {
                        ejected = true;
                        break;
                    }
                if (ejected)
                    continue;
                if (blocks[k][j].status == BlockStatus.Normal) {
                    blocks[k][j].clearActions();
                    blocks[k][j].addAction(Actions.delay(duration, Actions.moveTo(k * blockSize, (j - eatTemp[j]) * blockSize, duration2)));
                }
            }
        }
        // Clearing the group's own actions cancels any earlier pending move. this.y changes at
        // once while the actor catches up after the delay, and the runnable runs when the group's
        // move ends.
        clearActions();
        int yLeft = this.y -= shift;
        this.addAction(Actions.delay(duration, Actions.sequence(Actions.moveTo(this.x * blockSize, yLeft * blockSize, duration2), Actions.run(runnable))));
        if (eatLen > 0) {
            // The array is compacted right away while the animations are still pending. Rows are
            // sorted ascending and each index is reduced by the rows already removed below it, so
            // for eaten rows 1 and 3 the second removal works on index 2. The removed Block goes
            // to the top row N-1, marked None.
            Arrays.sort(yTemp, 0, eatLen);
            for (int i = 0; i < eatLen; i++) {
                int jm = yTemp[i] - i;
                for (int ii = l; ii <= r; ii++) {
                    Block tmp = blocks[ii][jm];
                    tmp.status = BlockStatus.None;
                    for (int j = jm; j < N; j++) {
                        blocks[ii][j] = j == N - 1 ? tmp : blocks[ii][j + 1];
                    }
                }
            }
        }

        eat = eatLen > 0;
        validate = true;
    }

    /**
     * Returns an empty list if nothing was eaten since the last call or if the cells still form
     * one piece or none. Otherwise each region becomes a pooled group with the same origin, block
     * size, type and texture, in which only that region's cells are Normal.
     */
    public Array<BlockGroup> getChilds(Pool<BlockGroup> pool) {
        blockChilds.clear();
        if (!eat) return blockChilds;
        eat = false;
        for (int i = 0; i < M; i++)
            for (int j = 0; j < N; j++) {
                childBlocks[i][j] = blocks[i][j].status == BlockStatus.Normal ? 1 : 0;
            }
        int childs = group(childBlocks, M, N);
        if (childs < 2) return blockChilds;
        for (int i = 1; i <= childs; i++) {
            for (int j = 0; j < M; j++)
                for (int k = 0; k < N; k++)
                    tempMatrix[j][k] = (childBlocks[j][k] & idMask) >> 24 == i ? type.ordinal() : -1;

            BlockGroup blockGroup = pool.obtain();
            blockGroup.blockSize = blockSize;
            blockGroup.setCustomBlock(tempMatrix, type, region);
            blockGroup.x = x;
            blockGroup.y = y;
            blockGroup.setPosition(blockGroup.x * blockSize, blockGroup.y * blockSize);
            blockChilds.add(blockGroup);
        }

        return blockChilds;
    }

    /**
     * Writes 1 for Normal and 0 otherwise into matrix[column][row]; fromMatrix treats only 1 as
     * Normal, so the pair round-trips.
     */
    public void toMatrix(int[][] matrix) {
        for (int i = N - 1; i >= 0; i--)
            for (int j = 0; j < M; j++)
                if (blocks[j][i].status == BlockStatus.Normal)
                    matrix[j][i] = 1;
                else
                    matrix[j][i] = 0;
    }

    /**
     * Changes status and visibility only; positions stay as they are.
     */
    public void fromMatrix(int[][] matrix) {
        validate = true;
        for (int i = 0; i < M; i++)
            for (int j = 0; j < N; j++) {
                blocks[i][j].status = matrix[i][j] == 1 ? BlockStatus.Normal : BlockStatus.None;
                blocks[i][j].setVisible(blocks[i][j].status == BlockStatus.Normal);
            }
    }
}
