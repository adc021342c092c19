package cern.fesa.plugin.view.workspace.model;

/**
 * Visitor for the hierarchical workspace model.
 */

public interface IModelVisitor
{
    /**
     * Visit FesaProject.
     * @param fesaProject the visited FesaProject as a model.
     * @param argument additional visitor argument.
     */
    void visitFesaProject(FesaProject fesaProject, Object argument);
    
    /**
     * Visit FesaFile.
     * @param fesafile the visited FesaFile model.
     * @param argument additional visitor argument.
     */
    void visitFesaFile(FesaFile fesafile, Object argument);
}
