package cern.fesa.plugin.utils;

import gsi.fesa.labcontrollayer.FesaLabConstants;

import java.io.File;
import java.io.FilenameFilter;

/**
 * The FileNameFilter for the FESA workspace. Only directories that are not in
 * the list of ignored directories are accepted.
 *
 */
public class DirectoryFilter implements FilenameFilter {

	/**
	 * A name passes only if it is a directory and matches no ignored name exactly, case included.
	 */
	@Override
	public boolean accept(final File dir, final String name) {
		boolean accepted = new File(dir, name).isDirectory();
		for (final String s : FesaLabConstants.FESA_WORKSPACE_IGNORED_DIRECTORIES) {
			accepted = accepted && !name.equals(s);
		}
		return accepted;
	}

}
