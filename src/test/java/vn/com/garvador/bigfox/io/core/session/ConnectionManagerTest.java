/*
 * Tests ConnectionManager's framing, message encoding and live session against a game server run
 * as a separate JVM on a local port. Class setup launches gameserver.GameServer from the same
 * classpath, waits for its "listening" line and points ConnectionManager at it through system
 * properties. It also installs a BlockBattle whose UI-thread posts and received messages each go
 * into a queue, so a test runs the posted tasks itself through receive. Setup keeps writing until
 * a validation code is set. The duel test pairs that session with a raw socket using the same
 * frames; the other tests check encoding, compression, slicing, split reads and unknown tags on
 * in-memory streams.
 */
package vn.com.garvador.bigfox.io.core.session;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.milavia.blockbattle.BlockBattle;

import vn.com.garvador.bigfox.io.core.compress.BFZip;
import vn.com.garvador.bigfox.io.core.encrypt.EncryptManager;
import vn.com.garvador.bigfox.io.core.pack.BFPacker;
import vn.com.garvador.bigfox.io.message.BaseMessage;
import vn.com.garvador.bigfox.io.message.annotations.Message;
import vn.com.garvador.bigfox.io.message.annotations.Property;
import vn.com.garvador.bigfox.io.message.core.tags.CoreTags;
import vn.com.garvador.bigfox.io.message.user.cs.CSAutoMatch;
import vn.com.garvador.bigfox.io.message.user.cs.CSCountry;
import vn.com.garvador.bigfox.io.message.user.cs.CSLose;
import vn.com.garvador.bigfox.io.message.user.cs.CSUpdate;
import vn.com.garvador.bigfox.io.message.user.sc.SCAutoMatch;
import vn.com.garvador.bigfox.io.message.user.sc.SCDisconnect;
import vn.com.garvador.bigfox.io.message.user.sc.SCLose;
import vn.com.garvador.bigfox.io.message.user.sc.SCUpdate;

/**
 * The game's connection against the game-server stand-in (its own process) on loopback; the second
 * player is a plain socket using the same frame code.
 */
public class ConnectionManagerTest {
    private static Process server;
    private static int port;
    /**
     * Every output line of the server process, stdout and stderr merged, filled by a daemon reader
     * thread.
     */
    private static final BlockingQueue<String> serverLines = new LinkedBlockingQueue<>();
    /**
     * Tasks the connection posts for the render thread; receive runs them on the test thread.
     */
    private static final BlockingQueue<Runnable> renderThread = new LinkedBlockingQueue<>();
    /**
     * Messages given to the game's onReceived, filled only when a posted task is run.
     */
    private static final BlockingQueue<BaseMessage> received = new LinkedBlockingQueue<>();

    /**
     * Tag 999 is used only here; the message has one property of each type, plus a String left
     * null when written.
     */
    @Message(tag = 999)
    public static class Every extends BaseMessage {
        @Property(name = "l")
        long l;
        @Property(name = "z")
        boolean z;
        @Property(name = "i")
        int i;
        @Property(name = "s")
        String s;
        @Property(name = "b")
        byte[] b;
        @Property(name = "nothing")
        String nothing;
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose; the socket is closed so the server process can bind that
        // number.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The classpath location holding ConnectionManager's classes, given to the child JVM as
        // its -cp so it can load GameServer from there.
        String classes = Paths.get(ConnectionManager.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        // The java executable of the running JVM; merging stderr into stdout lets one reader see
        // and drain all output.
        server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp", classes,
                "gameserver.GameServer", "127.0.0.1", "" + port).redirectErrorStream(true).start();
        Thread lines = new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(server.getInputStream()))) {
                for (String line; (line = reader.readLine()) != null;) {
                    serverLines.add(line);
                }
            } catch (Exception ignored) {
            }
        });
        // A daemon thread, so a reader blocked on the pipe does not keep the JVM alive.
        lines.setDaemon(true);
        lines.start();
        // Blocks until a server line contains "listening", before any connection is tried.
        awaitLine("listening");

        System.setProperty(ConnectionManager.HOST, "127.0.0.1");
        System.setProperty(ConnectionManager.PORT, "" + port);
        // Delivered messages go to the queue instead of the game's own handling.
        BlockBattle game = new BlockBattle() {
            @Override
            public void onReceived(BaseMessage message) {
                received.add(message);
            }
        };
        // setBehaviour decides what happens to each posted Runnable; here it is only queued.
        game.uiThreadManager.setBehaviour(renderThread::add);
        BlockBattle.setInstance(game);
        // A write while not connected is dropped and (re)starts connecting.
        for (int i = 0; ConnectionManager.getInstance().validationCode == 0; i++) {
            // At most 200 tries 50 ms apart, about 10 s, before setup fails.
            assertTrue("no validation code", i < 200);
            ConnectionManager.getInstance().write(new CSCountry());
            Thread.sleep(50);
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // waitFor after destroy makes sure the process has ended before setup is undone.
        server.destroy();
        server.waitFor();
        // Clearing the instance and properties keeps later tests from reusing this connection
        // target.
        BlockBattle.setInstance(null);
        System.clearProperty(ConnectionManager.HOST);
        System.clearProperty(ConnectionManager.PORT);
    }

    private static void awaitLine(String text) throws InterruptedException {
        // Lines without the text are taken and dropped; a match is by substring, and 10 s with no
        // new line ends the loop in failure.
        for (String line; (line = serverLines.poll(10, TimeUnit.SECONDS)) != null;) {
            if (line.contains(text)) {
                return;
            }
        }
        fail("server never said " + text);
    }

    /**
     * Runs what the connection posted to the render thread and returns the message it delivered.
     */
    private static BaseMessage receive() throws InterruptedException {
        // Waits up to 10 s for a posted task; running it here puts the message in received, which
        // poll then takes without waiting.
        Runnable posted = renderThread.poll(10, TimeUnit.SECONDS);
        assertNotNull("nothing posted to the render thread", posted);
        posted.run();
        // poll returns null if running the task delivered nothing.
        return received.poll();
    }

    private static BaseMessage decode(InputStream in, Class<? extends BaseMessage> type) throws Exception {
        // Reads one frame from the stream and decodes it as the given type; an unknown tag gives
        // null, as unknownTagIgnored checks.
        return ConnectionManager.decode(ConnectionManager.readFrame(in), ConnectionManager.byTag(type));
    }

    /**
     * Each message's frames are written one after another, exactly as send writes them to a
     * socket.
     */
    private static byte[] bytes(BaseMessage... messages) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (BaseMessage message : messages) {
            ConnectionManager.send(out, message);
        }
        return out.toByteArray();
    }

    @Test
    public void matchedDuel() throws Exception {
        CSAutoMatch ask = new CSAutoMatch();
        ask.classic = true;
        ask.chainGravity = true;
        // Asks for a match with classic and chainGravity set; the server logs "waiting" while this
        // is the only player.
        ConnectionManager.getInstance().write(ask);
        awaitLine("waiting");
        SCAutoMatch mine;
        // The second player has no ConnectionManager of its own: it reads with readFrame and
        // writes with send.
        try (Socket other = new Socket("127.0.0.1", port)) {
            InputStream in = other.getInputStream();
            byte[] code = ConnectionManager.readFrame(in);
            // A new connection first gets an SC_VALIDATION_CODE frame; the int right after HEADER
            // bytes must equal the main session's validationCode.
            assertEquals(CoreTags.SC_VALIDATION_CODE, ConnectionManager.tagOf(code));
            assertEquals(ConnectionManager.getInstance().validationCode, ByteBuffer.wrap(code).getInt(ConnectionManager.HEADER));
            // Sent with default fields, yet the other player's answer below still reports classic
            // and chainGravity, the options from the first request.
            ConnectionManager.send(other.getOutputStream(), new CSAutoMatch());

            // The main session's answer arrives through the render-thread queue, while the
            // socket's answer is decoded straight from its stream.
            mine = (SCAutoMatch) receive();
            SCAutoMatch theirs = (SCAutoMatch) decode(in, SCAutoMatch.class);
            assertTrue(mine.success && theirs.success);
            assertEquals(mine.matchId, theirs.matchId);
            assertTrue(theirs.classic && theirs.chainGravity);

            CSUpdate update = new CSUpdate();
            update.matchId = mine.matchId;
            // These four bytes, sent by the main session, must reach the other player unchanged in
            // an SCUpdate for the same match.
            update.data = new byte[] { 0, 3, 0, 7 };
            ConnectionManager.getInstance().write(update);
            SCUpdate mirrored = (SCUpdate) decode(in, SCUpdate.class);
            assertEquals(mine.matchId, mirrored.matchId);
            assertArrayEquals(update.data, mirrored.data);

            CSLose lose = new CSLose();
            lose.matchId = theirs.matchId;
            // The other player reports a loss, and the main session must get SCLose with the
            // shared match id.
            ConnectionManager.send(other.getOutputStream(), lose);
            assertEquals(mine.matchId, ((SCLose) receive()).matchId);
        }
        // Leaving the try closes the socket, after which the main session gets SCDisconnect for
        // the match.
        assertEquals(mine.matchId, ((SCDisconnect) receive()).matchId);
    }

    @Test
    public void everyPropertyTypeReadsBack() throws Exception {
        Every every = new Every();
        // -2^40 needs more than 32 bits, so it only reads back if the value is kept as a full
        // long.
        every.l = -1L << 40;
        every.z = true;
        every.i = -70000;
        // Non-ASCII text checks that the string encoding round-trips.
        every.s = "Việt";
        every.b = new byte[] { -1, 0, 1 };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        every.write(new DataOutputStream(out));
        Every back = new Every();
        // Set beforehand, so reading the null that was written must overwrite it.
        back.nothing = "set";
        back.read(new DataInputStream(new ByteArrayInputStream(out.toByteArray())));
        assertEquals(every.l, back.l);
        assertTrue(back.z);
        assertEquals(every.i, back.i);
        assertEquals(every.s, back.s);
        assertArrayEquals(every.b, back.b);
        assertNull(back.nothing);
    }

    @Test
    public void compressedFrameDecodes() throws Exception {
        CSUpdate update = new CSUpdate();
        update.data = new byte[201];
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        update.write(new DataOutputStream(body));
        byte[] plain = ConnectionManager.frame(update.getTag(), body.toByteArray());
        byte[] zipped = new BFZip().compress(plain.clone());
        // The test expects the 2 bit of byte 19 to be set once the 201-byte body is compressed; a
        // sliced send instead shows 4 there.
        assertEquals(2, zipped[19] & 2);
        CSUpdate back = (CSUpdate) ConnectionManager.decode(EncryptManager.crypt(zipped), ConnectionManager.byTag(CSUpdate.class));
        assertArrayEquals(update.data, back.data);
    }

    @Test
    public void slicesJoin() throws Exception {
        CSUpdate update = new CSUpdate();
        // Two full slices' worth of data plus 7 bytes, so the send needs at least three slices.
        update.data = new byte[BFPacker.MAX_LENGTH * 2 + 7];
        Arrays.fill(update.data, (byte) 5);
        byte[] sent = bytes(update);
        assertEquals(4, sent[19]);
        CSUpdate back = (CSUpdate) decode(new ByteArrayInputStream(sent), CSUpdate.class);
        assertArrayEquals(update.data, back.data);

        // A frame exactly two slices long keeps its tail.
        byte[] frame = ConnectionManager.frame(1, new byte[BFPacker.MAX_LENGTH * 2 - ConnectionManager.HEADER]);
        // A marked last byte makes any loss of the final slice or byte fail the compare.
        frame[frame.length - 1] = 9;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // slice returns Objects that are byte arrays; writing them back to back gives the stream
        // readFrame must join.
        for (Object slice : BFPacker.slice(frame)) {
            out.write((byte[]) slice);
        }
        assertArrayEquals(frame, ConnectionManager.readFrame(new ByteArrayInputStream(out.toByteArray())));
    }

    @Test
    public void frameSplitAcrossReads() throws Exception {
        CSCountry first = new CSCountry();
        first.country = "us";
        CSCountry second = new CSCountry();
        second.country = "vn";
        InputStream trickle = new FilterInputStream(new ByteArrayInputStream(bytes(first, second))) {
            @Override
            public int read(byte[] b, int off, int len) throws java.io.IOException {
                // At most 5 bytes per read, so each frame's header and body take several reads to
                // assemble.
                return super.read(b, off, Math.min(len, 5));
            }
        };
        // Decoding two frames in order shows the first read takes no bytes of the second.
        assertEquals("us", ((CSCountry) decode(trickle, CSCountry.class)).country);
        assertEquals("vn", ((CSCountry) decode(trickle, CSCountry.class)).country);
    }

    @Test
    public void unknownTagIgnored() throws Exception {
        CSCountry known = new CSCountry();
        known.country = "jp";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A frame with tag 12345 and a 3-byte body, placed ahead of a known frame.
        out.write(ConnectionManager.frame(12345, new byte[] { 1, 2, 3 }));
        out.write(bytes(known));
        InputStream in = new ByteArrayInputStream(out.toByteArray());
        // The unknown frame is read in full and decodes to null, so the next frame still starts in
        // the right place.
        assertNull(decode(in, CSCountry.class));
        assertEquals("jp", ((CSCountry) decode(in, CSCountry.class)).country);
    }
}
