/*
 * Builds an exit confirmation for a battle that warns that leaving loses the game and offers a
 * home button and a play button, each 90 by 90. Each button is registered as its own result
 * object. beforeHided sends home to onHome() and sends play or any unrecognized object to
 * onPlay(). Only home counts as an interstitial trigger. Both hooks are empty for subclasses to
 * override, and the dialog is packed to a fixed 400 by 300 before it is shown.
 */
package com.dratanor;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

public class DialogPauseBattle extends DialogCommon
{
    private Button 			btnHome;
    private Button 			btnPlay;

    public DialogPauseBattle(Skin skin)
    {
        super("EXIT", skin);

        Table tbContent = getContentTable();

        // The label stays local because its text never changes after construction.
        Label lblText = new Label("YOU WILL LOSE IF YOU EXIT!", skin);
        lblText.setAlignment(Align.center);
        lblText.setWrap(true);
        // Wrapping uses the width of 280 set on both the label and its table cell.
        lblText.setWidth(280);
        lblText.setFontScale(0.8f);

        tbContent.add(lblText).width(280);

        btnHome = new ImageButton(skin, "home"){

            @Override
            public float getPrefHeight() {
                return 90;
            }

            @Override
            public float getPrefWidth() {
                return 90;
            }
        };

        button(btnHome, btnHome);
        
        btnPlay = new ImageButton(skin, "play"){

            @Override
            public float getPrefHeight() {
                return 90;
            }

            @Override
            public float getPrefWidth() {
                return 90;
            }
        };

        button(btnPlay, btnPlay);
    }

    @Override
    protected void beforeHided(Object object) {

        super.beforeHided(object);

        // The btnPlay branch and the final else both call onPlay(), so only the home button leads
        // anywhere else.
        if(object == btnPlay)
            onPlay();
        else if(object == btnHome)
            onHome();
        else
            onPlay();
    }

    @Override
    protected boolean isInterstitialTrigger(Object object) {
        return object == btnHome;
    }

    @Override
    public Dialog show(Stage stage)
    {
        // Packs to the fixed preferred size before the superclass shows the dialog.
        pack();
        return super.show(stage);
    }

    @Override
    public float getPrefHeight() {
        return 300;
    }

    @Override
    public float getPrefWidth() {
        return 400;
    }

    @Override
    protected boolean isShowNative() {
        return true;
    }

    protected void onPlay(){}
    protected void onHome(){}
}
