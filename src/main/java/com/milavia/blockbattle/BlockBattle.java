/*
 * Runs the game's lifecycle and serves as the shared hub for the rest of the code. create() builds
 * the asset manager, batch, screen, sound and ad managers. Platform requests go through an
 * optional IAction delegate, and network traffic goes through ConnectionManager. Player progress
 * lives in a lazily loaded GameData whose change listener sets a dirty flag: render() saves it
 * after enough frame time has passed, and dispose() or exit() save any pending change. render()
 * also times automatching, and replies from the server reach the current screen through
 * onReceived().
 */
package com.milavia.blockbattle;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.milavia.blockbattle.ads.AdsManager;
import com.milavia.blockbattle.config.RemoteConfigManager;
import com.milavia.blockbattle.data.ChangeEntry;
import com.milavia.blockbattle.data.GameData;
import com.milavia.blockbattle.restful.Restful;
import com.milavia.blockbattle.screen.BattleClassicScreen;
import com.milavia.blockbattle.screen.SplashScreen;
import com.milavia.blockbattle.ui.UIThreadManager;

import vn.com.garvador.bigfox.io.core.session.ConnectionManager;
import vn.com.garvador.bigfox.io.message.BaseMessage;
import vn.com.garvador.bigfox.io.message.user.cs.CSAutoMatch;
import vn.com.garvador.bigfox.io.message.user.cs.CSCancelAutoMatch;
import vn.com.garvador.bigfox.io.message.user.cs.CSOutRoom;
import vn.com.garvador.bigfox.io.message.user.cs.CSTimeout;
import vn.com.garvador.bigfox.io.message.user.cs.CSUpdate;

/**
 * Each IAction method forwards to the delegate set through setAction(). While none is set, it does
 * nothing or returns null.
 */
public class BlockBattle extends Game implements IAction, Restful.IconListener {

    public static final int ACTION_MATCH = 0;
    public static final int ACTION_LEADER = 1;

    public static final int LEADER_CLASSIC = 0;
    public static final int LEADER_TOP_CPU = 1;
    public static final int LEADER_BEST_TIME_CPU = 2;
    public static final int LEADER_TOP_ONLINE = 3;
    public static final int LEADER_US = 4;
    /**
     * Created by the first getInstance() call. setInstance() can replace it, and exit() clears it.
     */
    private static BlockBattle instance;
    /**
     * Seconds of frame time that must pass after a data change before render() writes GameData to
     * preferences.
     */
    private static final float SAVE_THRESHOLD = 10f;
    private IAction action;
    /**
     * While true, resume() does not request the app-open ad.
     */
    public boolean showingInter;
    public Viewport viewport;
    public AssetManager assetManager;
    /**
     * True from autoMatch() until cancelAutoMatch() runs or render() detects that the wait has
     * expired. While it is true, render() adds frame time to timeout.
     */
    public boolean automatching = false;
    /**
     * One reused message, sent once each time an automatch wait expires.
     */
    CSTimeout csTimeout = new CSTimeout();
    private String country = "us";
    private GameData gameData = null;
    /**
     * Dirty flag. The GameData listener sets it and saveGameData() clears it. It gates the timed
     * save in render() and the saves in dispose() and exit().
     */
    private boolean requestSaved = false;
    /**
     * A change only marks the data dirty and does not write it, so a burst of changes within the
     * save delay ends in one write.
     */
    private ChangeEntry.OnPropertyChanged<GameData, Object> gameDataChanged = new ChangeEntry.OnPropertyChanged<GameData, Object>() {

        @Override
        public void onPropertyChanged(GameData object, String name, Object oldValue, Object newValue) {
            requestSaved = true;
        }
    };
    public Batch batch;
    public ScreenManager screenManager;
    public SoundManager soundManager;
    public Skin skin;

    public static BlockBattle getInstance() {
        if (instance == null) {
            instance = new BlockBattle();
        }
        return instance;
    }

    /**
     * Seconds counted toward SAVE_THRESHOLD while a save is pending. It is reset after each timed
     * save.
     */
    private float time = 0;
    /**
     * Automatch wait in seconds. autoMatch() draws a new value from 5 to 10, inclusive.
     */
    private float threshold = 5;
    /**
     * Seconds elapsed in the current automatch wait. autoMatch() resets it.
     */
    private float timeout = 0;
    private Json json = null;
    public RemoteConfigManager remoteConfig;
    public AdsManager adsManager;
    public UIThreadManager uiThreadManager;

    /**
     * One CSUpdate reused for every send(byte[]); only its payload changes between writes.
     */
    private CSUpdate csUpdate = new CSUpdate();

    /**
     * Builds only the remote config, ad and UI-thread managers. Objects that need the libGDX
     * context, such as SpriteBatch and AssetManager, are made later in create().
     */
    public BlockBattle() {
        remoteConfig = new RemoteConfigManager();
        adsManager = new AdsManager(this);
        uiThreadManager = new UIThreadManager();
    }

    @Override
    public void resume() {
        super.resume();
        // While an interstitial is showing, the app-open ad is skipped on resume.
        if (!showingInter) {
            adsManager.showOpenAppAds(null);
        }
    }

    public static void setInstance(BlockBattle inst) {
        instance = inst;
    }

    @Override
    public void create() {
        assetManager = new AssetManager();
        // Textures are stored encrypted and decrypted with the platform key while loading
        assetManager.setLoader(Texture.class, new TextureLoader(new InternalFileHandleResolver()) {
            @Override
            public void loadAsync(AssetManager manager, String fileName, FileHandle file, TextureParameter parameter) {
                // getKey() is read each time a texture loads, and it returns null while no IAction
                // delegate is set. The key used therefore depends on setAction() having been
                // called before loading.
                super.loadAsync(manager, fileName, new EncryptedFileHandle(getKey(), file), parameter);
            }
        });
        batch = new SpriteBatch();
        screenManager = new ScreenManager(this);
        soundManager = new SoundManager(this);
        // Virtual world of at least 768 by 1024 units. When the screen's aspect ratio differs,
        // ExtendViewport widens one side instead of adding bars.
        viewport = new ExtendViewport(768, 1024);
        adsManager.init();
        // Runs last among the setup steps, so the splash screen starts with the batch, managers,
        // viewport and ads already created.
        init();

        // An update address stored under the "update" preferences is opened once. It is then
        // replaced with an empty string and flushed, so the next launch skips it. A blank value is
        // treated the same as a missing one.
        Preferences pref = Gdx.app.getPreferences("update");
        String url = pref.getString("url", null);
        if (url != null && url.trim().length() > 0) {
            try {
                Gdx.net.openURI(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            pref.putString("url", "");
            pref.flush();
        }
        // The returned instance is discarded. The call just obtains the shared connection manager
        // at startup, before any send.
        ConnectionManager.getInstance();
    }

    public void init() {
        screenManager.show(SplashScreen.class);
    }

    @Override
    public void beginAutomatch() {
        if (action != null) {
            action.beginAutomatch();
        }
    }

    @Override
    public void dispose() {
        // Saving comes after the assets and batch are released. saveGameData() uses only Json and
        // preferences, so it does not need them.
        super.dispose();
        screenManager.dispose();
        assetManager.dispose();
        batch.dispose();
        if (requestSaved) {
            saveGameData();
        }
    }

    public void exit() {
        // Saves before Gdx.app.exit(), then drops the shared instance so that a later
        // getInstance() builds a new BlockBattle.
        if (requestSaved) {
            saveGameData();
        }
        Gdx.app.exit();
        instance = null;
    }

    /**
     * Loads once and then returns the cached object. The stored string is reversed and
     * Base64-decoded before JSON parsing, mirroring saveGameData(). A missing key, or any decode
     * or parse failure, gives a fresh GameData. The dirty listener is attached in every case.
     */
    public GameData getGameData() {
        if (gameData == null) {
            String data = getPref().getString("gamedata", null);
            if (data != null) {
                try {
                    gameData = getJson().fromJson(GameData.class, Base64Coder.decodeString(new com.badlogic.gdx.utils.StringBuilder(data).reverse().toString()));
                } catch (Exception e) {
                    gameData = new GameData();
                }
            } else {
                gameData = new GameData();
            }
            gameData.addOnPropertyChangedListener(gameDataChanged);
        }
        return gameData;
    }

    private void saveGameData() {
        // Goes through getGameData(), so saving before anything has been loaded first reads the
        // stored copy.
        String data = getJson().toJson(getGameData());
        // Saved as the reversed Base64 form of the JSON
        data = new com.badlogic.gdx.utils.StringBuilder(Base64Coder.encodeString(data)).reverse().toString();
        Preferences pref = getPref();
        pref.putString("gamedata", data);
        pref.flush();
        // Clearing the flag here stops render(), dispose() and exit() from writing the same data
        // again.
        requestSaved = false;
    }

    @Override
    public void unlockAchievementScore(int score) {
        if (action != null) {
            action.unlockAchievementScore(score);
        }
    }

    @Override
    public void submitScore(int id, int score) {
        if (action != null) {
            action.submitScore(id, score);
        }
    }

    @Override
    public void render() {
        // Draws the current screen first. The save and automatch bookkeeping below then runs once
        // per frame.
        super.render();

        if (requestSaved) {
            // At about 60 frames per second, the 10 second threshold means the write happens
            // roughly 600 frames after the first change, however many changes follow.
            time += Gdx.graphics.getDeltaTime();
            if (time >= SAVE_THRESHOLD) {
                saveGameData();
                time = 0;
            }
        }

        if (automatching) {
            timeout += Gdx.graphics.getDeltaTime();
            // When the wait expires, the timeout message is sent once and automatching is cleared
            // so it is not resent. A BattleClassicScreen, if one is showing, is told that no
            // opponent came.
            if (timeout >= threshold) {
                send(csTimeout);
                automatching = false;
                if (getScreen() instanceof BattleClassicScreen) {
                    ((BattleClassicScreen) getScreen()).noOne();
                }
            }
        }

    }

    public Preferences getPref() {
        // Fixed preferences file. GameData is stored in it under the "gamedata" key.
        return Gdx.app.getPreferences("com.milavia.pentris.pref");
    }

    public Json getJson() {
        if (json == null) {
            json = new Json();
            // Writes standard JSON rather than libGDX's default minimal output, so the saved text
            // is plain JSON before it is encoded.
            json.setOutputType(JsonWriter.OutputType.json);
        }
        return json;
    }

    /**
     * The skin must already be loaded, because AssetManager.get throws for an asset that is not
     * loaded. The icon request it starts answers through onResult().
     */
    public void initData() {
        skin = assetManager.get("data/graphics/block.json", Skin.class);
        Restful.getIcon("", this);
    }

    @Override
    public void onResult(Restful.IconResult result) {
        GameData data = getGameData();
        if (result.success) {
            country = result.country;
            if (!result.force) {
                if (!data.isClassicIcon())
                    data.setClassicIcon(result.classicIcon);
            } else {
                data.setClassicIcon(result.classicIcon);
            }
        }
    }

    public void rate() {
        // Opens the iOS store page on iOS and the Android page on every other platform.
        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            Gdx.net.openURI(Constants.IOS_LINK);
        } else {
            Gdx.net.openURI(Constants.ANDROID_LINK);
        }
    }

    public void setAction(IAction action) {
        this.action = action;
    }

    @Override
    public String getKey() {
        if (action != null)
            return action.getKey();
        return null;
    }

    /**
     * Formats seconds as MM:SS, or as HH:MM:SS once a full hour is reached, dropping fractions.
     * For example, 3725.4 gives total 62 and seg 5, so hour 1 and min 2, producing 01:02:05. 125.9
     * gives 02:05.
     */
    public String toTime(float timing) {
        String tm = "";
        int total = (int) (timing / 60);
        int seg = (int) (timing % 60);
        int hour = total / 60;
        int min = total % 60;
        if (hour > 0) {
            tm = String.format("%02d", hour);
            tm += ":";
            tm += String.format("%02d", min);
            tm += ":";
            tm += String.format("%02d", seg);
        } else {
            tm = String.format("%02d", total);
            tm += ":";
            tm += String.format("%02d", seg);
        }
        return tm;
    }

    @Override
    public void showLeaderBoard(int id) {
        if (action != null) {
            action.showLeaderBoard(id);
        }
    }

    @Override
    public void showAchievements() {
        if (action != null) {
            action.showAchievements();
        }
    }

    public void onNewGcmToken(String token) {

    }

    public void send(byte[] data) {
        csUpdate.data = data;
        ConnectionManager.getInstance().write(csUpdate);
    }

    public void send(BaseMessage message) {
        ConnectionManager.getInstance().write(message);
    }

    private CSAutoMatch csAutoMatch = new CSAutoMatch();

    /**
     * Resets the elapsed time and draws a new wait of 5 to 10 seconds. It then sends the player's
     * classic-icon flag and chain gravity setting with the match request.
     */
    public void autoMatch(int type) {
        automatching = true;
        threshold = MathUtils.random(5, 10);
        csAutoMatch.classic = getGameData().isClassicIcon();
        csAutoMatch.chainGravity = getGameData().getChainGravity();
        timeout = 0;
        ConnectionManager.getInstance().write(csAutoMatch);
    }

    private CSOutRoom csOutRoom = new CSOutRoom();

    public void outRoom(long matchId) {
        // Reuses one CSOutRoom object and only sets the match id before writing it.
        csOutRoom.matchId = matchId;
        ConnectionManager.getInstance().write(csOutRoom);
    }

    private CSCancelAutoMatch csCancelAutoMatch = new CSCancelAutoMatch();

    public void cancelAutoMatch() {
        // Clearing the flag before the cancel message stops render() from sending a timeout for a
        // wait the player has already cancelled.
        automatching = false;
        ConnectionManager.getInstance().write(csCancelAutoMatch);
    }

    public void onReceived(BaseMessage message) {
        // Messages are dropped unless the current screen is a BattleClassicScreen.
        if (getScreen() instanceof BattleClassicScreen) {
            ((BattleClassicScreen) getScreen()).receive(message);
        }
    }

    public GameConfig getConfig() {
        // Builds a new config on each call, with app id 8 and version 1.
        GameConfig config = new GameConfig();
        config.appId = 8;
        config.appVersion = 1;
        return config;
    }

    public String getCountry() {
        return country;
    }
}
