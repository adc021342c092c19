package cern.fesa.plugin.dao.impl;

import cern.fesa.controllayer.FesaConfigurator;
import cern.fesa.controllayer.FesaLabConfigurator;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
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
			for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
				if (!sql.trim().isEmpty()) {
					statement.execute(sql);
				}
			}
		}
		return connection;
	}
}
