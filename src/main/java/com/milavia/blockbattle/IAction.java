package com.milavia.blockbattle;

/**
 * Platform services the game asks for: game services (leaderboards, achievements, automatch) and
 * the asset key. Each platform start hands one to BlockBattle.setAction.
 */
public interface IAction {
    void beginAutomatch();

    void unlockAchievementScore(int score);

    void submitScore(int id, int score);

    void showLeaderBoard(int id);

    void showAchievements();

    String getKey();
}
