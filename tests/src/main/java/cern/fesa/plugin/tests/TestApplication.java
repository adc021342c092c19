package cern.fesa.plugin.tests;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.ide.IDE;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Eclipse application that starts the workbench, runs {@link AllTests} on the UI thread once it is
 * up, prints "N passed, N failed" and closes the workbench. Exit code 0 when every test passed.
 */
public class TestApplication implements IApplication
{
	private Result result;

	@Override
	public Object start(final IApplicationContext context) throws Exception
	{
		final Display display = PlatformUI.createDisplay();
		try
		{
			PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor()
			{
				@Override
				public void initialize(final IWorkbenchConfigurer configurer)
				{
					// As the IDE's advisor does: resources get their labels and adapters.
					IDE.registerAdapters();
				}

				@Override
				public IAdaptable getDefaultPageInput()
				{
					return ResourcesPlugin.getWorkspace().getRoot();
				}

				@Override
				public String getInitialWindowPerspectiveId()
				{
					return "org.eclipse.ui.resourcePerspective";
				}

				@Override
				public void postStartup()
				{
					display.timerExec(1000, () -> {
						result = new JUnitCore().run(AllTests.class);
						PlatformUI.getWorkbench().close();
					});
				}
			});
		}
		finally
		{
			display.dispose();
		}
		if (result == null)
		{
			System.out.println("0 passed, 1 failed");
			return Integer.valueOf(1);
		}
		for (final Failure failure : result.getFailures())
			System.out.println("FAILED " + failure.getTestHeader() + "\n" + failure.getTrace());
		final int failed = result.getFailureCount();
		System.out.println((result.getRunCount() - failed) + " passed, " + failed + " failed");
		return Integer.valueOf(failed == 0 ? 0 : 1);
	}

	@Override
	public void stop()
	{
	}
}
