package vn.com.garvador.bigfox.io.core.session;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import com.milavia.blockbattle.BlockBattle;

import vn.com.garvador.bigfox.io.core.compress.CompressManager;
import vn.com.garvador.bigfox.io.core.encrypt.EncryptManager;
import vn.com.garvador.bigfox.io.core.pack.BFPacker;
import vn.com.garvador.bigfox.io.message.BaseMessage;
import vn.com.garvador.bigfox.io.message.annotations.Message;
import vn.com.garvador.bigfox.io.message.core.cs.CSPing;
import vn.com.garvador.bigfox.io.message.core.tags.CoreTags;
import vn.com.garvador.bigfox.io.message.user.sc.SCAutoMatch;
import vn.com.garvador.bigfox.io.message.user.sc.SCCountry;
import vn.com.garvador.bigfox.io.message.user.sc.SCDisconnect;
import vn.com.garvador.bigfox.io.message.user.sc.SCLose;
import vn.com.garvador.bigfox.io.message.user.sc.SCPutLine;
import vn.com.garvador.bigfox.io.message.user.sc.SCReplay;
import vn.com.garvador.bigfox.io.message.user.sc.SCUpdate;

/**
 * The connection to the game server, at the host and port of the System properties
 * blockbattle.server.host and blockbattle.server.port (default 127.0.0.1 and 7777).
 * <p>
 * A frame is a 24-byte header and a body, all big-endian: bytes 0-3 the total length, 4-7 the tag,
 * 16-19 the flags (2 compressed as BFZip marks it, 4 more slices follow as BFPacker marks it), the
 * rest zero. The body is the message's properties (BaseMessage.write), crypted with the validation
 * code. The server first sends SC_VALIDATION_CODE with the code as a plain int body; until then
 * nothing is written.
 */
public class ConnectionManager {
    public static final String HOST = "blockbattle.server.host";
    public static final String PORT = "blockbattle.server.port";
    public static final int DEFAULT_PORT = 7777;
    public static final int HEADER = 24;

    /**
     * The messages the client decodes, by tag.
     */
    public static final Map<Integer, Class<? extends BaseMessage>> SC_MESSAGES = byTag(SCAutoMatch.class, SCCountry.class,
            SCDisconnect.class, SCLose.class, SCPutLine.class, SCReplay.class, SCUpdate.class);

    private static ConnectionManager instance;

    public volatile int validationCode;

    private Socket socket;
    /**
     * Set once the validation code has come; null while not connected, so write drops.
     */
    private OutputStream out;
    private boolean connecting;

    /**
     * The first call starts connecting in the background.
     */
    public static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
            instance.connect();
        }
        return instance;
    }

    /**
     * For the server side: this process's instance never connects and crypts with the given code.
     */
    public static synchronized void useCode(int code) {
        instance = new ConnectionManager();
        instance.validationCode = code;
    }

    /**
     * Sends the message, or drops it while not connected and starts connecting again.
     */
    public void write(BaseMessage message) {
        Socket s;
        OutputStream o;
        synchronized (this) {
            s = socket;
            o = out;
            if (o == null) {
                connect();
                return;
            }
        }
        try {
            send(o, message);
        } catch (IOException e) {
            System.out.println("game server: " + e.getMessage());
            close(s);
        }
    }

    private synchronized void connect() {
        if (connecting || socket != null) {
            return;
        }
        connecting = true;
        final String host = System.getProperty(HOST, "127.0.0.1");
        final int port = Integer.getInteger(PORT, DEFAULT_PORT);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                session(host, port);
            }
        }, "game-server-connection");
        thread.setDaemon(true);
        thread.start();
    }

    private void session(String host, int port) {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, port), 5000);
            s.setTcpNoDelay(true);
            synchronized (this) {
                socket = s;
                connecting = false;
            }
            OutputStream o = new BufferedOutputStream(s.getOutputStream());
            InputStream in = new BufferedInputStream(s.getInputStream());
            while (true) {
                byte[] frame = readFrame(in);
                int tag = tagOf(frame);
                if (tag == CoreTags.SC_VALIDATION_CODE) {
                    synchronized (this) {
                        validationCode = ByteBuffer.wrap(frame).getInt(HEADER);
                        out = o;
                    }
                } else if (tag == CoreTags.SC_PING) {
                    write(new CSPing());
                } else {
                    final BaseMessage message = decode(frame, SC_MESSAGES);
                    if (message != null) {
                        BlockBattle.getInstance().uiThreadManager.post(new Runnable() {
                            @Override
                            public void run() {
                                BlockBattle.getInstance().onReceived(message);
                            }
                        });
                    }
                }
            }
        } catch (EOFException e) {
            System.out.println("game server closed the connection");
        } catch (IOException e) {
            System.out.println("game server " + host + ":" + port + ": " + e.getMessage());
        } finally {
            close(s);
            synchronized (this) {
                connecting = false;
            }
        }
    }

    private synchronized void close(Socket s) {
        try {
            if (s != null) {
                s.close();
            }
        } catch (IOException ignored) {
        }
        if (socket == s) {
            socket = null;
            out = null;
        }
    }

    /**
     * Builds the frame, compresses and crypts it as CompressManager and EncryptManager do, and
     * writes it in BFPacker's slices.
     */
    public static void send(OutputStream out, BaseMessage message) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        message.write(new DataOutputStream(body));
        byte[] frame = EncryptManager.crypt(CompressManager.getInstance().compress(frame(message.getTag(), body.toByteArray())));
        synchronized (out) {
            for (Object slice : BFPacker.slice(frame)) {
                out.write((byte[]) slice);
            }
            out.flush();
        }
    }

    /**
     * A plain frame: the header with length and tag, then the body as it is.
     */
    public static byte[] frame(int tag, byte[] body) {
        ByteBuffer frame = ByteBuffer.allocate(HEADER + body.length);
        frame.putInt(HEADER + body.length).putInt(tag);
        frame.position(HEADER);
        frame.put(body);
        return frame.array();
    }

    public static int tagOf(byte[] frame) {
        return ByteBuffer.wrap(frame).getInt(4);
    }

    /**
     * Reads one whole frame, waiting for bytes split across reads and joining slices flagged 4 (the
     * header is the last slice's, with the joined length).
     */
    public static byte[] readFrame(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] header = new byte[HEADER];
        do {
            data.readFully(header);
            int length = ByteBuffer.wrap(header).getInt(0);
            if (length < HEADER || length > BFPacker.MAX_LENGTH + HEADER) {
                throw new IOException("Bad frame length " + length);
            }
            byte[] part = new byte[length - HEADER];
            data.readFully(part);
            body.write(part);
        } while ((header[19] & 4) != 0);
        byte[] frame = new byte[HEADER + body.size()];
        System.arraycopy(header, 0, frame, 0, HEADER);
        System.arraycopy(body.toByteArray(), 0, frame, HEADER, body.size());
        ByteBuffer.wrap(frame).putInt(0, frame.length);
        return frame;
    }

    /**
     * Decrypts, decompresses and reads the frame into the message class of its tag, or returns null
     * for a tag not in types.
     */
    public static BaseMessage decode(byte[] frame, Map<Integer, Class<? extends BaseMessage>> types) throws IOException {
        Class<? extends BaseMessage> type = types.get(tagOf(frame));
        if (type == null) {
            return null;
        }
        frame = CompressManager.getInstance().decompress(EncryptManager.crypt(frame));
        try {
            BaseMessage message = type.getDeclaredConstructor().newInstance();
            message.read(new DataInputStream(new ByteArrayInputStream(frame, HEADER, frame.length - HEADER)));
            return message;
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
    }

    @SafeVarargs
    public static Map<Integer, Class<? extends BaseMessage>> byTag(Class<? extends BaseMessage>... types) {
        Map<Integer, Class<? extends BaseMessage>> map = new HashMap<>();
        for (Class<? extends BaseMessage> type : types) {
            map.put(type.getAnnotation(Message.class).tag(), type);
        }
        return map;
    }
}
