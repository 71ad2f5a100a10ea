/*
 * Builds a loading screen and switches to the menu once all game assets are loaded. The
 * constructor loads a small atlas synchronously to build a progress bar and a loading image. show
 * then queues the game's background, skin, particle effect, sounds and music on the asset manager.
 * Each frame, act moves the bar to the manager's progress and advances loading. When loading
 * completes, act initialises game data, disposes this screen and shows the menu screen.
 */
package com.milavia.blockbattle.screen;

import com.badlogic.gdx.assets.loaders.ParticleEffectLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.milavia.blockbattle.SoundManager;
import com.milavia.blockbattle.core.HudTime;

public class SplashScreen extends AbstractScreen {

    private Table tblTime;
    private HudTime hudTime;
    private Image loading;

    public SplashScreen() {
        game.assetManager.load("data/graphics/splash.atlas", TextureAtlas.class);
        // Blocks until the splash atlas is ready, since its regions are needed at once to build
        // the bar below.
        game.assetManager.finishLoading();

        TextureAtlas atlas = game.assetManager.get("data/graphics/splash.atlas");
        tblTime = new Table();
        tblTime.setBackground(new NinePatchDrawable(atlas.createPatch("bg_time")));
        hudTime = new HudTime(atlas.findRegion("bar_time"));
        tblTime.add(hudTime).size(hudTime.getWidth(), hudTime.getHeight());
        // Packing sizes the table to the bar plus its nine-patch background so layout can centre
        // it.
        tblTime.pack();
        loading = new Image(atlas.findRegion("loading"));
        addActor(loading);
        addActor(tblTime);
        // The bar starts empty and is refilled from asset progress in act.
        hudTime.setPercent(0);
        layout();
    }

    @Override
    protected void layout() {
        super.layout();
        layout(tblTime).center().layout();
        // The loading image goes beneath the bar table, centred horizontally, using the table's
        // position set on the line above.
        layout(loading).below(tblTime, -10).centerX().layout();
    }

    @Override
    public void show() {
        super.show();
        TextureLoader.TextureParameter textureParameter = new TextureLoader.TextureParameter();
        // Linear filtering on both axes smooths the background when it is scaled.
        textureParameter.minFilter = Texture.TextureFilter.Linear;
        textureParameter.magFilter = Texture.TextureFilter.Linear;
        game.assetManager.load("data/graphics/background.jpg", Texture.class, textureParameter);
        game.assetManager.load("data/graphics/block.json", Skin.class);

        ParticleEffectLoader.ParticleEffectParameter particleParameter = new ParticleEffectLoader.ParticleEffectParameter();
        // The particle effect's images are looked up in the block atlas rather than in separate
        // files.
        particleParameter.atlasFile = "data/graphics/block.atlas";
        game.assetManager.load("data/graphics/star.p", ParticleEffect.class, particleParameter);

        // Every sound and music path declared in the SoundManager enums is queued, so later
        // lookups by those paths find loaded assets.
        for (SoundManager.GameSound gameSound : SoundManager.GameSound.values()) {
            game.assetManager.load(gameSound.path, Sound.class);
        }

        for (SoundManager.GameMusic gameMusic : SoundManager.GameMusic.values()) {
            game.assetManager.load(gameMusic.path, Music.class);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Progress is read before update runs, so the bar shows the fraction reached by the
        // previous step.
        float progress = game.assetManager.getProgress();
        hudTime.setPercent(progress);

        // update loads another slice of the queue and returns true only once everything queued is
        // loaded; the screen then hands over to the menu exactly once, after freeing itself.
        if (game.assetManager.update()) {
            game.initData();
            dispose();
            show(MenuScreen.class);
        }
    }
}
