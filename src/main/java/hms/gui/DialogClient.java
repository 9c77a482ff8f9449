package hms.gui;

import hms.model.data.SeriesType;
import hms.model.project.ComputeType;

/**
 * A result window (frame, internal frame or graph dialog) that ResultWindowManager keeps in its list
 * of open windows: it finds an open one again by the keys of its result, and places and raises it.
 * The title, size, location and raising come from the Swing window itself.
 */
public interface DialogClient {
    /** The kind of compute whose result the window shows. */
    ComputeType getProject();

    /** The name of the run, trial or analysis. */
    String getProjectKey();

    /** The forecast alternative, or null. */
    String getLabel();

    /** The depth-area analysis or element key, or null. */
    String getKeyName();

    /** The element or table shown. */
    String getTableId();

    /** The model the window shows a series of; windows of a whole result answer null. */
    default String getModelName() {
        return null;
    }

    /** The subtitle of a series window; windows of a whole result answer null. */
    default String getSubtitle() {
        return null;
    }

    /** The type of series shown, or null. */
    default SeriesType getSeriesType() {
        return null;
    }

    /** The series shown; its text is the time-series id of the result. Null where none. */
    default SeriesType getSeriesSpec() {
        return getSeriesType();
    }

    String getTitle();

    int getWidth();

    int getHeight();

    void setLocation(int x, int y);

    void toFront();
}
