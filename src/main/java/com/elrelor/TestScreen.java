/*
 * Screen that loads the block regions from the skin in the asset manager, builds a Logic actor
 * with them, adds it, and passes key presses and releases on to it.
 */
package com.elrelor;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.milavia.blockbattle.screen.AbstractScreen;

public class TestScreen extends AbstractScreen {

    Logic logic;

    public TestScreen() {
        super();
        Skin skin = game.assetManager.get("data/graphics/block.json", Skin.class);
        Array<TextureAtlas.AtlasRegion> textureRegions = skin.getAtlas().findRegions("block");

        logic = new Logic(textureRegions);
        addActor(logic);

    }

    @Override
    public boolean keyDown(int keycode) {
        // Logic sees a key only when the base screen did not handle it, and true is returned
        // either way, so the event always counts as handled.
        if (!super.keyDown(keycode)) {
            logic.keyDown(keycode);
        }
        return true;
    }

    @Override
    public boolean keyUp(int keycode) {
        if(!super.keyUp(keycode))
        {
            logic.keyUp(keycode);
        }
        return true;
    }

}
