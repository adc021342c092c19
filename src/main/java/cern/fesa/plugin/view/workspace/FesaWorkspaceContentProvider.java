package cern.fesa.plugin.view.workspace;

import cern.fesa.plugin.view.workspace.model.DeltaEvent;
import cern.fesa.plugin.view.workspace.model.FesaProject;
import cern.fesa.plugin.view.workspace.model.IDeltaListener;
import cern.fesa.plugin.view.workspace.model.Model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * Contents of the FESA workspace tree: a project's children are its folders, then its FESA files.
 * It listens to the projects so that an added or removed child shows at once.
 */
public class FesaWorkspaceContentProvider implements ITreeContentProvider, IDeltaListener {

    private static final Object[] EMPTY = new Object[0];

    /**
     * The viewer the contents are shown in.
     */
    protected TreeViewer viewer;

    /**
     * Listens to the new input and to all its projects instead of the old ones.
     */
    public void inputChanged(Viewer v, Object oldInput, Object newInput) {
        this.viewer = (TreeViewer) v;
        if (oldInput != null) {
            removeListenerFrom((FesaProject) oldInput);
        }
        if (newInput != null) {
            addListenerTo((FesaProject) newInput);
        }
    }

    protected void removeListenerFrom(FesaProject project) {
        project.removeListener(this);
        for (Object folder : project.getFolders()) {
            removeListenerFrom((FesaProject) folder);
        }
    }

    protected void addListenerTo(FesaProject project) {
        project.addListener(this);
        for (Object folder : project.getFolders()) {
            addListenerTo((FesaProject) folder);
        }
    }

    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof FesaProject) {
            FesaProject project = (FesaProject) parentElement;
            List<Object> children = new ArrayList<Object>(project.getFolders());
            children.addAll(project.getFesaFiles());
            return children.toArray();
        }
        return EMPTY;
    }

    public Object getParent(Object element) {
        return element instanceof Model ? ((Model) element).getParentClass() : null;
    }

    public boolean hasChildren(Object element) {
        return getChildren(element).length > 0;
    }

    public Object[] getElements(Object inputElement) {
        return getChildren(inputElement);
    }

    public void dispose() {
    }

    public void add(DeltaEvent event) {
        Object added = event.receiver();
        if (viewer != null && added instanceof Model) {
            viewer.refresh(((Model) added).getParentClass(), false);
        }
    }

    public void remove(DeltaEvent event) {
        add(event);
    }
}
