/*
 * Scene2d actor that draws one texture region as a square cell, tinted by its own colour and faded
 * by the parent's alpha.
 */
package com.dratanor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class Block extends Actor {
    /**
     * Until a region is set, draw returns without drawing.
     */
    private TextureRegion region;
    public BlockStatus status = BlockStatus.None;
    public float size = 40;

    public void setBlockSize(float size) {
        this.size = size;
        this.setSize(size, size);
    }
    /**
     * Resets the actor's size to the size field, which defaults to 40.
     */
    public void setRegion(TextureRegion region) {
        this.region = region;
        this.setSize(size, size);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (region == null) return;

        // 基本画法
        float color = batch.getPackedColor();
        Color imageColor = getColor();
        batch.setColor(imageColor.r, imageColor.g, imageColor.b, imageColor.a * parentAlpha);
        batch.draw(region, getX(), getY(),
                getOriginX(), getOriginY(),
                getWidth(), getHeight(),
                getScaleX(), getScaleY(), getRotation());
        batch.setPackedColor(color);
    }
}
