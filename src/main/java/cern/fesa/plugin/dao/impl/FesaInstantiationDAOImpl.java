/*
 * Exports an instance file: it is parsed into a FesaInstantiationClass, serialized back to text
 * and stored through FesaDatabase.replace, keyed on deploy unit and FEC, so a new export of the
 * same pair overwrites the old row. Unlike the class export, no comparison with stored content is
 * made.
 */
package cern.fesa.plugin.dao.impl;

import cern.fesa.controllayer.FesaUtils;
import cern.fesa.dao.IFesaInstantiationDAO;
import cern.fesa.model.FesaInstantiationClass;

import java.io.File;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.Timestamp;

/**
 * Stores instance files in the FESA database, one row per deploy unit and FEC.
 */
public class FesaInstantiationDAOImpl implements IFesaInstantiationDAO {

	/**
	 * Same order as the values in exportFesaInstantiation; the first two columns are the replace
	 * key.
	 */
	private static final String[] COLUMNS = { "deploy_unit", "fec", "fesa_version", "content", "exported_by", "exported_at" };

	public void exportFesaInstantiation(File instanceFile, String userLogin) throws Exception {
		FesaInstantiationClass instance = new FesaInstantiationClass();
		instance.setXmlContent(FesaUtils.extractDOM(instanceFile));
		StringWriter content = new StringWriter();
		FesaUtils.writeXMLDocument(instance.getXmlContent(), content);
		try (Connection connection = FesaDatabase.connect()) {
			FesaDatabase.replace(connection, "fesa_instance", COLUMNS, new Object[] { instance.getDeployUnitName(), instance.getFecName(),
					instance.getFesaVersion(), content.toString(), userLogin, new Timestamp(System.currentTimeMillis()) });
		}
	}
}
