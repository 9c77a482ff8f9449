/*
 * Table model for the erosion table: each row is an ErosionRow2, and each column is a fixed
 * position mapped to one of its text properties. The column order, set in reload, is name,
 * transposition, relief ratio, rainfall intensity, minimum rainfall, fire factor type, fire
 * factor, burn date, burn percent, flow threshold, concentration exponent and gradation curve.
 * getValueAt, setValueAt, isCellModified and isCellEditable all index by these positions, so
 * reordering the headers means changing all four. Edits go straight to the row setters, whose
 * events and is...Modified checks drive the display, while the row's dispose is what writes values
 * to the model.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.model.basin.sediment.DispersionMethod;
import hms.model.basin.sediment.ErosionParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ErosionTableModel2 extends BasinTableModel {
    ErosionTableModel2(ComputationBuilder context) {
        super(context);
    }

    @Override
    public void reload() {
        // unit system 1 shows the English column headers, any other the SI ones
        if (basinManager.getUnitSystem() == 1) {
            // Only the flow threshold, relief ratio, minimum rainfall and rainfall intensity
            // headers differ between the two unit systems; positions stay the same.
            this.columnNames = new String[]{
                    Messages.getText("GlobalErosionMSDPM_Name"),
                    Messages.getText("GlobalErosionMSDPM_Transposition"),
                    Messages.getText("GlobalErosionMSDPM_ReliefRatio_En"),
                    Messages.getText("GlobalErosionMSDPM_RainfallIntensity_En"),
                    Messages.getText("GlobalErosionMSDPM_MinimumRainfall_En"),
                    Messages.getText("GlobalErosionMSDPM_FireFactorType"),
                    Messages.getText("GlobalErosionMSDPM_FireFactor"),
                    Messages.getText("GlobalErosionMSDPM_BurnDate"),
                    Messages.getText("GlobalErosionMSDPM_BurnPercent"),
                    Messages.getText("GlobalErosionMSDPM_FlowThreshold_En"),
                    Messages.getText("GlobalErosionMSDPM_ConcExponent"),
                    Messages.getText("GlobalErosionMSDPM_GradeCurve")
            };
        } else {
            this.columnNames = new String[]{
                    Messages.getText("GlobalErosionMSDPM_Name"),
                    Messages.getText("GlobalErosionMSDPM_Transposition"),
                    Messages.getText("GlobalErosionMSDPM_ReliefRatio_SI"),
                    Messages.getText("GlobalErosionMSDPM_RainfallIntensity_SI"),
                    Messages.getText("GlobalErosionMSDPM_MinimumRainfall_SI"),
                    Messages.getText("GlobalErosionMSDPM_FireFactorType"),
                    Messages.getText("GlobalErosionMSDPM_FireFactor"),
                    Messages.getText("GlobalErosionMSDPM_BurnDate"),
                    Messages.getText("GlobalErosionMSDPM_BurnPercent"),
                    Messages.getText("GlobalErosionMSDPM_FlowThreshold_SI"),
                    Messages.getText("GlobalErosionMSDPM_ConcExponent"),
                    Messages.getText("GlobalErosionMSDPM_GradeCurve")
            };
        }
        // Every column is declared as String, matching the row's text getters; the burn date, too,
        // is shown as formatted text.
        this.columnClasses = new Class[this.columnNames.length];
        Arrays.fill(this.columnClasses, String.class);
        super.reload();
    }

    @Override
    public List<String> getColumnNames() {
        return new ArrayList<>(Arrays.asList(
                ErosionParameter.RELIEF_RATIO.toString(),
                ErosionParameter.PERCENT_BURN.toString(),
                ErosionParameter.RAINFALL_INTENSITY.toString(),
                ErosionParameter.MINIMUM_RAINFALL.toString()));
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        final ErosionRow2 erosionRow = (ErosionRow2) this.items.get(row);

        if (1 == column) {
            erosionRow.setTranspositionFactor((String) value);
        } else if (2 == column) {
            erosionRow.setReliefRatio((String) value);
        } else if (3 == column) {
            erosionRow.setRainfallIntensityThreshold((String) value);
        } else if (4 == column) {
            erosionRow.setMinimumRainfall((String) value);
        } else if (5 == column) {
            // Changing the type can blank the fire factor or burn percent of the same row, and it
            // decides which of columns 6 to 8 isCellEditable allows next.
            erosionRow.setFireFactorType((String) value);
        } else if (6 == column) {
            erosionRow.setFireFactor((String) value);
        } else if (7 == column) {
            // An empty entry, or a date on the same day as the stored one, leaves the burn date
            // unchanged.
            erosionRow.setBurnDate((String) value);
        } else if (8 == column) {
            erosionRow.setBurnPercent((String) value);
        } else if (9 == column) {
            erosionRow.setFlowRateThreshold((String) value);
        } else if (10 == column) {
            erosionRow.setConcentrationExponent((String) value);
        } else if (11 == column) {
            erosionRow.setGradationCurveName((String) value);
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        final ErosionRow2 erosionRow = (ErosionRow2) this.items.get(row);

        if (0 == column) {
            return erosionRow.getName();
        }
        if (1 == column) {
            return erosionRow.getTranspositionFactor();
        }
        if (2 == column) {
            return erosionRow.getReliefRatio();
        }
        if (3 == column) {
            return erosionRow.getRainfallIntensityThreshold();
        }
        if (4 == column) {
            return erosionRow.getMinimumRainfall();
        }
        if (5 == column) {
            return erosionRow.getFireFactorType();
        }
        if (6 == column) {
            return erosionRow.getFireFactor();
        }
        if (7 == column) {
            // Shows an empty string unless the row's type is Pak-Lee.
            return erosionRow.getBurnDate();
        }
        if (8 == column) {
            return erosionRow.getBurnPercent();
        }
        if (9 == column) {
            return erosionRow.getFlowRateThreshold();
        }
        if (10 == column) {
            return erosionRow.getConcentrationExponent();
        }
        if (11 == column) {
            return erosionRow.getGradationCurveName();
        }

        return null;
    }

    @Override
    public boolean isCellModified(int row, int column) {
        final ErosionRow2 erosionRow = (ErosionRow2) this.items.get(row);

        if (0 == column) {
            return false;
        }
        if (1 == column) {
            return erosionRow.isTranspositionFactorModified();
        }
        if (2 == column) {
            return erosionRow.isReliefRatioModified();
        }
        if (3 == column) {
            return erosionRow.isRainfallIntensityThresholdModified();
        }
        if (4 == column) {
            return erosionRow.isMinimumRainfallModified();
        }
        if (5 == column) {
            return erosionRow.isFireFactorTypeModified();
        }
        if (6 == column) {
            return erosionRow.isFireFactorModified();
        }
        if (7 == column) {
            // Unlike the other columns, this compares HecTime objects, not text.
            return erosionRow.isBurnDateModified();
        }
        if (8 == column) {
            return erosionRow.isBurnPercentModified();
        }
        if (9 == column) {
            return erosionRow.isFlowRateThresholdModified();
        }
        if (10 == column) {
            return erosionRow.isConcentrationExponentModified();
        }
        if (11 == column) {
            return erosionRow.isGradationCurveNameModified();
        }

        return true;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        if (column == 0) {
            return false;
        }

        // the fire factor is edited only when user specified, burn date and percent only for Pak-Lee
        DispersionMethod type =  DispersionMethod.fromName((((ErosionRow2) this.items.get(row)).getFireFactorType()));
        if ((column == 6 && type != DispersionMethod.USER_SPECIFIED)
                || ((column == 7 && type != DispersionMethod.PAK_LEE))
                || (column == 8 && type != DispersionMethod.PAK_LEE)) {
            return false;
        }
        return true;
    }
}
