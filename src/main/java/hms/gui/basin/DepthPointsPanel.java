package hms.gui.basin;

import hms.IconStore;
import hms.Messages;
import hms.NodeType;
import hms.gui.table.editor.CachedData;
import hms.gui.table.editor.ComboBoxEditor;
import hms.gui.table.editor.ComponentCellEditor;
import hms.gui.table.editor.PairedDataListener;
import hms.model.Project;
import hms.model.analysis.AnalysisPoint;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.project.ElementType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

/**
 * The DepthPointsPanel class is used to configure the settings for depth area analysis, more specifically it has a
 * table that allows the user to enter the identifiers of the points where the depth area analysis will be performed.
 */
public class DepthPointsPanel extends BasePanel implements PairedDataListener {

    private final Project project;
    private final transient DepthAreaAnalysis model;
    private DepthPointsTable table;
    private DepthPointsTableModel tableModel;
    private JScrollPane scrollPane;
    private final DepthPointsListener listener;

    /**
     * Constructor
     *
     * @param model   The model where the data is set
     * @param project The project to which the model belongs
     */
    public DepthPointsPanel(DepthAreaAnalysis model, Project project) {
        this.model = model;
        this.project = project;
        this.listener = new DepthPointsListener(this, model);
        buildUi();
    }

    @Override
    public boolean needsSave(NodeType nodeType) {
        if (nodeType.equals(NodeType.DEPTH_AREA_ANALYSIS)) {
            CachedData cachedData = (CachedData) table.getModel();
            // Only depth-area nodes consult the table's cell flags: a row naming an element that has
            // no analysis point yet is an edit not applied. For every other node type this panel
            // never asks for a save.
            for (int row = 0; row < table.getRowCount(); row++) {
                if (cachedData.isCellModified(row, 1)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public void dispose() {
        // The listener is disposed first so no model callback queues more work. The flag makes EDT
        // tasks that are already queued return early.
        Optional.ofNullable(listener).ifPresent(DepthPointsListener::detach);
        disposed = true;
    }

    /**
     * In this method are initialized all the graphic components of the panel. In addition, a button that removes the
     * selected rows of the table is defined.
     */
    public void buildUi() {
        table = new DepthPointsTable(model);
        table.setRowFactory(this);
        tableModel = (DepthPointsTableModel) table.getModel();

        scrollPane = new JScrollPane(table);
        scrollPane.setMinimumSize(new Dimension(80, 80));
        scrollPane.setPreferredSize(new Dimension(160, 120));
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        // delete button
        int size = 20;
        JButton delete = new JButton(IconStore.getIcon("DIALOG_Delete"));
        delete.setMaximumSize(new Dimension(size, size));
        delete.setMinimumSize(new Dimension(size, size));
        delete.setPreferredSize(new Dimension(size, size));

        delete.setToolTipText(Messages.getText("DepthPoints_DeleteSelectedRows_TT"));
        delete.addActionListener(e -> {
            // The open edit is ended before removal so the editor does not write into a row index
            // that has shifted.
            table.stopEditing(true);
            tableModel.removeRows(table.getSelectedRows());
        });
        delete.setEnabled(false);
        // Enabled only with a selection and more than one row, because the last row is the
        // placeholder and removeRows never removes it.
        table.getSelectionModel()
                .addListSelectionListener(e ->
                        delete.setEnabled(!table.getSelectionModel().isSelectionEmpty() && table.getRowCount() > 1));

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        buttonPanel.add(delete);

        JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.add(scrollPane, BorderLayout.CENTER);
        contentPanel.add(buttonPanel, BorderLayout.EAST);

        // construct layout
        setLayout(new BorderLayout());
        add(contentPanel, BorderLayout.CENTER);
    }

    @Override
    public void reload() {
        if (table == null) {
            return;
        }

        // Snapshot taken on the calling thread; the EDT task reads only this copy.
        List<AnalysisPoint> data = new ArrayList<>(model.getAnalysisPoints());
        SwingUtilities.invokeLater(() -> {
            if (disposed) {
                return;
            }
            DepthPointsTableModel tableModel = (DepthPointsTableModel) table.getModel();
            int rowCount = tableModel.getRowCount();
            int newCount = data.size();
            // Row count is matched to the point count before names are written, so every index
            // below newCount exists.
            if (rowCount < newCount) {
                table.appendRows(newCount - rowCount);
            } else if (rowCount > newCount) {
                table.removeRows(rowCount - newCount);
            }

            int dataSize = data.size();
            for (int i = 0; i < dataSize; i++) {
                tableModel.setValueAt(data.get(i).getName(), i, 1);
            }

            // One row is added beyond the points for the trailing empty entry.
            table.appendRows(1);
        });
    }

    /**
     * The apply method is used to update the data that is obtained from the table that is displayed in the view to the
     * model.
     */
    @Override
    public boolean apply() {
        if (table == null) {
            return true;
        }

        // Commits or ends any open edit so the loop below reads the final cell values.
        table.stopEditing(true);

        List<String> oldElements = new ArrayList<>();
        List<AnalysisPoint> points = model.getAnalysisPoints();
        int size = points.size();
        for (int i = 0; i < size; i++) {
            oldElements.add(points.get(i).getName());
        }

        DepthPointsTableModel tableModel = (DepthPointsTableModel) table.getModel();
        List<String> newElements = new ArrayList<>();
        int rowCount = tableModel.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            String value = (String) tableModel.getValueAt(i, 1);
            // Blank cells and the placeholder row produce no analysis point.
            if (value != null && value.length() > 0 && value.compareTo(Messages.getText("DepthPoints_NoElementSelected")) != 0) {
                // Aggregate entries are expanded here, against the basin as it is at apply time.
                newElements.addAll(expandSelection(value));
            }
        }

        // The points unchanged are left as they are, their results current.
        if (newElements.equals(oldElements)) {
            return true;
        }
        // All old points are removed before the new ones are added. In the reverse order, an
        // element kept in both lists would be added and then removed.
        for (String id : oldElements) {
            model.removeAnalysisPoint(id);
        }
        for (String newElement : newElements) {
            model.addAnalysisPoint(newElement);
        }

        return true;
    }

    /**
     * Resolves a dropdown selection to the concrete basin element names it represents.
     * <p>
     * Handles the aggregate entries for all subbasins, all junctions and all elements, otherwise a single element
     * name.
     *
     * @param value The selected value from the combo box
     * @return the list of element names to add as analysis points
     */
    private List<String> expandSelection(String value) {
        if (value.equals(Messages.getText("DepthPoints_AllSubbasins"))) {
            return tableModel.listElements(ElementType.SUBBASIN);
        } else if (value.equals(Messages.getText("DepthPoints_AllJunctions"))) {
            return tableModel.listElements(ElementType.JUNCTION);
        } else if (value.equals(Messages.getText("DepthPoints_AllElements"))) {
            // UNSPECIFIED stands for every element type, as the "all elements" entry.
            return tableModel.listElements(ElementType.UNSPECIFIED);
        } else {
            return List.of(value);
        }
    }

    @Override
    public Object getCellValue(int row, int col) {
        String text = "";
        if (col == 0) {
            // Labels are 1-based: row 0 shows "<lead text> 1".
            text = Messages.getText("DepthPoints_LeadRow").concat(" " + (row + 1));
        } else if (col == 1) {
            text = Messages.getText("DepthPoints_NoElementSelected");
        }
        return text;
    }

    @Override
    public Vector<Object> getRowValues(int row) {
        Vector<Object> vector = new Vector<>();
        vector.add(Messages.getText("DepthPoints_LeadRow").concat(" " + (row + 1)));
        vector.add(Messages.getText("DepthPoints_NoElementSelected"));
        return vector;
    }

    /**
     * Refresh the table view to display the updated values.
     */
    final void refresh() {
        SwingUtilities.invokeLater(() -> {
            if (disposed) {
                return;
            }
            // Without a project or model the table is dropped; reinitialize rebuilds it once both
            // exist.
            if (project == null || model == null) {
                remove(scrollPane);
                table = null;
                scrollPane = null;
            }

            if (table != null) {
                table.refreshRows();
            }
        });
    }

    /**
     * Rebuild the table if needed and refresh the element dropdown list.
     */
    final void reinitialize() {
        SwingUtilities.invokeLater(() -> {
            if (disposed) {
                return;
            }
            if (project != null && model != null) {
                if (table == null) {
                    buildUi();
                }

                List<String> ids = new ArrayList<>(tableModel.listElements(ElementType.UNSPECIFIED));

                int total = table.getRowCount();
                // Adds a first row when elements become available and drops the last row when none
                // remain.
                if (total == 0 && ids.size() > 0) {
                    table.appendRows(1);
                } else if (total > 0 && ids.size() == 0) {
                    table.removeRows(table.getRowCount() - 1);
                }

                TableColumn elementColumn = table.getColumnModel().getColumn(1);
                // A new editor is built on each call so the dropdown lists the basin's current
                // elements.
                ComboBoxEditor combo = new ComboBoxEditor<>();
                combo.setModel(new DefaultComboBoxModel<>(ids.toArray(new String[0])));// basin elements
                elementColumn.setCellEditor(new ComponentCellEditor(combo));
            } else {
                remove(scrollPane);
                table = null;
                scrollPane = null;
            }
        });
    }
}
