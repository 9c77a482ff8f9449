/*
 * Swing panel for editing the inverse-distance nodes of one subbasin's precipitation within a met
 * model: a table of node name, weight and, when the compute options have indexing on, an index.
 * The constructor picks the method and the named station's node list, attaches two listeners and
 * builds the table. It does so through buildRowData, buildColumnNames and the three setup methods,
 * which TableRebuildTask calls again for a rebuild. reload and scheduleRebuild post
 * RowDataRefreshTask or TableRebuildTask to the event thread. apply writes the rows back onto the
 * nodes; dispose detaches the listeners and sets the disposed flag those tasks check.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.CachedTableModel;
import hms.gui.table.editor.ComponentCellEditor;
import hms.gui.table.editor.HeaderRenderer;
import hms.gui.table.editor.ResultsTable;
import hms.model.data.DataUtil;
import hms.model.met.MetModel;
import hms.model.met.gridded.ComputeOptions;
import hms.model.met.gridded.IdwNode;
import hms.model.met.gridded.InverseDistanceMethod;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SubbasinNodePanel extends BasePanel {
    protected MetModel metModel;
    /**
     * The precipitation method as ComputeOptions; its use-indexing flag decides whether the table
     * has a third column.
     */
    protected ComputeOptions nodeData;
    /**
     * The named station's precipitation as an InverseDistanceMethod, holding the nodes the table
     * shows and apply writes.
     */
    protected InverseDistanceMethod nodeList;
    /**
     * Both are replaced by TableRebuildTask on a rebuild, so the tasks read them through the panel
     * each time rather than keeping copies.
     */
    protected ResultsTable table;
    protected JScrollPane scrollPane;
    /**
     * Kept so dispose and apply can detach them; MetPanelListener triggers scheduleRebuild.
     */
    private MetPanelListener metListener;
    private SubbasinNodeListener nodeListener;

    @Override
    public boolean needsSave(NodeType nodetype) {
        // Only the MET node type is checked; for it the answer is whether the table model reports
        // a modification, and for any other type it is false.
        if(nodetype.equals(NodeType.MET)) {
            CachedTableModel cachedtablemodel = (CachedTableModel)table.getModel();
            if(cachedtablemodel.isModified())
                return true;
        }
        return false;
    }

    public SubbasinNodePanel(MetModel metmodel, String s) {
        metModel = metmodel;
        // Both casts throw ClassCastException if the model holds another kind of precipitation
        // method.
        nodeData = (ComputeOptions)metModel.getPrecipMethod();
        nodeList = (InverseDistanceMethod)metModel.getStation(s).getPrecipitation();
        // This panel is passed as both owner arguments.
        nodeListener = new SubbasinNodeListener(this, this, nodeList);
        metListener = new MetPanelListener(this, this, nodeData);
        buildUi();
    }

    @Override
    public void dispose() {
        // The null checks make a repeated call skip the detach; the disposed flag makes pending
        // refresh and rebuild tasks return without touching the table.
        if(metListener != null) {
            metListener.detach();
            metListener = null;
        }
        if(nodeListener != null) {
            nodeListener.detach();
            nodeListener = null;
        }
        metModel = null;
        nodeData = null;
        nodeList = null;
        disposed = true;
    }

    public void buildUi() {
        Font font = getFont();
        // Style 1 is Font.BOLD, so the name label and the station name are bold.
        Font font1 = new Font(font.getName(), 1, font.getSize());
        JLabel jlabel = new JLabel(Messages.getText("Met_Subbasin_Name_L"));
        // 4 is SwingConstants.RIGHT and 10 below is LEADING; FlowLayout 3 is LEADING too.
        jlabel.setHorizontalTextPosition(4);
        jlabel.setToolTipText(Messages.getText("Met_Subbasin_Name_TT"));
        jlabel.setFont(font1);
        JLabel jlabel1 = new JLabel(nodeList.getName());
        jlabel1.setHorizontalAlignment(10);
        jlabel1.setFont(font1);
        JPanel jpanel = new JPanel();
        jpanel.setLayout(new FlowLayout(3));
        jpanel.add(jlabel);
        jpanel.add(jlabel1);
        CachedTableModel cachedtablemodel = new CachedTableModel(buildRowData(), buildColumnNames());
        table = new ResultsTable(cachedtablemodel);
        installRenderers(table);
        configureColumns(table);
        applyEditPermissions(table);
        scrollPane = new JScrollPane(table);
        int i;
        // Example: with the index column the pane is at least 120 wide and prefers 240 by 120;
        // with two columns 80 and 160.
        if(cachedtablemodel.getColumnCount() > 2)
            i = 120;
        else
            i = 80;
        scrollPane.setMinimumSize(new Dimension(i, 80));
        if(cachedtablemodel.getColumnCount() > 2)
            i = 240;
        else
            i = 160;
        scrollPane.setPreferredSize(new Dimension(i, 120));
        // 31 is HORIZONTAL_SCROLLBAR_NEVER and 20 VERTICAL_SCROLLBAR_AS_NEEDED.
        scrollPane.setHorizontalScrollBarPolicy(31);
        scrollPane.setVerticalScrollBarPolicy(20);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        setLayout(new BorderLayout());
        add(jpanel, "North");
        add(scrollPane, "Center");
    }

    final Object[][] buildRowData() {
        List list = nodeList.getNodes();
        Object aobj[][];
        // Row width follows the indexing flag and must match buildColumnNames. An unset weight or
        // index becomes an empty string, and a blank row follows the nodes for a new one.
        if(nodeData.isUseIndexing())
            aobj = new Object[list.size() + 1][3];
        else
            aobj = new Object[list.size() + 1][2];
        // Example: two nodes with indexing on give a 3 by 3 array whose third row is left as
        // nulls.
        int i = 0;
        for(int j = list.size(); i < j; i++) {
            IdwNode idwnode = (IdwNode)list.get(i);
            int k = 0;
            aobj[i][k] = idwnode.getNodeName();
            k = 1;
            if(idwnode.getWeight().hasValue())
                aobj[i][k] = idwnode.getWeight().toString();
            else
                aobj[i][k] = "";
            if(nodeData.isUseIndexing()) {
                k = 2;
                if(idwnode.getIndex().hasValue())
                    aobj[i][k] = idwnode.getIndex().toString();
                else
                    aobj[i][k] = "";
            }
        }
        return aobj;
    }

    final String[] buildColumnNames() {
        String as[];
        if(nodeData.isUseIndexing())
            as = new String[3];
        else
            as = new String[2];
        int i = 0;
        as[i] = Messages.getText("Inverse_Node_Name_L");
        i = 1;
        as[i] = Messages.getText("Inverse_Node_Weight_L");
        if(nodeData.isUseIndexing()) {
            i = 2;
            // Unit system 1 gets the _US suffix key for the index header, any other value the _SI
            // key.
            if(metModel.getUnitSystem() == 1)
                as[i] = Messages.getText("Inverse_Node_Index_L") + " (" + Messages.getText("Inverse_Node_Index_US") + ")";
            else
                as[i] = Messages.getText("Inverse_Node_Index_L") + " (" + Messages.getText("Inverse_Node_Index_SI") + ")";
        }
        return as;
    }

    protected void configureColumns(ResultsTable resultstable) {
        resultstable.applySortMode(1);
        TableColumnModel tablecolumnmodel = resultstable.getColumnModel();
        // Each column gets widths 40 to 300, preferring 80; mode 4 is
        // JTable.AUTO_RESIZE_ALL_COLUMNS.
        int i = 0;
        TableColumn tablecolumn = tablecolumnmodel.getColumn(i);
        tablecolumn.setMinWidth(40);
        tablecolumn.setPreferredWidth(80);
        tablecolumn.setMaxWidth(300);
        i = 1;
        tablecolumn = tablecolumnmodel.getColumn(i);
        tablecolumn.setMinWidth(40);
        tablecolumn.setPreferredWidth(80);
        tablecolumn.setMaxWidth(300);
        if(resultstable.getColumnCount() > 2) {
            i = 2;
            tablecolumn = tablecolumnmodel.getColumn(i);
            tablecolumn.setMinWidth(40);
            tablecolumn.setPreferredWidth(80);
            tablecolumn.setMaxWidth(300);
        }
        resultstable.setAutoResizeMode(4);
    }

    protected void installRenderers(ResultsTable resultstable) {
        TableColumnModel tablecolumnmodel = resultstable.getColumnModel();
        // The name column is left-aligned (10, LEADING) and the number columns right-aligned (11,
        // TRAILING); each column gets its own text-field editor and header renderer.
        int i = 0;
        TableColumn tablecolumn = tablecolumnmodel.getColumn(i);
        AlignedCellRenderer alignedcellrenderer = new AlignedCellRenderer();
        alignedcellrenderer.setHorizontalAlignment(10);
        alignedcellrenderer.setEditableOnly(true);
        tablecolumn.setCellRenderer(alignedcellrenderer);
        tablecolumn.setHeaderRenderer(new HeaderRenderer());
        AlignedTextField alignedtextfield = new AlignedTextField();
        tablecolumn.setCellEditor(new ComponentCellEditor(alignedtextfield));
        i = 1;
        tablecolumn = tablecolumnmodel.getColumn(i);
        AlignedCellRenderer alignedcellrenderer1 = new AlignedCellRenderer();
        alignedcellrenderer1.setHorizontalAlignment(11);
        tablecolumn.setCellRenderer(alignedcellrenderer1);
        tablecolumn.setHeaderRenderer(new HeaderRenderer());
        alignedtextfield = new AlignedTextField();
        tablecolumn.setCellEditor(new ComponentCellEditor(alignedtextfield));
        if(resultstable.getColumnCount() > 2) {
            i = 2;
            tablecolumn = tablecolumnmodel.getColumn(i);
            AlignedCellRenderer alignedcellrenderer2 = new AlignedCellRenderer();
            alignedcellrenderer2.setHorizontalAlignment(11);
            tablecolumn.setCellRenderer(alignedcellrenderer2);
            tablecolumn.setHeaderRenderer(new HeaderRenderer());
            alignedtextfield = new AlignedTextField();
            tablecolumn.setCellEditor(new ComponentCellEditor(alignedtextfield));
        }
    }

    protected void applyEditPermissions(ResultsTable resultstable) {
        // Only column editability depends on savePermitted; cell selection is on and row insert,
        // append and delete are off in both branches.
        if(metModel.savePermitted()) {
            resultstable.setCellSelectionEnabled(true);
            CachedTableModel cachedtablemodel = (CachedTableModel)resultstable.getModel();
            int i = 0;
            cachedtablemodel.setColumnEditable(true, i);
            i = 1;
            cachedtablemodel.setColumnEditable(true, i);
            if(cachedtablemodel.getColumnCount() > 2) {
                i = 2;
                cachedtablemodel.setColumnEditable(true, i);
            }
            resultstable.setInsertRowEnabled(false);
            resultstable.setAppendRowEnabled(false);
            resultstable.setDeleteRowEnabled(false);
        } else {
            resultstable.setCellSelectionEnabled(true);
            CachedTableModel cachedtablemodel1 = (CachedTableModel)resultstable.getModel();
            int j = 0;
            cachedtablemodel1.setColumnEditable(false, j);
            j = 1;
            cachedtablemodel1.setColumnEditable(false, j);
            if(cachedtablemodel1.getColumnCount() > 2) {
                j = 2;
                cachedtablemodel1.setColumnEditable(false, j);
            }
            resultstable.setInsertRowEnabled(false);
            resultstable.setAppendRowEnabled(false);
            resultstable.setDeleteRowEnabled(false);
        }
    }

    @Override
    public boolean apply() {
        // The node listener is dropped before the nodes are rewritten, and a new one is attached
        // at the end, with the rows reloaded from the nodes written.
        if(nodeListener != null) {
            nodeListener.detach();
            nodeListener = null;
        }
        int i = table.getRowCount();
        int filled = 0;
        table.stopEditing(true);
        CachedTableModel cachedtablemodel = (CachedTableModel)table.getModel();
        List list = nodeList.getNodes();
        List blank = new ArrayList();
        // Row j is paired with the stored node at position j. A name that differs by the collator
        // renames that node, and a row past the last node adds a new one.
        for(int j = 0; j < i; j++) {
            int k = 0;
            String s = (String)cachedtablemodel.getValueAt(j, k);
            // Rows with a blank name are skipped and not counted in filled; their stored nodes are
            // removed after the loop.
            if(s == null || s.length() <= 0) {
                if(list.size() > j)
                    blank.add(list.get(j));
                continue;
            }
            IdwNode idwnode;
            if(list.size() > j) {
                idwnode = (IdwNode)list.get(j);
                if(DataUtil.getCollator().compare(idwnode.getNodeName(), s) != 0)
                    nodeList.renameNode(idwnode.getNodeName(), s);
            } else {
                idwnode = nodeList.addNode(s);
            }
            k = 1;
            s = (String)cachedtablemodel.getValueAt(j, k);
            idwnode.setWeightFromText(s);
            if(cachedtablemodel.getColumnCount() > 2) {
                k = 2;
                s = (String)cachedtablemodel.getValueAt(j, k);
                idwnode.setIndexFromText(s);
            }
            filled++;
        }
        // Blank-row nodes are removed only after the loop, so the positions used to pair rows with
        // nodes do not shift mid-loop.
        for(int b = 0; b < blank.size(); b++)
            nodeList.removeNode((IdwNode)blank.get(b));
        // Example: nodes A, B, C and rows A, blank, C, blank give filled 2 and collect B, which is
        // dropped, leaving A and C; the trim below then removes nothing.
        list = nodeList.getNodes();

        // Drop stored nodes beyond the number of filled rows, from the end.
        if(filled < list.size()) {
            int l = 0;
            // The bound is fixed before the loop, and the list is fetched again on each pass to
            // remove the current last node; for example, filled 1 with 3 nodes removes 2.
            for(int i1 = list.size() - filled; l < i1; l++) {
                List list1 = nodeList.getNodes();
                int j1 = list1.size() - 1;
                IdwNode idwnode1 = (IdwNode)list1.get(j1);
                nodeList.removeNode(idwnode1);
            }

        }
        nodeListener = new SubbasinNodeListener(this, this, nodeList);
        reload();
        return true;
    }

    /**
     * Both methods only queue work with invokeLater, so calls from any thread return at once and
     * the table changes later on the event thread.
     */
    protected void scheduleRebuild() {
        SwingUtilities.invokeLater(new TableRebuildTask(this));
    }

    @Override
    public void reload() {
        SwingUtilities.invokeLater(new RowDataRefreshTask(this));
    }
}
