/*
 * Edits the longitude relay coordinate of a met station's FAO-56 longwave method, either as
 * degrees/minutes/seconds or as decimal degrees, depending on the program's latitude/longitude
 * display setting. The constructor attaches a MetNameListener and a MetRadiationListener.
 * buildLayout reads the display mode, attaches a UnitListener and builds the fields for that mode.
 * Model changes reach the fields through refreshValues, which posts a MetValuesRefresher, and
 * apply parses the fields back into the CoordinateValue. mode, the value fields and disposed are
 * package-visible and are read by this package's Runnable helpers when they run.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.ParameterValue;
import hms.geo.CoordinateValue;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.ProgramSettings;
import hms.model.data.DataFormats;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetModel;
import hms.model.met.radiation.longwave.Fao56LongwaveMethod;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class MetStationPanel extends BasePanel implements Editor {

    private MetModel metStation;
    private Fao56LongwaveMethod radiation;

    /**
     * Package-visible so that TextSetter9 can set it on the event thread.
     */
    JLabel nameLabel;

    /**
     * Label/value pairs for degrees, minutes and seconds. In mode 1 only the degree pair is used,
     * and it holds the whole decimal value.
     */
    FormLabel lonDegField;
    ValueField lonDegValue;
    FormLabel lonMinField;
    ValueField lonMinValue;
    FormLabel lonSecField;
    ValueField lonSecValue;

    // 0 = degrees/minutes/seconds, 1 = decimal degrees
    int mode;

    /**
     * Released and re-created around each apply, and released again in dispose.
     */
    private MetRadiationListener stationListener;
    private MetNameListener saveListener;
    private UnitListener unitsListener;

    public MetStationPanel(MetModel metStation) {
        this.metStation = metStation;

        saveListener = new MetNameListener(this, this.metStation);

        // The cast requires the station's radiation method to be a Fao56LongwaveMethod; any other
        // type throws ClassCastException.
        radiation = (Fao56LongwaveMethod) this.metStation.getRadiationMethod();
        stationListener = new MetRadiationListener(this, this, radiation);

        buildLayout();
    }

    @Override
    public boolean needsSave(NodeType nodeType) {
        if (nodeType.equals(NodeType.MET)) {
            if (
                  lonDegValue.isModified() ||
                  lonMinValue.isModified() ||
                  lonSecValue.isModified()
               ) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean apply() {
        boolean valid = true;
        // status stays 0 on success. -1 marks a parse failure, and any nonzero result from setDms
        // also makes the save invalid.
        int status = 0;
        int errorCount = 0;
        int deg;
        int min;
        int sec;
        CoordinateValue coordinateValue;
        double value;

        if (stationListener != null) {
            stationListener.dispose();
            stationListener = null;
        }

        if (mode == 0) {
            // Integer.MIN_VALUE marks a blank field, which keeps it distinct from a typed 0.
            deg = Integer.MIN_VALUE;
            min = Integer.MIN_VALUE;
            sec = Integer.MIN_VALUE;
            coordinateValue = radiation.getRelay();

            try {

                if (lonDegValue.getText().length() > 0) {
                    deg = Integer.parseInt(lonDegValue.getText());
                }

                if (lonMinValue.getText().length() > 0) {
                    min = Integer.parseInt(lonMinValue.getText());
                }

                if (lonSecValue.getText().length() > 0) {
                    sec = Integer.parseInt(lonSecValue.getText());
                }

                // If all three fields are blank, the coordinate is cleared. Otherwise blanks count
                // as 0: for example, degrees 45, blank minutes and seconds 30 become setDms(45, 0,
                // 30).
                if ((deg == Integer.MIN_VALUE) &&
                    (min == Integer.MIN_VALUE) &&
                    (sec == Integer.MIN_VALUE)) {
                    coordinateValue.clear();
                } else {

                    if (deg == Integer.MIN_VALUE) {
                        deg = 0;
                    }

                    if (min == Integer.MIN_VALUE) {
                        min = 0;
                    }

                    if (sec == Integer.MIN_VALUE) {
                        sec = 0;
                    }

                    status = coordinateValue.setDms(deg, min, sec);
                }
            } catch (NumberFormatException exception) {
                status = -1;
            }
        } else if (mode == 1) {
            // Mode 1 parses one decimal value with the project separator; blank input
            // clears the coordinate, and bad input makes the save invalid.
            value = -3.4028234663852886E38;
            coordinateValue = radiation.getRelay();

            if (lonDegValue.getText().length() > 0) {
                ParameterValue parameterValue = new ParameterValue();
                int separator = ProjectDataRegistry.getSettings().getDecimalSeparator();

                parameterValue.parse(lonDegValue.getText(), separator);

                // An invalid decimal leaves the coordinate unchanged and makes the save invalid.
                if (parameterValue.isValid()) {
                    coordinateValue.setValue(parameterValue.value());
                } else {
                    status = -1;
                }
            } else {
                coordinateValue.clear();
            }
        }

        // With a mode other than 0 or 1, nothing is written and status stays 0, so apply returns
        // true.
        if ((status != 0) ||
            (errorCount != 0)) {
            valid = false;
        }

        // Attached again whether or not the input was valid.
        stationListener = new MetRadiationListener(this, this, radiation);

        return valid;
    }

    @Override
    public void dispose() {
        if (stationListener != null) {
            stationListener.dispose();
            stationListener = null;
        }

        if (saveListener != null) {
            saveListener.detach();
            saveListener = null;
        }

        if (unitsListener != null) {
            unitsListener.dispose();
            unitsListener = null;
        }

        metStation = null;
        radiation = null;

        disposed = true;
    }

    /**
     * Called from the constructor after metStation and radiation are set. It fixes mode from the
     * settings and creates all three value fields for mode 0 or mode 1.
     */
    public void buildLayout() {
        Font font = getFont();
        Font boldFont =
            new Font(font.getName(), Font.BOLD, font.getSize());

        JLabel nameLabelTemp =
            new JLabel(Messages.getString("Met_Name_L"));
        nameLabelTemp.setHorizontalTextPosition(SwingConstants.RIGHT);
        nameLabelTemp.setToolTipText
            (Messages.getString("Met_Name_TT"));
        nameLabelTemp.setFont(boldFont);

        nameLabel = new JLabel(metStation.name());
        nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
        nameLabel.setFont(boldFont);

        ProgramSettings settings = ProjectDataRegistry.getSettings();
        // The mode is read once here. Later changes go through setMode, and the posted refreshers
        // read the new value when they run.
        mode = settings.getLatitudeLongitudeDisplay();
        unitsListener = new UnitListener(this, this, settings);

        lonDegField =
            new FormLabel(Messages.getString("Fao56Long_LonDeg_L"), true);
        lonDegField.setToolTipText(Messages.getString("Fao56Long_LonDeg_TT"));

        lonMinField =
            new FormLabel(Messages.getString("Fao56Long_LonMin_L"), true);
        lonMinField.setToolTipText(Messages.getString("Fao56Long_LonMin_TT"));

        lonSecField =
            new FormLabel(Messages.getString("Fao56Long_LonSec_L"), true);
        lonSecField.setToolTipText(Messages.getString("Fao56Long_LonSec_TT"));

        CoordinateValue coordinateValue;

        // Each field shows its own part of a valid coordinate, or stays empty when the coordinate
        // is invalid.
        if (mode == 0) {
            coordinateValue = radiation.getRelay();

            if (coordinateValue.isValid()) {
                lonDegValue = new ValueField(coordinateValue.getDegreesText(), DataFormats.COORDINATE.getFormatter());
            } else {
                lonDegValue = new ValueField("", DataFormats.COORDINATE.getFormatter());
            }

            if (coordinateValue.isValid()) {
                lonMinValue = new ValueField(coordinateValue.getMinutesText(), DataFormats.COORDINATE.getFormatter());
            } else {
                lonMinValue = new ValueField("", DataFormats.COORDINATE.getFormatter());
            }

            if (coordinateValue.isValid()) {
                lonSecValue = new ValueField(coordinateValue.getSecondsText(), DataFormats.COORDINATE.getFormatter());
            } else {
                lonSecValue = new ValueField("", DataFormats.COORDINATE.getFormatter());
            }
        } else if (mode == 1) {
            coordinateValue = radiation.getRelay();

            if (coordinateValue.isValid()) {
                double value;
                ParameterValue parameterValue;
                value = coordinateValue.getValue();
                parameterValue = new ParameterValue();
                // Formatted with setValue(value, 5), the same as in MetValuesRefresher, so the
                // first display and later refreshes match.
                parameterValue.setValue(value, 5);
                lonDegValue = new ValueField(parameterValue.toString(), DataFormats.COORDINATE.getFormatter());
            } else {
                lonDegValue = new ValueField("", DataFormats.COORDINATE.getFormatter());
            }

            // In mode 1 the minutes and seconds fields still exist but are empty, so the adds
            // below and setFieldsEnabled can handle all three in the same way.
            lonMinValue = new ValueField("", DataFormats.COORDINATE.getFormatter());
            lonSecValue = new ValueField("", DataFormats.COORDINATE.getFormatter());
        }

        TableLayout tableLayout = new TableLayout(4, 2);
        tableLayout.setColumnFraction(0, 0.75);
        tableLayout.setColumnFraction(1, 0.5);
        tableLayout.setAlignment(0, TableLayout.LEFT);
        tableLayout.setAlignment(1, TableLayout.RIGHT);
        tableLayout.setFill(0, TableLayout.FULL);
        tableLayout.setFill(1, TableLayout.FULL);
        tableLayout.setFill(2, TableLayout.FULL);
        tableLayout.setFill(3, TableLayout.FULL);
        tableLayout.setMargins(12, 4, 4, 4);
        tableLayout.setHorizontalGap(2);
        tableLayout.setVerticalGap(4);

        tableLayout.setCellAlignment(0, 0, TableLayout.CENTER);
        tableLayout.setCellAlignment(1, 0, TableLayout.CENTER);
        tableLayout.setCellAlignment(2, 0, TableLayout.CENTER);
        tableLayout.setCellAlignment(3, 0, TableLayout.CENTER);

        tableLayout.setCellFill(0, 0, TableLayout.CENTER);

        tableLayout.setColumnWeight(0, 0.0);
        tableLayout.setColumnWeight(1, 1.0);

        setLayout(tableLayout);

        // Components are added in label/value pairs: name, degrees, minutes, seconds.
        add(nameLabelTemp);
        add(nameLabel);
        add(lonDegField);
        add(lonDegValue);
        add(lonMinField);
        add(lonMinValue);
        add(lonSecField);
        add(lonSecValue);

        // true applies visibility and editability right away, on the thread that builds the panel.
        setFieldsVisible(true);
        setFieldsEnabled(true);
    }

    /**
     * Only stores the mode. Field text and visibility follow only when refreshValues or
     * setFieldsVisible(false) posts their updaters.
     */
    void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void reload() {
        refreshValues();
    }

    /**
     * Reads the relay on the calling thread and posts it to MetValuesRefresher, which formats it
     * by the mode that is current when it runs.
     */
    final void refreshValues() {
        CoordinateValue coordinateValue = radiation.getRelay();
        SwingUtilities.invokeLater(new MetValuesRefresher(this, coordinateValue));
    }

    @Override
    public void setText(String nameText) {
        SwingUtilities.invokeLater(new TextSetter9(this, nameText));
    }

    /**
     * The argument chooses the thread, not the result. true sets visibility by mode right away,
     * while false posts a FieldsVisibilityUpdater that applies the same mode-based visibility
     * later. Neither path hides every field.
     */
    public void setFieldsVisible(boolean visible) {
        if (visible) {
            if (mode == 0) {
                lonDegField.setVisible(true);
                lonDegValue.setVisible(true);
                lonMinField.setVisible(true);
                lonMinValue.setVisible(true);
                lonSecField.setVisible(true);
                lonSecValue.setVisible(true);
            } else if (mode == 1) {
                lonDegField.setVisible(true);
                lonDegValue.setVisible(true);
                lonMinField.setVisible(false);
                lonMinValue.setVisible(false);
                lonSecField.setVisible(false);
                lonSecValue.setVisible(false);
            }
        } else {
            SwingUtilities.invokeLater(new FieldsVisibilityUpdater(this));
        }
    }

    /**
     * As with setFieldsVisible, the argument chooses between immediate and posted work. In both
     * cases the fields end up enabled only when savePermitted is true. For example,
     * setFieldsEnabled(false) on a station that permits saving still enables them.
     */
    public void setFieldsEnabled(boolean enabled) {
        if (enabled) {
            if (metStation.savePermitted()) {
                lonDegValue.setEnabled(true);
                lonMinValue.setEnabled(true);
                lonSecValue.setEnabled(true);
            } else {
                lonDegValue.setEnabled(false);
                lonMinValue.setEnabled(false);
                lonSecValue.setEnabled(false);
            }
        } else {
            boolean permitted = metStation.savePermitted();
            SwingUtilities.invokeLater(new FieldsEnabler2(this, permitted));
        }
    }
}
