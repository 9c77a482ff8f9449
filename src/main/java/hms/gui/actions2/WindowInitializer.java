package hms.gui.actions2;

import hms.Hms;
import hms.IconStore;
import hms.gui.UpdateAvailableDialog;
import hms.gui.basin.BasePanel;

/**
 * Sets up and shows the main window.
 */
class WindowInitializer implements Runnable {

    final MainFrame window;

    WindowInitializer(MainFrame window) {
        this.window = window;
    }
    
    @Override
    public void run() {
        // Components are built before the parent frame and toolbar are set, and any startup
        // project is opened before the window is shown. An exception is only printed, so the
        // window can stay hidden.
        try {
            window.setIconImage(IconStore.getIcon("PROG_16").getImage());

            window.initializeComponents();

            BasePanel.setParentFrame(Hms.hmsFrame());

            window.initializeToolbar();
            
            if (window.getStartupProject() != null) {
                window.openProject(window.getStartupProject());
            }
            
            window.setVisible(true);

            // the update check reports a newer build once the window is up
            new UpdateAvailableDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
