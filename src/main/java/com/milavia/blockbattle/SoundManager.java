/*
 * Plays sounds and music fetched from the game's asset manager by path, checking the game data's
 * sound and music settings at each play. Two listeners on those settings react to later changes:
 * the music one starts or stops the last track passed to play, and the sound one acts only when
 * sound turns off.
 */
package com.milavia.blockbattle;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.milavia.blockbattle.data.ChangeEntry;
import com.milavia.blockbattle.data.GameData;

/**
 * Plays the loaded sounds and music while their settings are on. Music follows the music setting
 * while it plays, and turning sound off stops the sounds that are playing.
 */
public class SoundManager {

    /**
     * Each path is the key the asset must be loaded under before play fetches it.
     */
    public enum GameSound {
        Button("data/sounds/button.wav"),
        Win("data/sounds/win.wav"),
        Eat("data/sounds/eat.wav"),
        LevelPass("data/sounds/levelpass.wav"),
        Place("data/sounds/place.wav");

        public final String path;

        GameSound(String path) {
            this.path = path;
        }
    }

    public enum GameMusic {
        Theme("data/music/theme.wav");

        public final String path;

        GameMusic(String path) {
            this.path = path;
        }
    }

    private final BlockBattle game;
    private Music music;

    public SoundManager(BlockBattle game) {
        this.game = game;
        GameData data = game.getGameData();
        data.addOnPropertyChangedListener(GameData.PROPERTY_MUSIC_ON, new ChangeEntry.OnPropertyChanged<GameData, Boolean>() {
            @Override
            public void onPropertyChanged(GameData sender, String propertyName, Boolean oldValue, Boolean newValue) {
                // No track has been played yet, so there is nothing to start or stop.
                if (music == null) {
                    return;
                }
                if (newValue) {
                    music.play();
                } else {
                    music.stop();
                }
            }
        });
        data.addOnPropertyChangedListener(GameData.PROPERTY_SOUND_ON, new ChangeEntry.OnPropertyChanged<GameData, Boolean>() {
            @Override
            public void onPropertyChanged(GameData sender, String propertyName, Boolean oldValue, Boolean newValue) {
                if (!newValue) {
                    for (GameSound gameSound : GameSound.values()) {
                        // Unloaded sounds are skipped, since fetching them from the asset manager
                        // would throw.
                        if (game.assetManager.isLoaded(gameSound.path)) {
                            game.assetManager.get(gameSound.path, Sound.class).stop();
                        }
                    }
                }
            }
        });
    }

    public void play(GameSound gameSound) {
        if (game.getGameData().getSoundOn()) {
            game.assetManager.get(gameSound.path, Sound.class).play();
        }
    }

    public void play(GameMusic gameMusic, boolean loop) {
        // The track is kept even when music is off, so turning the setting on later starts it;
        // looping is set before play.
        music = game.assetManager.get(gameMusic.path, Music.class);
        music.setLooping(loop);
        if (game.getGameData().getMusicOn()) {
            music.play();
        }
    }
}
