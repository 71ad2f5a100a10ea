/*
 * Builds the main menu: a dimmed background, a title, a row of four icon buttons (music, sound,
 * leaderboard, achievements), a column of three mode buttons, a chain-gravity check box and a
 * privacy-policy link. The constructor creates and packs the widgets, places them through
 * layout(), then attaches listeners. Toggles write to GameData, and GameData property listeners
 * push changes back into the buttons. The classic-icon flag decides which mode buttons are visible
 * and what the middle button opens. show() starts the theme music and shows the privacy dialog
 * while GameData.privacyAccept is false.
 */
package com.milavia.blockbattle.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.milavia.blockbattle.BlockBattle;
import com.milavia.blockbattle.SoundClickListener;
import com.milavia.blockbattle.SoundManager;
import com.milavia.blockbattle.ads.AdConfig;
import com.milavia.blockbattle.data.ChangeEntry;
import com.milavia.blockbattle.data.GameData;
import com.milavia.quadris.BlockScreen;
import com.dratanor.DialogPrivacy;

public class MenuScreen extends AbstractScreen {

    private Image bg;
    private Image title;

    private Table tblButtons;
    private Button btnMusic;
    private Button btnSound;
    private Button btnLeader;
    private Table tblQuad;
    private TextButton btnTetris;
    private TextButton btnCpu;
    private TextButton btnOnline;
    private CheckBox ckbChain;
    private Label lblPolicy;

    private DialogPrivacy dlg;

    public MenuScreen() {

        // The background is tinted darker and fills its parent; it is added first, so it is drawn
        // behind every other actor.
        bg = new Image(new TextureRegionDrawable(
                new TextureRegion(game.assetManager.get("data/graphics/background.jpg", Texture.class))));
        bg.setFillParent(true);
        bg.setColor(0.4f, 0.5f, 0.5f, 1);
        addActor(bg);

        final GameData gameData = game.getGameData();

        title = new Image(game.skin.getDrawable("title"));

        tblButtons = new Table(game.skin);
        btnMusic = new ImageButton(game.skin, "music");
        btnSound = new ImageButton(game.skin, "sound");
        btnLeader = new ImageButton(game.skin, "leader");
        Button btnAchievements = new ImageButton(game.skin, "achi");

        // Four fixed 90-unit cells, each expanding horizontally, so that once layout() stretches
        // tblButtons the spare width is shared between them.
        tblButtons.add(btnMusic).size(90).expandX();
        tblButtons.add(btnSound).size(90).expandX();
        tblButtons.add(btnLeader).size(90).expandX();
        tblButtons.add(btnAchievements).size(90).expandX();

        // pack gives the table its preferred size now, because layout() centers and stacks the
        // widgets by their current width and height.
        tblButtons.pack();
        addActor(tblButtons);

        tblQuad = new Table();

        btnTetris = new TextButton("SINGLE PLAYER", game.skin, "default");
        btnCpu = new TextButton(gameData.isClassicIcon() ? "VS CPU" : "PLAY", game.skin, "default");
        btnOnline = new TextButton("PLAY ONLINE", game.skin, "default");

        addActor(tblQuad);
        // Fixed 290x111 cells with 20 units between rows; the cells keep this size when buttons
        // are hidden, so the middle button stays in place.
        tblQuad.add(btnTetris).size(290, 111);
        tblQuad.row().spaceTop(20);
        tblQuad.add(btnCpu).size(290, 111);
        tblQuad.row().spaceTop(20);
        tblQuad.add(btnOnline).size(290, 111);
        tblQuad.pack();
        addActor(title);

        ckbChain = new CheckBox("CHAIN GRAVITY", game.skin);
        addActor(ckbChain);

        lblPolicy = new Label("PRIVACY POLICY", game.skin);
        addActor(lblPolicy);
        // The policy URL is read from the remote AdConfig on each click, not once at construction.
        lblPolicy.addListener(new SoundClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AdConfig config = game.remoteConfig.getConfig(AdConfig.class);
                Gdx.net.openURI(config.privacyPolicy);
            }
        });

        // Runs after both tables are packed, since centering reads the packed sizes.
        layout();

        btnLeader.addListener(new SoundClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // In classic-icon mode showLeaderBoard gets -1, otherwise the LEADER_US board.
                if (gameData.isClassicIcon())
                    game.showLeaderBoard(-1);
                else
                    game.showLeaderBoard(BlockBattle.LEADER_US);
            }
        });

        btnAchievements.addListener(new SoundClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                game.showAchievements();
            }
        });

        // The starting state is set before the ChangeListener is added: Button.setChecked fires a
        // ChangeEvent, which would otherwise write the value back and play the button sound during
        // construction.
        btnSound.setChecked(gameData.getSoundOn());
        btnSound.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                gameData.setSoundOn(btnSound.isChecked());
                game.soundManager.play(SoundManager.GameSound.Button);
            }
        });

        btnMusic.setChecked(gameData.getMusicOn());
        btnMusic.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                gameData.setMusicOn(btnMusic.isChecked());
                game.soundManager.play(SoundManager.GameSound.Button);
            }
        });

        // Keeps the toggles in step when the music or sound setting is changed elsewhere.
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

        btnTetris.addListener(new SoundClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                play();
            }
        });
        btnCpu.addListener(new SoundClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // In classic mode this starts a CPU battle; otherwise it opens BlockScreen,
                // matching its PLAY label.
                if (gameData.isClassicIcon())
                   battleCpu();
                else
                    show(BlockScreen.class);
            }
        });
        btnOnline.addListener(new SoundClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                battleOnline();
            }
        });

        // As with the toggles, the saved value is applied before the listener is attached, so it
        // is not written back at construction.
        ckbChain.setChecked(gameData.getChainGravity());
        ckbChain.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                gameData.setChainGravity(ckbChain.isChecked());
            }
        });

        // Single player, online play and chain gravity appear only in classic-icon mode; the
        // listener below repeats this and relabels btnCpu whenever the flag changes.
        btnTetris.setVisible(gameData.isClassicIcon());
        btnOnline.setVisible(gameData.isClassicIcon());
        ckbChain.setVisible(gameData.isClassicIcon());

        gameData.addOnPropertyChangedListener(GameData.PROPERTY_CLASSIC_ICON, new ChangeEntry.OnPropertyChanged<GameData, Boolean>() {
            @Override
            public void onPropertyChanged(GameData sender, String propertyName, Boolean oldValue, Boolean newValue) {
                btnTetris.setVisible(gameData.isClassicIcon());
                btnOnline.setVisible(gameData.isClassicIcon());
                ckbChain.setVisible(gameData.isClassicIcon());
                btnCpu.setText(gameData.isClassicIcon() ? "VS CPU" : "PLAY");
            }
        });
    }

    private void play() {
        // The target screen is switched to first and then told to resume or start a game.
        show(ClassicScreen.class).resumeOrNewGame();
    }

    private void battleCpu() {
        show(CPUBattleClassicScreen.class).prepareNewGame();
    }

    private void battleOnline() {
        // The battle screen is prepared before matchmaking is requested.
        show(BattleClassicScreen.class).prepareNewGame();
        game.beginAutomatch();
    }

    @Override
    protected void layout() {
        super.layout();

        // tblQuad is placed first because the title, check box and icon row are positioned against
        // it, and tblButtons comes before lblPolicy, which centers on it. Each chain ends in
        // layout(), which applies the position and releases the builder.
        layout(tblQuad).center().layout();
        // The title's bottom sits 60 above the mode table, centered on the stage.
        layout(title).above(tblQuad, 60).centerX().layout();
        // Because spaces are added as they are, -20 puts the check box's top 20 under the table's
        // bottom.
        layout(ckbChain).below(tblQuad, -20).centerX().layout();
        // Stretched to the stage width less 60 on each side, with its top 130 under the mode
        // table.
        layout(tblButtons).left(60).right(-60).below(tblQuad, -130).layout();
        // Centered on the icon row and 20 above the stage bottom.
        layout(lblPolicy).centerX(tblButtons).bottom(20).layout();
    }

    @Override
    public void show() {
        super.show();
        // Clears keyboard focus so that no actor keeps key input when the menu appears.
        setKeyboardFocus(null);
        game.soundManager.play(SoundManager.GameMusic.Theme, true);

        // The dialog is created the first time it is needed and reused after that; it is shown on
        // every visit while privacyAccept is false.
        if (!game.getGameData().privacyAccept) {
            if (dlg == null) {
                dlg = new DialogPrivacy(game.skin);
            }
            dlg.show(this);
        }
    }
}
