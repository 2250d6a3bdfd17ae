/*
 * Builds a SessionFactory with KakouAnnotationSessionFactoryBean over in-memory H2, saves two
 * orders and one line, then reads the tables with plain SQL. This pins the naming the bean applies
 * and the padded string ids that SimpleSequenceGenerator hands out.
 */
package com.evdavan.utils;

import static org.junit.Assert.assertEquals;

import java.util.Map;
import java.util.Properties;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class KakouAnnotationSessionFactoryBeanTest {
	@Entity
	public static class PurchaseOrder {
		/**
		 * The named generator, given the sequence order_seq, fills this String id on save.
		 */
		@Id
		@GeneratedValue(generator = "orderSeq")
		@GenericGenerator(name = "orderSeq", strategy = "com.evdavan.utils.SimpleSequenceGenerator", parameters = @Parameter(name = "sequence", value = "order_seq"))
		public String id;
	}

	@Entity
	public static class OrderLine {
		@Id
		public long id;
		public int unitPrice;
		@ManyToOne
		public PurchaseOrder purchaseOrder;
	}

	@Test
	public void namesTablesAndColumnsAndPadsSequenceIds() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the session closes, so the
		// JdbcTemplate below still sees the rows.
		DriverManagerDataSource dataSource = new DriverManagerDataSource("jdbc:h2:mem:orders;DB_CLOSE_DELAY=-1", "sa", "");
		KakouAnnotationSessionFactoryBean factoryBean = new KakouAnnotationSessionFactoryBean();
		factoryBean.setDataSource(dataSource);
		factoryBean.setAnnotatedClasses(new Class[] { PurchaseOrder.class, OrderLine.class });
		Properties properties = new Properties();
		properties.setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect");
		// create builds the schema from the two entities at startup, on an empty database.
		properties.setProperty("hibernate.hbm2ddl.auto", "create");
		factoryBean.setHibernateProperties(properties);
		// Builds the factory from the settings above; getObject is read only after this call.
		factoryBean.afterPropertiesSet();
		SessionFactory sessionFactory = factoryBean.getObject();

		Session session = sessionFactory.openSession();
		session.beginTransaction();
		PurchaseOrder first = new PurchaseOrder();
		PurchaseOrder second = new PurchaseOrder();
		session.save(first);
		session.save(second);
		OrderLine line = new OrderLine();
		// This entity has no generator, so the id is set by hand.
		line.id = 7;
		line.unitPrice = 3;
		line.purchaseOrder = second;
		session.save(line);
		session.getTransaction().commit();
		session.close();

		// On a fresh database the first save gets 1, padded with 30 zeros to 31 characters, and
		// the second save gets 2.
		assertEquals(31, first.id.length());
		assertEquals("0000000000000000000000000000001", first.id);
		assertEquals("0000000000000000000000000000002", second.id);
		Map<String, Object> row = new JdbcTemplate(dataSource).queryForMap("select unit_price, purchase_order_id from order_line");
		assertEquals(3, row.get("UNIT_PRICE"));
		// The foreign key column holds the padded string id of the order the line points at.
		assertEquals(second.id, row.get("PURCHASE_ORDER_ID"));
	}
}
