package hms.gui.explorer;

import hms.Messages;
import hms.geo.MathUtil;
import hms.gui.basin.BasePanel;
import hms.gui.basin.BasinEditor;
import hms.gui.basin.BasinElementPanel;
import hms.gui.basin.BasinPanel2;
import hms.gui.basin.BasinTabPanel;
import hms.gui.basin.ComputeStatesPanel;
import hms.gui.basin.DataGraphPanel;
import hms.gui.basin.DepthAreaPanel;
import hms.gui.basin.DepthPointsPanel;
import hms.gui.basin.ElementPanel;
import hms.gui.basin.EnsembleAnalysisPanel;
import hms.gui.basin.EnsembleEntriesPanel;
import hms.gui.basin.ForecastAltPanel;
import hms.gui.basin.FrequencyAnalysisPanel;
import hms.gui.basin.FrequencyOrdinatePanel;
import hms.gui.basin.GageEditPanel;
import hms.gui.basin.GageTablePanel;
import hms.gui.basin.GageTimeWindowPanel;
import hms.gui.basin.GridDataEditor;
import hms.gui.basin.OptimizationObjectivePanel;
import hms.gui.basin.OptimizationTrialPanel;
import hms.gui.basin.OptimizationTrialPanel2;
import hms.gui.basin.PairedDataPanel;
import hms.gui.basin.PairedDataTablePanel;
import hms.gui.basin.ParameterForm;
import hms.gui.basin.ResultsPlotPanel;
import hms.gui.basin.RunPanel;
import hms.gui.basin.RunPanel2;
import hms.gui.basin.SfcEditorPanel;
import hms.gui.basin.TerrainPanel;
import hms.gui.basin.TwoDConnectionEditor;
import hms.gui.basin.UncertaintyAnalysisPanel;
import hms.gui.basin.UncertaintyParmPanel;
import hms.gui.basin.ValueMapperPanel;
import hms.gui.basin.grid.GridTabPanel;
import hms.gui.canopy.CanopyComponentPanel;
import hms.gui.energybudget.ProcessPanel;
import hms.gui.infiltration.SurfacePanel;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.Subbasin;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetModel;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Split pane holding the project tree and the tabbed pane with the editors
 * for the item selected in the tree.
 */
public class ExplorerPanel extends JSplitPane implements ActionListener, MouseListener, ChangeListener, TreeSelectionListener {

    final static Logger logger = Logger.getLogger(ExplorerPanel.class.getName());

    /**
     * Tabs are found by these localized titles through indexOfTab, so the editor tabs must be
     * created with the same strings.
     */
    private static final String discretizationTabTitle = Messages.getString("ElementSubbasin_Discretization_Tab");
    private static final String snowTabKey = Messages.getString("ElementSubbasin_Snow_Tab");
    private static final String canopyTabTitle = Messages.getString("ElementSubbasin_Canopy_Tab");
    private static final String surfaceTabTitle = Messages.getString("ElementSubbasin_Surface_Tab");
    private static final String lossTabTitle = Messages.getString("ElementSubbasin_Loss_Tab");
    private static final String tranTabTitle = Messages.getString("ElementSubbasin_Tran_Tab");
    private static final String channelNameKey = Messages.getString("TKW_Channel_Name");

    protected ProjectTree projectTree;

    final ExplorerContext context;

    int viewMode;

    private int pendingIndex = -1;

    private final TreePopupMenus nodeListener = new TreePopupMenus(this);

    private ComponentListener2 basinEditor;
    /**
     * Panels of the discretization tabs, disposed and refilled by refreshDiscretizationTab.
     */
    private final List<BasePanel> basinListA =
            new ArrayList<BasePanel>();

    BasinBasePanel basinPanelBase;
    /**
     * Panels of the canopy tabs, disposed and refilled by refreshCanopyTab.
     */
    private final List<BasePanel> basinListB =
            new ArrayList<BasePanel>();

    VirtualGate gateHandler;

    BasinMetPanel basinPanelMet;
    /**
     * Panels of the snow tabs, disposed and refilled by refreshSnowTab.
     */
    private final List<BasePanel> basinListC =
            new ArrayList<BasePanel>();

    MetBasin basinPanelReach;

    Refreshable refreshEditor;
    /**
     * Panels of the surface tabs, disposed and refilled by refreshSurfaceTab.
     */
    private final List<BasePanel> basinListD =
            new ArrayList<BasePanel>();

    BasinNodePanel basinPanel;

    ScsStormComputation basinPanelSource;

    ScsStormType basinPanelCanopy;
    /**
     * Panels of the loss tabs, rebuilt by refreshLossTab and also by refreshTranTab.
     */
    private final List<BasePanel> basinListE =
            new ArrayList<BasePanel>();
    BaseRouter routerEditor;

    BasinLossPanel basinPanelLoss;
    /**
     * Tabbed pane holding the editor tabs.
     */
    final JTabbedPane tabbedPane;
    /**
     * Panels of the transform tabs, disposed and refilled by refreshTranTab.
     */
    private final List<BasePanel> ensembleItems =
            new ArrayList<BasePanel>();

    private JScrollPane treeScrollPane;

    private JScrollPane canopyScroll;

    BasinEditor metStationView;

    SfcEditorPanel inflowPanel;

    private JScrollPane inflowScroll;

    private JScrollPane lossScrollPane;

    BasinTabPanel basinTab;
    JScrollPane basinTabScroll;
    private GageEditPanel gageNnPanel;

    private JScrollPane gageNnScrollPane;
    private GageTimeWindowPanel controlView2;

    private JScrollPane diversionScrollPane;
    private GageTablePanel gageDataTable;
    private DataGraphPanel gageGraphPanel;
    private ParameterForm channelTab;

    private JScrollPane channelTabScroll;
    private PairedDataPanel dataPanel;
    private PairedDataTablePanel oblaviaEditor;

    private GridTabPanel bridgeEditor;

    private JScrollPane bridgeScrollPane;
    private ValueMapperPanel gridMappingPanel;
    private TerrainPanel basinOutletEditor;

    private JScrollPane basinOutletScrollPane;
    private TwoDConnectionEditor elementTab;

    private JScrollPane elementTabScroll;

    private RunPanel elementInfoTab;

    private JScrollPane elementInfoScroll;

    private RunPanel2 elementStatsTab;

    private JScrollPane elementStatsScroll;
    private ComputeStatesPanel analysisPanel;

    private JScrollPane analysisScroll;

    /**
     * Panel lists keyed by name. removeTabsForKey disposes a whole list and empties it.
     */
    final Map<String, List<BasePanel>> itemsByName =
            new HashMap<>();

    private OptimizationTrialPanel optimizationView;

    private JScrollPane canopyMainScroll;

    private OptimizationTrialPanel2 canopySubTab;

    private JScrollPane canopySubScroll;

    private OptimizationObjectivePanel canopyExtraTab;

    private JScrollPane canopyExtraScroll;

    private GridDataEditor gridDataEditor;

    private JScrollPane gridDataScrollPane;
    private ForecastAltPanel forecastView;

    private JScrollPane forecastScrollPane1;
    private ComputeStatesPanel ensembleEditor;

    private JScrollPane ensembleScrollPane;
    private DepthAreaPanel depthAreaView;

    private JScrollPane depthAreaScrollPane;
    private DepthPointsPanel depthPointsView;

    private JScrollPane depthPointsScrollPane;
    private UncertaintyAnalysisPanel forecastEditor;

    private JScrollPane forecastScrollPane;
    private UncertaintyParmPanel depthAreaEditor;

    private JScrollPane depthAreaScrollPane2;
    private FrequencyAnalysisPanel frequencyView;

    private JScrollPane frequencyScrollPane;
    private FrequencyOrdinatePanel frequencyParamView;

    private JScrollPane frequencyParamScrollPane;
    private EnsembleAnalysisPanel ensembleView;

    private JScrollPane ensembleScrollPane2;

    private EnsembleEntriesPanel computeEditor;

    private JScrollPane computeScrollPane;

    private ResultsPlotPanel ensembleTable;

    /**
     * Disposes the given panels, removes their scroll panes from the tabbed pane
     * and clears the list.
     *
     * @param list list of BasePanel components
     */
    private void removeTabs(final List<BasePanel> list) {
        // Every panel is disposed and its scroll pane removed from the tabbed pane. A panel with
        // no JScrollPane ancestor is disposed, but no tab is removed for it.
        list.forEach(panel -> {
            // Each panel has its own try, so one failed dispose is logged and the rest of the list
            // is still processed.
            try {
                panel.dispose();
                // The ancestor lookup runs after dispose, so dispose must leave the panel inside
                // its scroll pane. If it doesn't, the lookup returns null and the tab stays in the
                // tabbed pane.
                final Container scroll = SwingUtilities.getAncestorOfClass(JScrollPane.class, panel);
                tabbedPane.remove(scroll);
            } catch (Exception e) {
                // Only the message is logged, at WARNING level; the stack trace is not recorded.
                logger.warning(e::getMessage);
            }
        });
        // The list is cleared even when some removals failed, so it never keeps disposed panels
        // for the next rebuild.
        list.clear();
    }

    void removeTabsForKey(final String key) {
        // An unknown key gives the shared empty list, which has nothing to dispose or clear, so
        // the call is a no-op.
        removeTabs(itemsByName.getOrDefault(key, Collections.emptyList()));
    }

    /**
     * Closes the basin tab if it shows the basin of the specified name,
     * or any basin if the name is empty.
     */
    void closeBasinTab(final String name) {

        // Tabs are only touched on the event dispatch thread. Calls from other threads are
        // re-posted through invokeLater and return at once.
        if (SwingUtilities.isEventDispatchThread()) {
            // The load depth is raised here and lowered in the finally block, so it stays balanced
            // even when closing throws.
            adjustLoadDepth(true);

            try {
                // see if the basin is already open
                int index = tabbedPane.indexOfComponent(basinTabScroll);

                // this means the tab is open
                if ((index != -1) &&
                        (name.isEmpty() || DataUtil.getCollator().equals(basinTab.getBasinName(), name))) {
                    // close the tab
                    tabbedPane.removeTabAt(index);
                    basinTab.dispose();

                    // Nulling both fields makes the next indexOfComponent lookup find no tab, so
                    // repeated calls do nothing.
                    basinTab = null;
                    basinTabScroll = null;
                }
            } catch (Exception e) {
                // Failures are logged with their stack trace and not rethrown, so the finally
                // block still lowers the load depth.
                logger.log(Level.SEVERE, e, e::getMessage);

            } finally {
                adjustLoadDepth(false);
            }
        } else {
            // The same name is passed on unchanged. It must not be null if a basin tab might be
            // open.
            SwingUtilities.invokeLater(new RemoveTabTask(this, name));
        }
    }

    /**
     * Closing the met tab also closes the outlet tabs, whether or not the met tab itself was open.
     */
    private void removeMetTab() {
        int index = tabbedPane.indexOfComponent(gageNnScrollPane);
        if (index != -1) {
            tabbedPane.removeTabAt(index);
            gageNnPanel.dispose();
            gageNnPanel = null;
            gageNnScrollPane = null;
        }

        removeOutletTabs();
    }

    private void removeOutletTabs() {
        int index = tabbedPane.indexOfComponent(diversionScrollPane);
        if (index != -1) {
            tabbedPane.removeTabAt(index);
            controlView2.dispose();
            controlView2 = null;
            diversionScrollPane = null;
        }

        // The gage table and graph are added to the tabbed pane directly, so they are looked up by
        // the panel itself rather than through a scroll pane.
        int tableIndex = tabbedPane.indexOfComponent(gageDataTable);
        if (tableIndex != -1) {
            tabbedPane.removeTabAt(tableIndex);
            gageDataTable.dispose();
            gageDataTable = null;
        }

        int graphIndex = tabbedPane.indexOfComponent(gageGraphPanel);
        if (graphIndex != -1) {
            tabbedPane.removeTabAt(graphIndex);
            gageGraphPanel.dispose();
            gageGraphPanel = null;
        }
    }

    private void removeReachTabs() {
        int index = tabbedPane.indexOfComponent(channelTabScroll);
        if (index != -1) {
            tabbedPane.removeTabAt(index);
            channelTab.dispose();
            channelTab = null;
            channelTabScroll = null;
        }

        int index0 = tabbedPane.indexOfComponent(dataPanel);
        if (index0 != -1) {
            tabbedPane.removeTabAt(index0);
            dataPanel.dispose();
            dataPanel = null;
        }

        int index1 = tabbedPane.indexOfComponent(oblaviaEditor);
        if (index1 != -1) {
            tabbedPane.removeTabAt(index1);
            oblaviaEditor.dispose();
            oblaviaEditor = null;
        }
    }

    private void removeLakeTabs() {
        int index = tabbedPane.indexOfComponent(bridgeScrollPane);
        if (index != -1) {
            tabbedPane.removeTabAt(index);
            // The bridge editor is closed with release, not dispose.
            bridgeEditor.release();
            bridgeEditor = null;
            bridgeScrollPane = null;
        }

        int index1 = tabbedPane.indexOfComponent(gridMappingPanel);
        if (index1 != -1) {
            tabbedPane.removeTabAt(index1);

            gridMappingPanel.dispose();
            gridMappingPanel = null;
        }
    }

    private void removeGridTab() {
        int index = tabbedPane.indexOfComponent(basinOutletScrollPane);
        if (index != -1) {
            // The cast selects the MathUtil overload of setMapping. The mapping is cleared only
            // when the grid tab was actually open.
            ProjectDataRegistry.setMapping((MathUtil) null, getClass());
            tabbedPane.removeTabAt(index);
            basinOutletEditor.dispose();
            basinOutletEditor = null;
            basinOutletScrollPane = null;
        }
    }

    /**
     * Returns the tab's index from before any removal, or -1 if the tab is not open. The index is
     * returned even when the name does not match and the tab is kept.
     */
    private int removeElementTabNamed(final String name) {
        int index = tabbedPane.indexOfComponent(elementTabScroll);
        // An empty name matches any basin. This uses plain String.equals, unlike the collator
        // comparison in closeBasinTab.
        if ((index != -1) &&
                (name.isEmpty() || elementTab.getBasinModel().name().equals(name))) {
            tabbedPane.removeTabAt(index);
            elementTab.dispose();
            elementTab = null;
            elementTabScroll = null;
        }
        return index;
    }

    /**
     * Removes all the element tabs.
     */
    private void removeAllTabs() {
        // Each group is removed independently; a group whose tabs are not open is skipped.
        removeElementTabs();
        removeCanopyTabs();
        removeSnowTabs();
        removeSurfaceTabs();
        removeLossTabs();
        removeTranTabs();
        removeTranStatsTabs();
    }

    private void removeElementTabs() {
        int index = tabbedPane.indexOfComponent(elementInfoScroll);
        if (index != -1) {
            tabbedPane.removeTabAt(index);
            elementInfoTab.dispose();
            elementInfoTab = null;
            elementInfoScroll = null;
        }

        int scrollIndex = tabbedPane.indexOfComponent(elementStatsScroll);
        if (scrollIndex != -1) {
            tabbedPane.removeTabAt(scrollIndex);
            elementStatsTab.dispose();
            elementStatsTab = null;
            elementStatsScroll = null;
        }

        int scroll2Index = tabbedPane.indexOfComponent(analysisScroll);
        if (scroll2Index != -1) {
            tabbedPane.removeTabAt(scroll2Index);
            analysisPanel.dispose();
            analysisPanel = null;
            analysisScroll = null;
        }
    }

    private void removeSurfaceTabs() {
        int index = tabbedPane.indexOfComponent(forecastScrollPane1);
        if (index != -1) {
            tabbedPane.removeTabAt(index);
            forecastView.dispose();
            forecastView = null;
            forecastScrollPane1 = null;
        }

        int ensembleIndex = tabbedPane.indexOfComponent(ensembleScrollPane);
        if (ensembleIndex != -1) {
            tabbedPane.removeTabAt(ensembleIndex);
            ensembleEditor.dispose();
            ensembleEditor = null;
            ensembleScrollPane = null;
        }
    }

    private void removeLossTabs() {
        int index = tabbedPane.indexOfComponent(forecastScrollPane);
        if (index != -1) {
            tabbedPane.removeTabAt(index);
            forecastEditor.dispose();
            forecastEditor = null;
            forecastScrollPane = null;
        }

        int index2 = tabbedPane.indexOfComponent(depthAreaScrollPane2);
        if (index2 != -1) {
            tabbedPane.removeTabAt(index2);
            depthAreaEditor.dispose();
            depthAreaEditor = null;
            depthAreaScrollPane2 = null;
        }
    }

    private void removeTranTabs() {
        int index = tabbedPane.indexOfComponent(frequencyScrollPane);
        if (index != -1) {
            tabbedPane.removeTabAt(index);
            // The frequency view is closed with release, not dispose.
            frequencyView.release();
            frequencyView = null;
            frequencyScrollPane = null;
        }

        int index2 = tabbedPane.indexOfComponent(frequencyParamScrollPane);
        if (index2 != -1) {
            tabbedPane.removeTabAt(index2);
            frequencyParamView.dispose();
            frequencyParamView = null;
            frequencyParamScrollPane = null;
        }
    }

    private void removeTranStatsTabs() {
        int index = tabbedPane.indexOfComponent(ensembleScrollPane2);
        if (index != -1) {
            tabbedPane.removeTabAt(index);
            ensembleView.dispose();
            ensembleView = null;
            ensembleScrollPane2 = null;
        }

        int computeIndex = tabbedPane.indexOfComponent(computeScrollPane);
        if (computeIndex != -1) {
            tabbedPane.removeTabAt(computeIndex);
            computeEditor.dispose();
            computeEditor = null;
            computeScrollPane = null;
        }
    }

    private void removeCanopyTabs() {
        int index = tabbedPane.indexOfComponent(canopyMainScroll);
        if (index != -1) {
            tabbedPane.removeTabAt(index);
            optimizationView.dispose();
            optimizationView = null;
            canopyMainScroll = null;
        }

        int index2 = tabbedPane.indexOfComponent(canopySubScroll);
        if (index2 != -1) {
            tabbedPane.removeTabAt(index2);
            canopySubTab.dispose();
            canopySubTab = null;
            canopySubScroll = null;
        }

        int index3 = tabbedPane.indexOfComponent(canopyExtraScroll);
        if (index3 != -1) {
            tabbedPane.removeTabAt(index3);
            canopyExtraTab.dispose();
            canopyExtraTab = null;
            canopyExtraScroll = null;
        }

        int index4 = tabbedPane.indexOfComponent(gridDataScrollPane);
        if (index4 != -1) {
            tabbedPane.removeTabAt(index4);
            gridDataEditor.dispose();
            gridDataEditor = null;
            gridDataScrollPane = null;
        }
    }

    private void removeSnowTabs() {
        int index = tabbedPane.indexOfComponent(depthAreaScrollPane);
        if (index != -1) {
            tabbedPane.removeTabAt(index);
            depthAreaView.dispose();
            depthAreaView = null;
            depthAreaScrollPane = null;
        }

        int snowIndex = tabbedPane.indexOfComponent(depthPointsScrollPane);
        if (snowIndex != -1) {
            tabbedPane.removeTabAt(snowIndex);
            depthPointsView.dispose();
            depthPointsView = null;
            depthPointsScrollPane = null;
        }
    }

    private void removeOutflowTab() {
        // The table is its own tab component. Only its reference is dropped; it is not disposed.
        int index = tabbedPane.indexOfComponent(ensembleTable);
        if (index != -1) {
            tabbedPane.removeTabAt(index);
            ensembleTable = null;
        }
    }

    /**
     * Shows the given meteorologic model later on the event dispatch thread.
     */
    void showMetStation(final MetModel model) {
        // The model is shown on a later pass of the event queue, not before this method returns.
        SwingUtilities.invokeLater(new ShowMetStationTask(this, model));
    }

    /**
     * Shows the named model later on the event dispatch thread.
     */
    void showWatershed(final String modelName) {
        // The model is shown on a later pass of the event queue, not before this method returns.
        SwingUtilities.invokeLater(new ShowWatershedTask(this, modelName));
    }

    /**
     * Refreshes the discretization editor tabs and the tree nodes of a subbasin.
     *
     * @param watershedName name of the basin model
     * @param elementName   name of the subbasin
     */
    void refreshDiscretizationTab(final String watershedName, final String elementName) {
        // A null watershed or element name returns at once and posts nothing to the event queue.
        if ((watershedName == null) || (elementName == null))
            return;

        SwingUtilities.invokeLater(() -> {
            final BasinModel3 basinProxy = getProject().getBasinProxy(watershedName);
            // The model acquired here is released in the finally block below on every path after
            // acquisition.
            final BasinModel2 basinModel = basinProxy.acquireModel();
            try {

                // The named element must be a Subbasin. Any other type throws ClassCastException
                // here, outside the inner catch, and only the finally release runs.
                final Subbasin subbasin = (Subbasin) basinModel.findElementByName(elementName);

                // The editor is rebuilt if its tab is open or if the met station view shows this
                // same subbasin.
                boolean showEditor = false;
                int index = tabbedPane.indexOfTab(discretizationTabTitle);
                if (index != -1) {
                    showEditor = true;
                } else {
                    if ((metStationView != null) &&
                            metStationView.getSubbasin().equals(subbasin)) {
                        showEditor = true;
                    }
                }

                // tree node of the element
                ProjectListTreeNode node = getProjectTree().findNestedChild(watershedName, elementName);

                // Without a tree node nothing is refreshed, not even the editor tabs, because the
                // rebuild sits inside this check.
                if ( node != null ) {
                    // The load depth is raised for the whole rebuild and lowered in the finally
                    // block, even if the rebuild throws.
                    adjustLoadDepth(true);
                    try {

                        if (showEditor) {
                            // The old tabs are removed first, so the index looked up next reflects
                            // the tab positions after removal.
                            removeTabs(basinListA);

                            index = indexOfEditorTab(BasinPanel2.class);
                            addDiscretizationTab(subbasin, basinModel, index);
                        }

                        // removes children
                        int count = node.getChildCount();
                        ProjectTreeModel treeModel = (ProjectTreeModel) getProjectTree().getModel();

                        // capture before removing
                        TreePath path = new TreePath(treeModel.getPathToRoot(node));
                        // The expanded state is handed to selectSubbasinTab so the node can be
                        // reopened after its children are rebuilt.
                        boolean expanded = getProjectTree().isExpanded(path);

                        // The count is read once before the loop because removing a child shrinks
                        // the node. Always taking the first child avoids skipping children as the
                        // indices shift.
                        for (int nn = 0; nn < count; nn++) {
                            ProjectListTreeNode child = (ProjectListTreeNode) node.getFirstChild();
                            treeModel.removeNodeFromParent(child);
                        }

                        // now re-insert the children
                        ProjectTreeBuilder.addElementNodes(getProjectTree(), node, basinModel, subbasin);

                        // This runs only when the rebuild above did not throw; a failure skips
                        // straight to the log.
                        selectSubbasinTab(node, expanded);

                    } catch (Exception e) {
                        logger.log(Level.SEVERE, e, e::getMessage);
                    } finally {
                        adjustLoadDepth(false);
                    }

                    // The tree is repainted even when the rebuild failed, because the exception
                    // was already caught and logged.
                    getProjectTree().repaint();
                }
            } finally {
                // The release is paired with acquireModel above. It runs even when the cast or the
                // lookups throw.
                basinProxy.release();
            }
        });
    }

    /**
     * Refreshes the snow editor tabs and the tree nodes of a subbasin.
     *
     * @param watershedName name of the basin model
     * @param elementName   name of the subbasin
     */
    void refreshSnowTab(final String watershedName, final String elementName) {
        // A null watershed or element name returns at once and posts nothing to the event queue.
        if ((watershedName == null) || (elementName == null))
            return;

        SwingUtilities.invokeLater(() -> {
            final BasinModel3 basinProxy = getProject().getBasinProxy(watershedName);
            final BasinModel2 basinModel = basinProxy.acquireModel();
            try {

                final Subbasin subbasin = (Subbasin) basinModel.findElementByName(elementName);

                boolean showEditor = false;
                int index = tabbedPane.indexOfTab(snowTabKey);
                if (index != -1) {
                    showEditor = true;
                } else {
                    if ((metStationView != null) &&
                            metStationView.getSubbasin().equals(subbasin)) {
                        showEditor = true;
                    }
                }

                // tree node of the element
                ProjectListTreeNode node = getProjectTree().findNestedChild(watershedName, elementName);

                if ( node != null ) {
                    adjustLoadDepth(true);
                    try {
                        if (showEditor) {
                            // The snow panels live in basinListC; they are disposed before new
                            // ones are added at the ProcessPanel index.
                            removeTabs(basinListC);
                            index = indexOfEditorTab(ProcessPanel.class);
                            addSnowTab(subbasin, basinModel, index);
                        }

                        // removes children
                        int count = node.getChildCount();
                        ProjectTreeModel treeModel = (ProjectTreeModel) getProjectTree().getModel();

                        // capture before removing
                        TreePath path = new TreePath(treeModel.getPathToRoot(node));
                        boolean expanded = getProjectTree().isExpanded(path);

                        // The count is read once before the loop because removing a child shrinks
                        // the node. Always taking the first child avoids skipping children as the
                        // indices shift.
                        for (int nn = 0; nn < count; nn++)
                            treeModel.removeNodeFromParent((ProjectListTreeNode) node.getFirstChild());

                        // now re-insert the children
                        ProjectTreeBuilder.addElementNodes(getProjectTree(), node, basinModel, subbasin);

                        selectSubbasinTab(node, expanded);
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, e, e::getMessage);
                    } finally {
                        adjustLoadDepth(false);
                    }

                    getProjectTree().repaint();
                }
            } finally {
                basinProxy.release();
            }
        });
    }

    /**
     * Refreshes the canopy editor tabs and the tree nodes of a subbasin.
     *
     * @param watershedName name of the basin model
     * @param elementName   name of the subbasin
     */
    void refreshCanopyTab(final String watershedName, final String elementName) {
        // A null watershed or element name returns at once and posts nothing to the event queue.
        if ((watershedName == null) || (elementName == null))
            return;

        SwingUtilities.invokeLater(() -> {
            final BasinModel3 basinProxy = getProject().getBasinProxy(watershedName);
            final BasinModel2 basinModel = basinProxy.acquireModel();
            try {

                final Subbasin subbasin = (Subbasin) basinModel.findElementByName(elementName);

                boolean showEditor = false;
                int index = tabbedPane.indexOfTab(canopyTabTitle);
                if (index != -1) {
                    showEditor = true;
                } else {
                    if ((metStationView != null) &&
                            metStationView.getSubbasin().equals(subbasin)) {
                        showEditor = true;
                    }
                }

                // tree node of the element
                ProjectListTreeNode node = getProjectTree().findNestedChild(watershedName, elementName);

                if (node != null) {
                    adjustLoadDepth(true);
                    try {
                        if (showEditor) {
                            // Remove Tabs
                            removeTabs(basinListB);

                            // The canopy panels live in basinListB. The insertion index is looked
                            // up after they are removed.
                            index = indexOfEditorTab(CanopyComponentPanel.class);
                            addCanopyTabs(subbasin, basinModel, index);
                        }

                        // removes children
                        int count = node.getChildCount();
                        ProjectTreeModel treeModel = (ProjectTreeModel) getProjectTree().getModel();

                        // capture before removing
                        TreePath path = new TreePath(treeModel.getPathToRoot(node));
                        boolean expanded = getProjectTree().isExpanded(path);

                        for (int nn = 0; nn < count; nn++)
                            treeModel.removeNodeFromParent((ProjectListTreeNode) node.getFirstChild());

                        // now re-insert the children
                        ProjectTreeBuilder.addElementNodes(getProjectTree(), node, basinModel, subbasin);

                        selectSubbasinTab(node, expanded);
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, e, e::getMessage);
                    } finally {
                        adjustLoadDepth(false);
                    }

                    getProjectTree().repaint();
                }
            } finally {
                basinProxy.release();
            }
        });
    }

    /**
     * Refreshes the surface editor tabs and the tree nodes of a subbasin.
     *
     * @param watershedName name of the basin model
     * @param elementName   name of the subbasin
     */
    void refreshSurfaceTab(final String watershedName, final String elementName) {
        // A null watershed or element name returns at once and posts nothing to the event queue.
        if ((watershedName == null) || (elementName == null))
            return;

        SwingUtilities.invokeLater(() -> {
            final BasinModel3 basinProxy = getProject().getBasinProxy(watershedName);
            final BasinModel2 basinModel = basinProxy.acquireModel();
            try {

                final Subbasin subbasin = (Subbasin) basinModel.findElementByName(elementName);

                boolean showEditor = false;
                int index = tabbedPane.indexOfTab(surfaceTabTitle);
                if (index != -1) {
                    showEditor = true;
                } else {
                    if ((metStationView != null) &&
                            metStationView.getSubbasin().equals(subbasin)) {
                        showEditor = true;
                    }
                }

                // tree node of the element
                ProjectListTreeNode node = getProjectTree().findNestedChild(watershedName, elementName);

                if (node != null) {
                    adjustLoadDepth(true);
                    try {
                        if (showEditor) {
                            // The surface panels live in basinListD. The insertion index is looked
                            // up after they are removed.
                            removeTabs(basinListD);
                            index = indexOfEditorTab(SurfacePanel.class);
                            addSurfaceTabs(subbasin, basinModel, index);
                        }

                        // removes children
                        int count = node.getChildCount();
                        ProjectTreeModel treeModel = (ProjectTreeModel) getProjectTree().getModel();

                        // capture before removing
                        TreePath path = new TreePath(treeModel.getPathToRoot(node));
                        boolean expanded = getProjectTree().isExpanded(path);

                        for (int nn = 0; nn < count; nn++)
                            treeModel.removeNodeFromParent((ProjectListTreeNode) node.getFirstChild());

                        // now re-insert the children
                        ProjectTreeBuilder.addElementNodes(getProjectTree(), node, basinModel, subbasin);

                        selectSubbasinTab(node, expanded);
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, e, e::getMessage);
                    } finally {
                        adjustLoadDepth(false);
                    }

                    getProjectTree().repaint();
                }
            } finally {
                basinProxy.release();
            }
        });
    }

    /**
     * Refreshes the loss editor tabs and the tree nodes of a subbasin.
     *
     * @param watershedName name of the basin model
     * @param elementName   name of the subbasin
     */
    void refreshLossTab(final String watershedName, final String elementName) {
        // A null watershed or element name returns at once and posts nothing to the event queue.
        if ((watershedName == null) || (elementName == null))
            return;

        SwingUtilities.invokeLater(() -> {

            final BasinModel3 basinProxy = getProject().getBasinProxy(watershedName);
            final BasinModel2 basinModel = basinProxy.acquireModel();
            try {

                final Subbasin subbasin = (Subbasin) basinModel.findElementByName(elementName);

                boolean showEditor = false;
                int index = tabbedPane.indexOfTab(lossTabTitle);
                if (index != -1) {
                    showEditor = true;
                } else {
                    if ((metStationView != null) &&
                            metStationView.getSubbasin().equals(subbasin)) {
                        showEditor = true;
                    }
                }

                // tree node of the element
                ProjectListTreeNode node = getProjectTree().findNestedChild(watershedName, elementName);

                if (node != null) {
                    adjustLoadDepth(true);
                    try {
                        if (showEditor) {
                            // The loss panels live in basinListE. The insertion index is looked up
                            // after they are removed.
                            removeTabs(basinListE);
                            index = indexOfEditorTab(ElementPanel.class);
                            addLossTabs(subbasin, basinModel, index);
                        }

                        // removes children
                        int count = node.getChildCount();
                        ProjectTreeModel treeModel = (ProjectTreeModel) getProjectTree().getModel();

                        // capture before removing
                        TreePath path = new TreePath(treeModel.getPathToRoot(node));
                        boolean expanded = getProjectTree().isExpanded(path);

                        for (int nn = 0; nn < count; nn++)
                            treeModel.removeNodeFromParent((ProjectListTreeNode) node.getFirstChild());

                        // now re-insert the children
                        ProjectTreeBuilder.addElementNodes(getProjectTree(), node, basinModel, subbasin);

                        selectSubbasinTab(node, expanded);
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, e, e::getMessage);
                    } finally {
                        adjustLoadDepth(false);
                    }

                    getProjectTree().repaint();
                }
            } finally {
                basinProxy.release();
            }
        });
    }


    /**
     * Refreshes the transform and loss editor tabs and the tree nodes of a subbasin.
     *
     * @param watershedName name of the basin model
     * @param elementName   name of the subbasin
     */
    void refreshTranTab(final String watershedName, final String elementName) {
        // A null watershed or element name returns at once and posts nothing to the event queue.
        if ((watershedName == null) || (elementName == null))
            return;

        SwingUtilities.invokeLater(() -> {
            final BasinModel3 basinProxy = getProject().getBasinProxy(watershedName);
            final BasinModel2 basinModel = basinProxy.acquireModel();
            try {

                final Subbasin subbasin = (Subbasin) basinModel.findElementByName(elementName);

                boolean showEditor = false;
                int index = tabbedPane.indexOfTab(tranTabTitle);
                // A subbasin editor may carry either the transform title or the channel title, so
                // both count as an open editor.
                if (index == -1)
                    index = tabbedPane.indexOfTab(channelNameKey);
                if (index != -1) {
                    showEditor = true;
                } else {
                    if ((metStationView != null) &&
                            metStationView.getSubbasin().equals(subbasin)) {
                        showEditor = true;
                    }
                }

                // tree node of the element
                ProjectListTreeNode node = getProjectTree().findNestedChild(watershedName, elementName);

                if (node != null) {
                    adjustLoadDepth(true);
                    try {
                        if (showEditor) {
                            // Remove Tabs
                            removeTabs(ensembleItems);

                            // Add Editor Tab
                            index = indexOfEditorTab(BasinElementPanel.class);
                            addTranTabs(subbasin, basinModel, index);

                            // Each loss panel has apply called on it before it is disposed. The
                            // new transform tabs are already in place by this point.
                            basinListE.forEach(BasePanel::apply);

                            // Remove loss editor tabs
                            removeTabs(basinListE);

                            // Re-add loss editor tabs
                            index = indexOfEditorTab(ElementPanel.class);
                            // The loss tab position is looked up again because adding the
                            // transform tabs may have moved it.
                            addLossTabs(subbasin, basinModel, index);
                        }

                        // removes children
                        int count = node.getChildCount();
                        ProjectTreeModel treeModel = (ProjectTreeModel) getProjectTree().getModel();

                        // capture before removing
                        TreePath path = new TreePath(treeModel.getPathToRoot(node));
                        boolean expanded = getProjectTree().isExpanded(path);

                        for (int nn = 0; nn < count; nn++)
                            treeModel.removeNodeFromParent((ProjectListTreeNode) node.getFirstChild());

                        // now re-insert the children
                        ProjectTreeBuilder.addElementNodes(getProjectTree(), node, basinModel, subbasin);

                        selectSubbasinTab(node, expanded);
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, e, e::getMessage);
                    } finally {
                        adjustLoadDepth(false);
                    }

                    getProjectTree().repaint();
                }
            } finally {
                basinProxy.release();
            }
        });
    }
}
