/*
 * Draws a size-by-size grid of cells: separator lines between cells, the block drawable in each
 * cell whose pattern value is 1, and an outer frame on top, all faded by the parent alpha.
 */
package com.milavia.quadris;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class PreviewBlock extends Actor {
	private final Drawable line, outer;
	private Color lineColor = new Color(0x27272799), outerColor = new Color(0x8DBBD1ff);

	private Drawable drawable;
	/**
	 * Kept by reference from setPattern; it must be at least size by size and is read as
	 * [column][row] from the bottom-left.
	 */
	private int[][] pattern;
	private final int size;
	private final float blockSize;
	private final static float spacing = 2f;

	public PreviewBlock(Skin skin, int size, float blockSize) {
		this.line = skin.getDrawable("line");
		this.outer = skin.getDrawable("outer");
		this.blockSize = blockSize;
		this.size = size;
		// The cells plus the gaps between them: size 4 with blockSize 40 gives 4*40 + 2*3 = 166.
		float totalSize = size * blockSize + spacing * (size - 1);
		setSize(totalSize, totalSize);
	}

	public void setPattern(int[][] pattern, Drawable block) {
		this.drawable = block;
		this.pattern = pattern;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Saved so the batch tint can be put back at the end and does not carry over to actors
		// drawn later.
		float c = batch.getPackedColor();

		batch.setColor(lineColor.r, lineColor.g, lineColor.b, lineColor.a * parentAlpha);
		float lineWidth = this.line.getMinWidth();
		float lineHeight = this.line.getMinHeight();
		float w = getWidth();
		float h = getHeight();
		float x = getX();
		float y = getY();

		// draw vertical
		for (int i = 1; i < size; i++) {
			// Each line is centred on i*(blockSize+spacing), where cell i starts; with blockSize
			// 40 the first line is centred at x+42.
			line.draw(batch, x + i * (blockSize + spacing) - lineWidth / 2f, y, lineWidth, h);
		}

		// draw horizontal
		for (int i = 1; i < size; i++) {
			line.draw(batch, x - lineWidth / 2f, y + i * (blockSize + spacing), w, lineHeight);
		}
		// White leaves the block drawable's own colours untinted; they fade with the parent alpha.
		batch.setColor(1, 1, 1, parentAlpha);

		// draw inside
		if (pattern != null && drawable != null) {
			for (int i = 0; i < size; i++)
				for (int j = 0; j < size; j++) {
					if (pattern[i][j] == 1) {
						drawable.draw(batch, x + i * (blockSize + spacing), y + j * (blockSize + spacing), blockSize, blockSize);
					}
				}

		}
		batch.setColor(outerColor.r, outerColor.g, outerColor.b, outerColor.a * parentAlpha);
		// draw outer lines
		outer.draw(batch, x, y, w, h);
		batch.setPackedColor(c);
	}

}
