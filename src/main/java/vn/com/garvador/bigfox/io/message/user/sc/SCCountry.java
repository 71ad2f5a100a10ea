/*
 * Declares a message with the same match-id and country properties as CSCountry, under tag
 * Tags.SC_COUNTRY, (1 << 12) + (5 << 4) = 4176.
 */
package vn.com.garvador.bigfox.io.message.user.sc;

import vn.com.garvador.bigfox.io.message.BaseMessage;
import vn.com.garvador.bigfox.io.message.annotations.Message;
import vn.com.garvador.bigfox.io.message.annotations.Property;
import vn.com.garvador.bigfox.io.message.user.tags.Tags;

@Message(name = "SC_COUNTRY", tag = Tags.SC_COUNTRY)
public class SCCountry extends BaseMessage{

	@Property(name = "matchId")
	public long matchId;
	@Property(name = "country")
	public String country;
	
}
