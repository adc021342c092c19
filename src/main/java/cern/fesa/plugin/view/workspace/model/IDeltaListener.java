/*
 * Receives the DeltaEvents that Model's fireAdd and fireRemove send.
 */
package cern.fesa.plugin.view.workspace.model;

public interface IDeltaListener
{
	void add(DeltaEvent event);
	void remove(DeltaEvent event);
}
