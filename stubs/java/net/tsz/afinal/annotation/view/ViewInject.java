// Stand-in for afinal (served by no registry here): a field's view id and its click method's name.
package net.tsz.afinal.annotation.view;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int id();

	String click() default "";
}
