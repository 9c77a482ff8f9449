/*
 * Sets up renderers and editors for the diffusion wave table each time its structure changes.
 * Columns are found by header text, so the labels here must match the names
 * DiffusionWaveTableModel builds for the same unit system. The subbasin column gets a label
 * renderer, and every value column first gets a right-aligned text editor and renderer. The time
 * step method, warm-up and core columns then have their editors replaced by combo boxes; this
 * works only because those assignments come after the text editors.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.dsspath.ComboBox;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;

public class DiffusionWaveTable extends BaseTablePanel {
    private static final Logger logger = Logger.getLogger(DiffusionWaveTable.class.getName());

    public DiffusionWaveTable(MethodBuilder parent) {
        super(parent);
    }

    /**
     * Kept as fields because each label is used twice: in the value list and to look up the column
     * that receives a combo box.
     */
    private static final String timeStepMethodLabel = Messages.getText("Global_TDW_TimeStepMethod");
    private static final String useWarmUpPeriodLabel = Messages.getText("Global_TDW_UseWarmUpPeriod");
    private static final String numberOfCoresLabel = Messages.getText("Global_TDW_NumberOfCores");

    @Override
    void onStructureChanged() {
        // A missing subbasin column is logged at SEVERE and skipped, and setup carries on.
        List<String> leftAligned = new ArrayList<>(Collections.singletonList(Messages.getText("Global_TDW_Subbasin")));
        AlignedCellRenderer labelRenderer = new AlignedCellRenderer();
        labelRenderer.setEditableOnly(true);
        leftAligned.forEach(cn -> {
            try {
                getColumn(cn).setCellRenderer(labelRenderer);
            } catch (IllegalArgumentException e) {
                logger.log(Level.SEVERE, e, e::getMessage);
            }
        });

        //common parameters
        List<String> values;
        // Unit system 1 selects the _EN tolerance labels and any other value the _SI ones; the two
        // lists differ only in those two labels.
        if(basin.getUnitSystem() == 1) {
            values = new ArrayList<>(
                    Arrays.asList(
                            Messages.getText("Global_TDW_Theta"),                   //IWF
                            Messages.getText("Global_TDW_WaterSurfaceTolerance_EN"), //Head
                            Messages.getText("Global_TDW_VolumeTolerance_EN"),     //Vol
                            Messages.getText("Global_TDW_MaxIterations"),           //Iterations
                            timeStepMethodLabel,                    //Time Step Method

                            //for Adaptive
                            Messages.getText("Global_TDW_MaxCourantNumber"),        //Courant No
                            Messages.getText("Global_TDW_MaxTimeStep"),             //Max Time Step

                            //for Fixed
                            Messages.getText("Global_TDW_FixedTimeStep"),           //Fixed Time Step

                            //Warm Up Period section
                            useWarmUpPeriodLabel,     //Use Warm Up Period?

                            Messages.getText("Global_TDW_WarmUpPeriod"),            //Warm Up Period
                            Messages.getText("Global_TDW_WarmUpPeriodFraction"),    //Warm Up Period Fraction

                            // Number of cores
                            numberOfCoresLabel
                    ));
        }
        else{ //SI
            values = new ArrayList<>(
                    Arrays.asList(
                            Messages.getText("Global_TDW_Theta"),                   //IWF
                            Messages.getText("Global_TDW_WaterSurfaceTolerance_SI"), //Head
                            Messages.getText("Global_TDW_VolumeTolerance_SI"),     //Vol
                            Messages.getText("Global_TDW_MaxIterations"),           //Iterations
                            timeStepMethodLabel,                    //Time Step Method

                            //for Adaptive
                            Messages.getText("Global_TDW_MaxCourantNumber"),        //Courant No
                            Messages.getText("Global_TDW_MaxTimeStep"),             //Max Time Step

                            //for Fixed
                            Messages.getText("Global_TDW_FixedTimeStep"),           //Fixed Time Step

                            //Warm Up Period section
                            useWarmUpPeriodLabel,     //Use Warm Up Period?

                            Messages.getText("Global_TDW_WarmUpPeriod"),            //Warm Up Period
                            Messages.getText("Global_TDW_WarmUpPeriodFraction"),    //Warm Up Period Fraction

                            // Number of cores
                            numberOfCoresLabel
                    ));
        }

        // A single renderer instance is shared by all value columns.
        AlignedCellRenderer renderer = new AlignedCellRenderer();
        renderer.setEditableOnly(true);
        renderer.setHorizontalAlignment(JLabel.RIGHT);
        // Unlike the loop above, this loop has no catch, so a label that names no column ends
        // setup with the exception.
        values.forEach(cn -> {
            TableColumn col = getColumn(cn);
            AlignedTextField editor = new AlignedTextField();
            editor.setHorizontalAlignment(JTextField.RIGHT);
            col.setCellEditor(new ComponentCellEditor(editor));
            col.setCellRenderer(renderer);
        });
        TableUtils.fitColumnWidths(this);

        //TimeStepMethod
        String [] timeStepMethodOptions = new String[] {
                Messages.getText("Global_TDW_TimeStepMethodAdaptive"),
                Messages.getText("Global_TDW_TimeStepMethodFixed")
        };
        // The options are message texts; the table model compares column 5 with the same two
        // texts, ignoring case, to open the adaptive or fixed columns.
        ComboBox<String> comboBoxTimeStepMethod = new ComboBox<>();
        comboBoxTimeStepMethod.setModel(new DefaultComboBoxModel<>(timeStepMethodOptions));
        getColumn(timeStepMethodLabel).setCellEditor(new ComponentCellEditor(comboBoxTimeStepMethod));

        //Use Warm Up Period option
        String [] useWarmUpPeriodOptions = new String[] {
                DiffusionWaveModel.WARM_UP_NO,
                DiffusionWaveModel.WARM_UP_YES
        };
        // Uses the row model's constants, so a chosen option is exactly the text that
        // DiffusionWaveModel compares in dispose and isUseWarmUpPeriodModified.
        ComboBox<String> comboBoxUseWarmUpPeriod = new ComboBox<>();
        comboBoxUseWarmUpPeriod.setModel(new DefaultComboBoxModel<>(useWarmUpPeriodOptions));
        getColumn(useWarmUpPeriodLabel).setCellEditor(new ComponentCellEditor(comboBoxUseWarmUpPeriod));

        //Number of Cores option (dropdown)
        final String[] coreDropdownOptions = processorCounts().toArray(new String[]{});
        final ComboBox<String> coreDropdown = new ComboBox<>();
        coreDropdown.setModel(new DefaultComboBoxModel<>(coreDropdownOptions));
        getColumn(numberOfCoresLabel).setCellEditor(new ComponentCellEditor(coreDropdown));
    }

    /**
     * Builds "1" up to availableProcessors(); on an 8-processor machine the list is "1" through
     * "8". It is rebuilt on each structure change, so it reads the current count.
     */
    private List<String> processorCounts() {
        List<String> counts = new ArrayList<>();
        Runtime runtime = Runtime.getRuntime();
        int numberOfProcessors = runtime.availableProcessors();

        for (int i = 1; i <= numberOfProcessors; i++) {
            counts.add(String.valueOf(i));
        }

        return counts;
    }
}
