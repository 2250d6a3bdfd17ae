/*
 * Runtime annotation on methods or types; FilterHelper.requireInterceptor reads required(),
 * preferring the method's annotation over its class's, to decide whether interceptor hooks run.
 */
package net.telreria.performance.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 事务注解，要求当前方法或者类里面的所有方法都必须按事务来执行
 */
@Target({ElementType.METHOD,ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Interceptor {
	public boolean required() default true;
}
