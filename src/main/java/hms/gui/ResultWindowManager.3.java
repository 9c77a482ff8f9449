package hms.gui;

import hms.Hms;
import hms.gui.base.BarDialog;
import hms.gui.base.BasinManagerDialog;
import hms.gui.base.ControlManagerDialog;
import hms.gui.base.ForecastManagerWindow;
import hms.gui.base.GageListDialog;
import hms.gui.base.GridDataController;
import hms.gui.base.GridDataDialog;
import hms.gui.base.GridDataHandler;
import hms.gui.base.NoteDialog;
import hms.gui.base.PairedDataManager;
import hms.gui.base.ProjectListDialog;
import hms.gui.base.RunListDialog;
import hms.gui.base.ZonePanelDialog;
import hms.gui.forecast.ChartDialog;
import hms.gui.forecast.ForecastCombinedDialog;
import hms.gui.forecast.ForecastPanelBase;
import hms.gui.forecast.ForecastParamDialog;
import hms.gui.forecast.ParamSettingsDialog;
import hms.gui.forecast.PipeDialog;
import hms.gui.forecast.PumpDialog;
import hms.gui.forecast.UnselectParametersDialog2;
import hms.gui.forecast.ValveDialog;
import hms.gui.forecast.ZoneConfigDialog;
import hms.gui.forecast.ZoneConfigPanel;
import hms.map.BasinDataPanel;
import hms.model.ModelMethod;
import hms.model.Project;
import hms.model.blend.Forecast;
import hms.model.data.ProjectDataRegistry;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.montecarlo.MonteCarloAnalysis;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import rma.swing.WindowUtilities;

// Opens, focuses and closes the dialogs and windows kept by the manager, together with the locks that guard them.
public class ResultWindowManager {

    private static final Logger logger = Logger.getLogger(ResultWindowManager.class.getName());
    private BasinDataPanel map = null;
    ZoneConfigDialog mainPanel = null;
    private final ReentrantLock mainPanelLock = new ReentrantLock();

    private ZoneConfigPanel zoneConfigPanel = null;
    private final ReentrantLock zoneConfigPanelLock = new ReentrantLock();

    BasinManagerDialog analysisSource;

    private final ReentrantLock frameLock;

    private GisFeatureWizard chartWindow;
    /**
     * Guarded by dataLock2. No close method is defined for this wizard, only clear and show.
     */
    private HdfImportWizard projectWindow = null;
    private final ReentrantLock dataLock2 = new ReentrantLock();

    private GridCellWizard dbDialog;

    private final ReentrantLock dbDialogLock;

    private TerrainReconditionerWizard inputWindow;

    private final ReentrantLock inputLock;

    GridDataController detailPanel;
    private final ReentrantLock detailPanelLock;

    ProjectListDialog chartPanel;
    private final ReentrantLock chartPanelLock;

    ControlManagerDialog infoView;
    private final ReentrantLock infoLock;

    GageListDialog graphPanel;
    private final ReentrantLock graphPanelLock;

    PairedDataManager legendPanel;
    private final ReentrantLock legendPanelLock;

    GridDataDialog gridPanel;
    private final ReentrantLock gridPanelLock;

    /**
     * Guarded by logLock, not by a lock named after the field.
     */
    GridDataHandler gridDataHandler;
    private final ReentrantLock logLock;

    RunListDialog helpView;
    private final ReentrantLock helpLock;

    private ProjectView exportWindow;
    private final ReentrantLock exportLock;

    private ProjectPropertiesWindow printWindow;
    private final ReentrantLock printLock;

    ZonePanelDialog zonePanel;
    private final ReentrantLock zonePanelLock;

    private FlowDialog flowDialog;
    private final ReentrantLock flowDialogLock;

    private MapMenu mapMenu;
    private final ReentrantLock mapMenuLock;

    ForecastManagerWindow optionsView;
    private final ReentrantLock optionsLock;
    private ForecastWizard forecastWizard;
    private final ReentrantLock forecastWizardLock;

    private ForecastEditorFrame forecastEditor;

    private final ReentrantLock forecastEditorLock;
    private PumpDialog pumpDialog;

    private final ReentrantLock pumpDialogLock;

    /**
     * Guarded by childLock. It is read under the lock in closeAllDialogs(), and iteration runs on
     * a copy.
     */
    private final Vector<ForecastParamDialog> childWindows;
    private final ReentrantLock childLock;

    private PipeDialog pipeDialog;

    private final ReentrantLock pipeDialogLock;

    private ValveDialog aboutWindow;

    private final ReentrantLock aboutLock;

    private final ReentrantLock helpWindowLock;

    /**
     * Guarded by openSecondaryDialogsLock. It is iterated by copy in focusExistingWindow().
     */
    private final Vector<ForecastPanelBase> openSecondaryDialogs;

    private final ReentrantLock openSecondaryDialogsLock;

    private ForecastCombinedDialog combinedDialog;

    private final ReentrantLock combinedDialogLock;
    private ChartDialog chartDialog;

    private final ReentrantLock chartDialogLock;

    private ParamSettingsDialog menuWindow;

    private final ReentrantLock menuLock;

    private UnselectParametersDialog2 itemDialog;

    private final ReentrantLock itemDialogLock;

    BarDialog barView;

    private final ReentrantLock barLock;

    private LineStyles lineStyles;

    private final ReentrantLock lineStylesLock;

    private NodeMenu nodeMenu;

    private final ReentrantLock nodeMenuLock;

    NoteDialog noteDialog;

    private final ReentrantLock noteDialogLock;

    private BalloonDialog balloonWindow;

    private final ReentrantLock balloonLock;

    private FeaturePopup featurePopup;

    private final ReentrantLock featurePopupLock;
    /**
     * Guarded by dockLock.
     */
    private FrequencyEditorDialog frequencyEditor;

    /**
     * Guards frequencyEditor.
     */
    private final ReentrantLock dockLock;
    private EnsembleEditorFrame ensembleEditor;

    private final ReentrantLock ensembleEditorLock;
    private TextEntryDialog textEntryDialog;

    private final ReentrantLock textEntryDialogLock;
    private ErrorDialog errorWindow;

    private final ReentrantLock errorLock;
    private ReachTableEoawDialog reachTableDialog;

    private final ReentrantLock reachTableDialogLock;
    private ToolsDialog toolsDialog;

    private final ReentrantLock toolsDialogLock;

    private WindowController windowController;

    /**
     * Brings the first open secondary dialog whose parameter key equals the given key to the
     * front. Returns false when none matches, including when the list is empty.
     */
    public boolean focusExistingWindow(ModelMethod key) {
        boolean rv = false;

        openSecondaryDialogsLock.lock();
        try {
            if (openSecondaryDialogs.size() > 0) {
                // Iterates a copy because the lock is reentrant. A callback from toFront on this
                // thread could change the Vector, and its fail-fast iterator would then throw.
                Vector<ForecastPanelBase> iwVector = new Vector<>(openSecondaryDialogs);

                for (ForecastPanelBase window : iwVector) {
                    // Stops at the first match, so at most one window is raised.
                    if (window.getParamKey().equals(key)) {
                        WindowUtilities.toFront(window);
                        rv = true;
                        break;
                    }
                }
            }
            return rv;
        } finally {
            openSecondaryDialogsLock.unlock();
        }

    }

    /**
     * Pushes pending edits from the open dialogs into the model. Each lock is taken and released
     * on its own and never two at once, so there is no lock order to keep consistent with the
     * other methods.
     */
    private void closeAllDialogs() {
        childLock.lock();
        try {
            if (childWindows.size() > 0) {
                Vector<ForecastParamDialog> cwVector = new Vector<>(childWindows);

                for (ForecastParamDialog window : cwVector) {
                    // Only the active child window applies its changes; inactive ones are left
                    // untouched.
                    if (window.isActive()) {
                        window.applyChanges();
                    }
                }
            }
        } finally {
            childLock.unlock();
        }

        // Each dialog gets its own try block, so a dialog that was never opened (null field) does
        // not stop the later ones from applying.
        pipeDialogLock.lock();
        try {
            pipeDialog.applyChanges();
        } catch (NullPointerException ex) {
        } finally {
            pipeDialogLock.unlock();
        }

        aboutLock.lock();
        try {
            aboutWindow.applyChanges();
        } catch (NullPointerException ex) {
        } finally {
            aboutLock.unlock();
        }

        pumpDialogLock.lock();
        try {
            pumpDialog.applyChanges();
        } catch (NullPointerException ex) {
        } finally {
            pumpDialogLock.unlock();
        }

        combinedDialogLock.lock();
        try {
            // The combined dialog is handled differently from the others: it only restores its
            // cursor.
            combinedDialog.cursorToRestore();
        } catch (NullPointerException ex) {
        } finally {
            combinedDialogLock.unlock();
        }
    }

    /**
     * All show methods follow one pattern. When the field is null, setVisible throws
     * NullPointerException, and the catch branch creates the window. An existing window is shown
     * even when there is no project; only creation requires hasProject().
     */
    public void showItemDialog(JFrame parent, Forecast newProject) {
        itemDialogLock.lock();
        try {
            itemDialog.setVisible(true);
            WindowUtilities.toFront(itemDialog);
        } catch (NullPointerException ex) {
            if (!hasProject()) {
                return;
            }
            // The new instance is stored while the lock is still held. A concurrent call therefore
            // sees it and only raises it instead of building a second one.
            itemDialog = new UnselectParametersDialog2(parent, newProject);
            // This dialog is prepared with cursorToRestore(), not with the initFields() used by
            // the sibling dialogs.
            itemDialog.cursorToRestore();
            WindowUtilities.toFront(itemDialog);
        } finally {
            itemDialogLock.unlock();
        }
    }

    /**
     * Only forgets the reference and leaves the window as it is. The close variant asks the window
     * to close first.
     */
    public void clearItemDialog() {
        itemDialogLock.lock();
        try {
            itemDialog = null;
        } finally {
            itemDialogLock.unlock();
        }
    }

    /**
     * The finally block nulls the field even when initFields() throws something other than
     * NullPointerException. That exception still propagates, but the manager no longer holds the
     * dialog.
     */
    public void closeItemDialog() {
        itemDialogLock.lock();
        try {
            itemDialog.initFields();
        } catch (NullPointerException ex) {
        } finally {
            itemDialog = null;
            itemDialogLock.unlock();
        }
    }

    public void showSecondaryDialog(JFrame parent, Forecast newProject) {
        menuLock.lock();
        try {
            menuWindow.setVisible(true);
            WindowUtilities.toFront(menuWindow);
        } catch (NullPointerException ex) {
            if (!hasProject()) {
                return;
            }
            menuWindow = new ParamSettingsDialog(parent, newProject);
            menuWindow.initFields();
            WindowUtilities.toFront(menuWindow);
        } finally {
            menuLock.unlock();
        }
    }

    public void clearSecondaryDialog() {
        menuLock.lock();
        try {
            menuWindow = null;
        } finally {
            menuLock.unlock();
        }
    }

    public void closeSecondaryDialog() {
        menuLock.lock();
        try {
            // Closes with false. The meaning of the flag lies in ParamSettingsDialog.
            menuWindow.close(false);
        } catch (NullPointerException ex) {
        } finally {
            menuWindow = null;
            menuLock.unlock();
        }
    }

    public void showPopupMenu(Forecast newProject, Point rPoint) {
        forecastEditorLock.lock();
        try {
            forecastEditor.setVisible(true);
            WindowUtilities.toFront(forecastEditor);
        } catch (NullPointerException ex) {
            if (!hasProject()) {
                return;
            }
            // The popup editors are positioned from rPoint, not from a parent window.
            forecastEditor = new ForecastEditorFrame(newProject, rPoint);
            forecastEditor.refreshLater();
            WindowUtilities.toFront(forecastEditor);
        } finally {
            forecastEditorLock.unlock();
        }
    }

    public void clearPopupMenu() {
        forecastEditorLock.lock();
        try {
            forecastEditor = null;
        } finally {
            forecastEditorLock.unlock();
        }
    }

    public void closePopupMenu() {
        forecastEditorLock.lock();
        try {
            forecastEditor.closeEditor(false);
        } catch (NullPointerException ex) {
        } finally {
            forecastEditor = null;
            forecastEditorLock.unlock();
        }
    }

    public void showFeaturePopup(MonteCarloAnalysis newAnalysis, Point rPoint) {
        featurePopupLock.lock();
        try {
            featurePopup.setVisible(true);
            WindowUtilities.toFront(featurePopup);
        } catch (NullPointerException ex) {
            if (!hasProject()) {
                return;
            }
            featurePopup = new FeaturePopup(newAnalysis, rPoint);
            featurePopup.showPopup();
            WindowUtilities.toFront(featurePopup);
        } finally {
            featurePopupLock.unlock();
        }
    }

    public void clearFeaturePopup() {
        featurePopupLock.lock();
        try {
            featurePopup = null;
        } finally {
            featurePopupLock.unlock();
        }
    }

    public void closeFeaturePopup() {
        featurePopupLock.lock();
        try {
            featurePopup.closePopup(false);
        } catch (NullPointerException ex) {
        } finally {
            featurePopup = null;
            featurePopupLock.unlock();
        }
    }

    /**
     * The frequency editor is guarded by dockLock, and clearNodePopup() is its clear method. No
     * close method for it appears here.
     */
    public void showFrequencyPopup(FrequencyAnalysis newAnalysis, Point rPoint) {
        dockLock.lock();
        try {
            frequencyEditor.setVisible(true);
            WindowUtilities.toFront(frequencyEditor);
        } catch (NullPointerException ex) {
            if (!hasProject()) {
                return;
            }
            frequencyEditor = new FrequencyEditorDialog(newAnalysis, rPoint);
            frequencyEditor.showWindow();
            WindowUtilities.toFront(frequencyEditor);
        } finally {
            dockLock.unlock();
        }
    }

    public void clearNodePopup() {
        dockLock.lock();
        try {
            frequencyEditor = null;
        } finally {
            dockLock.unlock();
        }
    }

    public void showLinkPopup(EnsembleAnalysis newAnalysis, Point rPoint) {
        ensembleEditorLock.lock();
        try {
            ensembleEditor.setVisible(true);
            WindowUtilities.toFront(ensembleEditor);
        } catch (NullPointerException ex) {
            if (!hasProject()) {
                return;
            }
            ensembleEditor = new EnsembleEditorFrame(newAnalysis, rPoint);
            ensembleEditor.showEditor();
            WindowUtilities.toFront(ensembleEditor);
        } finally {
            ensembleEditorLock.unlock();
        }
    }

    public void clearLinkPopup() {
        ensembleEditorLock.lock();
        try {
            ensembleEditor = null;
        } finally {
            ensembleEditorLock.unlock();
        }
    }

    public void closeLinkPopup() {
        ensembleEditorLock.lock();
        try {
            ensembleEditor.closeEditor(false);
        } catch (NullPointerException ex) {
        } finally {
            ensembleEditor = null;
            ensembleEditorLock.unlock();
        }
    }

    public void showTextEntryDialog() {
        textEntryDialogLock.lock();
        try {
            textEntryDialog.setVisible(true);
            WindowUtilities.toFront(textEntryDialog);
        } catch (NullPointerException ex) {
            if (!hasProject()) {
                return;
            }
            // The text-entry, error and reach-table dialogs are created with empty arguments and
            // have no parent window.
            textEntryDialog = new TextEntryDialog("", "");
            textEntryDialog.showDialog();
            WindowUtilities.toFront(textEntryDialog);
        } finally {
            textEntryDialogLock.unlock();
        }
    }

    public void clearTextEntryDialog() {
        textEntryDialogLock.lock();
        try {
            textEntryDialog = null;
        } finally {
            textEntryDialogLock.unlock();
        }
    }

    public void closeTextEntryDialog() {
        textEntryDialogLock.lock();
        try {
            textEntryDialog.closeDialog();
        } catch (NullPointerException ex) {
        } finally {
            textEntryDialog = null;
            textEntryDialogLock.unlock();
        }
    }

    public void showErrorDialog() {
        errorLock.lock();
        try {
            errorWindow.setVisible(true);
            WindowUtilities.toFront(errorWindow);
        } catch (NullPointerException ex) {
            if (!hasProject()) {
                return;
            }
            errorWindow = new ErrorDialog("", "");
            errorWindow.showDialog();
            WindowUtilities.toFront(errorWindow);
        } finally {
            errorLock.unlock();
        }
    }

    /**
     * The error dialog has a close method but no separate clear method.
     */
    public void closeErrorDialog() {
        errorLock.lock();
        try {
            errorWindow.closeDialog();
        } catch (NullPointerException ex) {
        } finally {
            errorWindow = null;
            errorLock.unlock();
        }
    }

    public void showReachTableDialog() {
        reachTableDialogLock.lock();
        try {
            reachTableDialog.setVisible(true);
            WindowUtilities.toFront(reachTableDialog);
        } catch (NullPointerException ex) {
            if (!hasProject()) {
                return;
            }
            reachTableDialog = new ReachTableEoawDialog("", "", "");
            reachTableDialog.showDialog();
            WindowUtilities.toFront(reachTableDialog);
        } finally {
            reachTableDialogLock.unlock();
        }
    }

    public void clearReachTableDialog() {
        reachTableDialogLock.lock();
        try {
            reachTableDialog = null;
        } finally {
            reachTableDialogLock.unlock();
        }
    }

    public void closeReachTableDialog() {
        reachTableDialogLock.lock();
        try {
            reachTableDialog.close();
        } catch (NullPointerException ex) {
        } finally {
            reachTableDialog = null;
            reachTableDialogLock.unlock();
        }
    }

    public void showToolsDialog() {
        toolsDialogLock.lock();
        try {
            toolsDialog.setVisible(true);
            WindowUtilities.toFront(toolsDialog);
        } catch (NullPointerException ex) {
            if (!hasProject()) {
                return;
            }
            // The tools dialog is parented to the main frame only while that frame is visible;
            // otherwise it is created without an owner.
            if (isFrameVisible()) {
                toolsDialog = new ToolsDialog(Hms.hmsFrame());
            } else {
                toolsDialog = new ToolsDialog();
            }
            toolsDialog.showDialog();
            WindowUtilities.toFront(toolsDialog);
        } finally {
            toolsDialogLock.unlock();
        }
    }

    public void clearToolsDialog() {
        toolsDialogLock.lock();
        try {
            toolsDialog = null;
        } finally {
            toolsDialogLock.unlock();
        }
    }

    public void closeToolsDialog() {
        toolsDialogLock.lock();
        try {
            toolsDialog.closeDialog();
        } catch (NullPointerException ex) {
        } finally {
            toolsDialog = null;
            toolsDialogLock.unlock();
        }
    }

    /**
     * Applies pending input from the three entry dialogs. A dialog whose field is null is skipped
     * without error.
     */
    private void releaseWindows() {
        textEntryDialogLock.lock();
        try {
            textEntryDialog.apply();
        } catch (NullPointerException ex) {
        } finally {
            textEntryDialogLock.unlock();
        }

        errorLock.lock();
        try {
            errorWindow.apply();
        } catch (NullPointerException ex) {
        } finally {
            errorLock.unlock();
        }

        reachTableDialogLock.lock();
        try {
            reachTableDialog.apply();
        } catch (NullPointerException ex) {
        } finally {
            reachTableDialogLock.unlock();
        }
    }

    /**
     * Here creation is handed to the event dispatch thread, so the field is still null when this
     * method returns and the lock is released. A second call made before the opener runs also
     * finds null and queues another opener.
     */
    public void showMainFrame(Window parent) {
        detailPanelLock.lock();
        try {
            detailPanel.setVisible(true);
            WindowUtilities.toFront(detailPanel);
        } catch (NullPointerException ex) {
            // Among the deferred openers, only this one checks for a project before queuing.
            if (!hasProject()) {
                return;
            }
            SwingUtilities.invokeLater(new GridDataControllerOpener(this, parent));
        } finally {
            detailPanelLock.unlock();
        }
    }

    public void clearMainFrame() {
        detailPanelLock.lock();
        try {
            detailPanel = null;
        } finally {
            detailPanelLock.unlock();
        }
    }

    public void closeMainFrame() {
        detailPanelLock.lock();
        try {
            detailPanel.closeWindow();
        } catch (NullPointerException ex) {
        } finally {
            detailPanel = null;
            detailPanelLock.unlock();
        }
    }

    /**
     * Unlike showMainFrame, this queues the opener without checking hasProject().
     */
    public void showProjectListDialog(Window parent) {
        chartPanelLock.lock();
        try {
            chartPanel.setVisible(true);
            WindowUtilities.toFront(chartPanel);
        } catch (NullPointerException ex) {
            SwingUtilities.invokeLater(new ProjectListDialogOpener(this, parent));
        } finally {
            chartPanelLock.unlock();
        }
    }

    public void clearProjectListDialog() {
        chartPanelLock.lock();
        try {
            chartPanel = null;
        } finally {
            chartPanelLock.unlock();
        }
    }

    public void closeProjectListDialog() {
        chartPanelLock.lock();
        try {
            chartPanel.closeWindow();
        } catch (NullPointerException ex) {
        } finally {
            chartPanel = null;
            chartPanelLock.unlock();
        }
    }

    public void showControlManagerDialog(Window parent) {
        infoLock.lock();
        try {
            infoView.setVisible(true);
            WindowUtilities.toFront(infoView);
        } catch (NullPointerException ex) {
            SwingUtilities.invokeLater(new ControlManagerDialogOpener(this, parent));
        } finally {
            infoLock.unlock();
        }
    }

    public void clearControlManagerDialog() {
        infoLock.lock();
        try {
            infoView = null;
        } finally {
            infoLock.unlock();
        }
    }

    public void closeControlManagerDialog() {
        infoLock.lock();
        try {
            infoView.closeWindow();
        } catch (NullPointerException ex) {
        } finally {
            infoView = null;
            infoLock.unlock();
        }
    }

    public void showGageListDialog(Window parent) {
        graphPanelLock.lock();
        try {
            graphPanel.setVisible(true);
            WindowUtilities.toFront(graphPanel);
        } catch (NullPointerException ex) {
            SwingUtilities.invokeLater(new GageListDialogOpener(this, parent));
        } finally {
            graphPanelLock.unlock();
        }
    }

    public void clearGageListDialog() {
        graphPanelLock.lock();
        try {
            graphPanel = null;
        } finally {
            graphPanelLock.unlock();
        }
    }

    public void closeGageListDialog() {
        graphPanelLock.lock();
        try {
            graphPanel.closeWindow();
        } catch (NullPointerException ex) {
        } finally {
            graphPanel = null;
            graphPanelLock.unlock();
        }
    }

    public void showPairedDataManager(Window parent) {
        legendPanelLock.lock();
        try {
            legendPanel.setVisible(true);
            WindowUtilities.toFront(legendPanel);
        } catch (NullPointerException ex) {
            SwingUtilities.invokeLater(new PairedDataManagerOpener(this, parent));
        } finally {
            legendPanelLock.unlock();
        }
    }

    public void clearPairedDataManager() {
        legendPanelLock.lock();
        try {
            legendPanel = null;
        } finally {
            legendPanelLock.unlock();
        }
    }

    public void closePairedDataManager() {
        legendPanelLock.lock();
        try {
            legendPanel.closeWindow();
        } catch (NullPointerException ex) {
        } finally {
            legendPanel = null;
            legendPanelLock.unlock();
        }
    }

    public void showGridDataDialog(Window parent) {
        gridPanelLock.lock();
        try {
            gridPanel.setVisible(true);
            WindowUtilities.toFront(gridPanel);
        } catch (NullPointerException ex) {
            SwingUtilities.invokeLater(new GridDataDialogOpener(this, parent));
        } finally {
            gridPanelLock.unlock();
        }
    }

    public void clearGridDataDialog() {
        gridPanelLock.lock();
        try {
            gridPanel = null;
        } finally {
            gridPanelLock.unlock();
        }
    }

    public void closeGridDataDialog() {
        gridPanelLock.lock();
        try {
            gridPanel.closeWindow();
        } catch (NullPointerException ex) {
        } finally {
            gridPanel = null;
            gridPanelLock.unlock();
        }
    }

    /**
     * gridDataHandler is guarded by logLock. Any code that touches the field must take that lock.
     */
    public void showGridDataHandler(Window parent) {
        logLock.lock();
        try {
            gridDataHandler.setVisible(true);
            WindowUtilities.toFront(gridDataHandler);
        } catch (NullPointerException ex) {
            SwingUtilities.invokeLater(new GridDataHandlerOpener(this, parent));
        } finally {
            logLock.unlock();
        }
    }

    public void clearGridDataHandler() {
        logLock.lock();
        try {
            gridDataHandler = null;
        } finally {
            logLock.unlock();
        }
    }

    public void closeGridDataHandler() {
        logLock.lock();
        try {
            gridDataHandler.closeWindow();
        } catch (NullPointerException ex) {
        } finally {
            gridDataHandler = null;
            logLock.unlock();
        }
    }

    /**
     * projectWindow is guarded by dataLock2. This clear and showProjectWindow both use it.
     */
    public void clearProjectWindow() {
        dataLock2.lock();
        try {
            projectWindow = null;
        } finally {
            dataLock2.unlock();
        }
    }

    /**
     * Creation is skipped only when existingProject is null; hasProject() is not consulted.
     */
    public void showProjectWindow(Window parent, Project existingProject) {
        dataLock2.lock();
        try {
            projectWindow.setVisible(true);
            WindowUtilities.toFront(projectWindow);
        } catch (NullPointerException ex) {
            if (existingProject == null) {
                return;
            }
            // The constructor is chosen by the dynamic type of the parent. A null parent and a
            // Window that is neither Frame nor Dialog both get an unowned wizard.
            if (parent == null) {
                projectWindow = new HdfImportWizard(existingProject);
            } else if (parent instanceof Frame) {
                projectWindow = new HdfImportWizard((Frame) parent, existingProject);
            } else if (parent instanceof Dialog) {
                projectWindow = new HdfImportWizard((Dialog) parent, existingProject);
            } else {
                projectWindow = new HdfImportWizard(existingProject);
            }
            projectWindow.initFields();
            WindowUtilities.toFront(projectWindow);
        } finally {
            dataLock2.unlock();
        }
    }

    public void showDbDialog(Window parent) {
        dbDialogLock.lock();
        try {
            dbDialog.setVisible(true);
            WindowUtilities.toFront(dbDialog);
        } catch (NullPointerException ex) {
            if (!hasProject()) {
                return;
            }
            // The same parent dispatch applies here: Frame and Dialog become owners, and anything
            // else, including null, gives an unowned wizard.
            if (parent == null) {
                dbDialog = new GridCellWizard();
            } else if (parent instanceof Frame) {
                dbDialog = new GridCellWizard((Frame) parent);
            } else if (parent instanceof Dialog) {
                dbDialog = new GridCellWizard((Dialog) parent);
            } else {
                dbDialog = new GridCellWizard();
            }
            dbDialog.initFields();
            WindowUtilities.toFront(dbDialog);
        } finally {
            dbDialogLock.unlock();
        }
    }

    public void clearDbDialog() {
        dbDialogLock.lock();
        try {
            dbDialog = null;
        } finally {
            dbDialogLock.unlock();
        }
    }

    public void closeDbDialog() {
        dbDialogLock.lock();
        try {
            dbDialog.closeWizard();
        } catch (NullPointerException ex) {
        } finally {
            dbDialog = null;
            dbDialogLock.unlock();
        }
    }

    /**
     * projectDirectory is passed unchanged to every wizard constructor. The choice of constructor
     * depends only on parent.
     */
    public void showNamedDialog(String projectDirectory, Window parent) {
        inputLock.lock();
        try {
            inputWindow.setVisible(true);
            WindowUtilities.toFront(inputWindow);
        } catch (NullPointerException ex) {
            if (!hasProject()) {
                return;
            }
            if (parent == null) {
                inputWindow = new TerrainReconditionerWizard(projectDirectory);
            } else if (parent instanceof Frame) {
                inputWindow = new TerrainReconditionerWizard(projectDirectory, (Frame) parent);
            } else if (parent instanceof Dialog) {
                inputWindow = new TerrainReconditionerWizard(projectDirectory, (Dialog) parent);
            } else {
                inputWindow = new TerrainReconditionerWizard(projectDirectory);
            }
            inputWindow.initFields();
            WindowUtilities.toFront(inputWindow);
        } finally {
            inputLock.unlock();
        }
    }

    public void clearNamedDialog() {
        inputLock.lock();
        try {
            inputWindow = null;
        } finally {
            inputLock.unlock();
        }
    }

    public void showRunListDialog(Window parent) {
        helpLock.lock();
        try {
            helpView.setVisible(true);
            WindowUtilities.toFront(helpView);
        } catch (NullPointerException ex) {
            SwingUtilities.invokeLater(new RunListDialogOpener(this, parent));
        } finally {
            helpLock.unlock();
        }
    }

    public void clearRunListDialog() {
        helpLock.lock();
        try {
            helpView = null;
        } finally {
            helpLock.unlock();
        }
    }

    public void closeRunListDialog() {
        helpLock.lock();
        try {
            helpView.closeWindow();
        } catch (NullPointerException ex) {
        } finally {
            helpView = null;
            helpLock.unlock();
        }
    }

    public void showProjectView(Window parent) {
        exportLock.lock();
        try {
            exportWindow.setVisible(true);
            WindowUtilities.toFront(exportWindow);
        } catch (NullPointerException ex) {
            if (!hasProject()) {
                return;
            }
            // Unlike the wizards, this view never goes unowned: a null or non-Frame, non-Dialog
            // parent falls back to Hms.hmsFrame().
            if (parent == null) {
                // Every branch passes the default ProjectDataRegistry, so the view always works on
                // that registry regardless of the parent.
                exportWindow = new ProjectView(Hms.hmsFrame(), ProjectDataRegistry.getDefault());
            } else if (parent instanceof Frame) {
                exportWindow = new ProjectView((Frame) parent, ProjectDataRegistry.getDefault());
            } else if (parent instanceof Dialog) {
                exportWindow = new ProjectView((Dialog) parent, ProjectDataRegistry.getDefault());
            } else {
                exportWindow = new ProjectView(Hms.hmsFrame(), ProjectDataRegistry.getDefault());
            }
            exportWindow.showView();
            WindowUtilities.toFront(exportWindow);
        } finally {
            exportLock.unlock();
        }
    }

    public void clearProjectView() {
        exportLock.lock();
        try {
            exportWindow = null;
        } finally {
            exportLock.unlock();
        }
    }

    public void closeProjectView() {
        exportLock.lock();
        try {
            exportWindow.closeView();
        } catch (NullPointerException ex) {
        } finally {
            exportWindow = null;
            exportLock.unlock();
        }
    }

    public void showZonePanel(Window parent) {
        zonePanelLock.lock();
        try {
            zonePanel.setVisible(true);
            WindowUtilities.toFront(zonePanel);
        } catch (NullPointerException ex) {
            SwingUtilities.invokeLater(new ZonePanelDialogOpener(this, parent));
        } finally {
            zonePanelLock.unlock();
        }
    }

    public void clearZonePanel() {
        zonePanelLock.lock();
        try {
            zonePanel = null;
        } finally {
            zonePanelLock.unlock();
        }
    }

    public void closeZonePanel() {
        zonePanelLock.lock();
        try {
            zonePanel.closeWindow();
        } catch (NullPointerException ex) {
        } finally {
            zonePanel = null;
            zonePanelLock.unlock();
        }
    }
}
