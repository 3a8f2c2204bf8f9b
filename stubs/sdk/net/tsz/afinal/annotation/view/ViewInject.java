/*
 * Stand-in for the afinal SDK's ViewInject annotation: marks a field of a FinalActivity that is
 * filled with the view of the given id after setContentView, and optionally names the activity's
 * method(View) that handles clicks on that view.
 */
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	int id();

	/** Name of a method(View) of the activity; empty for no click handler. */
	String click() default "";
}
