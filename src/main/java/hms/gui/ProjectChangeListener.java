/*
 * Closes the ensemble editor, without the unsaved-changes question, when the project manager
 * reports that a project is closing. The close runs later on the event thread, and a
 * NullPointerException is logged as severe.
 */
package hms.gui;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

import java.util.logging.Level;

import javax.swing.SwingUtilities;

class ProjectChangeListener extends ProjectObserver {

    final EnsembleEditorFrame editor;

    ProjectChangeListener(EnsembleEditorFrame ensembleEditorFrame, ProjectManager projectManager) {
        super(projectManager);
        this.editor = ensembleEditorFrame;
    }

    @Override
    public void onProjectClosing(Project p) {
        SwingUtilities.invokeLater(() -> {
            try {
                editor.closeEditor(false);
            } catch (NullPointerException ex) {
                EnsembleEditorFrame.logger.log(Level.SEVERE, ex, ex::getMessage);
            }
        });
    }

}
