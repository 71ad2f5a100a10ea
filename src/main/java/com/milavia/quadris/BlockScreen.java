/*
 * Runs one play session: the board actor bg drives play and reports back through GameListener, and
 * this screen passes new patterns to two PreviewBlock actors, adds up the score and handles game
 * over with a dialog, a best-score update and a leaderboard submit. The best label follows
 * GameData through a property-change listener instead of being set directly. Leaving the screen,
 * from the home button or the dialog, goes through onBackKeyPress().
 */
package com.milavia.quadris;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.milavia.blockbattle.BlockBattle;
import com.milavia.blockbattle.SoundClickListener;
import com.milavia.blockbattle.ads.InterstitialListener;
import com.milavia.blockbattle.data.ChangeEntry;
import com.milavia.blockbattle.data.GameData;
import com.milavia.blockbattle.screen.AbstractScreen;
import com.dratanor.DialogCompleted;

public class BlockScreen extends AbstractScreen implements BlockGroup.GameListener {
    private BlockGroup bg;
    private PreviewBlock currentBlock, nextBlock;
    private Button btnHome;
    private Label lblBest, lblScore, lblNext;
    private DialogCompleted dlgFailed;
    /**
     * Running total for the current game; reset by newGame(), raised by addScore(), read by
     * gameOver().
     */
    private int score;
    private GameData gameData;

    public BlockScreen() {
        Texture t = game.assetManager.get("data/graphics/background.jpg", Texture.class);
        Image img = new Image(new TextureRegionDrawable(new TextureRegion(t)));
        img.setFillParent(true);
        img.setColor(.4f, .5f, .5f, 1);
        addActor(img);

        bg = new BlockGroup(game.skin, 10, 10, 60);
        addActor(bg);
        bg.setListener(this);

        currentBlock = new PreviewBlock(game.skin, 4, 40);
        addActor(currentBlock);
        nextBlock = new PreviewBlock(game.skin, 4, 30);
        addActor(nextBlock);

        btnHome = new ImageButton(game.skin, "home");
        addActor(btnHome);

        gameData = game.getGameData();
        lblBest = new Label(String.format("BEST\n%02d", gameData.getBestUs()), game.skin);
        // Refreshes the best label whenever setBestUs changes the stored value, including the
        // change made in gameOver().
        gameData.addOnPropertyChangedListener(GameData.PROPERTY_BEST_US, new ChangeEntry.OnPropertyChanged<GameData, Integer>() {
            @Override
            public void onPropertyChanged(GameData source, String property, Integer oldValue, Integer newValue) {
                lblBest.setText(String.format("BEST\n%02d", gameData.getBestUs()));
            }
        });
        addActor(lblBest);
        lblScore = new Label("SCORE: 00", game.skin);
        lblNext = new Label("NEXT", game.skin);
        addActor(lblScore);
        addActor(lblNext);

        dlgFailed = new DialogCompleted(game.skin) {
            protected void readyShow() {
            };

            // Resets score and board before leaving, so coming back to this screen starts a fresh
            // game.
            protected void onHome() {
                super.onHome();
                newGame();
                onBackKeyPress();
            }

            protected void onLeader() {
                super.onLeader();
                game.showLeaderBoard(BlockBattle.LEADER_US);
            }

            protected void onReplay() {
                super.onReplay();
                newGame();
            }

            public Dialog show(Stage stage, String title, int score, int best) {
                return super.show(stage, title, score, best);
            }
        };

        // The screen is left only once the interstitial callback reports that the ad is done.
        btnHome.addListener(new SoundClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                game.adsManager.showInterstitial(new InterstitialListener() {
                    @Override
                    public void onInterstitialDone() {
                        onBackKeyPress();
                    }
                });
            }

        });
        // Must come before newGame(): invalidateScore() places the score label above the board, so
        // the board has to be placed already.
        layout();
        newGame();
    }

    public void newGame() {
        score = 0;
        invalidateScore();
        bg.newGame();
    }

    @Override
    public void layout() {
        super.layout();
        // On iOS the board sits 60 up from the bottom; on other platforms it is placed with a top
        // offset of -250.
        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            layout(bg).centerX().bottom(60).layout();
        } else {
            layout(bg).centerX().top(-250).layout();
        }
        // The board is placed first because every later actor is positioned against it or against
        // an actor placed just before: board, next preview, current preview, home button, best
        // label.
        layout(lblScore).above(bg, 20).left(bg).layout();
        layout(nextBlock).right(bg).above(bg, 20).layout();
        layout(currentBlock).leftOf(nextBlock, -20).bottom(nextBlock).layout();
        layout(btnHome).top(currentBlock).left(bg).layout();
        layout(lblBest).rightOf(btnHome, 20).bottom(btnHome).layout();
        layout(lblNext).above(nextBlock).centerX(nextBlock).layout();
    }

    public void onNewPattern(int[][] pattern, int[][] nextPattern, int size, Drawable current, Drawable next) {
        currentBlock.setPattern(pattern, current);
        nextBlock.setPattern(nextPattern, next);
    }

    public void addScore(int i) {
        score += i;
        invalidateScore();
    }

    public void gameOver() {
        // The dialog gets the best as it was before this game, because the update below runs after
        // show().
        dlgFailed.show(this, "END", score, gameData.getBestUs());
        // Only a strictly higher score replaces the best; on a tie setBestUs is not called and the
        // label is left as it is.
        if(score > gameData.getBestUs()) {
            gameData.setBestUs(score);
        }

        game.submitScore(BlockBattle.LEADER_US, score);

    }

    private void invalidateScore() {
        // %02d pads to at least two digits: 7 shows as SCORE: 07, 123 as SCORE: 123.
        lblScore.setText(String.format("SCORE: %02d", score));
        // Repeats the placement from layout() so the label stays above the board and aligned with
        // its left edge after its text, and with it its width, changes.
        layout(lblScore).above(bg, 20).left(bg).layout();
    }

}
