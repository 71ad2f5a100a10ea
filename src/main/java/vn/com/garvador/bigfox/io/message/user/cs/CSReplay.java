/*
 * Declares a message whose only property is a match id, under tag Tags.CS_REPLAY, 8 << 4 = 128.
 */
package vn.com.garvador.bigfox.io.message.user.cs;

import vn.com.garvador.bigfox.io.message.BaseMessage;
import vn.com.garvador.bigfox.io.message.annotations.Message;
import vn.com.garvador.bigfox.io.message.annotations.Property;
import vn.com.garvador.bigfox.io.message.user.tags.Tags;

@Message(name = "CS_REPLAY", tag = Tags.CS_REPLAY)
public class CSReplay extends BaseMessage{

	/**
	 * Defaults to 0 until set.
	 */
	@Property(name = "matchId")
	public long matchId;
}
