/*
 * Checks Logic's row clearing, level steps and field reset by writing cells straight into the
 * local player's field and pressing ENTER through keyDown; one more test drives TestScreen inside
 * the headless game.
 */
package com.elrelor;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.utils.Array;
import com.milavia.blockbattle.BlockBattle;
import com.milavia.blockbattle.HeadlessGame;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LogicTest {

    Logic logic;
    byte[][] field;

    @Before
    public void setUp() {
        logic = new Logic(new Array<>());
        // The same array Logic plays on, so cells set here are seen by keyDown.
        field = logic.PlayingFields[logic.MyPosition];
    }

    void fillRow(int y) {
        // The field is indexed [x][y], and a larger y is lower on the field: row 21 lies under row
        // 20.
        for (int x = 0; x < Definitions.FIELDWIDTH; x++) field[x][y] = 1;
    }

    @Test
    public void fullRowIsRemovedAndRowsAboveDrop() {
        fillRow(21);
        field[0][20] = 5;
        logic.keyDown(Keys.ENTER);     // the block lands on row 20 and the full row 21 goes
        assertEquals(5, field[0][21]);
        assertEquals(0, field[0][20]);
        assertEquals(0, field[11][21]);
        assertEquals(1, logic.TotalLines);
        assertEquals(1, logic.gameStat.NumberLines);
    }

    @Test
    public void levelAdvancesByLinesForLevelAndLevelAmount() {
        logic.gameData.LinesForLevel = 2;
        logic.gameData.LevelAmount = 3;
        // Four cleared rows at two per level step, three levels per step, give level 6.
        for (int y = 18; y < Definitions.FIELDHEIGHT; y++) fillRow(y);
        logic.keyDown(Keys.ENTER);
        assertEquals(4, logic.TotalLines);
        assertEquals(6, logic.ActiveLevel);
        assertEquals(1, logic.gameStat.NumberTetris);
    }

    @Test
    public void blockThatCannotEnterStartsNewField() {
        for (int y = 2; y < Definitions.FIELDHEIGHT; y++)
            for (int x = 0; x < Definitions.FIELDWIDTH - 1; x++) field[x][y] = 1;
        logic.TotalLines = 7;
        logic.keyDown(Keys.ENTER);     // the block stops on top; the next one cannot enter
        for (byte[] column : field)
            for (byte cell : column) assertEquals(0, cell);
        assertEquals(0, logic.TotalLines);
        assertEquals(2, logic.gameStat.GamesPlayed);
    }

    @Test
    public void testScreenPlaysItsFieldWithTheKeys() throws Exception {
        BlockBattle game = HeadlessGame.start();
        TestScreen screen = game.screenManager.show(TestScreen.class);
        byte[][] field = screen.logic.PlayingFields[screen.logic.MyPosition];
        screen.keyDown(Keys.W);
        int filled = 0;
        // Counts the bottom-row cells filled after W.
        for (byte[] column : field) filled += column[Definitions.FIELDHEIGHT - 1] != 0 ? 1 : 0;
        assertTrue(filled > 0);
        int y = screen.logic.BCurrentPosY;
        // After 120 frames the current block's y has grown, so it has moved down the field.
        HeadlessGame.step(game, 120);
        assertTrue(screen.logic.BCurrentPosY > y);
    }
}
