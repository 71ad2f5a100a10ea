package com.milavia.blockbattle;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * A click listener that plays the button sound; subclasses call super.clicked first.
 */
public class SoundClickListener extends ClickListener {
    @Override
    public void clicked(InputEvent event, float x, float y) {
        BlockBattle.getInstance().soundManager.play(SoundManager.GameSound.Button);
    }
}
