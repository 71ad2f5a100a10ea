/*
 * Runs a match between the player and a computer opponent. The player's board (gr) and a half-size
 * AI board (preview) play at the same time, and each reports back through a GameListener: this
 * screen for the player, p2Listener for the CPU. Cleared rows become an attack count that adds
 * lines to the bottom of the other board, and a star particle flies between the boards. The
 * player's pieces come from a queue in p1Blocks fed by random1, the CPU's come straight from
 * random2, and both index the types array picked by validate. prepareNewGame resets and starts
 * both boards, pauseGame, resumeGame and the two dialogs switch their playing state together, and
 * a CPU loss records the best time.
 */
package com.milavia.blockbattle.screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.milavia.blockbattle.BlockBattle;
import com.milavia.blockbattle.SoundClickListener;
import com.milavia.blockbattle.SoundManager;
import com.milavia.blockbattle.data.ChangeEntry;
import com.milavia.blockbattle.data.GameData;
import com.dratanor.BlockType;
import com.dratanor.DialogCompleted;
import com.dratanor.DialogPause;
import com.dratanor.GameGroup;
import com.dratanor.ParticleEffectActor;
import com.dratanor.PreviewBlock;
import com.dratanor.RandomGenerator;

public class CPUBattleClassicScreen extends AbstractScreen implements GameGroup.GameListener {
    protected static final int CLASSIC = 1;
    public static final int MAX_LEVEL = 10;
    /**
     * Speed values per level, passed to setSpeed of both boards; there are ten entries, so
     * setLevel accepts levels 0 to 9.
     */
    public static final int[] SPEEDS = {30, 25, 20, 16, 14, 12, 9, 7, 5, 3};
    /**
     * Cell size of the player's board; the CPU board is built with half of it, and row-clear
     * particles use it to find a row's centre.
     */
    public static final float SIZE = 40f;
    /**
     * Stage position computed in layout from the CPU board's placement; attack particles from
     * either side start here.
     */
    private float px;
    private float py;
    /**
     * Active piece set, chosen by validate; the constructor calls validate before anything reads
     * it.
     */
    private BlockType[] types = null;
    /**
     * Listener for the CPU board: it draws pieces from random2, treats the CPU's game over as the
     * player's win, and sends the CPU's cleared rows to the player's board.
     */
    private GameGroup.GameListener p2Listener = new GameGroup.GameListener() {
        @Override
        public BlockType newBlock() {
            return types[random2.next()];
        }

        @Override
        public void gameOver() {
            // Play time is cut to whole seconds for the record and the dialog; for example, 125.7
            // becomes 125, which is shown as 02:05.
            int second = (int) gr.getTime();
            int best = gameData.getBestCpuTime();
            // A stored best of 0 means there is no record yet, so the first win is saved as it is;
            // later wins replace the record only when their time is smaller.
            if (best == 0) {
                dlgFailed.show(CPUBattleClassicScreen.this, "WIN", String.format("YOU WIN!\n\nTIME: %02d:%02d", second / 60, second % 60), dWin);
                gameData.setBestCpuTime(second);
            } else {
                dlgFailed.show(CPUBattleClassicScreen.this, "WIN", String.format("TIME: %02d:%02d\n\nBEST: %02d:%02d", second / 60, second % 60, best / 60, best % 60), dWin);
                if (second < best) {
                    gameData.setBestCpuTime(second);
                }
            }
            // The lose/win dialog's show override has already stopped the player's board, so this
            // call repeats that stop, and the next line also stops the CPU board.
            gr.setPlaying(false);
            preview.setPlaying(false);
            game.submitScore(BlockBattle.LEADER_TOP_CPU, 1);
            // The leaderboard time is sent in milliseconds from the untruncated time, unlike the
            // whole seconds stored locally.
            game.submitScore(BlockBattle.LEADER_BEST_TIME_CPU, (int) (1000 * gr.getTime()));
        }

        @Override
        public void eatTotal(int[] rows, int len, int bonus, boolean allClear) {
            // Attack for len cleared rows: len - 1 for two or more rows, plus len more when bonus >
            // 0. For example, len 3 with bonus 0 gives 2, len 3 with bonus > 0 gives 5, and len 1
            // with bonus 0 gives 0.
            byte attack = 0;
            if (len >= 2) {
                attack += len - 1;
            }
            if (bonus > 0) {
                attack += len;
            }
            // Lines cleared by the CPU are sent to the player's board
            gr.addBottomLine(attack);
            ParticleEffectActor pe = ParticleEffectActor.obtain(pool.obtain());
            pe.setPosition(px, py);
            CPUBattleClassicScreen.this.addActor(pe);
            // The star moves left by the width of both boards plus 20, from the CPU side toward
            // the player's board, over LINES_CLEAR / 60 seconds.
            pe.addAction(Actions.moveBy(-20 - preview.getWidth() - gr.getWidth(), 0, 1f * GameGroup.LINES_CLEAR / 60));
        }

        @Override
        public void eatNothing() {

        }

        @Override
        public void onMatrixChanged() {

        }
    };
    /**
     * Both piece sets hold seven types, so indices drawn from generators sized on one set stay
     * valid after validate switches to the other.
     */
    private BlockType[] classicTypes = new BlockType[]{BlockType.I, BlockType.L1, BlockType.L2, BlockType.O, BlockType.T, BlockType.Z1, BlockType.Z2};
    private BlockType[] types2 = new BlockType[]{BlockType.F5, BlockType.P5, BlockType.T, BlockType.U5, BlockType.I2, BlockType.L3, BlockType.I3};
    private GameData gameData;
    private ParticleEffectPool pool;
    private Drawable dRip;
    private Drawable dWin;
    private DialogCompleted dlgFailed;
    private DialogPause dlgPause;
    private Button btnPause;
    private RandomGenerator random1;
    private RandomGenerator random2;
    /**
     * Queue of upcoming player piece indices; the head is the next piece and is shown in
     * nextBlock.
     */
    private int[] p1Blocks;
    private Image bg;
    private Button btnLeft;
    private Button btnRight;
    private Button btnRotate;
    private Button btnDown;
    private Array<TextureAtlas.AtlasRegion> regions;
    private GameGroup gr;
    private Table tblGame;
    private Table tblRight;
    private Label lblBest;
    private Label lblTime;
    private PreviewBlock nextBlock;
    private Label lblName;
    private Drawable defaultFlag;
    private Image flag;
    private GameGroup preview;
    private byte[] data;

    public CPUBattleClassicScreen() {
        // Must run first, because random1, random2 and p1Blocks below are sized from types.length.
        validate();
        gameData = game.getGameData();
        // Swaps the piece set when the icon setting changes; indices already queued keep their
        // positions but now map into the new set.
        gameData.addOnPropertyChangedListener(GameData.PROPERTY_CLASSIC_ICON, new ChangeEntry.OnPropertyChanged<GameData, Boolean>() {
            @Override
            public void onPropertyChanged(GameData o, String p, Boolean oldValue, Boolean newValue) {
                validate();
            }
        });
        // Star particle pool with an initial capacity of 4 and a maximum of 20, shared by all
        // attack and row-clear particles.
        pool = new ParticleEffectPool(game.assetManager.get("data/graphics/star.p", ParticleEffect.class), 4, 20);
        dRip = game.skin.getDrawable("rip");
        dWin = game.skin.getDrawable("prize_winner");
        dlgFailed = new DialogCompleted(game.skin) {
            @Override
            protected void onHome() {
                super.onHome();
                // Calls the base back-key handling directly, skipping this class's override, which
                // would only pause the game.
                CPUBattleClassicScreen.super.onBackKeyPress();
            }

            @Override
            protected void onLeader() {
                super.onLeader();
                game.showLeaderBoard(BlockBattle.LEADER_BEST_TIME_CPU);
            }

            @Override
            protected void onReplay() {
                super.onReplay();
                prepareNewGame();
            }

            // Both show overloads stop the player's board before the dialog appears, so the timer
            // label and piece movement stop with it.
            @Override
            public Dialog show(Stage stage, String titleName, int score, int bestScore) {
                gr.setPlaying(false);
                return super.show(stage, titleName, score, bestScore);
            }

            @Override
            public Dialog show(Stage stage, String titleName, String note, Drawable icon) {
                gr.setPlaying(false);
                return super.show(stage, titleName, note, icon);
            }

            @Override
            protected void readyShow() {
            }
        };
        dlgPause = new DialogPause(game.skin, "TAKE A BREAK!") {
            @Override
            protected void onPlay() {
                // Restarts both boards that pauseGame stopped.
                resumeGame();
            }

            @Override
            protected void onHome() {
                super.onHome();
                CPUBattleClassicScreen.super.onBackKeyPress();
            }

            @Override
            public Dialog show(Stage stage) {
                return super.show(stage);
            }

            @Override
            protected void readyShow() {
                super.readyShow();
            }

            @Override
            protected void onReplay() {
                super.onReplay();
                prepareNewGame();
            }
        };
        btnPause = new ImageButton(game.skin, "pause") {
            @Override
            public float getPrefHeight() {
                return 90f;
            }

            @Override
            public float getPrefWidth() {
                return 90f;
            }
        };
        random1 = new RandomGenerator(types.length);
        random2 = new RandomGenerator(types.length);
        p1Blocks = new int[types.length];
        Skin skin = game.assetManager.get("data/graphics/block.json", Skin.class);
        bg = new Image(game.assetManager.get("data/graphics/background.jpg", Texture.class));
        bg.setFillParent(true);
        addActor(bg);
        btnLeft = new ImageButton(skin, "left");
        btnRight = new ImageButton(skin, "right");
        btnRotate = new ImageButton(skin, "rotate");
        btnDown = new ImageButton(skin, "down");
        regions = skin.getAtlas().findRegions("block");
        gr = new GameGroup(skin, 10, 20, SIZE);
        gr.setSize(gr.M * SIZE, gr.N * SIZE);
        // Keyboard input goes to the player's board; show sets it again each time the screen is
        // shown.
        setKeyboardFocus(gr);
        gr.setListener(this);
        tblGame = new Table(skin);
        // Bottom padding of half a button height leaves room for the control buttons that layout
        // places below the board.
        tblGame.add(gr).padLeft(20).padRight(20).padTop(20).padBottom(btnLeft.getHeight() / 2).size(gr.getWidth(), gr.getHeight());
        tblRight = new Table(skin).padRight(20).top();
        tblRight.row().expandY();
        HorizontalGroup hg = new HorizontalGroup();
        btnPause.setSize(90, 90);
        hg.space(30);
        lblBest = new Label(String.format("BEST\n%02d:%02d", gameData.getBestCpuTime() / 60, gameData.getBestCpuTime() % 60), game.skin);
        hg.addActor(btnPause);
        hg.addActor(lblBest);
        lblBest.setAlignment(Align.center);
        lblBest.setColor(Color.YELLOW);
        hg.pack();
        tblRight.add(hg);
        tblRight.row().expandY();
        lblTime = tblRight.add("00:00").getActor();
        tblRight.row().expandY();
        nextBlock = new PreviewBlock(skin.getDrawable("outer"), skin.getDrawable("line"), SIZE);
        nextBlock.setSize(200, 200);
        tblRight.add(nextBlock).size(nextBlock.getWidth(), nextBlock.getHeight());
        tblRight.row().expandY();
        hg = new HorizontalGroup();
        lblName = new Label("P2", skin) {
            @Override
            public float getPrefWidth() {
                return 160;
            }
        };
        lblName.setEllipsis(true);
        defaultFlag = skin.getDrawable("computer");
        flag = new Image(defaultFlag) {
            @Override
            public float getPrefHeight() {
                return 60;
            }

            @Override
            public float getPrefWidth() {
                return 80;
            }
        };
        flag.setScaling(Scaling.fit);
        hg.addActor(flag);
        hg.addActor(lblName);
        tblRight.add(hg).left().width(nextBlock.getWidth());
        tblRight.row().expandY();
        // CPU board with the same 10 by 20 grid at half the cell size, so it fits the 200 by 400
        // area set below.
        preview = new GameGroup(skin, 10, 20, SIZE / 2);
        preview.setListener(p2Listener);
        preview.setSize(200, 400);
        tblRight.add(preview).size(preview.getWidth(), preview.getHeight());
        tblRight.padTop(20).padBottom(btnLeft.getHeight() / 2);
        tblGame.add(tblRight).fill().expand();
        tblGame.setBackground("frame");
        tblGame.pack();
        addActor(tblGame);
        // Left, right and down act on press and release so the board can handle held buttons,
        // while rotate fires once per click.
        btnLeft.addListener(new ActorGestureListener() {
            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                gr.leftDown();
                game.soundManager.play(SoundManager.GameSound.Button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                gr.leftUp();
            }
        });
        btnRight.addListener(new ActorGestureListener() {
            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                gr.rightDown();
                game.soundManager.play(SoundManager.GameSound.Button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                gr.rightUp();
            }
        });
        btnDown.addListener(new ActorGestureListener() {
            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                gr.downDown();
                game.soundManager.play(SoundManager.GameSound.Button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                gr.downUp();
            }
        });
        btnRotate.addListener(new SoundClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                gr.rotate();
            }
        });
        addActor(btnDown);
        addActor(btnLeft);
        addActor(btnRight);
        addActor(btnRotate);
        layout();
        btnPause.addListener(new SoundClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                pauseGame();
            }
        });
        data = new byte[gr.M * gr.N + 1];
        // Keeps the BEST label in step with the stored time; for example, 83 seconds reads BEST
        // 01:23.
        gameData.addOnPropertyChangedListener(GameData.PROPERTY_BEST_CPU_TIME, new ChangeEntry.OnPropertyChanged<GameData, Integer>() {
            @Override
            public void onPropertyChanged(GameData o, String p, Integer oldValue, Integer newValue) {
                lblBest.setText(String.format("BEST\n%02d:%02d", gameData.getBestCpuTime() / 60, gameData.getBestCpuTime() % 60));
            }
        });
        // Chain gravity is applied to both boards now, and again whenever the setting changes.
        gr.setChainGravity(gameData.getChainGravity());
        preview.setChainGravity(gameData.getChainGravity());
        gameData.addOnPropertyChangedListener(GameData.PROPERTY_CHAIN_GRAVITY, new ChangeEntry.OnPropertyChanged<GameData, Boolean>() {
            @Override
            public void onPropertyChanged(GameData o, String p, Boolean oldValue, Boolean newValue) {
                gr.setChainGravity(gameData.getChainGravity());
                preview.setChainGravity(gameData.getChainGravity());
            }
        });
    }

    private void validate() {
        if (game.getGameData().isClassicIcon()) {
            types = classicTypes;
        } else {
            types = types2;
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The clock label updates only while the player's board is playing, so it freezes during
        // pauses and after a game ends.
        if (gr.isPlaying()) {
            float s = gr.getTime();
            lblTime.setText(String.format("%02d:%02d", (int) s / 60, (int) s % 60));
        }
    }

    /**
     * Shows the pause dialog and stops both boards; the dialog's play action leads to resumeGame,
     * and its replay action to prepareNewGame.
     */
    protected void pauseGame() {
        dlgPause.show(this);
        gr.setPlaying(false);
        preview.setPlaying(false);
    }

    @Override
    protected void onBackKeyPress() {
        pauseGame();
    }

    protected void resumeGame() {
        gr.setPlaying(true);
        preview.setPlaying(true);
    }

    @Override
    public void show() {
        super.show();
        setKeyboardFocus(gr);
    }

    /**
     * lv must be in 0..9 to index SPEEDS; both boards always get the same speed.
     */
    public void setLevel(int lv) {
        gr.setSpeed(SPEEDS[lv]);
        preview.setSpeed(SPEEDS[lv]);
    }

    @Override
    protected void layout() {
        super.layout();
        btnDown.setY(10);
        layout(tblGame).centerX().centerY(50).layout();
        layout(btnLeft).size(119, 119).left(gr).below(gr, -10).layout();
        layout(btnRight).size(119, 119).right(gr).below(gr, -10).layout();
        layout(btnRotate).size(119, 119).centerX(tblRight).below(gr, -10).layout();
        // Centres btnDown on the board horizontally and places it vertically at btnLeft's centre,
        // shifted down by half of btnLeft's height.
        layout(btnDown).size(119, 119).centerX(gr).centerY(btnLeft, -btnLeft.getHeight() / 2).layout();
        // Drops btnDown by half its own height when that keeps it at least 10 above the bottom,
        // otherwise pins it at 10; at size 119, y 100 becomes 40.5 and y 60 becomes 10.
        if (btnDown.getY() >= btnDown.getHeight() / 2 + 10) {
            btnDown.setY(btnDown.getY() - btnDown.getHeight() / 2);
        } else
            btnDown.setY(10);
        // Uses a pooled vector to avoid an allocation on each layout; the point (preview.getX(),
        // 0) is converted from the CPU board's local space to stage space.
        Vector2 tmp = Pools.obtain(Vector2.class);
        tmp.set(preview.getX(), 0);
        preview.localToStageCoordinates(tmp);
        px = tmp.x;
        py = tmp.y;
        Pools.free(tmp);
    }

    public void prepareNewGame() {
        // Refills the whole player queue, so a new game does not reuse pieces left over from the
        // last one.
        for (int i = 0; i < p1Blocks.length; i++) {
            p1Blocks[i] = random1.next();
        }
        gr.newGame();
        setLevel(0);
        preview.newGame();
        // Turns on AI play for the CPU board; both boards are stopped here and then started
        // together by startGame.
        preview.setAi(true);
        gr.setPlaying(false);
        preview.setPlaying(false);
        startGame("CPU");
    }

    public void startGame(String opp) {
        gr.setPlaying(true);
        preview.setPlaying(true);
        // A null opponent name falls back to P2; other names are shown in upper case, such as CPU.
        if (opp != null) {
            lblName.setText(opp.toUpperCase());
        } else {
            lblName.setText("P2");
        }
    }

    @Override
    public BlockType newBlock() {
        // Takes the head of the queue, shifts the rest left and appends a fresh random index; for
        // example, [2,5,0,...] returns types[2], leaves [5,0,...,new] and shows types[5] as the
        // next piece.
        int newIndex = p1Blocks[0];
        for (int i = 0; i < p1Blocks.length - 1; i++) {
            p1Blocks[i] = p1Blocks[i + 1];
        }
        p1Blocks[p1Blocks.length - 1] = random1.next();
        int nextIndex = p1Blocks[0];
        // regions is indexed by the block type's own index, not by its position in types.
        nextBlock.setBlockType(types[nextIndex], regions.get(types[nextIndex].index));
        return types[newIndex];
    }

    @Override
    public void gameOver() {
        game.soundManager.play(SoundManager.GameSound.Win);
        preview.setPlaying(false);
        dlgFailed.show(this, "LOSE", "YOU LOSE!", dRip);
    }

    @Override
    public void eatTotal(int[] rows, int len, int bonus, boolean allClear) {
        byte attack = 0;
        if (len >= 2) {
            attack += len - 1;
        }
        if (bonus > 0) {
            attack += len;
        }
        // Only a non-zero attack adds lines to the CPU board and sends a star rightward from px,
        // py across the CPU board's width.
        if (attack > 0) {
            preview.addBottomLine(attack);
            ParticleEffectActor pe = ParticleEffectActor.obtain(pool.obtain());
            pe.setPosition(px, py);
            addActor(pe);
            pe.addAction(Actions.moveBy(preview.getWidth(), 0, 1f * GameGroup.LINES_CLEAR / 60));
        }
        game.soundManager.play(SoundManager.GameSound.Eat);
        // One star per cleared row sweeps across the player's board at the row's centre; for
        // example, row 3 gives y 140 with SIZE 40.
        for (int i = 0; i < len; i++) {
            int r = rows[i];
            ParticleEffectActor pe = ParticleEffectActor.obtain(pool.obtain());
            pe.setPosition(0, (r + .5f) * SIZE);
            gr.addActor(pe);
            pe.addAction(Actions.moveBy(gr.getWidth(), 0, 1f * GameGroup.LINES_CLEAR / 60));
        }
    }

    public boolean isPlaying() {
        return gr.isPlaying();
    }

    @Override
    public void eatNothing() {
        game.soundManager.play(SoundManager.GameSound.Place);
    }

    @Override
    public void onMatrixChanged() {

    }
}
