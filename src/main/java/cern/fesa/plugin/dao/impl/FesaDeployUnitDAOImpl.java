package cern.fesa.plugin.dao.impl;

/**
 * Database access for deploy units. Deploy units are not stored in the FESA database: only their
 * classes and instance files are.
 */
public class FesaDeployUnitDAOImpl {
}
