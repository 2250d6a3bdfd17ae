/*
 * Example controller. Each public method takes request values through @Param arguments or an
 * Invocation and returns a string: either a view name such as home, or text prefixed with @, the
 * form HPFilterTest expects back as a plain body.
 */
package net.telreria.example;

import java.io.IOException;

import net.telreria.performance.annotation.Interceptor;
import net.telreria.performance.annotation.Param;

import org.hibernate.SessionFactory;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.web.multipart.MultipartFile;

import com.evdavan.utils.Invocation;

public class HomeController {
	private SessionFactory sessionFactory;

	public static class User {
		private String name;
		private int age;
	}

	public String index(@Param("name") String name) {
		return "home";
	}

	public String add(@Param("a") int a, @Param("label") String label) {
		// The parentheses keep a + 1 numeric: a = 41 with label x gives "@x = 42", where without
		// them the result would read "@x = 411".
		return "@" + label + " = " + (a + 1);
	}

	public String user(@Param("user") User user) {
		return "@" + user.name + " is " + user.age;
	}

	public String upload(@Param("file") MultipartFile file) throws IOException {
		return "@" + file.getOriginalFilename() + ": " + new String(file.getBytes(), "UTF-8");
	}

	public String echo(Invocation inv) {
		return "@" + inv.getReqBody();
	}

	public String session(@Param("name") String name) {
		// Needs sessionFactory set and a session bound to this thread. The name goes in as bound
		// parameter 0, so "Ann" yields "@hello Ann".
		return "@" + sessionFactory.getCurrentSession().createSQLQuery("select concat('hello ', ?)").setString(0, name).uniqueResult();
	}

	/**
	 * With required false, no session is bound around this call, so this reports false.
	 */
	@Interceptor(required = false)
	public String noSession() {
		return "@session bound: " + TransactionSynchronizationManager.hasResource(sessionFactory);
	}

	public String fail() {
		throw new IllegalStateException("fail was called");
	}

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}
}
