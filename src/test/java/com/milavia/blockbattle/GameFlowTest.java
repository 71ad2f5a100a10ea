/*
 * Each test starts the headless game from cleared data, and most accept the privacy dialog and
 * install a recording IAction, so score submissions and leaderboard requests land as lines in
 * calls. Screens are driven by clicking buttons found by text or image name, by key events, and by
 * calling listener methods such as eatTotal, gameOver and receive directly, with step() or
 * render() advancing frames. Boards are read through toBytes into an array with one spare leading
 * byte, and labels by their text. Several tests start the game a second time to see what the
 * stored preferences kept.
 */
package com.milavia.blockbattle;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.Array;
import com.dratanor.BlockType;
import com.dratanor.DialogPrivacy;
import com.dratanor.GameGroup;
import com.milavia.blockbattle.core.HudTime;
import com.milavia.blockbattle.data.ChangeEntry;
import com.milavia.blockbattle.data.GameData;
import com.milavia.blockbattle.screen.BattleClassicScreen;
import com.milavia.blockbattle.screen.CPUBattleClassicScreen;
import com.milavia.blockbattle.screen.ClassicScreen;
import com.milavia.blockbattle.screen.MenuScreen;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vn.com.garvador.bigfox.io.message.user.sc.SCAutoMatch;
import vn.com.garvador.bigfox.io.message.user.sc.SCCountry;
import vn.com.garvador.bigfox.io.message.user.sc.SCDisconnect;
import vn.com.garvador.bigfox.io.message.user.sc.SCLose;

import static com.milavia.blockbattle.HeadlessGame.*;
import static org.junit.Assert.*;

/**
 * The classic game modes played through the real screens, as a player taps and types.
 */
public class GameFlowTest {
    /**
     * One line per recorded call, "submit id score" or "leader id", searched with contains.
     */
    private final StringBuilder calls = new StringBuilder();
    private final IAction recorder = new IAction() {
        public void beginAutomatch() {
        }

        public void unlockAchievementScore(int score) {
        }

        public void submitScore(int id, int score) {
            calls.append("submit ").append(id).append(' ').append(score).append('\n');
        }

        public void showLeaderBoard(int id) {
            calls.append("leader ").append(id).append('\n');
        }

        public void showAchievements() {
        }

        public String getKey() {
            return null;
        }
    };

    @Before
    public void firstRun() throws Exception {
        // Each test starts from cleared data, so its first start shows the privacy dialog and
        // keeps no earlier scores or settings.
        clearData();
    }

    private BlockBattle startAccepted() throws Exception {
        return startAccepted(null);
    }

    /**
     * custom is null for the default game. The first 60 frames let the menu show the dialog's
     * ACCEPT button before it is clicked, and the recorder is installed only after acceptance, so
     * calls made earlier are not recorded.
     */
    private BlockBattle startAccepted(BlockBattle custom) throws Exception {
        BlockBattle game = start(custom);
        step(game, 60);
        click((MenuScreen) game.getScreen(), textButton((MenuScreen) game.getScreen(), "ACCEPT"));
        step(game, 60);
        game.setAction(recorder);
        return game;
    }

    /**
     * Presses the menu button and returns the screen it opens.
     */
    private static <T> T press(BlockBattle game, String button, Class<T> screen) {
        MenuScreen menu = (MenuScreen) game.getScreen();
        click(menu, textButton(menu, button));
        // cast throws ClassCastException if the button opened another screen.
        return screen.cast(game.getScreen());
    }

    @Test
    public void splashLoadsAssetsThenPrivacyAcceptIsRemembered() throws Exception {
        BlockBattle game = start();
        assertTrue(game.getScreen() instanceof MenuScreen);
        MenuScreen menu = (MenuScreen) game.getScreen();
        step(game, 60);
        // One privacy dialog after the first frames of a first run.
        assertEquals(1, findAll(menu, DialogPrivacy.class).size);

        click(menu, textButton(menu, "ACCEPT"));
        step(game, 60);
        assertEquals(0, findAll(menu, DialogPrivacy.class).size);
        step(game, 601);

        // A second start reads the stored preferences and shows no dialog, so the acceptance was
        // kept.
        BlockBattle again = start();
        step(again, 60);
        assertEquals(0, findAll((MenuScreen) again.getScreen(), DialogPrivacy.class).size);
    }

    @Test
    public void settingsArePersistedAcrossRestart() throws Exception {
        BlockBattle game = startAccepted();
        MenuScreen menu = (MenuScreen) game.getScreen();
        click(menu, imageButton(game, menu, "music"));
        click(menu, imageButton(game, menu, "sound"));
        // The first CheckBox is read back below as chain gravity, which the click turns on.
        click(menu, findAll(menu, CheckBox.class).first());
        step(game, 601);

        GameData data = start().getGameData();
        assertFalse(data.getMusicOn());
        assertFalse(data.getSoundOn());
        assertTrue(data.getChainGravity());
    }

    @Test
    public void savedDataFallsBackToDefaultsWhenUnreadable() throws Exception {
        BlockBattle game = startAccepted();
        game.getGameData().setClassicScore(1234);
        game.exit();
        assertEquals(1234, start().getGameData().getClassicScore());

        // A value that cannot be decoded makes the next start fall back to default data with score
        // 0.
        game.getPref().putString("gamedata", "not base64 json").flush();
        assertEquals(0, start().getGameData().getClassicScore());
    }

    @Test
    public void singlePlayerPausesSavesAndResumesTheSameBoard() throws Exception {
        BlockBattle game = startAccepted();
        MenuScreen menu = (MenuScreen) game.getScreen();
        ClassicScreen classic = press(game, "SINGLE PLAYER", ClassicScreen.class);
        GameGroup board = findAll(classic, GameGroup.class).first();
        // Play input: a move, a typed space, then U.
        classic.keyDown(Keys.A);
        classic.keyUp(Keys.A);
        classic.keyTyped(' ');
        classic.keyDown(Keys.U);                        // skips to level 2
        step(game, 1200);

        // ESCAPE pauses; the board's cells are copied for comparison after the round trip.
        classic.keyDown(Keys.ESCAPE);
        step(game, 60);
        assertFalse(board.isPlaying());
        byte[] saved = matrix(board);
        click(classic, imageButton(game, classic, "home"));
        step(game, 60);
        assertSame(menu, game.getScreen());

        // The menu hands back the same ClassicScreen, with the same board and the level label 02.
        assertSame(classic, press(game, "SINGLE PLAYER", ClassicScreen.class));
        assertTrue(Arrays.equals(saved, matrix(board)));
        assertEquals("02", label(classic, "02"));
    }

    @Test
    public void singlePlayerTopsOutAndSubmitsTheScore() throws Exception {
        BlockBattle game = startAccepted();
        ClassicScreen classic = press(game, "SINGLE PLAYER", ClassicScreen.class);
        classic.eatTotal(new int[]{0, 1}, 2, 0, false);
        // Renders frame by frame, at most 30000 frames, until the game-over dialog appears.
        for (int i = 0; i < 30000 && findAll(classic, Dialog.class).size == 0; i++) {
            game.render();
        }
        assertEquals(1, findAll(classic, Dialog.class).size);
        // combo 0 + 2 * 2 - 1 = 3, points (level 0 + 2 + 1) * 2 * 3
        assertTrue(calls.toString(), calls.toString().contains("submit 0 18\n"));
        assertEquals(18, game.getGameData().getClassicScore());
    }

    @Test
    public void clearsRaiseTheLevelAndPushGarbageLines() throws Exception {
        BlockBattle game = startAccepted();
        ClassicScreen classic = press(game, "SINGLE PLAYER", ClassicScreen.class);
        GameGroup board = findAll(classic, GameGroup.class).first();
        // 4 rows with bonus 1 add 4 * 4 * 2 = 32 row points: level 1, one garbage line under
        // the next piece
        classic.eatTotal(new int[]{0, 1, 2, 3}, 4, 1, false);
        step(game, 900);
        int garbage = 0;
        for (int x = 0; x < board.M; x++) {
            garbage += matrix(board)[1 + x] == BlockType.Line.index ? 1 : 0;
        }
        // One garbage line of M cells with one hole; bytes 1 to M are the first M cells written.
        assertEquals(board.M - 1, garbage);
        // Ends the game directly, which submits the score.
        classic.gameOver();
        // combo 7, points (0 + 4 + 1) * 4 * 7
        assertTrue(calls.toString(), calls.toString().contains("submit 0 140\n"));
    }

    @Test
    public void theLevelStopsAtTheTopAndLaterClearsPushNoMoreGarbage() throws Exception {
        BlockBattle game = startAccepted();
        ClassicScreen classic = press(game, "SINGLE PLAYER", ClassicScreen.class);
        GameGroup board = findAll(classic, GameGroup.class).first();
        // 4 * 4 * 20 = 320 row points: the top level, 5 garbage lines; one more row adds none
        classic.eatTotal(new int[]{0, 1, 2, 3}, 4, 19, false);
        classic.eatTotal(new int[]{0}, 1, 0, false);
        // The level label shows 10 at once, before any frame is rendered.
        assertEquals("10", label(classic, "10"));
        // Up to 900 frames, stopping as soon as garbage cells appear.
        for (int i = 0; i < 900 && garbage(board) == 0; i++) {
            game.render();
        }
        // Five lines of M - 1 cells each; the one-row clear after them added none.
        assertEquals(5 * (board.M - 1), garbage(board));
    }

    @Test
    public void onlineReplayAfterTheOpponentLeftLeavesThatMatch() throws Exception {
        List<Long> left = new ArrayList<>();
        // outRoom is overridden to record each match id it is given.
        BlockBattle game = startAccepted(new BlockBattle() {
            @Override
            public void outRoom(long matchId) {
                left.add(matchId);
            }
        });
        BattleClassicScreen online = press(game, "PLAY ONLINE", BattleClassicScreen.class);
        // Server messages are fed in order: a successful match 42, the opponent's country, a loss
        // and the opponent's disconnect.
        SCAutoMatch match = new SCAutoMatch();
        match.success = true;
        match.matchId = 42;
        online.receive(match);
        SCCountry country = new SCCountry();
        country.matchId = 42;
        country.country = "zz";                         // no flag for it: the default one shows
        online.receive(country);
        SCLose lose = new SCLose();
        lose.matchId = 42;
        online.receive(lose);
        SCDisconnect gone = new SCDisconnect();
        gone.matchId = 42;
        online.receive(gone);
        step(game, 60);
        click(online, imageButton(game, online, "replay"));
        step(game, 60);
        // Replay leaves match 42 exactly once.
        assertEquals(List.of(42L), left);
    }

    @Test
    public void theLoadingBarLeavesTheBatchColourAsItFoundIt() throws Exception {
        BlockBattle game = start();
        HudTime bar = new HudTime(game.skin.getRegion("title"));
        // The bar's own colour differs from the batch colour, so any tint left on the batch would
        // show below.
        bar.setColor(Color.RED);
        game.batch.begin();
        game.batch.setColor(Color.WHITE);
        bar.draw(game.batch, 1);
        assertEquals(Color.WHITE, game.batch.getColor());
        game.batch.end();
    }

    @Test
    public void settingListenersMayComeAndGoWhileAChangeIsHeard() {
        GameData data = new GameData();
        List<String> heard = new ArrayList<>();
        data.addOnPropertyChangedListener(GameData.PROPERTY_MUSIC_ON, new ChangeEntry.OnPropertyChanged<GameData, Boolean>() {
            public void onPropertyChanged(GameData source, String property, Boolean oldValue, Boolean newValue) {
                heard.add("once");
                // Removes itself while being notified.
                data.removeOnPropertyChangedListener(GameData.PROPERTY_MUSIC_ON, this);
            }
        });
        data.addOnPropertyChangedListener(GameData.PROPERTY_MUSIC_ON, (source, property, oldValue, newValue) -> heard.add("music"));
        data.addOnPropertyChangedListener((source, property, oldValue, newValue) -> {
            heard.add("any");
            // Adds a catch-all listener while being notified; it is heard from the next change on.
            data.addOnPropertyChangedListener((s, p, o, n) -> heard.add("later"));
        });
        data.setMusicOn(false);
        data.setMusicOn(true);
        // First change: once, music, any. Second: music, any, later. Listeners for the property
        // run before the catch-all ones, and one added or removed during a change takes effect
        // from the next change.
        assertEquals(List.of("once", "music", "any", "music", "any", "later"), heard);
    }

    @Test
    public void cpuDuelIsWonWhenTheCpuTopsOutAndTheBestTimeIsKept() throws Exception {
        BlockBattle game = startAccepted();
        CPUBattleClassicScreen cpu = press(game, "VS CPU", CPUBattleClassicScreen.class);
        Array<GameGroup> boards = findAll(cpu, GameGroup.class);
        step(game, 120);
        // The CPU's board, index 1, gets 25 garbage lines at once.
        boards.get(1).addBottomLine(25);
        step(game, 600);
        assertFalse(cpu.isPlaying());
        // The duel ran at least the 120 frames before the garbage, kept as a best time of 2 or
        // more.
        assertTrue(game.getGameData().getBestCpuTime() >= 2);
        // Board 1 gets score 1; the leader button below opens board 2.
        assertTrue(calls.toString(), calls.toString().contains("submit 1 1\n"));

        click(cpu, imageButton(game, cpu, "leader"));
        assertTrue(calls.toString().contains("leader 2\n"));
    }

    @Test
    public void backPausesAGameReturnsHomeAndLeavesFromTheMenu() throws Exception {
        BlockBattle game = startAccepted();
        MenuScreen menu = (MenuScreen) game.getScreen();
        CPUBattleClassicScreen cpu = press(game, "VS CPU", CPUBattleClassicScreen.class);
        // BACK pauses the duel.
        cpu.keyDown(Keys.BACK);
        step(game, 60);
        assertFalse(cpu.isPlaying());
        click(cpu, imageButton(game, cpu, "home"));
        step(game, 60);
        assertSame(menu, game.getScreen());

        menu.keyDown(Keys.BACK);
        // BACK on the menu leaves the game, so getInstance no longer returns it.
        assertNotSame(game, BlockBattle.getInstance());
    }

    /**
     * The text of the screen's visible label that shows it, or null.
     */
    private static String label(Stage stage, String text) {
        // Returns the text itself when any label shows it, so assertEquals checks that such a
        // label exists.
        for (Label label : findAll(stage, Label.class)) {
            if (label.getText().toString().equals(text)) {
                return text;
            }
        }
        return null;
    }

    private static int garbage(GameGroup board) {
        byte[] matrix = matrix(board);
        int cells = 0;
        // Starts at 1 to skip the spare leading byte.
        for (int i = 1; i < matrix.length; i++) {
            cells += matrix[i] == BlockType.Line.index ? 1 : 0;
        }
        return cells;
    }

    private static byte[] matrix(GameGroup board) {
        // One spare byte in front, since toBytes writes the M x N cells from offset 1.
        byte[] data = new byte[1 + board.M * board.N];
        board.toBytes(data, 1);
        return data;
    }
}
