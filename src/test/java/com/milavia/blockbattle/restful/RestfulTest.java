/*
 * Exercises the icon and country lookup that runs at start. Two tests run an IconServer on a free
 * loopback port, configured with name=value arguments, and point the game at it through the
 * blockbattle.icon.url system property. Another uses a JDK HttpServer whose reply is cut short,
 * and one feeds IconResult objects straight into BlockBattle.onResult. Each test first clears
 * stored preferences, and the @After step puts the property back as it was.
 */
package com.milavia.blockbattle.restful;

import com.milavia.blockbattle.BlockBattle;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import iconserver.IconServer;

import static com.milavia.blockbattle.HeadlessGame.*;
import static org.junit.Assert.*;

/**
 * The icon and country lookup at start: Restful against a server on loopback, and the rules of
 * BlockBattle.onResult.
 */
public class RestfulTest {
    private static final String URL = "blockbattle.icon.url";
    /**
     * Read when the test instance is built, which JUnit does once per test, so this holds the
     * value from before the test's own setProperty.
     */
    private final String url = System.getProperty(URL);

    @Before
    public void firstRun() throws Exception {
        clearData();
    }

    @After
    public void noServer() {
        if (url == null) {
            System.clearProperty(URL);
        } else {
            System.setProperty(URL, url);
        }
    }

    /**
     * Starts the stand-in with the answer and points the game at it.
     */
    private static void standIn(String... answer) throws Exception {
        int port;
        // Binding port 0 lets the system choose a free loopback port; closing the socket frees
        // that number for IconServer to bind.
        try (ServerSocket free = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        // The port goes first and the answer fields after it, so standIn("success=true") passes
        // {"port=<port>", "success=true"}.
        String[] args = new String[answer.length + 1];
        args[0] = "port=" + port;
        System.arraycopy(answer, 0, args, 1, answer.length);
        IconServer.main(args);
        System.setProperty(URL, "http://127.0.0.1:" + port + "/icon/index.php");
    }

    /**
     * One lookup through Restful into the game's onResult; returns what onResult got.
     */
    private static Restful.IconResult lookup(final BlockBattle game) throws Exception {
        // A one-element array lets the callback hand its result back; countDown before await
        // orders that write before the read.
        final Restful.IconResult[] got = new Restful.IconResult[1];
        final CountDownLatch done = new CountDownLatch(1);
        Restful.getIcon("", result -> {
            game.onResult(result);
            got[0] = result;
            done.countDown();
        });
        // Waits at most ten seconds, so a callback that never comes fails here instead of hanging
        // the run.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return got[0];
    }

    @Test
    public void startAsksTheIconServerForTheGameAndCountry() throws Exception {
        standIn("success=true", "classicIcon=false", "force=true", "country=vn");
        BlockBattle game = start();
        // The lookup completes in the background after start, so this polls for up to 500 × 10 ms,
        // about 5 s, before asserting.
        for (int i = 0; i < 500 && game.getGameData().isClassicIcon(); i++) {
            Thread.sleep(10);
        }
        assertFalse(game.getGameData().isClassicIcon());
        assertEquals("vn", game.getCountry());
    }

    @Test
    public void onlyAForcedAnswerClearsTheClassicGame() {
        // A new BlockBattle has classicIcon true and country "us", as aFailedAnswerChangesNothing
        // shows, and onResult works here without create.
        BlockBattle game = new BlockBattle();
        Restful.IconResult result = new Restful.IconResult();
        result.success = true;
        result.country = "de";
        result.force = false;
        game.onResult(result);
        assertTrue(game.getGameData().isClassicIcon());
        assertEquals("de", game.getCountry());

        // With force set, the result's classicIcon of false (its default) is applied.
        result.force = true;
        game.onResult(result);
        assertFalse(game.getGameData().isClassicIcon());

        result.force = false;
        // Without force, a classicIcon of true is still applied, so only switching away from the
        // classic icon needs force.
        result.classicIcon = true;
        game.onResult(result);
        assertTrue(game.getGameData().isClassicIcon());
    }

    @Test
    public void aFailedAnswerChangesNothing() throws Exception {
        // Even with force=true and a country, success=false leaves both unchanged, while the
        // message still reaches the callback.
        standIn("success=false", "classicIcon=false", "force=true", "country=vn", "message=busy");
        BlockBattle game = new BlockBattle();
        assertEquals("busy", lookup(game).message);
        assertTrue(game.getGameData().isClassicIcon());
        assertEquals("us", game.getCountry());
    }

    @Test
    public void anUnparsableAnswerIsAFailedRequest() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Valid JSON up to a missing closing brace, so parsing must fail.
            byte[] cut = "{\"success\":true,\"classicIcon\":false".getBytes();
            exchange.sendResponseHeaders(200, cut.length);
            exchange.getResponseBody().write(cut);
            exchange.close();
        });
        server.start();
        System.setProperty(URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            BlockBattle game = new BlockBattle();
            Restful.IconResult result = lookup(game);
            assertFalse(result.success);
            // A body that fails to parse becomes success false with the message "request failed".
            assertEquals("request failed", result.message);
            assertTrue(game.getGameData().isClassicIcon());
        } finally {
            // In finally, so the server stops at once even when an assertion fails.
            server.stop(0);
        }
    }
}
