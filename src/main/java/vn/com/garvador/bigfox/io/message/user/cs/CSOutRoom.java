/*
 * Declares a message whose only property is a match id, under tag Tags.CS_OUT_ROOM, 4 << 4 = 64.
 */
package vn.com.garvador.bigfox.io.message.user.cs;

import vn.com.garvador.bigfox.io.message.BaseMessage;
import vn.com.garvador.bigfox.io.message.annotations.Message;
import vn.com.garvador.bigfox.io.message.annotations.Property;
import vn.com.garvador.bigfox.io.message.user.tags.Tags;

@Message(name = "CS_OUT_ROOM", tag = Tags.CS_OUT_ROOM)
public class CSOutRoom extends BaseMessage{
	
	/**
	 * Defaults to 0 until set.
	 */
	@Property(name = "matchId")
	public long matchId;
}
