package hms.gui.basin.editor;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.sediment.GradeScaleType;
import hms.model.basin.sediment.GrainType;
import hms.model.basin.sediment.SdrPotential;
import hms.model.basin.sediment.SedimentDeliveryListener;
import hms.model.data.DataFormats;
import hms.model.data.ProjectDataRegistry;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * Grade ratios panel.
 *
 * @see SedimentRatioPanel
 */
@SuppressWarnings({"ClassWithTooManyFields", "ClassWithTooManyMethods", "ClassNamingConvention"})
public class SedimentRatioPanel
    extends SedimentClassPanel {
  /**
   * The sediment basin.
   */
  private final SdrPotential basin;

  /**
   * Basin listener.
   */
  private final SedimentDeliveryListener listener;
  /**
   * Clay label.
   */
  private FormLabel clayLabel;
  /**
   * Clay input.
   */
  private ValueField clayInput;
  /**
   * Silt label.
   */
  private FormLabel siltLabel;
  /**
   * Silt input.
   */
  private ValueField siltInput;
  /**
   * Sand label.
   */
  private FormLabel sandLabel;
  /**
   * Sand input.
   */
  private ValueField sandInput;
  /**
   * Gravel label.
   */
  private FormLabel gravelLabel;
  /**
   * Gravel input.
   */
  private ValueField gravelInput;
  /**
   * Cobble label.
   */
  private FormLabel cobbleLabel;
  /**
   * Cobble input.
   */
  private ValueField cobbleInput;
  /**
   * Boulder label.
   */
  private FormLabel boulderLabel;
  /**
   * Boulder input.
   */
  private ValueField boulderInput;

  /**
   * Constructs and initializes the panel.
   *
   * @param basin the basin
   */
  public SedimentRatioPanel(SdrPotential basin) {
    // The basin must be assigned first: the listener is built with it and the update methods
    // called from initComponents read from it.
    this.basin = basin;
    // The listener is created before any field exists, so a ratio event arriving during
    // construction would find the inputs still null.
    listener = createListener();
    // Every input is created and filled from the basin here, so all six exist even when only four
    // are shown.
    initComponents();
  }

  /**
   * Creates the basin listener.
   *
   * @return the listener
   */
  private SedimentDeliveryListener createListener() {
    return new SedimentRatioListener(this, basin);
  }

  /**
   * Dispose of the basin listener.
   */
  @Override
  public void refresh() {
    // Detaches the listener so later ratio changes on the basin no longer reach this panel; the
    // inputs keep their last text.
    listener.unregister();
  }

  /**
   * Initializes the components.
   */
  private void initComponents() {
    initClay();
    initSilt();
    initSand();
    initGravel();
    initCobble();
    initBoulder();
  }

  /**
   * Initializes the clay components.
   */
  private void initClay() {
    clayLabel = new FormLabel(Messages.getText("BasinSed_Ratio_Clay_L"), true);
    clayLabel.setToolTipText(Messages.getText("BasinSed_Ratio_Clay_TT"));
    // All six inputs share the same width, taken from the minimal block format.
    clayInput = new ValueField(DataFormats.minimalBlock.getSize());
    updateClay();
  }

  /**
   * Initializes the silt components.
   */
  private void initSilt() {
    siltLabel = new FormLabel(Messages.getText("BasinSed_Ratio_Silt_L"), true);
    siltLabel.setToolTipText(Messages.getText("BasinSed_Ratio_Silt_TT"));
    siltInput = new ValueField(DataFormats.minimalBlock.getSize());
    updateSilt();
  }

  /**
   * Initializes the sand components.
   */
  private void initSand() {
    sandLabel = new FormLabel(Messages.getText("BasinSed_Ratio_Sand_L"), true);
    sandLabel.setToolTipText(Messages.getText("BasinSed_Ratio_Sand_TT"));
    sandInput = new ValueField(DataFormats.minimalBlock.getSize());
    updateSand();
  }

  /**
   * Initializes the gravel components.
   */
  private void initGravel() {
    gravelLabel = new FormLabel(Messages.getText("BasinSed_Ratio_Gravel_L"), true);
    gravelLabel.setToolTipText(Messages.getText("BasinSed_Ratio_Gravel_TT"));
    gravelInput = new ValueField(DataFormats.minimalBlock.getSize());
    updateGravel();
  }

  /**
   * Initializes the cobble components.
   */
  private void initCobble() {
    cobbleLabel = new FormLabel(Messages.getText("BasinSed_Ratio_Cobble_L"), true);
    cobbleLabel.setToolTipText(Messages.getText("BasinSed_Ratio_Cobble_TT"));
    cobbleInput = new ValueField(DataFormats.minimalBlock.getSize());
    updateCobble();
  }

  /**
   * Initializes the boulder components.
   */
  private void initBoulder() {
    boulderLabel = new FormLabel(Messages.getText("BasinSed_Ratio_Boulder_L"), true);
    boulderLabel.setToolTipText(Messages.getText("BasinSed_Ratio_Boulder_TT"));
    boulderInput = new ValueField(DataFormats.minimalBlock.getSize());
    updateBoulder();
  }

  /**
   * Updates the clay display.
   */
  final void updateClay() {
    // Overwrites whatever the user typed with the basin's current clay ratio; the same holds for
    // the other five update methods.
    ParameterValue ratio = basin.getGradeRatio(GrainType.CLAY);
    clayInput.resetText(ratio.toString());
  }

  /**
   * Updates the silt display.
   */
  final void updateSilt() {
    ParameterValue ratio = basin.getGradeRatio(GrainType.SILT);
    siltInput.resetText(ratio.toString());
  }

  /**
   * Updates the sand display.
   */
  final void updateSand() {
    ParameterValue ratio = basin.getGradeRatio(GrainType.SAND);
    sandInput.resetText(ratio.toString());
  }

  /**
   * Updates the gravel display.
   */
  final void updateGravel() {
    ParameterValue ratio = basin.getGradeRatio(GrainType.GRAVEL);
    gravelInput.resetText(ratio.toString());
  }

  /**
   * Updates the cobble display.
   */
  final void updateCobble() {
    ParameterValue ratio = basin.getGradeRatio(GrainType.COBBLE);
    cobbleInput.resetText(ratio.toString());
  }

  /**
   * Updates the boulder display.
   */
  final void updateBoulder() {
    ParameterValue ratio = basin.getGradeRatio(GrainType.BOULDER);
    boulderInput.resetText(ratio.toString());
  }

  /**
   * Checks the grain size method.
   *
   * @return true if AGU 20 sources
   */
  private boolean isAgu20() {
    // Read from the project settings on every call, so the row set follows the grade scale in
    // force when the components are collected.
    return ProjectDataRegistry.getCurrentBasin().getBasin().getSedimentConfig().getGradeScale().getType()
        .equals(GradeScaleType.AGU_20);
  }

  /**
   * @return the components
   */
  @Override
  public Component[] getComponents() {
    // Each row is label, input and spacer, three cells per row.
    List<Component> list = new ArrayList<>();

    // AGU 20 shows six rows (18 components), clay through boulder.
    if (isAgu20()) {
      list.addAll(List.of(clayRow()));
      list.addAll(List.of(siltRow()));
      list.addAll(List.of(sandRow()));
      list.addAll(List.of(gravelRow()));
      list.addAll(List.of(cobbleRow()));
      list.addAll(List.of(boulderRow()));
    } else {
      // Any other grade scale shows only clay through gravel (12 components); cobble and boulder
      // stay built but are not laid out.
      list.addAll(List.of(clayRow()));
      list.addAll(List.of(siltRow()));
      list.addAll(List.of(sandRow()));
      list.addAll(List.of(gravelRow()));
    }

    return list.toArray(Component[]::new);
  }

  /**
   * Gets the clay row.
   *
   * @return the components
   */
  private Component[] clayRow() {
    return new Component[] {clayLabel, clayInput, TableLayout.spacer()};
  }

  /**
   * Gets the silt row.
   *
   * @return the components
   */
  private Component[] siltRow() {
    return new Component[] {siltLabel, siltInput, TableLayout.spacer()};
  }

  /**
   * Gets the sand row.
   *
   * @return the components
   */
  private Component[] sandRow() {
    return new Component[] {sandLabel, sandInput, TableLayout.spacer()};
  }

  /**
   * Gets the gravel row.
   *
   * @return the components
   */
  private Component[] gravelRow() {
    return new Component[] {gravelLabel, gravelInput, TableLayout.spacer()};
  }

  /**
   * Gets the cobble row.
   *
   * @return the components
   */
  private Component[] cobbleRow() {
    return new Component[] {cobbleLabel, cobbleInput, TableLayout.spacer()};
  }

  /**
   * Gets the boulder row.
   *
   * @return the components
   */
  private Component[] boulderRow() {
    return new Component[] {boulderLabel, boulderInput, TableLayout.spacer()};
  }

  /**
   * Checks for modified data.
   *
   * @return true if modified
   */
  @Override
  public boolean isModified() {
    // All six fields are checked, so edits in the hidden cobble and boulder fields still count as
    // a change.
    boolean modified1 = clayInput.isModified();
    boolean modified2 = siltInput.isModified();
    boolean modified3 = sandInput.isModified();
    boolean modified4 = gravelInput.isModified();
    boolean modified5 = cobbleInput.isModified();
    boolean modified6 = boulderInput.isModified();
    return modified1 || modified2 || modified3 || modified4 || modified5 || modified6;
  }

  /**
   * Applies the entered values.
   */
  @Override
  public void apply() {
    // Every text is read before the first set call, so a ratio event fired by one set cannot
    // change a text that has not been read yet.
    String clay = clayInput.getText();
    String silt = siltInput.getText();
    String sand = sandInput.getText();
    String gravel = gravelInput.getText();
    String cobble = cobbleInput.getText();
    String boulder = boulderInput.getText();
    // All six ratios are written, including cobble and boulder when the grade scale hides them.
    setClay(clay);
    setSilt(silt);
    setSand(sand);
    setGravel(gravel);
    setCobble(cobble);
    setBoulder(boulder);
  }

  /**
   * Sets the clay ratio.
   *
   * @param clay the value
   */
  private void setClay(String clay) {
    basin.setGradeRatio(GrainType.CLAY, clay);
  }

  /**
   * Sets the silt ratio.
   *
   * @param silt the value
   */
  private void setSilt(String silt) {
    basin.setGradeRatio(GrainType.SILT, silt);
  }

  /**
   * Sets the sand ratio.
   *
   * @param sand the value
   */
  private void setSand(String sand) {
    basin.setGradeRatio(GrainType.SAND, sand);
  }

  /**
   * Sets the gravel ratio.
   *
   * @param gravel the value
   */
  private void setGravel(String gravel) {
    basin.setGradeRatio(GrainType.GRAVEL, gravel);
  }

  /**
   * Sets the cobble ratio.
   *
   * @param cobble the value
   */
  private void setCobble(String cobble) {
    basin.setGradeRatio(GrainType.COBBLE, cobble);
  }

  /**
   * Sets the boulder ratio.
   *
   * @param boulder the value
   */
  private void setBoulder(String boulder) {
    basin.setGradeRatio(GrainType.BOULDER, boulder);
  }
}
