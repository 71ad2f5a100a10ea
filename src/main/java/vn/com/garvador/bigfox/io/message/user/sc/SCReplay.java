/*
 * Declares a message whose only property is a match id, under tag Tags.SC_REPLAY, (1 << 12) + (8
 * << 4) = 4224.
 */
package vn.com.garvador.bigfox.io.message.user.sc;

import vn.com.garvador.bigfox.io.message.BaseMessage;
import vn.com.garvador.bigfox.io.message.annotations.Message;
import vn.com.garvador.bigfox.io.message.annotations.Property;
import vn.com.garvador.bigfox.io.message.user.tags.Tags;

@Message(name = "SC_REPLAY", tag = Tags.SC_REPLAY)
public class SCReplay extends BaseMessage{

	@Property(name = "matchId")
	public long matchId;
}
