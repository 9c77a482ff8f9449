package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.model.data.DataStore;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataType;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataSetCollection;
import hms.model.data.grid.DataType;
import hms.model.project.ProjectEntry;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.NoSuchElementException;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Split pane holding the project tree, which also handles action, mouse, change and tree-selection
 * events for that tree.
 */
public class ExplorerPanel extends JSplitPane implements  ActionListener,  MouseListener, ChangeListener,
		TreeSelectionListener
{
	
	protected ProjectTree projectTree;	
	private JScrollPane treeScrollPane;
	private JScrollPane canopyScroll;
	
	/**
	 * Method for populating project tree with node types that children are sorted by.
	 * @param rootNode The node to add the children to.
	 */
	private void populateNodes(ProjectListTreeNode rootNode)
	{
		// All inserts below go through this model rather than onto the nodes directly, so the same
		// model instance must be used for every category.
		ProjectTreeModel model = (ProjectTreeModel) getProjectTree().getModel();
		
		// Add Basins, only if the basin name list is not empty.
		if ((getProject().getBasinNameList()).size() > 0)
		{
			// A fresh entry carries only the localized display name for the header; the node type,
			// not the entry, identifies the category.
			ProjectEntry entry = new ProjectEntry();
			entry.setName(Messages.getText("PE1_Basin"));	
			ProjectListTreeNode basins = new ProjectListTreeNode(new NodeData(NodeType.BASIN_MANAGER, entry));
			// Inserting at rootNode.getChildCount() always appends, so the order of the blocks in
			// this method is the order the categories appear under the root. For example, with
			// only basins and terrain present, basins land at index 0 and terrain at index 1.
			model.insertNodeInto(basins, rootNode, rootNode.getChildCount());
			// The header is inserted into the model before ProjectTreeBuilder fills it, so the
			// builder attaches its children under a node that already sits in the tree.
			ProjectTreeBuilder.addBasinNodes(getProjectTree(), basins);		    
		}
		
		// Add Met Models, only if the met model name list is not empty.
		if ((getProject().getMetNameList()).size() > 0)
		{
			ProjectEntry entry = new ProjectEntry();
			entry.setName(Messages.getText("PE1_Met"));	
			ProjectListTreeNode met = new ProjectListTreeNode(new NodeData(NodeType.MET_MANAGER, entry));
			model.insertNodeInto(met, rootNode, rootNode.getChildCount());
			ProjectTreeBuilder.addMetNodes(getProjectTree(), met);
		}
		// Add Control, only if the control list is not empty.
		if ((getProject().controlList()).size() > 0)
		{
			ProjectEntry entry = new ProjectEntry();
			entry.setName(Messages.getText("PE1_Control"));	
			// The header here is typed CONTROL_MANAGER even though the local is named met, and it
			// is filled by addControlNodes.
			ProjectListTreeNode met = new ProjectListTreeNode(new NodeData(NodeType.CONTROL_MANAGER, entry));
			model.insertNodeInto(met, rootNode, rootNode.getChildCount());
			ProjectTreeBuilder.addControlNodes(getProjectTree(), met);
		}
		
		 // Check if there are any time series data gages defined.		
    	if ((DataStore.getTimeSeriesData().getCount()) > 0) {	    		      
		  ProjectEntry projectEntry = new ProjectEntry();
		  projectEntry.setName(Messages.getText("PE1_TS"));   
		  ProjectListTreeNode tsRoot = new ProjectListTreeNode( new NodeData( NodeType.TIME_SERIES, projectEntry) );
        	model.insertNodeInto(tsRoot, rootNode, rootNode.getChildCount());
		  
		  ProjectListTreeNode node = null;
		  
		  DataSource2 ds = DataStore.getTimeSeriesData();

		  // Each call pairs one GageType with one NodeType and one label key. Keep the three in
		  // step when adding a type, and the order of the calls is the order of the subgroups
		  // under tsRoot.
		  ProjectTreeBuilder.addElementNodes( ds.getSeriesFor( GageType.PRECIP_GAGE ), GageType.PRECIP_GAGE, 
				  	NodeType.TS_PRECIP_GAGE, Messages.getText("PE1_Precip"), getProjectTree(), tsRoot);
        	ProjectTreeBuilder.addElementNodes( ds.getSeriesFor( GageType.FLOW_GAGE ), GageType.FLOW_GAGE, 
        			NodeType.TS_DISCHARGE_GAGE, Messages.getText("PE1_Discharge"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addElementNodes( ds.getSeriesFor( GageType.STAGE_GAGE ), GageType.STAGE_GAGE,
        			NodeType.TS_STAGE_GAGE, Messages.getText("PE1_Stage"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addElementNodes( ds.getSeriesFor( GageType.TEMPERATURE_GAGE ), 
        			GageType.TEMPERATURE_GAGE, NodeType.TS_TEMPERATURE_GAGE, Messages.getText("PE1_Temp"), getProjectTree(), tsRoot  );
        	// RADIATION gage data is shown under the TS_SOLAR_GAGE node type; code that dispatches
        	// on node type must use that value, not one named after radiation.
        	ProjectTreeBuilder.addElementNodes( ds.getSeriesFor( GageType.RADIATION ), 
        			GageType.RADIATION, NodeType.TS_SOLAR_GAGE, Messages.getText("PE1_Radiation"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addElementNodes( ds.getSeriesFor( GageType.WINDSPEED ), 
        			GageType.WINDSPEED, NodeType.TS_WINDSPEED_GAGE, Messages.getText("PE1_Wind"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addElementNodes( ds.getSeriesFor( GageType.AIR_PRESSURE ), 
        			GageType.AIR_PRESSURE, NodeType.TS_AIR_PRESSURE_GAGE, Messages.getText("PE1_AirPressure"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addElementNodes( ds.getSeriesFor( GageType.HUMIDITY ), 
        			GageType.HUMIDITY, NodeType.TS_HUMIDITY_GAGE, Messages.getText("PE1_Humidity"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addElementNodes( ds.getSeriesFor( GageType.ALTITUDE ), 
        			GageType.ALTITUDE, NodeType.TS_ALTITUDE_GAGE, Messages.getText("PE1_Altitude"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addElementNodes( ds.getSeriesFor( GageType.CROP_COEFFICIENT ), 
        			GageType.CROP_COEFFICIENT, NodeType.TS_CROP_GAGE, Messages.getText("PE1_Crop"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addElementNodes( ds.getSeriesFor( GageType.SWE_GAGE ), 
        			GageType.SWE_GAGE, NodeType.TS_SWE_GAGE, Messages.getText("PE1_Swe"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addElementNodes( ds.getSeriesFor( GageType.SEDIMENT_LOAD ), 
        			GageType.SEDIMENT_LOAD, NodeType.TS_SEDIMENT_GAGE, Messages.getText("PE1_Sediment"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addElementNodes( ds.getSeriesFor( GageType.CONCENTRATION ), 
        			GageType.CONCENTRATION, NodeType.TS_CONCENTRATION_GAGE, Messages.getText("PE1_Concentration"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addElementNodes( ds.getSeriesFor( GageType.PERCENT ), 
        			GageType.PERCENT, NodeType.TS_PERCENT_GAGE, Messages.getText("PE1_Percent"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addElementNodes( ds.getSeriesFor( GageType.ET_GAGE ), 
        			GageType.ET_GAGE, NodeType.TS_ET_GAGE, Messages.getText("PE1_Evapotrans"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addElementNodes(ds.getSeriesFor(GageType.SUNSHINE_HOURS), 
        			GageType.SUNSHINE_HOURS, NodeType.TS_SUNSHINE_GAGE, Messages.getText("PE1_Sunshine"), getProjectTree(), tsRoot);
    	}  

		// Check if there are any paired data elements defined.
		if ((DataStore.getPairedData().getCount()) > 0) {	    		      
		  ProjectEntry projectEntry = new ProjectEntry();
		  projectEntry.setName(Messages.getText("PE1_PD"));  
		  ProjectListTreeNode tsRoot = new ProjectListTreeNode( new NodeData( NodeType.PAIRED_DATA, projectEntry) );
        	model.insertNodeInto(tsRoot, rootNode, rootNode.getChildCount());
		  
		  ProjectListTreeNode node = null;
		  
		  PairedDataContainer2 pc = DataStore.getPairedData();

		  // As with the gages, each PairedDataType is tied to its own NodeType and label key, and
		  // the call order fixes the subgroup order under the paired-data header.
		  ProjectTreeBuilder.addElementNodes( pc.getDataOfType( PairedDataType.STORAGE_OUTFLOW_TABLE ), 
				  	PairedDataType.STORAGE_OUTFLOW_TABLE, NodeType.SD_FUNCTION, Messages.getText("PE1_StorDis"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addElementNodes( pc.getDataOfType( PairedDataType.ELEVATION_STORAGE_TABLE ), 
        			PairedDataType.ELEVATION_STORAGE_TABLE, NodeType.ES_FUNCTION, Messages.getText("PE1_ElevStor"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addElementNodes( pc.getDataOfType( PairedDataType.ELEVATION_AREA_TABLE ), 
        			PairedDataType.ELEVATION_AREA_TABLE, NodeType.EA_FUNCTION, Messages.getText("PE1_ElevArea"), getProjectTree(), tsRoot );
        	// STAGE_FLOW_TABLE entries are shown with the ED_FUNCTION node type and the
        	// PE1_ElevDis label.
        	ProjectTreeBuilder.addElementNodes( pc.getDataOfType( PairedDataType.STAGE_FLOW_TABLE ), 
        			PairedDataType.STAGE_FLOW_TABLE, NodeType.ED_FUNCTION, Messages.getText("PE1_ElevDis"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addElementNodes( pc.getDataOfType( PairedDataType.UHG_TABLE ), 
        			PairedDataType.UHG_TABLE, NodeType.UH_CURVES, Messages.getText("PE1_Hydrographs"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addElementNodes( pc.getDataOfType( PairedDataType.PERCENT_TABLE ), 
        			PairedDataType.PERCENT_TABLE, NodeType.SG_CURVES, Messages.getText("PE1_PercentGraph"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addElementNodes( pc.getDataOfType( PairedDataType.DISTANCE_ELEVATION_TABLE ), 
        			PairedDataType.DISTANCE_ELEVATION_TABLE, NodeType.CROSS_SECTIONS, Messages.getText("PE1_Xsect"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addElementNodes( pc.getDataOfType( PairedDataType.INFLOW_LAG_TABLE ), 
        			PairedDataType.INFLOW_LAG_TABLE, NodeType.INFLOW_LAG_FUNCTION, Messages.getText("PE1_InflowLag"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addElementNodes( pc.getDataOfType( PairedDataType.OUTFLOW_K_TABLE ), 
        			PairedDataType.OUTFLOW_K_TABLE, NodeType.OUTFLOW_K_FUNCTION, Messages.getText("PE1_OutflowK"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addElementNodes( pc.getDataOfType( PairedDataType.INFLOW_DIVERSION_TABLE ), 
        			PairedDataType.INFLOW_DIVERSION_TABLE, NodeType.ID_FUNCTION, Messages.getText("PE1_InfDiv"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addElementNodes( pc.getDataOfType( PairedDataType.ELEVATION_WIDTH_TABLE ), 
        			PairedDataType.ELEVATION_WIDTH_TABLE, NodeType.EW_FUNCTION, Messages.getText("PE1_ElevWidth"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addElementNodes( pc.getDataOfType( PairedDataType.ELEVATION_PERIMETER_TABLE ), 
        			PairedDataType.ELEVATION_PERIMETER_TABLE, NodeType.EWP_FUNCTION, Messages.getText("PE1_ElevPerimeter"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addElementNodes( pc.getDataOfType( PairedDataType.DIAMETER_PERCENT_TABLE ), 
        			PairedDataType.DIAMETER_PERCENT_TABLE, NodeType.DP_FUNCTION, Messages.getText("PE1_DiamPercent"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addElementNodes( pc.getDataOfType( PairedDataType.AREA_REDUCTION_FACTOR ), 
        			PairedDataType.AREA_REDUCTION_FACTOR, NodeType.AR_FUNCTION, Messages.getText("PE1_AreaReduce"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addElementNodes( pc.getDataOfType( PairedDataType.DURATION_PRECIP ), 
        			PairedDataType.DURATION_PRECIP, NodeType.DURP_FUNCTION, Messages.getText("PE1_DurationPrecip"), getProjectTree(), tsRoot );
        	ProjectTreeBuilder.addElementNodes( pc.getDataOfType( PairedDataType.ATI_MELTRATE ), 
        			PairedDataType.ATI_MELTRATE, NodeType.ATI_MELTRATE, Messages.getText("PE1_AtiMelt"), getProjectTree(), tsRoot );
			ProjectTreeBuilder.addElementNodes( pc.getDataOfType( PairedDataType.ATI_COLDRATE ), 
					PairedDataType.ATI_COLDRATE, NodeType.ATI_COLDRATE, 	Messages.getText("PE1_AtiCold"), getProjectTree(), tsRoot );
			ProjectTreeBuilder.addElementNodes( pc.getDataOfType( PairedDataType.PERCENT_PATTERN ), 
					PairedDataType.PERCENT_PATTERN, NodeType.PERCENT_PATTERN, Messages.getText("PE1_PercentPattn"), getProjectTree(), tsRoot );
			ProjectTreeBuilder.addElementNodes( pc.getDataOfType( PairedDataType.PARAMETER_VALUE_PATTERN ), 
					PairedDataType.PARAMETER_VALUE_PATTERN, NodeType.PARAMETER_VALUE_PATTERN, Messages.getText("PE1_ParameterPattn"),
					getProjectTree(), tsRoot );
			ProjectTreeBuilder.addElementNodes( pc.getDataOfType( PairedDataType.STORAGE_PATTERN ), 
					PairedDataType.STORAGE_PATTERN, NodeType.STORAGE_PATTERN, Messages.getText("PE1_StoragePattern"), getProjectTree(), tsRoot );
			ProjectTreeBuilder.addElementNodes( pc.getDataOfType( PairedDataType.ELEVATION_PATTERN ), 
					PairedDataType.ELEVATION_PATTERN, NodeType.ELEVATION_PATTERN, Messages.getText("PE1_ElevationPattern"), getProjectTree(), tsRoot );
			ProjectTreeBuilder.addElementNodes( pc.getDataOfType( PairedDataType.DAILY_ELEVATION_PATTERN ), 
					PairedDataType.DAILY_ELEVATION_PATTERN, NodeType.DAILY_ELEVATION_PATTERN, Messages.getText("PE1_DailyElevationPattern"), getProjectTree(), tsRoot );
			ProjectTreeBuilder.addElementNodes( pc.getDataOfType( PairedDataType.PROBABILITY_DISTRIBUTION ), 
					PairedDataType.PROBABILITY_DISTRIBUTION, NodeType.PROBABILITY_DISTRIBUTION, Messages.getText("PE1_Probability"), getProjectTree(), tsRoot );
			// PARAMETER_VALUE entries use the PARAMETER_VALUE_SAMPLE node type, not a node type of
			// the same name.
			ProjectTreeBuilder.addElementNodes( pc.getDataOfType( PairedDataType.PARAMETER_VALUE ), 
					PairedDataType.PARAMETER_VALUE, NodeType.PARAMETER_VALUE_SAMPLE, Messages.getText("PE1_ParameterValue"), getProjectTree(), tsRoot );
    	}   	
		
		// Check if there are any grids.		
    	if ((DataStore.getGridData().getCount()) > 0) 
		{	    		      
		  ProjectEntry projectEntry = new ProjectEntry();
		  projectEntry.setName(Messages.getText("PE1_GRID"));
		  ProjectListTreeNode unsortedGridsRoot = new ProjectListTreeNode(
			  new NodeData(NodeType.GRID_DATA, projectEntry));
        	model.insertNodeInto( unsortedGridsRoot, rootNode, rootNode.getChildCount());
		  		
		  ProjectListTreeNode dataGridRoot = null;
		  
		  DataSetCollection grids = DataStore.getGridData();

		  // Each DataType maps to its own grid NodeType and label key, and the call order is the
		  // order of the grid subgroups under the header.
		  ProjectTreeBuilder.addElementNodes(grids.getGridsOfType(DataType.PRECIPITATION),
				  DataType.PRECIPITATION, NodeType.PRECIP_GRIDSETS, Messages.getText("PE1_Grid_Precip"), 
				  getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addElementNodes(grids.getGridsOfType(DataType.TEMPERATURE),
        			DataType.TEMPERATURE, NodeType.TEMP_GRIDSETS, Messages.getText("PE1_Grid_Temp"), 
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addElementNodes(grids.getGridsOfType(DataType.RADIATION),
        			DataType.RADIATION, NodeType.RADIATION_GRIDSETS, Messages.getText("PE1_Grid_Radiation"),
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addElementNodes(grids.getGridsOfType(DataType.CROP_COEFFICIENT),
        			DataType.CROP_COEFFICIENT, NodeType.CROP_GRIDSETS, Messages.getText("PE1_Grid_Crops"),
        					getProjectTree(), unsortedGridsRoot);        	
        	ProjectTreeBuilder.addElementNodes(grids.getGridsOfType(DataType.STORAGE_CAPACITY),
        			DataType.STORAGE_CAPACITY, NodeType.SC_GRIDS, Messages.getText("PE1_Grid_StorageCapacity"),
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addElementNodes(grids.getGridsOfType(DataType.PERCOLATION_RATE),
        			DataType.PERCOLATION_RATE, NodeType.PR_GRIDS, Messages.getText("PE1_Grid_PercRate"),
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addElementNodes(grids.getGridsOfType(DataType.STORAGE_COEFFICIENT),
        			DataType.STORAGE_COEFFICIENT, NodeType.STORE_GRIDS, Messages.getText("PE1_Grid_StorageCoef"),
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addElementNodes(grids.getGridsOfType(DataType.MOISTURE_DEFICIT),
        			DataType.MOISTURE_DEFICIT, NodeType.MOISTURE_DEFICIT_GRIDS, Messages.getText("PE1_Grid_MoistureDef"),
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addElementNodes(grids.getGridsOfType(DataType.IMPERVIOUS_AREA),
        			DataType.IMPERVIOUS_AREA, NodeType.IMP_AREA_GRIDS, Messages.getText("PE1_Grid_Impervious"),
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addElementNodes(grids.getGridsOfType(DataType.SCS_CURVE_NUMBER),
        			DataType.SCS_CURVE_NUMBER, NodeType.SCSCURVE_GRIDS, Messages.getText("PE1_Grid_ScsCurve"),
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addElementNodes(grids.getGridsOfType(DataType.ELEVATION),
        			DataType.ELEVATION, NodeType.ELEV_GRIDS, Messages.getText("PE1_Grid_Elev"),
        					getProjectTree(), unsortedGridsRoot);				
        	ProjectTreeBuilder.addElementNodes(grids.getGridsOfType(DataType.COLD_CONTENT),
        			DataType.COLD_CONTENT, NodeType.COLDCONTENT_GRIDS, Messages.getText("PE1_Grid_Cold"),
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addElementNodes(grids.getGridsOfType(DataType.COLD_CONTENT_ATI),
        			DataType.COLD_CONTENT_ATI, NodeType.COLDATI_GRIDS, Messages.getText("PE1_Grid_ColdAti"),
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addElementNodes(grids.getGridsOfType(DataType.MELT_RATE_ATI),
        			DataType.MELT_RATE_ATI, NodeType.MELTATI_GRIDS, Messages.getText("PE1_Grid_MeltAti"),
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addElementNodes(grids.getGridsOfType(DataType.LIQUID_WATER_CONTENT),
        			DataType.LIQUID_WATER_CONTENT, NodeType.LWE_GRIDS, Messages.getText("PE1_Grid_LiquidWater"),
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addElementNodes(grids.getGridsOfType(DataType.SNOW_WATER_EQUIVALENT),
        			DataType.SNOW_WATER_EQUIVALENT, NodeType.SWE_GRIDS, Messages.getText("PE1_Grid_SnowWater"), 
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addElementNodes(grids.getGridsOfType(DataType.WATER_CONTENT),
        			DataType.WATER_CONTENT, NodeType.WATER_CONTENT_GRIDS, Messages.getText("PE1_Grid_WaterContent"), 
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addElementNodes(grids.getGridsOfType(DataType.WATER_POTENTIAL),
        			DataType.WATER_POTENTIAL, NodeType.WATER_POTENTIAL_GRIDS, Messages.getText("PE1_Grid_WaterPotential"), 
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addElementNodes(grids.getGridsOfType(DataType.AIR_PRESSURE),
        			DataType.AIR_PRESSURE, NodeType.AIR_PRESSURE_GRIDSETS, Messages.getText("PE1_Grid_AirPressure"),
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addElementNodes(grids.getGridsOfType(DataType.HUMIDITY),
        			DataType.HUMIDITY, NodeType.HUMIDITY_GRIDSETS, Messages.getText("PE1_Grid_Humidity"), 
        					getProjectTree(), unsortedGridsRoot); 
        	ProjectTreeBuilder.addElementNodes(grids.getGridsOfType(DataType.WIND_SPEED),
        			DataType.WIND_SPEED, NodeType.WINDSPEED_GRIDSETS, Messages.getText("PE1_Grid_Windspeed"),
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addElementNodes(grids.getGridsOfType(DataType.ENERGY),
        			DataType.ENERGY, NodeType.ENERGY_GRIDS, Messages.getText("PE1_Grid_Energy"), 
        					getProjectTree(), unsortedGridsRoot); 
        	ProjectTreeBuilder.addElementNodes(grids.getGridsOfType(DataType.ALBEDO),
        			DataType.ALBEDO, NodeType.ALBEDO_GRIDS, Messages.getText("PE1_Grid_Albedo"), 
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addElementNodes(grids.getGridsOfType(DataType.SNOW_DEPTH),
        			DataType.SNOW_DEPTH, NodeType.SNOW_DEPTH_GRIDS, Messages.getText("PE1_Grid_SnowDepth"),
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addElementNodes(grids.getGridsOfType(DataType.FLOW_LENGTH),
        			DataType.FLOW_LENGTH, NodeType.FLOW_LENGTH_GRIDS, Messages.getText("PE1_Grid_FlowLength"),
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addElementNodes(grids.getGridsOfType(DataType.SLOPE),
        			DataType.SLOPE, NodeType.SLOPE_GRIDS, Messages.getText("PE1_Grid_Slope"),
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addElementNodes(grids.getGridsOfType(DataType.ASPECT),
        			DataType.ASPECT, NodeType.ASPECT_GRIDS, Messages.getText("PE1_Grid_Aspect"),
        					getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addElementNodes(grids.getGridsOfType(DataType.PRECIPITATION_FREQUENCY),
        	        DataType.PRECIPITATION_FREQUENCY, NodeType.PRECIPITATION_FREQUENCY_GRIDS, Messages.getText("PE1_Grid_PrecipFreq"),
        	                getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addElementNodes(grids.getGridsOfType(DataType.PRECIPITATION_NORMAL),
        	        DataType.PRECIPITATION_NORMAL, NodeType.PRECIPITATION_NORMAL_GRIDS, Messages.getText("PE1_Grid_PrecipNorm"),
        	                getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addElementNodes(grids.getGridsOfType(DataType.PRECIPITATION_STORM_DURATION),
        	        DataType.PRECIPITATION_STORM_DURATION, NodeType.PRECIPITATION_STORM_DURATION_GRIDS, Messages.getText("PE1_Grid_PrecipDuration"),
        	                getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addElementNodes(grids.getGridsOfType(DataType.PRECIPITATION_STORM_TIME_TO_PEAK),
        	        DataType.PRECIPITATION_STORM_TIME_TO_PEAK, NodeType.PRECIPITATION_STORM_TIME_TO_PEAK_GRIDS, Messages.getText("PE1_Grid_PrecipTimeToPeak"),
        	                getProjectTree(), unsortedGridsRoot);
        	ProjectTreeBuilder.addElementNodes(grids.getGridsOfType(DataType.ROUGHNESS),
                    DataType.ROUGHNESS, NodeType.ROUGHNESS_GRIDS, Messages.getText("PE1_Grid_Roughness"),
                            getProjectTree(), unsortedGridsRoot);
    	}  
    	
    	// Add Terrain. If the Terrain Count is empty, then don't add Terrain.
		if ((DataStore.getTerrainData().getCount()) > 0)
		{
			ProjectEntry entry = new ProjectEntry();
			entry.setName(Messages.getText("PE1_Terrain"));	
			ProjectListTreeNode met = new ProjectListTreeNode(new NodeData(NodeType.TERRAIN_MANAGER, entry));
			model.insertNodeInto(met, rootNode, rootNode.getChildCount());
			// The builder fills the terrain header only after that header has been inserted under
			// rootNode.
			ProjectTreeBuilder.addTerrainNodes(getProjectTree(), met);
		}
    	
    	// Each category block above adds a child only when its collection is nonempty. In an empty
    	// project the root therefore has no children, getFirstChild throws NoSuchElementException,
    	// and the empty catch leaves the tree unscrolled instead of failing the whole population.
    	try
    	{
    		// Scroll so that the first child node is visible.
    		ProjectListTreeNode defaultNode = (ProjectListTreeNode) rootNode.getFirstChild();
    		// The path from the root to the first header is made visible, so the first populated
    		// category shows at the top of the scroll pane.
    		getProjectTree().scrollPathToVisible(new TreePath(defaultNode.getPath()));
    	}
    	catch (NoSuchElementException e)
    	{}
	}
	
}
