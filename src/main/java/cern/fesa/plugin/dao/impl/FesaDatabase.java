/*
 * Opens JDBC connections from the lab configuration and writes rows by key. connect loads the
 * driver class named in the lab settings, connects with the configured user and then runs the
 * schema script. replace deletes and inserts in one transaction on a connection from connect. Both
 * DAO implementations use the pair in that order, with the connection in try-with-resources.
 */
package cern.fesa.plugin.dao.impl;

import cern.fesa.controllayer.FesaConfigurator;
import cern.fesa.controllayer.FesaLabConfigurator;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * Connection to the FESA database the lab settings name; the tables of fesa-db.sql are created on
 * first use.
 */
class FesaDatabase {

	private static final String SCHEMA = "fesa-db.sql";

	static Connection connect() throws SQLException, IOException, ReflectiveOperationException {
		FesaLabConfigurator lab = FesaConfigurator.getInstance().getLabConfigurator();
		// The driver is instantiated directly, so it need not be registered with DriverManager;
		// its connect returns null for a URL it does not accept, which the check below turns into
		// an SQLException.
		Driver driver = (Driver) Class.forName(lab.get("db.driver")).getDeclaredConstructor().newInstance();
		Properties properties = new Properties();
		properties.setProperty("user", lab.get("db.user"));
		properties.setProperty("password", lab.get("db.password"));
		Connection connection = driver.connect(lab.get("db.url"), properties);
		if (connection == null) {
			throw new SQLException("No database at " + lab.get("db.url"));
		}
		try (InputStream in = FesaDatabase.class.getClassLoader().getResourceAsStream(SCHEMA);
				Statement statement = connection.createStatement()) {
			// The script is split at every semicolon and each non-blank piece runs on every
			// connect, so each statement has to succeed when the tables already exist, and none
			// may hold a semicolon of its own.
			for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
				if (!sql.trim().isEmpty()) {
					statement.execute(sql);
				}
			}
		}
		return connection;
	}

	/**
	 * Stores a row in place of the one with the same key (the first two columns), in one
	 * transaction, values as parameters.
	 */
	static void replace(Connection connection, String table, String[] columns, Object[] values) throws SQLException {
		connection.setAutoCommit(false);
		// One placeholder per column: six columns give "?, ?, ?, ?, ?, ?".
		String marks = String.join(", ", java.util.Collections.nCopies(columns.length, "?"));
		try (PreparedStatement delete = connection.prepareStatement("DELETE FROM " + table + " WHERE " + columns[0] + " = ? AND " + columns[1] + " = ?");
				PreparedStatement insert = connection.prepareStatement("INSERT INTO " + table + " (" + String.join(", ", columns) + ") VALUES (" + marks + ")")) {
			// Values 0 and 1 are the key; deleting first makes a second export of the same key
			// replace the row instead of adding one.
			delete.setObject(1, values[0]);
			delete.setObject(2, values[1]);
			delete.executeUpdate();
			for (int i = 0; i < values.length; i++) {
				insert.setObject(i + 1, values[i]);
			}
			insert.executeUpdate();
			connection.commit();
		} catch (SQLException e) {
			// Rolling back undoes the delete when the insert fails, so the old row stays.
			connection.rollback();
			throw e;
		}
	}
}
