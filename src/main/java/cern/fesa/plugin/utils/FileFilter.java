package cern.fesa.plugin.utils;

import gsi.fesa.labcontrollayer.FesaLabConstants;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * The FileNameFilter for the FESA workspace. Only file with specific extensions
 * are accepted.
 *
 */
public class FileFilter implements FilenameFilter {

	@Override
	public boolean accept(final File dir, final String name) {
		// Pattern.matches must match the whole file name, not just a part of it.
		return Pattern.matches(FesaLabConstants.FESA_WORKSPACE_ACCEPTED_FILE_EXTENSIONS_PATTERN, name);
	}

}
