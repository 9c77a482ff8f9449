/*
 * Extends the legend properties dialog with an orientation choice placed in the first grid row,
 * ahead of the base controls. loadProperties shows the current orientation by its display string
 * before the base class loads the shared fields, and applyChanges maps the chosen text back to a
 * NorthArrowType before applying the base changes.
 */
package hms.map.layer;

import hms.Messages;
import hms.gui.choice.ChoiceBox;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.JLabel;

public class NorthArrowPropertiesDialog extends LegendDrawPropertiesDialog {
    private ChoiceBox orientationBox;

    public NorthArrowPropertiesDialog(Window owner, Dialog.ModalityType modality, String title) {
        super(owner, modality, title);
    }

    @Override
    void buildControls() {
        int gridy = 0;
        add(new JLabel(Messages.getString("OrientationLabel")),
                new GridBagConstraints(0, gridy, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(5, 5, 0, 0), 0, 0));

        orientationBox = new ChoiceBox();
        add(orientationBox,
                new GridBagConstraints(1, gridy++, 1, 1, 1.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 5, 0, 5), 0, 0));

        super.buildControls();
    }

    public void loadProperties(NorthArrowProperties properties) {
        this.properties = properties;
        orientationBox.setSelectedItem(properties.getNorthArrow().getDisplayString());
        super.loadProperties(properties);
    }

    /**
     * When the selected text matches no display string, fromDisplayString throws
     * IllegalStateException, the orientation is left as it was and the base changes are not
     * applied.
     */
    @Override
    public void applyChanges() {
        ((NorthArrowProperties)properties).setNorthArrow(NorthArrowType.fromDisplayString(String.valueOf(orientationBox.getSelectedItem())));
        super.applyChanges();
    }

}
