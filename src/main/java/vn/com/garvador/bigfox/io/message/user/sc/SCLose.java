/*
 * Declares a message whose only property is a match id, under tag Tags.SC_LOSE, (1 << 12) + (6 <<
 * 4) = 4192.
 */
package vn.com.garvador.bigfox.io.message.user.sc;

import vn.com.garvador.bigfox.io.message.BaseMessage;
import vn.com.garvador.bigfox.io.message.annotations.Message;
import vn.com.garvador.bigfox.io.message.annotations.Property;
import vn.com.garvador.bigfox.io.message.user.tags.Tags;

@Message(name = "SC_LOSE", tag = Tags.SC_LOSE)
public class SCLose extends BaseMessage{
	@Property(name = "matchId")
	public long matchId;
}
