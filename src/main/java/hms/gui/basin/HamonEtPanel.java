/*
 * Shows the met model's name and lets the user edit the Hamon evapotranspiration coefficient held
 * by the met model's evaporation method. The constructor attaches a name listener and a
 * coefficient listener, then builds the controls. Model changes reach refreshValue through the
 * coefficient listener, and refreshValue posts the new text to the Swing event thread; apply
 * writes the field text back into the method. Each queued task checks the disposed flag that
 * dispose sets, so tasks still queued after disposal do nothing. The coefficient field is enabled
 * only while the met model permits saving.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.ParameterValue;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.data.DataFormats;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetModel;
import hms.model.met.evap.HamonEtMethod;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * A panel class used to display and edit the global parameters
 * for the Hamon evapotranspiration model type.
 */
public class HamonEtPanel extends BasePanel implements Editor {
  /**
   * Creates the panel for the given met model.
   */
  public HamonEtPanel(MetModel met) {
    super();
    this.met = met;
    listener = new MetNameListener(this, this.met);
    // The cast expects the met model's evaporation method to be a HamonEtMethod; any other type
    // throws ClassCastException before the controls are built.
    metModel = (HamonEtMethod)this.met.getEvapMethod();
    updater = new HamonUpdateListener(this, this, metModel);
    ProjectDataRegistry.getGridData();
    // buildControls reads both met and metModel, so it can run only after both fields are set.
    buildControls();
  }

  @Override
  public void dispose() {
    // Each listener is detached and nulled, so a second call to dispose skips it.
    if(listener != null) {
      listener.detach();
      listener = null;
    }
    if(updater != null) {
      updater.detach();
      updater = null;
    }
    met = null;
    metModel = null;
    // Queued name, value and layout tasks test this flag and return without touching the fields
    // nulled above.
    disposed = true;
  }

  @Override
  public boolean needsSave(NodeType nodeType) {
    boolean result = false;

    // Only the MET node type can report unsaved edits. For example, needsSave(MET) is true once
    // the user has typed in the coefficient field, and every other node type gives false.
    if(nodeType.equals(NodeType.MET)) {
      if(valueField.isModified()) result = true;
    }

    return result;
  }

  public void refreshSaveState() {
    // Editing follows the met model's save permission: when saving is not permitted, the
    // coefficient field is disabled.
    if(met.savePermitted()) {
      valueField.setEnabled(true);
    } else {
      valueField.setEnabled(false);
    }
  }

  /**
   * With doNow true, the coefficient row is rebuilt on the calling thread; otherwise a
   * HamonLayoutTask does the same work on the event thread. Components past the first twelve are
   * removed, then the label, the value field and an invisible button are appended. Called from
   * buildControls, only three components exist, so nothing is removed. A NullPointerException
   * thrown during the rebuild is swallowed, leaving whatever had been added up to that point.
   */
  private void buildLayout(boolean doNow) {
    if(doNow) {
      try {
        while(getComponentCount() > 12) {
          remove(12);
        }

        add(coefficientField);
        add(valueField);
        JButton button = new JButton();
        button.setVisible(false);
        add(button);

        // The layout is invalidated, validated and repainted so that it takes in the changed
        // component list.
        invalidate();
        validate();
        repaint();
      }
      catch(NullPointerException npex) {
      }
    } else {
      SwingUtilities.invokeLater(new HamonLayoutTask(this));
    }
  }

  public void buildControls() {
    Font font = getFont();
    // A bold form of the panel's current font, used for both the caption and the name label.
    Font boldFont = new Font(font.getName(), Font.BOLD, font.getSize());
    JLabel label = new JLabel(Messages.getText("Met_Name_L"));
    label.setHorizontalTextPosition(SwingConstants.RIGHT);
    label.setToolTipText(Messages.getText("Met_Name_TT"));
    label.setFont(boldFont);
    nameLabel = new JLabel(met.name());
    nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
    nameLabel.setFont(boldFont);
    JButton button;

    // Each row ends with an invisible button, so every row has three components to match the three
    // column settings below.
    button = new JButton();
    button.setVisible(false);
    coefficientField = new FormLabel(Messages.getText("GridHamonET_Coefficient_L"), true);
    coefficientField.setToolTipText(Messages.getText("GridHamonET_Coefficient_TT"));
    ParameterValue parameterValue;
    // A coefficient that has a value is converted to the met model's unit system before it is
    // shown; otherwise the field starts empty.
    if(metModel.getParams().hasValue()) {
      parameterValue = new ParameterValue(metModel.getParams().convertTo(met.getUnitSystem()));
      valueField = new ValueField(parameterValue.toString(),
                                               DataFormats.fullBlock.getSize());
    } else valueField = new ValueField("", DataFormats.fullBlock.getSize());

    TableLayout tableLayout = new TableLayout(3, 3);
    tableLayout.setColumnScale(0, 0.75);
    tableLayout.setColumnScale(1, 0.50);
    tableLayout.setColumnScale(2, 1.00);
    tableLayout.setColumnAlignment(0, TableLayout.RIGHT);
    tableLayout.setColumnAlignment(1, TableLayout.LEFT);
    tableLayout.setColumnAlignment(2, TableLayout.FILL);
    tableLayout.setRowSizing(0, TableLayout.PREFERRED);
    tableLayout.setRowSizing(1, TableLayout.PREFERRED);
    tableLayout.setRowSizing(2, TableLayout.PREFERRED);
    tableLayout.setMargins(12, 4, 4, 4);
    tableLayout.setHorizontalGap(2);
    tableLayout.setVerticalGap(4);
    tableLayout.setRowPadding(0, 0, TableLayout.DEFAULT);
    tableLayout.setRowPadding(1, 0, TableLayout.DEFAULT);
    tableLayout.setRowPadding(2, 0, TableLayout.DEFAULT);
    tableLayout.setColumnPadding(0, 0, TableLayout.DEFAULT);
    tableLayout.setColumnWeight(0, 0.0);
    tableLayout.setColumnWeight(1, 1.0);
    tableLayout.setColumnWeight(2, 0.0);
    setLayout(tableLayout);

    // Components are added in display order: first the name row, then the coefficient row through
    // buildLayout.
    add(label);
    add(nameLabel);
    add(button);
    buildLayout(true);

    // This runs last because valueField must exist before its enabled state can be set.
    refreshSaveState();
  }

  @Override
  public void reload() {
    // Re-reads the coefficient from the model and replaces the field text, so edits that were not
    // applied are overwritten.
    refreshValue();
  }

  @Override
  public boolean apply() {
    boolean success = true;

    // The current listener is detached before the write, and detach clears its panel reference.
    // Any notification it still receives therefore ends in a caught NullPointerException instead
    // of refreshing the field. A new listener is created after the text is stored.
    if(updater != null) {
      updater.detach();
      updater = null;
    }
    metModel.setCoefficientText(valueField.getText());
    updater = new HamonUpdateListener(this, this, metModel);
    // This method always returns true.
    return success;
  }

  @Override
  public void setText(String text) {
    // The label update is posted to the event thread, so this can be called from any thread.
    SwingUtilities.invokeLater(new HamonNameUpdater(this, text));
  }

  /**
   * The text is built on the calling thread with the same unit conversion buildControls uses; only
   * the field update is posted to the event thread.
   */
  public void refreshValue() {
    String text;
    if(metModel.getParams().hasValue()) {
      text = new ParameterValue(metModel.getParams().convertTo(met.getUnitSystem())).toString();
    } else text = "";

    SwingUtilities.invokeLater(new HamonValueUpdater(this, text));
  }

  // The Met model.
  protected MetModel met;
  // The Hamon evapotranspiration method model.
  protected HamonEtMethod metModel;

  protected JLabel nameLabel;
  protected FormLabel coefficientField;
  protected hms.gui.dsspath.ValueField valueField;

  // event listener
  private MetNameListener listener;
  private HamonUpdateListener updater;
}
