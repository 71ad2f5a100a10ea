/*
 * Declares a message carrying a match id and a byte array, under tag Tags.CS_UPDATE, 1 << 4 = 16.
 */
package vn.com.garvador.bigfox.io.message.user.cs;

import vn.com.garvador.bigfox.io.message.BaseMessage;
import vn.com.garvador.bigfox.io.message.annotations.Message;
import vn.com.garvador.bigfox.io.message.annotations.Property;
import vn.com.garvador.bigfox.io.message.user.tags.Tags;

@Message(name = "CS_UPDATE", tag = Tags.CS_UPDATE)
public class CSUpdate extends BaseMessage{

	@Property(name = "matchId")
	public long matchId;
	
	/**
	 * Null until assigned, and its bytes are not interpreted in this class.
	 */
	@Property(name = "data")
	public byte[] data;
	
}
