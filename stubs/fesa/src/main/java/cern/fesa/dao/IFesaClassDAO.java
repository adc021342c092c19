/* Stand-in for the FESA framework library (not served anywhere): only the members the FESA plug-in calls. */
package cern.fesa.dao;

import java.io.File;

/** Stores class designs in the FESA database. */
public interface IFesaClassDAO
{
	void exportFesaDesign(File designFile, String userLogin) throws Exception;
}
