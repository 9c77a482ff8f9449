package hms.gui;
import hms.gui.base.BasinManagerDialog;
import hms.gui.base.ControlManagerDialog;
import hms.gui.base.GageListDialog;
import hms.gui.base.GridDataController;
import hms.gui.base.GridDataDialog;
import hms.gui.base.GridDataHandler;
import hms.gui.base.PairedDataManager;
import hms.gui.base.ProjectListDialog;
import hms.gui.base.RunListDialog;
import hms.gui.datasource.DataSourceDialog;
import hms.gui.forecast.ChartDialog;
import hms.gui.forecast.ForecastCombinedDialog;
import hms.gui.forecast.ForecastPanelBase;
import hms.gui.forecast.ForecastParamDialog;
import hms.gui.forecast.JunctionDialog;
import hms.gui.forecast.PipeDialog;
import hms.gui.forecast.PumpDialog;
import hms.gui.forecast.ValveDialog;
import hms.gui.forecast.ZoneConfigDialog;
import hms.gui.forecast.ZoneConfigPanel;
import hms.model.ModelMethod;
import hms.model.basin.BasinModel3;
import hms.model.blend.Forecast;
import hms.model.geo.MapElement;
import hms.model.network.NetworkNode;
import hms.model.project.RunProject;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;
import javax.swing.SwingUtilities;

import rma.swing.WindowUtilities;

/**
 * This class holds at most one instance of each window kind, each in its own field guarded by its
 * own lock. For each kind, show reuses or creates the window, forget only drops the reference, and
 * close asks the window to close and then drops it. The child and secondary dialogs are the
 * exception: they are kept in lists, one per ModelMethod.
 */
public class ResultWindowManager {
  private static final Logger logger = Logger.getLogger(ResultWindowManager.class.getName());

  private final ReentrantLock basinLock = new ReentrantLock();
  private hms.map.BasinDataPanel map = null;
  ZoneConfigDialog mainPanel = null;
  private ZoneConfigPanel zoneConfigPanel = null;
  private final ReentrantLock zoneConfigPanelLock = new ReentrantLock();
  BasinManagerDialog analysisSource;
  /**
   * This lock guards analysisSource.
   */
  private final ReentrantLock frameLock;
  private GisFeatureWizard chartWindow;
  /**
   * This lock guards chartWindow.
   */
  private final ReentrantLock chartLock;
  private CreateTwoDMeshWizard basinDetailWindow;
  private final ReentrantLock basinDetailWindowLock;
  /**
   * chartWindow and simulationWindowSecond are separate GisFeatureWizard instances, built with 0
   * and 1 respectively. Each has its own field and lock, so both can be open at the same time.
   */
  private GisFeatureWizard simulationWindowSecond;
  private final ReentrantLock simulationWindowSecondLock;
  private GisExportWizard graphWindow;
  private final ReentrantLock graphLock;
  private TerrainDataWizard terrainDataWindow;
  /**
   * This lock guards terrainDataWindow.
   */
  private final ReentrantLock legendLock;
  private final ReentrantLock dataLock2 = new ReentrantLock();
  private GridCellWizard gridCellWizard;
  private final ReentrantLock gridCellWizardLock;
  private TerrainReconditionerWizard inputWindow;
  private final ReentrantLock inputLock;
  private CoordSystemDialog dataWindow;
  private final ReentrantLock dataLock;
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
  GridDataHandler gridDataHandler;
  private final ReentrantLock logLock;
  RunListDialog helpView;
  private ProjectView exportWindow;
  private final ReentrantLock exportLock;
  private ProjectPropertiesWindow printWindow;
  /**
   * This lock guards printWindow.
   */
  private final ReentrantLock printLock;
  private MapMenu mapMenu;
  private final ReentrantLock mapMenuLock;
  private PumpDialog pumpDialog;
  private final ReentrantLock pumpDialogLock;
  private final Vector<ForecastParamDialog> childWindows;
  private final ReentrantLock childLock;
  private PipeDialog pipeDialog;
  private final ReentrantLock pipeDialogLock;
  private ValveDialog aboutWindow;
  /**
   * This lock guards aboutWindow, which holds a ValveDialog.
   */
  private final ReentrantLock aboutLock;
  /**
   * This field holds a JunctionDialog and is guarded by helpWindowLock.
   */
  private JunctionDialog helpWindow;
  private final ReentrantLock helpWindowLock;
  private final Vector<ForecastPanelBase> openSecondaryDialogs;
  private final ReentrantLock openSecondaryDialogsLock;
  private ForecastCombinedDialog forecastCombinedDialog;
  private final ReentrantLock forecastCombinedDialogLock;
  private ChartDialog chartDialog;
  private final ReentrantLock chartDialogLock;
  private NodeMenu nodeMenu;
  private final ReentrantLock nodeMenuLock;
  private FrequencyEditorDialog frequencyEditorDialog;
  private final List<DataSourceDialog> chartList;
  private final ReentrantLock windowLock;
  private ProgressWindow progressWindow;

  // The dialog is shown if it exists; a null dialog throws and is created in the catch block.
  public void showBasinDialog(Window parent, BasinModel3 model, String id) {
    // Each show method holds its lock for the whole call, including construction and display of a
    // new window. Two threads cannot both find the field null and build two windows.
    zoneConfigPanelLock.lock();
    try {
      zoneConfigPanel.setVisible(true);
      WindowUtilities.toFront(zoneConfigPanel);
    }
    catch (NullPointerException e) {
      // The arguments are checked only when a new dialog must be built. An existing dialog is
      // reshown even when model is null or id is empty. Nothing is created when model or id is
      // null or id has length zero.
      if (model == null || id == null || id.length() < 1) {
        return;
      }
      // A Frame or Dialog parent becomes the owner. A null parent or any other Window subtype gets
      // an ownerless dialog. The other show methods dispatch the same way.
      if (parent == null) {
        zoneConfigPanel = new ZoneConfigPanel(model, id);
      }
      else if (parent instanceof Frame) {
        zoneConfigPanel = new ZoneConfigPanel((Frame) parent, model, id);
      }
      else if (parent instanceof Dialog) {
        zoneConfigPanel = new ZoneConfigPanel((Dialog) parent, model, id);
      }
      else {
        zoneConfigPanel = new ZoneConfigPanel(model, id);
      }
      zoneConfigPanel.cursorToRestore();
      WindowUtilities.toFront(zoneConfigPanel);
    }
    finally {
      zoneConfigPanelLock.unlock();
    }
  }

  private void disposeBasinDialog() {
    zoneConfigPanelLock.lock();
    try {
      // This applies changes but leaves zoneConfigPanel set, unlike closeBasinDialog. A null panel
      // makes it a no-op.
      zoneConfigPanel.applyChanges();
    }
    catch (NullPointerException e) {
      return;
    }
    finally {
      zoneConfigPanelLock.unlock();
    }
  }

  public void forgetBasinDialog() {
    zoneConfigPanelLock.lock();
    try {
      // Only the reference is dropped. Nothing here closes or disposes the dialog, and the next
      // show call builds a fresh one.
      zoneConfigPanel = null;
    }
    finally {
      zoneConfigPanelLock.unlock();
    }
  }

  public void closeBasinDialog() {
    zoneConfigPanelLock.lock();
    try {
      zoneConfigPanel.initFields();
    }
    catch (NullPointerException e) {
      return;
    }
    finally {
      // The finally block clears the field on every path: after a normal close, after the early
      // return for a null dialog, and after a NullPointerException thrown inside initFields
      // itself. The next showBasinDialog call therefore always builds a new dialog.
      zoneConfigPanel = null;
      zoneConfigPanelLock.unlock();
    }
  }


  public void showProjectWindow(Window parent) {
    frameLock.lock();
    try {
      analysisSource.setVisible(true);
      WindowUtilities.toFront(analysisSource);
    }
    catch (NullPointerException e) {
      if (!hasProject()) {
        return;
      }
      // The window is built later on the event thread, after this lock has been released, so
      // analysisSource is not assigned here. A second call made before the queued task runs still
      // finds it null and queues another opener.
      SwingUtilities.invokeLater(new ProjectWindowOpener(this, parent));
    }
    finally {
      frameLock.unlock();
    }
  }

  public void forgetProjectWindow() {
    frameLock.lock();
    try {
      analysisSource = null;
    }
    finally {
      frameLock.unlock();
    }
  }


  public void showBasinDetailWindow(Window parent, BasinModel3 model) {
    basinDetailWindowLock.lock();
    try {
      basinDetailWindow.setVisible(true);
      WindowUtilities.toFront(basinDetailWindow);
    }
    catch (NullPointerException e) {
      if (model == null) {
        return;
      }
      if (parent == null) {
        basinDetailWindow = new CreateTwoDMeshWizard(model);
      }
      else if (parent instanceof Frame) {
        basinDetailWindow = new CreateTwoDMeshWizard((Frame) parent, model);
      }
      else if (parent instanceof Dialog) {
        basinDetailWindow = new CreateTwoDMeshWizard((Dialog) parent, model);
      }
      else {
        basinDetailWindow = new CreateTwoDMeshWizard(model);
      }
      basinDetailWindow.initComponents();
      WindowUtilities.toFront(basinDetailWindow);
    }
    finally {
      basinDetailWindowLock.unlock();
    }
  }

  public void forgetBasinDetailWindow() {
    basinDetailWindowLock.lock();
    try {
      basinDetailWindow = null;
    }
    finally {
      basinDetailWindowLock.unlock();
    }
  }

  public void closeBasinDetailWindow() {
    basinDetailWindowLock.lock();
    try {
      basinDetailWindow.closeWindow();
    }
    catch (NullPointerException e) {
      return;
    }
    finally {
      basinDetailWindow = null;
      basinDetailWindowLock.unlock();
    }
  }


  public void showSimulationWindowSecond(Window parent, BasinModel3 model) {
    simulationWindowSecondLock.lock();
    try {
      simulationWindowSecond.setVisible(true);
      WindowUtilities.toFront(simulationWindowSecond);
    }
    catch (NullPointerException e) {
      if (model == null) {
        return;
      }
      if (parent == null) {
        simulationWindowSecond = new GisFeatureWizard(model, 1);
      }
      else if (parent instanceof Frame) {
        simulationWindowSecond = new GisFeatureWizard((Frame) parent, model, 1);
      }
      else if (parent instanceof Dialog) {
        simulationWindowSecond = new GisFeatureWizard((Dialog) parent, model, 1);
      }
      else {
        simulationWindowSecond = new GisFeatureWizard(model, 1);
      }
      simulationWindowSecond.showDialog();
      WindowUtilities.toFront(simulationWindowSecond);
    }
    finally {
      simulationWindowSecondLock.unlock();
    }
  }

  public void forgetSimulationWindowSecond() {
    simulationWindowSecondLock.lock();
    try {
      simulationWindowSecond = null;
    }
    finally {
      simulationWindowSecondLock.unlock();
    }
  }

  public void closeSimulationWindowSecond() {
    simulationWindowSecondLock.lock();
    try {
      // The window is closed through its own closeWindow call, and the finally block then drops
      // the reference whether or not that call succeeded.
      simulationWindowSecond.closeWindow();
    }
    catch (NullPointerException e) {
      return;
    }
    finally {
      simulationWindowSecond = null;
      simulationWindowSecondLock.unlock();
    }
  }


  public void showReportWindow(Window parent) {
    graphLock.lock();
    try {
      graphWindow.setVisible(true);
      WindowUtilities.toFront(graphWindow);
    }
    catch (NullPointerException e) {
      if (parent == null) {
        graphWindow = new GisExportWizard();
      }
      else if (parent instanceof Frame) {
        graphWindow = new GisExportWizard((Frame) parent);
      }
      else if (parent instanceof Dialog) {
        graphWindow = new GisExportWizard((Dialog) parent);
      }
      graphWindow.initFields();
      WindowUtilities.toFront(graphWindow);
    }
    finally {
      graphLock.unlock();
    }
  }

  public void forgetReportWindow() {
    graphLock.lock();
    try {
      graphWindow = null;
    }
    finally {
      graphLock.unlock();
    }
  }

  public void closeReportWindow() {
    graphLock.lock();
    try {
      graphWindow.cursorToRestore();
    }
    catch (NullPointerException e) {
      return;
    }
    finally {
      graphWindow = null;
      graphLock.unlock();
    }
  }


  public void showSettingsWindow(Window parent) {
    legendLock.lock();
    try {
      terrainDataWindow.setVisible(true);
      WindowUtilities.toFront(terrainDataWindow);
    }
    catch (NullPointerException e) {
      if (parent == null) {
        terrainDataWindow = new TerrainDataWizard();
      }
      else if (parent instanceof Frame) {
        terrainDataWindow = new TerrainDataWizard((Frame) parent);
      }
      else if (parent instanceof Dialog) {
        terrainDataWindow = new TerrainDataWizard((Dialog) parent);
      }
      else {
        terrainDataWindow = new TerrainDataWizard();
      }
      terrainDataWindow.initFields();
      WindowUtilities.toFront(terrainDataWindow);
    }
    finally {
      legendLock.unlock();
    }
  }

  public void forgetSettingsWindow() {
    legendLock.lock();
    try {
      terrainDataWindow = null;
    }
    finally {
      legendLock.unlock();
    }
  }

  public void closeSettingsWindow() {
    legendLock.lock();
    try {
      terrainDataWindow.closeWindow();
    }
    catch (NullPointerException e) {
      return;
    }
    finally {
      terrainDataWindow = null;
      legendLock.unlock();
    }
  }


  public void showSimulationWindow(Window parent, BasinModel3 model) {
    chartLock.lock();
    try {
      chartWindow.setVisible(true);
      WindowUtilities.toFront(chartWindow);
    }
    catch (NullPointerException e) {
      if (model == null) {
        return;
      }
      if (parent == null) {
        chartWindow = new GisFeatureWizard(model, 0);
      }
      else if (parent instanceof Frame) {
        chartWindow = new GisFeatureWizard((Frame) parent, model, 0);
      }
      else if (parent instanceof Dialog) {
        chartWindow = new GisFeatureWizard((Dialog) parent, model, 0);
      }
      else {
        chartWindow = new GisFeatureWizard(model, 0);
      }
      chartWindow.showDialog();
      WindowUtilities.toFront(chartWindow);
    }
    finally {
      chartLock.unlock();
    }
  }

  public void forgetSimulationWindow() {
    chartLock.lock();
    try {
      chartWindow = null;
    }
    finally {
      chartLock.unlock();
    }
  }

  public void closeSimulationWindow() {
    chartLock.lock();
    try {
      chartWindow.closeWindow();
    }
    catch (NullPointerException e) {
      return;
    }
    finally {
      chartWindow = null;
      chartLock.unlock();
    }
  }


  public CoordSystemDialog showResultsWindow(Window parent, BasinModel3 model) {
    dataLock.lock();
    try {
      dataWindow.setVisible(true);
      WindowUtilities.toFront(dataWindow);
      return dataWindow;
    }
    catch (NullPointerException e) {
      if (model == null) {
        // null is returned only when no window exists and model is null. Otherwise the caller gets
        // the existing or newly built window.
        return null;
      }
      if (parent == null) {
        dataWindow = new CoordSystemDialog(model);
      }
      else if (parent instanceof Frame) {
        dataWindow = new CoordSystemDialog((Frame) parent, model);
      }
      else if (parent instanceof Dialog) {
        dataWindow = new CoordSystemDialog((Dialog) parent, model);
      }
      else {
        dataWindow = new CoordSystemDialog(model);
      }
      dataWindow.initFields();
      WindowUtilities.toFront(dataWindow);
      return dataWindow;
    }
    finally {
      dataLock.unlock();
    }
  }

  public void forgetResultsWindow() {
    dataLock.lock();
    try {
      dataWindow = null;
    }
    finally {
      dataLock.unlock();
    }
  }

  public void closeResultsWindow() {
    dataLock.lock();
    try {
      dataWindow.cursorToRestore();
    }
    catch (NullPointerException e) {
      return;
    }
    finally {
      dataWindow = null;
      dataLock.unlock();
    }
  }


  public void showPumpDialog(Window parent, Forecast forecast) {
    pumpDialogLock.lock();
    try {
      pumpDialog.setVisible(true);
      WindowUtilities.toFront(pumpDialog);
    }
    catch (NullPointerException e) {
      if (!hasProject()) {
        return;
      }
      // The project comes from getProject at creation time. An existing dialog keeps the project
      // and forecast it was built with, and the forecast argument is ignored.
      if (parent == null) {
        pumpDialog = new PumpDialog(getProject(), forecast);
      }
      else if (parent instanceof Frame) {
        pumpDialog = new PumpDialog((Frame) parent, getProject(), forecast);
      }
      else if (parent instanceof Dialog) {
        pumpDialog = new PumpDialog((Dialog) parent, getProject(), forecast);
      }
      else {
        pumpDialog = new PumpDialog(getProject(), forecast);
      }
      pumpDialog.display();
      WindowUtilities.toFront(pumpDialog);
    }
    finally {
      pumpDialogLock.unlock();
    }
  }

  public void forgetPumpDialog() {
    pumpDialogLock.lock();
    try {
      pumpDialog = null;
    }
    finally {
      pumpDialogLock.unlock();
    }
  }

  public void closePumpDialog() {
    pumpDialogLock.lock();
    try {
      pumpDialog.closeDialog(false);
    }
    catch (NullPointerException e) {
      return;
    }
    finally {
      // As in every close method here, finally clears the field on all paths. Only
      // NullPointerException is swallowed. Any other exception from closeDialog propagates after
      // the field is cleared and the lock released.
      pumpDialog = null;
      pumpDialogLock.unlock();
    }
  }

  public void showPipeDialog(Window parent, Forecast forecast) {
    pipeDialogLock.lock();
    try {
      pipeDialog.setVisible(true);
      WindowUtilities.toFront(pipeDialog);
    }
    catch (NullPointerException e) {
      if (!hasProject()) {
        return;
      }
      if (parent == null) {
        pipeDialog = new PipeDialog(getProject(), forecast);
      }
      else if (parent instanceof Frame) {
        pipeDialog = new PipeDialog((Frame) parent, getProject(), forecast);
      }
      else if (parent instanceof Dialog) {
        pipeDialog = new PipeDialog((Dialog) parent, getProject(), forecast);
      }
      else {
        pipeDialog = new PipeDialog(getProject(), forecast);
      }
      pipeDialog.display();
      WindowUtilities.toFront(pipeDialog);
    }
    finally {
      pipeDialogLock.unlock();
    }
  }

  public void forgetPipeDialog() {
    pipeDialogLock.lock();
    try {
      pipeDialog = null;
    }
    finally {
      pipeDialogLock.unlock();
    }
  }

  public void closePipeDialog() {
    pipeDialogLock.lock();
    try {
      pipeDialog.closeDialog(false);
    }
    catch (NullPointerException e) {
      return;
    }
    finally {
      pipeDialog = null;
      pipeDialogLock.unlock();
    }
  }

  public void showValveDialog(Window parent, Forecast forecast) {
    aboutLock.lock();
    try {
      aboutWindow.setVisible(true);
      WindowUtilities.toFront(aboutWindow);
    }
    catch (NullPointerException e) {
      if (!hasProject()) {
        return;
      }
      if (parent == null) {
        aboutWindow = new ValveDialog(getProject(), forecast);
      }
      else if (parent instanceof Frame) {
        aboutWindow = new ValveDialog((Frame) parent, getProject(), forecast);
      }
      else if (parent instanceof Dialog) {
        aboutWindow = new ValveDialog((Dialog) parent, getProject(), forecast);
      }
      else {
        aboutWindow = new ValveDialog(getProject(), forecast);
      }
      aboutWindow.display();
      WindowUtilities.toFront(aboutWindow);
    }
    finally {
      aboutLock.unlock();
    }
  }

  public void forgetValveDialog() {
    aboutLock.lock();
    try {
      aboutWindow = null;
    }
    finally {
      aboutLock.unlock();
    }
  }

  public void closeValveDialog() {
    aboutLock.lock();
    try {
      aboutWindow.closeDialog(false);
    }
    catch (NullPointerException e) {
      return;
    }
    finally {
      aboutWindow = null;
      aboutLock.unlock();
    }
  }

  public void showJunctionDialog(Window parent, Forecast forecast) {
    helpWindowLock.lock();
    try {
      helpWindow.setVisible(true);
      WindowUtilities.toFront(helpWindow);
    }
    catch (NullPointerException e) {
      if (!hasProject()) {
        return;
      }
      if (parent == null) {
        helpWindow = new JunctionDialog(getProject(), forecast);
      }
      else if (parent instanceof Frame) {
        helpWindow = new JunctionDialog((Frame) parent, getProject(), forecast);
      }
      else if (parent instanceof Dialog) {
        helpWindow = new JunctionDialog((Dialog) parent, getProject(), forecast);
      }
      else {
        helpWindow = new JunctionDialog(getProject(), forecast);
      }
      helpWindow.display();
      WindowUtilities.toFront(helpWindow);
    }
    finally {
      helpWindowLock.unlock();
    }
  }

  public void forgetJunctionDialog() {
    helpWindowLock.lock();
    try {
      helpWindow = null;
    }
    finally {
      helpWindowLock.unlock();
    }
  }

  public void closeJunctionDialog() {
    helpWindowLock.lock();
    try {
      helpWindow.closeDialog(false);
    }
    catch (NullPointerException e) {
      return;
    }
    finally {
      helpWindow = null;
      helpWindowLock.unlock();
    }
  }

  public void showMapMenu(MapElement element, Point location) {
    mapMenuLock.lock();
    try {
      mapMenu.setVisible(true);
      WindowUtilities.toFront(mapMenu);
    }
    catch (NullPointerException e) {
      if (!hasProject()) {
        return;
      }
      // An existing menu is reshown as it was. element and location are used only when a new menu
      // is built, so a call for a different element while one is open does not rebuild it.
      mapMenu = new MapMenu(element, location);
      mapMenu.display();
      WindowUtilities.toFront(mapMenu);
    }
    finally {
      mapMenuLock.unlock();
    }
  }

  public void forgetMapMenu() {
    mapMenuLock.lock();
    try {
      mapMenu = null;
    }
    finally {
      mapMenuLock.unlock();
    }
  }

  public void closeMapMenu() {
    mapMenuLock.lock();
    try {
      mapMenu.closeDialog(false);
    }
    catch (NullPointerException e) {
      return;
    }
    finally {
      mapMenu = null;
      mapMenuLock.unlock();
    }
  }

  public void showLinkPopup(NetworkNode node, Point location) {
    nodeMenuLock.lock();
    try {
      nodeMenu.setVisible(true);
      WindowUtilities.toFront(nodeMenu);
    }
    catch (NullPointerException e) {
      if (!hasProject()) {
        return;
      }
      // As with the map menu, node and location are ignored while a node menu is already held.
      nodeMenu = new NodeMenu(node, location);
      nodeMenu.display();
      WindowUtilities.toFront(nodeMenu);
    }
    finally {
      nodeMenuLock.unlock();
    }
  }

  public void forgetNodeMenu() {
    nodeMenuLock.lock();
    try {
      nodeMenu = null;
    }
    finally {
      nodeMenuLock.unlock();
    }
  }

  public void closeNodeMenu() {
    nodeMenuLock.lock();
    try {
      nodeMenu.closeDialog(false);
    }
    catch (NullPointerException e) {
      return;
    }
    finally {
      nodeMenu = null;
      nodeMenuLock.unlock();
    }
  }

  public void showProjectPropertiesWindow(RunProject p, Point location) {
    printLock.lock();
    try {
      printWindow.setVisible(true);
      WindowUtilities.toFront(printWindow);
    }
    catch (NullPointerException e) {
      if (!hasProject()) {
        return;
      }
      // p and location are used only when no window is held. hasProject gates creation even though
      // p is passed in separately.
      printWindow = new ProjectPropertiesWindow(p, location);
      printWindow.display();
      WindowUtilities.toFront(printWindow);
    }
    finally {
      printLock.unlock();
    }
  }

  public void forgetProjectPropertiesWindow() {
    printLock.lock();
    try {
      printWindow = null;
    }
    finally {
      printLock.unlock();
    }
  }

  public void closeProjectPropertiesWindow() {
    printLock.lock();
    try {
      printWindow.closeDialog(false);
    }
    catch (NullPointerException e) {
      return;
    }
    finally {
      printWindow = null;
      printLock.unlock();
    }
  }


  public void showTankDialog(Window parent, Forecast forecast) {
    forecastCombinedDialogLock.lock();
    try {
      forecastCombinedDialog.setVisible(true);
      WindowUtilities.toFront(forecastCombinedDialog);
    }
    catch (NullPointerException e) {
      if (!hasProject()) {
        return;
      }
      if (parent == null) {
        forecastCombinedDialog = new ForecastCombinedDialog(getProject(), forecast);
      }
      else if (parent instanceof Frame) {
        forecastCombinedDialog = new ForecastCombinedDialog((Frame) parent, getProject(), forecast);
      }
      else if (parent instanceof Dialog) {
        forecastCombinedDialog = new ForecastCombinedDialog((Dialog) parent, getProject(), forecast);
      }
      else {
        forecastCombinedDialog = new ForecastCombinedDialog(getProject(), forecast);
      }
      forecastCombinedDialog.display();
      WindowUtilities.toFront(forecastCombinedDialog);
    }
    finally {
      forecastCombinedDialogLock.unlock();
    }
  }

  public void forgetTankDialog() {
    forecastCombinedDialogLock.lock();
    try {
      forecastCombinedDialog = null;
    }
    finally {
      forecastCombinedDialogLock.unlock();
    }
  }

  public void closeTankDialog() {
    forecastCombinedDialogLock.lock();
    try {
      forecastCombinedDialog.closeDialog(false);
    }
    catch (NullPointerException e) {
      return;
    }
    finally {
      forecastCombinedDialog = null;
      forecastCombinedDialogLock.unlock();
    }
  }

  public void showChartDialog(Window parent, Forecast forecast) {
    chartDialogLock.lock();
    try {
      chartDialog.setVisible(true);
      WindowUtilities.toFront(chartDialog);
    }
    catch (NullPointerException e) {
      // Creation needs a project, but the project is not passed to ChartDialog, only the forecast.
      if (!hasProject()) {
        return;
      }
      if (parent == null) {
        chartDialog = new ChartDialog(forecast);
      }
      else if (parent instanceof Frame) {
        chartDialog = new ChartDialog((Frame) parent, forecast);
      }
      else if (parent instanceof Dialog) {
        chartDialog = new ChartDialog((Dialog) parent, forecast);
      }
      chartDialog.display();
      WindowUtilities.toFront(chartDialog);
    }
    finally {
      chartDialogLock.unlock();
    }
  }

  public void forgetChartDialog() {
    chartDialogLock.lock();
    try {
      chartDialog = null;
    }
    finally {
      chartDialogLock.unlock();
    }
  }

  public void closeChartDialog() {
    chartDialogLock.lock();
    try {
      chartDialog.close();
    }
    catch (NullPointerException e) {
      return;
    }
    finally {
      chartDialog = null;
      chartDialogLock.unlock();
    }
  }

  public void removeChildDialog(ForecastParamDialog dialog) {
    childLock.lock();
    try {
      // Vector.remove drops the first equal element and does nothing when the dialog is not
      // listed.
      childWindows.remove(dialog);
    }
    finally {
      childLock.unlock();
    }
  }

  public void closeChildDialogs() {
    childLock.lock();
    try {
      if (childWindows.size() > 0) {
        // The loop runs over a copy, so closing a dialog may remove it from childWindows without
        // disturbing the index loop. That removal can happen through removeChildDialog on this
        // thread, since childLock is reentrant.
        Vector<ForecastParamDialog> oldList = new Vector<ForecastParamDialog>(childWindows);
        for (int i = 0; i < oldList.size(); i++) {
          try {
            // The list is typed, so the cast always succeeds for non-null elements.
            ForecastParamDialog box = (ForecastParamDialog) oldList
                .get(i);
            box.closeDialog(false);
          }
          catch (ClassCastException e) {
          }
        }
      }
    }
    finally {
      childLock.unlock();
    }
  }

  public void showChildDialog(Forecast forecast, ModelMethod me) {
    childLock.lock();
    try {
      // The project check runs under childLock and before the duplicate check. Without a project,
      // no dialog is raised or created, even an already open one.
      if (!hasProject()) {
        return;
      }
      // isChildDialogOpen takes childLock again while this method holds it. That works only
      // because ReentrantLock lets the owning thread re-acquire it. At most one child dialog is
      // kept per ModelMethod, matched with equals.
      if (!isChildDialogOpen(me)) {
        ForecastParamDialog dialog = new ForecastParamDialog(getProject(), forecast, me);
        // The dialog is listed before initUi runs. If initUi throws, it stays in childWindows
        // until removeChildDialog is called for it, and later calls for the same ModelMethod will
        // treat it as open.
        childWindows.add(dialog);
        dialog.initUi();
        WindowUtilities.toFront(dialog);
      }
    }
    finally {
      childLock.unlock();
    }
  }

  public boolean isChildDialogOpen(ModelMethod me) {
    boolean ret = false;
    childLock.lock();
    try {
      if (childWindows.size() > 0) {
        Vector<ForecastParamDialog> oldList = new Vector<ForecastParamDialog>(childWindows);
        for (ForecastParamDialog dialog : oldList) {
          // The first dialog whose forecast spec equals me is brought to the front here. A true
          // result therefore also means that dialog has just been focused, not only that it
          // exists.
          if (dialog.getForecastSpec().equals(me)) {
            WindowUtilities.toFront(dialog);
            ret = true;
            break;
          }
        }
      }
    }
    finally {
      childLock.unlock();
    }
    return ret;
  }

  public void removeSecondaryDialog(ForecastPanelBase dialog) {
    openSecondaryDialogsLock.lock();
    try {
      // Removing a dialog that is not listed is a no-op.
      openSecondaryDialogs.remove(dialog);
    }
    finally {
      openSecondaryDialogsLock.unlock();
    }
  }

  public void closeSecondaryDialogs() {
    openSecondaryDialogsLock.lock();
    try {
      if (openSecondaryDialogs.size() > 0) {
        // This is the same copy-then-close pattern as closeChildDialogs, so removeSecondaryDialog
        // may run during close.
        Vector<ForecastPanelBase> oldList = new Vector<ForecastPanelBase>(openSecondaryDialogs);
        for (int i = 0; i < oldList.size(); i++) {
          try {
            ForecastPanelBase box = (ForecastPanelBase) oldList
                .get(i);
            box.close();
          }
          catch (ClassCastException e) {
          }
        }
      }
    }
    finally {
      openSecondaryDialogsLock.unlock();
    }
  }

  public void showSecondaryDialog(Window parent, Forecast forecast,
                                  ModelMethod me) {
    openSecondaryDialogsLock.lock();
    try {
      // Without a project, this returns before focusExistingWindow, so an already open secondary
      // dialog is not raised either.
      if (!hasProject()) {
        return;
      }
      if (!focusExistingWindow(me)) {
        ForecastPanelBase dialog = null;
        // A null parent, or one that is neither a Frame nor a Dialog, creates no dialog, and the
        // call returns without any message.
        if (parent instanceof Frame) {
          dialog = new ForecastPanelBase((Frame) parent, forecast, me);
        }
        else if (parent instanceof Dialog) {
          dialog = new ForecastPanelBase((Dialog) parent, forecast, me);
        }
        if (dialog != null) {
          openSecondaryDialogs.add(dialog);
          dialog.initLater();
          WindowUtilities.toFront(dialog);
        }
      }
    }
    finally {
      openSecondaryDialogsLock.unlock();
    }
  }

}
