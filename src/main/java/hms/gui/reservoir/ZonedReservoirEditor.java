/*
 * Extends the controlled-reservoir editor for a rule-based release route. It adds a zone count
 * spinner after the structure counts and drops the added release row. The parent constructor runs
 * first and builds all of its own widgets. Then this class casts the route, attaches a
 * ZoneListener and builds the zone count widgets. Like the other counts, the zone count is written
 * to the route as soon as it changes, and ZoneListener reloads it when a rule is added or updated.
 */
package hms.gui.reservoir;

import hms.Messages;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.SpinnerEditorWidget;
import hms.gui.dsspath.TableLayout;
import hms.model.basin.Reservoir;
import hms.model.basin.reservoir.RuleBasedRelease;
import hms.model.basin.reservoir.RuleObserver;

import java.awt.Component;
import java.util.List;

/**
 * Edits a Reservoir Element with Rule-based release zones.
 */
public class ZonedReservoirEditor extends ReservoirEditor {

  private final RuleBasedRelease zonedReservoir; // route element
  private final RuleObserver zoneListener;
  private FormLabel zoneCountLabel;
  private SpinnerEditorWidget zoneCountSpinner;

  /**
   * Constructs a ZonedReservoirEditor for the given Reservoir element with rule-based release route.
   *
   * @param element a reservoir element with a zoned reservoir release route.
   */
  public ZonedReservoirEditor(Reservoir element) {
    super(element);
    // The same route the parent holds as a ControlledOutflowRoute, kept here under its rule-based
    // type.
    zonedReservoir = (RuleBasedRelease) element.getRouteElement();
    // createBasinListener and initComponents are private in both classes, so the parent
    // constructor calls only its own versions, and these run here after zonedReservoir is set.
    zoneListener = createBasinListener();
    initComponents();
  }

  private RuleObserver createBasinListener() {
    return new ZoneListener(this, zonedReservoir);
  }

  @Override
  public void refresh() {
    // The parent first detaches its two listeners and refreshes the auxiliary choices; then the
    // zone listener is detached.
    super.refresh();
    zoneListener.detach();
  }

  private void initComponents() {
    zoneCountLabel = new FormLabel(Messages.getText("ElementReservoir_Zone_Count_L"));
    zoneCountLabel.setToolTipText(Messages.getText("ElementReservoir_Zone_Count_TT"));
    zoneCountSpinner = new SpinnerEditorWidget();
    // Same 0 through 20 range as the other counts. The change listener is attached after loading,
    // so the starting count is not written back to the route.
    zoneCountSpinner.setRange(0, 20);
    updateZoneCount();
    zoneCountSpinner.addChangeListener(event -> applyZoneCount());
  }

  //--- Observer updates from ReservoirRoute

  final void updateZoneCount() {
    int zoneCount = zonedReservoir.getRuleCount();
    zoneCountSpinner.setValue(zoneCount);
    zoneCountSpinner.setInitialValue(zoneCount);
  }

  @Override
  List<Component> countComponents() {
    // The parent returns a mutable ArrayList, so the zone row is appended after the four structure
    // count rows.
    List list = super.countComponents();
    list.addAll(List.of(zoneComponents()));
    return list;
  }

  @Override
  Component[] addReleaseComponents() {
    // Returning no components hides the added release row. The parent's addReleaseCheck still
    // exists, and isModified and apply still consult it.
    return new Component[0];
  }

  private Component[] zoneComponents() {
    return new Component[]{zoneCountLabel, zoneCountSpinner, TableLayout.spacer()};
  }

  private void applyZoneCount() {
    zonedReservoir.setRuleCount(zoneCountSpinner.getIntValue());
  }
}
