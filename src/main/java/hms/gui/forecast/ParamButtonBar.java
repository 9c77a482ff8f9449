package hms.gui.forecast;

import hms.gui.ComputeSpecificationPanel;
import hms.gui.table.editor.CachedTableModel;
import hms.model.ModelMethod;
import hms.model.blend.Forecast;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The editing part of a ForecastPanelBase: the zone and element tables of one method of the
 * forecast (ParamEditorPanel), and the compute panel of the dialog. Edits reach the forecast only
 * through apply; reset drops them by rebuilding the tables from the forecast.
 */
class ParamButtonBar extends JPanel
{
    private final Forecast forecast;
    private final ModelMethod method;
    private ParamEditorPanel editor;
    private ComputeSpecificationPanel computePanel;

    ParamButtonBar(ForecastPanelBase owner, Forecast forecast, ModelMethod method) {
        this.forecast = forecast;
        this.method = method;
        setLayout(new BorderLayout());
        buildEditor();
    }

    private void buildEditor() {
        editor = new ParamEditorPanel(forecast, method);
        editor.buildTables();
        add(editor, BorderLayout.CENTER);
    }

    /** The dialog's compute panel, released with this bar. */
    void setComputePanel(ComputeSpecificationPanel panel) {
        computePanel = panel;
    }

    void apply() {
        editor.commitEdits();
    }

    /** Drops the edits not yet applied: the tables are built again from the forecast. */
    void reset() {
        remove(editor);
        editor.dispose();
        buildEditor();
        revalidate();
        repaint();
    }

    /** The number of tables (zones, elements) holding edits not yet applied. */
    int getCloseCount() {
        int count = 0;
        editor.zoneTable.stopEditing(true);
        if (((CachedTableModel) editor.zoneTable.getModel()).isModified()) {
            count++;
        }
        editor.subbasinTable.stopEditing(true);
        if (((CachedTableModel) editor.subbasinTable.getModel()).isModified()) {
            count++;
        }
        return count;
    }

    /** Detaches the tables from the forecast and releases the compute panel. */
    void release() {
        editor.dispose();
        if (computePanel != null) {
            computePanel.release();
            computePanel = null;
        }
    }
}
