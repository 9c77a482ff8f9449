package hms.gui.basin;

import hms.ParameterValue;
import hms.model.met.gridded.TransposedPrecipMethod;
import hms.model.met.gridded.PrecipTransposeListener;

/**
 * Listens to one subbasin's gridded precipitation and refreshes the whole met panel when a
 * parameter changes.
 */
class MetRowAdapter extends PrecipTransposeListener {
    private MetPanel editor;
    final MetPanel hmsEditor;
    /** The subbasin's gridded precipitation this row listens to. */
    private final TransposedPrecipMethod met;

    public MetRowAdapter(MetPanel owner, MetPanel editor, TransposedPrecipMethod met) {
        super(met);
        this.hmsEditor = owner;
        this.editor = editor;
        this.met = met;
    }

    /** The subbasin's gridded precipitation this row listens to; the panel matches rows by its name. */
    TransposedPrecipMethod getMet() {
        return met;
    }

    @Override
    public void dispose() {
        super.dispose();
        this.editor = null;
    }

    @Override
    public void onParameterChanged(ParameterValue param) {
        // After dispose the editor is null, and the resulting exception is ignored so late events
        // do nothing.
        try {
            this.editor.reload();
        } catch (NullPointerException point) {

        }
    }
}
