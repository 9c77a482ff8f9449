/*
 * Builds and shows the HmsProgramSettings dialog: six tabs filled from the dialog's own panel
 * methods, a button row, and a modal window. It assigns tabbedPane, settingsPanel and buttonPanel
 * to the dialog's fields before calling the dialog methods that follow them.
 */
package hms.gui;

import hms.Messages;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

class SettingsDialogBuilder implements Runnable {
    final HmsProgramSettings dialog;

    SettingsDialogBuilder(HmsProgramSettings dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {

        dialog.setTitle(Messages.getString("ToolsSetting_Title"));
        dialog.setResizable(true);

        // Construct UI components
        dialog.tabbedPane = new JTabbedPane(SwingConstants.TOP);
        dialog.tabbedPane.setPreferredSize(new java.awt.Dimension(320, 280));
        // General panel
        JPanel general = dialog.generalPanel();
        // Tab order follows the addTab calls: General, Map, Defaults from unitsPanel, Compute,
        // Results from displayPanel, then Messages.
        dialog.tabbedPane.addTab(Messages.getString("ToolsSetting_General"), general);
        // Map panel
        JPanel map = dialog.mapPanel();
        dialog.tabbedPane.addTab(Messages.getString("ToolsSetting_Map"), map);
        // Defaults panel
        JPanel defaults = dialog.unitsPanel();
        dialog.tabbedPane.addTab(Messages.getString("ToolsSetting_Defaults"), defaults);
        // Compute panel
        JPanel compute = dialog.computePanel();
        dialog.tabbedPane.addTab(Messages.getString("ToolsSetting_Compute"), compute);
        // Results panel
        JPanel results = dialog.displayPanel();
        dialog.tabbedPane.addTab(Messages.getString("ToolsSetting_Results"), results);
        // Messages panel
        dialog.settingsPanel = new JPanel();
        // settingsPanel is assigned just before layoutMessages, which takes no argument, and is
        // then shown inside a borderless scroll pane as the Messages tab.
        dialog.layoutMessages();
        JScrollPane msgsScrollPane = new JScrollPane(dialog.settingsPanel);
        msgsScrollPane.setBorder(null);
        dialog.tabbedPane.addTab(Messages.getString("ToolsSetting_Messages"), msgsScrollPane);

        // buttonPanel is assigned before createButtons, which takes no argument, and the panel is
        // then placed south of the tabs.
        dialog.buttonPanel = new JPanel();
        dialog.createButtons();

        JPanel content = new JPanel();
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.setLayout(new java.awt.BorderLayout());
        content.add(dialog.tabbedPane, java.awt.BorderLayout.CENTER);
        content.add(dialog.buttonPanel, java.awt.BorderLayout.SOUTH);
        dialog.getContentPane().add(content);

        // A fixed 400 by 485 window size is set instead of packing to the preferred sizes.
        dialog.setSize(400, 485);
        // A modal dialog's setVisible(true) does not return until the dialog is hidden, so showing
        // it is the last step.
        dialog.setModal(true);
        // Enter presses okButton; it is read here, after createButtons has run.
        dialog.getRootPane().setDefaultButton(dialog.okButton);
        dialog.setLocationRelativeTo(dialog.getParent());
        dialog.setVisible(true);

    }
}
