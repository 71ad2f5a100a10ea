/*
 * Declares a message carrying two game-option flags, each false until set, registered under tag
 * Tags.CS_AUTO_MATCH.
 */
package vn.com.garvador.bigfox.io.message.user.cs;

import vn.com.garvador.bigfox.io.message.BaseMessage;
import vn.com.garvador.bigfox.io.message.annotations.Message;
import vn.com.garvador.bigfox.io.message.annotations.Property;
import vn.com.garvador.bigfox.io.message.user.tags.Tags;

/**
 * The tag is 2 << 4 = 32, and SCAutoMatch's tag adds 1 << 16 to this value, giving 65568.
 */
@Message(name = "CS_AUTO_MATCH", tag = Tags.CS_AUTO_MATCH)
public class CSAutoMatch extends BaseMessage{

	
	//Game Options
	/**
	 * Classic mode
	 */
	@Property(name = "classic")
	public boolean classic;
	
	/**
	 * Chain gravity
	 */
	@Property(name = "chainGravity")
	public boolean chainGravity;
	
	
	
}
