/*
 * Project handler action that converts the project held in the inherited project field into a
 * deploy unit project using the CDT project utilities, logging and showing any failure.
 */
package cern.fesa.plugin.handlers;

import cern.fesa.model.FesaException;
import cern.fesa.plugin.utils.CDTProjectUtils;
import cern.fesa.plugin.utils.FesaPluginUtils;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.CoreException;

public class FesaConvertToDeployUnitProject extends FesaProjectBaseHandler {

	private static final Logger LOGGER = Logger.getLogger(FesaConvertToDeployUnitProject.class);

	@Override
	public void performAction() {
		try {
			CDTProjectUtils.convertToDeployProject(project);
		} catch (RuntimeException e) {
			FesaException ex = new FesaException();
			LOGGER.error(e.getMessage(), e);
			FesaPluginUtils.showError(ex.getMessage());
		} catch (CoreException e) {
			LOGGER.error(e.getMessage(), e);
			FesaPluginUtils.showError(e.getMessage());
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
			FesaPluginUtils.showError(e.getMessage());
		}
	}

}
