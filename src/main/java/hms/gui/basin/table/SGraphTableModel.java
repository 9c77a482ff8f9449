/*
 * Presents S-graph subbasin rows with Maricopa lag as a nine-column text table. reload() sets the
 * headers for the unit system and marks all columns String before the base reload. Every row
 * access then goes through getMaricopaRows(), which filters items on each call, so row indices
 * count only matching rows. getValueAt, setValueAt and isCellModified share one column layout:
 * name, graph name, method, then the six numeric parameters.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.basin2.ElementView;
import hms.model.basin.transform.SGraphLagMethod;
import hms.model.basin.transform.SGraphParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SGraphTableModel extends TableModelBase {

    /**
     * Header text for the three fixed columns; SGraphTab looks these columns up by the same
     * strings.
     */
    static final String SUBBASIN_COLUMN = Messages.getText("Global_SGraph_Subbasin");
    static final String TABLE_COLUMN = Messages.getText("Global_SGraph_Table");
    static final String METHOD_COLUMN = Messages.getText("Global_SGraph_Method");

    SGraphTableModel(ComputationBuilder context) {
        super(context);
    }

    @Override
    void reload() {
        // Unit system 1 picks the _EN labels for length, centroid and slope and any other value
        // the _SI ones; roughness and the two exponents share one label, so both arrays hold nine
        // entries.
        if (basinManager.getUnitSystem() == 1) {
            columnNames = new String[]{SUBBASIN_COLUMN, TABLE_COLUMN, METHOD_COLUMN, Messages.getText("Global_SGraph_Length_EN"),
                    Messages.getText("Global_SGraph_Centroid_EN"), Messages.getText("Global_SGraph_Slope_EN"),
                    Messages.getText("Global_SGraph_Roughness"), Messages.getText("Global_SGraph_MExp"),
                    Messages.getText("Global_SGraph_PExp")};
        } else {
            columnNames = new String[]{SUBBASIN_COLUMN, TABLE_COLUMN, METHOD_COLUMN, Messages.getText("Global_SGraph_Length_SI"),
                    Messages.getText("Global_SGraph_Centroid_SI"), Messages.getText("Global_SGraph_Slope_SI"),
                    Messages.getText("Global_SGraph_Roughness"), Messages.getText("Global_SGraph_MExp"),
                    Messages.getText("Global_SGraph_PExp")};
        }
        columnClasses = new Class[columnNames.length];
        Arrays.fill(columnClasses, String.class);

        super.reload();
    }

    @Override
    public List<String> getColumnNames() {
        // Returns the six parameter labels that SGraphRow.setAttribute accepts, as a new mutable
        // list on each call.
        return new ArrayList<>(
                Arrays.asList(
                        SGraphParameter.STREAM_LENGTH.getLabel(false),
                        SGraphParameter.CENTROID_LENGTH.getLabel(false),
                        SGraphParameter.STREAM_SLOPE.getLabel(false),
                        SGraphParameter.ROUGHNESS.getLabel(false),
                        SGraphParameter.M_EXPONENT.getLabel(false),
                        SGraphParameter.P_EXPONENT.getLabel(false)
                )
        );
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Indexes into the filtered list; column 0 and any index above 8 are ignored, and every
        // value is cast to String.
        SGraphRow flowpathRow = getMaricopaRows().get(rowIndex); //gets row to be edited

        if (1 == columnIndex) {
            flowpathRow.setGraphName((String) aValue);
        } else if (2 == columnIndex) {
            flowpathRow.setGraphMethod((String) aValue);
        } else if (3 == columnIndex) {
            flowpathRow.setStreamLength(((String) aValue));
        } else if (4 == columnIndex) {
            flowpathRow.setCentroidLength(((String) aValue));
        } else if (5 == columnIndex) {
            flowpathRow.setStreamSlope((String) aValue);
        } else if (6 == columnIndex) {
            flowpathRow.setRoughnessCoefficient((String) aValue);
        } else if (7 == columnIndex) {
            flowpathRow.setMExponent((String) aValue);
        } else if (8 == columnIndex) {
            flowpathRow.setPExponent((String) aValue);
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        SGraphRow flowpathRow = getMaricopaRows().get(rowIndex); //gets the row

        if (0 == columnIndex) {
            return flowpathRow.getName();
        } else if (1 == columnIndex) {
            return flowpathRow.getGraphName();
        } else if (2 == columnIndex) {
            return flowpathRow.getGraphMethod();
        } else if (3 == columnIndex) {
            return flowpathRow.getStreamLength();
        } else if (4 == columnIndex) {
            return flowpathRow.getCentroidLength();
        } else if (5 == columnIndex) {
            return flowpathRow.getStreamSlope();
        } else if (6 == columnIndex) {
            return flowpathRow.getRoughnessCoefficient();
        } else if (7 == columnIndex) {
            return flowpathRow.getMExponent();
        } else if (8 == columnIndex) {
            return flowpathRow.getPExponent();
        } else {
            // Any index outside 0 to 8 yields null.
            return null;
        }
    }

    @Override
    public boolean isCellModified(int rowIndex, int columnIndex) {
        SGraphRow sGraphRow = getMaricopaRows().get(rowIndex); //gets the row

        if (0 == columnIndex) {
            //column 0 is the subbasin name
            return false;
        } else if (1 == columnIndex) {
            //column 1 is the graph name
            return sGraphRow.isGraphNameChanged();
        } else if (2 == columnIndex) {
            //column 2 is the graph method
            return sGraphRow.isGraphMethodChanged();
        } else if (3 == columnIndex) {
            //column 3 is the stream length
            return sGraphRow.isStreamLengthModified();
        } else if (4 == columnIndex) {
            //column 4 is the centroid length
            return sGraphRow.isCentroidLengthModified();
        } else if (5 == columnIndex) {
            //column 5 is the stream slope
            return sGraphRow.isStreamSlopeModified();
        } else if (6 == columnIndex) {
            //column 6 is the roughness
            return sGraphRow.isRoughnessCoefficientModified();
        } else if (7 == columnIndex) {
            //column 7 is the mExponent
            return sGraphRow.isMExponentModified();
        } else if (8 == columnIndex) {
            //column 8 is the pExponent
            return sGraphRow.isPExponentModified();
        }
        // Only an index outside 0 to 8 gets here, and it reports as modified.
        return true;
    }

    @Override
    public int getRowCount() {
        // Counts filtered rows, so it stays consistent with the indices used by the cell methods.
        return getMaricopaRows().size();
    }


    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Every row has the same rule: all columns but the subbasin name can be edited.
        return columnIndex != 0;
    }

    private List<SGraphRow> getMaricopaRows() {
        // For example, with items holding A (Maricopa lag), B (another lag) and C (Maricopa lag),
        // rows 0 and 1 are A and C and the row count is 2. A new list is built per call, so each
        // cell access scans all items; entries that are not SGraphRow are skipped.
        List<SGraphRow> basinList = new ArrayList<>();
        for (ElementView basin : items) {
            if (basin instanceof SGraphRow
                    && ((SGraphRow) basin).getGraph().getLagMethod().equals(SGraphLagMethod.MARICOPA)) {
                basinList.add((SGraphRow) basin);
            }
        }
        return basinList;
    }
}
