package cern.fesa.plugin.view.workspace.model;

/**
 * Tells a listener which model object was added to or removed from a project.
 */
public class DeltaEvent
{
	protected Object actedUpon;

	public DeltaEvent(Object receiver)
	{
		actedUpon = receiver;
	}

	public Object receiver()
	{
		return actedUpon;
	}
}
