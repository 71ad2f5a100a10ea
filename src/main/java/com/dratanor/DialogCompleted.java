/*
 * End-of-game dialog with a pulsing image, a wrapped text label and home, leaderboard and replay
 * buttons, shown with native ads. Each button is registered with itself as its result object, so
 * result, beforeHided and isInterstitialTrigger compare by identity. Subclasses act through
 * onHome, onReplay and onLeader. The leaderboard button keeps the dialog open, while home, replay
 * or a key cancel close it after an interstitial.
 */
package com.dratanor;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

public class DialogCompleted extends DialogCommon {
    private Image imgRip;
    private Label lblText;
    private Button btnLeader, btnHome, btnReplay;

    public DialogCompleted(Skin skin) {
        // "Failed!" is only the starting title; both show overloads replace it.
        super("Failed!", skin);
        Table table = getContentTable();
        imgRip = new Image(skin.getDrawable("rip")) {
            private float counter;

            @Override
            public void act(float delta) {
                super.act(delta);
                counter += delta;
                // Scales swing between 0.9 and 1.0, X on sine and Y on cosine: at counter 0, X is
                // 0.95 and Y is 1.0, and one cycle takes about 0.63 s.
                setScaleX(.9f + 0.05f * (1 + MathUtils.sin(counter * 10)));
                setScaleY(.9f + 0.05f * (1 + MathUtils.cos(counter * 10)));
            }
        };
        // A centre origin makes the pulse grow and shrink about the middle rather than a corner.
        imgRip.setOrigin(Align.center);
        table.add(imgRip).size(imgRip.getWidth(), imgRip.getHeight());

        table.row();
        lblText = new Label("", skin);
        lblText.setWrap(true);
        lblText.setFontScale(.8f);
        // Wrapping needs a width, so the text column is fixed at 2.5 times the image width.
        lblText.setWidth(2.5f * imgRip.getWidth());
        lblText.setAlignment(Align.center);
        table.add(lblText).width(2.5f * imgRip.getWidth());

        // The three buttons report a fixed 90 × 90 preferred size regardless of their skin images.
        btnHome = new ImageButton(skin, "home") {
            @Override
            public float getPrefHeight() {
                return 90;
            }

            @Override
            public float getPrefWidth() {
                return 90;
            }
        };
        btnReplay = new ImageButton(skin, "replay") {
            @Override
            public float getPrefHeight() {
                return 90;
            }

            @Override
            public float getPrefWidth() {
                return 90;
            }
        };
        btnLeader = new ImageButton(skin, "leader") {
            @Override
            public float getPrefHeight() {
                return 90;
            }

            @Override
            public float getPrefWidth() {
                return 90;
            }
        };

        // Passing each button as its own object is what the identity checks below rely on.
        button(btnHome, btnHome);
        button(btnLeader, btnLeader);
        button(btnReplay, btnReplay);
    }

    @Override
    protected boolean isShowNative() {
        return true;
    }

    @Override
    public float getPrefWidth() {
        // A fixed 400 × 400 replaces the base class's size taken from the header.
        return 400;
    }

    @Override
    public float getPrefHeight() {
        return 400;
    }

    public Dialog show(Stage stage, String title, int score, int bestScore) {
        setTitle(title);
        // %2d pads to at least two characters, so 7 prints as " 7", while 1234 prints in full.
        lblText.setText(String.format("YOUR SCORE: %2d\n\nBEST SCORE: %2d", score, bestScore));
        pack();
        return super.show(stage);
    }

    public Dialog show(Stage stage, String title, String text, Drawable drawable) {
        setTitle(title);
        lblText.setText(text);
        // The new drawable stays for later showings, because the score overload does not reset it.
        imgRip.setDrawable(drawable);
        pack();
        return super.show(stage);
    }

    @Override
    protected void result(Object object) {
        super.result(object);
        if (object == btnLeader) {
            // cancel() stops Dialog's automatic hide, so the leaderboard opens while this dialog
            // stays shown.
            cancel();
            onLeader();
        }
    }

    @Override
    protected void beforeHided(Object object) {
        super.beforeHided(object);
        if (object == btnHome) {
            onHome();
        } else if (object == btnReplay) {
            onReplay();
        } else if (object == btnLeader) {
            onLeader();
        } else {
            // A null result from Escape or Back, or any other object, falls back to home.
            onHome();
        }
    }

    @Override
    protected boolean isInterstitialTrigger(Object object) {
        // Including null means a key cancel also shows an interstitial before closing.
        return object == btnHome || object == btnReplay || object == null;
    }

    protected void onHome() {
    }

    protected void onReplay() {
    }

    protected void onLeader() {
    }
}
