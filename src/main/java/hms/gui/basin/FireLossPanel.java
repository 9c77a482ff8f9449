/*
 * Edits the post-fire debris-flow erosion parameters of one subbasin as a two-column form of
 * labelled fields filled from the LosAngelesDebrisFlow model. apply() writes the fields back to
 * the model. Listeners created in the constructor keep the fields in step with model step events,
 * gradation-curve renames and changes to the store's diameter-percent tables. The fire-factor
 * combo decides which rows show: a user-specified type shows a fire-factor field, Pak & Lee shows
 * burn date and burn percent. Model-to-UI methods read the model on the calling thread and post
 * the field update to the Swing event thread, which skips the update once dispose() has set
 * disposed.
 */
package hms.gui.basin;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.NodeType;
import hms.gui.ChooserDialog;
import hms.gui.PairedDataDialog2;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.gui.explorer.ExplorerPanel;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.sediment.DispersionMethod;
import hms.model.basin.sediment.LosAngelesDebrisFlow;
import hms.model.data.DataFormats;
import hms.model.data.DataObserver;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;
import hms.model.data.PairedData;
import hms.model.data.PairedDataType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class FireLossPanel extends BasinPanel3
{
  static final Logger LOGGER = Logger.getLogger(FireLossPanel.class.getName());

  /**
   * Taken from the subbasin's erosion object and cast in the constructor, so a subbasin whose
   * erosion is another type fails there with ClassCastException; dispose() sets it to null.
   */
  private transient LosAngelesDebrisFlow basin9;

  private JLabel elementNameLabel;
  private JLabel valueLabel;
  private FormLabel transpositionLabel;
  private ValueField transpositionInput;
  private FormLabel reliefRatioLabel;
  private ValueField reliefRatioInput;
  private FormLabel fireFactorTypeLabel;
  private ComboBox<String> fireFactorCombo;
  private FormLabel fireFactorLabel;
  private ValueField fireFactorInput;
  private FormLabel burnDateLabel;
  private ValueField burnDateInput;
  private FormLabel burnPercentLabel;
  private ValueField burnPercentInput;
  private FormLabel flowThresholdLabel;
  private ValueField flowThresholdInput;
  private FormLabel concExponentLabel;
  private ValueField concExponentInput;
  private FormLabel gradeCurveLabel;
  private ComboBox<String> gradeCurveCombo;
  private JButton gradeCurveButton;

  /**
   * These listener fields are transient and set to null once released, so dispose() and apply()
   * can test them for null before releasing them.
   */
  private transient BasinPanelListener modelListener;
  private transient FireLossListener lossListener;
  private transient PercentTableListener tableListener;
  private transient GradeCurveListener gradeListener;

  public FireLossPanel(final Subbasin subbasin, final BasinModel2 model)
  {
    super(subbasin, model);

    // initial private data members
    basin9 = (LosAngelesDebrisFlow) basin.getErosion();
    // basin9 has to be assigned before these lines because the listeners and buildUi() all read
    // it; each listener holds this panel and forwards model or store events to its refresh
    // methods.
    modelListener = new BasinPanelListener(this, this, basin);
    lossListener = new FireLossListener(this, basin9);
    gradeListener = new GradeCurveListener(this, basin9.getGradationCurve());
    tableListener = new PercentTableListener(this, DataStore.getPairedDataContainer());

    buildUi();
  }

  @Override
  public boolean needsSave(final NodeType nodeType)
  {
    // Only a BASIN node asks about this panel. It then needs saving when any of the nine inputs
    // reports a modification, including the burn fields that the current fire-factor choice hides.
    return nodeType.equals(NodeType.BASIN) && (
        concExponentInput.isModified() ||
            burnDateInput.isModified() ||
            burnPercentInput.isModified() ||
            transpositionInput.isModified() ||
            reliefRatioInput.isModified() ||
            fireFactorInput.isModified() ||
            fireFactorCombo.isModified() ||
            flowThresholdInput.isModified() ||
            gradeCurveCombo.isModified());
  }

  // prepare to be removed from view (this is where cleanup is done)
  @Override
  public void dispose()
  {
    // clean up superclass
    super.dispose();

    // clean up local stuff
    if (modelListener != null)
    {
      modelListener.detach();
      modelListener = null;
    }
    if (lossListener != null)
    {
      lossListener.detach();
      lossListener = null;
    }
    if (tableListener != null)
    {
      // PercentTableListener is released through refresh() rather than detach(); its override also
      // drops its reference to this panel.
      tableListener.refresh();
      tableListener = null;
    }
    if (gradeListener != null)
    {
      gradeListener.detach();
      gradeListener = null;
    }
    // Tasks already queued with invokeLater may still run after this; each checks disposed first
    // and returns, because basin9 and the listeners are gone.
    basin9 = null;
    disposed = true;
  }

  // create the UI
  @Override
  public void buildUi()
  {
    // start with the superclass
    super.buildUi();

    // local initialization
    final Font labelNormal = getFont();
    // A bold version of the panel font, with the same family and size, used for the element name
    // row.
    final Font labelBold = new Font(labelNormal.getName(), Font.BOLD, labelNormal.getSize());

    // element name
    elementNameLabel = new JLabel(Messages.getText("Element_Name_L"));
    elementNameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    elementNameLabel.setToolTipText(Messages.getText("Element_Name_TT"));
    elementNameLabel.setFont(labelBold);
    valueLabel = new JLabel(basin.getName());
    valueLabel.setHorizontalAlignment(SwingConstants.LEADING);
    valueLabel.setFont(labelBold);

    // transposition factor
    transpositionLabel = new FormLabel(Messages.getText("ELA_Transposition_L"), true);
    transpositionLabel.setToolTipText(Messages.getText("ELA_Transposition_TT"));
    // Each numeric field starts empty when the model value is undefined and otherwise shows the
    // value's toString text; the refresh methods use the same rule.
    if (basin9.getTranspositionFactor().isDefined())
    {
      transpositionInput = new ValueField(
          basin9.getTranspositionFactor().toString(),
          DataFormats.minimalBlock.getSize());
    }
    else
    {
      transpositionInput = new ValueField("", DataFormats.minimalBlock.getSize());
    }

    // relief ratio
    final String reliefLabel = Messages.getText("ELA_ReliefRatio_L").concat(" (" +
        basin9.getReliefRatio().getUnits() + ")");
    // The label text is the message followed by the model value's units in parentheses.
    reliefRatioLabel = new FormLabel(reliefLabel, true);
    reliefRatioLabel.setToolTipText(Messages.getText("ELA_ReliefRatio_TT"));
    if (basin9.getReliefRatio().isDefined())
    {
      reliefRatioInput = new ValueField(
          basin9.getReliefRatio().toString(),
          DataFormats.minimalBlock.getSize());
    }
    else
    {
      reliefRatioInput = new ValueField("", DataFormats.minimalBlock.getSize());
    }

    // fire factor type selection combo
    fireFactorTypeLabel = new FormLabel(Messages.getText("ELA_FireFactorType_L"), true);
    fireFactorTypeLabel.setToolTipText(Messages.getText("ELA_FireFactorType_TT"));
    final List<String> fireFactorTypes = new ArrayList<>();
    fireFactorTypes.add(Messages.getText("ELA_FireFactor_US_value"));
    fireFactorTypes.add(Messages.getText("ELA_FireFactor_Pak&Lee"));
    fireFactorCombo = new ComboBox<>(DataFormats.mediumBlock.getSize());
    fireFactorCombo.setModel(new DefaultComboBoxModel<>(new Vector<>(fireFactorTypes)));
    // The selection is set before the action listener on the next line exists, so this first
    // choice does not call updateLayout while the layout and later fields are still unbuilt.
    updateFireFactorSelection(true);
    // Every later action on the combo rebuilds the visible rows, swapping the fire-factor row for
    // the burn date and burn percent rows, or back.
    fireFactorCombo.addActionListener(event -> updateLayout(true));

    // US value for fire factor
    fireFactorLabel = new FormLabel(Messages.getText("ELA_FireFactor_L"), true);
    fireFactorLabel.setToolTipText(Messages.getText("ELA_FireFactor_US_TT"));
    // The field is filled only for a user-specified type and starts empty under Pak & Lee,
    // although refreshFireFactor later shows any defined fire factor whatever the type.
    if (basin9.getFireFactorType() == DispersionMethod.USER_SPECIFIED)
    {
      fireFactorInput = new ValueField(
          basin9.getFireFactor().toString(),
          DataFormats.minimalBlock.getSize());
    }
    else
    {
      fireFactorInput = new ValueField("", DataFormats.minimalBlock.getSize());
    }

    // burn date and burn percent text fields
    final String burnDateLabelText = Messages.getText("ELA_BurnDate_L");
    final String burnPercentLabelText = Messages.getText("ELA_BurnPercent_L");

    // burn date
    burnDateLabel = new FormLabel(burnDateLabelText, true);
    burnDateLabel.setToolTipText(Messages.getText("ELA_BurnDate_TT"));
    if (basin9.getBurnDate().isDefined())
    {
      // Burn date is shown through DataUtil.formatDate rather than toString, and apply() hands the
      // same text back to setBurnDate.
      burnDateInput = new ValueField(DataUtil.formatDate(basin9.getBurnDate()), DataFormats.minimalBlock
          .getSize());
    }
    else
    {
      burnDateInput = new ValueField("", DataFormats.minimalBlock.getSize());
    }

    // burn percentage
    burnPercentLabel = new FormLabel(burnPercentLabelText, true);
    burnPercentLabel.setToolTipText(Messages.getText("ELA_BurnPercent_TT"));
    if (basin9.getPercentBurn().isDefined())
    {
      burnPercentInput = new ValueField(
          basin9.getPercentBurn().toString(),
          DataFormats.minimalBlock.getSize());
    }
    else
    {
      burnPercentInput = new ValueField("", DataFormats.minimalBlock.getSize());
    }

    // flow threshold
    final String thresholdLabel = Messages.getText("ELA_FlowThreshold_L").concat(" (" +
        basin9.getFlowRateThreshold().getUnits() + ")");
    flowThresholdLabel = new FormLabel(thresholdLabel, true);
    flowThresholdLabel.setToolTipText(Messages.getText("ELA_FlowThreshold_TT"));
    if (basin9.getFlowRateThreshold().isDefined())
    {
      flowThresholdInput = new ValueField(
          basin9.getFlowRateThreshold().toString(),
          DataFormats.minimalBlock.getSize());
    }
    else
    {
      flowThresholdInput = new ValueField("", DataFormats.minimalBlock.getSize());
    }

    // concentration exponent
    concExponentLabel = new FormLabel(Messages.getText("ELA_ConcExponent_L"), true);
    concExponentLabel.setToolTipText(Messages.getText("ELA_ConcExponent_TT"));
    if (basin9.getConcentrationExponent().isDefined())
    {
      concExponentInput = new ValueField(
          basin9.getConcentrationExponent().toString(),
          DataFormats.minimalBlock.getSize());
    }
    else
    {
      concExponentInput = new ValueField("", DataFormats.minimalBlock.getSize());
    }

    // gradation curve
    gradeCurveLabel = new FormLabel(Messages.getText("ELA_GradeCurve_L"), false);
    gradeCurveLabel.setToolTipText(Messages.getText("ELA_GradeCurve_TT"));
    gradeCurveCombo = new ComboBox<>(DataFormats.mediumBlock.getSize());
    gradeCurveButton = new JButton(IconStore.getIcon("DIALOG_PairedDataChooser"));
    final int gradeCurveComboMaxHeight = (int) gradeCurveCombo.getMaximumSize().getHeight();
    final int gradeCurveComboMinHeight = (int) gradeCurveCombo.getMinimumSize().getHeight();
    final int gradeCurveComboPrefHeight = (int) gradeCurveCombo.getPreferredSize().getHeight();
    // The chooser button is made square, each side equal to the combo's height at the maximum,
    // minimum and preferred sizes.
    gradeCurveButton.setMaximumSize(new Dimension(gradeCurveComboMaxHeight,
        gradeCurveComboMaxHeight));
    gradeCurveButton.setMinimumSize(new Dimension(gradeCurveComboMinHeight,
        gradeCurveComboMinHeight));
    gradeCurveButton.setPreferredSize(new Dimension(gradeCurveComboPrefHeight,
        gradeCurveComboPrefHeight));
    final int gradeCurveComboHeight = (int) gradeCurveCombo.getSize().getHeight();
    gradeCurveButton.setSize(gradeCurveComboHeight, gradeCurveComboHeight);
    gradeCurveButton.setToolTipText(Messages.getText("ELA_GradeCurve_Button_TT"));
    // Options must be loaded before selectGradeCurve, which matches the model's curve name against
    // the list. loadGradeCurveOptions also calls setInputsEnabled(true), so every input field must
    // already exist at this point.
    loadGradeCurveOptions();
    selectGradeCurve(true);
    gradeCurveButton.addActionListener(e -> {
      // Maps each listed curve's pattern name to its label, ordered by the same collator as the
      // combo list, for the chooser dialog.
      final TreeMap<String, String> originalValues = new TreeMap<>(DataUtil.getCollator());
      // Starts at index one because index zero always holds the "none" entry that the option
      // loaders put there; names with no matching store element are left out of the map.
      for (int i = 1; i < gradeCurveCombo.getModel().getSize(); i++)
      {
        final DataObserver p = DataStore.getTypedElement(
            gradeCurveCombo.getModel().getElementAt(i), PairedDataType.DIAMETER_PERCENT_TABLE);
        if (p != null)
        {
          originalValues.put(p.getPatternName(), p.getLabel());
        }
      }
      PairedDataDialog2 pdd = null;
      // The dialog owner depends on where the panel sits. If the ancestor four parents up is an
      // ExplorerPanel, the main application frame is used. If it is any other JPanel, its ancestor
      // three further parents up is cast to Frame. Any other ancestor opens no dialog.
      final Component dssPathPanel = getParent().getParent().getParent()
          .getParent();
      if (dssPathPanel instanceof ExplorerPanel)
      {
        pdd = new PairedDataDialog2(
            Hms.hmsFrame(),
            ChooserDialog.PD_TYPE,
            gradeCurveCombo,
            originalValues,
            PairedDataType.DIAMETER_PERCENT_TABLE);
      }
      else if (dssPathPanel instanceof JPanel)
      {
        pdd = new PairedDataDialog2(
            (Frame) dssPathPanel.getParent().getParent().getParent(),
            ChooserDialog.PD_TYPE,
            gradeCurveCombo,
            originalValues,
            PairedDataType.DIAMETER_PERCENT_TABLE);
      }
      if (pdd != null)
      {
        pdd.show();
      }
    });

    // create the layout manager
    final TableLayout layout = new TableLayout(10, 2);

    // configure the row weights
    layout.setRowWeight(0, 0.75);
    layout.setRowWeight(1, 0.5);

    // align all label columns to center
    layout.setColumnAlign(0, TableLayout.CENTER);

    // align all data columns to the left
    layout.setColumnAlign(1, TableLayout.LEFT);

    // fill mode for all rows
    layout.setRowFill(0, TableLayout.FILL);
    layout.setRowFill(1, TableLayout.FILL);
    layout.setRowFill(2, TableLayout.FILL);
    layout.setRowFill(3, TableLayout.FILL);
    layout.setRowFill(4, TableLayout.FILL);
    layout.setRowFill(5, TableLayout.FILL);
    layout.setRowFill(6, TableLayout.FILL);
    layout.setRowFill(7, TableLayout.FILL);
    layout.setRowFill(8, TableLayout.FILL);
    layout.setRowFill(9, TableLayout.FILL);

    // padding
    layout.setPadding(12, 4, 4, 4);

    // set column gap and row gap
    layout.setHGap(2);
    layout.setVGap(4);

    // align the label cells to center
    layout.setCellAlign(0, 0, TableLayout.CELL_CENTER);
    layout.setCellAlign(1, 0, TableLayout.CELL_CENTER);
    layout.setCellAlign(2, 0, TableLayout.CELL_CENTER);
    layout.setCellAlign(3, 0, TableLayout.CELL_CENTER);
    layout.setCellAlign(4, 0, TableLayout.CELL_CENTER);
    layout.setCellAlign(5, 0, TableLayout.CELL_CENTER);
    layout.setCellAlign(6, 0, TableLayout.CELL_CENTER);
    layout.setCellAlign(7, 0, TableLayout.CELL_CENTER);
    layout.setCellAlign(8, 0, TableLayout.CELL_CENTER);
    layout.setCellAlign(9, 0, TableLayout.CELL_CENTER);

    // cell fill of the first cell
    layout.setCellFill(0, 0, TableLayout.CELL_CENTER);

    // protect the labels in the first column
    layout.setColumnWeight(0, 0.0);
    layout.setColumnWeight(1, 1.0);

    // apply to this panel
    super.setLayout(layout);

    // configure this layout
    updateLayout(true);
    setInputsEnabled(true);
  }

  public void updateLayout(final boolean addComponents)
  {
    if (addComponents)
    {
      // remove loss inputs before adding what we want
      while (getComponentCount() > 9)
      {
        remove(9);
      }

      // add loss inputs based on selection
      final String fireFactorSelection = String.valueOf(fireFactorCombo.getSelectedItem());
      // The selection text is compared against the same message strings put into the combo; a
      // selection matching neither adds no rows.
      if (fireFactorSelection.equals(Messages.getText("ELA_FireFactor_US_value")))
      {
        add(nameLabel);
        add(nameValueLabel);
        add(elementNameLabel);
        add(valueLabel);

        add(transpositionLabel);
        add(transpositionInput);
        add(reliefRatioLabel);
        add(reliefRatioInput);
        add(fireFactorTypeLabel);
        add(fireFactorCombo);
        add(fireFactorLabel);
        add(fireFactorInput);
        add(flowThresholdLabel);
        add(flowThresholdInput);
        add(concExponentLabel);
        add(concExponentInput);
        add(gradeCurveLabel);
        add(gradeCurveCombo);
      }
      else if (fireFactorSelection.compareTo(Messages.getText("ELA_FireFactor_Pak&Lee")) == 0)
      {
        add(nameLabel);
        add(nameValueLabel);
        add(elementNameLabel);
        add(valueLabel);

        add(transpositionLabel);
        add(transpositionInput);
        add(reliefRatioLabel);
        add(reliefRatioInput);
        add(fireFactorTypeLabel);
        add(fireFactorCombo);
        add(burnDateLabel);
        add(burnDateInput);
        add(burnPercentLabel);
        add(burnPercentInput);
        add(flowThresholdLabel);
        add(flowThresholdInput);
        add(concExponentLabel);
        add(concExponentInput);
        add(gradeCurveLabel);
        add(gradeCurveCombo);
      }
    }
    // Runs even when addComponents is false, which is how reload() uses this method.
    revalidate();
    repaint();
  }

  public void setInputsEnabled(final boolean callFromConstructor)
  {
    // Permission is read on the calling thread even when the enabling itself is deferred.
    final boolean permission = element.savePermitted();

    // True applies the states at once on the current thread; false posts them to the Swing event
    // thread. Burn and fire-factor fields are enabled whether or not they are shown.
    if (callFromConstructor)
    {
      if (permission)
      {
        transpositionInput.setEnabled(true);
        reliefRatioInput.setEnabled(true);
        fireFactorCombo.setEnabled(true);
        fireFactorInput.setEnabled(true);
        burnDateInput.setEnabled(true);
        burnPercentInput.setEnabled(true);
        flowThresholdInput.setEnabled(true);
        concExponentInput.setEnabled(true);

        // The grade-curve combo and its button are enabled only with at least two entries, that
        // is, at least one real curve besides "none".
        if (gradeCurveCombo.getModel().getSize() < 2)
        {
          gradeCurveCombo.setEnabled(false);
          gradeCurveButton.setEnabled(false);
        }
        else
        {
          gradeCurveCombo.setEnabled(true);
          gradeCurveButton.setEnabled(true);
        }
      }
      else
      {
        transpositionInput.setEnabled(false);
        reliefRatioInput.setEnabled(false);
        fireFactorCombo.setEnabled(false);
        fireFactorInput.setEnabled(false);
        burnDateInput.setEnabled(false);
        burnPercentInput.setEnabled(false);
        flowThresholdInput.setEnabled(false);
        concExponentInput.setEnabled(false);
        gradeCurveCombo.setEnabled(false);
        gradeCurveButton.setEnabled(false);
      }
    }
    else
    {
      SwingUtilities.invokeLater(() -> {
        if (permission)
        {
          transpositionInput.setEnabled(true);
          reliefRatioInput.setEnabled(true);
          fireFactorCombo.setEnabled(true);
          fireFactorInput.setEnabled(true);
          burnDateInput.setEnabled(true);
          burnPercentInput.setEnabled(true);
          flowThresholdInput.setEnabled(true);
          concExponentInput.setEnabled(true);

          if (gradeCurveCombo.getModel().getSize() < 2)
          {
            gradeCurveCombo.setEnabled(false);
            gradeCurveButton.setEnabled(false);
          }
          else
          {
            gradeCurveCombo.setEnabled(true);
            gradeCurveButton.setEnabled(true);
          }
        }
        else
        {
          transpositionInput.setEnabled(false);
          reliefRatioInput.setEnabled(false);
          fireFactorCombo.setEnabled(false);
          fireFactorInput.setEnabled(false);
          burnDateInput.setEnabled(false);
          burnPercentInput.setEnabled(false);
          flowThresholdInput.setEnabled(false);
          concExponentInput.setEnabled(false);
          gradeCurveCombo.setEnabled(false);
          gradeCurveButton.setEnabled(false);
        }
      });
    }
  }

  @Override
  public void updateName(final String name)
  {
    // Posted to the event thread and skipped if the panel was disposed before it runs.
    SwingUtilities.invokeLater(() -> {
      if (disposed)
      {
        return;
      }
      valueLabel.setText(name);
    });
  }

  // *********************************************************************
  //                  -= Model to UI Update Methods =-
  // *********************************************************************

  final void refreshTransposition()
  {
    // The model is read on the calling thread when the event arrives, and only the resulting
    // string is handed to the event thread. If dispose() has already cleared basin9, the
    // NullPointerException raised here goes back to the FireLossListener caller, which logs it.
    // The other refresh methods follow the same pattern.
    final String transposition;
    if (basin9.getTranspositionFactor().isDefined())
    {
      transposition = basin9.getTranspositionFactor().toString();
    }
    else
    {
      transposition = "";
    }
    SwingUtilities.invokeLater(() -> {
      if (disposed)
      {
        return;
      }
      transpositionInput.resetText(transposition);
    });
  }

  final void refreshReliefRatio()
  {
    final String relief;
    if (basin9.getReliefRatio().isDefined())
    {
      relief = basin9.getReliefRatio().toString();
    }
    else
    {
      relief = "";
    }
    SwingUtilities.invokeLater(() -> {
      if (disposed)
      {
        return;
      }
      reliefRatioInput.resetText(relief);
    });
  }

  final void refreshFireFactor()
  {
    final String formattedFactor;
    // Filled whenever the model's fire factor is defined, whatever the fire-factor type.
    if (basin9.getFireFactor().isDefined())
    {
      formattedFactor = basin9.getFireFactor().toString();
    }
    else
    {
      formattedFactor = "";
    }
    SwingUtilities.invokeLater(() -> {
      if (disposed)
      {
        return;
      }
      fireFactorInput.resetText(formattedFactor);
    });
  }

  final void refreshBurnPercent()
  {
    final String formattedBurn;
    if (basin9.getPercentBurn().isDefined())
    {
      formattedBurn = basin9.getPercentBurn().toString();
    }
    else
    {
      formattedBurn = "";
    }
    SwingUtilities.invokeLater(() -> {
      if (disposed)
      {
        return;
      }
      burnPercentInput.resetText(formattedBurn);
    });
  }

  final void refreshFlowThreshold()
  {
    final String formattedThreshold;
    if (basin9.getFlowRateThreshold().isDefined())
    {
      formattedThreshold = basin9.getFlowRateThreshold().toString();
    }
    else
    {
      formattedThreshold = "";
    }
    SwingUtilities.invokeLater(() -> {
      if (disposed)
      {
        return;
      }
      flowThresholdInput.resetText(formattedThreshold);
    });
  }

  final void refreshConcExponent()
  {
    final String formattedExponent;
    if (basin9.getConcentrationExponent().isDefined())
    {
      formattedExponent = basin9.getConcentrationExponent().toString();
    }
    else
    {
      formattedExponent = "";
    }
    SwingUtilities.invokeLater(() -> {
      if (disposed)
      {
        return;
      }
      concExponentInput.resetText(formattedExponent);
    });
  }

  // entire model update
  @Override
  public void reload()
  {
    // Each call below except the last posts its UI work to the event thread, and those tasks run
    // in the order of these calls.
    refreshTransposition();
    refreshReliefRatio();
    updateFireFactorSelection(false);
    refreshFireFactor();
    refreshBurnPercent();
    refreshFlowThreshold();
    refreshConcExponent();
    selectGradeCurve(false);
    // With false this only revalidates and repaints; any row change is left to the combo's action
    // listener.
    updateLayout(false);
  }

  protected void reloadGradeCurveOptions()
  {
    SwingUtilities.invokeLater(() -> {
      if (disposed)
      {
        return;
      }

      // Selection and original value are captured before the model is replaced, so they can be
      // restored on the new list.
      final String previousSelection = (String) gradeCurveCombo.getSelectedItem();
      final String previousOriginalValue = gradeCurveCombo.getOriginalValue();

      final List<PairedData> gradeCurveData =
          DataStore.getPairedDataContainer().getPairedDataOfType(PairedDataType.DIAMETER_PERCENT_TABLE);

      final List<String> gradeCurveOptions = new ArrayList<>(gradeCurveData.size());
      for (final PairedData pairedData : gradeCurveData)
      {
        gradeCurveOptions.add(pairedData.getPatternName());
      }

      // Curve names are sorted with the shared collator and "none" is then inserted at the front,
      // so index zero is always "none", which the chooser button relies on.
      gradeCurveOptions.sort(DataUtil.getCollator());

      final String defaultGradeCurve = Messages.getText("ELA_GradeCurve_None");
      gradeCurveOptions.add(0, defaultGradeCurve);
      gradeCurveCombo.setModel(new DefaultComboBoxModel<>(new Vector<>(gradeCurveOptions)));

      // The previous selection is re-selected by name. If that leaves nothing selected, or there
      // was no previous selection, "none" becomes both the selection and the original value.
      if (previousSelection != null && previousSelection.length() > 0)
      {
        gradeCurveCombo.setSelectedItem(previousSelection);

        if (gradeCurveCombo.getSelectedItem() == null)
        {
          gradeCurveCombo.setSelectedItem(defaultGradeCurve);
          gradeCurveCombo.setOriginalValue(defaultGradeCurve);
        }
      }
      else
      {
        gradeCurveCombo.setSelectedItem(defaultGradeCurve);
        gradeCurveCombo.setOriginalValue(defaultGradeCurve);
      }

      // The earlier original value, when there was one, is put back last and overrides the
      // fallback, so the baseline for change tracking survives a rebuild of the list.
      if (previousOriginalValue != null && previousOriginalValue.length() > 0)
      {
        gradeCurveCombo.setOriginalValue(previousOriginalValue);
      }

      // The same two-entry rule as setInputsEnabled, applied again because the list may have
      // gained or lost its only real curve.
      if (gradeCurveCombo.getModel().getSize() < 2)
      {
        gradeCurveCombo.setEnabled(false);
        gradeCurveButton.setEnabled(false);
      }
      else
      {
        gradeCurveCombo.setEnabled(true);
        gradeCurveButton.setEnabled(true);
      }
    });
  }

  /**
   * Synchronous counterpart of reloadGradeCurveOptions, used while the UI is built. It keeps no
   * previous selection; selectGradeCurve sets that afterwards. A NullPointerException from the
   * store lookup or the input fields is logged rather than thrown on.
   */
  protected void loadGradeCurveOptions()
  {
    try
    {
      final List<PairedData> gradeCurveData =
          DataStore.getPairedDataContainer().getPairedDataOfType(PairedDataType.DIAMETER_PERCENT_TABLE);

      final List<String> gradeCurveOptions = new ArrayList<>(gradeCurveData.size());
      for (final PairedData pairedData : gradeCurveData)
      {
        gradeCurveOptions.add(pairedData.getPatternName());
      }

      gradeCurveOptions.sort(DataUtil.getCollator());

      final String defaultGradeCurve = Messages.getText("ELA_GradeCurve_None");
      gradeCurveOptions.add(0, defaultGradeCurve);
      gradeCurveCombo.setModel(new DefaultComboBoxModel<>(new Vector<>(gradeCurveOptions)));

      setInputsEnabled(true);
    }
    catch (final NullPointerException e)
    {
      LOGGER.log(Level.SEVERE, e, e::getMessage);
    }
  }

  /**
   * Selects the model's gradation curve name in the combo and records it as the original value. An
   * empty or null name, or one that leaves nothing selected, falls back to "none". True runs on
   * the current thread; false posts the combo update to the event thread.
   */
  protected void selectGradeCurve(final boolean callFromConstructor)
  {
    String gradeCurve1;

    if (callFromConstructor)
    {
      gradeCurve1 = basin9.getGradationCurve().getCurveName();

      if (gradeCurve1 != null && gradeCurve1.length() > 0)
      {
        gradeCurveCombo.setSelectedItem(gradeCurve1);
        gradeCurveCombo.setOriginalValue(gradeCurve1);

        if (gradeCurveCombo.getSelectedItem() == null)
        {
          final String defaultGradeCurve = Messages.getText("ELA_GradeCurve_None");
          gradeCurveCombo.setSelectedItem(defaultGradeCurve);
          gradeCurveCombo.setOriginalValue(defaultGradeCurve);
        }
      }
      else
      {
        final String defaultGradeCurve = Messages.getText("ELA_GradeCurve_None");
        gradeCurveCombo.setSelectedItem(defaultGradeCurve);
        gradeCurveCombo.setOriginalValue(defaultGradeCurve);
      }
    }
    else
    {
      // The name is read from the model now; only the combo update waits for the event thread.
      gradeCurve1 = basin9.getGradationCurve().getCurveName();

      SwingUtilities.invokeLater(() -> {
        if (disposed)
        {
          return;
        }

        if (gradeCurve1 != null && gradeCurve1.length() > 0)
        {
          gradeCurveCombo.setSelectedItem(gradeCurve1);
          gradeCurveCombo.setOriginalValue(gradeCurve1);

          if (gradeCurveCombo.getSelectedItem() == null)
          {
            final String defaultGradeCurve = Messages.getText("ELA_GradeCurve_None");
            gradeCurveCombo.setSelectedItem(defaultGradeCurve);
            gradeCurveCombo.setOriginalValue(defaultGradeCurve);
          }
        }
        else
        {
          final String defaultGradeCurve = Messages.getText("ELA_GradeCurve_None");
          gradeCurveCombo.setSelectedItem(defaultGradeCurve);
          gradeCurveCombo.setOriginalValue(defaultGradeCurve);
        }
      });
    }
  }

  // *********************************************************************
  //                  -= UI to Model Update Methods =-
  // *********************************************************************

  // called to apply inputs that were summarily verified
  @Override
  public boolean apply()
  {
    // Both model listeners are detached before writing, so the setter calls below cannot reach
    // this panel's refresh methods through them while the fields are still being read; they are
    // recreated at the end.
    if (lossListener != null)
    {
      lossListener.detach();
      lossListener = null;
    }

    if (gradeListener != null)
    {
      gradeListener.detach();
      gradeListener = null;
    }

    // Each setter returns an int that counts as failure when nonzero. Every setter in the chosen
    // branch runs even after an earlier one returns nonzero. For example, if setReliefRatio
    // returns 1, the later setters still run and apply() returns false.
    int transErrors = 0, reliefErrors = 0, fireFactorErrors = 0, burnDateErrors = 0,
        burnPercentErrors = 0,
        flowErrors = 0, expoErrors = 0;
    boolean success = true;

    // apply based on loss type
    final String selection = String.valueOf(fireFactorCombo.getSelectedItem());

    // The user-specified branch writes the fire factor and skips burn date and percent; the Pak &
    // Lee branch does the reverse. If the selection matches neither, nothing is written and
    // success stays true.
    if (selection.equals(Messages.getText("ELA_FireFactor_US_value")))
    {
      // user-specified fire factor

      // reset the combo's foreground color
      fireFactorCombo.setForeground(new JLabel().getForeground());

      basin9.setFireFactorType(DispersionMethod.USER_SPECIFIED);

      transErrors = basin9.setTranspositionFactor(transpositionInput.getText());
      reliefErrors = basin9.setReliefRatio(reliefRatioInput.getText());
      fireFactorErrors = basin9.setFireFactor(fireFactorInput.getText());
      flowErrors = basin9.setFlowRateThreshold(flowThresholdInput.getText());
      expoErrors = basin9.setConcentrationExponent(concExponentInput.getText());

      final String field = String.valueOf(gradeCurveCombo.getSelectedItem());
      // The "none" entry is stored as an empty curve name, which selectGradeCurve maps back to
      // "none".
      if (field.equals(Messages.getText("ELA_GradeCurve_None")))
      {
        basin9.getGradationCurve().setCurveName("");
      }
      else
      {
        basin9.getGradationCurve().setCurveName(field);
      }
    }

    else if (selection.compareTo(Messages.getText("ELA_FireFactor_Pak&Lee")) == 0)
    {
      // Pak & Lee

      // change color back to foreground
      fireFactorCombo.setForeground(new JLabel().getForeground());

      burnDateInput.resetText(burnDateInput.getText());

      basin9.setFireFactorType(DispersionMethod.PAK_LEE);

      transErrors = basin9.setTranspositionFactor(transpositionInput.getText());
      reliefErrors = basin9.setReliefRatio(reliefRatioInput.getText());

      burnDateErrors = basin9.setBurnDate(burnDateInput.getText());

      burnPercentErrors = basin9.setPercentBurn(burnPercentInput.getText());

      flowErrors = basin9.setFlowRateThreshold(flowThresholdInput.getText());
      expoErrors = basin9.setConcentrationExponent(concExponentInput.getText());

      // update gradation curve
      final String field = String.valueOf(gradeCurveCombo.getSelectedItem());
      if (field.equals(Messages.getText("ELA_GradeCurve_None")))
      {
        basin9.getGradationCurve().setCurveName("");
      }
      else
      {
        basin9.getGradationCurve().setCurveName(field);
      }
    }

    // report result
    if ((transErrors != 0) || (reliefErrors != 0) || (fireFactorErrors != 0)
        || (burnDateErrors != 0)
        || (burnPercentErrors != 0) || (flowErrors != 0) || (expoErrors != 0))
    {
      success = false;
    }

    // The listeners are recreated whether or not any setter failed.
    lossListener = new FireLossListener(this, basin9);
    gradeListener = new GradeCurveListener(this, basin9.getGradationCurve());

    return success;
  }

  /**
   * Update the fire factor selection box to reflect the element's fire factor type.
   */
  final void updateFireFactorSelection(final boolean callFromConstructor)
  {
    // True updates the combo at once on the current thread, as during buildUi and from
    // FireLossListener.onEvent; false posts the update to the event thread. A fire-factor type
    // other than USER_SPECIFIED or PAK_LEE leaves the combo unchanged.
    if (callFromConstructor)
    {
      if (basin9.getFireFactorType().equals(DispersionMethod.USER_SPECIFIED))
      {
        fireFactorCombo.setSelectedItem(Messages.getText("ELA_FireFactor_US_value"));
        fireFactorCombo.setOriginalValue(Messages.getText("ELA_FireFactor_US_value"));
      }
      else if (basin9.getFireFactorType().equals(DispersionMethod.PAK_LEE))
      {
        fireFactorCombo.setSelectedItem(Messages.getText("ELA_FireFactor_Pak&Lee"));
        fireFactorCombo.setOriginalValue(Messages.getText("ELA_FireFactor_Pak&Lee"));
      }
    }
    else
    {
      SwingUtilities.invokeLater(() -> {

        if (disposed)
        {
          return;
        }

        if (basin9.getFireFactorType().equals(DispersionMethod.USER_SPECIFIED))
        {
          fireFactorCombo.setSelectedItem(Messages.getText("ELA_FireFactor_US_value"));
          fireFactorCombo.setOriginalValue(Messages.getText("ELA_FireFactor_US_value"));
        }
        else if (basin9.getFireFactorType().equals(DispersionMethod.PAK_LEE))
        {
          fireFactorCombo.setSelectedItem(Messages.getText("ELA_FireFactor_Pak&Lee"));
          fireFactorCombo.setOriginalValue(Messages.getText("ELA_FireFactor_Pak&Lee"));
        }
      });
    }
  }
}
