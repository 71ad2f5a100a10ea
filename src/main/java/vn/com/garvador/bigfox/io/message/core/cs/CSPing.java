package vn.com.garvador.bigfox.io.message.core.cs;

import vn.com.garvador.bigfox.io.message.BaseMessage;
import vn.com.garvador.bigfox.io.message.annotations.Message;
import vn.com.garvador.bigfox.io.message.annotations.Property;
import vn.com.garvador.bigfox.io.message.core.tags.CoreTags;

/**
 * Used for replying {@link SCPing} only
 */
@Message(name = "CS_PING",  tag = CoreTags.CS_PING, isCore = true)
public class CSPing extends BaseMessage
{
	/** 
	 * This is the system time in Client
	 */
	@Property(name = "clientTime")
	private long clientTime = System.currentTimeMillis();
	
}
