/*
 * Declares a message whose only property is a match id, under tag Tags.SC_DISCONNECT, (1 << 12) +
 * (9 << 4) = 4240.
 */
package vn.com.garvador.bigfox.io.message.user.sc;

import vn.com.garvador.bigfox.io.message.BaseMessage;
import vn.com.garvador.bigfox.io.message.annotations.Message;
import vn.com.garvador.bigfox.io.message.annotations.Property;
import vn.com.garvador.bigfox.io.message.user.tags.Tags;

@Message(name = "SC_DISCONNECT", tag = Tags.SC_DISCONNECT)
public class SCDisconnect extends BaseMessage{

	@Property(name = "matchId")
	public long matchId;
}
