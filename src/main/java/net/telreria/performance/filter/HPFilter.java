/*
 * Routes every request through one servlet filter: URIs containing static-resource folders pass
 * straight down the chain, /services/ requests get UTF-8 and the shared Invocation before passing
 * on, AMF requests go to the Flex message broker when enabled, and everything else is dispatched
 * by URL to a controller bean method. init loads both the web application context and a classpath
 * context, and must run before doFilter, because every branch reads the static fields it fills.
 * handleRequest maps path segments to a bean and a method and builds arguments from request
 * parameters. It caches the prepared call in invokeCacheMap, then invokeAround runs it between
 * interceptor callbacks and renders the returned view name or raw text.
 */
package net.telreria.performance.filter;

import com.evdavan.utils.Ar;
import com.evdavan.utils.Invocation;
import com.evdavan.utils.InvocationImpl;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.telreria.performance.annotation.Param;
import net.telreria.performance.aop.FilterHelper;
import net.telreria.performance.bean.TalentHelper;
import net.telreria.performance.bean.Value;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.aspectj.runtime.internal.AroundClosure;
import org.hibernate.SessionFactory;
import org.springframework.context.MessageSource;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.ParameterNameDiscoverer;
import org.springframework.flex.core.MessageBrokerFactoryBean;
import org.springframework.flex.servlet.MessageBrokerHandlerAdapter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.hibernate3.support.OpenSessionInViewInterceptor;
import org.springframework.util.ClassUtils;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.handler.DispatcherServletWebRequest;
import org.springframework.web.util.HtmlUtils;

public class HPFilter implements Filter {
	private static Log logger = LogFactory.getLog(HPFilter.class);
	private static FilterConfig fc;
	/**
	 * Invocation bean fetched once in init; doFilter sets the current request and response on it,
	 * and handleRequest and invokeAround read them back through it.
	 */
	private static Invocation inv;
	/**
	 * Web application context taken from the servlet context; it is searched first for controller
	 * beans and holds the sessionFactory, interceptor and Flex beans.
	 */
	private static WebApplicationContext context;// spring jar
	/**
	 * Built from applicationContext-talent.xml on the classpath; it supplies invocationImpl,
	 * urlMapping, multipartResolver, parameterNameDiscoverer and talentJdbcTemplate, serves as the
	 * fallback for controller lookup, and is closed in destroy.
	 */
	private static ClassPathXmlApplicationContext cpContext;
	private static OpenSessionInViewInterceptor interceptor;
	/**
	 * Becomes true only when both the sessionFactory and interceptor beans were found in init.
	 */
	private static boolean hasSessionFactory = false;
	private static JdbcTemplate talentJdbcTemplate;
	private static MessageBrokerHandlerAdapter adapter;
	private static MessageBrokerFactoryBean brokerFactoryBean;
	/**
	 * These four flags come from filter init parameters; new Boolean(String) is true only for the
	 * text "true" in any case, so a missing parameter gives false.
	 */
	private static Boolean supportFlex;
	private static Boolean supportBodyStream;
	private static Boolean supportUrlMapping;
	private static Boolean supportInputStream;
	private static SessionFactory sessionFactory;

	/**
	 * Prepared calls keyed by controller and method, e.g. "user_list"; a hit skips bean lookup and
	 * reflection entirely.
	 */
	private static Map<String, TalentHelper> invokeCacheMap = new ConcurrentHashMap<String, TalentHelper>();

	public void init(FilterConfig filterConfig) throws ServletException {
		HPFilter.fc = filterConfig;
		// Returns null when no root web application context is registered in the servlet context.
		context = WebApplicationContextUtils.getWebApplicationContext(HPFilter.fc.getServletContext());
		cpContext = new ClassPathXmlApplicationContext("applicationContext-talent.xml");

		inv = cpContext.getBean("invocationImpl", InvocationImpl.class);

		supportFlex = new Boolean(filterConfig.getInitParameter("flex"));
		supportBodyStream = new Boolean(filterConfig.getInitParameter("bodyStream"));
		supportInputStream = new Boolean(filterConfig.getInitParameter("inputStream"));
		supportUrlMapping = new Boolean(filterConfig.getInitParameter("urlMapping"));

		// Flex beans are looked up only when the flex parameter is true; otherwise adapter stays
		// null and doFilter never takes the AMF branch.
		if (supportFlex) {
			adapter = context.getBean(MessageBrokerHandlerAdapter.class);
			brokerFactoryBean = context.getBean(MessageBrokerFactoryBean.class);
		}
		// A missing sessionFactory or interceptor bean is not fatal: a warning is logged and
		// hasSessionFactory stays false. If sessionFactory is found but interceptor is not, Ar has
		// already received the factory.
		try {
			sessionFactory = context.getBean("sessionFactory", SessionFactory.class);
			Ar.setSessionFactory(sessionFactory);
			interceptor = context.getBean("interceptor", OpenSessionInViewInterceptor.class);
			hasSessionFactory = true;
		} catch (Exception e) {
			logger.warn("******************sessionFactory bean is not default,Ar is not invalidate**************");
		}

		// talentJdbcTemplate is optional; if lookup fails it stays null.
		try {
			talentJdbcTemplate = cpContext.getBean("talentJdbcTemplate", JdbcTemplate.class);
		} catch (Exception e) {
			logger.warn("******************talentJdbcTemplate bean is not default,talentJdbcTemplate is not invalidate**************");
		}
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpReq = (HttpServletRequest) request;
		String requeustURI = httpReq.getRequestURI();
		// Branch order matters: a URI containing both /pub/ and /services/ is treated as static,
		// and each test matches the substring anywhere in the URI.
		if (isStaticResource(requeustURI)) {
			// 静态资源直接放行
			chain.doFilter(request, response);
		} else if (requeustURI.indexOf("/services/") > -1) {
			// Encoding must be set before any parameter is read for it to take effect on this
			// request.
			request.setCharacterEncoding("UTF-8");
			response.setCharacterEncoding("UTF-8");
			HPFilter.inv.setServletRequest(request);
			HPFilter.inv.setServletResponse(response);
			chain.doFilter(request, response);
		} else if (supportFlex && requeustURI.indexOf("/messagebroker/amf") > -1) {
			try {
				adapter.handle(httpReq, (HttpServletResponse) response, brokerFactoryBean.getObject());
			} catch (Exception e) {
				e.printStackTrace();
				throw new ServletException(e);
			}
		} else {
			HPFilter.inv.setServletRequest(request);
			HPFilter.inv.setServletResponse(response);
			// UTF-8 is forced when the content type or the encoding is absent, or when the content
			// type mentions UTF-8 or UTF8; any other declared charset is kept as sent.
			if (request.getContentType() == null || request.getCharacterEncoding() == null) {
				request.setCharacterEncoding("UTF-8");
				response.setCharacterEncoding("UTF-8");
			} else if (request.getContentType() != null && (request.getContentType().indexOf("UTF-8") > -1 || request.getContentType().indexOf("UTF8") > -1)) {
				request.setCharacterEncoding("UTF-8");
				response.setCharacterEncoding("UTF-8");
			}
			String path = httpReq.getRequestURI();
			boolean isSupportInStream = false;
			// urlMapping is a MessageSource used as a lookup table from request URI to replacement
			// path; with a null default, an unknown URI yields null and the original path is kept.
			// E.g. a mapping to "ctx/a/b?supportInputStream" gives path "/ctx/a/b" with the
			// input-stream flag set.
			if (supportUrlMapping) {
				MessageSource messeageSource = (MessageSource) cpContext.getBean("urlMapping");
				String url = messeageSource.getMessage(path, null, null, null);
				if (url != null) {
					path = new StringBuilder("/").append(url).toString();
					if (path.indexOf("supportInputStream") > -1) {
						isSupportInStream = true;
						path = path.split("\\?")[0];
					}
				}
			}

			// Body reading and input-stream exposure exclude each other: a supportInputStream
			// mapping suppresses setReqBody.
			if (supportBodyStream && (!isSupportInStream)) {
				HPFilter.inv.setReqBody();
			}
			if (supportInputStream && isSupportInStream) {
				inv.setInputStream();
			}

			// E.g. "/ctx/user/list" splits into "", "ctx", "user", "list": controller user, method
			// list. "/ctx/user" calls user.index, and "/ctx" or "/ctx/" calls home.index. Segments
			// past the fourth are ignored, and "/" splits into nothing, so no handler runs.
			String[] reqPath = path.split("/");
			try {
				String controller;
				if (reqPath.length > 3) {
					controller = reqPath[2];
					handleRequest(controller, reqPath[3], httpReq, response);
				} else if (reqPath.length == 3) {
					controller = reqPath[2];
					handleRequest(controller, "index", httpReq, response);
				} else if (reqPath.length == 2) {
					handleRequest("home", "index", httpReq, response);
				}
			} catch (Exception e) {
				if (e instanceof IllegalStateException) {
					e.printStackTrace();
				} else {
					e.printStackTrace();
					PrintWriter pw = null;
					try {
						request.setAttribute("MY_ERROR", new StringBuilder().append("http request is error, request path is right ?: ").append(path).toString());
						HttpServletResponse resp = (HttpServletResponse) response;
						resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
						pw = resp.getWriter();
						pw.print("<html><head><title>request error</title></head>");
						pw.print(new StringBuilder().append("<body><div style='color:red'>talent's inner error:").append(HtmlUtils.htmlEscape(e.getMessage())).append("</div></body>").toString());
						pw.println("</html>");
						pw.flush();
						pw.close();
					} catch (Exception ex) {
						ex.printStackTrace();
						return;
					} finally {
						if (pw != null) {
							pw.close();
						}
					}
				}
			}
		}
	}

	/**
	 * Substring match, so "/app/images/x.png" and "/x/page/y" both pass through untouched.
	 */
	private boolean isStaticResource(String requeustURI) {
		if (requeustURI.indexOf("/pub/") > -1 || requeustURI.indexOf("/views/") > -1 || requeustURI.indexOf("/plugin/") > -1 || requeustURI.indexOf("/page/") > -1 || requeustURI.indexOf("/images/") > -1) {
			return true;
		}
		return false;
	}

	/**
	 * Resolves controller and method to a bean call, builds its argument list from request
	 * parameters, caches the result when allowed, and runs it through invokeAround. Every failure
	 * path writes a 400 HTML page itself and returns, so callers see exceptions only from the
	 * final invocation or cleanup.
	 */
	@SuppressWarnings("unchecked")
	private void handleRequest(String controller, String method, HttpServletRequest request, ServletResponse response) throws Exception {
		// Added on every call, including cached ones, so views can always read the context path.
		inv.addModel("ctxpath", inv.getRequest().getContextPath());
		Map paramMap = null;
		// multipartRequest
		MultipartHttpServletRequest multiPartRequest = getMultiPartRequest(request);
		if (multiPartRequest != null) {
			paramMap = multiPartRequest.getParameterMap();
		} else {
			paramMap = request.getParameterMap();
		}
		String key = new StringBuilder(controller).append("_").append(method).toString();
		// Cached path: execute receives the fresh parameter map and the shared inv, and multipart
		// cleanup runs only when execute succeeds.
		if (invokeCacheMap.containsKey(key)) {
			try {
				invokeCacheMap.get(key).execute(paramMap, multiPartRequest, inv);
				cpContext.getBean("multipartResolver", CommonsMultipartResolver.class).cleanupMultipart(multiPartRequest);
				return;
			} catch (Exception e) {
				e.printStackTrace();
				PrintWriter pw = null;
				try {
					request.setAttribute("MY_ERROR", new StringBuilder().append("request url is error, please check ! no such contoller bean:").append(controller).toString());
					HttpServletResponse resp = (HttpServletResponse) response;
					resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					pw = resp.getWriter();
					pw.print("<html><head><title>request error</title></head>");
					pw.print(new StringBuilder().append("<body><div style='color:red'>talent's inner error:").append(HtmlUtils.htmlEscape(e.getMessage())).append("</div></body>").toString());
					pw.println("</html>");
					pw.flush();
					pw.close();
				} catch (Exception ex) {
					ex.printStackTrace();
					return;
				} finally {
					if (pw != null) {
						pw.close();
					}
				}
			}
		}
		// Lookup order is the web context first, then the classpath context; the 400 page is
		// written only when both fail.
		Object object = null;
		try {
			object = context.getBean(controller);
		} catch (Exception e) {
			try {
				object = cpContext.getBean(controller);
			} catch (Exception e1) {
				e.printStackTrace();
				PrintWriter pw = null;
				try {
					request.setAttribute("MY_ERROR", new StringBuilder().append("request url is error, please check ! no such contoller bean:").append(controller).toString());
					HttpServletResponse resp = (HttpServletResponse) response;
					resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					pw = resp.getWriter();
					pw.print("<html><head><title>request error</title></head>");
					pw.print(new StringBuilder().append("<body><div style='color:red'>request url is error, please check ! no such contoller bean:").append(HtmlUtils.htmlEscape(controller)).append("</div></body>").toString());
					pw.println("</html>");
					pw.flush();
					pw.close();
				} catch (Exception ex) {
					ex.printStackTrace();
					return;
				} finally {
					if (pw != null) {
						pw.close();
					}
				}
				return;
			}

		}
		ParameterNameDiscoverer parameterNameDiscoverer = cpContext.getBean("parameterNameDiscoverer", ParameterNameDiscoverer.class);
		Class clazz = object.getClass();
		// getMethods lists public methods, including inherited ones, and the first whose name
		// matches wins; with overloads, which one that is depends on the unspecified order
		// getMethods returns.
		Method[] methods = clazz.getMethods();
		Method targetMethod = null;
		Map<String, Value> valueMap = new HashMap<String, Value>();
		for (Method m : methods) {
			if (m.getName().equals(method)) {
				targetMethod = m;
				break;
			}
		}
		if (targetMethod == null) {
			PrintWriter pw = null;
			try {
				request.setAttribute("MY_ERROR", new StringBuilder().append("please check ,no such bean:").append(controller).toString());
				HttpServletResponse resp = (HttpServletResponse) response;
				resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				pw = resp.getWriter();
				pw.print("<html><head><title>request error</title></head>");
				pw.print(new StringBuilder().append("<body><div style='color:red'>request url is error, please check ,").append(HtmlUtils.htmlEscape(controller)).append(" bean no such method: ").append(HtmlUtils.htmlEscape(method)).append("</div></body>").toString());
				pw.println("</html>");
				pw.flush();
				pw.close();
			} catch (Exception ex) {
				ex.printStackTrace();
				return;
			} finally {
				if (pw != null) {
					pw.close();
				}
			}
			return;
		}
		Annotation[][] annotations = null;
		String[] names = null;
		List<Object> list = new ArrayList<Object>();
		
		// For a CGLIB proxy subclass, annotations and parameter names are read from the same
		// method on the user class, because annotations on an overridden method are not carried by
		// the override.
		if (ClassUtils.isCglibProxyClass(targetMethod.getDeclaringClass())) {
			Method userMethod =ClassUtils.getMethod(ClassUtils.getUserClass(targetMethod.getDeclaringClass()), targetMethod.getName(), targetMethod.getParameterTypes());
			annotations = userMethod.getParameterAnnotations();
			names = parameterNameDiscoverer.getParameterNames(userMethod); 
		} else {
			annotations = targetMethod.getParameterAnnotations();
			names = parameterNameDiscoverer.getParameterNames(targetMethod);
		}
		// i walks paramsType and names in step with annotations, so list fills in parameter order
		// and lines up with the method's arguments.
		Class[] paramsType = targetMethod.getParameterTypes();
		int i = 0;
		for (Annotation[] paramAnnotations : annotations) {
			if (paramAnnotations.length != 0) {
				for (Annotation annotation : paramAnnotations) {
					if (annotation instanceof Param) {
						Param param = (Param) annotation;
						Object objectInstance = null;
						int curruentSize = list.size();
						// Direct hit: the first value of the request parameter named by @Param is
						// converted to the parameter's type, e.g. @Param("id") int with id=5 gives
						// 5.
						if (paramMap.containsKey(param.value())) {
							list.add(TalentHelper.getValueByType(paramsType[i], ((String[]) paramMap.get(param.value()))[0]));
							valueMap.put(param.value(), new Value(i, paramsType[i]));
							inv.addModel(param.value(), ((String[]) paramMap.get(param.value()))[0]);
							break;
						} else {
							// Otherwise fields are gathered from prefixed names: with
							// @Param("user"), user.name=Tom and user.age=3 are both passed to
							// setFieldValue, which receives and returns the instance being filled.
							Set<String> paramNames = paramMap.keySet();
							for (String paramName : paramNames) {
								int dotIndex = paramName.indexOf(".");
								if (dotIndex > -1 && paramName.substring(0, dotIndex).equals(param.value())) {
									objectInstance = TalentHelper.setFieldValue(paramsType[i], paramName.substring(dotIndex + 1), ((String[]) paramMap.get(paramName))[0], objectInstance);
								}
							}
						}
						if (objectInstance != null) {
							list.add(objectInstance);
							inv.addModel(param.value(), objectInstance);
							valueMap.put(param.value(), new Value(i, paramsType[i]));
						}
						// An unchanged list size means neither lookup produced a value, so a
						// default from getDefaultValueByType fills the slot and keeps later
						// arguments aligned.
						if (curruentSize == list.size()) {
							Object ob = TalentHelper.getDefaultValueByType(multiPartRequest, paramsType[i], param.value());
							list.add(ob);
							inv.addModel(param.value(), ob);
							valueMap.put(param.value(), new Value(i, paramsType[i]));
						}
					}else{
						Object ob = TalentHelper.getDefaultValueByType(multiPartRequest,paramsType[i],names[i]);
						list.add(ob);
						inv.addModel(names[i], ob);
						valueMap.put(names[i], new Value(i, paramsType[i]));
					}
				}
			} else {
				// Without annotations, every dotted request parameter is offered to setFieldValue
				// regardless of its prefix, so two such parameters each see user.name and order.id
				// alike.
				if (paramsType[i] != Invocation.class) {
					Set<String> paramNames = paramMap.keySet();
					Object objectInstance = null;
					for (String paramName : paramNames) {
						int dotIndex = paramName.indexOf(".");
						if (dotIndex > -1) {
							objectInstance = TalentHelper.setFieldValue(paramsType[i], paramName.substring(dotIndex + 1), ((String[]) paramMap.get(paramName))[0], objectInstance);
						}
					}
					if (objectInstance != null) {
						list.add(objectInstance);
						inv.addModel(names[i], objectInstance);
						valueMap.put(names[i], new Value(i, paramsType[i]));
					} else {
						Object ob = TalentHelper.getDefaultValueByType(multiPartRequest, paramsType[i], names[i]);
						list.add(ob);
						inv.addModel(names[i], ob);
						valueMap.put(names[i], new Value(i, paramsType[i]));
					}
				} else {
					// An Invocation parameter receives the shared inv itself rather than a built
					// value.
					list.add(inv);
					valueMap.put(names[i], new Value(i, Invocation.class));
				}
			}
			i++;
		}
		// Caching happens only with debug logging off, so under debug every request repeats lookup
		// and reflection, and its arguments are logged.
		if (!logger.isDebugEnabled()) {
			invokeCacheMap.put(key, TalentHelper.getInstance(object, targetMethod, list.toArray(), valueMap));
		}
		if (logger.isDebugEnabled()) {
			logger.debug("request info #######################################################################################################");
			logger.debug(new StringBuilder().append("controller  : ").append(controller).toString());
			logger.debug(new StringBuilder().append("method  :").append(method).toString());
			logger.debug("param list show below :");
			int idx = 0;
			for (Object param : list) {
				logger.debug(new StringBuilder().append("param ").append(idx++).append(" :").append(param).toString());
			}
			logger.debug("request info #######################################################################################################");
		}
		Object[] os = list.toArray();
		// The same method, target and arguments are passed twice, with no closure, matching
		// invokeAround's signature.
		invokeAround(this, targetMethod, object, os, FilterHelper.aspectOf(), targetMethod, object, os, null);
		cpContext.getBean("multipartResolver", CommonsMultipartResolver.class).cleanupMultipart(multiPartRequest);
	}

	/**
	 * Only content types containing "multipart/form-data;" including the semicolon are resolved;
	 * otherwise null, which handleRequest treats as a plain request.
	 */
	private MultipartHttpServletRequest getMultiPartRequest(HttpServletRequest request) {
		String type = request.getContentType();
		if (type != null && type.indexOf("multipart/form-data;") > -1) {
			CommonsMultipartResolver resolver = cpContext.getBean("multipartResolver", CommonsMultipartResolver.class);
			return resolver.resolveMultipart(request);
		} else {
			return null;
		}
	}

	public void destroy() {
		cpContext.close();
	}

	/**
	 * These static accessors expose the filter's shared state to other classes; a setter replaces
	 * the value for every later request.
	 */
	public static Log getLogger() {
		return logger;
	}

	public static void setLogger(Log logger) {
		HPFilter.logger = logger;
	}

	public static FilterConfig getFc() {
		return fc;
	}

	public static void setFc(FilterConfig fc) {
		HPFilter.fc = fc;
	}

	public static Invocation getInv() {
		return inv;
	}

	public static void setInv(Invocation inv) {
		HPFilter.inv = inv;
	}

	public static WebApplicationContext getContext() {
		return context;
	}

	public static void setContext(WebApplicationContext context) {
		HPFilter.context = context;
	}

	public static OpenSessionInViewInterceptor getInterceptor() {
		return interceptor;
	}

	public static void setInterceptor(OpenSessionInViewInterceptor interceptor) {
		HPFilter.interceptor = interceptor;
	}

	public static boolean isHasSessionFactory() {
		return hasSessionFactory;
	}

	public static void setHasSessionFactory(boolean hasSessionFactory) {
		HPFilter.hasSessionFactory = hasSessionFactory;
	}

	public static ClassPathXmlApplicationContext getCpContext() {
		return cpContext;
	}

	public static void setCpContext(ClassPathXmlApplicationContext cpContext) {
		HPFilter.cpContext = cpContext;
	}

	public static JdbcTemplate getTalentJdbcTemplate() {
		return talentJdbcTemplate;
	}

	public static void setTalentJdbcTemplate(JdbcTemplate talentJdbcTemplate) {
		HPFilter.talentJdbcTemplate = talentJdbcTemplate;
	}

	public static SessionFactory getSessionFactory() {
		return sessionFactory;
	}

	public static void setSessionFactory(SessionFactory sessionFactory) {
		HPFilter.sessionFactory = sessionFactory;
	}
	
	/**
	 * Any Throwable from Method.invoke, such as InvocationTargetException, is thrown on as is
	 * through rethrow, without being declared.
	 */
	static final private Object invokeMethod(HPFilter filter,Method method, Object o, Object[] os){
		try {
			return method.invoke(o, os);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	// Invokes the controller method, wrapped in the interceptor callbacks, and renders its result.
	private static final Object invokeAround(HPFilter filter,Method targetMethod,Object targetObject,Object[] targetArgs,FilterHelper aspectInstance,Method method,Object object,Object[] args,AroundClosure aroundClosure){
		long beginTime = System.currentTimeMillis();
		// require comes from FilterHelper for this method and object; when true, the interceptor
		// brackets the call with preHandle before it, postHandle after a normal return, and
		// afterCompletion in the outer finally.
		boolean require = FilterHelper.ajc$inlineAccessMethod$net_telreria_performance_aop_FilterHelper$net_telreria_performance_aop_FilterHelper$requireInterceptor(aspectInstance, method, object);
		try {
			try {
				if(require){
					getInterceptor().preHandle(new DispatcherServletWebRequest(getInv().getRequest()));
				}
				Object result = method.invoke(object, args);
				if (require) {
					getInterceptor().postHandle(new DispatcherServletWebRequest(getInv().getRequest()), null);
				}
				// The writer is taken after the controller returns and is closed in the finally
				// whatever the result.
				PrintWriter pw = getInv().getResponse().getWriter();
				try {
					// A String starting with @ is written raw without the @, e.g. "@ok" sends ok;
					// other Strings are view names; null and non-String results only flush.
					if (result != null && (result instanceof String)) {
						String resultStr = (String) result;
						if (resultStr.startsWith("@")) {
							pw.write(resultStr.substring(1));
							pw.flush();
						} else {
							// The view model merges request attributes and then session
							// attributes, so a session attribute with the same name overwrites the
							// request one.
							Map map = new HashMap();
							Enumeration e = getInv().getRequest().getAttributeNames();
							while (e.hasMoreElements()) {
								String name = (String) e.nextElement();
								map.put(name, getInv().getRequest().getAttribute(name));
							}
							e = getInv().getRequest().getSession().getAttributeNames();
							while (e.hasMoreElements()) {
								String name = (String) e.nextElement();
								map.put(name, getInv().getRequest().getSession().getAttribute(name));
							}
							View view = null;
							// Views are cached by name in FilterHelper's view map; a failed lookup
							// is not cached and is retried with the talent/ prefix, e.g. "list"
							// then "talent/list", and that prefixed result is never cached.
							if (FilterHelper.ajc$inlineAccessFieldGet$net_telreria_performance_aop_FilterHelper$net_telreria_performance_aop_FilterHelper$viewMap().containsKey(resultStr)) {
								view = FilterHelper.ajc$inlineAccessFieldGet$net_telreria_performance_aop_FilterHelper$net_telreria_performance_aop_FilterHelper$viewMap().get(resultStr);
							} else {
								view = FilterHelper.ajc$inlineAccessFieldGet$net_telreria_performance_aop_FilterHelper$net_telreria_performance_aop_FilterHelper$resolver().resolveViewName(resultStr, Locale.CHINA);
								if (view != null) {
									FilterHelper.ajc$inlineAccessFieldGet$net_telreria_performance_aop_FilterHelper$net_telreria_performance_aop_FilterHelper$viewMap().put(resultStr, view);
								}
							}
							if (view == null) {
								view = FilterHelper.ajc$inlineAccessFieldGet$net_telreria_performance_aop_FilterHelper$net_telreria_performance_aop_FilterHelper$resolver().resolveViewName(new StringBuilder().append("talent/").append(result).toString(), Locale.CHINA);
							}
							if (view != null) {
								view.render(map, getInv().getRequest(), getInv().getResponse());
							}
							// When neither name resolves, the returned String itself is written as
							// the response text.
							if (view == null) {
								pw.write(resultStr);
								pw.flush();
							}
						}
					} else {
						pw.flush();
					}
					return null;
				} finally {
					pw.close();
				}
			} catch (IllegalStateException e) {
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e instanceof InvocationTargetException ? e.getCause().getMessage() : e.getMessage(), e);
			}
		} finally {
			if (require) {
				getInterceptor().afterCompletion(new DispatcherServletWebRequest(getInv().getRequest()), null);
			}
			// Elapsed time is logged in seconds even on failure, e.g. 1500 ms logs 1.5(sec).
			long endTime = System.currentTimeMillis();
			FilterHelper.ajc$inlineAccessFieldGet$net_telreria_performance_aop_FilterHelper$net_telreria_performance_aop_FilterHelper$log().info(new StringBuilder().append("query total time:").append((endTime - beginTime) / 1000F).append("(sec)").toString());
		}
	}
	/**
	 * Throws any Throwable undeclared: the cast to T is unchecked and erased, so checked
	 * exceptions pass straight through, and the RuntimeException return type lets callers write
	 * throw rethrow(e).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T{
		throw (T) e;
	}
}
