/*
 * Declares a message with the same match-id and byte-array properties as CSUpdate, under tag
 * Tags.SC_UPDATE, (1 << 16) + (1 << 4) = 65552.
 */
package vn.com.garvador.bigfox.io.message.user.sc;

import vn.com.garvador.bigfox.io.message.BaseMessage;
import vn.com.garvador.bigfox.io.message.annotations.Message;
import vn.com.garvador.bigfox.io.message.annotations.Property;
import vn.com.garvador.bigfox.io.message.user.tags.Tags;

@Message(name = "SC_UPDATE", tag = Tags.SC_UPDATE)
public class SCUpdate extends BaseMessage{

	
	@Property(name = "matchId")
	public long matchId;
	
	@Property(name = "data")
	public byte[] data;
}
