/*
 * Spring's Hibernate annotation session factory bean, preset in its constructor to use the shared
 * OurNamingStrategy instance.
 */
package com.evdavan.utils;

import org.springframework.orm.hibernate3.annotation.AnnotationSessionFactoryBean;

public class KakouAnnotationSessionFactoryBean extends AnnotationSessionFactoryBean {
	public KakouAnnotationSessionFactoryBean() {
		this.setNamingStrategy(OurNamingStrategy.INSTANCE);
	}
}
