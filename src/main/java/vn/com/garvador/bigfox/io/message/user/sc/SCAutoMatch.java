/*
 * Declares a message carrying a match id, a success flag and the same two option flags as
 * CSAutoMatch, under tag Tags.SC_AUTO_MATCH.
 */
package vn.com.garvador.bigfox.io.message.user.sc;

import vn.com.garvador.bigfox.io.message.BaseMessage;
import vn.com.garvador.bigfox.io.message.annotations.Message;
import vn.com.garvador.bigfox.io.message.annotations.Property;
import vn.com.garvador.bigfox.io.message.user.tags.Tags;

/**
 * The tag is (1 << 16) + (2 << 4) = 65536 + 32 = 65568.
 */
@Message(name = "SC_AUTO_MATCH", tag = Tags.SC_AUTO_MATCH)
public class SCAutoMatch extends BaseMessage{

	@Property(name = "matchId")
	public long matchId;
	
	@Property(name = "success")
	public boolean success;
	
	@Property(name = "classic")
	public boolean classic;
	
	@Property(name = "chainGravity")
	public boolean chainGravity;
}
