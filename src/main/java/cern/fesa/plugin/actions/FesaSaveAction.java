/*
 * Writes the text now held in the current FESA editor, including unsaved edits, to a backup file
 * beside the edited file. The backup starts with an XML comment that stamps the save time.
 * getOriginalFile and getUnsaveContents both read the editor registered on the plug-in singleton,
 * and getBackupFile derives its location from the original, so saveFile needs an editor to be
 * current. The file is written through java.io, and then its folder is refreshed.
 */
package cern.fesa.plugin.actions;

import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.view.FesaConsoleView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;

public class FesaSaveAction
{
	protected IEditorPart editorPart = null;
	private static final Logger LOGGER = Logger.getLogger(FesaSaveAction.class);
	
	public final IFile getOriginalFile() 
	{
		// Assumes the current editor was opened on a workspace file, so that its input is a
		// FileEditorInput.
		return ((FileEditorInput) FesaPluginConfigurator.getDefault().getCurrentFesaEditor().getEditorInput()).getFile();
	}
	
	public final static String getUnsaveContents()
	{
		return FesaPluginConfigurator.getDefault().getCurrentFesaEditor().getText();
	}
	
	public final IFile getBackupFile() 
	{
		final IFile origFile = getOriginalFile();
		final IPath origFileFolder = origFile.getParent().getFullPath();
		// The suffix is appended to the full name in the same folder, e.g. x.xml becomes
		// x.xml.bckup.
		final IPath snapshotPath = origFileFolder.append(origFile.getName() + ".bckup");
		return ResourcesPlugin.getWorkspace().getRoot().getFile(snapshotPath);
	}

	public void saveFile() throws Exception 
	{
		final IFile origFile = getOriginalFile();
		final IFile backupFile = getBackupFile();
		final DateFormat format = new SimpleDateFormat("dd/MM/yyyy H:m:s");
		final String autoSaveDate = "<!-- Autosave at " + format.format(new Date()) + " -->\n";
		FesaConsoleView.getDefault().println("Autosave of " + origFile.getName() + " at " + format.format(new Date()));
		final String tempBuffer = getUnsaveContents();
		try (final OutputStream out = new FileOutputStream(backupFile.getLocation().toFile()))
		{
			// Written in the original file's encoding, which restoring the design copies back.
			out.write(autoSaveDate.getBytes(origFile.getCharset()));
			out.write(tempBuffer.getBytes(origFile.getCharset()));
		}
		catch (final IOException e) 
		{
			LOGGER.error(e);
		}
		// The stream bypasses the Eclipse resource API, so without this refresh the workspace
		// would not know about the new backup contents.
		origFile.getParent().refreshLocal(IResource.DEPTH_INFINITE, null);
	}
}
