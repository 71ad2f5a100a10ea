/*
 * Runs one player's falling-block game on the shared field PlayingFields[MyPosition] and draws it.
 * newGame clears the field and calls newBlock, which promotes the next shape and calls
 * timer.setTimer with fallTime. Each tick or soft-drop key calls fall, which moves the shape down
 * or lets place write it in, clear full rows, raise the level and call newBlock. Every move and
 * turn is checked by fits first, and draw paints the field, the falling shape and the next shape
 * from the same shared state.
 */
package com.elrelor;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

/**
 * The falling-block field of this player (PlayingFields[MyPosition]), played by keyboard.
 * Cells are indexed [x][y] with y 0 at the top; 0 is empty, n > 0 is block n - 1 (its region).
 */
public class Logic extends Global implements Timer.TimerEvent {

    static final float CELL = 40;         /**< drawn cell size */
    static final Block[][] BLOCKS = new Block[7][4];     /**< [block][orientation], cells [y][x] */

    static {
        // Each shape is a square matrix, so the rotation below and the b.length bounds used by
        // fits, place and drawBlock hold on both axes; rows are y and columns x, the reverse of
        // the field's [x][y].
        byte[][][] base = {
                {{0, 0, 0, 0}, {1, 1, 1, 1}, {0, 0, 0, 0}, {0, 0, 0, 0}},     // I
                {{1, 1}, {1, 1}},                                           // O
                {{1, 0, 0}, {1, 1, 1}, {0, 0, 0}},                          // J
                {{0, 0, 1}, {1, 1, 1}, {0, 0, 0}},                          // L
                {{1, 1, 0}, {0, 1, 1}, {0, 0, 0}},                          // Z
                {{0, 1, 1}, {1, 1, 0}, {0, 0, 0}},                          // S
                {{0, 1, 0}, {1, 1, 1}, {0, 0, 0}}};                         // T
        for (int b = 0; b < 7; b++) {
            byte[][] r = base[b];
            for (int o = 0; o < 4; o++) {
                BLOCKS[b][o] = new Block(r);
                int n = r.length;
                // For example, J's base rows 100/111/000 become 011/010/010.
                byte[][] t = new byte[n][n];     /* turn clockwise */
                for (int y = 0; y < n; y++)
                    for (int x = 0; x < n; x++) t[y][x] = r[n - 1 - x][y];
                r = t;
            }
        }
    }

    GameData gameData = new GameData();
    GameStat gameStat = new GameStat();
    Timer timer = new Timer(this);     /**< the fall */
    Array<AtlasRegion> regions;

    public Logic(Array<AtlasRegion> regions) {
        super();
        this.regions = regions;
        addActor(timer);
        setSize(Definitions.FIELDWIDTH * CELL, Definitions.FIELDHEIGHT * CELL);
        newGame();
    }

    /** Clears the field and starts again at the start level. */
    void newGame() {
        byte[][] field = PlayingFields[MyPosition];
        for (byte[] column : field) java.util.Arrays.fill(column, (byte) 0);
        TotalLines = 0;
        ActiveLevel = PlayerLevels[MyPosition] = gameData.StartLevel;
        PlayerPlaying[MyPosition] = true;
        gameStat.GamesPlayed++;
        BNext = randomBlock();
        newBlock();
    }

    /** Picks a block by the cumulative thresholds in GameData.BFreq. */
    int randomBlock() {
        // MathUtils.random(99) is inclusive, giving 0 to 99; with thresholds such as 15, 30, ... a
        // roll of 20 gives block 1, and a roll at or above the sixth threshold gives block 6.
        int r = MathUtils.random(99);
        for (int i = 0; i < 6; i++) if (r < gameData.BFreq[i]) return i;
        return 6;
    }

    /** Brings in the next block; when it cannot enter, the game starts over on a new field. */
    void newBlock() {
        BCurrent = BNext;
        BlockOrientation = NextBlockOrientation;
        BNext = randomBlock();
        BCurrentPosX = (Definitions.FIELDWIDTH - BLOCKS[BCurrent][0].blocks.length) / 2;
        BCurrentPosY = 0;
        gameStat.Blocks[BCurrent]++;
        // When the new shape overlaps the stack, newGame clears the field, so the newBlock call
        // that newGame makes finds room.
        if (!fits(BlockOrientation, BCurrentPosX, BCurrentPosY)) {
            newGame();
            return;
        }
        timer.setTimer(fallTime());
    }

    float fallTime() {
        // A held soft drop gives 0.05 s per step; otherwise the step is 1 s less 0.01 s per level,
        // floored at 0.05 s, so level 30 gives 0.7 s.
        return KeyDownPressed != 0 ? 0.05f : Math.max(0.05f, 1f - ActiveLevel * 0.01f);
    }

    boolean fits(int orientation, int px, int py) {
        // Every filled cell must lie inside the field on an empty cell, while empty matrix cells
        // may hang outside.
        byte[][] b = BLOCKS[BCurrent][orientation].blocks;
        for (int y = 0; y < b.length; y++)
            for (int x = 0; x < b.length; x++) {
                if (b[y][x] == 0) continue;
                int fx = px + x, fy = py + y;
                if (fx < 0 || fx >= Definitions.FIELDWIDTH || fy < 0 || fy >= Definitions.FIELDHEIGHT
                        || PlayingFields[MyPosition][fx][fy] != 0) return false;
            }
        return true;
    }

    boolean move(int dx, int dy) {
        if (!fits(BlockOrientation, BCurrentPosX + dx, BCurrentPosY + dy)) return false;
        BCurrentPosX += dx;
        BCurrentPosY += dy;
        return true;
    }

    /** One step down; a block that cannot fall is placed. */
    void fall() {
        if (!move(0, 1)) place();
    }

    /** Writes the block into the field, clears full lines and brings the next block. */
    void place() {
        // Stores BCurrent + 1 so that 0 stays empty and drawCell maps the value back to region
        // BCurrent.
        byte[][] b = BLOCKS[BCurrent][BlockOrientation].blocks;
        for (int y = 0; y < b.length; y++)
            for (int x = 0; x < b.length; x++)
                if (b[y][x] != 0) PlayingFields[MyPosition][BCurrentPosX + x][BCurrentPosY + y] = (byte) (BCurrent + 1);
        gameStat.NumberBlocks++;
        int lines = clearLines();
        if (lines > 0) {
            TotalLines += lines;
            gameStat.NumberLines += lines;
            if (lines == 4) gameStat.NumberTetris++;
            // The guard avoids dividing by zero; integer division makes levels step, e.g. start 0,
            // 10 lines per level, amount 5 and 23 lines give level 10.
            if (gameData.LinesForLevel > 0)
                ActiveLevel = PlayerLevels[MyPosition] = gameData.StartLevel + TotalLines / gameData.LinesForLevel * gameData.LevelAmount;
        }
        newBlock();
    }

    /** Removes full rows, the rows above drop; returns the number removed. */
    int clearLines() {
        byte[][] field = PlayingFields[MyPosition];
        int lines = 0;
        for (int y = Definitions.FIELDHEIGHT - 1; y >= 0; y--) {
            boolean full = true;
            for (int x = 0; x < Definitions.FIELDWIDTH && full; x++) full = field[x][y] != 0;
            if (!full) continue;
            for (byte[] column : field) {
                // Shifts rows 0 to y - 1 of each column down one, overwriting the full row;
                // arraycopy handles the overlap.
                System.arraycopy(column, 0, column, 1, y);
                column[0] = 0;
            }
            lines++;
            // Cancels the loop's y-- so the row that just moved into y is checked too; otherwise
            // two adjacent full rows would leave one behind.
            y++;     /* look at the same row again */
        }
        return lines;
    }

    @Override
    public void onTimer(Timer tf) {
        if (!paused) fall();
    }

    public boolean keyDown(int keycode) {
        if (keycode == Keys.P) paused = !paused;
        // While paused, every key but P is ignored and reported unhandled.
        if (paused) return keycode == Keys.P;
        switch (keycode) {
            case Keys.LEFT:
            case Keys.A:
                move(-1, 0);
                return true;
            case Keys.RIGHT:
            case Keys.D:
                move(1, 0);
                return true;
            case Keys.UP:
            case Keys.SPACE:
                // Turns only when the new orientation fits where the shape is; nothing shifts it
                // to make room.
                int o = (BlockOrientation + 1) % 4;
                if (fits(o, BCurrentPosX, BCurrentPosY)) BlockOrientation = o;
                return true;
            case Keys.DOWN:
            case Keys.S:
                // The flag is set before fall and fallTime so the restarted timer runs fast until
                // keyUp.
                KeyDownPressed = 1;
                fall();
                timer.setTimer(fallTime());
                return true;
            case Keys.W:
            case Keys.ENTER:
                while (move(0, 1)) ;
                place();
                return true;
        }
        return false;
    }

    public boolean keyUp(int keycode) {
        if (keycode != Keys.DOWN && keycode != Keys.S) return false;
        KeyDownPressed = 0;
        timer.setTimer(fallTime());
        return true;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // With no regions, drawCell would take a modulo by zero.
        if (regions.size == 0) return;
        byte[][] field = PlayingFields[MyPosition];
        for (int x = 0; x < Definitions.FIELDWIDTH; x++)
            for (int y = 0; y < Definitions.FIELDHEIGHT; y++)
                drawCell(batch, x, y, field[x][y], parentAlpha);
        drawBlock(batch, BLOCKS[BCurrent][BlockOrientation], BCurrentPosX, BCurrentPosY, BCurrent + 1, parentAlpha);
        drawBlock(batch, BLOCKS[BNext][NextBlockOrientation], Definitions.FIELDWIDTH + 1, 0, BNext + 1, parentAlpha);
        batch.setColor(1, 1, 1, 1);
    }

    void drawBlock(Batch batch, Block block, int px, int py, int value, float parentAlpha) {
        byte[][] b = block.blocks;
        for (int y = 0; y < b.length; y++)
            for (int x = 0; x < b.length; x++)
                if (b[y][x] != 0) drawCell(batch, px + x, py + y, value, parentAlpha);
    }

    /** An empty cell shows the first region faintly. */
    void drawCell(Batch batch, int x, int y, int value, float parentAlpha) {
        // Row y counts from the top but the batch y axis points up, so with a height of 20, row 0
        // is drawn 19 cells up, at 760. Value n uses region n - 1, wrapped by the region count.
        batch.setColor(1, 1, 1, (value == 0 ? 0.15f : 1f) * parentAlpha);
        batch.draw(regions.get(Math.max(0, value - 1) % regions.size), getX() + x * CELL,
                getY() + (Definitions.FIELDHEIGHT - 1 - y) * CELL, CELL, CELL);
    }
}
