/*
 * Declares a message with the same match-id and line-count properties as CSPutLine, under tag
 * Tags.SC_PUT_LINE, 4096 + 112 = 4208.
 */
package vn.com.garvador.bigfox.io.message.user.sc;

import vn.com.garvador.bigfox.io.message.BaseMessage;
import vn.com.garvador.bigfox.io.message.annotations.Message;
import vn.com.garvador.bigfox.io.message.annotations.Property;
import vn.com.garvador.bigfox.io.message.user.tags.Tags;

@Message(name = "SC_PUT_LINE", tag = Tags.SC_PUT_LINE)
public class SCPutLine extends BaseMessage{
	@Property(name = "matchId")
	public long matchId;
	@Property(name = "lines")
	public int lines;
	
}
