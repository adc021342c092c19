/*
 * Wizard page listing the class templates of a FESA release. The list may be set before or after
 * its widget exists: setFesaVersion stores the templates, and fillList shows them only once
 * createControl has built the widget, which calls fillList again. The page is complete exactly
 * when getTemplate finds a selection inside the template list. enableButtons keeps its flag so
 * that a later fill applies it too.
 */
package cern.fesa.plugin.pages;

import cern.fesa.controllayer.FesaConfigurator;
import cern.fesa.model.FesaClassTemplate;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Choice of the class template a new design starts from, among those of the chosen release.
 */
public class FesaSelectionTemplateWizardPage extends WizardPage {

	/**
	 * Starts empty, so the page stays incomplete until setFesaVersion supplies templates.
	 */
	private List<FesaClassTemplate> templates = new ArrayList<FesaClassTemplate>();
	private org.eclipse.swt.widgets.List templateList;
	/**
	 * Kept apart from the widget so the enabled state survives a refill or a call made before
	 * createControl.
	 */
	private boolean enabled = true;

	public FesaSelectionTemplateWizardPage() {
		super(FesaPluginConfigurator.getMessage(FesaPluginConstants.SELECT_DESIGN_TEMPLATE_TITLE));
		setTitle(FesaPluginConfigurator.getMessage(FesaPluginConstants.SELECT_DESIGN_TEMPLATE_TITLE));
		setDescription(FesaPluginConfigurator.getMessage(FesaPluginConstants.SELECT_DESIGN_TEMPLATE_DESCRIPTION));
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		RowLayout layout = new RowLayout(SWT.VERTICAL);
		layout.marginLeft = 50;
		layout.marginTop = 20;
		layout.spacing = 20;
		container.setLayout(layout);

		Label label = new Label(container, SWT.NONE);
		label.setText("Select design template");

		templateList = new org.eclipse.swt.widgets.List(container, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		templateList.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Completeness follows the selection; with SWT.SINGLE at most one row is selected.
				setPageComplete(getTemplate() != null);
			}
		});
		fillList();
		setControl(container);
	}

	/**
	 * Lists the templates of the release, the first one selected.
	 */
	public void setFesaVersion(String fesaVersion) {
		// Replaces the templates; the widget shows them now if it exists, or else when
		// createControl calls fillList.
		templates = FesaConfigurator.getInstance().getTemplates(fesaVersion);
		fillList();
	}

	private void fillList() {
		if (templateList == null || templateList.isDisposed()) {
			return;
		}
		templateList.removeAll();
		for (FesaClassTemplate template : templates) {
			templateList.add(template.toString());
		}
		// Selecting the first row marks the page complete without a click; an empty release leaves
		// nothing selected and the page incomplete.
		if (!templates.isEmpty()) {
			templateList.select(0);
		}
		templateList.setEnabled(enabled);
		setPageComplete(getTemplate() != null);
	}

	/**
	 * The template chosen, null when none is.
	 */
	public FesaClassTemplate getTemplate() {
		// The index is checked against both the widget and the list, so a widget out of step with
		// templates yields null instead of an exception.
		if (templateList == null || templateList.isDisposed() || templateList.getSelectionIndex() < 0
				|| templateList.getSelectionIndex() >= templates.size()) {
			return null;
		}
		return templates.get(templateList.getSelectionIndex());
	}

	/**
	 * Lets the user choose a template or not (a deploy unit has none).
	 */
	public void enableButtons(boolean enable) {
		enabled = enable;
		if (templateList != null && !templateList.isDisposed()) {
			templateList.setEnabled(enable);
		}
	}
}
