/*
 * Serves one row per subbasin whose transform is the two-dimensional diffusion wave, with thirteen
 * columns: the subbasin name and twelve settings. The column indexes in setValueAt, getValueAt,
 * isCellModified and isCellEditable are hard-coded and must follow the order of the names built in
 * reload. Edits go through the row setters, the model listens to every row, and the editability of
 * the method-dependent columns comes from the text in columns 5 and 9.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.basin2.ElementView;
import hms.model.basin.Subbasin;
import hms.model.basin.transform.TransformMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class DiffusionWaveTableModel extends TableModelBase {

    DiffusionWaveTableModel(ComputationBuilder context) {
        super(context);
    }

    @Override
    void reload() {
        // Unit system 1 uses the _EN tolerance headers and anything else the _SI ones;
        // DiffusionWaveTable must make the same choice, or its column lookups fail.
        if(basinManager.getUnitSystem() == 1){
            columnNames = new String[]{
                    Messages.getText("Global_TDW_Subbasin"),
                    Messages.getText("Global_TDW_Theta"), //IWF
                    Messages.getText("Global_TDW_WaterSurfaceTolerance_EN"), //Head Tol
                    Messages.getText("Global_TDW_VolumeTolerance_EN"), //Vol Tol
                    Messages.getText("Global_TDW_MaxIterations"), //Max Iterations
                    Messages.getText("Global_TDW_TimeStepMethod"), //TimeStepMethod
                    Messages.getText("Global_TDW_MaxCourantNumber"), //Adaptive
                    Messages.getText("Global_TDW_MaxTimeStep"), //Adaptive
                    Messages.getText("Global_TDW_FixedTimeStep"), //Fixed
                    Messages.getText("Global_TDW_UseWarmUpPeriod"), //Warm Up Period
                    Messages.getText("Global_TDW_WarmUpPeriod"), //Warm Up Period
                    Messages.getText("Global_TDW_WarmUpPeriodFraction"), //Warm Up Period Fraction
                    Messages.getText("Global_TDW_NumberOfCores") // Number of cores
            };
        }
        else{ //SI
            columnNames = new String[]{
                    Messages.getText("Global_TDW_Subbasin"),
                    Messages.getText("Global_TDW_Theta"), //IWF
                    Messages.getText("Global_TDW_WaterSurfaceTolerance_SI"), //Head Tol
                    Messages.getText("Global_TDW_VolumeTolerance_SI"), //Vol Tol
                    Messages.getText("Global_TDW_MaxIterations"), //Max Iterations
                    Messages.getText("Global_TDW_TimeStepMethod"), //TimeStepMethod
                    Messages.getText("Global_TDW_MaxCourantNumber"), //Adaptive
                    Messages.getText("Global_TDW_MaxTimeStep"), //Adaptive
                    Messages.getText("Global_TDW_FixedTimeStep"), //Fixed
                    Messages.getText("Global_TDW_UseWarmUpPeriod"), //Warm Up Period
                    Messages.getText("Global_TDW_WarmUpPeriod"), //Warm Up Period
                    Messages.getText("Global_TDW_WarmUpPeriodFraction"), //Warm Up Period Fraction
                    Messages.getText("Global_TDW_NumberOfCores") // Number of cores
            };
        }

        // Every column is reported as String, matching the text the rows hold.
        columnClasses = new Class[columnNames.length];
        Arrays.fill(columnClasses, String.class);

        // Rows are rebuilt from scratch on every reload.
        items.clear();

        // Casts each element of the computation method to Subbasin and keeps only diffusion wave
        // transforms; the LinkedHashSet drops repeated subbasins and keeps first-seen order. The
        // accessors below cast each row to DiffusionWaveModel, so createTransformView must yield
        // that type for these transforms.
        basinManager.getElementsByMethod(computationMethod).stream()
                .map(basin -> (Subbasin) basin)
                .filter(basin -> basin.getTransform().getTransformMethod().equals(TransformMethod.TWO_D_DIFFUSION_WAVE))
                .collect(Collectors.toCollection(LinkedHashSet::new))
                .forEach(next -> Optional.ofNullable(next.getTransform())
                        .ifPresent(nextRow -> items.add(ElementView.createTransformView(nextRow))));

        // Listeners are added to all basin elements, not only to the subbasins shown as rows.
        basinManager.getAllElements().forEach(this::addListener);

        items.forEach(e -> e.addPropertyChangeListener(this));
    }

    /**
     * Returns a new empty list; the headers come from columnNames instead.
     */
    @Override
    public List<String> getColumnNames() {
        return new ArrayList<>();
    }

    /**
     * Columns 1 to 8 pass through String.valueOf, which turns null into "null". Columns 9 to 12
     * are cast, so null passes through and a non-string value raises ClassCastException. Column 0
     * and unknown indexes are ignored.
     */
    @Override
    public void setValueAt(Object value, int row, int column) {
        DiffusionWaveModel diffusionWaveModel = (DiffusionWaveModel) items.get(row);
        if (1 == column) {
            diffusionWaveModel.setImplicitWeightingFactor(String.valueOf(value));
        } else if (2 == column) {
            diffusionWaveModel.setWaterSurfaceTolerance(String.valueOf(value));
        } else if (3 == column) {
            diffusionWaveModel.setVolumeTolerance(String.valueOf(value));
        } else if (4 == column) {
            diffusionWaveModel.setMaxIterations(String.valueOf(value));
        } else if (5 == column) {
            diffusionWaveModel.setTimeStepMethod(String.valueOf(value));
        } else if (6 == column) {
            diffusionWaveModel.setMaxCourantNumber(String.valueOf(value));
        } else if (7 == column) {
            diffusionWaveModel.setMaxTimeStep(String.valueOf(value));
        } else if (8 == column) {
            diffusionWaveModel.setTimeStep(String.valueOf(value));
        } else if (9 == column) {
            diffusionWaveModel.setUseWarmUpPeriod((String)value);
        } else if (10 == column) {
            diffusionWaveModel.setWarmUpPeriod((String)value);
        } else if (11 == column) {
            diffusionWaveModel.setWarmUpPeriodFraction((String)value);
        } else if (12 == column) {
            diffusionWaveModel.setNumberOfCores((String)value);
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        DiffusionWaveModel diffusionWaveModel = (DiffusionWaveModel) items.get(row);
        // Only the name column and editable cells return a value, so inactive cells show nothing;
        // for example, with the method set to fixed, columns 6 and 7 return null while column 8
        // returns the step.
        if (0 == column || isCellEditable(row, column)) {
            if (0 == column) {
                return diffusionWaveModel.getName();
            } else if (1 == column) {
                return diffusionWaveModel.getImplicitWeightingFactor();
            } else if (2 == column) {
                return diffusionWaveModel.getWaterSurfaceTolerance();
            } else if (3 == column) {
                return diffusionWaveModel.getVolumeTolerance();
            } else if (4 == column) {
                return diffusionWaveModel.getMaxIterations();
            } else if (5 == column) {
                return diffusionWaveModel.getTimeStepMethod();
            } else if (6 == column) {
                return diffusionWaveModel.getMaxCourantNumber();
            } else if (7 == column) {
                return diffusionWaveModel.getMaxTimeStep();
            }  else if (8 == column) {
                return diffusionWaveModel.getTimeStep();
            } else if (9 == column) {
                return diffusionWaveModel.getUseWarmUpPeriod();
            } else if (10 == column) {
                return diffusionWaveModel.getWarmUpPeriod();
            } else if (11 == column) {
                return diffusionWaveModel.getWarmUpPeriodFraction();
            } else if (12 == column) {
                return diffusionWaveModel.getNumberOfCores();
            }
        }
        return null;
    }

    @Override
    public boolean isCellModified(int row, int column) {
        DiffusionWaveModel diffusionWaveModel = (DiffusionWaveModel) items.get(row);
        // Column 0 is never modified; indexes outside 0 to 12 fall through and report true.
        if (0 == column) {
            return false;
        } else if (1 == column) {
            return diffusionWaveModel.isImplicitWeightingFactorModified();
        } else if (2 == column) {
            return diffusionWaveModel.isWaterSurfaceToleranceModified();
        } else if (3 == column) {
            return diffusionWaveModel.isVolumeToleranceModified();
        } else if (4 == column) {
            return diffusionWaveModel.isMaxIterationsModified();
        } else if (5 == column) {
            return diffusionWaveModel.isTimeStepMethodModified();
        } else if (6 == column) {
            return diffusionWaveModel.isMaxCourantNumberModified();
        } else if (7 == column) {
            return diffusionWaveModel.isMaxTimeStepModified();
        }  else if (8 == column) {
            return diffusionWaveModel.isTimeStepModified();
        } else if (9 == column) {
            return diffusionWaveModel.isUseWarmUpPeriodModified();
        } else if (10 == column) {
            return diffusionWaveModel.isWarmUpPeriodModified();
        } else if (11 == column) {
            return diffusionWaveModel.isWarmUpPeriodFractionModified();
        } else if (12 == column) {
            return diffusionWaveModel.isNumberOfCoresModified();
        }
        return true;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Column 0 is never editable. Columns 6 and 7 need the adaptive text in column 5, and
        // column 8 needs the fixed text, compared ignoring case. Columns 10 and 11 close when
        // column 9 is null or the "No" text. Reading columns 5 and 9 through getValueAt calls back
        // into this method for those columns, and that call returns at once because they have no
        // rule of their own.
        boolean result = !(column == 0);
        if(column == 6 || column == 7){ //Adaptive related
            Object timeStooMethodValue = getValueAt(row, 5);
            if (timeStooMethodValue == null || !timeStooMethodValue.toString().equalsIgnoreCase(Messages.getText("Global_TDW_TimeStepMethodAdaptive"))) {
                result = false;
            }
        }
        else if(column == 8){ //Fixed related
            Object timeStooMethodValue = getValueAt(row, 5);
            if (timeStooMethodValue == null || !timeStooMethodValue.toString().equalsIgnoreCase(Messages.getText("Global_TDW_TimeStepMethodFixed"))) {
                result = false;
            }
        }
        else if(column == 10 || column == 11){ //WarmUp related
            Object warmUpValue = getValueAt(row, 9);
            if (warmUpValue == null || warmUpValue.toString().equalsIgnoreCase(Messages.getText("Global_TDW_WarmUpPeriod_No"))) {
                result = false;
            }
        }
        return result;
    }
}
