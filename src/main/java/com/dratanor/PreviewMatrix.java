/*
 * Renders an M by N grid of atlas regions inside a lined, framed box. Each cell holds an index
 * into regions, and any negative value means the cell is empty. The constructor starts every cell
 * at -1, and setMatrix overwrites all cells from a 2D array or a flat byte array. Cell sizes are
 * the actor's size divided by M and N, so the grid stretches to fit. Lines are drawn first, then
 * the cell regions, then the outer frame on top.
 */
package com.dratanor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;

public class PreviewMatrix extends Actor {
	private Color lineColor = new Color(39f / 255f, 39f / 255f, 39f / 255f, 1);
	private Color outerColor = new Color(141f / 255f, 187f / 255f, 209f / 255f, 1f);
	
	private Drawable outer;
	private Drawable line;
	private Array<TextureAtlas.AtlasRegion> regions;
	
	public int M;
	public int N;

	/**
	 * Indexed as matrix[column][row]: the first index runs along x over M columns, and the second
	 * runs along y over N rows.
	 */
	private int[][] matrix;

	public PreviewMatrix(Array<TextureAtlas.AtlasRegion> regions, Drawable outer, Drawable line, int M, int N) {
		this.M = M;
		this.N = N;
		this.matrix = new int[M][N];
		
		this.outer = outer;
		this.line = line;
		this.regions = regions;
		
		for(int i = 0; i < M; i++)
			for(int j = 0; j < N; j++)
				matrix[i][j] = -1;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		float color = batch.getPackedColor();

		batch.setColor(lineColor.r, lineColor.g, lineColor.b, lineColor.a * parentAlpha);

		float lineWidth = line.getMinWidth();
		float lineHeight = line.getMinHeight();

		float width = getWidth();
		float height = getHeight();

		float x = getX();
		float y = getY();

		// With a width of 100 and M of 5, each column is 20 wide, and cell (2, 1) is drawn at x +
		// 40, y + blockHeight.
		float blockWidth = width / M;
		float blockHeight = height / N;

		for (int i = 1; i < M; i++)
			line.draw(batch, x + i * blockWidth - lineWidth / 2, y, lineWidth, height);

		for (int i = 1; i < N; i++)
			line.draw(batch, x, y + i * blockHeight - lineHeight / 2, width, lineHeight);

		// White leaves the region textures untinted; they fade with the parent alpha.
		batch.setColor(1, 1, 1, parentAlpha);

		// Cells with a negative index are skipped, which leaves the background and lines visible
		// there.
		for (int i = 0; i < M; i++)
			for (int j = 0; j < N; j++)
				if (matrix[i][j] >= 0)
					batch.draw(regions.get(matrix[i][j]), x + i * blockWidth, y + j * blockHeight,
							blockWidth, blockHeight);

		batch.setColor(outerColor.r, outerColor.g, outerColor.b, outerColor.a * parentAlpha);
		outer.draw(batch, x, y, width, height);
		batch.setPackedColor(color);
	}
	
	/**
	 * Copies the values cell by cell, so the caller's array is not kept. The array must be at
	 * least M by N.
	 */
	public void setMatrix(int[][] array) {
		for (int i = 0; i < M; i++)
			for (int j = 0; j < N; j++)
					matrix[i][j] = array[i][j];
	}
	
	/**
	 * The flat layout stores rows of M bytes one after another. With M of 4 and an offset of 10,
	 * cell (1, 2) reads byte 10 + 1 + 8 = 19. A byte of -1 gives an empty cell.
	 */
	public void setMatrix(byte[] array, int offset) {
		for (int i = 0; i < M; i++)
			for (int j = 0; j < N; j++)
					matrix[i][j] = array[offset + i + j * M];
	}
}
