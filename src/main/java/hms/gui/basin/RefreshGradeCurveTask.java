/*
 * Rebuilds the DepositionPanel grade-curve combo from the project's diameter-percent paired-data
 * tables, skipped once the panel is disposed. It sorts the pattern names and puts the none entry
 * first. It then tries to keep the previous selection and the saved original value. Finally it
 * enables the combo and its button only if at least one real curve exists.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.data.PairedDataType;
import hms.model.data.DataUtil;
import hms.model.data.DataObserver;
import hms.model.data.ProjectDataRegistry;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/**
 * Task to update comboBox of grade curves
 */
class RefreshGradeCurveTask implements Runnable
{
  final DepositionPanel owner;

  RefreshGradeCurveTask(DepositionPanel depositionPanel)
  {
    this.owner = depositionPanel;
  }

  @Override
  public void run()
  {
    if (owner.disposed) {
      return;
    }
    // The current selection and the original value are read before the model is replaced, so they
    // can be restored afterwards.
    String label = (String)owner.initGradeCurveCombo.getSelectedItem();
    String savedLabel =
        owner.initGradeCurveCombo.getOriginalValue();
    List elements =
        ProjectDataRegistry.getPairedDataContainer().listElements(
            PairedDataType.DIAMETER_PERCENT_TABLE);
    Vector<String> labels = new Vector<>(elements.size());
    for (int i=0; i<elements.size(); i++) {
      DataObserver table =
          (DataObserver)elements.get(i);
      labels.add(table.getPatternName());
    }
    // Names are sorted with the project collator before the none entry is inserted at index 0, so
    // none always stays first.
    Collections.sort(labels, DataUtil.getCollator());
    labels.add(0, Messages.getText("HFD_InitGradeCurve_None"));
    owner.initGradeCurveCombo.setModel(new DefaultComboBoxModel<>(labels));
    if (label != null && label.length() > 0) {
      owner.initGradeCurveCombo.setSelectedItem(label);
      // If selecting the old label leaves nothing selected, the none entry becomes both the
      // selection and the original value.
      if (owner.initGradeCurveCombo.getSelectedItem() == null) {
        owner.initGradeCurveCombo.setSelectedItem(
            Messages.getText("HFD_InitGradeCurve_None"));
        owner.initGradeCurveCombo.setOriginalValue(
            Messages.getText("HFD_InitGradeCurve_None"));
      }
    } else {
      owner.initGradeCurveCombo.setSelectedItem(
          Messages.getText("HFD_InitGradeCurve_None"));
      owner.initGradeCurveCombo.setOriginalValue(
          Messages.getText("HFD_InitGradeCurve_None"));
    }
    // A non-empty saved original value overrides the original value set by the branches above.
    if (savedLabel != null && savedLabel.length() > 0) {
      owner.initGradeCurveCombo.setOriginalValue(savedLabel);
    }
    // A size below 2 means only the none entry is present; with no diameter-percent tables the
    // size is 1, and both controls are disabled.
    if (owner.initGradeCurveCombo.getModel().getSize() < 2) {
      owner.initGradeCurveCombo.setEnabled(false);
      owner.initGradeCurveButton.setEnabled(false);
    } else {
      owner.initGradeCurveCombo.setEnabled(true);
      owner.initGradeCurveButton.setEnabled(true);
    }
  }
}
