/*
 * Exposes the kinematic-wave transform of each subbasin that uses a given computation method as
 * table rows with fourteen string-labelled columns. reload rebuilds the headers for the basin's
 * unit system and creates one KWaveTransformRow per subbasin that has a transform. It then adds
 * element listeners for the whole basin, and only after that attaches the model to each row as a
 * property change listener. Reads and writes go to the row's getters and setters by fixed column
 * index. isCellEditable decides from the row's route method and shape which parameters apply, and
 * getValueAt hides the values of cells that do not apply.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.basin2.ElementView;
import hms.gui.table.editor.IntValue;
import hms.model.basin.BasinElement2;
import hms.model.basin.Subbasin;
import hms.model.basin.transform.KinematicWave;
import hms.model.basin.transform.ReachParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The table model for the KWaveTransformTable
 */
public class TransformTableModel extends TableModelBase {

    TransformTableModel(ComputationBuilder context) {
        super(context);
    }

    @Override
    void reload() {

        // Unit system 1 selects the _En labels and anything else the _SI ones. The index order 0
        // to 13 is hard-coded in setValueAt, getValueAt, isCellModified and isCellEditable and in
        // the header lists of KWaveTransformTable, so reordering means changing all of them.
        if (basinManager.getUnitSystem() == 1) {
            columnNames = new String[]{
                    Messages.getString("Global_KWaveTransform_Subbasin"),            // 0 Non-editable at this location - isCellEditable()
                    Messages.getString("Global_KWaveTransform_RouteUpstream"),       // 1
                    Messages.getString("Global_KWaveTransform_RouteMethod"),         // 2
                    Messages.getString("Global_KWaveTransform_Length_En"),           // 3
                    Messages.getString("Global_KWaveTransform_Slope_En"),            // 4
                    Messages.getString("Global_KWaveTransform_Subreaches"),          // 5
                    Messages.getString("Global_KWaveTransform_Shape"),               // 6
                    Messages.getString("Global_KWaveTransform_Manning"),             // 7
                    Messages.getString("Global_KWaveTransform_Diameter_En"),         // 8
                    Messages.getString("Global_KWaveTransform_Width_En"),            // 9
                    Messages.getString("Global_KWaveTransform_SideSlope_En"),        // 10
                    Messages.getString("Global_KWaveTransform_ChannelManningL"),     // 11
                    Messages.getString("Global_KWaveTransform_ChannelManningR"),     // 12
                    Messages.getString("Global_KWaveTransform_CrossSection")         // 13
            };

        } else {

            columnNames = new String[]{
                    Messages.getString("Global_KWaveTransform_Subbasin"),           // 0
                    Messages.getString("Global_KWaveTransform_RouteUpstream"),      // 1
                    Messages.getString("Global_KWaveTransform_RouteMethod"),        // 2
                    Messages.getString("Global_KWaveTransform_Length_SI"),          // 3
                    Messages.getString("Global_KWaveTransform_Slope_SI"),           // 4
                    Messages.getString("Global_KWaveTransform_Subreaches"),         // 5
                    Messages.getString("Global_KWaveTransform_Shape"),              // 6
                    Messages.getString("Global_KWaveTransform_Manning"),            // 7
                    Messages.getString("Global_KWaveTransform_Diameter_SI"),        // 8
                    Messages.getString("Global_KWaveTransform_Width_SI"),           // 9
                    Messages.getString("Global_KWaveTransform_SideSlope_SI"),       // 10
                    Messages.getString("Global_KWaveTransform_ChannelManningL"),    // 11
                    Messages.getString("Global_KWaveTransform_ChannelManningR"),    // 12
                    Messages.getString("Global_KWaveTransform_CrossSection")        // 13
            };
        }

        // Every column reports String, though column 5 actually returns an IntValue from
        // getValueAt.
        columnClasses = new Class<?>[columnNames.length];
        Arrays.fill(columnClasses, String.class);
        // Old rows are dropped before the new ones are built, so reload can run repeatedly without
        // duplicating rows.
        items.clear();

        List<BasinElement2> basinElements = basinManager.getElementsByMethod(super.computationMethod);
        // Every element returned for the method is cast to Subbasin, so any other element type
        // throws ClassCastException; the LinkedHashSet drops repeated subbasins while keeping
        // their first-seen order.
        Set<Subbasin> set = basinElements
                .stream()
                .map(e -> (Subbasin) e)
                .collect(Collectors.toCollection(LinkedHashSet::new));

        // A subbasin whose getTransform returns null gets no row; a non-null transform must be a
        // KinematicWave or the cast throws.
        set.forEach(subbasin -> Optional.ofNullable(subbasin.getTransform()).ifPresent(wave -> items.add(new KWaveTransformRow((KinematicWave) wave))));
        // Listeners go on every element in the basin, not only on those that have rows.
        basinManager.getAllElements().forEach(this::addListener);
        // Rows are attached only after the element listeners are added.
        items.forEach(row -> row.addPropertyChangeListener(this));
    }

    @Override
    public List<String> getColumnNames() {
        // Returns six reach-parameter labels, a different list from the fourteen headers in
        // columnNames; a fresh list is built on each call.
        return new ArrayList<>(Arrays.asList(
                ReachParameter.CHANNEL_LENGTH.getLabel(false),
                ReachParameter.CHANNEL_SLOPE.getLabel(false),
                ReachParameter.CHANNEL_MANNINGS_N.getLabel(false),
                ReachParameter.CHANNEL_NUMBER_STEPS.getLabel(false),
                ReachParameter.CHANNEL_WIDTH.getLabel(false),
                ReachParameter.CHANNEL_SIDE_SLOPE.getLabel(false)
        ));
    }

    @Override
    public void setValueAt(Object aValue, int row, int column) {
        // The row index counts only KWaveTransformRow items, as getRows filters items. Column 0
        // and any index past 13 fall through with no write, and every value passes through
        // String.valueOf, so a null becomes the text "null".
        KWaveTransformRow transformRow = getRows().get(row);
        if (1 == column) {
            transformRow.setRouteUpstream(String.valueOf(aValue));
        } else if (2 == column) {
            transformRow.setRouteMethod(String.valueOf(aValue));
        } else if (3 == column) {
            transformRow.setLength(String.valueOf(aValue));
        } else if (4 == column) {
            transformRow.setSlope(String.valueOf(aValue));
        } else if (5 == column) {
            transformRow.setSubReaches(String.valueOf(aValue));
        } else if (6 == column) {
            transformRow.setShape(String.valueOf(aValue));
        } else if (7 == column) {
            transformRow.setManningsN(String.valueOf(aValue));
        } else if (8 == column) {
            transformRow.setDiameter(String.valueOf(aValue));
        } else if (9 == column) {
            transformRow.setWidth(String.valueOf(aValue));
        } else if (10 == column) {
            transformRow.setSideSlope(String.valueOf(aValue));
        } else if (11 == column) {
            transformRow.setLeftManningsN(String.valueOf(aValue));
        } else if (12 == column) {
            transformRow.setRightManningsN(String.valueOf(aValue));
        } else if (13 == column) {
            transformRow.setCrossSection(String.valueOf(aValue));
        }
    }

    @Override
    public Object getValueAt(int row, int column) {

        KWaveTransformRow transformRow = getRows().get(row);
        // Cells that isCellEditable rejects read back as null, so inapplicable parameters show
        // blank while the row keeps them. This does not loop: for columns 2 and 6 isCellEditable
        // returns true without reading back. For example, getValueAt(r, 8) calls isCellEditable(r,
        // 8), which calls getValueAt(r, 6) and gets the shape.
        if (0 != column && !isCellEditable(row, column)) {
            return null;
        }
        if (0 == column) {           // Name
            return transformRow.getName();
        } else if (1 == column) {    // Route Upstream
            return transformRow.getRouteUpstream();
        } else if (2 == column) {    // Route Method
            return transformRow.getRouteMethod();
        } else if (3 == column) {    // Length
            return transformRow.getLength();
        } else if (4 == column) {    // Slope
            return transformRow.getSlope();
        } else if (5 == column) {    // # of Subreaches
            // Subreaches is kept as text and parsed as a double, then truncated to an int for the
            // spinner; for example "5.0" becomes 5. An unset count shows blank; other text that
            // does not parse throws.
            return transformRow.getSubReaches().isEmpty() ? null : new IntValue(Double.valueOf(transformRow.getSubReaches()).intValue());
        } else if (6 == column) {    // Shape
            return transformRow.getShape();
        } else if (7 == column) {    // Manning's N
            return transformRow.getManningsN();
        } else if (8 == column) {    // Diameter
            return transformRow.getDiameter();
        } else if (9 == column) {    // Width
            return transformRow.getWidth();
        } else if (10 == column) {   // Side Slope
            return transformRow.getSideSlope();
        } else if (11 == column) {   // Left Bank Manning's n
            return transformRow.getLeftManningsN();
        } else if (12 == column) {   // Right Bank Manning's n
            return transformRow.getRightManningsN();
        } else if (13 == column) {   // Cross Section
            return transformRow.getCrossSection();
        }
        return null;
    }

    @Override
    public boolean isCellModified(int row, int column) {
        KWaveTransformRow modifiable = getRows().get(row);
        // The Subbasin name column never reports a change; an index with no branch below is
        // reported as modified.
        if (0 == column) {
            return false;
        }
        if (1 == column) {
            return modifiable.isRouteUpstreamChanged();
        } else if (2 == column) {
            return modifiable.isRouteMethodChanged();
        } else if (3 == column) {
            return modifiable.isLengthChanged();
        } else if (4 == column) {
            return modifiable.isSlopeChanged();
        } else if (5 == column) {
            return modifiable.isSubReachesChanged();
        } else if (6 == column) {
            return modifiable.isShapeChanged();
        } else if (7 == column) {
            return modifiable.isManningsNChanged();
        } else if (8 == column) {
            return modifiable.isDiameterChanged();
        } else if (9 == column) {
            return modifiable.isWidthChanged();
        } else if (10 == column) {
            return modifiable.isSideSlopeChanged();
        } else if (11 == column) {
            return modifiable.isLeftManningsNChanged();
        } else if (12 == column) {
            return modifiable.isRightManningsNChanged();
        } else if (13 == column) {
            return modifiable.isCrossSectionChanged();
        }
        return true;
    }

    @Override
    public int getRowCount() {
        // Counts only KWaveTransformRow items; rows are re-collected on every call.
        return getRows().size();
    }

    /**
     * Builds a new filtered list from items on each call, so each cell access costs a pass over
     * all items; row indexes used by the other methods refer to this list's order.
     */
    private List<KWaveTransformRow> getRows() {
        List<KWaveTransformRow> rows = new ArrayList<>();
        for (ElementView item : items) {
            if (item instanceof KWaveTransformRow) {
                rows.add((KWaveTransformRow) item);
            }
        }
        return rows;
    }

    @Override
    public boolean isCellEditable(int nRow, int nCol) {
        // Column 0 is never editable; other columns are editable unless a rule below applies.
        boolean isCellEditable = nCol != 0;
        // Subreaches apply only when the route method equals KINEMATIC_LABEL.
        if (nCol == 5) {
            Object module = getValueAt(nRow, 2);
            isCellEditable = module != null && module.toString().equals(
                    KWaveTransformRow.KINEMATIC_LABEL);
        } else if (nCol == 8) {  // Diameter
            // Parameter columns follow the shape in column 6: diameter for Circle; width for
            // Rectangle, Trapezoid or Deep; side slope for Trapezoid or Triangle; left and right
            // Manning's n and cross section for Eight. For example, a Trapezoid row may edit width
            // and side slope but not diameter or columns 11 to 13.
            Object rateType = getValueAt(nRow, 6);
            isCellEditable = (rateType != null && rateType.toString().equals(
                    Messages.getString("Global_KWaveTransform_Circle")));
        } else if (nCol == 9) {  // Width
            Object rateType = getValueAt(nRow, 6);
            isCellEditable = (rateType != null && (rateType.toString().equals(
                    Messages.getString("Global_KWaveTransform_Rectangle")) ||
                    rateType.toString().equals(
                            Messages.getString("Global_KWaveTransform_Trapezoid")) ||
                    rateType.toString().equals(
                            Messages.getString("Global_KWaveTransform_Deep"))));
        } else if (nCol == 10) {  // Side Slope
            Object rateType = getValueAt(nRow, 6);
            isCellEditable = (rateType != null && (rateType.toString().equals(
                    Messages.getString("Global_KWaveTransform_Trapezoid")) ||
                    rateType.toString().equals(
                            Messages.getString("Global_KWaveTransform_Triangle"))));
        } else if (nCol == 11 || nCol == 12 || nCol == 13) {  // Left and Right Manning's
            Object rateType = getValueAt(nRow, 6);
            isCellEditable = (rateType != null && rateType.toString().equals(
                    Messages.getString("Global_KWaveTransform_Eight")));
        }
        return isCellEditable;
    }

}
