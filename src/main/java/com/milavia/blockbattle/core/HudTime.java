/*
 * Scene2d actor that draws part of a texture region as a fill bar. setPercent crops a copy of the
 * region to a fraction of its width, and draw renders that copy tinted by the actor's color, then
 * restores the batch color. The actor's size stays at the full region size.
 */
package com.milavia.blockbattle.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class HudTime extends Actor {
    private TextureRegion region;
    private TextureRegion current;

    public HudTime (TextureRegion region) {
        this.region = region;
        current = new TextureRegion(region);

        setSize(Math.abs(region.getRegionWidth()), Math.abs(region.getRegionHeight()));
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        float color = batch.getPackedColor();
        Color c1 = getColor();
        batch.setColor(c1.r, c1.g, c1.b, c1.a * parentAlpha);
        batch.draw(current,
                getX(), getY(), getOriginX(), getOriginY(),
                Math.abs(current.getRegionWidth()),
                Math.abs(current.getRegionHeight()),
                getScaleX(), getScaleY(), getRotation());
        batch.setPackedColor(color);
    }

    public void setPercent (float percent) {
        percent = MathUtils.clamp(percent, 0, 1);
        
        // The slice keeps the region's left edge and full height. For example, width 200 and
        // percent 0.37 gives (int)74.0 = 74 pixels, and 1.5 clamps to 1, giving 200.
        current.setRegion(region, 0, 0, 
                (int)(percent * Math.abs(region.getRegionWidth())),
                Math.abs(region.getRegionHeight()));
    }
}
