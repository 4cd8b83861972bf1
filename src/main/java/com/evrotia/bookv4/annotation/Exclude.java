/*
 * Marker annotation for fields, retained at run time so reflection can detect it.
 */
package com.evrotia.bookv4.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target( ElementType.FIELD )
public @interface Exclude {
	//不用理
}
