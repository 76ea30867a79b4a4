/*
 * Runtime-retained annotation for types that carries one required string value, readable through
 * reflection.
 */
package com.ixtavan.tata.common.jockey.jsbridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JsBridgeEvent {

    String value();

}
