/*
 * A type-level annotation kept at run time, so reflection can read its id string, which defaults
 * to empty.
 */
package app.json2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注在类型上的注解，携带类型标识。
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface TypeIdentity {

	public static final String NO_VALUE = "##irrelevant";

	String id() default "";
}
