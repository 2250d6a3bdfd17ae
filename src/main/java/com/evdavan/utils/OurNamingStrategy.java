/*
 * Hibernate naming strategy that makes table names from unqualified class names and column names
 * from property names, both underscored by ImprovedNamingStrategy.addUnderscores. It appends "_id"
 * to property and joined column names before the parent builds foreign and join key columns. The
 * single INSTANCE is what the session factory bean uses.
 */
package com.evdavan.utils;

import org.hibernate.annotations.common.util.StringHelper;
import org.hibernate.cfg.ImprovedNamingStrategy;

public class OurNamingStrategy extends ImprovedNamingStrategy {
	private static final long serialVersionUID = 8609729536347634043L;
	public static final OurNamingStrategy INSTANCE = new OurNamingStrategy();

	@Override
	public String classToTableName(String className) {
		return addUnderscores(unqualify(className));
	}

	/**
	 * Drops the package and, for a nested class, everything up to the first '$', e.g.
	 * a.b.Outer$Inner gives Inner.
	 */
	public static String unqualify(String qualifiedName) {
		String ret = StringHelper.unqualify(qualifiedName);
		int dollar = ret.indexOf('$');
		if (dollar != -1)
			ret = ret.substring(dollar + 1);
		return ret;
	}

	@Override
	public String columnName(String columnName) {
		return addUnderscores(columnName);
	}

	@Override
	public String foreignKeyColumnName(String propertyName,
			String propertyEntityName, String propertyTableName,
			String referencedColumnName) {
		// E.g. property owner becomes owner_id before the parent class forms the column name.
		return super.foreignKeyColumnName(propertyName + "_id",
				propertyEntityName, propertyTableName, referencedColumnName);
	}

	@Override
	public String joinKeyColumnName(String joinedColumn, String joinedTable) {
		return super.joinKeyColumnName(joinedColumn + "_id", joinedTable);
	}
}
