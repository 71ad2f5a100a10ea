/*
 * Draws a BlockGroup built with the arguments 5, 5 and the given block size as a preview inside a
 * grid. Inner grid lines are drawn first, the superclass then draws its content, and the outer
 * frame goes on top. Each layer is tinted with its own color multiplied by the parent alpha.
 */
package com.dratanor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class PreviewBlock extends BlockGroup {
	private Color lineColor = new Color(39f / 255f, 39f / 255f, 39f / 255f, 1);
	private Color outerColor = new Color(141f / 255f, 187f / 255f, 209f / 255f, 1f);
	
	private Drawable outer;
	private Drawable line;
	
	public PreviewBlock(Drawable outer, Drawable line, float blockSize) 
	{
		super(5, 5, blockSize);		
		this.outer = outer;
		this.line = line;
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) 
	{
		float color = batch.getPackedColor();
		
		batch.setColor(lineColor.r, lineColor.g, lineColor.b, lineColor.a * parentAlpha);
		
		float lineWidth = line.getMinWidth();
		float lineHeight = line.getMinHeight();
		
		float width = getWidth();
		float height = getHeight();
		
		float x = getX();
		float y = getY();
		
		for(int i = 1; i < M; i++)
			line.draw(batch, x + i * blockSize - lineWidth / 2, y, lineWidth, height);
		
		for(int i = 1; i < N; i++)
			line.draw(batch, x, y + i * blockSize - lineHeight / 2, width, lineHeight);
		
		// The batch color is restored before the superclass draws, so the content is not tinted
		// with the line color.
		batch.setPackedColor(color);
		
		super.draw(batch, parentAlpha);
		
		batch.setColor(outerColor.r, outerColor.g, outerColor.b, outerColor.a * parentAlpha);
		outer.draw(batch, x, y, width, height);
		batch.setPackedColor(color);
	}
}
