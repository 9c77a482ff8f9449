/*
 * Row variant that reports itself as not editable, so OutputTableModel refuses edits to it and
 * ModelChangeListener ignores it.
 */
package hms.gui.results.outputcontrols;

import hms.model.data.SeriesType;

class ReadOnlyRow extends ControlRow {

    ReadOnlyRow(boolean include, String element, SeriesType timeSeries, String interval) {
        super(include, element, timeSeries, interval);
    }

    @Override
    public boolean isEditable() {
        return false;
    }
}
