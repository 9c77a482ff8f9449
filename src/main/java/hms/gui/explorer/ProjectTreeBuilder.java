/*
 * Builds the nodes of the explorer's trees from DataStore contents and model objects. It covers
 * the result trees for runs, optimization trials, depth-area, uncertainty, frequency, ensemble and
 * forecast computes, and the project tree for terrains, basins, met models, controls, gages,
 * paired data, grids and the method and structure children of basin elements. Each builder creates
 * NodeData-backed nodes and appends them through the tree's model at the end of the given parent.
 * Compute-level builders fill a node only once, with the explorer panel marked busy while they
 * read. Element-level builders can clear and rebuild on reload, and mark each series node by
 * whether its pathname is in its file's DSS catalog. The find methods locate reservoir structure
 * folders by their localized labels and index into them by the 1-based numbers stored at build
 * time; numberedName and parseIndex convert between such labels and 0-based indexes.
 */
package hms.gui.explorer;

import hec.heclib.util.HecTime;

import hms.Hms;
import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.cache.ElementStatus;
import hms.cache.EnsembleResults;
import hms.cache.MonteCarloResults;
import hms.cache.ElementDescriptor;
import hms.cache.SeriesSource;
import hms.cache.SimulationResult;
import hms.cache.StatusRecord;
import hms.gui.results.DataDisplayInfo;
import hms.gui.results.outputcontrols.DssCatalogCache;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.Diversion;
import hms.model.basin.BasinModel;
import hms.model.basin.Reservoir;
import hms.model.basin.RouteMethod;
import hms.model.basin.SourceBasin;
import hms.model.basin.FlowMethod;
import hms.model.basin.Subbasin;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.channelloss.BasinFlag;
import hms.model.basin.discretization.Discretization;
import hms.model.basin.diverter.DiversionCapEvent;
import hms.model.basin.hydraulics.AbstractSpillway;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.reservoir.ReleaseRule;
import hms.model.basin.reservoir.StorageZone;
import hms.model.basin.reservoir.ReservoirEvent;
import hms.model.basin.reservoir.RuleBasedRelease;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.basin.sediment.ErosionMethodType;
import hms.model.basin.snow.ElevationBandContainer;
import hms.model.basin.snow.BasinSettings;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.snow.ElementState;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.basin.transform.TwoDConnection;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;
import hms.model.data.HmsTimeSeries;
import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataType;
import hms.model.data.SeriesFilter;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.StatisticType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.data.variant.TimeWindow;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.frequency.AnalysisPoint;
import hms.model.met.MetModel;
import hms.model.met.evap.EtType;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.radiation.longwave.LongwaveMethod;
import hms.model.met.radiation.shortwave.ShortwaveType;
import hms.model.optimization.TrialResults;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.model.project.ProjectEntry;
import hms.geo.MathUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * A holder of static helpers with no instance state. The only shared state is the logger and the
 * three labels resolved below, so every method acts only on the tree, model or node it is passed.
 */
class ProjectTreeBuilder {
    /**
     * Used only by parseIndex to report a name it cannot parse. The result builders log failures
     * through the anonymous logger instead.
     */
    private static final Logger logger = Logger.getLogger(ProjectTreeBuilder.class.getName());
    /**
     * These labels are resolved once, when the class is initialized. addZoneNodes names the zones
     * folder with zonesLabel and findZonesNode searches by that same value, so the builder and the
     * finder always agree. numberedName builds zone and rule node names from zoneLabel and
     * ruleLabel.
     */
    private static final String zonesLabel = Messages.get("ElementReservoir_Zones");
    private static final String zoneLabel = Messages.get("ElementReservoir_Zone");
    private static final String ruleLabel = Messages.get("RRB_Rule_L");


    /**
     * Looked up on every call rather than cached. The result builders use it only to switch the
     * busy state on before reading from DataStore and off again in their finally blocks.
     */
    private static ExplorerPanel getMainFrame() {
        return Hms.hmsFrame().getExplorerPanel();
    }

    /**
     * Scans only the direct children, in order, and returns the first whose NodeData type equals
     * the given type; deeper descendants are never searched. Returns null when nothing matches,
     * including for a leaf. Every child's user object must be a NodeData, or the cast fails.
     */
    static ProjectListTreeNode findChildByType(ProjectListTreeNode node, NodeType type) {
        NodeData data;
        ProjectListTreeNode child;
        for (int i = 0; i < node.getChildCount(); ++i) {
            child = (ProjectListTreeNode) node.getChildAt(i);
            data = (NodeData) child.getUserObject();
            if (data.getType().equals(type)) {
                return child;
            }

        }

        return null;
    }

    /**
     * Chooses the structure folder under a reservoir element node from the type, then returns that
     * folder's child at index minus one, because the builders number structures from 1. Example:
     * RESERVOIR_STRUCT_PUMP with index 2 finds the pumps folder and returns getChildAt(1), the
     * node named Pump 2. Any other type, or a folder that was never built because its structure
     * count was zero, gives null.
     */
    static ProjectListTreeNode findIndexedChild(ProjectListTreeNode projectTreeNode, NodeType type, Integer index) {
        ProjectListTreeNode node = null;
        if (type.equals(NodeType.RESERVOIR_STRUCT_OUTLET)) {
            ProjectListTreeNode outlets = findOutletsNode(projectTreeNode);
            if (outlets != null) {
                // The Integer is unboxed for the subtraction, so callers must pass a non-null,
                // 1-based index no larger than the folder's child count.
                node = (ProjectListTreeNode) outlets.getChildAt(index - 1);
            }

        } else if (type.equals(NodeType.RESERVOIR_STRUCT_SPILLWAY)) {
            ProjectListTreeNode spillways = findSpillwaysNode(projectTreeNode);
            if (spillways != null) {
                node = (ProjectListTreeNode) spillways.getChildAt(index - 1);
            }

        } else if (type.equals(NodeType.RESERVOIR_STRUCT_DAMTOP)) {
            ProjectListTreeNode damtops = findDamTopsNode(projectTreeNode);
            if (damtops != null) {
                node = (ProjectListTreeNode) damtops.getChildAt(index - 1);
            }

        } else if (type.equals(NodeType.RESERVOIR_STRUCT_PUMP)) {
            ProjectListTreeNode pumps = findPumpsNode(projectTreeNode);
            if (pumps != null) {
                node = (ProjectListTreeNode) pumps.getChildAt(index - 1);
            }
        }
        else if (type.equals(NodeType.RESERVOIR_STRUCT_ZONE)) {
            // Zone nodes are built with the 1-based value i + 1 in addZoneChildNodes, so the same
            // minus-one convention selects them. The zones folder holds only zone nodes, so
            // positions line up with zone numbers.
            ProjectListTreeNode zones = findZonesNode(projectTreeNode);
            if (zones != null) {
                node = (ProjectListTreeNode) zones.getChildAt(index - 1);
            }
        }

        return node;
    }

    /**
     * The outlets, spillways, dam tops and pumps folders are all created with type UNDEFINED, so
     * findChildByType cannot tell them apart. Each of these finders instead compares the child's
     * entry name with the localized label that addReservoirNodes gave the folder. The parameter is
     * the reservoir element node whose direct children are searched, not the folder itself.
     */
    private static ProjectListTreeNode findSpillwaysNode(ProjectListTreeNode spillways) {
        NodeData data;
        ProjectListTreeNode child;
        for (int i = 0; i < spillways.getChildCount(); ++i) {
            child = (ProjectListTreeNode) spillways.getChildAt(i);
            data = (NodeData) child.getUserObject();
            // The label is fetched again for every child visited. The comparison is exact and
            // case-sensitive, so it matches only while Messages returns the same text that was
            // used when the tree was built.
            if (data.getEntry().getName().equals(Messages.get("ElementReservoir_Spillways"))) {
                return child;
            }
        }

        return null;
    }

    /**
     * Returns the direct child named with the outlets label, or null when the reservoir has no
     * outlets folder because its outlet count was zero.
     */
    private static ProjectListTreeNode findOutletsNode(ProjectListTreeNode outlets) {
        NodeData data;
        ProjectListTreeNode child;
        for (int i = 0; i < outlets.getChildCount(); ++i) {
            child = (ProjectListTreeNode) outlets.getChildAt(i);
            data = (NodeData) child.getUserObject();
            if (data.getEntry().getName().equals(Messages.get("ElementReservoir_Outlets"))) {
                return child;
            }
        }

        return null;
    }

    /**
     * Returns the direct child named with the dam tops label, or null when no dam top folder was
     * built.
     */
    private static ProjectListTreeNode findDamTopsNode(ProjectListTreeNode damTops) {
        NodeData data;
        ProjectListTreeNode child;
        for (int i = 0; i < damTops.getChildCount(); ++i) {
            child = (ProjectListTreeNode) damTops.getChildAt(i);
            data = (NodeData) child.getUserObject();
            if (data.getEntry().getName().equals(Messages.get("ElementReservoir_DamTops"))) {
                return child;
            }
        }

        return null;
    }

    /**
     * Returns the direct child named with the pumps label, or null when no pump folder was built.
     */
    private static ProjectListTreeNode findPumpsNode(ProjectListTreeNode pumps) {
        NodeData data;
        ProjectListTreeNode child;
        for (int i = 0; i < pumps.getChildCount(); ++i) {
            child = (ProjectListTreeNode) pumps.getChildAt(i);
            data = (NodeData) child.getUserObject();
            if (data.getEntry().getName().equals(Messages.get("ElementReservoir_Pumps"))) {
                return child;
            }
        }

        return null;
    }

    /**
     * Unlike the other finders, this one compares against the cached zonesLabel, which is the same
     * value addZoneNodes used to name the folder.
     */
    private static ProjectListTreeNode findZonesNode(ProjectListTreeNode zones) {
        NodeData data;
        ProjectListTreeNode child;
        for (int i = 0; i < zones.getChildCount(); ++i) {
            child = (ProjectListTreeNode) zones.getChildAt(i);
            data = (NodeData) child.getUserObject();
            if (data.getEntry().getName().equals(zonesLabel)) {
                return child;
            }
        }

        return null;
    }

    /**
     * Gates sit one level deeper than other structures: reservoir element, then the spillways
     * folder, then Spillway N, then Gate M. Both indexes are 1-based and each is reduced by one
     * before getChildAt. Example: spillwayIndex 2 with gateIndex 1 returns the first gate under
     * the second spillway. Any type other than RESERVOIR_STRUCT_SPILLWAY_GATE, or a missing
     * spillways folder, gives null.
     */
    static ProjectListTreeNode findGateNode(ProjectListTreeNode projectTreeNode, NodeType type, Integer spillwayIndex, Integer gateIndex) {
        if (type.equals(NodeType.RESERVOIR_STRUCT_SPILLWAY_GATE)) {
            ProjectListTreeNode spillways = findSpillwaysNode(projectTreeNode);
            if (spillways != null) {
                ProjectListTreeNode spillway = (ProjectListTreeNode) spillways.getChildAt(spillwayIndex - 1);
                if (spillway != null) {
                    // Gate entries store a 0-based value (see addReservoirNodes), but this lookup
                    // works by position. The gateIndex argument is therefore the displayed gate
                    // number, one more than the stored value.
                    return (ProjectListTreeNode) spillway.getChildAt(gateIndex - 1);
                }
            }

        }

        return null;
    }

    /**
     * Returns true when at least one series kind is among the ten listed output kinds; an empty
     * list gives false. The loop does not stop at the first match, but later items only set the
     * flag again, so the result is unchanged. addUncertaintyElementNodes uses this to decide
     * whether to list any mean time series at all.
     */
    static boolean hasOutputSeries(List<SeriesType> seriesList) {
        boolean isDerivedSeries = false;

        for (SeriesType type : seriesList) {
            switch (type.getKind()) {
                case OUTFLOW:
                case UNREGULATED_OUTFLOW:
                case RESERVOIR_ELEVATION:
                case INCREMENTAL_PRECIP:
                case LWASS:
                case SWE:
                case SEDIMENT_CONCENTRATION:
                case SEDIMENT_LOAD:
                case SEDIMENT_VOLUME:
                case BULK_FLOW:
                    isDerivedSeries = true;
                    break;
                default:
                    break;
            }
        }

        return isDerivedSeries;
    }

    /**
     * The wider test used by addEnsembleElementNodes; it returns at the first match. Its set of
     * sixteen kinds adds cumulative outflow and precipitation, moisture deficit, air temperature
     * and the three combined sediment kinds. It does not include SEDIMENT_CONCENTRATION, so a list
     * whose only output kind is sediment concentration passes hasOutputSeries but fails here.
     */
    static boolean hasExtendedOutputSeries(List<SeriesType> seriesList) {
        for (SeriesType type : seriesList) {
            switch (type.getKind()) {
                case OUTFLOW:
                case UNREGULATED_OUTFLOW:
                case RESERVOIR_ELEVATION:
                case INCREMENTAL_PRECIP:
                case LWASS:
                case SWE:
                case SEDIMENT_LOAD:
                case SEDIMENT_VOLUME:
                case BULK_FLOW:
                case CUMULATIVE_OUTFLOW:
                case CUMULATIVE_PRECIP:
                case MOISTURE_DEFICIT:
                case AIR_TEMPERATURE:
                case COMBINED_SEDIMENT_LOAD:
                case COMBINED_SEDIMENT_VOLUME:
                case COMBINED_BULK_FLOW:
                    return true;
                default:
                    break;
            }
        }

        return false;
    }

    /**
     * Takes the name of the BASIN node that findAncestorOfType returns. Gives an empty string,
     * never null, when the node has no basin above it, such as a gage or met model node.
     */
    static String getBasinName(ProjectListTreeNode node) {
        ProjectListTreeNode basinNode = node.findAncestorOfType(NodeType.BASIN);
        return basinNode == null ? "" : basinNode.getName();
    }

    /**
     * Walks up the path from its last node until it reaches one of the seven element node types,
     * skipping method and structure nodes beneath an element. It returns true only if that
     * element's name equals elementName and its tree parent's name equals downstreamElement, both
     * compared with the name comparator's two-argument equals. Example: a path ending J1/S1/Loss
     * with elementName S1 and downstream J1 steps up from Loss to S1, matches S1, and then matches
     * the parent J1.
     */
    static boolean matchesFlowPath(TreePath nodePath, String downstreamElement, String elementName) {
        ProjectListTreeNode node = (ProjectListTreeNode) nodePath.getLastPathComponent();
        NodeData data = (NodeData) node.getUserObject();
        if (!data.getType().equals(NodeType.SUBBASIN) && !data.getType().equals(NodeType.REACH) && !data.getType().equals(NodeType.RESERVOIR) && !data.getType().equals(NodeType.JUNCTION) && !data.getType().equals(NodeType.DIVERSION) && !data.getType().equals(NodeType.SOURCE) && !data.getType().equals(NodeType.SINK)) {
            // Recursion stops once the path has a single component left. A path that never reaches
            // an element node, such as one made only of folders above a basin, therefore ends with
            // false.
            if (nodePath.getPathCount() > 1) {
                return matchesFlowPath(nodePath.getParentPath(), downstreamElement, elementName);
            }

            return false;
        } else if (!DataUtil.nameComparator().equals(data.getEntry().getName(), elementName)) {
            return false;
        } else {
            // The element's tree parent is taken as its downstream element, so a match depends on
            // the tree nesting each element under the element named as downstream.
            ProjectListTreeNode parent = (ProjectListTreeNode) node.getParent();
            NodeData parentData = (NodeData) parent.getUserObject();
            return DataUtil.nameComparator().equals(parentData.getEntry().getName(), downstreamElement);
        }
    }

    /**
     * Looks only at direct children for any of the five sediment node types the element builders
     * add: EROSION for subbasins, CHANNELSEDIMENT for reaches, and the source, diversion and
     * reservoir sediment nodes. Those nodes exist only when the basin model had sediment enabled
     * when the element's children were built. It stops at the first hit, and a node with no
     * children gives false.
     */
    static boolean hasSedimentChild(ProjectListTreeNode node) {
        NodeData data;
        boolean childFound = false;

        for (int i = 0; i < node.getChildCount(); ++i) {
            data = (NodeData) ((ProjectListTreeNode) node.getChildAt(i)).getUserObject();
            if (data.getType().equals(NodeType.EROSION)) {
                childFound = true;
                break;
            }

            if (data.getType().equals(NodeType.CHANNELSEDIMENT)) {
                childFound = true;
                break;
            }

            if (data.getType().equals(NodeType.SOURCE_SEDIMENT)) {
                childFound = true;
                break;
            }

            if (data.getType().equals(NodeType.DIVERSION_SEDIMENT)) {
                childFound = true;
                break;
            }

            if (data.getType().equals(NodeType.RESERVOIR_SEDIMENT)) {
                childFound = true;
                break;
            }
        }

        return childFound;
    }

    /**
     * Recurses parent by parent to the root and returns true only if the root's NodeData has type
     * PROJECT. A node with no parent is itself tested as the root. Example: a gage node under a
     * gage folder under the project node climbs twice and then checks the project node's type. The
     * root's user object must be a NodeData.
     */
    static boolean isUnderProject(DefaultMutableTreeNode node) {
        DefaultMutableTreeNode directParent = (DefaultMutableTreeNode) node.getParent();
        if (directParent == null) {
            NodeData dat = (NodeData) node.getUserObject();
            return dat.getType().equals(NodeType.PROJECT);
        }

        return isUnderProject(directParent);
    }

    /**
     * Fills a run's result node once. It returns early if the node already has children or
     * refreshHasData reports no data. Otherwise it adds the global and calibration summary nodes,
     * then one node per element status from the run results, typed by element kind and flagged
     * with data unless the status is NOT_AVAILABLE. Reading is done with the explorer panel busy;
     * any exception is logged, nodes added before it stay, and the node is expanded either way.
     */
    static void addRunNodes(ExplorerTree tree, ExplorerNode hmsNode) {
        // Existing children mean the node was filled before; this builder never rebuilds, unlike
        // the element-level builders when reload is set.
        if (hmsNode.getChildCount() > 0) {
            return;
        }

        // refreshHasData is called here, while the uncertainty, frequency and ensemble builders
        // read getHasData instead.
        if (!hmsNode.refreshHasData()) {
            return;
        }

        ExplorerTreeModel resultsTreeModel = (ExplorerTreeModel) tree.getModel();
        // The node's entry value must be a DataDisplayInfo; its compute name selects this run's
        // statuses in DataStore.
        DataDisplayInfo basinData = (DataDisplayInfo) ((NodeData) hmsNode.getUserObject()).getEntry().getValue();

        // Busy is cleared in the finally block, so a failed read does not leave the panel marked
        // busy.
        getMainFrame().setBusy(true);
        try {
            List<SeriesSource> series = DataStore.getRunResults().getElementStatuses(basinData.getComputeName());

            ProjectEntry newEntry;
            NodeData childData;
            ExplorerNode newNode1;
            ProjectEntry newEntry1;
            NodeData childData1;
            ExplorerNode newNode2;
            DataDisplayInfo info2;
            newEntry = new ProjectEntry();
            newEntry.setName(Messages.get("PE3_RunSummary_Table"));
            // A single copy of the node's display info is shared by both summary nodes; only their
            // node types tell them apart.
            info2 = new DataDisplayInfo(basinData);
            newEntry.setValue(info2);
            childData = new NodeData(NodeType.SUMMARY_RUN_GLOBAL, newEntry);
            newNode1 = new ExplorerNode(childData);
            resultsTreeModel.insertNodeInto(newNode1, hmsNode, hmsNode.getChildCount());
            newNode1.setHasData(true);
            newEntry1 = new ProjectEntry();
            newEntry1.setName(Messages.get("PE3_RunCalib_SummaryTable"));
            newEntry1.setValue(info2);
            childData1 = new NodeData(NodeType.SUMMARY_RUN_CALIBRATION, newEntry1);
            newNode2 = new ExplorerNode(childData1);
            resultsTreeModel.insertNodeInto(newNode2, hmsNode, hmsNode.getChildCount());
            newNode2.setHasData(true);

            for (SeriesSource source : series) {
                ProjectEntry newEntry2 = new ProjectEntry();
                newEntry2.setName(source.getName());
                // Each element child gets RUN display info with this run's compute name, blank
                // third and fourth arguments, the element name from the status in the fifth
                // position, and no series type. addRunElementNodes later reads that compute and
                // element name back from the node.
                newEntry2.setValue(new DataDisplayInfo(ComputeType.RUN, basinData.getComputeName(), "", "", source.getName(), null));
                // Element kinds outside the seven mapped below leave the node UNDEFINED. The same
                // mapping from element kind to node type is repeated in every compute-level
                // builder.
                NodeType type = NodeType.UNDEFINED;
                if (source.getProject().equals(ElementType.SUBBASIN)) {
                    type = NodeType.SUBBASIN;
                } else if (source.getProject().equals(ElementType.DIVERSION)) {
                    type = NodeType.DIVERSION;
                } else if (source.getProject().equals(ElementType.JUNCTION)) {
                    type = NodeType.JUNCTION;
                } else if (source.getProject().equals(ElementType.REACH)) {
                    type = NodeType.REACH;
                } else if (source.getProject().equals(ElementType.RESERVOIR)) {
                    type = NodeType.RESERVOIR;
                } else if (source.getProject().equals(ElementType.SINK)) {
                    type = NodeType.SINK;
                } else if (source.getProject().equals(ElementType.SOURCE)) {
                    type = NodeType.SOURCE;
                }

                NodeData newChildData = new NodeData(type, newEntry2);
                newChildData.setObserved(source.isObserved());
                ExplorerNode newChildNode = new ExplorerNode(newChildData);
                resultsTreeModel.insertNodeInto(newChildNode, hmsNode, hmsNode.getChildCount());
                // hasData is false exactly for NOT_AVAILABLE; every other status counts as
                // available. addRunElementNodes returns without building when the flag is false,
                // so such elements cannot be expanded.
                if (source.getStatus().equals(ElementStatus.NOT_AVAILABLE)) {
                    newChildNode.setHasData(false);
                } else {
                    newChildNode.setHasData(true);
                }
            }
        } catch (Exception ex) {
            // Errors from DataStore or node creation are logged at SEVERE with a supplier of the
            // exception's message. The loop stops at the failing source, and nodes for earlier
            // sources remain.
            Logger.getAnonymousLogger().log(Level.SEVERE, ex, ex::getMessage);
        } finally {
            getMainFrame().setBusy(false);
        }

        // This runs after the finally block, so a partial or failed build still expands the node.
        tree.expandPath(new TreePath(resultsTreeModel.getPathToRoot(hmsNode)));
    }

    /**
     * Builds the children of one element under a run. With reload false it only fills a childless
     * node; with reload true it first removes every child and rebuilds. Children come in a fixed
     * order: element graph, a snow graph for subbasins that have SWE, summary table, time-series
     * table, one RUN_RESULT per hydrograph series (2D connection series go in their own folder),
     * then a sediment folder. Nothing is built, and after a reload the node stays empty, when the
     * node has no data or the run has no result for the element.
     */
    static void addRunElementNodes(ExplorerTree tree, ExplorerNode hmsNode, boolean reload, boolean expand) {
        if (!reload && hmsNode.getChildCount() > 0) {
            return;
        }

        if (!hmsNode.getHasData()) {
            return;
        }

        ExplorerTreeModel resultsTreeModel = (ExplorerTreeModel) tree.getModel();
        if (hmsNode.getChildCount() > 0) {
            // The first child is removed repeatedly until none remain, so no index shifts while
            // children are being removed.
            while (hmsNode.getChildCount() > 0) {
                resultsTreeModel.removeNodeFromParent((ExplorerNode) hmsNode.getFirstChild());
            }
        }

        NodeData nodeData = (NodeData) hmsNode.getUserObject();
        DataDisplayInfo basinData = (DataDisplayInfo) nodeData.getEntry().getValue();
        // The compute and element names come from the display info that addRunNodes stored on this
        // element node.
        SimulationResult result2 = DataStore.getRunResults().getResult(basinData.getComputeName(), basinData.getElementName(), false);
        if (result2 != null) {
            List<HmsTimeSeries> hydrographSeries;
            ProjectEntry newEntry;
            NodeData childData;
            ExplorerNode newNode1;
            ProjectEntry newEntry1;
            NodeData childData1;
            ExplorerNode newNode2;
            ProjectEntry newEntry2;
            NodeData childData2;
            ExplorerNode newNode3;
            newEntry = new ProjectEntry();
            newEntry.setName(Messages.get("PE3_RunElementGraph"));
            newEntry.setValue(new DataDisplayInfo(basinData));
            childData = new NodeData(NodeType.GRAPH_ELEMENT_RUN, newEntry);
            newNode1 = new ExplorerNode(childData);
            resultsTreeModel.insertNodeInto(newNode1, hmsNode, hmsNode.getChildCount());
            newNode1.setHasData(true);
            // The snow graph is offered only when the element kind in the run results is SUBBASIN
            // and at least one hydrograph series is of kind SWE; the scan stops at the first such
            // series.
            if (DataStore.getRunResults().getElementType(basinData.getComputeName(), basinData.getElementName(), false).equals(ElementType.SUBBASIN)) {
                boolean hasSWE = false;

                for (HmsTimeSeries series : result2.getSeries(SeriesFilter.HYDRO)) {
                    if (series.getType().equals(SeriesKind.SWE)) {
                        hasSWE = true;
                        break;
                    }
                }

                if (hasSWE) {
                    newEntry1 = new ProjectEntry();
                    newEntry1.setName(Messages.get("PE3_RunElementSnowGraph"));
                    newEntry1.setValue(new DataDisplayInfo(basinData));
                    childData1 = new NodeData(NodeType.GRAPH_ELEMENT_RUN, newEntry1);
                    newNode2 = new ExplorerNode(childData1);
                    resultsTreeModel.insertNodeInto(newNode2, hmsNode, hmsNode.getChildCount());
                    newNode2.setHasData(true);
                }
            }

            newEntry1 = new ProjectEntry();
            newEntry1.setName(Messages.get("PE3_RunElementSummary"));
            newEntry1.setValue(new DataDisplayInfo(basinData));
            childData1 = new NodeData(NodeType.SUMMARY_ELEMENT_RUN, newEntry1);
            newNode2 = new ExplorerNode(childData1);
            resultsTreeModel.insertNodeInto(newNode2, hmsNode, hmsNode.getChildCount());
            newNode2.setHasData(true);
            newEntry1 = new ProjectEntry();
            newEntry1.setName(Messages.get("PE3_RunElementTimeSeries"));
            newEntry1.setValue(new DataDisplayInfo(basinData));
            childData1 = new NodeData(NodeType.TIMESERIES_ELEMENT_RUN, newEntry1);
            newNode2 = new ExplorerNode(childData1);
            resultsTreeModel.insertNodeInto(newNode2, hmsNode, hmsNode.getChildCount());
            newNode2.setHasData(true);
            // Order matters below: the DSS catalogs are gathered from this list before any series
            // node is created, because each node's data flag is read from them.
            hydrographSeries = result2.getSeries(SeriesFilter.HYDRO);

            // Parent node for 2D connection results, inserted only when one is found.
            newEntry2 = new ProjectEntry();
            newEntry2.setName(Messages.get("TDW_Element_TwoDConnections"));
            ExplorerNode twoDResultsFolderNode = new ExplorerNode(new NodeData(NodeType.TWO_D_CONNECTION_RESULT_FOLDER, newEntry2));

            // Catalog keys of each DSS file, used to tell whether a series is stored.
            String basinName = basinData.getElementName();
            // Maps each distinct DSS file name to its catalog key set. putIfAbsent keeps only the
            // first set stored for a name, so series that share a file share one catalog.
            Map<String, Set<String>> loadedDssKeys = new HashMap<>();
            for (HmsTimeSeries series : hydrographSeries) {
                String fileName = series.DSSFileName();
                loadedDssKeys.putIfAbsent(fileName, loadDssKeys(fileName));
            }

            SeriesType type;
            for (HmsTimeSeries series : hydrographSeries) {
                type = series.getSeriesType();
                newEntry = new ProjectEntry();
                // DSS pathnames take the form /A/B/C/D/E/F/, so splitting on "/" leaves an empty
                // first element and puts the B part at index 2. Example: "/A/S2/FLOW/D/E/F/" gives
                // "S2". getDssPath must contain at least two slashes, or index 2 does not exist.
                String twoDConnectionName = series.getDssPath().split("/")[2];
                // Check if this is a different subbasin.
                if (NodeType.SUBBASIN.equals(nodeData.getType()) && twoDConnectionName != null && !twoDConnectionName.isEmpty() && !twoDConnectionName.equalsIgnoreCase(basinName)) {
                    ExplorerNode twoDConnectionNode;
                    // A combined inflow series starts a new connection node.
                    if (series.getType().getLabel().equalsIgnoreCase(SeriesKind.COMBINED_INFLOW.getLabel())) {
                        // getIndexOfChild gives a negative index while the folder is not yet a
                        // child of this node. The folder is therefore inserted once, on the first
                        // connection found, and never appears for elements with no connection
                        // series.
                        int index = resultsTreeModel.getIndexOfChild(hmsNode, twoDResultsFolderNode);
                        if (index < 0) {
                            resultsTreeModel.insertNodeInto(twoDResultsFolderNode, hmsNode, hmsNode.getChildCount());
                        }
                        // Create a "Connection" Node.
                        newEntry2 = new ProjectEntry();
                        newEntry2.setName(twoDConnectionName);
                        twoDConnectionNode = new ExplorerNode(new NodeData(NodeType.TWO_D_CONNECTION, newEntry2));
                        resultsTreeModel.insertNodeInto(twoDConnectionNode, twoDResultsFolderNode, twoDResultsFolderNode.getChildCount());
                    } else {
                        // Any connection series other than combined inflow is attached to the most
                        // recently created connection node. Each connection's combined inflow
                        // series must therefore come before its other series in the hydrograph
                        // list, or the series lands under the wrong connection, or under none if
                        // the folder is still empty.
                        twoDConnectionNode = (ExplorerNode) twoDResultsFolderNode.getLastChild();
                    }
                    newEntry.setName(type.toString());
                    newEntry.setValue(type);
                    newNode3 = new ExplorerNode(new NodeData(NodeType.RUN_RESULT, newEntry));
                    resultsTreeModel.insertNodeInto(newNode3, twoDConnectionNode, twoDConnectionNode.getChildCount());
                    // Series under a 2D connection are flagged as having data without the catalog
                    // check used for the element's own series.
                    newNode3.setHasData(true);
                } else {
                    newEntry.setName(type.toString());
                    newEntry.setValue(type);
                    newNode3 = new ExplorerNode(new NodeData(NodeType.RUN_RESULT, newEntry));
                    resultsTreeModel.insertNodeInto(newNode3, hmsNode, hmsNode.getChildCount());
                    Set<String> keys = loadedDssKeys.get(series.DSSFileName());
                    // A series shows data only if its upper-cased pathname is in its file's
                    // catalog set. The set comes from the map built above, keyed by the same
                    // DSSFileName. Example: a series whose file catalog lacks its pathname still
                    // gets a node, but with hasData false.
                    newNode3.setHasData(keys.contains(series.pathname().toUpperCase()));
                }
            }

            List<HmsTimeSeries> sedimentSeries;
            // The sediment folder is created only when the result has at least one sediment
            // series, so elements without sediment output show no empty folder.
            sedimentSeries = result2.getSeries(SeriesFilter.SEDIMENT);
            if (sedimentSeries.size() > 0) {
                // Create a parent node for sediment results.
                newEntry2 = new ProjectEntry();
                newEntry2.setName(Messages.get("PE3_SedimentResults"));
                newEntry2.setValue(new DataDisplayInfo(basinData));
                childData2 = new NodeData(NodeType.SEDIMENT_RESULT_FOLDER, newEntry2);
                newNode3 = new ExplorerNode(childData2);
                resultsTreeModel.insertNodeInto(newNode3, hmsNode, hmsNode.getChildCount());
                for (HmsTimeSeries series : sedimentSeries) {
                    type = series.getSeriesType();
                    newEntry2 = new ProjectEntry();
                    newEntry2.setName(type.toString());
                    newEntry2.setValue(type);
                    ExplorerNode resultNode = new ExplorerNode(new NodeData(NodeType.RUN_RESULT, newEntry2));
                    resultsTreeModel.insertNodeInto(resultNode, newNode3, newNode3.getChildCount());
                    // The catalog map was filled from hydrograph series only, so a sediment
                    // series' file must also be one of those files for this lookup to return a
                    // set.
                    Set<String> keys = loadedDssKeys.get(series.DSSFileName());
                    resultNode.setHasData(keys.contains(series.pathname().toUpperCase()));
                }
            }

            // The compute-level builders always expand; here the caller chooses, so a rebuild can
            // leave the node collapsed.
            if (expand) {
                tree.expandPath(new TreePath(resultsTreeModel.getPathToRoot(hmsNode)));
            }
        }
    }

    /**
     * Fills an optimization trial's result node once, under the same early returns, busy state,
     * logging and final expansion as addRunNodes. Each of the five summary and graph nodes is
     * added only when the trial reports that content. Then it adds one graph node per optimization
     * variable and one node per element status with TRIAL compute type.
     */
    static void addOptimizationNodes(ExplorerTree tree, ExplorerNode hmsNode) {
        if (hmsNode.getChildCount() > 0) {
            return;
        }

        if (!hmsNode.refreshHasData()) {
            return;
        }

        ExplorerTreeModel resultsTreeModel = (ExplorerTreeModel) tree.getModel();
        DataDisplayInfo basinData = (DataDisplayInfo) ((NodeData) hmsNode.getUserObject()).getEntry().getValue();

        getMainFrame().setBusy(true);
        try {
            TrialResults trial = DataStore.getOptimizationResults().getTrialProject(basinData.getComputeName());
            // If getTrialProject returns null, the NullPointerException here is caught by the
            // outer handler and logged. The node then keeps no children but is still expanded.
            if (trial.hasObjectiveFunction()) {
                ProjectEntry newEntry = new ProjectEntry();
                newEntry.setName(Messages.get("PE3_OptFunction_Table"));
                newEntry.setValue(new DataDisplayInfo(basinData));
                NodeData childData = new NodeData(NodeType.SUMMARY_OBJECTIVE_FUNCTION, newEntry);
                ExplorerNode newNode = new ExplorerNode(childData);
                resultsTreeModel.insertNodeInto(newNode, hmsNode, hmsNode.getChildCount());
                newNode.setHasData(true);
            }

            ProjectEntry newEntry;
            NodeData childData;
            ExplorerNode newNode;
            List<SeriesSource> seriesSources;
            if (trial.hasOptParams()) {
                newEntry = new ProjectEntry();
                newEntry.setName(Messages.get("PE3_OptParms_Table"));
                newEntry.setValue(new DataDisplayInfo(basinData));
                childData = new NodeData(NodeType.SUMMARY_OPTIMIZED_PARAMETERS, newEntry);
                newNode = new ExplorerNode(childData);
                resultsTreeModel.insertNodeInto(newNode, hmsNode, hmsNode.getChildCount());
                newNode.setHasData(true);
            }

            if (trial.hasObservedData()) {
                newEntry = new ProjectEntry();
                newEntry.setName(Messages.get("PE3_OptObservedData"));
                newEntry.setValue(new DataDisplayInfo(basinData));
                childData = new NodeData(NodeType.GRAPH_OPTIMIZED_OBS_DATA, newEntry);
                newNode = new ExplorerNode(childData);
                resultsTreeModel.insertNodeInto(newNode, hmsNode, hmsNode.getChildCount());
                newNode.setHasData(true);
            }

            if (trial.hasObjectiveGraph()) {
                newEntry = new ProjectEntry();
                newEntry.setName(Messages.get("PE3_OptFunction_Graph"));
                newEntry.setValue(new DataDisplayInfo(basinData));
                childData = new NodeData(NodeType.GRAPH_OBJECTIVE_FUNCTION, newEntry);
                newNode = new ExplorerNode(childData);
                resultsTreeModel.insertNodeInto(newNode, hmsNode, hmsNode.getChildCount());
                newNode.setHasData(true);
            }

            if (trial.hasConvergence()) {
                newEntry = new ProjectEntry();
                newEntry.setName(Messages.get("PE3_OptConvergeStat"));
                newEntry.setValue(new DataDisplayInfo(basinData));
                childData = new NodeData(NodeType.GRAPH_CONVERGENCE_STATISTIC, newEntry);
                newNode = new ExplorerNode(childData);
                resultsTreeModel.insertNodeInto(newNode, hmsNode, hmsNode.getChildCount());
                newNode.setHasData(true);
            }

            // The count stays 0 when findItem returns null or no variable list exists. The
            // NullPointerException from that chain is swallowed, so no parameter graph nodes are
            // added and the element statuses below are still listed.
            int parameterCount = 0;

            try {
                parameterCount = DataStore.getOptimizationResults().findItem(basinData.getComputeName()).getOptimizationVariables().size();
            } catch (NullPointerException npe) {
                // ignore
            }

            // Parameters are numbered from 1. The name is the label, a space and the number, and
            // the value is the boxed number. Example: the third variable gives the label followed
            // by " 3", with value 3.
            for (int i = 1; i <= parameterCount; ++i) {
                newEntry = new ProjectEntry();
                StringBuilder buf = new StringBuilder(Messages.get("PE3_OptParam"));
                buf.append(" ");
                buf.append(Integer.toString(i));
                newEntry.setName(buf.toString());
                newEntry.setValue(new Integer(i));
                childData = new NodeData(NodeType.GRAPH_OPTIMIZED_PARAMETER, newEntry);
                newNode = new ExplorerNode(childData);
                resultsTreeModel.insertNodeInto(newNode, hmsNode, hmsNode.getChildCount());
                newNode.setHasData(true);
            }

            // Element statuses come after all summary and parameter nodes, so they are always the
            // last children of a trial node.
            seriesSources = DataStore.getOptimizationResults().listStatuses(basinData.getComputeName());

            ProjectEntry newEntry2;
            NodeData newChildData;
            ExplorerNode newChildNode;
            for (SeriesSource source : seriesSources) {
                newEntry2 = new ProjectEntry();
                newEntry2.setName(source.getName());
                // Element display info mirrors the run case except for compute type TRIAL, which
                // lets addOptimizationElementNodes look the result up in the optimization results.
                newEntry2.setValue(new DataDisplayInfo(ComputeType.TRIAL, basinData.getComputeName(), "", "", source.getName(), null));
                NodeType type = NodeType.UNDEFINED;
                if (source.getProject().equals(ElementType.SUBBASIN)) {
                    type = NodeType.SUBBASIN;
                } else if (source.getProject().equals(ElementType.DIVERSION)) {
                    type = NodeType.DIVERSION;
                } else if (source.getProject().equals(ElementType.JUNCTION)) {
                    type = NodeType.JUNCTION;
                } else if (source.getProject().equals(ElementType.REACH)) {
                    type = NodeType.REACH;
                } else if (source.getProject().equals(ElementType.RESERVOIR)) {
                    type = NodeType.RESERVOIR;
                } else if (source.getProject().equals(ElementType.SINK)) {
                    type = NodeType.SINK;
                } else if (source.getProject().equals(ElementType.SOURCE)) {
                    type = NodeType.SOURCE;
                }

                newChildData = new NodeData(type, newEntry2);
                newChildData.setObserved(source.isObserved());
                newChildNode = new ExplorerNode(newChildData);
                resultsTreeModel.insertNodeInto(newChildNode, hmsNode, hmsNode.getChildCount());
                // As for runs, only NOT_AVAILABLE clears the data flag.
                if (source.getStatus().equals(ElementStatus.NOT_AVAILABLE)) {
                    newChildNode.setHasData(false);
                } else {
                    newChildNode.setHasData(true);
                }
            }

        } catch (Exception ex) {
            Logger.getAnonymousLogger().log(Level.SEVERE, ex, ex::getMessage);
        } finally {
            getMainFrame().setBusy(false);
        }

        tree.expandPath(new TreePath(resultsTreeModel.getPathToRoot(hmsNode)));
    }

    /**
     * Element-level optimization results: the same structure and reload behavior as
     * addRunElementNodes, but read from the optimization results, with OPTIMIZATION_RESULT series
     * nodes and the optimization graph, summary and time-series node types.
     */
    static void addOptimizationElementNodes(ExplorerTree tree, ExplorerNode hmsNode, boolean reload, boolean expand) {
        if (!reload && hmsNode.getChildCount() > 0) {
            return;
        }

        if (!hmsNode.getHasData()) {
            return;
        }

        ExplorerTreeModel resultsTreeModel = (ExplorerTreeModel) tree.getModel();
        // Reload clears the old children first, so the rebuilt list never mixes old and new nodes.
        if (hmsNode.getChildCount() > 0) {
            while (hmsNode.getChildCount() > 0) {
                resultsTreeModel.removeNodeFromParent((ExplorerNode) hmsNode.getFirstChild());
            }
        }

        NodeData data = (NodeData) hmsNode.getUserObject();
        DataDisplayInfo basinData = (DataDisplayInfo) data.getEntry().getValue();
        // A null result skips every insertion, so a reloaded node without a stored result ends up
        // empty.
        SimulationResult result = DataStore.getOptimizationResults().getResult(basinData.getComputeName(), basinData.getElementName(), false);
        List<HmsTimeSeries> hydrographSeries;
        if (result != null) {
            ProjectEntry newEntry = new ProjectEntry();
            newEntry.setName(Messages.get("PE3_OptElementGraph"));
            newEntry.setValue(new DataDisplayInfo(basinData));
            NodeData childData = new NodeData(NodeType.GRAPH_ELEMENT_OPT, newEntry);
            ExplorerNode newNode = new ExplorerNode(childData);
            resultsTreeModel.insertNodeInto(newNode, hmsNode, hmsNode.getChildCount());
            newNode.setHasData(true);
            // The snow graph depends on the element kind in the optimization results being
            // SUBBASIN and on at least one hydrograph series of kind SWE.
            if (DataStore.getOptimizationResults().getElementType(basinData.getComputeName(), basinData.getElementName(), false).equals(ElementType.SUBBASIN)) {
                boolean hasSWE = false;

                for (HmsTimeSeries series : result.getSeries(SeriesFilter.HYDRO)) {
                    if (series.getType().equals(SeriesKind.SWE)) {
                        hasSWE = true;
                        break;
                    }
                }

                if (hasSWE) {
                    ProjectEntry newEntry2 = new ProjectEntry();
                    newEntry2.setName(Messages.get("PE3_OptElementSnowGraph"));
                    newEntry2.setValue(new DataDisplayInfo(basinData));
                    NodeData childData2 = new NodeData(NodeType.GRAPH_ELEMENT_OPT, newEntry2);
                    ExplorerNode newNode2 = new ExplorerNode(childData2);
                    resultsTreeModel.insertNodeInto(newNode2, hmsNode, hmsNode.getChildCount());
                    newNode2.setHasData(true);
                }
            }

            ProjectEntry newEntry2 = new ProjectEntry();
            newEntry2.setName(Messages.get("PE3_OptElementSummary"));
            newEntry2.setValue(new DataDisplayInfo(basinData));
            NodeData childData2 = new NodeData(NodeType.SUMMARY_ELEMENT_OPT, newEntry2);
            ExplorerNode newNode2 = new ExplorerNode(childData2);
            resultsTreeModel.insertNodeInto(newNode2, hmsNode, hmsNode.getChildCount());
            newNode2.setHasData(true);
            newEntry2 = new ProjectEntry();
            newEntry2.setName(Messages.get("PE3_OptElementTimeSeries"));
            newEntry2.setValue(new DataDisplayInfo(basinData));
            childData2 = new NodeData(NodeType.TIMESERIES_ELEMENT_OPT, newEntry2);
            newNode2 = new ExplorerNode(childData2);
            resultsTreeModel.insertNodeInto(newNode2, hmsNode, hmsNode.getChildCount());
            newNode2.setHasData(true);
            hydrographSeries = result.getSeries(SeriesFilter.HYDRO);

            // Parent node for 2D connection results, inserted only when one is found.
            newEntry2 = new ProjectEntry();
            newEntry2.setName(Messages.get("TDW_Element_TwoDConnections"));
            ExplorerNode twoDResultsFolderNode = new ExplorerNode(new NodeData(NodeType.TWO_D_CONNECTION_RESULT_FOLDER, newEntry2));

            // Catalog keys of each DSS file, used to tell whether a series is stored.
            String basinName = basinData.getElementName();
            // One catalog per distinct DSS file, as in the run builder; both the hydrograph and
            // sediment series nodes below read their data flags from this map.
            Map<String, Set<String>> loadedDssKeys = new HashMap<>();
            for (HmsTimeSeries series : hydrographSeries) {
                String fileName = series.DSSFileName();
                loadedDssKeys.putIfAbsent(fileName, loadDssKeys(fileName));
            }

            SeriesType type;
            for (HmsTimeSeries series : hydrographSeries) {
                type = series.getSeriesType();
                newEntry = new ProjectEntry();
                // The B part of the DSS pathname (index 2 after splitting on "/") names the 2D
                // connection when it differs from the element's name.
                String twoDConnectionName = series.getDssPath().split("/")[2];
                // Check if this is a different subbasin.
                if (NodeType.SUBBASIN.equals(data.getType()) && twoDConnectionName != null && !twoDConnectionName.isEmpty() && !twoDConnectionName.equalsIgnoreCase(basinName)) {
                    ExplorerNode twoDConnectionNode;
                    // A combined inflow series starts a new connection node.
                    if (series.getType().getLabel().equalsIgnoreCase(SeriesKind.COMBINED_INFLOW.getLabel())) {
                        // The connection folder is inserted only the first time a combined inflow
                        // series is met.
                        int index = resultsTreeModel.getIndexOfChild(hmsNode, twoDResultsFolderNode);
                        if (index < 0) {
                            resultsTreeModel.insertNodeInto(twoDResultsFolderNode, hmsNode, hmsNode.getChildCount());
                        }
                        // Create a "Connection" Node.
                        newEntry2 = new ProjectEntry();
                        newEntry2.setName(twoDConnectionName);
                        twoDConnectionNode = new ExplorerNode(new NodeData(NodeType.TWO_D_CONNECTION, newEntry2));
                        resultsTreeModel.insertNodeInto(twoDConnectionNode, twoDResultsFolderNode, twoDResultsFolderNode.getChildCount());
                    } else {
                        // The series is added under the last connection created, which requires
                        // each connection's combined inflow series to come before its other
                        // series.
                        twoDConnectionNode = (ExplorerNode) twoDResultsFolderNode.getLastChild();
                    }
                    newEntry.setName(type.toString());
                    newEntry.setValue(type);
                    ExplorerNode resultNode = new ExplorerNode(new NodeData(NodeType.OPTIMIZATION_RESULT, newEntry));
                    resultsTreeModel.insertNodeInto(resultNode, twoDConnectionNode, twoDConnectionNode.getChildCount());
                    resultNode.setHasData(true);
                } else {
                    newEntry.setName(type.toString());
                    newEntry.setValue(type);
                    ExplorerNode resultNode = new ExplorerNode(new NodeData(NodeType.OPTIMIZATION_RESULT, newEntry));
                    resultsTreeModel.insertNodeInto(resultNode, hmsNode, hmsNode.getChildCount());
                    Set<String> keys = loadedDssKeys.get(series.DSSFileName());
                    // The catalog set for the series' file decides the flag; pathnames are
                    // upper-cased before lookup.
                    resultNode.setHasData(keys.contains(series.pathname().toUpperCase()));
                }
            }

            List<HmsTimeSeries> sedimentSeries = result.getSeries(SeriesFilter.SEDIMENT);
            if (sedimentSeries.size() > 0) {
                // Create a parent node for sediment results.
                newEntry2 = new ProjectEntry();
                newEntry2.setName(Messages.get("PE3_SedimentResults"));
                newEntry2.setValue(new DataDisplayInfo(basinData));
                childData2 = new NodeData(NodeType.SEDIMENT_RESULT_FOLDER, newEntry2);
                ExplorerNode newNode3 = new ExplorerNode(childData2);
                resultsTreeModel.insertNodeInto(newNode3, hmsNode, hmsNode.getChildCount());
                for (HmsTimeSeries series : sedimentSeries) {
                    type = series.getSeriesType();
                    newEntry2 = new ProjectEntry();
                    newEntry2.setName(type.toString());
                    newEntry2.setValue(type);
                    ExplorerNode resultNode = new ExplorerNode(new NodeData(NodeType.OPTIMIZATION_RESULT, newEntry2));
                    resultsTreeModel.insertNodeInto(resultNode, newNode3, newNode3.getChildCount());
                    Set<String> loadedDssKey = loadedDssKeys.get(series.DSSFileName());
                    // The lookup relies on the sediment series' file having been catalogued from
                    // the hydrograph series above.
                    resultNode.setHasData(loadedDssKey.contains(series.pathname().toUpperCase()));
                }
            }

            if (expand) {
                tree.expandPath(new TreePath(resultsTreeModel.getPathToRoot(hmsNode)));
            }
        }
    }

    /**
     * Fills a depth-area compute node once. It adds one peak flow summary table, then one node per
     * analysis point, each holding its element sources as children. Early returns, busy state,
     * logging and expansion follow addRunNodes. An analysis point is flagged without data when it
     * has no sources.
     */
    static void addDepthAreaNodes(ExplorerTree tree, ExplorerNode hmsNode) {
        List<String> seriesList;
        if (hmsNode.getChildCount() > 0) {
            return;
        }

        if (!hmsNode.refreshHasData()) {
            return;
        }

        ExplorerTreeModel resultsTreeModel = (ExplorerTreeModel) tree.getModel();
        DataDisplayInfo basinData = (DataDisplayInfo) ((NodeData) hmsNode.getUserObject()).getEntry().getValue();

        getMainFrame().setBusy(true);
        try {
            ProjectEntry newEntry = new ProjectEntry();
            newEntry.setName(Messages.get("PE3_DepthArea_Table"));
            newEntry.setValue(new DataDisplayInfo(basinData));
            NodeData childData = new NodeData(NodeType.SUMMARY_DA_PEAK_FLOW, newEntry);
            ExplorerNode newNode = new ExplorerNode(childData);
            resultsTreeModel.insertNodeInto(newNode, hmsNode, hmsNode.getChildCount());
            newNode.setHasData(true);

            // Analysis point names come straight from DataStore in the order it returns them; they
            // are not sorted here.
            seriesList = DataStore.getDepthAreaResults().getAnalysisPointNames(basinData.getComputeName());

            DataDisplayInfo newChildData;
            ProjectEntry newEntry2;
            NodeData childData2;
            ExplorerNode newNode2;
            ExplorerNode newChildNode;
            for (String analysisName : seriesList) {
                newEntry2 = new ProjectEntry();
                newEntry2.setName(analysisName);
                // The analysis point's display info carries the analysis name in the fourth
                // position. Its own getters then build the sources' info, so every source child
                // inherits the compute and analysis names.
                newChildData = new DataDisplayInfo(ComputeType.DEPTH_AREA, basinData.getComputeName(), "", analysisName, "", null);
                newEntry2.setValue(newChildData);
                childData2 = new NodeData(NodeType.DEPTH_AREA_ANALYSIS_POINT, newEntry2);
                newNode2 = new ExplorerNode(childData2);
                resultsTreeModel.insertNodeInto(newNode2, hmsNode, hmsNode.getChildCount());
                List<SeriesSource> sourceSeries = DataStore.getDepthAreaResults().getSeriesSources(newChildData.getComputeName(), newChildData.getAnalysisName());
                // An empty source list flags the point as having no data, and the loop below then
                // adds nothing under it.
                if (sourceSeries.size() == 0) {
                    newNode2.setHasData(false);
                } else {
                    newNode2.setHasData(true);
                }

                for (SeriesSource source : sourceSeries) {
                    ProjectEntry newChildEntry = new ProjectEntry();
                    newChildEntry.setName(source.getName());
                    // The source's display info adds the element name in the fifth position,
                    // giving addDepthAreaElementNodes the compute, analysis and element names it
                    // looks results up by.
                    newChildEntry.setValue(new DataDisplayInfo(ComputeType.DEPTH_AREA, newChildData.getComputeName(), "", newChildData.getAnalysisName(), source.getName(), null));
                    NodeType type = NodeType.UNDEFINED;
                    if (source.getProject().equals(ElementType.SUBBASIN)) {
                        type = NodeType.SUBBASIN;
                    } else if (source.getProject().equals(ElementType.DIVERSION)) {
                        type = NodeType.DIVERSION;
                    } else if (source.getProject().equals(ElementType.JUNCTION)) {
                        type = NodeType.JUNCTION;
                    } else if (source.getProject().equals(ElementType.REACH)) {
                        type = NodeType.REACH;
                    } else if (source.getProject().equals(ElementType.RESERVOIR)) {
                        type = NodeType.RESERVOIR;
                    } else if (source.getProject().equals(ElementType.SINK)) {
                        type = NodeType.SINK;
                    } else if (source.getProject().equals(ElementType.SOURCE)) {
                        type = NodeType.SOURCE;
                    }

                    NodeData newChildChildData = new NodeData(type, newChildEntry);
                    newChildChildData.setObserved(source.isObserved());
                    newChildNode = new ExplorerNode(newChildChildData);
                    resultsTreeModel.insertNodeInto(newChildNode, newNode2, newNode2.getChildCount());
                    if (source.getStatus().equals(ElementStatus.NOT_AVAILABLE)) {
                        newChildNode.setHasData(false);
                    } else {
                        newChildNode.setHasData(true);
                    }
                }
            }
        } catch (Exception ex) {
            Logger.getAnonymousLogger().log(Level.SEVERE, ex, ex::getMessage);
        } finally {
            getMainFrame().setBusy(false);
        }

        tree.expandPath(new TreePath(resultsTreeModel.getPathToRoot(hmsNode)));
    }

    /**
     * Element-level depth-area results: the same structure and reload behavior as
     * addRunElementNodes. Results are looked up by compute, analysis and element name, and series
     * nodes are DEPTH_AREA_RESULT.
     */
    static void addDepthAreaElementNodes(ExplorerTree tree, ExplorerNode hmsNode, boolean reload, boolean expand) {
        if (!reload && hmsNode.getChildCount() > 0) {
            return;
        }

        if (!hmsNode.getHasData()) {
            return;
        }

        ExplorerTreeModel resultsTreeModel = (ExplorerTreeModel) tree.getModel();
        if (hmsNode.getChildCount() > 0) {
            while (hmsNode.getChildCount() > 0) {
                resultsTreeModel.removeNodeFromParent((ExplorerNode) hmsNode.getFirstChild());
            }
        }

        NodeData data = (NodeData) hmsNode.getUserObject();
        DataDisplayInfo basinData = (DataDisplayInfo) data.getEntry().getValue();
        // The analysis name comes from the fourth position of the display info that
        // addDepthAreaNodes built for this source.
        SimulationResult result = DataStore.getDepthAreaResults().getResult(basinData.getComputeName(), basinData.getAnalysisName(), basinData.getElementName(), false);
        if (result != null) {
            ProjectEntry newEntry = new ProjectEntry();
            newEntry.setName(Messages.get("PE3_DaaElementGraph"));
            newEntry.setValue(new DataDisplayInfo(basinData));
            NodeData childData = new NodeData(NodeType.GRAPH_ELEMENT_DAA, newEntry);
            ExplorerNode newNode = new ExplorerNode(childData);
            resultsTreeModel.insertNodeInto(newNode, hmsNode, hmsNode.getChildCount());
            newNode.setHasData(true);
            // The element kind is checked with the same three names, so the snow graph appears
            // only for subbasins that have an SWE series.
            if (DataStore.getDepthAreaResults().getElementType(basinData.getComputeName(), basinData.getAnalysisName(), basinData.getElementName(), false).equals(ElementType.SUBBASIN)) {
                boolean hasSWE = false;

                for (HmsTimeSeries series : result.getSeries(SeriesFilter.HYDRO)) {
                    if (series.getType().equals(SeriesKind.SWE)) {
                        hasSWE = true;
                        break;
                    }
                }

                if (hasSWE) {
                    ProjectEntry newEntry2 = new ProjectEntry();
                    newEntry2.setName(Messages.get("PE3_DaaElementSnowGraph"));
                    newEntry2.setValue(new DataDisplayInfo(basinData));
                    NodeData childData2 = new NodeData(NodeType.GRAPH_ELEMENT_DAA, newEntry2);
                    ExplorerNode newNode2 = new ExplorerNode(childData2);
                    resultsTreeModel.insertNodeInto(newNode2, hmsNode, hmsNode.getChildCount());
                    newNode2.setHasData(true);
                }
            }

            ProjectEntry newEntry2 = new ProjectEntry();
            newEntry2.setName(Messages.get("PE3_DaaElementSummary"));
            newEntry2.setValue(new DataDisplayInfo(basinData));
            NodeData childData2 = new NodeData(NodeType.SUMMARY_ELEMENT_DAA, newEntry2);
            ExplorerNode newNode2 = new ExplorerNode(childData2);
            resultsTreeModel.insertNodeInto(newNode2, hmsNode, hmsNode.getChildCount());
            newNode2.setHasData(true);
            newEntry2 = new ProjectEntry();
            newEntry2.setName(Messages.get("PE3_DaaElementTimeSeries"));
            newEntry2.setValue(new DataDisplayInfo(basinData));
            childData2 = new NodeData(NodeType.TIMESERIES_ELEMENT_DAA, newEntry2);
            newNode2 = new ExplorerNode(childData2);
            resultsTreeModel.insertNodeInto(newNode2, hmsNode, hmsNode.getChildCount());
            newNode2.setHasData(true);
            List<HmsTimeSeries> hydrographSeries = result.getSeries(SeriesFilter.HYDRO);

            // Parent node for 2D connection results, inserted only when one is found.
            newEntry2 = new ProjectEntry();
            newEntry2.setName(Messages.get("TDW_Element_TwoDConnections"));
            ExplorerNode twoDResultsFolderNode = new ExplorerNode(new NodeData(NodeType.TWO_D_CONNECTION_RESULT_FOLDER, newEntry2));

            // Catalog keys of each DSS file, used to tell whether a series is stored.
            String basinName = basinData.getElementName();
            // Catalogs are collected per distinct DSS file before the series nodes that read them
            // are created.
            Map<String, Set<String>> loadedDssKeys = new HashMap<>();
            for (HmsTimeSeries series : hydrographSeries) {
                String fileName = series.DSSFileName();
                loadedDssKeys.putIfAbsent(fileName, loadDssKeys(fileName));
            }

            SeriesType type;
            for (HmsTimeSeries series : hydrographSeries) {
                type = series.getSeriesType();
                newEntry = new ProjectEntry();
                // The B part of the pathname names a possible 2D connection for subbasin elements.
                String twoDConnectionName = series.getDssPath().split("/")[2];
                // Check if this is a different subbasin.
                if (NodeType.SUBBASIN.equals(data.getType()) && twoDConnectionName != null && !twoDConnectionName.isEmpty() && !twoDConnectionName.equalsIgnoreCase(basinName)) {
                    ExplorerNode twoDConnectionNode;
                    // A combined inflow series starts a new connection node.
                    if (series.getType().getLabel().equalsIgnoreCase(SeriesKind.COMBINED_INFLOW.getLabel())) {
                        int index = resultsTreeModel.getIndexOfChild(hmsNode, twoDResultsFolderNode);
                        if (index < 0) {
                            resultsTreeModel.insertNodeInto(twoDResultsFolderNode, hmsNode, hmsNode.getChildCount());
                        }
                        // Create a "Connection" Node.
                        newEntry2 = new ProjectEntry();
                        newEntry2.setName(twoDConnectionName);
                        twoDConnectionNode = new ExplorerNode(new NodeData(NodeType.TWO_D_CONNECTION, newEntry2));
                        resultsTreeModel.insertNodeInto(twoDConnectionNode, twoDResultsFolderNode, twoDResultsFolderNode.getChildCount());
                    } else {
                        // A non-inflow connection series joins the last connection created, so the
                        // ordering rule from the run builder applies here too.
                        twoDConnectionNode = (ExplorerNode) twoDResultsFolderNode.getLastChild();
                    }
                    newEntry.setName(type.toString());
                    newEntry.setValue(type);
                    ExplorerNode resultNode = new ExplorerNode(new NodeData(NodeType.DEPTH_AREA_RESULT, newEntry));
                    resultsTreeModel.insertNodeInto(resultNode, twoDConnectionNode, twoDConnectionNode.getChildCount());
                    resultNode.setHasData(true);
                } else {
                    newEntry.setName(type.toString());
                    newEntry.setValue(type);
                    ExplorerNode resultNode = new ExplorerNode(new NodeData(NodeType.DEPTH_AREA_RESULT, newEntry));
                    resultsTreeModel.insertNodeInto(resultNode, hmsNode, hmsNode.getChildCount());
                    Set<String> keys = loadedDssKeys.get(series.DSSFileName());
                    // Flagged with data only when the upper-cased pathname is in its file's
                    // catalog.
                    resultNode.setHasData(keys.contains(series.pathname().toUpperCase()));
                }
            }

            List<HmsTimeSeries> sedimentSeries = result.getSeries(SeriesFilter.SEDIMENT);
            if (sedimentSeries.size() > 0) {
                // Create a parent node for sediment
                newEntry2 = new ProjectEntry();
                newEntry2.setName(Messages.get("PE3_SedimentResults"));
                newEntry2.setValue(new DataDisplayInfo(basinData));
                childData2 = new NodeData(NodeType.SEDIMENT_RESULT_FOLDER, newEntry2);
                ExplorerNode newNode3 = new ExplorerNode(childData2);
                resultsTreeModel.insertNodeInto(newNode3, hmsNode, hmsNode.getChildCount());
                for (HmsTimeSeries series : sedimentSeries) {
                    type = series.getSeriesType();
                    newEntry2 = new ProjectEntry();
                    newEntry2.setName(type.toString());
                    newEntry2.setValue(type);
                    ExplorerNode resultNode = new ExplorerNode(new NodeData(NodeType.DEPTH_AREA_RESULT, newEntry2));
                    resultsTreeModel.insertNodeInto(resultNode, newNode3, newNode3.getChildCount());
                    Set<String> loadedDssKey = loadedDssKeys.get(series.DSSFileName());
                    // Uses the hydrograph-built catalog map, so the sediment file must be one of
                    // the hydrograph files.
                    resultNode.setHasData(loadedDssKey.contains(series.pathname().toUpperCase()));
                }
            }

            if (expand) {
                tree.expandPath(new TreePath(resultsTreeModel.getPathToRoot(hmsNode)));
            }
        }
    }

    /**
     * Fills an uncertainty compute node once, gated by getHasData rather than refreshHasData. It
     * adds one summary node per uncertain variable, then one node per element descriptor from
     * checkCurrentStatus. Unlike the run builder, element nodes here do not set an observed flag.
     * Busy state, logging and final expansion match the other compute-level builders.
     */
    static void addUncertaintyNodes(ExplorerTree tree, ExplorerNode hmsNode) {
        if (hmsNode.getChildCount() > 0) {
            return;
        }

        if (!hmsNode.getHasData()) {
            return;
        }

        ExplorerTreeModel resultsTreeModel = (ExplorerTreeModel) tree.getModel();
        DataDisplayInfo basinData = (DataDisplayInfo) ((NodeData) hmsNode.getUserObject()).getEntry().getValue();

        getMainFrame().setBusy(true);
        try {
            List<StatusRecord> variables = DataStore.getMonteCarloResults().getVariableStatus(basinData.getComputeName());

            int variableCount = variables.size();

            ProjectEntry newEntry;
            NodeData childData;
            ExplorerNode newNode;
            for (int i = 0; i < variableCount; ++i) {
                newEntry = new ProjectEntry();
                // A variable's position appears only in its name: every entry holds an equal copy
                // of the compute's display info. Example: three variables give the label followed
                // by " 1", " 2" and " 3", numbered from i + 1.
                newEntry.setName(Messages.get("PE3_UncertaintyParam") + " " + Integer.toString(i + 1));
                newEntry.setValue(new DataDisplayInfo(basinData));
                childData = new NodeData(NodeType.SUMMARY_UNCERTAINTY_VARIABLE, newEntry);
                newNode = new ExplorerNode(childData);
                resultsTreeModel.insertNodeInto(newNode, hmsNode, hmsNode.getChildCount());
                StatusRecord variable = variables.get(i);
                // Availability comes from the StatusRecord at the same index, so variable order in
                // the list decides both the number and the data flag.
                if (variable.getStatus().equals(ElementStatus.NOT_AVAILABLE)) {
                    newNode.setHasData(false);
                } else {
                    newNode.setHasData(true);
                }
            }

            List<ElementDescriptor> seriesList = DataStore.getMonteCarloResults().checkCurrentStatus(basinData.getComputeName());

            DataDisplayInfo newChildData;
            ProjectEntry newEntry2;
            NodeData childData2;
            ExplorerNode newNode2;
            for (ElementDescriptor resultSeries : seriesList) {
                newEntry2 = new ProjectEntry();
                newEntry2.setName(resultSeries.getName());
                // MONTE_CARLO display info with the element name in the fifth position;
                // addUncertaintyElementNodes reads back the compute and element names.
                newChildData = new DataDisplayInfo(ComputeType.MONTE_CARLO, basinData.getComputeName(), "", "", resultSeries.getName(), null);
                newEntry2.setValue(newChildData);
                NodeType type = NodeType.UNDEFINED;
                if (resultSeries.getType().equals(ElementType.SUBBASIN)) {
                    type = NodeType.SUBBASIN;
                } else if (resultSeries.getType().equals(ElementType.DIVERSION)) {
                    type = NodeType.DIVERSION;
                } else if (resultSeries.getType().equals(ElementType.JUNCTION)) {
                    type = NodeType.JUNCTION;
                } else if (resultSeries.getType().equals(ElementType.REACH)) {
                    type = NodeType.REACH;
                } else if (resultSeries.getType().equals(ElementType.RESERVOIR)) {
                    type = NodeType.RESERVOIR;
                } else if (resultSeries.getType().equals(ElementType.SINK)) {
                    type = NodeType.SINK;
                } else if (resultSeries.getType().equals(ElementType.SOURCE)) {
                    type = NodeType.SOURCE;
                }

                childData2 = new NodeData(type, newEntry2);
                newNode2 = new ExplorerNode(childData2);
                resultsTreeModel.insertNodeInto(newNode2, hmsNode, hmsNode.getChildCount());
                if (resultSeries.getStatus().equals(ElementStatus.NOT_AVAILABLE)) {
                    newNode2.setHasData(false);
                } else {
                    newNode2.setHasData(true);
                }
            }
        } catch (Exception ex) {
            Logger.getAnonymousLogger().log(Level.SEVERE, ex, ex::getMessage);
        } finally {
            getMainFrame().setBusy(false);
        }

        tree.expandPath(new TreePath(resultsTreeModel.getPathToRoot(hmsNode)));
    }

    /**
     * Builds an element's uncertainty children: one time-series summary node per MEAN series type,
     * included only when some series is an output kind, then one node per statistic. Reload clears
     * existing children first. Unlike the other element builders, it checks no result for null and
     * does not set the busy state.
     */
    static void addUncertaintyElementNodes(ExplorerTree tree, ExplorerNode hmsNode, boolean reload, boolean expand) {
        if (!reload && hmsNode.getChildCount() > 0) {
            return;
        }

        if (!hmsNode.getHasData()) {
            return;
        }

        ExplorerTreeModel resultsTreeModel = (ExplorerTreeModel) tree.getModel();
        if (hmsNode.getChildCount() > 0) {
            while (hmsNode.getChildCount() > 0) {
                resultsTreeModel.removeNodeFromParent((ExplorerNode) hmsNode.getFirstChild());
            }
        }

        DataDisplayInfo basinData = (DataDisplayInfo) ((NodeData) hmsNode.getUserObject()).getEntry().getValue();
        MonteCarloResults results = DataStore.getMonteCarloResults().getResults(basinData.getComputeName(), basinData.getElementName());

        // A null list of series types skips the time-series nodes below but still allows statistic
        // nodes.
        List<SeriesType> seriesTypes = results.getTimeSeriesTypes();

        ProjectEntry newEntry;
        NodeData childData;
        ExplorerNode newNode;

        if (seriesTypes != null && hasOutputSeries(seriesTypes)) {
            for (SeriesType seriesType : seriesTypes) {
                // Series types with any other statistic are skipped, so each output shows as a
                // single node for its mean. The chosen SeriesType travels in the display info's
                // last argument.
                if (seriesType.getStatisticType().equals(StatisticType.MEAN)) {
                    newEntry = new ProjectEntry();
                    newEntry.setName(seriesType.getText());
                    newEntry.setValue(new DataDisplayInfo(ComputeType.MONTE_CARLO, basinData.getComputeName(), "", "", basinData.getElementName(), seriesType));
                    childData = new NodeData(NodeType.SUMMARY_UNCERTAINTY_TIMESERIES, newEntry);
                    newNode = new ExplorerNode(childData);
                    resultsTreeModel.insertNodeInto(newNode, hmsNode, hmsNode.getChildCount());
                    newNode.setHasData(true);
                }
            }
        }

        // This StatisticType is the summary one, named in full because the imported StatisticType
        // above is the one whose MEAN filters series types.
        List<hms.model.data.summary.StatisticType> seriesList = results.getStatistics();

        if (seriesList != null && seriesList.size() > 0) {
            for (hms.model.data.summary.StatisticType statistic : seriesList) {
                newEntry = new ProjectEntry();
                newEntry.setName(statistic.getDisplayName());
                // Statistic nodes carry no series type; the entry name, taken from the statistic's
                // display name, is what tells them apart.
                newEntry.setValue(new DataDisplayInfo(ComputeType.MONTE_CARLO, basinData.getComputeName(), "", "", basinData.getElementName(), null));
                childData = new NodeData(NodeType.SUMMARY_UNCERTAINTY_STATISTIC, newEntry);
                newNode = new ExplorerNode(childData);
                resultsTreeModel.insertNodeInto(newNode, hmsNode, hmsNode.getChildCount());
                newNode.setHasData(true);
            }
        }

        if (expand) {
            tree.expandPath(new TreePath(resultsTreeModel.getPathToRoot(hmsNode)));
        }
    }

    /**
     * Fills a frequency compute node once. It adds a single element node named after the first
     * analysis point's element, holding a frequency plot and a table. Then, for each analysis
     * point, it adds an ordinate node with a global summary and its element sources. An analysis
     * with no points throws at get(0); the error is caught and logged, no children are added, and
     * the node is not expanded, because expansion happens inside the loop.
     */
    static void addFrequencyNodes(ExplorerTree tree, ExplorerNode hmsNode) {
        if (hmsNode.getChildCount() > 0) {
            return;
        }

        if (!hmsNode.getHasData()) {
            return;
        }

        ExplorerTreeModel resultsTreeModel = (ExplorerTreeModel) tree.getModel();
        DataDisplayInfo basinData = (DataDisplayInfo) ((NodeData) hmsNode.getUserObject()).getEntry().getValue();

        getMainFrame().setBusy(true);

        try {
            // A null analysis throws on getElements and is handled the same way: logged with no
            // children added.
            FrequencyAnalysis analysis = DataStore.getFrequencyResults().findAnalysis(basinData.getComputeName());
            ProjectEntry newEntry = new ProjectEntry();
            newEntry.setName(((AnalysisPoint) analysis.getElements().get(0)).getElementName());

            newEntry.setValue(new DataDisplayInfo(basinData));
            NodeData childData = new NodeData(NodeType.FREQUENCY_ELEMENT, newEntry);
            ExplorerNode elementNode = new ExplorerNode(childData);
            resultsTreeModel.insertNodeInto(elementNode, hmsNode, hmsNode.getChildCount());

            ProjectEntry newEntry2 = new ProjectEntry();
            newEntry2.setName(Messages.get("PE3_FrequencyPlot"));
            newEntry2.setValue(new DataDisplayInfo(basinData));
            NodeData childData2 = new NodeData(NodeType.FREQUENCY_CURVE_GRAPH, newEntry2);
            ExplorerNode newNode = new ExplorerNode(childData2);
            resultsTreeModel.insertNodeInto(newNode, elementNode, elementNode.getChildCount());
            newNode.setHasData(true);

            newEntry2 = new ProjectEntry();
            newEntry2.setName(Messages.get("PE3_FrequencyTable"));
            newEntry2.setValue(new DataDisplayInfo(basinData));
            childData2 = new NodeData(NodeType.FREQUENCY_CURVE_TABLE, newEntry2);
            newNode = new ExplorerNode(childData2);
            resultsTreeModel.insertNodeInto(newNode, elementNode, elementNode.getChildCount());
            newNode.setHasData(true);

            List<AnalysisPoint> ordinates = analysis.getElements();

            for (int i = 0; i < ordinates.size(); ++i) {
                ProjectEntry newEntry3;
                NodeData childData3;
                ExplorerNode newNode2;
                AnalysisPoint ordinate = ordinates.get(i);
                newEntry3 = new ProjectEntry();
                // The ordinate node's name joins the ordinate name and its AEP with a colon.
                // Example: ordinate Q with AEP a is shown as "Q:a".
                newEntry3.setName(ordinate.getOrdinateName() + ":" + ordinate.getAEP());
                // For frequency data, the AEP is passed in the third position and the ordinate's
                // element, which the analysis finds the ordinate by, in the fourth.
                DataDisplayInfo newChildData = new DataDisplayInfo(ComputeType.FREQUENCY_ANALYSIS, basinData.getComputeName(), ordinate.getAEP(), ordinate.getElementName(), "",
                  null
                );
                newEntry3.setValue(newChildData);
                childData3 = new NodeData(NodeType.FREQUENCY_ORDINATE, newEntry3);
                newNode2 = new ExplorerNode(childData3);
                // The data flag is set before insertion here; ordinate nodes are always flagged,
                // whether or not they have sources.
                newNode2.setHasData(true);
                resultsTreeModel.insertNodeInto(newNode2, elementNode, elementNode.getChildCount());

                ProjectEntry newEntry4 = new ProjectEntry();
                newEntry4.setName(Messages.get("PE3_FrequencyOrdSummary_Table"));
                // The summary node shares the ordinate's display info instance rather than a copy.
                newEntry4.setValue(newChildData);
                NodeData childData4 = new NodeData(NodeType.SUMMARY_FAC_GLOBAL, newEntry4);
                ExplorerNode newNode3 = new ExplorerNode(childData4);
                resultsTreeModel.insertNodeInto(newNode3, newNode2, newNode2.getChildCount());
                newNode3.setHasData(true);

                // Sources are listed per ordinate, for the whole AnalysisPoint, so each ordinate
                // may show a different set of elements.
                List<SeriesSource> sourceSeries = DataStore.getFrequencyResults().listStatuses(basinData.getComputeName(), ordinate);
                for (SeriesSource source : sourceSeries) {
                    ProjectEntry newChildEntry = new ProjectEntry();
                    newChildEntry.setName(source.getName());
                    // Each source carries the AEP in the third position, the ordinate's element in
                    // the fourth and the source element in the fifth, which
                    // addFrequencyElementNodes reads back.
                    newChildEntry.setValue(new DataDisplayInfo(ComputeType.FREQUENCY_ANALYSIS, basinData.getComputeName(), ordinate.getAEP(), ordinate.getElementName(), source.getName(), null));
                    NodeType type = NodeType.UNDEFINED;
                    if (source.getProject().equals(ElementType.SUBBASIN)) {
                        type = NodeType.SUBBASIN;
                    } else if (source.getProject().equals(ElementType.DIVERSION)) {
                        type = NodeType.DIVERSION;
                    } else if (source.getProject().equals(ElementType.JUNCTION)) {
                        type = NodeType.JUNCTION;
                    } else if (source.getProject().equals(ElementType.REACH)) {
                        type = NodeType.REACH;
                    } else if (source.getProject().equals(ElementType.RESERVOIR)) {
                        type = NodeType.RESERVOIR;
                    } else if (source.getProject().equals(ElementType.SINK)) {
                        type = NodeType.SINK;
                    } else if (source.getProject().equals(ElementType.SOURCE)) {
                        type = NodeType.SOURCE;
                    }

                    NodeData newChildNodeData = new NodeData(type, newChildEntry);
                    newChildNodeData.setObserved(source.isObserved());
                    ExplorerNode newChildNode3 = new ExplorerNode(newChildNodeData);
                    resultsTreeModel.insertNodeInto(newChildNode3, newNode2, newNode2.getChildCount());
                    if (source.getStatus().equals(ElementStatus.NOT_AVAILABLE)) {
                        newChildNode3.setHasData(false);
                    } else {
                        newChildNode3.setHasData(true);
                    }
                }

                // Expansion runs once per ordinate, on the same compute node, so the node is
                // expanded as soon as the first ordinate is built.
                tree.expandPath(new TreePath(resultsTreeModel.getPathToRoot(hmsNode)));
            }
        } catch (Exception ex) {
            Logger.getAnonymousLogger().log(Level.SEVERE, ex, ex::getMessage);
        } finally {
            getMainFrame().setBusy(false);
        }
    }

    /**
     * Element-level frequency results: the same structure and reload behavior as
     * addRunElementNodes, with FREQUENCY_RESULT series nodes and no snow graph. Here the frequency
     * graph, summary and time-series nodes are always added when a result exists.
     */
    static void addFrequencyElementNodes(ExplorerTree tree, ExplorerNode hmsNode, boolean reload, boolean expand) {
        if (!reload && hmsNode.getChildCount() > 0) {
            return;
        }

        if (!hmsNode.getHasData()) {
            return;
        }

        ExplorerTreeModel resultsTreeModel = (ExplorerTreeModel) tree.getModel();
        if (hmsNode.getChildCount() > 0) {
            while (hmsNode.getChildCount() > 0) {
                resultsTreeModel.removeNodeFromParent((ExplorerNode) hmsNode.getFirstChild());
            }
        }

        NodeData data = (NodeData) hmsNode.getUserObject();
        DataDisplayInfo basinData = (DataDisplayInfo) data.getEntry().getValue();
        // For a source under an ordinate, the getters return the compute, the ordinate's element
        // (fourth position), the source element (fifth) and the AEP (third). Example: info built
        // as (compute C, AEP a, ordinate element E, source S) yields getResult(C, E, S, a).
        SimulationResult result = DataStore.getFrequencyResults().getResult(basinData.getComputeName(), basinData.getAnalysisName(), basinData.getElementName(), basinData.getAlternativeName(), false);
        List<HmsTimeSeries> hydrographSeries;
        ProjectEntry newEntry;
        NodeData childData;
        ExplorerNode newNode;
        ProjectEntry newEntry2;
        NodeData childData2;
        ExplorerNode newNode2;
        ProjectEntry newEntry3;
        NodeData childData3;
        ExplorerNode newNode4;
        ProjectEntry newEntry4;
        NodeData childData4;
        ExplorerNode newNode5;
        if (result != null) {
            newEntry = new ProjectEntry();
            newEntry.setName(Messages.get("PE3_FreqOrdElemGraph"));
            newEntry.setValue(new DataDisplayInfo(basinData));
            childData = new NodeData(NodeType.GRAPH_ELEMENT_FAC, newEntry);
            newNode = new ExplorerNode(childData);
            resultsTreeModel.insertNodeInto(newNode, hmsNode, hmsNode.getChildCount());
            newNode.setHasData(true);

            newEntry2 = new ProjectEntry();
            newEntry2.setName(Messages.get("PE3_FreqOrdElemSummary"));
            newEntry2.setValue(new DataDisplayInfo(basinData));
            childData2 = new NodeData(NodeType.SUMMARY_ELEMENT_FAC, newEntry2);
            newNode2 = new ExplorerNode(childData2);
            resultsTreeModel.insertNodeInto(newNode2, hmsNode, hmsNode.getChildCount());
            newNode2.setHasData(true);

            newEntry3 = new ProjectEntry();
            newEntry3.setName(Messages.get("PE3_FreqOrdElemTimeSeries"));
            newEntry3.setValue(new DataDisplayInfo(basinData));
            childData3 = new NodeData(NodeType.TIMESERIES_ELEMENT_FAC, newEntry3);
            newNode4 = new ExplorerNode(childData3);
            resultsTreeModel.insertNodeInto(newNode4, hmsNode, hmsNode.getChildCount());
            newNode4.setHasData(true);

            hydrographSeries = result.getSeries(SeriesFilter.HYDRO);

            // Parent node for 2D connection results, inserted only when one is found.
            newEntry4 = new ProjectEntry();
            newEntry4.setName(Messages.get("TDW_Element_TwoDConnections"));
            ExplorerNode depthAreaTwoDResultsFolderNode = new ExplorerNode(new NodeData(NodeType.TWO_D_CONNECTION_RESULT_FOLDER, newEntry4));

            // Catalog keys of each DSS file, used to tell whether a series is stored.
            String basinName = basinData.getElementName();
            // Catalogs are gathered per distinct DSS file before the series nodes that consult
            // them.
            Map<String, Set<String>> loadedDssKeys = new HashMap<>();
            for (HmsTimeSeries series : hydrographSeries) {
                String fileName = series.DSSFileName();
                loadedDssKeys.putIfAbsent(fileName, loadDssKeys(fileName));
            }

            SeriesType type;
            for (HmsTimeSeries series : hydrographSeries) {
                type = series.getSeriesType();
                ProjectEntry resultEntry = new ProjectEntry();
                // The B part of the pathname identifies a 2D connection when it differs from the
                // subbasin's own name.
                String twoDConnectionName = series.getDssPath().split("/")[2];
                // Check if this is a different subbasin.
                if (NodeType.SUBBASIN.equals(data.getType()) && twoDConnectionName != null && !twoDConnectionName.isEmpty() && !twoDConnectionName.equalsIgnoreCase(basinName)) {
                    ExplorerNode twoDConnectionNode;
                    // A combined inflow series starts a new connection node.
                    if (series.getType().getLabel().equalsIgnoreCase(SeriesKind.COMBINED_INFLOW.getLabel())) {
                        int index = resultsTreeModel.getIndexOfChild(hmsNode, depthAreaTwoDResultsFolderNode);
                        if (index < 0) {
                            resultsTreeModel.insertNodeInto(depthAreaTwoDResultsFolderNode, hmsNode, hmsNode.getChildCount());
                        }
                        // Create a "Connection" Node.
                        newEntry4 = new ProjectEntry();
                        newEntry4.setName(twoDConnectionName);
                        twoDConnectionNode = new ExplorerNode(new NodeData(NodeType.TWO_D_CONNECTION, newEntry4));
                        resultsTreeModel.insertNodeInto(twoDConnectionNode, depthAreaTwoDResultsFolderNode, depthAreaTwoDResultsFolderNode.getChildCount());
                    } else {
                        // Non-inflow connection series attach to the connection created last,
                        // which depends on each connection's combined inflow series coming first.
                        twoDConnectionNode = (ExplorerNode) depthAreaTwoDResultsFolderNode.getLastChild();
                    }
                    resultEntry.setName(type.toString());
                    resultEntry.setValue(type);
                    newNode5 = new ExplorerNode(new NodeData(NodeType.FREQUENCY_RESULT, resultEntry));
                    resultsTreeModel.insertNodeInto(newNode5, twoDConnectionNode, twoDConnectionNode.getChildCount());
                    newNode5.setHasData(true);
                } else {
                    resultEntry.setName(type.toString());
                    resultEntry.setValue(type);
                    newNode5 = new ExplorerNode(new NodeData(NodeType.FREQUENCY_RESULT, resultEntry));
                    resultsTreeModel.insertNodeInto(newNode5, hmsNode, hmsNode.getChildCount());
                    Set<String> loadedDssKey = loadedDssKeys.get(series.DSSFileName());
                    // Flagged with data only when the file's catalog contains the upper-cased
                    // pathname.
                    newNode5.setHasData(loadedDssKey.contains(series.pathname().toUpperCase()));

                }
            }

            List<HmsTimeSeries> sedimentSeries = result.getSeries(SeriesFilter.SEDIMENT);
            if (sedimentSeries.size() > 0) {
                // Create a parent node for sediment results.
                newEntry4 = new ProjectEntry();
                newEntry4.setName(Messages.get("PE3_SedimentResults"));
                newEntry4.setValue(new DataDisplayInfo(basinData));
                childData4 = new NodeData(NodeType.SEDIMENT_RESULT_FOLDER, newEntry4);
                newNode5 = new ExplorerNode(childData4);
                resultsTreeModel.insertNodeInto(newNode5, hmsNode, hmsNode.getChildCount());
                for (HmsTimeSeries series : sedimentSeries) {
                    type = series.getSeriesType();
                    newEntry4 = new ProjectEntry();
                    newEntry4.setName(type.toString());
                    newEntry4.setValue(type);
                    ExplorerNode resultNode = new ExplorerNode(new NodeData(NodeType.FREQUENCY_RESULT, newEntry4));
                    resultsTreeModel.insertNodeInto(resultNode, newNode5, newNode5.getChildCount());
                    Set<String> keys = loadedDssKeys.get(series.DSSFileName());
                    // The sediment lookup reuses the catalogs gathered from the hydrograph files.
                    resultNode.setHasData(keys.contains(series.pathname().toUpperCase()));
                }
            }

            if (expand) {
                tree.expandPath(new TreePath(resultsTreeModel.getPathToRoot(hmsNode)));
            }

        }
    }

    /**
     * Fills an ensemble compute node once with one node per point status from the ensemble
     * catalog. Unlike the other compute-level builders, it adds no summary nodes, sets no observed
     * flag and does not expand the node afterwards. Busy state and error logging match the others.
     */
    static void addEnsembleNodes(ExplorerTree tree, ExplorerNode hmsNode) {
        if (hmsNode.getChildCount() > 0) {
            return;
        }

        if (!hmsNode.getHasData()) {
            return;
        }

        ExplorerTreeModel resultsTreeModel = (ExplorerTreeModel) tree.getModel();
        DataDisplayInfo basinData = (DataDisplayInfo) ((NodeData) hmsNode.getUserObject()).getEntry().getValue();

        getMainFrame().setBusy(true);
        try {
            List<ElementDescriptor> series = DataStore.getEnsembleCatalog().getPointStatuses(basinData.getComputeName());

            ProjectEntry newEntry;
            NodeData childData;
            ExplorerNode newNode;
            DataDisplayInfo info;
            for (ElementDescriptor resultSeries : series) {
                newEntry = new ProjectEntry();
                newEntry.setName(resultSeries.getName());
                // ENSEMBLE_ANALYSIS display info with the point's name in the fifth position;
                // addEnsembleElementNodes reads the compute and element names back from it.
                info = new DataDisplayInfo(ComputeType.ENSEMBLE_ANALYSIS, basinData.getComputeName(), "", "", resultSeries.getName(), null);
                newEntry.setValue(info);
                NodeType type = NodeType.UNDEFINED;
                if (resultSeries.getType().equals(ElementType.SUBBASIN)) {
                    type = NodeType.SUBBASIN;
                } else if (resultSeries.getType().equals(ElementType.DIVERSION)) {
                    type = NodeType.DIVERSION;
                } else if (resultSeries.getType().equals(ElementType.JUNCTION)) {
                    type = NodeType.JUNCTION;
                } else if (resultSeries.getType().equals(ElementType.REACH)) {
                    type = NodeType.REACH;
                } else if (resultSeries.getType().equals(ElementType.RESERVOIR)) {
                    type = NodeType.RESERVOIR;
                } else if (resultSeries.getType().equals(ElementType.SINK)) {
                    type = NodeType.SINK;
                } else if (resultSeries.getType().equals(ElementType.SOURCE)) {
                    type = NodeType.SOURCE;
                }

                childData = new NodeData(type, newEntry);
                newNode = new ExplorerNode(childData);
                resultsTreeModel.insertNodeInto(newNode, hmsNode, hmsNode.getChildCount());
                // The data flag is false exactly when the status is NOT_AVAILABLE, the same rule
                // the other builders apply with an if/else.
                newNode.setHasData(!resultSeries.getStatus().equals(ElementStatus.NOT_AVAILABLE));
            }
        } catch (Exception ex) {
            Logger.getAnonymousLogger().log(Level.SEVERE, ex, ex::getMessage);
        } finally {
            getMainFrame().setBusy(false);
        }

    }

    /**
     * Builds an ensemble element's children: one time-series node per MEAN series type, included
     * only when some series passes hasExtendedOutputSeries, then one statistic node per entry of
     * listPairedData. Reload clears existing children first.
     */
    static void addEnsembleElementNodes(ExplorerTree tree, ExplorerNode hmsNode, boolean reload, boolean expand) {
        if (!reload && hmsNode.getChildCount() > 0) {
            return;
        }

        if (!hmsNode.getHasData()) {
            return;
        }

        ExplorerTreeModel resultsTreeModel = (ExplorerTreeModel) tree.getModel();
        if (hmsNode.getChildCount() > 0) {
            while (hmsNode.getChildCount() > 0) {
                resultsTreeModel.removeNodeFromParent((ExplorerNode) hmsNode.getFirstChild());
            }
        }

        DataDisplayInfo dataInfo = (DataDisplayInfo) ((NodeData) hmsNode.getUserObject()).getEntry().getValue();
        EnsembleResults results = DataStore.getEnsembleCatalog().getEnsembleResults(dataInfo.getComputeName(), dataInfo.getElementName());

        // A null series list skips the time-series nodes but still lets statistic nodes be added.
        List<SeriesType> seriesTypes = results.listTimeSeries();

        ProjectEntry newEntry;
        NodeData childData;
        ExplorerNode newNode;

        if (seriesTypes != null && hasExtendedOutputSeries(seriesTypes)) {
            for (SeriesType seriesType : seriesTypes) {

                // Only series with the MEAN statistic become nodes; the SeriesType itself is
                // stored as the display info's last argument.
                if (seriesType.getStatisticType().equals(StatisticType.MEAN)) {
                    newEntry = new ProjectEntry();
                    newEntry.setName(seriesType.getText());
                    newEntry.setValue(new DataDisplayInfo(ComputeType.ENSEMBLE_ANALYSIS, dataInfo.getComputeName(), "", "", dataInfo.getElementName(), seriesType));
                    childData = new NodeData(NodeType.SUMMARY_ENSEMBLE_TIMESERIES, newEntry);
                    newNode = new ExplorerNode(childData);
                    resultsTreeModel.insertNodeInto(newNode, hmsNode, hmsNode.getChildCount());
                    newNode.setHasData(true);
                }
            }
        }

        // Paired-data results are listed as summary StatisticType values, one
        // SUMMARY_ENSEMBLE_STATISTIC node each, distinguished only by name.
        List<hms.model.data.summary.StatisticType> seriesList = results.listPairedData();

        if (seriesList != null && seriesList.size() > 0) {
            for (hms.model.data.summary.StatisticType statistic : seriesList) {
                newEntry = new ProjectEntry();
                newEntry.setName(statistic.getDisplayName());
                newEntry.setValue(new DataDisplayInfo(ComputeType.ENSEMBLE_ANALYSIS, dataInfo.getComputeName(), "", "", dataInfo.getElementName(), null));
                childData = new NodeData(NodeType.SUMMARY_ENSEMBLE_STATISTIC, newEntry);
                newNode = new ExplorerNode(childData);
                resultsTreeModel.insertNodeInto(newNode, hmsNode, hmsNode.getChildCount());
                newNode.setHasData(true);
            }
        }

        if (expand) {
            tree.expandPath(new TreePath(resultsTreeModel.getPathToRoot(hmsNode)));
        }
    }

    /**
     * Fills a forecast compute node once. It adds a calibration summary node, labelled with the
     * same text as the run's calibration table, then one node per element series. Early returns,
     * busy state, logging and expansion follow addRunNodes.
     */
    static void addForecastNodes(ExplorerTree tree, ExplorerNode hmsNode) {
        if (hmsNode.getChildCount() > 0) {
            return;
        }

        if (!hmsNode.refreshHasData()) {
            return;
        }

        ExplorerTreeModel resultsTreeModel = (ExplorerTreeModel) tree.getModel();
        DataDisplayInfo basinData = (DataDisplayInfo) ((NodeData) hmsNode.getUserObject()).getEntry().getValue();

        getMainFrame().setBusy(true);
        try {
            // Forecast series are listed by compute name and by the alternative name held in the
            // node's display info.
            List<SeriesSource> series = DataStore.getForecastResults().listSeries(basinData.getComputeName(), basinData.getAlternativeName());

            ProjectEntry newEntry;
            NodeData childData;
            ExplorerNode newNode;
            ProjectEntry newEntry2;
            NodeData childData2;
            ExplorerNode newNode2;
            newEntry = new ProjectEntry();
            newEntry.setName(Messages.get("PE3_RunCalib_SummaryTable"));
            newEntry.setValue(new DataDisplayInfo(basinData));
            childData = new NodeData(NodeType.SUMMARY_RUN_CALIBRATION, newEntry);
            newNode = new ExplorerNode(childData);
            resultsTreeModel.insertNodeInto(newNode, hmsNode, hmsNode.getChildCount());
            newNode.setHasData(true);

            for (SeriesSource source : series) {
                newEntry2 = new ProjectEntry();
                newEntry2.setName(source.getName());
                // The alternative name is passed on in the third position, so
                // addForecastElementNodes can read it back with getAlternativeName.
                newEntry2.setValue(new DataDisplayInfo(ComputeType.FORECAST, basinData.getComputeName(), basinData.getAlternativeName(), "", source.getName(), null));
                NodeType type = NodeType.UNDEFINED;
                if (source.getProject().equals(ElementType.SUBBASIN)) {
                    type = NodeType.SUBBASIN;
                } else if (source.getProject().equals(ElementType.DIVERSION)) {
                    type = NodeType.DIVERSION;
                } else if (source.getProject().equals(ElementType.JUNCTION)) {
                    type = NodeType.JUNCTION;
                } else if (source.getProject().equals(ElementType.REACH)) {
                    type = NodeType.REACH;
                } else if (source.getProject().equals(ElementType.RESERVOIR)) {
                    type = NodeType.RESERVOIR;
                } else if (source.getProject().equals(ElementType.SINK)) {
                    type = NodeType.SINK;
                } else if (source.getProject().equals(ElementType.SOURCE)) {
                    type = NodeType.SOURCE;
                }

                childData2 = new NodeData(type, newEntry2);
                childData2.setObserved(source.isObserved());
                newNode2 = new ExplorerNode(childData2);
                resultsTreeModel.insertNodeInto(newNode2, hmsNode, hmsNode.getChildCount());
                if (source.getStatus().equals(ElementStatus.NOT_AVAILABLE)) {
                    newNode2.setHasData(false);
                } else {
                    newNode2.setHasData(true);
                }
            }
        } catch (Exception ex) {
            Logger.getAnonymousLogger().log(Level.SEVERE, ex, ex::getMessage);
        } finally {
            getMainFrame().setBusy(false);
        }

        tree.expandPath(new TreePath(resultsTreeModel.getPathToRoot(hmsNode)));
    }

    /**
     * Element-level forecast results: the same structure and reload behavior as
     * addRunElementNodes. Results and element kind are looked up by compute, alternative and
     * element names, and series nodes are FORECAST_RESULT.
     */
    static void addForecastElementNodes(ExplorerTree tree, ExplorerNode hmsNode, boolean reload, boolean expand) {
        if (!reload && hmsNode.getChildCount() > 0) {
            return;
        }

        if (!hmsNode.getHasData()) {
            return;
        }

        ExplorerTreeModel resultsTreeModel = (ExplorerTreeModel) tree.getModel();
        if (hmsNode.getChildCount() > 0) {
            while (hmsNode.getChildCount() > 0) {
                resultsTreeModel.removeNodeFromParent((ExplorerNode) hmsNode.getFirstChild());
            }
        }

        NodeData data = (NodeData) hmsNode.getUserObject();
        DataDisplayInfo basinData = (DataDisplayInfo) data.getEntry().getValue();
        SimulationResult result = DataStore.getForecastResults().getResult(basinData.getComputeName(), basinData.getAlternativeName(), basinData.getElementName(), false);
        if (result != null) {
            ProjectEntry newEntry = new ProjectEntry();
            newEntry.setName(Messages.get("PE3_ForElementGraph"));
            newEntry.setValue(new DataDisplayInfo(basinData));
            NodeData childData = new NodeData(NodeType.GRAPH_ELEMENT_FOR, newEntry);
            ExplorerNode newNode = new ExplorerNode(childData);
            resultsTreeModel.insertNodeInto(newNode, hmsNode, hmsNode.getChildCount());
            newNode.setHasData(true);
            // As in the other element builders, the snow graph needs both a SUBBASIN element kind
            // and at least one SWE series.
            if (DataStore.getForecastResults().getElementType(basinData.getComputeName(), basinData.getAlternativeName(), basinData.getElementName(), false).equals(ElementType.SUBBASIN)) {
                boolean hasSWE = false;

                for (HmsTimeSeries series : result.getSeries(SeriesFilter.HYDRO)) {
                    if (series.getType().equals(SeriesKind.SWE)) {
                        hasSWE = true;
                        break;
                    }
                }

                if (hasSWE) {
                    ProjectEntry newEntry2 = new ProjectEntry();
                    newEntry2.setName(Messages.get("PE3_ForElementSnowGraph"));
                    newEntry2.setValue(new DataDisplayInfo(basinData));
                    NodeData childData2 = new NodeData(NodeType.GRAPH_ELEMENT_FOR, newEntry2);
                    ExplorerNode newNode2 = new ExplorerNode(childData2);
                    resultsTreeModel.insertNodeInto(newNode2, hmsNode, hmsNode.getChildCount());
                    newNode2.setHasData(true);
                }
            }

            ProjectEntry newEntry2 = new ProjectEntry();
            newEntry2.setName(Messages.get("PE3_ForElementSummary"));
            newEntry2.setValue(new DataDisplayInfo(basinData));
            NodeData childData2 = new NodeData(NodeType.SUMMARY_ELEMENT_FOR, newEntry2);
            ExplorerNode newNode2 = new ExplorerNode(childData2);
            resultsTreeModel.insertNodeInto(newNode2, hmsNode, hmsNode.getChildCount());
            newNode2.setHasData(true);
            newEntry2 = new ProjectEntry();
            newEntry2.setName(Messages.get("PE3_ForElementTimeSeries"));
            newEntry2.setValue(new DataDisplayInfo(basinData));
            childData2 = new NodeData(NodeType.TIMESERIES_ELEMENT_FOR, newEntry2);
            newNode2 = new ExplorerNode(childData2);
            resultsTreeModel.insertNodeInto(newNode2, hmsNode, hmsNode.getChildCount());
            newNode2.setHasData(true);
            List<HmsTimeSeries> hydrographSeries = result.getSeries(SeriesFilter.HYDRO);

            // Parent node for 2D connection results, inserted only when one is found.
            newEntry2 = new ProjectEntry();
            newEntry2.setName(Messages.get("TDW_Element_TwoDConnections"));
            ExplorerNode twoDResultsFolderNode = new ExplorerNode(new NodeData(NodeType.TWO_D_CONNECTION_RESULT_FOLDER, newEntry2));

            // Catalog keys of each DSS file, used to tell whether a series is stored.
            String basinName = basinData.getElementName();
            // Catalogs are collected per distinct DSS file before the series nodes that read them.
            Map<String, Set<String>> loadedDssKeys = new HashMap<>();
            for (HmsTimeSeries series : hydrographSeries) {
                String fileName = series.DSSFileName();
                loadedDssKeys.putIfAbsent(fileName, loadDssKeys(fileName));
            }

            SeriesType type;
            for (HmsTimeSeries series : hydrographSeries) {
                type = series.getSeriesType();
                newEntry = new ProjectEntry();
                // Index 2 of the split DSS pathname is its B part, compared below with the
                // element's name.
                String twoDConnectionName = series.getDssPath().split("/")[2];
                // Check if this is a different subbasin.
                if (NodeType.SUBBASIN.equals(data.getType()) && twoDConnectionName != null && !twoDConnectionName.isEmpty() && !twoDConnectionName.equalsIgnoreCase(basinName)) {
                    ExplorerNode twoDConnectionNode;
                    // A combined inflow series starts a new connection node.
                    if (series.getType().getLabel().equalsIgnoreCase(SeriesKind.COMBINED_INFLOW.getLabel())) {
                        int index = resultsTreeModel.getIndexOfChild(hmsNode, twoDResultsFolderNode);
                        if (index < 0) {
                            resultsTreeModel.insertNodeInto(twoDResultsFolderNode, hmsNode, hmsNode.getChildCount());
                        }
                        // Create a "Connection" Node.
                        newEntry2 = new ProjectEntry();
                        newEntry2.setName(twoDConnectionName);
                        twoDConnectionNode = new ExplorerNode(new NodeData(NodeType.TWO_D_CONNECTION, newEntry2));
                        resultsTreeModel.insertNodeInto(twoDConnectionNode, twoDResultsFolderNode, twoDResultsFolderNode.getChildCount());
                    } else {
                        // The series joins the last connection created, so it must follow its
                        // connection's combined inflow series.
                        twoDConnectionNode = (ExplorerNode) twoDResultsFolderNode.getLastChild();
                    }
                    newEntry.setName(type.toString());
                    newEntry.setValue(type);
                    ExplorerNode resultNode = new ExplorerNode(new NodeData(NodeType.FORECAST_RESULT, newEntry));
                    resultsTreeModel.insertNodeInto(resultNode, twoDConnectionNode, twoDConnectionNode.getChildCount());
                    resultNode.setHasData(true);
                } else {
                    newEntry.setName(type.toString());
                    newEntry.setValue(type);
                    ExplorerNode resultNode = new ExplorerNode(new NodeData(NodeType.FORECAST_RESULT, newEntry));
                    resultsTreeModel.insertNodeInto(resultNode, hmsNode, hmsNode.getChildCount());
                    Set<String> keys = loadedDssKeys.get(series.DSSFileName());
                    // Flagged with data when the file catalog holds the upper-cased pathname.
                    resultNode.setHasData(keys.contains(series.pathname().toUpperCase()));
                }
            }

            List<HmsTimeSeries> sedimentSeries = result.getSeries(SeriesFilter.SEDIMENT);
            if (sedimentSeries.size() > 0) {
                // Create a parent node for sediment results.
                newEntry2 = new ProjectEntry();
                newEntry2.setName(Messages.get("PE3_SedimentResults"));
                newEntry2.setValue(new DataDisplayInfo(basinData));
                childData2 = new NodeData(NodeType.SEDIMENT_RESULT_FOLDER, newEntry2);
                newNode2 = new ExplorerNode(childData2);
                resultsTreeModel.insertNodeInto(newNode2, hmsNode, hmsNode.getChildCount());
                for (HmsTimeSeries series : sedimentSeries) {
                    type = series.getSeriesType();
                    newEntry2 = new ProjectEntry();
                    newEntry2.setName(type.toString());
                    newEntry2.setValue(type);
                    ExplorerNode resultNode = new ExplorerNode(new NodeData(NodeType.FORECAST_RESULT, newEntry2));
                    resultsTreeModel.insertNodeInto(resultNode, newNode2, newNode2.getChildCount());
                    Set<String> keys = loadedDssKeys.get(series.DSSFileName());
                    // The sediment series' file must be among the hydrograph files catalogued
                    // above.
                    resultNode.setHasData(keys.contains(series.pathname().toUpperCase()));
                }
            }

            if (expand) {
                tree.expandPath(new TreePath(resultsTreeModel.getPathToRoot(hmsNode)));
            }

        }
    }

    /**
     * Adds one TERRAIN node per terrain from the task manager, appended under the project node in
     * name-comparator order. Nodes are built first in list order; then each sorted name is matched
     * back to its node and inserted.
     */
    static void addTerrainNodes(ProjectTree tree, ProjectListTreeNode projectNode) {
        List<MathUtil> terrains = DataStore.getTaskManager().listTerrains();
        ProjectTreeModel projectTreeModel = (ProjectTreeModel) tree.getModel();
        Iterator iterator = terrains.iterator();
        Vector<ProjectListTreeNode> treeNodes = new Vector();
        Vector<String> terrainNames = new Vector();

        while (iterator.hasNext()) {
            MathUtil terrain = (MathUtil) iterator.next();
            terrainNames.add(terrain.getName());
            ProjectEntry entry = new ProjectEntry(terrain.getName(), "", "");
            NodeData data = new NodeData(NodeType.TERRAIN, entry);
            treeNodes.add(new ProjectListTreeNode(data));
        }

        // Only the copied names are sorted; treeNodes keeps the original order and is searched for
        // each name.
        Collections.sort(terrainNames, DataUtil.nameComparator());

        // For each sorted name, the whole node list is scanned. When two names compare equal, the
        // break makes each pass stop at the first matching node.
        for (int i = 0; i < terrainNames.size(); ++i) {
            String terrainName = (String) terrainNames.elementAt(i);
            for (int j = 0; j < treeNodes.size(); ++j) {
                ProjectListTreeNode child = (ProjectListTreeNode) treeNodes.elementAt(j);
                NodeData data = (NodeData) child.getUserObject();
                if (DataUtil.nameComparator().compare(data.getEntry().getName(), terrainName) == 0) {
                    projectTreeModel.insertNodeInto(child, projectNode, projectNode.getChildCount());
                    break;
                }
            }
        }

    }

    /**
     * Adds one BASIN node per basin name, appended under the project node in name-comparator
     * order, using the same build, sort and match steps as addTerrainNodes.
     */
    static void addBasinNodes(ProjectTree tree, ProjectListTreeNode projectNode) {
        List<String> basinList = DataStore.getProject().getBasinNameList();
        ProjectTreeModel projectTreeModel = (ProjectTreeModel) tree.getModel();
        Vector<ProjectListTreeNode> treeNodes = new Vector();

        // First, create all of the basin tree nodes.
        for (String basinName : basinList) {
            treeNodes.add(
              new ProjectListTreeNode(
                new NodeData(
                  NodeType.BASIN,
                  new ProjectEntry(basinName, "", "")
                )
              )
            );
        }

        // Alphabetize the names and insert.
        Collections.sort(basinList, DataUtil.nameComparator());

        // The sort reordered the list returned by getBasinNameList itself, while treeNodes still
        // holds the nodes in the original order. Each sorted name is matched back to its node by
        // scanning that list.
        for (String basinName : basinList) {
            for (int j = 0; j < treeNodes.size(); ++j) {
                ProjectListTreeNode child = (ProjectListTreeNode) treeNodes.elementAt(j);
                NodeData data = (NodeData) child.getUserObject();
                if (DataUtil.nameComparator().compare(data.getEntry().getName(), basinName) == 0) {
                    projectTreeModel.insertNodeInto(child, projectNode, projectNode.getChildCount());
                    break;
                }
            }
        }

    }

    /**
     * Adds one MET node per met model name, appended under the project node in name-comparator
     * order. Like addBasinNodes, it sorts the returned name list itself before matching names to
     * the prebuilt nodes.
     */
    static void addMetNodes(ProjectTree tree, ProjectListTreeNode projectNode) {
        List<String> metList = DataStore.getProject().getMetNameList();
        ProjectTreeModel projectTreeModel = (ProjectTreeModel) tree.getModel();
        Vector<ProjectListTreeNode> treeNodes = new Vector();

        for (String metName : metList) {
            treeNodes.add(
              new ProjectListTreeNode(
                new NodeData(
                  NodeType.MET,
                  new ProjectEntry(metName, "", "")
                )
              )
            );
        }

        Collections.sort(metList, DataUtil.nameComparator());

        // When two names compare equal, each pass inserts the first matching node it finds.
        for (String metName : metList) {
            for (int j = 0; j < treeNodes.size(); ++j) {
                ProjectListTreeNode child = (ProjectListTreeNode) treeNodes.elementAt(j);
                NodeData data = (NodeData) child.getUserObject();
                if (DataUtil.nameComparator().compare(data.getEntry().getName(), metName) == 0) {
                    projectTreeModel.insertNodeInto(child, projectNode, projectNode.getChildCount());
                    break;
                }
            }
        }

    }

    /**
     * Adds one CONTROL node per control entry, appended under the project node in name-comparator
     * order. Each node holds a new ProjectEntry built from the control's entry rather than the
     * entry itself.
     */
    static void addControlNodes(ProjectTree tree, ProjectListTreeNode projectNode) {
        List<ProjectEntry> controlList = DataStore.getProject().controlList();
        ProjectTreeModel projectTreeModel = (ProjectTreeModel) tree.getModel();
        Iterator iterator = controlList.iterator();
        Vector<ProjectListTreeNode> treeNodes = new Vector();
        Vector<String> controlNames = new Vector();

        while (iterator.hasNext()) {
            ProjectEntry controlEntry = (ProjectEntry) iterator.next();
            controlNames.add(controlEntry.getName());
            treeNodes.add(
              new ProjectListTreeNode(
                new NodeData(
                  NodeType.CONTROL,
                  new ProjectEntry(controlEntry)
                )
              )
            );
        }

        Collections.sort(controlNames, DataUtil.nameComparator());

        // The sorted copy of the names drives insertion order; treeNodes is searched from the
        // start for each name.
        for (int i = 0; i < controlNames.size(); ++i) {
            String controlName = (String) controlNames.elementAt(i);
            for (int j = 0; j < treeNodes.size(); ++j) {
                ProjectListTreeNode child = (ProjectListTreeNode) treeNodes.elementAt(j);
                NodeData data = (NodeData) child.getUserObject();
                if (DataUtil.nameComparator().compare(data.getEntry().getName(), controlName) == 0) {
                    projectTreeModel.insertNodeInto(child, projectNode, projectNode.getChildCount());
                    break;
                }
            }
        }

    }

    /**
     * Adds a folder node labelled with label and typed nodeType, but only when the list is
     * non-empty. Under it go the gages in name-comparator order, each followed by its time window
     * nodes. The list supplies only names; each gage node's data is fetched again from DataStore
     * by name and gageType.
     */
    static void addGageNodes(List<DataEntry> gages, GageType gageType, NodeType nodeType, String label, ProjectTree tree, ProjectListTreeNode projectNode) {
        int size = gages.size();
        ProjectListTreeNode parent = null;
        ProjectTreeModel projectTreeModel = (ProjectTreeModel) tree.getModel();
        if (gages.size() > 0) {
            Vector<String> names = new Vector();

            int i;
            for (i = 0; i < size; ++i) {
                names.add(gages.get(i).getName());
            }

            Collections.sort(names, DataUtil.nameComparator());

            for (i = 0; i < size; ++i) {
                // The folder is created on the first pass through the loop, so an empty gage list
                // never produces an empty folder.
                if (parent == null) {
                    ProjectEntry entry = new ProjectEntry();
                    entry.setName(label);
                    parent = new ProjectListTreeNode(new NodeData(nodeType, entry));
                    projectTreeModel.insertNodeInto(parent, projectNode, projectNode.getChildCount());
                }

                String key = (String) names.elementAt(i);
                // The gage entry comes from DataStore, not from the passed list. Its gage type
                // becomes the node's value, and the same entry is handed to addTimeWindowNodes.
                DataEntry gageEntry = DataStore.getGageData().getGage(key, gageType);
                ProjectEntry entry2 = new ProjectEntry();
                entry2.setName(gageEntry.getName());
                entry2.setValue(gageEntry.getGageType());
                NodeData data = new NodeData(NodeType.GAGE, entry2);
                ProjectListTreeNode gageTreeNode = new ProjectListTreeNode(data);
                projectTreeModel.insertNodeInto(gageTreeNode, parent, parent.getChildCount());
                addTimeWindowNodes(gageEntry, tree, gageTreeNode);
            }
        }

    }

    /**
     * A gage without time windows gets a fixed one-day default window through the gage data store,
     * and no node is inserted in this call. Otherwise one TIME_WINDOW node per window is appended
     * in iteration order, named from the window's start and end, with the window as value.
     */
    static void addTimeWindowNodes(DataEntry gageEntry, ProjectTree tree, ProjectListTreeNode parent) {
        if (gageEntry.getTimeWindows().isEmpty()) {
            HecTime startTime = new HecTime("01 jan 2000", "00:00");
            HecTime endTime = new HecTime("01 jan 2000", "24:00");
            // The new window is registered, but this call returns without inserting a node for it.
            DataStore.getGageData().assignTimeWindow(gageEntry, TimeWindow.of(startTime, endTime));
        } else {
            Iterator tw = gageEntry.getTimeWindows().iterator();

            while (tw.hasNext()) {
                TimeWindow window = (TimeWindow) tw.next();
                ProjectEntry twEntry = new ProjectEntry();
                twEntry.setName(TimeWindow.formatName(window.getStart(), window.getEnd()));
                twEntry.setValue(window);
                NodeData twData = new NodeData(NodeType.TIME_WINDOW, twEntry);
                ProjectListTreeNode twNode = new ProjectListTreeNode(twData);
                ProjectTreeModel projectTreeModel = (ProjectTreeModel) tree.getModel();
                projectTreeModel.insertNodeInto(twNode, parent, parent.getChildCount());
            }
        }

    }

    /**
     * Adds a folder labelled label and typed nodeType when the list is non-empty. Under it go
     * PAIRED_DATA_TABLE nodes in name-comparator order, each with its paired data type as value.
     * The list supplies only pattern names; each table is looked up in the paired data container
     * by name and pairedDataType.
     */
    static void addPairedDataNodes(List<PairedData> pairedDataList, PairedDataType pairedDataType, NodeType nodeType, String label, ProjectTree tree, ProjectListTreeNode projectNode) {
        int size = pairedDataList.size();
        PairedDataContainer2 elements = DataStore.getPairedDataContainer();
        ProjectListTreeNode parent = null;
        ProjectTreeModel projectTreeModel = (ProjectTreeModel) tree.getModel();
        if (pairedDataList.size() > 0) {
            Vector<String> names = new Vector();

            int i;
            for (i = 0; i < size; ++i) {
                names.add(pairedDataList.get(i).getPatternName());
            }

            Collections.sort(names, DataUtil.nameComparator());

            // As with gages, the folder is created on the first pass, so it exists only when there
            // is at least one entry.
            for (i = 0; i < size; ++i) {
                if (parent == null) {
                    ProjectEntry entry = new ProjectEntry();
                    entry.setName(label);
                    parent = new ProjectListTreeNode(new NodeData(nodeType, entry));
                    projectTreeModel.insertNodeInto(parent, projectNode, projectNode.getChildCount());
                }

                String key = (String) names.elementAt(i);
                // The node's name and value come from the container's entry, found by the sorted
                // pattern name and the requested type.
                PairedData foundEntry = elements.findData(key, pairedDataType);
                ProjectEntry entry2 = new ProjectEntry();
                entry2.setName(foundEntry.getPatternName());
                entry2.setValue(foundEntry.getType());
                NodeData data = new NodeData(NodeType.PAIRED_DATA_TABLE, entry2);
                ProjectListTreeNode newNode = new ProjectListTreeNode(data);
                projectTreeModel.insertNodeInto(newNode, parent, parent.getChildCount());
            }
        }

    }

    /**
     * Adds a folder labelled label and typed nodeType when the list is non-empty. Under it go GRID
     * nodes in name-comparator order, each with its grid type as value. The list supplies only
     * grid names; each grid is fetched again from DataStore by name and gridType.
     */
    static void addGridNodes(List<CropGrid> gridsList, DataType gridType, NodeType nodeType, String label, ProjectTree tree, ProjectListTreeNode projectNode) {
        int size = gridsList.size();
        ProjectListTreeNode parent = null;
        ProjectTreeModel projectTreeModel = (ProjectTreeModel) tree.getModel();
        if (gridsList.size() > 0) {
            Vector<String> names = new Vector();

            int i;
            for (i = 0; i < size; ++i) {
                names.add(gridsList.get(i).getGridName());
            }

            Collections.sort(names, DataUtil.nameComparator());

            // The folder is created on the first pass, so an empty grid list leaves the project
            // node unchanged.
            for (i = 0; i < size; ++i) {
                if (parent == null) {
                    ProjectEntry entry = new ProjectEntry();
                    entry.setName(label);
                    parent = new ProjectListTreeNode(new NodeData(nodeType, entry));
                    projectTreeModel.insertNodeInto(parent, projectNode, projectNode.getChildCount());
                }

                String key = (String) names.elementAt(i);
                CropGrid foundEntry = DataStore.getGridData().getGrid(key, gridType);
                ProjectEntry entry2 = new ProjectEntry();
                entry2.setName(foundEntry.getGridName());
                entry2.setValue(foundEntry.getGridType());
                NodeData data = new NodeData(NodeType.GRID, entry2);
                ProjectListTreeNode newNode = new ProjectListTreeNode(data);
                projectTreeModel.insertNodeInto(newNode, parent, parent.getChildCount());
            }
        }

    }

    /**
     * Appends a subbasin's method nodes in a fixed order: discretization, snow, canopy, surface,
     * loss rate, transform, baseflow and, when sediment is enabled, erosion. Some of these get
     * "-2" twins or child nodes depending on the transform method. basinElement must be a
     * Subbasin, or the cast fails. Each node's name is the selected method's display name, or a
     * localized none label.
     */
    static void addElementNodes(ProjectTree tree, ProjectListTreeNode elementNode, BasinModel2 basinModel, BasinElement2 basinElement) {
        ProjectTreeModel projectTreeModel = (ProjectTreeModel) tree.getModel();
        ProjectEntry entry = null;
        NodeData data = null;
        ProjectListTreeNode newChildNode = null;
        Subbasin subbasin = (Subbasin) basinElement;
        ProjectEntry discretizationEntry = new ProjectEntry();
        discretizationEntry.setName(subbasin.getDiscretization().getType().getDisplayName());
        ProjectListTreeNode discretizationNode = new ProjectListTreeNode(new NodeData(NodeType.DISCRETIZATION, discretizationEntry));
        projectTreeModel.insertNodeInto(discretizationNode, elementNode, elementNode.getChildCount());
        // 2D connection nodes go under the discretization node, and only for the two-dimensional
        // diffusion wave transform.
        if (subbasin.getTransformMethod().equals(TransformMethod.TWO_D_DIFFUSION_WAVE)) {
            addTwoDConnectionNodes(tree, discretizationNode, subbasin);
        }

        // The none label is used both for NONE and for UNDEFINED snow methods.
        String name = Messages.get("Snowmelt_None");
        ElementState snowMethodData = subbasin.getSnow();
        SnowMethod method = snowMethodData.getMethod();
        if (!method.equals(SnowMethod.NONE) && !method.equals(SnowMethod.UNDEFINED)) {
            name = method.getDisplayName();
        }

        entry = new ProjectEntry();
        entry.setName(name);
        data = new NodeData(NodeType.SNOW, entry);
        newChildNode = new ProjectListTreeNode(data);
        projectTreeModel.insertNodeInto(newChildNode, elementNode, elementNode.getChildCount());
        // An elevation-banded snow state is cast to ElevationBandContainer, so isElevationBanded
        // must be true only for states of that class. The band names then go under the snow node.
        if (snowMethodData.isElevationBanded()) {
            ElevationBandContainer snowBands = (ElevationBandContainer) snowMethodData;
            addSnowBandNodes(tree, newChildNode, snowBands);
        }

        name = Messages.get("CNN_None");
        CanopyMethod canopyMethod = subbasin.getCanopyMethod();
        if (!canopyMethod.equals(CanopyMethod.NONE) && !canopyMethod.equals(CanopyMethod.UNSPECIFIED)) {
            name = canopyMethod.getDisplayName();
        }

        entry = new ProjectEntry();
        entry.setName(name);
        data = new NodeData(NodeType.CANOPY, entry);
        newChildNode = new ProjectListTreeNode(data);
        projectTreeModel.insertNodeInto(newChildNode, elementNode, elementNode.getChildCount());
        // The second canopy node appears only with a kinematic wave transform and a loss method
        // outside the four gridded ones listed. Its name is the first node's name with "-2" added;
        // example: canopy name X becomes "X-2".
        if (subbasin.getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE) && !subbasin.getLossMethod().equals(LossMethod.GRIDDED_DEFICIT_CONSTANT) && !subbasin.getLossMethod().equals(LossMethod.GRIDDED_SCS_LOSS) && !subbasin.getLossMethod().equals(LossMethod.GRIDDED_SOIL_MOISTURE_ACCOUNT) && !subbasin.getLossMethod().equals(LossMethod.GRIDDED_GREEN_AMPT)) {
            entry = new ProjectEntry();
            entry.setName(name.concat("-2"));
            data = new NodeData(NodeType.CANOPY_2, entry);
            newChildNode = new ProjectListTreeNode(data);
            projectTreeModel.insertNodeInto(newChildNode, elementNode, elementNode.getChildCount());
        }

        name = Messages.get("UNN_None");
        SurfaceMethod surfaceMethod = subbasin.getSurfaceMethod();
        if (!surfaceMethod.equals(SurfaceMethod.NONE) && !surfaceMethod.equals(SurfaceMethod.UNSPECIFIED)) {
            name = surfaceMethod.getDisplayName();
        }

        entry = new ProjectEntry();
        entry.setName(name);
        data = new NodeData(NodeType.SURFACE, entry);
        newChildNode = new ProjectListTreeNode(data);
        projectTreeModel.insertNodeInto(newChildNode, elementNode, elementNode.getChildCount());
        // Same condition as the canopy twin: a kinematic wave transform and none of the four
        // gridded loss methods.
        if (subbasin.getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE) && !subbasin.getLossMethod().equals(LossMethod.GRIDDED_DEFICIT_CONSTANT) && !subbasin.getLossMethod().equals(LossMethod.GRIDDED_SCS_LOSS) && !subbasin.getLossMethod().equals(LossMethod.GRIDDED_SOIL_MOISTURE_ACCOUNT) && !subbasin.getLossMethod().equals(LossMethod.GRIDDED_GREEN_AMPT)) {
            entry = new ProjectEntry();
            entry.setName(name.concat("-2"));
            data = new NodeData(NodeType.SURFACE_2, entry);
            newChildNode = new ProjectListTreeNode(data);
            projectTreeModel.insertNodeInto(newChildNode, elementNode, elementNode.getChildCount());
        }

        name = Messages.get("LNN_None");
        LossMethod lossMethod = subbasin.getLossMethod();
        // The none label covers both LOSS_RATE_NONE and UNSPECIFIED_LOSS_RATE.
        if (!lossMethod.equals(LossMethod.LOSS_RATE_NONE) && !lossMethod.equals(LossMethod.UNSPECIFIED_LOSS_RATE)) {
            name = lossMethod.getDisplayName();
        }

        entry = new ProjectEntry();
        entry.setName(name);
        data = new NodeData(NodeType.LOSS_RATE, entry);
        newChildNode = new ProjectListTreeNode(data);
        projectTreeModel.insertNodeInto(newChildNode, elementNode, elementNode.getChildCount());
        // This condition lists only three gridded loss methods and leaves out GRIDDED_GREEN_AMPT.
        // So a kinematic wave subbasin using GRIDDED_GREEN_AMPT gets LOSS_RATE_2 but neither
        // CANOPY_2 nor SURFACE_2.
        if (subbasin.getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE) && !subbasin.getLossMethod().equals(LossMethod.GRIDDED_DEFICIT_CONSTANT) && !subbasin.getLossMethod().equals(LossMethod.GRIDDED_SCS_LOSS) && !subbasin.getLossMethod().equals(LossMethod.GRIDDED_SOIL_MOISTURE_ACCOUNT)) {
            entry = new ProjectEntry();
            entry.setName(name.concat("-2"));
            data = new NodeData(NodeType.LOSS_RATE_2, entry);
            newChildNode = new ProjectListTreeNode(data);
            projectTreeModel.insertNodeInto(newChildNode, elementNode, elementNode.getChildCount());
        }

        name = Messages.get("TNN_None");
        TransformMethod transformMethod = subbasin.getTransformMethod();
        if (!transformMethod.equals(TransformMethod.TRANSFORM_NONE) && !transformMethod.equals(TransformMethod.UNSPECIFIED_TRANSFORM)) {
            name = transformMethod.getDisplayName();
        }

        entry = new ProjectEntry();
        entry.setName(name);
        data = new NodeData(NodeType.TRANSFORM, entry);
        ProjectListTreeNode transformNode = new ProjectListTreeNode(data);
        projectTreeModel.insertNodeInto(transformNode, elementNode, elementNode.getChildCount());
        ProjectEntry planeEntry;
        NodeData planeData;
        ProjectListTreeNode planeNode;
        // Kinematic wave adds five children under the transform node rather than under the
        // element: channel, collector, subcollector, then plane 1 and plane 2.
        if (transformMethod.equals(TransformMethod.KINEMATIC_WAVE)) {
            entry = new ProjectEntry();
            entry.setName(Messages.get("TKW_Channel_Name"));
            data = new NodeData(NodeType.KW_CHANNEL, entry);
            newChildNode = new ProjectListTreeNode(data);
            projectTreeModel.insertNodeInto(newChildNode, transformNode, transformNode.getChildCount());
            entry = new ProjectEntry();
            entry.setName(Messages.get("TKW_Collect_Name"));
            data = new NodeData(NodeType.KW_COLLECTOR, entry);
            newChildNode = new ProjectListTreeNode(data);
            projectTreeModel.insertNodeInto(newChildNode, transformNode, transformNode.getChildCount());
            entry = new ProjectEntry();
            entry.setName(Messages.get("TKW_Subcollect_Name"));
            data = new NodeData(NodeType.KW_SUB_COLLECTOR, entry);
            newChildNode = new ProjectListTreeNode(data);
            projectTreeModel.insertNodeInto(newChildNode, transformNode, transformNode.getChildCount());
            planeEntry = new ProjectEntry();
            planeEntry.setName(Messages.get("TKW_Plane_Name") + " 1");
            planeData = new NodeData(NodeType.KW_PLANE_1, planeEntry);
            planeNode = new ProjectListTreeNode(planeData);
            projectTreeModel.insertNodeInto(planeNode, transformNode, transformNode.getChildCount());
            ProjectEntry planeEntry2 = new ProjectEntry();
            planeEntry2.setName(Messages.get("TKW_Plane_Name") + " 2");
            NodeData planeData2 = new NodeData(NodeType.KW_PLANE_2, planeEntry2);
            ProjectListTreeNode planeNode2 = new ProjectListTreeNode(planeData2);
            projectTreeModel.insertNodeInto(planeNode2, transformNode, transformNode.getChildCount());
        }

        name = Messages.get("BNN_None");
        BaseflowMethod baseflowMethod = subbasin.getBaseflowMethod();
        // The none label is used for both BASEFLOW_NONE and UNSPECIFIED_BASEFLOW.
        if (!baseflowMethod.equals(BaseflowMethod.BASEFLOW_NONE) && !baseflowMethod.equals(BaseflowMethod.UNSPECIFIED_BASEFLOW)) {
            name = baseflowMethod.getDisplayName();
        }

        entry = new ProjectEntry();
        entry.setName(name);
        data = new NodeData(NodeType.BASEFLOW, entry);
        newChildNode = new ProjectListTreeNode(data);
        projectTreeModel.insertNodeInto(newChildNode, elementNode, elementNode.getChildCount());
        // The erosion node exists only when sediment is enabled on the basin model when the tree
        // is built; hasSedimentChild looks for it by its EROSION type.
        if (basinModel.isSedimentEnabled()) {
            entry = new ProjectEntry();
            name = "";
            ErosionMethodType sedimentMethod = subbasin.getErosionMethod();
            if (!sedimentMethod.equals(ErosionMethodType.NONE) && !sedimentMethod.equals(ErosionMethodType.UNSPECIFIED)) {
                name = sedimentMethod.getDisplayName();
            } else {
                name = Messages.get("ENN_None");
            }

            entry.setName(name);
            data = new NodeData(NodeType.EROSION, entry);
            newChildNode = new ProjectListTreeNode(data);
            projectTreeModel.insertNodeInto(newChildNode, elementNode, elementNode.getChildCount());
        }

    }

    /**
     * Appends a reach's route and channel loss nodes, plus a channel sediment node when the basin
     * model has sediment enabled. basinElement is cast to BasinModel to read the methods. A route
     * method outside the eight mapped ones shows the route none label, and a channel loss flag
     * other than constant or percolation shows the channel loss none label.
     */
    static void addRouteNodes(ProjectTree tree, ProjectListTreeNode elementNode, BasinModel2 basinModel, BasinElement2 basinElement) {
        ProjectTreeModel projectTreeModel = (ProjectTreeModel) tree.getModel();
        ProjectEntry entry = null;
        NodeData data = null;
        ProjectListTreeNode newChildNode = null;
        RouteMethod routeMethod = ((BasinModel) basinElement).getRouteMethod();
        String name = "";
        if (routeMethod.equals(RouteMethod.KINEMATIC_WAVE_ROUTE)) {
            name = Messages.get("HKW_Name");
        } else if (routeMethod.equals(RouteMethod.LAG)) {
            name = Messages.get("HLG_Name");
        } else if (routeMethod.equals(RouteMethod.LAG_AND_K)) {
            name = Messages.get("HLK_Name");
        } else if (routeMethod.equals(RouteMethod.MODIFIED_PULS)) {
            name = Messages.get("HMP_Name");
        } else if (routeMethod.equals(RouteMethod.MUSKINGUM)) {
            name = Messages.get("HMU_Name");
        } else if (routeMethod.equals(RouteMethod.MUSKINGUM_CUNGE)) {
            name = Messages.get("HMC_Name");
        } else if (routeMethod.equals(RouteMethod.NORMAL_DEPTH)) {
            name = Messages.get("HND_Name");
        } else if (routeMethod.equals(RouteMethod.STRADDLE_STAGGER)) {
            name = Messages.get("HSS_Name");
        } else {
            name = Messages.get("HNN_None");
        }

        entry = new ProjectEntry();
        entry.setName(name);
        data = new NodeData(NodeType.ROUTE, entry);
        newChildNode = new ProjectListTreeNode(data);
        projectTreeModel.insertNodeInto(newChildNode, elementNode, elementNode.getChildCount());
        BasinFlag flag = ((BasinModel) basinElement).getChannelLossMethod();
        name = "";
        if (flag.equals(BasinFlag.CONSTANT)) {
            name = Messages.get("HCC_Name");
        } else if (flag.equals(BasinFlag.PERCOLATION)) {
            name = Messages.get("HPL_Name");
        } else {
            name = Messages.get("HCN_None");
        }

        entry = new ProjectEntry();
        entry.setName(name);
        data = new NodeData(NodeType.CHANNELLOSS, entry);
        newChildNode = new ProjectListTreeNode(data);
        projectTreeModel.insertNodeInto(newChildNode, elementNode, elementNode.getChildCount());
        if (basinModel.isSedimentEnabled()) {
            entry = new ProjectEntry();
            hms.model.basin.sediment.SedimentMethod sedMethod = hms.model.basin.sediment.SedimentMethod.UNSPECIFIED;

            // A NullPointerException while reading the sediment type falls back to UNSPECIFIED, so
            // the node is still added with the none label.
            try {
                sedMethod = ((BasinModel) basinElement).getSedimentType();
            } catch (NullPointerException npe) {
                sedMethod = hms.model.basin.sediment.SedimentMethod.UNSPECIFIED;
            }

            name = "";
            // UNSPECIFIED maps to HSN_None while NONE maps to HUE_Name, so the two show different
            // labels. A method not listed here leaves the name empty.
            if (sedMethod.equals(hms.model.basin.sediment.SedimentMethod.UNSPECIFIED)) {
                name = Messages.get("HSN_None");
            } else if (sedMethod.equals(hms.model.basin.sediment.SedimentMethod.FISCHER)) {
                name = Messages.get("HFD_Name");
            } else if (sedMethod.equals(hms.model.basin.sediment.SedimentMethod.LINEAR_RESERVOIR)) {
                name = Messages.get("HLR_Name");
            } else if (sedMethod.equals(hms.model.basin.sediment.SedimentMethod.SWAT)) {
                name = Messages.get("HVR_Name");
            } else if (sedMethod.equals(hms.model.basin.sediment.SedimentMethod.MUSKINGUM)) {
                name = Messages.get("HMR_Name");
            } else if (sedMethod.equals(hms.model.basin.sediment.SedimentMethod.NONE)) {
                name = Messages.get("HUE_Name");
            }

            entry.setName(name);
            data = new NodeData(NodeType.CHANNELSEDIMENT, entry);
            newChildNode = new ProjectListTreeNode(data);
            projectTreeModel.insertNodeInto(newChildNode, elementNode, elementNode.getChildCount());
        }

    }

    /**
     * Appends a diversion's flow node, plus a sediment node when sediment is enabled. basinElement
     * must be a Diversion. Diverter types outside the five mapped ones show the diversion none
     * label.
     */
    static void addDiversionNodes(ProjectTree tree, ProjectListTreeNode elementNode, BasinModel2 basinModel, BasinElement2 basinElement) {
        ProjectTreeModel projectTreeModel = (ProjectTreeModel) tree.getModel();
        ProjectEntry entry = null;
        NodeData data = null;
        ProjectListTreeNode newChildNode = null;
        DiversionCapEvent capEvent = ((Diversion) basinElement).getDiverterType();
        String name = "";
        if (capEvent.equals(DiversionCapEvent.INFLOW_DIVERSION)) {
            name = Messages.get("DIF_Name");
        } else if (capEvent.equals(DiversionCapEvent.LATERAL_WEIR)) {
            name = Messages.get("DLW_Name");
        } else if (capEvent.equals(DiversionCapEvent.PUMP)) {
            name = Messages.get("DPU_Name");
        } else if (capEvent.equals(DiversionCapEvent.SPECIFIED)) {
            name = Messages.get("DSQ_Name");
        } else if (capEvent.equals(DiversionCapEvent.CONSTANT)) {
            name = Messages.get("DCO_Name");
        } else {
            name = Messages.get("DNN_None");
        }

        entry = new ProjectEntry();
        entry.setName(name);
        data = new NodeData(NodeType.DIVERSION_FLOW, entry);
        newChildNode = new ProjectListTreeNode(data);
        projectTreeModel.insertNodeInto(newChildNode, elementNode, elementNode.getChildCount());
        if (basinModel.isSedimentEnabled()) {
            entry = new ProjectEntry();
            hms.model.basin.diverter.SedimentMethod sedMethod = hms.model.basin.diverter.SedimentMethod.ZERO;

            // A NullPointerException while reading the diversion's sediment method falls back to
            // ZERO.
            try {
                sedMethod = ((Diversion) basinElement).getSediment().getMethod();
            } catch (NullPointerException npe) {
                sedMethod = hms.model.basin.diverter.SedimentMethod.ZERO;
            }

            name = "";
            // UNSPECIFIED and ZERO both show DSN_None. Any other unlisted method leaves the name
            // empty.
            if (sedMethod.equals(hms.model.basin.diverter.SedimentMethod.UNSPECIFIED)) {
                name = Messages.get("DSN_None");
            } else if (sedMethod.equals(hms.model.basin.diverter.SedimentMethod.ZERO)) {
                name = Messages.get("DSN_None");
            } else if (sedMethod.equals(hms.model.basin.diverter.SedimentMethod.EFFICIENCY)) {
                name = Messages.get("DPE_Name");
            } else if (sedMethod.equals(hms.model.basin.diverter.SedimentMethod.SPECIFIED_LOAD)) {
                name = Messages.get("DSD_Name");
            }

            entry.setName(name);
            data = new NodeData(NodeType.DIVERSION_SEDIMENT, entry);
            newChildNode = new ProjectListTreeNode(data);
            projectTreeModel.insertNodeInto(newChildNode, elementNode, elementNode.getChildCount());
        }

    }

    /**
     * Appends a source's flow node, plus a sediment node when sediment is enabled. basinElement
     * must be a SourceBasin. Flow methods other than the three mapped ones give an empty name, not
     * a none label.
     */
    static void addSourceNodes(ProjectTree tree, ProjectListTreeNode elementNode, BasinModel2 basinModel, BasinElement2 basinElement) {
        ProjectTreeModel projectTreeModel = (ProjectTreeModel) tree.getModel();
        ProjectEntry entry = null;
        NodeData data = null;
        ProjectListTreeNode newChildNode = null;
        FlowMethod dataType = ((SourceBasin) basinElement).getFlowMethodType();
        String name = "";
        if (dataType.equals(FlowMethod.ZERO_FLOW)) {
            name = Messages.get("SFZ_None");
        } else if (dataType.equals(FlowMethod.GAGE_FLOW)) {
            name = Messages.get("SFG_Name");
        } else if (dataType.equals(FlowMethod.CONSTANT_FLOW)) {
            name = Messages.get("SFC_Name");
        }

        entry = new ProjectEntry();
        entry.setName(name);
        data = new NodeData(NodeType.SOURCE_FLOW, entry);
        newChildNode = new ProjectListTreeNode(data);
        projectTreeModel.insertNodeInto(newChildNode, elementNode, elementNode.getChildCount());
        if (basinModel.isSedimentEnabled()) {
            entry = new ProjectEntry();
            hms.model.basin.SedimentMethod sedType = hms.model.basin.SedimentMethod.ZERO;

            // A NullPointerException while reading the sediment method type falls back to ZERO,
            // which shows the none label.
            try {
                sedType = ((SourceBasin) basinElement).getSedimentMethod().getMethodType();
            } catch (NullPointerException npe) {
                sedType = hms.model.basin.SedimentMethod.ZERO;
            }

            name = "";
            // UNSPECIFIED and ZERO both show SSZ_None; other unlisted types leave the name empty.
            if (sedType.equals(hms.model.basin.SedimentMethod.UNSPECIFIED)) {
                name = Messages.get("SSZ_None");
            } else if (sedType.equals(hms.model.basin.SedimentMethod.ZERO)) {
                name = Messages.get("SSZ_None");
            } else if (sedType.equals(hms.model.basin.SedimentMethod.ANNUAL_LOAD)) {
                name = Messages.get("SSA_Name");
            } else if (sedType.equals(hms.model.basin.SedimentMethod.GAGE_SEDIMENT)) {
                name = Messages.get("SSG_Name");
            }

            entry.setName(name);
            data = new NodeData(NodeType.SOURCE_SEDIMENT, entry);
            newChildNode = new ProjectListTreeNode(data);
            projectTreeModel.insertNodeInto(newChildNode, elementNode, elementNode.getChildCount());
        }

    }

    /**
     * Appends a reservoir's structure nodes. A rule-based release gets the zones tree. A
     * controlled outflow route gets folders for outlets, spillways with their gates, dam tops and
     * pumps, each only when its count is positive, then single nodes for breach, seepage,
     * additional release and monthly evaporation. The two instanceof checks are independent. The
     * sediment node, when enabled, always comes last.
     */
    static void addReservoirNodes(ProjectTree tree, ProjectListTreeNode elementNode, BasinModel2 basinModel, BasinElement2 basinElement) {
        ProjectTreeModel projectTreeModel = (ProjectTreeModel) tree.getModel();
        ProjectEntry entry = null;
        NodeData data = null;
        ProjectListTreeNode newChildNode = null;
        ReservoirEvent structure = ((Reservoir) basinElement).getRouteElement();

        if (structure instanceof RuleBasedRelease) {
            addZoneNodes((RuleBasedRelease) structure, projectTreeModel, elementNode);
        }

        int structCount;
        if (structure instanceof ControlledOutflowRoute) {
            ControlledOutflowRoute method = (ControlledOutflowRoute) structure;
            // Outlets are numbered from 1 in both name and value. Example: a count of 3 gives
            // Outlet 1 to Outlet 3 with values 1 to 3, which findIndexedChild maps back to child
            // positions 0 to 2.
            structCount = method.getOutletCount();
            if (structCount > 0) {
                ProjectEntry outletsEntry = new ProjectEntry();
                outletsEntry.setName(Messages.get("ElementReservoir_Outlets"));

                // The folder is typed UNDEFINED and is found later only by its localized name in
                // findOutletsNode.
                ProjectListTreeNode outletsNode = new ProjectListTreeNode(new NodeData(NodeType.UNDEFINED, outletsEntry));
                projectTreeModel.insertNodeInto(outletsNode, elementNode, elementNode.getChildCount());
                for (int i = 0; i < structCount; ++i) {
                    ProjectEntry outletEntry = new ProjectEntry();
                    outletEntry.setName(Messages.get("ElementReservoir_Outlet") + " " + Integer.toString(i + 1));
                    outletEntry.setValue(new Integer(i + 1));
                    ProjectListTreeNode outlet = new ProjectListTreeNode(new NodeData(NodeType.RESERVOIR_STRUCT_OUTLET, outletEntry));
                    projectTreeModel.insertNodeInto(outlet, outletsNode, outletsNode.getChildCount());
                }
            }

            structCount = method.getSpillwayCount();
            if (structCount > 0) {
                ProjectEntry spillwaysEntry = new ProjectEntry();
                spillwaysEntry.setName(Messages.get("ElementReservoir_Spillways"));

                // The spillways folder is also typed UNDEFINED; findSpillwaysNode and findGateNode
                // find it by name.
                ProjectListTreeNode spillwaysNode = new ProjectListTreeNode(new NodeData(NodeType.UNDEFINED, spillwaysEntry));
                projectTreeModel.insertNodeInto(spillwaysNode, elementNode, elementNode.getChildCount());
                for (int i = 0; i < structCount; ++i) {
                    ProjectEntry spillwayEntry = new ProjectEntry();
                    spillwayEntry.setName(Messages.get("ElementReservoir_Spillway") + " " + Integer.toString(i + 1));
                    spillwayEntry.setValue(new Integer(i + 1));
                    ProjectListTreeNode spillway = new ProjectListTreeNode(new NodeData(NodeType.RESERVOIR_STRUCT_SPILLWAY, spillwayEntry));
                    projectTreeModel.insertNodeInto(spillway, spillwaysNode, spillwaysNode.getChildCount());

                    // getSpillway takes the 1-based spillway number, the same one stored in the
                    // spillway node's value.
                    AbstractSpillway currentSpillway = method.getSpillway(i + 1);
                    if (currentSpillway.getGateCount() > 0) {
                        for (int j = 0; j < currentSpillway.getGateCount(); ++j) {
                            ProjectEntry gateEntry = new ProjectEntry();
                            gateEntry.setName(Messages.get("ElementReservoir_Gate_Tree") + " " + Integer.toString(j + 1));
                            // The gate's stored value is 0-based (j), while its displayed number
                            // is j + 1; findGateNode finds gates by position, not by this value.
                            gateEntry.setValue(new Integer(j));
                            newChildNode = new ProjectListTreeNode(new NodeData(NodeType.RESERVOIR_STRUCT_SPILLWAY_GATE, gateEntry));
                            projectTreeModel.insertNodeInto(newChildNode, spillway, spillway.getChildCount());
                        }
                    }
                }
            }

            structCount = method.getDamTopCount();
            if (structCount > 0) {
                ProjectEntry damTopsEntry = new ProjectEntry();
                damTopsEntry.setName(Messages.get("ElementReservoir_DamTops"));

                // The dam tops folder is typed UNDEFINED and found by name in findDamTopsNode; its
                // children are numbered from 1.
                ProjectListTreeNode damTopsNode = new ProjectListTreeNode(new NodeData(NodeType.UNDEFINED, damTopsEntry));
                projectTreeModel.insertNodeInto(damTopsNode, elementNode, elementNode.getChildCount());
                for (int i = 0; i < structCount; ++i) {
                    ProjectEntry damTopEntry = new ProjectEntry();
                    damTopEntry.setName(Messages.get("ElementReservoir_DamTop") + " " + Integer.toString(i + 1));
                    damTopEntry.setValue(new Integer(i + 1));
                    ProjectListTreeNode damTop = new ProjectListTreeNode(new NodeData(NodeType.RESERVOIR_STRUCT_DAMTOP, damTopEntry));
                    projectTreeModel.insertNodeInto(damTop, damTopsNode, damTopsNode.getChildCount());
                }
            }

            structCount = method.getPumpCount();
            if (structCount > 0) {
                ProjectEntry pumpsEntry = new ProjectEntry();
                pumpsEntry.setName(Messages.get("ElementReservoir_Pumps"));

                // The pumps folder is typed UNDEFINED and found by name in findPumpsNode; its
                // children are numbered from 1.
                ProjectListTreeNode pumpsNode = new ProjectListTreeNode(new NodeData(NodeType.UNDEFINED, pumpsEntry));
                projectTreeModel.insertNodeInto(pumpsNode, elementNode, elementNode.getChildCount());
                for (int i = 0; i < structCount; ++i) {
                    ProjectEntry pumpEntry = new ProjectEntry();
                    pumpEntry.setName(Messages.get("ElementReservoir_Pump") + " " + Integer.toString(i + 1));
                    pumpEntry.setValue(new Integer(i + 1));
                    ProjectListTreeNode pump = new ProjectListTreeNode(new NodeData(NodeType.RESERVOIR_STRUCT_PUMP, pumpEntry));
                    projectTreeModel.insertNodeInto(pump, pumpsNode, pumpsNode.getChildCount());
                }
            }

            ProjectEntry damBreakEntry;
            // One variable is reused for the breach, seepage, additional release and evaporation
            // entries, but each gets a fresh ProjectEntry. Each node appears only when its flag on
            // the controlled outflow route is set.
            if (method.hasBreach()) {
                damBreakEntry = new ProjectEntry();
                damBreakEntry.setName(Messages.get("ElementReservoir_DamBreak"));

                newChildNode = new ProjectListTreeNode(new NodeData(NodeType.RESERVOIR_STRUCT_DAMBREAK, damBreakEntry));
                projectTreeModel.insertNodeInto(newChildNode, elementNode, elementNode.getChildCount());
            }

            if (method.hasSeepage()) {
                damBreakEntry = new ProjectEntry();
                damBreakEntry.setName(Messages.get("ElementReservoir_DamSeepage"));

                newChildNode = new ProjectListTreeNode(new NodeData(NodeType.RESERVOIR_STRUCT_DAMSEEPAGE, damBreakEntry));
                projectTreeModel.insertNodeInto(newChildNode, elementNode, elementNode.getChildCount());
            }

            if (method.hasRelease()) {
                damBreakEntry = new ProjectEntry();
                damBreakEntry.setName(Messages.get("ElementReservoir_AddRelease"));


                newChildNode = new ProjectListTreeNode(new NodeData(NodeType.RESERVOIR_STRUCT_ADDRELEASE, damBreakEntry));
                projectTreeModel.insertNodeInto(newChildNode, elementNode, elementNode.getChildCount());

            }

            if (method.isMonthlyEvaporation()) {
                damBreakEntry = new ProjectEntry();
                damBreakEntry.setName(Messages.get("ElementReservoir_Evaporation"));
                newChildNode = new ProjectListTreeNode(new NodeData(NodeType.RESERVOIR_STRUCT_EVAPORATION, damBreakEntry));
                projectTreeModel.insertNodeInto(newChildNode, elementNode, elementNode.getChildCount());
            }
        }

        if (basinModel.isSedimentEnabled()) {
            entry = new ProjectEntry();
            String name = "";
            // The sediment trap's method picks the label. A method not listed below leaves the
            // name empty, but the node is still added.
            hms.model.basin.reservoir.SedimentMethod sedMethod = ((Reservoir) basinElement).getSedimentTrap().getMethod();
            if (sedMethod.equals(hms.model.basin.reservoir.SedimentMethod.PASS_THROUGH)) {
                name = Messages.get("RSZ_Name");
            } else if (sedMethod.equals(hms.model.basin.reservoir.SedimentMethod.SPECIFIED_RELEASE)) {
                name = Messages.get("RSP_Name");
            } else if (sedMethod.equals(hms.model.basin.reservoir.SedimentMethod.ZERO)) {
                name = Messages.get("RSC_Name");
            } else if (sedMethod.equals(hms.model.basin.reservoir.SedimentMethod.CHEN_VARIABLE_TRAP)) {
                name = Messages.get("RSV_Name");
            } else if (sedMethod.equals(hms.model.basin.reservoir.SedimentMethod.BRUNE_VARIABLE_TRAP)) {
                name = Messages.get("RSB_Name");
            }

            entry.setName(name);
            data = new NodeData(NodeType.RESERVOIR_SEDIMENT, entry);
            newChildNode = new ProjectListTreeNode(data);
            projectTreeModel.insertNodeInto(newChildNode, elementNode, elementNode.getChildCount());
        }

    }

    /**
     * Called from addElementNodes for diffusion wave subbasins. It adds a folder under the
     * discretization node only when the discretization needs conversion and has at least one
     * connection. Under it, each connection gets one TWO_D_CONNECTION node in list order.
     */
    static void addTwoDConnectionNodes(ProjectTree tree, ProjectListTreeNode discretizationNode, Subbasin subbasin) {
        Discretization discretization = subbasin.getDiscretization();
        if (!discretization.needsConversion()) {
            return;
        }

        List<TwoDConnection> connections = discretization.getElements();

        if (connections.isEmpty()) {
            return;
        }

        ProjectEntry twoDEntry = new ProjectEntry();
        twoDEntry.setName(Messages.get("TDW_Element_TwoDConnections"));

        // The folder is typed UNDEFINED and carries only the localized 2D connections label.
        ProjectListTreeNode twoDNode = new ProjectListTreeNode(new NodeData(NodeType.UNDEFINED, twoDEntry));
        ProjectTreeModel model = (ProjectTreeModel) tree.getModel();

        model.insertNodeInto(twoDNode, discretizationNode, discretizationNode.getChildCount());

        for (TwoDConnection connection : connections) {
            ProjectEntry connectionEntry = new ProjectEntry();
            connectionEntry.setName(connection.getName());
            ProjectListTreeNode connectionNode = new ProjectListTreeNode(new NodeData(NodeType.TWO_D_CONNECTION, connectionEntry));
            model.insertNodeInto(connectionNode, twoDNode, twoDNode.getChildCount());
        }
    }

    /**
     * Adds one SNOW_ELEVATION_BAND node per band under the snow node, in name-comparator order.
     * Only the band names are kept; the band settings themselves are not attached to the nodes.
     */
    static void addSnowBandNodes(ProjectTree tree, ProjectListTreeNode node, ElevationBandContainer method) {
        ProjectTreeModel projectTreeModel = (ProjectTreeModel) tree.getModel();
        if (!method.getBands().isEmpty()) {
            List<String> names = method.getBands().stream().map(BasinSettings::getBandName).collect(Collectors.toList());
            if (!names.isEmpty()) {
                names.sort(DataUtil.nameComparator());
                for (String name : names) {
                    ProjectEntry outletEntry = new ProjectEntry();
                    outletEntry.setName(name);
                    NodeData data = new NodeData(NodeType.SNOW_ELEVATION_BAND, outletEntry);
                    ProjectListTreeNode outlet = new ProjectListTreeNode(data);
                    projectTreeModel.insertNodeInto(outlet, node, node.getChildCount());
                }
            }
        }
    }

    /**
     * Appends up to four nodes, for shortwave, longwave, precipitation and evapotranspiration,
     * each only when the met model uses one of the listed methods for it, and returns true if any
     * was added. The order is fixed: shortwave, longwave, precipitation, then evapotranspiration.
     */
    static boolean addMetMethodNodes(MetModel met, ProjectTreeModel treeModel, ProjectListTreeNode node, String name) {
        boolean hasMetData = false;
        ProjectEntry entry = null;
        NodeData data = null;
        ProjectListTreeNode newChildNode = null;
        ShortwaveType shortwaveMethod = met.getShortwaveType();
        LongwaveMethod longwaveMethod = met.getLongwaveType();
        PrecipMethodType preicpMethod = met.getPrecipMethodType();
        EtType etMethod = met.getEtType();
        boolean shortwaveSelected = false;
        // Four shortwave methods count as selected; any other value, including one with no case
        // here, leaves shortwaveSelected false.
        switch (shortwaveMethod) {
            case BRISTOW_CAMPBELL:
            case FAO_56_SORTWAVE:
            case GRIDDED_BRISTOW_CAMPBELL:
            case SHAPIRO_SHORTWAVE:
                shortwaveSelected = true;
                break;
            default:
                shortwaveSelected = false;
        }

        boolean longwaveSelected = false;
        // Only FAO_56_LONGWAVE and SATTERLUND select a longwave node.
        switch (longwaveMethod) {
            case FAO_56_LONGWAVE:
            case SATTERLUND:
                longwaveSelected = true;
                break;
            default:
                longwaveSelected = false;
        }

        // The expression "not a and not b and not c and not d ? false : true" equals "a or b or c
        // or d". So precipSelected is true exactly when the method is one of the four listed.
        // Example: WEIGHTED_GAGES makes the second term false, the conjunction false, and the
        // result true.
        boolean precipSelected = !preicpMethod.equals(PrecipMethodType.INVERSE_DISTANCE) && !preicpMethod.equals(PrecipMethodType.WEIGHTED_GAGES) && !preicpMethod.equals(PrecipMethodType.FREQ_HYPOTHETICAL) && !preicpMethod.equals(PrecipMethodType.HYPOTHETICAL_STORM) ? false : true;
        // The same pattern over five evapotranspiration methods: etSelected is true exactly when
        // the method is one of them.
        boolean etSelected = !etMethod.equals(EtType.MONTHLY_EVAP) && !etMethod.equals(EtType.PRIESTLEY_TAYLOR) && !etMethod.equals(EtType.PENMAN_MONTEITH) && !etMethod.equals(EtType.HARGREAVES) && !etMethod.equals(EtType.HAMON) ? false : true;
        if (shortwaveSelected) {
            hasMetData = true;
            entry = new ProjectEntry();
            // Each selected method maps to its own localized label; the branches cover exactly the
            // values that set shortwaveSelected.
            if (shortwaveMethod.equals(ShortwaveType.BRISTOW_CAMPBELL)) {
                entry.setName(Messages.get("BrisCamp_Name"));
            } else if (shortwaveMethod.equals(ShortwaveType.FAO_56_SORTWAVE)) {
                entry.setName(Messages.get("Fao56Short_Name"));
            } else if (shortwaveMethod.equals(ShortwaveType.GRIDDED_BRISTOW_CAMPBELL)) {
                entry.setName(Messages.get("GridBrisCamp_Name"));
            } else if (shortwaveMethod.equals(ShortwaveType.SHAPIRO_SHORTWAVE)) {
                entry.setName(Messages.get("ShapiroShortwave_Name"));
            }

            data = new NodeData(NodeType.SHORTWAVE_SUBBASIN, entry);
            newChildNode = new ProjectListTreeNode(data);
            if (newChildNode != null) {
                treeModel.insertNodeInto(newChildNode, node, node.getChildCount());
            }
        }

        if (longwaveSelected) {
            hasMetData = true;
            entry = new ProjectEntry();
            if (longwaveMethod.equals(LongwaveMethod.FAO_56_LONGWAVE)) {
                entry.setName(Messages.get("Fao56Long_Name"));
            } else if (longwaveMethod.equals(LongwaveMethod.SATTERLUND)) {
                entry.setName(Messages.get("SatterlundLongwave_Name"));
            }

            data = new NodeData(NodeType.LONGWAVE_SUBBASIN, entry);
            newChildNode = new ProjectListTreeNode(data);
            if (newChildNode != null) {
                treeModel.insertNodeInto(newChildNode, node, node.getChildCount());
            }
        }

        if (precipSelected) {
            hasMetData = true;
            entry = new ProjectEntry();
            // The four precipitation labels match the four methods that make precipSelected true,
            // so the entry always receives a name.
            if (preicpMethod.equals(PrecipMethodType.INVERSE_DISTANCE)) {
                entry.setName(Messages.get("Inverse_Name"));
            } else if (preicpMethod.equals(PrecipMethodType.WEIGHTED_GAGES)) {
                entry.setName(Messages.get("Gages_Name"));
            } else if (preicpMethod.equals(PrecipMethodType.FREQ_HYPOTHETICAL)) {
                entry.setName(Messages.get("Frequency_Name"));
            } else if (preicpMethod.equals(PrecipMethodType.HYPOTHETICAL_STORM)) {
                entry.setName(Messages.get("Hypothetical_Name"));
            }

            data = new NodeData(NodeType.PRECIPITATION_SUBBASIN, entry);
            newChildNode = new ProjectListTreeNode(data);
            if (newChildNode != null) {
                treeModel.insertNodeInto(newChildNode, node, node.getChildCount());
            }
        }

        if (etSelected) {
            hasMetData = true;
            entry = new ProjectEntry();
            // The five evapotranspiration labels match the five methods that make etSelected true.
            if (etMethod.equals(EtType.MONTHLY_EVAP)) {
                entry.setName(Messages.get("MonthlyET_Name"));
            } else if (etMethod.equals(EtType.PRIESTLEY_TAYLOR)) {
                entry.setName(Messages.get("PriestTaylorET_Name"));
            } else if (etMethod.equals(EtType.PENMAN_MONTEITH)) {
                entry.setName(Messages.get("PenmanMonteithET_Name"));
            } else if (etMethod.equals(EtType.HARGREAVES)) {
                entry.setName(Messages.get("HargreavesET_Name"));
            } else if (etMethod.equals(EtType.HAMON)) {
                entry.setName(Messages.get("HamonET_Name"));
            }

            data = new NodeData(NodeType.EVAPOTRANS_SUBBASIN, entry);
            newChildNode = new ProjectListTreeNode(data);
            if (newChildNode != null) {
                treeModel.insertNodeInto(newChildNode, node, node.getChildCount());
            }
        }

        return hasMetData;
    }

    /**
     * Returns the catalog key set for the file from the shared DssCatalogCache instance. The
     * element builders test upper-cased series pathnames against this set.
     */
    private static Set<String> loadDssKeys(String fileName) {
        return DssCatalogCache.INSTANCE.getCatalog(fileName);
    }

    /**
     * No zones folder is added when the rule-based release has no rules. Otherwise the folder is
     * named with zonesLabel so that findZonesNode can find it later.
     */
    private static void addZoneNodes(RuleBasedRelease structure, ProjectTreeModel treeModel, ProjectListTreeNode parent) {
        if (structure.getRules().isEmpty()) {
            return;
        }

        ProjectListTreeNode zones = createNode(zonesLabel, null, NodeType.UNDEFINED);
        treeModel.insertNodeInto(zones, parent, parent.getChildCount());
        addZoneChildNodes(structure, treeModel, zones);
    }

    /**
     * Zone i is named with zoneLabel and the number i + 1, and stores i + 1 as its value. Each
     * zone gets a storage objective node followed by one rule node per entry of that zone's
     * getZones list. Example: the second entry becomes "Zone 2" with value 2.
     */
    private static void addZoneChildNodes(RuleBasedRelease structure, ProjectTreeModel treeModel, ProjectListTreeNode parent) {
        List<StorageZone> rules = structure.getRules();
        for (int i = 0; i < rules.size(); ++i) {
            String nodeName = numberedName(zoneLabel, i);
            NodeType nodeType = NodeType.RESERVOIR_STRUCT_ZONE;
            ProjectListTreeNode zone = createNode(nodeName, i + 1, nodeType);
            treeModel.insertNodeInto(zone, parent, parent.getChildCount());
            addStorageObjectiveNode(treeModel, zone);
            addRuleNodes(rules.get(i), treeModel, zone);
        }
    }

    private static void addStorageObjectiveNode(ProjectTreeModel treeModel, ProjectListTreeNode parent) {
        String nodeName = Messages.get("RRB_StorageObjective");
        NodeType nodeType = NodeType.RESERVOIR_STRUCT_STORAGE_OBJECTIVE;
        ProjectListTreeNode objective = createNode(nodeName, null, nodeType);
        // Inserted at index 0 rather than appended, so the storage objective is the zone's first
        // child, ahead of the rule nodes added next.
        treeModel.insertNodeInto(objective, parent, 0);
    }

    /**
     * Adds one RESERVOIR_STRUCT_RULE node per entry of the given StorageZone's getZones list,
     * named with ruleLabel and numbered from 1. The nodes carry no value.
     */
    private static void addRuleNodes(StorageZone rule, ProjectTreeModel treeModel, ProjectListTreeNode parent) {
        int size = rule.getZones().size();
        for (int i = 0; i < size; ++i) {
            String nodeName = numberedName(ruleLabel, i);
            NodeType nodeType = NodeType.RESERVOIR_STRUCT_RULE;
            ProjectListTreeNode rule2 = createNode(nodeName, null, nodeType);
            treeModel.insertNodeInto(rule2, parent, parent.getChildCount());
        }
    }

    /**
     * Turns a 0-based index into a 1-based label. Example: ("Zone", 0) gives "Zone 1". parseIndex
     * reverses this.
     */
    public static String numberedName(String label, int number) {
        return label + " " + (number + 1);
    }

    /**
     * Parses the last space-separated token as a number, clamps it to at least 1 and subtracts
     * one, giving a 0-based index. Examples: "Zone 3" gives 2, "Zone 0" and "Zone -2" give 0, and
     * "Zone" fails to parse, is logged as a warning and gives 0. Multi-word labels work because
     * only the last token is read.
     */
    public static int parseIndex(String name) {
        try {
            String[] elements = name.split(" ");
            // split drops trailing empty strings, so a name made only of spaces yields an empty
            // array, and this returns 0 without trying to parse.
            if (elements.length < 1) {
                return 0;
            }
            int result = Integer.parseInt(elements[elements.length - 1]);
            return Math.max(result, 1) - 1;
        } catch (Exception e) {
            logger.warning(e.getMessage());
            return 0;
        }
    }

    /**
     * Wraps a name, an optional value and a type in a new tree node. The value is set only when it
     * is not null, so callers passing null leave the entry's value at its default.
     */
    private static ProjectListTreeNode createNode(String name, Object value, NodeType type) {
        ProjectEntry entry = new ProjectEntry();
        entry.setName(name);
        if (value != null) {
            entry.setValue(value);
        }
        NodeData data = new NodeData(type, entry);
        return new ProjectListTreeNode(data);
    }
}
