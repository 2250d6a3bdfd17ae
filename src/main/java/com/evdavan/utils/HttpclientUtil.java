/*
 * Builds form-encoded POST requests against a base URL read once at class load, and sends them
 * through one client shared by all threads. Callers pass the result of getHttpPost to getResponse.
 */
package com.evdavan.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * Posts forms to the page-rendering server named by page.server.url in httpclient.properties.
 */
public class HttpclientUtil {
	private static HttpClient client = HttpClients.createDefault();
	private static String serverUrl;
	static {
		// An exception here fails class initialization, so the first use throws
		// ExceptionInInitializerError and later uses throw NoClassDefFoundError.
		try {
			Properties properties = PropertiesLoaderUtils.loadProperties(new ClassPathResource("httpclient.properties"));
			// A missing key leaves serverUrl null, and the URL built below then begins with the
			// text null.
			serverUrl = properties.getProperty("page.server.url");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static HttpPost getHttpPost(Map<String, String> params, String path) {
		HttpPost post = new HttpPost(serverUrl + path);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> param : params.entrySet()) {
			pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
		}
		// Fields are percent-encoded as UTF-8, in the map's iteration order.
		post.setEntity(new UrlEncodedFormEntity(pairs, Consts.UTF_8));
		return post;
	}

	public static HttpResponse getResponse(HttpPost post) throws IOException {
		// The caller owns the returned response and should consume its entity so the shared client
		// can reuse the connection.
		return client.execute(post);
	}
}
