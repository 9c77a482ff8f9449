package hms.gui.explorer;
import hms.IconStore;
import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.gui.basin.AbstractElementEditor;
import hms.gui.basin.BasePanel;
import hms.gui.basin.BasinDataPanelBase;
import hms.gui.basin.BasinEditPanel;
import hms.gui.basin.BasinEditorPanel2;
import hms.gui.basin.BasinElementPanel3;
import hms.gui.basin.BasinParametersPanel;
import hms.gui.basin.BasinRegionPanelBase;
import hms.gui.basin.BasinSedimentPanel;
import hms.gui.basin.ChannelReachPanel;
import hms.gui.basin.ConstantLossPanel;
import hms.gui.basin.DepositionPanel;
import hms.gui.basin.DiversionPanel;
import hms.gui.basin.ElementOptionsPanel;
import hms.gui.basin.ElementParamsPanel;
import hms.gui.basin.ElementReachPanel;
import hms.gui.basin.EmuPanel;
import hms.gui.basin.EvaporationPanel;
import hms.gui.basin.GageReleasePanel;
import hms.gui.basin.KinematicWavePanel;
import hms.gui.basin.LagAndKPanel;
import hms.gui.basin.LagPanel;
import hms.gui.basin.ModifiedPulsPanel;
import hms.gui.basin.MuskingumPanel;
import hms.gui.basin.NoLossPanel;
import hms.gui.basin.NoSedimentPanel;
import hms.gui.basin.PassThroughPanel;
import hms.gui.basin.ReachEditPanel;
import hms.gui.basin.ReservoirPanel;
import hms.gui.basin.RouteNonePanel;
import hms.gui.basin.SedGradePanel;
import hms.gui.basin.StraddleStaggerPanel;
import hms.model.Project;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.Diversion;
import hms.model.basin.RouteMethod;
import hms.model.basin.channelloss.BasinFlag;
import hms.model.basin.reservoir.ReservoirSedimentMethod;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionListener;

/**
 * The split pane on the right of the explorer. Selecting a tree node rebuilds the tab set for the
 * chosen element and selects the tab that matches the node.
 */
public class ExplorerPanel extends JSplitPane implements ActionListener, MouseListener, ChangeListener, TreeSelectionListener {

    /**
     * Resolved once, when the class loads.
     */
    private static final String COLLECT_NAME = Messages.getText("TKW_Collect_Name");

    Project project;

    private hms.model.met.MetProxy metModel;

    final JTabbedPane mainTabs;
    protected ProjectTree projectTree;
    final ComputeTree computeTree;
    final JTabbedPane tabbedPane;
    private JScrollPane canopyScroll;
    private JScrollPane diversionScroll2;

    private final List<BasePanel> basinListD = new ArrayList<BasePanel>();
    DiversionPanel diversionPanel;
    private JScrollPane diversionScroll;
    ElementOptionsPanel basinTreeView;
    private JScrollPane diversionOptionsScroll;
    private JScrollPane diversionTabScroll;
    private JScrollPane dataTreeScroll;
    private GageReleasePanel addReleasePanel;
    private JScrollPane addReleaseScroll;
    private EvaporationPanel evaporationPanel;
    private JScrollPane evaporationScroll;
    AbstractElementEditor lossTabEditor;
    /**
     * Sediment tab of the current reservoir. It is not always added to the tab set.
     */
    private JScrollPane lossTabScrollPane;
    ElementReachPanel reachPanel;
    private JScrollPane reachScrollPane;
    ElementOptionsPanel frequencyPanel;
    private JScrollPane reachOptionsScroll;
    BasinEditorPanel2 resultTable;
    /**
     * Route tab of the current reach or diversion. showReachRoute finds the tab through this
     * reference.
     */
    private JScrollPane depthScroll;
    BasinDataPanelBase channelLossPanel;
    /**
     * Channel loss tab of the current reach or diversion. showReachChannelLoss finds the tab
     * through this reference.
     */
    private JScrollPane channelLossScroll;
    BasinRegionPanelBase chartPanel;
    /**
     * Sediment tab of the current reach. showReachSediment finds the tab through this reference.
     */
    private JScrollPane freqScroll;

    /**
     * Adds the evaporation tab only for structure-method routing with monthly evaporation.
     * Otherwise the tab set is left unchanged.
     */
    private void addEvaporationTab(hms.model.basin.Reservoir model, hms.model.basin.BasinModel2 basinModel, int insertPoint) {
        // The && short-circuits, so the cast to BasinElement2 only happens once isStructureMethod
        // has returned true.
        if (model.getRouteElement().isStructureMethod() && (((hms.model.basin.reservoir.BasinElement2) (model.getRouteElement()))).isMonthlyEvaporation()) {
            evaporationPanel = new EvaporationPanel(basinModel, model);
            evaporationScroll = new JScrollPane(evaporationPanel);
            evaporationScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            tabbedPane.insertTab(Messages.getText("ElementReservoir_Evaporation_Tab"), null, evaporationScroll, null, insertPoint);
        }
    }

    private boolean showReservoirRelease(ProjectListTreeNode selectedNode) {
        String reservoirName = new String();
        ProjectListTreeNode parentNode = (ProjectListTreeNode) selectedNode.getParent();
        NodeData parentData = (NodeData) parentNode.getUserObject();

        if (parentData.getType().equals(NodeType.RESERVOIR)) {
            reservoirName = parentData.getElement().getName();
            // showReservoir builds the reservoir page first. The release tab is then inserted into
            // that page's tabs.
            if (!showReservoir((ProjectListTreeNode) selectedNode.getParent())) {
                return false;
            }
            // Moves up from the reservoir node to its basin node, whose name selects the basin
            // station.
            parentNode = (ProjectListTreeNode) parentNode.getParent();
            parentData = (NodeData) parentNode.getUserObject();
            setBasinStation(parentData.getElement().getName());
            // Without a basin proxy for the station, nothing more is shown and the caller is told
            // the node was not handled.
            if (getBasinProxy2() == null) {
                return false;
            }
            BasinModel2 basinModel = getBasinProxy2().acquireModel();            
            try {
                int index;
                // Inserting at 1 places the release tab directly after the first tab of the
                // reservoir page.
                addAddReleaseTab((hms.model.basin.Reservoir) basinModel.findElementByName(reservoirName), basinModel, 1);
                if (((NodeData) selectedNode.getUserObject()).getType().equals(NodeType.RESERVOIR_STRUCT_ADDRELEASE)) {
                    index = tabbedPane.indexOfComponent(addReleaseScroll);
                    if (index > -1) {
                        tabbedPane.setSelectedIndex(index);
                    }
                } else {
                    index = tabbedPane.indexOfComponent(dataTreeScroll);
                    if (index > -1) {
                        tabbedPane.setSelectedIndex(index);
                    }
                }
            } finally {
                getBasinProxy2().release();
            }
            return true;
        }
        return false;
    }

    /**
     * Adds the release tab only for structure-method routing that has a release. Otherwise
     * addReleaseScroll keeps its previous reference.
     */
    private void addAddReleaseTab(hms.model.basin.Reservoir model, hms.model.basin.BasinModel2 basinModel, int insertPoint) {
        // Same guard as in addEvaporationTab: the cast runs only for structure-method routing.
        if (model.getRouteElement().isStructureMethod()
                && ((hms.model.basin.reservoir.BasinElement2) model.getRouteElement()).hasRelease()) {
            addReleasePanel = new GageReleasePanel(basinModel, model);
            addReleaseScroll = new JScrollPane(addReleasePanel);
            addReleaseScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            tabbedPane.insertTab(
                    Messages.getText("ElementReservoir_AddRelease_Tab"),
                    null,
                    addReleaseScroll,
                    null,
                    insertPoint);
        }
    }

    /**
     * Unlike showReservoirRelease, no sediment tab is built here. This method only selects among
     * the tabs that showReservoir produced.
     */
    private boolean showReservoirSediment(ProjectListTreeNode selectedNode) {

        ProjectListTreeNode parentNode = (ProjectListTreeNode) selectedNode.getParent();
        // Only nodes directly under a reservoir node are handled here. Others return false so the
        // caller can try something else.
        if (!((NodeData) parentNode.getUserObject()).getType().equals(NodeType.RESERVOIR)) {
            return false;
        }
        if (!showReservoir((ProjectListTreeNode) selectedNode.getParent())) {
            return false;
        }
        parentNode = (ProjectListTreeNode) parentNode.getParent();
        setBasinStation(((NodeData)parentNode.getUserObject()).getElement().getName());
        if (getBasinProxy2() == null) {
            return false;
        }
        int index;
        // A RESERVOIR_SEDIMENT node selects the sediment tab. Any other child node selects the
        // data tree tab.
        if (((NodeData) selectedNode.getUserObject()).getType().equals(NodeType.RESERVOIR_SEDIMENT)) {
            index = tabbedPane.indexOfComponent(lossTabScrollPane);
        } else {
            index = tabbedPane.indexOfComponent(dataTreeScroll);
        }
        if (index > -1) {
            tabbedPane.setSelectedIndex(index);
        }
        return true;
    }

    /**
     * A negative insertPoint appends the tab. Methods not listed here leave lossTabEditor and
     * lossTabScrollPane unchanged.
     */
    private void addReservoirSedimentTab(hms.model.basin.Reservoir model, BasinModel2 basinModel, int insertPoint) {

        ReservoirSedimentMethod method = model.getSedimentTrap().getMethod();
        if (method.equals(ReservoirSedimentMethod.SPECIFIED_RELEASE)) {
            lossTabEditor = new hms.gui.basin.SedGradePanel(model, basinModel);
            lossTabScrollPane = new JScrollPane(lossTabEditor);
            lossTabScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            // Here only a negative insertPoint appends. Zero inserts, so a call with 0 puts the
            // sediment tab first, unlike addRouteTab and addChannelLossTab, where 0 appends.
            if (insertPoint < 0) {
                tabbedPane.addTab(Messages.getText("ElementReservoir_Sediment_Tab"), null, lossTabScrollPane, null);
            } else {
                tabbedPane.insertTab(Messages.getText("ElementReservoir_Sediment_Tab"), null, lossTabScrollPane, null, insertPoint);
            }
        } else if (method.equals(ReservoirSedimentMethod.PASS_THROUGH)) {
            lossTabEditor = new hms.gui.basin.PassThroughPanel(model, basinModel);
            // No tab is added for this method, so lossTabScrollPane points at a pane outside the
            // tab set and showReservoirSediment gets index -1 from it, leaving the current
            // selection as it is.
            lossTabScrollPane = new JScrollPane(lossTabEditor);
        } else if (method.equals(ReservoirSedimentMethod.ZERO)) {
            // ZERO gets the same editor as PASS_THROUGH and, like it, no tab.
            lossTabEditor = new hms.gui.basin.PassThroughPanel(model, basinModel);
            lossTabScrollPane = new JScrollPane(lossTabEditor);
        } else if (method.equals(ReservoirSedimentMethod.BRUNE_VARIABLE_TRAP)) {
            lossTabEditor = new hms.gui.basin.BasinEditPanel(model, basinModel);
            lossTabScrollPane = new JScrollPane(lossTabEditor);
            lossTabScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (insertPoint < 0) {
                tabbedPane.addTab(Messages.getText("ElementReservoir_Sediment_Tab"), null, lossTabScrollPane, null);
            } else {
                tabbedPane.insertTab(Messages.getText("ElementReservoir_Sediment_Tab"), null, lossTabScrollPane, null, insertPoint);
            }
        } else if (method.equals(ReservoirSedimentMethod.CHEN_VARIABLE_TRAP)) {
            lossTabEditor = new hms.gui.basin.ReservoirPanel(model, basinModel);
            lossTabScrollPane = new JScrollPane(lossTabEditor);
            lossTabScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (insertPoint < 0) {
                tabbedPane.addTab(Messages.getText("ElementReservoir_Sediment_Tab"), null, lossTabScrollPane, null);
            } else {
                tabbedPane.insertTab(Messages.getText("ElementReservoir_Sediment_Tab"), null, lossTabScrollPane, null, insertPoint);
            }
        }
    }

    /**
     * Returns false only when the parent basin has no proxy. Otherwise the reach page replaces the
     * current tabs and its first tab is selected.
     */
    private boolean showReach(ProjectListTreeNode currentNode) {
        ProjectListTreeNode parentNode = (ProjectListTreeNode) currentNode.getParent();
        setBasinStation(((NodeData)parentNode.getUserObject()).getElement().getName());
        if (getBasinProxy2() == null) {
            return false;
        }
        BasinModel2 basinModel = getBasinProxy2().acquireModel();        
        try {
            BasinModel reach = (BasinModel) basinModel.findElementByName(((NodeData) currentNode.getUserObject()).getElement().getName());

            // The tab set is cleared in one of two ways, depending on whether a reach page is
            // already among the tabs.
            if (tabbedPane.indexOfComponent(reachScrollPane) == -1) {
                closeProject2();
            } else {
                removeReachTabs("");
            }

            reachPanel = new hms.gui.basin.ElementReachPanel(reach, basinModel);
            reachScrollPane = new JScrollPane(reachPanel);
            reachScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            tabbedPane.addTab(Messages.getText("ElementReach_Tab"), IconStore.getIcon("EX_Reach"), reachScrollPane, null);

            // Every tab is appended with -1, so the order of these calls is the left-to-right tab
            // order: reach, route, channel loss, sediment, options.
            addRouteTab(reach, basinModel, -1);
            addChannelLossTab(reach, basinModel, -1);

            addReachSedimentTab(reach, basinModel, -1);

            frequencyPanel = new ElementOptionsPanel(reach, basinModel);
            reachOptionsScroll = new JScrollPane(frequencyPanel);
            reachOptionsScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            tabbedPane.addTab(Messages.getText("ElementOptions_Tab"), null, reachOptionsScroll, null);

            int index = tabbedPane.indexOfComponent(reachScrollPane);
            // The reach tab was appended just above, so the index is never -1 here.
            tabbedPane.setSelectedIndex(index);
        } finally {
            getBasinProxy2().release();
        }
        return true;
    }

    /**
     * The whole reach page is rebuilt from the parent node before the route tab is selected. If
     * the route method added no tab, the reach tab stays selected.
     */
    private boolean showReachRoute(ProjectListTreeNode selectedNode) {
        boolean showReach =
                showReach((ProjectListTreeNode) selectedNode.getParent());
        if (showReach) {
            int index = tabbedPane.indexOfComponent(depthScroll);
            if (index > -1) {
                tabbedPane.setSelectedIndex(index);
            }
        }
        return showReach;
    }

    /**
     * Builds the route panel for the element's routing method and sets resultTable. Methods not
     * listed leave every field unchanged.
     */
    private void addRouteTab(BasinModel model, BasinModel2 basinModel, int insertPoint) {
        RouteMethod method = model.getRouteMethod();

        if (method.equals(RouteMethod.ROUTE_NONE)) {
            // With no routing, the panel is built but no tab is added and depthScroll keeps
            // whatever it referred to before, so showReachRoute selects nothing new.
            resultTable = new hms.gui.basin.RouteNonePanel(model, basinModel);
        } else if (method.equals(RouteMethod.KINEMATIC_WAVE_ROUTE)) {
            resultTable = new hms.gui.basin.KinematicWavePanel(model, basinModel);
            depthScroll = new JScrollPane(resultTable);
            depthScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            // Only a positive insertPoint inserts. Zero or a negative value appends, so a call
            // with 0 puts the route tab last, not first.
            if (insertPoint > 0) {
                tabbedPane.insertTab(
                        Messages.getText("ElementReach_Route_Tab"),
                        null, depthScroll,
                        Messages.getText("HKW_Name"),
                        insertPoint);
            } else {
                tabbedPane.addTab(
                        Messages.getText("ElementReach_Route_Tab"),
                        null, depthScroll,
                        Messages.getText("HKW_Name"));
            }
        } else if (method.equals(RouteMethod.LAG)) {
            resultTable = new hms.gui.basin.LagPanel(model, basinModel);
            depthScroll = new JScrollPane(resultTable);
            depthScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (insertPoint > 0) {
                tabbedPane.insertTab(
                        Messages.getText("ElementReach_Route_Tab"),
                        null, depthScroll,
                        Messages.getText("HLG_Name"),
                        insertPoint);
            } else {
                tabbedPane.addTab(
                        Messages.getText("ElementReach_Route_Tab"),
                        null, depthScroll,
                        Messages.getText("HLG_Name"));
            }
        } else if (method.equals(RouteMethod.LAG_AND_K)) {
            resultTable = new LagAndKPanel(model, basinModel);
            depthScroll = new JScrollPane(resultTable);
            depthScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (insertPoint > 0) {
                tabbedPane.insertTab(
                        Messages.getText("ElementReach_Route_Tab"),
                        null, depthScroll,
                        Messages.getText("HLK_Name"),
                        insertPoint);
            } else {
                tabbedPane.addTab(
                        Messages.getText("ElementReach_Route_Tab"),
                        null, depthScroll,
                        Messages.getText("HLK_Name"));
            }
        } else if (method.equals(RouteMethod.MODIFIED_PULS)) {
            resultTable = new ModifiedPulsPanel(model, basinModel);
            depthScroll = new JScrollPane(resultTable);
            depthScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (insertPoint > 0) {
                tabbedPane.insertTab(
                        Messages.getText("ElementReach_Route_Tab"),
                        null, depthScroll,
                        Messages.getText("HMP_Name"),
                        insertPoint);
            } else {
                tabbedPane.addTab(
                        Messages.getText("ElementReach_Route_Tab"),
                        null, depthScroll,
                        Messages.getText("HMP_Name"));
            }
        } else if (method.equals(RouteMethod.MUSKINGUM)) {
            resultTable = new MuskingumPanel(model, basinModel);
            depthScroll = new JScrollPane(resultTable);
            depthScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (insertPoint > 0) {
                tabbedPane.insertTab(
                        Messages.getText("ElementReach_Route_Tab"),
                        null, depthScroll,
                        Messages.getText("HMU_Name"),
                        insertPoint);
            } else {
                tabbedPane.addTab(
                        Messages.getText("ElementReach_Route_Tab"),
                        null, depthScroll,
                        Messages.getText("HMU_Name"));
            }
        } else if (method.equals(RouteMethod.MUSKINGUM_CUNGE)) {
            resultTable = new ReachEditPanel(model, basinModel);
            depthScroll = new JScrollPane(resultTable);
            depthScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (insertPoint > 0) {
                tabbedPane.insertTab(
                        Messages.getText("ElementReach_Route_Tab"),
                        null, depthScroll,
                        Messages.getText("HMC_Name"),
                        insertPoint);
            } else {
                tabbedPane.addTab(
                        Messages.getText("ElementReach_Route_Tab"),
                        null, depthScroll,
                        Messages.getText("HMC_Name"));
            }
        } else if (method.equals(RouteMethod.NORMAL_DEPTH)) {
            resultTable = new ChannelReachPanel(model, basinModel);
            depthScroll = new JScrollPane(resultTable);
            depthScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (insertPoint > 0) {
                tabbedPane.insertTab(
                        Messages.getText("ElementReach_Route_Tab"),
                        null, depthScroll,
                        Messages.getText("HND_Name"),
                        insertPoint);
            } else {
                tabbedPane.addTab(
                        Messages.getText("ElementReach_Route_Tab"),
                        null, depthScroll,
                        Messages.getText("HND_Name"));
            }
        } else if (method.equals(RouteMethod.STRADDLE_STAGGER)) {
            resultTable = new StraddleStaggerPanel(model, basinModel);
            depthScroll = new JScrollPane(resultTable);
            depthScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (insertPoint > 0) {
                tabbedPane.insertTab(
                        Messages.getText("ElementReach_Route_Tab"),
                        null, depthScroll,
                        Messages.getText("HSS_Name"),
                        insertPoint);
            } else {
                tabbedPane.addTab(
                        Messages.getText("ElementReach_Route_Tab"),
                        null, depthScroll,
                        Messages.getText("HSS_Name"));
            }
        }
    }

    /**
     * Rebuilds the parent reach page, then selects its channel loss tab if the loss method created
     * one.
     */
    private boolean showReachChannelLoss(ProjectListTreeNode selectedNode) {
        boolean showReach =
                showReach((ProjectListTreeNode) selectedNode.getParent());
        if (showReach) {
            int index = tabbedPane.indexOfComponent(channelLossScroll);
            if (index > -1) {
                tabbedPane.setSelectedIndex(index);
            }
        }
        return showReach;
    }

    /**
     * Builds the channel loss panel for the element's loss method. Methods not listed leave the
     * fields unchanged.
     */
    private void addChannelLossTab(BasinModel model, BasinModel2 basinModel, int insertPoint) {
        BasinFlag method = model.getChannelLossMethod();

        if (method.equals(BasinFlag.NONE)) {
            // With no loss method, no tab is added and channelLossScroll keeps its previous
            // reference.
            channelLossPanel = new hms.gui.basin.NoLossPanel(model, basinModel);
        } else if (method.equals(BasinFlag.CONSTANT)) {
            channelLossPanel = new hms.gui.basin.ConstantLossPanel(model, basinModel);
            channelLossScroll = new JScrollPane(channelLossPanel);
            channelLossScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (insertPoint > 0) {
                tabbedPane.insertTab(
                        Messages.getText("ElementReach_ChannelLoss_Tab"),
                        null, channelLossScroll,
                        Messages.getText("HCC_Name"),
                        insertPoint);
            } else {
                tabbedPane.addTab(
                        Messages.getText("ElementReach_ChannelLoss_Tab"),
                        null, channelLossScroll,
                        Messages.getText("HCC_Name"));
            }
        } else if (method.equals(BasinFlag.PERCOLATION)) {
            channelLossPanel = new hms.gui.basin.BasinElementPanel3(model, basinModel);
            channelLossScroll = new JScrollPane(channelLossPanel);
            channelLossScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (insertPoint > 0) {
                tabbedPane.insertTab(
                        Messages.getText("ElementReach_ChannelLoss_Tab"),
                        null, channelLossScroll,
                        Messages.getText("HPL_Name"),
                        insertPoint);
            } else {
                tabbedPane.addTab(
                        Messages.getText("ElementReach_ChannelLoss_Tab"),
                        null, channelLossScroll,
                        Messages.getText("HPL_Name"));
            }
        }
    }

    /**
     * Rebuilds the parent reach page, then selects its sediment tab if the sediment method created
     * one.
     */
    private boolean showReachSediment(ProjectListTreeNode selectedNode) {
        boolean showReach =
                showReach((ProjectListTreeNode) selectedNode.getParent());
        if (showReach) {
            int index = tabbedPane.indexOfComponent(freqScroll);
            if (index > -1) {
                tabbedPane.setSelectedIndex(index);
            }
        }
        return showReach;
    }

    /**
     * Builds the sediment panel for the reach's sediment routing method. The tooltip names the
     * method.
     */
    private void addReachSedimentTab(BasinModel model, BasinModel2 basinModel, int insertPoint) {

        hms.model.basin.sediment.SedimentMethod method =
                hms.model.basin.sediment.SedimentMethod.UNSPECIFIED;
        // Any null along the sediment, routing chain lands in the catch below. A reach with no
        // sediment data then gets no sediment tab.
        try {
            method = model.getSediment().getRouting().getMethod();
        } catch (NullPointerException ex) {
            // a reach without sediment data counts as unspecified
            method = hms.model.basin.sediment.SedimentMethod.UNSPECIFIED;
        }
        if (method.equals(hms.model.basin.sediment.SedimentMethod.UNSPECIFIED)) {
            // For an unspecified method, no tab is added and freqScroll keeps its previous
            // reference.
            chartPanel = new hms.gui.basin.NoSedimentPanel(model, basinModel);
        } else if (method.equals(hms.model.basin.sediment.SedimentMethod.FISCHER)) {
            chartPanel = new hms.gui.basin.DepositionPanel(model, basinModel);
            freqScroll = new JScrollPane(chartPanel);
            freqScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (insertPoint > 0) {
                tabbedPane.insertTab(
                        Messages.getText("ElementReach_Sediment_Tab"),
                        null, freqScroll,
                        Messages.getText("HFD_Name"),
                        insertPoint);
            } else {
                tabbedPane.addTab(
                        Messages.getText("ElementReach_Sediment_Tab"),
                        null, freqScroll,
                        Messages.getText("HFD_Name"));
            }
        } else if (method.equals(hms.model.basin.sediment.SedimentMethod.LINEAR_RESERVOIR)) {
            chartPanel = new ElementParamsPanel(model, basinModel);
            freqScroll = new JScrollPane(chartPanel);
            freqScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (insertPoint > 0) {
                tabbedPane.insertTab(
                        Messages.getText("ElementReach_Sediment_Tab"),
                        null, freqScroll,
                        Messages.getText("HLR_Name"),
                        insertPoint);
            } else {
                tabbedPane.addTab(
                        Messages.getText("ElementReach_Sediment_Tab"),
                        null, freqScroll,
                        Messages.getText("HLR_Name"));
            }
        } else if (method.equals(hms.model.basin.sediment.SedimentMethod.MUSKINGUM)) {
            chartPanel = new EmuPanel(model, basinModel);
            freqScroll = new JScrollPane(chartPanel);
            freqScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (insertPoint > 0) {
                tabbedPane.insertTab(
                        Messages.getText("ElementReach_Sediment_Tab"),
                        null, freqScroll,
                        Messages.getText("HMR_Name"),
                        insertPoint);
            } else {
                tabbedPane.addTab(
                        Messages.getText("ElementReach_Sediment_Tab"),
                        null, freqScroll,
                        Messages.getText("HMR_Name"));
            }
        } else if (method.equals(hms.model.basin.sediment.SedimentMethod.SWAT)) {
            chartPanel = new BasinSedimentPanel(model, basinModel);
            freqScroll = new JScrollPane(chartPanel);
            freqScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (insertPoint > 0) {
                tabbedPane.insertTab(
                        Messages.getText("ElementReach_Sediment_Tab"),
                        null, freqScroll,
                        Messages.getText("HVR_Name"),
                        insertPoint);
            } else {
                tabbedPane.addTab(
                        Messages.getText("ElementReach_Sediment_Tab"),
                        null, freqScroll,
                        Messages.getText("HVR_Name"));
            }
        } else if (method.equals(hms.model.basin.sediment.SedimentMethod.NONE)) {
            chartPanel = new BasinParametersPanel(model, basinModel);
            freqScroll = new JScrollPane(chartPanel);
            freqScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (insertPoint > 0) {
                tabbedPane.insertTab(
                        Messages.getText("ElementReach_Sediment_Tab"),
                        null, freqScroll,
                        Messages.getText("HUE_Name"),
                        insertPoint);
            } else {
                tabbedPane.addTab(
                        Messages.getText("ElementReach_Sediment_Tab"),
                        null, freqScroll,
                        Messages.getText("HUE_Name"));
            }
        }
    }

    /**
     * Builds the diversion page the same way showReach builds a reach page, but with no sediment
     * tab: diversion, route, channel loss, options.
     */
    private boolean showDiversion(ProjectListTreeNode currentNode) {

        ProjectListTreeNode parentNode = (ProjectListTreeNode) currentNode.getParent();
        setBasinStation(((NodeData)parentNode.getUserObject()).getElement().getName());
        if (getBasinProxy2() == null) {
            return false;
        }
        BasinModel2 basinModel = getBasinProxy2().acquireModel();        
        try {
            Diversion diversion =
                    (Diversion) basinModel
                    .findElementByName(
                    ((NodeData) currentNode.getUserObject()).getElement().getName());

            // Same clearing rule as in showReach, keyed on whether a diversion page is already
            // showing.
            if (tabbedPane.indexOfComponent(diversionScroll) == -1) {
                closeProject2();
            } else {
                removeDiversionTabs("");
            }

            diversionPanel = new DiversionPanel(diversion, basinModel);
            diversionScroll = new JScrollPane(diversionPanel);
            diversionScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            tabbedPane.addTab(Messages.getText("ElementDiversion_Tab"), IconStore.getIcon("EX_Diversion"), diversionScroll, null);

            // A Diversion is passed where a BasinModel is expected, so both share the route and
            // channel loss tab builders.
            addRouteTab(diversion, basinModel, -1);

            addChannelLossTab(diversion, basinModel, -1);

            basinTreeView = new ElementOptionsPanel(diversion, basinModel);
            diversionOptionsScroll = new JScrollPane(basinTreeView);
            diversionOptionsScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            tabbedPane.addTab(Messages.getText("ElementOptions_Tab"), null, diversionOptionsScroll, null);

            // The diversion tab was appended above, so the index here is never -1.
            int index = tabbedPane.indexOfComponent(diversionScroll);
            tabbedPane.setSelectedIndex(index);
        } finally {
            getBasinProxy2().release();
        }
        return true;
    }

    /**
     * Rebuilds the parent diversion page, then selects the tab held in diversionTabScroll if it is
     * among the tabs.
     */
    private boolean showDiversionOptions(ProjectListTreeNode selectedNode) {
        boolean showDiversion = showDiversion((ProjectListTreeNode) selectedNode.getParent());
        if (showDiversion) {
            int index = tabbedPane.indexOfComponent(diversionTabScroll);
            if (index > -1) {
                tabbedPane.setSelectedIndex(index);
            }
        }
        return showDiversion;
    }

}
