/*
 * Draws a vertical, display-only slider using the skin's default-vertical slider style: a
 * background, a filled bar below the value, and a knob centered on the top of that bar. The value
 * is clamped into min..max and starts at the midpoint. draw maps the value to a fill height and
 * stores the knob offset in knobPos. The actor has no input handling and sizes itself to the
 * background's minimum size.
 */
package com.dratanor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class MySlider extends Actor
{
    private Slider.SliderStyle style;
    private float min;
    private float max;
    private float value;

    /** Knob position relative to the slider's bottom edge. */
    public float knobPos;

    public MySlider(float min, float max, Skin skin)
    {
        style = skin.get("default-vertical", Slider.SliderStyle.class);

        this.min = min;
        this.max = max;
        value = (min+max)/2;

        setSize(style.background.getMinWidth(), style.background.getMinHeight());
    }
    
    public void setValue(float value)
    {
    	// With min 0 and max 100, setValue(150) stores 100, so the fill never leaves the track.
    	this.value = MathUtils.clamp(value, min, max);
    }

    @Override
    public void draw (Batch batch, float parentAlpha) {
        // The batch color is saved as a packed float and restored at the end, so the actor's tint
        // does not carry over to later draws.
        final float color = batch.getPackedColor();

        final Color color1 = getColor();
        final float x = getX();
        final float y = getY();
        final float width = getWidth();
        final float height = getHeight();

        batch.setColor(color1.r, color1.g, color1.b, color1.a * parentAlpha);
        Drawable bg = style.background, knob = style.knob, knobBefore = style.knobBefore;

        bg.draw(batch, x, y, width, height);

        // The usable track height leaves out the background's bottom and top padding and is then
        // scaled by the value's fraction. A height of 200 with padding of 10 and 10 gives 180, and
        // a value of 25 in 0..100 gives a fill of 45.
        float progress = height - bg.getBottomHeight() - bg.getTopHeight();
        progress = progress * (value - min) / (max - min);
        if (progress > 0) {
        	knobBefore.draw(batch, x + bg.getLeftWidth(), y + bg.getBottomHeight(), width - bg.getLeftWidth() - bg.getRightWidth(), progress);
        }

        // knobPos is only updated while drawing. With a bottom padding of 10, a fill of 45 and a
        // knob height of 20, it becomes 10 + 45 - 10 = 45.
        if (knob != null) knobPos = bg.getBottomHeight() + progress - knob.getMinHeight() / 2;
        if (knob != null) knob.draw(batch, x + width / 2 - knob.getMinWidth() / 2, y + knobPos, knob.getMinWidth(), knob.getMinHeight());

        batch.setPackedColor(color);
    }
}
