/* Stand-in for the FESA framework library (not served anywhere): only the members the FESA plug-in calls. */
package cern.fesa.controllayer;

import cern.fesa.model.FesaClassDoc;
import cern.fesa.model.FesaException;

import java.io.File;

/** Class documentation: its document and its HTML page. */
public interface IFesaClassDocManagement
{
	FesaClassDoc createClassDoc(String fesaVersion) throws FesaException;

	void generateHtmlCode(FesaClassDoc classDoc, File docDirectory) throws FesaException;
}
