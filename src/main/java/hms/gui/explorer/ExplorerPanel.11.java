package hms.gui.explorer;

import hms.IconStore;
import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.gui.basin.DataGraphPanel;
import hms.gui.basin.GageTablePanel;
import hms.gui.basin.GageTimeWindowPanel;
import hms.gui.basin.PairedDataPanel;
import hms.gui.basin.PairedDataPanel2;
import hms.gui.basin.PairedDataTablePanel;
import hms.gui.basin.TerrainPanel;
import hms.gui.basin.TwoDConnectionEditor;
import hms.gui.basin.ValueMapperPanel;
import hms.gui.basin.grid.GridTabPanel;
import hms.geo.MathUtil;
import hms.geometry.MeshModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.transform.BasinParameters;
import hms.model.basin.transform.TransformMethod;
import hms.model.basin.transform.TwoDConnection;
import hms.model.data.DataStore;
import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataType;
import hms.model.data.TimeRange;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageType;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.data.gridmapping.GridMapping;
import hms.model.data.gridmapping.GridMappingType;
import hms.model.data.variant.TimeWindow;

import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionListener;

/**
 * Split pane whose tabbed pane shows the editor tabs for the project tree node being viewed. Each
 * show method below clears the tabs of the earlier view before it adds its own, then selects its
 * main tab.
 */
public class ExplorerPanel extends JSplitPane
        implements ActionListener, MouseListener,
        ChangeListener, TreeSelectionListener {
    private static final String tkwCollectNameKey = Messages.getText("TKW_Collect_Name");

    protected ProjectTree projectTree;

    int viewMode;

    private int currentIndex = -1;

    private final ExplorerPanelAdapter panelAdapter = new ExplorerPanelAdapter(this);

    private Vector<ExplorerEntry> entries;

    private Vector<ExplorerRecord> records;

    private Vector<ExplorerElement> elements;

    final JTabbedPane tabbedPane;

    private JScrollPane junctionScroll;

    private JScrollPane canopyScroll;

    /**
     * These fields are set by showGageNode. Whether diversionScrollPane is still in tabbedPane
     * tells a later gage view that gage tabs are already showing.
     */
    private GageTimeWindowPanel controlView2;
    private JScrollPane diversionScrollPane;

    private GageTablePanel gageDataTable;

    private DataGraphPanel gageGraphPanel;

    /**
     * These fields are set by showPairedDataNode. The presence of channelTabScroll in tabbedPane
     * decides how the previous tabs are cleared.
     */
    private PairedDataPanel2 channelTab;
    private JScrollPane channelTabScroll;

    private PairedDataPanel dataPanel;

    private PairedDataTablePanel oblaviaEditor;

    /**
     * These fields are set by addGridTab. The presence of bridgeScrollPane in tabbedPane decides
     * how the previous tabs are cleared.
     */
    private GridTabPanel bridgeEditor;
    private JScrollPane bridgeScrollPane;
    
    private ValueMapperPanel gridMappingPanel;

    /**
     * These fields are set by showTerrainNode. The presence of basinOutletScrollPane in tabbedPane
     * decides how the previous tabs are cleared.
     */
    private TerrainPanel basinOutletEditor;
    private JScrollPane basinOutletScrollPane;

    /**
     * These fields are set by addTwoDConnectionTab and hold the connection editor that was created
     * last.
     */
    private TwoDConnectionEditor elementTab;
    private JScrollPane elementTabScroll;

    /**
     * Shows the window, table and graph tabs for one gage time range. The node's element data must
     * be a TimeRange. The parent node names the gage, and the grandparent's label names the gage
     * type.
     */
    private void showGageNode(ProjectListTreeNode node) {
        TimeRange timeRange = (TimeRange) ((NodeData) node.getUserObject()).getElement().getData();
        String string = "";
        DataEntry dataEntry = null;
        ProjectListTreeNode parentTreeNode = (ProjectListTreeNode) node.getParent();
        string = ((NodeData) parentTreeNode.getUserObject()).getElement().getName();
        String string2 = ((NodeData) ((ProjectListTreeNode) parentTreeNode.getParent()).getUserObject()).getElement().getName();
        DataSource2 dataSource = DataStore.getGageData();
        // The type is matched by exact, case-sensitive equality with the localized label text, so
        // a label that matches none of these leaves dataEntry null when it reaches the panels.
        if (string2.compareTo(Messages.getText("PE1_Temp")) == 0) {
            dataEntry = DataStore.getGageData().getSeries(string, GageType.TEMPERATURE_GAGE);
        } else if (string2.compareTo(Messages.getText("PE1_Discharge")) == 0) {
            dataEntry = DataStore.getGageData().getSeries(string, GageType.FLOW_GAGE);
        } else if (string2.compareTo(Messages.getText("PE1_Precip")) == 0) {
            dataEntry = DataStore.getGageData().getSeries(string, GageType.PRECIP_GAGE);
        } else if (string2.compareTo(Messages.getText("PE1_Radiation")) == 0) {
            dataEntry = DataStore.getGageData().getSeries(string, GageType.RADIATION);
        } else if (string2.compareTo(Messages.getText("PE1_Crop")) == 0) {
            dataEntry = DataStore.getGageData().getSeries(string, GageType.CROP_COEFFICIENT);
        } else if (string2.compareTo(Messages.getText("PE1_Stage")) == 0) {
            dataEntry = DataStore.getGageData().getSeries(string, GageType.STAGE_GAGE);
        } else if (string2.compareTo(Messages.getText("PE1_Swe")) == 0) {
            dataEntry = DataStore.getGageData().getSeries(string, GageType.SWE_GAGE);
        } else if (string2.compareTo(Messages.getText("PE1_Wind")) == 0) {
            dataEntry = DataStore.getGageData().getSeries(string, GageType.WINDSPEED);
        } else if (string2.compareTo(Messages.getText("PE1_AirPressure")) == 0) {
            dataEntry = DataStore.getGageData().getSeries(string, GageType.AIR_PRESSURE);
        } else if (string2.compareTo(Messages.getText("PE1_Humidity")) == 0) {
            dataEntry = DataStore.getGageData().getSeries(string, GageType.HUMIDITY);
        } else if (string2.compareTo(Messages.getText("PE1_Sediment")) == 0) {
            dataEntry = DataStore.getGageData().getSeries(string, GageType.SEDIMENT_LOAD);
        } else if (string2.compareTo(Messages.getText("PE1_Concentration")) == 0) {
            dataEntry = DataStore.getGageData().getSeries(string, GageType.CONCENTRATION);
        } else if (string2.compareTo(Messages.getText("PE1_Altitude")) == 0) {
            dataEntry = DataStore.getGageData().getSeries(string, GageType.ALTITUDE);
        } else if (string2.compareTo(Messages.getText("PE1_Percent")) == 0) {
            dataEntry = DataStore.getGageData().getSeries(string, GageType.PERCENT);
        } else if (string2.compareTo(Messages.getText("PE1_Evapotrans")) == 0) {
            dataEntry = DataStore.getGageData().getSeries(string, GageType.ET_GAGE);
        } else if (string2.compareTo(Messages.getText("PE1_Sunshine")) == 0) {
            dataEntry = DataStore.getGageData().getSeries(string, GageType.SUNSHINE_HOURS);
        }
        // The window spans exactly the start and end of the selected range.
        TimeWindow timeWindow = TimeWindow.create(timeRange.getStartTime(), timeRange.getEndTime());

        // closeProject2Placeholder runs only when gage tabs are already present, while
        // clearParentTabs runs in both cases.
        if (tabbedPane.indexOfComponent(diversionScrollPane) >= 0)
            closeProject2Placeholder();
        clearParentTabs(parentTreeNode);

        // All three panels share the same entry, window and source. Their addTab order sets the
        // tab order.
        this.controlView2 = new GageTimeWindowPanel(dataSource, dataEntry, timeWindow);
        this.diversionScrollPane = new JScrollPane(this.controlView2);
        this.diversionScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("GTW_Name"), null, this.diversionScrollPane, null);
        this.gageDataTable = new GageTablePanel(dataEntry, timeWindow, dataSource);
        tabbedPane.addTab(Messages.getText("GageTable_TableTab"), null, this.gageDataTable, null);
        this.gageGraphPanel = new DataGraphPanel(dataEntry, timeWindow, dataSource);
        tabbedPane.addTab(Messages.getText("GageTable_GraphTab"), null, this.gageGraphPanel, null);
        // The window tab is looked up by component because other tabs may come before it.
        int n = tabbedPane.indexOfComponent(this.diversionScrollPane);
        tabbedPane.setSelectedIndex(n);
    }

    /**
     * Shows the three paired-data tabs for the selected table. The table type comes from the
     * parent node's localized label. An unknown label returns before any tab is touched.
     */
    private void showPairedDataNode(ProjectListTreeNode node) {
        String name = ((NodeData) node.getUserObject()).getElement().getName();
        PairedDataContainer2 pdc = DataStore.getElementStore();
        NodeData parent_data = (NodeData) ((ProjectListTreeNode) node.getParent()).getUserObject();
        PairedData key = null;
        String nodeName = parent_data.getElement().getName();

        if (nodeName.compareTo(Messages.getText("PE1_StorDis")) == 0)
            key = pdc.findData(name, PairedDataType.STORAGE_OUTFLOW_TABLE);
        else if (nodeName.compareTo(Messages.getText("PE1_ElevStor")) == 0)
            key = pdc.findData(name, PairedDataType.ELEVATION_STORAGE_TABLE);
        else if (nodeName.compareTo(Messages.getText("PE1_ElevArea")) == 0)
            key = pdc.findData(name, PairedDataType.ELEVATION_AREA_TABLE);
        else if (nodeName.compareTo(Messages.getText("PE1_ElevDis")) == 0)
            key = pdc.findData(name, PairedDataType.STAGE_FLOW_TABLE);
        else if (nodeName.compareTo(Messages.getText("PE1_Hydrographs")) == 0)
            key = pdc.findData(name, PairedDataType.UHG_TABLE);
        else if (nodeName.compareTo(Messages.getText("PE1_PercentGraph")) == 0)
            key = pdc.findData(name, PairedDataType.PERCENT_TABLE);
        else if (nodeName.compareTo(Messages.getText("PE1_Xsect")) == 0)
            key = pdc.findData(name, PairedDataType.DISTANCE_ELEVATION_TABLE);
        else if (nodeName.compareTo(Messages.getText("PE1_InflowLag")) == 0)
            key = pdc.findData(name, PairedDataType.INFLOW_LAG_TABLE);
        else if (nodeName.compareTo(Messages.getText("PE1_OutflowK")) == 0)
            key = pdc.findData(name, PairedDataType.OUTFLOW_K_TABLE);
        else if (nodeName.compareTo(Messages.getText("PE1_InfDiv")) == 0)
            key = pdc.findData(name, PairedDataType.INFLOW_DIVERSION_TABLE);
        else if (nodeName.compareTo(Messages.getText("PE1_ElevWidth")) == 0)
            key = pdc.findData(name, PairedDataType.ELEVATION_WIDTH_TABLE);
        else if (nodeName.compareTo(Messages.getText("PE1_ElevPerimeter")) == 0)
            key = pdc.findData(name, PairedDataType.ELEVATION_PERIMETER_TABLE);
        else if (nodeName.compareTo(Messages.getText("PE1_DiamPercent")) == 0)
            key = pdc.findData(name, PairedDataType.DIAMETER_PERCENT_TABLE);
        else if (nodeName.compareTo(Messages.getText("PE1_AreaReduce")) == 0)
            key = pdc.findData(name, PairedDataType.AREA_REDUCTION_FACTOR);
        else if (nodeName.compareTo(Messages.getText("PE1_DurationPrecip")) == 0)
            key = pdc.findData(name, PairedDataType.DURATION_PRECIP);
        else if (nodeName.compareTo(Messages.getText("PE1_AtiMelt")) == 0)
            key = pdc.findData(name, PairedDataType.ATI_MELTRATE);
        else if (nodeName.compareTo(Messages.getText("PE1_AtiCold")) == 0)
            key = pdc.findData(name, PairedDataType.ATI_COLDRATE);
        else if (nodeName.compareTo(Messages.getText("PE1_PercentPattn")) == 0)
            key = pdc.findData(name, PairedDataType.PERCENT_PATTERN);

        else if (nodeName.compareTo(Messages.getText("PE1_ParameterPattn")) == 0)
            key = pdc.findData(name, PairedDataType.PARAMETER_VALUE_PATTERN);
        else if (nodeName.compareTo(Messages.getText("PE1_ParameterPattn")) == 0)
            key = pdc.findData(name, PairedDataType.PARAMETER_VALUE_PATTERN);
        else if (nodeName.compareTo(Messages.getText("PE1_StoragePattern")) == 0)
            key = pdc.findData(name, PairedDataType.STORAGE_PATTERN);
        else if (nodeName.compareTo(Messages.getText("PE1_ElevationPattern")) == 0)
            key = pdc.findData(name, PairedDataType.ELEVATION_PATTERN);
        else if (nodeName.compareTo(Messages.getText("PE1_DailyElevationPattern")) == 0)
            key = pdc.findData(name, PairedDataType.DAILY_ELEVATION_PATTERN);
        else if (nodeName.compareTo(Messages.getText("PE1_Probability")) == 0)
            key = pdc.findData(name, PairedDataType.PROBABILITY_DISTRIBUTION);
        else if (nodeName.compareTo(Messages.getText("PE1_ParameterValue")) == 0)
            key = pdc.findData(name, PairedDataType.PARAMETER_VALUE);
        else
            return;
        // If no paired-data tab is showing, closeProject2 runs. If one is already showing, only
        // removeReachTabs is called.
        if (tabbedPane.indexOfComponent(channelTabScroll) == -1) {
            closeProject2();
        } else
            removeReachTabs();
        // All three panels edit the same key within the same container.
        this.channelTab =
                new PairedDataPanel2(key, pdc);
        this.channelTabScroll = new JScrollPane(this.channelTab);
        this.channelTabScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("PD_NN"), IconStore.getIcon("EX_PairedData"), this.channelTabScroll, null);
        this.dataPanel = new PairedDataPanel(key, pdc);
        tabbedPane.addTab(Messages.getText("PDTE_TableTab"), null, this.dataPanel, null);
        this.oblaviaEditor = new PairedDataTablePanel(key, pdc);
        tabbedPane.addTab(Messages.getText("PDTE_GraphTab"), null, this.oblaviaEditor, null);
        int n = tabbedPane.indexOfComponent(this.channelTabScroll);
        tabbedPane.setSelectedIndex(n);
    }

    
    /**
     * Shows the grid tab, and a mapping tab if one applies, for the selected grid. The grid type
     * comes from the parent node's localized label. An unknown label returns without changing any
     * tab.
     */
    private void showGridNode(ProjectListTreeNode node)
    {
        String name = ((NodeData) node.getUserObject()).getElement().getName();
        NodeData parent_data = (NodeData) ((ProjectListTreeNode) node.getParent()).getUserObject();
        CropGrid crop_grid = null;
        String nodeName = parent_data.getElement().getName();

        if (nodeName.compareTo(Messages.getText("PE1_Grid_Precip")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.PRECIPITATION);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_Temp")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.TEMPERATURE);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_Radiation")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.RADIATION);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_Crops")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.CROP_COEFFICIENT);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_StorageCapacity")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.STORAGE_CAPACITY);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_PercRate")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.PERCOLATION_RATE);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_StorageCoef")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.STORAGE_COEFFICIENT);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_MoistureDef")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.MOISTURE_DEFICIT);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_Impervious")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.IMPERVIOUS_AREA);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_ScsCurve")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.SCS_CURVE_NUMBER);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_Elev")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.ELEVATION);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_Cold")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.COLD_CONTENT);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_ColdAti")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.COLD_CONTENT_ATI);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_MeltAti")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.MELT_RATE_ATI);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_LiquidWater")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.LIQUID_WATER_CONTENT);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_SnowWater")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.SNOW_WATER_EQUIVALENT);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_WaterContent")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.WATER_CONTENT);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_WaterPotential")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.WATER_POTENTIAL);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_AirPressure")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.AIR_PRESSURE);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_Windspeed")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.WIND_SPEED);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_Humidity")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.HUMIDITY);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_Energy")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.ENERGY);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_Albedo")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.ALBEDO);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_SnowDepth")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.SNOW_DEPTH);
        
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_FlowLength")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.FLOW_LENGTH);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_Slope")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.SLOPE);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_Aspect")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.ASPECT);
        
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_PrecipFreq")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.PRECIPITATION_FREQUENCY);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_PrecipNorm")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.PRECIPITATION_NORMAL);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_PrecipDuration")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.PRECIPITATION_STORM_DURATION);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_PrecipTimeToPeak")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.PRECIPITATION_STORM_TIME_TO_PEAK);
        else if (nodeName.compareTo(Messages.getText("PE1_Grid_Roughness")) == 0)
            crop_grid = DataStore.getGridData().findGrid(name, DataType.ROUGHNESS);
        else
            return;
        
        // If no grid tab is showing, closeProject2 runs. If one is already showing, only
        // removeGridTab is called.
        if (tabbedPane.indexOfComponent(bridgeScrollPane) == -1)
            closeProject2();
        else
            removeGridTab();
        addGridTab(crop_grid);
        int n = tabbedPane.indexOfComponent(this.bridgeScrollPane);
        tabbedPane.setSelectedIndex(n);
    }
    
    /**
     * Adds the grid tab and then the mapping tab for crop_grid. It also registers a listener that
     * rebuilds the mapping tab whenever the grid panel reports a new mapping.
     */
    private void addGridTab(CropGrid crop_grid)
    {
        this.bridgeEditor = new GridTabPanel(crop_grid);
        this.bridgeScrollPane = new JScrollPane(bridgeEditor);
        this.bridgeScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("Grid_NN"), IconStore.getIcon("EX_GridData"), this.bridgeScrollPane, null);
        
        // add mapping tab
        addGridMappingTab(crop_grid);
        
        // Only "MappingTab" events whose new value is a CropGrid rebuild the tab. The instanceof
        // test also rejects a null value.
        this.bridgeEditor.addMappingListener((PropertyChangeEvent e) -> {
            if( e.getPropertyName().equals("MappingTab") && e.getNewValue() instanceof CropGrid)
            {
                CropGrid cg = (CropGrid) e.getNewValue();
                this.addGridMappingTab(cg);
            }
        });
    }
    
    /**
     * Any earlier mapping tab is removed first, so a grid whose mapping has become NONE ends up
     * with no mapping tab.
     */
    private void addGridMappingTab(CropGrid cropGrid) {
        removeTabByTitle(Messages.getText("Grid_Mapping_Tab"));
        GridMapping gridMapping = cropGrid.getGridMapping();
        if( gridMapping == null || GridMappingType.NONE.equals( gridMapping.getMappingType() ) ) {
            // grid hat kein mapping also wird kein tab erstellt
        } else {
            // grid hat ein mapping also wird ein ValueMapperPanel erstellt
            gridMappingPanel = new ValueMapperPanel(gridMapping, cropGrid.getProperties());
            // The mapping tab is appended at the end, after the grid tab.
            tabbedPane.addTab(Messages.getText("Grid_Mapping_Tab"), gridMappingPanel);
        }
    }
    
    /**
     * Titles are compared with equals, so a match must be exact. The pane is revalidated and
     * repainted after each removal so the change shows at once.
     */
    private void removeTabByTitle(String tabTitle) {
        for(int i=0; i < tabbedPane.getTabCount(); i++) {
            if (tabbedPane.getTitleAt(i).equals(tabTitle)) {
                tabbedPane.remove(i);
                tabbedPane.revalidate();
                tabbedPane.repaint();
            }
        }
    }
    
    /**
     * Shows the terrain model whose name is the node's element name. The model is then made
     * current in DataStore.
     */
    private void showTerrainNode(ProjectListTreeNode node) {
        String name = ((NodeData) node.getUserObject()).getElement().getName();
        MathUtil terrainModel = DataStore.getMetStore().getTerrainModel(name);

        // If no terrain tab is showing, closeProject2 runs. If one is already showing, only
        // removeLakeTabs is called.
        if (tabbedPane.indexOfComponent(basinOutletScrollPane) == -1) {
            closeProject2();
        } else {
            removeLakeTabs();
        }

        this.basinOutletEditor =
                new TerrainPanel(terrainModel);
        this.basinOutletScrollPane = new JScrollPane(this.basinOutletEditor);
        this.basinOutletScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("Terrain_Model_NN"),
                IconStore.getIcon("EX_Terrain"),
                this.basinOutletScrollPane, null);
        int n = tabbedPane.indexOfComponent(this.basinOutletScrollPane);
        tabbedPane.setSelectedIndex(n);

        // The model is registered as current only after its tab has been added and selected. It is
        // tagged with this panel's class.
        DataStore.setCurrent(terrainModel, this.getClass());
    }

    /**
     * Opens the editor for the 2D connection whose name is the node's toString text, not its
     * element name.
     */
    private void showTwoDConnectionNode(ProjectListTreeNode node) {
        NodeData data = (NodeData) node.getUserObject();
        String name = data.toString();
        // the subbasin node sits three levels above the connection node
        ProjectListTreeNode twoD = (ProjectListTreeNode) node.getParent().getParent().getParent();

        // The element found under the subbasin node's name is cast to Subbasin, so that node must
        // name a subbasin in the acquired model.
        NodeData parent_data = (NodeData) twoD.getUserObject();
        BasinModel2 bm = getBasinProxy2().acquireModel();
        String nodeName = parent_data.getElement().getName();
        Subbasin subbasin = (Subbasin) bm.findElementByName(nodeName);
        // -1 appends the tab at the end, because addTwoDConnectionTab inserts only for positions
        // above 0.
        addTwoDConnectionTab(name, subbasin, bm, -1);
        // Only nodes of type TWO_D_CONNECTION select the tab. An index of -1 means the scroll pane
        // is not in the pane.
        if (data.getType().equals(NodeType.TWO_D_CONNECTION)) {
            int tab_index = tabbedPane.indexOfComponent(this.elementTabScroll);
            if (tab_index > -1)
                tabbedPane.setSelectedIndex(tab_index);
        }
    }

    /**
     * Adds an editor tab for the mesh boundary connection named name. Nothing is added unless the
     * subbasin uses a 2D diffusion wave transform with a mesh and a boundary with that name
     * exists.
     */
    private void addTwoDConnectionTab(String name, Subbasin subbasin, BasinModel2 bm, int insertPosition) {
        // The subbasin is updated before its transform method is read.
        subbasin.update();
        TransformMethod tm = subbasin.getTransformMethod();
        if (TransformMethod.TWO_D_DIFFUSION_WAVE.equals(tm)) {
            // The cast relies on 2D diffusion wave subbasins carrying a BasinParameters transform.
            MeshModel mesh = ((BasinParameters) subbasin.getTransform()).getMesh();
            if (mesh != null) {
                for (TwoDConnection connection : mesh.getBoundaryList()) {
                    // Names are compared ignoring case. The loop stops at the first match, so a
                    // later boundary with the same name never gets a tab.
                    if (connection.getName().equalsIgnoreCase(name)) {
                        this.elementTab = new TwoDConnectionEditor(mesh, connection, bm);
                        this.elementTabScroll = new JScrollPane(this.elementTab);
                        this.elementTabScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                        // A position of 0 or below appends the tab. A position of 1 puts it
                        // second, after the first tab.
                        if (insertPosition > 0) {
                            tabbedPane.insertTab(connection.getName(), null, this.elementTabScroll, null, insertPosition);
                        } else {
                            tabbedPane.addTab(connection.getName(), null, this.elementTabScroll, null);
                        }
                        break;
                    }
                }
            }
        }
    }

}
