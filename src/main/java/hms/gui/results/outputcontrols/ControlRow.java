/*
 * Mutable row holding one element and series output choice: whether it is included, and its
 * interval qualifier.
 */
package hms.gui.results.outputcontrols;

import hms.model.data.SeriesType;

class ControlRow {
    boolean include;
    String element;
    SeriesType timeSeries;
    String interval;

    ControlRow(boolean include, String element, SeriesType timeSeries, String interval) {
        this.include = include;
        this.element = element;
        this.timeSeries = timeSeries;
        this.interval = interval;
    }

    /**
     * Base rows always accept edits; ReadOnlyRow overrides this to refuse them.
     */
    boolean isEditable() {
        return true;
    }
}
