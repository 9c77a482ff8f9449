// Stand-in for mil.army.usace.hec.vortex.ui.ImportMetWizard (outside library, not served): the gridded-data import tool is not available here, so it says so.
package mil.army.usace.hec.vortex.ui;

import java.awt.Component;

import javax.swing.JOptionPane;

public class ImportMetWizard {
    private final Component owner;

    public ImportMetWizard(Component owner) {
        this.owner = owner;
    }

    public void buildAndShowUI() {
        JOptionPane.showMessageDialog(owner, "The gridded data import wizard is not available on this system.",
                "Import Gridded Data", JOptionPane.INFORMATION_MESSAGE);
    }
}
