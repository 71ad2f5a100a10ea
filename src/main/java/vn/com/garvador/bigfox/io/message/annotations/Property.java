package vn.com.garvador.bigfox.io.message.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A property in a message
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Property
{
	/**
	 * @return the name of this property
	 */
	String name() default "";
}
