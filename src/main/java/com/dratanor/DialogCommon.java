/*
 * Extends the scene2d Dialog with a header label drawn in place of the built-in title, a slide-in
 * from above the stage, a slide-out below it, and hooks for subclasses. show packs, positions and
 * animates the dialog, then calls readyShow. A button press records its object through result, and
 * hide uses that object to decide whether an interstitial ad runs first, then animates out, calls
 * beforeHided with it and removes the dialog. A cancelable dialog also closes on Escape or Back
 * with a null result. Dialogs that opt in hide the banner and show native ads while open.
 */
package com.dratanor;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.milavia.blockbattle.BlockBattle;
import com.milavia.blockbattle.SoundClickListener;
import com.milavia.blockbattle.ads.InterstitialListener;
import com.milavia.blockbattle.interpolation.EasingFunctions;

public class DialogCommon extends Dialog {

    private Label lblTitle;
    private boolean cancelable;
    private Object resultObject;
    /**
     * Set once Escape or Back starts a close, so repeated key presses do not call hide again;
     * show(Stage) clears it.
     */
    private boolean hiding = false;

    public DialogCommon(String title, Skin skin) {
        super(title, skin);
        // The header's preferred height is its background's minimum height when the style has one,
        // so its height does not depend on the text.
        lblTitle = new Label(title, skin, "header") {
            @Override
            public float getPrefHeight() {
                if (getStyle().background != null) {
                    return getStyle().background.getMinHeight();
                }
                return super.getPrefHeight();
            }
        };
        getTitleLabel().setVisible(false);
        lblTitle.setAlignment(Align.center);
        addActorAt(0, lblTitle);

        // Clipping is off so the header, placed near the top edge, can draw past the dialog
        // bounds. Keep-within-stage is off because the animation starts above the stage and ends
        // below it, which clamping would prevent.
        setClip(false);
        setKeepWithinStage(false);
        setMovable(false);

        addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                if (cancelable && (keycode == Keys.ESCAPE || keycode == Keys.BACK)) {
                    if (hiding) {
                        return false;
                    }
                    hiding = true;
                    // Clearing the result makes hide and beforeHided see null, the same as a close
                    // with no button.
                    resultObject = null;
                    hide();
                    return true;
                }
                return super.keyDown(event, keycode);
            }
        });
        getButtonTable().defaults().space(20);
    }

    public void setTitle(String title) {
        if (lblTitle != null) {
            lblTitle.setText(title);
            // Assumes the header style has a background; the label is sized to at least that
            // drawable's minimum width and height.
            lblTitle.setSize(Math.max(lblTitle.getPrefWidth(), lblTitle.getStyle().background.getMinWidth()),
                    Math.max(lblTitle.getPrefHeight(), lblTitle.getStyle().background.getMinHeight()));
        }
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    protected void result(Object object) {
        super.result(object);
        // Dialog's button handling calls hide() after result unless cancel() was called, so
        // storing the object here lets hide read it.
        resultObject = object;
    }

    @Override
    public float getPrefWidth() {
        return Math.max(super.getPrefWidth(), lblTitle.getPrefWidth());
    }

    @Override
    public float getPrefHeight() {
        return Math.max(super.getPrefHeight(), lblTitle.getPrefHeight());
    }

    @Override
    public Dialog show(Stage stage) {
        hiding = false;
        pack();
        // y centres the dialog, which starts just above the top edge and slides down; with a stage
        // 1280 high and a dialog 400 high it starts at 1280 and lands at 440.
        float y = (stage.getHeight() - getHeight()) / 2;
        final float x = (stage.getWidth() - getWidth()) / 2;
        setPosition(x, stage.getHeight());

        getColor().a = 1;
        final BlockBattle blockBattle = BlockBattle.getInstance();

        if (isShowNative() && blockBattle.adsManager.isNativeAdsReady()) {
            blockBattle.adsManager.showBanner(false);
            // With native ads ready, the dialog lands 150 below the top instead: for the same
            // sizes y = 1280 − 400 − 150 = 730, and showNativeAds gets 1 − 700/1280 ≈ 0.45.
            blockBattle.adsManager.showNativeAds(true, 1 - (getHeight() + 300) / stage.getHeight());
            y = stage.getHeight() - getHeight() - 150;
        }

        // readyShow runs only after the 0.6 s move has finished.
        return show(stage, Actions.sequence(Actions.moveTo(x, y, .6f, EasingFunctions.EASE_OUT_BACK), Actions.run(new Runnable() {
            @Override
            public void run() {
                readyShow();
            }
        })));
    }

    @Override
    public void hide() {
        // For a trigger result, the slide-out waits for the interstitial's done callback, which
        // also clears the app's showingInter flag.
        if (isInterstitialTrigger(resultObject)) {
            BlockBattle.getInstance().adsManager.showInterstitial(new InterstitialListener() {
                @Override
                public void onInterstitialDone() {
                    BlockBattle.getInstance().showingInter = false;
                    // Moves down by the dialog height plus the header height so the header leaves
                    // the screen too, then drops ignoreTouchDown and runs beforeHided before
                    // remove().
                    DialogCommon.this.hide(Actions.sequence(Actions.moveTo(getX(), -getHeight() - lblTitle.getHeight(), .6f, EasingFunctions.EASE_IN_BACK),
                            Actions.removeListener(ignoreTouchDown, true), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            beforeHided(resultObject);
                            remove();
                        }
                    })));
                }
            });
        } else {
            hide(Actions.sequence(Actions.moveTo(getX(), -getHeight() - lblTitle.getHeight(), .6f, EasingFunctions.EASE_IN_BACK),
                    Actions.removeListener(ignoreTouchDown, true), Actions.run(new Runnable() {
                @Override
                public void run() {
                    beforeHided(resultObject);
                    remove();
                }
            })));
        }
    }

    @Override
    public void hide(Action action) {
        BlockBattle blockBattle = BlockBattle.getInstance();
        // Both hide paths end here, so native ads are turned off and the banner restored for any
        // dialog that opts in.
        if (isShowNative()) {
            blockBattle.adsManager.showNativeAds(false, 1);
            blockBattle.adsManager.showBanner(true);
        }
        super.hide(action);
    }

    @Override
    public Dialog show(Stage stage, Action action) {
        // Centres the header horizontally with its bottom 26 units below the dialog's top edge,
        // using the size from the preceding pack.
        lblTitle.setPosition((getWidth() - lblTitle.getWidth()) / 2, getHeight() - 26);
        // Resets the result so an earlier button's object does not carry into this showing.
        resultObject = null;
        return super.show(stage, action);
    }

    @Override
    public Dialog button(Button button, Object object) {
        // Each dialog button gets a SoundClickListener in addition to Dialog's own handling.
        button.addListener(new SoundClickListener());
        return super.button(button, object);
    }

    /**
     * Hook called when the slide-in finishes.
     */
    protected void readyShow() {

    }

    /**
     * Hook called after the slide-out, just before removal, with the recorded result or null.
     */
    protected void beforeHided(Object object) {

    }

    protected boolean isInterstitialTrigger(Object object) {
        return false;
    }

    /**
     * Default false: no native ads, and the banner is left alone.
     */
    protected boolean isShowNative() {
        return false;
    }
}
