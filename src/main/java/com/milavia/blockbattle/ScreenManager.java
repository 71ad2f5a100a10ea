package com.milavia.blockbattle;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.milavia.blockbattle.screen.AbstractScreen;

/**
 * Creates each screen once and keeps the screens that were left, so back() returns to them in
 * turn. Back from the first screen leaves the game.
 */
public class ScreenManager {
    private final BlockBattle game;
    private final ObjectMap<Class<? extends AbstractScreen>, AbstractScreen> screens = new ObjectMap<>();
    private final Array<AbstractScreen> history = new Array<>();

    public ScreenManager(BlockBattle game) {
        this.game = game;
    }

    public <T extends AbstractScreen> T getScreen(Class<T> type) {
        AbstractScreen screen = screens.get(type);
        if (screen == null) {
            try {
                screen = type.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new GdxRuntimeException("Cannot create " + type.getName(), e);
            }
            screens.put(type, screen);
        }
        return type.cast(screen);
    }

    /**
     * A screen that was disposed is not remembered, so back() never returns to it.
     */
    public <T extends AbstractScreen> T show(Class<T> type) {
        T screen = getScreen(type);
        if (game.getScreen() != screen) {
            if (game.getScreen() instanceof AbstractScreen && screens.containsValue(game.getScreen(), true)) {
                history.add((AbstractScreen) game.getScreen());
            }
            game.setScreen(screen);
        }
        return screen;
    }

    public void back() {
        if (history.size == 0) {
            game.exit();
        } else {
            game.setScreen(history.pop());
        }
    }

    /**
     * Forgets the screen. AbstractScreen.dispose() calls this, so it does not dispose it again.
     */
    public void dispose(Class<? extends AbstractScreen> type) {
        AbstractScreen screen = screens.remove(type);
        if (screen != null) {
            history.removeValue(screen, true);
        }
    }

    public void dispose() {
        for (AbstractScreen screen : screens.values().toArray()) {
            screen.dispose();
        }
    }
}
