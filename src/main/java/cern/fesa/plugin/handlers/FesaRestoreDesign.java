/*
 * Restores a design file from a backup opened in the editor. The editor's file is taken as the
 * backup, its original is the same path without the last extension, and restoreFile copies the
 * backup over the original minus its first line before refreshing the workspace.
 */
package cern.fesa.plugin.handlers;

import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.view.FesaConsoleView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IFileEditorInput;

/**
 * <code>FesaRestoreDesign</code> restores a design from its backup file
 */
public class FesaRestoreDesign extends FesaBaseHandler {

	private static final Logger LOGGER = Logger.getLogger(FesaRestoreDesign.class);

	/**
	 * Set by execute before restoreFile runs; getOrigFile and restoreFile both need it non-null.
	 */
	IFile backupFile;

	public IFile getBackupFile() {
		return backupFile;
	}

	public void setBackupFile(IFile backupFile) {
		this.backupFile = backupFile;
	}

	/**
	 * The constructor.
	 */
	public FesaRestoreDesign() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands
	 * .ExecutionEvent)
	 */
	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		super.execute(event);

		// Assumes the editor holds a workspace file; any other input makes the cast fail outside
		// the try block.
		IFile file = ((IFileEditorInput) currentEditor.getEditorInput()).getFile();
		FesaConsoleView.getDefault().println("Restoring saved design : " + file.getName());

		try {
			setBackupFile(file);
			restoreFile();
		} catch (Exception e) {
			e.printStackTrace();
			FesaPluginUtils.showError(e.getMessage());
		}
		return null;
	}

	public final IFile getOrigFile() {
		IPath backupFileFolder = backupFile.getParent().getFullPath();

		// Example: a backup at /proj/src/A.xml.bak maps to /proj/src/A.xml.
		IPath origPath = backupFileFolder.append(backupFile.getName()).removeFileExtension();

		return ResourcesPlugin.getWorkspace().getRoot().getFile(origPath);
	}

	public void restoreFile() throws Exception {

		IFile origFile = getOrigFile();

		// Stays false until the first newline is read, so every byte up to and including it is
		// dropped, a preceding carriage return too; a backup with no newline yields empty content
		// and truncates the original to zero bytes.
		boolean dateLineOver = false;

		int c = 0;
		try (InputStream in = new FileInputStream(backupFile.getLocation().toFile())) {

			// copy the backup without its first (date) line, read whole before the original is
			// touched
			final ByteArrayOutputStream content = new ByteArrayOutputStream();
			while ((c = in.read()) != -1) {
				if (dateLineOver)
					content.write(c);
				if (c == '\n')
					dateLineOver = true;
			}

			// Opening the output truncates the original.
			try (OutputStream out = new FileOutputStream(origFile.getLocation().toFile())) {
				content.writeTo(out);
			}

		} catch (IOException e) {
			LOGGER.error(e);
			throw e;
		}

		// The file was changed through java.io, so the workspace only sees the new content after
		// this refresh.
		origFile.getParent().refreshLocal(IResource.DEPTH_INFINITE, null);

	}

}
