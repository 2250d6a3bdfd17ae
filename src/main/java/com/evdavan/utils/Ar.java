/*
 * Keeps one SessionFactory in a static field shared class-wide; each setSessionFactory call
 * replaces it.
 */
package com.evdavan.utils;

import org.hibernate.SessionFactory;

public class Ar {
	private static SessionFactory sessionFactory;

	public static void setSessionFactory(SessionFactory sessionFactory) {
		Ar.sessionFactory = sessionFactory;
	}
}
