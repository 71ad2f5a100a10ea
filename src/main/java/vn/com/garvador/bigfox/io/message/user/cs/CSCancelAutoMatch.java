/*
 * Declares a message with no @Property fields, so its tag alone carries the meaning.
 */
package vn.com.garvador.bigfox.io.message.user.cs;

import vn.com.garvador.bigfox.io.message.BaseMessage;
import vn.com.garvador.bigfox.io.message.annotations.Message;
import vn.com.garvador.bigfox.io.message.user.tags.Tags;

/**
 * The tag is 3 << 4 = 48.
 */
@Message(name = "CS_CANCEL_AUTO_MATCH", tag = Tags.CS_CANCEL_AUTO_MATCH)
public class CSCancelAutoMatch extends BaseMessage{
	// this is empty
}
