/*
 * Declares a message with no @Property fields, under tag Tags.CS_TIME_OUT, 9 << 4 = 144.
 */
package vn.com.garvador.bigfox.io.message.user.cs;

import vn.com.garvador.bigfox.io.message.BaseMessage;
import vn.com.garvador.bigfox.io.message.annotations.Message;
import vn.com.garvador.bigfox.io.message.user.tags.Tags;

@Message(name = "CS_TIME_OUT", tag = Tags.CS_TIME_OUT)
public class CSTimeout extends BaseMessage{
	//NO PAYLOAD
}
