/*
 * Holds one left-aligned checkbox, ticked by default, whose state decides whether the report
 * includes the global results summary table; isChecked reports that state.
 */
package hms.gui.report.dialog;

import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

class GlobalSummaryOptionPanel extends JPanel {

    private JCheckBox globalResultsCheckBox;

    GlobalSummaryOptionPanel() {
        FlowLayout flowLayout = (FlowLayout) this.getLayout();
        flowLayout.setAlignment(FlowLayout.LEFT);

        globalResultsCheckBox = new JCheckBox("Global Summary Result Table");
        globalResultsCheckBox.setToolTipText("Summary of the Computed Results for each Basin type to print out");
        // With no border, the checkbox takes no padding inside the row.
        globalResultsCheckBox.setBorder(null);
        globalResultsCheckBox.setSelected(true);
        add(globalResultsCheckBox);
    }

    boolean isChecked(){
        return globalResultsCheckBox.isSelected();
    }

}
