/* Stand-in for the FESA framework library (not served anywhere): only the members the FESA plug-in calls. */
package cern.fesa.controllayer;

import cern.fesa.model.FesaClass;
import cern.fesa.model.FesaDeployUnit;
import cern.fesa.model.FesaException;
import cern.fesa.model.FesaInstantiationClass;

import java.io.File;

/** Instance files of the FECs of deploy units. */
public interface IFesaInstantiationManagement
{
	void updateInstantiationDeployUnitSchema(FesaDeployUnit deployUnit, File deployUnitDirectory) throws FesaException;

	void updateInstantiationClassSchema(FesaClass fesaClass, File classDirectory) throws FesaException;

	FesaInstantiationClass promoteInstance(FesaDeployUnit deployUnit, FesaInstantiationClass current, File fecDirectory) throws FesaException;

	File createFecStructure(String fecName, File testDirectory, FesaDeployUnit deployUnit) throws FesaException;
}
