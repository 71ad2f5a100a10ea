/*
 * Picks a placement for a falling block group on a column-major grid, where matrix[x][y] has y = 0
 * at the bottom and any value of 0 or more marks an occupied cell. getBestMove tries each rotation
 * and reachable column, drops the group using canLeft, canRight and canDown (all built on valid),
 * then stamps each landing into the grid with setMatrix and rates it by a weighted sum of
 * aggregateHeight, completedLines, holes and bumpiness.
 */
package com.dratanor;

public class AI {
    /**
     * Both markers are negative, so the collision, height and full-line checks treat them as free;
     * only isHole tells them apart, counting EMPTY cells but never STONE cells.
     */
    public final static int EMPTY = -1;
    public final static int STONE = -2;
    public int M;
    /**
     * Pool of m * 4 Move objects that getBestMove overwrites from index 0 on each call.
     */
    private Move[] moves;
    /**
     * Height, holes and bumpiness are subtracted from the score and lines are added, so a larger
     * weight punishes or rewards that feature more.
     */
    private float heightWeight;
    private float linesWeight;
    private float holesWeight;
    private float bumpinessWeight;

    public AI(int m, float heightWeight, float linesWeight, float holesWeight, float bumpinessWeight) {
        moves = new Move[m * 4];
        M = m;
        this.heightWeight = heightWeight;
        this.linesWeight = linesWeight;
        this.holesWeight = holesWeight;
        this.bumpinessWeight = bumpinessWeight;

        for (int i = 0; i < moves.length; i++) {
            moves[i] = new Move();
        }
    }
    /**
     * Writes into matrix while scoring and restores each touched cell to EMPTY afterwards. The
     * returned Move is one of the reused instances, so the next call overwrites it. With no
     * placements, moves[0] is returned unchanged.
     */
    public Move getBestMove(BlockGroup group, int[][] matrix, int w, int h) {
        int moves_cnt = 0;
        for (int rotation = 0; rotation < 4; rotation ++) {
            // rotate to the next direction
            group.tryRotate();
            group.updateBlocks(w, h);
            int x = group.x;
            int y = group.y;
            int left = x;
            // Slide left and right as far as valid allows, so left and x bound the reachable
            // columns at the spawn height.
            for ( ; canLeft(matrix, w, h, group, left, y); left -= 1);
            for ( ; canRight(matrix, w, h, group, x, y); x += 1);
            // every column from the leftmost to the rightmost reachable position
            for (; left <= x; left ++) {
                int dropY = y;
                // Lower the group until one more step would collide or pass the floor, giving the
                // resting row.
                for ( ; canDown(matrix, w, h, group, left, dropY); dropY -= 1);

                Move move = moves[moves_cnt];
                move.x = left;
                move.y = dropY;
                move.rotation = (rotation + 1) % 4;
                moves_cnt ++;
            }
        }

        // Start below any finite score so the first candidate always wins; the strict comparison
        // keeps the earliest of tied moves.
        float best_score = -Float.MAX_VALUE;
        int best_id = 0;
        for (int m = 0; m < moves_cnt; m ++) {
            // calculate best scores
            Move move = moves[m];
            for (int r = 0; r < move.rotation; r ++) group.tryRotate();
            group.updateBlocks(w, h);
            // State 0 is non-negative, so the stamped cells count as occupied in every scoring
            // function.
            setMatrix(matrix, w, h, group, move.x, move.y, 0);

            float cur_score = 0;
            // With all weights 1, an aggregate height of 10, one full line, 2 holes and bumpiness
            // 3 give -10 + 1 - 2 - 3 = -14.
            cur_score -= heightWeight * aggregateHeight(matrix, w, h);
            cur_score += linesWeight * completedLines(matrix, w, h);
            cur_score -= holesWeight * holes(matrix, w, h);
            cur_score -= bumpinessWeight * bumpiness(matrix, w, h);
            if (best_score < cur_score) {
                best_score = cur_score;
                best_id = m;
            }

            setMatrix(matrix, w, h, group, move.x, move.y, EMPTY);
            // This loop plus the earlier one make four tryRotate calls per candidate.
            for (int r = 0; r < 4 - move.rotation; r ++) group.tryRotate();
            group.updateBlocks(w, h);
        }


        return moves[best_id];
    }

    /**
     * Cells whose target falls outside the grid are skipped, so a group sticking out above the top
     * is only partly written.
     */
    public static void setMatrix(int[][] matrix, int w, int h, BlockGroup group, int dx, int dy, int state) {
        int dmn_x = group.getLeftBlock(), dmx_x = group.getRightBlock();
        int dmn_y = group.getBottomBlock(), dmx_y = group.getTopBlock();
        for (int x = dmn_x; x <= dmx_x; x ++) {
            for (int y = dmn_y; y <= dmx_y; y ++) {
                int mx = x + dx, my = y + dy;
                if (group.hasBlock(x, y) && mx >= 0 && mx < w && my >= 0 && my < h) {
                    matrix[mx][my] = state;
                }
            }
        }
    }

    public static boolean canLeft(int[][] matrix, int w, int h, BlockGroup group, int dx, int dy) {
        return valid(matrix, w, h, group, dx - 1, dy);
    }
    public static boolean canRight(int[][] matrix, int w, int h, BlockGroup group, int dx, int dy) {
        return valid(matrix, w, h, group, dx + 1, dy);
    }
    public static boolean canDown(int[][] matrix, int w, int h, BlockGroup group, int dx, int dy) {
        return valid(matrix, w, h, group, dx, dy - 1);
    }
    /**
     * Fails if any block cell lands left of column 0, right of column w - 1, below row 0, or on an
     * occupied cell; rows at or above h pass without a grid lookup.
     */
    public static boolean valid(int[][] matrix, int w, int h, BlockGroup group, int dx, int dy) {
        int dmn_x = group.getLeftBlock(), dmx_x = group.getRightBlock();
        int dmn_y = group.getBottomBlock(), dmx_y = group.getTopBlock();
        for (int x = dmn_x; x <= dmx_x; x ++) {
            for (int y = dmn_y; y <= dmx_y; y ++) {
                if (!group.hasBlock(x, y)) continue;
                int mx = x + dx, my = y + dy;
                if (mx < 0) return false;
                if (mx > w - 1) return false;
                if (my < 0) return false;
                if (my < h && matrix[mx][my] >= 0) return false;
            }
        }
        return true;
    }
    public static int aggregateHeight(int[][] matrix, int w, int h) {
        int ans = 0;
        for (int x = 0; x < w; x ++) {
            ans += height(matrix, w, h, x);
        }
        return ans;
    }
    /**
     * Returns one past the highest occupied cell: a column filled only at y = 4 has height 5, and
     * an empty column has height 0.
     */
    public static int height(int[][] matrix, int w, int h, int x) {
        for (int y = h - 1; y >= 0; y --) {
            if (matrix[x][y] >= 0) return y + 1;
        }
        return 0;
    }

    public static int completedLines(int[][] matrix, int w, int h) {
        int ans = 0;
        for (int y = 0; y < h; y ++) {
            if (isFullLine(matrix, w, h, y)) ans ++;
        }
        return ans;
    }

    public static boolean isFullLine(int[][] matrix, int w, int h, int y) {
        for (int x = 0; x < w; x ++) {
            if (matrix[x][y] < 0) return false;
        }
        return true;
    }

    public static int holes(int[][] matrix, int w, int h) {
        int ans = 0;
        for ( int x = 0; x < w; x ++) {
            for (int y = 0; y < h; y ++) {
                if (isHole(matrix, w, h, x, y)) ans ++;
            }
        }

        return ans;
    }

    /**
     * The top row never counts, since nothing can lie above it.
     */
    public static boolean isHole(int[][] matrix, int w, int h, int x, int y) {
        if (y < 0 || y >= h - 1) return false;
        if (matrix[x][y] != EMPTY) return false;
        for (int i = y + 1; i < h; i ++) {
            if (matrix[x][i] >= 0) return true;
        }
        return false;
    }

    /**
     * Heights 3, 1, 2 give |3 - 1| + |1 - 2| = 3.
     */
    public static int bumpiness(int[][] matrix, int w, int h) {
        int ans = 0;
        for (int x = 0; x < w - 1; x ++) {
            ans += Math.abs(height(matrix, w, h, x) - height(matrix, w, h, x + 1));
        }
        return ans;
    }

    public static class Move {
        int x, y;
        int rotation;
    }

    /**
     * Prints the top row first to match the upward y axis; '-' marks both empty and stone cells.
     */
    public static void print(int[][] matrix, int w, int h) {
        StringBuilder sb = new StringBuilder();
        for (int y = h - 1; y >= 0; y --) {
            sb.append("\n");
            for (int x = 0; x < w; x ++) {
                if (matrix[x][y] >= 0) {
                    sb.append('o');
                } else {
                    sb.append('-');
                }
            }
        }

        System.out.println(sb.toString());
    }
}
