/*
 * Builds the form rows for one conduit of a controlled-outflow route, picked by elementIndex. The
 * rows are a structure-method combo, a main/auxiliary direction combo, and the rows of a
 * type-specific StructureEditor. Two observers keep the panel current. The route observer reloads
 * everything and fires Refresh when this index's structure type changes. The conduit observer
 * reloads the direction. Picking a method writes the new type into the route at once, while
 * direction and editor values are written only by save. Owners re-read getComponents on Refresh
 * and call release to detach the observers.
 */
package hms.gui.outflow.editors;

import hms.Messages;
import hms.gui.Disposable2;
import hms.gui.editor.ComponentProvider;
import hms.gui.basin.Disposable;
import hms.gui.basin.ModifiableEditor;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.model.basin.hydraulics.BasinElement;
import hms.model.basin.hydraulics.Conduit;
import hms.model.basin.hydraulics.StructureObserver;
import hms.model.basin.hydraulics.StructureType;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.basin.reservoir.ReleaseObserver;
import hms.model.basin.reservoir.ReservoirEvent;
import hms.model.basin.reservoir.ReservoirListener;
import hms.model.basin.reservoir.RuleBasedRelease;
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

public class ControlledOutflowPanel implements
	ComponentProvider, ModifiableEditor, Disposable, Disposable2 {

	/**
	 * Backs the "Refresh" event, which is fired with both values null; PropertyChangeSupport still
	 * delivers it because it only suppresses equal non-null values.
	 */
	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	/**
	 * May be null, or a ReservoirEvent that is not a ControlledOutflowRoute; getHydraulics then
	 * returns null and every load falls back to empty or default selections.
	 */
	private final ReservoirEvent route;
	/**
	 * Package-visible so ControlledRouteListener can ignore events for other conduits of the same
	 * route.
	 */
	final int elementIndex;

	private final ReleaseObserver routeAdapter;
	/**
	 * Not final because it is replaced each time the method combo changes, since the conduit at
	 * elementIndex may then be a different object.
	 */
	private StructureObserver hydraulicsListener;

	// Structure Method drop list
	private FormLabel conduitMethodLabel;
	private ComboBox<String> conduitMethodCombo;

	// Main / Auxiliary
	private FormLabel directionLabel;
	private ComboBox<String> directionCombo;

	// Structure Method Dep Params
	private StructureEditor editorPanel;

	public static final String mainDirectionText = Messages.get("ROR_DirectionMain");
	public static final String auxDirectionText = Messages.get("ROR_DirectionAuxiliary");

	/**
	 * route and elementIndex are assigned first because createRoute and createHydraulics read
	 * them.
	 */
	public ControlledOutflowPanel(ReservoirEvent parent, int index) {
		route = parent;
		elementIndex = index;
		routeAdapter = createRoute();
		hydraulicsListener = createHydraulics();
		buildControls();
	}

	private ReleaseObserver createRoute() {
		// Detaches any earlier route observer before making a new one; with no route there is
		// nothing to observe.
		Optional.ofNullable(routeAdapter).ifPresent(ReservoirListener::detach);
		if (route == null) {
			return null;
		}
		return new ControlledRouteListener(this, route);
	}

	private StructureObserver createHydraulics() {
		// Detaches the previous conduit observer so a replaced conduit no longer notifies this
		// panel; returns null when the index has no conduit.
		Optional.ofNullable(hydraulicsListener).ifPresent(StructureObserver::detach);
		var d = getHydraulics();
		if (d == null) {
			return null;
		}
		return new ControlledHydraulicsListener(this, d);
	}

	@Override
	public void release() {
		// Each of the three may be null, so each is released only if present.
		Optional.ofNullable(routeAdapter).ifPresent(ReservoirListener::detach);
		Optional.ofNullable(hydraulicsListener).ifPresent(StructureObserver::detach);
		Optional.ofNullable(editorPanel).ifPresent(Disposable2::release);
	}

	private void buildControls() {
		buildConduitMethod();
		buildDirection();
		buildEditorPanel();
	}

	private void buildConduitMethod() {
		conduitMethodLabel = new FormLabel(Messages.get("ElementReservoir_Conduit_Method_L"));
		conduitMethodLabel.setToolTipText(Messages.get("ElementReservoir_Conduit_Method_TT"));
		conduitMethodCombo = new ComboBox<>(DataFormats.dateFormat.getFormat());
		loadConduitMethod();
		// Writes the chosen type into the route, then re-attaches the conduit observer to whatever
		// conduit now sits at elementIndex; the nested editor is rebuilt only through refreshAll.
		conduitMethodCombo.addActionListener(event -> {
			applyConduitMethod();
			hydraulicsListener = createHydraulics();
		});
	}

	private void buildDirection() {
		directionLabel = new FormLabel(Messages.get("ROR_Direction_L"));
		directionLabel.setToolTipText(Messages.get("ROR_Direction_TT"));
		directionCombo = new ComboBox<>(DataFormats.dateFormat.getFormat());
		loadDirection();
	}

	private void buildEditorPanel() {
		// Releases the previous nested editor before a replacement is made, so its own model
		// observers stop firing.
		Optional.ofNullable(editorPanel).ifPresent(Disposable2::release);
		var s = getHydraulics();
		if (s == null) {
			return;
		}
		editorPanel = StructureEditor.createEditor(s);
		if (editorPanel == null) {
			return;
		}
		// Forwards the nested editor's Refresh so the hosting editor re-lays out this panel's rows
		// too.
		editorPanel.addRefreshListener(event -> fireRefresh());
	}

	/**
	 * Called by ControlledRouteListener after a structure-type change for this index: reloads both
	 * combos and rebuilds the nested editor for the new conduit kind.
	 */
	final void refreshAll() {
		loadConduitMethod();
		loadDirection();
		buildEditorPanel();
	}

	/**
	 * With no conduit the selection is the empty string; the option list is reset each time
	 * because it depends on the route kind.
	 */
	private void loadConduitMethod() {
		String s = Optional.ofNullable(getHydraulics())
			.map(Conduit::getStructureType)
			.map(StructureType::getDisplayName)
			.orElse("");
		conduitMethodCombo.setItems(conduitMethodOptions());
		conduitMethodCombo.setSelectedValue(s);
	}

	final void loadDirection() {
		// No conduit counts as not a diversion. For example, isDiversion true selects the
		// auxiliary text, while false or a missing conduit selects the main text.
		String d = Optional.ofNullable(getHydraulics())
			.map(BasinElement::isDiversion)
			.orElse(false) ? auxDirectionText : mainDirectionText;
		directionCombo.setItems(directionOptions());
		directionCombo.setSelectedValue(d);
	}

	private Component[] conduitMethodComponents() {
		return new Component[] { conduitMethodLabel, conduitMethodCombo, TableLayout.spacer() };
	}

	private Component[] directionComponents() {
		return new Component[] { directionLabel, directionCombo, TableLayout.spacer() };
	}

	private Component[] editorComponents() {
		return Optional.ofNullable(editorPanel)
			.map(ComponentProvider::getComponents)
			.orElse(new Component[] {});
	}

	@Override
	public Component[] getComponents() {
		List<Component> list = new ArrayList<>();
		Collections.addAll(list, conduitMethodComponents());
		Collections.addAll(list, directionComponents());
		Collections.addAll(list, editorComponents());
		return list.toArray(Component[]::new);
	}

	@Override
	public void save() {
		saveDirection();
		saveEditorPanel();
	}

	private void applyConduitMethod() {
		// Maps the displayed name back to a type; only a ControlledOutflowRoute accepts the
		// change, and other routes are left untouched.
		var t = StructureType.fromDisplayName(conduitMethodCombo.getSelectedValue());
		Optional.ofNullable(route).filter(ControlledOutflowRoute.class::isInstance)
			.map(ControlledOutflowRoute.class::cast).ifPresent(d -> d.setConduit(t, elementIndex));
	}

	private void saveDirection() {
		// Any selection other than the auxiliary text, including none, saves as main (isAux
		// false).
		boolean isAux = auxDirectionText.equals(directionCombo.getSelectedItem());
		Optional.ofNullable(getHydraulics()).ifPresent(conduit -> conduit.setDiversion(isAux));
	}

	private void saveEditorPanel() {
		Optional.ofNullable(editorPanel).ifPresent(Disposable::save);
	}

	/**
	 * Returns null unless the route is a ControlledOutflowRoute; even then the conduit may be
	 * null, so callers wrap the result in Optional.
	 */
	public Conduit getHydraulics() {
		if (!(route instanceof ControlledOutflowRoute)) {
			return null;
		} else {
			return ((ControlledOutflowRoute) route).getConduit(elementIndex);
		}
	}

	private List<String> conduitMethodOptions() {
		// For example, a RuleBasedRelease gets four names, while any other route gets two.
		List<StructureType> l = new ArrayList<>();
		// Rule-based releases also offer general outlet and gated orifice; every route offers
		// orifice and oblavia. Names are sorted for display.
		if (route instanceof RuleBasedRelease) {
			l.add(StructureType.GENERAL_OUTLET);
			l.add(StructureType.GATED_ORIFICE);
		}
		l.add(StructureType.ORIFICE);
		l.add(StructureType.OBLAVIA);
		return l.stream()
			.map(StructureType::getDisplayName)
			.sorted(DataUtil.stringComparator())
			.collect(Collectors.toList());
	}

	private List<String> directionOptions() {
		List<String> l = new ArrayList<>();
		l.add(mainDirectionText);
		l.add(auxDirectionText);
		// Sorted by display text with the same comparator as the method names, so main is not
		// necessarily listed first.
		l.sort(DataUtil.stringComparator());
		return l;
	}

	final void fireRefresh() {
		listeners.firePropertyChange("Refresh", null, null);
	}

	public void addRefreshListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	@Override
	public boolean isModified() {
		boolean a = conduitMethodCombo.isModified();
		boolean b = directionCombo.isModified();
		// editorPanel may be null here, as in save and release.
		boolean c = editorPanel != null && editorPanel.isModified();
		return a || b || c;
	}
}
