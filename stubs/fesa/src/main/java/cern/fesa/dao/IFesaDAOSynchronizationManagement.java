/* Stand-in for the FESA framework library (not served anywhere): only the members the FESA plug-in calls. */
package cern.fesa.dao;

import cern.fesa.model.FesaClass;
import cern.fesa.model.FesaException;

import org.w3c.dom.Document;

/**
 * Resolves, with the user, the elements carrying an id that differ between the design the
 * database holds and the one being exported; true when the user confirmed.
 */
public interface IFesaDAOSynchronizationManagement
{
	boolean removeAmbiguities(FesaClass newClass, Document differences) throws FesaException;
}
