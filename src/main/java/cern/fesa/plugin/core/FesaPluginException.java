/*
 * Defines a plugin-specific exception that carries an error code string, optionally with string
 * parameters. All three constructors hand their arguments straight to FesaException, which holds
 * them. The static fields list the plugin's codes in the form "FESAP_" plus a number.
 */
package cern.fesa.plugin.core;

import cern.fesa.model.FesaException;

public class FesaPluginException extends FesaException {

    /**
     * A fixed serialVersionUID keeps the serialized form stable when the class is recompiled.
     */
    private static final long serialVersionUID = 1L;

    public static String FESA_INVALID_CLASS_VERSION = "FESAP_1003";

    public static String FESA_PROJECT_NOT_SELECTED = "FESAP_1008";

    public static String FESA_DOCUMENT_CANNOT_BE_READ = "FESAP_1014";

    public static String FESA_PROJECT_NAME_INCORRECT = "FESAP_1016";
    
    public static String FESA_PROJECT_NOT_MAKE_TYPE = "FESAP_1017";

    public static String FESA_CLASS_NAME_INCORRECT = "FESAP_1018";
    
    /**
     * The codes are not listed in numeric order: 1021 comes before 1019 and 1020. A new code must
     * not reuse any number already listed.
     */
    public static String FESA_CLASS_NAME_LENGTH_INCORRECT  = "FESAP_1021";
    
    public static String FESA_DEPLOYUNIT_NAME_INCORRECT = "FESAP_1019";
    
    public static String FESA_NOT_VALID_FESA_PROJECT = "FESAP_1020";

    public static String FESA_VERSION_NOT_SPECIFIED = "FESAP_1022";
    
    /**
     * @param errorCode
     */
    public FesaPluginException(String errorCode) {
	// The code is passed to the superclass unchanged.
	super(errorCode);
    }

    /**
     * @param errorCode
     * @param parameters
     */
    public FesaPluginException(String errorCode, String[] parameters) {
	// The parameters go to the superclass together with the code.
	super(errorCode, parameters);
    }

    public FesaPluginException( ) {
	// This constructor is created with no error code.
	super();
    }
    
}
