package services;

import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntSet;
import com.milavia.blockbattle.BlockBattle;
import com.milavia.blockbattle.IAction;

/**
 * Stand-in for the platform's game services (leaderboards, achievements, automatch). Scores and
 * achievements are kept in memory and printed; automatch goes straight to the game server; there
 * is no asset key.
 */
public class GameServices implements IAction {
    private final IntIntMap boards = new IntIntMap();
    private final IntSet achievements = new IntSet();

    @Override
    public void beginAutomatch() {
        BlockBattle.getInstance().autoMatch(BlockBattle.ACTION_MATCH);
    }

    @Override
    public void unlockAchievementScore(int score) {
        achievements.add(score);
        System.out.println("game services: achievement for score " + score);
    }

    @Override
    public void submitScore(int id, int score) {
        if (!boards.containsKey(id) || score > boards.get(id, 0)) {
            boards.put(id, score);
        }
        System.out.println("game services: score " + score + " submitted to leaderboard " + id);
    }

    /**
     * A negative id shows every leaderboard.
     */
    @Override
    public void showLeaderBoard(int id) {
        System.out.println("game services: leaderboard " + (id < 0 ? "all" : String.valueOf(id)));
        for (IntIntMap.Entry entry : boards) {
            if (id < 0 || entry.key == id) {
                System.out.println("  board " + entry.key + ": best " + entry.value);
            }
        }
    }

    @Override
    public void showAchievements() {
        System.out.println("game services: achievements " + achievements);
    }

    @Override
    public String getKey() {
        return null;
    }
}
