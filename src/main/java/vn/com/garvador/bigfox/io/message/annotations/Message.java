package vn.com.garvador.bigfox.io.message.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Used to describe message's type and tag
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Message
{
	/**
	 * @return the message's name as string
	 */
	String name() default "";

	/**
	 * @return the message's tag (int)
	 */
	int tag() default 0;
	
	/**
	 * @return <code>true</code> if this message is only used by BigFox core.
	 */
	boolean isCore() default false;

}
