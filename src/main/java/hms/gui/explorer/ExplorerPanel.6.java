package hms.gui.explorer;
import hms.IconStore;
import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.gui.editor.BasePanel;
import hms.gui.basin.BasinElementEditor;
import hms.gui.basin.BreachEditPanel;
import hms.gui.basin.DamTopEditor;
import hms.gui.basin.ElementOptionsPanel;
import hms.gui.basin.ReleaseEditorPanel;
import hms.gui.editor.SinkEditor;
import hms.gui.editor.SpillwayStructureEditor;
import hms.gui.g.element.BasinTable;
import hms.gui.reservoir.control.GuideCurveEditor;
import hms.gui.reservoir.control.MaxElevationEditor;
import hms.gui.reservoir.control.rule.ReleaseRuleEditor;
import hms.gui.editor.element.spillway.SpillwayEditor;
import hms.gui.outflow.editors.ControlledOutflowRouteEditor;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.Reservoir;
import hms.model.basin.Sink;
import hms.model.basin.reservoir.OutflowStructures;
import hms.model.basin.reservoir.ReleaseRule;
import hms.model.basin.reservoir.RuleBasedRelease;
import hms.model.basin.reservoir.StorageZone;

import java.awt.Component;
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
 * Split pane whose tabbed pane shows editors for the node selected in the project tree. Each show
 * method rebuilds the tabs for one node type and returns false when the node's basin model or
 * reservoir cannot be found.
 */
public class ExplorerPanel extends JSplitPane implements ActionListener,
MouseListener, ChangeListener,
TreeSelectionListener
{
    /**
     * The titles are read once when the class loads. Text changes made later in Messages are not
     * picked up here.
     */
    private static final String canopyTabTitle = Messages.getText("ElementSubbasin_Canopy_Tab");
    private static final String tranTabTitle = Messages.getText("ElementSubbasin_Tran_Tab");
    private static final String tkwCollectNameKey = Messages.getText("TKW_Collect_Name");
    private static final String subcollectName = Messages.getText("TKW_Subcollect_Name");
    private static final String baseTabTitle = Messages.getText("ElementSubbasin_Base_Tab");

    final JTabbedPane mainTabs;
    protected ProjectTree projectTree;

    final JTabbedPane tabbedPane;

    private SinkEditor sinkPanel;

    private JScrollPane gridScrollPane;

    private ElementOptionsPanel canopyOptionsPanel;
    private JScrollPane canopyScroll;

    private final List<BasePanel> basePanels = new ArrayList<BasePanel>();

    BasinTable basinTable;

    private JScrollPane dataTreeScroll;
    private ElementOptionsPanel depthAreaPanel;
    private JScrollPane collectScrollPane;
    private MaxElevationEditor collectEditor;
    private JScrollPane collectEditorScrollPane;
    private GuideCurveEditor channelEditor;
    private JScrollPane channelScrollPane;
    private List<ReleaseRuleEditor> channelEditors;
    private List<JScrollPane> channelScrollPanes;
    private ControlledOutflowRouteEditor chartPanel2;
    private JScrollPane conduitScroll;
    private SpillwayStructureEditor spillwayEditor;
    private JScrollPane spillwayScroll;
    private SpillwayEditor[] gateEditors;
    private JScrollPane[] gateScrolls;
    private DamTopEditor damTopEditor;
    private JScrollPane damTopScroll;
    private ReleaseEditorPanel baseEditor;
    private JScrollPane baseScrollPane;
    private BreachEditPanel damBreakEditor;
    private JScrollPane damBreakScroll;
    private BasinElementEditor canopyTabEditor;
    private JScrollPane canopyTabScrollPane;
    private JScrollPane evaporationScroll;

    private boolean showSink(ProjectListTreeNode node)
    {

        // Find the parent node. The parent will be the model this sink is in...
        setBasinStation(((NodeData)((ProjectListTreeNode)node.getParent()).getUserObject()).getElement().getName());

        // get model but exit here if no model...
        if (getBasinProxy2() == null)
        { return false; }
        BasinModel2 bmpb2 = getBasinProxy2().acquireModel();
        try
        {

            // ...find the sink...
            Sink bese = (Sink)bmpb2.findElementByName(((NodeData)node.getUserObject()).getElement().getName());
            int index;

            // Now work in our own tabbed pane...
            // ...close the project if necessary
            if (tabbedPane.indexOfComponent(gridScrollPane) == -1)
            {
                closeProject2();
            } else
            {
                // remove the only element we want to replace...
                removeSinkTabs("");

            }

            // show the editor for the component
            sinkPanel = new SinkEditor(bese, bmpb2);

            // Add tab and select it...
            gridScrollPane = new JScrollPane(sinkPanel);
            gridScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            tabbedPane.addTab(Messages.getText("ElementSink_Tab"), IconStore.getIcon("EX_Sink"), gridScrollPane, null);
            canopyOptionsPanel = new ElementOptionsPanel(bese, bmpb2);
            canopyScroll = new JScrollPane(canopyOptionsPanel);
            canopyScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            tabbedPane.addTab(Messages.getText("ElementOptions_Tab"), null, canopyScroll, null);
            // Tabs are found by component rather than by a fixed number, because optional tabs
            // shift the positions.
            index = tabbedPane.indexOfComponent(gridScrollPane);
            tabbedPane.setSelectedIndex(index);

        }
        // finally release the model
        finally
        {
            // Every acquireModel must be paired with release. Doing it in finally keeps the pair
            // intact when building an editor throws.
            getBasinProxy2().release();
        }

        return true;

    }

    private boolean showReservoir(ProjectListTreeNode node)
    {

        // Find the parent node. The parent will be the model this reservoir is
        // in...
        setBasinStation(((NodeData)((ProjectListTreeNode) node.getParent()).getUserObject()).getElement().getName());

        // get model but exit here if no model...
        if (getBasinProxy2() == null)
        {
            return false;
        }
        // The proxy is kept in a local variable so release() goes to the same proxy the model was
        // acquired from, even if the basin station changes inside the try.
        final BasinModel3 bp3 = getBasinProxy2();
        BasinModel2 bmpb2 = bp3.acquireModel();

        try
        {
            // ...find the reservoir...
            Reservoir bese = (Reservoir)bmpb2.findElementByName(((NodeData)node.getUserObject()).getElement().getName());
            int index;

            // Now work in our own tabbed pane...
            // ...close the project if necessary
            if (tabbedPane.indexOfComponent(dataTreeScroll) == -1)
            {
                closeProject2();
            } else
            {
                // remove the tabs we want to replace...
                removeReservoirTabs("");
            }

            // show the editor for the component

            basinTable = new BasinTable(bese, bmpb2);
            dataTreeScroll = new JScrollPane(basinTable);
            dataTreeScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            tabbedPane.addTab(Messages.getText("ElementReservoir_Tab"), IconStore.getIcon("EX_Reservoir"), dataTreeScroll, null);
            // The extra tab is only added when the reservoir has its spillway enabled. Position -1
            // is passed through unchanged.
            if (bese.isSpillwayEnabled())
            {
                addReservoirSedimentTab(bese, bmpb2, -1);
            }
            depthAreaPanel = new ElementOptionsPanel(bese, bmpb2);
            collectScrollPane = new JScrollPane(depthAreaPanel);
            collectScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            tabbedPane.addTab(Messages.getText("ElementOptions_Tab"), null, collectScrollPane, null);
            index = tabbedPane.indexOfComponent(dataTreeScroll);
            tabbedPane.setSelectedIndex(index);

        }
        // finally release the model
        finally
        {
            bp3.release();
        }

        return true;

    }

    private boolean showStorage(ProjectListTreeNode node)
    {
        // first show reservoir
        ProjectListTreeNode reservoirNode = node.findAncestorOfType(NodeType.RESERVOIR);
        // showReservoir rebuilds the base tabs and releases the model before returning. The model
        // is then acquired again here for the storage-specific tabs.
        if (reservoirNode == null || !showReservoir(reservoirNode))
            return false;

        // now open model and find reservoir
        final BasinModel3 bp3 = getBasinProxy2();
        if (bp3 == null)
            return false;
        BasinModel2 model = bp3.acquireModel();

        try
        {
            Reservoir reservoir = findReservoir(model, reservoirNode);
            // Returning from inside the try still runs the finally block, so the model is released
            // on this path too.
            if (reservoir == null || !(reservoir.getRouteElement() instanceof RuleBasedRelease))
                return false;

            RuleBasedRelease rrb = (RuleBasedRelease)reservoir.getRouteElement();

            String storageName = node.getName();
            int ruleSetIndex = ProjectTreeBuilder.parseIndex(storageName);
            // The storage node's name carries the rule-set index. List.get throws
            // IndexOutOfBoundsException if that index is past the end of the rule list.
            StorageZone rules = (StorageZone)rrb.getRules().get(ruleSetIndex);

            addStorageTab(model, reservoir, rules, storageName);
            addObjectiveTab(model, reservoir, rules);
            addRuleTabs(model, reservoir, rules);

            selectTab(collectEditorScrollPane);
        }
        // finally release the model
        finally
        {
            bp3.release();
        }

        return true;
    }

    private void addStorageTab(BasinModel2 model, Reservoir reservoir, StorageZone rules, String storageName)
    {
        collectEditor = new MaxElevationEditor(reservoir, model, rules);
        collectEditorScrollPane = wrapInScroll(collectEditor);
        // Position 1 puts the storage tab directly after the reservoir tab, which showReservoir
        // has just placed first.
        tabbedPane.insertTab(storageName, null, collectEditorScrollPane, null, 1);

    }
    private void addObjectiveTab(BasinModel2 model, Reservoir reservoir, StorageZone rules)
    {
        channelEditor = new GuideCurveEditor(reservoir, model, rules);
        channelScrollPane = wrapInScroll(channelEditor);
        String objectiveName = Messages.getText("RRB_StorageObjective");
        tabbedPane.insertTab(objectiveName, null, channelScrollPane, null, 2);

    }

    private void addRuleTabs(BasinModel2 model, Reservoir reservoir, StorageZone rules)
    {
        // Both lists are rebuilt on every call so that position i matches rule i of this zone.
        // showRule relies on that to pick the tab for a rule index.
        channelEditors = new ArrayList<ReleaseRuleEditor>();
        channelScrollPanes = new ArrayList<JScrollPane>();
        List<ReleaseRule> ruleList = rules.getZones();
        for (int i = 0; i < ruleList.size(); i++)
        {
            ReleaseRuleEditor editor = new ReleaseRuleEditor(reservoir, model, ruleList.get(i));
            JScrollPane sp2 = wrapInScroll(editor);
            channelEditors.add(editor);
            channelScrollPanes.add(sp2);
            String ruleName = ProjectTreeBuilder.numberedName(Messages.getText("RRB_Rule_L"), i);
            // Rule tabs start at position 3, after the reservoir, storage and objective tabs at 0,
            // 1 and 2. With three rules the rule tabs land at 3, 4 and 5 in list order.
            tabbedPane.insertTab(ruleName, null, sp2, null, 3 + i); // after the
                                                                    // reservoir,
                                                                    // storage and
                                                                    // objective
                                                                    // tabs
        }
    }

    private void selectTab(JScrollPane scrollPane)
    {
        int i = tabbedPane.indexOfComponent(scrollPane);
        // If the pane is not in the tabbed pane (for example, its tab was never added), the first
        // tab is selected rather than passing -1.
        tabbedPane.setSelectedIndex(i > -1 ? i : 0);
    }

    /**
     * Every editor tab uses a one-pixel empty border around its scroll pane.
     */
    private JScrollPane wrapInScroll(Component component)
    {
        JScrollPane sp2 = new JScrollPane(component);
        sp2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        return sp2;
    }

    private boolean showObjective(ProjectListTreeNode node)
    {
        // The objective tab is built as part of the storage view. This node's parent is the
        // storage node, which is rebuilt before the objective tab is selected.
        boolean showStorage = showStorage((ProjectListTreeNode)node.getParent());
        if (showStorage)
        {
            selectTab(channelScrollPane);
        }
        return showStorage;
    }

    private boolean showRule(ProjectListTreeNode node)
    {
        boolean showStorage = showStorage((ProjectListTreeNode)node.getParent());
        // The index is parsed before showStorage's result is checked. An unparseable name
        // therefore fails even when the storage view cannot be shown.
        int ruleIdx = ProjectTreeBuilder.parseIndex(node.getName());
        if (showStorage)
        {
            // ruleIdx is parsed from the node name and used directly as a list index. It must lie
            // within the zone's rule count, or get throws IndexOutOfBoundsException.
            selectTab(channelScrollPanes.get(ruleIdx));
        }
        return showStorage;
    }

    private Reservoir findReservoir(BasinModel2 model, ProjectListTreeNode node)
    {
        BasinElement2 element = model.findElementByName(node.getName());
        // A name that matches a non-reservoir element, or nothing, gives null, so the caller
        // returns false.
        return element instanceof Reservoir ?(Reservoir)element : null;
    }

    private boolean showOutlet(ProjectListTreeNode node)
    {
        String key = new String();

        // Find the parent node. The parent will be the model this reservoir is
        // in...
        ProjectListTreeNode node2 = (ProjectListTreeNode)((ProjectListTreeNode)node.getParent()).getParent();
        NodeData nodeData2 = (NodeData)node2.getUserObject();
        if (nodeData2.getType().equals(NodeType.RESERVOIR))
        {

            // Now display the reservoir information...
            key = nodeData2.getElement().getName();
            if (!showReservoir(node2))
            {
                return false;
            }

            // Get basin proxy and around model...
            ProjectListTreeNode node3 = (ProjectListTreeNode)node2.getParent();
            NodeData nodeData3 = (NodeData)node3.getUserObject();
            setBasinStation(nodeData3.getElement().getName());

            // get model but exit here if no model...
            if (getBasinProxy2() == null) { return false; }
            BasinModel2 bmpb2 = getBasinProxy2().acquireModel();

            try
            {
                Reservoir bese = (Reservoir)bmpb2.findElementByName(key);

                // Now display the outlet information
                String outletName = ((NodeData)node.getUserObject()).getElement().getName();
                // the number follows the label and one separator character
                int index = Integer.parseInt(outletName.substring(Messages.getText("ElementReservoir_Outlet").length() + 1, outletName.length()));
                // Position 1 places the conduit tab just after the reservoir tab.
                addConduitTab(bese, bmpb2, index, 1);
                if (!((NodeData)node.getUserObject()).getType().equals(NodeType.RESERVOIR_STRUCT_OUTLET))
                {
                    // When the selected node is not the outlet structure itself, the reservoir tab
                    // is selected instead.
                    index = tabbedPane.indexOfComponent(dataTreeScroll);
                    if (index > -1)
                    {
                        tabbedPane.setSelectedIndex(index);
                    }
                } else
                {
                    // The conduit tab is only added when the route element's tracker is set.
                    // Otherwise conduitScroll may still hold a pane that is not in the tabbed
                    // pane, which is why a -1 index is checked before selecting.
                    index = tabbedPane.indexOfComponent(conduitScroll);
                    if (index > -1)
                    {
                        tabbedPane.setSelectedIndex(index);
                    }
                }
            }
            // finally release the model
            finally
            {
                getBasinProxy2().release();
            }

            return true;
        }

        return false;
    }

    private void addConduitTab(Reservoir bese, BasinModel2 bmpb2, int index, int position)
    {
        // The conduit editor is only added when the route element's tracker is set.
        if (bese.getRouteElement().getTracker())
        {
            chartPanel2 = new ControlledOutflowRouteEditor(bese, bmpb2, index);
            conduitScroll = new JScrollPane(chartPanel2);
            conduitScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            String title = Messages.getText("ElementReservoir_Conduit_Tab") + " " + index;
            tabbedPane.insertTab(title, null, conduitScroll, null, position);
        }
    }

    private boolean showSpillway(ProjectListTreeNode node)
    {
        String key = new String();

        // Find the parent node. The parent will be the model this reservoir is
        // in...
        ProjectListTreeNode node2 = (ProjectListTreeNode)((ProjectListTreeNode)node
            .getParent()).getParent();
        NodeData nodeData2 = (NodeData)node2.getUserObject();
        if (nodeData2.getType().equals(NodeType.RESERVOIR))
        {

            // Now display the reservoir information...
            key = nodeData2.getElement().getName();
            if (!showReservoir(node2))
            {
                return false;
            }

            // Get basin proxy and around model...
            ProjectListTreeNode node3 = (ProjectListTreeNode)node2.getParent();
            NodeData nodeData3 = (NodeData)node3.getUserObject();
            setBasinStation(nodeData3.getElement().getName());

            // get model but exit here if no model...
            if (getBasinProxy2() == null) { return false; }
            BasinModel2 bmpb2 = getBasinProxy2().acquireModel();

            try
            {
                Reservoir bese = (Reservoir)bmpb2.findElementByName(key);

                // Now display the spillway information
                String spillwayName = ((NodeData)node.getUserObject())
                    .getElement().getName();
                // the number follows the label and one separator character
                int index = Integer.parseInt(spillwayName.substring(
                    Messages.getText("ElementReservoir_Spillway").length() + 1,
                    spillwayName.length()));
                addSpillwayTab(bese, bmpb2, index, 1);
                if (!((NodeData)node.getUserObject()).getType().equals(
                    NodeType.RESERVOIR_STRUCT_SPILLWAY))
                {
                    index = tabbedPane.indexOfComponent(dataTreeScroll);
                    if (index > -1)
                    {
                        tabbedPane.setSelectedIndex(index);
                    }
                } else
                {
                    index = tabbedPane.indexOfComponent(spillwayScroll);
                    if (index > -1)
                    {
                        tabbedPane.setSelectedIndex(index);
                    }
                }
            }
            // finally release the model
            finally
            {
                getBasinProxy2().release();
            }

            return true;
        }

        return false;
    }

    private boolean showGate(ProjectListTreeNode node)
    {
        // first show spillway view
        ProjectListTreeNode node1 = (ProjectListTreeNode)node.getParent();
        // A false result from showSpillway leaves the tabs as that call left them, and no gate is
        // selected.
        boolean loadedGoodSpillway = showSpillway(node1);

        // if no error, goto gate tab
        if (loadedGoodSpillway)
        {
            // the 1-based gate number follows the label and one separator character
            String tabName = ((NodeData)node.getUserObject()).getElement().getName();
            String spillwayName = Messages.getText("RXS_Gates_Tab");
            // The gate number in the name is 1-based and the gateScrolls array is 0-based, so one
            // is subtracted. For example, a label of N characters followed by " 3" reads
            // substring(N + 1) = "3", which selects gateScrolls[2]. A number larger than the gate
            // count of the spillway just shown throws ArrayIndexOutOfBoundsException.
            int gate = Integer.parseInt(tabName.substring(spillwayName.length() + 1)) - 1;
            // gateScrolls is whatever addSpillwayTab built during the showSpillway call above. A
            // gate node therefore only resolves when its parent spillway was the one just loaded.
            int index = tabbedPane.indexOfComponent(gateScrolls[gate]);
            tabbedPane.setSelectedIndex(index);
        }

        // done
        return loadedGoodSpillway;
    }

    private void addSpillwayTab(Reservoir bese, BasinModel2 bmpb2, int index, int position)
    {
        if (bese.getRouteElement().getTracker())
        {
            spillwayEditor = new SpillwayStructureEditor(bmpb2, bese, index);
            spillwayScroll = new JScrollPane(spillwayEditor);
            spillwayScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            String title = Messages.getText("ElementReservoir_Spillway_Tab") + " " + Integer.toString(index);
            tabbedPane.insertTab(title, null, spillwayScroll, null, position);
            // The value returned by validate() is taken as the number of gates. Zero or less adds
            // no gate tabs and leaves gateEditors and gateScrolls as they were.
            int numGates = ((OutflowStructures)bese.getRouteElement()).getSpillway(index).validate();
            if (numGates > 0)
            {
                gateEditors = new SpillwayEditor[numGates];
                gateScrolls = new JScrollPane[numGates];
                for (int i = 0; i < numGates; i++)
                {
                    // Gate editors receive 1-based gate numbers, matching the tab titles.
                    gateEditors[i] = new SpillwayEditor(bese, bmpb2, index, i + 1);
                    gateScrolls[i] = new JScrollPane(gateEditors[i]);
                    gateScrolls[i].setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                    title = Messages.getText("RXS_Gates_Tab") + " " + Integer.toString(i + 1);
                    // Gates follow the spillway tab in order. With position 1 and two gates, the
                    // spillway tab is at 1 and gate tabs are at 2 and 3.
                    tabbedPane.insertTab(title, null, gateScrolls[i], null, position + i + 1);
                }
            }
        }
    }

    private boolean showDamTop(ProjectListTreeNode node)
    {
        String key = new String();

        // Find the parent node. The parent will be the model this reservoir is in...
        ProjectListTreeNode node2 = (ProjectListTreeNode)((ProjectListTreeNode)node.getParent()).getParent();
        NodeData nodeData2 = (NodeData)node2.getUserObject();
        if (nodeData2.getType().equals(NodeType.RESERVOIR))
        {

            // Now display the reservoir information...
            key = nodeData2.getElement().getName();
            if (!showReservoir(node2))
            {
                return false;
            }

            // Get basin proxy and around model...
            ProjectListTreeNode node3 = (ProjectListTreeNode)node2.getParent();
            NodeData nodeData3 = (NodeData)node3.getUserObject();
            setBasinStation(nodeData3.getElement().getName());

            // get model but exit here if no model...
            if (getBasinProxy2() == null) { return false; }
            BasinModel2 bmpb2 = getBasinProxy2().acquireModel();

            try
            {
                Reservoir bese = (Reservoir)bmpb2.findElementByName(key);

                // Now display the dam top information
                String outletName = ((NodeData)node.getUserObject()).getElement().getName();
                // the number follows the label and one separator character
                int index = Integer.parseInt(outletName.substring(Messages.getText("ElementReservoir_DamTop").length() + 1, outletName.length()));
                addDamTopTab(bese, bmpb2, index, 1);
                // Any node other than the dam top structure itself falls back to the reservoir
                // tab.
                if (!((NodeData)node.getUserObject()).getType().equals(NodeType.RESERVOIR_STRUCT_DAMTOP))
                {
                    index = tabbedPane.indexOfComponent(dataTreeScroll);
                    if (index > -1)
                    {
                        tabbedPane.setSelectedIndex(index);
                    }
                } else
                {
                    index = tabbedPane.indexOfComponent(damTopScroll);
                    if (index > -1)
                    {
                        tabbedPane.setSelectedIndex(index);
                    }
                }
            }
            // finally release the model
            finally
            {
                getBasinProxy2().release();
            }

            return true;
        }

        return false;
    }

    private void addDamTopTab(Reservoir bese, BasinModel2 bmpb2, int index, int position)
    {
        if (bese.getRouteElement().getTracker())
        {
            damTopEditor = new DamTopEditor(bmpb2, bese, index);
            damTopScroll = new JScrollPane(damTopEditor);
            damTopScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            String title = Messages.getText("ElementReservoir_DamTop_Tab") + " " + Integer.toString(index);
            tabbedPane.insertTab(title, null, damTopScroll, null, position);
        }
    }

    private boolean showPump(ProjectListTreeNode node)
    {
        String key = new String();

        // Find the parent node. The parent will be the model this reservoir is
        // in...
        ProjectListTreeNode node2 = (ProjectListTreeNode)((ProjectListTreeNode)node
            .getParent()).getParent();
        NodeData nodeData2 = (NodeData)node2.getUserObject();
        if (nodeData2.getType().equals(NodeType.RESERVOIR))
        {

            // Now display the reservoir information...
            key = nodeData2.getElement().getName();
            if (!showReservoir(node2))
            {
                return false;
            }

            // Get basin proxy and around model...
            ProjectListTreeNode node3 = (ProjectListTreeNode)node2.getParent();
            NodeData nodeData3 = (NodeData)node3.getUserObject();
            setBasinStation(nodeData3.getElement().getName());

            // get model but exit here if no model...
            if (getBasinProxy2() == null) { return false; }
            BasinModel2 bmpb2 = getBasinProxy2().acquireModel();

            try
            {
                Reservoir bese = (Reservoir)bmpb2.findElementByName(key);

                // Now display the pump information
                String outletName = ((NodeData)node.getUserObject()).getElement().getName();
                // the number follows the label and one separator character
                int index = Integer.parseInt(outletName.substring(Messages.getText("ElementReservoir_Pump").length() + 1, outletName.length()));
                addPumpTab(bese, bmpb2, index, 1);
                // Any node other than the pump structure itself falls back to the reservoir tab;
                // the pump's own tab is baseScrollPane.
                if (!((NodeData)node.getUserObject()).getType().equals(NodeType.RESERVOIR_STRUCT_PUMP))
                {
                    index = tabbedPane.indexOfComponent(dataTreeScroll);
                    if (index > -1)
                    {
                        tabbedPane.setSelectedIndex(index);
                    }
                } else
                {
                    index = tabbedPane.indexOfComponent(baseScrollPane);
                    if (index > -1)
                    {
                        tabbedPane.setSelectedIndex(index);
                    }
                }
            }
            // finally release the model
            finally
            {
                getBasinProxy2().release();
            }

            return true;
        }

        return false;
    }

    private void addPumpTab(Reservoir bese, BasinModel2 bmpb2, int index, int position)
    {
        if (bese.getRouteElement().getTracker())
        {
            baseEditor = new ReleaseEditorPanel(bmpb2, bese, index);
            baseScrollPane = new JScrollPane(baseEditor);
            baseScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            String title = Messages.getText("ElementReservoir_Pump_Tab") + " " + Integer.toString(index);
            tabbedPane.insertTab(title, null, baseScrollPane, null, position);
        }
    }

    private boolean showDamBreak(ProjectListTreeNode node)
    {
        String key = new String();

        // Find the parent node. The parent will be the model this reservoir is
        // in...
        ProjectListTreeNode node2 = (ProjectListTreeNode)node.getParent();
        NodeData nodeData2 = (NodeData)node2.getUserObject();
        if (nodeData2.getType().equals(NodeType.RESERVOIR))
        {

            // Now display the reservoir information...
            key = nodeData2.getElement().getName();
            if (!showReservoir(node2))
            {
                return false;
            }

            // Get basin proxy and around model...
            ProjectListTreeNode node3 = (ProjectListTreeNode)node2.getParent();
            NodeData nodeData3 = (NodeData)node3.getUserObject();
            setBasinStation(nodeData3.getElement().getName());

            // get model but exit here if no model...
            if (getBasinProxy2() == null) { return false; }
            BasinModel2 bmpb2 = getBasinProxy2().acquireModel();

            try
            {
                Reservoir bese = (Reservoir)bmpb2.findElementByName(key);

                // Now display the dam break information
                addDamBreakTab(bese, bmpb2, 1);
                if (!((NodeData)node.getUserObject()).getType().equals(NodeType.RESERVOIR_STRUCT_DAMBREAK))
                {
                    int index = tabbedPane.indexOfComponent(dataTreeScroll);
                    if (index > -1)
                    {
                        tabbedPane.setSelectedIndex(index);
                    }
                } else
                {
                    int index = tabbedPane.indexOfComponent(damBreakScroll);
                    if (index > -1)
                    {
                        tabbedPane.setSelectedIndex(index);
                    }
                }
            }
            // finally release the model
            finally
            {
                getBasinProxy2().release();
            }

            return true;
        }

        return false;
    }

   private void addDamBreakTab(Reservoir bese, BasinModel2 bmpb2, int position)
    {
        // The break editor is only offered when the route element tracks and is regulated.
        // Otherwise no tab is added and the fallback checks below find no index.
        if (bese.getRouteElement().getTracker() && ((OutflowStructures)bese.getRouteElement()).isRegulated())
        {
            damBreakEditor = new BreachEditPanel(bmpb2, bese);
            damBreakScroll = new JScrollPane(damBreakEditor);
            damBreakScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            tabbedPane.insertTab(Messages.getText("ElementReservoir_DamBreak_Tab"), null, damBreakScroll, null, position);
        }
    }

    private boolean showSeepage(ProjectListTreeNode node)
    {
        String key = new String();

        // Find the parent node. The parent will be the model this reservoir is
        // in...
        ProjectListTreeNode node2 = (ProjectListTreeNode)node.getParent();
        NodeData nodeData2 = (NodeData)node2.getUserObject();
        if (nodeData2.getType().equals(NodeType.RESERVOIR))
        {

            // Now display the reservoir information...
            key = nodeData2.getElement().getName();
            if (!showReservoir(node2))
            {
                return false;
            }

            // Get basin proxy and around model...
            ProjectListTreeNode node3 = (ProjectListTreeNode)node2.getParent();
            NodeData nodeData3 = (NodeData)node3.getUserObject();
            setBasinStation(nodeData3.getElement().getName());

            // get model but exit here if no model...
            if (getBasinProxy2() == null) { return false; }
            BasinModel2 bmpb2 = getBasinProxy2().acquireModel();

            try
            {
                Reservoir bese = (Reservoir)bmpb2.findElementByName(key);

                // Now display the seepage information
                addSeepageTab(bese, bmpb2, 1);
                // Only the seepage structure node selects the seepage tab. Other nodes select the
                // reservoir tab.
                if (!((NodeData)node.getUserObject()).getType().equals(NodeType.RESERVOIR_STRUCT_DAMSEEPAGE))
                {
                    int index = tabbedPane.indexOfComponent(dataTreeScroll);
                    if (index > -1)
                    {
                        tabbedPane.setSelectedIndex(index);
                    }
                } else
                {
                    int index = tabbedPane.indexOfComponent(canopyTabScrollPane);
                    if (index > -1)
                    {
                        tabbedPane.setSelectedIndex(index);
                    }
                }
            }
            // finally release the model
            finally
            {
                getBasinProxy2().release();
            }

            return true;
        }

        return false;
    }

    private void addSeepageTab(Reservoir bese, BasinModel2 bmpb2, int position)
    {
        // The seepage tab requires both tracking and a release on the outflow structures.
        if (bese.getRouteElement().getTracker() && (((OutflowStructures)bese.getRouteElement()).hasRelease()))
        {
            canopyTabEditor = new BasinElementEditor(bmpb2, bese);
            canopyTabScrollPane = new JScrollPane(canopyTabEditor);
            canopyTabScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            tabbedPane.insertTab(Messages.getText("ElementReservoir_DamSeepage_Tab"), null, canopyTabScrollPane, null, position);
        }
    }

    private boolean showEvaporation(ProjectListTreeNode node)
    {
        String key = new String();

        // Find the parent node. The parent will be the model this reservoir is
        // in...
        ProjectListTreeNode node2 = (ProjectListTreeNode)node.getParent();
        NodeData nodeData2 = (NodeData)node2.getUserObject();
        if (nodeData2.getType().equals(NodeType.RESERVOIR))
        {

            // Now display the reservoir information...
            key = nodeData2.getElement().getName();
            if (!showReservoir(node2))
            {
                return false;
            }

            // Get basin proxy and around model...
            ProjectListTreeNode node3 = (ProjectListTreeNode)node2.getParent();
            NodeData nodeData3 = (NodeData)node3.getUserObject();
            setBasinStation(nodeData3.getElement().getName());

            // get model but exit here if no model...
            if (getBasinProxy2() == null) { return false; }
            BasinModel2 bmpb2 = getBasinProxy2().acquireModel();

            try
            {
                Reservoir bese = (Reservoir)bmpb2.findElementByName(key);

                // Now display the evaporation information
                addEvaporationTab(bese, bmpb2, 1);
                // Only the evaporation structure node selects evaporationScroll. Other nodes
                // select the reservoir tab.
                if (!((NodeData)node.getUserObject()).getType().equals(
                    NodeType.RESERVOIR_STRUCT_EVAPORATION))
                {
                    int index = tabbedPane.indexOfComponent(dataTreeScroll);
                    if (index > -1)
                    {
                        tabbedPane.setSelectedIndex(index);
                    }
                } else
                {
                    int index = tabbedPane.indexOfComponent(evaporationScroll);
                    if (index > -1)
                    {
                        tabbedPane.setSelectedIndex(index);
                    }
                }
            }
            // finally release the model
            finally
            {
                getBasinProxy2().release();
            }

            return true;
        }

        return false;
    }

}
