/*
 * Shows and edits, zone by zone, the initial outflow settings for each reach of a Forecast. A zone
 * combo box chooses which reaches fill a nine-column table: reach, flow gage, observed, minimum,
 * maximum, default, ratio, estimated and final flows. buildUi must run after construction to
 * create the combo box and the table. A zone change rebuilds the rows through actionPerformed, and
 * commitTable writes rows back into each reach's InitialReachOutflow, after which updateRow
 * reloads each row from that object. A gage picked in column 1 skips the commit and goes to the
 * model at once through tableChanged; the shared updating flag silences that handler while the
 * panel fills cells itself.
 */
package hms.gui.forecast;

import hec.heclib.util.HecDouble;

import hms.Messages;
import hms.ParameterValue;
import hms.model.ModelParameter;
import hms.model.basin.BasinZone;
import hms.model.basin.routing.LagAndKRoute;
import hms.model.basin.routing.KWaveOwner;
import hms.model.basin.routing.LagRoute;
import hms.model.basin.routing.ModifiedPulsReach;
import hms.model.basin.routing.MuskingumRoute;
import hms.model.basin.routing.NormalDepthRoute;
import hms.model.basin.routing.MuskingumCungeRoute;
import hms.model.basin.routing.StraddleStaggerRoute;
import hms.model.blend.ElementBase;
import hms.model.blend.Forecast;
import hms.model.blend.InitialReachOutflow;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.CachedTableModel;
import hms.gui.table.editor.ComboBoxEditor;
import hms.gui.table.editor.ComponentCellEditor;
import hms.gui.table.editor.MultiLineListRenderer;
import hms.gui.table.editor.ResultsTable;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel to enter initial reach outflows for routing.
 */
public class InitialReachOutflowPanel extends JPanel
    implements ActionListener, TableModelListener
{
    /**
     * The Forecast that supplies the zone configuration, reach models, unit system and forecast
     * time for every cell. dispose sets it to null, so no other method may run after dispose.
     */
    Forecast model;

    /**
     * Zone selector. buildUi adds its action listener only after the first zone is selected, so
     * that first selection does not start a table rebuild before the table exists.
     */
    JComboBox<String> zoneCombo;

    /**
     * Created in buildUi. Every method that reads or edits rows dereferences it, so those methods
     * are only valid after buildUi has run.
     */
    ResultsTable table;

    /**
     * Guard read by tableChanged: while it is true, column-1 updates are ignored. It starts true
     * so events raised while buildUi assembles the table are skipped, and buildUi clears it as its
     * last step. updateRow and the zone rebuild in actionPerformed also set it around their own
     * cell writes.
     */
    private AtomicBoolean updating;

    /**
     * Created in the constructor, each with this panel passed twice plus either the forecast or
     * the project's gage data. dispose releases both.
     */
    private ModelListener reachLoader;
    private FlowGageListener gageLoader;
    /**
     * Listeners on the "Initial Outflow" parameter elements of the current zone and, kept
     * separately, of its reaches. loadReachOutflows detaches and refills both lists on each zone
     * change.
     */
    private List<ForecastUpdateListener> reachOutflows;
    private List<ForecastUpdateListener> upstreamOutflows;
    /**
     * One listener per InitialReachOutflow of the current zone's reaches, rebuilt by
     * loadGageLinks.
     */
    private List<ValueListener> gageLinks;
        
    /**
     * Only wires the listeners and creates empty lists; no Swing component exists until buildUi is
     * called.
     */
    public InitialReachOutflowPanel(Forecast model)
    {
        this.model = model;
        reachLoader = new ModelListener(this, this, this.model);
        gageLoader = new FlowGageListener(this, this, ProjectDataRegistry.getGageData());
        reachOutflows = new ArrayList<>();
        upstreamOutflows = new ArrayList<>();
        gageLinks = new ArrayList<>();
        updating = new AtomicBoolean(true);
    }
    
    /**
     * Detaches every listener, then nulls the lists and the forecast. After this the lists are
     * null, so loadReachOutflows, loadGageLinks or a second dispose would throw
     * NullPointerException; the panel must not be reused.
     */
    public void dispose()
    {
        if( reachLoader != null )
        {
            reachLoader.dispose();
            reachLoader = null;
        }
        
        if( gageLoader != null )
        {
            gageLoader.detach();
            gageLoader = null;
        }
        
        for( ForecastUpdateListener o : reachOutflows )
        {
            o.detach();
        }
        reachOutflows.clear();    reachOutflows = null;
        
        for( ForecastUpdateListener o : upstreamOutflows )
        {
            o.detach();
        }
        upstreamOutflows.clear();    upstreamOutflows = null;
        
        for( ValueListener o : gageLinks )
        {
            o.detach();
        }
        gageLinks.clear();    gageLinks = null;
        
        model = null;
    }
    
    /**
     * Replaces the parameter listeners for the given zone. Old listeners are detached before the
     * zone name is checked, so a null or empty name leaves both lists empty rather than stale.
     */
    private void loadReachOutflows(String zoneName)
    {
        for( ForecastUpdateListener o : reachOutflows )
        {
            o.detach();
        }
        reachOutflows.clear();
        
        for( ForecastUpdateListener o : upstreamOutflows )
        {
            o.detach();
        }
        upstreamOutflows.clear();
        
        if( zoneName == null || zoneName.length() < 1 )
        {
            return;
        }
        
        // The eight blocks below share one pattern, once per routing method. Each gets that
        // method's "Initial Outflow" parameter in the forecast's unit system and asks the forecast
        // for the zone-level element of it. Only when that element exists does it also listen to
        // each reach's element. A method with no zone element adds nothing, not even for its
        // reaches.
        ModelParameter mpar;
        ElementBase oelem;
        
        //  Load Kinematic-Wave
        mpar = (ModelParameter)KWaveOwner.getParameter("Initial Outflow", model.getUnitSystem());
        oelem = model.getZoneParameter(zoneName, mpar);
        if( oelem != null )
        {
            reachOutflows.add(new ForecastUpdateListener(this, this, oelem));
            for( String name : getReachNames(zoneName) )
            {
                // Names come from getReachNames, so only reaches that have an initial reach
                // outflow entry are considered; a reach without this method's element gets no
                // listener.
                oelem = model.getReachParameter(name, mpar);
                if( oelem != null )
                {
                    upstreamOutflows.add(new ForecastUpdateListener(this, this, oelem));
                }
            }
        }
        
        //  Load Lag
        mpar = (ModelParameter)LagRoute.getParameter("Initial Outflow", model.getUnitSystem());
        oelem = model.getZoneParameter(zoneName, mpar);
        if( oelem != null )
        {
            reachOutflows.add(new ForecastUpdateListener(this, this, oelem));
            for( String name : getReachNames(zoneName) )
            {
                oelem = model.getReachParameter(name, mpar);
                if( oelem != null )
                {
                    upstreamOutflows.add(new ForecastUpdateListener(this, this, oelem));
                }
            }
        }
        
        //  Load ModifiedPuls
        mpar = (ModelParameter)ModifiedPulsReach.createParameter("Initial Outflow", model.getUnitSystem());
        oelem = model.getZoneParameter(zoneName, mpar);
        if( oelem != null )
        {
            reachOutflows.add(new ForecastUpdateListener(this, this, oelem));
            for( String name : getReachNames(zoneName) )
            {
                oelem = model.getReachParameter(name, mpar);
                if( oelem != null )
                {
                    upstreamOutflows.add(new ForecastUpdateListener(this, this, oelem));
                }
            }
        }
        
        //  Load Muskingum
        mpar = (ModelParameter)MuskingumRoute.getParameter("Initial Outflow", model.getUnitSystem());
        oelem = model.getZoneParameter(zoneName, mpar);
        if( oelem != null )
        {
            reachOutflows.add(new ForecastUpdateListener(this, this, oelem));
            for( String name : getReachNames(zoneName) )
            {
                oelem = model.getReachParameter(name, mpar);
                if( oelem != null )
                {
                    upstreamOutflows.add(new ForecastUpdateListener(this, this, oelem));
                }
            }
        }
        
        //  Load Puls
        mpar = (ModelParameter)MuskingumCungeRoute.createParameter("Initial Outflow", model.getUnitSystem());
        oelem = model.getZoneParameter(zoneName, mpar);
        if( oelem != null )
        {
            reachOutflows.add(new ForecastUpdateListener(this, this, oelem));
            for( String name : getReachNames(zoneName) )
            {
                oelem = model.getReachParameter(name, mpar);
                if( oelem != null )
                {
                    upstreamOutflows.add(new ForecastUpdateListener(this, this, oelem));
                }
            }
        }
        
        //  Load Constant
        mpar = (ModelParameter)LagAndKRoute.createParameter("Initial Outflow", model.getUnitSystem());
        oelem = model.getZoneParameter(zoneName, mpar);
        if( oelem != null )
        {
            reachOutflows.add(new ForecastUpdateListener(this, this, oelem));
            for( String name : getReachNames(zoneName) )
            {
                oelem = model.getReachParameter(name, mpar);
                if( oelem != null )
                {
                    upstreamOutflows.add(new ForecastUpdateListener(this, this, oelem));
                }
            }
        }
        
        //  Load Straddle-Stagger
        mpar = (ModelParameter)StraddleStaggerRoute.getParameter("Initial Outflow", model.getUnitSystem());
        oelem = model.getZoneParameter(zoneName, mpar);
        if( oelem != null )
        {
            reachOutflows.add(new ForecastUpdateListener(this, this, oelem));
            for( String name : getReachNames(zoneName) )
            {
                oelem = model.getReachParameter(name, mpar);
                if( oelem != null )
                {
                    upstreamOutflows.add(new ForecastUpdateListener(this, this, oelem));
                }
            }
        }
        
        //  Load Normal-Depth
        mpar = (ModelParameter)NormalDepthRoute.getParameter("Initial Outflow", model.getUnitSystem());
        oelem = model.getZoneParameter(zoneName, mpar);
        if( oelem != null )
        {
            reachOutflows.add(new ForecastUpdateListener(this, this, oelem));
            for( String name : getReachNames(zoneName) )
            {
                oelem = model.getReachParameter(name, mpar);
                if( oelem != null )
                {
                    upstreamOutflows.add(new ForecastUpdateListener(this, this, oelem));
                }
            }
        }
    }
    
    /**
     * Rebuilds gageLinks with one listener per zone reach found in the forecast's initial reach
     * outflow map. The same empty-zone rule as loadReachOutflows applies: old links are always
     * detached first.
     */
    private void loadGageLinks(String zoneName)
    {
        for( ValueListener o : gageLinks )
        {
            o.detach();
        }
        gageLinks.clear();
        
        if( zoneName == null || zoneName.length() < 1 )
        {
            return;
        }
        
        Map map = model.getInitialReachOutflows();
        for( String name : getReachNames(zoneName) )
        {
            // The map is raw, so the looked-up value is cast. getReachNames keeps only names that
            // are keys of this same map, so a null here can only come from a key mapped to null.
            InitialReachOutflow ro = (InitialReachOutflow)map.get(name);
            if( ro != null )
            {
                gageLinks.add(new ValueListener(this, this, ro));
            }
        }

    }
    
    /**
     * Returns the forecast's name, which actionPerformed uses as the title of the zone-change
     * confirmation dialog.
     */
    public String getModelName()
    {
        return model.getName();
    }
    
    /**
     * Overrides Component.getName to return the localized tab label, so a value stored with
     * setName is not what callers of getName receive.
     */
    @Override
    public String getName()
    {
        return Messages.getString("ForeCombined_ReachOutflowTab");
    }
    
    /**
     * Adds components to panel.
     */
    public void buildUi()
    {
        // Must be called once, after construction and before any method that touches the table. It
        // builds the zone row, then the table for the selected zone, then renderers, editability
        // and column widths. Editability comes after the table model exists because
        // updateRowEditability reads each row's gage cell.
        JLabel zoneLabel = new JLabel(Messages.getString("Forecast_InitialReachOutflow_ZoneLabel"));
        zoneCombo = new JComboBox<String>();
        DefaultComboBoxModel zoneModel = createZoneModel();
        zoneCombo.setModel(zoneModel);
        // With at least one zone, the first is selected and its listeners loaded. With none,
        // nothing is selected, getSelectedItem below returns null, and getReachNames turns that
        // into a table with zero rows.
        if( zoneModel.getSize() > 0 )
        {
            zoneCombo.setSelectedIndex(0);
            loadReachOutflows(zoneCombo.getItemAt(0));
            loadGageLinks(zoneCombo.getItemAt(0));
        }
        // Registered after setSelectedIndex so the programmatic first selection never reaches
        // actionPerformed, which needs the table that is only created further down.
        zoneCombo.setActionCommand("zone");
        zoneCombo.addActionListener(this);
        
        JPanel zonePanel = new JPanel();
        zonePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        zonePanel.add(zoneLabel);
        zonePanel.add(zoneCombo);
        zonePanel.setBorder(BorderFactory.createEmptyBorder(5,5,0,0));
        
        String[] colNames = createColumnNames();
        final Object[][] data = buildTableData((String)zoneCombo.getSelectedItem());
        
        // This local named model shadows the forecast field for the rest of buildUi; inside this
        // method the forecast is only reachable as this.model.
        CachedTableModel model = new CachedTableModel(data, colNames);
        
        table = new ResultsTable(model);
        // Listening to the table model is what sends gage-column edits to tableChanged.
        model.addTableModelListener(this);
        
        setColumnRenderers();
        updateColumnEditability();
        configureColumns();
        
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        
        JPanel contentPanel = new JPanel();
        contentPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        contentPanel.setLayout(new BorderLayout());
        contentPanel.add(scrollPane, BorderLayout.CENTER);
        
        this.setLayout(new BorderLayout());
        this.add(zonePanel, BorderLayout.NORTH);
        this.add(contentPanel, BorderLayout.CENTER);
        
        // Only from here on do column-1 gage choices reach the forecast through tableChanged.
        updating.set(false);
    }
    
    /**
     * Collects the names of all flow gages in the project's gage data and sorts them. It then
     * inserts the no-gage label at index 0 after sorting, so that label is always the first
     * choice. The label also marks "no gage" wherever a row's column 1 is compared with it.
     * Example: gages B and A give the list [no-gage label, A, B].
     */
    final DefaultComboBoxModel<String> createGageModel()
    {
        List list = ProjectDataRegistry.getGageData().getGagesOfType(GageType.FLOW_GAGE);
        Vector v = new Vector();
        for( Object obj : list )
        {
            DataEntry de = (DataEntry)obj;
            v.add(de.getName());
        }
        Collections.sort(v);
        v.add(0, Messages.getString("Forecast_InitialReachOutflow_NoGages"));
        return new DefaultComboBoxModel<>(v);
    }
    
    /**
     * Hands an UpdateTask to the Swing event dispatch thread with invokeLater, so it runs after
     * the current event finishes. The task receives the zone name before the reach name, the
     * reverse of this method's parameters.
     */
    protected void scheduleUpdate(final String reachName, final String zoneName)
    {
        SwingUtilities.invokeLater(new UpdateTask(this, zoneName, reachName));
    }
    
    /**
     * Queues a RowRefresher on the event dispatch thread; scheduleRepaint queues the same task
     * type.
     */
    protected void scheduleRefresh()
    {
        SwingUtilities.invokeLater(new RowRefresher(this));
    }
    
    /**
     * Creates the zone ComboBox model from the zones of the model's basin.
     * @return DefaultComboBoxModel - The default combobox model filled with the sorted zone names.
     */
    final DefaultComboBoxModel<String> createZoneModel()
    {
        // Without a routing zone configuration name the model stays empty. Otherwise the zone
        // names are sorted with the collator from DataUtil rather than plain String order.
        Vector v = new Vector();
        String bname = model.getRouteZoneConfigName();
        if( bname != null && bname.length() > 0 )
        {
            for( BasinZone zone : model.getZoneConfiguration(model.getRouteZoneConfigName()).getZones() )
            {
                v.add(zone.getName());
            }
            Collections.sort(v, DataUtil.getCollator());
        }
        return new DefaultComboBoxModel<>(v);
    }
    
    /**
     * Creates the array of column names. Localized.
     */
    private String[] createColumnNames()
    {
        // Unit system 1 gets the CFS suffix and any other value M3/S. The leading newline
        // separates the units from the label in headers drawn by the MultiLineListRenderer set in
        // setColumnRenderers. The reach, gage and ratio headers carry no units.
        String ts = "";
        if( model.getUnitSystem() == 1 )
        {
            ts = "\n(CFS)";
        }
        else
        {
            ts = "\n(M3/S)";
        }
        // This order fixes the column indices 0 to 8 that every other method uses as literals.
        // Adding or moving a column means changing all of them, including the cell count 9 in
        // buildTableData and actionPerformed.
        String[] s = {
            Messages.getString("Forecast_InitialReachOutflow_ColReach"),
            Messages.getString("Forecast_InitialReachOutflow_ColGage"),
            Messages.getString("Forecast_InitialReachOutflow_ColObs") + ts,
            Messages.getString("Forecast_InitialReachOutflow_ColMin") + ts,
            Messages.getString("Forecast_InitialReachOutflow_ColMax") + ts,
            Messages.getString("Forecast_InitialReachOutflow_ColDefault") + ts,
            Messages.getString("Forecast_InitialReachOutflow_ColRatio"),
            Messages.getString("Forecast_InitialReachOutflow_ColEstimated") + ts,
            Messages.getString("Forecast_InitialReachOutflow_ColFinal") + ts
        };
        return s;
    }
    
    /**
     * Builds the data array for the JTable, one row for each reach of the given zone
     * that has an InitialReachOutflow in the model.
     */
    private Object[][] buildTableData(String zoneName)
    {
        // Each row holds nine strings. Rows with a gage fill all nine from the reach's
        // InitialReachOutflow. Rows without one show the no-gage label and leave columns 2 to 6
        // empty. Row order follows the zone's element order, filtered by getReachNames.
        List names = getReachNames(zoneName);
        
        Object[][] data = new Object[names.size()][9];
        for( int ii = 0; ii < names.size(); ii++ )
        {
            String reachName = (String)names.get(ii);
            data[ii][0] = reachName;
            InitialReachOutflow ro = model.getReachModel(reachName);
            // Only the gage name picks the branch: a non-empty name means a linked gage, whether
            // or not observations exist.
            if( ro.getFlowGageName().length() > 0 )
            {
                data[ii][1] = ro.getFlowGageName();
                // The observation is read at the forecast time. Only the exact constant compared
                // below leaves the cell empty; any other value, zero included, is formatted at the
                // project's display precision.
                double obs = ro.getGageFlow(model.getForecastTime().getLocalDateTime());
                if( obs != -3.4028234663852886E38 )
                {
                    int precision = ProjectDataRegistry.getSettings().getDisplayPrecision();
                    ParameterValue pv = new ParameterValue();
                    pv.setValue(obs, precision);
                    data[ii][2] = pv.toString();
                }
                else
                {
                    data[ii][2] = "";
                }
                if( ro.getMinimumValue().hasValue() )
                {
                    data[ii][3] = ro.getMinimumValue().toString();
                }
                else
                {
                    data[ii][3] = "";
                }
                if( ro.getMaximumValue().hasValue() )
                {
                    data[ii][4] = ro.getMaximumValue().toString();
                }
                else
                {
                    data[ii][4] = "";
                }
                if( ro.getDefaultValue().hasValue() )
                {
                    data[ii][5] = ro.getDefaultValue().toString();
                }
                else
                {
                    data[ii][5] = "";
                }
                if( ro.getFlowRatio().hasValue() )
                {
                    data[ii][6] = ro.getFlowRatio().toString();
                }
                else
                {
                    data[ii][6] = "";
                }
                // The estimated column shows the current flow whenever it is defined, formatted by
                // ParameterValue without the display-precision argument used for the observed
                // column.
                HecDouble current = ro.getCurrentFlow();
                if( current.isDefined() )
                {
                    ParameterValue pv = new ParameterValue();
                    pv.setValue(current);
                    data[ii][7] = pv.toString();
                }
                else
                {
                    data[ii][7] = "";
                }
                // The final column prefers a stored adjusted value, falls back to the current flow
                // at display precision, and is empty when neither exists. Example: no adjusted
                // value and a defined current flow of 40 give column 8 equal to 40 at display
                // precision. Columns 7 and 8 are then built by different setValue calls, and
                // commitTable compares them as strings.
                if( ro.getAdjustedValue().hasValue() )
                {
                    data[ii][8] = ro.getAdjustedValue().toString();
                }
                else if( current.isDefined() )
                {
                    int precision = ProjectDataRegistry.getSettings().getDisplayPrecision();
                    ParameterValue pv = new ParameterValue();
                    pv.setValue(current.value(), precision);
                    data[ii][8] = pv.toString();
                }
                else
                {
                    data[ii][8] = "";
                }
            }
            else
            {
                // Without a gage, the final column shows only a stored adjusted value and, unlike
                // the gaged branch, does not fall back to the current flow.
                data[ii][1] = Messages.getString("Forecast_InitialReachOutflow_NoGages");
                data[ii][2] = "";
                data[ii][3] = "";
                data[ii][4] = "";
                data[ii][5] = "";
                data[ii][6] = "";
                HecDouble current = ro.getCurrentFlow();
                if( current.isDefined() )
                {
                    ParameterValue pv = new ParameterValue();
                    pv.setValue(current);
                    data[ii][7] = pv.toString();
                }
                else
                {
                    data[ii][7] = "";
                }
                if( ro.getAdjustedValue().hasValue() )
                {
                    data[ii][8] = ro.getAdjustedValue().toString();
                }
                else
                {
                    data[ii][8] = "";
                }
            }
        }
        return data;
    }
    
    /**
     * Returns the zone's element names that are keys in the forecast's initial reach outflow map,
     * keeping the zone's element order. It needs a non-empty routing zone configuration name and a
     * non-null zone name. Example: elements [R1, S1, R2], where only R1 and R2 are map keys, give
     * [R1, R2].
     */
    private List<String> getReachNames(String zoneName)
    {
        String bname = model.getRouteZoneConfigName();
        if( bname != null && !bname.isEmpty() && zoneName != null )
        {
            List l = model.getZoneConfiguration(model.getRouteZoneConfigName()).getZone(zoneName).getElements();
            Map map = model.getInitialReachOutflows();
            List names = new ArrayList();
            for( String name : (List<String>)l )
            {
                if( map.containsKey(name) )
                {
                    names.add(name);
                }
            }
            return names;
        }
        // An empty routing zone configuration name yields an immutable empty list, and so a table with zero rows.
        return Collections.EMPTY_LIST;
    }
    
    /**
     * Stops cell editing and reports whether the table model holds uncommitted edits.
     */
    public boolean hasUncommittedEdits()
    {
        table.finishEditing(true);
        CachedTableModel tm = (CachedTableModel)table.getModel();
        boolean bProblem = false;
        bProblem = tm.isModified();
        if (bProblem)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Sets minimum, preferred and maximum widths by column index. Reach and gage get the widest
     * preferred size, estimated and final the next, and the other numeric columns 75. With
     * auto-resize off, the preferred widths hold and the scroll pane's horizontal bar absorbs any
     * overflow.
     */
    private void configureColumns()
    {   
        table.setSelectionPolicy(0);
        // get column model for setting column properties
        TableColumnModel columnModel = table.getColumnModel();
        
        //Sets the column size properties.
        // Column 0 is the Reach name
        TableColumn nameCol = columnModel.getColumn(0);
        nameCol.setMinWidth(50);
        nameCol.setPreferredWidth(150);
        nameCol.setMaxWidth(200);
        
        // Column 1 is the Gage name
        TableColumn gageCol = columnModel.getColumn(1);
        gageCol.setMinWidth(50);
        gageCol.setPreferredWidth(150);
        gageCol.setMaxWidth(200);
        
        // Column 2 is the Observed flow value
        TableColumn obsCol = columnModel.getColumn(2);
        obsCol.setMinWidth(30);
        obsCol.setPreferredWidth(75);
        obsCol.setMaxWidth(200);
        
        // Column 3 is the Minimum flow value
        TableColumn minCol = columnModel.getColumn(3);
        minCol.setMinWidth(30);
        minCol.setPreferredWidth(75);
        minCol.setMaxWidth(200);
        
        // Column 4 is the Maximum flow value
        TableColumn maxCol = columnModel.getColumn(4);
        maxCol.setMinWidth(30);
        maxCol.setPreferredWidth(75);
        maxCol.setMaxWidth(200);
        
        // Column 5 is the Default flow value
        TableColumn defCol = columnModel.getColumn(5);
        defCol.setMinWidth(30);
        defCol.setPreferredWidth(75);
        defCol.setMaxWidth(200);
        
        // Column 6 is the Ratio value
        TableColumn ratCol = columnModel.getColumn(6);
        ratCol.setMinWidth(30);
        ratCol.setPreferredWidth(75);
        ratCol.setMaxWidth(200);
        
        // Column 7 is the Estimated flow value
        TableColumn estCol = columnModel.getColumn(7);
        estCol.setMinWidth(50);
        estCol.setPreferredWidth(110);
        estCol.setMaxWidth(200);
        
        // Column 8 is the Final flow value
        TableColumn finCol = columnModel.getColumn(8);
        finCol.setMinWidth(50);
        finCol.setPreferredWidth(110);
        finCol.setMaxWidth(200);
        
        // Do not allow auto sizing of columns.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        
        // Allow a single interval of rows to be selected.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    }
    
    /**
     * For an editable forecast, column flags make reach, observed and estimated read-only, since
     * those come from the model. updateRowEditability then sets each row's minimum-to-ratio cells.
     * For a read-only forecast every column is locked. In both cases rows cannot be inserted,
     * appended or deleted, so only a zone switch changes the row set.
     */
    private void updateColumnEditability()
    {
        if( model.isEditable() )
        {
            table.setCellSelectionEnabled(true);
            CachedTableModel ctm = (CachedTableModel)table.getModel();
            ctm.setColumnEditable(false, 0);        //  reach
            ctm.setColumnEditable(true, 1);         //  gage
            ctm.setColumnEditable(false, 2);        //  observed
            ctm.setColumnEditable(true, 3);         //  minimum
            ctm.setColumnEditable(true, 4);         //  maximum
            ctm.setColumnEditable(true, 5);         //  default
            ctm.setColumnEditable(true, 6);         //  ratio
            ctm.setColumnEditable(false, 7);        //  estimated
            ctm.setColumnEditable(true, 8);         //  final

            // Do not allow row insertion, deletion, or moving.
            table.setInsertRowsAllowed(false);
            table.setAppendRowEnabled(false);
            table.setDeleteRowsAllowed(false);

            for( int ii = 0; ii < ctm.getRowCount(); ii++ )
            {
                updateRowEditability(ii);
            }
        }
        else
        {
            // Allow cell selection for the table
            table.setCellSelectionEnabled(true);
            CachedTableModel ctm = (CachedTableModel)table.getModel();
            for( int ii = 0; ii < ctm.getColumnCount(); ii++)
            {
                ctm.setColumnEditable(false, ii);
            }

            // Do not allow row insertion, deletion, or moving.
            table.setInsertRowsAllowed(false);
            table.setAppendRowEnabled(false);
            table.setDeleteRowsAllowed(false);
        }
    }
    
    /**
     * Per-row override of columns 3 to 6. A row whose gage cell holds the no-gage label has them
     * locked, and a row with a gage has them editable. Column 1 is read as a String, so that cell
     * must never be null. Called from updateColumnEditability, updateRow and the zone rebuild.
     */
    private void updateRowEditability(int row)
    {
        CachedTableModel ctm = (CachedTableModel)table.getModel();
        String gage = (String)ctm.getValueAt(row, 1);
        if( gage.equals(Messages.getString("Forecast_InitialReachOutflow_NoGages")) )
        {
            ctm.setCellEditable(false, row, 3);     //  minimum
            ctm.setCellEditable(false, row, 4);     //  maximum
            ctm.setCellEditable(false, row, 5);     //  default
            ctm.setCellEditable(false, row, 6);     //  ratio
        }
        else
        {
            String reach = (String)ctm.getValueAt(row, 0);
            InitialReachOutflow ro = model.getReachModel(reach);
            double obs = ro.getGageFlow(model.getForecastTime().getLocalDateTime());
            if( obs == -3.4028234663852886E38 )
            {
                ctm.setCellEditable(true, row, 3);     //  minimum
                ctm.setCellEditable(true, row, 4);     //  maximum
                ctm.setCellEditable(true, row, 5);     //  default
                ctm.setCellEditable(true, row, 6);     //  ratio
            }
            else
            {
                ctm.setCellEditable(true, row, 3);     //  minimum
                ctm.setCellEditable(true, row, 4);     //  maximum
                ctm.setCellEditable(true, row, 5);     //  default
                ctm.setCellEditable(true, row, 6);     //  ratio
            }
        }
        table.repaint();
    }
    
    /**
     * Every column gets an AlignedCellRenderer with setEditableOnly(true) and a
     * MultiLineListRenderer header. Columns 0 and 1 are aligned leading and the numeric columns
     * trailing. All columns but the gage column edit through a text field, though the editability
     * flags decide which cells can actually open an editor.
     */
    private void setColumnRenderers()
    {
        TableColumnModel columnModel = table.getColumnModel();
        
        TableColumn col = columnModel.getColumn(0);
        AlignedCellRenderer acr = new AlignedCellRenderer();
        acr.setHorizontalAlignment(SwingConstants.LEADING);
        acr.setEditableOnly(true);
        col.setCellRenderer(acr);
        MultiLineListRenderer mlr = new MultiLineListRenderer();
        col.setHeaderRenderer(mlr);
        AlignedTextField atf = new AlignedTextField();
        col.setCellEditor(new ComponentCellEditor(atf));
        
        col = columnModel.getColumn(1);
        acr = new AlignedCellRenderer();
        acr.setHorizontalAlignment(SwingConstants.LEADING);
        acr.setEditableOnly(true);
        col.setCellRenderer(acr);
        mlr = new MultiLineListRenderer();
        col.setHeaderRenderer(mlr);
        // The gage list is built once here, so it holds the flow gages present when buildUi ran.
        // Its first entry is the no-gage label that commitTable, tableChanged and
        // updateRowEditability treat as no gage linked.
        ComboBoxEditor cbe = new ComboBoxEditor();
        cbe.setModel(createGageModel());
        col.setCellEditor(new ComponentCellEditor(cbe));
        
        col = columnModel.getColumn(2);
        acr = new AlignedCellRenderer();
        acr.setHorizontalAlignment(SwingConstants.TRAILING);
        acr.setEditableOnly(true);
        col.setCellRenderer(acr);
        mlr = new MultiLineListRenderer();
        col.setHeaderRenderer(mlr);
        atf = new AlignedTextField();
        col.setCellEditor(new ComponentCellEditor(atf));
        
        col = columnModel.getColumn(3);
        acr = new AlignedCellRenderer();
        acr.setHorizontalAlignment(SwingConstants.TRAILING);
        acr.setEditableOnly(true);
        col.setCellRenderer(acr);
        mlr = new MultiLineListRenderer();
        col.setHeaderRenderer(mlr);
        atf = new AlignedTextField();
        col.setCellEditor(new ComponentCellEditor(atf));
        
        col = columnModel.getColumn(4);
        acr = new AlignedCellRenderer();
        acr.setHorizontalAlignment(SwingConstants.TRAILING);
        acr.setEditableOnly(true);
        col.setCellRenderer(acr);
        mlr = new MultiLineListRenderer();
        col.setHeaderRenderer(mlr);
        atf = new AlignedTextField();
        col.setCellEditor(new ComponentCellEditor(atf));
        
        col = columnModel.getColumn(5);
        acr = new AlignedCellRenderer();
        acr.setHorizontalAlignment(SwingConstants.TRAILING);
        acr.setEditableOnly(true);
        col.setCellRenderer(acr);
        mlr = new MultiLineListRenderer();
        col.setHeaderRenderer(mlr);
        atf = new AlignedTextField();
        col.setCellEditor(new ComponentCellEditor(atf));
        
        col = columnModel.getColumn(6);
        acr = new AlignedCellRenderer();
        acr.setHorizontalAlignment(SwingConstants.TRAILING);
        acr.setEditableOnly(true);
        col.setCellRenderer(acr);
        mlr = new MultiLineListRenderer();
        col.setHeaderRenderer(mlr);
        atf = new AlignedTextField();
        col.setCellEditor(new ComponentCellEditor(atf));
        
        col = columnModel.getColumn(7);
        acr = new AlignedCellRenderer();
        acr.setHorizontalAlignment(SwingConstants.TRAILING);
        acr.setEditableOnly(true);
        col.setCellRenderer(acr);
        mlr = new MultiLineListRenderer();
        col.setHeaderRenderer(mlr);
        atf = new AlignedTextField();
        col.setCellEditor(new ComponentCellEditor(atf));
        
        col = columnModel.getColumn(8);
        acr = new AlignedCellRenderer();
        acr.setHorizontalAlignment(SwingConstants.TRAILING);
        acr.setEditableOnly(true);
        col.setCellRenderer(acr);
        mlr = new MultiLineListRenderer();
        col.setHeaderRenderer(mlr);
        atf = new AlignedTextField();
        col.setCellEditor(new ComponentCellEditor(atf));
    }
    
    /**
     * Writes every row back into its reach's InitialReachOutflow, then reloads the row through
     * updateRow, which also refreshes its editability. Without a gage, the gage and limit fields
     * are cleared and the final column is stored as typed. With a gage, any change to gage,
     * minimum, maximum, default or ratio replaces the stored final value. Otherwise the final
     * value is kept only when the user has overridden the estimate.
     */
    protected void commitTable()
    {
        table.finishEditing(true);
        CachedTableModel ctm = (CachedTableModel)table.getModel();
        final int count = ctm.getRowCount();
        
        for( int ii = 0; ii < count; ii++ )
        {
            String reach = (String)ctm.getValueAt(ii, 0);
            InitialReachOutflow ro = model.getReachModel(reach);
            String gage = (String)ctm.getValueAt(ii, 1);
            if( gage.equals(Messages.getString("Forecast_InitialReachOutflow_NoGages")) )
            {
                ro.setFlowGageName("");
                ro.setMinimumValue("");
                ro.setMaximumValue("");
                ro.setDefaultValue("");
                ro.setFlowRatio("");
                ro.setAdjustedValue((String)ctm.getValueAt(ii, 8));
            }
            else
            {
                // Each isCellChanged flag is read before updateRow runs at the end of the loop,
                // because updateRow rewrites every cell of the row together with its cached value.
                boolean bChanged = false;
                if( ctm.isCellChanged(ii, 1) )
                {
                    bChanged = true;
                }
                ro.setFlowGageName(gage);
                
                if( ctm.isCellChanged(ii, 3) )
                {
                    bChanged = true;
                }
                ro.setMinimumValue((String)ctm.getValueAt(ii, 3));
                
                if( ctm.isCellChanged(ii, 4) )
                {
                    bChanged = true;
                }
                ro.setMaximumValue((String)ctm.getValueAt(ii, 4));
                
                if( ctm.isCellChanged(ii, 5) )
                {
                    bChanged = true;
                }
                ro.setDefaultValue((String)ctm.getValueAt(ii, 5));
                
                if( ctm.isCellChanged(ii, 6) )
                {
                    bChanged = true;
                }
                ro.setFlowRatio((String)ctm.getValueAt(ii, 6));
                
                String estimated = (String)ctm.getValueAt(ii, 7);
                String finalStr = (String)ctm.getValueAt(ii, 8);
                // Example: the user changes the ratio from 0.8 to 0.9 and also types 55 as the
                // final flow. bChanged is true, so the adjusted value becomes a new HecDouble and
                // 55 is not kept.
                if( bChanged )
                {
                    ro.setAdjustedValue(new HecDouble());
                }
                else
                {
                    // When the final cell still equals the estimated cell, or no final flow is
                    // stored and the cell is unedited, the user has not overridden it. Storing an
                    // empty value keeps the final flow tracking future estimates instead of
                    // freezing the current number.
                    if( estimated.equals(finalStr)
                        || (!ro.getAdjustedValue().hasValue() && !ctm.isCellChanged(ii, 8)) )
                    {
                        ro.setAdjustedValue(new HecDouble());
                    }
                    else
                    {
                        // Example: estimate "40.0" and the final cell edited to "55". The strings
                        // differ and the cell changed, so "55" is stored as the adjusted value.
                        ro.setAdjustedValue(finalStr);
                    }
                }
            }
            // Reloads the row from ro, so the table shows the values exactly as the model now
            // holds them.
            updateRow(ii);
        }
        table.repaint();
    }
    
    /**
     * Queues a ReloadTask for this panel on the event dispatch thread.
     */
    protected void scheduleReload()
    {
        SwingUtilities.invokeLater(new ReloadTask(this));
    }
    
    protected void scheduleRepaint()
    {
        SwingUtilities.invokeLater(new RowRefresher(this));
    }
    
    /**
     * Queues a RowFinder carrying the message on the event dispatch thread.
     */
    protected void scheduleMessage(String message)
    {
        SwingUtilities.invokeLater(new RowFinder(this, message));
    }
    
    /**
     * Refreshes one row from its reach's InitialReachOutflow, writing each cell as both value and
     * cached value, with the same per-column rules as buildTableData. updating is set first
     * because the column-1 write would otherwise re-enter tableChanged, which clears the adjusted
     * value and calls updateRow again. The flag is false on return whatever it held before, so a
     * caller that needs it to stay true must set it again.
     */
    protected void updateRow(int row)
    {
        CachedTableModel ctm = (CachedTableModel)table.getModel();
        String reach = (String)ctm.getValueAt(row, 0);
        
        updating.set(true);
        
        InitialReachOutflow ro = this.model.getReachModel(reach);
        if( ro.getFlowGageName().length() > 0 )
        {
            ctm.setValueAt(ro.getFlowGageName(), row, 1);
            ctm.setCachedValue(ro.getFlowGageName(), row, 1);
            double obs = ro.getGageFlow(this.model.getForecastTime().getLocalDateTime());
            if( obs != -3.4028234663852886E38 )
            {
                int precision = ProjectDataRegistry.getSettings().getDisplayPrecision();
                ParameterValue pv = new ParameterValue();
                pv.setValue(obs, precision);
                ctm.setValueAt(pv.toString(), row, 2);
                ctm.setCachedValue(pv.toString(), row, 2);
            }
            else
            {
                ctm.setValueAt("", row, 2);
                ctm.setCachedValue("", row, 2);
            }
            if( ro.getMinimumValue().hasValue() )
            {
                ctm.setValueAt(ro.getMinimumValue().toString(), row, 3);
                ctm.setCachedValue(ro.getMinimumValue().toString(), row, 3);
            }
            else
            {
                ctm.setValueAt("", row, 3);
                ctm.setCachedValue("", row, 3);
            }
            if( ro.getMaximumValue().hasValue() )
            {
                ctm.setValueAt(ro.getMaximumValue().toString(), row, 4);
                ctm.setCachedValue(ro.getMaximumValue().toString(), row, 4);
            }
            else
            {
                ctm.setValueAt("", row, 4);
                ctm.setCachedValue("", row, 4);
            }
            if( ro.getDefaultValue().hasValue() )
            {
                ctm.setValueAt(ro.getDefaultValue().toString(), row, 5);
                ctm.setCachedValue(ro.getDefaultValue().toString(), row, 5);
            }
            else
            {
                ctm.setValueAt("", row, 5);
                ctm.setCachedValue("", row, 5);
            }
            if( ro.getFlowRatio().hasValue() )
            {
                ctm.setValueAt(ro.getFlowRatio().toString(), row, 6);
                ctm.setCachedValue(ro.getFlowRatio().toString(), row, 6);
            }
            else
            {
                ctm.setValueAt("", row, 6);
                ctm.setCachedValue("", row, 6);
            }
            HecDouble current = ro.getCurrentFlow();
            if( current.isDefined() )
            {
                ParameterValue pv = new ParameterValue();
                pv.setValue(current);
                ctm.setValueAt(pv.toString(), row, 7);
                ctm.setCachedValue(pv.toString(), row, 7);
            }
            else
            {
                ctm.setValueAt("", row, 7);
                ctm.setCachedValue("", row, 7);
            }
            if( ro.getAdjustedValue().hasValue() )
            {
                ctm.setValueAt(ro.getAdjustedValue().toString(), row, 8);
                ctm.setCachedValue(ro.getAdjustedValue().toString(), row, 8);
            }
            else if( current.isDefined() )
            {
                int precision = ProjectDataRegistry.getSettings().getDisplayPrecision();
                ParameterValue pv = new ParameterValue();
                pv.setValue(current.value(), precision);
                ctm.setValueAt(pv.toString(), row, 8);
                ctm.setCachedValue(pv.toString(), row, 8);
            }
            else
            {
                ctm.setValueAt("", row, 8);
                ctm.setCachedValue("", row, 8);
            }
        }
        else
        {
            ctm.setValueAt(Messages.getString("Forecast_InitialReachOutflow_NoGages"), row, 1);
            ctm.setCachedValue(Messages.getString("Forecast_InitialReachOutflow_NoGages"), row, 1);
            ctm.setValueAt("", row, 2);
            ctm.setCachedValue("", row, 2);
            ctm.setValueAt("", row, 3);
            ctm.setCachedValue("", row, 3);
            ctm.setValueAt("", row, 4);
            ctm.setCachedValue("", row, 4);
            ctm.setValueAt("", row, 5);
            ctm.setCachedValue("", row, 5);
            ctm.setValueAt("", row, 6);
            ctm.setCachedValue("", row, 6);
            // Unlike the gaged branch, the estimate here is the current flow's own toString rather
            // than a ParameterValue string.
            if( ro.getCurrentFlow().isDefined() )
            {
                ctm.setValueAt(ro.getCurrentFlow().toString(), row, 7);
                ctm.setCachedValue(ro.getCurrentFlow().toString(), row, 7);
            }
            else
            {
                ctm.setValueAt("", row, 7);
                ctm.setCachedValue("", row, 7);
            }
            if( ro.getAdjustedValue().hasValue() )
            {
                ctm.setValueAt(ro.getAdjustedValue().toString(), row, 8);
                ctm.setCachedValue(ro.getAdjustedValue().toString(), row, 8);
            }
            else
            {
                ctm.setValueAt("", row, 8);
                ctm.setCachedValue("", row, 8);
            }
        }
        // Editability depends on the gage cell just written, so it is recomputed only after the
        // values.
        updateRowEditability(row);
        updating.set(false);
    }
    
    /**
     * Scans column 0 from the top, comparing with the DataUtil collator's equals, so matching
     * follows that collator's rules rather than String.equals. It stops at the first match and
     * returns false for an empty table.
     */
    final boolean containsReach(String reach)
    {
        table.finishEditing(true);
        boolean bret = false;
        CachedTableModel ctm = (CachedTableModel)table.getModel();
        final int count = ctm.getRowCount();
        for( int ii = 0; ii < count; ii++ )
        {
            String temp = (String)ctm.getValueAt(ii, 0);
            if( DataUtil.getCollator().equals(reach, temp) )
            {
                bret = true;
                break;
            }
        }
        return bret;
    }
    
    /**
     * Handles only the "zone" command from the combo box. It may commit pending edits, reloads the
     * listeners for the new zone, then resizes and refills the existing table instead of creating
     * a new one, so renderers, editors and column widths carry over.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        if( e.getActionCommand().equals("zone") )
        {
            table.finishEditing(true);
            // With uncommitted edits the user is asked whether to commit them before the zone
            // switch throws the current rows away. Declining discards the edits, because the table
            // is rebuilt below from the model.
            if( hasUncommittedEdits() )
			{
				int result = JOptionPane.showConfirmDialog(this,
					Messages.getString( "Forecast_initialReachOutflow_Close_Warning" ),
					getModelName(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE );
                if( result == JOptionPane.YES_OPTION )
				{
					commitTable();
				}
			}

            // Set so the column-1 writes below are not treated by tableChanged as user gage
            // choices, which would clear each reach's adjusted value and rewrite the row.
            updating.set(true);
            String zoneName = (String)zoneCombo.getSelectedItem();

            loadReachOutflows(zoneName);
            loadGageLinks(zoneName);

            Object[][] data = buildTableData(zoneName);
            int count = 0;
            if( data != null && data.length > 0 )
            {
                count = data.length;
            }
            // The row count is matched to the new zone before filling. Example: with 5 rows shown,
            // a zone with 3 reaches gives removeRows(2), and a zone with 7 gives appendRows(2).
            if( count > table.getRowCount() )
            {
                int difference = count - table.getRowCount();
                table.appendRows(difference);
            }
            else if( count < table.getRowCount() )
            {
                int difference = table.getRowCount() - count;
                table.removeRows(difference);
            }

            CachedTableModel ctm = (CachedTableModel)table.getModel();
            for( int ii = 0; ii < count; ii++ )
            {
                for( int jj = 0 ; jj < 9; jj++ )
                {
                    // Sets both the cached and the current value for each of the nine cells;
                    // updateRowEditability then applies the per-row locks.
                    ctm.setCachedValue(data[ii][jj], ii, jj);
                    ctm.setValueAt(data[ii][jj], ii, jj);
                }
                updateRowEditability(ii);
            }
            table.repaint();
            updating.set(false);
        }
    }
    
    /**
     * Reacts only to UPDATE events whose column is 1, the gage, and only while updating is false.
     * Events covering all columns report a column other than 1 and are ignored. The choice goes
     * straight into the reach's InitialReachOutflow without waiting for commitTable: the no-gage
     * label clears the gage name, any other entry sets it, and both clear the adjusted value. Only
     * the event's first row is handled, and updateRow then reloads that row.
     */
    @Override
    public void tableChanged(TableModelEvent tme)
    {
        if( tme.getType() == TableModelEvent.UPDATE )
        {
            if( tme.getColumn() == 1 )
            {
                if( updating.get() )
                {
                    return;
                }
                CachedTableModel ctm = (CachedTableModel)table.getModel();
                String reach = (String)ctm.getValueAt(tme.getFirstRow(), 0);

                InitialReachOutflow ro = this.model.getReachModel(reach);
                String gage = (String)ctm.getValueAt(tme.getFirstRow(), 1);
                if( gage.compareTo(Messages.getString("Forecast_InitialReachOutflow_NoGages")) == 0 )
                {
                    ro.setFlowGageName("");
                    ro.setAdjustedValue(new HecDouble());
                }
                else
                {
                    ro.setFlowGageName(gage);
                    ro.setAdjustedValue(new HecDouble());
                }

                updateRow(tme.getFirstRow());
            }
        }
    }
    
}
