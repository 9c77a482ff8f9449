/*
 * Watches the project manager and, when a project closes, queues the closing of the editor on the
 * event thread; stopWatching detaches from the manager and drops the editor reference.
 */
package hms.gui;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectObserver;

import javax.swing.SwingUtilities;

/**
 * Closes the forecast editor, without asking, when another project is loaded.
 */
class EnginePresenter extends ProjectObserver {

    private ForecastEditorFrame editor;
    final ForecastEditorFrame frame;

    EnginePresenter(ForecastEditorFrame editor, ForecastEditorFrame frame, ProjectManager engine) {
        super(engine);
        this.editor = editor;
        this.frame = frame;
    }

    /** Stops watching the engine. */
    void stopWatching() {
        detach();
        editor = null;
    }

    @Override
    public void onProjectClosing(Project p) {
        // The task runs later, so stopWatching may have cleared the editor by then, hence the null
        // check; false is passed on to closeEditor.
        SwingUtilities.invokeLater(() -> {
            if (editor != null) {
                editor.closeEditor(false);
            }
        });
    }
}
