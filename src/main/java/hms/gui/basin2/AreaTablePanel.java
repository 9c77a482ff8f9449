package hms.gui.basin2;

import hms.Messages;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.CachedTableModel;
import hms.gui.table.editor.ComponentCellEditor;
import hms.gui.table.editor.MultiLineListRenderer;
import hms.gui.table.editor.ResultsTable;
import hms.model.Project;
import hms.model.basin.BasinModel3;
import hms.model.basin.ComponentComparator;
import hms.model.basin.ComponentOrderComparator;
import hms.model.basin.Subbasin;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.sediment.ErosionMethodType;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.TransformMethod;

import java.util.Collections;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel showing a table of subbasin names and areas.
 */
public class AreaTablePanel extends ElementSelectionPanel {

    /**
     * Create an instance of this class for the specified project and basin.
     * @param project           the Project instance
     * @param basinModel        the BasinModel3 instance
     * @param initialSelection  the names of the initially selected elements
     * @param sortOrderChosen   passed on to the layout when the table is built
     */
    public AreaTablePanel(Project project, BasinModel3 basinModel, List<String> initialSelection, boolean sortOrderChosen)
    {
        // initElements runs before buildTable, because buildTable reads getElements() through
        // getTableData().
        super(project, basinModel, initialSelection);
        initElements();
        buildTable(sortOrderChosen);
    }

    /**
     * Return the title for the panel
     *
     * @return the title for the panel
     */
    @Override
    public String getDescription() {
        // For example, a basin named "Basin 1" gives the title text followed by " [Basin 1] ",
        // including the trailing space.
        return Messages.getText("Global_Area_Title").concat(" [" + (basinModel.name()) + "] ");
    }

    @Override
	protected String getTitle()
    {
        String header = Messages.getText("Global_Print_Project") + " " + project.name();
        header = header.concat("   " + Messages.getText("Global_Print_Basin") + " " + basinModel.name());
        header = header.concat("   " + Messages.getText("Global_Print_Method"));
        header = header.concat(" " + Messages.getText("Global_Area_Title"));
        return header;
    }

    @Override
    protected void release() {
        super.release();
    }

    //-------------------------------------
    //  This panel has no method selections; each is reported as unspecified.
    //-------------------------------------
    @Override
    public BaseflowMethod getBaseflowMethod() {
        return BaseflowMethod.UNSPECIFIED_BASEFLOW;
    }
    @Override
    public ErosionMethodType getErosionMethod() {
        return ErosionMethodType.UNSPECIFIED;
    }
    @Override
    public LossMethod getLossMethod() {
        return LossMethod.UNSPECIFIED_LOSS_RATE;
    }
    @Override
    public CanopyMethod getCanopyMethod() {
        return CanopyMethod.UNSPECIFIED;
    }
    @Override
    public SurfaceMethod getSurfaceMethod() {
        return SurfaceMethod.UNSPECIFIED;
    }
    @Override
    public TransformMethod getTransformMethod() {
        return TransformMethod.UNSPECIFIED_TRANSFORM;
    }

    @Override
	public int getElementType() {
        return 6;
    }

    /**
     * Build a ResultsTable subclass containing the data for this dialog and lay it out.
     *
     * @param sortOrderChosen passed on to the layout
     */
    public void buildTable(boolean sortOrderChosen)
    {
        // Updates stay suspended while the table is built, so setSelectedElement ignores requests
        // that arrive before the table is complete.
        register();
        updatesSuspended = true;

        //  Create the column names array and the actual data array from our model
        Object[] columnNames = getColumnNames(basinModel.getUnitSystem());
        // Each row holds two cells: the subbasin name and its area text.
        Object[][] data = getRowData();

        //  Use the above arrays to create a CachedTableModel model.
        CachedTableModel model = new CachedTableModel(data, columnNames);

        //  Create the ResultsTable table
        table = new ResultsTable(model);// provide data in constructor

        TableColumnModel columnModel = table.getColumnModel();

        //  Get the first column
        TableColumn tc = columnModel.getColumn(0);

        //  Create a custom cell renderer for the first table column, which
        //  holds the subbasin names.
        AlignedCellRenderer nameRenderer = new AlignedCellRenderer();
        nameRenderer.setHorizontalAlignment(SwingConstants.LEADING);
        nameRenderer.setEditableOnly(true);
        tc.setCellRenderer(nameRenderer);
        tc.setHeaderRenderer(new MultiLineListRenderer());

        //  Create a custom cell editor for the first column.
        AlignedTextField nameEditor = new AlignedTextField();
        tc.setCellEditor(new ComponentCellEditor(nameEditor));

        //  Get the second column
        tc = columnModel.getColumn(1);

        //  Create a custom cell renderer for the second table column, which
        //  holds the subbasin areas.
        AlignedCellRenderer common = new AlignedCellRenderer();
        common.setHorizontalAlignment(SwingConstants.TRAILING);
        common.setEditableOnly(true);
        tc.setCellRenderer(common);
        tc.setHeaderRenderer(new MultiLineListRenderer());

        //  Create a custom cell editor for the second column.
        AlignedTextField valueEditor = new AlignedTextField();
        tc.setCellEditor(new ComponentCellEditor(valueEditor));
        //  Allow single cells to be selected
        table.setCellSelectionEnabled(true);
        // Names are never editable here; only the area column can be edited.
        model.setColumnEditable(false,0);
        //  The area column is editable only if the basin may be saved
        if(basinModel.savePermitted())
        {
            model.setColumnEditable(true,1);
        }
        else
        {
            model.setColumnEditable(false,1);
        }
        table.setInsertRowEnabled(false);
        table.setAppendRowEnabled(false);
        table.setDeleteRowEnabled(false);

        //  Apply the initial sort mode.
        table.applySortMode(0);

        //  Set the columns un-moveable
        table.getTableHeader().setReorderingAllowed(false);

        onRefresh();// this will re draw table properly

        // Widths are set after onRefresh. The name column and every other column share the same
        // limits: 60 minimum, 120 preferred, 180 maximum.
        tc = columnModel.getColumn(0);

        tc.setMinWidth(60);
        tc.setPreferredWidth(120);
        tc.setMaxWidth(180);
        //  Size the remaining columns
        for (int i = 1; i < columnModel.getColumnCount(); i++)
        {
            tc = columnModel.getColumn(i);
            tc.setMinWidth(60);
            tc.setPreferredWidth(120);
            tc.setMaxWidth(180);
        }
        JScrollPane sp = new JScrollPane(table);//  this will display a scroll pane for the table.
        sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // With auto resize off, columns keep their set widths, and the horizontal scroll bar
        // appears when they are wider than the view.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        //  Allow a single contiguous interval of rows to be selected
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        //  Initially select the first table row
        if (table.getRowCount() > 0)
        {
            // An empty table has no row 0 to select.
            table.getSelectionModel().setSelectionInterval(0, 0);
        }
        buildLayout(sp, sortOrderChosen);

        // Updates resume only after the layout is built, and the repaint then shows the finished
        // table.
        updatesSuspended = false;
        table.repaint();
    }

    /**
     * Compare the area in each table row with its subbasin and refresh the table if asked.
     *
     * @param updateAfter - If true, refresh the table afterwards.
     *                    - If false, do not refresh.
     * @return true if every row compared equal to its subbasin's area.
     */
    @Override
    public boolean applyChanges(boolean updateAfter)
    {
        // Editing is ended before the loop, so a cell still open in the editor is not skipped when
        // the values are read.
        table.stopEditing(true);
        updatesSuspended = true;
        boolean valid = true;
        int rowCount = table.getRowCount();

        for (int i = 0; i < rowCount; i++)
        {
            int result = 0;
            String name = (String)table.getValueAt(i,0);
            Subbasin element = (Subbasin) basinModel.getElement(name);
            // Any nonzero result marks the input as invalid. The loop still visits every row
            // rather than stopping at the first mismatch.
            result = element.setArea( (String) table.getValueAt(i,1) );
            if( result != 0 )
            {
                valid = false;
            }
        }
        updatesSuspended = false;

        if( updateAfter )
        {
            // The refresh runs only after updates have been resumed above.
            refreshTable(false);
        }
        return valid;
    }

    @Override
    protected void setSelectedElement(String name) {
        // Requests that arrive while updates are suspended are dropped, not queued.
        if (updatesSuspended) {
            return;
        }
        // The row update is posted to the Swing event thread instead of running in this call.
        SwingUtilities.invokeLater(new TableRowUpdater(this, name));
    }


    private Object[] getColumnNames(int unitSystem)
    {
        String[] columnNames = new String[2];
        columnNames[0] = Messages.getText("Global_Area_Subbasin");

        // A unit system of 1 gives the English area header; any other value gives the SI header.
        if (basinModel.getUnitSystem() == 1)
        {
            columnNames[1] = Messages.getText("Global_Area_En");
        }
        else
        {
            columnNames[1] = Messages.getText("Global_Area_SI");
        }

        return columnNames;
    }

    /**
     *    This method retrieves the table data from the elements list. It fills the table
     * entries with the names of the items, and fills the area cells with the text version
     * of the area if it is set.
     *
     * @return An Object[][] of table values.
     */
    @Override
    protected Object[][] getRowData()
    {
        String nextArea;
        List elements = getElements();

        // A null or empty element list gives null table data instead of an empty array.
        if (elements == null || elements.size() < 1 )
        {
            return null;
        }

        int nNumElts = elements.size();
        if (nNumElts < 1)
        {
            return null;
        }

        //  Sort the list according to the sort mode: mode 1 uses the basin's
        //  element order, mode 0 the collator's ordering.
        if (getSortMode() == 1)
        {
            //  Create a comparator for the creation order and sort the list
            ComponentOrderComparator comp = new ComponentOrderComparator(basinModel);
            Collections.sort( elements, comp );
        }
        else if (getSortMode() == 0)
        {
            //  Create a comparator for the Collator and sort the list
            ComponentComparator comp = new ComponentComparator();
            Collections.sort( elements, comp );
        }

        Subbasin base = null;
        Object[][] tableArray = new Object[nNumElts][2];

        for (int i = 0; i < nNumElts; i++)
        {
            base = ( (Subbasin) (elements.get(i)) );
            tableArray[i][0] = base.getName();

            //  Use the area value if it is set, otherwise leave the cell empty.
            if (base.getArea().isSet())
            {
                nextArea = base.getArea().toString();
                tableArray[i][1] = nextArea;
            }
            else
            {
                // An unset area becomes an empty string rather than null, so the String casts on
                // column 1 read an empty value.
                tableArray[i][1] = new String();
            }
        }
        return tableArray;
    }

    /**
     * Method that allows a custom fireRowSelected method to be invoked in a sub class
     * on a row by row basis.
     *
     * @param row The value representing the displayed row in the table
     */
    @Override
    protected void onSortChanged(int row)
    {
        // Row selection is reported later on the Swing event thread, not during this call.
        SwingUtilities.invokeLater(new SortModeUpdater(this, row));
    }



}
