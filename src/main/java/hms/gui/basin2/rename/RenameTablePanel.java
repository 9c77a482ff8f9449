/*
 * Shows a basin's elements in a four-column table (current name, type label, path, new name) in
 * which only the new-name column can be edited, and applies the renames back to the basin model.
 * The constructor captures the full element list once. createSortPanel and createScrollPane build
 * the combo boxes and the table, and both must run before any sort, filter or save, because those
 * read sortBox, elementBox and table. Changing the sort or the element filter first checks for
 * pending edits and lets the user save or discard them. It then reloads the rows through
 * refreshTable, which resizes the model to the new list and overwrites all four columns. saveEdits
 * renames each row whose new name differs from the current one, ignoring case.
 */
package hms.gui.basin2.rename;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.gui.SortOrder;
import hms.gui.TableUtils;
import hms.gui.table.editor.FlaggedTableModel;
import hms.gui.table.editor.MultiLineListRenderer;
import hms.gui.table.editor.ResultsTable;
import hms.model.Identifiable;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.ComponentOrderComparator;
import hms.model.data.DataUtil;
import hms.model.project.ElementType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

@SuppressWarnings("serial")
public class RenameTablePanel extends JPanel implements java.beans.PropertyChangeListener {

    private static final Logger LOGGER = Logger.getLogger(RenameTablePanel.class.getName());

    /**
     * This stays null until a sort is chosen; createSortBox treats null the same as hydrologic.
     */
    private SortOrder sortMethod;

    private final transient BasinModel2 basinModel;
    /**
     * The list fetched for the UNSPECIFIED type, which the panel uses as its full list. buildRows
     * and onSortChanged sort it in place, and saveEdits reloads the table from it.
     */
    private final transient List<BasinElement2> elements;
    /**
     * These display texts double as identifiers: the combo boxes' selected strings are compared
     * against them to decide what to show.
     */
    private final String allOption = Messages.getText("Global_Element_Inventory_Show_All");
    private final String hydrologicOption = Messages.getText("CalibSum_Sort_Hydrologic");
    private final String alphabeticOption = Messages.getText("CalibSum_Sort_Alphabetic");

    private ResultsTable table;
    /**
     * Package-visible so the dialog's Apply button can pass sortBox to onSortChanged.
     */
    JComboBox<String> sortBox;
    JComboBox<String> elementBox;
    /**
     * Both combo boxes share this one preferred size.
     */
    private final Dimension comboSize = new Dimension(100, 18);


    RenameTablePanel(BasinModel2 basinModel) {
        this.basinModel = basinModel;
        this.elements = this.basinModel.getElementsOfType(ElementType.UNSPECIFIED);
    }

    /**
     * An empty list gives a table with zero rows. Otherwise the list is sorted hydrologically in
     * place first, so the first view matches the hydrologic default that sortBox shows.
     */
    private Object[][] buildRows() {
        int count = elements.size();
        if (elements.isEmpty()) {
            return new Object[0][];
        }

        sortHydrologic(elements);
        Object[][] initialRows = new Object[count][4];

        for (int i = 0; i < count; i++) {
            Identifiable e = elements.get(i);

            initialRows[i][0] = e.getName();
            initialRows[i][1] = typeLabel(e);
            initialRows[i][2] = e.getPath();
            // Columns 0 and 3 both start as the current name. A later difference between them is
            // what marks a pending rename.
            initialRows[i][3] = e.getName();
        }
        return initialRows;
    }

    private Object[] buildHeaders() {
        String[] columnNames = new String[4];
        columnNames[0] = Messages.getText("RenameElementEditor_CurrentName");
        columnNames[1] = Messages.getText("RenameElementEditor_Type");
        columnNames[2] = Messages.getText("RenameElementEditor_Description");
        columnNames[3] = Messages.getText("RenameElementEditor_NewName");
        return columnNames;
    }

    private FlaggedTableModel createTableModel() {
        Object[][] rows = buildRows();
        Object[] headers = buildHeaders();

        // Only column 3 is editable, so the user can change the new name but not the current name,
        // type or path.
        FlaggedTableModel model = new FlaggedTableModel(rows, headers);
        model.setColumnEditable(false, 0);
        model.setColumnEditable(false, 1);
        model.setColumnEditable(false, 2);
        model.setColumnEditable(true, 3);
        return model;
    }

    private ResultsTable createTable(FlaggedTableModel model) {
        table = new ResultsTable(model);
        TableUtils.fitColumnWidths(table);
        table.setInsertRowEnabled(false);
        table.setAppendRowEnabled(false);
        table.setDeleteRowEnabled(false);
        table.applySortMode(0);
        table.getTableHeader().setDefaultRenderer(new MultiLineListRenderer());
        table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        table.setCellSelectionEnabled(true);
        table.setTypeToSearch(true);
        table.setBorder(BorderFactory.createLineBorder(Color.gray));
        table.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // the three read-only columns get the header background
        DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
        centerRenderer.setBackground(UIManager.getColor("TableHeader.background"));

        // Covers columns 0 to 2, the read-only ones; the editable column keeps the default
        // renderer so it stands out.
        for (int i = 0; i < 3; i++) {
            table.getColumnModel().getColumn(i).setCellRenderer(centerRenderer);
        }
        return table;
    }


    /**
     * Writes count rows from the list. The model must already hold at least count rows, which
     * refreshTable ensures before calling this.
     */
    private void fillRows(List<BasinElement2> elements, int count, FlaggedTableModel tableModel) {
        for (int i = 0; i < count; i++) {
            Identifiable e = elements.get(i);

            tableModel.setValueAt(e.getName(), i, 0);
            tableModel.setValueAt(typeLabel(e), i, 1);
            tableModel.setValueAt(e.getPath(), i, 2);
            tableModel.setValueAt(e.getName(), i, 3);
        }
    }

    // sets rows of the table to the list of elements
    private void refreshTable(List<BasinElement2> elements) {
        // The cast relies on createTableModel having installed a FlaggedTableModel. Example: with
        // 5 rows and a list of 3, the model shrinks to 3; with a list of 7, two rows are added
        // before filling.
        FlaggedTableModel tableModel = (FlaggedTableModel) table.getModel();
        int count = elements.size();
        int rowCount = tableModel.getRowCount();
        boolean requiresGrowth = false;
        boolean requiresShrink = false;
        if (rowCount < count) {
            requiresGrowth = true;
        } else if (rowCount > count) {
            requiresShrink = true;
        }

        if (requiresShrink) {
            removeRows(rowCount, count, tableModel);
        } else if (requiresGrowth) {
            padRows(count, tableModel);
        }

        fillRows(elements, count, tableModel);
        // Fired once after all the cell writes, so the view rereads the whole model.
        tableModel.fireTableDataChanged();
    }

    JScrollPane createScrollPane() {
        table = createTable(createTableModel());
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        // The custom viewport doubles the header height.
        scrollPane.setColumnHeader(new ColumnHeaderViewport(this));
        return scrollPane;
    }


    JPanel createSortPanel() {
        elementBox = createElementBox();
        sortBox = createSortBox();

        JLabel sortMethodLabel = createSortLabel();
        JLabel showElementsLabel = createShowLabel();

        JPanel filterElementsPanel = new JPanel();
        // The sort controls end up on the east side and the element filter on the west side, each
        // right-aligned within its own flow panel.
        filterElementsPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
        filterElementsPanel.add(sortMethodLabel);
        filterElementsPanel.add(sortBox);

        JPanel sortElementsPanel = new JPanel();
        sortElementsPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
        sortElementsPanel.add(showElementsLabel);
        sortElementsPanel.add(elementBox);

        JPanel sortPanel = new JPanel();
        sortPanel.setLayout(new BorderLayout());
        sortPanel.setBorder(BorderFactory.createEmptyBorder(20, 10, 10, 10));

        sortPanel.add(sortElementsPanel, BorderLayout.WEST);
        sortPanel.add(filterElementsPanel, BorderLayout.EAST);

        return sortPanel;

    }

    private JLabel createShowLabel() {
        JLabel showElementsLabel;
        showElementsLabel = new JLabel(Messages.getText("Global_Element_Inventory_Show_L"));
        showElementsLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        showElementsLabel.setToolTipText(Messages.getText("Global_Element_Inventory_Show_TT"));
        return showElementsLabel;
    }

    // select all, or only specific element type
    private JComboBox<String> createElementBox() {
        elementBox = new JComboBox<>();
        List<String> comboListElement = new ArrayList<>();

        // Lists only types that have at least one element; the UNSPECIFIED entry is shown under
        // the show-all label. The list is then collated, so where show-all appears depends on its
        // localized text.
        for (ElementType type : ElementType.values()) {
            if (!basinModel.getElementsOfType(ElementType.fromInternalName(type.toString())).isEmpty()) {
                if (type.toString().equals(ElementType.UNSPECIFIED.toString())) {
                    comboListElement.add(allOption);
                } else {
                    comboListElement.add(type.toString());
                }
            }
        }

        elementBox.setPreferredSize(comboSize);
        comboListElement.sort(DataUtil.getCollator());
        elementBox.setModel(new DefaultComboBoxModel<>(new Vector<>(comboListElement)));
        // Selected before the listener is added, so building the box does not trigger a filter
        // while the table does not exist yet.
        elementBox.setSelectedItem(allOption);
        elementBox.setActionCommand("element_selection");
        elementBox.addActionListener(this::onElementSelected);
        return elementBox;

    }

    private JLabel createSortLabel() {
        JLabel sortMethodLabel;
        sortMethodLabel = new JLabel(Messages.getText("CalibSum_Sort_Method_L"));
        sortMethodLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        sortMethodLabel.setToolTipText(Messages.getText("CalibSum_Sort_Method_TT"));
        // The 300-pixel empty left border pushes the sort label away from the filter controls.
        sortMethodLabel.setBorder(BorderFactory.createEmptyBorder(0, 300, 0, 0));
        return sortMethodLabel;
    }

    JComboBox<String> createSortBox() {

        sortBox = new JComboBox<>();
        List<String> comboList = new ArrayList<>();

        comboList.add(hydrologicOption);
        comboList.add(alphabeticOption);
        sortBox.setModel(new DefaultComboBoxModel<>(new Vector<>(comboList)));
        sortBox.setPreferredSize(comboSize);
        // Reflects the last sort that was applied; null falls through to hydrologic.
        if (sortMethod == SortOrder.ALPHABETIC) {
            sortBox.setSelectedItem(alphabeticOption);
        } else {
            sortBox.setSelectedItem(hydrologicOption);
        }
        // Added after the initial selection, so building the box triggers no sort, which would
        // otherwise need the table.
        sortBox.addActionListener(e -> onSortChanged(sortBox));
        return sortBox;
    }


    /**
     * Reads the chosen sort and the current element filter, resolves pending edits, sorts the
     * filtered list and reloads the table.
     */
    void onSortChanged(JComboBox<?> c) {
        String sortChosen = String.valueOf(c.getSelectedItem());
        // with pending renames the user chooses whether to discard or save them

        if(hasUnsavedEdits().equals(true)){
            confirmDiscard();
        }

        // This throws if the element box has no selection, for example when the basin has no
        // elements of any listed type.
        String elementSelection = Objects.requireNonNull(elementBox.getSelectedItem()).toString();

        // This aliases the full list rather than copying it, so the sort below reorders
        // this.elements itself.
        List<BasinElement2> newList = this.elements;  // re-initialize the list with all elements by default

        if (!elementSelection.equals(allOption)) {
            // The filter text goes back through fromInternalName, which relies on the box holding
            // type.toString values.
            ElementType type = ElementType.fromInternalName(elementSelection);

            newList = basinModel.getElementsOfType(type);
        }

        // Choosing the alphabetic label sorts by collated name and records ALPHABETIC. Text
        // matching neither label leaves the list order and sortMethod unchanged.
        if (sortChosen.equals(Messages.getText("CalibSum_Sort_Alphabetic"))) {
            sortAlphabetic(newList);
            sortMethod = SortOrder.ALPHABETIC;
        } else if (sortChosen.equals(hydrologicOption)) {
            sortHydrologic(newList);
            sortMethod = SortOrder.HYDROLOGIC;
        }

        refreshTable(newList);
    }


    private Boolean hasUnsavedEdits() {

        // stop editing in table and go through each row to compare current and new name
        table.stopEditing(true);
        TableModel tableModel = table.getModel();
        int rowCount = tableModel.getRowCount();
        boolean unsavedEdits = false;
        for (int i = 0; i < rowCount; i++) {
            // The comparison ignores case, so changing only the case, such as Reach1 to REACH1, is
            // not counted as an edit. The scan stops at the first row that differs.
            if(!tableModel.getValueAt(i, 0).toString().equalsIgnoreCase(tableModel.getValueAt(i, 3).toString())){
                unsavedEdits = true;
                break;
            }
        }
        return unsavedEdits;
    }

    void saveEdits() {
        // stop editing in table and go through each row to compare current and new name
        table.stopEditing(true);
        TableModel tableModel = table.getModel();
        int rowCount = tableModel.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            String oldName = tableModel.getValueAt(i, 0).toString();
            String newName = tableModel.getValueAt(i, 3).toString();
            // Same rule as hasUnsavedEdits: rows that differ only in case are not renamed.
            if (!oldName.equalsIgnoreCase(newName)) {
                // listen to the basin model during the rename so its errors reach propertyChange
                basinModel.addChangeListener(this);
                basinModel.renameElementByName(oldName, newName);
                basinModel.removeChangeListener(this);
            }
        }
        // Reloads the full element list whatever the filter box shows, which is why Apply follows
        // this with onSortChanged.
        refreshTable(elements);
    }


    private void onElementSelected(ActionEvent e) {
        // JComboBox.setSelectedItem always notifies action listeners, so the sortBox reset below
        // runs onSortChanged with the newly chosen element type, including its own check for
        // pending edits.
        if (e.getActionCommand().compareTo("element_selection") == 0) {
            JComboBox<?> c = (JComboBox<?>) e.getSource();
            String elementSelection = (String) c.getSelectedItem();

            sortBox.setSelectedItem(hydrologicOption);

            if(hasUnsavedEdits().equals(true)){
                    confirmDiscard();
            }
            // getSelectedItem returns null when the box is empty, and then no filter is applied.
            if (elementSelection != null) {
                applyElementFilter(elementSelection);
            }
        }
    }

    private void confirmDiscard() {
        String warning = Messages.getText("PE1_Popup_Basin_Rename_Basin_Elements_Sort_Warning");
        String yes = Messages.getText("RenameElementEditor_Discard");
        String no = Messages.getText("RenameElementEditor_Save");
        // The first option discards and the second saves, matching the YES and NO results checked
        // below.
        Object[] options = {yes, no};

        // brings up modal, blocks all other interactivity for the duration of the query
        int choice = javax.swing.JOptionPane.showOptionDialog(
                this,
                warning,
                Messages.getText("RenameElementEditor_UnsavedChanges"),
                javax.swing.JOptionPane.YES_NO_OPTION,
                javax.swing.JOptionPane.QUESTION_MESSAGE,
                null, options, yes
        );

        // the second option saves the pending renames
        if (choice == javax.swing.JOptionPane.NO_OPTION) {
            // Any other result, including closing the prompt, saves nothing; the pending names are
            // overwritten when the caller refreshes the table.
            saveEdits();
        }
    }

    private void applyElementFilter(String elementSelection) {
        ElementType type;

        // Show-all maps to UNSPECIFIED, the type used for the full list. The list is fetched again
        // and shown in the order getElementsOfType returns, without applying the current sort.
        if (elementSelection.equals(allOption)) {
            type = ElementType.fromInternalName(ElementType.UNSPECIFIED.toString());
        } else {
            type = ElementType.fromInternalName(elementSelection);
        }

        List<BasinElement2> newList = basinModel.getElementsOfType(type);
        refreshTable(newList);

    }

    /**
     * Here count receives the current row count and rowsCount the target size. Example: count 5
     * and rowsCount 3 loop twice, each time removing index 3, which leaves 3 rows.
     */
    private void removeRows(int count, int rowsCount, FlaggedTableModel tableModel) {
        for (int i = rowsCount; i < count; i++) {
            tableModel.removeRow(rowsCount);
        }
    }

    // adds empty rows to the end of the table data
    private void padRows(int count, FlaggedTableModel tableModel) {
        // Each added row is only a placeholder; fillRows overwrites it right after.
        while (tableModel.getRowCount() < count) {
            Object[][] defaultData = new Object[1][3];
            defaultData[0][0] = "";
            defaultData[0][1] = "";
            defaultData[0][2] = "";
            tableModel.addRow(defaultData);
        }
    }

    //sorts elements based on how they flow through a basin
    private void sortHydrologic(List<BasinElement2> elements) {
        // The order comes from the basin model's component ordering, not from the names.
        elements.sort(new ComponentOrderComparator(basinModel));
    }

    //sorts elements alphabetically
    private void sortAlphabetic(List<BasinElement2> elements) {
        Comparator<BasinElement2> comparator =
                (o1, o2) -> {
                    // Compares by locale collation rather than raw character codes.
                    Collator collator = DataUtil.createCollator();
                    return collator.compare(o1.getName(), o2.getName());
                };
        elements.sort(comparator);
    }

    private String typeLabel(Identifiable element) {
        // Maps the value from getProjectSettings to a localized label. Any type not listed here
        // leaves the result null, so its type cell stays blank.
        String elementType = null;

        if (element.getProjectSettings().equals(ElementType.DIVERSION)) {
            elementType = Messages.getText("Global_Element_Inventory_Diversion");
        } else if (element.getProjectSettings().equals(ElementType.JUNCTION)) {
            elementType = Messages.getText("Global_Element_Inventory_Junction");
        } else if (element.getProjectSettings().equals(ElementType.REACH)) {
            elementType = Messages.getText("Global_Element_Inventory_Reach");
        } else if (element.getProjectSettings().equals(ElementType.RESERVOIR)) {
            elementType = Messages.getText("Global_Element_Inventory_Reservoir");
        } else if (element.getProjectSettings().equals(ElementType.SINK)) {
            elementType = Messages.getText("Global_Element_Inventory_Sink");
        } else if (element.getProjectSettings().equals(ElementType.SOURCE)) {
            elementType = Messages.getText("Global_Element_Inventory_Source");
        } else if (element.getProjectSettings().equals(ElementType.SUBBASIN)) {
            elementType = Messages.getText("Global_Element_Inventory_Subbasin");
        }
        return elementType;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only "error" events are shown, as warning popups. saveEdits registers this listener only
        // while a rename runs.
        if (evt.getPropertyName().equals("error")) {
            ErrorProcessor.notifyError(evt.getNewValue().toString(), ErrorLevel.WARNING, ErrorDestination.POPUP);
        }
    }
}
