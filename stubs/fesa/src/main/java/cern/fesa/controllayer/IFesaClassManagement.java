/* Stand-in for the FESA framework library (not served anywhere): only the members the FESA plug-in calls. */
package cern.fesa.controllayer;

import cern.fesa.model.FesaClass;
import cern.fesa.model.FesaClassTemplate;
import cern.fesa.model.FesaException;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.xml.transform.dom.DOMSource;

import org.xml.sax.SAXException;

/** Class designs: creation, code generation, import and delivery. */
public interface IFesaClassManagement
{
	FesaClass createNewClassModel(FesaClassTemplate template, String fesaVersion, String className, int major, int minor, int tiny)
			throws FesaException;

	List<FesaClass> getFesaClasses(String fesaVersion) throws FesaException;

	void generateTestClient(File sourceDirectory, FesaClass fesaClass, File outputDirectory) throws FesaException;

	void synchronizeSourceCode(FesaClass fesaClass, File classDirectory) throws FesaException;

	void generateInheritedView(FesaClass fesaClass, File classDirectory) throws FesaException;

	void generateComposedView(FesaClass fesaClass, File classDirectory) throws FesaException;

	void generateSchedulingView(FesaClass fesaClass, File classDirectory) throws FesaException;

	void import210Class(DOMSource fesa210Design, String fesaVersion, String projectName, String designDirectoryPath)
			throws FesaException, IOException, SAXException;

	void deliverFESAClass(FesaClass fesaClass, String cpu, File classDirectory) throws FesaException;
}
