/* Stand-in for the FESA framework library (not served anywhere): only the members the FESA plug-in calls. */
package cern.fesa.dao;

import java.io.File;

/** Stores instance files in the FESA database. */
public interface IFesaInstantiationDAO
{
	void exportFesaInstantiation(File instanceFile, String userLogin) throws Exception;
}
