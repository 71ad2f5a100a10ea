/*
 * Builds a non-cancelable waiting dialog with a spinning loading image above a wrapped status
 * label, plus a single 90 by 90 home button. Callers switch the label between its two messages
 * with noOne() and match(), and can close the dialog from code with home(). beforeHided passes the
 * home button's object to the onHome() hook, which is empty here so that subclasses can override
 * it.
 */
package com.dratanor;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

public class DialogMatching extends DialogCommon
{
	private Label			lblText;
	private Button 			btnHome;
	
	public DialogMatching(Skin skin)
	{
		super("WAIT", skin);
		setTitle("WAIT");		
		setCancelable(false);
		
		Table tbContent = getContentTable();
		
		Image loading = new Image(skin.getDrawable("loading_circle"));
		// Centering the origin makes the endless rotation of 360 degrees per second spin the image
		// in place instead of around its corner.
		loading.setOrigin(Align.center);
		loading.addAction(Actions.forever(Actions.rotateBy(360, 1f)));
		
		tbContent.add(loading).size(loading.getWidth(), loading.getHeight());
		tbContent.row();
		
		lblText = new Label("WAITING FOR YOUR OPPONENT...", skin);
		lblText.setWrap(true);
        lblText.setFontScale(0.8f);
		// The label is 2.5 times the spinner width, so a spinner 64 wide gives a text column 160
		// wide. The cell width is set to the same value so that wrapping uses it.
		lblText.setWidth(loading.getWidth() * 2.5f);
		lblText.setAlignment(Align.center);
		tbContent.add(lblText).width(loading.getWidth() * 2.5f);
		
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

		// The button is registered as its own result object, so later checks compare by identity
		// against btnHome.
		button(btnHome, btnHome);
	}
	
	public void noOne()
	{
		lblText.setText("OOPS! NOBODY ONLINE?...");
	}
	
	public void match()
	{
		lblText.setText("WAITING FOR YOUR OPPONENT...");
	}
	
	@Override
	protected void beforeHided(Object object) {
		super.beforeHided(object);

		if(object == btnHome)
			onHome();
	}

    @Override
    protected boolean isInterstitialTrigger(Object object) {
        return object == btnHome;
    }

    /**
     * Does in code what a press of home does: passes btnHome to result() as a click would, then
     * hides the dialog.
     */
    public void home()
	{
		result(btnHome);
		hide();
	}
	
	@Override
	public float getPrefHeight() {
		return 400;
	}
	
	@Override
	public float getPrefWidth() {
		return 400;
	}
	
	@Override
	protected boolean isShowNative() {
		return true;
	}
	
	protected void onHome(){} 
}
