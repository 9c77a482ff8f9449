package hms.gui;

import static hms.gui.actions2.MainWindowDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.dss.HecDss;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.Hms;
import hms.Messages;
import hms.cache.BasinElementStore;
import hms.gui.actions2.MainFrame;
import hms.gui.actions2.MainWindowDriver;
import hms.gui.actions2.ResultButtonsTest;
import hms.gui.explorer.ProjectListTreeNode;
import hms.model.MethodCategory;
import hms.model.Project;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.RouteMethod;
import hms.model.basin.Subbasin;
import hms.model.basin.ZoneConfiguration;
import hms.model.basin.channelloss.BasinFlag;
import hms.model.basin.channelloss.ConstantChannelLoss;
import hms.model.basin.loss.InitialConstantState;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataRecord;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;
import hms.model.data.PairedData;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.entry.EntryType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.ensemble.EnsembleManager;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.gridded.SpecifiedAveragePrecip;
import hms.model.met.radiation.longwave.LongwaveMethod;
import hms.model.met.radiation.shortwave.ShortwaveType;
import hms.model.objective.ObjectiveStatistic;
import hms.model.optimization.ObjectiveType;
import hms.model.optimization.OptimizationVariable;
import hms.model.optimization.SearchType;
import hms.model.optimization.TrialProject;
import hms.model.optimization.sampling.MarkovChainSearch;
import hms.model.project.ComputeBase;
import hms.model.project.Control;
import hms.model.project.ElementType;
import hms.task.AnalysisSetupTask;
import hms.task.EnsembleAnalysisJob;
import hms.util.EventBus;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Manager and editor jobs of the main window: the ensemble manager's and the trial manager's
 * rename, the gage manager's copy of a manual gage, a new manual gage's units, the Markov chain tables of a trial (File > Export), a zone deleted from the zones window
 * of the zone configurations, a parameter table that follows a decimal separator change, and the closed models and
 * analyses that follow an element renamed in the element name editor.
 */
class ManagerJobsTest {

    private static Path work;

    @BeforeAll
    static void start() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        MainWindowDriver.start();
        work = Files.createTempDirectory("hms-managers");
    }

    @AfterAll
    static void stop() {
        MainWindowDriver.stop();
    }

    /** Each test answers for the faults thrown while it runs, not for a queued update of the project the test before closed. */
    @BeforeEach
    void clearErrors() throws Exception {
        SwingUtilities.invokeAndWait(MainWindowDriver.errors::clear);
    }

    /** Rename in the ensemble manager renames the ensemble and sets its description (no copy is left). */
    @Test
    void ensembleManagerRenamesTheEnsemble() throws Exception {
        createProject(work, "Ens", "");
        final Project project = Hms.hmsEngine().project();
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        final BasinModel reach = (BasinModel) basin.createElement("Reach-1", ElementType.REACH);
        reach.setRouteMethod(RouteMethod.ROUTE_NONE);
        sub.setDownstream(reach, false);
        proxy.release();
        project.createNewMet("Met", "", true);
        project.createNewControl("Day", "", true);
        assertTrue(project.getRunManager().createRun("Run A", "", "Basin", "Met", "Day"));
        edt(() -> { }); // the explorer's runs folder is made for the first run
        assertTrue(project.getRunManager().createRun("Run B", "", "Basin", "Met", "Day"));
        final AnalysisSetupTask setup = new AnalysisSetupTask("Ensemble 1");
        setup.setName(Messages.getText("EnsembleAnalysis_RunType"));
        setup.setSubbasins(List.of("Run A", "Run B"));
        setup.run();

        click("MainFrame_Menu_Compute", "CO_EnsembleManager_L");
        final JDialog manager = dialog(Messages.getText("EnsembleAnalysisMD_Title"));
        final JList<?> list = find(manager, JList.class).get(0);
        waitUntil(() -> shown(list).equals(List.of("Ensemble 1")));
        edt(() -> list.setSelectedIndex(0));
        press(manager, Messages.getText("EnsembleAnalysisMD_Rename"));
        final JDialog rename = owned(manager);
        final List<JTextField> fields = find(rename, JTextField.class);
        waitUntil(rename::isShowing);
        // the name field shows at its width (a dialog narrower than its fields squeezed it to 5 px)
        edt(() -> assertEquals(fields.get(0).getPreferredSize().width, fields.get(0).getWidth()));
        edt(() -> {
            fields.get(0).setText("Wet");
            fields.get(1).setText("The wet runs");
        });
        edt(() -> rename.getRootPane().getDefaultButton().doClick());
        final EnsembleManager ensembles = project.getEnsembleAnalysisManager();
        waitUntil(() -> ensembles.findEnsemble("Wet") != null && shown(list).equals(List.of("Wet")));
        assertNull(ensembles.findEnsemble("Ensemble 1"));
        assertEquals(1, ensembles.getEnsembles().size());
        assertEquals("The wet runs", ensembles.findEnsemble("Wet").getDescription());
        // closed as its window close does, so the program keeps no manager of this project for the next one
        edt(() -> manager.dispatchEvent(new java.awt.event.WindowEvent(manager, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * A parameter value table made in the Paired Data Manager, chosen in the explorer and a value
     * typed in its Table tab, then the explorer's Compute tab chosen: the table is applied (its
     * form reloads, queuing its updates) and its tabs close; the queued updates leave the closed
     * form alone (they threw NullPointerException).
     */
    @Test
    void pairedDataTabsCloseAfterTheirTableIsApplied() throws Exception {
        createProject(work, "Pd", "");
        click("MainFrame_Menu_Components", "CM_PairedData");
        final JDialog manager = dialog(Messages.getText("PDMD_Title"));
        edt(() -> find(manager, JComboBox.class).get(0).setSelectedItem(Messages.getText("PDMD_ParameterValue")));
        press(manager, Messages.getText("PDMD_New"));
        final JDialog create = owned(manager);
        waitUntil(() -> !find(create, JTextField.class).isEmpty());
        edt(() -> find(create, JTextField.class).get(0).setText("Table 1"));
        press(create, Messages.getText("NewPairedData_Create"));
        pick(frame.getExplorer().getProjectTree(), "Table 1");
        final javax.swing.JTabbedPane tabs = frame.getExplorer().getTabs();
        final String tableTab = Messages.getText("PDTE_TableTab");
        waitUntil(() -> tabs.indexOfTab(tableTab) >= 0);
        edt(() -> tabs.setSelectedIndex(tabs.indexOfTab(tableTab)));
        edt(() -> find(tabs, JTable.class).get(0).setValueAt("2.5", 0, 1));
        edt(() -> {
            for (javax.swing.JTabbedPane explorer : find(frame.getExplorer(), javax.swing.JTabbedPane.class)) {
                if ("watershed_explorer".equals(explorer.getName())) {
                    explorer.setSelectedIndex(1);
                }
            }
        });
        waitUntil(() -> tabs.indexOfTab(tableTab) < 0);
        edt(() -> { });
        edt(() -> manager.dispatchEvent(new java.awt.event.WindowEvent(manager, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * A univariate trial computed from the Compute menu, the menu opened again with its basin model
     * chosen: it offers its results graph and its objective function graph and summary, which open,
     * but not the convergence statistics graph, which only a Markov chain sampling records (its graph
     * threw ClassCastException on the search's results).
     */
    @Test
    void computedSearchTrialOffersItsObjectiveFunctionNoConvergenceGraph() throws Exception {
        createProject(work, "Search", "");
        final Project project = Hms.hmsEngine().project();
        rateModels(project);
        final TrialProject trial = project.getOptimizationManager().getOrCreate("Rate");
        trial.setSearchType(SearchType.UNIVARIATE);
        rateTrial(trial);
        ProjectDataRegistry.setComputeSpec(trial, MainFrame.class);
        waitUntil(() -> computeItem() != null && computeItem().isEnabled());
        final Window progress = computeShowingProgress();
        waitUntil(() -> trial.isComputed() && !progress.isDisplayable());
        select(frame.getExplorer().getProjectTree(), "Basin");
        final JMenu menu = (JMenu) ((javax.swing.JPopupMenu) computeItem().getParent()).getInvoker();
        edt(() -> { menu.setSelected(true); menu.setSelected(false); });
        assertTrue(offered("RM_Opt_Graph_L") && offered("RM_Opt_ObjFunctionGraph_L") && offered("RM_Opt_ObjFunctionSummary_L"));
        assertFalse(offered("RM_Opt_ConvergeStatGraph_L"));
        click("MainFrame_Menu_Compute", "RM_Opt_ObjFunctionGraph_L");
        click("MainFrame_Menu_Compute", "RM_Opt_ObjFunctionSummary_L");
        waitUntil(() -> Arrays.stream(Window.getWindows()).filter(Window::isShowing).map(Object::getClass).toList()
                .containsAll(List.of(hms.gui.results.ObjectiveFunctionPanel.class, hms.gui.results.SummaryTableFrame2.class)));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * A trial made with Compute > Create Trial and computed from the Compute menu before a search method is chosen:
     * its progress dialog shows and the compute stops at the trial's check, the dialog showing the failure (its
     * runner read the missing search, a NullPointerException: no dialog, and the compute never ran).
     */
    @Test
    void trialOfNoSearchMethodStopsAtItsCheck() throws Exception {
        createProject(work, "NoSearch", "");
        final Project project = Hms.hmsEngine().project();
        rateModels(project);
        final TrialProject trial = createdTrial(project);
        ProjectDataRegistry.setComputeSpec(trial, MainFrame.class);
        waitUntil(() -> computeItem() != null && computeItem().isEnabled());
        final OptimizeProgressDialog progress = computeShowingProgress();
        waitUntil(() -> progress.getTitle().startsWith(Messages.getString("OP_OptimizingFail_L")));
        assertFalse(trial.isComputed());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** A trial's progress dialog, on a clean finish with auto-close on, waits out its close delay with the event thread free. */
    @Test
    void finishedTrialWaitsToCloseWithoutHoldingTheEventThread() throws Exception {
        createProject(work, "Wait", "");
        final Project project = Hms.hmsEngine().project();
        rateModels(project);
        final TrialProject trial = createdTrial(project);
        final boolean autoClose = ProjectDataRegistry.getSettings().isAutoCloseProgress();
        ProjectDataRegistry.getSettings().setAutoCloseProgress(true);
        try {
            final OptimizeProgressDialog[] progress = new OptimizeProgressDialog[1];
            edt(() -> {
                progress[0] = new OptimizeProgressDialog(trial);
                progress[0].setPlaySound(false);
                progress[0].setCloseDelay(3000);
                progress[0].showDialog();
            });
            progress[0].showCompletion();
            // once this returns the finish has run and set up the delayed close
            edt(() -> { });
            final long start = System.nanoTime();
            edt(() -> { });
            assertTrue(System.nanoTime() - start < 1_000_000_000L, "the event thread waited out the close delay");
            waitUntil(() -> !progress[0].isDisplayable());
        } finally {
            ProjectDataRegistry.getSettings().setAutoCloseProgress(autoClose);
        }
    }

    /** A new project of the name holding basin Basin and met Met. */
    private static Project basinAndMet(String name) throws Exception {
        createProject(work, name, "");
        final Project project = Hms.hmsEngine().project();
        project.createNewBasin("Basin", "", true).release();
        project.createNewMet("Met", "", true);
        return project;
    }

    /** Compute > Create Trial of a trial "Rate", once the menus have heard of the project's models (through queued updates, slower after a computed trial). */
    private static TrialProject createdTrial(Project project) throws Exception {
        waitUntil(() -> item("MainFrame_Menu_Compute", "CO_CreateTrial_L").isEnabled());
        click("MainFrame_Menu_Compute", "CO_CreateTrial_L");
        final JDialog create = dialog(Messages.getText("ComputeMgr_Create_TRIAL"));
        edt(() -> {
            find(create, JTextField.class).get(0).setText("Rate");
            find(create, JOptionPane.class).get(0).setValue(JOptionPane.OK_OPTION);
        });
        waitUntil(() -> project.getOptimizationManager().findByName("Rate") != null);
        return project.getOptimizationManager().findByName("Rate");
    }

    /** Whether the Compute menu holds the item of the key. */
    private static boolean offered(String itemKey) {
        try {
            item("MainFrame_Menu_Compute", itemKey);
            return true;
        } catch (AssertionError absent) {
            return false;
        }
    }

    /** A subbasin renamed in the element name editor while its met model is closed keeps its transposition there under the new name. */
    @Test
    void closedMetModelFollowsASubbasinRenamed() throws Exception {
        final Project project = reopened("Closed", created -> {
            created.createNewBasin("Basin", "", true).acquireModel().createElement("Sub-1", ElementType.SUBBASIN);
            final MetModel met = created.createNewMet("Storm", "", true).acquire();
            met.setBasinUsed("Basin", true);
            met.setPrecipMethod(PrecipMethodType.STANDARD_PROJECT);
            ((hms.model.met.gridded.TransposedPrecipMethod) met.findSubbasin("Sub-1").getPrecipitation()).setTransposition("0.7");
        });
        renameElement("Basin", "Sub-1", "Sub-3");
        final MetProxy met = project.getMetProxy("Storm");
        try {
            assertEquals("0.7", ((hms.model.met.gridded.TransposedPrecipMethod) met.acquire().findSubbasin("Sub-3").getPrecipitation()).copyTransposition().format(2));
        } finally {
            met.release();
        }
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** An uncertainty analysis's parameter on a subbasin renamed in the element name editor samples it under its new name once saved and read back. */
    @Test
    void uncertaintyParameterFollowsASubbasinRenamed() throws Exception {
        final Project project = reopened("Sampled", created -> {
            created.createNewBasin("Basin", "", true).acquireModel().createElement("Sub-1", ElementType.SUBBASIN);
            created.createNewMet("Met", "", true);
            final hms.model.montecarlo.MonteCarloAnalysis mca = created.getMonteCarloManager().getOrCreateComponent("Uncertainty 1");
            mca.setBasinName("Basin");
            mca.setMetName("Met");
            final hms.model.montecarlo.MonteCarloParameter parameter = mca.addParameter();
            parameter.setTargetName("Sub-1");
            parameter.setVariable(mca.getVariables("Sub-1").get(0));
        });
        renameElement("Basin", "Sub-1", "Sub-3");
        final Project read = reopened(project);
        assertEquals("Sub-3", read.getMonteCarloManager().getAnalysis("Uncertainty 1").getParameterList().get(0).getTargetName());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** A hypothetical storm's computation point at an element renamed in the element name editor names the element's new name once saved and read back. */
    @Test
    void stormComputationPointFollowsAnElementRenamed() throws Exception {
        final Project project = reopened("Point", created -> {
            created.createNewBasin("Basin", "", true).acquireModel().createElement("Sub-1", ElementType.SUBBASIN);
            final MetModel met = created.createNewMet("Storm", "", true).acquire();
            met.setBasinUsed("Basin", true);
            met.setPrecipMethod(PrecipMethodType.SCS_STORM);
            final hms.model.met.gridded.HypotheticalStorm storm = (hms.model.met.gridded.HypotheticalStorm) met.getPrecipMethod();
            storm.setPrecipMethod(PrecipMethodType.PRECIP_FREQ_GRID);
            storm.setComputationPoint(new hms.model.basin.BasinRef("Basin", "Sub-1"));
        });
        renameElement("Basin", "Sub-1", "Sub-3");
        final MetProxy met = reopened(project).getMetProxy("Storm");
        try {
            assertEquals("Sub-3", ((hms.model.met.gridded.HypotheticalStorm) met.acquire().getPrecipMethod()).getComputationPoint().getElementName());
        } finally {
            met.release();
        }
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** A basin model renamed (as the explorer renames it) stays the one its closed met model serves once saved and read back. */
    @Test
    void closedMetModelFollowsItsBasinModelRenamed() throws Exception {
        final Project project = reopened("Moved", created -> {
            created.createNewBasin("Basin", "", true).acquireModel().createElement("Sub-1", ElementType.SUBBASIN);
            created.createNewMet("Storm", "", true).acquire().setBasinUsed("Basin", true);
        });
        EventBus.submit(new hms.task.RenameTask(hms.NodeType.BASIN, "Basin", "Upland", java.util.Optional.empty())).get();
        final MetProxy met = reopened(project).getMetProxy("Storm");
        try {
            assertEquals(List.of("Upland"), met.acquire().getBasinNames());
        } finally {
            met.release();
        }
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * A precipitation gage renamed in the gage manager with its met models closed (the project read again) is their
     * gage after: a specified average's, a gage weight's (weights kept) and an inverse distance list's.
     */
    @Test
    void closedMetModelsFollowAPrecipitationGageRenamed() throws Exception {
        final PrecipMethodType[] types = {PrecipMethodType.SPECIFIED_AVERAGE, PrecipMethodType.WEIGHTED_GAGES, PrecipMethodType.INVERSE_DISTANCE};
        final Project project = reopened("Rain", created -> {
            created.createNewBasin("Basin", "", true).acquireModel().createElement("Sub-1", ElementType.SUBBASIN);
            EventBus.submit(new hms.task.CreateDataTask(hms.NodeType.TS_PRECIP_GAGE, "P1", "")).get();
            for (PrecipMethodType type : types) {
                final MetModel met = created.createNewMet(type.name(), "", true).acquire();
                met.setBasinUsed("Basin", true);
                met.setPrecipMethod(type);
                met.getGageData().getOrCreateGage("P1", hms.model.data.ComputationCategory.RECORDING);
            }
            ((SpecifiedAveragePrecip) created.getMetProxy("SPECIFIED_AVERAGE").acquire().findSubbasin("Sub-1").getPrecipitation()).setGageName("P1");
            ((hms.model.met.gridded.WeightedGagesMet) created.getMetProxy("WEIGHTED_GAGES").acquire().findSubbasin("Sub-1").getPrecipitation())
                    .addGage("P1").setVolumeWeight(new hec.heclib.util.HecDouble(0.6));
        });
        click("MainFrame_Menu_Components", "CM_Gage");
        final JDialog manager = dialog(Messages.getText("GAMD_Title"));
        final JList<?> list = find(manager, JList.class).get(0);
        waitUntil(() -> shown(list).equals(List.of("P1")));
        edt(() -> list.setSelectedIndex(0));
        press(manager, Messages.getText("GAMD_Rename"));
        final Window rename = waitFor(hms.gui.ItemPropertiesDialog.class);
        edt(() -> find(rename, JTextField.class).get(0).setText("Rain1"));
        press(rename, Messages.getText("RenameComp_Rename"));
        waitUntil(() -> shown(list).equals(List.of("Rain1")));
        EventBus.submit(() -> { }).get();
        edt(() -> manager.dispatchEvent(new java.awt.event.WindowEvent(manager, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        final Project read = reopened(project);
        final List<MetModel> mets = new ArrayList<>();
        try {
            for (PrecipMethodType type : types) {
                mets.add(read.getMetProxy(type.name()).acquire());
            }
            assertEquals("Rain1", ((SpecifiedAveragePrecip) mets.get(0).findSubbasin("Sub-1").getPrecipitation()).getGageName());
            final hms.model.met.gridded.GageWeight weight = ((hms.model.met.gridded.WeightedGagesMet) mets.get(1).findSubbasin("Sub-1").getPrecipitation()).getGages().get(0);
            assertEquals("Rain1", weight.getGage().getName());
            assertEquals(0.6, weight.getVolumeWeight().getValue().value(), 1e-9);
            assertEquals(List.of("Rain1"), mets.get(2).getGageData().getGages().stream().map(gage -> gage.getName()).toList());
        } finally {
            read.getMetProxyList().forEach(MetProxy::release);
        }
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * A temperature gage renamed in the gage manager with its met model closed (the project read again) is the
     * model's gage after, as a precipitation gage is.
     */
    @Test
    void closedMetModelFollowsATemperatureGageRenamed() throws Exception {
        final Project project = reopened("Warm", created -> {
            created.createNewBasin("Basin", "", true).acquireModel().createElement("Sub-1", ElementType.SUBBASIN);
            EventBus.submit(new hms.task.CreateDataTask(hms.NodeType.TS_TEMPERATURE_GAGE, "T1", "")).get();
            final MetModel met = created.createNewMet("Met", "", true).acquire();
            met.setBasinUsed("Basin", true);
            met.setPrecipMethod(PrecipMethodType.SPECIFIED_AVERAGE);
            met.setTemperatureMethod(hms.model.met.temperature.AirTemperatureType.GAGE_TEMPERATURE);
            met.findSubbasin("Sub-1").getAirTemperature().setParameterString("T1");
        });
        click("MainFrame_Menu_Components", "CM_Gage");
        final JDialog manager = dialog(Messages.getText("GAMD_Title"));
        final JComboBox<?> kind = find(manager, JComboBox.class).get(0);
        edt(() -> kind.setSelectedItem(Messages.get("GAMD_Temp")));
        final JList<?> list = find(manager, JList.class).get(0);
        waitUntil(() -> shown(list).equals(List.of("T1")));
        edt(() -> list.setSelectedIndex(0));
        press(manager, Messages.getText("GAMD_Rename"));
        final Window rename = waitFor(hms.gui.ItemPropertiesDialog.class);
        edt(() -> find(rename, JTextField.class).get(0).setText("Air1"));
        press(rename, Messages.getText("RenameComp_Rename"));
        waitUntil(() -> shown(list).equals(List.of("Air1")));
        EventBus.submit(() -> { }).get();
        edt(() -> manager.dispatchEvent(new java.awt.event.WindowEvent(manager, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        final Project read = reopened(project);
        try {
            assertEquals("Air1", read.getMetProxy("Met").acquire().findSubbasin("Sub-1").getAirTemperature().getParameterString());
        } finally {
            read.getMetProxyList().forEach(MetProxy::release);
        }
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * A storm pattern renamed in the paired data manager with its met model closed (the project read again) is the
     * storm's pattern in its file, and a reservoir's table renamed is the reservoir's in its closed basin model's file.
     */
    @Test
    void closedModelsFollowTheirTablesRenamed() throws Exception {
        final Project project = reopened("Storm", created -> {
            ProjectDataRegistry.getPairedDataContainer().createPairedData("Pond", "", hms.model.data.PairedDataType.STORAGE_OUTFLOW_TABLE);
            final hms.model.basin.Reservoir pond = (hms.model.basin.Reservoir) created.createNewBasin("Basin", "", true).acquireModel().createElement("Reservoir-1", ElementType.RESERVOIR);
            pond.setRouteMethod(hms.model.basin.reservoir.RouteMethod.MODIFIED_PULS);
            pond.getRouteElement().setTableType(hms.model.basin.reservoir.TableType.STORAGE_OUTFLOW);
            pond.getRouteElement().setStorageOutflowTable("Pond");
            ProjectDataRegistry.getPairedDataContainer().createPairedData("Pg", "", hms.model.data.PairedDataType.PERCENT_TABLE);
            final MetModel met = created.createNewMet("Hyp", "", true).acquire();
            met.setPrecipMethod(PrecipMethodType.HYPOTHETICAL_STORM);
            final hms.model.met.gridded.HypotheticalStorm storm = (hms.model.met.gridded.HypotheticalStorm) met.getPrecipMethod();
            storm.setStormType(hms.model.met.gridded.StormType.SPECIFIED_PATTERN);
            ((hms.model.met.gridded.SpecifiedPatternMethod) storm.getPatternMethod()).setTitle("Pg");
        });
        renamePattern(project, "Pg", "Pg2");
        EventBus.submit(new hms.task.RenameTask(hms.NodeType.SD_FUNCTION, "Pond", "Pond2", java.util.Optional.empty())).get();
        waitUntil(() -> read(Path.of(project.projectDirectory(), "Basin.basin")).contains("Storage-Outflow Table: Pond2"));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Storm pattern {@code from}, the project's only one, renamed {@code to} in the Paired Data Manager reaches met model Hyp's file. */
    private static void renamePattern(Project project, String from, String to) throws Exception {
        click("MainFrame_Menu_Components", "CM_PairedData");
        final JDialog manager = dialog(Messages.getText("PDMD_Title"));
        edt(() -> find(manager, JComboBox.class).get(0).setSelectedItem(Messages.getText("PDMD_Sgraph")));
        final JList<?> list = find(manager, JList.class).get(0);
        waitUntil(() -> shown(list).equals(List.of(from)));
        edt(() -> list.setSelectedIndex(0));
        press(manager, Messages.getText("PDMD_Rename"));
        final Window rename = waitFor(hms.gui.ItemPropertiesDialog.class);
        edt(() -> find(rename, JTextField.class).get(0).setText(to));
        press(rename, Messages.getText("RenameComp_Rename"));
        waitUntil(() -> shown(list).equals(List.of(to)));
        edt(() -> manager.dispatchEvent(new java.awt.event.WindowEvent(manager, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        final Path file = Path.of(project.projectDirectory(), project.getMetProxy("Hyp").getFilename());
        waitUntil(() -> read(file).contains("Pattern Name: " + to));
    }

    /** In a File > Save As copy, a storm pattern renamed in the paired data manager is the closed met model's in the copy's file. */
    @Test
    void saveAsCopysClosedMetModelFollowsATableRenamed() throws Exception {
        reopened("MetSrc", created -> {
            created.createNewBasin("Basin", "", false);
            ProjectDataRegistry.getPairedDataContainer().createPairedData("Pg2", "", hms.model.data.PairedDataType.PERCENT_TABLE);
            final MetModel met = created.createNewMet("Hyp", "", true).acquire();
            met.setPrecipMethod(PrecipMethodType.HYPOTHETICAL_STORM);
            final hms.model.met.gridded.HypotheticalStorm storm = (hms.model.met.gridded.HypotheticalStorm) met.getPrecipMethod();
            storm.setStormType(hms.model.met.gridded.StormType.SPECIFIED_PATTERN);
            ((hms.model.met.gridded.SpecifiedPatternMethod) storm.getPatternMethod()).setTitle("Pg2");
        });
        waitUntil(() -> item("MainFrame_Menu_File", "MainFrame_Menu_SaveAs").isEnabled());
        click("MainFrame_Menu_File", "MainFrame_Menu_SaveAs");
        final JDialog saveAs = dialog(Messages.getText("SaveAsPrj_Title"));
        edt(() -> find(saveAs, JTextField.class).get(0).setText("MetCopy"));
        press(saveAs, Messages.getText("SaveAsPrj_Save"));
        waitUntil(() -> "MetCopy".equals(Hms.hmsEngine().project().name()));
        final Project copy = Hms.hmsEngine().project();
        renamePattern(copy, "Pg2", "Pg3");
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** A precipitation gage deleted with its met model closed (the project read again) leaves the model's gage list. */
    @Test
    void closedMetModelDropsAPrecipitationGageDeleted() throws Exception {
        final Project project = reopened("Dry", created -> {
            created.createNewBasin("Basin", "", true).acquireModel().createElement("Sub-1", ElementType.SUBBASIN);
            EventBus.submit(new hms.task.CreateDataTask(hms.NodeType.TS_PRECIP_GAGE, "P1", "")).get();
            final MetModel met = created.createNewMet("Met", "", true).acquire();
            met.setBasinUsed("Basin", true);
            met.setPrecipMethod(PrecipMethodType.SPECIFIED_AVERAGE);
            met.getGageData().getOrCreateGage("P1", hms.model.data.ComputationCategory.RECORDING);
            ((SpecifiedAveragePrecip) met.findSubbasin("Sub-1").getPrecipitation()).setGageName("P1");
        });
        EventBus.submit(new hms.task.DeleteTask(hms.NodeType.TS_PRECIP_GAGE, "P1")).get();
        final Path file = Path.of(project.projectDirectory(), project.getMetProxy("Met").getFilename());
        waitUntil(() -> !read(file).contains("Gage: P1"));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** The ensemble manager's Edit opens the editor of the analysis selected, not the one opened before for another. */
    @Test
    void ensembleManagerEditOpensTheSelectedAnalysis() throws Exception {
        createProject(work, "EnsEdit", "");
        final Project project = Hms.hmsEngine().project();
        project.createNewBasin("Basin", "", true);
        project.createNewMet("Met", "", true);
        project.createNewControl("Day", "", true);
        assertTrue(project.getRunManager().createRun("Run A", "", "Basin", "Met", "Day"));
        edt(() -> { }); // the explorer's runs folder is made for the first run
        assertTrue(project.getRunManager().createRun("Run B", "", "Basin", "Met", "Day"));
        for (String name : List.of("Ensemble 1", "Ensemble 2")) {
            final AnalysisSetupTask setup = new AnalysisSetupTask(name);
            setup.setName(Messages.getText("EnsembleAnalysis_RunType"));
            setup.setSubbasins(List.of("Run A", "Run B"));
            setup.run();
        }
        click("MainFrame_Menu_Compute", "CO_EnsembleManager_L");
        final JDialog manager = dialog(Messages.getText("EnsembleAnalysisMD_Title"));
        final JList<?> list = find(manager, JList.class).get(0);
        for (String name : List.of("Ensemble 1", "Ensemble 2")) {
            waitUntil(() -> shown(list).contains(name));
            edt(() -> list.setSelectedIndex(shown(list).indexOf(name)));
            press(manager, Messages.getText("EnsembleAnalysisMD_Edit"));
            window(Messages.getText("EnsembleEditor_Title") + " [" + name + "]");
        }
        edt(() -> manager.dispatchEvent(new java.awt.event.WindowEvent(manager, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Edit in the frequency analysis manager opens the selected analysis's editor, not the one opened before. */
    @Test
    void frequencyManagerEditOpensTheSelectedAnalysis() throws Exception {
        createProject(work, "FreqEdit", "");
        final Project project = Hms.hmsEngine().project();
        project.getFrequencyAnalysisManager().createAnalysis("Peaks 1");
        project.getFrequencyAnalysisManager().createAnalysis("Peaks 2");
        click("MainFrame_Menu_Compute", "CO_FrequencyAnalysisManager_L");
        final JDialog manager = dialog(Messages.getText("FrequencyAnalysisMD_Title"));
        final JList<?> list = find(manager, JList.class).get(0);
        for (String name : List.of("Peaks 1", "Peaks 2")) {
            waitUntil(() -> shown(list).contains(name));
            edt(() -> list.setSelectedIndex(shown(list).indexOf(name)));
            press(manager, Messages.getText("FrequencyAnalysisMD_Edit"));
            window(Messages.getText("FrequencyEditor_Title") + " [" + name + "]");
        }
        edt(() -> manager.dispatchEvent(new java.awt.event.WindowEvent(manager, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** New in the frequency analysis manager makes an analysis of no ordinate; Delete, answered OK, deletes it from the list and the project. */
    @Test
    void frequencyManagerDeletesANewAnalysisOfNoOrdinate() throws Exception {
        createProject(work, "FreqDelete", "");
        final Project project = Hms.hmsEngine().project();
        click("MainFrame_Menu_Compute", "CO_FrequencyAnalysisManager_L");
        final JDialog manager = dialog(Messages.getText("FrequencyAnalysisMD_Title"));
        press(manager, Messages.getText("FrequencyAnalysisMD_New"));
        final JDialog wizard = dialog(Messages.getText("FrequencyAnalysisWizNameTitle"));
        edt(() -> find(wizard, javax.swing.JTextField.class).get(0).setText("Peaks"));
        press(wizard, Messages.getText("FrequencyAnalysisWizNext"));
        press(wizard, Messages.getText("FrequencyAnalysisWizFinish"));
        final JList<?> list = find(manager, JList.class).get(0);
        waitUntil(() -> shown(list).contains("Peaks"));
        edt(() -> list.setSelectedValue("Peaks", false));
        press(manager, Messages.getText("FrequencyAnalysisMD_Delete"));
        press(dialog(project.getName()), "OK");
        waitUntil(() -> !shown(list).contains("Peaks"));
        assertEquals(null, project.getFrequencyAnalysisManager().getAnalysis("Peaks"));
        assertTrue(errors.isEmpty(), errors::toString);
        edt(() -> manager.dispatchEvent(new java.awt.event.WindowEvent(manager, java.awt.event.WindowEvent.WINDOW_CLOSING)));
    }

    /**
     * Rename in the trial manager renames the computed trial's nodes in the explorer's Compute and Results tabs (none
     * is left under the old name); saved and opened again, the trial is listed once, as Calibration, and no file of the
     * old name is left beside the files its compute writes. Deleted in the trial manager, none of its files is left and
     * no trial is read back after a reopen.
     */
    @Test
    void trialManagerRenamesTheTrialsNode() throws Exception {
        createProject(work, "Trials", "");
        final Project project = Hms.hmsEngine().project();
        rateModels(project);
        final TrialProject trial = project.getOptimizationManager().getOrCreate("Trial 1");
        trial.setSearchType(SearchType.UNIVARIATE);
        rateTrial(trial);
        final JTree computes = frame.getExplorer().getTree(1);
        final JTree results = frame.getExplorer().getTree(2);
        ProjectDataRegistry.setComputeSpec(trial, MainFrame.class);
        waitUntil(() -> computeItem() != null && computeItem().isEnabled());
        clickCompute();
        edt(() -> { }); // the compute is posted
        // the trial's dialog task holds the serial queue until its compute ends
        EventBus.submitSerial(() -> { }).get(2, TimeUnit.MINUTES);
        waitUntil(() -> path(results, "Trial 1") != null && path(computes, "Trial 1") != null
                && item("MainFrame_Menu_Compute", "CO_TrialMgr_L").isEnabled());

        click("MainFrame_Menu_Compute", "CO_TrialMgr_L");
        final JDialog manager = dialog(Messages.getText("ComputeMgr_Title_TRIAL"));
        final JList<?> list = find(manager, JList.class).get(0);
        waitUntil(() -> shown(list).equals(List.of("Trial 1")));
        edt(() -> list.setSelectedIndex(0));
        press(manager, Messages.getText("ComputeMgr_Rename"));
        final JDialog rename = owned(manager);
        final JTextField field = find(rename, JTextField.class).get(0);
        edt(() -> field.setText("Calibration"));
        // the rename logs no warning (none of a trial of the old name, WARNING 13400)
        final List<String> warned = new java.util.concurrent.CopyOnWriteArrayList<>();
        final hms.ErrorObserver observer = new hms.ErrorObserver() {
            @Override
            public void observeWarning(String message) {
                warned.add(message);
            }
        };
        edt(() -> rename.getRootPane().getDefaultButton().doClick());
        waitUntil(() -> project.getOptimizationManager().findByName("Calibration") != null
                && path(computes, "Calibration") != null && path(computes, "Trial 1") == null
                && path(results, "Calibration") != null && path(results, "Trial 1") == null);
        observer.releaseReferences();
        assertTrue(warned.isEmpty(), warned::toString);
        // the renamed trial's node opens (its parameters are listed)
        edt(() -> computes.setSelectionPath(path(computes, "Calibration")));
        edt(manager::dispose);
        // saved and opened again: the trial is read back once, as Calibration, and computes into its own files
        final Project opened = reopened(project);
        final List<String> trials = new ArrayList<>();
        opened.getOptimizationManager().getOptimizations().forEach(t -> trials.add(t.getName()));
        assertEquals(List.of("Calibration"), trials);
        ProjectDataRegistry.setComputeSpec(opened.getOptimizationManager().findByName("Calibration"), MainFrame.class);
        waitUntil(() -> computeItem() != null && computeItem().isEnabled());
        clickCompute();
        edt(() -> { });
        EventBus.submitSerial(() -> { }).get(2, TimeUnit.MINUTES);
        final String[] files = new java.io.File(DataUtil.getOptimDirectory()).list();
        Arrays.sort(files);
        assertEquals(List.of("Calibration.dss", "Calibration.log", "Calibration.optim", "Calibration.out"), List.of(files));
        // deleted in the trial manager: its files go, and no trial is read back after a reopen
        click("MainFrame_Menu_Compute", "CO_TrialMgr_L");
        final JDialog deleting = dialog(Messages.getText("ComputeMgr_Title_TRIAL"));
        final JList<?> listed = find(deleting, JList.class).get(0);
        waitUntil(() -> shown(listed).equals(List.of("Calibration")));
        edt(() -> listed.setSelectedIndex(0));
        press(deleting, Messages.getText("ComputeMgr_Delete"));
        yesUntil(() -> shown(listed).isEmpty());
        edt(deleting::dispose);
        assertEquals(List.of(), reopened(opened).getOptimizationManager().getOptimizations());
        assertEquals(List.of(), List.of(new java.io.File(DataUtil.getOptimDirectory()).list()));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Delete in the Control Specifications Manager closes the deleted control's editor tab. */
    @Test
    void controlManagerDeleteClosesTheControlsTab() throws Exception {
        createProject(work, "Controls", "");
        final Project project = Hms.hmsEngine().project();
        project.createNewControl("Day", "", true);
        final JTree tree = frame.getExplorer().getProjectTree();
        waitUntil(() -> path(tree, "Day") != null);
        edt(() -> tree.setSelectionPath(path(tree, "Day")));
        waitUntil(() -> !find(frame.getExplorer().getTabs(), hms.gui.basin.ProcessType.class).isEmpty());
        click("MainFrame_Menu_Components", "CM_Control");
        final JDialog manager = dialog(Messages.get("CSMD_Title"));
        final JList<?> list = find(manager, JList.class).get(0);
        edt(() -> list.setSelectedValue("Day", false));
        press(manager, Messages.get("CSMD_Delete"));
        press(dialog("Controls"), "OK");
        waitUntil(() -> !project.isControlInList("Day")
                && find(frame.getExplorer().getTabs(), hms.gui.basin.ProcessType.class).isEmpty());
        edt(() -> manager.dispatchEvent(new java.awt.event.WindowEvent(manager, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Rename in the control manager: the open run tab's control list offers the new name, selected, and leaving the tab keeps it the run's. */
    @Test
    void controlManagerRenameFollowsInTheRunsTab() throws Exception {
        final Project project = runProject("Renames");
        final JTree tree = frame.getExplorer().getProjectTree();
        pick(frame.getExplorer().getTree(1), "Run 1");
        waitUntil(() -> !find(frame.getExplorer().getTabs(), hms.gui.basin.RunPanel.class).isEmpty());
        final JComboBox<?> controls = offering("Day");
        click("MainFrame_Menu_Components", "CM_Control");
        final JDialog manager = dialog(Messages.get("CSMD_Title"));
        final JList<?> list = find(manager, JList.class).get(0);
        edt(() -> list.setSelectedValue("Day", false));
        press(manager, Messages.get("CSMD_Rename"));
        final JDialog rename = owned(manager);
        edt(() -> find(rename, JTextField.class).get(0).setText("Week"));
        edt(() -> rename.getRootPane().getDefaultButton().doClick());
        waitUntil(() -> project.isControlInList("Week"));
        waitUntil(() -> "Week".equals(controls.getSelectedItem()));
        edt(() -> manager.dispatchEvent(new java.awt.event.WindowEvent(manager, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        pick(tree, "Basin");
        waitUntil(() -> find(frame.getExplorer().getTabs(), hms.gui.basin.RunPanel.class).isEmpty());
        assertEquals("Week", project.getRunManager().getRun("Run 1").getControlName());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Rename in the Run Manager of the run whose tab is open: leaving the tab keeps the new name's DSS file, after a reopen too. */
    @Test
    void runManagerRenameWithTheRunsTabOpenNamesTheNewDssFile() throws Exception {
        final Project project = reopened("RunDssRenames", made -> {
            rateModels(made);
            dayRuns(made, "Basin");
        });
        pick(frame.getExplorer().getTree(1), "Run 1");
        waitUntil(() -> !find(frame.getExplorer().getTabs(), hms.gui.basin.RunPanel.class).isEmpty());
        renameIn("MainFrame_Menu_Compute", "CO_RunMgr_L", "RunMD", "Run 1", "Run 1b");
        pick(frame.getExplorer().getProjectTree(), "Basin");
        waitUntil(() -> find(frame.getExplorer().getTabs(), hms.gui.basin.RunPanel.class).isEmpty());
        final String dss = Path.of(project.projectDirectory(), "Run_1b.dss").toString();
        assertEquals(dss, project.getRunManager().getRun("Run 1b").getDssFileName());
        assertEquals(dss, reopened(project).getRunManager().getRun("Run 1b").getDssFileName());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Rename in the Run Manager of the current run, its tab closed: the Run button and the Compute menu's item name the new name. */
    @Test
    void runManagerRenameOfTheCurrentRunWithItsTabClosedNamesTheRunButtonAndComputeItem() throws Exception {
        final Project project = runProject("CurrentRunRenames");
        pick(frame.getExplorer().getTree(1), "Run 1");
        waitUntil(() -> computeItem() != null && computeItem().getText().endsWith("Run 1"));
        pick(frame.getExplorer().getProjectTree(), "Basin");
        waitUntil(() -> find(frame.getExplorer().getTabs(), hms.gui.basin.RunPanel.class).isEmpty());
        renameIn("MainFrame_Menu_Compute", "CO_RunMgr_L", "RunMD", "Run 1", "Run 1b");
        final String renamed = Messages.getText("MainFrame_CurrentCompute_Run") + " Run 1b";
        final JComboBox<?> computes = offering(renamed);
        waitUntil(() -> renamed.equals(computes.getSelectedItem()));
        edt(() -> { }); // the tasks the rename queued
        edt(() -> assertEquals(renamed, computeItem().getText()));
        edt(() -> assertTrue(find(frame.getContentPane(), javax.swing.AbstractButton.class).stream().anyMatch(b -> renamed.equals(b.getToolTipText()))));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Renames in the Basin Model and Met managers: the open run tab's lists offer the new names, the run's selected, and leaving the tab keeps them the run's. */
    @Test
    void basinManagerRenameFollowsInTheRunsTab() throws Exception {
        final Project project = runProject("BasinRenames", "Other");
        pick(frame.getExplorer().getTree(1), "Run 1");
        waitUntil(() -> !find(frame.getExplorer().getTabs(), hms.gui.basin.RunPanel.class).isEmpty());
        final JComboBox<?> basins = offering("Basin");
        final JComboBox<?> mets = offering("Met", "Other");
        click("MainFrame_Menu_Components", "CM_Basin");
        final JDialog manager = dialog(Messages.getText("BMMD_Title"));
        final JList<?> list = find(manager, JList.class).get(0);
        edt(() -> list.setSelectedValue("Basin", false));
        press(manager, Messages.getText("BMMD_Rename"));
        final JDialog rename = owned(manager);
        edt(() -> find(rename, JTextField.class).get(0).setText("Land"));
        edt(() -> rename.getRootPane().getDefaultButton().doClick());
        waitUntil(() -> "Land".equals(basins.getSelectedItem()));
        edt(() -> manager.dispatchEvent(new java.awt.event.WindowEvent(manager, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        renameIn("CM_Meteorology", "MMMD", "Met", "Rain");
        renameIn("CM_Meteorology", "MMMD", "Other", "OtherR");
        waitUntil(() -> "Rain".equals(mets.getSelectedItem()));
        assertEquals(mets, offering("Rain", "OtherR"));
        pick(frame.getExplorer().getProjectTree(), "Land");
        waitUntil(() -> find(frame.getExplorer().getTabs(), hms.gui.basin.RunPanel.class).isEmpty());
        assertEquals(List.of("Land", "Rain"), List.of(project.getRunManager().getRun("Run 1").getBasinName(), project.getRunManager().getRun("Run 1").getMetName()));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Deletes in the Met and Basin Model managers of met and basin Mid, picked in Run 1's open tab: its lists no longer offer Mid, the run's own selected again. */
    @Test
    void managerDeletesLeaveTheRunsTabLists() throws Exception {
        final Project project = runProject("RunTabDeletes", "Mid");
        project.createNewBasin("Mid", "", true).release();
        pick(frame.getExplorer().getTree(1), "Run 1");
        waitUntil(() -> !find(frame.getExplorer().getTabs(), hms.gui.basin.RunPanel.class).isEmpty());
        pickedThenDeletedLeaveTheLists("Mid", "Mid");
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Delete in the Control Specifications Manager of control Mid, picked in Run 1's open tab: its list no longer offers Mid, the run's Day selected again. */
    @Test
    void controlManagerDeleteLeavesTheRunsTabList() throws Exception {
        final Project project = runProject("RunTabControlDeletes");
        project.createNewControl("Mid", "", true);
        pick(frame.getExplorer().getTree(1), "Run 1");
        final JComboBox<?> controls = offering("Day", "Mid");
        edt(() -> { }); // the tab's queued selections
        edt(() -> controls.setSelectedItem("Mid"));
        deleteIn("CM_Control", "CSMD", "Mid");
        waitUntil(() -> controls.getItemCount() == 2);
        edt(() -> assertEquals("Day", controls.getSelectedItem()));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Deletes in the Met and Basin Model managers of met Other and basin Mid, picked in the open trial's tab: its lists no longer offer them (a pick was saved, and the compute failed), the trial's own selected. */
    @Test
    void managerDeletesLeaveTheTrialsTabLists() throws Exception {
        createProject(work, "TrialTabDeletes", "");
        final Project project = Hms.hmsEngine().project();
        rateModels(project);
        project.createNewMet("Other", "", true);
        project.createNewBasin("Mid", "", true).release();
        rateTrial(project.getOptimizationManager().getOrCreate("Trial 1"));
        pick(frame.getExplorer().getTree(1), "Trial 1");
        pickedThenDeletedLeaveTheLists("Other", "Mid");
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Deletes in the Met and Basin Model managers of met Other and basin Mid, picked in the open uncertainty analysis tab: its lists no longer offer them (a pick was saved, and the compute failed), the analysis's own selected. */
    @Test
    void managerDeletesLeaveTheUncertaintyTabLists() throws Exception {
        final Project project = runProject("UncertainTabDeletes", "Other");
        project.createNewBasin("Mid", "", true).release();
        final hms.model.montecarlo.MonteCarloAnalysis analysis = project.getMonteCarloManager().getOrCreateComponent("Uncertainty 1");
        analysis.setBasinName("Basin");
        analysis.setMetName("Met");
        pick(frame.getExplorer().getTree(1), "Uncertainty 1");
        pickedThenDeletedLeaveTheLists("Other", "Mid");
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Delete in the Met Model Manager of met Other, picked in the open depth-area analysis tab: its list no longer offers it (a pick was saved, and the compute stopped at its check), the analysis's own selected. */
    @Test
    void metManagerDeleteLeavesTheDepthAreaTabList() throws Exception {
        final Project project = basinAndMet("AreaTabDeletes");
        project.createNewMet("Other", "", true);
        final hms.model.analysis.DepthAreaAnalysis analysis = project.getDepthAreaAnalysisManager().addAnalysis("Depth Area 1");
        analysis.setBasin("Basin");
        analysis.setMetModelName("Met");
        pick(frame.getExplorer().getTree(1), "Depth Area 1");
        final JComboBox<?> mets = offering("Met", "Other");
        edt(() -> { }); // the tab's queued selections
        edt(() -> mets.setSelectedItem("Other"));
        deleteIn("CM_Meteorology", "MMMD", "Other");
        waitUntil(() -> mets.getItemCount() == 2);
        edt(() -> assertEquals("Met", mets.getSelectedItem()));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Rename in the Basin Model Manager: a forecast alternative on the basin names the new basin. */
    @Test
    void basinManagerRenameFollowsInTheForecastAlternatives() throws Exception {
        createProject(work, "ForecastRenames", "");
        final Project project = Hms.hmsEngine().project();
        project.createNewBasin("Basin", "", true).release();
        final hms.task.ForecastCreateTask create = new hms.task.ForecastCreateTask("Forecast 1");
        create.setName("Basin");
        assertEquals(0, create.call());
        final hms.model.blend.Forecast forecast = project.getForecastManager().getForecast("Forecast 1");
        renameIn("CM_Basin", "BMMD", "Basin", "Land");
        waitUntil(() -> "Land".equals(forecast.getBasinName()));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** New in the Paired Data Manager: the create dialog shows its name field at its width (a dialog narrower than its fields squeezed it to 5 px). */
    @Test
    void pairedDataManagerNewShowsTheNameField() throws Exception {
        createProject(work, "Tables", "");
        click("MainFrame_Menu_Components", "CM_PairedData");
        final JDialog manager = dialog(Messages.getText("PDMD_Title"));
        press(manager, Messages.getText("PDMD_New"));
        final JDialog create = owned(manager);
        waitUntil(create::isShowing);
        final JTextField name = find(create, JTextField.class).get(0);
        edt(() -> assertEquals(name.getPreferredSize().width, name.getWidth()));
        edt(create::dispose);
        edt(() -> manager.dispatchEvent(new java.awt.event.WindowEvent(manager, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Rename in the Basin Model Manager beside a met model's hypothetical storm with no computation point: the manager lists the new name. */
    @Test
    void basinManagerRenamesBesideAHypotheticalStorm() throws Exception {
        createProject(work, "StormRenames", "");
        final Project project = Hms.hmsEngine().project();
        project.createNewBasin("Basin", "", true).release();
        // on the event thread, so the explorer's tab of the new met model (queued by the create) is built with the storm:
        // a tab built before would ask at the next File > New (its apply) whether to change the precipitation method
        edt(() -> project.createNewMet("Storm", "", true).acquire().setPrecipMethod(PrecipMethodType.HYPOTHETICAL_STORM));
        click("MainFrame_Menu_Components", "CM_Basin");
        final JDialog manager = dialog(Messages.getText("BMMD_Title"));
        final JList<?> list = find(manager, JList.class).get(0);
        edt(() -> list.setSelectedValue("Basin", false));
        press(manager, Messages.getText("BMMD_Rename"));
        final JDialog rename = owned(manager);
        edt(() -> find(rename, JTextField.class).get(0).setText("Land"));
        edt(() -> rename.getRootPane().getDefaultButton().doClick());
        waitUntil(() -> shown(list).equals(List.of("Land")));
        edt(() -> manager.dispatchEvent(new java.awt.event.WindowEvent(manager, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Delete in the Basin Model Manager: a forecast alternative and a depth-area analysis on the basin go with it. */
    @Test
    void basinManagerDeleteRemovesItsForecastAlternativesAndAnalyses() throws Exception {
        createProject(work, "ForecastDeletes", "");
        final Project project = Hms.hmsEngine().project();
        project.createNewBasin("Basin", "", true).release();
        final hms.task.ForecastCreateTask create = new hms.task.ForecastCreateTask("Forecast 1");
        create.setName("Basin");
        assertEquals(0, create.call());
        project.getDepthAreaAnalysisManager().addAnalysis("Depth Area 1").setBasin("Basin");
        deleteIn("CM_Basin", "BMMD", "Basin");
        waitUntil(() -> project.getBasinProxy("Basin") == null && project.getForecastManager().getForecast("Forecast 1") == null
                && project.getDepthAreaAnalysisManager().getAnalyses().isEmpty());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Delete in the Met Model Manager: a depth-area analysis on the met goes with it (as on a deleted basin), and is not read back after a reopen. */
    @Test
    void metManagerDeleteRemovesItsDepthAreaAnalyses() throws Exception {
        final Project project = basinAndMet("AreaMetDeletes");
        final hms.model.analysis.DepthAreaAnalysis analysis = project.getDepthAreaAnalysisManager().addAnalysis("Depth Area 1");
        analysis.setBasin("Basin");
        analysis.setMetModelName("Met");
        deleteIn("CM_Meteorology", "MMMD", "Met");
        waitUntil(() -> project.getMetProxy("Met") == null && project.getDepthAreaAnalysisManager().getAnalyses().isEmpty());
        assertEquals(List.of(), reopened(project).getDepthAreaAnalysisManager().getAnalyses());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Delete in the Met Model Manager: a forecast alternative on the met goes with it, and a frequency ordinate on it names no met, so the analysis's compute stops at its validation. */
    @Test
    void metManagerDeleteRemovesItsForecastAlternativesAndClearsTheOrdinatesMet() throws Exception {
        final Project project = basinAndMet("MetDeletes");
        final hms.task.ForecastCreateTask create = new hms.task.ForecastCreateTask("Forecast 1");
        create.setName("Basin");
        assertEquals(0, create.call());
        project.getForecastManager().getForecast("Forecast 1").setMetName("Met");
        final hms.model.frequency.AnalysisPoint ordinate = peaksOrdinate(project);
        ordinate.setAEP("1");
        ordinate.setStartTime(new HecTime("01Jan2020", "00:00"));
        ordinate.setEndTime(new HecTime("01Jan2020", "12:00"));
        ordinate.setTimeInterval(60);
        deleteIn("CM_Meteorology", "MMMD", "Met");
        waitUntil(() -> project.getMetProxy("Met") == null && project.getForecastManager().getForecast("Forecast 1") == null
                && ordinate.getMetModelName().isEmpty()); // the delete tells its listeners last
        countStopsAtTheOrdinatesCheck(ordinate);
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Delete in the Met Model Manager of an ordinate's met, then the ordinate's tab opened, "AEP None" picked and the tab left: the ordinate keeps no met and no AEP (not the tab's none items), so its compute stops at its validation. */
    @Test
    void ordinateTabLeftAfterItsMetIsDeletedAndOnAepNoneSavesNeither() throws Exception {
        createProject(work, "OrdinateMetDelete", "");
        final Project project = Hms.hmsEngine().project();
        project.createNewBasin("Basin", "", true).acquireModel().createElement("Sub-1", ElementType.SUBBASIN);
        project.createNewMet("Met", "", true);
        final hms.model.frequency.AnalysisPoint ordinate = peaksOrdinate(project);
        ordinate.setAEP(Messages.get("FrequencyOrd_AEP_0.01"));
        ordinate.setStartTime(new HecTime("01Jan2020", "00:00"));
        ordinate.setEndTime(new HecTime("01Jan2020", "12:00"));
        ordinate.setTimeInterval(60);
        deleteIn("CM_Meteorology", "MMMD", "Met");
        waitUntil(() -> project.getMetProxy("Met") == null && ordinate.getMetModelName().isEmpty());
        pick(frame.getExplorer().getTree(1), Messages.get("PE2_FrequencyOrd") + " 1");
        final JComboBox<?> aeps = offering(Messages.get("FrequencyOrd_AEP_0.01"));
        edt(() -> { }); // the tab's queued met selection
        edt(() -> aeps.setSelectedItem(Messages.get("FrequencyOrd_AEP_None")));
        pick(frame.getExplorer().getProjectTree(), "Basin");
        waitUntil(() -> find(frame.getExplorer().getTabs(), hms.gui.basin.FrequencyOrdinatePanel.class).isEmpty());
        assertEquals(Arrays.asList("", "", "Basin", "Sub-1"), Arrays.asList(ordinate.getAEP(), ordinate.getMetModelName(), ordinate.getBasinModelName(), ordinate.getElementName()));
        countStopsAtTheOrdinatesCheck(ordinate);
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Delete in the Met and Basin Model managers of the ordinate's met and basin, its tab open: the tab drops them and selects none, so leaving it saves neither (nor the element), and the analysis's compute stops at its validation. */
    @Test
    void ordinateTabOpenDuringItsMetAndBasinDeletesSavesNeither() throws Exception {
        createProject(work, "OrdinateTabDeletes", "");
        final Project project = Hms.hmsEngine().project();
        project.createNewBasin("Basin", "", true).acquireModel().createElement("Sub-1", ElementType.SUBBASIN);
        project.createNewMet("Met", "", true);
        project.createNewMet("Other", "", true);
        final hms.model.frequency.AnalysisPoint ordinate = peaksOrdinate(project);
        ordinate.setAEP(Messages.get("FrequencyOrd_AEP_0.01"));
        ordinate.setStartTime(new HecTime("01Jan2020", "00:00"));
        ordinate.setEndTime(new HecTime("01Jan2020", "12:00"));
        ordinate.setTimeInterval(60);
        pick(frame.getExplorer().getTree(1), Messages.get("PE2_FrequencyOrd") + " 1");
        offering("Met", "Other");
        offering("Sub-1");
        edt(() -> { }); // the tab's queued selections
        for (String[] deleted : new String[][] {{"CM_Meteorology", "MMMD", "Met"}, {"CM_Basin", "BMMD", "Basin"}}) {
            deleteIn(deleted[0], deleted[1], deleted[2]);
            waitUntil(() -> project.getMetProxy(deleted[2]) == null && project.getBasinProxy(deleted[2]) == null);
            EventBus.submitSerial(() -> { }).get(2, TimeUnit.MINUTES); // the delete, its notices too, is done
        }
        pick(frame.getExplorer().getProjectTree(), "Other");
        waitUntil(() -> find(frame.getExplorer().getTabs(), hms.gui.basin.FrequencyOrdinatePanel.class).isEmpty());
        assertEquals(Arrays.asList("", "", ""), Arrays.asList(ordinate.getMetModelName(), ordinate.getBasinModelName(), ordinate.getElementName()));
        countStopsAtTheOrdinatesCheck(ordinate);
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Delete in the Met Model Manager of met Mid, beside a basin model Mid: a frequency ordinate on basin Mid and another met keeps its basin, and is saved with it. */
    @Test
    void metManagerDeleteKeepsTheOrdinatesBasinOfTheSameName() throws Exception {
        final Project project = runProject("MetDeleteBesideBasin", "Mid");
        project.createNewBasin("Mid", "", true).release();
        final hms.model.frequency.AnalysisPoint ordinate = peaksOrdinate(project);
        ordinate.setBasinModelName("Mid");
        deleteIn("CM_Meteorology", "MMMD", "Mid");
        waitUntil(() -> project.getMetProxy("Mid") == null);
        EventBus.submitSerial(() -> { }).get(2, TimeUnit.MINUTES); // the delete, its notices too, is done
        assertEquals(List.of("Mid", "Met"), List.of(ordinate.getBasinModelName(), ordinate.getMetModelName()));
        final hms.model.frequency.AnalysisPoint read = reopened(project).getFrequencyAnalysisManager().getAnalysis("Peaks").getElements().get(0);
        assertEquals(List.of("Mid", "Met"), List.of(read.getBasinModelName(), read.getMetModelName()));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * Delete in the Basin Model Manager of the basin one run of an ensemble is on, the ensemble's Traces tab
     * open, and Delete of another run in the Run Manager: the runs leave the tab and the ensemble, which
     * computes with the other runs, and the project opens again with the ensemble.
     */
    @Test
    void basinAndRunManagerDeletesDropTheirRunsFromAnEnsemble() throws Exception {
        final Project project = reopened("EnsDeletes", made -> {
            rateModels(made);
            made.createNewBasin("Small", "", true).release();
            dayRuns(made, "Basin", "Small", "Basin", "Basin");
            ensembleOfRuns("Run 1", "Run 2", "Run 3", "Run 4");
        });
        pick(frame.getExplorer().getTree(1), "Ensemble 1");
        final JTabbedPane tabs = tracesTab();
        deleteIn("CM_Basin", "BMMD", "Small");
        waitUntil(() -> project.getBasinProxy("Small") == null && project.getRunManager().findRun("Run 2") == null);
        // the Traces tab lists the runs left, and leaving it keeps them the ensemble's
        final JTable table = find(tabs, hms.gui.basin.EnsembleTablePanel.class).get(0);
        edt(() -> assertEquals(List.of("Run 1", "Run 3", "Run 4", ""), traces(table)));
        edt(() -> tabs.setSelectedIndex(0));
        // with the ensemble's tabs closed, Delete in the Run Manager drops the run the same way
        select(frame.getExplorer().getProjectTree(), "Basin");
        click("MainFrame_Menu_Compute", "CO_RunMgr_L");
        final JDialog runManager = dialog(Messages.getText("RunMD_Title"));
        final JList<?> runList = find(runManager, JList.class).get(0);
        edt(() -> runList.setSelectedValue("Run 4", false));
        press(runManager, Messages.getText("RunMD_Delete"));
        press(dialog("EnsDeletes"), "OK");
        waitUntil(() -> project.getRunManager().findRun("Run 4") == null);
        edt(() -> runManager.dispatchEvent(new java.awt.event.WindowEvent(runManager, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        assertEnsembleComputesAndReopens(project, List.of("Run 1", "Run 3"));
    }

    /**
     * Delete in the Run Manager of a computed run: none of its files is left in the project folder, and a new run of
     * its name on other models holds no result before a compute; a run whose output was pointed at a file of another
     * name leaves that file, which may hold other data.
     */
    @Test
    void runManagerDeleteLeavesNoneOfTheRunsFiles() throws Exception {
        createProject(work, "RunFileDeletes", "");
        final Project project = Hms.hmsEngine().project();
        rateModels(project);
        project.createNewBasin("Other", "", true).release();
        dayRuns(project, "Basin", "Basin");
        final Path shared = Path.of(project.projectDirectory(), "shared.dss");
        project.getRunManager().getRun("Run 2").setDssFileName(shared.toString());
        assertTrue(project.getRunManager().computeRunUnspecified("Run 2", true));
        assertTrue(project.getRunManager().deleteRun("Run 2"));
        assertTrue(Files.exists(shared));
        assertTrue(project.getRunManager().computeRunUnspecified("Run 1", true));
        final List<Path> files = List.of(Path.of(project.projectDirectory(), "Run_1.dss"), Path.of(project.projectDirectory(), "Run_1.out"),
                Path.of(BasinElementStore.buildFileName("Run 1", true)));
        assertEquals(List.of(true, true, true), files.stream().map(Files::exists).toList());
        select(frame.getExplorer().getProjectTree(), "Basin");
        click("MainFrame_Menu_Compute", "CO_RunMgr_L");
        final JDialog runManager = dialog(Messages.getText("RunMD_Title"));
        edt(() -> find(runManager, JList.class).get(0).setSelectedValue("Run 1", false));
        press(runManager, Messages.getText("RunMD_Delete"));
        press(dialog("RunFileDeletes"), "OK");
        waitUntil(() -> project.getRunManager().findRun("Run 1") == null);
        edt(() -> runManager.dispatchEvent(new java.awt.event.WindowEvent(runManager, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        assertEquals(List.of(false, false, false), files.stream().map(Files::exists).toList());
        assertTrue(project.getRunManager().createRun("Run 1", "", "Other", "Met", "Day"));
        assertEquals(List.of(), project.getRunManager().getRun("Run 1").getStateStore().getElementsSnapshot());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * An ensemble of runs made in the Ensemble Analysis wizard and, in the same session with its tabs never
     * opened, the basin model of one run deleted in the Basin Model Manager and another run in the Run Manager:
     * the ensemble drops both runs, computes with the others, and the project opens again with it.
     */
    @Test
    void wizardEnsembleDropsRunsDeletedInTheSameSession() throws Exception {
        createProject(work, "EnsWizard", "");
        final Project project = Hms.hmsEngine().project();
        rateModels(project);
        project.createNewBasin("Small", "", true).release();
        dayRuns(project, "Basin", "Small", "Basin", "Basin");
        ensembleInWizard(project, 4);
        deleteIn("CM_Basin", "BMMD", "Small");
        waitUntil(() -> project.getRunManager().findRun("Run 2") == null);
        select(frame.getExplorer().getProjectTree(), "Basin");
        click("MainFrame_Menu_Compute", "CO_RunMgr_L");
        final JDialog runManager = dialog(Messages.getText("RunMD_Title"));
        edt(() -> find(runManager, JList.class).get(0).setSelectedValue("Run 4", false));
        press(runManager, Messages.getText("RunMD_Delete"));
        press(dialog("EnsWizard"), "OK");
        waitUntil(() -> project.getRunManager().findRun("Run 4") == null);
        edt(() -> runManager.dispatchEvent(new java.awt.event.WindowEvent(runManager, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        assertEnsembleComputesAndReopens(project, List.of("Run 1", "Run 3"));
    }

    /**
     * Rename in the Run Manager of a run of an ensemble, the ensemble's Traces tab open, and rename of another in the
     * explorer: the tab and the ensemble name the runs by their new names, Delete of a renamed run drops it, the
     * ensemble computes with the others, and the project opens again with them.
     */
    @Test
    void renamedRunsFollowInAnEnsemble() throws Exception {
        final Project project = reopened("EnsRenames", made -> {
            rateModels(made);
            dayRuns(made, "Basin", "Basin", "Basin");
            ensembleOfRuns("Run 1", "Run 2", "Run 3");
        });
        final JTree computes = frame.getExplorer().getTree(1);
        pick(computes, "Ensemble 1");
        final JTabbedPane tabs = tracesTab();
        click("MainFrame_Menu_Compute", "CO_RunMgr_L");
        final JDialog runManager = dialog(Messages.getText("RunMD_Title"));
        final JList<?> runList = find(runManager, JList.class).get(0);
        edt(() -> runList.setSelectedValue("Run 2", false));
        press(runManager, Messages.getText("RunMD_Rename"));
        final JDialog rename = owned(runManager);
        edt(() -> find(rename, JTextField.class).get(0).setText("Run 2b"));
        edt(() -> rename.getRootPane().getDefaultButton().doClick());
        waitUntil(() -> shown(runList).contains("Run 2b"));
        final JTable table = find(tabs, hms.gui.basin.EnsembleTablePanel.class).get(0);
        edt(() -> assertEquals(List.of("Run 1", "Run 2b", "Run 3", ""), traces(table)));
        edt(() -> tabs.setSelectedIndex(0));
        pick(computes, "Run 3");
        edt(() -> computes.getModel().valueForPathChanged(computes.getSelectionPath(), "Run 3b"));
        waitUntil(() -> shown(runList).contains("Run 3b"));
        edt(() -> runList.setSelectedValue("Run 2b", false));
        press(runManager, Messages.getText("RunMD_Delete"));
        press(dialog("EnsRenames"), "OK");
        waitUntil(() -> project.getRunManager().findRun("Run 2b") == null);
        edt(() -> runManager.dispatchEvent(new java.awt.event.WindowEvent(runManager, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        assertEnsembleComputesAndReopens(project, List.of("Run 1", "Run 3b"));
    }

    /**
     * Rename in their managers of a forecast alternative of an ensemble of alternatives, its Traces tab open, and of an
     * uncertainty analysis of an ensemble of analyses, then their Delete: the tab names the new name, each ensemble keeps
     * the others, and the project opens again with them.
     */
    @Test
    void renamedForecastsAndAnalysesFollowInAnEnsemble() throws Exception {
        final Project project = reopened("EnsAltRenames", made -> {
            made.createNewBasin("Basin", "", true).release();
            for (String name : List.of("Forecast 1", "Forecast 2", "Forecast 3")) {
                final hms.task.ForecastCreateTask create = new hms.task.ForecastCreateTask(name);
                create.setName("Basin");
                assertEquals(0, create.call());
                made.getForecastManager().getForecast(name).setInterval(60);
            }
            for (String name : List.of("Uncertainty 1", "Uncertainty 2", "Uncertainty 3")) {
                final hms.model.montecarlo.MonteCarloAnalysis mca = made.getMonteCarloManager().getOrCreateComponent(name);
                mca.setBasinName("Basin");
                mca.setInterval(60);
            }
            for (String type : List.of("Forecast", "Uncertainty")) {
                final AnalysisSetupTask setup = new AnalysisSetupTask(type + "s");
                setup.setName(Messages.getText("EnsembleAnalysis_" + type + "Type"));
                setup.setSubbasins(new java.util.ArrayList<>(List.of(type + " 1", type + " 2", type + " 3")));
                setup.run();
            }
        });
        pick(frame.getExplorer().getTree(1), "Forecasts");
        final String traces = Messages.getText("EnsembleAnalysis_TracesTab");
        waitUntil(() -> find(frame.getContentPane(), JTabbedPane.class).stream().anyMatch(t -> t.indexOfTab(traces) >= 0));
        final JTable table = find(frame.getContentPane(), hms.gui.basin.EnsembleTablePanel.class).get(0);
        assertTrue(project.getForecastManager().renameAlternative("Forecast 2", "Forecast 2b"));
        edt(() -> assertEquals(List.of("Forecast 1", "Forecast 2b", "Forecast 3", ""), traces(table)));
        assertEquals(0, project.getForecastManager().removeAlternativeNamed("Forecast 2b"));
        assertTrue(project.getMonteCarloManager().renameComponent("Uncertainty 2", "Uncertainty 2b"));
        assertEquals(0, project.getMonteCarloManager().removeComponent("Uncertainty 2b"));
        assertEquals(List.of("Forecast 1", "Forecast 3"), project.getEnsembleAnalysisManager().findEnsemble("Forecasts").getMembers()
                .stream().map(ComputeBase::getName).toList());
        assertEquals(List.of("Uncertainty 1", "Uncertainty 3"), project.getEnsembleAnalysisManager().findEnsemble("Uncertaintys").getMembers()
                .stream().map(ComputeBase::getName).toList());
        final Project opened = reopened(project);
        assertEquals(List.of("Forecast 1", "Forecast 3"), opened.getEnsembleAnalysisManager().findEnsemble("Forecasts").getMemberNames());
        assertEquals(List.of("Uncertainty 1", "Uncertainty 3"), opened.getEnsembleAnalysisManager().findEnsemble("Uncertaintys").getMemberNames());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * Runs made in the Create Simulation Run wizard and an ensemble of them made in the Ensemble Analysis wizard,
     * none saved: the ensemble computes from the Compute menu and writes its DSS file.
     */
    @Test
    void wizardEnsembleOfUnsavedWizardRunsComputes() throws Exception {
        createProject(work, "EnsUnsaved", "");
        final Project project = Hms.hmsEngine().project();
        rateModels(project);
        dayRuns(project);
        for (String name : List.of("Run 1", "Run 2")) {
            click("MainFrame_Menu_Compute", "CO_CreateRun_L");
            final JDialog wizard = dialog(Messages.getText("CO_CreateRun_L"));
            edt(() -> find(wizard, JTextField.class).get(0).setText(name));
            for (int step = 0; step < 3; step++) {
                press(wizard, Messages.getText("RunWiz_Next"));
            }
            press(wizard, Messages.getText("RunWiz_Finish"));
            waitUntil(() -> project.getRunManager().findRun(name) != null && !wizard.isShowing());
        }
        final EnsembleAnalysis ensemble = ensembleInWizard(project, 2);
        ProjectDataRegistry.setComputeSpec(ensemble, MainFrame.class);
        waitUntil(() -> computeItem() != null && computeItem().isEnabled());
        clickCompute();
        edt(() -> { });
        EventBus.submitSerial(() -> { }).get(2, TimeUnit.MINUTES);
        assertTrue(Arrays.stream(HecDss.open(ensemble.getDssFileName()).getCatalog(false, "*"))
                .anyMatch(path -> path.toUpperCase().contains("/SUB-1/FLOW-MEAN/")));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Two uncertainty analyses: the Ensemble Analysis wizard offers their type and makes an ensemble of them. */
    @Test
    void wizardEnsembleOfUncertaintyAnalyses() throws Exception {
        createProject(work, "EnsUncertain", "");
        final Project project = Hms.hmsEngine().project();
        project.createNewBasin("Basin", "", true).release();
        for (String name : List.of("Uncertainty 1", "Uncertainty 2")) {
            project.getMonteCarloManager().getOrCreateComponent(name).setBasinName("Basin");
        }
        click("MainFrame_Menu_Compute", "CO_CreateEnsembleAnalysis_L");
        final JDialog wizard = dialog(Messages.getText("EnsembleAnalysisWizNameTitle"));
        final JComboBox<?> type = find(wizard, JComboBox.class).get(0);
        final String uncertainty = Messages.getText("EnsembleAnalysis_UncertaintyType");
        final boolean[] offered = new boolean[1];
        edt(() -> {
            type.setSelectedItem(uncertainty);
            offered[0] = uncertainty.equals(type.getSelectedItem());
        });
        if (!offered[0]) { // a wizard left open would hold the close of the project
            press(wizard, Messages.getText("EnsembleAnalysisWizCancel"));
        }
        assertTrue(offered[0], "the uncertainty type is offered");
        press(wizard, Messages.getText("EnsembleAnalysisWizNext"));
        final JList<?> analyses = find(wizard, JList.class).get(0);
        waitUntil(() -> analyses.getModel().getSize() == 2);
        edt(() -> {
            analyses.setSelectionInterval(0, 1);
            analyses.dispatchEvent(new java.awt.event.MouseEvent(analyses, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
        });
        press(wizard, Messages.getText("EnsembleAnalysisWizNext"));
        press(wizard, Messages.getText("EnsembleAnalysisWizFinish"));
        final EnsembleManager ensembles = project.getEnsembleAnalysisManager();
        waitUntil(() -> ensembles.findEnsemble("Ensemble 1") != null && ensembles.findEnsemble("Ensemble 1").getMembers().size() == 2);
        assertEquals(List.of("Uncertainty 1", "Uncertainty 2"), ensembles.findEnsemble("Ensemble 1").getMemberNames());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Renames in the Basin Model and Met managers: the open uncertainty analysis tab's lists offer the new names, selected, and leaving the tab keeps them the analysis's. */
    @Test
    void basinAndMetRenamesFollowInTheUncertaintyTab() throws Exception {
        final Project project = basinAndMet("UncertainRenames");
        final hms.model.montecarlo.MonteCarloAnalysis analysis = project.getMonteCarloManager().getOrCreateComponent("Uncertainty 1");
        analysis.setBasinName("Basin");
        analysis.setMetName("Met");
        pick(frame.getExplorer().getTree(1), "Uncertainty 1");
        final JComboBox<?> basins = offering("Basin");
        final JComboBox<?> mets = offering("Met");
        renameIn("CM_Basin", "BMMD", "Basin", "Land");
        renameIn("CM_Meteorology", "MMMD", "Met", "Rain");
        waitUntil(() -> "Land".equals(basins.getSelectedItem()) && "Rain".equals(mets.getSelectedItem()));
        pick(frame.getExplorer().getProjectTree(), "Land");
        waitUntil(() -> find(frame.getExplorer().getTabs(), hms.gui.basin.UncertaintyAnalysisPanel.class).isEmpty());
        assertEquals(List.of("Land", "Rain"), List.of(analysis.getBasinName(), analysis.getMetName()));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Renames in the Basin Model and Met managers: the open optimization trial tab's lists offer the new names, selected, and leaving the tab keeps them the trial's. */
    @Test
    void basinAndMetRenamesFollowInTheTrialsTab() throws Exception {
        final Project project = basinAndMet("TrialRenames");
        final TrialProject trial = project.getOptimizationManager().getOrCreate("Trial 1");
        trial.setBasinName("Basin");
        trial.setMetName("Met");
        pick(frame.getExplorer().getTree(1), "Trial 1");
        final JComboBox<?> basins = offering("Basin");
        final JComboBox<?> mets = offering("Met");
        Thread.sleep(1000); // the basin's modified time moves on, as for a basin made before the rename
        new hms.model.basin.BasinListenerAdapter3(project.getBasinProxy("Basin").acquireModel()) {
            @Override
            public void onNameChanged(String name) { // the work queued for the tab runs while the rename goes on
                try {
                    edt(() -> { });
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        renameIn("CM_Basin", "BMMD", "Basin", "Land");
        renameIn("CM_Meteorology", "MMMD", "Met", "Rain");
        waitUntil(() -> "Land".equals(basins.getSelectedItem()) && "Rain".equals(mets.getSelectedItem()));
        pick(frame.getExplorer().getProjectTree(), "Land");
        waitUntil(() -> find(frame.getExplorer().getTabs(), hms.gui.basin.OptimizationTrialPanel.class).isEmpty());
        assertEquals(List.of("Land", "Rain"), List.of(trial.getBasinName(), trial.getMetName()));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Renames in the Basin Model and Met managers: the open depth-area analysis tab's lists offer the new names, selected, and leaving the tab keeps them the analysis's. */
    @Test
    void basinAndMetRenamesFollowInTheDepthAreaTab() throws Exception {
        final Project project = basinAndMet("AreaRenames");
        final hms.model.analysis.DepthAreaAnalysis analysis = project.getDepthAreaAnalysisManager().addAnalysis("Depth Area 1");
        analysis.setBasin("Basin");
        analysis.setMetModelName("Met");
        pick(frame.getExplorer().getTree(1), "Depth Area 1");
        final JComboBox<?> basins = offering("Basin");
        final JComboBox<?> mets = offering("Met");
        renameIn("CM_Basin", "BMMD", "Basin", "Land");
        renameIn("CM_Meteorology", "MMMD", "Met", "Rain");
        waitUntil(() -> "Land".equals(basins.getSelectedItem()) && "Rain".equals(mets.getSelectedItem()));
        pick(frame.getExplorer().getProjectTree(), "Land");
        waitUntil(() -> find(frame.getExplorer().getTabs(), hms.gui.basin.DepthAreaPanel.class).isEmpty());
        assertEquals(List.of("Land", "Rain"), List.of(analysis.getBasinModelName(), analysis.getMetModelName()));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Renames in the Basin Model and Met managers: the open frequency ordinate tab's lists offer the new names, selected, and leaving the tab keeps them, and its element and series, the ordinate's. */
    @Test
    void basinAndMetRenamesFollowInTheFrequencyOrdinateTab() throws Exception {
        createProject(work, "OrdinateRenames", "");
        final Project project = Hms.hmsEngine().project();
        project.createNewBasin("Basin", "", true).acquireModel().createElement("Sub-1", ElementType.SUBBASIN);
        project.createNewMet("Met", "", true);
        final hms.model.frequency.AnalysisPoint ordinate = peaksOrdinate(project);
        pick(frame.getExplorer().getTree(1), Messages.get("PE2_FrequencyOrd") + " 1");
        final JComboBox<?> basins = offering("Basin");
        final JComboBox<?> mets = offering("Met");
        renameIn("CM_Basin", "BMMD", "Basin", "Land");
        renameIn("CM_Meteorology", "MMMD", "Met", "Rain");
        waitUntil(() -> "Land".equals(basins.getSelectedItem()) && "Rain".equals(mets.getSelectedItem()));
        pick(frame.getExplorer().getProjectTree(), "Land");
        waitUntil(() -> find(frame.getExplorer().getTabs(), hms.gui.basin.FrequencyOrdinatePanel.class).isEmpty());
        assertEquals(Arrays.asList("Land", "Rain", "Sub-1", SeriesType.of(SeriesKind.OUTFLOW)),
                Arrays.asList(ordinate.getBasinModelName(), ordinate.getMetModelName(), ordinate.getElementName(), ordinate.getTimeSeriesType()));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** A window the dialog manager keeps (File > Data References) takes input again once a Copy in the control manager ends. */
    @Test
    void controlManagerCopyLeavesTheOpenWindowsEnabled() throws Exception {
        createProject(work, "Copies", "");
        Hms.hmsEngine().project().createNewControl("Day", "", true);
        click("MainFrame_Menu_File", "FI_References_L");
        final Window references = waitFor(hms.gui.datasource.DataSourceDialog.class);
        click("MainFrame_Menu_Components", "CM_Control");
        final JDialog manager = dialog(Messages.get("CSMD_Title"));
        final JList<?> list = find(manager, JList.class).get(0);
        edt(() -> list.setSelectedValue("Day", false));
        press(manager, Messages.get("CSMD_Copy"));
        final JDialog copy = owned(manager);
        press(copy, Messages.getString("CopyComp_Cancel"));
        waitUntil(() -> !copy.isShowing());
        edt(() -> assertTrue(references.isEnabled()));
        edt(() -> manager.dispatchEvent(new java.awt.event.WindowEvent(manager, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        edt(() -> references.dispatchEvent(new java.awt.event.WindowEvent(references, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * A new manual gage in a metric project shows and stores its type's metric units (a stage
     * gage's list names the metre, not the field).
     */
    @Test
    void newManualGageTakesTheProjectsUnits() throws Exception {
        createProject(work, "Units", "");
        assertEquals(2, Hms.hmsEngine().project().getUnitSystem());
        final JTree tree = frame.getExplorer().getProjectTree();
        for (GageType type : List.of(GageType.AIR_PRESSURE, GageType.STAGE_GAGE)) {
            EventBus.submit(new hms.task.CreateDataTask(GageType.toLegacy(type), type.name(), "")).get();
            final DataEntry gage = DataStore.getGageData().getSeries(type.name(), type);
            waitUntil(() -> path(tree, type.name()) != null);
            edt(() -> tree.setSelectionPath(path(tree, type.name())));
            waitUntil(() -> !find(frame.getExplorer(), hms.gui.choice.UnitsSelector.class).isEmpty()
                    && find(frame.getExplorer(), hms.gui.choice.UnitsSelector.class).get(0).getSelectedIndex() > 0 == (type == GageType.AIR_PRESSURE));
            final hms.gui.choice.UnitsSelector units = find(frame.getExplorer(), hms.gui.choice.UnitsSelector.class).get(0);
            edt(() -> assertFalse(units.getItems().contains(Messages.getText("Gage_Units_L"))));
            edt(() -> find(frame.getExplorer(), hms.gui.basin.GageEditPanel.class).get(0).apply());
            assertEquals(type == GageType.AIR_PRESSURE ? "KPA" : "M", gage.getSourceFile().toUpperCase());
        }
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Copy in the gage manager copies a manual gage's values into a record of the copy's own. */
    @Test
    void gageManagerCopiesAManualGagesValues() throws Exception {
        createProject(work, "Gages", "");
        EventBus.submit(new hms.task.CreateDataTask(hms.NodeType.TS_PRECIP_GAGE, "Gage 1", "")).get();
        final DataEntry gage = DataStore.getGageData().getSeries("Gage 1", GageType.PRECIP_GAGE);
        waitUntil(() -> !gage.getTimeWindows().isEmpty());
        final hms.model.data.variant.TimeWindow window = gage.getTimeWindows().get(0);
        final double[] values = new double[97];
        Arrays.fill(values, 1.5);
        hms.model.data.gage.DataEntryCopier.create(gage).writeValues(window, values, 1);

        click("MainFrame_Menu_Components", "CM_Gage");
        final JDialog manager = dialog(Messages.getText("GAMD_Title"));
        final JList<?> list = find(manager, JList.class).get(0);
        waitUntil(() -> shown(list).equals(List.of("Gage 1")));
        edt(() -> list.setSelectedIndex(0));
        press(manager, Messages.getText("GAMD_Copy"));
        final JDialog copy = owned(manager);
        edt(() -> find(copy, JTextField.class).get(0).setText("Copied"));
        edt(() -> copy.getRootPane().getDefaultButton().doClick());
        waitUntil(() -> DataStore.getGageData().getSeries("Copied", GageType.PRECIP_GAGE) != null);
        final DataEntry copied = DataStore.getGageData().getSeries("Copied", GageType.PRECIP_GAGE);
        assertEquals(1.5, copied.getView().toContainer(window).getValues()[1], 1e-9);
        edt(() -> manager.dispatchEvent(new java.awt.event.WindowEvent(manager, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Copy in the Meteorologic Model Manager while the met model's editor holds a gage chosen and not applied: the copy has the gage. */
    @Test
    void metManagerCopyHoldsTheEditorsGage() throws Exception {
        createProject(work, "MetCopies", "");
        final Project project = Hms.hmsEngine().project();
        project.createNewBasin("Basin", "", true).acquireModel().createElement("Sub-1", ElementType.SUBBASIN);
        // on the event thread, so the explorer's tab of the new met model is built with its method (as the storm above)
        edt(() -> {
            final MetModel met = project.createNewMet("M1", "", true).acquire();
            met.setBasinUsed("Basin", true);
            met.setPrecipMethod(PrecipMethodType.SPECIFIED_AVERAGE);
        });
        pick(frame.getExplorer().getProjectTree(), PrecipMethodType.SPECIFIED_AVERAGE.getDisplayName());
        waitUntil(() -> !find(frame.getExplorer().getTabs(), hms.gui.basin.SpecifiedAveragePanel.class).isEmpty());
        edt(() -> find(find(frame.getExplorer().getTabs(), hms.gui.basin.SpecifiedAveragePanel.class).get(0), JTable.class).get(0).setValueAt("P1", 0, 1));
        click("MainFrame_Menu_Components", "CM_Meteorology");
        final JDialog manager = dialog(Messages.getText("MMMD_Title"));
        edt(() -> find(manager, JList.class).get(0).setSelectedValue("M1", false));
        press(manager, Messages.getText("MMMD_Copy"));
        final JDialog copy = owned(manager);
        edt(() -> find(copy, JTextField.class).get(0).setText("M3"));
        edt(() -> copy.getRootPane().getDefaultButton().doClick());
        waitUntil(() -> project.getMetProxy("M3") != null);
        // The manager's copy runs on the pool.
        waitUntil(() -> ((java.util.concurrent.ThreadPoolExecutor) EventBus.getExecutor()).getActiveCount() == 0);
        assertEquals("P1", ((SpecifiedAveragePrecip) project.getMetProxy("M3").acquire().findSubbasin("Sub-1").getPrecipitation()).getGageName());
        edt(() -> manager.dispatchEvent(new java.awt.event.WindowEvent(manager, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Copy in the Control Specifications Manager while the control's editor holds a time interval chosen and not applied: the copy has the interval. */
    @Test
    void controlManagerCopyHoldsTheEditorsInterval() throws Exception {
        createProject(work, "ControlCopies", "");
        final Project project = Hms.hmsEngine().project();
        project.createNewControl("Day", "", true);
        pick(frame.getExplorer().getProjectTree(), "Day");
        waitUntil(() -> !find(frame.getExplorer().getTabs(), hms.gui.basin.ProcessType.class).isEmpty());
        edt(() -> find(find(frame.getExplorer().getTabs(), hms.gui.basin.ProcessType.class).get(0), hms.gui.choice.GridIntervalCombo.class).get(0).setMinutes(15));
        click("MainFrame_Menu_Components", "CM_Control");
        final JDialog manager = dialog(Messages.get("CSMD_Title"));
        edt(() -> find(manager, JList.class).get(0).setSelectedValue("Day", false));
        press(manager, Messages.get("CSMD_Copy"));
        final JDialog copy = owned(manager);
        edt(() -> find(copy, JTextField.class).get(0).setText("Week"));
        edt(() -> copy.getRootPane().getDefaultButton().doClick());
        waitUntil(() -> project.isControlInList("Week"));
        // The manager's copy runs on the pool.
        waitUntil(() -> ((java.util.concurrent.ThreadPoolExecutor) EventBus.getExecutor()).getActiveCount() == 0);
        assertEquals(15, project.openControl("Week").getInterval());
        edt(() -> manager.dispatchEvent(new java.awt.event.WindowEvent(manager, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Delete Window in the gage manager removes the chosen window's node, and the explorer keeps the project. */
    @Test
    void gageManagerDeletesATimeWindowAndTheExplorerKeepsTheProject() throws Exception {
        createProject(work, "Windows", "");
        final Project project = Hms.hmsEngine().project();
        EventBus.submit(new hms.task.CreateDataTask(hms.NodeType.TS_PRECIP_GAGE, "Gage 1", "")).get();
        final DataEntry gage = DataStore.getGageData().getSeries("Gage 1", GageType.PRECIP_GAGE);
        final JTree tree = frame.getExplorer().getProjectTree();
        waitUntil(() -> !gage.getTimeWindows().isEmpty());
        final hms.task.AdvanceTimeWindowTask add = new hms.task.AdvanceTimeWindowTask("Gage 1", GageType.PRECIP_GAGE);
        add.setStartTime("05Jan2000", "00:00");
        add.setEndTime("06Jan2000", "00:00");
        assertEquals(0, EventBus.submit(add).get());
        final String second = "05Jan2000, 00:00 - 06Jan2000, 00:00";
        waitUntil(() -> gage.getTimeWindows().size() == 2 && path(tree, second) != null);

        click("MainFrame_Menu_Components", "CM_Gage");
        final JDialog manager = dialog(Messages.getText("GAMD_Title"));
        final JList<?> list = find(manager, JList.class).get(0);
        waitUntil(() -> shown(list).equals(List.of("Gage 1")));
        edt(() -> list.setSelectedIndex(0));
        press(manager, Messages.getText("GAMD_Delete_Window"));
        final JDialog delete = owned(manager);
        edt(() -> find(delete, JList.class).get(0).setSelectedValue(second, false));
        press(delete, Messages.getText("GAMD_TimeWindowDelete_Delete"));
        waitUntil(() -> gage.getTimeWindows().size() == 1 && path(tree, second) == null);
        edt(() -> { });
        edt(() -> {
            assertTrue(project == frame.getExplorer().getProject());
            assertNotNull(path(tree, "Gage 1"));
        });
        edt(() -> manager.dispatchEvent(new java.awt.event.WindowEvent(manager, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * A Markov chain trial computed from the Compute menu (its progress dialog shows the end and
     * closes; File > Export > Markov tables is enabled once it is), saved
     * and opened again: File > Export > Markov tables writes the samples of its variable (every
     * chain's trace) as a parameter value table in its units, one table for its one variable and
     * no error; exported again under the same name, it reports the name taken (10532) alone.
     */
    @Test
    void markovTablesOfAComputedTrial() throws Exception {
        final TrialProject trial = markovTrial("Markov");
        final Project project = Hms.hmsEngine().project();
        final Path dir = Path.of(project.projectDirectory());
        // the trial chosen as the current compute (the toolbar's compute list): the item follows its compute
        ProjectDataRegistry.setComputeSpec(trial, MainFrame.class);
        edt(() -> assertFalse(item("MainFrame_Menu_File", "MainFrame_Menu_MarkovTables").isEnabled()));
        waitUntil(() -> computeItem() != null && computeItem().isEnabled());
        final Window progress = computeShowingProgress();
        searchEnd(() -> item("MainFrame_Menu_File", "MainFrame_Menu_MarkovTables").isEnabled());
        // the progress dialog showed the end of the search and closed (Auto Close Progress)
        waitUntil(() -> !progress.isDisplayable());
        assertEquals(0, project.saveAll());
        edt(() -> { }); // the explorer's queued trial node tasks run first, as before a close from the File menu
        Hms.hmsEngine().closeProject();
        final Project opened = Hms.hmsEngine().openProject(dir.resolve("Markov.hms").toFile(), new HashMap<>());

        waitUntil(() -> item("MainFrame_Menu_File", "MainFrame_Menu_MarkovTables").isEnabled());
        final List<String> log = new java.util.concurrent.CopyOnWriteArrayList<>();
        final hms.ErrorObserver messages = new hms.ErrorObserver(hms.ErrorDestination.DISPLAYLIST) {
            @Override
            public void observeError(String message) {
                log.add(message);
            }
        };
        final DataRecord[] table = new DataRecord[1];
        try {
            exportMarkovTables();
            waitUntil(() -> {
                for (PairedData data : ProjectDataRegistry.getPairedDataManager().listAll()) {
                    if ("Samples (1)".equals(data.getPatternName())) {
                        table[0] = (DataRecord) data;
                    }
                }
                return table[0] != null;
            });
            // the export, on the serial queue, names the table's units and writes its values after making it
            EventBus.submitSerial(() -> { }).get(2, TimeUnit.MINUTES);
            assertTrue(log.isEmpty(), log::toString);
            exportMarkovTables();
            waitUntil(() -> !log.isEmpty());
            EventBus.submitSerial(() -> { }).get(2, TimeUnit.MINUTES);
            assertEquals(1, log.size(), log::toString);
            assertTrue(log.get(0).contains("10532"), log::toString);
        } finally {
            messages.releaseReferences();
        }
        assertEquals(1, ProjectDataRegistry.getPairedDataManager().listAll().stream()
                .filter(data -> data.getPatternName().startsWith("Samples")).count());
        assertEquals("MM/HR", table[0].getParameter().getUnits());
        assertTrue(table[0].getLabel().startsWith("Rate "), table[0].getLabel());
        // every chain's trace: one value per chain for each kept generation (every 25th of at least 2000 evolutions)
        final String[][] values = table[0].readValues();
        assertTrue(values.length >= 4 * 80 && values.length % 4 == 0, () -> values.length + " rows");
        for (String[] row : values) {
            final double value = Double.parseDouble(row[1]);
            assertTrue(value >= 0.5 && value <= 15, Arrays.toString(row));
        }
        assertEquals(1, opened.getOptimizationManager().count());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * A Markov chain trial (threshold 1.02, so the chains are tested past the first time) computed
     * from the Compute menu: the results tree's convergence statistics graph draws one curve for its
     * one parameter, the statistic against the evolution, ending at the evolution the search stopped
     * at, within the threshold as the search converged; so again once saved and opened. Its
     * objective function graph is offered and opens.
     */
    @Test
    void markovTrialConvergenceGraphDrawsItsStatistic() throws Exception {
        final TrialProject trial = markovTrial("Converge");
        final Project project = Hms.hmsEngine().project();
        assertEquals(0, ((MarkovChainSearch) trial.getSearchMethod()).setConvergenceThreshold("1.02"));
        ProjectDataRegistry.setComputeSpec(trial, MainFrame.class);
        waitUntil(() -> computeItem() != null && computeItem().isEnabled());
        final Window progress = computeShowingProgress();
        searchEnd(() -> trial.isComputed() && !progress.isDisplayable());
        convergenceCurveEndsWhereTheSearchStopped();
        // its objective function graph, the chains' mean likelihood, is offered and opens
        select(frame.getExplorer().getProjectTree(), "Basin");
        final JMenu menu = (JMenu) ((javax.swing.JPopupMenu) computeItem().getParent()).getInvoker();
        edt(() -> { menu.setSelected(true); menu.setSelected(false); });
        click("MainFrame_Menu_Compute", "RM_Opt_ObjFunctionGraph_L");
        waitUntil(() -> Arrays.stream(Window.getWindows()).filter(Window::isShowing).map(Object::getClass).toList()
                .contains(hms.gui.results.ObjectiveFunctionPanel.class));
        assertEquals(0, project.saveAll());
        edt(() -> { });
        Hms.hmsEngine().closeProject();
        Hms.hmsEngine().openProject(Path.of(project.projectDirectory()).resolve("Converge.hms").toFile(), new HashMap<>());
        convergenceCurveEndsWhereTheSearchStopped();
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * A Markov chain trial computed from the Compute menu: Compute > Opt Optimized Params Summary
     * opens listing its one parameter with no initial or optimized value (the sampling computes
     * neither) and closes without error (its sub items' range threw, leaving the window empty and
     * its close failing).
     */
    @Test
    void markovTrialParamsSummaryListsItsParameter() throws Exception {
        final TrialProject trial = markovTrial("Params");
        ProjectDataRegistry.setComputeSpec(trial, MainFrame.class);
        waitUntil(() -> computeItem() != null && computeItem().isEnabled());
        final Window progress = computeShowingProgress();
        searchEnd(() -> trial.isComputed() && !progress.isDisplayable());
        click("MainFrame_Menu_Compute", "RM_Opt_OptimizedParamsSummary_L");
        final List<JTable> tables = new ArrayList<>();
        waitUntil(() -> {
            for (Window w : Window.getWindows()) {
                tables.addAll(w instanceof hms.gui.results.OptParamSummaryFrame && w.isShowing() ? find(w, JTable.class) : List.of());
            }
            return !tables.isEmpty() && tables.get(0).getRowCount() > 0;
        });
        final Window summary = SwingUtilities.getWindowAncestor(tables.get(0));
        edt(() -> {
            assertEquals(1, tables.get(0).getRowCount());
            assertEquals("Sub-1", tables.get(0).getValueAt(0, 0));
            assertEquals(List.of("", ""), List.of(tables.get(0).getValueAt(0, 3), tables.get(0).getValueAt(0, 4)));
            summary.dispatchEvent(new java.awt.event.WindowEvent(summary, java.awt.event.WindowEvent.WINDOW_CLOSING));
        });
        edt(() -> assertFalse(summary.isDisplayable()));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * A Simplex trial computed from the Compute menu with Compute > Opt Optimized Params Summary left
     * open, its parameter's initial value then changed from 5.00 to 4.00 in its editor and the trial
     * computed again: the open window shows 4.00 and the optimized value of the new compute (it kept
     * the first compute's, as the trial's compute never told its listeners it had ended). The
     * objective function graph and the Parameter 1 graph, opened from the Compute menu too, show the
     * new compute's curves in front (each recompute stacked a new plot behind the first one).
     */
    @Test
    void openParamsSummaryShowsTheTrialComputedAgain() throws Exception {
        createProject(work, "Summary", "");
        final Project project = Hms.hmsEngine().project();
        rateModels(project);
        final TrialProject trial = project.getOptimizationManager().getOrCreate("Rate");
        trial.setSearchType(SearchType.SIMPLEX);
        rateTrial(trial);
        final OptimizationVariable initial = trial.addVariable(); // the Simplex search takes two variables at least
        initial.setTargetName("Sub-1", true);
        assertEquals(0, initial.assignTarget("Initial Loss", false));
        assertEquals(0, initial.setInitialValueText("0.50"));
        assertEquals(0, initial.setMinConstraintText("0"));
        assertEquals(0, initial.setMaxConstraintText("10"));
        ProjectDataRegistry.setComputeSpec(trial, MainFrame.class);
        waitUntil(() -> computeItem() != null && computeItem().isEnabled());
        clickCompute();
        EventBus.submitSerial(() -> { }).get(2, TimeUnit.MINUTES);
        waitUntil(() -> trial.isComputed());
        click("MainFrame_Menu_Compute", "RM_Opt_OptimizedParamsSummary_L");
        final List<JTable> tables = new ArrayList<>();
        waitUntil(() -> {
            for (Window w : Window.getWindows()) {
                tables.addAll(w instanceof hms.gui.results.OptParamSummaryFrame && w.isShowing() ? find(w, JTable.class) : List.of());
            }
            return !tables.isEmpty() && tables.get(0).getRowCount() > 0;
        });
        final JTable table = tables.get(0);
        final Object[] first = new Object[1];
        edt(() -> {
            assertEquals("5.00", table.getValueAt(0, 3));
            first[0] = table.getValueAt(0, 4);
        });
        select(frame.getExplorer().getProjectTree(), "Basin"); // the graphs' items are enabled for the trial's basin model
        final JMenu menu = (JMenu) ((javax.swing.JPopupMenu) computeItem().getParent()).getInvoker();
        edt(() -> { menu.setSelected(true); menu.setSelected(false); });
        click("MainFrame_Menu_Compute", "RM_Opt_ObjFunctionGraph_L");
        menu(Messages.getText("MainFrame_Menu_Compute"), Messages.getText("PE2_TrialParam") + " 1");
        final hms.gui.results.ObjectiveFunctionGraph objective = shownGraph(hms.gui.results.ObjectiveFunctionGraph.class);
        final hms.gui.results.OptParamGraph parameter = shownGraph(hms.gui.results.OptParamGraph.class);
        final double[][] objectiveBefore = new double[1][];
        edt(() -> {
            assertEquals(5.0, shownCurve(parameter).getYValues(0)[0]);
            objectiveBefore[0] = shownCurve(objective).getYValues(0);
        });
        Thread.sleep(1100); // the stamps count whole seconds: the change comes after the first compute
        pick(frame.getExplorer().getTree(1), Messages.getText("PE2_TrialParam") + " 1");
        waitUntil(() -> field("OptimizationParameter_Initial_L") != null);
        edt(() -> field("OptimizationParameter_Initial_L").setText("4.00"));
        click("MainFrame_Menu_File", "MainFrame_Menu_Save");
        waitUntil(() -> trial.getVariables().get(0).getInitialValue().getValue().value() == 4.0);
        clickCompute();
        edt(() -> { }); // the compute is posted
        EventBus.submitSerial(() -> { }).get(2, TimeUnit.MINUTES);
        edt(() -> { });
        final String found = new hms.cache.ConvergenceResult(trial).getVariables().get(0).getMaximum().toString();
        assertTrue(trial.isResultCurrent() && !found.equals(first[0]), found + " after " + first[0]);
        edt(() -> assertEquals(List.of("4.00", found), List.of(table.getValueAt(0, 3), table.getValueAt(0, 4))));
        edt(() -> {
            assertEquals(4.0, shownCurve(parameter).getYValues(0)[0]);
            assertFalse(Arrays.equals(objectiveBefore[0], shownCurve(objective).getYValues(0)));
        });
        for (java.awt.Component shown : List.of(table, objective, parameter)) { // closed, as the later tests' computes start with none open
            final Window window = SwingUtilities.getWindowAncestor(shown);
            edt(() -> window.dispatchEvent(new java.awt.event.WindowEvent(window, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        }
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** The showing windows' graph panel of the type, once it shows a curve. */
    private static <T extends java.awt.Container> T shownGraph(Class<T> type) throws Exception {
        final List<T> graphs = new ArrayList<>();
        waitUntil(() -> {
            for (Window w : Window.getWindows()) {
                graphs.addAll(w.isShowing() ? find(w, type) : List.of());
            }
            return !graphs.isEmpty() && shownCurve(graphs.get(0)) != null;
        });
        return graphs.get(0);
    }

    /** The first curve of the plot seen in the middle of the graph panel (the one in front), or null. */
    private static hec.gfx2d.G2dObject shownCurve(java.awt.Container graph) {
        final Component seen = SwingUtilities.getDeepestComponentAt(graph, graph.getWidth() / 2, graph.getHeight() / 2);
        final hec.gfx2d.G2dPanel plot = seen instanceof hec.gfx2d.G2dPanel ? (hec.gfx2d.G2dPanel) seen
                : (hec.gfx2d.G2dPanel) SwingUtilities.getAncestorOfClass(hec.gfx2d.G2dPanel.class, seen);
        return plot == null || plot.getPlotObjects().isEmpty() ? null : plot.getPlotObjects().get(0);
    }

    /**
     * A Markov chain trial computed from the Compute menu, saved and opened again, computed again
     * with nothing changed: its search is up to date and its results keep their status, evolutions,
     * chains and statistic.
     */
    @Test
    void markovTrialComputedAgainAfterAReopenKeepsItsResult() throws Exception {
        final TrialProject trial = markovTrial("Again");
        final Project project = Hms.hmsEngine().project();
        ProjectDataRegistry.setComputeSpec(trial, MainFrame.class);
        waitUntil(() -> computeItem() != null && computeItem().isEnabled());
        final Window progress = computeShowingProgress();
        searchEnd(() -> trial.isComputed() && !progress.isDisplayable());
        final Path file = Path.of(hms.cache.ConvergenceResult.resultsFileName("Rate", true));
        final List<String> stored = searchResult(Files.readString(file));
        assertTrue(stored.contains("status=\"Final\"") && stored.stream().filter(s -> s.startsWith("<Chain ")).count() == 4, stored::toString);
        final Project opened = reopened(project);
        ProjectDataRegistry.setComputeSpec(opened.getOptimizationManager().findByName("Rate"), MainFrame.class);
        waitUntil(() -> computeItem() != null && computeItem().isEnabled());
        final OptimizeProgressDialog again = computeShowingProgress();
        waitUntil(() -> again.failed || !again.isDisplayable());
        assertFalse(again.failed, again.getTitle());
        EventBus.submitSerial(() -> { }).get(2, TimeUnit.MINUTES); // the compute's task ends
        assertEquals(stored, searchResult(Files.readString(file)));
        convergenceCurveEndsWhereTheSearchStopped();
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * A Markov chain trial (its search offered in the trial editor under the debug option alone)
     * saved and opened again in a normal session: its editor shows its search, and File > Save
     * applies the editor without switching the trial to another search or failing.
     */
    @Test
    void markovTrialOpenedInANormalSessionKeepsItsSearch() throws Exception {
        markovTrial("Kept");
        final TrialProject trial = reopened(Hms.hmsEngine().project()).getOptimizationManager().findByName("Rate");
        pick(frame.getExplorer().getTree(1), "Rate");
        final JComboBox<?> methods = offering(Messages.getText("OptimizationSearch_Method_Simplex"));
        click("MainFrame_Menu_File", "MainFrame_Menu_Save");
        edt(() -> { });
        assertEquals(SearchType.MARKOV, trial.getSearchType());
        assertEquals(Messages.getText("OptimizationSearch_Method_MCMC"), methods.getSelectedItem());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * A trial whose objective goal is set to Max and saved, its Search tab then switched to MCMC
     * (offered under the debug option): the Objective tab sets the goal, which it disables, to Min and
     * offers the Sum Square alone that the Markov chain search accepts, and chooses it; saved with four
     * chains and 5000 evolutions at most, the trial minimizes and its search validates.
     */
    @Test
    void markovSearchOffersOnlyTheStatisticItAccepts() throws Exception {
        ProjectDataRegistry.setLoaded(true); // as the debug option (hms.Hms's -debug) sets it
        try {
            createProject(work, "Accepted", "");
            final Project project = Hms.hmsEngine().project();
            rateModels(project);
            final TrialProject trial = project.getOptimizationManager().getOrCreate("Rate");
            rateTrial(trial);
            pick(frame.getExplorer().getTree(1), "Rate");
            final String min = Messages.getText("OptimizationObjective_Goal_Min");
            final String sumSquare = Messages.getText("OptimizationObjective_Statistic_SumSquare");
            final JComboBox<?> goals = offering(min, Messages.getText("OptimizationObjective_Goal_Max"));
            final JComboBox<?> statistics = offering(sumSquare);
            edt(() -> goals.setSelectedItem(Messages.getText("OptimizationObjective_Goal_Max")));
            click("MainFrame_Menu_File", "MainFrame_Menu_Save");
            waitUntil(() -> trial.getGoalType() == GoalType.MAXIMIZE);
            final String markov = Messages.getText("OptimizationSearch_Method_MCMC");
            final JComboBox<?> methods = offering(markov);
            edt(() -> methods.setSelectedItem(markov));
            waitUntil(() -> !goals.isEnabled());
            edt(() -> {
                assertEquals(min, goals.getSelectedItem());
                assertEquals(1, statistics.getModel().getSize());
                assertEquals(sumSquare, statistics.getSelectedItem());
            });
            waitUntil(() -> field("OptimizationSearch_PoolSize_L") != null);
            edt(() -> {
                field("OptimizationSearch_PoolSize_L").setText("4");
                field("OptimizationSearch_MaxIter_L").setText("5000");
            });
            click("MainFrame_Menu_File", "MainFrame_Menu_Save");
            waitUntil(() -> ((MarkovChainSearch) trial.getSearchMethod()).getPopulationSize().isSet());
            assertEquals(List.of(ObjectiveStatistic.SUM_SQUARED_RESIDUALS, GoalType.MINIMIZE), List.of(trial.getStatistic(), trial.getGoalType()));
            final List<Integer> issues = new ArrayList<>();
            trial.getSearchMethod().validate((number, values, level, destination) -> issues.add(number));
            assertEquals(List.of(), issues);
            assertTrue(errors.isEmpty(), errors::toString);
        } finally {
            ProjectDataRegistry.setLoaded(false);
        }
    }

    /** A new project's Markov chain trial "Rate" of 4 chains, an initial sample of 100 and no sample after equilibrium. */
    private static TrialProject markovTrial(String name) throws Exception {
        createProject(work, name, "");
        final Project project = Hms.hmsEngine().project();
        rateModels(project);
        final TrialProject trial = project.getOptimizationManager().getOrCreate("Rate");
        trial.setSearchType(SearchType.MARKOV);
        final MarkovChainSearch search = (MarkovChainSearch) trial.getSearchMethod();
        assertEquals(0, search.setPopulationSize("4"));
        assertEquals(0, search.setInitialSampleSize("100"));
        assertEquals(0, search.setPostEquilibriumSampleSize("0"));
        rateTrial(trial);
        return trial;
    }

    /** The status, evolutions, acceptance rate, chains and statistic of a trial's results file. */
    private static List<String> searchResult(String results) {
        final List<String> found = new ArrayList<>();
        final java.util.regex.Matcher m = java.util.regex.Pattern.compile(
                "status=\"[^\"]*\"|numberEvolutions=\"[^\"]*\"|evolutionsAtEquilibrium=\"[^\"]*\"|converged=\"[^\"]*\""
                        + "|<AceptanceRate>[^<]*<|<Chain [^<]*<|GelmanRubinRecord value=\"[^\"]*\"").matcher(results);
        while (m.find()) {
            found.add(m.group());
        }
        return found;
    }

    /** The results tree's convergence statistics graph of the trial "Rate": checks its one curve and closes it. */
    private static void convergenceCurveEndsWhereTheSearchStopped() throws Exception {
        final JTree results = frame.getExplorer().getTree(2);
        final String[] node = {"Rate", Messages.get("PE3_OptConvergeStat")};
        waitUntil(() -> ResultButtonsTest.resultsPath(results, "Rate") != null);
        edt(() -> results.setSelectionPath(ResultButtonsTest.resultsPath(results, "Rate")));
        waitUntil(() -> ResultButtonsTest.resultsPath(results, node) != null);
        edt(() -> results.setSelectionPath(ResultButtonsTest.resultsPath(results, node)));
        final List<hms.gui.results.ConvergenceGraph> graphs = new ArrayList<>();
        waitUntil(() -> {
            for (Window w : Window.getWindows()) {
                graphs.addAll(w.isShowing() ? find(w, hms.gui.results.ConvergenceGraph.class) : List.of());
            }
            return !graphs.isEmpty();
        });
        final hms.cache.ConvergenceResult result = new hms.cache.ConvergenceResult(Hms.hmsEngine().project().getOptimizationManager().findByName("Rate"));
        final hms.cache.ConvergenceMarker stopped = (hms.cache.ConvergenceMarker) result.getSearch();
        edt(() -> {
            final List<hec.gfx2d.G2dObject> curves = find(graphs.get(0), hec.gfx2d.G2dPanel.class).get(0).getPlotObjects();
            assertEquals(1, curves.size());
            final double[] x = curves.get(0).getXValues();
            final double[] y = curves.get(0).getYValues(0);
            assertEquals(stopped.getIndex(), x[x.length - 1]);
            assertEquals(result.isConverged(), y[y.length - 1] <= stopped.getValue(), Arrays.toString(y));
            final Window graph = SwingUtilities.getWindowAncestor(graphs.get(0));
            graph.dispatchEvent(new java.awt.event.WindowEvent(graph, java.awt.event.WindowEvent.WINDOW_CLOSING));
        });
    }

    /** File > Export > Markov tables of the trial "Rate", named "Samples" and described "Rate". */
    private static void exportMarkovTables() throws Exception {
        click("MainFrame_Menu_File", "MainFrame_Menu_MarkovTables");
        final JDialog export = dialog(Messages.getText("MarkovTables_Title"));
        final List<JTextField> fields = find(export, JTextField.class);
        assertEquals("Rate", find(export, JComboBox.class).get(0).getSelectedItem());
        edt(() -> {
            fields.get(0).setText("Samples");
            fields.get(1).setText("Rate");
        });
        edt(() -> find(export, JOptionPane.class).get(0).setValue(JOptionPane.OK_OPTION));
    }

    /**
     * Started with the debug option (hms.Hms's -debug), the met editor offers Shapiro shortwave and
     * longwave and the trial editor the Markov chain search: a trial created from Compute > Create,
     * its search chosen there, computes from the Compute menu, and again with its post-equilibrium
     * sample size of 0 kept; its size then set to 50, it computes again and keeps 50 samples.
     */
    @Test
    void debugStartOffersShapiroRadiationAndTheMarkovChainSearch() throws Exception {
        MainWindowDriver.stop();
        startWith("-debug");
        try {
            createProject(work, "Chain", "");
            final Project project = Hms.hmsEngine().project();
            rateModels(project);
            // the met editor offers Shapiro shortwave and longwave
            project.createNewMet("Sky", "", false);
            pick(frame.getExplorer().getProjectTree(), "Sky");
            final MetModel met = project.getMetProxy("Sky").acquire();
            final JComboBox<?> shortwave = offering(ShortwaveType.SHAPIRO_SHORTWAVE.getDisplayName(),
                    ShortwaveType.BRISTOW_CAMPBELL.getDisplayName());
            SwingUtilities.invokeLater(() -> shortwave.setSelectedItem(ShortwaveType.SHAPIRO_SHORTWAVE.getDisplayName()));
            yesUntil(() -> met.getShortwaveType() == ShortwaveType.SHAPIRO_SHORTWAVE);
            final JComboBox<?> longwave = offering(LongwaveMethod.SHAPIRO_LONGWAVE.getDisplayName(),
                    LongwaveMethod.SATTERLUND.getDisplayName());
            SwingUtilities.invokeLater(() -> longwave.setSelectedItem(LongwaveMethod.SHAPIRO_LONGWAVE.getDisplayName()));
            yesUntil(() -> met.getLongwaveType() == LongwaveMethod.SHAPIRO_LONGWAVE);
            project.getMetProxy("Sky").release();
            final TrialProject trial = createdTrial(project);
            rateTrial(trial);
            // chosen in the explorer's compute tab, the trial opens in its editor and becomes the current compute
            pick(frame.getExplorer().getTree(1), "Rate");
            final String markov = Messages.getText("OptimizationSearch_Method_MCMC");
            final JComboBox<?> methods = offering(markov);
            edt(() -> methods.setSelectedItem(markov));
            assertEquals(SearchType.MARKOV, trial.getSearchType());
            // four chains, a hundred initial samples and 5000 evolutions at most, typed into the search's rows and saved
            waitUntil(() -> field("OptimizationSearch_PoolSize_L") != null);
            edt(() -> {
                field("OptimizationSearch_PoolSize_L").setText("4");
                field("OptimizationSearch_InitSample_L").setText("100");
                field("OptimizationSearch_MaxIter_L").setText("5000");
                field("OptimizationSearch_EqSample_L").setText("0");
            });
            click("MainFrame_Menu_File", "MainFrame_Menu_Save");
            waitUntil(() -> ((MarkovChainSearch) trial.getSearchMethod()).getPopulationSize().isSet());
            clickCompute();
            searchEnd(() -> item("MainFrame_Menu_File", "MainFrame_Menu_MarkovTables").isEnabled());
            // computed again, the trial keeps its sample size of 0, reads its results and does not fail
            final OptimizeProgressDialog again = computeShowingProgress();
            waitUntil(() -> again.failed || !again.isDisplayable());
            assertFalse(again.failed, again.getTitle());
            assertEquals("0", ((MarkovChainSearch) trial.getSearchMethod()).getPostEquilibriumSampleSize().toString());
            // a size of 50 typed and saved: the next compute searches again and keeps 50 samples of each of the four chains
            Thread.sleep(1100); // the stamps count whole seconds: the change comes after the last compute
            edt(() -> field("OptimizationSearch_EqSample_L").setText("50"));
            click("MainFrame_Menu_File", "MainFrame_Menu_Save");
            waitUntil(() -> "50".equals(((MarkovChainSearch) trial.getSearchMethod()).getPostEquilibriumSampleSize().toString()));
            final OptimizeProgressDialog sampled = computeShowingProgress();
            searchEnd(() -> sampled.failed || !sampled.isDisplayable());
            final String results = Files.readString(Path.of(hms.cache.ConvergenceResult.resultsFileName("Rate", true)));
            assertTrue(results.contains("sampleSize=\"50\"") && results.contains("<PosteriorSampleCount>200<"), results);
            assertTrue(errors.isEmpty(), errors::toString);
        } finally {
            ProjectDataRegistry.setLoaded(false);
        }
    }

    /** Computes the current compute from the Compute menu; the progress dialog it opens (a short search's may close between two looks). */
    private static OptimizeProgressDialog computeShowingProgress() throws Exception {
        final OptimizeProgressDialog[] shown = new OptimizeProgressDialog[1];
        final java.awt.event.AWTEventListener watch = e -> {
            if (e.getID() == java.awt.event.WindowEvent.WINDOW_OPENED && e.getSource() instanceof OptimizeProgressDialog) {
                shown[0] = (OptimizeProgressDialog) e.getSource();
            }
        };
        java.awt.Toolkit.getDefaultToolkit().addAWTEventListener(watch, java.awt.AWTEvent.WINDOW_EVENT_MASK);
        try {
            clickCompute();
            waitUntil(() -> shown[0] != null);
        } finally {
            java.awt.Toolkit.getDefaultToolkit().removeAWTEventListener(watch);
        }
        return shown[0];
    }

    /**
     * A trial made with Compute > Create Trial and its basin chosen in its editor: its objective
     * lists the basin's observed element at once, Compute > Add Parameter shows the parameter's
     * node, and the parameter's editor sets the variable to the element and parameter chosen in
     * its lists on File > Save.
     */
    @Test
    void trialParameterChosenInItsEditor() throws Exception {
        createProject(work, "Pick", "");
        final Project project = Hms.hmsEngine().project();
        rateModels(project);
        final TrialProject trial = createdTrial(project);
        final JTree computes = frame.getExplorer().getTree(1);
        pick(computes, "Rate");
        final JComboBox<?> basins = offering("Basin", Messages.getText("OptimizationTrial_Basin_None"));
        edt(() -> basins.setSelectedItem("Basin"));
        click("MainFrame_Menu_File", "MainFrame_Menu_Save");
        waitUntil(() -> "Basin".equals(trial.getBasinName()));
        offering("Sub-1"); // the objective's location list

        click("MainFrame_Menu_Compute", "CO_TrialAddParameter_L");
        pick(computes, Messages.getText("PE2_TrialParam") + " 1");
        final JComboBox<?> elements = offering("Sub-1");
        edt(() -> elements.setSelectedItem("Sub-1"));
        final JComboBox<?> parameters = offering("LIC Name - IC Constant Rate Key");
        edt(() -> parameters.setSelectedItem("LIC Name - IC Constant Rate Key"));
        click("MainFrame_Menu_File", "MainFrame_Menu_Save");
        final OptimizationVariable variable = trial.getVariables().get(0);
        waitUntil(() -> variable.getParameter() != null);
        assertEquals("Sub-1", variable.getName());
        assertEquals("LIC Name - IC Constant Rate Key", variable.getDisplayString());
        assertEquals(5.0, variable.getInitialValue().getValue().value(), 1e-9);
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * Sum Square picked and the objective's times typed on a trial's Objective tab, then Compute >
     * Add Parameter before the tab is left: the tab keeps the pick and the times, and File > Save
     * writes them to the trial's .optim file (the tab was read again from the trial on the
     * parameter's notice: RMSE, no times, and RMS Error saved).
     */
    @Test
    void objectivePickKeptThroughAddParameter() throws Exception {
        createProject(work, "Objective", "");
        final Project project = Hms.hmsEngine().project();
        rateModels(project);
        final String sumSquare = Messages.getText("OptimizationObjective_Statistic_SumSquare");
        final List<String> keys = List.of("OptimizationObjective_StartDate_L", "OptimizationObjective_StartTime_L",
                "OptimizationObjective_EndDate_L", "OptimizationObjective_EndTime_L");
        final List<String> typed = List.of("01Jan2020", "02:00", "01Jan2020", "10:00");
        final TrialProject trial = project.getOptimizationManager().getOrCreate("Simplex");
        trial.setSearchType(SearchType.SIMPLEX);
        trial.setBasinName("Basin");
        trial.setMetName("Met");
        trial.setStartTime(new HecTime("01Jan2020", "00:00"));
        trial.setEndTime(new HecTime("01Jan2020", "12:00"));
        trial.setInterval(60);
        pick(frame.getExplorer().getTree(1), "Simplex");
        final JTabbedPane tabs = frame.getExplorer().getTabs();
        waitUntil(() -> tabs.indexOfTab(Messages.getText("OptimizationObjective_NN")) >= 0);
        edt(() -> tabs.setSelectedIndex(tabs.indexOfTab(Messages.getText("OptimizationObjective_NN"))));
        final JComboBox<?> statistics = offering(sumSquare);
        edt(() -> {
            statistics.setSelectedItem(sumSquare);
            for (int i = 0; i < keys.size(); i++) {
                field(keys.get(i)).setText(typed.get(i));
            }
        });
        click("MainFrame_Menu_Compute", "CO_TrialAddParameter_L");
        waitUntil(() -> trial.getVariables().size() == 1);
        EventBus.submitSerial(() -> { }).get(2, TimeUnit.MINUTES);
        edt(() -> { }); // the tab's queued updates run,
        edt(() -> { }); // and those they queue
        edt(() -> {
            final List<String> shown = new ArrayList<>();
            keys.forEach(key -> shown.add(field(key).getText()));
            assertEquals(sumSquare, statistics.getSelectedItem());
            assertEquals(typed, shown);
        });
        click("MainFrame_Menu_File", "MainFrame_Menu_Save");
        waitUntil(() -> trial.getStatistic() == ObjectiveStatistic.SUM_SQUARED_RESIDUALS);
        final Path optim = Path.of(DataUtil.getOptimDirectory(), "Simplex.optim");
        waitUntil(() -> Files.exists(optim));
        final String saved = Files.readString(optim);
        assertTrue(saved.contains("Objective Function: " + ObjectiveStatistic.SUM_SQUARED_RESIDUALS)
                && saved.contains("Start Time: 02:00") && saved.contains("End Time: 10:00"), saved);
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * Start and end times typed on a trial's Trial tab, then Delete Param on its second parameter's
     * node before the tab is left: the tab keeps the times and File > Save sets them, the Compute tab
     * lists the one parameter left and the deleted parameter's tab is closed (the tab was read again
     * from the trial, the node and tab stayed, and Delete Param on that node failed).
     */
    @Test
    void trialTimesKeptThroughDeleteParameter() throws Exception {
        createProject(work, "Delete", "");
        final Project project = Hms.hmsEngine().project();
        rateModels(project);
        final TrialProject trial = project.getOptimizationManager().getOrCreate("Rate");
        final JTree computes = frame.getExplorer().getTree(1);
        pick(computes, "Rate"); // its node made before the parameters are added, as by the user
        rateTrial(trial);
        trial.addVariable();
        final String param = Messages.getText("PE2_TrialParam") + " ";
        pick(computes, param + "2");
        final JTabbedPane tabs = frame.getExplorer().getTabs();
        final String paramTab = Messages.getText("OptimizationParam_NN") + " 2";
        waitUntil(() -> tabs.indexOfTab(paramTab) >= 0);
        edt(() -> {
            field("OptimizationTrial_Start_Time_L").setText("01:00");
            field("OptimizationTrial_End_Time_L").setText("11:00");
            frame.getExplorer().actionPerformed(new java.awt.event.ActionEvent(computes, 0, "optimization_remove_parameter"));
        });
        waitUntil(() -> trial.getVariables().size() == 1);
        EventBus.submitSerial(() -> { }).get(2, TimeUnit.MINUTES);
        edt(() -> { }); // the explorer's queued node tasks run,
        edt(() -> { }); // and those they queue
        edt(() -> {
            assertEquals(List.of("01:00", "11:00"), List.of(field("OptimizationTrial_Start_Time_L").getText(),
                    field("OptimizationTrial_End_Time_L").getText()));
            final List<String> nodes = new ArrayList<>();
            final Enumeration<?> all = ((DefaultMutableTreeNode) computes.getModel().getRoot()).breadthFirstEnumeration();
            while (all.hasMoreElements()) {
                final String name = all.nextElement().toString();
                if (name.startsWith(param)) {
                    nodes.add(name);
                }
            }
            assertEquals(List.of(param + "1"), nodes);
            assertEquals(-1, tabs.indexOfTab(paramTab));
        });
        click("MainFrame_Menu_File", "MainFrame_Menu_Save");
        waitUntil(() -> "01:00".equals(trial.getStartTime().getTime(false)) && "11:00".equals(trial.getEndTime().getTime(false)));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * A trial parameter's editor offers, for a subbasin with the initial and constant loss, its
     * initial loss and constant rate but not its percent impervious area, whose bounds the loss
     * method does not give (choosing it threw IllegalArgumentException).
     */
    @Test
    void trialParameterOffersTheLossInputs() throws Exception {
        createProject(work, "Offer", "");
        final Project project = Hms.hmsEngine().project();
        rateModels(project);
        rateTrial(project.getOptimizationManager().getOrCreate("Rate"));
        pick(frame.getExplorer().getTree(1), Messages.getText("PE2_TrialParam") + " 1");
        final JComboBox<?> parameters = offering("LIC Name - IC Initial Loss Key", "LIC Name - IC Constant Rate Key");
        edt(() -> assertEquals(-1, ((javax.swing.DefaultComboBoxModel<?>) parameters.getModel()).getIndexOf("LIC Name - IC Percent Impervious Key")));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * A trial read back with its project follows its basin as one made in the session does: with
     * its editor shown, a subbasin observed at a gage added to the basin joins its objective's
     * location list.
     */
    @Test
    void reopenedTrialFollowsItsBasin() throws Exception {
        createProject(work, "Follow", "");
        final Project project = Hms.hmsEngine().project();
        rateModels(project);
        rateTrial(project.getOptimizationManager().getOrCreate("Rate"));
        assertEquals(0, project.saveAll());
        edt(() -> { }); // the explorer's queued trial node tasks run first, as before a close from the File menu
        Hms.hmsEngine().closeProject();
        final Project opened = Hms.hmsEngine().openProject(Path.of(project.projectDirectory(), "Follow.hms").toFile(), new HashMap<>());
        pick(frame.getExplorer().getTree(1), "Rate");
        offering("Sub-1");
        Thread.sleep(1100); // the basin's modified time, in seconds, moves on
        final BasinModel3 proxy = opened.getBasinProxy("Basin");
        ((Subbasin) proxy.acquireModel().createElement("Sub-2", ElementType.SUBBASIN)).setObservedFlowGage("Q1");
        proxy.release();
        offering("Sub-1", "Sub-2");
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * A trial's parameter editor after its project is opened again lists the basin's elements and
     * the chosen element's parameters (reading the trial's results settings released the basin
     * model the trial's parameters hold, so both lists were empty).
     */
    @Test
    void reopenedTrialParameterListsItsElementAndParameters() throws Exception {
        reopened("Listed", created -> {
            rateModels(created);
            rateTrial(created.getOptimizationManager().getOrCreate("Rate"));
        });
        final JTree computes = frame.getExplorer().getTree(1);
        pick(computes, "Rate");
        pick(computes, Messages.getText("PE2_TrialParam") + " 1");
        final JComboBox<?> elements = offering("Sub-1");
        final JComboBox<?> parameters = offering("LIC Name - IC Initial Loss Key", "LIC Name - IC Constant Rate Key");
        edt(() -> assertEquals("Sub-1", elements.getSelectedItem()));
        edt(() -> assertEquals("LIC Name - IC Constant Rate Key", parameters.getSelectedItem()));
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * A univariate trial computed from the Compute menu opens its results from the Results tab:
     * the optimized parameters table lists its variable from 5 to the rate found (2.000 mm/h, one
     * decimal more than the rate's), the objective function table shows the statistic, its value and
     * the time it was computed, and the objective function and parameter graphs draw their curves.
     */
    @Test
    void trialResultsOpenFromTheResultsTab() throws Exception {
        createProject(work, "Found", "");
        final Project project = Hms.hmsEngine().project();
        rateModels(project);
        final TrialProject trial = project.getOptimizationManager().getOrCreate("Rate");
        trial.setSearchType(SearchType.UNIVARIATE);
        rateTrial(trial);
        ProjectDataRegistry.setComputeSpec(trial, MainFrame.class);
        waitUntil(() -> computeItem() != null && computeItem().isEnabled());
        clickCompute();
        EventBus.submitSerial(() -> { }).get(2, TimeUnit.MINUTES);
        final JTree results = frame.getExplorer().getTree(2);
        waitUntil(() -> trial.isComputed() && ResultButtonsTest.resultsPath(results, "Rate") != null);
        ResultButtonsTest.opened(() -> results.setSelectionPath(ResultButtonsTest.resultsPath(results, "Rate")),
                () -> ResultButtonsTest.resultsPath(results, "Rate", Messages.get("PE3_OptParam") + " 1") != null);
        ResultButtonsTest.opened(() -> results.setSelectionPath(ResultButtonsTest.resultsPath(results, "Rate", Messages.get("PE3_OptParms_Table"))),
                () -> Arrays.stream(Window.getWindows()).filter(Window::isShowing).anyMatch(w -> find(w, JTable.class).stream().anyMatch(t -> t.getRowCount() == 1
                        && "Sub-1".equals(t.getValueAt(0, 0)) && "5.00".equals(t.getValueAt(0, 3)) && "2.000".equals(t.getValueAt(0, 4)))));
        ResultButtonsTest.opened(() -> results.setSelectionPath(ResultButtonsTest.resultsPath(results, "Rate", Messages.get("PE3_OptFunction_Table"))),
                () -> "0".equals(label("objective_function_value")) && label("objective_type").equals(ObjectiveStatistic.SUM_SQUARED_RESIDUALS.getDisplayName())
                        && !label("last_execute").isEmpty() && !label("last_execute").equals(Messages.getString("ObjFunSum_ExecutionExpired")));
        for (String graph : List.of(Messages.get("PE3_OptFunction_Graph"), Messages.get("PE3_OptParam") + " 1")) {
            ResultButtonsTest.opened(() -> results.setSelectionPath(ResultButtonsTest.resultsPath(results, "Rate", graph)),
                    () -> !Double.isNaN(ResultButtonsTest.graphPeak()));
        }
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * A univariate trial computed from the Compute menu, then Sub-1's area doubled to 72 km2 in
     * its component editor, searches again on its next compute: its flows peak at 230 m3/s, those of
     * the rate of 8.5 mm/h that fits the observed flows best (residuals -30, 50, -50 m3/s).
     */
    @Test
    void trialSearchesAgainAfterItsBasinIsEdited() throws Exception {
        createProject(work, "Edited", "");
        final Project project = Hms.hmsEngine().project();
        rateModels(project);
        final TrialProject trial = project.getOptimizationManager().getOrCreate("Rate");
        trial.setSearchType(SearchType.UNIVARIATE);
        rateTrial(trial);
        ProjectDataRegistry.setComputeSpec(trial, MainFrame.class);
        waitUntil(() -> computeItem() != null && computeItem().isEnabled());
        clickCompute();
        edt(() -> { }); // the compute is posted
        EventBus.submitSerial(() -> { }).get(2, TimeUnit.MINUTES);
        assertTrue(trial.isComputed());
        Thread.sleep(1100); // the basin's modified time, in seconds, moves on
        select(frame.getExplorer().getProjectTree(), "Basin");
        pick(frame.getExplorer().getProjectTree(), "Sub-1");
        waitUntil(() -> field("ElementSubbasin_Area_L") != null && field("ElementSubbasin_Area_L").isShowing());
        final JTextField area = field("ElementSubbasin_Area_L");
        edt(() -> {
            area.setText("72");
            area.postActionEvent();
        });
        click("MainFrame_Menu_File", "MainFrame_Menu_Save");
        waitUntil(() -> project.getBasinProxy("Basin").getLastModifiedTime().greaterThan(trial.getLastExecution()));
        clickCompute();
        edt(() -> { }); // the compute is posted
        EventBus.submitSerial(() -> { }).get(2, TimeUnit.MINUTES);
        final TimeSeriesContainer flows = new TimeSeriesContainer();
        flows.fullName = "//Sub-1/FLOW/01JAN2020/1HOUR/TRIAL:Rate/";
        assertEquals(0, new HecTimeSeries(trial.getDssFile()).read(flows, false));
        assertEquals(230.0, Arrays.stream(flows.values).max().getAsDouble(), 2.0); // 72 km2 x (20 - 8.5) mm/h, not 300 of the basin's 5 mm/h
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** The text of the showing label of the name. */
    private static String label(String name) {
        return Arrays.stream(Window.getWindows()).filter(Window::isShowing).flatMap(w -> find(w, javax.swing.JLabel.class).stream())
                .filter(l -> name.equals(l.getName())).map(javax.swing.JLabel::getText).findFirst().orElse("");
    }

    /** The zones window of a zone configuration deletes the selected zone; its subbasin becomes unassigned. */
    @Test
    void zonesWindowDeletesTheSelectedZone() throws Exception {
        createProject(work, "Zones", "");
        final Project project = Hms.hmsEngine().project();
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        basin.createElement("Sub-1", ElementType.SUBBASIN);
        basin.createElement("Sub-2", ElementType.SUBBASIN);
        final ZoneConfiguration soils = new ZoneConfiguration("Soils", ElementType.SUBBASIN, basin);
        soils.createElement("Upper", "").addElement("Sub-1");
        soils.createElement("Lower", "").addElement("Sub-2");
        basin.addZoneConfiguration(soils);
        select(frame.getExplorer().getProjectTree(), "Basin");

        click("MainFrame_Menu_Components", "PM_ZoneConfigMgr_L");
        final Window manager = window(Messages.getString("ZoneConfigMD_Title"));
        final JList<?> configurations = find((JDialog) manager, JList.class).get(0);
        waitUntil(() -> configurations.getModel().getSize() == 1);
        edt(() -> configurations.setSelectedIndex(0));
        press((JDialog) manager, Messages.getString("ZoneConfigMD_Zones_L"));
        final JDialog zones = dialog(Messages.getString("ZoneConfigMD_ZonesTitle"));
        final JTable table = find(zones, JTable.class).get(0);
        waitUntil(() -> table.getRowCount() == 2);
        edt(() -> {
            for (int row = 0; row < table.getRowCount(); row++) {
                if ("Upper".equals(table.getValueAt(row, 0))) {
                    table.setRowSelectionInterval(row, row);
                }
            }
        });
        press(zones, Messages.getString("ZoneConfigMD_Delete"));
        final JDialog confirm = dialog("Soils");
        edt(() -> find(confirm, JOptionPane.class).get(0).setValue(JOptionPane.OK_OPTION));
        waitUntil(() -> soils.getZone("Upper") == null && table.getRowCount() == 1);
        assertEquals("Lower", table.getValueAt(0, 0));
        assertEquals(List.of("Sub-1"), soils.getUnassignedNames());
        assertEquals(0, project.saveAll());
        final String file = Files.readString(Path.of(project.projectDirectory(), "Basin.basin"));
        assertTrue(file.contains("Lower") && !file.contains("Upper"), file);
        edt(() -> {
            zones.dispose();
            ((hms.gui.base.ManagedWindow) manager).closeWindow();
        });
        proxy.release();
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /**
     * A parameter table shows its values with the decimal separator chosen in the program settings
     * once it changes, and applying the table then keeps the values.
     */
    @Test
    void parameterTableFollowsTheDecimalSeparator() throws Exception {
        createProject(work, "Separator", "");
        final Project project = Hms.hmsEngine().project();
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        basin.setUnitSystem(2);
        final BasinModel reach = (BasinModel) basin.createElement("Reach-1", ElementType.REACH);
        final ConstantChannelLoss loss = (ConstantChannelLoss) reach.createLoss(BasinFlag.CONSTANT);
        loss.setRateFromText("2.5");
        loss.setFractionFromText("0.1");
        assertEquals(0, project.saveAll());

        select(frame.getExplorer().getProjectTree(), "Basin");
        menu(Messages.getText("MainFrame_Menu_Parameters"), MethodCategory.CHANNEL_LOSS_GAIN.getDisplayName(),
                BasinFlag.CONSTANT.getDisplayName());
        final Window editor = waitFor(hms.gui.basin2.BasinDialog.class);
        try {
            waitUntil(() -> !find(editor, JTable.class).isEmpty());
            final JTable table = find(editor, JTable.class).get(0);
            waitUntil(() -> table.getRowCount() == 1 && "2.5".equals(table.getValueAt(0, 1)));
            setSeparator("ToolsSetting_DecimalSeparator_Comma");
            waitUntil(() -> "2,5".equals(table.getValueAt(0, 1)) && "0,1".equals(table.getValueAt(0, 2)));
            // Apply writes every row as shown, then closes the table
            press(editor, Messages.getString("Global_Apply"));
            waitUntil(() -> !editor.isShowing());
            assertEquals(2.5, loss.getRateValue().getDoubleValue(), 1e-9);
            assertEquals(0.1, loss.getFractionValue().getDoubleValue(), 1e-9);
        } finally {
            if (editor.isShowing()) {
                press(editor, Messages.getString("Global_Close"));
                waitUntil(() -> !editor.isShowing());
            }
            setSeparator("ToolsSetting_DecimalSeparator_Period");
        }
        proxy.release();
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Tools > Program Settings: the decimal separator of the given key, then OK. */
    private static void setSeparator(String key) throws Exception {
        click("MainFrame_Menu_Tools", "MainFrame_Menu_ProgramSettings");
        final JDialog settings = dialog(Messages.getText("ToolsSetting_Title"));
        final String choice = Messages.getText(key);
        edt(() -> {
            for (JComboBox<?> combo : find(settings, JComboBox.class)) {
                for (int i = 0; i < combo.getItemCount(); i++) {
                    if (choice.equals(combo.getItemAt(i))) {
                        combo.setSelectedIndex(i);
                    }
                }
            }
        });
        press(settings, Messages.getText("ToolsSetting_OK"));
        waitUntil(() -> !settings.isShowing());
    }

    /** Gage G1's storm on Sub-1 (36 km2, initial and constant loss) of Basin and Met, and Q1 the flow observed at it. */
    private static void rateModels(Project project) {
        final Path dir = Path.of(project.projectDirectory());
        final String dss = dir.resolve("gages.dss").toString();
        store(dss, "//G1/PRECIP-INC/01JAN2020/1HOUR/GAGE/", new double[] {0, 5, 20, 10, 0, 0, 0, 0, 0, 0, 0, 0}, "MM", "PER-CUM", "01:00");
        store(dss, "//Q1/FLOW/01JAN2020/1HOUR/OBS/", new double[] {0, 0, 30, 180, 80, 0, 0, 0, 0, 0, 0, 0, 0}, "M3/S", "INST-VAL", "00:00");
        gage("G1", GageType.PRECIP_GAGE, dss, "//G1/PRECIP-INC/01JAN2020/1HOUR/GAGE/");
        gage("Q1", GageType.FLOW_GAGE, dss, "//Q1/FLOW/01JAN2020/1HOUR/OBS/");
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        basin.setUnitSystem(2);
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        sub.setArea("36");
        sub.setLossMethod(LossMethod.INITIAL_CONSTANT);
        final InitialConstantState loss = (InitialConstantState) sub.getLossRate();
        loss.setInitialLossByName("0");
        loss.setConstantRateByName("5.00");
        sub.setTransformMethod(TransformMethod.TRANSFORM_NONE);
        sub.setBaseflowMethod(BaseflowMethod.BASEFLOW_NONE);
        sub.setObservedFlowGage("Q1");
        proxy.loadFromDirectory(dir.toString());
        proxy.release();
        proxy.release();
        final MetProxy metProxy = project.createNewMet("Met", "", true);
        final MetModel met = metProxy.acquire();
        met.setUnitSystem(2);
        met.setPrecipMethod(PrecipMethodType.SPECIFIED_AVERAGE);
        ((SpecifiedAveragePrecip) met.addStation("Sub-1").getPrecipitation()).setGageName("G1");
        metProxy.loadFromPath(dir.toString());
        metProxy.release();
        metProxy.release();
    }

    /** The trial of Sub-1's constant loss rate against Q1, over 01 Jan 2020 00:00-12:00. */
    private static void rateTrial(TrialProject trial) {
        trial.setBasinName("Basin");
        trial.setMetName("Met");
        trial.setStartTime(new HecTime("01Jan2020", "00:00"));
        trial.setEndTime(new HecTime("01Jan2020", "12:00"));
        trial.setInterval(60);
        trial.setLocationName("Sub-1");
        trial.setTimeSeriesType(ObjectiveType.FLOW_ERROR);
        trial.setStatistic(ObjectiveStatistic.SUM_SQUARED_RESIDUALS);
        final OptimizationVariable rate = trial.addVariable();
        rate.setTargetName("Sub-1", true);
        assertEquals(0, rate.assignTarget("Constant Loss Rate", false));
        assertEquals(0, rate.setInitialValueText("5.00"));
        assertEquals(0, rate.setMinConstraintText("0.5"));
        assertEquals(0, rate.setMaxConstraintText("15"));
    }

    private static void store(String dss, String path, double[] values, String units, String type, String start) {
        final TimeSeriesContainer tsc = new TimeSeriesContainer();
        tsc.fullName = path;
        tsc.values = values;
        tsc.numberValues = values.length;
        tsc.interval = 60;
        tsc.units = units;
        tsc.type = type;
        tsc.startTime = new HecTime("01Jan2020", start).getMinutes();
        assertEquals(0, new HecTimeSeries(dss).write(tsc));
    }

    private static void gage(String name, GageType type, String dss, String path) {
        final DataEntry gage = DataStore.getGageData().createGage(name, "", type);
        gage.setPathPart(EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dss);
        gage.setRelativePath(path);
    }

    /** The Compute menu's item that computes the current compute (it is named after the compute). */
    private static JMenuItem computeItem() {
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
            if (frame.getJMenuBar().getMenu(i).getText().equals(Messages.getText("MainFrame_Menu_Compute"))) {
                for (java.awt.Component c : frame.getJMenuBar().getMenu(i).getMenuComponents()) {
                    if (c instanceof JMenuItem && !Messages.getText("MainFrame_Menu_Recompute").equals(((JMenuItem) c).getText())
                            && java.util.Arrays.stream(((JMenuItem) c).getActionListeners())
                                    .anyMatch(l -> "RunComputeAction".equals(l.getClass().getSimpleName()))) {
                        return (JMenuItem) c;
                    }
                }
            }
        }
        return null;
    }

    private static void clickCompute() throws Exception {
        edt(() -> { });
        final JMenuItem item = computeItem();
        assertTrue(item.isEnabled());
        javax.swing.SwingUtilities.invokeLater(item::doClick);
    }

    private static List<String> shown(JList<?> list) {
        final List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            shown.add(String.valueOf(list.getModel().getElementAt(i)));
        }
        return shown;
    }

    /** The dialog the window opened. */
    private static JDialog owned(Window owner) throws Exception {
        final JDialog[] opened = new JDialog[1];
        waitUntil(() -> {
            for (Window w : owner.getOwnedWindows()) {
                if (w.isShowing() && w instanceof JDialog) {
                    opened[0] = (JDialog) w;
                }
            }
            return opened[0] != null;
        });
        return opened[0];
    }

    private static Window waitFor(Class<? extends Window> type) throws Exception {
        final Window[] found = new Window[1];
        waitUntil(() -> {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    found[0] = w;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A new project of the models the setup makes, saved, closed and opened again (its models closed). */
    private static Project reopened(String name, Setup setup) throws Exception {
        createProject(work, name, "");
        final Project project = Hms.hmsEngine().project();
        setup.accept(project);
        return reopened(project);
    }

    private interface Setup {
        void accept(Project project) throws Exception;
    }

    /** The project saved, closed and opened again. */
    private static Project reopened(Project project) throws Exception {
        assertEquals(0, project.saveAll());
        edt(() -> { }); // the explorer's queued tasks run first, as before a close from the File menu,
        edt(() -> { }); // and the node reselections that their selections queue
        Hms.hmsEngine().closeProject();
        return Hms.hmsEngine().openProject(Path.of(project.projectDirectory(), project.name() + ".hms").toFile(), new HashMap<>());
    }

    /** A new project of Basin, Met (and the other met models given), Day, and Run 1 of them. */
    private static Project runProject(String name, String... mets) throws Exception {
        createProject(work, name, "");
        final Project project = Hms.hmsEngine().project();
        project.createNewBasin("Basin", "", true).release();
        project.createNewMet("Met", "", true);
        for (String met : mets) {
            project.createNewMet(met, "", true);
        }
        project.createNewControl("Day", "", true);
        assertTrue(project.getRunManager().createRun("Run 1", "", "Basin", "Met", "Day"));
        return project;
    }

    /** Frequency analysis Peaks, its one ordinate on Basin, Met and Sub-1's outflow. */
    private static hms.model.frequency.AnalysisPoint peaksOrdinate(Project project) throws Exception {
        project.getFrequencyAnalysisManager().createAnalysis("Peaks");
        edt(() -> { }); // the analysis node, added on the event thread, before the ordinate goes under it
        assertEquals(0, new hms.task.CreateFrequencyCurveTask("Peaks").execute());
        final hms.model.frequency.AnalysisPoint ordinate = project.getFrequencyAnalysisManager().getAnalysis("Peaks").getElements().get(0);
        ordinate.setBasinModelName("Basin");
        ordinate.setMetModelName("Met");
        ordinate.setElementName("Sub-1");
        ordinate.setTimeSeriesType(SeriesType.of(SeriesKind.OUTFLOW));
        return ordinate;
    }

    /** Computes the analysis Peaks, which stops at the ordinate's own check (ERROR 100020) and at nothing else. */
    private static void countStopsAtTheOrdinatesCheck(hms.model.frequency.AnalysisPoint ordinate) throws Exception {
        final List<String> log = new java.util.concurrent.CopyOnWriteArrayList<>();
        final hms.ErrorObserver messages = new hms.ErrorObserver(hms.ErrorDestination.DISPLAYLIST) {
            @Override
            public void observeError(String message) {
                log.add(message);
            }
        };
        try {
            assertEquals(-1, new hms.task.FrequencyCountTask("Peaks").execute());
        } finally {
            messages.releaseReferences();
        }
        assertEquals(List.of("ERROR 100020:  " + hms.ErrorProcessor.getMessage(100020, new Object[] {"Peaks", ordinate.getOrdinateName()})), log);
    }

    /** A twelve-hour hourly control Day, and Run 1, Run 2... of Met and Day on the given basin models. */
    private static void dayRuns(Project project, String... basins) throws Exception {
        final Control day = project.createNewControl("Day", "", true);
        day.setStartTime(new HecTime("01Jan2020", "00:00"));
        day.setEndTime(new HecTime("01Jan2020", "12:00"));
        day.setInterval(60);
        for (int run = 0; run < basins.length; run++) {
            assertTrue(project.getRunManager().createRun("Run " + (run + 1), "", basins[run], "Met", "Day"));
            edt(() -> { }); // the explorer's runs folder is made for the first run
        }
    }

    /** Ensemble 1 of the runs, its Sub-1 outflow recorded. */
    private static void ensembleOfRuns(String... runs) {
        final AnalysisSetupTask setup = new AnalysisSetupTask("Ensemble 1");
        setup.setName(Messages.getText("EnsembleAnalysis_RunType"));
        setup.setSubbasins(List.of(runs));
        setup.run();
        ProjectDataRegistry.getProject().getEnsembleAnalysisManager().findEnsemble("Ensemble 1").getOrCreatePoint("Sub-1")
                .setSeries(List.of(SeriesType.forKind(SeriesKind.OUTFLOW)));
    }

    /** Ensemble 1 of the project's first runs, made in the Ensemble Analysis wizard, its Sub-1 outflow recorded. */
    private static EnsembleAnalysis ensembleInWizard(Project project, int count) throws Exception {
        click("MainFrame_Menu_Compute", "CO_CreateEnsembleAnalysis_L");
        final JDialog wizard = dialog(Messages.getText("EnsembleAnalysisWizNameTitle"));
        press(wizard, Messages.getText("EnsembleAnalysisWizNext"));
        final JList<?> runs = find(wizard, JList.class).get(0);
        waitUntil(() -> runs.getModel().getSize() == count);
        edt(() -> {
            runs.setSelectionInterval(0, count - 1);
            runs.dispatchEvent(new java.awt.event.MouseEvent(runs, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
        });
        press(wizard, Messages.getText("EnsembleAnalysisWizNext"));
        press(wizard, Messages.getText("EnsembleAnalysisWizFinish"));
        final EnsembleManager ensembles = project.getEnsembleAnalysisManager();
        waitUntil(() -> ensembles.findEnsemble("Ensemble 1") != null && ensembles.findEnsemble("Ensemble 1").getMembers().size() == count);
        final EnsembleAnalysis ensemble = ensembles.findEnsemble("Ensemble 1");
        ensemble.getOrCreatePoint("Sub-1").setSeries(List.of(SeriesType.forKind(SeriesKind.OUTFLOW)));
        return ensemble;
    }

    /** The chosen ensemble's tabs, its Traces tab shown. */
    private static JTabbedPane tracesTab() throws Exception {
        final String traces = Messages.getText("EnsembleAnalysis_TracesTab");
        waitUntil(() -> find(frame.getContentPane(), JTabbedPane.class).stream().anyMatch(t -> t.indexOfTab(traces) >= 0));
        final JTabbedPane tabs = find(frame.getContentPane(), JTabbedPane.class).stream().filter(t -> t.indexOfTab(traces) >= 0).findFirst().get();
        edt(() -> tabs.setSelectedIndex(tabs.indexOfTab(traces)));
        return tabs;
    }

    /** The names in the first column of a Traces tab's table. */
    private static List<Object> traces(JTable table) {
        return java.util.stream.IntStream.range(0, table.getRowCount()).mapToObj(row -> table.getValueAt(row, 0)).toList();
    }

    /** Ensemble 1 holds the runs, computes its Sub-1 outflow with them, and the project opens again with them. */
    private static void assertEnsembleComputesAndReopens(Project project, List<String> runs) throws Exception {
        final EnsembleAnalysis ensemble = project.getEnsembleAnalysisManager().findEnsemble("Ensemble 1");
        assertEquals(runs, ensemble.getMembers().stream().map(ComputeBase::getName).toList());
        assertEquals(0, new EnsembleAnalysisJob(List.of("Ensemble 1")).compute());
        assertTrue(Arrays.stream(HecDss.open(ensemble.getDssFileName()).getCatalog(false, "*"))
                .anyMatch(path -> path.toUpperCase().contains("/SUB-1/FLOW-MEAN/")));
        assertEquals(runs, reopened(project).getEnsembleAnalysisManager().findEnsemble("Ensemble 1").getMemberNames());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Renames the element of the basin model chosen in the explorer in the element name editor (Components menu). */
    private static void renameElement(String basin, String oldName, String newName) throws Exception {
        select(frame.getExplorer().getProjectTree(), basin);
        click("MainFrame_Menu_Components", "ED_Name_L");
        final JDialog editor = dialog(Messages.getText("RenameElementEditor_Title") + " [" + basin + "]");
        waitUntil(() -> !find(editor, JTable.class).isEmpty());
        edt(() -> {
            final javax.swing.table.TableModel table = find(editor, JTable.class).get(0).getModel();
            for (int row = 0; row < table.getRowCount(); row++) {
                if (oldName.equals(table.getValueAt(row, 0).toString())) {
                    table.setValueAt(newName, row, 3);
                }
            }
        });
        press(editor, Messages.getText("RenameElementEditor_OK"));
        waitUntil(() -> !editor.isShowing());
    }

    /** Renames a model in its component manager (Components menu item, the manager's message prefix) and closes the manager once it lists the new name (its rename done). */
    private static void renameIn(String item, String prefix, String from, String to) throws Exception {
        renameIn("MainFrame_Menu_Components", item, prefix, from, to);
    }

    /** Renames an item in the manager of this menu's item, as above. */
    private static void renameIn(String menu, String item, String prefix, String from, String to) throws Exception {
        click(menu, item);
        final JDialog manager = dialog(Messages.getText(prefix + "_Title"));
        final JList<?> list = find(manager, JList.class).get(0);
        edt(() -> list.setSelectedValue(from, false));
        press(manager, Messages.getText(prefix + "_Rename"));
        final JDialog rename = owned(manager);
        edt(() -> find(rename, JTextField.class).get(0).setText(to));
        edt(() -> rename.getRootPane().getDefaultButton().doClick());
        waitUntil(() -> shown(list).contains(to));
        edt(() -> manager.dispatchEvent(new java.awt.event.WindowEvent(manager, java.awt.event.WindowEvent.WINDOW_CLOSING)));
    }

    /** Met and basin picked in the open tab's lists, then deleted in their managers: the lists no longer offer them, and the compute's own Met and Basin are selected again. */
    private static void pickedThenDeletedLeaveTheLists(String met, String basin) throws Exception {
        final JComboBox<?> basins = offering("Basin", basin);
        final JComboBox<?> mets = offering("Met", met);
        edt(() -> { }); // the tab's queued selections
        edt(() -> { mets.setSelectedItem(met); basins.setSelectedItem(basin); });
        deleteIn("CM_Meteorology", "MMMD", met);
        deleteIn("CM_Basin", "BMMD", basin);
        waitUntil(() -> mets.getItemCount() == 2 && basins.getItemCount() == 2);
        edt(() -> assertEquals(List.of("Met", "Basin"), List.of(mets.getSelectedItem(), basins.getSelectedItem())));
    }

    /** Deletes an item in the manager of this Components menu item, answering OK to the project's question. */
    private static void deleteIn(String item, String prefix, String name) throws Exception {
        click("MainFrame_Menu_Components", item);
        final JDialog manager = dialog(Messages.getText(prefix + "_Title"));
        final JList<?> list = find(manager, JList.class).get(0);
        edt(() -> list.setSelectedValue(name, false));
        press(manager, Messages.getText(prefix + "_Delete"));
        press(dialog(Hms.hmsEngine().project().getName()), "OK");
        waitUntil(() -> !shown(list).contains(name));
        edt(() -> manager.dispatchEvent(new java.awt.event.WindowEvent(manager, java.awt.event.WindowEvent.WINDOW_CLOSING)));
    }

    /** Selects the explorer's basin model of the given name. */
    private static void select(JTree tree, String name) throws Exception {
        pick(tree, name);
        waitUntil(() -> ProjectDataRegistry.getBasinRecord() != null
                && name.equals(ProjectDataRegistry.getBasinRecord().getNameSync()));
    }

    /** Selects the node of the given name in the explorer's tree. */
    private static void pick(JTree tree, String name) throws Exception {
        final TreePath[] path = new TreePath[1];
        waitUntil(() -> {
            final Enumeration<?> nodes = ((DefaultMutableTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration();
            while (nodes.hasMoreElements()) {
                final DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
                if (name.equals(node instanceof ProjectListTreeNode ? ((ProjectListTreeNode) node).getName() : node.toString())) {
                    path[0] = new TreePath(node.getPath());
                }
            }
            return path[0] != null;
        });
        edt(() -> tree.setSelectionPath(path[0]));
    }

    /** The main window's combo box that offers the items. */
    private static JComboBox<?> offering(String... items) throws Exception {
        final JComboBox<?>[] found = new JComboBox<?>[1];
        waitUntil(() -> {
            for (JComboBox<?> box : find(frame.getContentPane(), JComboBox.class)) {
                final List<Object> offered = new ArrayList<>();
                for (int i = 0; i < box.getModel().getSize(); i++) {
                    offered.add(box.getModel().getElementAt(i));
                }
                if (offered.containsAll(List.of(items))) {
                    found[0] = box;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The main window's text field beside the label of the key, or null. */
    private static JTextField field(String labelKey) {
        boolean seen = false;
        for (Component c : find(frame.getContentPane(), Component.class)) {
            if (c instanceof javax.swing.JLabel && String.valueOf(((javax.swing.JLabel) c).getText()).startsWith(Messages.getText(labelKey))) {
                seen = true;
            } else if (seen && c instanceof JTextField) {
                return (JTextField) c;
            }
        }
        return null;
    }

    /** Waits until the job is done, answering yes to a question the program asks on the way. */
    private static void yesUntil(java.util.function.BooleanSupplier done) throws Exception {
        waitUntil(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JDialog && !find((JDialog) w, JOptionPane.class).isEmpty()) {
                    find((JDialog) w, JOptionPane.class).get(0).setValue(JOptionPane.YES_OPTION);
                }
            }
            return done.getAsBoolean();
        });
    }

    /** Clicks the menu item at the end of the path of menu texts. */
    private static void menu(String... path) throws Exception {
        JMenu menu = null;
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
            if (path[0].equals(frame.getJMenuBar().getMenu(i).getText())) {
                menu = frame.getJMenuBar().getMenu(i);
            }
        }
        for (int p = 1; p < path.length; p++) {
            JMenuItem found = null;
            for (Component c : menu.getMenuComponents()) {
                if (c instanceof JMenuItem && path[p].equals(((JMenuItem) c).getText())) {
                    found = (JMenuItem) c;
                }
            }
            assertNotNull(found, path[p]);
            if (found instanceof JMenu) {
                menu = (JMenu) found;
            } else {
                SwingUtilities.invokeLater(found::doClick);
            }
        }
        assertFalse(menu == null);
    }

    /** The Markov chain search of these trials runs some 20 s, the length of one wait: its end gets two minutes. */
    private static void searchEnd(java.util.function.BooleanSupplier done) throws Exception {
        waitUntil(done, 120);
    }

}
