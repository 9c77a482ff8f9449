/*
 * Adds a grid entry to the project explorer tree under a folder for its data type, creating any
 * missing folders first. The top-level grid folder is found by its localized label and inserted
 * under the root when absent. The per-type folder is then looked up with findGridNode, using a
 * label key chosen from the data type, and is created under the grid folder with a matching node
 * type when it is not found. The new grid node is placed among its siblings in collator order, and
 * the root row is expanded when the tree was empty before the call. Folders are matched by display
 * text, so a folder's lookup key must equal the key used when it is created.
 */
package hms.gui.explorer;

import hms.NodeData;
import hms.NodeType;
import hms.Strings;
import hms.model.data.DataUtil;
import hms.model.data.grid.DataType;
import hms.model.project.ProjectEntry;

/**
 * Carries one grid's name and data type into run, which edits the project tree's model in place.
 */
public class AddGridTask extends ExplorerTask
{
    /**
     * Display name of the grid; it becomes the new node's entry name and decides its sorted
     * position among its siblings.
     */
    private String name;
    /**
     * Picks which per-type folder receives the grid, and is stored as the value of the new grid
     * entry.
     */
    private DataType dataType;
    
    /**
     * Only stores the arguments; nothing touches the tree until run is called.
     */
    public AddGridTask(String nameIn, DataType dataTypeIn)
    {
        this.name = nameIn;
        this.dataType = dataTypeIn;
    }
    
    @Override
    public void run()
    {
        // Every node in this method is inserted through this model, so it must be the model behind
        // the tree that findNode and findGridNode search.
        ProjectTreeModel model = (ProjectTreeModel)getProjectTree().getModel();
        // Initial value only; each use below follows an assignment: first for the grid folder,
        // then the type folder, then the grid itself.
        int insertIndex = -1;
        
        // Stays null until a per-type folder is found or created; a data type that matches none of
        // the branches below leaves it null.
        ProjectListTreeNode parentNode = null;
        
        // The folder is found by its localized display text, not by node type, so Strings.getText
        // must give the same label here as when the folder was created below.
        ProjectListTreeNode grids = getProjectTree().findNode(Strings.getText("PE1_GRID"));
        // Set only when this call gives the root its first child, so that the root row is expanded
        // once at the end.
        boolean firstAdded = false;
        // The top-level grid folder is missing, so it is built before any per-type folder can be
        // attached to it.
        if ( grids == null )
        {
            ProjectListTreeNode root = (ProjectListTreeNode)model.getRoot();
            if ( root.getChildCount() == 0 )
            {
                // we will need to expand the root node since this is
                // the first item added.
                firstAdded = true;
            }
            
            ProjectEntry entry = new ProjectEntry();
            entry.setName(Strings.getText("PE1_GRID"));
            // The top-level folder is tagged NodeType.UNDEFINED; it is found again by its label,
            // not by this type.
            NodeData nodeData = new NodeData(NodeType.UNDEFINED,entry);
            
            ProjectListTreeNode newNode = new ProjectListTreeNode(nodeData);
            // The index comes from the project tree and is based on the folder name, so the grid
            // folder goes where indexUnderRoot places it among the root's children rather than at
            // the end.
            insertIndex = getProjectTree().indexUnderRoot(entry.getName());
            model.insertNodeInto(newNode,root,insertIndex);
        }
        
        // Searched again so that grids refers to the folder just inserted when it was missing; the
        // creation step below inserts type folders into this reference.
        grids = getProjectTree().findNode(Strings.getText("PE1_GRID"));
        // First pass: map the data type to its folder label key and search the existing tree. For
        // example, DataType.TEMPERATURE uses key PE1_Grid_Temp, so a second temperature grid finds
        // the folder made for the first one and no second folder is created.
        if ( dataType.equals(DataType.PRECIPITATION) )
        {
            // Each key in this chain is paired with one in the creation chain below; the lookups
            // are given only the label, never a node type.
            parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_Precip"));
        }
        else if ( dataType.equals(DataType.TEMPERATURE) )
        {
            parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_Temp"));
        }
        else if ( dataType.equals(DataType.RADIATION) )
        {
            parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_Radiation"));
        }
        else if ( dataType.equals(DataType.CROP_COEFFICIENT) )
        {
            parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_Crops"));
        }
        else if ( dataType.equals(DataType.STORAGE_CAPACITY) )
        {
            // Storage capacity and storage coefficient have separate label keys here, so they are
            // searched for as separate folders.
            parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_StorageCapacity"));
        }
        else if ( dataType.equals(DataType.PERCOLATION_RATE) )
        {
            parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_PercRate"));
        }
        else if ( dataType.equals(DataType.STORAGE_COEFFICIENT) )
        {
            parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_StorageCoef"));
        }
        else if ( dataType.equals(DataType.MOISTURE_DEFICIT) )
        {
            parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_MoistureDef"));
        }
        else if ( dataType.equals(DataType.IMPERVIOUS_AREA) )
        {
            parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_Impervious"));
        }
        else if ( dataType.equals(DataType.SCS_CURVE_NUMBER) )
        {
            parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_ScsCurve"));
        }
        else if ( dataType.equals(DataType.ELEVATION) )
        {
            // Elevation, flow length, slope and aspect grids are each searched under their own
            // label key, so each type gets its own folder.
            parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_Elev"));
        }
        else if ( dataType.equals(DataType.COLD_CONTENT) )
        {
            // Cold content and the ATI variants have distinct keys, so each is found as its own
            // folder.
            parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_Cold"));
        }
        else if ( dataType.equals(DataType.COLD_CONTENT_ATI) )
        {
            parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_ColdAti"));
        }
        else if ( dataType.equals(DataType.MELT_RATE_ATI) )
        {
            parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_MeltAti"));
        }
        else if ( dataType.equals(DataType.LIQUID_WATER_CONTENT) )
        {
            parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_LiquidWater"));
        }
        else if ( dataType.equals(DataType.SNOW_WATER_EQUIVALENT) )
        {
            parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_SnowWater"));
        }
        else if ( dataType.equals(DataType.WATER_CONTENT) )
        {
            parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_WaterContent"));
        }
        else if ( dataType.equals(DataType.WATER_POTENTIAL) )
        {
            parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_WaterPotential"));
        }
        else if ( dataType.equals(DataType.AIR_PRESSURE) )
        {
            parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_AirPressure"));
        }
        else if ( dataType.equals(DataType.HUMIDITY) )
        {
            parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_Humidity"));
        }
        else if ( dataType.equals(DataType.WIND_SPEED) )
        {
            parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_Windspeed"));
        }
        else if ( dataType.equals(DataType.ENERGY) )
        {
            parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_Energy"));
        }
        else if ( dataType.equals(DataType.ALBEDO) )
        {
            parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_Albedo"));
        }
        else if ( dataType.equals(DataType.SNOW_DEPTH) )
        {
            parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_SnowDepth"));
        }
        else if ( dataType.equals(DataType.FLOW_LENGTH) )
        {
            parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_FlowLength"));
        }
        else if ( dataType.equals(DataType.SLOPE) )
        {
            parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_Slope"));
        }
        else if ( dataType.equals(DataType.ASPECT) )
        {
            parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_Aspect"));
        }
        else if ( dataType.equals(DataType.PRECIPITATION_FREQUENCY) )
        {
            // The precipitation frequency, normal, storm duration and time-to-peak types each use
            // their own key, separate from plain precipitation, so each has a folder of its own.
            parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_PrecipFreq"));
        }
        else if ( dataType.equals(DataType.PRECIPITATION_NORMAL) )
        {
            parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_PrecipNorm"));
        }
        else if ( dataType.equals(DataType.PRECIPITATION_STORM_DURATION))
        {
            parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_PrecipDuration"));
        }
        else if ( dataType.equals(DataType.PRECIPITATION_STORM_TIME_TO_PEAK) )
        {
            parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_PrecipTimeToPeak"));
        }
        else if ( dataType.equals(DataType.ROUGHNESS) )
        {
            // The chain has no final else, so a data type not listed here leaves parentNode null.
            parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_Roughness"));
        }
        
        // Second pass, run when no folder exists yet for this type: the folder is built with the
        // same label key as the lookup above and a node type tied to the data type, then inserted
        // under the grid folder.
        if ( parentNode == null )
        {
            // Entry for the new per-type folder; its name is set in the matching branch and then
            // sets its position under the grid folder.
            ProjectEntry gridset = new ProjectEntry();
            
            // Each branch must use the same key as the lookup chain above; with a different key,
            // the next grid of this type would miss this folder and another would be created.
            if ( dataType.equals(DataType.PRECIPITATION) )
            {
                gridset.setName(Strings.getText("PE1_Grid_Precip"));
                // The node type is fixed only here, when the folder is created; later lookups by
                // label do not check it.
                parentNode = new ProjectListTreeNode(new NodeData(NodeType.PRECIP_GRIDSETS,gridset));
            }
            else if ( dataType.equals(DataType.TEMPERATURE) )
            {
                gridset.setName(Strings.getText("PE1_Grid_Temp"));
                parentNode = new ProjectListTreeNode(new NodeData(NodeType.TEMP_GRIDSETS,gridset));
            }
            else if ( dataType.equals(DataType.RADIATION) )
            {
                gridset.setName(Strings.getText("PE1_Grid_Radiation"));
                parentNode = new ProjectListTreeNode(new NodeData(NodeType.RADIATION_GRIDSETS,gridset));
            }
            else if ( dataType.equals(DataType.CROP_COEFFICIENT) )
            {
                gridset.setName(Strings.getText("PE1_Grid_Crops"));
                parentNode = new ProjectListTreeNode(new NodeData(NodeType.CROP_GRIDSETS,gridset));
            }
            else if ( dataType.equals(DataType.STORAGE_CAPACITY) )
            {
                gridset.setName(Strings.getText("PE1_Grid_StorageCapacity"));
                parentNode = new ProjectListTreeNode(new NodeData(NodeType.SC_GRIDS,gridset));
            }
            else if ( dataType.equals(DataType.PERCOLATION_RATE) )
            {
                gridset.setName(Strings.getText("PE1_Grid_PercRate"));
                parentNode = new ProjectListTreeNode(new NodeData(NodeType.PR_GRIDS,gridset));
            }
            else if ( dataType.equals(DataType.STORAGE_COEFFICIENT))
            {
                gridset.setName(Strings.getText("PE1_Grid_StorageCoef"));
                parentNode = new ProjectListTreeNode(new NodeData(NodeType.SC_GRIDS,gridset));
            }
            else if ( dataType.equals(DataType.MOISTURE_DEFICIT))
            {
                gridset.setName(Strings.getText("PE1_Grid_MoistureDef"));
                parentNode = new ProjectListTreeNode(new NodeData(NodeType.MOISTURE_DEFICIT_GRIDS,gridset));
            }
            else if ( dataType.equals( DataType.IMPERVIOUS_AREA ) )
            {
                gridset.setName(Strings.getText("PE1_Grid_Impervious"));
                parentNode = new ProjectListTreeNode(new NodeData(NodeType.IMP_AREA_GRIDS,gridset));
            }
            else if ( dataType.equals( DataType.SCS_CURVE_NUMBER))
            {
                gridset.setName(Strings.getText("PE1_Grid_ScsCurve"));
                parentNode = new ProjectListTreeNode(new NodeData(NodeType.SCSCURVE_GRIDS,gridset));
            }
            else if ( dataType.equals(DataType.ELEVATION))
            {
                gridset.setName(Strings.getText("PE1_Grid_Elev"));
                parentNode = new ProjectListTreeNode(new NodeData(NodeType.ELEV_GRIDS,gridset));
            }
            else if ( dataType.equals(DataType.COLD_CONTENT))
            {
                gridset.setName(Strings.getText("PE1_Grid_Cold"));
                parentNode = new ProjectListTreeNode(new NodeData(NodeType.COLDCONTENT_GRIDS,gridset));
            }
            else if ( dataType.equals(DataType.COLD_CONTENT_ATI))
            {
                gridset.setName(Strings.getText("PE1_Grid_ColdAti"));
                parentNode = new ProjectListTreeNode(new NodeData(NodeType.COLDATI_GRIDS,gridset));
            }
            else if ( dataType.equals(DataType.MELT_RATE_ATI))
            {
                gridset.setName(Strings.getText("PE1_Grid_MeltAti"));
                parentNode = new ProjectListTreeNode(new NodeData(NodeType.MELTATI_GRIDS,gridset));
            }
            else if ( dataType.equals(DataType.LIQUID_WATER_CONTENT))
            {
                gridset.setName(Strings.getText("PE1_Grid_LiquidWater"));
                parentNode = new ProjectListTreeNode(new NodeData(NodeType.LWE_GRIDS,gridset));
            }
            else if ( dataType.equals(DataType.SNOW_WATER_EQUIVALENT))
            {
                gridset.setName(Strings.getText("PE1_Grid_SnowWater"));
                parentNode = new ProjectListTreeNode(new NodeData(NodeType.SWE_GRIDS,gridset));
            }
            else if ( dataType.equals(DataType.WATER_CONTENT))
            {
                gridset.setName(Strings.getText("PE1_Grid_WaterContent"));
                parentNode = new ProjectListTreeNode(new NodeData(NodeType.WATER_CONTENT_GRIDS,gridset));
            }
            else if ( dataType.equals(DataType.WATER_POTENTIAL))
            {
                gridset.setName(Strings.getText("PE1_Grid_WaterPotential"));
                parentNode = new ProjectListTreeNode(new NodeData(NodeType.WATER_POTENTIAL_GRIDS,gridset));
            }
            else if ( dataType.equals(DataType.AIR_PRESSURE))
            {
                gridset.setName(Strings.getText("PE1_Grid_AirPressure"));
                parentNode = new ProjectListTreeNode(new NodeData(NodeType.AIR_PRESSURE_GRIDSETS,gridset));
            }
            else if ( dataType.equals(DataType.HUMIDITY))
            {
                gridset.setName(Strings.getText("PE1_Grid_Humidity"));
                parentNode = new ProjectListTreeNode(new NodeData(NodeType.HUMIDITY_GRIDSETS,gridset));
            }
            else if ( dataType.equals(DataType.WIND_SPEED))
            {
                gridset.setName(Strings.getText("PE1_Grid_Windspeed"));
                parentNode = new ProjectListTreeNode(new NodeData(NodeType.WINDSPEED_GRIDSETS,gridset));
            }
            else if ( dataType.equals(DataType.ENERGY))
            {
                gridset.setName(Strings.getText("PE1_Grid_Energy"));
                parentNode = new ProjectListTreeNode(new NodeData(NodeType.ENERGY_GRIDS,gridset));
            }
            else if ( dataType.equals(DataType.ALBEDO))
            {
                gridset.setName(Strings.getText("PE1_Grid_Albedo"));
                parentNode = new ProjectListTreeNode(new NodeData(NodeType.ALBEDO_GRIDS,gridset));
            }
            else if ( dataType.equals(DataType.SNOW_DEPTH))
            {
                gridset.setName(Strings.getText("PE1_Grid_SnowDepth"));
                parentNode = new ProjectListTreeNode(new NodeData(NodeType.SNOW_DEPTH_GRIDS,gridset));
            }
            else if ( dataType.equals(DataType.FLOW_LENGTH))
            {
                gridset.setName(Strings.getText("PE1_Grid_FlowLength"));
                parentNode = new ProjectListTreeNode(new NodeData(NodeType.FLOW_LENGTH_GRIDS,gridset));
            }
            else if ( dataType.equals(DataType.SLOPE))
            {
                gridset.setName(Strings.getText("PE1_Grid_Slope"));
                parentNode = new ProjectListTreeNode(new NodeData(NodeType.SLOPE_GRIDS,gridset));
            }
            else if ( dataType.equals(DataType.ASPECT))
            {
                gridset.setName(Strings.getText("PE1_Grid_Aspect"));
                parentNode = new ProjectListTreeNode(new NodeData(NodeType.ASPECT_GRIDS,gridset));
            }
            else if ( dataType.equals(DataType.PRECIPITATION_FREQUENCY))
            {
                gridset.setName(Strings.getText("PE1_Grid_PrecipFreq"));
                // The precipitation frequency, normal, storm duration and time-to-peak folders get
                // their own node types, distinct from NodeType.PRECIP_GRIDSETS used for plain
                // precipitation.
                parentNode = new ProjectListTreeNode(new NodeData(NodeType.PRECIPITATION_FREQUENCY_GRIDS,gridset));
            }
            else if ( dataType.equals(DataType.PRECIPITATION_NORMAL))
            {
                gridset.setName(Strings.getText("PE1_Grid_PrecipNorm"));
                parentNode = new ProjectListTreeNode(new NodeData(NodeType.PRECIPITATION_NORMAL_GRIDS,gridset));
            }
            else if ( dataType.equals(DataType.PRECIPITATION_STORM_DURATION))
            {
                gridset.setName(Strings.getText("PE1_Grid_PrecipDuration"));
                parentNode = new ProjectListTreeNode(new NodeData(NodeType.PRECIPITATION_STORM_DURATION_GRIDS,gridset));
            }
            else if ( dataType.equals(DataType.PRECIPITATION_STORM_TIME_TO_PEAK) )
            {
                gridset.setName(Strings.getText("PE1_Grid_PrecipTimeToPeak"));
                parentNode = new ProjectListTreeNode(new NodeData(NodeType.PRECIPITATION_STORM_TIME_TO_PEAK_GRIDS,gridset));
            }
            else if ( dataType.equals(DataType.ROUGHNESS))
            {
                gridset.setName(Strings.getText("PE1_Grid_Roughness"));
                parentNode = new ProjectListTreeNode(new NodeData(NodeType.ROUGHNESS_GRIDS,gridset));
            }
                
            // The index comes from indexUnderGrids using the folder's name, so type folders are
            // kept in the order that method sets within the grid folder.
            insertIndex = getProjectTree().indexUnderGrids(gridset.getName());
            // grids was searched again after the top-level folder was created, so this attaches
            // the type folder to the folder now in the tree.
            model.insertNodeInto(parentNode,grids,insertIndex);
        }
        
        // Repeats the label lookup, using the same keys as the first pass, when parentNode is
        // still null after the creation step.
        if ( parentNode == null )
        {
            if ( dataType.equals(DataType.PRECIPITATION) )
            {
                parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_Precip"));
            }
            else if ( dataType.equals(DataType.TEMPERATURE) )
            {
                parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_Temp"));
            }
            else if ( dataType.equals(DataType.RADIATION) )
            {
                parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_Radiation"));
            }
            else if ( dataType.equals(DataType.CROP_COEFFICIENT) )
            {
                parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_Crops"));
            }
            else if ( dataType.equals(DataType.STORAGE_CAPACITY) )
            {
                parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_StorageCapacity"));
            }
            else if ( dataType.equals(DataType.PERCOLATION_RATE) )
            {
                parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_PercRate"));
            }
            else if ( dataType.equals(DataType.STORAGE_COEFFICIENT) )
            {
                parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_StorageCoef"));
            }
            else if ( dataType.equals(DataType.MOISTURE_DEFICIT ) )
            {
                parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_MoistureDef"));
            }
            else if ( dataType.equals(DataType.IMPERVIOUS_AREA) )
            {
                parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_Impervious"));
            }
            else if ( dataType.equals(DataType.SCS_CURVE_NUMBER) )
            {
                parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_ScsCurve"));
            }
            else if ( dataType.equals(DataType.ELEVATION))
            {
                parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_Elev"));
            }
            else if ( dataType.equals(DataType.COLD_CONTENT)) 
            {
                parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_Cold"));
            }
            else if ( dataType.equals(DataType.COLD_CONTENT_ATI)) 
            {
                parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_ColdAti"));
            }
            else if ( dataType.equals(DataType.MELT_RATE_ATI) )
            {
                parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_MeltAti"));
            }
            else if ( dataType.equals(DataType.LIQUID_WATER_CONTENT))
            {
                parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_LiquidWater"));
            }
            else if ( dataType.equals(DataType.SNOW_WATER_EQUIVALENT) )
            {
                parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_SnowWater"));
            }
            else if ( dataType.equals(DataType.WATER_CONTENT) )
            {
                parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_WaterContent"));
            }
            else if ( dataType.equals(DataType.WATER_POTENTIAL) )
            {
                parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_WaterPotential"));
            }
            else if ( dataType.equals(DataType.AIR_PRESSURE))
            {
                parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_AirPressure"));
            }
            else if ( dataType.equals(DataType.HUMIDITY))
            {
                parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_Humidity"));
            }
            else if ( dataType.equals(DataType.WIND_SPEED))
            {
                parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_Windspeed"));
            }
            else if ( dataType.equals(DataType.ENERGY))
            {
                parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_Energy"));
            }
            else if ( dataType.equals(DataType.ALBEDO))
            {
                parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_Albedo"));
            }
            else if ( dataType.equals(DataType.SNOW_DEPTH))
            {
                parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_SnowDepth"));
            }
            else if ( dataType.equals(DataType.FLOW_LENGTH))
            {
                parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_FlowLength"));
            }
            else if ( dataType.equals(DataType.SLOPE))
            {
                parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_Slope"));
            }
            else if ( dataType.equals(DataType.ASPECT))
            {
                parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_Aspect"));
            }
            else if ( dataType.equals(DataType.PRECIPITATION_FREQUENCY))
            {
                parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_PrecipFreq"));
            }
            else if ( dataType.equals(DataType.PRECIPITATION_NORMAL))
            {
                parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_PrecipNorm"));
            }
            else if ( dataType.equals(DataType.PRECIPITATION_STORM_DURATION))
            {
                parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_PrecipDuration"));
            }
            else if ( dataType.equals(DataType.PRECIPITATION_STORM_TIME_TO_PEAK) )
            {
                parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_PrecipTimeToPeak"));
            }
            else if ( dataType.equals(DataType.ROUGHNESS))
            {
                parentNode = getProjectTree().findGridNode(Strings.getText("PE1_Grid_Roughness"));
            }
        }
        
        // If no child sorts after the new name, the grid is appended; an empty folder gives index
        // 0.
        int count = parentNode.getChildCount();
        insertIndex = count;
        // Scans for the first sibling whose name collates after the new one. For example, with
        // siblings "A" and "C" and name "B": compare("B","A") is positive and compare("B","C") is
        // negative, so insertIndex becomes 1 and B goes between them.
        for ( int i = 0; i < count; i++)
        {
            ProjectListTreeNode child = (ProjectListTreeNode)parentNode.getChildAt(i);
            NodeData nodeData = (NodeData)child.getUserObject();
            
            // The test is strictly less than zero, so a name that collates equal to an existing
            // sibling is placed after it, and this method does not reject duplicate names.
            if ( DataUtil.getCollator().compare(name,nodeData.getElement().getName()) < 0)
            {
                insertIndex = i;
                break;
            }
        }
        
        ProjectEntry gridEntry = new ProjectEntry();
        
        gridEntry.setName(this.name);
        // The data type is kept as the entry's value, so the grid node carries its type in its own
        // entry as well as through its parent folder.
        gridEntry.setValue(this.dataType);
        // Every grid node gets NodeType.GRID whatever its data type; the data type is held only in
        // the entry value and the parent folder.
        NodeData nodeData = new NodeData(NodeType.GRID,gridEntry);
        
        ProjectListTreeNode newGrid = new ProjectListTreeNode(nodeData);
        // The grid goes in last, once its parent folder is known to be in the tree, at the sorted
        // index found above.
        model.insertNodeInto(newGrid,parentNode,insertIndex);
        
        // Only the call that gave the empty root its first child expands it; calls made after that
        // leave the expand state as it is.
        if ( firstAdded )
        {
            // Make sure the root node is expanded.
            getProjectTree().expandRow(0);
        }
    }
}
