/*
 * Lets the user pick a gate control method for a hydraulic structure, and shows the rows of a gate
 * panel made for the structure's current element below that choice. A pick in the combo is written
 * to the structure at once. When the structure's listener reports a change, onStructureChanged
 * reloads the combo, replaces the gate panel and fires Refresh so the owner lays the rows out
 * again. apply only passes through to the gate panel, and refresh detaches whichever listener
 * exists and refreshes the gate panel.
 */
package hms.gui.g.element.hydraulics;

import hms.Messages;
import hms.gui.Disposable2;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.editor.ComponentProvider;
import hms.gui.basin.Disposable;
import hms.gui.basin.MetPanelSection;
import hms.model.basin.hydraulics.AbstractGateOperation;
import hms.model.basin.hydraulics.ControlListener;
import hms.model.basin.hydraulics.ControlledElement;
import hms.model.basin.hydraulics.GateControlListener;
import hms.model.basin.hydraulics.GateControlMethod;
import hms.model.basin.hydraulics.HydraulicElement;
import hms.model.basin.hydraulics.HydraulicStructure;
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class ControlTimeSeriesPanel
        implements ComponentProvider, MetPanelSection, Disposable, Disposable2 {

    private final PropertyChangeSupport changeSupport
            = new PropertyChangeSupport(this);

    private final HydraulicStructure structure;
    private final GateControlListener operationListener;
    private final ControlListener controlListener;

    private FormLabel methodLabel;
    private ComboBox<String> methodCombo;
    private GateBasePanel panel;
    /**
     * True only while loadMethodItems fills the combo, so the action events that filling raises
     * are not treated as user choices.
     */
    private boolean loadingItems;

    public ControlTimeSeriesPanel(HydraulicStructure structure) {
        this.structure = structure;
        // The listener type depends on the kind of structure
        if (this.structure instanceof AbstractGateOperation) {
            operationListener = createOperationListener(
                    (AbstractGateOperation)this.structure);
            controlListener = null;
        } else if (this.structure instanceof ControlledElement) {
            controlListener = createElementListener(
                    (ControlledElement)this.structure);
            operationListener = null;
        } else {
            operationListener = null;
            controlListener = null;
        }
        initComponents();
    }

    private GateControlListener createOperationListener(
            AbstractGateOperation control) {
        return new GateOperationListener(this, control);
    }

    private ControlListener createElementListener(ControlledElement element) {
        return new ControlledElementListener(this, element);
    }

    @Override
    public void refresh() {
        Optional.ofNullable(operationListener)
                .ifPresent(GateControlListener::detach);
        Optional.ofNullable(controlListener)
                .ifPresent(ControlListener::detach);
        // Refreshing the gate panel also detaches that panel's own listener.
        Optional.ofNullable(panel).ifPresent(Disposable2::refresh);
    }

    private void initComponents() {
        initMethodRow();
        initPanel();
    }

    private void initMethodRow() {
        methodLabel = new FormLabel(Messages.getText("ElementReservoir_Conduit_Method_L"));
        methodLabel.setToolTipText(Messages.getText("ElementReservoir_Conduit_Method_TT"));
        methodCombo = new ComboBox<>(DataFormats.mediumBlock.getSize());
        loadMethodItems();
        // Registered after the first load; later reloads are guarded by loadingItems instead.
        methodCombo.addActionListener(event -> onMethodSelected());
    }

    private void initPanel() {
        updatePanel();
    }

    private void loadMethodItems() {
        List<String> names = collectMethodNames();
        // Any null link in the chain (no structure, no element or no method) falls back to an
        // empty name, which is passed to selectItem as is.
        String selected = Optional.ofNullable(structure)
                .map(HydraulicStructure::getElement)
                .map(HydraulicElement::getControlMethod)
                .map(GateControlMethod::getDisplayName)
                .orElse("");
        // The finally block clears the flag even if setItems or selectItem throws, so later user
        // choices are not ignored.
        loadingItems = true;
        try {
            methodCombo.setItems(names);
            methodCombo.selectItem(selected);
        } finally {
            loadingItems = false;
        }
    }

    @Override
    public Component[] getComponents() {
        List list = new ArrayList();
        Collections.addAll(list, methodRow());
        // When no gate panel exists for the element, only the method row is shown.
        if (panel != null) {
            Collections.addAll(list, panel.getComponents());
        }
        return (Component[])list.toArray(i -> new Component[i]);
    }

    private Component[] methodRow() {
        return new Component[]{methodLabel, methodCombo,
                TableLayout.createSpacer()};
    }

    @Override
    public void apply() {
        Optional.ofNullable(panel).ifPresent(GateBasePanel::apply);
    }

    private void applyMethodSelection() {
        String selected = String.valueOf(methodCombo.getSelectedItem());
        GateControlMethod method = GateControlMethod.fromDisplayName(selected);
        // These are two separate checks, so a structure that is both kinds gets both calls.
        if (structure instanceof AbstractGateOperation) {
            ((AbstractGateOperation)structure).changeControlType(method);
        }
        if (structure instanceof ControlledElement) {
            ((ControlledElement)structure).setControlMethod(method);
        }
    }

    private void onMethodSelected() {
        if (loadingItems) {
            return;
        }
        applyMethodSelection();
    }

    /**
     * The combo is reloaded first, then the gate panel is replaced, and only then does fireRefresh
     * let the owner call getComponents and see the new panel.
     */
    final void onStructureChanged() {
        loadMethodItems();
        updatePanel();
        fireRefresh();
    }

    private List<String> collectMethodNames() {
        // A null structure gives an empty list, so the combo is loaded with no items.
        List<GateControlMethod> methods = Optional.ofNullable(structure)
                .map(HydraulicStructure::getControlMethods)
                .orElse(Collections.emptyList());
        // Display names are sorted with the collator from DataUtil, not kept in the order the
        // structure returns them.
        List<String> names = methods.stream()
                .map(GateControlMethod::getDisplayName)
                .sorted(DataUtil.getCollator())
                .collect(Collectors.toList());
        return names;
    }

    private void fireRefresh() {
        changeSupport.firePropertyChange("Refresh", null, null);
    }

    public void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    /** The name the structure editors use for addChangeListener. */
    public void addRefreshListener(PropertyChangeListener listener) {
        addChangeListener(listener);
    }

    /** Writes the edits to the model (the structure editors' name for apply). */
    @Override
    public void save() {
        apply();
    }

    /** Releases the listeners (the structure editors' name for refresh). */
    @Override
    public void release() {
        refresh();
    }

    @Override
    public boolean isModified() {
        boolean methodGood = methodCombo.isModified();
        // A missing gate panel counts as unmodified.
        boolean panelGood = panel != null && panel.isModified();
        return methodGood || panelGood;
    }

    private void updatePanel() {
        // The old panel is refreshed before it is replaced, so its listener no longer updates it.
        Optional.ofNullable(panel).ifPresent(Disposable2::refresh);
        HydraulicElement element = (HydraulicElement)Optional.ofNullable(
                structure)
                .map(HydraulicStructure::getElement)
                .orElse(null);
        // With no element, no new panel is made and the field keeps its previous value.
        if (element == null) {
            return;
        }
        // May be null when no panel type matches the element.
        panel = GateBasePanel.createPanel(element);
    }

}
