package com.elrelor;

public class GameStat {   //Spielstatistiken
    int NumberLines;     /**< Anzahl der Abgeraeumten Lines */
    int NumberTetris;    /**< Anzahl der Tetris */
    int NumberBlocks;    /**< Anzahl der gelegten Steine */

    int GamesPlayed;     /**< Anzahl Spiele gespielt */
    int Won;             /**< Anzahl Spiele gewonnen */
    int SecondsPlayed;   /**< gesamte Spielzeit in sekunden*/
    int LinesAdded;
    float bpm;
    int specials_spawned[] = new int[9];
    int specials_collected[] = new int[9];
    int specials_used[] = new int[9];
    int specials_rcvd[] = new int[9];
    int[] Blocks = new int[7]; /**< welcher block wie oft gespielt wurde */
    int[] BFreq = new int[7];
    int[] SFreq = new int[9];
}
