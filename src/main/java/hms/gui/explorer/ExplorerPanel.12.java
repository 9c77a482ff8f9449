package hms.gui.explorer;

import hms.IconStore;
import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.gui.basin.BasePanel;
import hms.gui.basin.BasinPanel2;
import hms.gui.basin.CanopyPanel;
import hms.gui.basin.ComputeStatesPanel;
import hms.gui.basin.EnsembleAnalysisPanel;
import hms.gui.basin.EnsembleEntriesPanel;
import hms.gui.basin.FileDiscretizationPanel;
import hms.gui.basin.ForecastAltPanel;
import hms.gui.basin.FrequencyAnalysisPanel;
import hms.gui.basin.FrequencyOrdinatePanel;
import hms.gui.basin.GageTimeWindowPanel;
import hms.gui.basin.OptimizationObjectivePanel;
import hms.gui.basin.OptimizationParameterPanel;
import hms.gui.basin.OptimizationTrialPanel;
import hms.gui.basin.OptimizationTrialPanel2;
import hms.gui.basin.RunPanel;
import hms.gui.basin.RunPanel2;
import hms.gui.basin.StructuredDiscretizationPanel;
import hms.gui.basin.TreeView;
import hms.gui.basin.UncertaintyAnalysisPanel;
import hms.gui.basin.UncertaintyParmPanel;
import hms.gui.basin.UnstructuredDiscretizationPanel;
import hms.gui.canopy.CanopyComponentPanel;
import hms.gui.energybudget.BandedSnowPanel;
import hms.gui.energybudget.ProcessPanel;
import hms.model.Project;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.Subbasin;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.discretization.DiscretizationType;
import hms.model.basin.snow.ElementState;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.optimization.TrialProject;
import hms.model.project.Control;
import hms.model.project.RunProject;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionListener;

/*
Selection of a Project item loads the appropriate properties panel
into the right window of the Explorer.
 */
public class ExplorerPanel extends JSplitPane implements
        ActionListener,
        MouseListener,
        ChangeListener,
        TreeSelectionListener {

    /**
     * Tab titles are resolved once at class load. They are used both to add tabs and to find them
     * with indexOfTab, so adding and selecting must use these same constants.
     */
    private static final String discretizationTabTitle = Messages.getText("ElementSubbasin_Discretization_Tab");
    private static final String snowTabKey = Messages.getText("ElementSubbasin_Snow_Tab");    
    private static final String canopyTabTitle = Messages.getText("ElementSubbasin_Canopy_Tab");
    private static final String surfaceTabTitle = Messages.getText("ElementSubbasin_Surface_Tab");
    private static final String tranTabTitle = Messages.getText("ElementSubbasin_Tran_Tab");
    private static final String tkwCollectNameKey = Messages.getText("TKW_Collect_Name");    
    
    /** Project that this panel contains **/
    Project project;

    protected ProjectTree projectTree;

    private final TreePopupMenus popupMenus = new TreePopupMenus(this);

    ProjectEventListener basinPanelBase;

    ExplorerElementListener elementHandler;

    ProjectItemListener basinPanelMet;

    GageEventListener basinPanelReach;

    ExplorerRecordListener recordEditor;

    ComputeRecordListener basinPanel;

    BaseRouter baseRouter;
    
    private Vector<FrequencyListener> frequencyListeners;

    private Vector<ExplorerUpdateListener> updateListeners;

    private Vector<GageSeriesListener> bandedTabs;

    ComputeSpecificationListener basinNodeHandler;

    private TreeView treeView;

    final JTabbedPane tabbedPane;

    private JScrollPane gridScrollPane;

    private JScrollPane canopyScroll;

    /**
     * Panels built for the current subbasin: A holds discretization panels, B canopy panels, and C
     * snow and banded snow panels.
     */
    private final List<BasePanel> basinListA = new ArrayList<>();

    private final List<BasePanel> basinListB = new ArrayList<>();

    private final List<BasePanel> basinListC = new ArrayList<>();

    hms.gui.basin.ProcessType basinTab;

    JScrollPane basinTabScroll;

    private GageTimeWindowPanel controlView2;

    private RunPanel elementInfoTab;

    private JScrollPane elementInfoScroll;

    private RunPanel2 elementStatsTab;

    private JScrollPane elementStatsScroll;

    private ComputeStatesPanel analysisPanel;

    private JScrollPane analysisScroll;

    private OptimizationTrialPanel optimizationView;

    private JScrollPane canopyMainScroll;

    private OptimizationTrialPanel2 canopySubTab;

    private JScrollPane canopySubScroll;

    private OptimizationObjectivePanel canopyExtraTab;

    private JScrollPane canopyExtraScroll;

    private OptimizationParameterPanel gridDataEditor;

    private JScrollPane gridDataScrollPane;

    private ForecastAltPanel forecastView;

    private JScrollPane forecastScrollPane1;

    private ComputeStatesPanel ensembleEditor;

    private JScrollPane ensembleScrollPane;

    private hms.gui.basin.DepthAreaPanel depthAreaView;

    private JScrollPane depthAreaScrollPane;

    private hms.gui.basin.DepthPointsPanel depthPointsView;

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

    /**
     * Loads a control definition window if a control item is selected in the Explorer.
     *
     * @param node Node that is selected.
     * @return <code>true</code> if a control item is selected; <code>false</code> otherwise.
     */
    private boolean openControlTab(final ProjectListTreeNode node) {
    	
    	final String name = ((NodeData) node.getUserObject()).getElement().getName();
    	// saveControl runs before the lookup and before the early return, so it runs even when the
    	// selected name does not resolve to a matching control.
    	project.saveControl();
    	final  Control model = project.openControl(name);
        // The opened control must carry the selected name under the collator's comparison. On null
        // or a mismatch, false is returned before any tab is closed or added.
        if (model == null || !DataUtil.getCollator().equals(model.name(),name)) {
           
            return false;
        }
        // indexOfComponent gives -1 when this field is null or holds a pane no longer in the
        // tabbed pane. In that case, such as the first control selection or one after another kind
        // of item, closeProject2 runs. When a control tab is showing, only that tab is closed
        // before rebuilding.
        if (tabbedPane.indexOfComponent(basinTabScroll) == -1) {
            closeProject2();
        } else {
            closeBasinTab("");
        }

        basinTab = new hms.gui.basin.ProcessType(model);
        basinTabScroll = new JScrollPane(basinTab);
        basinTabScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("Control_NN"), IconStore.getIcon("EX_ControlSpecifications"), basinTabScroll, null);
        // Selection goes by component rather than by a fixed index, since addTab appends after any
        // tabs still present.
        int indexOfComponent = tabbedPane.indexOfComponent(basinTabScroll);
        tabbedPane.setSelectedIndex(indexOfComponent);
        return true;
    }

    /**
     * Loads a run definition window if a run item is selected in the Explorer.
     *
     * @param analysisNode the run that is selected.
     * @return <code>true</code> the run item was selected; <code>false</code> otherwise.
     */
    private boolean openRunTabs(AnalysisTreeNode analysisNode, String runName) {

        // Same test as for controls: when the run info pane is present, removeElementTabs clears
        // the run tabs; otherwise closeProject2 runs.
        if (tabbedPane.indexOfComponent(elementInfoScroll) == -1) {
            closeProject2();
        } else {
            removeElementTabs();
        }

        RunProject run = project.getRunManager().findRun(runName);
        // The run is registered with DataStore under this class before any of the three run panels
        // is built from it.
        DataStore.registerElement(run, ExplorerPanel.class);
        elementInfoTab = new RunPanel(run, project);
        elementInfoScroll = new JScrollPane(elementInfoTab);
        elementInfoScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("Run_NN"), IconStore.getIcon("EX_Run"), elementInfoScroll, null);

        elementStatsTab = new RunPanel2(run, project);
        elementStatsScroll = new JScrollPane(elementStatsTab);
        elementStatsScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("Run_Ratio_TabName"), null, elementStatsScroll, null);

        this.analysisPanel = new ComputeStatesPanel(project, run);
        this.analysisScroll = new JScrollPane(this.analysisPanel);
        this.analysisScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("Run_States_TabName"), null, this.analysisScroll, null);

        // Of the three run tabs, the first (run info) is the one selected.
        int indexOfComponent = tabbedPane.indexOfComponent(elementInfoScroll);
        tabbedPane.setSelectedIndex(indexOfComponent);
        return true;
    }

    /**
     * Loads a forecast definition window if a forecast item is selected in the Explorer.
     *
     * @param analysisNode the analysisNode that is selected.
     * @return <code>true</code> the forecast item was selected; <code>false</code> otherwise.
     */
    private boolean openForecastTabs(AnalysisTreeNode analysisNode, String forecastName) {

        // The forecast main pane decides between removeSurfaceTabs and closeProject2, as with the
        // other item kinds.
        if (tabbedPane.indexOfComponent(forecastScrollPane1) == -1) {
            closeProject2();
        } else {
            removeSurfaceTabs();
        }

        hms.model.blend.Forecast forecast = project.getForecastManager().findAlternative(forecastName);
        DataStore.registerElement(forecast, ExplorerPanel.class);
        DataStore.setBasinName("", ExplorerPanel.class);

        forecastView = new ForecastAltPanel(forecast, project);
        forecastScrollPane1 = new JScrollPane(forecastView);
        forecastScrollPane1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("ForecastAlt_NN"), IconStore.getIcon("EX_ForecastAlternative"), forecastScrollPane1, null);

        this.ensembleEditor = new ComputeStatesPanel(project, forecast);
        this.ensembleScrollPane = new JScrollPane(this.ensembleEditor);
        this.ensembleScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("ForecastAlt_States"), null, this.ensembleScrollPane, null);

        return true;
    }

    /**
     * Loads a depth-area analysis definition window if a depth-area item is selected in the Explorer.
     *
     * @param analysisNode the analysisNode that is selected.
     * @return <code>true</code> the depth-area item was selected; <code>false</code> otherwise.
     */
    private boolean openDepthAreaTabs(AnalysisTreeNode analysisNode, String daName) {

        // The depth-area main pane decides between removeSnowTabs and closeProject2.
        if (tabbedPane.indexOfComponent(depthAreaScrollPane) == -1) {
            closeProject2();
        } else {
            removeSnowTabs();
        }

        // The second argument to findAnalysis is passed as true only for depth-area lookups.
        DepthAreaAnalysis depthAreaAnalysis = project.getDepthAreaAnalysisManager().findAnalysis(daName, true);
        DataStore.registerElement(depthAreaAnalysis, ExplorerPanel.class);

        this.depthAreaView = new hms.gui.basin.DepthAreaPanel(depthAreaAnalysis, project);
        depthAreaScrollPane = new JScrollPane(this.depthAreaView);
        depthAreaScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("DepthArea_NN"), IconStore.getIcon("EX_Analysis"), depthAreaScrollPane, null);

        this.depthPointsView = new hms.gui.basin.DepthPointsPanel(depthAreaAnalysis, project);
        depthPointsScrollPane = new JScrollPane(this.depthPointsView);
        depthPointsScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("DepthPoints_Tab"), null, depthPointsScrollPane, null);

        int indexOfComponent = tabbedPane.indexOfComponent(depthAreaScrollPane);
        tabbedPane.setSelectedIndex(indexOfComponent);
        return true;
    }

    /**
     * Loads a monte carlo analysis definition window if an monte carlo analysis item
     * is selected in the Explorer.
     *
     * @param analysisNode the analysisNode that is selected.
     * @return <code>true</code> the monte carlo analysis item was selected; <code>false</code> otherwise.
     */
    private boolean openMonteCarloTabs(AnalysisTreeNode analysisNode, String monteCarloName) {

        // The Monte Carlo pane decides between removeTranTabs and closeProject2.
        if (tabbedPane.indexOfComponent(forecastScrollPane) == -1) {
            closeProject2();
        } else {
            removeTranTabs();
        }

        MonteCarloAnalysis monteCarloAnalysis = project.getMonteCarloManager().findAnalysis(monteCarloName);
        DataStore.registerElement(monteCarloAnalysis, ExplorerPanel.class);

        // Parameter child nodes are added to the tree before the analysis panel is built.
        addUncertaintyParameterNodes(analysisNode);

        this.forecastEditor = new UncertaintyAnalysisPanel(monteCarloAnalysis, project);
        forecastScrollPane = new JScrollPane(this.forecastEditor);
        forecastScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("UncertaintyAnalysis_NN"), IconStore.getIcon("EX_UncertaintyAnalysis"), forecastScrollPane, null);

        return true;
    }

    /**
     * Loads a Monte Carlo analysis uncertainty parameter definition window
     * if an uncertainty parameter item of an analysis is selected in the Explorer.
     *
     * @param analysisNode that is an uncertainty parameter of an analysis item that is
     * 						selected.
     * @return <code>true</code> the uncertainty parameter item was selected;
     *				<code>false</code> otherwise.
     */
    private boolean selectUncertaintyParamNode(AnalysisTreeNode analysisNode) {

        AnalysisTreeNode parentNode = (AnalysisTreeNode) analysisNode.getParent();
        String monteCarloName = ((NodeData) parentNode.getUserObject()).getElement().getName();
        // The parent analysis tabs are rebuilt first so the parameter tab is appended after them.
        // This also calls addUncertaintyParameterNodes on the parent each time a parameter node is
        // selected.
        openMonteCarloTabs(parentNode, monteCarloName);

        MonteCarloAnalysis uncertaintyAnalysis = null;
        uncertaintyAnalysis = project.getMonteCarloManager().findAnalysis(monteCarloName);

        // A missing analysis returns false after the parent tabs have already been rebuilt.
        if (uncertaintyAnalysis == null) {
            return false;
        }

        String paramName = ((NodeData) analysisNode.getUserObject()).getElement().getName();
        // The node name is read as the uncertainty-parameter label, one space, then a number. The
        // substring skips the label length plus one for that space. With a 9-character label and a
        // name of that label plus " 3", parsing starts at offset 10 and yields 3. A shorter name
        // makes substring throw, and a non-numeric tail makes parseInt throw.
        int paramIndex = Integer.parseInt(paramName.substring(Messages.getText("PE2_UncertaintyParam").length() + 1, paramName.length()));
        // The panel takes a zero-based position, so the one-based number from the name is reduced
        // by one; a node numbered 3 opens entry 2.
        this.depthAreaEditor = new UncertaintyParmPanel(uncertaintyAnalysis, paramIndex - 1);
        depthAreaScrollPane2 = new JScrollPane(this.depthAreaEditor);
        depthAreaScrollPane2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // The title is rebuilt from the label and the parsed number, not copied from the node
        // name. A suffix of "07" parses to 7 and gives a title ending in "7".
        String paramTitle = Messages.getText("PE2_UncertaintyParam").concat(" " + Integer.toString(paramIndex));
        tabbedPane.addTab(paramTitle, null, depthAreaScrollPane2, null);

        int indexOfComponent = tabbedPane.indexOfComponent(depthAreaScrollPane2);
        tabbedPane.setSelectedIndex(indexOfComponent);
        return true;
    }

    /**
     * Loads a frequency analysis definition window if a frequency analysis item
     * is selected in the Explorer.
     *
     * @param analysisNode the analysisNode that is selected.
     * @return <code>true</code> the frequency analysis item was selected; <code>false</code> otherwise.
     */
    private boolean openFrequencyTabs(AnalysisTreeNode analysisNode, String frequencyName) {

        // The frequency pane decides between removeTranStatsTabs and closeProject2.
        if (tabbedPane.indexOfComponent(frequencyScrollPane) == -1) {
            closeProject2();
        } else {
            removeTranStatsTabs();
        }

        FrequencyAnalysis frequencyAnalysis = project.getFrequencyAnalysisManager().findAnalysis(frequencyName);
        DataStore.registerElement(frequencyAnalysis, ExplorerPanel.class);

        // Ordinate child nodes are added to the tree before the frequency panel is built.
        addFrequencyOrdinateNodes(analysisNode);

        this.frequencyView = new FrequencyAnalysisPanel(frequencyAnalysis, project);
        frequencyScrollPane = new JScrollPane(this.frequencyView);
        frequencyScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("FrequencyAnalysis_NN"), IconStore.getIcon("EX_FrequencyAnalysis"), frequencyScrollPane, null);

        return true;
    }

    /**
     * Loads a frequency analysis  parameter definition window
     * if an frequency ordinate parameter item of an analysis is selected in the Explorer.
     *
     * @param analysisNode that is a frequency ordinate parameter of an analysis item that is
     * 						selected.
     * @return <code>true</code> the frequency ordinate parameter item was selected;
     *				<code>false</code> otherwise.
     */
    private boolean selectFrequencyParamNode(AnalysisTreeNode analysisNode) {

        AnalysisTreeNode parentNode = (AnalysisTreeNode) analysisNode.getParent();
        String frequencyName = ((NodeData) parentNode.getUserObject()).getElement().getName();
        // Same order as for uncertainty parameters: the parent frequency tabs come first, then the
        // ordinate tab is appended after them.
        openFrequencyTabs(parentNode, frequencyName);

        FrequencyAnalysis frequencyAnalysis = null;
        frequencyAnalysis = project.getFrequencyAnalysisManager().findAnalysis(frequencyName);

        if (frequencyAnalysis == null) {
            return false;
        }

        String paramName = ((NodeData) analysisNode.getUserObject()).getElement().getName();
        // The node name serves both as the ordinate key given to the panel and as the tab title.
        frequencyParamView = new FrequencyOrdinatePanel(project, frequencyAnalysis, paramName);
        frequencyParamScrollPane = new JScrollPane(this.frequencyParamView);
        frequencyParamScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(paramName, null, frequencyParamScrollPane, null);

        int indexOfComponent = tabbedPane.indexOfComponent(frequencyParamScrollPane);
        tabbedPane.setSelectedIndex(indexOfComponent);
        return true;
    }

    /**
     * Loads a ensemble analysis definition window if a ensemble analysis item
     * is selected in the Explorer.
     *
     * @param analysisNode the analysisNode that is selected.
     * @return <code>true</code> the ensemble analysis item was selected; <code>false</code> otherwise.
     */
    private boolean openEnsembleTabs(AnalysisTreeNode analysisNode, String ensembleName) {

        // The ensemble pane decides between removeLossTabs and closeProject2.
        if (tabbedPane.indexOfComponent(ensembleScrollPane2) == -1) {
            closeProject2();
        } else {
            removeLossTabs();
        }

        EnsembleAnalysis ensembleAnalysis = project.getEnsembleAnalysisManager().findAnalysis(ensembleName);
        DataStore.registerElement(ensembleAnalysis, ExplorerPanel.class);

        this.ensembleView = new EnsembleAnalysisPanel(ensembleAnalysis, project);
        ensembleScrollPane2 = new JScrollPane(this.ensembleView);
        ensembleScrollPane2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("EnsembleAnalysis_NN"), IconStore.getIcon("EX_EnsembleAnalysis"), ensembleScrollPane2, null);

        this.computeEditor = new EnsembleEntriesPanel(ensembleAnalysis);
        computeScrollPane = new JScrollPane(this.computeEditor);
        computeScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("EnsembleAnalysis_TracesTab"), null, computeScrollPane, null);

        // Of the two ensemble tabs, the analysis tab is selected, not the traces tab.
        int indexOfComponent = tabbedPane.indexOfComponent(ensembleScrollPane2);
        tabbedPane.setSelectedIndex(indexOfComponent);
        return true;
    }

    /**
     * Loads a optimization trial definition window if a trial item is selected in the Explorer.
     *
     * @param analysisNode A trial node that is selected
     * @return <code>true</code> a trial item was selected; <code>false</code> otherwise.
     */
    private boolean openOptimizationTabs(AnalysisTreeNode analysisNode, String trialName) {
        // The trial main pane decides between removeCanopyTabs and closeProject2.
        if (tabbedPane.indexOfComponent(canopyMainScroll) == -1) {
            closeProject2();
        } else {
            removeCanopyTabs();
        }

        TrialProject trialProject = project.getOptimizationManager().findTrial(trialName);
        DataStore.registerElement(trialProject, ExplorerPanel.class);
        // Trial parameter nodes are added to the tree before the three trial panels are built.
        addTrialParameterNodes(analysisNode);

        this.optimizationView = new OptimizationTrialPanel(project, trialProject);
        canopyMainScroll = new JScrollPane(this.optimizationView);
        canopyMainScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("OptimizationTrial_NN"), IconStore.getIcon("EX_Optimize"), canopyMainScroll, null);

        this.canopySubTab = new OptimizationTrialPanel2(project, trialProject);
        canopySubScroll = new JScrollPane(this.canopySubTab);
        canopySubScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("OptimizationSearch_NN"), null, canopySubScroll, null);

        this.canopyExtraTab = new OptimizationObjectivePanel(project, trialProject);
        canopyExtraScroll = new JScrollPane(this.canopyExtraTab);
        canopyExtraScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("OptimizationObjective_NN"), null, canopyExtraScroll, null);

        int indexOfComponent = tabbedPane.indexOfComponent(canopyMainScroll);
        tabbedPane.setSelectedIndex(indexOfComponent);
        return true;
    }

    /**
     * Loads a optimization trial parameter definition window
     * if an optimization trial parameter item of an optimization item is selected in the Explorer.
     *
     * @param analysisNode that is an optimization parameter of an optimization item that is selected.
     * @return <code>true</code> the optimized parameter item was selected; <code>false</code> otherwise.
     */
    private boolean selectOptimizationParamNode(AnalysisTreeNode analysisNode) {

        // Despite its name this is the direct parent of the selected node, and its name locates
        // the trial.
        AnalysisTreeNode grandParentNode = (AnalysisTreeNode) analysisNode.getParent();
        String optimizationName = ((NodeData) grandParentNode.getUserObject()).getElement().getName();

        // Unlike openOptimizationTabs, this path rebuilds only the trial tab, without the search
        // and objective tabs, and does not add the parameter child nodes again.
        if (tabbedPane.indexOfComponent(canopyMainScroll) == -1) {
            closeProject2();
        } else {
            removeCanopyTabs();
        }

        TrialProject optimizationAnalysis = null;
        optimizationAnalysis = project.getOptimizationManager().findTrial(optimizationName);

        if (optimizationAnalysis == null) {
            return false;
        }
        // Registration comes after the null check, so an unknown trial name returns false without
        // registering, after the tab cleanup above has already run.
        DataStore.registerElement(optimizationAnalysis, ExplorerPanel.class);

        NodeData nodeData = (NodeData) analysisNode.getUserObject();
        // The element index is cast to Integer, so an element whose index is of another type
        // throws ClassCastException.
        Integer paramIndex = (Integer) nodeData.getElement().getIndex();

        this.optimizationView = new OptimizationTrialPanel(project, optimizationAnalysis);
        canopyMainScroll = new JScrollPane(this.optimizationView);
        canopyMainScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("OptimizationTrial_NN"), IconStore.getIcon("EX_Optimize"), canopyMainScroll, null);

        List optimizationParams = optimizationAnalysis.getOptimizationVariables();

        // paramIndex is unboxed here, so a null index on the node throws. The parameter tab is
        // added only when the index does not exceed the number of optimization variables. On
        // false, the trial tab built above stays in the pane.
        if (paramIndex <= optimizationParams.size()) {
            this.gridDataEditor = new OptimizationParameterPanel(project, optimizationAnalysis, paramIndex);
            gridDataScrollPane = new JScrollPane(this.gridDataEditor);
            gridDataScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            String optParamTitle = Messages.getText("OptimizationParam_NN").concat(" " + paramIndex.toString());
            tabbedPane.addTab(optParamTitle, null, gridDataScrollPane, null);

            int indexOfComponent = tabbedPane.indexOfComponent(gridDataScrollPane);
            tabbedPane.setSelectedIndex(indexOfComponent);
            return true;

        } else {
            return false;
        }
    }

    /**
     * Loads a collection of tabs for to defining subbasin discretization
     * if the "Discretization" node in the Explorer is selected.
     *
     * @param node the discretization node that is selected.
     * @return <code>true</code> if a discretization node is selected; <code>false</code> otherwise.
     */
    private boolean selectDiscretizationTab(ProjectListTreeNode node) {
        // showSubbasin builds the subbasin tabs. The discretization tab is selected only if that
        // succeeded and the tab exists; otherwise the selection made by showSubbasin stays.
        ProjectListTreeNode subbasinNode = (ProjectListTreeNode) node.getParent();
        boolean returnValue = showSubbasin(subbasinNode);

        if (returnValue) {
            NodeData nodeData = (NodeData) node.getUserObject();
            NodeType type = nodeData.getType();

            if (type.equals(NodeType.DISCRETIZATION)) {
                int index = tabbedPane.indexOfTab(discretizationTabTitle);
                if (index > -1) {
                    tabbedPane.setSelectedIndex(index);
                }
            }
        }
        return returnValue;
    }

    /**
     * Adds a tab to the Explorer to display information about a subbasin
     * discretization data model.
     *
     * @param subbasin data model of the subbasin that is selected.
     * @param basinModel data model in which the subbasin resides.
     * @param index position in the tabbed pane where the tab is added.
     */
    private void addDiscretizationTab(Subbasin subbasin, BasinModel2 basinModel, int index) {
        DiscretizationType typeID = subbasin.getDataSource().getType();
        BasinPanel2 discretizationPanel;
        String discretizationName;

        // Any other discretization type adds no tab, so selectDiscretizationTab finds no tab with
        // this title and leaves the selection unchanged.
        switch (typeID) {
            case STRUCTURED:
                discretizationPanel = new StructuredDiscretizationPanel(subbasin, basinModel);
                discretizationName = hms.Messages.getText("discretization_structured_name");
                break;
            case UNSTRUCTURED:
                discretizationPanel = new UnstructuredDiscretizationPanel(subbasin, basinModel);
                discretizationName = hms.Messages.getText("discretization_unstructured_name");
                break;
            case FILE_SPECIFIED:
                discretizationPanel = new FileDiscretizationPanel(subbasin, basinModel);
                discretizationName = hms.Messages.getText("discretization_from_file_name");
                break;
            default:
                return;
        }
        
        // basinListA keeps the discretization panels; the scroll pane wrapping each one is not
        // kept.
        basinListA.add(discretizationPanel);
        JScrollPane discretizationPanelScrollPane = new JScrollPane(discretizationPanel);
        discretizationPanelScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        
        // Only a positive index inserts. Zero or a negative index appends, so this tab is never
        // placed first.
        if (index > 0) {
            tabbedPane.insertTab(discretizationTabTitle, null, discretizationPanelScrollPane,
                discretizationName, index);
        } else {
            tabbedPane.addTab(discretizationTabTitle, null, discretizationPanelScrollPane,
                discretizationName);
        }
    }
    /**
     * Loads a collection of tabs for to defining the snow method and 
     * its parameters if the "Snow" node in the Explorer is selected.
     *
     * @param node the snow node that is selected.
     * @return <code>true</code> if a snow node is selected; <code>false</code> otherwise.
     */
    private boolean selectSnowTab(ProjectListTreeNode node) {
        ProjectListTreeNode subbasinNode = (ProjectListTreeNode) node.getParent();
        boolean returnValue = showSubbasin(subbasinNode);

        if (returnValue) {
            // The snow tab may be missing when the method is NONE, in which case the selection
            // from showSubbasin stays.
            int index = tabbedPane.indexOfTab(snowTabKey);
                if (index > -1) {
                    tabbedPane.setSelectedIndex(index);
                }
            
        }
        return returnValue;
    }

    /**
     * Adds a snow element process panel and tab to the Explorer according to subbasin snow method.
     *
     * @param subbasin data model of the subbasin that is selected.
     * @param basinModel data model in which the subbasin resides.
     * @param index position in the tabbed pane where the tab is added.
     */
    private void addSnowTab(Subbasin subbasin, BasinModel2 basinModel, int index) {
        // A null subbasin or a null snow state is treated as SnowMethod.NONE, and NONE adds no
        // tab.
        final ElementState elementState = Optional.ofNullable(subbasin).map(Subbasin::getSnowElementState).orElse(null);
        final SnowMethod snowMethod = (SnowMethod) Optional.ofNullable(elementState).map(ElementState::getElementType).orElse(SnowMethod.NONE);
        if (snowMethod.equals(SnowMethod.NONE)) {
            return;
        }
        ProcessPanel snowPanel = new ProcessPanel(subbasin, basinModel);
        basinListC.add(snowPanel);
        JScrollPane snowPanelScrollPane = new JScrollPane(snowPanel);
        snowPanelScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // The method-specific label becomes the tooltip. The tab title is always snowTabKey, so
        // selectSnowTab can find it.
        String snowTabLabel = SnowMethod.getSnowTabLabel(snowMethod);
        if (index > 0) {
            tabbedPane.insertTab(snowTabKey, null, snowPanelScrollPane,
                snowTabLabel, index);
        } else {
            tabbedPane.addTab(snowTabKey, null, snowPanelScrollPane,
                snowTabLabel);
        }
    }
    /**
    * Adds a banded snow tab to Explorer
    * 
    */
    private boolean addBandedTab(ProjectListTreeNode node) {
        String bandName = node.getName();
        String subbasinName = node.findAncestorOfType(NodeType.SUBBASIN).getName();
        String basinName = node.findAncestorOfType(NodeType.BASIN).getName();
        BasinModel3 proxy = DataStore.getProject().getBasinProxy(basinName);
        // The model acquired from the proxy is released in finally, so the proxy is released even
        // when finding the subbasin or building the panel throws.
        BasinModel2 model = proxy.acquireModel();
        try {
            // findElement's result is cast to Subbasin, so an element of another type under that
            // name throws ClassCastException.
            addBandedSnowTab(model, (Subbasin) model.findElement(subbasinName), bandName);
        } finally {
            proxy.release();
        }       
        // Returns true whenever no exception was thrown.
        return true;
    }
    
    /**
     * Builds the energy-budget panel for one named band of a subbasin and appends it as a tab.
     */
    private void addBandedSnowTab(BasinModel2 model, Subbasin subbasin, String bandName) {
        BandedSnowPanel snowPanel = new BandedSnowPanel(subbasin, model,bandName);
        String snowTabLabel = Messages.getText("BandedEnergyBudgetSnow_Band_L");
        basinListC.add(snowPanel);
        JScrollPane snowPanelScrollPane = new JScrollPane(snowPanel);
        snowPanelScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // Band tabs are always appended, with no tooltip, and all share one title, so indexOfTab
        // with that title finds only the first of them.
        tabbedPane.addTab(snowTabLabel, null, snowPanelScrollPane,null);
    }

    /**
     * Loads a collection of tabs for to defining subbasin canopy method
     * if the "Canopy" node in the Explorer is selected.
     *
     * @param node the Canopy or Canopy_2 node that is selected.
     * @return <code>true</code> if a canopy node is selected; <code>false</code> otherwise.
     */
    private boolean selectCanopyTab(ProjectListTreeNode node) {
        ProjectListTreeNode subbasinNode = (ProjectListTreeNode) node.getParent();
        boolean returnValue = showSubbasin(subbasinNode);

        if (returnValue) {
            NodeData nodeData = (NodeData) node.getUserObject();
            NodeType type = nodeData.getType();

            // If the Canopy (1) node is selected.
            if (type.equals(NodeType.CANOPY)) {
                int index = tabbedPane.indexOfTab(canopyTabTitle);
                if (index != -1) {
                    tabbedPane.setSelectedIndex(index);
                }

                // Both lookups run, and a " 1" tab overrides the plain one. addCanopyTabs adds "
                // 1" only under kinematic wave, so at most one of them matches. With a title "C",
                // kinematic wave gives "C 1" and "C 2"; other transforms give just "C".
                index = tabbedPane.indexOfTab(canopyTabTitle + " 1");
                if (index != -1) {
                    tabbedPane.setSelectedIndex(index);
                }

            // Else the Canopy_2 node is selected.
            } else if (type.equals(NodeType.CANOPY_2)) {
                int index = tabbedPane.indexOfTab(canopyTabTitle + " 2");
                if (index > -1) {
                    tabbedPane.setSelectedIndex(index);
                }
            }
        }
        return returnValue;
    }

    /**
     * Adds the canopy tabs of a subbasin to the Explorer according to the
     * subbasin canopy method.
     * <p>
     * If the subbasin TransformMethod is KW, two canopy tabs are added to the
     * tab group of the Explorer.
     *
     * @param subbasin data model of the subbasin that is selected.
     * @param basinModel data model in which the subbasin resides.
     * @param index position in the tabbed pane where the tab is added.
     */
    private void addCanopyTabs(Subbasin subbasin, BasinModel2 basinModel, int index) {
        CanopyMethod canopyTypeID = subbasin.getCanopyMethod();
        BasePanel canopy1;
        String canopyName;

        switch (canopyTypeID) {
            case SIMPLE:
                canopy1 = new CanopyComponentPanel(subbasin, basinModel,1);
                canopyName = hms.Messages.getText("CSM_Name");
                break;
            case GRIDDED_SIMPLE:
                canopy1 = new CanopyComponentPanel(subbasin, basinModel, 1);
                canopyName = hms.Messages.getText("CSG_Name");
                break;
            case DYNAMIC:
                canopy1 = new CanopyPanel(subbasin, 1, basinModel);
                canopyName = hms.Messages.getText("CDY_Name");
                break;
            default:
                return;
        }
        basinListB.add(canopy1);

        TransformMethod transformTypeID = subbasin.getTransformMethod();
        String canopyTabName;

        // Kinematic wave splits the canopy into tabs numbered 1 and 2; every other transform gets
        // one tab with the plain title.
        if (transformTypeID.equals(TransformMethod.KINEMATIC_WAVE)) {
            canopyTabName = canopyTabTitle + " 1";
        } else {
            canopyTabName = canopyTabTitle;
        }

        JScrollPane canopyPanelScrollPane = new JScrollPane(canopy1);
        canopyPanelScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        if (index > 0) {
            tabbedPane.insertTab(canopyTabName, null, canopyPanelScrollPane, canopyName, index);
        } else {
            tabbedPane.addTab(canopyTabName, null, canopyPanelScrollPane, canopyName);
        }

        if (transformTypeID.equals(TransformMethod.KINEMATIC_WAVE)) {
            BasePanel canopy2;

            // GRIDDED_SIMPLE falls to default here. Under kinematic wave it therefore keeps only
            // the first tab, titled with " 1", and no second panel is built.
            switch (canopyTypeID) {
                case SIMPLE:
                    canopy2 = new CanopyComponentPanel(subbasin, basinModel, 2);
                    break;
                case DYNAMIC:
                    canopy2 = new CanopyPanel(subbasin, 2, basinModel);
                    break;
                default:
                    return;
            }

            canopyTabName = canopyTabTitle + " 2";
            JScrollPane canopyPanelScrollPane2 = new JScrollPane(canopy2);
            canopyPanelScrollPane2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

            if (index > 0) {
                // Index plus one puts the second tab directly after the first. The append branch
                // also places it after the first, since the first was appended just before.
                tabbedPane.insertTab(canopyTabName, null, canopyPanelScrollPane2, canopyName, index + 1);
            } else {
                tabbedPane.addTab(canopyTabName, null, canopyPanelScrollPane2, canopyName);
            }
            // The second panel joins basinListB only after its tab is placed. Both canopy tabs
            // share the first tab's canopyName as tooltip.
            basinListB.add(canopy2);
        }
    }

    /**
     * Loads a collection of panels for to defining subbasin surface loss method
     * if the "Surface" node in the Explorer is selected.
     *
     * @param node the Subbasin Surface node that is selected.
     * @return <code>true</code> if a surface node is selected; <code>false</code> otherwise.
     */
    private boolean selectSurfaceTab(ProjectListTreeNode node) {
        ProjectListTreeNode subbasinNode = (ProjectListTreeNode) node.getParent();
        boolean returnValue = showSubbasin(subbasinNode);

        if (returnValue) {
            NodeData nodeData = (NodeData) node.getUserObject();
            NodeType type = nodeData.getType();

            // If the Surface (1) node is selected.
            if (type.equals(NodeType.SURFACE)) {
                // Same two-step lookup as for canopy: plain title, then " 1", with a " 1" match
                // winning.
                int index = tabbedPane.indexOfTab(surfaceTabTitle);
                if (index != -1) {
                    tabbedPane.setSelectedIndex(index);
                }

                index = tabbedPane.indexOfTab(surfaceTabTitle + " 1");
                if (index != -1) {
                    tabbedPane.setSelectedIndex(index);
                }

            // Else select the Surface 2 tab.
            } else {
                int index = tabbedPane.indexOfTab(surfaceTabTitle + " 2");
                if (index > -1) {
                    tabbedPane.setSelectedIndex(index);
                }
            }
        }
        return returnValue;
    }
    
}
