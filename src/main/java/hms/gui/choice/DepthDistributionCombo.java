/*
 * Lists the display name of every depth distribution except UNKNOWN, in enum order. It maps the
 * chosen name back to a distribution through DepthDistribution.fromName.
 */
package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.met.gridded.DepthDistribution;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

public class DepthDistributionCombo extends ComboBox<String> {
    /**
     * Private, so callers obtain instances only through create().
     */
    private DepthDistributionCombo() {
        String[] values= Arrays.stream(DepthDistribution.values())
                .filter(p -> !p.equals(DepthDistribution.UNKNOWN))
                .map(DepthDistribution::getDisplayName).toArray(String[]::new);
        setModel(new DefaultComboBoxModel<>(values));
    }

    public static DepthDistributionCombo create() {
        return new DepthDistributionCombo();
    }

    public DepthDistribution selectedDistribution() {
        // The list holds display names, so fromName receives the display text of the current
        // choice.
        return DepthDistribution.fromName(getSelectedValue());
    }
}
