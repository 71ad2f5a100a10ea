/*
 * Runs a single-player falling-block game around a GameGroup board, with a side panel for level,
 * score, best score and the next piece, plus touch controls. GameGroup calls back through
 * newBlock, eatTotal, eatNothing and gameOver; this screen answers by handing out pieces from the
 * workingBlocks queue, scoring clears and raising the speed. Quitting from the pause dialog writes
 * the board, queue, combo, score, level and eatRows into GameData's saved game. resumeOrNewGame
 * reads that state back and falls back to newGame when the save is missing, empty or throws.
 * GameData property listeners keep the piece set, best label, sound and music toggles and chain
 * gravity in step with stored settings.
 */
package com.milavia.blockbattle.screen;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.milavia.blockbattle.BlockBattle;
import com.milavia.blockbattle.SoundClickListener;
import com.milavia.blockbattle.SoundManager;
import com.milavia.blockbattle.data.BlockData;
import com.milavia.blockbattle.data.ChangeEntry;
import com.milavia.blockbattle.data.GameData;
import com.milavia.blockbattle.data.GameSave;
import com.dratanor.BlockType;
import com.dratanor.DialogCompleted;
import com.dratanor.DialogPause;
import com.dratanor.GameGroup;
import com.dratanor.ParticleEffectActor;
import com.dratanor.Pool;
import com.dratanor.PreviewBlock;
import com.dratanor.RandomGenerator;

public class ClassicScreen extends AbstractScreen implements GameGroup.GameListener {

    /**
     * MAX_LEVEL equals the ten entries of SPEEDS, and setLevel clamps level to 0..MAX_LEVEL-1, so
     * SPEEDS[level] never goes out of range; the values passed to gr.setSpeed shrink as the level
     * rises.
     */
    public final static int MAX_LEVEL = 10;
    public final static int SPEEDS[] = new int[] {
            30, 25, 20, 16, 14, 12, 9, 7, 5, 3
    };
    /**
     * Cell edge in pixels; it sizes the board, the 5x5 preview (200 px) and the row positions of
     * the clear effects.
     */
    public final static float SIZE  = 40;

    private int score = 0;
    private int level = 0;

    /**
     * Recycles BlockData objects across saves: saveAndQuit frees the old save's blocks here before
     * gr.toData fills the save again, and resumeOrNewGame frees them once they are loaded.
     */
    private Pool<BlockData> poolData = new Pool<BlockData>() {
        @Override
        public BlockData newObject() {
            return new BlockData();
        }
    };

    private BlockType[] types = null;
    private BlockType[] classicTypes = new BlockType[]   {
            BlockType.I, BlockType.L1, BlockType.L2, BlockType.O,
            BlockType.T, BlockType.Z1, BlockType.Z2
    };

    private BlockType[] types2 = new BlockType[]   {
            BlockType.F5, BlockType.P5, BlockType.T, BlockType.U5, BlockType.I2, BlockType.L3, BlockType.I3
    };
    private ParticleEffectPool pool;

    {
        // Instance initializers run before the constructor body, so types is already set when the
        // constructor sizes random and workingBlocks from types.length.
        validate();
        game.getGameData().addOnPropertyChangedListener(GameData.PROPERTY_CLASSIC_ICON, new ChangeEntry.OnPropertyChanged<GameData, Boolean>() {
            @Override
            public void onPropertyChanged(GameData sender, String propertyName, Boolean oldValue, Boolean newValue) {
                validate();
            }
        });

        // Star effects for cleared rows come from this pool, which starts with 4 instances and
        // keeps at most 20 free ones.
        pool = new ParticleEffectPool(game.assetManager.get("data/graphics/star.p", ParticleEffect.class), 4, 20);
    }

    private int eatRows = 0;
    private GameGroup gr;
    private Table tblRight;
    private Label lblLevel;
    private Label lblScore;
    /**
     * Shown by gameOver; its show override stops the board first, replay restarts through newGame,
     * and home calls AbstractScreen's back handling directly so the pause dialog from this class's
     * override does not appear.
     */
    private DialogCompleted dlgFailed = new DialogCompleted(game.skin) {
        @Override
        protected void onHome() {
            super.onHome();
            ClassicScreen.super.onBackKeyPress();
        }

        @Override
        protected void onLeader() {
            super.onLeader();
            game.showLeaderBoard(BlockBattle.LEADER_CLASSIC);
        }

        @Override
        protected void onReplay() {
            super.onReplay();

            newGame();
        }

        @Override
        protected void readyShow() {

        }

        @Override
        public Dialog show(Stage stage, String title, int score, int best) {
            gr.setPlaying(false);

            return super.show(stage, title, score, best);
        }
    };

    /**
     * Both candidate arrays hold seven types, so switching sets while running keeps every index
     * from random and workingBlocks valid for types.
     */
    private void validate() {
        if (this.game.getGameData().isClassicIcon()) {
            this.types = classicTypes;
        } else {
            this.types = types2;
        }
    }

    protected void pauseGame() {
        dlgPause.show(this);
        gr.setPlaying(false);
    }

    @Override
    protected void onBackKeyPress() {
        pauseGame();
    }

    /**
     * Home saves the game and leaves via saveAndQuit, play resumes the board, and replay discards
     * the running game through newGame.
     */
    private DialogPause dlgPause = new DialogPause(game.skin, "GAME WILL BE SAVED AUTOMATICALLY IF YOU EXIT!") {
        @Override
        protected void onPlay() {
            resumeGame();
        }

        @Override
        protected void onHome() {
            super.onHome();
            saveAndQuit();
        }

        @Override
        public com.badlogic.gdx.scenes.scene2d.ui.Dialog show(Stage stage) {
            return super.show(stage);
        }

        @Override
        protected void readyShow() {
            super.readyShow();
        }

        @Override
        protected void onReplay() {
            super.onReplay();

            newGame();
        }
    };
    private Button btnSound;
    private Button btnMusic;
    private Button btnPause;

    protected void resumeGame() {
        gr.setPlaying(true);
    }

    private GameData gameData;
    private Button btnLeft;
    private Button btnRotate;
    private Button btnDown;
    private Button btnRight;
    private RandomGenerator random;
    private int workingBlocks[];
    private Image bg;
    private Array<TextureAtlas.AtlasRegion> regions;
    private Table tblGame;
    private PreviewBlock nextBlock;
    private Label lblBest;

    public ClassicScreen() {
        gameData = game.getGameData();

        btnMusic = new ImageButton(game.skin, "music");
        btnSound = new ImageButton(game.skin, "sound");
        btnPause = new ImageButton(game.skin, "pause");


        // Values from random are stored in workingBlocks and later used as indices into types.
        random = new RandomGenerator(types.length);
        workingBlocks = new int[types.length];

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
        // Key input must reach the board; show repeats this each time the screen becomes visible.
        setKeyboardFocus(gr);

        gr.setListener(this);

        tblGame = new Table(skin);

        // The bottom padding of half a button height leaves room for the touch buttons that layout
        // places overlapping the board's lower edge.
        tblGame.add(gr).padLeft(20).padRight(20).padTop(20).padBottom(btnLeft.getHeight()/2).size(gr.getWidth(), gr.getHeight());
        tblRight = new Table(skin).padRight(20).top();
        tblRight.add("LEVEL").expandY();
        tblRight.row().expandY();
        lblLevel = tblRight.add("01").getActor();
        tblRight.row().expandY();
        tblRight.add("SCORE").expandY();
        tblRight.row().expandY();

        lblScore = tblRight.add("00").getActor();
        tblRight.row().expandY();
        tblRight.add("BEST").expandY().getActor().setColor(Color.YELLOW);
        tblRight.row().expandY();
        // Scores are shown with at least two digits, e.g. 7 becomes "07".
        lblBest = tblRight.add(String.format("%02d", gameData.getClassicScore())).expandY().getActor();
        lblBest.setColor(Color.YELLOW);
        // Keeps the best label current when gameOver stores a new record.
        gameData.addOnPropertyChangedListener(GameData.PROPERTY_CLASSIC_SCORE, new ChangeEntry.OnPropertyChanged<GameData, Integer>() {
            @Override
            public void onPropertyChanged(GameData sender, String propertyName, Integer oldValue, Integer newValue) {
                lblBest.setText(String.format("%02d", gameData.getClassicScore()));
            }
        });

        tblRight.row().expandY();
        tblRight.add("NEXT");
        tblRight.row().expandY();
        
        nextBlock = new PreviewBlock(skin.getDrawable("outer"), skin.getDrawable("line"), SIZE);
        nextBlock.setSize(SIZE * 5, SIZE * 5);

        tblRight.add(nextBlock).size(nextBlock.getWidth(), nextBlock.getHeight());
        tblRight.row().expandY();
        tblRight.add(btnMusic).size(90);
        tblRight.row().expandY();
        tblRight.add(btnSound).size(90);
        tblRight.row().expandY();
        tblRight.add(btnPause).size(90);
        tblRight.row().expandY();

        tblRight.padTop(10);
        tblRight.padBottom(btnLeft.getHeight()/2);

        tblGame.add(tblRight).fill().expand();
        tblGame.setBackground("frame");
        tblGame.pack();

        addActor(tblGame);

        // Press and release are forwarded separately so the board can tell how long the button is
        // held; only the press plays the click sound.
        btnLeft.addListener(new ActorGestureListener(){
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

        btnRight.addListener(new ActorGestureListener(){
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

        btnDown.addListener(new ActorGestureListener(){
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

        btnRotate.addListener(new SoundClickListener(){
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
        // Runs after all four buttons are added, because layout positions them relative to the
        // board and the side panel.
        layout();

        btnPause.addListener(new SoundClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                pauseGame();
            }
        });

        // The initial state is set before the listener is attached, so restoring the setting does
        // not write it back or play a click.
        btnSound.setChecked(gameData.getSoundOn());
        btnSound.addListener(new ChangeListener(){
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                gameData.setSoundOn(btnSound.isChecked());
                game.soundManager.play(SoundManager.GameSound.Button);
            }
        });

        btnMusic.setChecked(gameData.getMusicOn());
        btnMusic.addListener(new ChangeListener(){
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                gameData.setMusicOn(btnMusic.isChecked());
                game.soundManager.play(SoundManager.GameSound.Button);
            }
        });

        // Settings changed elsewhere update the toggle, which keeps the button and GameData in
        // agreement.
        gameData.addOnPropertyChangedListener(GameData.PROPERTY_MUSIC_ON, new ChangeEntry.OnPropertyChanged<GameData, Boolean>() {
            @Override
            public void onPropertyChanged(GameData sender, String propertyName, Boolean oldValue, Boolean newValue) {
                btnMusic.setChecked(newValue);
            }
        });

        gameData.addOnPropertyChangedListener(GameData.PROPERTY_SOUND_ON, new ChangeEntry.OnPropertyChanged<GameData, Boolean>() {
            @Override
            public void onPropertyChanged(GameData sender, String propertyName, Boolean oldValue, Boolean newValue) {
                btnSound.setChecked(newValue);
            }
        });

        // Applies the stored chain gravity now, then follows later changes of that property.
        gr.setChainGravity(gameData.getChainGravity());
        gameData.addOnPropertyChangedListener(GameData.PROPERTY_CHAIN_GRAVITY, new ChangeEntry.OnPropertyChanged<GameData, Boolean>() {
            @Override
            public void onPropertyChanged(GameData sender, String propertyName, Boolean oldValue, Boolean newValue) {
                gr.setChainGravity(gameData.getChainGravity());
            }
        });
    }

    @Override
    public void show() {
        super.show();
        setKeyboardFocus(gr);
    }

    /**
     * Reuses the existing save object if there is one. Blocks from an earlier save go back to
     * poolData before gr.toData writes the current board, so saving again does not pile up
     * BlockData objects. The queue array is stored by reference; resumeOrNewGame copies it element
     * by element.
     */
    protected void saveAndQuit() {
        GameData gameData = game.getGameData();
        GameSave save = gameData.getSavedGame();

        if (save == null) {
            save = new GameSave();
            save.blocks = new Array<BlockData>();
        }

        // A save read back with a null block list gets a fresh list here; a newly created save
        // already has one.
        if (save.blocks != null) {
            poolData.free(save.blocks);
        } else {
            save.blocks = new Array<BlockData>();
        }

        save.blocks.clear();

        save.workingBlocks = workingBlocks;
        gr.toData(save, poolData);
        save.combo = combo;
        save.score = score;
        save.level = level;
        save.eatRows = eatRows;

        gameData.setSavedGame(save);
        // Leaves via AbstractScreen's back handling, not this class's override, which would only
        // pause again.
        super.onBackKeyPress();
    }

    /**
     * Each of the three guards treats a missing or empty save as nothing to resume. After a
     * successful load the block list is freed and cleared, then stored again, so a second resume
     * of the same save finds size 0 and starts a new game.
     */
    public void resumeOrNewGame() {
        GameData gameData = game.getGameData();
        GameSave save = gameData.getSavedGame();

        if (save == null) {
            newGame();
            return;
        }

        if (save.blocks == null) {
            newGame();
            return;
        }

        if (save.blocks.size == 0) {
            newGame();
            return;
        }

        try {
            combo = save.combo;
            eatRows = save.eatRows;
            setScore(save.score);
            gr.load(save);

            // A stored queue of a different length, or none at all, is refilled randomly, e.g. a
            // null array gives seven fresh draws.
            if (save.workingBlocks != null && save.workingBlocks.length == this.workingBlocks.length) {
                for (int i = 0; i < workingBlocks.length; i++) {
                    workingBlocks[i] = save.workingBlocks[i];
                }
            } else {
                for (int i = 0; i < workingBlocks.length; i++) {
                    workingBlocks[i] = random.next();
                }
            }

            int index = workingBlocks[0];
            // The preview always shows the queue head, which newBlock will hand out next.
            nextBlock.setBlockType(types[index], regions.get(types[index].index));

            setLevel(save.level);

            poolData.free(save.blocks);
            save.blocks.clear();

            gameData.setSavedGame(save);
        } catch (Exception ex) {
            ex.printStackTrace();
            newGame();
        }
    }

    @Override
    public boolean keyDown(int keycode) {
        // the U key jumps to the next level
        if (keycode == Keys.U) {
            setLevel(level + 1);
            return true;
        }

        return super.keyDown(keycode);
    }

    /**
     * The label is 1-based: level 0 shows "01", and a request for 12 clamps to 9 and shows "10".
     */
    public void setLevel(int level) {
        this.level = MathUtils.clamp(level, 0, MAX_LEVEL - 1);
        lblLevel.setText(String.format("%02d", this.level + 1));

        gr.setSpeed(SPEEDS[this.level]);
    }

    @Override
    protected void layout() {
        super.layout();

        btnDown.setY(10);
        // The down button's vertical position is finished by hand below, after the standard
        // relative placement.
        layout(tblGame).centerX().centerY(50).layout();

        layout(btnLeft).size(119, 119).left(gr).below(gr, -10).layout();
        layout(btnRight).size(119, 119).right(gr).below(gr, -10).layout();
        layout(btnRotate).size(119, 119).centerX(tblRight).below(gr, -10).layout();
        layout(btnDown).size(119, 119).centerX(gr).centerY(btnLeft, - btnLeft.getHeight()/2).layout();

        
        // The down button is dropped another half height only while that keeps its bottom at least
        // 10 px above the screen edge; otherwise it is pinned at 10. With height 119, y 100
        // becomes 40.5, and y 50 becomes 10.
        if (btnDown.getY() >= btnDown.getHeight()/2 + 10) {
            btnDown.setY(btnDown.getY() - btnDown.getHeight()/2);
        } else {
            btnDown.setY(10);
        }
    }

    @Override
    public void onMatrixChanged() {

    }

    /**
     * Refills the whole queue, zeroes combo, eatRows and score, resets the board, then sets level
     * 0 so the speed is applied to the new board.
     */
    public void newGame() {
        for (int i = 0; i < workingBlocks.length; i++) {
            workingBlocks[i] = random.next();
        }

        eatRows = 0;
        combo = 0;
        setScore(0);
        gr.newGame();
        setLevel(0);
    }

    @Override
    public BlockType newBlock() {
        int ret = workingBlocks[0];
        for (int i = 0; i < workingBlocks.length - 1; i++) {
            workingBlocks[i] = workingBlocks[i+1];
        }

        workingBlocks[workingBlocks.length - 1] = random.next();

        int index = workingBlocks[0];
        // The preview image is the atlas region at the block type's index in the "block" regions.
        nextBlock.setBlockType(types[index], regions.get(types[index].index));

        return types[ret];
    }

    @Override
    public void gameOver() {
        game.soundManager.play(SoundManager.GameSound.Win);
        game.submitScore(BlockBattle.LEADER_CLASSIC, score);

        int best = gameData.getClassicScore();
        dlgFailed.show(this, "END", score, best);
        if (score > gameData.getClassicScore()) {
            gameData.setClassicScore(score);
        }
    }

    private int combo;

    @Override
    public void eatTotal(int[] rows, int count, int bonus, boolean allClear) {
        // Clearing count rows adds 2*count-1 to the chain: after eatNothing sets combo to 1, one
        // row makes it 2 and two rows make it 4.
        combo = combo + count*2 - 1;

        // Points grow with level, row count, chain and a fourfold all-clear factor, e.g. level 0,
        // one row, combo 2 gives (0+1+1)*1*2*1 = 4.
        int pts = (level + count + 1)*count*combo*(allClear ? 4 : 1);
        setScore(score + pts);
        // Multi-row clears weigh quadratically, e.g. count 2 with bonus 0 adds 2*2*1 = 4.
        eatRows = eatRows + count*count*(bonus + 1);
        game.soundManager.play(SoundManager.GameSound.Eat);

        // every 30 accumulated row points make one level, up to MAX_LEVEL - 1 as setLevel clamps
        int newLevel = Math.min(eatRows/30, MAX_LEVEL - 1);

        // Only a real level change plays the sound and raises garbage; once level 9 is reached,
        // newLevel stays 9 and nothing more happens.
        if (newLevel != level) {
            game.soundManager.play(SoundManager.GameSound.LevelPass);

            setLevel(eatRows/30);
            // The rising level sets how many bottom lines are added, held to 1..5: level 1 adds 1
            // and level 7 adds 5.
            gr.addBottomLine(MathUtils.clamp(level, 1, 5));
        }

        // One star effect per cleared row starts at the left edge in the row's vertical centre,
        // e.g. row 3 at 3.5*40 = 140, and sweeps the board width in GameGroup.LINES_CLEAR/60
        // seconds.
        for (int i = 0; i < count; i++) {
            int row = rows[i];
            ParticleEffectActor actor = ParticleEffectActor.obtain(pool.obtain());
            actor.setPosition(0, (row + 0.5f) * SIZE);
            gr.addActor(actor);

            actor.addAction(Actions.moveBy(gr.getWidth(), 0, (float) GameGroup.LINES_CLEAR* 1 /60));
        }
    }

    private void setScore(int score) {
        this.score = score;

        this.lblScore.setText(String.format("%02d", score));
    }

    @Override
    public void eatNothing() {
        combo = 1;

        game.soundManager.play(SoundManager.GameSound.Place);
    }
}
