/*
 * Serializable snapshot of a game in progress: counters such as score, level and combo, plus the
 * workingBlocks array and a list of BlockData. All of these are written and read as JSON fields of
 * the same names.
 */
package com.milavia.blockbattle.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class GameSave implements Json.Serializable {
    public int eatRows = 0, score = 0, level = 0, combo = 0;
    /**
     * workingBlocks and blocks stay null on a new instance until read runs or the caller fills
     * them.
     */
    public int active = 0, workingBlocks[];
    public Array<BlockData> blocks;
    @Override
    public void write(Json json) {
        json.writeValue("eatRows", eatRows);
        json.writeValue("score", score);
        json.writeValue("level", level);
        json.writeValue("combo", combo);
        json.writeValue("active", active);
        json.writeValue("workingBlocks", workingBlocks);
        json.writeValue("blocks", blocks, Array.class, BlockData.class);
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        eatRows = json.readValue("eatRows", Integer.class, 0, jsonData);
        score = json.readValue("score", Integer.class, 0, jsonData);
        active = json.readValue("active", Integer.class, 0, jsonData);
        level = json.readValue("level", Integer.class, 0, jsonData);
        // Missing arrays load as empty rather than null. Fields are looked up by key, so read
        // order need not match write order.
        workingBlocks = json.readValue("workingBlocks", int[].class, int.class, new int[]{}, jsonData);
        combo = json.readValue("combo", Integer.class, 0, jsonData);
        blocks = json.readValue("blocks", Array.class, BlockData.class, new Array<>(), jsonData);
    }
}
