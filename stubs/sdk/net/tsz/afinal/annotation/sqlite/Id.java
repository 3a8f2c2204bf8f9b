/*
 * Stand-in for the afinal SDK's sqlite Id annotation: marks the field FinalDb uses as the row key,
 * stored under the given column name (the field name when empty).
 */
package net.tsz.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
	String column() default "";
}
