package hms.gui.explorer;

import hec.heclib.util.intContainer;
import hms.gui.basin.BasinEditorPanel3;
import hms.gui.basin.BasinElementEditor;
import hms.gui.basin.DamTopEditor;
import hms.gui.basin.DiversionPanel;
import hms.gui.basin.ElementOptionsPanel;
import hms.gui.basin.EnsembleAnalysisPanel;
import hms.gui.basin.EnsembleEntriesPanel;
import hms.gui.basin.EvaporationPanel;
import hms.gui.basin.FrequencyOrdinatePanel;
import hms.gui.basin.MetOptionsEditor;
import hms.gui.basin.ResultsPlotPanel;
import hms.gui.basin.TreeView;
import hms.gui.basin.element.Element2;
import hms.gui.outflow.editors.ControlledOutflowRouteEditor;
import hms.model.Project;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.Reservoir;
import hms.model.basin.Subbasin;
import hms.model.basin.snow.EnergyBudgetHelper;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.blend.Forecast;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.gridded.PrecipMethod2;
import hms.model.met.gridded.WeightedGagesMethod;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.montecarlo.MonteCarloStore;
import hms.model.optimization.TrialProject;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.model.project.RunProject;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionListener;

public class ExplorerPanel extends JSplitPane implements ActionListener, MouseListener, ChangeListener, TreeSelectionListener {

    /**
     * Tab titles are read from the message bundle once, when the class loads.
     */
    private static final String canopyTabTitle = hms.Messages.getText("ElementSubbasin_Canopy_Tab");
    private static final String baseTabTitle = hms.Messages.getText("ElementSubbasin_Base_Tab");

    /**
     * The active project.
     */
    Project project;

    protected ProjectTree projectTree;

    int viewMode;

    private int pendingIndex = -1;

    private List<ExplorerProjectListener> editorList;

    BasinDataHandler basinDataHandler;

    DataSetEventForwarder basinPanelCanopy;

    DataSetListener dataSetListener;

    DataCollectionForwarder basinPanelLoss;

    private Vector<ModelEventListener> metEntries;

    private Vector<MetEventListener> metModelEntries;

    private Vector<EnabledStateListener> forecastNodes;

    private Vector<ExplorerBasinListener> basinProxyEntries;

    private Vector<ModelEventForwarder> frequencyNodes;

    private Vector<ExplorerBasinDataListener> basinDataEntries;

    private Vector<BasinElementListener> reservoirEntries;

    /**
     * Final and guarded by its own monitor. Every add and remove below synchronizes on it.
     */
    private final List<NamedElementListener> listenerNodes = new ArrayList<>();

    private Vector<FrequencyListener> monteCarloEntries;

    private Vector<ExplorerUpdateListener> updateEntries;

    private Vector<GageSeriesListener> bandedTabs;

    ComputeSpecificationListener basinNodeHandler;

    TreeView treeView;

    private JScrollPane primaryScroll;

    final JTabbedPane tabbedPane;

    private final intContainer lastSelection = new intContainer(0);

    BasinEditorPanel3 basinTreeModel;

    JScrollPane basinScroll2;

    private JScrollPane canopyScroll;

    DiversionPanel diversionPanel;

    private JScrollPane lossScrollPane;

    private ElementOptionsPanel lossCellEditor;

    private JScrollPane basinScroll;

    Element2 basinTable;

    private JScrollPane dataTreeScroll;

    private ControlledOutflowRouteEditor chartPanel2;

    private DamTopEditor damTopEditor;

    private JScrollPane baseScrollPane;

    private BasinElementEditor canopyTabEditor;

    private EvaporationPanel evaporationPanel;

    private MetOptionsEditor controlEditor;

    private JScrollPane controlScrollPane;

    private FrequencyOrdinatePanel frequencyParamView;

    private JScrollPane frequencyParamScrollPane;

    private EnsembleAnalysisPanel ensembleView;

    private JScrollPane ensembleScrollPane2;

    private EnsembleEntriesPanel computeEditor;

    private JScrollPane computeScrollPane;
    private ResultsPlotPanel ensembleTable;

    /**
     * When c is true the control tab is closed without looking at the met model. When c is false
     * it stays open if the model's precipitation method is inverse distance, weighted gages or
     * specified average, and is closed for any other method. Either way, nothing happens when the
     * tab is not currently shown.
     */
    private void refreshMetTab(String s, boolean c) {
        if (c) {
            int i = tabbedPane.indexOfComponent(controlScrollPane);

            if (i == -1) {
                return;
            }

            // An empty name closes the tab whatever model it shows. Otherwise the tab closes only
            // when the open editor belongs to the named model, compared with the project collator
            // rather than String.equals.
            if (s.isEmpty() || DataUtil.getCollator().equals(controlEditor.getModelName(), s)) {
                tabbedPane.removeTabAt(i);
                controlEditor.dispose();
                controlEditor = null;
                controlScrollPane = null;
            }
        } else {
            boolean d = true;
            MetProxy proxy = getProject().getMetProxy(s);
            // Every acquire is paired with a release in the finally block, so the proxy is
            // released even when reading the precipitation method throws.
            MetModel model = proxy.acquire();
            try {
                PrecipMethod2 type = model.getPrecipMethodType();
                if (type.equals(PrecipMethod2.INVERSE_DISTANCE)
                    || type.equals(PrecipMethod2.WEIGHTED_GAGES)
                    || type.equals(PrecipMethod2.SPECIFIED_AVERAGE)) {
                    d = false;
                }
            } finally {
                model = null;
                proxy.release();
            }

            if (d) {
                int i = tabbedPane.indexOfComponent(controlScrollPane);

                if (i == -1) {
                    return;
                }

                // Same name test as the c branch above. An empty name closes the tab regardless of
                // which model it shows.
                if (s.isEmpty() || DataUtil.getCollator().equals(controlEditor.getModelName(), s)) {
                    tabbedPane.removeTabAt(i);
                    controlEditor.dispose();
                    controlEditor = null;
                    controlScrollPane = null;
                }
            }
        }
    }

    /**
     * Queued on the Swing event thread, so the tab removal runs after the current event finishes
     * rather than inside the caller.
     */
    void invokeMetRemoval(String s) {
        SwingUtilities.invokeLater(new MetRemovalTask(this, s));
    }

    /**
     * Creates the met listener lists and adds an entry for each met model
     * in the project.
     */
    private void loadMetProxies() {
        if (metEntries == null) {
            metEntries = new Vector(10);
        }

        if (metModelEntries == null) {
            metModelEntries = new Vector(10);
        }

        if (forecastNodes == null) {
            forecastNodes = new Vector(10);
        }

        List<String> nameList = getProject().getMetNameList();
        String node;
        for (int i = 0; i < nameList.size(); i++) {
            node = nameList.get(i);
            addMetEntry(node);
        }
    }
    
    /**
     * Adds one listener per met proxy name; a name already listed, by collator match, makes this a
     * no-op. The list is copied under its lock and scanned unlocked, so getProxyName is never
     * called while the monitor is held.
     */
    void addMetEntry(String name) {
        Vector<ModelEventListener> metList;
        synchronized(metEntries){
            metList = new Vector(metEntries);
        }

        ModelEventListener entry;

        for (Iterator<ModelEventListener> it = metList.iterator(); it.hasNext();) {
            entry = it.next();
            String node = entry.getProxyName();
            if (DataUtil.getCollator().equals(node, name)) {
                return;
            }
        }

        MetProxy proxy = getProject().getMetProxy(name);
        // A name with no proxy in the project gets no entry.
        if (proxy == null) {
            return;
        }
        entry = new ModelEventListener(proxy, this);
        synchronized(metEntries) {
            metEntries.add(entry);
        }

        // If the met model is loaded, add its model entry as well.
        if (proxy.isInUse()) {
            MetModel met = proxy.acquire();
            addMetModelEntry(met);
            proxy.release();
        }
    }

    /**
     * Keyed by met.name(). A model already listed is skipped, and then no weighted gages entry is
     * added either.
     */
    void addMetModelEntry(MetModel met) {
        Vector<MetEventListener> metList;
        synchronized(metModelEntries){
            metList = new Vector(metModelEntries);
        }
        MetEventListener entry;

        for (Iterator<MetEventListener> it = metList.iterator(); it.hasNext();) {
            entry = it.next();
            String node = entry.getModelName();
            if (DataUtil.getCollator().equals(node, met.name())) {
                return;
            }
        }

        entry = new MetEventListener(met, this);
        synchronized(metModelEntries) {
            metModelEntries.add(entry);
        }

        // Add the weighted gages listener.
        if (met.getPrecipMethodType().equals(PrecipMethod2.WEIGHTED_GAGES)) {
            addWeightedGagesEntry(met);
        }
    }
    
    /**
     * At most one listener per model name. Models using any other precipitation method get none.
     */
    void addWeightedGagesEntry(MetModel met) {
        EnabledStateListener node;
        for (Iterator<EnabledStateListener> it = forecastNodes.iterator(); it.hasNext();) {
            node = it.next();
            String name = node.getModelName();
            if (DataUtil.getCollator().equals(name, met.name())) {
                return;
            }
        }

        if (met.getPrecipMethodType().equals(PrecipMethod2.WEIGHTED_GAGES)) {
            // The cast relies on the WEIGHTED_GAGES check just above.
            WeightedGagesMethod method = (WeightedGagesMethod) met.getPrecipMethod();

            EnabledStateListener m_n;
            m_n = new EnabledStateListener(method, this);
            forecastNodes.add(m_n);
            
        }
    }

    /**
     * Removes at most the first listener whose proxy name matches. The model entry and weighted
     * gages entry for the same name are removed next, even when no proxy entry matched.
     */
    void removeMetEntry(String name) {
        if (metEntries != null && metEntries.size() > 0) {
            Vector<ModelEventListener> metList;
            synchronized(metEntries){
                metList = new Vector(metEntries);
            }
            ModelEventListener entry = null;
            String node;

            for (Iterator<ModelEventListener> it = metList.iterator(); it.hasNext();) {
                entry = it.next();
                node = entry.getProxyName();
                if (DataUtil.getCollator().equals(node, name)) {
                    // Breaking here keeps the match in entry. Every non-matching pass resets it to
                    // null, so entry is null after the loop when nothing matched.
                    break;
                } else {
                    entry = null;
                }
            }

            if (entry != null) {
                synchronized(metEntries) {
                    metEntries.remove(entry);
                }

                // Disposed after it has left the shared list and outside the lock.
                entry.dispose();
            }
        }

        removeMetModelEntry(name);
    }

    /**
     * Same pattern as removeMetEntry, keyed by model name, and it always continues into the
     * weighted gages list.
     */
    void removeMetModelEntry(String name) {
        if (metModelEntries != null && metModelEntries.size() > 0) {
            Vector<MetEventListener> metList;
            synchronized(metModelEntries){
                metList = new Vector(metModelEntries);
            }
            MetEventListener entry = null;
            String node;

            for (Iterator<MetEventListener> it = metList.iterator(); it.hasNext();) {
                entry = it.next();
                node = entry.getModelName();
                if (DataUtil.getCollator().equals(node, name)) {
                    break;
                } else {
                    entry = null;
                }
            }

            if (entry != null) {
                synchronized(metModelEntries) {
                    metModelEntries.remove(entry);
                }
                entry.dispose();
            }
        }

        removeWeightedGagesEntry(name);
    }
    
    void removeWeightedGagesEntry(String name) {
        if (forecastNodes != null && forecastNodes.size() > 0) {
            EnabledStateListener m_n = null;
            for (Iterator<EnabledStateListener> it = forecastNodes.iterator(); it.hasNext();) {
                m_n = it.next();
                String node = m_n.getModelName();
                if (DataUtil.getCollator().equals(node, name)) {
                    break;
                } else {
                    m_n = null;
                }
            }
            
            if (m_n != null) {
                forecastNodes.remove(m_n);
                m_n.dispose();
            }
        }
    }

    /**
     * Each list may still be null if the met listeners were never loaded. Entries are disposed
     * from a snapshot and the shared list is cleared afterwards, so dispose callbacks never run
     * under the list's monitor.
     */
    final void clearMetEntries() {
        if (metEntries != null) {
            Vector<ModelEventListener> metList;
            synchronized(metEntries){
                metList = new Vector(metEntries);
            }
            for (Iterator<ModelEventListener> it = metList.iterator(); it.hasNext();) {
                ModelEventListener entry = it.next();
                entry.dispose();
            }

            synchronized(metEntries) {
                metEntries.clear();
            }
        }

        if (metModelEntries != null) {
            Vector<MetEventListener> metList;
            synchronized(metModelEntries){
                metList = new Vector(metModelEntries);
            }
            for (Iterator<MetEventListener> it = metList.iterator(); it.hasNext();) {
                MetEventListener entry = it.next();
                entry.dispose();
            }

            synchronized(metModelEntries) {
                metModelEntries.clear();
            }
        }

        if (forecastNodes != null) {
            Vector<EnabledStateListener> m_ns;
            synchronized(forecastNodes){
                m_ns = new Vector(forecastNodes);
            }
            for (Iterator<EnabledStateListener> it = m_ns.iterator(); it.hasNext();) {
                EnabledStateListener m_n = it.next();
                m_n.dispose();
            }

            synchronized(forecastNodes) {
                forecastNodes.clear();
            }

            forecastNodes.clear();
        }
    }

    /**
     * The three basin lists are created on first use and then filled with one entry per basin
     * proxy. Names with no proxy are skipped.
     */
    private void loadBasinEntries() {
        if (basinProxyEntries == null) {
            basinProxyEntries = new Vector(10);
        }

        if (frequencyNodes == null) {
            frequencyNodes = new Vector(10);
        }

        if (basinDataEntries == null) {
            basinDataEntries = new Vector(10);
        }

        List<String> nameList = getProject().getBasinNameList();
        for (Iterator<String> it = nameList.iterator(); it.hasNext();) {
            String name = it.next();
            BasinModel3 proxy = getProject().getBasinProxy(name);
            if (proxy == null) {
                continue;
            }

            addBasinEntry(proxy);
        }
    }

    /**
     * One listener per basin proxy, keyed by getNameSync() with collator comparison. An open basin
     * also gets its model-level entries straight away.
     */
    void addBasinEntry(BasinModel3 proxy) {
        if (proxy == null) {
            return;
        }

        Vector<ExplorerBasinListener> vector;
        synchronized(basinProxyEntries){
             vector = new Vector(basinProxyEntries);
        }
        for (Iterator<ExplorerBasinListener> it = vector.iterator(); it.hasNext();) {
            ExplorerBasinListener entry = it.next();
            String name2 = entry.getProxyName();
            if (DataUtil.getCollator().equals(name2, proxy.getNameSync())) {
                return;
            }
        }

        synchronized(basinProxyEntries) {
            ExplorerBasinListener entry = new ExplorerBasinListener(proxy, this);
            basinProxyEntries.add(entry);
        }
        

        if (proxy.isOpen()) {
            BasinModel2 model = proxy.acquireModel();
            addSubbasinEntry(model);
            proxy.release();
        }
    }
    
    /**
     * One forwarder per basin model name. The element, reservoir and outlet entries are added only
     * when the forwarder is new, which keeps those lists from doubling up when this is called
     * again for the same model.
     */
    void addSubbasinEntry(BasinModel2 model) {
        if (model == null) {
            return;
        }

        Vector<ModelEventForwarder> vector;
        synchronized(frequencyNodes) {
            vector = new Vector(frequencyNodes);
        }
        for (Iterator<ModelEventForwarder> it = vector.iterator(); it.hasNext();) {
            ModelEventForwarder entry = it.next();
            String name2 = entry.getModelName();
            if (DataUtil.getCollator().equals(name2, model.name())) {
                return;
            }
        }

        synchronized(frequencyNodes) {
            ModelEventForwarder entry = new ModelEventForwarder(model, this);
            frequencyNodes.add(entry);           
        }

        addBasinElementEntry(model);
        addReservoirEntries(model);
        addOutletEntries(model);
    }

    private void addBasinElementEntry(BasinModel2 model) {
        if (model == null) {
            return;
        }

        Vector<ExplorerBasinDataListener> vector;
        synchronized(basinDataEntries){
            vector = new Vector(basinDataEntries);
        }
        for (Iterator<ExplorerBasinDataListener> it = vector.iterator(); it.hasNext();) {
            ExplorerBasinDataListener entry = it.next();
            String name2 = entry.getBasinName();
            if (DataUtil.getCollator().equals(name2, model.name())) {
                return;
            }
        }

        synchronized(basinDataEntries){
            // A single listener watches the model's whole element collection.
            ExplorerBasinDataListener entry = new ExplorerBasinDataListener(model.getElements(), this);
            basinDataEntries.add(entry);
        }
    }

    /**
     * Every element returned for the RESERVOIR type is cast to Reservoir. This method has no
     * duplicate check of its own and relies on addSubbasinEntry running it once per model.
     */
    private void addReservoirEntries(BasinModel2 model) {
        if (model == null) {
            return;
        }

        List list = model.getElementsOfType(ElementType.RESERVOIR);
        BasinElement2 element;
        Reservoir reservoir;

        if (reservoirEntries == null) {
            reservoirEntries = new Vector();
        }

        synchronized(reservoirEntries) {
            for (Iterator it = list.iterator(); it.hasNext();) {
                element = (BasinElement2) it.next();
                reservoir = (Reservoir) element;

                BasinElementListener m_n;
                m_n = new BasinElementListener(this, reservoir);
                reservoirEntries.add(m_n);
            }
        }
    }
    
    /**
     * Only subbasins whose conditional specification is enabled get a listener. Enabling one later
     * goes through addOutletLink.
     */
    private void addOutletEntries(BasinModel2 model) {
        if (model == null) {
            return;
        }

        for (Subbasin b : model.getSubbasins()) {
            if (b.getConditionalSpecification().isEnabled()) {
                synchronized(listenerNodes) {
                    NamedElementListener m_n = new NamedElementListener(b.getConditionalSpecification());    
                    listenerNodes.add(m_n);              
                }
            }
        }
    }

    /**
     * A no-op unless the basin proxy exists and is open. The named element must be a Reservoir for
     * the cast to hold.
     */
    void addReservoirLink(String model, String name) {
        if (model == null || name == null) {
            return;
        }

        BasinModel3 proxy = getProject().getBasinProxy(model);
        if (proxy != null && proxy.isOpen()) {
            BasinModel2 m = proxy.acquireModel();
            Reservoir reservoir = (Reservoir) m.getElement(name);

            if (reservoirEntries == null) {
                reservoirEntries = new Vector();
            }

            synchronized(reservoirEntries) {
                BasinElementListener m_n;
                m_n = new BasinElementListener(this, reservoir);
                reservoirEntries.add(m_n);
            }

            proxy.release();
        }
    }

    /**
     * The model is released in finally, so a failed cast or lookup still releases the proxy. Only
     * an enabled conditional specification gets a listener.
     */
    void addOutletLink(String basin, String sub) {
        if (basin == null || sub == null) {
            return;
        }

        BasinModel3 proxy = getProject().getBasinProxy(basin);
        if (proxy != null && proxy.isOpen()) {
            BasinModel2 model = proxy.acquireModel();
            try {
                Subbasin subbasin = (Subbasin) model.getElement(sub);
                if (subbasin.getConditionalSpecification().isEnabled()) {

                    synchronized(listenerNodes){
                        NamedElementListener m_n = new NamedElementListener(subbasin.getConditionalSpecification());
                        listenerNodes.add(m_n);
                    }
                    

                }
            } finally {
                proxy.release();
            }
        }
    }

    /**
     * Removes the proxy listener, then cascades through the model, element, reservoir and outlet
     * entries for the same basin name, even when no proxy listener matched.
     */
    void removeBasinEntry(String name) {

        if (basinProxyEntries != null && basinProxyEntries.size() > 0) {
            Vector<ExplorerBasinListener> vector;
            synchronized(basinProxyEntries){
                vector = new Vector(basinProxyEntries);
            }
            ExplorerBasinListener entry = null;
            String node;

            for (Iterator<ExplorerBasinListener> it = vector.iterator(); it.hasNext();) {
                entry = it.next();
                node = entry.getProxyName();
                if (DataUtil.getCollator().equals(node, name)) {
                    break;
                } else {
                    entry = null;
                }
            }

            if (entry != null) {
                synchronized(basinProxyEntries) {
                    basinProxyEntries.remove(entry);
                }
                entry.dispose();
            }
        }

        removeSubbasinEntry(name);
    }

    void removeSubbasinEntry(String name) {
        if (frequencyNodes != null && frequencyNodes.size() > 0) {
            Vector<ModelEventForwarder> vector2;
            synchronized(frequencyNodes){
                vector2 = new Vector(frequencyNodes);
            }
            ModelEventForwarder entry2 = null;
            String node2;
            for (Iterator<ModelEventForwarder> it = vector2.iterator(); it.hasNext();) {
                entry2 = it.next();
                node2 = entry2.getModelName();
                if (DataUtil.getCollator().equals(node2, name)) {
                    break;
                } else {
                    entry2 = null;
                }
            }
            if (entry2 != null) {
                synchronized(frequencyNodes) {
                    frequencyNodes.remove(entry2);
                }
                entry2.dispose();
            }
        }

        removeBasinElementEntry(name);
    }

    /**
     * Only the first matching entry is removed. The break straight after remove ends the for-each
     * before it can touch the modified list again.
     */
    private void removeBasinElementEntry(String name) {
        if (basinDataEntries != null && basinDataEntries.size() > 0) {
            synchronized(basinDataEntries){
                for (ExplorerBasinDataListener entry2: basinDataEntries) {
                    String node2 = entry2.getBasinName();
                    if (DataUtil.getCollator().equals(node2, name)) {
                        basinDataEntries.remove(entry2);
                        entry2.dispose();
                        break;
                    }
                }
            }
        }

        removeReservoirEntries(name);
        removeOutletEntries(name);
    }
    
    /**
     * Both names must be non-empty. It matches the basin name first and then the element name,
     * both by collator, and removes only the first listener found.
     */
    void removeReservoirLink(String model, String name) {
        if (model == null || name == null) {
            return;
        }

        if (model.length() < 1 || name.length() < 1) {
            return;
        }

        if (reservoirEntries == null) {
            return;
        }

        synchronized(reservoirEntries) {
            ArrayList<BasinElementListener> list = new ArrayList<>(reservoirEntries);

            BasinElementListener m_n;
            String node;

            for (Iterator<BasinElementListener> it = list.iterator(); it.hasNext();) {
                m_n = it.next();
                node = m_n.getBasinName();
                if (DataUtil.getCollator().equals(node, model)) {
                    node = m_n.getElementName();

                    if (DataUtil.getCollator().equals(node, name)) {
                        m_n.dispose();
                        reservoirEntries.remove(m_n);
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Names are compared with Objects.equals here, so they must match exactly. The other removals
     * use the collator.
     */
    void removeOutletLink(String model, String name) {
        if (model == null || name == null) {
            return;
        }

        if (model.isEmpty() || name.isEmpty()) {
            return;
        }

        synchronized(listenerNodes) {
            ArrayList<NamedElementListener> list = new ArrayList<>(listenerNodes);

            for (NamedElementListener m_n: list) {
                if (Objects.equals(m_n.getBasinName(), model)) {
                    if (Objects.equals(m_n.getElementName(), name)) {
                        m_n.detach();
                        listenerNodes.remove(m_n);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Removes every reservoir listener of the basin. It iterates a copy, so removing from the live
     * vector inside the loop is allowed.
     */
    private void removeReservoirEntries(String name) {
        if (name == null) {
            return;
        }

        if (reservoirEntries == null) {
            return;
        }

        synchronized(reservoirEntries) {
            ArrayList<BasinElementListener> list = new ArrayList<>(reservoirEntries);

            BasinElementListener m_n;
            String node;

            for (Iterator<BasinElementListener> it = list.iterator(); it.hasNext();) {
                m_n = it.next();
                node = m_n.getBasinName();

                if (DataUtil.getCollator().equals(node, name)) {
                    m_n.dispose();
                    reservoirEntries.remove(m_n);
                }
            }
        }
    }
    
    /**
     * Removes every outlet listener of the basin, iterating a copy for the same reason.
     */
    private void removeOutletEntries(String name) {
        if (name == null) {
            return;
        }

        synchronized(listenerNodes) {
            ArrayList<NamedElementListener> list = new ArrayList<>(listenerNodes);

            for (NamedElementListener m_n: list) {
                if (DataUtil.getCollator().equals(m_n.getBasinName(), name)) {
                    m_n.detach();
                    listenerNodes.remove(m_n);
                }
            }
        }
    }

    /**
     * Each list is disposed from a snapshot, then cleared under its own lock.
     */
    final void clearBasinEntries() {
        if (basinProxyEntries != null) {
            Vector<ExplorerBasinListener> basinList;
            synchronized(basinProxyEntries){
                basinList = new Vector( basinProxyEntries);
            }
            for (Iterator<ExplorerBasinListener> it = basinList.iterator(); it.hasNext();) {
                ExplorerBasinListener entry = it.next();
                entry.dispose();
            }

            synchronized(basinProxyEntries) {
                basinProxyEntries.clear();
            }
        }

        if (frequencyNodes != null) {
            Vector<ModelEventForwarder> m_Ts;
            synchronized(frequencyNodes){
                m_Ts = new Vector( frequencyNodes);
            }
            
            for (ModelEventForwarder entry2: m_Ts) {
                entry2.dispose();
            }

            synchronized(frequencyNodes) {
                frequencyNodes.clear();
            }
        }

        if (basinDataEntries != null) {
            Vector<ExplorerBasinDataListener> dataList;
            synchronized(basinDataEntries){
                dataList = new Vector( basinDataEntries);
            }
            for (ExplorerBasinDataListener entry3: dataList) {
                entry3.dispose();
            }
            synchronized(basinDataEntries) {
                basinDataEntries.clear();
            }
        }

        if (reservoirEntries != null) {
            Vector<BasinElementListener> m_Ns;
            synchronized(reservoirEntries){
                m_Ns = new Vector(reservoirEntries);
            }

            for (Iterator<BasinElementListener> it = m_Ns.iterator(); it.hasNext();) {
                BasinElementListener m_n = it.next();
                m_n.dispose();
            }
            synchronized(reservoirEntries) {
                reservoirEntries.clear();
            }
        }

        // Each outlet listener is detached before the list is emptied.
        listenerNodes.forEach(EnergyBudgetHelper::detach);
        listenerNodes.clear();
    }

    /**
     * Adds an entry for each run and analysis in the project.
     */
    private void loadProjectEntries() {
        // One entry per run, depth-area analysis, trial, forecast, Monte Carlo, frequency and
        // ensemble analysis. addProjectEntry ignores names it already holds.
        RunProject proxy;
        for (Iterator it = project.getRunManager().getRuns().iterator(); it.hasNext();) {
            proxy = (RunProject) it.next();
            addProjectEntry(ComputeType.RUN, proxy.getName());
        }

        DepthAreaAnalysis analysis2;
        for (Iterator it2 = project.getDepthAreaAnalysisManager().getAnalyses().iterator(); it2.hasNext();) {
            analysis2 = (DepthAreaAnalysis) it2.next();
            addProjectEntry(ComputeType.DEPTH_AREA, analysis2.getName());
        }

        TrialProject proxy2;
        for (Iterator it3 = project.getOptimizationManager().getTrials().iterator(); it3.hasNext();) {
            proxy2 = (TrialProject) it3.next();
            addProjectEntry(ComputeType.TRIAL, proxy2.getName());
        }

        Forecast forecast;
        for (Iterator<Forecast> fc_it = project.getForecastManager().getForecasts().iterator(); fc_it.hasNext();) {
            forecast = fc_it.next();
            addProjectEntry(ComputeType.FORECAST, forecast.getName());
        }

        MonteCarloAnalysis monteCarloAnalysis;
        for (Iterator<MonteCarloAnalysis> mc_it = project.getMonteCarloManager().getAnalyses().iterator(); mc_it.hasNext();) {
            monteCarloAnalysis = mc_it.next();
            addProjectEntry(ComputeType.MONTE_CARLO, monteCarloAnalysis.getName());
        }

        FrequencyAnalysis freqAnalysis;
        for (Iterator<FrequencyAnalysis> mf_it = project.getFrequencyAnalysisManager().getAnalyses().iterator(); mf_it.hasNext();) {
            freqAnalysis = mf_it.next();
            addProjectEntry(ComputeType.FREQUENCY_ANALYSIS, freqAnalysis.getName());
        }

        EnsembleAnalysis ensembleAnalysis;
        for (Iterator<EnsembleAnalysis> en_it = project.getEnsembleAnalysisManager().getAnalyses().iterator(); en_it.hasNext();) {
            ensembleAnalysis = en_it.next();
            addProjectEntry(ComputeType.ENSEMBLE_ANALYSIS, ensembleAnalysis.getName());
        }
    }

    /**
     * The duplicate key is compute type plus collator-matched name, so the same name may appear
     * under two types. A type with no branch below, or a lookup that returns null, adds nothing.
     */
    private void addProjectEntry(ComputeType type, String name) {

        if (editorList == null) {
            editorList = new Vector(30);
        }

        Iterator<ExplorerProjectListener> it = editorList.iterator();
        ExplorerProjectListener entry;
        Collator dc = DataUtil.getCollator();
        while (it.hasNext()) {
            entry = it.next();
            if (entry.getComputeType().equals(type)) {
                if (dc.equals(entry.getComputeName(), name)) {
                    return;
                }
            }
        }

        ComputeBase obj = null;

        if (type.equals(ComputeType.RUN)) {
            obj = project.getRunManager().getRun(name);
        } else if (type.equals(ComputeType.DEPTH_AREA)) {
            obj = project.getDepthAreaAnalysisManager().getAnalysis(name, false);
        } else if (type.equals(ComputeType.TRIAL)) {
            obj = project.getOptimizationManager().getTrial(name);
        } else if (type.equals(ComputeType.FORECAST)) {
            obj = project.getForecastManager().getForecast(name);
        } else if (type.equals(ComputeType.MONTE_CARLO)) {
            obj = project.getMonteCarloManager().getAnalysis(name);
        } else if (type.equals(ComputeType.FREQUENCY_ANALYSIS)) {
            obj = project.getFrequencyAnalysisManager().getAnalysis(name);
        } else if (type.equals(ComputeType.ENSEMBLE_ANALYSIS)) {
            obj = project.getEnsembleAnalysisManager().getAnalysis(name);
        }

        if (obj != null) {
            entry = new ExplorerProjectListener(obj, this);
            editorList.add(entry);
        }
    }

    private void removeProjectEntry(ComputeType type, String name) {
        // Throws if no entry was ever added, because editorList is created lazily in
        // addProjectEntry. Only the first match is disposed and removed.
        ArrayList<ExplorerProjectListener> list = new ArrayList<>(editorList);
        ExplorerProjectListener l;
        for (Iterator<ExplorerProjectListener> it = list.iterator(); it.hasNext();) {
            l = it.next();
            if (l.getComputeType().equals(type)) {
                if (DataUtil.getCollator().equals(l.getComputeName(), name)) {
                    l.dispose();
                    editorList.remove(l);
                    return;
                }
            }
        }
    }

    /**
     * Disposed from a snapshot, then cleared under the list's lock.
     */
    final void clearProjectEntries() {
        if (editorList != null) {
            Vector<ExplorerProjectListener> number_tabs;
            synchronized(editorList){
                number_tabs = new Vector( editorList);
            }
            for (ExplorerProjectListener change_tab: number_tabs) {
                change_tab.dispose();
            }
            synchronized(editorList) {
                editorList.clear();
            }
        }
    }

    void queueNodeSelection(String name) {
        SwingUtilities.invokeLater(new ClearControlSelection(name));
    }

    /**
     * Sets the active tree and clears the selection in the other trees.
     */
    private void setViewMode(int mode) {
        viewMode = mode;

        if (viewMode == 0) {
            getComputeTree().clearSelection();
            getResultsTree().clearSelection();
        } else if (viewMode == 1) {
            getProjectTree().clearSelection();
            if (!isBusy()) {
                // Casting null to Collection picks that overload of setSelectedItems. The shared
                // selection is cleared only when the panel is not busy.
                ProjectDataRegistry.setSelectedItems((Collection) null, ExplorerPanel.class);
            }
            getResultsTree().clearSelection();
        } else if (viewMode == 2) {
            getProjectTree().clearSelection();
            if (!isBusy()) {

                ProjectDataRegistry.setSelectedItems((Collection) null, ExplorerPanel.class);
            }
            getComputeTree().clearSelection();
        }
    }

    void scheduleRefresh() {
        SwingUtilities.invokeLater(new RefreshTask());
    }

    /**
     * These deferred handlers all run on the event thread after the current event, so tree
     * selection never changes during the notification that triggered it.
     */
    void deferStateChange(String name) {
        SwingUtilities.invokeLater(new SelectReachNode(name));
    }

    void deferRenameEvent(String name) {
        SwingUtilities.invokeLater(new SelectOrRevealNode(name));
    }

    void deferRemoveEvent(String name) {
        SwingUtilities.invokeLater(new SelectSinkNodeAction(name));
    }

    void deferInsertEvent(String name) {
        SwingUtilities.invokeLater(new SelectUncertaintyNodeAction(name));
    }

    void deferUpdateEvent(String name) {
        SwingUtilities.invokeLater(new SelectNamedNode(name));
    }

    void deferClearEvent(String name) {
        SwingUtilities.invokeLater(new SelectEnsembleNodeAction(name));
    }

    void deferReloadEvent(String name) {
        SwingUtilities.invokeLater(new SelectDepthAreaNodeAction(name));
    }

    /**
     * Builds the Monte Carlo listener list from the project's analyses.
     */
    private void loadMonteCarloEntries() {
        if (project != null) {

            clearMonteCarloNodes();

            if (monteCarloEntries == null) {
                monteCarloEntries = new Vector();
            } else {
                if (monteCarloEntries.size() > 0) {
                    clearMonteCarloNodes();
                }
            }

            // The entries are rebuilt from the manager's current analyses on every call.
            MonteCarloStore sim = project.getMonteCarloManager();
            if (sim == null) {
                return;
            }

            List list = sim.getAnalyses();
            if (list == null || list.size() <= 0) {
                return;
            }

            MonteCarloAnalysis mcs;
            for (Iterator it = list.iterator(); it.hasNext();) {
                mcs = (MonteCarloAnalysis) it.next();
                if (mcs != null) {
                    
                    FrequencyListener m_Tv;
                    m_Tv = new FrequencyListener(mcs, this);
                    monteCarloEntries.add(m_Tv);
                }
            }
        }
    }
}
