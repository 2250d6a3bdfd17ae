/*
 * Runtime annotation for method parameters carrying a name, a required flag, a default, extra
 * name/value pairs and a validation switch.
 */
package net.telreria.performance.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 参数校验注解
 */
@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Param {
	// This is the default of def(), so a def() equal to it means no default was set.
	public static String JAVA_DEFAULT = "net.telreria.performance.utils.Param.noDefualt";
	public String value();
	public boolean required() default false;
	public String def()  default JAVA_DEFAULT;
	public ParamConf[] conf() default {};
	public boolean validated() default true;
}
