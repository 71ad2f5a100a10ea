/*
 * Shared constants: protocol codes stored as bytes, the playing field size in cells, and the sizes
 * of the speclist and the special buffer.
 */
package com.elrelor;

public class Definitions {
    public static final byte PROT_ELRELOR = 0;               /**< the original elrelor protocol */
    public static final byte PROT_TETRIFAST = 1;              /**< TetriFast */
    public static final byte PROT_TSPEC = 2;                 /**< TSpec */
    public static final byte PROT_PLAYREC = 3;                /**< Playback */
    public static final byte SPECIAL_BUFFER_LENGTH = 18;
    public static final int FIELDWIDTH = 12;              /**< field width */
    public static final int FIELDHEIGHT = 22;             /**< field height */
    public static final int MAX_SPECLISTENTRIES = 50;
    /**
     * An entry's length equals the entry count, so arrays sized by both are square, 50 by 50.
     */
    public static final int MAX_SPECLENGTH = MAX_SPECLISTENTRIES;
}
