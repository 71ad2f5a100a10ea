/*
 * Serializable placement of one block: position, type and a cell matrix, written and read as JSON
 * fields of the same names.
 */
package com.milavia.blockbattle.data;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dratanor.BlockType;

public class BlockData implements Json.Serializable {
    public static final int M = 5;

    public int x;
    public int y;
    public BlockType type;
    public int[][] matrix;

    @Override
    public void write(Json json) {
        json.writeValue("x", x);
        json.writeValue("y", y);
        json.writeValue("type", type);
        json.writeValue("matrix", matrix);
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        x = json.readValue("x", Integer.class, 0, jsonData);
        y = json.readValue("y", Integer.class, 0, jsonData);
        type = json.readValue("type", BlockType.class, BlockType.O, jsonData);

        // A missing matrix becomes an M-by-M grid of zeros, here 5 by 5. Missing x and y become 0,
        // and a missing type becomes O.
        int[][] matrixDefaultValue = new int[M][M];
        matrix = json.readValue("matrix", int[][].class, matrixDefaultValue, jsonData);
    }
}
