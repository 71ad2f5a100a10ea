/*
 * Base for game screens that are both a scene2d Stage and a libGDX Screen, sharing the game's
 * sprite batch and, unless one is passed in, its viewport. It records the stage size at
 * construction. After each resize updates the viewport, it calls the layout hook only if the width
 * or height actually changed. render clears with a configurable color, then acts and draws. show
 * makes the stage the input processor, catches the back key and shows the ad banner. Navigation,
 * screen lookup and disposal are delegated to the game's screen manager.
 */
package com.milavia.blockbattle.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.milavia.blockbattle.BlockBattle;

import java.nio.ByteBuffer;

public abstract class AbstractScreen extends Stage implements Screen {

	/**
	 * Last seen stage size. The constructors overwrite the -1 values, so the first resize calls
	 * layout only if the size differs from the one at construction.
	 */
	private float width = -1;
	private float height = -1;
	/**
	 * Defaults to opaque black.
	 */
	private float clearR = 0, clearG = 0, clearB = 0, clearA = 1;

	protected BlockBattle game;

	public AbstractScreen() {
		super(BlockBattle.getInstance().viewport, BlockBattle.getInstance().batch);
		this.game = BlockBattle.getInstance();

		this.width = getWidth();
		this.height = getHeight();
	}

	public AbstractScreen(Viewport viewport) {
		super(viewport, BlockBattle.getInstance().batch);
		this.game = BlockBattle.getInstance();

		this.width = getWidth();
		this.height = getHeight();
	}

	/**
	 * Subclass hook, called from checkLayout only when the stage size has changed.
	 */
	protected void layout() {}

	private void checkLayout() {
		if (getWidth() != width || getHeight() != height) {
			width = getWidth();
			height = getHeight();
			layout();
		}
	}

	protected void onBackKeyPress() {
		game.screenManager.back();
	}

	@Override
	public boolean keyDown(int keyCode) {
		// Actors get the key first through Stage.keyDown; only keys they leave unhandled trigger
		// back navigation or a screenshot.
		boolean result = super.keyDown(keyCode);
		if (!result) {
			// F1 and Escape also act as "back", I saves a screenshot
			if (keyCode == Keys.BACK || keyCode == Keys.F1 || keyCode == Keys.ESCAPE) {
				onBackKeyPress();
				result = true;

			} else if (keyCode == Keys.I) {
				// The screenshot branch leaves result false, so the key still counts as unhandled
				// to the caller.
				takeScreenShot(Gdx.files.external("tetrisscr/ipad/" + System.currentTimeMillis() + ".png"));

			}
		}
		return result;
	}

	/**
	 * Returns this so that a screen can be created and colored in one chained expression.
	 */
	public AbstractScreen setClearColor(float r, float g, float b, float a) {
		clearR = r;
		clearG = g;
		clearB = b;
		clearA = a;
		return this;
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(clearR, clearG, clearB, clearA);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		act(delta);
		draw();
	}

	@Override
	public void resize(int width, int height) {
		// Passing true centers the camera on the new world size.
		this.getViewport().update(width, height, true);
		// Must run after the viewport update, because getWidth and getHeight report the viewport's
		// world size.
		checkLayout();
	}

	@Override
	public void show() {
		Gdx.input.setCatchBackKey(true);
		Gdx.input.setInputProcessor(this);

		game.adsManager.showBanner(true);
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		// Passes the concrete subclass rather than the instance to the screen manager.
		game.screenManager.dispose(this.getClass());
	}

	public boolean isActive() {
		return game.getScreen() == this;
	}

	public void takeScreenShot(FileHandle out) {
		try {
			// Draws once into a 640x960 off-screen buffer, which is disposed before the capture
			// below.
			FrameBuffer fbo = new FrameBuffer(Pixmap.Format.RGBA8888, 640, 960, false);
			fbo.begin();
			draw();
			fbo.end();
			fbo.dispose();

			out.parent().mkdirs();
			// Captures the whole window, with rows flipped to top-first order since yDown is
			// false.
			Pixmap pixmap = getScreenshot(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), false);
			PixmapIO.writePNG(out, pixmap);
			pixmap.dispose();
		} catch (Exception e) {
		}
	}

	/**
	 * Captures the central w*zoom by h*zoom region after setting the camera zoom to w/vw, so the
	 * whole view shrinks into that region. For example, a 1000x800 window with zoom 0.5 gives
	 * vw=500, vh=400 and cam.zoom=2, and the capture starts at (250,200).
	 */
	public void takeScreenShot(FileHandle out, float zoom) {
		try {

			OrthographicCamera cam = (OrthographicCamera) this.getViewport().getCamera();
			out.parent().mkdirs();

			int w = Gdx.graphics.getWidth();
			int h = Gdx.graphics.getHeight();

			int vw = (int) (w * zoom);
			int vh = (int) (h * zoom);

			float oldZoom = cam.zoom;

			cam.zoom = 1f * w / vw;
			cam.update();

			// The finally block restores the previous camera zoom even if rendering or writing
			// throws.
			try {
				this.render(Gdx.graphics.getDeltaTime());

				Pixmap pixmap = getScreenshot((w - vw) / 2, (h - vh) / 2, vw, vh, false);
				PixmapIO.writePNG(out, pixmap);
				pixmap.dispose();
			} finally {
				cam.zoom = oldZoom;
				cam.update();
			}
		} catch (Exception e) {
		}
	}

	private static Pixmap getScreenshot(int x, int y, int w, int h, boolean yDown) {
		// OpenGL returns framebuffer rows bottom row first. When yDown is false, the rows are
		// reversed into a temporary array and written back.
		final Pixmap pixmap = ScreenUtils.getFrameBufferPixmap(x, y, w, h);

		if (!yDown) {
			// Flip the pixmap upside down
			ByteBuffer pixels = pixmap.getPixels();
			// Four bytes per pixel, matching the RGBA8888 pixmap that ScreenUtils returns.
			int numBytes = w * h * 4;
			byte[] lines = new byte[numBytes];
			int numBytesPerLine = w * 4;
			for (int i = 0; i < h; i++) {
				// Output row i comes from source row h-i-1; with h=3, row 0 is read from source
				// row 2.
				pixels.position((h - i - 1) * numBytesPerLine);
				pixels.get(lines, i * numBytesPerLine, numBytesPerLine);
			}
			// clear resets the position to 0, so put overwrites the pixels from the start.
			pixels.clear();
			pixels.put(lines);
		}

		return pixmap;
	}

	public <T extends AbstractScreen> T show(Class<T> type) {
		return game.screenManager.show(type);
	}

	public <T extends AbstractScreen> T getScreen(Class<T> type) {
		return game.screenManager.getScreen(type);
	}

	public LayoutBuilder layout(Actor actor) {
		return LayoutBuilder.create(actor, this);
	}
}
