/*
 * Holds the rows of the depth-point table as SelectionRow objects and shows each as two columns, a
 * numbered label and an element name. Rows are loaded from the analysis points when the model is
 * built, followed by a trailing placeholder row, and choosing an element in that last row appends
 * a new placeholder. The model listens to every row it holds, so each element-name change fires a
 * full table update. Element choices come from the analysis's basin model, and removals and bulk
 * additions renumber the labels from 1 to n.
 */
package hms.gui.basin;

import hms.Messages;
import hms.gui.Disposable2;
import hms.gui.table.editor.CachedData;
import hms.model.Project;
import hms.model.analysis.AnalysisPoint;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.ComponentZComparator;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.swing.table.AbstractTableModel;

/**
 * The model of the table that is used in the depth area analysis view. Each row is a {@link SelectionRow}; the last
 * row always holds the "no element" placeholder.
 */
public class DepthPointsTableModel extends AbstractTableModel implements Disposable2, CachedData, PropertyChangeListener {

    /**
     * Looked up once when the class loads. Rows are compared with this text to tell the
     * placeholder apart from a chosen element.
     */
    private static final String NO_ELEMENT_TEXT = Messages.getText("DepthPoints_NoElementSelected");
    private static final String LEAD_ROW_PREFIX = Messages.getText("DepthPoints_LeadRow") + " ";

    private final DepthAreaAnalysis owner;
    private final transient List<SelectionRow> rows = new ArrayList<>();
    private final String[] columnNames;
    private final Class<?>[] columnClasses;

    DepthPointsTableModel(DepthAreaAnalysis owner) {
        this.owner = owner;
        loadRows();

        this.columnNames = new String[]{
                Messages.getText("DepthPoints_PointHead"),
                Messages.getText("DepthPoints_ElementHead")
        };

        this.columnClasses = new Class<?>[]{String.class, String.class};
    }

    private void loadRows() {
        clearRows();

        List<AnalysisPoint> points = owner.getAnalysisPoints();
        int index = 1;
        for (AnalysisPoint point : points) {
            rows.add(new SelectionRow(LEAD_ROW_PREFIX + index, point.getElement().getName()));
            index++;
        }
        // Example: two analysis points A and B give rows 1 and 2 holding A and B, then row 3
        // holding the placeholder.
        rows.add(new SelectionRow(LEAD_ROW_PREFIX + index, NO_ELEMENT_TEXT));
        rows.forEach(row -> row.addPropertyChangeListener(this));
    }

    /**
     * This method will remove a row from the table.
     */
    void removeRow(int erasedRow) {
        // Neither the last row nor the only row is ever removed, which keeps the trailing
        // placeholder. An index past the end of the list fails in List.remove.
        if (getRowCount() > 1 && erasedRow != rows.size() - 1) {
            rows.remove(erasedRow).removePropertyChangeListener(this);
            renumberRows();
            fireTableDataChanged();
        }
    }

    /**
     * This method will remove multiple rows from the table.
     */
    void removeRows(int[] erasedRows) {
        // Sorting first and then removing from the highest index down keeps the remaining indexes
        // valid; the caller's array is sorted in place. Example: a selection of {3, 1} on four
        // rows sorts to {1, 3}; index 3 is the placeholder and is skipped, and row 1 is removed.
        Arrays.sort(erasedRows);
        for (int i = erasedRows.length - 1; i >= 0; i--) {
            int row = erasedRows[i];
            if (row < rows.size() - 1) {
                rows.remove(row).removePropertyChangeListener(this);
            }
        }
        renumberRows();
        fireTableDataChanged();
    }

    private void clearRows() {
        rows.forEach(row -> row.removePropertyChangeListener(this));
        rows.clear();
    }

    /**
     * Method used to delete duplicate rows.
     *
     * @param newRow The row to check for duplicates
     */
    void removeDuplicateRow(int newRow) {
        // Only the first other row with the same name is removed. If that row is the last one,
        // removeRow keeps it and nothing changes.
        String selectedElementName = rows.get(newRow).getElementName();
        for (int i = 0; i < rows.size(); i++) {
            if (i != newRow) {
                if (rows.get(i).getElementName().equals(selectedElementName)) {
                    removeRow(i);
                    break;
                }
            }
        }
    }

    /**
     * Removes all rows and stops listening to them.
     */
    @Override
    public void refresh() {
        // Leaves the list empty, without even the placeholder row, until rows are added again.
        clearRows();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Fired by SelectionRow.setElementName, so any element change redraws the whole table.
        fireTableDataChanged();
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        SelectionRow selectionRow = rows.get(row);
        if (1 == col) {
            String cellValue = String.valueOf(value);

            // The aggregate entries are not stored in the row. They add rows for the matching
            // elements and leave the edited row's value as it was.
            if (cellValue.equals(Messages.getText("DepthPoints_AllSubbasins"))) {
                addElementRows(ElementType.SUBBASIN);
            } else if (cellValue.equals(Messages.getText("DepthPoints_AllJunctions"))) {
                addElementRows(ElementType.JUNCTION);
            } else if (cellValue.equals(Messages.getText("DepthPoints_AllElements"))) {
                addElementRows(ElementType.UNSPECIFIED);
            } else {
                selectionRow.setElementName(cellValue);
                // Filling the last row appends a new placeholder labeled with the next number.
                // Example: editing index 2 of three rows adds a row labeled 4.
                if (row == rows.size() - 1 && !Objects.equals(cellValue, NO_ELEMENT_TEXT)) {
                    SelectionRow nextRow = new SelectionRow(LEAD_ROW_PREFIX + (row + 2), NO_ELEMENT_TEXT);
                    rows.add(nextRow);
                    nextRow.addPropertyChangeListener(this);
                    fireTableDataChanged();
                }
            }
        }
    }

    /**
     * Bulk-add every element of the given {@code elementType} that is not listed yet as a new row.
     *
     * @param elementType The element type to add
     */
    private void addElementRows(ElementType elementType) {
        List<String> elementNames = listElements(elementType);
        // List.remove drops the first match, so elements already named in a row are skipped.
        // listElements returns a new ArrayList, which is why it can be changed here.
        for (SelectionRow r : rows) elementNames.remove(r.getElementName());

        int addRow = rows.size();
        // Needs at least one row. The trailing placeholder is taken off so the new elements come
        // before it, and a new placeholder is appended after them. Example: rows A, B, placeholder
        // with subbasins C, A, D give A, B, C, D, placeholder.
        SelectionRow lastRow = rows.get(addRow - 1);
        if (lastRow.getElementName().equals(NO_ELEMENT_TEXT)) {
            lastRow.removePropertyChangeListener(this);
            rows.remove(lastRow);
        }

        for (String element : elementNames) {
            SelectionRow ssr = new SelectionRow(LEAD_ROW_PREFIX + addRow, element);
            rows.add(ssr);
            ssr.addPropertyChangeListener(this);
            addRow++;
        }
        SelectionRow ssr = new SelectionRow(LEAD_ROW_PREFIX + addRow, NO_ELEMENT_TEXT);
        rows.add(ssr);
        ssr.addPropertyChangeListener(this);

        renumberRows();
        fireTableDataChanged();
    }

    private void renumberRows() {
        // Labels run from 1 to n in list order, replacing the earlier numbering after removals and
        // inserts.
        int addRow = 1;
        for (SelectionRow row : rows) {
            row.setLabel(LEAD_ROW_PREFIX + addRow);
            addRow++;
        }
    }

    /**
     * Retrieves a list of the identifiers in the list box for the user to select from.
     *
     * @return The names of the basin elements of the given type whose value is valid and positive, in reversed
     * comparator order
     */
    List<String> listElements(ElementType elementType) {
        List<String> validNames = new ArrayList<>();
        Project activeProject = ProjectDataRegistry.getProject();

        String basinName = owner.getBasinModelName();
        // With no basin name, or no basin found, callers get an empty list and so no element
        // choices.
        if (basinName == null || basinName.length() <= 0) {
            return validNames;
        }

        BasinModel3 basin = activeProject.getBasinProxy(basinName);
        if (basin == null) {
            return validNames;
        }

        // The acquired model is released in finally, so release runs even if the element listing
        // throws.
        BasinModel2 bm = basin.acquireModel();
        try {
            List<BasinElement2> elements = bm.getElementsOfType(elementType);
            List<BasinElement2> filtered = new ArrayList<>();
            for (BasinElement2 element : elements) {
                // Elements whose total area is invalid, or not above zero, are left out.
                if (element.getTotalArea().isValid() && element.getTotalArea().value() > 0.0) {
                    filtered.add(element);
                }
            }

            filtered.sort(new ComponentZComparator().reversed());

            for (BasinElement2 element : filtered) {
                validNames.add(element.getName());
            }
        } finally {
            basin.release();
        }

        return validNames;
    }

    List<String> availableElements(int currentRow) {
        List<String> availableElements = listElements(ElementType.UNSPECIFIED);
        // Rows naming the current row's element are skipped, so that element stays selectable.
        // Example: rows A, B, placeholder with currentRow 0 and elements A, B, C give A, C.
        String currentElement = rows.get(currentRow).getElementName();
        for (SelectionRow r : rows) {
            if (!r.getElementName().equals(currentElement)) {
                availableElements.remove(r.getElementName());
            }
        }
        return availableElements;
    }

    @Override
    public boolean isCellModified(int row, int col) {
        SelectionRow selectionRow = rows.get(row);
        if (0 == col) {
            return false;
        } else if (1 == col) {
            String cellValue = selectionRow.getElementName();
            // A named element counts as modified until the analysis has a point for it, which
            // DepthPointsPanel.needsSave checks; the placeholder never counts.
            if (cellValue.equals(NO_ELEMENT_TEXT)) {
                return false;
            } else {
                return owner.findAnalysisPoint(cellValue) == null;
            }
        } else {
            return true;
        }
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // Column 0 labels are never editable. The element column is editable only while
        // owner.isSaved() returns true.
        return owner.isSaved() && col != 0;
    }

    @Override
    public Object getValueAt(int row, int col) {
        SelectionRow ssr = rows.get(row);
        if (0 == col) {
            return ssr.getName();
        } else if (1 == col) {
            return ssr.getElementName();
        } else {
            return null;
        }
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
    public Class<?> getColumnClass(int col) {
        return columnClasses[col];
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * Returns the array itself, not a copy. DepthPointsTable uses these names to look up its
     * columns.
     */
    String[] getColumnNames() {
        return columnNames;
    }
}
