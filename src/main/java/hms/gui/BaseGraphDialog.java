/*
 * Listens for compute specification changes and, later on the event thread, closes the forecast
 * editor without asking when the changed specification is null, is not a forecast, or has a name
 * the collator finds different from the frame's forecast.
 */
package hms.gui;

import hms.model.data.DataChangeListener;
import hms.model.data.DataUtil;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;

import javax.swing.SwingUtilities;

/**
 * Closes the forecast editor, without asking, when the selected compute is no longer its forecast.
 */
class BaseGraphDialog extends DataChangeListener {

    private ForecastEditorFrame editor;
    final ForecastEditorFrame frame;

    BaseGraphDialog(ForecastEditorFrame editor, ForecastEditorFrame frame) {
        super();
        this.editor = editor;
        this.frame = frame;
    }

    /** Stops watching the compute specifications. */
    void stopWatching() {
        // After this, checks already queued on the event thread find the editor null and return.
        unregister();
        editor = null;
    }

    @Override
    public void onComputeSpecification(ComputeSpecification c, Class<?> changeType) {
        SwingUtilities.invokeLater(() -> {
            // With no editor or no forecast there is nothing to compare.
            if (editor == null || frame.forecast == null) {
                return;
            }
            if (c == null || !c.getType().equals(ComputeType.FORECAST)
                    || DataUtil.getCollator().compare(c.getName(), frame.forecast.getName()) != 0) {
                editor.closeEditor(false);
            }
        });
    }
}
