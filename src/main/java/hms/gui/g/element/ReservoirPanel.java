/*
 * Supplies the reservoir-specific rows of an element editor: a routing method choice, the rows of
 * a nested editor made for the reservoir, and a sediment method choice that is shown only while
 * the basin routes sediment. Two listeners, one on the reservoir and one on its basin model, call
 * back into the package-level update methods and fireRefresh. fireRefresh tells registered owners
 * to rebuild their layout from getComponents. The two method lists write to the reservoir as soon
 * as a choice is made, while apply only pushes the nested editor's edits.
 */
package hms.gui.g.element;

import hms.Messages;
import hms.gui.Disposable2;
import hms.gui.choice.OutflowMethodList;
import hms.gui.choice.ReleaseMethodList;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.editor.ComponentProvider;
import hms.gui.basin.Disposable;
import hms.gui.basin.MetPanelSection;
import hms.gui.reservoir.ElementEditor;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.Reservoir;
import hms.model.basin.StructureListenerAdapter;
import hms.model.basin.reservoir.RouteMethod;
import hms.model.basin.reservoir.SedimentMethod;
import hms.model.basin.reservoir.SedimentMethod2;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

public class ReservoirPanel implements ComponentProvider, MetPanelSection, Disposable, Disposable2 {

    /**
     * PropertyChangeSupport fires whenever the old or new value is null, so a null-to-null Refresh
     * reaches every registered listener.
     */
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    private final Reservoir reservoir;
    private final StructureListenerAdapter reservoirListener;
    private final BasinListenerAdapter3 basinListener;

    /**
     * Replaced each time rebuildEditor runs; getComponents, isModified and apply always use
     * whichever editor is current.
     */
    private ElementEditor editor;

    private FormLabel routeLabel;
    private OutflowMethodList routeMethodList;

    private FormLabel sedLabel;
    private ReleaseMethodList sedMethodList;

    public ReservoirPanel(Reservoir reservoir) {
        this.reservoir = reservoir;
        reservoirListener = createReservoirListener();
        basinListener = createBasinListener();
        initialize();
    }

    private StructureListenerAdapter createReservoirListener() {
        return new ReservoirStructureListener(this, reservoir);
    }

    private BasinListenerAdapter3 createBasinListener() {
        return new ReservoirBasinAdapter(this, reservoir.getModel());
    }

    @Override
    public void refresh() {
        // Both listener fields are final, so once this runs the panel no longer follows the
        // reservoir or the basin.
        reservoirListener.detach();
        basinListener.detach();
        editor.refresh();
    }

    private void initialize() {
        // Builds the route list, then the nested editor, then the sediment list; the order on
        // screen is set separately by getComponents.
        initRouteControls();
        rebuildEditor();
        initSedControls();
    }

    private void initRouteControls() {
        routeLabel = new FormLabel(Messages.getText("ElementReservoir_RouteMethod_L"));
        routeLabel.setToolTipText(Messages.getText("ElementReservoir_RouteMethod_TT"));
        routeMethodList = new OutflowMethodList();
        updateRouteMethod();
        // Registered after the initial selection is set, so that first selection never calls
        // applyRouteMethod.
        routeMethodList.addActionListener(event -> applyRouteMethod());
    }

    private void initSedControls() {
        sedLabel = new FormLabel(Messages.getText("ElementReservoir_SedMethod_L"));
        sedLabel.setToolTipText(Messages.getText("ElementReservoir_SedMethod_TT"));
        sedMethodList = new ReleaseMethodList();
        updateSedMethod();
        sedMethodList.addActionListener(event -> applySedMethod());
    }

    final void updateRouteMethod() {
        String name = reservoir.getRouteMethod().getDisplayName();
        routeMethodList.setSelectedName(name);
    }

    /**
     * Each call makes a fresh editor for the reservoir, overwrites the field, and forwards the new
     * editor's refresh events through fireRefresh.
     */
    final void rebuildEditor() {
        editor = ElementEditor.createEditor(reservoir);
        editor.addRefreshListener(event -> fireRefresh());
    }

    final void updateSedMethod() {
        SedimentMethod2 method = reservoir.getSedimentTrap();
        // With no sediment trap, the list keeps whatever selection it already has.
        if (method == null) {
            return;
        }
        String name = method.getMethod().getDisplayName();
        sedMethodList.setSelectedName(name);
    }

    @Override
    public Component[] getComponents() {
        // The route row (3 components) comes first, then the nested editor's components, then the
        // sediment row, which adds nothing while sediment routing is off.
        List list = new ArrayList();
        list.addAll(List.of(routeComponents()));
        list.addAll(List.of(editor.getComponents()));
        list.addAll(List.of(sedComponents()));
        return (Component[])list.toArray(i -> new Component[i]);
    }

    private Component[] routeComponents() {
        return new Component[]{routeLabel, routeMethodList,
                TableLayout.createSpacer()};
    }

    private Component[] sedComponents() {
        // Sediment rows only appear when the basin routes sediment
        if (!isSedimentEnabled()) {
            return new Component[0];
        }
        return new Component[]{sedLabel, sedMethodList,
                TableLayout.createSpacer()};
    }

    @Override
    public boolean isModified() {
        // True when either the route list or the current nested editor reports an edit.
        return routeMethodList.isModified() || editor.isModified();
    }

    public void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    final void fireRefresh() {
        changeSupport.firePropertyChange("Refresh", null, null);
    }

    @Override
    public void apply() {
        // The route and sediment choices are written by their action listeners when picked, so
        // only the nested editor's edits are left to push here.
        editor.apply();
    }

    private void applyRouteMethod() {
        RouteMethod routeMethod = routeMethodList.selectedMethod();
        reservoir.setRouteMethod(routeMethod);
    }

    private void applySedMethod() {
        // A sediment choice made while sediment routing is off is ignored rather than stored.
        if (!isSedimentEnabled()) {
            return;
        }
        SedimentMethod sedimentMethod = sedMethodList.selectedMethod();
        reservoir.setSedimentMethod(sedimentMethod);
    }

    private boolean isSedimentEnabled() {
        // Read live from the basin model, so toggling sediment routing affects the next
        // getComponents call or the next selection.
        return reservoir.getModel().isSedimentRoutingEnabled();
    }

}
