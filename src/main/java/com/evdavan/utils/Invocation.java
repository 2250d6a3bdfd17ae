/*
 * Declares a per-request handle that wraps the servlet request and response and exposes the body
 * text, named parameters and an input stream. It also holds a key-value model plus values stored
 * in the session.
 */
package com.evdavan.utils;

import java.io.InputStream;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface Invocation {
	
	public HttpServletRequest getRequest();
	
	public HttpServletResponse getResponse();
	
	public String getReqBody();
    
	public String getParam(String name);
	
	public void addModel(String key , Object value);
	
	public Object getModel(String key);
	
	public void setServletRequest(ServletRequest servletRequest);
	
	public void setServletResponse(ServletResponse servletResponse);
	
	/**
	 * Takes no argument, so an implementation has to fill the body from state it already holds,
	 * such as the request passed to setServletRequest.
	 */
	public void setReqBody();
	
	public InputStream getInputStream();
	
	public void setInputStream();
	
	public void addModelToSession(String key, Object value);
	
	public Object getModelFromSession(String key);
}
