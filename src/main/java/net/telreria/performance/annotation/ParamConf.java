/*
 * Runtime name/value annotation; Param.conf() holds an array of these to attach extra settings to
 * one parameter.
 */
package net.telreria.performance.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ParamConf {
	public String name();
	public String value();
}
