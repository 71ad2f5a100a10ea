package vn.com.garvador.bigfox.io.message;

import vn.com.garvador.bigfox.io.message.annotations.Message;

/**
 * A message of the game protocol. Its tag comes from its @Message annotation.
 */
public abstract class BaseMessage {

    public int getTag() {
        return getClass().getAnnotation(Message.class).tag();
    }
}
