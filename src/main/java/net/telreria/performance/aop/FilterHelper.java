/*
 * Aspect wrapping reflective controller calls in HPFilter.handleRequest and TalentHelper.execute,
 * and the public methods of @WebService classes. Around controllers it runs HPFilter's interceptor
 * hooks when requireInterceptor allows and invokes the method. A String result is then written
 * out: with an "@" prefix the rest goes out raw, other names render a cached Velocity view with
 * request and session attributes, and unresolved names go out as text. Static setup needs
 * HPFilter's context and builds the instance aspectOf returns.
 */
package net.telreria.performance.aop;

import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.telreria.performance.annotation.Interceptor;
import net.telreria.performance.filter.HPFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.handler.DispatcherServletWebRequest;
import org.springframework.web.servlet.view.velocity.VelocityViewResolver;

/**
 * 此类是使用AOP替代传统的拦截器，过滤和处理在哪个SH中的方法上需要进行拦截，使用执行前后进行环绕相应的处理<br>
 * 包含的处理包括：<br>
 * 总执行时间、前推以@开头时直接输出其后内容、事务的处理、视图的解析
 *
 */

@Aspect
public class FilterHelper {
	private static Log log;
	private static VelocityViewResolver resolver;
	/**
	 * Views are cached by name and shared across concurrent requests; only non-null resolutions of
	 * the plain name are stored.
	 */
	private static Map<String, View> viewMap;
	static {
		try {
			log = LogFactory.getLog(FilterHelper.class);
			// Needs HPFilter's context when the class loads; any Throwable here is kept in
			// initFailureCause and postClinit is skipped, so aspectOf later throws.
			resolver = HPFilter.getContext().getBean(VelocityViewResolver.class);
			viewMap = new ConcurrentHashMap<String, View>();
			postClinit();
		} catch (Throwable exception) {
			initFailureCause = exception;
		}
	}

	/**
	 * Matches Method.invoke(Object, Object[]) calls made inside HPFilter.handleRequest or
	 * TalentHelper.execute, binding the Method, its receiver and the argument array.
	 */
	@SuppressWarnings("unchecked")
	@Pointcut(value = "(" + "target(m) && " + "(call(public * java.lang.reflect.Method.invoke(java.lang.Object, java.lang.Object[], ..)) && " + "(args(object, args) && " + "(withincode(* net.telreria.performance.filter.HPFilter.handleRequest(java.lang.String, java.lang.String, ..)) || " + "withincode(* net.telreria.performance.bean.TalentHelper.execute(java.util.Map<java.lang.String,java.lang.String[]>, org.springframework.web.multipart.MultipartHttpServletRequest, com.evdavan.utils.Invocation))" + ") ) ) )", argNames = "m,object,args")
	void controller(Method m, Object object, Object[] args) {
	}

	/**
	 * Invokes m itself and always returns null to the original invoke call; the result reaches the
	 * client only through the response writer.
	 */
	@SuppressWarnings("unchecked")
	@Around(value = "controller(m, object, args)", argNames = "m,object,args,ajc$aroundClosure")
	public Object aroundController(final Method m, final Object object, final Object[] args, final AroundClosure ajc$aroundClosure) {

		Object result = null;
		long beginTime = System.currentTimeMillis();
		// Decided once before the try, so the finally block calls afterCompletion exactly when
		// preHandle was attempted.
		boolean require = requireInterceptor(m, object);
		PrintWriter pw = null;
		try {

			if (require)
				HPFilter.getInterceptor().preHandle(new DispatcherServletWebRequest(HPFilter.getInv().getRequest()));

			result = m.invoke(object, args);

			if (require)
				HPFilter.getInterceptor().postHandle(new DispatcherServletWebRequest(HPFilter.getInv().getRequest()), null);

			// An IllegalStateException from getWriter, as when the output stream was already used,
			// skips all output and is swallowed by the outer catch.
			pw = HPFilter.getInv().getResponse().getWriter();

			try {
				if (result != null && result instanceof String) {
					String resultStr = (String) result;
					// For example, a result "@ok" writes "ok" with no view lookup.
					if (resultStr.startsWith("@")) {
						pw.write(resultStr.substring(1));
						pw.flush();
					} else {
						Map map = new HashMap();
						Enumeration e = HPFilter.getInv().getRequest().getAttributeNames();
						while (e.hasMoreElements()) {
							String name = (String) e.nextElement();
							map.put(name, HPFilter.getInv().getRequest().getAttribute(name));
						}
						// Session attributes are added after request ones, so on a shared name the
						// session value wins in the model.
						e = HPFilter.getInv().getRequest().getSession().getAttributeNames();
						while (e.hasMoreElements()) {
							String name = (String) e.nextElement();
							map.put(name, HPFilter.getInv().getRequest().getSession().getAttribute(name));
						}

						View view = null;
						if (viewMap.containsKey(resultStr))
							view = viewMap.get(resultStr);
						else {
							view = resolver.resolveViewName(resultStr, Locale.CHINA);
							// Names that resolve to null are not cached, so they are resolved
							// again on every request.
							if (view != null)
								viewMap.put(resultStr, view);
						}
						// 支持便捷页面的寻找，自动拼上talent/这个前推，而不是什么都得自己写
						if (view == null)
							view = resolver.resolveViewName("talent/" + result, Locale.CHINA);
						if (view != null)
							view.render(map, HPFilter.getInv().getRequest(), HPFilter.getInv().getResponse());

						if (view == null) {
							// 支持什么都不返回，根据传过来的值直接把内容全部写进去
							pw.write(resultStr);
							pw.flush();
						}

					}
				} else {
					pw.flush();
				}
			} catch (IllegalStateException ex) {
				;
			} finally {
				pw.close();
			}
		} catch (IllegalStateException ex) {
			;
		} catch (Exception e) {
			e.printStackTrace();
			// For InvocationTargetException the message comes from the target's own exception; e
			// stays attached as the cause.
			throw new RuntimeException(e instanceof InvocationTargetException ? e.getCause().getMessage() : e.getMessage(), e);
		} finally {
			if (require)
				HPFilter.getInterceptor().afterCompletion(new DispatcherServletWebRequest(HPFilter.getInv().getRequest()), null);
			long endTime = System.currentTimeMillis();
			// Elapsed milliseconds are shown as seconds, so 1500 ms logs 1.5(sec).
			log.info("query total time:" + ((float) (endTime - beginTime) / 1000) + "(sec)");
		}
		return null;
	}

	/**
	 * AspectJ internal
	 */
	static Object aroundControllerProceed(Method m, Object object, Object[] args, AroundClosure ajc$aroundClosure) throws Throwable {
		// Runs the original invoke with the bound arguments; aroundController never calls it.
		return ajc$aroundClosure.run(new Object[] { m, object, args });
	}

	@SuppressWarnings({ "unchecked", "unused" })
	@Pointcut(value = "(" + "execution(public * *..*(..)) && " + "within((@javax.jws.WebService *))" + ")", argNames = "")
	void webServiceInteceptor() {
	}

	@SuppressWarnings({ "unchecked", "unused" })
	@Around(value = "webServiceInteceptor()", argNames = "ajc$aroundClosure")
	public Object aroundWebService(final AroundClosure ajc$aroundClosure, final JoinPoint.StaticPart thisJoinPointStaticPart, final JoinPoint thisJoinPoint) throws Throwable {
		final MethodSignature sig = (MethodSignature) thisJoinPointStaticPart.getSignature();
		final Method m = sig.getMethod();
		Object object = null;
		final boolean require = requireInterceptor(m, thisJoinPoint.getThis());
		// preHandle sits outside the try, so if it throws, neither postHandle nor afterCompletion
		// runs.
		if (require)
			HPFilter.getInterceptor().preHandle(new DispatcherServletWebRequest(HPFilter.getInv().getRequest()));
		try {
			object = aroundWebServiceProceed(ajc$aroundClosure);
			if (require)
				HPFilter.getInterceptor().postHandle(new DispatcherServletWebRequest(HPFilter.getInv().getRequest()), null);
		} catch (Exception e) {
			// Exceptions from the method or from postHandle are only printed; the caller then
			// receives null.
			e.printStackTrace();
		} finally {
			if (require)
				HPFilter.getInterceptor().afterCompletion(new DispatcherServletWebRequest(HPFilter.getInv().getRequest()), null);
		}
		return object;
	}

	/**
	 * AspectJ internal
	 */
	static Object aroundWebServiceProceed(AroundClosure ajc$aroundClosure) throws Throwable {
		return ajc$aroundClosure.run(new Object[0]);
	}

	private boolean requireInterceptor(Method m, Object o) {
		if (!HPFilter.isHasSessionFactory())
			return false;
		Interceptor interceptor = m.getAnnotation(Interceptor.class);
		if (interceptor != null)
			return interceptor.required();

		interceptor = o.getClass().getAnnotation(Interceptor.class);
		if (interceptor != null)
			return interceptor.required();

		return true;
	}

	/**
	 * Static bridge that lets code outside the class reach the private requireInterceptor; the
	 * three below do the same for the static fields.
	 */
	public static boolean ajc$inlineAccessMethod$net_telreria_performance_aop_FilterHelper$net_telreria_performance_aop_FilterHelper$requireInterceptor(FilterHelper aspectInstance, Method m, Object o) {
		return aspectInstance.requireInterceptor(m, o);
	}

	public static Map<String, View> ajc$inlineAccessFieldGet$net_telreria_performance_aop_FilterHelper$net_telreria_performance_aop_FilterHelper$viewMap() {
		return viewMap;
	}

	public static VelocityViewResolver ajc$inlineAccessFieldGet$net_telreria_performance_aop_FilterHelper$net_telreria_performance_aop_FilterHelper$resolver() {
		return resolver;
	}

	public static Log ajc$inlineAccessFieldGet$net_telreria_performance_aop_FilterHelper$net_telreria_performance_aop_FilterHelper$log() {
		return log;
	}

	private static Throwable initFailureCause;
	public static FilterHelper perSingletonInstance;

	/**
	 * Throws NoAspectBoundException with the recorded cause when static setup failed; otherwise
	 * returns the shared instance.
	 */
	public static FilterHelper aspectOf() {
		if (perSingletonInstance == null)
			throw new NoAspectBoundException("net_telreria_performance_aop_FilterHelper", initFailureCause);
		else
			return perSingletonInstance;
	}

	public static boolean hasAspect() {
		return perSingletonInstance != null;
	}

	private static void postClinit() {
		perSingletonInstance = new FilterHelper();
	}

}
