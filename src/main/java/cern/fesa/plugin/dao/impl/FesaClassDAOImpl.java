/*
 * Exports a class design file to the database. exportFesaDesign parses the file, opens a
 * connection through FesaDatabase and reads the latest stored content under the same class name.
 * If there is such content, getDifferences lists the stored elements whose id the new design no
 * longer has, and FesaRepositorySynchronization may resolve them on the parsed design, which is
 * then written back to the file. In both cases the row is stored last through
 * FesaDatabase.replace.
 */
package cern.fesa.plugin.dao.impl;

import cern.fesa.controllayer.FesaConfigurator;
import cern.fesa.controllayer.FesaUtils;
import cern.fesa.dao.IFesaClassDAO;
import cern.fesa.dao.IFesaDAOSynchronizationManagement;
import cern.fesa.model.FesaClass;
import cern.fesa.model.FesaException;
import cern.fesa.plugin.view.FesaRepositorySynchronization;

import java.io.File;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stores class designs in the FESA database, one row per class and version. When the database
 * already holds the class, its elements whose id the new design lacks are handed to the
 * synchronization dialog; the export goes on only if the user resolves them.
 */
public class FesaClassDAOImpl implements IFesaClassDAO {

	/**
	 * Column order matters: FesaDatabase.replace keys on the first two (class name and version),
	 * and the values array in exportFesaDesign follows the same order.
	 */
	private static final String[] COLUMNS = { "class_name", "class_version", "fesa_version", "content", "exported_by", "exported_at" };

	public void exportFesaDesign(File designFile, String userLogin) throws Exception {
		FesaClass fesaClass = new FesaClass();
		fesaClass.setXmlContent(FesaUtils.extractDOM(designFile));
		try (Connection connection = FesaDatabase.connect()) {
			String stored = null;
			// Latest export of the class under any version: the rows come newest first and only
			// the first is read.
			try (PreparedStatement select = connection.prepareStatement(
					"SELECT content FROM fesa_design WHERE class_name = ? ORDER BY exported_at DESC")) {
				select.setString(1, fesaClass.getName());
				try (ResultSet rows = select.executeQuery()) {
					if (rows.next()) {
						stored = rows.getString(1);
					}
				}
			}
			if (stored != null) {
				Document differences = getDifferences(FesaUtils.extractDOM(stored, designFile.getPath()), fesaClass);
				IFesaDAOSynchronizationManagement synchronization = new FesaRepositorySynchronization();
				// The dialog works on fesaClass itself, so the content serialized below is the
				// resolved design; a false answer stops before anything is written to the file or
				// the database.
				if (!synchronization.removeAmbiguities(fesaClass, differences)) {
					throw new FesaException("Export of " + fesaClass.getName() + " cancelled: element ids not resolved");
				}
				// Writes the resolved design back over the source file, so the file and the new
				// database row hold the same content.
				FesaUtils.writeXMLDocument(fesaClass.getXmlContent(), designFile);
			}
			StringWriter content = new StringWriter();
			FesaUtils.writeXMLDocument(fesaClass.getXmlContent(), content);
			FesaDatabase.replace(connection, "fesa_design", COLUMNS, new Object[] { fesaClass.getName(), fesaClass.getVersion(),
					fesaClass.getFesaVersion(), content.toString(), userLogin, new Timestamp(System.currentTimeMillis()) });
		}
	}

	/**
	 * The elements of the stored design that carry an id the new design has on no element.
	 */
	private Document getDifferences(Document stored, FesaClass fesaClass) throws Exception {
		// Example: stored ids a, b, c against new ids a, c give a differences document whose root
		// holds one copy of the element with id b.
		String id = FesaConfigurator.getInstance().getFesaIdAttribute();
		Set<String> newIds = new HashSet<String>();
		NodeList newElements = fesaClass.getXmlContent().getElementsByTagName("*");
		for (int i = 0; i < newElements.getLength(); i++) {
			newIds.add(((Element) newElements.item(i)).getAttribute(id));
		}
		Document differences = FesaUtils.createNewDocument();
		Element root = (Element) differences.appendChild(differences.createElement("differences"));
		root.setAttribute("class", fesaClass.getName());
		NodeList storedElements = stored.getElementsByTagName("*");
		for (int i = 0; i < storedElements.getLength(); i++) {
			Element element = (Element) storedElements.item(i);
			if (element.hasAttribute(id) && !newIds.contains(element.getAttribute(id))) {
				// importNode with deep set to false copies the element with its attributes but
				// none of its children, so each difference is one flat element.
				root.appendChild(differences.importNode(element, false));
			}
		}
		return differences;
	}
}
