/*
 * Builds a welcome dialog that asks the player to accept the privacy policy, with an ACCEPT button
 * whose label is yellow and a PRIVACY POLICY button. On ACCEPT, result() records acceptance in the
 * game data. On PRIVACY POLICY, it opens the policy address from the remotely loaded ad
 * configuration and then cancels, so the player can still accept afterwards. Only the policy
 * button counts as an interstitial trigger.
 */
package com.dratanor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.milavia.blockbattle.BlockBattle;
import com.milavia.blockbattle.ads.AdConfig;

public class DialogPrivacy extends DialogCommon
{
    private TextButton btnPrivacy;
    private TextButton btnAccept;

    public DialogPrivacy(Skin skin)
    {
        super("WELCOME", skin);

        Table tbContent = getContentTable();

        Label lblText = new Label("HEY THERE! BEFORE STARTING YOUR ADVENTURE YOU HAVE TO ACCEPT OUR PRIVACY POLICY", skin);
        lblText.setAlignment(Align.center);
        lblText.setWrap(true);
        // A width of 480 on the label and its cell makes the text wrap inside the dialog, which is
        // 560 wide.
        lblText.setWidth(480);

        tbContent.add(lblText).width(480);

        btnPrivacy = new TextButton("PRIVACY POLICY", skin);
        btnAccept = new TextButton("ACCEPT", skin);

        btnAccept.getLabel().setColor(Color.YELLOW);

        // The registration order puts ACCEPT before PRIVACY POLICY in the button row.
        button(btnAccept, btnAccept);
        button(btnPrivacy, btnPrivacy);
    }

    @Override
    protected void result(Object object) {
        // The superclass result runs first for both buttons, before the acceptance flag is set or
        // the link is opened.
        super.result(object);
        if(object == btnAccept){
            BlockBattle.getInstance().getGameData().setPrivacyAccept(true);
        }
        else if(object == btnPrivacy){
            AdConfig adConfig = BlockBattle.getInstance().remoteConfig.getConfig(AdConfig.class);
            Gdx.net.openURI(adConfig.privacyPolicy);
            // In libGDX's Dialog, cancel() stops the dialog from hiding after this result, so the
            // dialog stays up after the browser opens.
            cancel();
        }
    }

    @Override
    protected boolean isInterstitialTrigger(Object object) {
        return object == btnPrivacy;
    }

    @Override
    public Dialog show(Stage stage)
    {
        pack();
        return super.show(stage);
    }

    @Override
    public float getPrefHeight() {
        return 300;
    }

    @Override
    public float getPrefWidth() {
        return 560;
    }

    protected void onPlay(){}
    protected void onHome(){}
}
