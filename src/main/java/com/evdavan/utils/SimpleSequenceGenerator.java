/*
 * Hibernate sequence id generator that returns the sequence value as text left-padded with zeros.
 */
package com.evdavan.utils;

import java.io.Serializable;

import org.hibernate.HibernateException;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.id.SequenceGenerator;

public class SimpleSequenceGenerator extends SequenceGenerator {

	@Override
	public Serializable generate(SessionImplementor session, Object object)
			throws HibernateException {
		String idString = "0000000000000000000000000000000";
		// The cast requires the value the parent produced to be a String.
		String id = (String)super.generate(session, object);
		// Prepends zeros so every id has idString's length, e.g. 42 ends as zeros followed by 42,
		// and text order matches numeric order.
		id = idString.substring(0, idString.length()-id.length())+id;
		return id;
	}

}
