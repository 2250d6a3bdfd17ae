/*
 * Drives HPFilter end to end through Spring's servlet mocks. init loads root-context.xml as the
 * root web context and switches on the flex, urlMapping, bodyStream and inputStream options. Each
 * test then sends a request under /ctx and checks the response text, the status, or what reached
 * the filter chain. After the context path, the first segment names a controller bean and the
 * second a method, with index when the method is absent. Results starting with @ come back as text
 * without the @.
 */
package net.telreria.performance.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import flex.messaging.io.SerializationContext;
import flex.messaging.io.amf.ActionContext;
import flex.messaging.io.amf.ActionMessage;
import flex.messaging.io.amf.AmfMessageDeserializer;
import flex.messaging.io.amf.AmfMessageSerializer;
import flex.messaging.io.amf.MessageBody;
import flex.messaging.messages.AcknowledgeMessage;
import flex.messaging.messages.CommandMessage;
import net.telreria.performance.annotation.Interceptor;
import net.telreria.performance.annotation.Param;
import net.telreria.performance.aop.FilterHelper;

import org.apache.commons.logging.LogFactory;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;
import org.springframework.web.multipart.MultipartFile;

import com.evdavan.utils.Invocation;

public class HPFilterTest {
	/**
	 * One filter serves every test and is initialized once, so state it keeps, such as its call
	 * cache, carries from one test to the next.
	 */
	private static HPFilter filter = new HPFilter();

	/**
	 * Filled from dotted parameters such as user.name and user.age, as bindsParameters sends them.
	 */
	public static class User {
		public String name;
		public int age;
	}

	/**
	 * Reached by the bare context path: /ctx answers home.
	 */
	public static class Home {
		public String index() {
			return "@home";
		}
	}

	/**
	 * Reached as the bean test, for example /ctx/test/text; /ctx/test alone runs index.
	 */
	public static class Controller {
		public String index() {
			return "@test";
		}

		/**
		 * The @ marks direct text, so the body is "raw text".
		 */
		public String text() {
			return "@raw text";
		}

		/**
		 * Returns the view name hello. dispatchesAndWritesResults expects the rendered page "Hello
		 * Ann at /ctx", so that view sees both the name parameter and the context path.
		 */
		public String hello(@Param("name") String name) {
			return "hello";
		}

		/**
		 * A second view name; with name Bob the expected page is "talent Bob".
		 */
		public String tpl(@Param("name") String name) {
			return "tpl";
		}

		/**
		 * dispatchesAndWritesResults expects this string back unchanged even though it has no @.
		 */
		public String plain() {
			return "no view";
		}

		/**
		 * Missing parameters take type defaults. n=41 gives 42; n=x gives 0 and so 1; an absent b
		 * is false; s is never sent and stays 0.
		 */
		public String convert(@Param("n") int n, @Param("d") Date d, @Param("b") boolean b, @Param("s") short s) {
			return "@" + (n + 1) + " " + new SimpleDateFormat("yyyy-MM-dd").format(d) + " " + b + " " + s;
		}

		public String user(@Param("user") User user, Invocation inv) {
			return "@" + user.name + "/" + user.age + " " + inv.getParam("q");
		}

		/**
		 * Called twice with different values to show that a cached dispatch still binds fresh
		 * arguments: 1+2=3, then 10+20=30.
		 */
		public String add(@Param("a") int a, @Param("b") int b) {
			return "@" + (a + b);
		}

		/**
		 * An exception from a controller method makes the filter answer 400.
		 */
		public String fail() {
			throw new RuntimeException("boom");
		}

		/**
		 * Bound from the multipart part named file; the expected text has no space after the
		 * colon, which matches this method.
		 */
		public String upload(@Param("file") MultipartFile file) throws IOException {
			return "@" + file.getOriginalFilename() + ":" + new String(file.getBytes(), "UTF-8");
		}

		/**
		 * getReqBody holds the raw body because bodyStream is enabled.
		 */
		public String body(Invocation inv) {
			return "@" + inv.getReqBody();
		}

		/**
		 * Reports whether a Hibernate session is bound to the thread during the call;
		 * opensHibernateSessionAroundCalls expects true.
		 */
		public String session() {
			return "@" + TransactionSynchronizationManager.hasResource(HPFilter.getSessionFactory());
		}

		/**
		 * With required false no session is opened, so this reports false.
		 */
		@Interceptor(required = false)
		public String noSession() {
			return "@" + TransactionSynchronizationManager.hasResource(HPFilter.getSessionFactory());
		}
	}

	@BeforeClass
	public static void init() throws Exception {
		// Stores the refreshed context under the attribute Spring's web helpers use for the root
		// context. It must be in place before filter.init.
		MockServletContext servletContext = new MockServletContext();
		XmlWebApplicationContext root = new XmlWebApplicationContext();
		root.setServletContext(servletContext);
		root.setConfigLocation("classpath:root-context.xml");
		root.refresh();
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, root);
		MockFilterConfig config = new MockFilterConfig(servletContext);
		// These four options enable what the tests below check: AMF handling, the mapped paths
		// /ctx/up and /ctx/old, the raw body for getReqBody, and the input stream.
		config.addInitParameter("flex", "true");
		config.addInitParameter("urlMapping", "true");
		config.addInitParameter("bodyStream", "true");
		config.addInitParameter("inputStream", "true");
		filter.init(config);
	}

	private static MockHttpServletRequest request(String method, String uri) {
		MockHttpServletRequest request = new MockHttpServletRequest(method, uri);
		// Every URI starts with this context path, which is stripped before the bean segment is
		// read.
		request.setContextPath("/ctx");
		// Gives each request a body, empty by default, since the body and stream options read it.
		request.setContent(new byte[0]);
		return request;
	}

	private static MockHttpServletResponse call(MockHttpServletRequest request, FilterChain chain) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		filter.doFilter(request, response, chain);
		return response;
	}

	private static MockHttpServletResponse call(MockHttpServletRequest request) throws Exception {
		// A MockFilterChain records the request it receives, which is how a pass-through is
		// detected.
		return call(request, new MockFilterChain());
	}

	private static MockHttpServletResponse get(String uri, String... params) throws Exception {
		MockHttpServletRequest request = request("GET", uri);
		// Arguments alternate name and value; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		return call(request);
	}

	@Test
	public void dispatchesAndWritesResults() throws Exception {
		assertEquals("raw text", get("/ctx/test/text").getContentAsString());
		assertEquals("Hello Ann at /ctx", get("/ctx/test/hello", "name", "Ann").getContentAsString());
		assertEquals("talent Bob", get("/ctx/test/tpl", "name", "Bob").getContentAsString());
		assertEquals("no view", get("/ctx/test/plain").getContentAsString());
		assertEquals("test", get("/ctx/test").getContentAsString());
		assertEquals("home", get("/ctx").getContentAsString());
	}

	@Test
	public void bindsParameters() throws Exception {
		// short s is never sent, so it prints 0.
		assertEquals("42 2024-02-29 true 0", get("/ctx/test/convert", "n", "41", "d", "2024-02-29", "b", "true").getContentAsString());
		assertEquals("1 2024-02-29 false 0", get("/ctx/test/convert", "n", "x", "d", "2024-02-29").getContentAsString());
		assertEquals("Ann/7 x", get("/ctx/test/user", "user.name", "Ann", "user.age", "7", "q", "x").getContentAsString());
	}

	@Test
	public void answersTheSecondCallFromTheCache() throws Exception {
		// The test relies on debug logging for HPFilter being off.
		assertFalse(LogFactory.getLog(HPFilter.class).isDebugEnabled());
		assertEquals("3", get("/ctx/test/add", "a", "1", "b", "2").getContentAsString());
		// If the cached entry reused the first call's arguments, this would read 3 instead of 30.
		assertEquals("30", get("/ctx/test/add", "a", "10", "b", "20").getContentAsString());
	}

	@Test
	public void answersErrorsWithBadRequest() throws Exception {
		MockHttpServletResponse response = get("/ctx/nobean/index");
		assertEquals(400, response.getStatus());
		// The message is matched as the filter writes it, including the spelling contoller.
		assertTrue(response.getContentAsString().contains("no such contoller bean:nobean"));
		response = get("/ctx/test/nomethod");
		assertEquals(400, response.getStatus());
		assertTrue(response.getContentAsString().contains("bean no such method: nomethod"));
		assertEquals(400, get("/ctx/test/fail").getStatus());
	}

	@Test
	public void passesStaticAndServicePathsOn() throws Exception {
		MockFilterChain chain = new MockFilterChain();
		MockHttpServletRequest request = request("GET", "/ctx/pub/a.css");
		call(request, chain);
		// A static path under /pub is handed to the chain as the same request object.
		assertSame(request, chain.getRequest());
		chain = new MockFilterChain();
		request = request("GET", "/ctx/services/ws");
		call(request, chain);
		assertSame(request, chain.getRequest());
		// Service paths pass through too, but only after the invocation is bound to this request
		// and UTF-8 is set.
		assertSame(request, HPFilter.getInv().getRequest());
		assertEquals("UTF-8", request.getCharacterEncoding());
	}

	@Test
	public void uploadsMappedPathsAndBodies() throws Exception {
		MockHttpServletRequest request = request("POST", "/ctx/up");
		// A hand-built multipart body with boundary XX and one part named file, holding a.txt.
		request.setContentType("multipart/form-data; boundary=XX");
		request.setContent(("--XX\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\nfile body\r\n--XX--\r\n").getBytes("UTF-8"));
		assertEquals("a.txt:file body", call(request).getContentAsString());
		// The mapped path /ctx/old gives the same output as /ctx/test/text.
		assertEquals("raw text", get("/ctx/old").getContentAsString());
		request = request("POST", "/ctx/test/body");
		request.setContent("{\"a\":1}".getBytes("UTF-8"));
		// The JSON body comes back byte for byte through getReqBody.
		assertEquals("{\"a\":1}", call(request).getContentAsString());
	}

	@Test
	public void opensHibernateSessionAroundCalls() throws Exception {
		assertEquals("true", get("/ctx/test/session").getContentAsString());
		assertEquals("false", get("/ctx/test/noSession").getContentAsString());
	}

	@Test
	public void createsTheLogTable() {
		// init has created the log table, and it is still empty.
		assertEquals(0, HPFilter.getTalentJdbcTemplate().queryForInt("select count(*) from log"));
	}

	public static class WebServiceImpl {
		public String echo() {
			return null;
		}
	}

	@Test
	public void aroundWebServiceRunsTheCallAndSwallowsItsException() throws Exception {
		final boolean[] ran = new boolean[2];
		final WebServiceImpl service = new WebServiceImpl();
		// Builds an AspectJ static part for an execution of echo with no arguments, so
		// aroundWebService can be called directly without weaving.
		Factory factory = new Factory("WebServiceImpl.java", WebServiceImpl.class);
		final JoinPoint.StaticPart staticPart = factory.makeSJP(JoinPoint.METHOD_EXECUTION,
				factory.makeMethodSig(1, "echo", WebServiceImpl.class, new Class[0], new String[0], new Class[0], String.class), 1);
		// The advice runs inside the filter's chain call for a services path, as a real web
		// service call would.
		call(request("POST", "/ctx/services/ws"), new FilterChain() {
			public void doFilter(ServletRequest request, ServletResponse response) {
				try {
					// The closure records that it ran and whether a session was bound, then
					// throws. aroundWebService must swallow the exception and return null.
					Object result = FilterHelper.aspectOf().aroundWebService(new AroundClosure() {
						public Object run(Object[] args) {
							ran[0] = true;
							ran[1] = TransactionSynchronizationManager.hasResource(HPFilter.getSessionFactory());
							throw new IllegalArgumentException("ws failure");
						}
					}, staticPart, Factory.makeJP(staticPart, service, service));
					assertNull(result);
				} catch (Throwable e) {
					// doFilter cannot throw Throwable, so any failure is rethrown as an
					// AssertionError to fail the test.
					throw new AssertionError(e);
				}
			}
		});
		assertTrue(ran[0]);
		// The advice ran the call with a Hibernate session bound to the thread.
		assertTrue(ran[1]);
	}

	@Test
	public void acknowledgesAnAmfPing() throws Exception {
		// Serializes an AMF ping with message id ping-1 into the request bytes.
		CommandMessage ping = new CommandMessage(CommandMessage.CLIENT_PING_OPERATION);
		ping.setMessageId("ping-1");
		ActionMessage message = new ActionMessage(ActionMessage.CURRENT_VERSION);
		message.addBody(new MessageBody(null, "/1", new Object[] { ping }));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		AmfMessageSerializer serializer = new AmfMessageSerializer();
		serializer.initialize(new SerializationContext(), out, null);
		serializer.writeMessage(message);

		MockHttpServletRequest request = request("POST", "/ctx/messagebroker/amf");
		// The AMF endpoint is given as the servlet path as well as in the URI.
		request.setServletPath("/messagebroker/amf");
		request.setContentType("application/x-amf");
		request.setContent(out.toByteArray());
		MockHttpServletResponse response = call(request);

		ActionMessage reply = new ActionMessage();
		AmfMessageDeserializer deserializer = new AmfMessageDeserializer();
		deserializer.initialize(new SerializationContext(), new ByteArrayInputStream(response.getContentAsByteArray()), null);
		deserializer.readMessage(reply, new ActionContext());
		AcknowledgeMessage ack = (AcknowledgeMessage) reply.getBody(0).getData();
		// The reply's first body is an acknowledgement correlated to the ping's id.
		assertEquals("ping-1", ack.getCorrelationId());
	}
}
