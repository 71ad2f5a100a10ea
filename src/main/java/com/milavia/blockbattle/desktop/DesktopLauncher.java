package com.milavia.blockbattle.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.elrelor.TestScreen;
import com.milavia.blockbattle.BlockBattle;
import com.milavia.blockbattle.screen.MenuScreen;
import com.milavia.blockbattle.ui.IUIThreadBehaviour;

import java.io.File;

import services.FileRemoteConfig;
import services.GameServices;

/**
 * Desktop start: hands the game its platform services, then opens the window. Remote config is
 * read from the file named by the setting blockbattle.remoteconfig. The argument "test" opens the
 * test screen instead of the menu.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        if (args.length > 0 && args[0].equals("test")) {
            BlockBattle.setInstance(new BlockBattle() {
                @Override
                public void setScreen(Screen screen) {
                    // The test screen takes the menu's place once the assets are loaded.
                    super.setScreen(screen instanceof MenuScreen ? screenManager.getScreen(TestScreen.class) : screen);
                }
            });
        }
        BlockBattle game = BlockBattle.getInstance();
        game.setAction(new GameServices());
        game.uiThreadManager.setBehaviour(new IUIThreadBehaviour() {
            @Override
            public void post(Runnable runnable) {
                Gdx.app.postRunnable(runnable);
            }
        });
        game.remoteConfig.setConfig(new FileRemoteConfig(new File(System.getProperty("blockbattle.remoteconfig", "remoteconfig.properties"))));

        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Block Battle");
        config.setWindowedMode(480, 640);
        new Lwjgl3Application(game, config);
    }
}
