/*
 * Declares a message that pairs a match id with a country string, under tag Tags.CS_COUNTRY, 5 <<
 * 4 = 80.
 */
package vn.com.garvador.bigfox.io.message.user.cs;

import vn.com.garvador.bigfox.io.message.BaseMessage;
import vn.com.garvador.bigfox.io.message.annotations.Message;
import vn.com.garvador.bigfox.io.message.annotations.Property;
import vn.com.garvador.bigfox.io.message.user.tags.Tags;

@Message(name = "CS_COUNTRY", tag = Tags.CS_COUNTRY)
public class CSCountry extends BaseMessage{

	@Property(name = "matchId")
	public long matchId;
	/**
	 * Left null unless assigned.
	 */
	@Property(name = "country")
	public String country;
	
}
