/*
 * Holds the fixed store page addresses for iOS and Android. BlockBattle.rate() opens one of the
 * two *_LINK values depending on the running platform.
 */
package com.milavia.blockbattle;

public class Constants {
    public static final String IOS_LINK = "https://itunes.apple.com/us/app/brick-classic-legend/id1077597654?ls=1&mt=8";
    public static final String ANDROID_LINK = "https://play.google.com/store/apps/details?id=block.battle";
    public static final String IOS_MORE = "https://itunes.apple.com/us/app/block-battle-classic/id1029466036?ls=1&mt=8";
    public static final String ANDROID_MORE = "https://play.google.com/store/apps/developer?id=ExampleStudio";
}
