/*
 * Two cell states: Normal cells hold a shown block, None cells are empty.
 */
package com.dratanor;

public enum BlockStatus {
    None,
    Normal
}
