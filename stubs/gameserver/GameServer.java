/*
 * Stand-in for the game server of the online duel (the real one is outside this project).
 * It listens on a loopback address, sends each client the validation code (plain), pairs two
 * players who sent CSAutoMatch into one match, relays CSUpdate, CSPutLine, CSCountry, CSLose and
 * CSReplay to the opponent as their SC twins, tells the opponent SCDisconnect on CSOutRoom or a
 * dropped connection, and forgets a waiting player on CSCancelAutoMatch or CSTimeout. Frames are
 * read and written by ConnectionManager's frame code.
 *
 * Start: java -cp target/classes gameserver.GameServer [host] [port]   (default 127.0.0.1 7777)
 */
package gameserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Random;

import vn.com.garvador.bigfox.io.core.session.ConnectionManager;
import vn.com.garvador.bigfox.io.message.BaseMessage;
import vn.com.garvador.bigfox.io.message.core.tags.CoreTags;
import vn.com.garvador.bigfox.io.message.user.cs.CSAutoMatch;
import vn.com.garvador.bigfox.io.message.user.cs.CSCancelAutoMatch;
import vn.com.garvador.bigfox.io.message.user.cs.CSCountry;
import vn.com.garvador.bigfox.io.message.user.cs.CSLose;
import vn.com.garvador.bigfox.io.message.user.cs.CSOutRoom;
import vn.com.garvador.bigfox.io.message.user.cs.CSPutLine;
import vn.com.garvador.bigfox.io.message.user.cs.CSReplay;
import vn.com.garvador.bigfox.io.message.user.cs.CSTimeout;
import vn.com.garvador.bigfox.io.message.user.cs.CSUpdate;
import vn.com.garvador.bigfox.io.message.user.sc.SCAutoMatch;
import vn.com.garvador.bigfox.io.message.user.sc.SCCountry;
import vn.com.garvador.bigfox.io.message.user.sc.SCDisconnect;
import vn.com.garvador.bigfox.io.message.user.sc.SCLose;
import vn.com.garvador.bigfox.io.message.user.sc.SCPutLine;
import vn.com.garvador.bigfox.io.message.user.sc.SCReplay;
import vn.com.garvador.bigfox.io.message.user.sc.SCUpdate;

public class GameServer {

    private static final Map<Integer, Class<? extends BaseMessage>> CS_MESSAGES = ConnectionManager.byTag(CSAutoMatch.class,
            CSCancelAutoMatch.class, CSOutRoom.class, CSTimeout.class, CSUpdate.class, CSPutLine.class, CSCountry.class,
            CSLose.class, CSReplay.class);

    /**
     * The SC twin each relayed CS message becomes; the twins share property names and types.
     */
    private static final Map<Class<?>, Class<? extends BaseMessage>> TWINS = Map.of(CSUpdate.class, SCUpdate.class,
            CSPutLine.class, SCPutLine.class, CSCountry.class, SCCountry.class, CSLose.class, SCLose.class,
            CSReplay.class, SCReplay.class);

    /**
     * One code for this run: EncryptManager crypts with the one code of the process.
     */
    private final int code = 1 + new Random().nextInt(255);
    private Player waiting;
    private long lastMatchId;
    private int lastPlayer;

    public static void main(String[] args) throws IOException {
        InetAddress host = InetAddress.getByName(args.length > 0 ? args[0] : "127.0.0.1");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : ConnectionManager.DEFAULT_PORT;
        if (!host.isLoopbackAddress()) {
            throw new IllegalArgumentException("loopback addresses only: " + host);
        }
        new GameServer().serve(new ServerSocket(port, 50, host));
    }

    private void serve(ServerSocket server) throws IOException {
        ConnectionManager.useCode(code);
        System.out.println("game server listening on " + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort());
        while (true) {
            Socket socket = server.accept();
            socket.setTcpNoDelay(true);
            new Thread(new Player(socket, ++lastPlayer)).start();
        }
    }

    private class Player implements Runnable {
        final Socket socket;
        final OutputStream out;
        final int id;
        CSAutoMatch options;
        Player opponent;
        long matchId;

        Player(Socket socket, int id) throws IOException {
            this.socket = socket;
            this.out = new BufferedOutputStream(socket.getOutputStream());
            this.id = id;
        }

        @Override
        public void run() {
            System.out.println("player " + id + " connected");
            try {
                InputStream in = new BufferedInputStream(socket.getInputStream());
                synchronized (out) {
                    out.write(ConnectionManager.frame(CoreTags.SC_VALIDATION_CODE, ByteBuffer.allocate(4).putInt(code).array()));
                    out.flush();
                }
                while (true) {
                    BaseMessage message = ConnectionManager.decode(ConnectionManager.readFrame(in), CS_MESSAGES);
                    if (message != null) {
                        handle(this, message);
                    }
                }
            } catch (IOException e) {
                // the connection is gone
            } finally {
                close();
                dropped(this);
            }
        }

        void send(BaseMessage message) {
            try {
                ConnectionManager.send(out, message);
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private synchronized void handle(Player player, BaseMessage message) throws IOException {
        if (message instanceof CSAutoMatch) {
            leave(player);
            if (waiting == null || waiting == player) {
                waiting = player;
                player.options = (CSAutoMatch) message;
                System.out.println("player " + player.id + " waiting");
            } else {
                pair(waiting, player);
                waiting = null;
            }
        } else if (message instanceof CSCancelAutoMatch || message instanceof CSTimeout) {
            if (waiting == player) {
                waiting = null;
                System.out.println("player " + player.id + " stopped waiting");
            }
        } else if (message instanceof CSOutRoom) {
            leave(player);
        } else if (player.opponent != null && TWINS.containsKey(message.getClass())) {
            player.opponent.send(twin(message));
        }
    }

    private void pair(Player first, Player second) {
        long matchId = ++lastMatchId;
        System.out.println("match " + matchId + ": player " + first.id + " and player " + second.id);
        first.opponent = second;
        second.opponent = first;
        for (Player player : new Player[] { first, second }) {
            player.matchId = matchId;
            SCAutoMatch reply = new SCAutoMatch();
            reply.matchId = matchId;
            reply.success = true;
            reply.classic = first.options.classic;
            reply.chainGravity = first.options.chainGravity;
            player.send(reply);
        }
    }

    /**
     * Ends the player's match, if any, telling the opponent.
     */
    private void leave(Player player) {
        Player opponent = player.opponent;
        if (opponent != null) {
            System.out.println("player " + player.id + " left match " + player.matchId);
            SCDisconnect disconnect = new SCDisconnect();
            disconnect.matchId = player.matchId;
            opponent.opponent = null;
            player.opponent = null;
            opponent.send(disconnect);
        }
    }

    private synchronized void dropped(Player player) {
        System.out.println("player " + player.id + " disconnected");
        if (waiting == player) {
            waiting = null;
        }
        leave(player);
    }

    /**
     * The SC twin of a CS message, with the same properties.
     */
    private static BaseMessage twin(BaseMessage message) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        message.write(new DataOutputStream(bytes));
        try {
            BaseMessage twin = TWINS.get(message.getClass()).getDeclaredConstructor().newInstance();
            twin.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
            return twin;
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
    }
}
