/*
 * Table model with one row per location and sixteen columns: a name column and fifteen depth
 * columns for fixed durations from 5 to 14400 minutes. Each row is a GageValueEditor that reads
 * and writes depth text keyed by minutes. The model listens to every editor and redraws the whole
 * table on any change. Cells stay read-only until enableEditing is called; after that only the
 * duration columns between the method's time interval and total duration accept edits, and reset
 * makes each editor save its values.
 */
package hms.gui.basin;

import hms.Messages;
import hms.gui.table.editor.CachedData;
import hms.model.met.MetComponent2;
import hms.model.met.gridded.EventRecord;
import hms.model.met.gridded.FrequencyHypotheticalMethod;
import hms.servicearea.ServiceArea;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public class FrequencyDepthTableModel extends AbstractTableModel implements CachedData, PropertyChangeListener {
    /**
     * Location entries, one per row, in row order.
     */
    private final ServiceArea[] depths;
    /**
     * Filled once from the constructor and not resized afterwards, so row indexes stay stable.
     */
    private final List<GageValueEditor> rows;
    private final String[] columnNames;
    /**
     * False until enableEditing is called; no method here sets it back.
     */
    private boolean editable;
    private final FrequencyHypotheticalMethod model;
    private final PropertyChangeSupport changes;

    //table model for displaying precipitation depth series
    FrequencyDepthTableModel(ServiceArea[] depths, FrequencyHypotheticalMethod model) {
        this.depths = depths;
        this.model = model;
        rows = new ArrayList<>();
        changes = new PropertyChangeSupport(this);

        // Column order must match the minute values used in getValueAt, setValueAt and
        // isCellEditable: index 1 is 5 minutes and index 15 is 14400 minutes.
        columnNames = new String[]{Messages.getText("FreqDepthsLocation"),
                Messages.getText("Frequency_Depth_5min"),
                Messages.getText("Frequency_Depth_10min"),
                Messages.getText("Frequency_Depth_15min"),
                Messages.getText("Frequency_Depth_30min"),
                Messages.getText("Frequency_Depth_1hr"),
                Messages.getText("Frequency_Depth_2hr"),
                Messages.getText("Frequency_Depth_3hr"),
                Messages.getText("Frequency_Depth_6hr"),
                Messages.getText("Frequency_Depth_12hr"),
                Messages.getText("Frequency_Depth_1day"),
                Messages.getText("Frequency_Depth_2day"),
                Messages.getText("Frequency_Depth_3day"),
                Messages.getText("Frequency_Depth_4day"),
                Messages.getText("Frequency_Depth_7day"),
                Messages.getText("Frequency_Depth_10day")};

        buildRows();
    }

    /**
     * An empty location array fails at once. In the uniform case exactly one location is allowed
     * and its editor is bound to the method itself; otherwise each location is paired by name with
     * an entry of the met model's precipitation series.
     */
    private void buildRows() {
        if (depths.length < 1) {
            throw new IllegalStateException("No frequency depths generated");
        }

        if (model.isUniformDepthDuration()) {
            if (depths.length > 1) {
                throw new IllegalStateException(
                        "Frequency depths for not equal to one uniform depth duration curve");
            }
            rows.add(new GageValueEditor(depths[0], model));
        } else {
            // The raw list is cast entry by entry, so an element that is not a MetComponent2
            // throws ClassCastException.
            List list = model.getMetModel().getPrecipSeries();
            Map<String, MetComponent2> map = new HashMap<>();
            for (Object o : list) {
                MetComponent2 s1 = (MetComponent2) o;
                // With duplicate names, the later series entry replaces the earlier one in the
                // map.
                map.put(s1.getName(), s1);
            }
            for (ServiceArea depth : depths) {
                // A location whose name matches no series gets null here, and that null is passed
                // on to its editor.
                MetComponent2 s1 = map.get(depth.getName());
                rows.add(new GageValueEditor(depth, (EventRecord) s1));
            }
        }
        //listen for cell updates
        rows.forEach(editor -> editor.addPropertyChangeListener(this));
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return String.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        GageValueEditor editor = rows.get(rowIndex);
        // Column 0 is the location name and columns 1 to 15 map to duration minutes, e.g. column 5
        // reads the 60-minute value; any higher column returns null.
        if (0 == columnIndex) {
            return editor.getName();
        } else if (1 == columnIndex) {
            return editor.getValueText(5);
        } else if (2 == columnIndex) {
            return editor.getValueText(10);
        } else if (3 == columnIndex) {
            return editor.getValueText(15);
        } else if (4 == columnIndex) {
            return editor.getValueText(30);
        } else if (5 == columnIndex) {
            return editor.getValueText(60);
        } else if (6 == columnIndex) {
            return editor.getValueText(120);
        } else if (7 == columnIndex) {
            return editor.getValueText(180);
        } else if (8 == columnIndex) {
            return editor.getValueText(360);
        } else if (9 == columnIndex) {
            return editor.getValueText(720);
        } else if (10 == columnIndex) {
            return editor.getValueText(1440);
        } else if (11 == columnIndex) {
            return editor.getValueText(2880);
        } else if (12 == columnIndex) {
            return editor.getValueText(4320);
        } else if (13 == columnIndex) {
            return editor.getValueText(5760);
        } else if (14 == columnIndex) {
            return editor.getValueText(10080);
        } else if (15 == columnIndex) {
            return editor.getValueText(14400);
        } else {
            return null;
        }
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        GageValueEditor editor = rows.get(rowIndex);
        // Column 0 and out-of-range columns are ignored, so the name can't be changed through
        // here; the value is cast to String, so editors must supply text.
        if (1 == columnIndex) {
            editor.setValueText(5, (String) value);
        } else if (2 == columnIndex) {
            editor.setValueText(10, (String) value);
        } else if (3 == columnIndex) {
            editor.setValueText(15, (String) value);
        } else if (4 == columnIndex) {
            editor.setValueText(30, (String) value);
        } else if (5 == columnIndex) {
            editor.setValueText(60, (String) value);
        } else if (6 == columnIndex) {
            editor.setValueText(120, (String) value);
        } else if (7 == columnIndex) {
            editor.setValueText(180, (String) value);
        } else if (8 == columnIndex) {
            editor.setValueText(360, (String) value);
        } else if (9 == columnIndex) {
            editor.setValueText(720, (String) value);
        } else if (10 == columnIndex) {
            editor.setValueText(1440, (String) value);
        } else if (11 == columnIndex) {
            editor.setValueText(2880, (String) value);
        } else if (12 == columnIndex) {
            editor.setValueText(4320, (String) value);
        } else if (13 == columnIndex) {
            editor.setValueText(5760, (String) value);
        } else if (14 == columnIndex) {
            editor.setValueText(10080, (String) value);
        } else if (15 == columnIndex) {
            editor.setValueText(14400, (String) value);
        }

    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Example: total duration 1440 gives maxColumn 10 and interval 15 gives minColumn 3, so
        // columns 3 to 10 are editable. A total duration not in the list leaves maxColumn at 0 and
        // no cell is editable; an interval not in the list leaves minColumn at 0, and column 1
        // becomes the lower bound because column 0 is always excluded.
        if (!editable) {
            return false;
        } else {
            //max value for upper index i.e. max duration
            int totalDuration = model.getTotalDuration().getMinutes();
            int maxColumn = 0;
            if (totalDuration == 60) maxColumn = 5;
            else if (totalDuration == 120) maxColumn = 6;
            else if (totalDuration == 180) maxColumn = 7;
            else if (totalDuration == 360) maxColumn = 8;
            else if (totalDuration == 720) maxColumn = 9;
            else if (totalDuration == 1440) maxColumn = 10;
            else if (totalDuration == 2880) maxColumn = 11;
            else if (totalDuration == 4320) maxColumn = 12;
            else if (totalDuration == 5760) maxColumn = 13;
            else if (totalDuration == 10080) maxColumn = 14;
            else if (totalDuration == 14400) maxColumn = 15;

            //min index value
            int timeInterval = model.getTimeInterval().getMinutes();
            int minColumn = 0;
            if (timeInterval == 5) minColumn = 1;
            else if (timeInterval == 10) minColumn = 2;
            else if (timeInterval == 15) minColumn = 3;
            else if (timeInterval == 30) minColumn = 4;
            else if (timeInterval == 60) minColumn = 5;
            else if (timeInterval == 120) minColumn = 6;
            else if (timeInterval == 180) minColumn = 7;
            else if (timeInterval == 360) minColumn = 8;

            //editable cell condition within the range
            return (columnIndex != 0) && (columnIndex >= minColumn) && (columnIndex <= maxColumn);
        }
    }

    void enableEditing() {
        editable = true;
        fireTableDataChanged();
    }

    /**
     * Each editor saves its values in row order, then one full table change is fired.
     */
    void reset() {
        rows.forEach(GageValueEditor::saveValues);
        fireTableDataChanged();
    }

    // *** PropertyChangeListener Interface ***

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // A change from any row redraws the whole table, because the event is not mapped back to a
        // row index.
        fireTableDataChanged();
    }

    // *** CachedData Interface ***

    @Override
    public boolean isCellModified(int rowIndex, int columnIndex) {
        // Always false, so no cell is reported as modified.
        return false;
    }
}
