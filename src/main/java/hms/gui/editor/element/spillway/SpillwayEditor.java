/*
 * Edits one gate of one reservoir spillway with three parts: a bold spillway heading row, a
 * gate-method choice row, and the rows of a gate editor that GateEditorBase.create picks from the
 * gate's class. Choosing a method calls insertGate on the spillway. When the spillway reports a
 * modified gate, SpillwayModelListener refreshes the choice, replaces the gate editor and calls
 * reload, which rebuilds the whole layout. Refresh events from the current gate editor also
 * trigger reload.
 */
package hms.gui.editor.element.spillway;

import hms.Messages;
import hms.gui.Disposable2;
import hms.gui.choice.ChoiceBox;
import hms.gui.g.element.ElementEditor;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.model.basin.BasinModel2;
import hms.model.basin.Reservoir;
import hms.model.basin.hydraulics.AbstractSpillway;
import hms.model.basin.hydraulics.GateType;
import hms.model.basin.hydraulics.SpillwayGate;
import hms.model.basin.hydraulics.SpillwayListener;
import hms.model.basin.reservoir.ControlledOutflowRoute;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Logger;

/**
 * A Gui for editing the Gate of a Spillway defined for a Reservoir Element.
 */
public class SpillwayEditor extends ElementEditor {

    // data
    private final Logger LOGGER = Logger.getLogger(SpillwayEditor.class.getName());
    private final AbstractSpillway spillway;
    private final SpillwayListener modelListener;
    private final int gateIndex;

    // components
    private FormLabel spillwayLabel;
    private FormLabel spillwayNameLabel;
    private FormLabel gateMethodLabel;
    private ChoiceBox gateMethodCombo;
    private GateEditorBase gateEditor;

    /**
     * Constructs a new instance to edit the Gate for a Spillway.
     * @param data Backing Reservoir Data.
     * @param map Gui Hydrology Map data model.
     * @param spillwayIndex The Spillway index containing the Gate.
     * @param gateIndex The Gate Index.
     */
    public SpillwayEditor(Reservoir data, BasinModel2 map, int spillwayIndex, int gateIndex) {
        super(data, map);
        // The spillway is looked up first because createModelListener and the heading row use it.
        // gateIndex must be set before buildLayout, because updateGateEditor and refreshGateMethod
        // read it through findGate.
        this.spillway = findSpillway(spillwayIndex);
        this.modelListener = createModelListener();
        this.gateIndex = gateIndex;
        buildLayout();
        reload();
    }

    //
    // component and refresh
    //
    private SpillwayListener createModelListener() {
        return new SpillwayModelListener(this, spillway);
    }

    @Override
    public void buildLayout() {
        super.buildLayout();
        initSpillwayRows();
        initGateMethodRow();
        updateGateEditor();
    }

    private void initSpillwayRows() {
        spillwayLabel = new FormLabel(Messages.getText("RXS_Spillway_L"));
        spillwayLabel.setToolTipText(Messages.getText("RXS_Spillway_TT"));
        spillwayLabel.setBold(true);
        String name = Messages.getText("ElementReservoir_Spillway") +" " + spillway.getStructureNumber();
        spillwayNameLabel = new FormLabel(name);
        spillwayNameLabel.setBold(true);
    }

    private void initGateMethodRow() {
        gateMethodLabel = new FormLabel(Messages.getText("RXS_GateMethod_L"));
        gateMethodLabel.setToolTipText(Messages.getText("RXS_GateMethod_TT"));
        gateMethodCombo = new ChoiceBox();
        // The selection is set before the action listener is added, so loading the current method
        // does not call onGateMethodChanged and insert a gate.
        refreshGateMethod();
        gateMethodCombo.addActionListener(event -> onGateMethodChanged());
    }

    final void updateGateEditor() {
        // update the gate editor and put a change listener on the new one.
        Optional.ofNullable(gateEditor).ifPresent(Disposable2::refresh);
        // A null gate fails both instanceof checks in create and yields the NullGateEditor, which
        // adds no components.
        gateEditor = GateEditorBase.create(findGate());
        gateEditor.addChangeListener(event -> reload());
    }

    final void refreshGateMethod() {
        SpillwayGate gate = findGate();
        // With no gate, the selection is set to null.
        String method = gate != null ? gate.getType().toString() : null;
        gateMethodCombo.setSelection(method);
    }

    @Override
    public void reload() {
        // The list is built from scratch on each call: spillway label, name, spacer; method label,
        // choice, spacer; then the gate editor's triples.
        List<Component> list = new ArrayList<>();
        list.addAll(List.of(spillwayLabel, spillwayNameLabel, TableLayout.createSpacer()));
        list.addAll(List.of(gateMethodLabel, gateMethodCombo, TableLayout.createSpacer()));
        list.addAll(List.of(gateEditor.getComponents()));
        layoutComponents(list.toArray(Component[]::new));
    }

    @Override
    public boolean apply() {
        // Always reports success; only the gate editor's fields are written, the choice is applied
        // as soon as it changes.
        gateEditor.apply();
        return true;
    }

    @Override
    public boolean isBasinEditor() {
        // True when the method choice or any gate editor row holds an unsaved change.
        return gateMethodCombo.isModified() || gateEditor.isModified();
    }

    @Override
    public void dispose() {
        super.dispose();
        // Both listeners are detached: the spillway listener here and the gate listener through
        // the gate editor's refresh.
        modelListener.detach();
        gateEditor.refresh();
    }

    //
    // events
    //
    private void onGateMethodChanged() {
        GateType gateType = GateType.fromString(gateMethodCombo.getSelection());
        // insertGate is skipped when no spillway was found.
        Optional.ofNullable(spillway).ifPresent(spillway -> spillway.insertGate(gateType, gateIndex));
    }

    //
    // data model lookup
    //
    private AbstractSpillway findSpillway(int spillwayIndex) {
        // Gives null when there is no reservoir, when its route element is not a ControlledOutflowRoute, or
        // when getSpillway returns null.
        AbstractSpillway spillway = Optional.ofNullable(getReservoir())
                .map(Reservoir::getRouteElement)
                .filter(ControlledOutflowRoute.class::isInstance)
                .map(ControlledOutflowRoute.class::cast)
                .map(data -> data.getSpillway(spillwayIndex))
                .orElse(null);
        // A missing spillway is only logged; the field stays null, and findGate and
        // onGateMethodChanged guard it with Optional.
        if (spillway == null) {
            LOGGER.warning("Spillway is null");
        }
        return spillway;
    }

    private SpillwayGate findGate() {
        SpillwayGate gate = Optional.ofNullable(spillway)
                .map(data -> data.getGate(gateIndex))
                .orElse(null);
        // Null comes back when the spillway is null or getGate returns null for gateIndex;
        // refreshGateMethod and GateEditorBase.create both accept that.
        if (gate == null) {
            LOGGER.warning("Spillway Gate is null");
        }
        return gate;
    }
}
