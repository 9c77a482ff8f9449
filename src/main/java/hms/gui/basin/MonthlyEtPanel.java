/*
 * Shows a twelve-row table of monthly pan evaporation rates and coefficients for one subbasin's
 * meteorology and writes edits back to the monthly evapotranspiration model. The constructor
 * attaches two listeners and builds the table from the model. Later updates arrive through setText
 * and reload, which queue tasks on the Swing event thread instead of touching components directly.
 * apply commits the table to the model with the evapotranspiration listener detached, then
 * attaches a new one. dispose detaches both listeners, drops the model references and sets the
 * disposed flag that queued tasks check before touching the panel.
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
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.met.evap.MonthlyEvapState;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/** UI component for viewing or editing monthly evapotranspiration data. */
public class MonthlyEtPanel extends BasePanel implements Editor {
    /**
     * Meteorologic model whose name fills the title and whose unit system and save permission
     * shape the table.
     */
    protected MetModel meteorology;
    /**
     * Subbasin meteorology that supplies the evapotranspiration object; apply reads it again when
     * it attaches a new listener.
     */
    protected SubbasinMet metModel;
    /**
     * Same object as metModel's evapotranspiration, cast to the monthly type; table rows 0 to 11
     * map to its months 1 to 12.
     */
    protected MonthlyEvapState etCalculator;
    protected JLabel titleLabel;
    /**
     * Table of 12 rows and 3 columns (month label, rate, coefficient), with every value held as a
     * string.
     */
    protected ResultsTable rateTable;

    /**
     * Routes model change events to reload; it is null while apply writes values and after
     * dispose.
     */
    private EtCalcListener calcListener;
    private MetNameListener metListener;

    /** Constructor. */
    public MonthlyEtPanel (MetModel met, SubbasinMet metModel) {
        meteorology = met;
        metListener = new MetNameListener(this, meteorology);
        this.metModel = metModel;
        // The cast throws ClassCastException when the subbasin's evapotranspiration object is not
        // the monthly kind.
        calcListener = new EtCalcListener(this, this, (MonthlyEvapState)this.metModel.getEvapotranspiration());
        etCalculator = (MonthlyEvapState) this.metModel.getEvapotranspiration();
        // Needs meteorology and etCalculator to be set first, since the title and table contents
        // are read from them.
        buildLayout();
     }

     @Override
     public boolean needsSave(NodeType nType){
        // Reports unsaved edits only for meteorology nodes, and only when the table model reports
        // itself modified; any other node type gets false.
        if(nType.equals(NodeType.MET)){
            if (((CachedTableModel)rateTable.getModel()).isModified()){
                return true;
            }
        }
        return false;
     }

    /** Free model listener resources. */
    @Override
    public void dispose() {
        // The null checks let dispose run more than once without error; detaching stops further
        // reload requests from model events.
        if (calcListener!=null) {
            calcListener.detach();
            calcListener = null;
        }
        if (metListener!=null) {
            metListener.detach();
            metListener = null;
        }
        // Queued refresh tasks check the disposed flag before reading these fields, so they return
        // early instead of dereferencing the nulls.
        meteorology = null;
        metModel = null;
        etCalculator = null;
        disposed = true;
    }

    /** Creates the subcomponents. */
    public void buildLayout() {
        Font boldFont = getFont();
        // Builds a bold variant of the panel's current font at the same size, shared by the name
        // label and the title.
        boldFont = new Font(boldFont.getName(), Font.BOLD, boldFont.getSize());
        JLabel subbasinLabel = new JLabel(Messages.getText("Met_Name_L"));
        subbasinLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        subbasinLabel.setToolTipText(Messages.getText("Met_Name_TT"));
        subbasinLabel.setFont(boldFont);
        titleLabel = new JLabel(meteorology.name());
        titleLabel.setHorizontalAlignment(SwingConstants.LEADING);
        titleLabel.setFont(boldFont);
        JPanel titlePanel = new JPanel();
        titlePanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        titlePanel.add(subbasinLabel);
        titlePanel.add(titleLabel);
        // Rate table
        CachedTableModel tModel = new CachedTableModel(buildTableData(), buildColumnNames());
        rateTable = new ResultsTable(tModel);
        // Renderers, widths and permissions all address columns 0 to 2 by index, so they rely on
        // the three columns that buildColumnNames creates.
        setColumnRenderers(rateTable);
        setColumnWidths(rateTable);
        applyPermissions(rateTable);
        JScrollPane rateScroller = new JScrollPane(rateTable);
        rateScroller.setMinimumSize(new Dimension(120, 80));
        rateScroller.setPreferredSize(new Dimension(240, 120));
        // With no horizontal scroll bar, the width is handled by the table's auto-resize mode set
        // in setColumnWidths.
        rateScroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        rateScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        rateScroller.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        // Assemble layout
        setLayout(new BorderLayout());
        add(titlePanel, BorderLayout.NORTH);
        add(rateScroller, BorderLayout.CENTER);
    }

    /** Disables controls if the user does not have edit permission. */
    protected void applyPermissions(ResultsTable rateTable) {
        // Both branches keep cell selection on and forbid inserting, deleting or appending rows,
        // so the table stays at twelve months; only with save permission do the rate and
        // coefficient columns become editable, and the month column never is.
        if (meteorology.savePermitted()) {
            rateTable.setCellSelectionEnabled(true);
            CachedTableModel tModel = (CachedTableModel)rateTable.getModel();            
            tModel.setColumnEditable(false, 0);
            tModel.setColumnEditable(true, 1);
            tModel.setColumnEditable(true, 2);
            rateTable.setRowInsertEnabled(false);
            rateTable.setRowDeleteEnabled(false);
            rateTable.setRowAppendEnabled(false);                        
        } else {
            rateTable.setCellSelectionEnabled(true);
            CachedTableModel tModel = (CachedTableModel)rateTable.getModel();            
            tModel.setColumnEditable(false, 0);
            tModel.setColumnEditable(false, 1);
            tModel.setColumnEditable(false, 2);
            rateTable.setRowInsertEnabled(false);
            rateTable.setRowDeleteEnabled(false);
            rateTable.setRowAppendEnabled(false);                        
        }
    }

    /** Assigns renderer instances to display table columns. */
    protected void setColumnRenderers(ResultsTable rateTable) {
        TableColumnModel colModel = rateTable.getColumnModel();
        // Column 0, Month
        TableColumn col = colModel.getColumn(0);
        // Month labels are aligned to the leading edge; the two numeric columns below use trailing
        // alignment.
        AlignedCellRenderer cr = new AlignedCellRenderer();
        cr.setHorizontalAlignment(SwingConstants.LEADING);
        cr.setEditableOnly(true);
        col.setCellRenderer(cr);
        col.setHeaderRenderer(new HeaderRenderer());
        // Each column gets its own text-field editor instance rather than sharing one.
        AlignedTextField etf = new AlignedTextField();
        col.setCellEditor(new ComponentCellEditor(etf));
        // Column 1, Rate
        col = colModel.getColumn(1);
        cr = new AlignedCellRenderer();
        cr.setHorizontalAlignment(SwingConstants.TRAILING);
        col.setCellRenderer(cr);
        col.setHeaderRenderer(new HeaderRenderer());
        etf = new AlignedTextField();
        col.setCellEditor(new ComponentCellEditor(etf));
        // Column 2, Coefficient
        col = colModel.getColumn(2);
        cr = new AlignedCellRenderer();
        cr.setHorizontalAlignment(SwingConstants.TRAILING);
        col.setCellRenderer(cr);
        col.setHeaderRenderer(new HeaderRenderer());
        etf = new AlignedTextField();
        col.setCellEditor(new ComponentCellEditor(etf));
    }

    /** Sets column minimum, preferred and maximum sizes for 3 columns. */
    protected void setColumnWidths(ResultsTable rateTable) {
        // No columns are fixed; each column may range from 40 to 300 pixels with 80 preferred, and
        // AUTO_RESIZE_ALL_COLUMNS spreads any width change across all three.
        rateTable.setFixedColumns(0);
        TableColumnModel colModel = rateTable.getColumnModel();
        TableColumn col = colModel.getColumn(0);
        col.setMinWidth(40);
        col.setPreferredWidth(80);
        col.setMaxWidth(300);
        col = colModel.getColumn(1);
        col.setMinWidth(40);
        col.setPreferredWidth(80);
        col.setMaxWidth(300);
        col = colModel.getColumn(2);
        col.setMinWidth(40);
        col.setPreferredWidth(80);
        col.setMaxWidth(300);
        rateTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    }

    /**
     * Collects the table content from the monthly evapotranspiration model.
     * @return Table content for GUI display.
     */
    private Object[][] buildTableData() {
        // Rows run January to December; the columns are the label, the rate and the coefficient.
        Object[][] data = new Object[12][3];
        // Months
        data[0][0] = Messages.getText("MonthlyET_Jan_L");
        data[1][0] = Messages.getText("MonthlyET_Feb_L");
        data[2][0] = Messages.getText("MonthlyET_Mar_L");
        data[3][0] = Messages.getText("MonthlyET_Apr_L");
        data[4][0] = Messages.getText("MonthlyET_May_L");
        data[5][0] = Messages.getText("MonthlyET_Jun_L");
        data[6][0] = Messages.getText("MonthlyET_Jul_L");
        data[7][0] = Messages.getText("MonthlyET_Aug_L");
        data[8][0] = Messages.getText("MonthlyET_Sep_L");
        data[9][0] = Messages.getText("MonthlyET_Oct_L");
        data[10][0] = Messages.getText("MonthlyET_Nov_L");
        data[11][0] = Messages.getText("MonthlyET_Dec_L");
        // Rates
        for (int i=0; i<12; i++) {
            // The model's getters are one-based, so row i reads month i+1: row 0 reads
            // getPanEvap(1) for January and row 11 reads getPanEvap(12).
            data[i][1] = etCalculator.getPanEvap(i+1).toString();
        }
        // Coefficients
        for (int i=0; i<12; i++) {
            // Values are stored as strings via toString, and apply later reads them back and casts
            // them to String.
            data[i][2] = etCalculator.getCoefficient(i+1).toString();
        }
        return data;
    }

    /**
     * Returns the column names.
     * @return Column names.
     */
    private String[] buildColumnNames() {
        String[] names = new String[3];
        names[0] = Messages.getText("MonthlyEt_Month");
        // 1: U.S. customary units
        if (meteorology.getUnitSystem()==1) {
            names[1] = Messages.getText("MonthlyEt_Rate")+" ("+Messages.getText("MonthlyEt_Rate_US")+")";
        } else {
            names[1] = Messages.getText("MonthlyEt_Rate")+" ("+Messages.getText("MonthlyEt_Rate_SI")+")";
        }
        names[2] = Messages.getText("MonthlyEt_Coefficient");
        return names;
    }

    /** Updates the component title with the name of the referenced element. */
    @Override
    public void setText(String text) {
        // Posts the title change to the Swing event thread; the task does nothing if the panel has
        // been disposed by the time it runs.
        SwingUtilities.invokeLater(new SetTitleTextTask(this, text));
    }

    /** Refills the table when the calc model has been updated. */
    @Override
    public void reload() {
        // EtCalcListener calls this both before and after each model change, so one change queues
        // two refresh tasks, and each rereads all twelve rows.
        SwingUtilities.invokeLater(new RefreshMonthlyRowsTask(this));
    }

    /**
     * Sets attributes of the subbasin model instance from the GUI
     * panel content.
     */
    @Override
    public boolean apply() {
        // Ends any cell edit in progress so that the value being typed is included in what is read
        // below.
        rateTable.stopEditing(true);
        // Detach tracer.
        if (calcListener!=null) {
            // While the listener is detached, any change events the setters raise do not queue
            // reloads that would rewrite the table during the apply.
            calcListener.detach();
            calcListener = null;
        }
        // Pan evaporation rates
        CachedTableModel tModel = (CachedTableModel)rateTable.getModel();
        String[] pan = new String[12];
        String[] ke = new String[12];
        for (int i=0; i<12; i++) {
            // The casts assume every cell holds a String, as buildTableData and
            // RefreshMonthlyRowsTask store them.
            pan[i] = (String)tModel.getValueAt(i, 1);
            ke[i] = (String)tModel.getValueAt(i, 2);
        }
        boolean valid = true;
        // Each setter takes 12 strings and returns a code; both run even if the first fails, and
        // the result is false if either code is nonzero.
        int panErr = etCalculator.setPanEvap(pan, 12);
        int keErr = etCalculator.setCoefficients(ke, 12);
        if (panErr!=0 || keErr!=0) valid = false;
        // Reset tracer to listen to model events.
        calcListener = new EtCalcListener(this, this, (MonthlyEvapState)metModel.getEvapotranspiration());
        return valid;
    }
}
