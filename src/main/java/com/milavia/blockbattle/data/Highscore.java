/*
 * One high-score entry made of a name and a score, stored as JSON fields. Missing fields load as
 * an empty name and 0.
 */
package com.milavia.blockbattle.data;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class Highscore implements Json.Serializable {
    public String name = "";
    public int score;

    @Override
    public void write(Json json) {
        json.writeValue("score", score);
        json.writeValue("name", name);
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        score = json.readValue("score", Integer.class, 0, jsonData);
        name = json.readValue("name", String.class, "", jsonData);
    }
}
