/*
 * Wraps one subbasin's structured discretization as an editable table row. The constructor copies
 * the path, projection code and cell size out of the subbasin's data source, and the setters
 * change only these copies and notify listeners. The has...Changed checks compare the copies with
 * the data source currently on the subbasin, so a cell reads as modified until dispose writes the
 * copies back as a new StructuredDiscretization. A DiscretizationNameSync listener is attached at
 * construction and detached by refresh.
 */
package hms.gui.basin.table;

import hms.gui.Disposable2;
import hms.gui.basin2.ElementView;
import hms.gui.choice.UtmZoneBox;
import hms.model.BasinEditorBase;
import hms.model.basin.Subbasin;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.discretization.StructuredDiscretization;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.DecimalFormat;
import java.util.logging.Logger;

public class DiscretizationItem implements Disposable2, ElementView {

    private static final Logger LOG = Logger.getLogger(DiscretizationItem.class.getName());
    private final Subbasin basin;
    private final String name;
    /**
     * Working copy of the projection code; it starts from the data source and changes only through
     * setEpsgText.
     */
    private int epsg;
    private double cellSize;
    final PropertyChangeSupport changeSupport;
    private final BasinEditorBase basinListener;

    public DiscretizationItem(final Subbasin basin) {
        this.basin = basin;
        // The cast requires the subbasin's data source to be a StructuredDiscretization; any other
        // source throws ClassCastException here.
        final StructuredDiscretization structured = (StructuredDiscretization) basin.getDataSource();

        name = structured.getPath();
        epsg = structured.getProjection();
        cellSize = structured.getCellSize();
        changeSupport = new PropertyChangeSupport(this);
        basinListener = new DiscretizationNameSync(this, basin);
    }

    @Override
    public String getName() {
        return basin.getName();
    }

    @Override
    public BasinInfo getId() {
        // Looked up by the current subbasin name on every call, not cached.
        return BasinLookup.of(basin.getName());
    }

    public String getFileName() {
        return name;
    }

    public String getEpsgText() {
        // Displayed as a zone name converted by UtmZoneBox while the field keeps the numeric code;
        // setEpsgText converts back the same way.
        return UtmZoneBox.toZoneName(epsg);
    }

    public void setEpsgText(String epsgText) {
        setEpsgValue(UtmZoneBox.toEpsg(epsgText));
    }

    private void setEpsgValue(int epsg) {
        final int old = this.epsg;
        this.epsg = epsg;
        // PropertyChangeSupport sends no event when the old and new codes are equal.
        changeSupport.firePropertyChange("epsg", old, this.epsg);
    }

    public boolean hasEpsgChanged() {
        if (basin.getDataSource() instanceof StructuredDiscretization structured) {
            return epsg != structured.getProjection();
        }
        // If the subbasin's data source is no longer structured, the value counts as changed.
        return true;
    }

    public String getCellSizeText() {
        // The "#" pattern shows no fractional digits, so a stored 30.4 displays as "30".
        return new DecimalFormat("#").format(this.cellSize);
    }

    public void setCellSizeText(String cellSizeText) {
        // Text equal to the rounded display leaves the stored value alone. Non-numeric text is
        // ignored, and null throws NullPointerException.
        if (getCellSizeText().equals(cellSizeText)) {
            return;
        }
        // With 30.4 stored, entering "30" keeps 30.4, while "30.0" differs from the display,
        // parses and stores 30.0.
        try {
            setCellSizeValue(Double.parseDouble(cellSizeText));
        } catch (NumberFormatException e) {
            LOG.fine("Ignoring non-numeric cell size: " + cellSizeText);
        }
    }

    private void setCellSizeValue(double cellSize) {
        final double old = this.cellSize;
        this.cellSize = cellSize;
        // Boxed so the event carries Double values; equal values send no event.
        changeSupport.firePropertyChange("cellSize", (Object) old, (Object) this.cellSize);
    }

    public boolean hasCellSizeChanged() {
        if (basin.getDataSource() instanceof StructuredDiscretization structured) {
            return cellSize != structured.getCellSize();
        }
        return true;
    }

    @Override
    public void dispose() {
        // Builds a fresh data source from the edited path, cell size and projection and replaces
        // the subbasin's current one, which is how edits are committed; afterwards the
        // has...Changed checks compare against these values.
        StructuredDiscretization structured = StructuredDiscretization
                .builder()
                .setFilePath(name)
                .setCellSize(cellSize)
                .setProjection(epsg)
                .build();
        basin.setDataSource(structured);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        changeSupport.addPropertyChangeListener(propertyChangeListener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        changeSupport.removePropertyChangeListener(propertyChangeListener);
    }

    @Override
    public void refresh() {
        // Refresh only stops the name syncing; the edited values stay as they are.
        this.basinListener.detach();
    }
}
