package hms.gui.explorer;

import java.awt.datatransfer.DataFlavor;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.tree.DefaultMutableTreeNode;

import hms.NodeData;
import hms.NodeType;
import hms.model.data.DataUtil;
import hms.model.project.ProjectEntry;
import hms.util.FileUtil;

/**
 * Extends DefaultMutableTreeNode to implement additional helper functions.
 */
public class ProjectListTreeNode extends DefaultMutableTreeNode
        implements Comparable {
    
    private static final Logger logger =
            Logger.getLogger(ProjectListTreeNode.class.getName());
    
    /**
     * Constructor
     *
     * @param object User object for this tree node
     */
    ProjectListTreeNode(Object object) {
        super(object, true);
    }
    
    ProjectListTreeNode(Object object, boolean selectable) {
        super(object, selectable);
    }
    
    @Override
    public void setUserObject(Object object) {
        // Renaming in place through a tree editor passes a String; instead of replacing the
        // NodeData with that String, a copy of the current NodeData is made with only its entry
        // name changed, so the node keeps its type. Any other pair of types is stored as given.
        if (object instanceof String && (getUserObject() instanceof NodeData)) {
            NodeData nd = new NodeData((NodeData) getUserObject());
            nd.getProjectEntry().setName(String.valueOf(object));
            super.setUserObject(nd);
        } else {
            super.setUserObject(object);
        }
    }
    
    /**
     * Compares ProjectListTreeNode by name: useful when sorting the child nodes.
     *
     * @param node The ProjectListTreeNode to be compared
     * @return a negative value if this object's name is less, 0 if this object's
     * name is equal, and a positive value if this object's name is greater.
     * @throws ClassCastException
     */
    public int compareByName(ProjectListTreeNode node) throws ClassCastException {
        return DataUtil.getNameComparator().compare(getName(), node.getName());
    }
    
    private Set<NodeType> getTopLevelTypes() {
        Set<NodeType> set = new LinkedHashSet<>();
        set.add(NodeType.PROJECT);
        set.add(NodeType.BASIN);
        set.add(NodeType.CONTROL);
        set.add(NodeType.MET);
        set.add(NodeType.TERRAIN);
        return set;
    }
    
    private Set<NodeType> getDataSourceTypes() {
        Set<NodeType> set = new LinkedHashSet<>();
        set.add(NodeType.GRID);
        set.add(NodeType.PAIRED_DATA_TABLE);
        set.add(NodeType.GAGE);
        return set;
    }

    /**
     * The sets are rebuilt on every call, and each test such as isSelectable builds the full
     * union; insertion order in LinkedHashSet has no effect on contains.
     */
    private Set<NodeType> getAllTypes() {
        Set<NodeType> set = new LinkedHashSet<>();
        set.addAll(getTopLevelTypes());
        set.addAll(getDataSourceTypes());
        set.addAll(getHydraulicTypes());
        set.addAll(getProcessTypes());
        set.addAll(getMeteorologyTypes());
        set.add(NodeType.DISCRETIZATION);
        set.add(NodeType.ROUTE);
        set.add(NodeType.TIME_WINDOW);
        return set;
    }
    
    private Set<NodeType> getProcessTypes() {
        Set<NodeType> set = new LinkedHashSet<>();
        set.add(NodeType.BASEFLOW);
        set.add(NodeType.CHANNELLOSS);
        set.add(NodeType.CHANNELSEDIMENT);
        set.add(NodeType.DIVERSION_FLOW);
        set.add(NodeType.DIVERSION_SEDIMENT);
        set.add(NodeType.EROSION);
        set.add(NodeType.SOURCE_FLOW);
        set.add(NodeType.SOURCE_SEDIMENT);
        set.add(NodeType.LOSS_RATE);
        set.add(NodeType.LOSS_RATE_2);
        set.add(NodeType.SNOW);
        set.add(NodeType.SNOW_ELEVATION_BAND);
        set.add(NodeType.RESERVOIR_STRUCT_DAMBREAK);
        set.add(NodeType.RESERVOIR_STRUCT_DAMSEEPAGE);
        set.add(NodeType.RESERVOIR_STRUCT_ADDRELEASE);
        set.add(NodeType.RESERVOIR_STRUCT_EVAPORATION);
        set.add(NodeType.RESERVOIR_STRUCT_DAMTOP);
        set.add(NodeType.RESERVOIR_STRUCT_OUTLET);
        set.add(NodeType.RESERVOIR_STRUCT_SPILLWAY);
        set.add(NodeType.RESERVOIR_STRUCT_SPILLWAY_GATE);
        set.add(NodeType.RESERVOIR_STRUCT_PUMP);
        set.add(NodeType.RESERVOIR_SEDIMENT);
        set.add(NodeType.TRANSFORM);
        return set;
    }
    
    private Set<NodeType> getHydraulicTypes() {
        Set<NodeType> set = new LinkedHashSet<>();
        set.add(NodeType.DIVERSION);
        set.add(NodeType.JUNCTION);
        set.add(NodeType.REACH);
        set.add(NodeType.RESERVOIR);
        set.add(NodeType.SINK);
        set.add(NodeType.SOURCE);
        set.add(NodeType.SUBBASIN);
        return set;
    }

    private Set<NodeType> getMeteorologyTypes() {
        Set<NodeType> set = new LinkedHashSet<>();
        set.add(NodeType.SHORTWAVE_SUBBASIN);
        set.add(NodeType.LONGWAVE_SUBBASIN);
        set.add(NodeType.PRECIPITATION_SUBBASIN);
        set.add(NodeType.EVAPOTRANS_SUBBASIN);
        set.add(NodeType.SHORTWAVE);
        set.add(NodeType.LONGWAVE);
        set.add(NodeType.PRECIPITATION);
        set.add(NodeType.AIR_TEMPERATURE);
        set.add(NodeType.WINDSPEED);
        set.add(NodeType.AIR_PRESSURE);
        set.add(NodeType.DEW_POINT_TEMPERATURE);
        set.add(NodeType.EVAPOTRANSPIRATION);
        set.add(NodeType.MET_PRECIP_GAGE);
        set.add(NodeType.MET_TEMP_GAGE);
        set.add(NodeType.MET_TOTAL_STORM_GAGE);
        set.add(NodeType.METEOROLOGY_SUBBASIN);
        return set;
    }
    
    /**
     * @return true if this node's type is one of the known project component types.
     */
    public boolean isSelectable() {
        // Selectable means the type is in the union of all groups plus DISCRETIZATION, ROUTE and
        // TIME_WINDOW.
        return getAllTypes().contains(getType());
    }
    
    /**
     * @return true if this node is a hydrologic model component.
     */
    public boolean isHydrologic() {
        return isBasin() || isHydraulic() || isProcess();
    }
    
    /**
     * @return true if this node is a basin (model component).
     */
    public boolean isBasin() {
        return getType().equals(NodeType.BASIN);
    }
    
    /**
     * @return true if this node is an hydraulic model component.
     */
    public boolean isHydraulic() {
        return getHydraulicTypes().contains(getType());
    }
    
    /**
     * @return true if this node is a process model component.
     */
    public boolean isProcess() {
        return getProcessTypes().contains(getType());
    }
    
    /**
     * @return true if this nodes is a meteorology model component.
     */
    public boolean isMeteorological() {
        return isMet() || isMeteorologyComponent();
    }
    /**
     * @return true if this node is a met (model) component.
     */
    public boolean isMet() {
        return getType().equals(NodeType.MET);
    }
    
    /**
     * @return true if this node is a meteorological model component, otherwise
     * false.
     */
    public boolean isMeteorologyComponent() {
        return getMeteorologyTypes().contains(getType());
    }
    
    /**
     * @return true if this node is a control component, otherwise false.
     */
    public boolean isControl() {
        return getType().equals(NodeType.CONTROL);
    }
    
    /**
     * @return true if this node is a gage.
     */
    public boolean isGage() {
        return getType().equals(NodeType.GAGE);
    }
    
    /**
     * @return true if this node is a paired data table.
     */
    public boolean isPairedDataTable() {
        return getType().equals(NodeType.PAIRED_DATA_TABLE);
    }
    
    /**
     * @return true if this node is a grid.
     */
    public boolean isGrid() {
        return getType().equals(NodeType.GRID);
    }
    
    /**
     * @return true if this node is a terrain data file.
     */
    public boolean isTerrain() {
        return getType().equals(NodeType.TERRAIN);
    }
    
    /**
     * @return the model component name.
     */
    public String getName() {
        return getProjectElement().getName();
    }
    
    /**
     * Get the project element associated with this tree node.
     *
     * @return Project Element this node represents.
     */
    public ProjectEntry getProjectElement() {
        // A user object that is not NodeData gives a fresh ProjectEntry rather than null, so
        // getName and compareByName still run on such nodes.
        Object obj = getUserObject();
        if (!(obj instanceof NodeData)) {
            return new ProjectEntry();
        }
        return ((NodeData) obj).getProjectEntry();
    }
    
    /**
     * Get the type of this node.
     *
     * @return type
     */
    public NodeType getType() {
        Object obj = getUserObject();
        // Non-NodeData nodes report UNDEFINED, which no type set contains, so all the is* checks
        // return false for them.
        if (!(obj instanceof NodeData)) {
            return NodeType.UNDEFINED;
        }
        return ((NodeData) obj).getType();
    }
    
    /**
     * Find the first matching ancestor node containing the project element type.
     *
     * @param type The type the ancestor node must be for a match.
     * @return the first ancestor with an input type.
     */
    public ProjectListTreeNode findAncestorOfType(NodeType type) {
        // Walks upward and returns null once the parent is missing or not a ProjectListTreeNode,
        // so a mixed-type ancestor ends the search even if a match lies above it.
        if (!(getParent() instanceof ProjectListTreeNode)) {
            return null;
        } else {
            ProjectListTreeNode node = (ProjectListTreeNode) getParent();
            // The node itself is never tested; only strict ancestors can match.
            return node.getType().equals(type) ? node : node.findAncestorOfType(type);
        }
    }
    
    /**
     * Find the first matching direct child ProjectListTreeNode with an input name.
     *
     * @param name The name of the child.
     * @return the first child with an input name.
     */
    public ProjectListTreeNode findChild(String name) {
        // The first match in child order wins; every child must be a ProjectListTreeNode or the
        // cast throws.
        for (int i = 0; i < getChildCount(); i++) {
            ProjectListTreeNode node = (ProjectListTreeNode) getChildAt(i);
            // Gages, grids and paired data tables are matched on file-normalized names, so two
            // names that normalize to the same file name count as one child.
            if (node.isGage() || node.isGrid() || node.isPairedDataTable()) {
                // Don't care about case
                if (FileUtil.normalizeFileName(name)
                        .equalsIgnoreCase(FileUtil.normalizeFileName(node.getName()))) {
                    return node;
                }
            } else if (node.isTerrain()) {
                // Compare normalized terrain names, ignoring case
                if (FileUtil.normalizeTerrainName(name)
                        .equalsIgnoreCase(FileUtil.normalizeTerrainName(node.getName()))) {
                    return node;
                }
            } else {
                // Compare the full name, ignoring case
                if (node.getName().equalsIgnoreCase(name)) {
                    return node;
                }
            }
        }
        return null;
    }
    
    /**
     * @return the child ProjectListTreeNodes as a list.
     */
    public List<ProjectListTreeNode> getChildNodes() {
        List<ProjectListTreeNode> childNodeList = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            childNodeList.add((ProjectListTreeNode) getChildAt(i));
        }
        return childNodeList;
    }
    
    /**
     * Find the name of the basin ancestor of the input node as a hydrologic
     * component.
     *
     * @param node Project Element node.
     * @return the name of the basin model component ancestor, or an empty
     * string if there is no basin ancestor.
     */
    static public String getBasinName(ProjectListTreeNode node) {
        // Only basin, hydraulic and process nodes resolve to a basin; any other type yields an
        // empty string even when it sits under a basin.
        if (!node.isHydrologic()) {
            return "";
        }
        // A basin node reports its own name rather than looking for an ancestor.
        ProjectListTreeNode basinNode = node.isBasin() ? node : node.findAncestorOfType(NodeType.BASIN);
        return basinNode != null ? basinNode.getName() : "";
    }
    
    // Creates/Returns a data flavor for copy, cut & paste operation
    public static DataFlavor getDataFlavor() {
        try {
            // The MIME type names this class, so only references within the same JVM are
            // transferred during copy, cut and paste.
            return new DataFlavor("application/x-java-jvm-local-objectref;class=hms.gui.explorer.ProjectListTreeNode");
        } catch (ClassNotFoundException ee) {
            logger.warning("Could Not Create ProjectListTreeNode Data Flavor");
            // Callers get null if the class cannot be loaded and must handle that.
            return null;
        }
    }
    
    /**
     * @return true if this project folder has a sibling with the same name.
     */
    public boolean hasSiblingWithSameName() {
        // Assumes a ProjectListTreeNode parent; a root node or a node with another parent type
        // fails here. Removing this from the list built by getChildNodes leaves the tree
        // untouched, and the list holds each child once, so only this node is dropped.
        List<ProjectListTreeNode> childNodes = ((ProjectListTreeNode) getParent()).getChildNodes();
        childNodes.remove(this);
        String name = getName();
        for (ProjectListTreeNode sibling : childNodes) {
            // Uses DataUtil.namesMatch, not the comparator used for sorting, so the duplicate test
            // follows that rule rather than compareByName.
            if (DataUtil.looselyEquals(name, sibling.getName())) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public int compareTo(Object obj) {
        // Throws ClassCastException for any object that is not a ProjectListTreeNode, so sorting a
        // list of mixed node types fails.
        return compareByName((ProjectListTreeNode) obj);
    }
}
