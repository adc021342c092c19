/*
 * Runs only the inherited execute, then sets the active shell's cursor back to the default; it
 * always returns null.
 */
package cern.fesa.plugin.handlers;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Display;

/**
 * <code>FesaValidate</code> Validates content of the editor
 */
public class FesaValidate extends FesaBaseHandler {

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

        // A null cursor in SWT means the control's default cursor.
        Display.getDefault().getActiveShell().setCursor(null);
        return null;
    }

}
