package cern.fesa.plugin.view.workspace.model;

/**
 * The listener of a model nobody listens to: it ignores every event.
 */
public class NullDeltaListener implements IDeltaListener
{
	protected static NullDeltaListener soleInstance = new NullDeltaListener();

	public static NullDeltaListener getSoleInstance()
	{
		return soleInstance;
	}

	public void add(DeltaEvent event) {}

	public void remove(DeltaEvent event) {}
}
