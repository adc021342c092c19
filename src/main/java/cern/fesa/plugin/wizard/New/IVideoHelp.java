package cern.fesa.plugin.wizard.New;

/**
 * A wizard whose help plays a video.
 */
public interface IVideoHelp {

	/**
	 * The key of the wizard's help video in the lab configuration.
	 */
	String getVideoFile();
}
