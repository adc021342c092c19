package cern.fesa.plugin.wizard.Import;

import cern.fesa.controllayer.FesaConstants;
import cern.fesa.controllayer.FesaUtils;
import cern.fesa.controllayer.IFesaClassManagement;
import cern.fesa.model.FesaClass;
import cern.fesa.model.FesaException;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.core.FesaPluginException;
import cern.fesa.plugin.pages.FesaNoWizardPage;
import cern.fesa.plugin.pages.FesaSelectFileWizardPage;
import cern.fesa.plugin.pages.FesaVersionSelectionWizardPage;
import cern.fesa.plugin.utils.FesaPluginUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Wizard to import a FESA 2.10 Class.
 * 
 */
public class FesaImport210ClassWizard extends Wizard implements IImportWizard
{
    /** Logger. */
    private static final Logger LOGGER = Logger.getLogger(FesaImport210ClassWizard.class);

    /**
     * Public and not final, so other code can reassign it.
     */
    public static String ID = "cern.fesa.plugin.wizards.import210Class";

    /**
     * Selection of resource when the wizard was launched.
     */
    protected IStructuredSelection selection;

    /** Project on which this wizard is applied. */
    private IProject project = null;

    /** Selected source file. */
    protected IFile file = null;

    /** Wizard page for the select file. */
    protected FesaSelectFileWizardPage selectionFilePage;
    
	/** FESA Class associated with the current wizard. */
	private FesaClass fesaClass = null;
    
	/** FESA version page for the migration. */
	private FesaVersionSelectionWizardPage fesaVersionPage;
    
	/** Fesa Version. */
	private String fesaVersion = null;

	/** File corresponding to the FESA 2.10 Class. */
	private File fesaClassFile = null;
	

	/**
	 * Add the page to the wizard.
	 */
	public void addPages()
	{
		// project is set only in init. Without it, a single page explaining that no project is
		// selected is shown.
		if (project == null)
		{
			FesaPluginException e = new FesaPluginException(FesaPluginException.FESA_PROJECT_NOT_SELECTED);
			LOGGER.error(e.getMessage(), e);
			this.addPage(new FesaNoWizardPage(FesaPluginConstants.PROJECT_NOT_SELECTED));
		}
		else
		{
		// On CoreException no pages are added; the error is shown but not logged.
		try
		{
			// test that this is a FESAProject
			if (!FesaPluginUtils.isFESAProject(project))
			{
				FesaPluginException e = new FesaPluginException(FesaPluginException.FESA_NOT_VALID_FESA_PROJECT);
				LOGGER.error(e.getMessage(), e);
				this.addPage(new FesaNoWizardPage(FesaPluginConstants.PROJECT_NOT_SELECTED));
			}
			else
			{
				// installing the file selection and version pages
				ArrayList<String> types = new ArrayList<String>();
                types.add(FesaConstants.CLASS_EXTENSION);
                
				
				selectionFilePage = new FesaSelectFileWizardPage(types, selection);
				this.addPage(selectionFilePage);
                
				fesaVersionPage = new FesaVersionSelectionWizardPage();
				this.addPage(fesaVersionPage);
			}
		}
		catch (CoreException e)
	    {
	    	// show the message and continue without logging
	    	FesaPluginUtils.showError(e.getMessage());
	    }
		}
	}

	/**
	 * Initialise the wizard.
	 */
	public void init(IWorkbench workbench, IStructuredSelection currentSelection) 
	{
		selection = currentSelection;
		// An empty selection gives a null first element, which fails instanceof, so project stays
		// null.
		if (currentSelection.getFirstElement() instanceof IProject)
		{
			project = (IProject)currentSelection.getFirstElement();
		}
	}
	
	/**
	 * Called when user presses the "Finish" Button, imports the selected FESA 2.10 class.
	 */
	public boolean performFinish() 
	{
		try
		{
            // get model of file
            List<IResource> resources = this.selectionFilePage.getSelectedResources();
			// Only the first selected resource is used. An empty list throws
			// IndexOutOfBoundsException, which the RuntimeException handler below catches.
			file = (IFile) resources.get(0);
            
            // parse the selected file
            Document fesa210design = FesaPluginUtils.extractDOM(file);
            
            // create new class
            IFesaClassManagement classManager = FesaPluginConfigurator.getDefault().getFesaConfigurator().getClassManagement();
    		// This local hides the field. The field is never assigned in this class, so the
    		// version comes from the version page.
    		String fesaVersion = getFesaVersion();
    		// The configurator is set to the chosen version before the class manager imports.
    		FesaPluginConfigurator.getDefault().getFesaConfigurator().configure(fesaVersion);
    		
    		LOGGER.debug("Creating Fesa class ....");
            
            File designDirectory = FesaUtils.getDesignDirectory(project.getLocation().toFile());
            DOMSource fesa210Doc = new DOMSource(fesa210design);
            classManager.import210Class(fesa210Doc, fesaVersion, project.getName(),
            		designDirectory.getAbsolutePath());
            
            
		}
		catch(FesaException e)
		{
			LOGGER.error(e.getMessage(), e);
			FesaPluginUtils.showError(e.getMessage());
		}
        catch (IOException e)
    	{
    		LOGGER.error(e.getMessage(), e);
			FesaPluginUtils.showError(e.getMessage());
    	}
    	catch (RuntimeException e)
    	{
    		// Runtime, SAX and transformer-configuration failures show a generic FesaException
    		// message. The real cause is only logged.
    		FesaException ex = new FesaException();
    		LOGGER.error(e.getMessage(), e);
			FesaPluginUtils.showError(ex.getMessage());
    	}
    	catch (TransformerFactoryConfigurationError e)
    	{
    		FesaException ex = new FesaException();
    		LOGGER.error(e.getMessage(), e);
			FesaPluginUtils.showError(ex.getMessage());
    	}
    	catch (SAXException e)
    	{
    		FesaException ex = new FesaException();
    		LOGGER.error(e.getMessage(), e);
			FesaPluginUtils.showError(ex.getMessage());
    	}
		
		// Returns true even after a failure, so the wizard closes in every case.
		return true;
	}
	
	/**
	 * Returns the FESA Version currently in use
	 * 
	 * @return Return the FESA Version to use
	 */
	public String getFesaVersion()
	{
		// Relies on fesaVersionPage, which exists only when a valid FESA project was selected.
		// Otherwise this throws NullPointerException.
		if (fesaVersion == null)
		{
			return this.fesaVersionPage.getCurrentFesaVersion();
		}
		else
		{
			return fesaVersion;
		}
	}
}
