package com.milavia.blockbattle;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;
import com.milavia.blockbattle.screen.MenuScreen;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Files;

/**
 * Test harness: a headless libGDX with a GL that accepts every call, so the real game loads its
 * assets and draws into nothing. Frames are stepped by the test at 60 per second.
 */
public final class HeadlessGame {
    public static final float FRAME = 1 / 60f;
    private static boolean started;

    private HeadlessGame() {
    }

    private static synchronized void init() throws Exception {
        if (started) {
            return;
        }
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.updatesPerSecond = -1;
        config.preferencesDirectory = Files.createTempDirectory("prefs").toString() + "/";
        new HeadlessApplication(new ApplicationAdapter() {
        }, config);
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class}, (proxy, method, args) -> {
            String name = method.getName();
            if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
                ((IntBuffer) args[2]).put(0, 1);
            }
            if (name.equals("glCreateShader") || name.equals("glCreateProgram")) {
                return 1;
            }
            Class<?> type = method.getReturnType();
            if (type == boolean.class) return false;
            if (type == int.class) return 0;
            if (type == float.class) return 0f;
            if (type == String.class) return "";
            return null;
        });
        Gdx.graphics = new MockGraphics() {
            @Override
            public float getDeltaTime() {
                return FRAME;
            }

            @Override
            public int getWidth() {
                return 768;
            }

            @Override
            public int getHeight() {
                return 1024;
            }
        };
        started = true;
    }

    /**
     * A new game on the stored preferences (a restart), stepped until the assets are loaded in the
     * background and the menu shows.
     */
    public static BlockBattle start() throws Exception {
        return start(null);
    }

    /**
     * The same, with the given game as the instance (null for a plain one).
     */
    public static BlockBattle start(BlockBattle custom) throws Exception {
        init();
        // The icon lookup at start goes to a closed port on this machine unless a test sets it.
        if (System.getProperty("blockbattle.icon.url") == null) {
            System.setProperty("blockbattle.icon.url", "http://127.0.0.1:9/icon");
        }
        BlockBattle.setInstance(custom);
        BlockBattle game = BlockBattle.getInstance();
        game.create();
        game.resize(768, 1024);
        long end = System.currentTimeMillis() + 20000;
        while (!(game.getScreen() instanceof MenuScreen) && System.currentTimeMillis() < end) {
            game.render();
            Thread.sleep(1);
        }
        return game;
    }

    /**
     * Clears every stored preference, as on a first run.
     */
    public static void clearData() throws Exception {
        init();
        Gdx.app.getPreferences("com.milavia.pentris.pref").clear();
        Gdx.app.getPreferences("com.milavia.pentris.pref").flush();
    }

    public static void step(BlockBattle game, int frames) {
        for (int i = 0; i < frames; i++) {
            game.render();
        }
    }

    /**
     * Every visible actor of the type below the stage root, in drawing order.
     */
    public static <T extends Actor> Array<T> findAll(Stage stage, Class<T> type) {
        Array<T> found = new Array<>();
        collect(stage.getRoot(), type, found);
        return found;
    }

    private static <T extends Actor> void collect(Group group, Class<T> type, Array<T> found) {
        for (Actor actor : group.getChildren()) {
            if (!actor.isVisible()) {
                continue;
            }
            if (type.isInstance(actor)) {
                found.add(type.cast(actor));
            }
            if (actor instanceof Group) {
                collect((Group) actor, type, found);
            }
        }
    }

    public static TextButton textButton(Stage stage, String text) {
        for (TextButton button : findAll(stage, TextButton.class)) {
            if (button.getText().toString().equals(text)) {
                return button;
            }
        }
        return null;
    }

    /**
     * The last visible ImageButton of a skin style, so a dialog's button wins over the screen's.
     */
    public static ImageButton imageButton(BlockBattle game, Stage stage, String style) {
        ImageButton last = null;
        for (ImageButton button : findAll(stage, ImageButton.class)) {
            if (button.getStyle() == game.skin.get(style, ImageButton.ImageButtonStyle.class)) {
                last = button;
            }
        }
        return last;
    }

    /**
     * Touches the middle of the actor through the stage's input, as a player's tap.
     */
    public static void click(Stage stage, Actor actor) {
        Vector2 at = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        stage.stageToScreenCoordinates(at);
        stage.touchDown((int) at.x, (int) at.y, 0, 0);
        stage.touchUp((int) at.x, (int) at.y, 0, 0);
    }
}
