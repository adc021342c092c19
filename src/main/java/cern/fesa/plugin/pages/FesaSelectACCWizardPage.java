/*
 * Asks the user to choose an accelerator from the list the lab configurator provides, shown in a
 * combo box under a label. Selection events, default selection and every text change all end in
 * widgetDefaultSelected, which completes the page only when the combo has items and one of them is
 * selected. getACC then returns that item.
 */
package cern.fesa.plugin.pages;

import cern.fesa.controllayer.FesaConfigurator;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class FesaSelectACCWizardPage extends WizardPage implements SelectionListener{

	
	private Combo accCombo;
	
	public FesaSelectACCWizardPage() {
		super(FesaPluginConfigurator.getMessage(FesaPluginConstants.SELECT_ACC_TITLE));
		setTitle(FesaPluginConfigurator
				.getMessage(FesaPluginConstants.SELECT_ACC_TITLE));
		setDescription(FesaPluginConfigurator
				.getMessage(FesaPluginConstants.SELECT_ACC_DESCRIPTION));
	}

	@Override
	public void createControl(Composite parent) {

		Composite container = new Composite(parent, SWT.VERTICAL);

		RowLayout layout = new RowLayout();
		layout.type = SWT.VERTICAL;
		layout.marginLeft = 50;
		layout.marginRight = 50;
		layout.marginTop = 20;
		layout.marginBottom = 50;
		layout.spacing = 20;

		container.setLayout(layout);

		RowData data;

		Composite row1 = new Composite(container, SWT.NONE);
		RowLayout layout2 = new RowLayout();
		layout2.type = SWT.VERTICAL;
		row1.setLayout(layout2);

		Label label = new Label(row1, SWT.NONE);
		label.setText("Select Accelerator");

		Composite row2 = new Composite(row1, SWT.NONE);
		RowLayout layout3 = new RowLayout();
		layout3.marginLeft = 20;
		layout3.marginTop = 20;
		row2.setLayout(layout3);


		// Without SWT.READ_ONLY the user can also type; typed text leaves the selection index at
		// -1, so it makes the page incomplete.
		accCombo = new Combo(row2, SWT.BORDER | SWT.V_SCROLL);
		accCombo.addSelectionListener(this);
		// widgetDefaultSelected does not use its event argument, so null can be passed here.
		accCombo.addModifyListener(e -> widgetDefaultSelected(null));

		data = new RowData();

		data.width = 100;
		data.height = 20;
		accCombo.setLayoutData(data);
		
		 // An empty array leaves the combo with no items, so the page can never complete.
		 accCombo.setItems(FesaConfigurator.getInstance().getLabConfigurator().getAccs());

		setPageComplete(false);

		setControl(container);

	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		// Example: with items loaded and the second one chosen, the index is 1 and the page
		// completes; typed text or no choice gives -1 and leaves the page incomplete.
		if(accCombo.getItemCount() > 0 &&  accCombo.getSelectionIndex() != -1)
		{
			setPageComplete(true);
		}
		else
		{
			setPageComplete(false);
		}
		
		
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		widgetDefaultSelected(e);
		
	}
	
	/*
	 * Returns selected Accelerator
	 */
	public String getACC(){
		// Call this only while the page is complete, since getItem needs an index inside the item
		// range and -1 is outside it.
		return accCombo.getItem(accCombo.getSelectionIndex());
		
	}

}
