package hms.gui;

import hms.model.data.SeriesType;
import hms.model.project.ComputeType;

/**
 * A result window (frame, internal frame or graph dialog) that ResultWindowManager keeps in its list
 * of open windows: it finds an open one again by the keys of its result, and places and raises it.
 */
public interface DialogClient {
    ComputeType getProject();

    String getProjectKey();

    String getLabel();

    String getKeyName();

    String getTableId();

    String getModelName();

    String getSubtitle();

    String getTitle();

    SeriesType getSeriesType();

    /** The series shown; its text is the time-series id of the result. */
    SeriesType getSeriesSpec();

    int getWidth();

    int getHeight();

    void setLocation(int x, int y);

    void toFront();
}
