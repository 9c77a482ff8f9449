package hms.gui;

import hms.Hms;
import hms.gui.basin2.PercolationChannelLossPanel;
import hms.gui.evapotranspiration.EtDialog;
import hms.gui.reach.CharacteristicsDialog;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.channelloss.BasinFlag;
import hms.model.data.ProjectDataRegistry;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;
import javax.swing.SwingUtilities;

import rma.swing.WindowUtilities;

/**
 * Manages the dialogs and frames opened from the main GUI frame. For each
 * type of window it provides parallel show/clear/dispose methods so that
 * only one window of each type is open and each window can be closed when
 * the program shuts down.
 */
public class ResultWindowManager {

    /**
     * Logger for debug messages
     */
    private static final Logger logger
            = Logger.getLogger(ResultWindowManager.class.getName());

    /**
     * Each window reference below is paired with one lock, which its show, clear and dispose
     * methods hold while they use the reference.
     */
    private final ReentrantLock twoDViewLock = new ReentrantLock();
    hms.gui.forecast.ZoneConfigDialog mainPanel = null;
    private final ReentrantLock basinLock = new ReentrantLock();
    private final ReentrantLock streamLock = new ReentrantLock();

    private GraphDataExportDialog graphExportWindow;
    private final ReentrantLock graphExportWindowLock;
    private final ReentrantLock simulationWindowLock;
    private final ReentrantLock graphLock;
    private TerrainDataWizard terrainWizard;
    private final ReentrantLock dataLock = new ReentrantLock();

    private FlowChartDialog flowChartWindow;
    private final ReentrantLock flowChartWindowLock;

    hms.gui.base.ForecastManagerWindow optionsView;
    private final ReentrantLock optionsLock;

    private ForecastWizard forecastWizard;
    private final ReentrantLock forecastWizardLock;

    private hms.gui.forecast.PumpDialog pumpDialog;

    hms.gui.base.ElementResultViewer barView;
    private final ReentrantLock barLock;

    private CurveProperties curvePropertiesWindow;
    private final ReentrantLock curvePropertiesWindowLock;

    hms.gui.base.GraphOptionsDialog graphOptionsWindow;
    private final ReentrantLock graphOptionsWindowLock;

    private ElementBalloonDialog balloonWindow;
    private final ReentrantLock balloonLock;

    hms.gui.base.FrequencyAnalysisDialog frequencyAnalysisWindow;
    private final ReentrantLock frequencyAnalysisWindowLock;

    private FrequencyAnalysisWizard frequencyWizard;
    private final ReentrantLock frequencyWizardLock;

    private FrequencyEditorDialog frequencyEditor;
    private final ReentrantLock frequencyEditorLock;

    private hms.gui.base.EnsembleAnalysisDialog ensembleAnalysisWindow;
    private final ReentrantLock ensembleAnalysisWindowLock;

    private EnsembleAnalysisWizard ensembleWizard;
    private final ReentrantLock ensembleWizardLock;

    private EnsembleEditorFrame ensembleEditorFrame;
    private final ReentrantLock ensembleEditorFrameLock;

    private EnsembleEditorDialog ensembleEditorDialog;
    private final ReentrantLock ensembleEditorDialogLock;

    private ErrorWindow errorWindow;

    private ReachTableDialog reachTableWindow;
    private final ReentrantLock reachTableWindowLock;

    private NetworkTableDialog networkTableWindow;
    private final ReentrantLock networkTableWindowLock;

    /* Open table based basin element editors */
    private final Vector<hms.gui.basin2.BasinDialog> openWindows;
    /**
     * Guards openWindows. The lock is reentrant, so a thread that already holds it can call the
     * focus and unregister methods again.
     */
    private final ReentrantLock openWindowsLock;

    private final List<EtDialog> etListeners;
    private final List<CharacteristicsDialog> dataListeners;
    private final List<hms.gui.basin.table.ElementEditorFrame> editorListeners;
    private final List<hms.gui.datasource.DataSourceDialog> chartList;
    private final ReentrantLock meshWizardLock;
    private CreateTwoDMeshWizard meshWizard;

    /**
     * Shows the single flow chart dialog and builds it on first use, with owner as its parent.
     */
    public void showFlowChartWindow(Window owner){
        flowChartWindowLock.lock();
        try{
            flowChartWindow.setVisible(true);
            WindowUtilities.toFront(flowChartWindow);    
        }catch(NullPointerException npe){
            // A null flowChartWindow makes setVisible throw, and that exception is how a missing
            // window is detected. The new dialog is built here while the lock is still held. With
            // no open project nothing is created, and the finally block still releases the lock.
            if(!hasProject()){
                return;
            }
            // A null owner, or one that is neither a Frame nor a Dialog, falls back to the main
            // frame as parent.
            if(owner == null){
                flowChartWindow = new FlowChartDialog(
                    Hms.hmsFrame(), ProjectDataRegistry.getProject());
            }else if(owner instanceof Frame ){                
                flowChartWindow = new FlowChartDialog(
                    (Frame) owner, ProjectDataRegistry.getProject());
            }else if (owner instanceof Dialog){
                flowChartWindow = new FlowChartDialog(
                    (Dialog) owner, ProjectDataRegistry.getProject());
            }else{
                flowChartWindow = new FlowChartDialog(
                    Hms.hmsFrame(), ProjectDataRegistry.getProject());
            }
            // The new dialog is opened and raised in one step, so a first call ends with the
            // window in front, just as a repeat call does.
            flowChartWindow.open();
            WindowUtilities.toFront(flowChartWindow);
        }finally{
            flowChartWindowLock.unlock();
        }
    }
    public void clearFlowChartWindow(){
        flowChartWindowLock.lock();
        try{
            // Only drops the reference and leaves the window open, so the next show call builds a
            // fresh dialog.
            flowChartWindow = null;
        }finally{
            flowChartWindowLock.unlock();
        }
    }
    public void disposeFlowChartWindow(){
        flowChartWindowLock.lock();
        try{
            // On a null window this throws and the method returns at once. The finally block runs
            // either way, so the field always ends null and the lock is released, even if
            // closeWindow fails with some other exception.
            flowChartWindow.closeWindow();
        }catch(NullPointerException npe){
            return;
        }finally{
            flowChartWindow = null;
            flowChartWindowLock.unlock();
        }
    }
    
    
    
    public void showResultViewer(Window owner){
        barLock.lock();
        try{
            barView.setVisible(true);
            WindowUtilities.toFront(barView);
        }catch(NullPointerException npe){
            // Creation is deferred to the event thread. The lock is released as soon as the task
            // is queued, so barView stays null until RecordListener runs.
            SwingUtilities.invokeLater(new RecordListener(this,owner));
        }finally{
            barLock.unlock();
        }
    }
    public void clearResultViewer(){
        barLock.lock();
        try{
            barView = null;
        }finally{
            barLock.unlock();
        }
    }
    public void disposeResultViewer(){
        barLock.lock();
        try{
            barView.disposeWindow();
        }catch(NullPointerException npe){
            return;
        }finally{
            barView = null;
            barLock.unlock();
        }
    }
    
    
    public void showCurvePropertiesWindow(Window owner){
        curvePropertiesWindowLock.lock();
        try{
            curvePropertiesWindow.setVisible(true);
            WindowUtilities.toFront(curvePropertiesWindow);    
        }catch(NullPointerException npe){
            // Same pattern as the flow chart: a window is created only when a project is loaded,
            // and its parent is picked from owner.
            if(!hasProject()){
                return;
            }
            if(owner == null){
                curvePropertiesWindow = new CurveProperties(
                    Hms.hmsFrame(), ProjectDataRegistry.getProject());
            }else if(owner instanceof Frame ){                
                curvePropertiesWindow = new CurveProperties(
                    (Frame) owner, ProjectDataRegistry.getProject());
            }else if (owner instanceof Dialog){
                curvePropertiesWindow = new CurveProperties(
                    (Dialog) owner, ProjectDataRegistry.getProject());
            }else{
                curvePropertiesWindow = new CurveProperties(
                    Hms.hmsFrame(), ProjectDataRegistry.getProject());
            }
            curvePropertiesWindow.open();
            WindowUtilities.toFront(curvePropertiesWindow);
        }finally{
            curvePropertiesWindowLock.unlock();
        }
    }
    public void clearCurvePropertiesWindow(){
        curvePropertiesWindowLock.lock();
        try{
            curvePropertiesWindow = null;
        }finally{
            curvePropertiesWindowLock.unlock();
        }
    }
    public void disposeCurvePropertiesWindow(){
        curvePropertiesWindowLock.lock();
        try{
            curvePropertiesWindow.closeWindow();
        }catch(NullPointerException npe){
            return;
        }finally{
            curvePropertiesWindow = null;
            curvePropertiesWindowLock.unlock();
        }
    }
    
    public void showOptionsView(Window owner){
        optionsLock.lock();
        try{
            optionsView.setVisible(true);
            WindowUtilities.toFront(optionsView);
        }catch(NullPointerException npe){
            // OptionsViewLauncher builds the window later on the event thread, after optionsLock
            // has been released.
            SwingUtilities.invokeLater(new OptionsViewLauncher(this,owner));
        }finally{
            optionsLock.unlock();
        }
    }
    public void clearOptionsView(){
        optionsLock.lock();
        try{
            optionsView = null;
        }finally{
            optionsLock.unlock();
        }
    }
    public void disposeOptionsView(){
        optionsLock.lock();
        try{
            optionsView.disposeWindow();
        }catch(NullPointerException npe){
            return;
        }finally{
            optionsView = null;
            optionsLock.unlock();
        }
    }
    
    public void showForecastWizard(Window owner){
        forecastWizardLock.lock();
        try{
            forecastWizard.setVisible(true);
            WindowUtilities.toFront(forecastWizard);
        }catch(NullPointerException npe){
            if(!hasProject()){
                return;
            }
            if(owner == null){
                forecastWizard = new ForecastWizard(
                    Hms.hmsFrame(), ProjectDataRegistry.getProject());
            }else if(owner instanceof Frame ){                
                forecastWizard = new ForecastWizard(
                    (Frame) owner, ProjectDataRegistry.getProject());
            }else if (owner instanceof Dialog){
                forecastWizard = new ForecastWizard(
                    (Dialog) owner, ProjectDataRegistry.getProject());
            }else{
                forecastWizard = new ForecastWizard(
                    Hms.hmsFrame(), ProjectDataRegistry.getProject());
            }
            forecastWizard.open();
            WindowUtilities.toFront(forecastWizard);
        }finally{
            forecastWizardLock.unlock();
        }
    }
    public void clearForecastWizard(){
        forecastWizardLock.lock();
        try{
            forecastWizard = null;
        }finally{
            forecastWizardLock.unlock();
        }
    }
    public void disposeForecastWizard(){
        forecastWizardLock.lock();
        try{
            forecastWizard.closeWindow();
        }catch(NullPointerException npe){
            return;
        }finally{
            forecastWizard = null;
            forecastWizardLock.unlock();
        }
    }
    

    public void showGraphOptionsWindow(Window owner){
        graphOptionsWindowLock.lock();
        try{
            graphOptionsWindow.setVisible(true);
            WindowUtilities.toFront(graphOptionsWindow);
        }catch(NullPointerException npe){
            // GraphOptionsLauncher assigns graphOptionsWindow later on the event thread, after
            // this lock has been released.
            SwingUtilities.invokeLater(new GraphOptionsLauncher(this,owner));
        }finally{
            graphOptionsWindowLock.unlock();
        }
    }
    public void clearGraphOptionsWindow(){
        graphOptionsWindowLock.lock();
        try{
            graphOptionsWindow = null;
        }finally{
            graphOptionsWindowLock.unlock();
        }
    }
    public void disposeGraphOptionsWindow(){
        graphOptionsWindowLock.lock();
        try{
            graphOptionsWindow.disposeWindow();
        }catch(NullPointerException npe){
            return;
        }finally{
            graphOptionsWindow = null;
            graphOptionsWindowLock.unlock();
        }
    }
    
    
    public void showBalloonWindow(Window owner){
        balloonLock.lock();
        try{
            balloonWindow.setVisible(true);
            WindowUtilities.toFront(balloonWindow);    
        }catch(NullPointerException npe){
            if(!hasProject()){
                return;
            }
            if(owner == null){
                balloonWindow = new ElementBalloonDialog(
                    Hms.hmsFrame(), ProjectDataRegistry.getProject());
            }else if(owner instanceof Frame ){                
                balloonWindow = new ElementBalloonDialog(
                    (Frame) owner, ProjectDataRegistry.getProject());
            }else if (owner instanceof Dialog){
                balloonWindow = new ElementBalloonDialog(
                    (Dialog) owner, ProjectDataRegistry.getProject());
            }else{
                balloonWindow = new ElementBalloonDialog(
                    Hms.hmsFrame(), ProjectDataRegistry.getProject());
            }
            balloonWindow.open();
            WindowUtilities.toFront(balloonWindow);
        }finally{
            balloonLock.unlock();
        }
    }
    public void clearBalloonWindow(){
        balloonLock.lock();
        try{
            balloonWindow = null;
        }finally{
            balloonLock.unlock();
        }
    }
    public void disposeBalloonWindow(){
        balloonLock.lock();
        try{
            balloonWindow.closeWindow();
        }catch(NullPointerException npe){
            return;
        }finally{
            balloonWindow = null;
            balloonLock.unlock();
        }
    }
    
    
    public void showFrequencyAnalysisWindow(Window owner){
        frequencyAnalysisWindowLock.lock();
        try{
            frequencyAnalysisWindow.setVisible(true);
            WindowUtilities.toFront(frequencyAnalysisWindow);
        }catch(NullPointerException npe){
            // FrequencyAnalysisLauncher runs later on the event thread, after
            // frequencyAnalysisWindowLock has been released.
            SwingUtilities.invokeLater(new FrequencyAnalysisLauncher(this,owner));
        }finally{
            frequencyAnalysisWindowLock.unlock();
        }
    }
    public void clearFrequencyAnalysisWindow(){
        frequencyAnalysisWindowLock.lock();
        try{
            frequencyAnalysisWindow = null;
        }finally{
            frequencyAnalysisWindowLock.unlock();
        }
    }
    public void disposeFrequencyAnalysisWindow(){
        frequencyAnalysisWindowLock.lock();
        try{
            frequencyAnalysisWindow.disposeWindow();
        }catch(NullPointerException npe){
            return;
        }finally{
            frequencyAnalysisWindow = null;
            frequencyAnalysisWindowLock.unlock();
        }
    }
    
    
    public void showFrequencyWizard(Window owner){
        frequencyWizardLock.lock();
        try{
            frequencyWizard.setVisible(true);
            WindowUtilities.toFront(frequencyWizard);
        }catch(NullPointerException npe){
            if(!hasProject()){
                return;
            }
            if(owner == null){
                frequencyWizard = new FrequencyAnalysisWizard(
                    Hms.hmsFrame(), ProjectDataRegistry.getProject());
            }else if(owner instanceof Frame ){                
                frequencyWizard = new FrequencyAnalysisWizard(
                    (Frame) owner, ProjectDataRegistry.getProject());
            }else if (owner instanceof Dialog){
                frequencyWizard = new FrequencyAnalysisWizard(
                    (Dialog) owner, ProjectDataRegistry.getProject());
            }else{
                frequencyWizard = new FrequencyAnalysisWizard(
                    Hms.hmsFrame(), ProjectDataRegistry.getProject());
            }
            frequencyWizard.open();
            WindowUtilities.toFront(frequencyWizard);
        }finally{
            frequencyWizardLock.unlock();
        }
    }
    public void clearFrequencyWizard(){
        frequencyWizardLock.lock();
        try{
            frequencyWizard = null;
        }finally{
            frequencyWizardLock.unlock();
        }
    }
    public void disposeFrequencyWizard(){
        frequencyWizardLock.lock();
        try{
            frequencyWizard.closeWindow();
        }catch(NullPointerException npe){
            return;
        }finally{
            frequencyWizard = null;
            frequencyWizardLock.unlock();
        }
    }

    public void showEnsembleAnalysisWindow(final Window owner){
        ensembleAnalysisWindowLock.lock();
        try{
            ensembleAnalysisWindow.setVisible(true);
            WindowUtilities.toFront(ensembleAnalysisWindow);
        }catch(NullPointerException npe){
            // The lambda runs after ensembleAnalysisWindowLock has been released, so its
            // assignment to ensembleAnalysisWindow happens without the lock. The project check is
            // made when the lambda runs, not at the time of this call.
            SwingUtilities.invokeLater(
                () -> {
                    if(!hasProject()){
                        return;
                    }else if(owner == null){
                        ensembleAnalysisWindow = new hms.gui.base.EnsembleAnalysisDialog(
                            ProjectDataRegistry.getProject());
                    }else if (owner instanceof Frame ){
                        ensembleAnalysisWindow = new hms.gui.base.EnsembleAnalysisDialog(
                            (Frame) owner, ProjectDataRegistry.getProject());
                    }else if (owner instanceof Dialog) {
                        ensembleAnalysisWindow = new hms.gui.base.EnsembleAnalysisDialog(
                            (Dialog) owner, ProjectDataRegistry.getProject());
                    }else{                        
                        ensembleAnalysisWindow = new hms.gui.base.EnsembleAnalysisDialog(
                            ProjectDataRegistry.getProject());
                    }
                    // This dialog is shown with setVisible, where the wizards and other dialogs
                    // call open().
                    ensembleAnalysisWindow.setVisible(true);
                    WindowUtilities.toFront(ensembleAnalysisWindow);
                }
            );
        }finally{
            ensembleAnalysisWindowLock.unlock();
        }
    }
    public void clearEnsembleAnalysisWindow(){
        ensembleAnalysisWindowLock.lock();
        try{
            ensembleAnalysisWindow = null;
        }finally{
            ensembleAnalysisWindowLock.unlock();
        }
    }
    public void disposeEnsembleAnalysisWindow(){
        ensembleAnalysisWindowLock.lock();
        try{
            ensembleAnalysisWindow.disposeWindow();
        }catch(NullPointerException npe){
            return;
        }finally{
            ensembleAnalysisWindow = null;
            ensembleAnalysisWindowLock.unlock();
        }
    }

    public void showEnsembleWizard(Window owner){
        ensembleWizardLock.lock();
        try{
            ensembleWizard.setVisible(true);
            WindowUtilities.toFront(ensembleWizard);
        }catch(NullPointerException npe){
            if(!hasProject()){
                return;
            }
            if(owner == null){
                ensembleWizard = new EnsembleAnalysisWizard(
                    Hms.hmsFrame(), ProjectDataRegistry.getProject());
            }else if(owner instanceof Frame ){                
                ensembleWizard = new EnsembleAnalysisWizard(
                    (Frame) owner, ProjectDataRegistry.getProject());
            }else if(owner instanceof Dialog){
                ensembleWizard = new EnsembleAnalysisWizard(
                    (Dialog) owner, ProjectDataRegistry.getProject());
            }else{
                ensembleWizard = new EnsembleAnalysisWizard(
                    Hms.hmsFrame(), ProjectDataRegistry.getProject());
            }
            ensembleWizard.open();
            WindowUtilities.toFront(ensembleWizard);
        }finally{
            ensembleWizardLock.unlock();
        }
    }
    public void clearEnsembleWizard(){
        ensembleWizardLock.lock();
        try{
            ensembleWizard = null;
        }finally{
            ensembleWizardLock.unlock();
        }
    }
    public void disposeEnsembleWizard(){
        ensembleWizardLock.lock();
        try{
            ensembleWizard.closeWindow();
        }catch(NullPointerException npe){
            return;
        }finally{
            ensembleWizard = null;
            ensembleWizardLock.unlock();
        }
    }
    
    /**
     * Used to find and move focus to an existing editor window for a basin
     * element and method.
     * @param element The basin element being viewed.
     * @param property The channel loss method being viewed.
     * @return True if such a window was found and brought to front.
     */
    public boolean focusExistingWindow(
        hms.model.basin.BasinElement element, BasinFlag property){
        
        // Returns on the first dialog whose basin type equals property and whose basin equals
        // element. The finally block releases the lock on that early return too.
        boolean foundIt = false;
        openWindowsLock.lock();
        try{
            if(openWindows.size() > 0){
                for(int i = 0; i < openWindows.size(); i++){
                    // An entry that throws ClassCastException is skipped, and the search goes on
                    // with the next one.
                    try{
                        hms.gui.basin2.BasinDialog temp
                            = openWindows.get(i);
                        if(temp.getBasinType().equals(property)
                            && temp.getBasin().equals(element)){
                            
                            WindowUtilities.toFront(temp);
                            foundIt = true;
                            return foundIt;
                        }
                    }catch(ClassCastException bad){}
                }
            }
            return foundIt;
        }finally{
            openWindowsLock.unlock();
        }
    }
    public boolean focusExistingWindow(
        hms.model.basin.BasinElement element, 
        hms.model.basin.sediment.SedimentMethod property){
        
        boolean foundIt = false;
        openWindowsLock.lock();
        try{
            if(openWindows.size() > 0){
                for(int i = 0; i < openWindows.size(); i++){
                    try{
                        hms.gui.basin2.BasinDialog temp
                            = openWindows.get(i);
                        // Matches on getBasinKind here, where the BasinFlag overload matches on
                        // getBasinType.
                        if(temp.getBasinKind().equals(property)
                            && temp.getBasin().equals(element)){
                            
                            WindowUtilities.toFront(temp);
                            foundIt = true;
                            return foundIt;
                        }
                    }catch(ClassCastException bad){}
                }
            }
            return foundIt;
        }finally{
            openWindowsLock.unlock();
        }
    }
    
    public boolean focusOpenEditor(hms.model.basin.BasinElement element){
        boolean foundIt = false;
        openWindowsLock.lock();
        try{
            if(openWindows.size() > 0){
                for(int i = 0; i < openWindows.size(); i++){
                    try{
                        hms.gui.basin2.BasinDialog temp
                            = openWindows.get(i);
                        // Only dialogs whose cursorToRestore returns true are candidates. Other
                        // dialogs for the same element are passed over.
                        if(temp.cursorToRestore()
                            && temp.getBasin().equals(element)){
                            
                            WindowUtilities.toFront(temp);
                            foundIt = true;
                            return foundIt;
                        }
                    }catch(ClassCastException bad){}
                }
            }
            return foundIt;
        }finally{
            openWindowsLock.unlock();
        }
    }
    
    public void unregisterWindow(hms.gui.basin2.BasinDialog old){
        openWindowsLock.lock();
        try{
            // Removes the first equal entry. A dialog that was never registered leaves the list
            // unchanged.
            openWindows.remove(old);
        }finally{
            openWindowsLock.unlock();
        }
    }
    public void closeAllWindows(){
        openWindowsLock.lock();
        try{
            if(openWindows.size() > 0){
                // Iterates over a copy so that dialogs leaving openWindows while they close do not
                // shift the indices, for example through unregisterWindow on this thread. The lock
                // is reentrant, so such a call takes openWindowsLock again without blocking.
                Vector copy = new Vector<>(openWindows);
                for(int i = 0; i < copy.size();i++){
                    // Entries that are not HydraulicElementBase are skipped without being closed.
                    try{
                        ((HydraulicElementBase) copy.get(i)).close();
                    }catch(ClassCastException bad){}
                }
            }
        }finally{
            openWindowsLock.unlock();
        }
    }
    
    public void removeListener(EtDialog toDelete){
        // These removals take no lock. Removing an entry that is not present changes nothing.
        etListeners.remove(toDelete);
    }
    
    public void removeListener(hms.gui.basin.table.ElementEditorFrame toDelete){
        editorListeners.remove(toDelete);
    }
    
    public void removeListener(CharacteristicsDialog toDelete){
        dataListeners.remove(toDelete);
    }
    public void removeListener(hms.gui.datasource.DataSourceDialog toDelete){
        chartList.remove(toDelete);
    }
    
    public void openWindow(
        hms.model.basin.BasinElement element, BasinFlag method){
        // The existing-window search takes and releases openWindowsLock on its own, before this
        // method locks it to open a new dialog.
        if(focusExistingWindow(element,method)){ return;/*focus*/ }
        openWindowsLock.lock();
        try{
            hms.gui.basin2.BaseTablePanel data = null;
            // Column headers come from the currently selected names and are passed to every panel
            // built below.
            List headers2 = Arrays.asList(
                ProjectDataRegistry.getSelectedNames());
            // Only CONSTANT and PERCOLATION have a panel. Any other flag leaves data null, and
            // nothing opens.
            if(method.equals(BasinFlag.CONSTANT)){
                data = new hms.gui.basin2.ConstantChannelLossPanel(
                    this.getProject(), element, headers2,true);
            }else if(method.equals(BasinFlag.PERCOLATION)){
                data = new PercolationChannelLossPanel(
                    this.getProject(), element, headers2,true);
            }
        if(data != null){
            hms.gui.basin2.BasinDialog panel
                = new hms.gui.basin2.BasinDialog(data);
            // The panel gets its dialog before the dialog is registered and shown. The dialog is
            // registered before showDialog, so a later focus call can find it.
            data.setWindow(panel);
            openWindows.add(panel);
            panel.showDialog();
            WindowUtilities.toFront(panel);
        }
        }finally{
            openWindowsLock.unlock();
        }
    }
    public void openWindow(
        hms.model.basin.BasinElement element, 
        hms.model.basin.sediment.SedimentMethod method){

        // Same flow as the BasinFlag overload, but an existing dialog is found by sediment method.
        if(focusExistingWindow(element,method)){ return;/*focus*/ }
        openWindowsLock.lock();
        try {
            hms.gui.basin2.BaseTablePanel data = null;
            List headers2 = Arrays.asList(
                ProjectDataRegistry.getSelectedNames());
            // Sediment methods other than the five tested here open nothing.
            if(method.equals(hms.model.basin.sediment.SedimentMethod.SWAT)){
                data = new hms.gui.basin2.SedimentReachPanel(
                    this.getProject(), element, headers2,true);
            }else if(
                method.equals(hms.model.basin.sediment.SedimentMethod.NONE)){
                data = new hms.gui.basin.NoSedimentReachPanel(
                    this.getProject(), element, headers2,true);
            }else if(
                method.equals(hms.model.basin.sediment.SedimentMethod
                .LINEAR_RESERVOIR)){
                data = new hms.gui.basin2.ReachPanel(
                    this.getProject(), element, headers2,true);
            }else if(
                method.equals(hms.model.basin.sediment.SedimentMethod.FISCHER)
            ){
                data = new hms.gui.basin2.FischerReachPanel(
                    this.getProject(), element, headers2,true);
            }else if(
                method.equals(hms.model.basin.sediment.SedimentMethod
                    .MUSKINGUM)){
                // MUSKINGUM opens an ElementEditorFrame through the builder instead. Here data
                // stays null, so that frame is never added to openWindows and focusExistingWindow
                // cannot find it.
                hms.gui.basin.table.ElementEditorFrame
                    .createBuilder()
                    .withElement(element)
                    .withSedimentMethod(method)
                    .withHeaders(new HashSet(headers2))
                    .build();
            }
            if(data != null){
                hms.gui.basin2.BasinDialog panel
                    = new hms.gui.basin2.BasinDialog(data);
                data.setWindow(panel);
                openWindows.add(panel);
                panel.showDialog();
                WindowUtilities.toFront(panel);
            }
        }finally{
            openWindowsLock.unlock();
        }
    }
    
    public void openWindow(hms.model.basin.BasinElement element){
        // Reuses a dialog found by focusOpenEditor, which only considers dialogs whose
        // cursorToRestore is true.
        if(this.focusOpenEditor(element)){ return;/*focus*/ }
        openWindowsLock.lock();
        try {
            List headers2 = Arrays.asList(ProjectDataRegistry.getSelectedNames());
            hms.gui.basin2.BaseTablePanel data = new hms.gui.basin2.AreaTablePanel(this.getProject(), element, headers2,true);
            if(data != null){
                hms.gui.basin2.BasinDialog panel = new hms.gui.basin2.BasinDialog(data);
                data.setWindow(panel);
                openWindows.add(panel);
                panel.showDialog();
                WindowUtilities.toFront(panel);
            }
        }finally{
            openWindowsLock.unlock();
        }
    }
    /**
     * Opens the table based editor for a basin element and canopy method, or
     * brings an already open one to front.
     * @param element The basin element
     * @param canopyMethod The canopy method to edit
     */
    public void showEditor(hms.model.basin.BasinElement element, CanopyMethod canopyMethod){
        // Opens on the first tab, index 0.
        this.showEditorAt(element,canopyMethod,0);
    }
    /**
     * 
     * @param element The basin element
     * @param canopyMethod The canopy method to edit
     * @param which Index of the tab to select in the editor.
     */
    public void showEditorAt(
        hms.model.basin.BasinElement element, CanopyMethod canopyMethod, int which){
        
        // An open editor is looked up by the element name from getNameSync together with the
        // method. Only an ElementEditorFrame match is reused, and it is only switched to tab
        // which.
        Object checkExisting
            = hms.gui.actions2.WindowFocus.findOpenFrame(
                element.getNameSync(),canopyMethod);
        
        if(checkExisting
            instanceof hms.gui.basin.table.ElementEditorFrame){
            
            ((hms.gui.basin.table.ElementEditorFrame) checkExisting)
                .selectTab(which);
            return;/*focus*/ 
        }
        openWindowsLock.lock();
        try {
            List headers2 
                = Arrays.asList(ProjectDataRegistry.getSelectedNames());
            // Only the three canopy methods listed get an editor, and any other method returns
            // without opening one. The frame built here is not added to openWindows, even though
            // the lock is held.
            if(canopyMethod.equals(CanopyMethod.SIMPLE)
                || canopyMethod.equals(CanopyMethod.GRIDDED_SIMPLE)
                || canopyMethod.equals(CanopyMethod.DYNAMIC)){
                
                // Headers are copied into a HashSet, so duplicate names collapse and the selected
                // order is not kept.
                hms.gui.basin.table.ElementEditorFrame.createBuilder()
                    .withElement(element).withCanopyMethod(canopyMethod).withHeaders(new HashSet(headers2)).build()
                        .selectTab(which);
            }
        }finally{
            openWindowsLock.unlock();
        }
    }
    public void showEditor(
        hms.model.basin.BasinElement element, 
        hms.model.basin.surface.SurfaceMethod surfaceMethod){
        
        this.showEditorAt(element,surfaceMethod,0);
    }
    public void showEditorAt(
        hms.model.basin.BasinElement element, 
        hms.model.basin.surface.SurfaceMethod surfaceMethod,
        int which){
        
        // Same lookup as the canopy overload, keyed by surface method.
        Object checkExisting
            = hms.gui.actions2.WindowFocus.findOpenFrame(
                element.getNameSync(),surfaceMethod);
        
        if(checkExisting
            instanceof hms.gui.basin.table.ElementEditorFrame){
            
            ((hms.gui.basin.table.ElementEditorFrame) checkExisting)
                .selectTab(which);
            return;/*focus*/ 
        }
        openWindowsLock.lock();
        try{
            List headers2 = Arrays.asList(ProjectDataRegistry.
            getSelectedNames());
            // Only these four surface methods open an editor. For any other method the call does
            // nothing.
            if(surfaceMethod.equals(
                hms.model.basin.surface.SurfaceMethod.SIMPLE) ||  
                surfaceMethod.equals(
                hms.model.basin.surface.SurfaceMethod.DYNAMIC) || 
                surfaceMethod.equals(
                hms.model.basin.surface.SurfaceMethod.GRIDDED_DYNAMIC) || 
                surfaceMethod.equals(
                hms.model.basin.surface.SurfaceMethod.GRIDDED_SIMPLE)){
                
                hms.gui.basin.table.ElementEditorFrame
                    .createBuilder()
                    .withElement(element)
                    .withSurfaceMethod(surfaceMethod)
                    .withHeaders(new HashSet(headers2)).build()
                        .selectTab(which);
            }
        }finally{
            openWindowsLock.unlock();
        }
    }
    
    public void showEditor(
        hms.model.basin.BasinElement element, 
        hms.model.basin.loss.LossMethod lossMethod){
        
        this.showEditorAt(element, lossMethod, 0);
    }
    public void showEditorAt(
        hms.model.basin.BasinElement element, 
        hms.model.basin.loss.LossMethod lossMethod,
        int which){
        
        Object checkExisting
            = hms.gui.actions2.WindowFocus.findOpenFrame(
                element.getNameSync(),lossMethod);
        
        if(checkExisting
            instanceof hms.gui.basin.table.ElementEditorFrame){
            
            ((hms.gui.basin.table.ElementEditorFrame)checkExisting)
                .selectTab(which);
            return;/*focus*/ 
        }
        openWindowsLock.lock();
        try{
            List headers2 
                = Arrays.asList(ProjectDataRegistry.getSelectedNames());
            // Loss methods outside this list open no editor, and the call returns once the lock is
            // released.
            if(lossMethod.equals(
                hms.model.basin.loss.LossMethod.INITIAL_CONSTANT)
                || lossMethod.equals(
                hms.model.basin.loss.LossMethod.LINEAR_DEFICIT_CONSTANT)
                || lossMethod.equals(
                hms.model.basin.loss.LossMethod.SCS_LOSS)
                || lossMethod.equals(
                hms.model.basin.loss.LossMethod.DEFICIT_CONSTANT) 
                || lossMethod.equals(
                hms.model.basin.loss.LossMethod.GREEN_AMPT) 
                || lossMethod.equals(
                hms.model.basin.loss.LossMethod.SOIL_MOISTURE_ACCOUNT)
                || lossMethod.equals(
                hms.model.basin.loss.LossMethod.EXPONENTIAL)  
                || lossMethod.equals(
                hms.model.basin.loss.LossMethod.SMITH_PARLANGE)   
                || lossMethod.equals(
                hms.model.basin.loss.LossMethod.LAYERED_GREEN_AMPT) 
                || lossMethod.equals(
                hms.model.basin.loss.LossMethod.GRIDDED_DEFICIT_CONSTANT)  
                || lossMethod.equals(
                hms.model.basin.loss.LossMethod.GRIDDED_SCS_LOSS)  
                || lossMethod.equals(
                hms.model.basin.loss.LossMethod.GRIDDED_GREEN_AMPT) 
                || lossMethod.equals(
                hms.model.basin.loss.LossMethod.GRIDDED_SOIL_MOISTURE_ACCOUNT)){
                
                hms.gui.basin.table.ElementEditorFrame
                    .createBuilder()
                    .withElement(element)
                    .withLossMethod(lossMethod)
                    .withHeaders(new HashSet(headers2))
                    .build()
                        .selectTab(which);
            }
        }finally{
            openWindowsLock.unlock();
        }
    }
}
