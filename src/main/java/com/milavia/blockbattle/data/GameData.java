/*
 * Holds the game's persistent settings and records (sound and music flags, two saved games, high
 * scores and best results) and announces setter changes through ChangeEntry. The PROPERTY_ strings
 * serve both as the names listeners subscribe to and as the JSON keys used by write and read.
 * Renaming one therefore changes the stored format, and older stored values for that field fall
 * back to defaults. read assigns fields directly, so loading fires no listeners; only the setters
 * do.
 */
package com.milavia.blockbattle.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class GameData extends ChangeEntry<GameData> {
    public static String PROPERTY_HIGHSCORE = "highScores";
    public static String PROPERTY_SOUND_ON = "soundOn";
    public static String PROPERTY_SAVE_GAME = "saveGame";
    public static String PROPERTY_SAVE_GAME2 = "saveGame2";
    public static String PROPERTY_MUSIC_ON = "musicOn";
    public static String PROPERTY_CHAIN_GRAVITY = "chainGravity";
    public static String PROPERTY_CLASSIC_ICON = "classicIcon";
    public static String PROPERTY_CLASSIC_SCORE = "classicScore";
    public static String PROPERTY_BEST_CPU_TIME = "cpuTime";
    public static String PROPERTY_BEST_US = "bestUs";

    /**
     * Stays null until read or setHighscores assigns it.
     */
    private Array<Highscore> highScores;
    /**
     * Public, so direct assignment notifies nobody; setPrivacyAccept is the path that notifies.
     */
    public boolean privacyAccept = false;

    private boolean soundOn = true;      // default value
    public boolean getSoundOn() {
        return soundOn;
    }
    public void setSoundOn(boolean soundOn) {
        // Equal values return early, so listeners hear only real changes and never see equal old
        // and new values.
        if (this.soundOn == soundOn) {
            return;
        }
        boolean oldValue = this.soundOn;
        this.soundOn = soundOn;
        onPropertyChanged(PROPERTY_SOUND_ON, oldValue, this.soundOn);
    }

    private GameSave savedGame = new GameSave();
    public GameSave getSavedGame() {
        return savedGame;
    }
    /**
     * Unlike the boolean and int setters, this one notifies on every call, even when the same
     * object is set again. setSavedGame2, setHighscores and setPrivacyAccept behave the same way.
     */
    public void setSavedGame(GameSave savedGame) {
        this.savedGame = savedGame;
        onPropertyChanged(PROPERTY_SAVE_GAME, savedGame, this.savedGame);
    }

    private GameSave savedGame2 = new GameSave();
    public GameSave getSavedGame2() {
        return savedGame2;
    }
    public void setSavedGame2(GameSave savedGame) {
        this.savedGame2 = savedGame;
        onPropertyChanged(PROPERTY_SAVE_GAME2, savedGame, this.savedGame2);
    }

    private boolean musicOn = true;
    public boolean getMusicOn() {
        return musicOn;
    }
    public void setMusicOn(boolean musicOn) {
        if (this.musicOn == musicOn) {
            return;
        }
        boolean oldValue = this.musicOn;
        this.musicOn = musicOn;
        onPropertyChanged(PROPERTY_MUSIC_ON, oldValue, this.musicOn);
    }

    /**
     * Off by default, unlike sound, music and classicIcon, which start on; read uses the same
     * defaults.
     */
    private boolean chainGravity = false;
    public boolean getChainGravity() {
        return chainGravity;
    }
    public void setChainGravity(boolean chainGravity) {
        if (this.chainGravity == chainGravity) {
            return;
        }
        boolean oldValue = this.chainGravity;
        this.chainGravity = chainGravity;
        onPropertyChanged(PROPERTY_CHAIN_GRAVITY, oldValue, this.chainGravity);
    }

    private boolean classicIcon = true;
    public boolean isClassicIcon() {
        return classicIcon;
    }
    public void setClassicIcon(boolean classicIcon) {
        if (this.classicIcon == classicIcon) {
            return;
        }
        boolean oldValue = this.classicIcon;
        this.classicIcon = classicIcon;
        onPropertyChanged(PROPERTY_CLASSIC_ICON, oldValue, this.classicIcon);
    }

    private int classicScore = 0;
    public int getClassicScore() {
        return classicScore;
    }
    public void setClassicScore(int classicScore) {
        if (this.classicScore == classicScore) {
            return;
        }
        int oldValue = this.classicScore;
        this.classicScore = classicScore;
        onPropertyChanged(PROPERTY_CLASSIC_SCORE, oldValue, this.classicScore);
    }

    private int bestCpuTime = 0;
    public int getBestCpuTime() {
        return bestCpuTime;
    }
    public void setBestCpuTime(int bestCpuTime) {
        if (this.bestCpuTime == bestCpuTime) {
            return;
        }
        int oldValue = this.bestCpuTime;
        this.bestCpuTime = bestCpuTime;
        onPropertyChanged(PROPERTY_BEST_CPU_TIME, oldValue, this.bestCpuTime);
    }

    /**
     * Returns the live Array, as getSavedGame returns the live save. Changes made through either
     * reference notify nobody; only the setters do.
     */
    public Array<Highscore>  getHighscores() { return highScores; }
    public void setHighscores(final Array<Highscore> highScores) {
        this.highScores = highScores;
        onPropertyChanged(PROPERTY_HIGHSCORE, highScores, this.highScores);
    }


    private int bestUs = 0;
    public int getBestUs() {
        return bestUs;
    }
    public void setBestUs(int bestUs) {
        if (this.bestUs == bestUs) {
            return;
        }

        int oldValue = this.bestUs;
        this.bestUs = bestUs;
        onPropertyChanged(PROPERTY_BEST_US, oldValue, this.bestUs);
    }

    public void setPrivacyAccept (final boolean value) {
        privacyAccept = value;
        // The literal privacyAccept name matches the key used in write and read but has no
        // PROPERTY_ constant.
        onPropertyChanged("privacyAccept", value, privacyAccept);
    }

    @Override
    public void write(Json json) {
        json.writeValue(PROPERTY_SOUND_ON, soundOn);
        json.writeValue(PROPERTY_CHAIN_GRAVITY, chainGravity);
        json.writeValue(PROPERTY_MUSIC_ON, musicOn);
        json.writeValue(PROPERTY_CLASSIC_ICON, classicIcon);
        json.writeValue(PROPERTY_SAVE_GAME, savedGame);
        json.writeValue(PROPERTY_SAVE_GAME2, savedGame2);
        // Array and Highscore are given as the known types here, and read passes the same pair, so
        // the two must change together.
        json.writeValue(PROPERTY_HIGHSCORE, highScores, Array.class, Highscore.class);
        json.writeValue(PROPERTY_CLASSIC_SCORE, classicScore);
        json.writeValue(PROPERTY_BEST_CPU_TIME, bestCpuTime);
        json.writeValue(PROPERTY_BEST_US, bestUs);
        json.writeValue("privacyAccept", privacyAccept);
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // Defaults mirror the field initializers, except that missing high scores become an empty
        // Array instead of null. A missing save slot becomes a fresh GameSave.
        soundOn = json.readValue(PROPERTY_SOUND_ON, boolean.class, true, jsonData);
        chainGravity = json.readValue(PROPERTY_CHAIN_GRAVITY, boolean.class, false, jsonData);
        musicOn = json.readValue(PROPERTY_MUSIC_ON, boolean.class, true, jsonData);
        classicIcon = json.readValue(PROPERTY_CLASSIC_ICON, Boolean.class, true, jsonData);
        savedGame = json.readValue(PROPERTY_SAVE_GAME, GameSave.class, new GameSave(), jsonData);
        savedGame2 = json.readValue(PROPERTY_SAVE_GAME2, GameSave.class, new GameSave(), jsonData);
        highScores = json.readValue(PROPERTY_HIGHSCORE, Array.class, Highscore.class, new Array<Highscore>(), jsonData);
        classicScore = json.readValue(PROPERTY_CLASSIC_SCORE, int.class, 0, jsonData);
        bestCpuTime = json.readValue(PROPERTY_BEST_CPU_TIME, int.class, 0, jsonData);
        bestUs = json.readValue(PROPERTY_BEST_US, int.class, 0, jsonData);
        privacyAccept = json.readValue("privacyAccept", boolean.class, false, jsonData);
    }
}
