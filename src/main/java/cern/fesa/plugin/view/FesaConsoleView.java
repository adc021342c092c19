package cern.fesa.plugin.view;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * The FESA console: the messages of the plug-in and its log. Lines are kept while the view is
 * closed and shown when it opens; getDefault() may be called from any thread, before the view opens.
 */
public class FesaConsoleView extends ViewPart {

	public static String ID = "cern.fesa.plugin.views.consoleView";

	private static final Logger LOGGER = Logger.getLogger(FesaConsoleView.class);

	private static final StringBuffer CONTENT = new StringBuffer();

	private static FesaConsoleView instance;

	private Text text;

	public FesaConsoleView() {
		synchronized (FesaConsoleView.class) {
			instance = this;
		}
	}

	/**
	 * The console; before the view has opened, an instance that keeps the lines for it.
	 */
	public static synchronized FesaConsoleView getDefault() {
		if (instance == null) {
			instance = new FesaConsoleView();
		}
		return instance;
	}

	/**
	 * Shows the console view and brings it to the front.
	 */
	public static void focusConsoleView() {
		final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null || window.getActivePage() == null) {
			return;
		}
		try {
			window.getActivePage().showView(ID, null, IWorkbenchPage.VIEW_VISIBLE);
		} catch (final PartInitException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	@Override
	public void createPartControl(final Composite parent) {
		text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		text.setText(CONTENT.toString());
	}

	@Override
	public void setFocus() {
		text.setFocus();
	}

	@Override
	public void dispose() {
		synchronized (FesaConsoleView.class) {
			if (instance == this) {
				instance = null;
			}
		}
		super.dispose();
	}

	/**
	 * Appends a line.
	 */
	public void println(final String line) {
		CONTENT.append(line).append('\n');
		refresh();
	}

	/**
	 * Removes every line.
	 */
	public void clear() {
		CONTENT.setLength(0);
		refresh();
	}

	/**
	 * All the lines, as the console shows them.
	 */
	public String getText() {
		return CONTENT.toString();
	}

	private void refresh() {
		final Display display = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getDisplay() : null;
		if (display == null || display.isDisposed()) {
			return;
		}
		display.asyncExec(() -> {
			if (text != null && !text.isDisposed()) {
				text.setText(CONTENT.toString());
				text.setTopIndex(text.getLineCount() - 1);
			}
		});
	}
}
