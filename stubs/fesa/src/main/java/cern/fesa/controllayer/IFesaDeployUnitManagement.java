/* Stand-in for the FESA framework library (not served anywhere): only the members the FESA plug-in calls. */
package cern.fesa.controllayer;

import cern.fesa.model.FesaDeployUnit;
import cern.fesa.model.FesaException;

import java.io.File;

/** Deploy units: creation, code generation and delivery. */
public interface IFesaDeployUnitManagement
{
	FesaDeployUnit createDeployment(String fesaVersion) throws FesaException;

	void generateDeploymentCode(FesaDeployUnit deployUnit, File directory) throws FesaException;

	void deliverFESADeployUnit(FesaDeployUnit deployUnit, String cpu, File deployUnitDirectory) throws FesaException;
}
