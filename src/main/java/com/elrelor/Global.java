package com.elrelor;

import com.badlogic.gdx.scenes.scene2d.Group;

public class Global extends Group {

    int NextBlockOrientation, BlockOrientation;
    int KeyDownPressed;
    int DroppedBlocks;

    byte NumberPlayersStart;         /**< Anzahl Spieler beim Start */
    byte NumberPlayersEnd;           /**< Anzahl Spieler am Ende */

    byte[][][] PlayingFields = new byte[6][Definitions.FIELDWIDTH][Definitions.FIELDHEIGHT];     /**< All playingfields, one per player */

    int[] PlayerLevels = new int[6];
    boolean[] PlayerPlaying = new boolean[6];         /**< False means that the player is out of the game */
    int MyPosition = 1;                 /**< the index of this player.*/

    byte[][] Speclist = new byte[Definitions.MAX_SPECLISTENTRIES][Definitions.MAX_SPECLENGTH];

    int SpecialsAdded;
    int BCurrent, BNext;           /**< Bloecke Jetzige, Drauffolgende */
    int BCurrentPosX, BCurrentPosY;
    int ActiveLevel;             /**< Level wo wir uns im Moment befinden  */
    int TotalLines;              /**< Lines seit Startlevel absolviert */
    boolean paused;
    byte protocol;             /**< Value: Definitions.PROT_... */

    byte[] SpecialBuffer = new byte[Definitions.SPECIAL_BUFFER_LENGTH + 1];


    public Global() {
        super();
    }
}
