/*
 * Builds a pause dialog that shows a caller-supplied message and three image buttons: home, replay
 * and play, each 90 by 90 and each registered with itself as its result object. beforeHided maps
 * that object to one of the onPlay, onHome and onReplay hooks, which are empty here for subclasses
 * to fill. Home and replay count as interstitial triggers and play does not. The panel has a fixed
 * preferred size of 400 by 300 and is packed before it is shown.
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

public class DialogPause extends DialogCommon
{
	private Label			lblPause;
	private Button 			btnHome;
	private Button 			btnReplay;
	private Button 			btnPlay;

	public DialogPause(Skin skin, String msg)
	{
		super("PAUSE", skin);

		Table tbContent = getContentTable();

        lblPause = new Label(msg, skin);
		lblPause.setAlignment(Align.center);
		lblPause.setWrap(true);
		// The width is set both on the label and on its cell, so the text wraps at 280 instead of
		// at its natural width.
		lblPause.setWidth(280);
        lblPause.setFontScale(0.8f);

		tbContent.add(lblPause).width(280);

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

		// Buttons appear in the order they are registered: home, then replay, then play.
		button(btnHome, btnHome);

        btnReplay = new ImageButton(skin, "replay"){

            @Override
            public float getPrefHeight() {
                return 90;
            }

            @Override
            public float getPrefWidth() {
                return 90;
            }
        };

		button(btnReplay, btnReplay);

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

		// Identity comparison works because each button was registered as its own result object.
		// The final else makes any unmatched object, including null, resume play.
		if(object == btnPlay)
			onPlay();
		else if(object == btnHome)
			onHome();
		else if(object == btnReplay)
            onReplay();
		else
			onPlay();
	}

    @Override
    protected boolean isInterstitialTrigger(Object object) {
        return object == btnHome || object == btnReplay;
    }

    @Override
	public Dialog show(Stage stage)
	{
		// Sizes the dialog to its fixed preferred size before the superclass shows it.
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
	protected void onReplay(){} 
}
