package vn.com.garvador.bigfox.io.core.session;

import vn.com.garvador.bigfox.io.message.BaseMessage;

/**
 * The connection to the game server.
 */
public class ConnectionManager {
    private static ConnectionManager instance;

    public int validationCode;

    public static ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    public void write(BaseMessage message) {
        // TODO: connection (network work in progress)
    }
}
