/*
 * Creates the log table, if it is absent, as soon as the initializer is built, by running DDL
 * through the given JdbcTemplate.
 */
package net.telreria.performance.utils;

import org.springframework.jdbc.core.JdbcTemplate;

public class DatabaseInitializer {

    private JdbcTemplate talentJdbcTemplate;

    public DatabaseInitializer(JdbcTemplate jdbcTemplate) {
        this.talentJdbcTemplate = jdbcTemplate;
        // A database error here propagates out of the constructor.
        createLogTable();
    }

    public void createLogTable() {
        // 创建表的SQL语句
        String sql = "CREATE TABLE IF NOT EXISTS log ("
                + "id INT AUTO_INCREMENT PRIMARY KEY, "
                + "call_msg VARCHAR(255), "
                + "caused_by VARCHAR(255), "
                + "happen_time datetime, "
                + "invoke_stack text)";

        // IF NOT EXISTS makes repeat calls no-ops and leaves an existing table's columns
        // unchanged.
        talentJdbcTemplate.execute(sql);
    }
}
