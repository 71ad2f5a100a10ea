/*
 * Wraps a two-dimensional byte grid, storing the given array itself rather than a copy.
 */
package com.elrelor;

public class Block
{
	public byte[][] blocks;

    public Block(byte[][] blocks) {
        this.blocks = blocks;
    }
}
