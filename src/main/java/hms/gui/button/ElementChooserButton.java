/*
 * Icon button that gathers the subbasins offered by a linked combo box and opens an element
 * chooser dialog over them, with the combo box as the dialog's target.
 */
package hms.gui.button;

import hms.IconStore;
import hms.Hms;
import hms.gui.ChooserDialog;
import hms.gui.ComponentLinker;
import hms.gui.choice.SubbasinComboBox;
import hms.model.basin.Basin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JButton;

/**
 * Button which launches an element-chooser dialog.
 */
public class ElementChooserButton extends JButton {

    private final SubbasinComboBox elementSource;

    public ElementChooserButton(SubbasinComboBox elementSource) {
        this.elementSource = elementSource;

        setIcon(IconStore.getIcon("DIALOG_ElementChooser"));

        ComponentLinker.link(this, elementSource);

        addActionListener(event -> openElementChooser());
    }

    private void openElementChooser() {
        // Duplicates are dropped by equals first; entries keyed by Basin key then keep the first
        // value on a key clash, and the LinkedHashMap keeps the combo box's order, e.g. keys A, B,
        // A yield A then B.
        Map<String, String> subbasins = elementSource.subbasins().stream()
                .distinct()
                .collect(Collectors.toMap(Basin::getKey, Basin::getValue, (first, second) -> first, LinkedHashMap::new));

        ChooserDialog dialog = new ChooserDialog(Hms.hmsFrame(), ChooserDialog.ELEMENTS, elementSource, subbasins);
        dialog.display();
    }
}
