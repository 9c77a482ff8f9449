/*
 * Edits the gridded Hargreaves shortwave method's time-zone meridian longitude and coefficient for
 * a met model, and shows the met model's name. The longitude appears either as separate degrees,
 * minutes and seconds fields or as one decimal-degrees field, chosen by the mode read from project
 * settings at construction. apply parses the fields in the current mode, writes the coordinate and
 * the coefficient, and reports failure if any step returns a non-zero status. Refreshes,
 * visibility changes and enabled-state changes can be queued to the event thread as small tasks,
 * and each task checks the disposed flag that dispose sets.
 */
package hms.gui.basin;

import hms.NodeType;
import hms.Messages;
import hms.ParameterValue;
import hms.geo.CoordinateValue;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.data.DataFormats;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetModel;
import hms.model.met.radiation.shortwave.GriddedHargreavesMethod;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class HargreavesRadiationPanel extends BasePanel implements Editor {

  public HargreavesRadiationPanel(MetModel met) {
    super();
    this.met = met;
    // In this class, updater holds the met name listener, and listener holds the radiation method
    // listener that apply detaches and recreates.
    updater = new MetNameListener(this, this.met);
    metModel = (GriddedHargreavesMethod)this.met.getShortwaveMethod();
    listener = new RadiationPanelListener(this, this, metModel);
    // The mode is read only here. buildControls, apply, setVisibility and the queued tasks all
    // branch on it, and a mode other than 0 or 1 matches no branch.
    mode = ProjectDataRegistry.getSettings().getLatitudeLongitudeDisplay();
    radiationUpdater = new PanelValueListener(this, this, ProjectDataRegistry.getSettings());
    ProjectDataRegistry.getGridData();
    buildControls();
  }

  @Override
  public boolean needsSave(NodeType nodeType) {
    boolean modified = false;
    // All four value fields count. In decimal mode that includes the minute and second fields,
    // which are hidden and empty there.
    if(nodeType.equals(NodeType.MET) && (lonDegValue.isModified() || lonMinValue.isModified() || lonSecValue.isModified() || coefficientValue.isModified()))
      modified = true;
    return modified;
  }

  @Override
  public boolean apply() {
    boolean success = true;
    // The old listener is detached before the model is written, and a new one is made only after
    // every write below.
    if(listener != null) {
      listener.detach();
      listener = null;
    }
    // Each step keeps its own status, and later steps still run after one fails; any non-zero
    // status makes apply return false.
    int dmsStatus = 0;
    int extraStatus = 0;
    if(mode == 0) {
      // Integer.MIN_VALUE marks an empty field
      int deg = 0x80000000;
      int min = 0x80000000;
      int sec = 0x80000000;
      CoordinateValue coordinate = metModel.getTimeZoneMeridian();
      try {
        // All three fields are parsed before the coordinate is touched, so a NumberFormatException
        // leaves the coordinate unchanged and sets dmsStatus to -1.
        if(lonDegValue.getText().length() > 0)
          deg = Integer.parseInt(lonDegValue.getText());
        if(lonMinValue.getText().length() > 0)
          min = Integer.parseInt(lonMinValue.getText());
        if(lonSecValue.getText().length() > 0)
          sec = Integer.parseInt(lonSecValue.getText());
        // Example: if all three fields are empty, the coordinate is reset. Degrees 75, empty
        // minutes and seconds 30 call setDms(75, 0, 30), and its return value becomes dmsStatus.
        if(deg == 0x80000000 && min == 0x80000000 && sec == 0x80000000)
          coordinate.reset();
        else {
          if(deg == 0x80000000)
            deg = 0;
          if(min == 0x80000000)
            min = 0;
          if(sec == 0x80000000)
            sec = 0;
          dmsStatus = coordinate.setDms(deg, min, sec);
        }
      }
      catch(NumberFormatException ex) {
        dmsStatus = -1;
      }
    }
    else if(mode == 1) {
      double degrees = -3.4028234663852886E+038D;
      CoordinateValue coordinate = metModel.getTimeZoneMeridian();
      // Empty text clears the coordinate. Text that does not parse with the project's decimal
      // separator leaves it unchanged and marks failure.
      if(lonDegValue.getText().length() > 0) {
        ParameterValue value = new ParameterValue();
        int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        value.parse(lonDegValue.getText(), separator);
        if(value.hasValue())
          coordinate.setDegrees(value.doubleValue());
        else
          extraStatus = -1;
      } else {
        coordinate.reset();
      }
    }
    // The coefficient is written whatever happened to the coordinate, so a bad longitude does not
    // stop a valid coefficient from being stored.
    int coefficientStatus = metModel.setCoefficientFromString(coefficientValue.getText());
    if(dmsStatus != 0 || extraStatus != 0 || coefficientStatus != 0)
      success = false;
    listener = new RadiationPanelListener(this, this, metModel);
    return success;
  }

  @Override
  public void dispose() {
    // All three listeners are detached and nulled, then the disposed flag makes any queued updater
    // tasks return early.
    if(listener != null) {
      listener.detach();
      listener = null;
    }
    if(updater != null) {
      updater.detach();
      updater = null;
    }
    if(radiationUpdater != null) {
      radiationUpdater.detach();
      radiationUpdater = null;
    }
    met = null;
    metModel = null;
    disposed = true;
  }

  public void buildControls() {
    Font font = getFont();
    Font boldFont = new Font(font.getName(), Font.BOLD, font.getSize());
    JLabel label = new JLabel(Messages.getText("Met_Name_L"));
    label.setHorizontalTextPosition(SwingConstants.RIGHT);
    label.setToolTipText(Messages.getText("Met_Name_TT"));
    label.setFont(boldFont);
    nameLabel = new JLabel(met.name());
    nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
    nameLabel.setFont(boldFont);
    // Five invisible buttons fill the third position of each of the five rows added below.
    JButton button = new JButton();
    button.setVisible(false);
    JButton button1 = new JButton();
    button1.setVisible(false);
    JButton button2 = new JButton();
    button2.setVisible(false);
    JButton button3 = new JButton();
    button3.setVisible(false);
    JButton button4 = new JButton();
    button4.setVisible(false);
    lonDegField = new FormLabel(Messages.getText("GridHargreaves_LonDeg_L"), true);
    lonDegField.setToolTipText(Messages.getText("GridHargreaves_LonDeg_TT"));
    lonMinField = new FormLabel(Messages.getText("GridHargreaves_LonMin_L"), true);
    lonMinField.setToolTipText(Messages.getText("GridHargreaves_LonMin_TT"));
    lonSecField = new FormLabel(Messages.getText("GridHargreaves_LonSec_L"), true);
    lonSecField.setToolTipText(Messages.getText("GridHargreaves_LonSec_TT"));
    // In degrees-minutes-seconds mode, each field gets the coordinate's own text for its part;
    // when the coordinate is unset, all three fields are empty.
    if(mode == 0) {
      CoordinateValue coordinate = metModel.getTimeZoneMeridian();
      if(coordinate.isSet())
        lonDegValue = new ValueField(coordinate.getDegreesText(), DataFormats.minimalBlock.getSize());
      else
        lonDegValue = new ValueField("", DataFormats.minimalBlock.getSize());
      if(coordinate.isSet())
        lonMinValue = new ValueField(coordinate.getMinutesText(), DataFormats.minimalBlock.getSize());
      else
        lonMinValue = new ValueField("", DataFormats.minimalBlock.getSize());
      if(coordinate.isSet())
        lonSecValue = new ValueField(coordinate.getSecondsText(), DataFormats.minimalBlock.getSize());
      else
        lonSecValue = new ValueField("", DataFormats.minimalBlock.getSize());
    } else
    if(mode == 1) {
      // In decimal mode the whole meridian goes in the degrees field, formatted through
      // ParameterValue in the same way RadiationValuesUpdater does. The minute and second fields
      // are still created, empty, because needsSave, setEnabledState and the add calls below use
      // them.
      CoordinateValue coordinate = metModel.getTimeZoneMeridian();
      if(coordinate.isSet()) {
        double degrees = coordinate.getDegrees();
        ParameterValue value = new ParameterValue();
        value.setValue(degrees, 5);
        lonDegValue = new ValueField(value.toString(), DataFormats.minimalBlock.getSize());
      } else {
        lonDegValue = new ValueField("", DataFormats.minimalBlock.getSize());
      }
      lonMinValue = new ValueField("", DataFormats.minimalBlock.getSize());
      lonSecValue = new ValueField("", DataFormats.minimalBlock.getSize());
    }
    // The label carries the coefficient's units; for example, label text Coefficient with units mm
    // gives "Coefficient (mm)".
    String labelText = Messages.getText("GridHargreaves_Coefficient_L").concat(" (" + metModel.getCoefficientValue().getUnits() + ")");
    coefficientField = new FormLabel(labelText, true);
    coefficientField.setToolTipText(Messages.getText("GridHargreaves_Coefficient_TT"));
    if(metModel.getCoefficientValue().hasValue())
      coefficientValue = new ValueField(metModel.getCoefficientValue().toString() , DataFormats.minimalBlock.getSize());
    else
      coefficientValue = new ValueField("", DataFormats.minimalBlock.getSize());
    TableLayout tablelayout = new TableLayout(6, 3);
    tablelayout.setColumnScale(0, 0.75D);
    tablelayout.setColumnScale(1, 0.5D);
    tablelayout.setColumnScale(2, 1.0D);
    tablelayout.setColumnAlignment(0, TableLayout.RIGHT);
    tablelayout.setColumnAlignment(1, TableLayout.LEFT);
    tablelayout.setColumnAlignment(2, TableLayout.FILL);
    tablelayout.setRowSizing(0, TableLayout.PREFERRED);
    tablelayout.setRowSizing(1, TableLayout.PREFERRED);
    tablelayout.setRowSizing(2, TableLayout.PREFERRED);
    tablelayout.setRowSizing(3, TableLayout.PREFERRED);
    tablelayout.setRowSizing(4, TableLayout.PREFERRED);
    tablelayout.setRowSizing(5, TableLayout.PREFERRED);
    tablelayout.setMargins(12, 4, 4, 4);
    tablelayout.setHorizontalGap(2);
    tablelayout.setVerticalGap(4);
    tablelayout.setRowPadding(0, 0, TableLayout.DEFAULT);
    tablelayout.setRowPadding(1, 0, TableLayout.DEFAULT);
    tablelayout.setRowPadding(2, 0, TableLayout.DEFAULT);
    tablelayout.setRowPadding(3, 0, TableLayout.DEFAULT);
    tablelayout.setRowPadding(4, 0, TableLayout.DEFAULT);
    tablelayout.setRowPadding(5, 0, TableLayout.DEFAULT);
    tablelayout.setColumnPadding(0, 0, TableLayout.DEFAULT);
    tablelayout.setColumnWeight(0, 0.0D);
    tablelayout.setColumnWeight(1, 1.0D);
    tablelayout.setColumnWeight(2, 0.0D);
    setLayout(tablelayout);
    // Components are added row by row, three to a row: name, degrees, minutes, seconds, then
    // coefficient.
    add(label);
    add(nameLabel);
    add(button);
    add(lonDegField);
    add(lonDegValue);
    add(button1);
    add(lonMinField);
    add(lonMinValue);
    add(button2);
    add(lonSecField);
    add(lonSecValue);
    add(button3);
    add(coefficientField);
    add(coefficientValue);
    add(button4);
    // Both are called with true, so they act on the calling thread during construction.
    setVisibility(true);
    setEnabledState(true);
  }

  /**
   * This only stores the mode and rebuilds nothing; the new value takes effect when setVisibility,
   * refreshValues, apply or a queued task next reads it.
   */
  protected void setMode(int mode) {
    this.mode = mode;
  }

  @Override
  public void reload() {
    // Queues the coordinate update and then the coefficient update; the event thread runs them in
    // that order.
    refreshValues();
    refreshValue();
  }

  protected void refreshValues() {
    // The coordinate object itself is passed to the task, so the task shows its values as they are
    // when it runs, not as they were when it was queued.
    CoordinateValue coordinate = metModel.getTimeZoneMeridian();
    SwingUtilities.invokeLater(new RadiationValuesUpdater(this, coordinate));
  }

  /**
   * The coefficient text is read now, and only the field update is deferred.
   */
  protected void refreshValue() {
    String text;
    if(metModel.getCoefficientValue().hasValue())
      text = metModel.getCoefficientValue().toString();
    else
      text = "";
    SwingUtilities.invokeLater(new RadiationCoefficientUpdater(this, text));
  }

  @Override
  public void setText(String text) {
    // The name label change is posted to the event thread.
    SwingUtilities.invokeLater(new RadiationNameUpdater(this, text));
  }

  /**
   * With now true, visibility is set directly; otherwise a RadiationVisibilityUpdater applies the
   * same rules on the event thread. Decimal mode hides the minute and second rows. The coefficient
   * row is always shown.
   */
  public void setVisibility(boolean now) {
    if(now) {
      if(mode == 0) {
        lonDegField.setVisible(true);
        lonDegValue.setVisible(true);
        lonMinField.setVisible(true);
        lonMinValue.setVisible(true);
        lonSecField.setVisible(true);
        lonSecValue.setVisible(true);
      } else
      if(mode == 1) {
        lonDegField.setVisible(true);
        lonDegValue.setVisible(true);
        lonMinField.setVisible(false);
        lonMinValue.setVisible(false);
        lonSecField.setVisible(false);
        lonSecValue.setVisible(false);
      }
      coefficientField.setVisible(true);
      coefficientValue.setVisible(true);
    } else {
      SwingUtilities.invokeLater(new RadiationVisibilityUpdater(this));
    }
  }

  /**
   * In both paths the save permission is read on the calling thread; the deferred path passes the
   * result to ControlsEnabler2.
   */
  public void setEnabledState(boolean now) {
    if(now) {
      boolean permitted = met.savePermitted();
      if(permitted) {
        lonDegValue.setEnabled(true);
        lonMinValue.setEnabled(true);
        lonSecValue.setEnabled(true);
        coefficientValue.setEnabled(true);
      } else {
        lonDegValue.setEnabled(false);
        lonMinValue.setEnabled(false);
        lonSecValue.setEnabled(false);
        coefficientValue.setEnabled(false);
      }
    } else {
      boolean permitted = met.savePermitted();
      SwingUtilities.invokeLater(new ControlsEnabler2(this, permitted));
    }
  }

  private MetModel met;
  private GriddedHargreavesMethod metModel;
  JLabel nameLabel;
  FormLabel lonDegField;
  ValueField lonDegValue;
  FormLabel lonMinField;
  ValueField lonMinValue;
  FormLabel lonSecField;
  ValueField lonSecValue;
  // 0 = degrees, minutes and seconds; 1 = decimal degrees
  int mode;
  FormLabel coefficientField;
  ValueField coefficientValue;
  private RadiationPanelListener listener;
  private MetNameListener updater;
  private PanelValueListener radiationUpdater;
}
