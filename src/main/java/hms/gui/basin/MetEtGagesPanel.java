/*
 * Table editor for a met model's specified evapotranspiration method. Each station has one row:
 * its subbasin name in column 0, never editable, and its ET gage in column 1, chosen from a combo
 * that lists a no-gage entry followed by ET gage names. Listener objects are created on the met
 * model, its stations and the gage data. The package-level and protected methods update the label,
 * rows and choices, mostly by posting Runnables that check the disposed flag. apply writes each
 * row's gage back to its station, with the no-gage text becoming an empty name. dispose detaches
 * every listener.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.CachedTableModel;
import hms.gui.table.editor.ComboBoxEditor;
import hms.gui.table.editor.ComponentCellEditor;
import hms.gui.table.editor.HeaderRenderer;
import hms.gui.table.editor.ResultsTable;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.met.GageRecordComparator;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.met.evap.SpecifiedEt;
import hms.model.met.evap.SpecifiedEtMethod;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

/**
 * Panel displaying a table of gages associated with subbasin names for a
 * met model.  Used for holding evapotranspiration gages.
 */
public class MetEtGagesPanel extends BasePanel implements Editor
{
    /**
     * The evap method is cast here, so constructing the panel fails with ClassCastException for
     * any other method type.
     */
    private MetModel metModel;
    private SpecifiedEtMethod metElement;

    /**
     * Package-visible so MetNameUpdater2 can set its text.
     */
    JLabel nameLabel;

    /**
     * Package-visible because the updater Runnables read and edit it directly.
     */
    ResultsTable table;
        
    /**
     * Scroll pane holding the table
     */
    private JScrollPane scrollPane;
    
    private MetNameListener metListener;
    
    private MetBasinListener basinListener;

    // Listens for changes in the gage data
    private GageEventListener dataListener;
        
    /**
     * Listeners for the subbasin rows
     */
    private Vector<MetStationListener> rows;
    
    /**
     * Constructs the panel with specified gages
     * 
     * @param mm - model for table
     */
    public MetEtGagesPanel(MetModel mm)
    {
        // metModel must be set first, because the listeners, loadRows and buildUI all read it.
        metModel = mm;
        metElement = (SpecifiedEtMethod)metModel.getEvapMethod();
        metListener = new MetNameListener(this, metModel);
        basinListener = new MetBasinListener(this, this, metModel);
        dataListener = new GageEventListener(this, this, ProjectDataRegistry.getGageData());
        
        loadRows();
        
        buildUI();
    }
    
    private void loadRows()
    {
        // One MetStationListener per station, each built on that station's evapotranspiration,
        // cast to SpecifiedEt.
        rows = new Vector<MetStationListener>();
        Iterator<SubbasinMet> sm = metModel.listStations().iterator();
        while(sm.hasNext())
        {
        	SubbasinMet station = sm.next();
        	SpecifiedEt et = (SpecifiedEt)station.getEvapotranspiration();
            MetStationListener msl = new MetStationListener(this, this, et);
            rows.add(msl);
        }
    }
    
    /**
     * clean rows
     */  
    private void clearRows()
    {
        // Detaching walks a copy, so the loop is unaffected if rows changes while listeners
        // detach.
        Vector<MetStationListener> temp = new Vector<MetStationListener>();
        temp.addAll(rows);
        Iterator<MetStationListener> i = temp.iterator();
        while(i.hasNext())
        {
        	MetStationListener msl = i.next();
        	msl.detach();
        }
        rows.clear();
    }
    
    /**
     * adds rows
     * 
     * @param et
     */  
    void addRow(SpecifiedEt et)
    {
        // Only registers a listener; table rows themselves change through reload.
        MetStationListener msl = new MetStationListener(this, this, et);
        rows.add(msl);
    }
    
    /**
     * Removes rows
     * @param et
     */
    void removeRow(SpecifiedEt et)
    {
        // Matches by subbasin name with the collator and detaches only the first match. The loop
        // breaks right after remove, so the index shift does no harm.
        for(int i = 0; i < rows.size(); i++)
        {
        	MetStationListener msl = rows.get(i);
            if(DataUtil.getCollator().compare(msl.getMethod().getSubbasinName(), et.getSubbasinName()) == 0)
            {
                rows.remove(msl);
                msl.detach();
                msl = null;
                break;
            }
        }
    }

    /**
     * @see hms.gui.basin.Editor#needsSave(NodeType)
     */
    @Override
    public boolean needsSave(NodeType t)
    {
    	// Only met model changes count; for them, the answer is whether the table model reports
    	// edits.
    	if(t.equals(NodeType.MET))
    	{
    		if(((CachedTableModel)table.getModel()).isModified())
    		{
    			return true;
    		}
    		return false;
    	}
    	return false;
    }
    
    /**
     * @see hms.gui.basin.Editor#dispose()
     */
    @Override
    public void dispose()
    {
        if(metListener != null)
        {
            metListener.detach();
            metListener = null;
        }
        
        if(basinListener != null)
        {
            basinListener.detach();
            basinListener = null;
        }
        
        if(dataListener != null)
        {
        	dataListener.detach();
            dataListener = null;
        }
        
        // Detaches the station listeners and empties rows. disposed is set last so queued tasks
        // exit early.
        clearRows();
        metModel = null;
        metElement = null;
        disposed = true;
    }
    
    /**
     * Builds the user interface panel
     */
    public void buildUI()
    {
        Font f = getFont();
        Font labelFont = new Font(f.getName(), Font.BOLD, f.getSize());

        JLabel metNameLabel = new JLabel(Messages.getText("Met_Name_L"));
        metNameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        metNameLabel.setToolTipText(Messages.getText("Met_Name_TT"));
        metNameLabel.setFont(labelFont);

        nameLabel = new JLabel(metModel.name());
        nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
        nameLabel.setFont(labelFont);
        
        JPanel namePanel = new JPanel();
        namePanel.setLayout(new FlowLayout (FlowLayout.LEADING));
        namePanel.add(metNameLabel);
        namePanel.add(nameLabel);
        
        // Rows come already sorted from buildTableData, and the column titles from
        // defaultGageNames.
        final CachedTableModel ctm = new CachedTableModel(buildTableData(), defaultGageNames());
        
        table = new ResultsTable(ctm);
        
        // Columns are configured, then widths, then permissions, which set which columns may be
        // edited.
        configureColumns(table);
        configureColumnWidths(table);
        configurePermissions(table);

        scrollPane = new JScrollPane(table);
        scrollPane.setMinimumSize(new Dimension(80, 80));
        scrollPane.setPreferredSize(new Dimension(160, 120));
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        scrollPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        setLayout(new BorderLayout());
        add(namePanel, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
    }
    
    /**
     * Answers an array of already sorted data for the table model
     */
    private Object[][] buildTableData()
    {
        // Sorted with GageRecordComparator, as reload also does, so row order matches after a
        // reload. A null or empty gage shows as the no-gage text; for example, a station with gage
        // "" gets the row [its subbasin, no-gage text].
        List subbasins = metModel.listStations();
        Collections.sort(subbasins, new GageRecordComparator());
        String[] names = null;
        Object[][] answer = new Object[subbasins.size()][2];
        for (int i = 0; i < subbasins.size(); i++)
        {
            SubbasinMet met = (SubbasinMet)subbasins.get(i);
            SpecifiedEt et = (SpecifiedEt)met.getEvapotranspiration();
            answer[i][0] = et.getSubbasinName();
            String gageName = et.getGageName();
            if(gageName != null && gageName.length() > 0)
            {
            	answer[i][1] = gageName;
            }
            else
            {
            	answer[i][1] = Messages.getText("SpecifiedEt_GagesNoName");	
            }
        }
        return answer;
    }
    
    /**
     * Answers an array of the table's column names
     */
    private String[] defaultGageNames()
    {
        String[] names = null;
        names = new String[] {Messages.getText("SpecifiedEt_Subbasin"),
        		Messages.getText("SpecifiedEt_Gage")};
        return names;
    }
    
    /**
     * Answers a vector of gage choices sorted by name
     * 
     * @return Vector - sorted
     */
    private Vector<String> gageChoices()
    {
    	// The no-gage text is always first, followed by ET gage names in DataEntry.byName order.
    	Vector<String> v = new Vector<String>();
        List<DataEntry> l = ProjectDataRegistry.getGageData().listByType(GageType.ET_GAGE);
        Collections.sort(l, DataEntry.byName());
        v.add(Messages.getText("SpecifiedEt_GagesNoName"));
        for (int i = 0; i < l.size(); i++)
        {
        	DataEntry gage = l.get(i);
            v.add(gage.getName());
        }
        return v;
    }
        
    private void configureColumns(ResultsTable table)
    {
        // Subbasin column
        TableColumn subbasinColumn = table.getColumnModel().getColumn(0);
        AlignedCellRenderer acr = new AlignedCellRenderer();
        acr.setHorizontalAlignment(SwingConstants.LEADING);
        acr.setEditableOnly(true);
        subbasinColumn.setCellRenderer(acr);
        subbasinColumn.setHeaderRenderer(new HeaderRenderer());
        AlignedTextField atf = new AlignedTextField();
        subbasinColumn.setCellEditor(new ComponentCellEditor(atf));

        // Choices are read once here; refreshGageChoices installs a new editor when the gage data
        // changes.
        Vector v = gageChoices();
        
        // Gage column
        TableColumn gageColumn = table.getColumnModel().getColumn(1);
        acr = new AlignedCellRenderer();
        acr.setHorizontalAlignment(SwingConstants.TRAILING);
        gageColumn.setCellRenderer(acr);
        gageColumn.setHeaderRenderer(new HeaderRenderer());
        ComboBoxEditor cbe = new ComboBoxEditor();
        cbe.setModel(new DefaultComboBoxModel(v));
        gageColumn.setCellEditor(new ComponentCellEditor(cbe));
    }
    
    /**
     * Configures column widths of  met table
     */
    private void configureColumnWidths(ResultsTable table)
    {
        table.applySortMode(0);

        // 0: Subbasin column
        TableColumn column = table.getColumnModel().getColumn(0);
        // Both columns allow widths from 40 to 300, preferring 80.
        column.setMinWidth(40);
        column.setPreferredWidth(80);
        column.setMaxWidth(300);

        // 1: Gage column
        column = table.getColumnModel().getColumn(1);
        column.setMinWidth(40);
        column.setPreferredWidth(80);
        column.setMaxWidth(300);

        // Width changes are spread over both columns, since horizontal scrolling is turned off.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    }

    /**
     * Configures row insert / append / delete and selections / etc.
     */
    private void configurePermissions(ResultsTable table)
    {
        // Both branches keep the subbasin column read-only and forbid inserting, appending or
        // deleting rows, because rows mirror the model's stations. Only save permission makes the
        // gage column editable.
        boolean savePermitted = metModel.savePermitted();
        if(savePermitted == true)
        {
            table.setCellSelectionEnabled(true);
            CachedTableModel ctm = (CachedTableModel)table.getModel();
            ctm.setColumnEditable(false, 0); // subbasin name
            ctm.setColumnEditable(true, 1);
            table.setInsertRowEnabled(false);
            table.setAppendRowEnabled(false);
            table.setDeleteRowEnabled(false);
        }
        else
        {
            table.setCellSelectionEnabled(true);
            CachedTableModel ctm = (CachedTableModel)table.getModel();
            ctm.setColumnEditable(false, 0); // subbasin name
            ctm.setColumnEditable(false, 1);
            table.setInsertRowEnabled(false);
            table.setAppendRowEnabled(false);
            table.setDeleteRowEnabled(false);
        }
    }


    /**
     * @see hms.gui.basin.Editor#apply()
     */
    @Override
    public boolean apply()
    {
        // The row count is read first, then any cell edit is stopped before values are read.
        int oldRows = table.getRowCount();
        table.stopEditing(true);
        boolean success = true;
        int status = 0;

        CachedTableModel ctm = (CachedTableModel)table.getModel();
        for(int i = 0; i < oldRows; i++)
        {
            String subbasinName = (String)ctm.getValueAt(i, 0);
            // Column 0 holds the subbasin name, used to find the station whose ET gets the row's
            // gage.
            SpecifiedEt et = (SpecifiedEt)metModel.getStation(subbasinName).getEvapotranspiration();
            
            String gageName = (String)ctm.getValueAt(i, 1);
            // The no-gage text maps to an empty gage name. For example, a row showing the no-gage
            // text calls setGageName("").
            if(gageName.compareTo(Messages.getText("SpecifiedEt_GagesNoName")) == 0)
            {
            	et.setGageName("");
            }
            else
            {
                et.setGageName(gageName);
            }  
            if(status != 0)
            {
                success = false;
            }
        }
        return success;
    }
        
    /**
     * Posted so the met model name can change from any thread.
     */
    @Override
    public void setText(String text)
    {
        // Update the Swing controls on the event thread.
        SwingUtilities.invokeLater(new MetNameUpdater2(this, text));
    }

    /**
     * @see hms.gui.basin.Editor#reload()
     */
    @Override
    public void reload()
    {
    	// Copying before sorting leaves the model's station list order untouched. Row values are
    	// read later, when MetRowsUpdater2 runs on the event thread.
    	Vector<SubbasinMet> vs = new Vector<SubbasinMet>(metModel.listStations());
        Collections.sort(vs, new GageRecordComparator());
        Vector<SubbasinMet> tempv = new Vector<SubbasinMet>(vs);
        
        // Update the Swing controls on the event thread.
        SwingUtilities.invokeLater(new MetRowsUpdater2(this, tempv));
    }

    //  Sets the gage shown in the row of the given subbasin.
    final void updateRowValue(String subbasinName, String update)
    {  
        // Runs on the caller's thread. Only the first row whose subbasin name equals subbasinName
        // under the collator is updated. Both the value and the cached value are written, as
        // MetRowsUpdater2 does.
        table.stopEditing(true);
        CachedTableModel ctm = (CachedTableModel)table.getModel();
        int rows = ctm.getRowCount();
        for(int i = 0; i < rows; i++)
        {
            String test = (String)ctm.getValueAt(i, 0);
            if(DataUtil.getCollator().equals(subbasinName, test) == false)
            {
                continue;
            }
            else
            {
                if(ctm.getColumnCount() > 1)
                {
                    ctm.setValueAt(update, i, 1);
                    ctm.setCachedValue(update, i, 1);
                }
                break;
            }
        }
    }
    
    final void refreshGageChoices()
    {
        // The choice list is built on the calling thread; only the editor swap is posted.
        Vector v = gageChoices();
        
        // Update the Swing controls on the event thread.
        SwingUtilities.invokeLater(new GageChoicesUpdater(this, v));
    }
    
    /**
     * Resets the rows that use the given gage.
     */
    protected void updateSpecifiedGage(final String gageName)
    {
        // Update the Swing controls on the event thread.
        SwingUtilities.invokeLater(new GageNameReset(this, gageName));
    }  

    /**
     * Reflects a renamed gage, if necessary.
     */
    protected void replaceGage(String oldName, String newName)
    {
        // Update the Swing controls on the event thread.
        SwingUtilities.invokeLater(new RenameGageTask(this, oldName, newName));
    }
}
