/*
 * Declares a message carrying a match id and a line count, under tag Tags.CS_PUT_LINE, 7 << 4 =
 * 112.
 */
package vn.com.garvador.bigfox.io.message.user.cs;

import vn.com.garvador.bigfox.io.message.BaseMessage;
import vn.com.garvador.bigfox.io.message.annotations.Message;
import vn.com.garvador.bigfox.io.message.annotations.Property;
import vn.com.garvador.bigfox.io.message.user.tags.Tags;

@Message(name = "CS_PUT_LINE", tag = Tags.CS_PUT_LINE)
public class CSPutLine extends BaseMessage{

	@Property(name = "matchId")
	public long matchId;
	/**
	 * Defaults to 0, and this class puts no bounds on it.
	 */
	@Property(name = "lines")
	public int lines;
	
}
