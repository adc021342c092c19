package cern.fesa.plugin.dao.impl;

import cern.fesa.controllayer.FesaUtils;
import cern.fesa.dao.IFesaInstantiationDAO;
import cern.fesa.model.FesaInstantiationClass;

import java.io.File;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

/**
 * Stores instance files in the FESA database, one row per deploy unit and FEC.
 */
public class FesaInstantiationDAOImpl implements IFesaInstantiationDAO {

	public void exportFesaInstantiation(File instanceFile, String userLogin) throws Exception {
		FesaInstantiationClass instance = new FesaInstantiationClass();
		instance.setXmlContent(FesaUtils.extractDOM(instanceFile));
		StringWriter content = new StringWriter();
		FesaUtils.writeXMLDocument(instance.getXmlContent(), content);
		try (Connection connection = FesaDatabase.connect()) {
			connection.setAutoCommit(false);
			try (PreparedStatement delete = connection.prepareStatement("DELETE FROM fesa_instance WHERE deploy_unit = ? AND fec = ?");
					PreparedStatement insert = connection.prepareStatement("INSERT INTO fesa_instance (deploy_unit, fec, fesa_version, content, exported_by, exported_at) VALUES (?, ?, ?, ?, ?, ?)")) {
				delete.setString(1, instance.getDeployUnitName());
				delete.setString(2, instance.getFecName());
				delete.executeUpdate();
				insert.setString(1, instance.getDeployUnitName());
				insert.setString(2, instance.getFecName());
				insert.setString(3, instance.getFesaVersion());
				insert.setString(4, content.toString());
				insert.setString(5, userLogin);
				insert.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
				insert.executeUpdate();
				connection.commit();
			} catch (Exception e) {
				connection.rollback();
				throw e;
			}
		}
	}
}
