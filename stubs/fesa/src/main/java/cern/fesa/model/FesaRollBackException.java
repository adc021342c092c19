/* Stand-in for the FESA framework library (not served anywhere): only the members the FESA plug-in calls. */
package cern.fesa.model;

/** A change that must be reverted: the model holds the last valid document. */
public class FesaRollBackException extends FesaException
{
	private static final long serialVersionUID = 1L;

	private final transient FesaModel fesaDocument;

	public FesaRollBackException(final String errorCode, final String[] parameters, final FesaModel lastValid)
	{
		super(errorCode, parameters);
		fesaDocument = lastValid;
	}

	public FesaModel getFesaDocument()
	{
		return fesaDocument;
	}
}
