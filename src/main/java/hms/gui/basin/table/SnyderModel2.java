/*
 * Table model for the Snyder transform table, limited to subbasins that use the Tulsa method. Each
 * call rebuilds the filtered list from items, so row numbers index that list rather than items,
 * and getRowCount reports its size. Six string columns cover name, method, stream length, centroid
 * length, weighted slope and channelization, and the three measured columns use _En or _SI headers
 * depending on the unit system. Edits pass to SnyderRow2 setters as text.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.basin2.ElementView;
import hms.model.basin.transform.SnyderMethod;
import hms.model.basin.transform.SnyderParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SnyderModel2 extends TableModelBase {

    /**
     * SnyderTable looks columns up by these header texts.
     */
    static final String SUBBASIN_COLUMN = Messages.getText("Global_Snyder_Subbasin");
    static final String METHOD_COLUMN = Messages.getText("Global_Snyder_Method");

    SnyderModel2(ComputationBuilder context) {
        super(context);
    }

    @Override
    public void reload() {
        if (basinManager.getUnitSystem() == 1) {
            columnNames = new String[]{SUBBASIN_COLUMN, METHOD_COLUMN, Messages.getText("Global_Snyder_Length_En"), Messages.getText("Global_Snyder_CentroidLength_En"), Messages.getText("Global_Snyder_WeightedSlope_En"), Messages.getText("Global_Snyder_Channelization")};
        } else {
            columnNames = new String[]{SUBBASIN_COLUMN, METHOD_COLUMN, Messages.getText("Global_Snyder_Length_SI"), Messages.getText("Global_Snyder_CentroidLength_SI"), Messages.getText("Global_Snyder_WeightedSlope_SI"), Messages.getText("Global_Snyder_Channelization")};
        }
        columnClasses = new Class[columnNames.length];
        Arrays.fill(columnClasses, String.class);
        super.reload();
    }

    @Override
    public List<String> getColumnNames() {
        // Lists the labels that SnyderRow2.setAttribute accepts, in the same order as columns two
        // to five.
        return new ArrayList<>(Arrays.asList(SnyderParameter.STREAM_LENGTH.getLabel(false), SnyderParameter.CENTROID_LENGTH.getLabel(false), SnyderParameter.WEIGHTED_SLOPE.getLabel(false), SnyderParameter.PERCENT_CHANNEL.getLabel(false)));
    }

    public void setValueAt(final Object value, final int row, final int column) {
        // A row number maps into the filtered list: with items A (Tulsa), B (another method) and C
        // (Tulsa), row 1 is C.
        final SnyderRow2 snyder = getTulsaRows().get(row);
        if (1 == column) {
            // String.valueOf turns a null value into the text "null" instead of failing.
            snyder.setSnyderMethod(String.valueOf(value));
        } else if (2 == column) {
            snyder.setLength(String.valueOf(value));
        } else if (3 == column) {
            snyder.setCentroidLength(String.valueOf(value));
        } else if (4 == column) {
            snyder.setSlope(String.valueOf(value));
        } else if (5 == column) {
            snyder.setChannelization(String.valueOf(value));
        }
    }

    public Object getValueAt(final int row, final int column) {
        final SnyderRow2 snyder = getTulsaRows().get(row);
        if (0 == column) {
            return snyder.getName();
        }
        if (1 == column) {
            return snyder.getSnyderMethod();
        }
        if (2 == column) {
            return snyder.getLength();
        }
        if (3 == column) {
            return snyder.getCentroidLength();
        }
        if (4 == column) {
            return snyder.getSlope();
        }
        if (5 == column) {
            return snyder.getChannelization();
        }

        return null;
    }

    public int getRowCount() {
        return getTulsaRows().size();
    }

    public boolean isCellModified(int row, int column) {
        final SnyderRow2 snyder = getTulsaRows().get(row);
        if (0 == column) {
            return false;
        }
        if (1 == column) {
            return snyder.isSnyderMethodModified();
        }
        if (2 == column) {
            return snyder.hasLengthChanged();
        }
        if (3 == column) {
            return snyder.hasCentroidLengthChanged();
        }
        if (4 == column) {
            return snyder.hasSlopeChanged();
        }
        if (5 == column) {
            return snyder.hasChannelizationChanged();
        }

        // Unknown columns report as modified.
        return true;
    }

    // Only rows whose transform uses the Tulsa method are shown.
    private List<SnyderRow2> getTulsaRows() {
        List<SnyderRow2> records = new ArrayList<>();
        for (ElementView item : items) {
            // Items of other types, and rows whose method changes away from Tulsa, drop out on the
            // next call.
            if (item instanceof SnyderRow2 row && row.getModel().getMethod().equals(SnyderMethod.TULSA)) {
                records.add(row);
            }
        }

        return records;
    }

    public boolean isCellEditable(int row, int column) {
        // Only the subbasin name is read-only; the method column is edited through the
        // SnyderMethodCombo that SnyderTable installs.
        return 0 != column;
    }
}
