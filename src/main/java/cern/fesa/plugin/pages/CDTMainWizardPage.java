package cern.fesa.plugin.pages;

import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.wizard.New.IVideoHelp;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;

/**
 * CDT wizard project page.
 * 
 */
public class CDTMainWizardPage extends org.eclipse.cdt.ui.wizards.CDTMainWizardPage {

    /**
     * When set, this page replaces the page the CDT base class would offer as next.
     */
    private WizardPage nextPage;
    protected String projectName = null;
    
 
    public CDTMainWizardPage(String pageName) {
        super(pageName);
    }

    /**
	 * Constructor that allows setting of Next Wizard Page
	 * 
	 * @param pageName
	 * @param nextPage
	 */
	public CDTMainWizardPage(String pageName, WizardPage nextPage) {
		super(pageName);
		this.nextPage = nextPage;
	}


	/**
	 * A set next page always wins, so the base class's own page order is only used while nextPage
	 * is null.
	 */
	@Override
    public IWizardPage getNextPage() {

        if (nextPage != null) { // If there exists a next page return it
            return nextPage;
        } else {

            return super.getNextPage();
        }

    }

    /**
     * Set a Next WizardPage
     * @param wizardPage
     */
    public void setNextPage(WizardPage wizardPage) {
        nextPage = wizardPage;
    }
    
    /**
     * If projectName field is not set it returns super.getProjectName().
     * If is set it returns projectName
     */
    @Override
    public String getProjectName() {
    	if(projectName == null){
    		return super.getProjectName();
    	}else{
    		return projectName;
    	}
    }
    
    /**
     * Set project name
     * @param name
     */
    public void setProjectName(String name){
    	this.projectName = name;
    }

	
	/**
	 * Help plays a video only when the enclosing wizard implements IVideoHelp and names a file;
	 * otherwise it does nothing.
	 */
	public void performHelp() {
		
		if(this.getWizard() instanceof IVideoHelp){
			String videoFile = ((IVideoHelp)this.getWizard()).getVideoFile();
			if(videoFile != null)
			{
				FesaPluginUtils.launchVideo(videoFile);
			}
		}
	
	}


}
