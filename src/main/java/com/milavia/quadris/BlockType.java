/*
 * Defines seven piece shapes as enum constants; each clears a square int grid through the shared
 * init, which also picks a random quarter-turn count, and then sets its four cells, after which
 * applyRotation turns the grid that many times.
 */
package com.milavia.quadris;

import com.badlogic.gdx.math.MathUtils;

public enum BlockType {

	I(0) {
		public void init(int[][] pattern, int w, int h) {
			super.init(pattern, w, h);
			pattern[0][1] = pattern[1][1] = pattern[2][1] = pattern[3][1] = 1;
		}
	},
	L2(1) {
		public void init(int[][] pattern, int w, int h) {
			super.init(pattern, w, h);
			pattern[0][1] = pattern[0][2] = pattern[1][1] = pattern[2][1] = 1;
		}
	},
	Z2(7) {
		public void init(int[][] pattern, int w, int h) {
			super.init(pattern, w, h);
			pattern[1][1] = pattern[1][2] = pattern[2][2] = pattern[0][1] = 1;
		}
	},
	T(3) {
		public void init(int[][] pattern, int w, int h) {
			super.init(pattern, w, h);
			pattern[1][1] = pattern[1][2] = pattern[2][1] = pattern[0][1] = 1;
		}
	},
	L1(4) {
		public void init(int[][] pattern, int w, int h) {
			super.init(pattern, w, h);
			pattern[2][1] = pattern[2][2] = pattern[1][1] = pattern[0][1] = 1;
		}
	},
	Z1(5) {
		public void init(int[][] pattern, int w, int h) {
			super.init(pattern, w, h);
			pattern[0][2] = pattern[1][1] = pattern[1][2] = pattern[2][1] = 1;
		}
	},
	O(6) {
		public void init(int[][] pattern, int w, int h) {
			super.init(pattern, w, h);
			pattern[0][0] = pattern[1][0] = pattern[0][1] = pattern[1][1] = 1;
		}
		// O keeps its cells where init put them; rotate does nothing for it.
		public void rotate(int[][] pattern, int[][] rotatedPattern, int w, int h) {
		};
	};

	/**
	 * rotation lives on the shared enum constant, so applyRotation uses whatever the latest init
	 * of that type picked.
	 */
	public int index, rotation;

	BlockType(int index) {
		this.index = index;
	}

	public void init(int[][] pattern, int w, int h) {
		// 1 to 4 inclusive; 4 quarter turns bring the shape back to where init left it.
		rotation = MathUtils.random(1, 4);
		for (int i = 0; i < w; i++)
			for (int j = 0; j < h; j++) {
				pattern[i][j] = 0;
			}
	}

	public void rotate(int[][] pattern, int[][] rotatedPattern, int w, int h) {
		for (int i = 0; i < w; i++) {
			for (int j = 0; j < h; j++) {
				rotatedPattern[i][j] = pattern[w - 1 - j][i];
			}
		}
		for (int i = 0; i < w; i++) {
			for (int j = 0; j < h; j++) {
				pattern[i][j] = rotatedPattern[i][j];
			}
		}
	}

	public void applyRotation(int[][] pattern, int w, int h) {
		int[][] temp = new int[w][h];
		for (int i = 0; i < rotation; i++) {
			rotate(pattern, temp, w, h);
		}
	}
}
