/*
 * Builds the full editor for a reservoir with a controlled outflow route. It holds nested
 * ReservoirEditor2 and TailwaterEditor sections, an auxiliary connection chooser, the adaptive
 * control choice, four structure count spinners and four yes/no choices. ReservoirBasinListener on
 * the element and OutletListener on the route call the matching update methods when the model
 * changes. Count spinners and yes/no choices write to the route as soon as they change; everything
 * else waits for apply. The second tailwater section is shown, checked and applied only while
 * hasZone is true, that is, while an auxiliary connection is selected.
 */
package hms.gui.reservoir;

import hms.Messages;
import hms.gui.choice.AdaptiveMethodBox;
import hms.gui.choice.SubbasinComboBox;
import hms.gui.choice.YesNoBox;
import hms.gui.button.ElementChooserButton;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.SpinnerEditorWidget;
import hms.gui.dsspath.TableLayout;
import hms.model.basin.BasinElement2;
import hms.model.basin.DiversionLink;
import hms.model.basin.Reservoir;
import hms.model.basin.StructureListenerAdapter;
import hms.model.basin.hydraulics.StructureType;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.basin.reservoir.LossType;
import hms.model.basin.reservoir.ReleaseObserver;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Basic editor panel for manipulating a Reservoir.
 */
public class ReservoirEditor extends ElementEditor {

  /**
   * Also the source of getAuxiliaryFlow, getAuxiliaryBasin and getModel for the auxiliary
   * connection section.
   */
  private final Reservoir element; // listened to for diversion changes
  private final StructureListenerAdapter basinListener;
  private final ControlledOutflowRoute reservoir; // route element
  private final ReleaseObserver reservoirListener;
  private ReservoirEditor2 controlEditor;
  /**
   * outletEditor is built with true and spillwayEditor with false. Only spillwayEditor depends on
   * hasZone.
   */
  private TailwaterEditor outletEditor, spillwayEditor;
  // Auxiliary Connect section
  private FormLabel auxConnectLabel;
  private SubbasinComboBox auxConnectField;
  private ElementChooserButton auxConnectPanel;
  // Reservoir Specific section
  private FormLabel adaptiveLabel;
  private AdaptiveMethodBox adaptiveCheck; // adaptive control methods
  private FormLabel outletCountLabel;
  private SpinnerEditorWidget outletCountSpinner;
  private FormLabel spillwayCountLabel;
  private SpinnerEditorWidget spillwayCountSpinner;
  private FormLabel damTopCountLabel;
  private SpinnerEditorWidget damTopCountSpinner;
  private FormLabel pumpCountLabel;
  private SpinnerEditorWidget pumpCountSpinner;
  private FormLabel damBreakLabel;
  private YesNoBox damBreakCheck;
  private FormLabel damSeepageLabel;
  private YesNoBox damSeepageCheck;
  private FormLabel addReleaseLabel;
  private YesNoBox addReleaseCheck;
  private FormLabel evaporationLabel;
  private YesNoBox evaporationCheck;

  /**
   * Constructs a ReservoirEditor for the given Reservoir element.
   *
   * @param element a reservoir element with reservoir route.
   */
  public ReservoirEditor(Reservoir element) {
    this.element = element;
    // The basin listener needs only element, so it can be created before the cast. The outlet
    // listener needs reservoir, so it must come after the cast.
    this.basinListener = createBasinListener();
    // The route element must be a ControlledOutflowRoute, otherwise this cast throws ClassCastException.
    this.reservoir = (ControlledOutflowRoute) element.getRouteElement();
    this.reservoirListener = createOutletListener();
    // Widgets are built last, once element and reservoir are both set, because every init step
    // loads its starting value from one of them.
    initComponents();
  }

  private StructureListenerAdapter createBasinListener() {
    return new ReservoirBasinListener(this, element);
  }

  private ReleaseObserver createOutletListener() {
    return new OutletListener(this, reservoir);
  }

  @Override
  public void refresh() {
    basinListener.detach();
    reservoirListener.detach();
    auxConnectField.refresh();
  }

  private void initComponents() {
    // sections of screen, in top-to-bottom order
    initControlEditor();
    initOutletEditor();
    initAuxConnect();
    initSpillwayEditor();
    initAdaptive();
    initOutletCount();
    initSpillwayCount();
    initDamTopCount();
    initPumpCount();
    initDamBreak();
    initDamSeepage();
    initAddRelease();
    initEvaporation();
  }

  private void initControlEditor() {
    controlEditor = new ReservoirEditor2(reservoir);
    // Refresh events from nested editors are re-fired from this editor, so a listener added to the
    // outer editor also receives them.
    controlEditor.addRefreshListener(event -> fireRefresh());
  }

  private void initOutletEditor() {
    outletEditor = new TailwaterEditor(reservoir, true);
    outletEditor.addRefreshListener(event -> fireRefresh());
  }

  private void initAuxConnect() {
    auxConnectLabel = new FormLabel(Messages.getText("ElementReservoir_AuxConnect_L"));
    auxConnectLabel.setToolTipText(Messages.getText("ElementReservoir_AuxConnect_TT"));
    auxConnectField = new SubbasinComboBox(element);
    updateAuxConnect();
    // This listener is added only after the initial selection is set, so loading the current
    // connection cannot trigger a refresh through it.
    auxConnectField.addActionListener(event -> fireRefresh());
    auxConnectPanel = new ElementChooserButton(auxConnectField);
  }

  private void initSpillwayEditor() {
    // Built with false, unlike outletEditor. getComponents, isModified and applyZone use it only
    // while hasZone is true.
    spillwayEditor = new TailwaterEditor(reservoir, false);
    spillwayEditor.addRefreshListener(event -> fireRefresh());
  }

  private void initAdaptive() {
    adaptiveLabel = new FormLabel(Messages.getText("ElementReservoir_Adaptive_L"));
    adaptiveLabel.setToolTipText(Messages.getText("ElementReservoir_Adaptive_TT"));
    adaptiveCheck = new AdaptiveMethodBox();
    updateAdaptive();
  }

  private void initOutletCount() {
    outletCountLabel = new FormLabel(Messages.getText("ElementReservoir_Outlet_Count_L"));
    outletCountLabel.setToolTipText(Messages.getText("ElementReservoir_Outlet_Count_TT"));
    outletCountSpinner = new SpinnerEditorWidget();
    // The spinner limits counts to 0 through 20. The update runs before the change listener is
    // attached, so loading the route's count does not resize the route.
    outletCountSpinner.setRange(0, 20);
    updateOutletCount();
    // Each change is written to the route at once, and apply has no count step. If the route then
    // reports added or removed orifices, OutletListener calls updateOutletCount, which reloads the
    // spinner from the route.
    outletCountSpinner.addChangeListener(event -> applyOutletCount());
  }

  private void initSpillwayCount() {
    spillwayCountLabel = new FormLabel(Messages.getText("ElementReservoir_Spillway_Count_L"));
    spillwayCountLabel.setToolTipText(Messages.getText("ElementReservoir_Spillway_Count_TT"));
    spillwayCountSpinner = new SpinnerEditorWidget();
    spillwayCountSpinner.setRange(0, 20);
    updateSpillwayCount();
    spillwayCountSpinner.addChangeListener(event -> applySpillwayCount());
  }

  private void initDamTopCount() {
    damTopCountLabel = new FormLabel(Messages.getText("ElementReservoir_DamTop_Count_L"));
    damTopCountLabel.setToolTipText(Messages.getText("ElementReservoir_DamTop_Count_TT"));
    damTopCountSpinner = new SpinnerEditorWidget();
    damTopCountSpinner.setRange(0, 20);
    updateDamTopCount();
    damTopCountSpinner.addChangeListener(event -> applyDamTopCount());
  }

  private void initPumpCount() {
    pumpCountLabel = new FormLabel(Messages.getText("ElementReservoir_Pump_Count_L"));
    pumpCountLabel.setToolTipText(Messages.getText("ElementReservoir_Pump_Count_TT"));
    pumpCountSpinner = new SpinnerEditorWidget();
    pumpCountSpinner.setRange(0, 20);
    updatePumpCount();
    pumpCountSpinner.addChangeListener(event -> applyPumpCount());
  }

  private void initDamBreak() {
    damBreakLabel = new FormLabel(Messages.getText("ElementReservoir_DamBreak_Include_L"));
    damBreakLabel.setToolTipText(Messages.getText("ElementReservoir_DamBreak_Include_TT"));
    damBreakCheck = new YesNoBox();
    updateDamBreak();
    // Like the counts, this choice and the three below are written to the route at once, so the
    // explorer shows their nodes while the reservoir is still selected.
    damBreakCheck.addActionListener(event -> applyDamBreak());
  }

  private void initDamSeepage() {
    damSeepageLabel = new FormLabel(Messages.getText("ElementReservoir_DamSeepage_Include_L"));
    damSeepageLabel.setToolTipText(Messages.getText("ElementReservoir_DamSeepage_Include_TT"));
    damSeepageCheck = new YesNoBox();
    updateDamSeepage();
    damSeepageCheck.addActionListener(event -> applyDamSeepage());
  }

  private void initAddRelease() {
    addReleaseLabel = new FormLabel(Messages.getText("ElementReservoir_AddRelease_Include_L"));
    addReleaseLabel.setToolTipText(Messages.getText("ElementReservoir_AddRelease_Include_TT"));
    addReleaseCheck = new YesNoBox();
    updateAddRelease();
    addReleaseCheck.addActionListener(event -> applyAddRelease());
  }

  private void initEvaporation() {
    evaporationLabel = new FormLabel(Messages.getText("ElementReservoir_Evaporation_Include_L"));
    evaporationLabel.setToolTipText(Messages.getText("ElementReservoir_Evaporation_Include_TT"));
    evaporationCheck = new YesNoBox();
    updateEvaporation();
    evaporationCheck.addActionListener(event -> applyEvaporation());
  }

  //--- Observer updates from BasinModel

  final void updateAuxConnect() {
    DiversionLink auxFlow = element.getAuxiliaryFlow();
    // With no auxiliary flow, the none label is selected; otherwise the diversion's target name is
    // selected.
    String label = auxFlow != null ? auxFlow.getTargetName() : ComboBox.NONE_LABEL;
    auxConnectField.setSelection(label);
  }

  //--- Observer updates from ReservoirRoute

  final void updateAdaptive() {
    // Adaptive control on selects the automatic label; off selects the control specification
    // label.
    String label = reservoir.isAdaptiveControl() ?
        AdaptiveMethodBox.automaticLabel : AdaptiveMethodBox.controlSpecLabel;
    adaptiveCheck.setSelection(label);
  }

  final void updateOutletCount() {
    int outletCount = reservoir.getOutletCount();
    // The initial value is reset along with the value, so a count reloaded from the route becomes
    // the spinner's new starting point.
    outletCountSpinner.setValue(outletCount);
    outletCountSpinner.setInitialValue(outletCount);
  }

  final void updateSpillwayCount() {
    int spillwayCount = reservoir.getSpillwayCount();
    spillwayCountSpinner.setValue(spillwayCount);
    spillwayCountSpinner.setInitialValue(spillwayCount);
  }

  final void updateDamTopCount() {
    int damTopCount = reservoir.getDamTopCount();
    damTopCountSpinner.setValue(damTopCount);
    damTopCountSpinner.setInitialValue(damTopCount);
  }

  final void updatePumpCount() {
    int pumpCount = reservoir.getPumpCount();
    pumpCountSpinner.setValue(pumpCount);
    pumpCountSpinner.setInitialValue(pumpCount);
  }

  final void updateDamBreak() {
    // Yes only while the route holds a breach object; a null breach shows No. The next three
    // updates follow the same rule for their own route values.
    String label = reservoir.getBreach() != null ? YesNoBox.yesLabel : YesNoBox.noLabel;
    damBreakCheck.setSelection(label);
  }

  final void updateDamSeepage() {
    String label = reservoir.getSeepage() != null ? YesNoBox.yesLabel : YesNoBox.noLabel;
    damSeepageCheck.setSelection(label);
  }

  final void updateAddRelease() {
    String label = reservoir.getRelease() != null ? YesNoBox.yesLabel : YesNoBox.noLabel;
    addReleaseCheck.setSelection(label);
  }

  final void updateEvaporation() {
    String label = reservoir.isMonthlyEvaporation() ? YesNoBox.yesLabel : YesNoBox.noLabel;
    evaporationCheck.setSelection(label);
  }

  /**
   * Returns an array of components suitable for adding to an assigning panel.
   */
  @Override
  public Component[] getComponents() {
    // countComponents and addReleaseComponents are package-private, not private, so
    // ZonedReservoirEditor can append its zone count row and drop the added release row.
    List list = new ArrayList();
    list.addAll(List.of(controlComponents()));
    list.addAll(List.of(outletComponents()));
    list.addAll(List.of(auxConnectComponents()));
    list.addAll(List.of(spillwayComponents()));
    list.addAll(List.of(adaptiveComponents()));
    // countComponents returns a list, not an array, so a subclass can append rows to it.
    list.addAll(countComponents());
    list.addAll(List.of(damBreakComponents()));
    list.addAll(List.of(damSeepageComponents()));
    list.addAll(List.of(addReleaseComponents()));
    list.addAll(List.of(evaporationComponents()));
    return (Component[]) list.toArray(n -> new Component[n]);
  }

  private Component[] controlComponents() {
    return controlEditor.getComponents();
  }

  private Component[] outletComponents() {
    return outletEditor.getComponents();
  }

  private Component[] auxConnectComponents() {
    return new Component[]{auxConnectLabel, auxConnectField, auxConnectPanel};
  }

  private Component[] spillwayComponents() {
    // With no auxiliary connection selected, the second tailwater section contributes no
    // components.
    return hasZone() ? spillwayEditor.getComponents() : new Component[0];
  }

  private Component[] adaptiveComponents() {
    return new Component[]{adaptiveLabel, adaptiveCheck, TableLayout.spacer()};
  }

  /**
   * The raw ArrayList is returned as List<Component> and stays mutable, which the zoned subclass
   * relies on when it appends.
   */
  List<Component> countComponents() {
    List list = new ArrayList();
    list.addAll(List.of(outletCountComponents()));
    list.addAll(List.of(spillwayCountComponents()));
    list.addAll(List.of(damTopCountComponents()));
    list.addAll(List.of(pumpCountComponents()));
    return list;
  }

  private Component[] outletCountComponents() {
    return new Component[]{outletCountLabel, outletCountSpinner, TableLayout.spacer()};
  }

  private Component[] spillwayCountComponents() {
    return new Component[]{spillwayCountLabel, spillwayCountSpinner, TableLayout.spacer()};
  }

  private Component[] damTopCountComponents() {
    return new Component[]{damTopCountLabel, damTopCountSpinner, TableLayout.spacer()};
  }

  private Component[] pumpCountComponents() {
    return new Component[]{pumpCountLabel, pumpCountSpinner, TableLayout.spacer()};
  }

  private Component[] damBreakComponents() {
    return new Component[]{damBreakLabel, damBreakCheck, TableLayout.spacer()};
  }

  private Component[] damSeepageComponents() {
    return new Component[]{damSeepageLabel, damSeepageCheck, TableLayout.spacer()};
  }

  Component[] addReleaseComponents() {
    return new Component[]{addReleaseLabel, addReleaseCheck, TableLayout.spacer()};
  }

  private Component[] evaporationComponents() {
    return new Component[]{evaporationLabel, evaporationCheck, TableLayout.spacer()};
  }

  /**
   * Return whether any changes have been made since construction or last apply().
   */
  @Override
  public boolean isModified() {
    boolean controlModified = controlEditor.isModified();
    boolean outletModified = outletEditor.isModified();
    boolean auxModified = auxConnectField.isModified();
    // The && skips the second section's isModified while hasZone is false, so edits left in a
    // hidden section do not mark the editor modified.
    boolean spillwayModified = hasZone() && spillwayEditor.isModified();
    boolean adaptiveModified = adaptiveCheck.isModified();
    boolean outletCountModified = outletCountSpinner.isModified();
    boolean spillwayCountModified = spillwayCountSpinner.isModified();
    boolean damTopCountModified = damTopCountSpinner.isModified();
    boolean pumpCountModified = pumpCountSpinner.isModified();
    boolean damBreakModified = damBreakCheck.isModified();
    boolean damSeepageModified = damSeepageCheck.isModified();
    boolean addReleaseModified = addReleaseCheck.isModified();
    boolean evaporationModified = evaporationCheck.isModified();
    return controlModified || outletModified || auxModified || spillwayModified ||
        adaptiveModified || outletCountModified || spillwayCountModified ||
        damTopCountModified || pumpCountModified || damBreakModified ||
        damSeepageModified || addReleaseModified || evaporationModified;
  }

  /**
   * Copy all Panel components changes into the Reservoir.
   */
  @Override
  public void apply() {
    // Counts are absent here because their spinners have already written to the route. applyZone
    // reads hasZone from the combo box, not from the model, so it follows the current selection.
    applyControl();
    applyOutlet();
    applyAuxConnect();
    applyZone();
    applyAdaptive();
    applyDamBreak();
    applyDamSeepage();
    applyAddRelease();
    applyEvaporation();
  }

  private void applyControl() {
    controlEditor.apply();
  }

  private void applyOutlet() {
    outletEditor.apply();
  }

  private void applyAuxConnect() {
    String auxConnect = auxConnectField.getSelection();
    // Returns early when the selection equals the current auxiliary basin's name, or when both are
    // null. Example: with current basin B, selecting B changes nothing; selecting C removes the
    // flow to B and connects C; selecting none removes the flow to B and stops.
    if (Objects.equals(auxConnect, Optional.ofNullable(element.getAuxiliaryBasin())
        .map(BasinElement2::getName).orElse(null))) return;
    element.removeAuxiliaryFlow();
    // None comes as a null selection; the none label is matched ignoring case.
    if (auxConnect == null || auxConnect.equalsIgnoreCase(ComboBox.NONE_LABEL)) return;
    // The target is looked up by name in the element's model. If there is no model or no element
    // with that name, the old flow stays removed and nothing is connected.
    Optional.ofNullable(element.getModel()).map(model -> model.findElementByName(auxConnect))
        .ifPresent(target -> element.connectAuxiliary(target, true));
  }

  private void applyZone() {
    // While a connection is selected, the second section's edits are written; otherwise the
    // section is reset instead of applied.
    if (hasZone())
      spillwayEditor.apply();
    else
      spillwayEditor.reset();
  }

  private void applyAdaptive() {
    reservoir.setAdaptive(adaptiveCheck.isAutomatic());
  }

  private void applyOutletCount() {
    reservoir.resizeConduits(StructureType.ORIFICE, outletCountSpinner.getIntValue());
  }

  private void applySpillwayCount() {
    reservoir.resizeSpillways(StructureType.BROAD_CRESTED_SPILLWAY, spillwayCountSpinner.getIntValue());
  }

  private void applyDamTopCount() {
    reservoir.resizeDamTops(StructureType.LEVEL_DAM_TOP, damTopCountSpinner.getIntValue());
  }

  private void applyPumpCount() {
    reservoir.resizePumps(StructureType.HEAD_DISCHARGE_PUMP, pumpCountSpinner.getIntValue());
  }

  private void applyDamBreak() {
    String value = damBreakCheck.getSelection();
    // Case is ignored, and any selection other than the yes label, including null, counts as no.
    // If the choice already matches the route, nothing is added or removed, so setting the same
    // selection again leaves the breach alone.
    boolean equalsIgnoreCase = YesNoBox.yesLabel.equalsIgnoreCase(value);
    if (equalsIgnoreCase == reservoir.hasBreach()) return;
    if (equalsIgnoreCase)
      reservoir.setBreach(StructureType.OVERTOP_BREACH);
    else
      reservoir.removeBreach();
  }

  private void applyDamSeepage() {
    String value = damSeepageCheck.getSelection();
    boolean equalsIgnoreCase = YesNoBox.yesLabel.equalsIgnoreCase(value);
    // Same rule as for the breach: yes adds tabular seepage, anything else removes it, and an
    // unchanged choice does nothing.
    if (equalsIgnoreCase == reservoir.hasSeepage()) return;
    if (equalsIgnoreCase)
      reservoir.setSeepage(StructureType.TABULAR_DAM_SEEPAGE);
    else
      reservoir.removeSeepage();
  }

  private void applyAddRelease() {
    String value = addReleaseCheck.getSelection();
    boolean equalsIgnoreCase = YesNoBox.yesLabel.equalsIgnoreCase(value);
    // Same rule again, this time for the gage release structure.
    if (equalsIgnoreCase == reservoir.hasRelease()) return;
    if (equalsIgnoreCase)
      reservoir.setRelease(StructureType.GAGE_RELEASE);
    else
      reservoir.removeRelease();
  }

  private void applyEvaporation() {
    String value = evaporationCheck.getSelection();
    boolean equalsIgnoreCase = YesNoBox.yesLabel.equalsIgnoreCase(value);
    // No does not remove evaporation; it switches the route to zero evaporation.
    if (equalsIgnoreCase == reservoir.isMonthlyEvaporation()) return;
    if (equalsIgnoreCase)
      reservoir.setEvaporation(LossType.MONTHLY_EVAPORATION);
    else
      reservoir.setEvaporation(LossType.ZERO_EVAPORATION);
  }

  private boolean hasZone() {
    // A null selection, which is how none arrives, means no zone; any chosen element name means
    // there is a zone.
    return auxConnectField.getSelection() != null;
  }
}
