/*
 * Holds game settings such as level pacing, start level, initial height, and block and special
 * frequencies, with defaults filled in by the constructor.
 */
package com.elrelor;

public class GameData {
    int LevelAmount;           /**< Levelstufenanzahl*/
    int StartLevel;
    int AverageLevel;
    int InitialHeight;
    int[] BFreq = new int[7];     /**< block frequenzy */
    int[] SFreq = new int[9];     /**< special freqenzy */

    int LinesForLevel;         /**< Lines needed for Levelup */
    int LinesForSpecial;       /**< Lines => Special*/
    boolean Classic;
    int SpecialCap;
    int SpecialMult;
    boolean Fast;

    public GameData() {
        int i;
        for (i = 0; i < 7; i++) BFreq[i] = 14;
        BFreq[0] = 15;
        BFreq[1] = 15;
        // The block shares start as 15, 15 and five 14s, which sum to 100, so the loop leaves
        // BFreq as 15, 30, 44, 58, 72, 86, 100.
        int t = 100;
        int n = 100;
        /* turn the frequencies into cumulative thresholds counting down from 100 */
        for (i = 6; i >= 0; i--) {
            t -= BFreq[i];
            BFreq[i] += t;
        }

        // The special shares are 12 plus eight 11s, which also sum to 100, giving SFreq 12, 23,
        // 34, 45, 56, 67, 78, 89, 100.
        for (i = 0; i < 9; i++) SFreq[i] = 11;
        SFreq[0] = 12;
        for (i = 8; i >= 0; i--) {
            n -= SFreq[i];
            SFreq[i] += n;
        }
        LinesForLevel = 2;
        LevelAmount = 1;
        LinesForSpecial = 1;
        SpecialMult = 1;
    }
}
