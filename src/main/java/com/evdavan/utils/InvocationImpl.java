/*
 * Keeps each request's servlet objects, body text and input stream in thread-local slots, which
 * the getters read back. setServletRequest must run first on a thread, because getParam, the model
 * and session methods, setReqBody and setInputStream all go through getRequest. Nothing here
 * clears the slots, so a pooled thread keeps the last values until they are set again.
 */
package com.evdavan.utils;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.util.FileCopyUtils;

/**
 * One instance serves every request, so the request's state is held per thread.
 */
public class InvocationImpl implements Invocation {
	private final ThreadLocal<HttpServletRequest> request = new ThreadLocal<HttpServletRequest>();
	private final ThreadLocal<HttpServletResponse> response = new ThreadLocal<HttpServletResponse>();
	private final ThreadLocal<String> reqBody = new ThreadLocal<String>();
	private final ThreadLocal<InputStream> inputStream = new ThreadLocal<InputStream>();

	public HttpServletRequest getRequest() {
		return request.get();
	}

	public HttpServletResponse getResponse() {
		return response.get();
	}

	public String getReqBody() {
		return reqBody.get();
	}

	public String getParam(String name) {
		// Before setServletRequest has run on this thread, getRequest is null and this throws
		// NullPointerException.
		return getRequest().getParameter(name);
	}

	public void addModel(String key, Object value) {
		// Model values are request attributes, so they last for this request only;
		// addModelToSession keeps values across requests.
		getRequest().setAttribute(key, value);
	}

	public Object getModel(String key) {
		return getRequest().getAttribute(key);
	}

	public void setServletRequest(ServletRequest servletRequest) {
		// A request that is not an HttpServletRequest fails here with ClassCastException.
		request.set((HttpServletRequest) servletRequest);
	}

	public void setServletResponse(ServletResponse servletResponse) {
		response.set((HttpServletResponse) servletResponse);
	}

	public void setReqBody() {
		try {
			// Reads the body to its end through the request's reader, so the character encoding
			// must be set before this call.
			reqBody.set(FileCopyUtils.copyToString(getRequest().getReader()));
		} catch (IOException e) {
			e.printStackTrace();
			// Only the message is kept in the unchecked exception; the stack trace goes to
			// standard error.
			throw new RuntimeException(e.getMessage());
		}
	}

	public InputStream getInputStream() {
		return inputStream.get();
	}

	public void setInputStream() {
		try {
			// Stores the stream unread, and whoever reads it first consumes it.
			inputStream.set(getRequest().getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}

	public void addModelToSession(String key, Object value) {
		// getSession creates an HTTP session when none exists yet.
		getRequest().getSession().setAttribute(key, value);
	}

	public Object getModelFromSession(String key) {
		return getRequest().getSession().getAttribute(key);
	}
}
