package hms.gui.explorer;

import hec.heclib.util.intContainer;
import hms.Messages;
import hms.NodeType;
import hms.TreeNodeData;
import hms.gui.basin.BasePanel;
import hms.gui.basin.BasinEditorBase;
import hms.gui.basin.BasinEditorBase2;
import hms.gui.basin.BasinEditorPanel3;
import hms.gui.basin.BasinElementPanel2;
import hms.gui.basin.BasinLossPanel;
import hms.gui.basin.BasinPanel;
import hms.gui.basin.BasinPanel3;
import hms.gui.basin.BasinPanel5;
import hms.gui.basin.BasinPanel6;
import hms.gui.basin.BoussinesqPanel;
import hms.gui.basin.BuildupWashoffPanel;
import hms.gui.basin.DeficitConstantPanel;
import hms.gui.basin.DiffusionWavePanel;
import hms.gui.basin.ErosionInputPanel;
import hms.gui.basin.ErosionPanel;
import hms.gui.basin.ExponentialLossPanel;
import hms.gui.basin.FireLossPanel;
import hms.gui.basin.FireParamsPanel;
import hms.gui.basin.GradeCurvePanel;
import hms.gui.basin.KinematicChannelPanel;
import hms.gui.basin.KinematicPlanePanel;
import hms.gui.basin.LinearReservoirPanel;
import hms.gui.basin.RecessionPanel;
import hms.gui.basin.ResultsPlotPanel;
import hms.gui.basin.SGraphPanel;
import hms.gui.basin.ScsLossPanel;
import hms.gui.basin.SnyderPanel;
import hms.gui.basin.SoilMoisturePanel;
import hms.gui.basin.TabularTransformPanel;
import hms.gui.basin.TemperatureGagePanel;
import hms.gui.basin.TscPanel;
import hms.gui.basin.UsgsLongTermPanel;
import hms.gui.loss.editor.LossRateView;
import hms.gui.infiltration.SurfacePanel;
import hms.gui.timeconcentration.TransformPanel;
import hms.gui.results.DataDisplayInfo;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.sediment.ErosionMethodType;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.SeriesType;
import hms.model.project.ComputeType;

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
 * A split pane holding the project tree and a tabbed editor. For a subbasin, one group of tabs is
 * built for each method chosen on it (surface, loss, transform, baseflow, erosion), and run
 * results share one further tab.
 */
public class ExplorerPanel extends JSplitPane
        implements ActionListener, MouseListener, ChangeListener, TreeSelectionListener {

    /**
     * These titles are resolved once when the class loads. Tabs are later found again by exact
     * title, so the add and select methods must build identical strings, including the " 1" and "
     * 2" suffixes.
     */
    private static final String canopyTabTitle = Messages.getText("ElementSubbasin_Canopy_Tab");
    private static final String surfaceTabTitle = Messages.getText("ElementSubbasin_Surface_Tab");
    private static final String lossTabTitle = Messages.getText("ElementSubbasin_Loss_Tab");
    private static final String tranTabTitle = Messages.getText("ElementSubbasin_Tran_Tab");
    private static final String channelNameKey = Messages.getText("TKW_Channel_Name");
    private static final String tkwCollectNameKey = Messages.getText("TKW_Collect_Name");
    private static final String subcollectName = Messages.getText("TKW_Subcollect_Name");
    private static final String planeNameLabel = Messages.getText("TKW_Plane_Name");
    private static final String baseTabTitle = Messages.getText("ElementSubbasin_Base_Tab");
    protected ProjectTree projectTree;
    private JScrollPane aTabScroll;
    final JTabbedPane tabbedPane;
    private final intContainer lastSelection = new intContainer(0);
    BasinEditorPanel3 basinTreeModel;
    private JScrollPane canopyScroll;
    /**
     * There is one list per tab kind. basinListD holds surface panels, basinListE loss panels,
     * ensembleItems transform panels and basePanels baseflow panels. A panel is listed only when a
     * tab is added for it.
     */
    private final List<BasePanel> basinListD = new ArrayList<>();
    private final List<BasePanel> basinListE = new ArrayList<>();
    private final List<BasePanel> ensembleItems = new ArrayList<>();
    private final List<BasePanel> basePanels = new ArrayList<>();
    /**
     * These hold the panel and pane of the most recently added erosion tab. selectErosionTab
     * locates the tab through erosionScroll.
     */
    BasinPanel3 erosionPanel;
    private JScrollPane erosionScroll;
    /**
     * This is the single results tab shared by both showRunResult overloads. It is null until the
     * first result is shown.
     */
    private ResultsPlotPanel ensembleTable;

    private void addSurfaceTabs(Subbasin subbasin, BasinModel2 basinModel, int tabIndex) {
        JScrollPane surfaceScroll;
        SurfacePanel surfacePanel;
        // A subbasin whose surface method is NONE gets no surface tab and adds nothing to
        // basinListD.
        SurfaceMethod sm = subbasin.getSurfaceMethod();
        if (SurfaceMethod.NONE.equals(sm)) {
            return;
        }
        // Kinematic wave subbasins get a second surface tab for the second plane
        boolean bl = TransformMethod.KINEMATIC_WAVE.equals(subbasin.getTransformMethod());
        int position = tabIndex;
        // A tabIndex of 0 or less means append. The other add methods follow the same rule, so
        // none of them can place a tab at index 0.
        if (tabIndex <= 0) {
            position = tabbedPane.getTabCount();
        }
        String tooltip = SurfaceMethod.getDescription(sm);
        surfacePanel = new SurfacePanel(subbasin, basinModel, 1);
        surfaceScroll = new JScrollPane(surfacePanel);
        surfaceScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        String title = surfaceTabTitle;
        if (bl) {
            title += " 1";
        }

        tabbedPane.insertTab(title, null, surfaceScroll, tooltip, position);
        this.basinListD.add(surfacePanel);
        if (bl) {
            surfacePanel = new SurfacePanel(subbasin, basinModel, 2);
            surfaceScroll = new JScrollPane(surfacePanel);
            surfaceScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            title = surfaceTabTitle + " 2";
            // Inserting at the same position as the first tab puts plane 2 before plane 1. With
            // tabIndex 0 and four existing tabs, "Surface 1" goes in at 4, then "Surface 2" takes
            // index 4 and pushes "Surface 1" to 5.
            tabbedPane.insertTab(title, null, surfaceScroll, tooltip, position);
            this.basinListD.add(surfacePanel);
        }
    }

    private boolean selectLossTab(ProjectListTreeNode treeNode) {
        boolean bl;
        // The tree node's parent is passed to showSubbasin. A tab is selected only when that call
        // returns true, and that same result is returned.
        bl = this.showSubbasin((ProjectListTreeNode) treeNode.getParent());
        if (bl) {
            TreeNodeData data2 = (TreeNodeData) treeNode.getUserObject();
            NodeType type = data2.getType();
            if (type.equals(NodeType.LOSS_RATE)) {
                int tab = tabbedPane.indexOfTab(lossTabTitle);
                if (tab > -1) {
                    tabbedPane.setSelectedIndex(tab);
                }
                // A kinematic wave subbasin titles its first loss tab with " 1", so the plain
                // lookup above finds nothing and this one picks the tab. Only one of the two
                // spellings ever exists.
                tab = tabbedPane.indexOfTab(lossTabTitle + " 1");
                if (tab > -1) {
                    tabbedPane.setSelectedIndex(tab);
                }
            } else if (type.equals(NodeType.LOSS_RATE_2)) {
                int tab = tabbedPane.indexOfTab(lossTabTitle + " 2");
                if (tab > -1) {
                    tabbedPane.setSelectedIndex(tab);
                }
            }
        }
        return bl;
    }

    private void addLossTabs(Subbasin subbasin, BasinModel2 basinModel, int tabIndex) {
        String title2;
        String title;
        LossMethod lossMethod = subbasin.getLossMethod();
        BasePanel lossPanel;
        switch (lossMethod) {
            case SCS_LOSS: {
                lossPanel = new ScsLossPanel(subbasin, 1, basinModel);
                title = Messages.getText("LSC_Name");
                break;
            }
            case INITIAL_CONSTANT: {
                lossPanel = new BasinElementPanel2(subbasin, 1, basinModel);
                title = Messages.getText("LIC_Name");
                break;
            }
            case DEFICIT_CONSTANT: {
                lossPanel = new DeficitConstantPanel(subbasin, 1, basinModel);
                title = Messages.getText("LDC_Name");
                break;
            }
            case GREEN_AMPT: {
                lossPanel = new LossRateView(subbasin, basinModel, 1);
                title = Messages.getText("LAM_Name");
                break;
            }
            case GRIDDED_SCS_LOSS: {
                lossPanel = new LossRateView(subbasin, basinModel, 1);
                title = Messages.getText("LGS_Name");
                break;
            }
            case GRIDDED_SOIL_MOISTURE_ACCOUNT: {
                lossPanel = new LossRateView(subbasin, basinModel, 1);
                title = Messages.getText("LGM_Name");
                break;
            }
            case GRIDDED_GREEN_AMPT: {
                lossPanel = new LossRateView(subbasin, basinModel, 1);
                title = Messages.getText("LAA_Name");
                break;
            }
            case GRIDDED_DEFICIT_CONSTANT: {
                lossPanel = new LossRateView(subbasin, basinModel, 1);
                title = Messages.getText("LGD_Name");
                break;
            }
            case EXPONENTIAL: {
                lossPanel = new ExponentialLossPanel(subbasin, 1, basinModel);
                title = Messages.getText("LEX_Name");
                break;
            }
            case LINEAR_DEFICIT_CONSTANT: {
                lossPanel = new LossRateView(subbasin, basinModel, 1);
                title = Messages.getText("LLinearDC_Name");
                break;
            }
            case SMITH_PARLANGE: {
                lossPanel = new TemperatureGagePanel(subbasin, 1, basinModel);
                title = Messages.getText("SPG_Name");
                break;
            }
            case LAYERED_GREEN_AMPT: {
                lossPanel = new BasinPanel5(subbasin, 1, basinModel);
                title = Messages.getText("LGR_Name");
                break;
            }
            case SOIL_MOISTURE_ACCOUNT: {
                lossPanel = new SoilMoisturePanel(subbasin, 1, basinModel);
                title = Messages.getText("LSM_Name");
                break;
            }
            default: {
                return;
            }
        }

        // The panel is kept before its tab is added. Methods that fall to the default above add
        // neither a panel nor a tab.
        this.basinListE.add(lossPanel);
        TransformMethod transformMethod = subbasin.getTransformMethod();
        String tabTitle = lossTabTitle;
        // On kinematic wave subbasins the loss tab is numbered to pair with the plane 2 loss tab
        // added below. selectLossTab looks up both spellings.
        if (transformMethod.equals(TransformMethod.KINEMATIC_WAVE)) {
            tabTitle += " 1";
        }

        JScrollPane scrollPane = new JScrollPane(lossPanel);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        if (tabIndex > 0) {
            tabbedPane.insertTab(tabTitle, null, scrollPane, title, tabIndex);
        } else {
            tabbedPane.addTab(tabTitle, null, scrollPane, title);
        }
        if (transformMethod.equals(TransformMethod.KINEMATIC_WAVE)) {
            switch (lossMethod) {
                case SCS_LOSS: {
                    lossPanel = new ScsLossPanel(subbasin, 2, basinModel);
                    break;
                }
                case INITIAL_CONSTANT: {
                    lossPanel = new BasinElementPanel2(subbasin, 2, basinModel);
                    break;
                }
                case DEFICIT_CONSTANT: {
                    lossPanel = new DeficitConstantPanel(subbasin, 2, basinModel);
                    break;
                }
                case GREEN_AMPT: {
                    lossPanel = new LossRateView(subbasin, basinModel, 2);
                    break;
                }
                case EXPONENTIAL: {
                    lossPanel = new ExponentialLossPanel(subbasin, 2, basinModel);
                    break;
                }
                case LINEAR_DEFICIT_CONSTANT: {
                    lossPanel = new LossRateView(subbasin, basinModel, 2);
                    break;
                }
                case SMITH_PARLANGE: {
                    lossPanel = new TemperatureGagePanel(subbasin, 2, basinModel);
                    break;
                }
                case LAYERED_GREEN_AMPT: {
                    lossPanel = new BasinPanel5(subbasin, 2, basinModel);
                    break;
                }
                case SOIL_MOISTURE_ACCOUNT: {
                    lossPanel = new SoilMoisturePanel(subbasin, 2, basinModel);
                    break;
                }
                // Only these methods have a plane 2 panel. A gridded loss method on a kinematic
                // wave subbasin returns here, so it gets the " 1" tab with no " 2" tab beside it,
                // and only one panel is added to basinListE.
                default: {
                    return;
                }
            }
            // The tooltip reuses the method name from the first switch. Inserting at tabIndex + 1
            // keeps " 2" directly after " 1"; with tabIndex 2 they land at 2 and 3.
            title2 = lossTabTitle + " 2";
            scrollPane = new JScrollPane(lossPanel);
            scrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (tabIndex > 0) {
                tabbedPane.insertTab(title2, null, scrollPane, title, tabIndex + 1);
            } else {
                tabbedPane.addTab(title2, null, scrollPane, title);
            }
            this.basinListE.add(lossPanel);
        }
    }

    private boolean selectChannelTab(ProjectListTreeNode treeNode) {
        boolean bl;
        // Same pattern as selectLossTab: nothing is selected unless showSubbasin returns true for
        // the parent node.
        bl = this.showSubbasin((ProjectListTreeNode) treeNode.getParent());
        if (bl) {
            TreeNodeData data2 = (TreeNodeData) treeNode.getUserObject();
            NodeType type = data2.getType();
            switch (type) {
                case KW_CHANNEL: {
                    // indexOfTab results are passed on unchecked in these cases. A missing title
                    // yields -1, which JTabbedPane takes as clearing the selection.
                    tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(channelNameKey));
                    break;
                }
                case KW_COLLECTOR: {
                    tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(tkwCollectNameKey));
                    break;
                }
                case KW_SUB_COLLECTOR: {
                    tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(subcollectName));
                    break;
                }
                case KW_PLANE_1: {
                    tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(planeNameLabel + " 1"));
                    break;
                }
                case KW_PLANE_2: {
                    tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(planeNameLabel + " 2"));
                    break;
                }
                default: {
                    // Kinematic wave subbasins have no tab titled tranTabTitle, so the channel tab
                    // stands in for them.
                    if (tabbedPane.indexOfTab(tranTabTitle) != -1) {
                        tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(tranTabTitle));
                        break;
                    } else {
                        tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(channelNameKey));
                    }
                }
            }
        }
        return bl;
    }

    private void addTranTabs(Subbasin subbasin, BasinModel2 basinModel, int tabIndex) {
        JScrollPane scrollPane;
        // boolList and tabTitles are parallel: entry i of tabTitles titles the panel at entry i of
        // boolList. Every case must add to both in the same order.
        List<BasePanel> boolList = new ArrayList<>();
        List<String> tabTitles = new ArrayList<>();
        TransformMethod tranValue = subbasin.getTransformMethod();
        String title = null;
        switch (tranValue) {
            case CLARK: {
                boolList.add(new TransformPanel(subbasin, basinModel));
                tabTitles.add(tranTabTitle);
                title = Messages.getText("TCL_Name");
                break;
            }
            case MOD_CLARK: {
                boolList.add(new TransformPanel(subbasin, basinModel));
                tabTitles.add(tranTabTitle);
                title = Messages.getText("TMO_Name");
                break;
            }
            case SCS_TRANSFORM: {
                boolList.add(new TscPanel(subbasin, basinModel));
                tabTitles.add(tranTabTitle);
                title = Messages.getText("TSC_Name");
                break;
            }
            case S_GRAPH_TRANSFORM: {
                boolList.add(new SGraphPanel(subbasin, basinModel));
                tabTitles.add(tranTabTitle);
                title = Messages.getText("TSG_Name");
                break;
            }
            case SNYDER: {
                boolList.add(new SnyderPanel(subbasin, basinModel));
                tabTitles.add(tranTabTitle);
                title = Messages.getText("TSN_Name");
                break;
            }
            case TABULAR_TRANSFORM: {
                boolList.add(new TabularTransformPanel(subbasin, basinModel));
                tabTitles.add(tranTabTitle);
                title = Messages.getText("TUH_Name");
                break;
            }
            case KINEMATIC_WAVE: {
                boolList.add(new KinematicChannelPanel(subbasin, 3, basinModel));
                boolList.add(new BasinEditorBase2(subbasin, 2, basinModel));
                boolList.add(new BasinEditorBase2(subbasin, 1, basinModel));
                boolList.add(new KinematicPlanePanel(subbasin, 1, basinModel));
                boolList.add(new KinematicPlanePanel(subbasin, 2, basinModel));
                tabTitles.add(channelNameKey);
                tabTitles.add(tkwCollectNameKey);
                tabTitles.add(subcollectName);
                tabTitles.add(planeNameLabel + " 1");
                tabTitles.add(planeNameLabel + " 2");
                title = Messages.getText("TKW_Channel_Name");
                break;
            }
            case TWO_D_DIFFUSION_WAVE: {
                boolList.add(new DiffusionWavePanel(subbasin, basinModel));
                tabTitles.add(tranTabTitle);
                title = Messages.getText("TDW_Name");
                break;
            }
            // Transform methods not listed above add no tab and nothing to ensembleItems.
            default: {
                return;
            }
        }
        this.ensembleItems.addAll(boolList);
        for (int i = 0; i < boolList.size(); ++i) {
            scrollPane = new JScrollPane((Component) boolList.get(i));
            scrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (tabIndex > 0) {
                // Tabs go in at tabIndex, tabIndex + 1 and so on, keeping list order. With
                // tabIndex 3, a kinematic wave subbasin gets the channel tab at 3 through the
                // plane 2 tab at 7, all sharing one tooltip.
                tabbedPane.insertTab(tabTitles.get(i), null, scrollPane, title, tabIndex + i);
                continue;
            }
            tabbedPane.addTab(tabTitles.get(i), null, scrollPane, title);
        }
    }

    /**
     * The baseflow tab has one fixed title, so a plain title lookup is enough here.
     */
    private boolean selectBaseTab(ProjectListTreeNode treeNode) {
        boolean bl;
        bl = this.showSubbasin((ProjectListTreeNode) treeNode.getParent());
        if (bl) {
            int tab = tabbedPane.indexOfTab(baseTabTitle);
            if (tab > -1) {
                tabbedPane.setSelectedIndex(tab);
            }
        }
        return bl;
    }

    private void addBaseTabs(Subbasin subbasin, BasinModel2 basinModel, int tabIndex) {
        JScrollPane scrollPane;
        BasinEditorBase recessionPanel = null;

        BaseflowMethod baseValue = subbasin.getBaseflowMethod();
        String title = null;
        switch (baseValue) {
            case RECESSION: {
                recessionPanel = new RecessionPanel(subbasin, basinModel);
                title = Messages.getText("BRE_Name");
                break;
            }
            case BOUNDED_RECESSION: {
                recessionPanel = new BasinPanel(subbasin, basinModel);
                title = Messages.getText("BBO_Name");
                break;
            }
            case NL_BOUSSINESQ: {
                recessionPanel = new BoussinesqPanel(subbasin, basinModel);
                title = Messages.getText("BLB_Name");
                break;
            }
            // Both linear reservoir variants are edited with the same panel and share one tooltip.
            case LINEAR_RESERVOIR:
            case MESH_LINEAR_RESERVOIR_INTERFLOW: {
                recessionPanel = new LinearReservoirPanel(subbasin, basinModel);
                title = Messages.getText("BLR_Name");
                break;
            }
            case MONTHLY_CONSTANT: {
                recessionPanel = new BasinPanel6(subbasin, basinModel);
                title = Messages.getText("BCM_Name");
                break;
            }
            // Baseflow methods not listed above add no tab and nothing to basePanels.
            default: {
                return;
            }
        }
        this.basePanels.add(recessionPanel);
        scrollPane = new JScrollPane(recessionPanel);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        if (tabIndex > 0) {
            tabbedPane.insertTab(baseTabTitle, null, scrollPane, title, tabIndex);
        } else {
            tabbedPane.addTab(baseTabTitle, null, scrollPane, title);
        }
    }

    private boolean selectErosionTab(ProjectListTreeNode treeNode) {
        boolean bl;
        bl = this.showSubbasin((ProjectListTreeNode) treeNode.getParent());
        if (bl) {
            // The erosion tab is found by component rather than by title. erosionScroll is the
            // pane from the last addErosionTab call that added a tab.
            int tab = tabbedPane.indexOfComponent(erosionScroll);
            if (tab > -1) {
                tabbedPane.setSelectedIndex(tab);
            }
        }
        return bl;
    }

    final void addErosionTab(Subbasin subbasin, BasinModel2 basinModel, int tabIndex) {
        // Nothing is added unless erosion is enabled on the basin model. An erosion method not
        // listed below adds no tab and leaves erosionPanel and erosionScroll as they were.
        if (!basinModel.isErosionEnabled()) {
            return;
        }
        ErosionMethodType value = subbasin.getErosionMethod();
        // Each branch replaces erosionPanel and erosionScroll, and the tooltip carries the method
        // name under the shared erosion tab title.
        if (value.equals(ErosionMethodType.BUILD_UP_WASH_OFF)) {
            this.erosionPanel = new BuildupWashoffPanel(subbasin, basinModel);
            this.erosionScroll = new JScrollPane(this.erosionPanel);
            this.erosionScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (tabIndex > 0) {
                tabbedPane.insertTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, this.erosionScroll, Messages.getText("EBW_Name"), tabIndex);
            } else {
                tabbedPane.addTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, this.erosionScroll, Messages.getText("EBW_Name"));
            }
        } else if (value.equals(ErosionMethodType.LA_DEBRIS_FLOW)) {
            this.erosionPanel = new FireLossPanel(subbasin, basinModel);
            this.erosionScroll = new JScrollPane(this.erosionPanel);
            this.erosionScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (tabIndex > 0) {
                tabbedPane.insertTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, this.erosionScroll, Messages.getText("ELA_Name"), tabIndex);
            } else {
                tabbedPane.addTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, this.erosionScroll, Messages.getText("ELA_Name"));
            }
        } else if (value.equals(ErosionMethodType.LA_DEBRIS_FLOW_2T5)) {
            this.erosionPanel = new BasinLossPanel(subbasin, basinModel);
            this.erosionScroll = new JScrollPane(this.erosionPanel);
            this.erosionScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (tabIndex > 0) {
                tabbedPane.insertTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, this.erosionScroll, Messages.getText("ELA2T5_Name"), tabIndex);
            } else {
                tabbedPane.addTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, this.erosionScroll, Messages.getText("ELA2T5_Name"));
            }
        } else if (value.equals(ErosionMethodType.MSDPM)) {
            this.erosionPanel = new FireParamsPanel(subbasin, basinModel);
            this.erosionScroll = new JScrollPane(this.erosionPanel);
            this.erosionScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (tabIndex > 0) {
                tabbedPane.insertTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, this.erosionScroll, Messages.getText("EMSDPM_Name"), tabIndex);
            } else {
                tabbedPane.addTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, this.erosionScroll, Messages.getText("EMSDPM_Name"));
            }
        } else if (value.equals(ErosionMethodType.USGS_LONG_TERM)) {
            this.erosionPanel = new UsgsLongTermPanel(subbasin, basinModel);
            this.erosionScroll = new JScrollPane(this.erosionPanel);
            this.erosionScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (tabIndex > 0) {
                tabbedPane.insertTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, this.erosionScroll, Messages.getText("EUSGS_LT_Name"), tabIndex);
            } else {
                tabbedPane.addTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, this.erosionScroll, Messages.getText("EUSGS_LT_Name"));
            }
        } else if (value.equals(ErosionMethodType.USGS_EMERGENCY_ASSESSMENT)) {
            this.erosionPanel = new GradeCurvePanel(subbasin, basinModel);
            this.erosionScroll = new JScrollPane(this.erosionPanel);
            this.erosionScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (tabIndex > 0) {
                tabbedPane.insertTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, this.erosionScroll, Messages.getText("EUSGS_EA_Name"), tabIndex);
            } else {
                tabbedPane.addTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, this.erosionScroll, Messages.getText("EUSGS_EA_Name"));
            }
        } else if (value.equals(ErosionMethodType.MUSLE)) {
            this.erosionPanel = new ErosionInputPanel(subbasin, basinModel);
            this.erosionScroll = new JScrollPane(this.erosionPanel);
            this.erosionScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (tabIndex > 0) {
                tabbedPane.insertTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, this.erosionScroll, Messages.getText("EMU_Name"), tabIndex);
            } else {
                tabbedPane.addTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, this.erosionScroll, Messages.getText("EMU_Name"));
            }
        } else if (value.equals(ErosionMethodType.TWO_D_ST)) {
            this.erosionPanel = new ErosionPanel(subbasin, basinModel);
            this.erosionScroll = new JScrollPane(this.erosionPanel);
            this.erosionScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            if (tabIndex > 0) {
                tabbedPane.insertTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, this.erosionScroll, Messages.getText("ETST_Name"), tabIndex);
            } else {
                tabbedPane.addTab(Messages.getText("ElementSubbasin_Erosion_Tab"), null, this.erosionScroll, Messages.getText("ETST_Name"));
            }
        }
    }

    private void showRunResult(ComputeType computeType, String title, String part, String element, String series, SeriesType type) {
        // One results tab is reused. A new panel is made only when ensembleTable is not among the
        // tabs, either because none was made yet or because its tab was removed. A new one is
        // appended after all other tabs.
        if (tabbedPane.indexOfComponent(ensembleTable) == -1) {
            ensembleTable = new ResultsPlotPanel();
            DataDisplayInfo calcPointInfo = new DataDisplayInfo(computeType, title, part, element, series, type);
            ensembleTable.setDisplayInfo(calcPointInfo);
            tabbedPane.add(Messages.getText("RunResult_Tab"), ensembleTable);
        } else {
            DataDisplayInfo calcPointInfo = new DataDisplayInfo(computeType, title, part, element, series, type);
            ensembleTable.setDisplayInfo(calcPointInfo);
        }
        // The display is updated and the tab selected on both paths, whether the panel is new or
        // reused.
        ensembleTable.updateDisplay();
        int tab = tabbedPane.indexOfComponent(ensembleTable);
        tabbedPane.setSelectedIndex(tab);
    }

    private void showRunResult(ComputeType computeType, String title, String part, String element, String coll, String dState, SeriesType type) {
        if (tabbedPane.indexOfComponent(ensembleTable) == -1) {
            ensembleTable = new ResultsPlotPanel();
            DataDisplayInfo calcPointInfo = new DataDisplayInfo(computeType, title, part, element, coll, type);
            // This overload differs from the one above only in setting the data state. coll is
            // passed in the position where the other overload passes the series.
            calcPointInfo.setDataState(dState);
            ensembleTable.setDisplayInfo(calcPointInfo);
            tabbedPane.add(Messages.getText("RunResult_Tab"), ensembleTable);
        } else {
            DataDisplayInfo calcPointInfo = new DataDisplayInfo(computeType, title, part, element, coll, type);
            calcPointInfo.setDataState(dState);
            ensembleTable.setDisplayInfo(calcPointInfo);
        }
        ensembleTable.updateDisplay();
        int tab = tabbedPane.indexOfComponent(ensembleTable);
        tabbedPane.setSelectedIndex(tab);
    }

    void refreshTabs() {
        int tabCount = tabbedPane.getTabCount();
        for (int i = 0; i < tabCount; ++i) {
            BasePanel ePanel = null;
            Object component = tabbedPane.getComponentAt(i);
            if (component instanceof JScrollPane) {
                // A scroll pane tab is expected to hold a BasePanel as its view. The cast is
                // unchecked, so any other view throws ClassCastException, which is not caught
                // here.
                Component comp = ((JScrollPane) tabbedPane.getComponentAt(i)).getViewport().getComponent(0);
                ePanel = (BasePanel) comp;
            } else if (component instanceof BasePanel) {
                ePanel = (BasePanel) component;
            }
            // Tabs without an editor panel are skipped
            try {
                ePanel.refresh();
            } catch (NullPointerException nullPointerException) {
            }
        }
    }

}
