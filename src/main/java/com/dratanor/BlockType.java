/*
 * Builds piece shapes by marking cells of a caller-supplied Block grid, and gives each shape an
 * index and a table of four ten-value rows. The base init sets the row × col region to None. Each
 * constant's override then sets its own cells to Normal, so the super call must come first or the
 * clear would wipe the shape. Shapes have two to five cells and lie within rows 0 to 3 and columns
 * 0 to 4, with the first grid index being the one bounded by row. Line sets nothing and only
 * clears.
 */
package com.dratanor;

public enum BlockType {
    I(0, new int[][]{
            {0, 0, -2, 0, 1, 0, -2, -1, 1, 2},
            {0, 0, -1, 0, 2, 0, -1, 2, 2, -1},
            {0, 0, 2, 0, -1, 0, 2, 1, -1, -2},
            {0, 0, 1, 0, -2, 0, 1, -2, -2, 1}
    }) {
        @Override
        public void init(Block[][] blocks, int row, int col) {
            super.init(blocks, row, col);
            // Fills column 2 from row 0 to row 3, a straight run of four cells.
            blocks[0][2].status = blocks[1][2].status = blocks[2][2].status = blocks[3][2].status = BlockStatus.Normal;
        }
    },

    L2(1) {
        @Override
        public void init(Block[][] blocks, int row, int col) {
            super.init(blocks, row, col);
            blocks[2][2].status = blocks[3][2].status = blocks[1][2].status = blocks[1][3].status = BlockStatus.Normal;
        }
    },

    Z2(2) {
        @Override
        public void init(Block[][] blocks, int row, int col) {
            super.init(blocks, row, col);
            blocks[2][2].status = blocks[2][3].status = blocks[3][3].status = blocks[1][2].status = BlockStatus.Normal;
        }
    },

    T(3) {
        @Override
        public void init(Block[][] blocks, int row, int col) {
            super.init(blocks, row, col);
            blocks[2][2].status = blocks[1][2].status = blocks[3][2].status = blocks[2][3].status = BlockStatus.Normal;
        }
    },

    L1(4){
        @Override
        public void init(Block[][] blocks, int row, int col) {
            super.init(blocks, row, col);
            blocks[2][2].status = blocks[1][2].status = blocks[3][2].status = blocks[3][3].status = BlockStatus.Normal;
        }
    },

    Z1(5){
        @Override
        public void init(Block[][] blocks, int row, int col) {
            super.init(blocks, row, col);
            blocks[2][2].status = blocks[2][3].status = blocks[1][3].status = blocks[3][2].status = BlockStatus.Normal;
        }
    },

    /**
     * 1 1
     * 1 1
     */
    O(6){
        @Override
        public void init(Block[][] blocks, int row, int col) {
            super.init(blocks, row, col);
            // The only shape here that is a 2 × 2 square, using rows 1–2 and columns 1–2.
            blocks[1][1].status = blocks[2][2].status = blocks[1][2].status = blocks[2][1].status = BlockStatus.Normal;
        }
    },

    V5(7){
        @Override
        public void init(Block[][] blocks, int row, int col) {
            super.init(blocks, row, col);
            // Fills row 1 from column 1 to 3 and column 1 down to row 3, two arms of three that
            // share [1][1].
            blocks[1][1].status = blocks[1][2].status = blocks[1][3].status = blocks[2][1].status = blocks[3][1].status = BlockStatus.Normal;
        }
    },


    T5(0){
        @Override
        public void init(Block[][] blocks, int row, int col) {
            super.init(blocks, row, col);
            blocks[2][1].status = blocks[2][2].status = blocks[2][3].status = blocks[1][3].status = blocks[3][3].status = BlockStatus.Normal;
        }
    },

    W5(1){
        @Override
        public void init(Block[][] blocks, int row, int col) {
            super.init(blocks, row, col);
            blocks[1][1].status = blocks[2][2].status = blocks[3][3].status = blocks[2][1].status = blocks[3][2].status = BlockStatus.Normal;
        }
    },

    X5(2){
        @Override
        public void init(Block[][] blocks, int row, int col) {
            super.init(blocks, row, col);
            // The centre [2][2] plus its four direct neighbours, a plus sign.
            blocks[2][2].status = blocks[3][2].status = blocks[2][3].status = blocks[2][1].status = blocks[1][2].status = BlockStatus.Normal;
        }
    },

    U5(3){
        @Override
        public void init(Block[][] blocks, int row, int col) {
            super.init(blocks, row, col);
            blocks[1][1].status = blocks[1][2].status = blocks[3][1].status = blocks[2][1].status = blocks[3][2].status = BlockStatus.Normal;
        }
    },

    Z5(4){
        @Override
        public void init(Block[][] blocks, int row, int col) {
            super.init(blocks, row, col);
            blocks[2][2].status = blocks[2][3].status = blocks[2][1].status = blocks[1][3].status = blocks[3][1].status = BlockStatus.Normal;
        }
    },

    F5(5){
        @Override
        public void init(Block[][] blocks, int row, int col) {
            super.init(blocks, row, col);
            blocks[2][2].status = blocks[2][1].status = blocks[2][3].status = blocks[1][2].status = blocks[3][3].status = BlockStatus.Normal;
        }
    },

    P5(6){
        @Override
        public void init(Block[][] blocks, int row, int col) {
            super.init(blocks, row, col);
            blocks[1][1].status = blocks[2][2].status = blocks[1][2].status = blocks[1][3].status = blocks[2][3].status = BlockStatus.Normal;
        }
    },

    I5(7){
        @Override
        public void init(Block[][] blocks, int row, int col) {
            super.init(blocks, row, col);
            // The only shape reaching column 4; it fills all of row 2 from column 0 to 4.
            blocks[2][2].status = blocks[2][1].status = blocks[2][0].status = blocks[2][3].status = blocks[2][4].status = BlockStatus.Normal;
        }
    },

    N5(0){
        @Override
        public void init(Block[][] blocks, int row, int col) {
            super.init(blocks, row, col);
            // With I5, Y5 and L5, one of four shapes that use column 0.
            blocks[2][2].status = blocks[1][2].status = blocks[2][3].status = blocks[1][0].status = blocks[1][1].status = BlockStatus.Normal;
        }
    },

    Y5(1){
        @Override
        public void init(Block[][] blocks, int row, int col) {
            super.init(blocks, row, col);
            blocks[2][2].status = blocks[2][3].status = blocks[1][2].status = blocks[2][1].status = blocks[2][0].status = BlockStatus.Normal;
        }
    },

    L5(2){
        @Override
        public void init(Block[][] blocks, int row, int col) {
            super.init(blocks, row, col);
            blocks[1][2].status = blocks[1][3].status = blocks[1][1].status = blocks[1][0].status = blocks[2][0].status = BlockStatus.Normal;
        }
    },

    I2(3) {
        @Override
        public void init(Block[][] blocks, int row, int col) {
            super.init(blocks, row, col);
            // I2, L3 and I3 are the only shapes with fewer than four cells, marking two, three and
            // three.
            blocks[3][2].status = blocks[2][2].status = BlockStatus.Normal;
        }
    },

    L3(4) {
        @Override
        public void init(Block[][] blocks, int row, int col) {
            super.init(blocks, row, col);
            blocks[2][2].status = blocks[3][2].status = blocks[2][3].status = BlockStatus.Normal;
        }
    },

    I3(5) {
        @Override
        public void init(Block[][] blocks, int row, int col) {
            super.init(blocks, row, col);
            blocks[2][2].status = blocks[3][2].status = blocks[1][2].status = BlockStatus.Normal;
        }
    },

    /**
     * Keeps the base init, so it leaves the cleared region empty; the only constant with index 8.
     */
    Line(8);

    /**
     * Not unique: I, T5 and N5 all carry 0, and most values from 0 to 7 appear two or three times.
     */
    public int index;
    /**
     * Four rows of ten ints, each row beginning 0, 0.
     */
    public int[][] wallKick;

    /**
     * A new array is built per call, so constants using the default do not share one table.
     */
    BlockType(int index) {
        this.index = index;
        wallKick = new int[][]{
                {0, 0, -1, 0, -1, 1, 0, -2, -1, -2},
                {0, 0, 1, 0, 1, -1, 0, 2, 1, 2},
                {0, 0, 1, 0, 1, 1, 0, -2, 1, -2},
                {0, 0, -1, 0, -1, -1, 0, 2, -1, 2}
        };
    }

    /**
     * Keeps the given array as is, without copying it.
     */
    BlockType(int index, int[][] wallKick) {
        this.index = index;
        this.wallKick = wallKick;
    }

    /**
     * Every cell in the row × col region must hold a non-null Block. For the overrides, the grid
     * must also reach the cells they name (up to row 3 and column 4). Cells outside the region
     * keep whatever status they had, and a row or col of zero clears nothing.
     */
    public void init(Block[][] blocks, int row, int col) {
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {
                blocks[i][j].status = BlockStatus.None;
            }
        }
    }

}
