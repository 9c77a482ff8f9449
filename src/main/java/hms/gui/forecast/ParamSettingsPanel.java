package hms.gui.forecast;

import hms.model.ModelMethod;
import hms.model.blend.Forecast;

import java.awt.BorderLayout;

/**
 * One method tab of the forecast's parameter settings dialog: the zone and element override
 * tables of that method (ParamEditorPanel), written to the forecast only when applied.
 */
class ParamSettingsPanel extends ParameterPanelBase {

    private ParamEditorPanel editor;

    ParamSettingsPanel(Forecast forecast, ModelMethod method) {
        super(forecast, method);
        editor = new ParamEditorPanel(forecast, method);
        editor.buildTables();
        setLayout(new BorderLayout());
        add(editor, BorderLayout.CENTER);
    }

    /** Writes the edits of both tables to the forecast's parameters. */
    void applyChanges() {
        editor.commitEdits();
    }

    /** True when either table holds edits not yet applied. */
    boolean isModified() {
        return editor.hasData();
    }

    /** Releases the tables' listeners on the forecast, then the forecast itself. */
    @Override
    protected void clearSimulation() {
        if (editor != null) {
            editor.dispose();
            editor = null;
        }
        super.clearSimulation();
    }
}
