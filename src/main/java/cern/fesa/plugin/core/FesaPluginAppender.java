/*
 * Forwards each log4j event's message text to the plug-in console view, posting the print
 * asynchronously to the SWT UI thread so logging from any thread can reach the widget.
 */
package cern.fesa.plugin.core;

import cern.fesa.plugin.view.FesaConsoleView;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.spi.LoggingEvent;
import org.eclipse.swt.widgets.Display;

public class FesaPluginAppender extends ConsoleAppender 
{
	@Override
	public void append(final LoggingEvent event) 
	{
		Display.getDefault().asyncExec(new Runnable() 
		{
			public void run() 
			{
				FesaConsoleView.getDefault().println(event.getMessage().toString());
			}
		});
	}
}
