package hms.gui.explorer;

import hms.Messages;
import hms.gui.actions2.MainFrame;
import hms.gui.basin.AbstractBasinPanel;
import hms.gui.basin.AbstractElementEditor;
import hms.gui.basin.BaseElementPanel;
import hms.gui.basin.BasePanel;
import hms.gui.basin.BasinDataPanelBase;
import hms.gui.basin.BasinEditor;
import hms.gui.basin.BasinEditorPanel;
import hms.gui.basin.BasinEditorPanel2;
import hms.gui.basin.BasinEditorPanel3;
import hms.gui.basin.BasinElementEditor;
import hms.gui.basin.BasinPanel3;
import hms.gui.basin.BasinRegionPanelBase;
import hms.gui.basin.BreachEditPanel;
import hms.gui.basin.CanopyEditor;
import hms.gui.basin.CanopyPanel;
import hms.gui.basin.CanopyTable;
import hms.gui.basin.DamTopEditor;
import hms.gui.basin.DiversionPanel;
import hms.gui.basin.ElementOptionsPanel;
import hms.gui.basin.ElementReachPanel;
import hms.gui.basin.EvaporationPanel;
import hms.gui.basin.GageReleasePanel;
import hms.gui.basin.MetBasinsPanel;
import hms.gui.basin.MetEditPanel;
import hms.gui.basin.ReleaseEditorPanel;
import hms.gui.basin.SfcEditorPanel;
import hms.gui.basin.SpillwayPanel;
import hms.gui.basin.TreeView;
import hms.gui.basin.editor.SedimentBasinPanel;
import hms.gui.g.element.BasinTable;
import hms.gui.reservoir.control.GuideCurveEditor;
import hms.gui.reservoir.control.MaxElevationEditor;
import hms.gui.reservoir.control.rule.ReleaseRuleEditor;
import hms.gui.outflow.editors.ControlledOutflowRouteEditor;
import hms.gui.editor.element.spillway.SpillwayEditor;
import hms.model.data.NameMatcher;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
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

/**
 * Split pane that tracks each open editor tab through a pair of fields: the panel and the scroll
 * pane wrapping it. The removal methods take a model name and close only the tabs whose panel
 * reports that name, while an empty name closes them all.
 */
@SuppressWarnings("SynchronizeOnNonFinalField")
public class ExplorerPanel extends JSplitPane implements ActionListener, MouseListener, ChangeListener, TreeSelectionListener {

    static final Logger logger = Logger.getLogger(ExplorerPanel.class.getName());

    /**
     * Both texts are resolved once, when the class is loaded.
     */
    private static final String tranTabTitle = Messages.getText("ElementSubbasin_Tran_Tab");
    private static final String tkwCollectNameKey = Messages.getText("TKW_Collect_Name");
    private final MainFrame explorerSettings;
    final JTabbedPane mainTabs;
    protected ProjectTree projectTree;

    @SuppressWarnings("FieldCanBeLocal")
    final ComputeTree computeTree;
    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private int pendingIndex = -1;
    private final TreePopupMenus nodeListener = new TreePopupMenus(this);

    private ProjectManagerListener basinEditor;
    ExplorerChangeListener basinPanelSource;
    DataSetListener dataSetListener;
    TreeView treeViewPanel;


    private JScrollPane aTabScroll;

    final JTabbedPane tabbedPane;

    BasinEditorPanel3 basinTreeModel;
    JScrollPane basinScroll2;

    private SedimentBasinPanel basinEditor2;
    private JScrollPane editorScrollPane;

    private CanopyTable canopyTable;
    private JScrollPane junctionScroll;
    private ElementOptionsPanel junctionOptionsPanel;
    private JScrollPane treeScrollPane;

    private CanopyPanel canopyPanel;
    private JScrollPane gridScrollPane;
    private ElementOptionsPanel canopyOptionsPanel;
    private JScrollPane canopyScroll;

    BasinEditor metStationView;
    private JScrollPane subbasinScroll;
    private ElementOptionsPanel subbasinOptionsPanel;
    private JScrollPane diversionScroll2;
    private final List<BasePanel> basinListA = new ArrayList<>();
    private final List<BasePanel> basinListB = new ArrayList<>();
    private final List<BasePanel> basinListC = new ArrayList<>();
    private final List<BasePanel> basinListD = new ArrayList<>();
    private final List<BasePanel> basinListE = new ArrayList<>();
    private final List<BasePanel> ensembleItems = new ArrayList<>();
    private final List<BasePanel> basePanels = new ArrayList<>();
    BasinPanel3 erosionPanel;
    private JScrollPane erosionScroll;

    DiversionPanel diversionPanel;
    private JScrollPane diversionScroll;
    private ElementOptionsPanel basinTreeView;
    private JScrollPane diversionOptionsScroll;

    BasinEditorPanel divertPanel;
    private JScrollPane diversionTabScroll;

    AbstractBasinPanel sedimentDivertPanel;
    private JScrollPane runScroll;

    CanopyEditor canopyEditor;
    private JScrollPane canopyScrollPane;

    SfcEditorPanel inflowPanel;
    private JScrollPane inflowScroll;

    BaseElementPanel lossEditor;
    private JScrollPane lossScrollPane;
    private ElementOptionsPanel lossCellEditor;
    private JScrollPane basinScroll;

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

    private SpillwayPanel spillwayEditor;
    private JScrollPane spillwayScroll;

    /**
     * Open only as a group. Both arrays are null while no gate tabs are shown.
     */
    private SpillwayEditor[] gateEditors;
    private JScrollPane[] gateScrolls;

    private DamTopEditor damTopEditor;
    private JScrollPane damTopScroll;

    private ReleaseEditorPanel baseEditor;
    private JScrollPane baseScrollPane;

    private BreachEditPanel damBreakEditor;
    private JScrollPane damBreakScroll;

    private GageReleasePanel addReleasePanel;
    private JScrollPane addReleaseScroll;

    private BasinElementEditor canopyTabEditor;
    private JScrollPane canopyTabScrollPane;

    private EvaporationPanel evaporationPanel;
    private JScrollPane evaporationScroll;

    AbstractElementEditor lossTabEditor;
    private JScrollPane lossTabScrollPane;
    ElementReachPanel reachPanel;
    private JScrollPane reachScrollPane;
    private ElementOptionsPanel frequencyPanel;
    private JScrollPane reachOptionsScroll;
    BasinEditorPanel2 resultTable;
    private JScrollPane depthScroll;
    BasinDataPanelBase channelLossPanel;
    private JScrollPane channelLossScroll;
    BasinRegionPanelBase chartPanel;
    private JScrollPane freqScroll;
    MetEditPanel layerPanel;
    JScrollPane layerScroll;
    MetBasinsPanel layerTree;
    JScrollPane layerListScroll;

    final List<BasePanel> allItems = new ArrayList<>();
    /**
     * Panels grouped under a name. Their tabs are removed and the whole map is cleared in
     * removeTreeTabs.
     */
    final Map<String, List<BasePanel>> itemsByName = new HashMap<>();

    public boolean checkAndClose() {
        // Every tab is applied even after one fails. The tabs are refreshed whether or not closing
        // succeeded.
        boolean closed = canCloseTabs(false);
        refreshTabs();
        return closed;
    }

    boolean canCloseTabs(boolean stopOnFailure) {
        // While a load is in progress, nothing is applied and closing is reported as allowed.
        if (isLoading()) {
            return true;
        }
        boolean result = true;
        // The load depth stays raised for the whole apply pass. The finally block lowers it on
        // every exit, including the early return on failure and the exception path.
        adjustLoadDepth(true);
        try {
            // Any edit still open in either tree is ended before the panels apply, so it is not
            // lost.
            getProjectTree().stopEditing();
            getComputeTree().stopEditing();
            int tabCount = tabbedPane.getTabCount();
            for (int i = 0; i < tabCount; i++) {
                Component componentAt = tabbedPane.getComponentAt(i);

                // a tab holds either the panel itself or a scroll pane wrapping it
                BasePanel panel = null;
                if (componentAt instanceof JScrollPane) {
                    // The viewport's first child is the wrapped view. A scroll pane whose view is
                    // not a BasePanel throws ClassCastException here, which the outer catch turns
                    // into a false result.
                    panel = (BasePanel) ((JScrollPane) tabbedPane.getComponentAt(i)).getViewport().getComponent(0);
                } else if (componentAt instanceof BasePanel) {
                    panel = (BasePanel) componentAt;
                }
                // A tab whose component is neither a scroll pane nor a BasePanel leaves panel
                // null. The NullPointerException from apply is then only logged as a warning, and
                // the remaining tabs are still applied.
                try
                {
                    result = panel.apply();
                    // With stopOnFailure set, the first panel that refuses to apply ends the pass,
                    // and later tabs are not applied.
                    if (stopOnFailure && !result)
                        return result;
                }
                catch (NullPointerException ex)
                {
                    logger.log(Level.WARNING, ex, ex::getMessage);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex, ex::getMessage);
            return false;
        } finally {
            adjustLoadDepth(false);
        }
        return result;
    }

    public void closeProject2() {
        // A close request that arrives during a load is ignored.
        if (isLoading()) {
            return;
        }

        adjustLoadDepth(true);
        try {
            // The owner is notified only after every tab has been removed.
            removeProjectTabs();
            removeAllTabs();
            removeOutflowTab();
            // -1 means no index is pending.
            pendingIndex = -1;
            explorerSettings.notifyProjectClosed();
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex, ex::getMessage);
        } finally {
            adjustLoadDepth(false);
        }
    }

    private void removeProjectTabs() {

        // An empty name makes each removal close its tabs whatever model they belong to.
        removeTabsMatching("");
        removeTreeTabs("");
        closeBasinTab("");
        removeMetTab();
        removeReachTabs();

        removeLakeTabs();
        removeGridTab();

        // The tree view tab is disposed only if it is open, and its fields are then cleared so a
        // later project starts without one.
        int index = tabbedPane.indexOfComponent(aTabScroll);
        if (index != -1) {
            tabbedPane.removeTabAt(index);
            treeViewPanel.dispose();
            treeViewPanel = null;
            aTabScroll = null;
        }
    }

    // An empty name closes the tabs regardless of the model they belong to.
    private void removeTabsMatching(String basin_name) {
        // Tab removal touches Swing components, so it runs only on the event dispatch thread. From
        // any other thread it is queued and runs later, so the tabs are still open when this call
        // returns.
        if (SwingUtilities.isEventDispatchThread()) {
            // The depth is raised here as well, because this method can also be called outside
            // closeProject2.
            adjustLoadDepth(true);
            try {
                removeSecondTabs(basin_name);
                removeCanopyTableTabs(basin_name);
                removeCanopyPanelTabs(basin_name);
                removeCanopyEditorTabs(basin_name);
                removeReachPanelTabs(basin_name);
                removeDiversionTabs(basin_name);
                removeBasinTableTabs(basin_name);

                removeFirstTab(basin_name);

                int index = tabbedPane.indexOfComponent(basinScroll2);
                if (index != -1
                        && (basin_name.isEmpty()
                        || NameMatcher.getInstance().equals(basinTreeModel.getModelName(), basin_name))) {
                    tabbedPane.removeTabAt(index);
                    basinTreeModel.dispose();
                    basinTreeModel = null;
                    basinScroll2 = null;
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, ex, ex::getMessage);
            } finally {
                adjustLoadDepth(false);
            }
        } else {
            SwingUtilities.invokeLater(new RemoveBasinTabsTask(this, basin_name));
        }
    }

    /**
     * This returns the tab's position before removal, or -1 if the editor tab is not open. The tab
     * is closed only when the name is empty or matches the editor's basin name.
     */
    final int removeFirstTab(String basin_name) {
        int index;

        index = tabbedPane.indexOfComponent(editorScrollPane);
        if (index != -1
                && (basin_name.isEmpty()
                || NameMatcher.getInstance().equals(basinEditor2.getBasinName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            basinEditor2.dispose();
            basinEditor2 = null;
            editorScrollPane = null;
        }
        return index;
    }

    final int removeSecondTabs(String basin_name) {
        int index;

        // The returned index belongs to the last pane checked, and it is returned whether or not
        // the name matched. It is -1 only when that pane is not in the tabs.
        index = tabbedPane.indexOfComponent(subbasinScroll);
        // Each scroll pane field is set and cleared together with its panel field. An index of -1
        // therefore means the panel field is never read, so it may be null.
        if (index != -1 && (basin_name.isEmpty() || NameMatcher.getInstance().equals(metStationView.getParentName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            metStationView.dispose();
            metStationView = null;
            subbasinScroll = null;
        }

        index = tabbedPane.indexOfComponent(diversionScroll2);
        if (index != -1 && (basin_name.isEmpty() || NameMatcher.getInstance().equals(subbasinOptionsPanel.getModelName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            subbasinOptionsPanel.dispose();
            subbasinOptionsPanel = null;
            diversionScroll2 = null;
        }

        // These list-held tabs are removed whatever name is passed, not only those of the matching
        // model.
        removeTabs(basinListA);

        removeBasinDetailTab(basin_name);

        removeTabs(basinListC);
        removeTabs(basinListB);
        removeTabs(basinListD);
        removeTabs(basinListE);

        removeTabs(ensembleItems);
        removeTabs(basePanels);

        removeErosionTab(basin_name);
        return index;
    }

    final int removeErosionTab(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(erosionScroll);
        if (index != -1 && (basin_name.isEmpty() || NameMatcher.getInstance().equals(erosionPanel.getOwnerName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            erosionPanel.dispose();
            erosionPanel = null;
            erosionScroll = null;
        }
        return index;
    }

    final int removeCanopyTableTabs(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(junctionScroll);
        if (index != -1 && (basin_name.isEmpty() || NameMatcher.getInstance().equals(canopyTable.getParentName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            canopyTable.dispose();
            canopyTable = null;
            junctionScroll = null;
        }

        index = tabbedPane.indexOfComponent(treeScrollPane);
        if (index != -1 && (basin_name.isEmpty() || NameMatcher.getInstance().equals(junctionOptionsPanel.getModelName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            junctionOptionsPanel.dispose();
            junctionOptionsPanel = null;
            treeScrollPane = null;
        }
        return index;
    }

    final int removeCanopyPanelTabs(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(gridScrollPane);
        if (index != -1 && (basin_name.isEmpty() || NameMatcher.getInstance().equals(canopyPanel.getParentName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            canopyPanel.dispose();
            canopyPanel = null;
            gridScrollPane = null;
        }

        index = tabbedPane.indexOfComponent(canopyScroll);
        if (index != -1 && (basin_name.isEmpty() || NameMatcher.getInstance().equals(canopyOptionsPanel.getModelName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            canopyOptionsPanel.dispose();
            canopyOptionsPanel = null;
            canopyScroll = null;
        }
        return index;
    }

    final int removeCanopyEditorTabs(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(canopyScrollPane);
        if (index != -1 && (basin_name.isEmpty() || NameMatcher.getInstance().equals(canopyEditor.getParentName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            canopyEditor.dispose();
            canopyEditor = null;
            canopyScrollPane = null;
        }

        index = tabbedPane.indexOfComponent(basinScroll);
        if (index != -1 && (basin_name.isEmpty() || NameMatcher.getInstance().equals(lossCellEditor.getModelName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            lossCellEditor.dispose();
            lossCellEditor = null;
            basinScroll = null;
        }

        removeInflowTab(basin_name);
        removeLossTab(basin_name);
        return index;
    }

    final int removeInflowTab(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(inflowScroll);
        if (index != -1 && (basin_name.isEmpty() || NameMatcher.getInstance().equals(inflowPanel.getOwnerName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            inflowPanel.dispose();
            inflowPanel = null;
            inflowScroll = null;
        }
        return index;
    }

    final int removeLossTab(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(lossScrollPane);
        if (index != -1 && (basin_name.isEmpty() || NameMatcher.getInstance().equals(lossEditor.getOwnerName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            lossEditor.dispose();
            lossEditor = null;
            lossScrollPane = null;
        }
        return index;
    }

    final int removeReachPanelTabs(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(reachScrollPane);
        if (index != -1 && (basin_name.isEmpty() || NameMatcher.getInstance().equals(reachPanel.getParentName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            reachPanel.dispose();
            reachPanel = null;
            reachScrollPane = null;
        }

        index = tabbedPane.indexOfComponent(reachOptionsScroll);
        if (index != -1 && (basin_name.isEmpty() || NameMatcher.getInstance().equals(frequencyPanel.getModelName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            frequencyPanel.dispose();
            frequencyPanel = null;
            reachOptionsScroll = null;
        }

        removeResultTableTab(basin_name);
        removeChannelLossTab(basin_name);
        removeFrequencyTab(basin_name);
        return index;
    }

    final int removeResultTableTab(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(depthScroll);
        if (index != -1 && (basin_name.isEmpty() || NameMatcher.getInstance().equals(resultTable.getSourceName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            resultTable.dispose();
            resultTable = null;
            depthScroll = null;
        }
        return index;
    }

    final int removeChannelLossTab(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(channelLossScroll);
        if (index != -1 && (basin_name.isEmpty() || NameMatcher.getInstance().equals(channelLossPanel.getModelName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            channelLossPanel.dispose();
            channelLossPanel = null;
            channelLossScroll = null;
        }
        return index;
    }

    final int removeFrequencyTab(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(freqScroll);
        if (index != -1 && (basin_name.isEmpty() || NameMatcher.getInstance().equals(chartPanel.getOwnerName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            chartPanel.dispose();
            chartPanel = null;
            freqScroll = null;
        }
        return index;
    }

    final int removeDiversionTabs(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(diversionScroll);
        if (index != -1 && (basin_name.isEmpty() || NameMatcher.getInstance().equals(diversionPanel.getParentName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            diversionPanel.dispose();
            diversionPanel = null;
            diversionScroll = null;
        }

        index = tabbedPane.indexOfComponent(diversionOptionsScroll);
        if (index != -1 && (basin_name.isEmpty() || NameMatcher.getInstance().equals(basinTreeView.getModelName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            basinTreeView.dispose();
            basinTreeView = null;
            diversionOptionsScroll = null;
        }

        removeDivertTab(basin_name);
        removeSedimentDivertTab(basin_name);
        return index;
    }

    final int removeDivertTab(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(diversionTabScroll);
        if (index != -1 && (basin_name.isEmpty() || NameMatcher.getInstance().equals(divertPanel.getParentName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            divertPanel.dispose();
            divertPanel = null;
            diversionTabScroll = null;
        }
        return index;
    }

    final int removeSedimentDivertTab(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(runScroll);
        if (index != -1 && (basin_name.isEmpty() || NameMatcher.getInstance().equals(sedimentDivertPanel.getContainerName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            sedimentDivertPanel.dispose();
            sedimentDivertPanel = null;
            runScroll = null;
        }
        return index;
    }

    final int removeBasinTableTabs(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(dataTreeScroll);
        if (index != -1 && (basin_name.isEmpty() || NameMatcher.getInstance().equals(basinTable.getParentName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            basinTable.dispose();
            basinTable = null;
            dataTreeScroll = null;
        }

        index = tabbedPane.indexOfComponent(collectScrollPane);
        if (index != -1 && (basin_name.isEmpty() || NameMatcher.getInstance().equals(depthAreaPanel.getModelName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            depthAreaPanel.dispose();
            depthAreaPanel = null;
            collectScrollPane = null;
        }
        removeMaxElevationTab(basin_name);
        // The chart tab and the release rule list tabs are closed whatever name is passed.
        removeChartTab();
        removeListTabs();
        removeOutflowRouteTab(basin_name);
        removeSpillwayTab(basin_name);
        removeDamTopTab(basin_name);
        removeReleaseTab(basin_name);
        removeBreachTab(basin_name);
        removeGageReleaseTab(basin_name);
        removeElementEditorTab(basin_name);
        removeEvaporationTab(basin_name);
        removeLossTabEditorTab(basin_name);
        return index;
    }

    private int removeMaxElevationTab(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(collectEditorScrollPane);
        if (index != -1 && (basin_name.isEmpty() || NameMatcher.getInstance().equals(collectEditor.getBasinName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            // Edits are applied after the tab leaves the pane but before the editor is disposed,
            // so they are kept.
            collectEditor.apply();
            collectEditor.dispose();
            collectEditor = null;
            collectEditorScrollPane = null;
        }
        return index;
    }

    private void removeChartTab() {
        int index = tabbedPane.indexOfComponent(channelScrollPane);
        // Both fields are checked as well as the index, so a half-cleared pair is left alone.
        if (index == -1 || channelEditor == null || channelScrollPane == null)
            return;
        tabbedPane.removeTabAt(index);
        channelEditor.apply();
        channelEditor.dispose();
        channelEditor = null;
        channelScrollPane = null;
    }

    private void removeListTabs() {
        // channelEditors and channelScrollPanes are filled in parallel and stay null until first
        // used.
        if (channelScrollPanes == null || channelEditors == null)
            return;
        for (JScrollPane channelScrollPane : channelScrollPanes) {
            int index = tabbedPane.indexOfComponent(channelScrollPane);
            // A pane whose tab is already gone is skipped, but its editor is still applied and
            // disposed below.
            if (index == -1)
                continue;
            tabbedPane.removeTabAt(index);
        }
        // All editors are applied before any is disposed.
        channelEditors.forEach(ReleaseRuleEditor::apply);
        channelEditors.forEach(ReleaseRuleEditor::dispose);
        // The lists are emptied rather than set to null, so later additions can reuse them.
        channelScrollPanes.clear();
        channelEditors.clear();
    }

    private int removeOutflowRouteTab(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(conduitScroll);
        if (index != -1 && (basin_name.isEmpty() || NameMatcher.getInstance().equals(chartPanel2.getBasinName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            chartPanel2.dispose();
            chartPanel2 = null;
            conduitScroll = null;
        }
        return index;
    }

    private int removeSpillwayTab(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(spillwayScroll);
        if (index != -1 && (basin_name.isEmpty() || NameMatcher.getInstance().equals(spillwayEditor.getBasinModelName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            spillwayEditor.dispose();
            spillwayEditor = null;
            spillwayScroll = null;
        }
        removeGateTabs(basin_name);
        return index;
    }

    // The gate arrays are null while no gate tabs are open.
    private int removeGateTabs(String basin_name) {
        try {
            // The gate tabs are handled as one group and matched by the first editor's basin name.
            // While no gate tabs are open the arrays are null, and the resulting
            // NullPointerException yields -1.
            int index = tabbedPane.indexOfComponent(gateScrolls[0]);
            if (index != -1 && (basin_name.isEmpty() || NameMatcher.getInstance().equals(gateEditors[0].getBasinName(), basin_name))) {
                // gateEditors and gateScrolls are parallel arrays of the same length, so the
                // length of one bounds loops over both.
                int length = gateScrolls.length;
                for (int idx = length - 1; idx >= 0; idx--) {
                    // Each index is looked up again just before removal, because every removal
                    // shifts the positions of the tabs after it.
                    index = tabbedPane.indexOfComponent(gateScrolls[idx]);
                    tabbedPane.removeTabAt(index);
                }
                // Editors are disposed only after all of their tabs are gone.
                for (int idx = 0; idx < length; idx++) {
                    gateEditors[idx].dispose();
                }
                gateEditors = null;
                gateScrolls = null;
            }
            return index;
        } catch (NullPointerException nullPointerException) {
            return -1;
        }
    }

    private int removeDamTopTab(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(damTopScroll);
        if (index != -1 && (basin_name.isEmpty() || NameMatcher.getInstance().equals(damTopEditor.getBasinModelName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            damTopEditor.dispose();
            damTopEditor = null;
            damTopScroll = null;
        }
        return index;
    }

    private int removeReleaseTab(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(baseScrollPane);
        if (index != -1 && (basin_name.isEmpty() || NameMatcher.getInstance().equals(baseEditor.getBasinModelName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            baseEditor.dispose();
            baseEditor = null;
            baseScrollPane = null;
        }
        return index;
    }

    private int removeBreachTab(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(damBreakScroll);
        if (index != -1 && (basin_name.isEmpty() || NameMatcher.getInstance().equals(damBreakEditor.getBasinModelName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            damBreakEditor.dispose();
            damBreakEditor = null;
            damBreakScroll = null;
        }
        return index;
    }

    private int removeGageReleaseTab(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(addReleaseScroll);
        if (index != -1 && (basin_name.isEmpty() || NameMatcher.getInstance().equals(addReleasePanel.getBasinModelName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            addReleasePanel.dispose();
            addReleasePanel = null;
            addReleaseScroll = null;
        }
        return index;
    }

    private int removeElementEditorTab(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(canopyTabScrollPane);
        if (index != -1 && (basin_name.isEmpty() || NameMatcher.getInstance().equals(canopyTabEditor.getBasinModelName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            canopyTabEditor.dispose();
            canopyTabEditor = null;
            canopyTabScrollPane = null;
        }
        return index;
    }

    private int removeEvaporationTab(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(evaporationScroll);
        if (index != -1 && (basin_name.isEmpty() || NameMatcher.getInstance().equals(evaporationPanel.getBasinModelName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            evaporationPanel.dispose();
            evaporationPanel = null;
            evaporationScroll = null;
        }
        return index;
    }

    final int removeLossTabEditorTab(String basin_name) {
        int index;
        index = tabbedPane.indexOfComponent(lossTabScrollPane);
        if (index != -1 && (basin_name.isEmpty() || NameMatcher.getInstance().equals(lossTabEditor.getBasinModelName(), basin_name))) {
            tabbedPane.removeTabAt(index);
            lossTabEditor.dispose();
            lossTabEditor = null;
            lossTabScrollPane = null;
        }
        return index;
    }

    /**
     * Like removeTabsMatching, this runs only on the event dispatch thread and otherwise queues
     * itself.
     */
    private void removeTreeTabs(String basin_name) {
        if (SwingUtilities.isEventDispatchThread()) {
            adjustLoadDepth(true);
            try {
                int index;

                index = tabbedPane.indexOfComponent(layerScroll);
                if (index != -1 && (basin_name.isEmpty() || NameMatcher.getInstance().equals(layerPanel.getModelName(), basin_name))) {
                    tabbedPane.removeTabAt(index);
                    layerPanel.dispose();
                    layerPanel = null;
                    layerScroll = null;
                }

                index = tabbedPane.indexOfComponent(layerListScroll);
                if (index != -1 && (basin_name.isEmpty() || NameMatcher.getInstance().equals(layerTree.getModelName(), basin_name))) {
                    tabbedPane.removeTabAt(index);
                    layerTree.dispose();
                    layerTree = null;
                    layerListScroll = null;
                }

                refreshMetTab(basin_name, true);

                // Tabs from allItems and from every named group are removed whatever name is
                // passed. Only the named groups are then dropped from the map.
                removeTabs(allItems);
                for (List<BasePanel> list : itemsByName.values()) {
                    removeTabs(list);
                }
                // Cleared only after each group's tabs have been removed, since the groups are
                // read through this map.
                itemsByName.clear();
            } catch (Exception ex) {
                logger.log(Level.SEVERE, ex, ex::getMessage);
            } finally {
                adjustLoadDepth(false);
            }
        } else {
            SwingUtilities.invokeLater(new RemoveTreeTabsTask(this, basin_name));
        }
    }

}
