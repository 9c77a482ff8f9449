package hms.gui.basin;

import hms.model.Project;
import hms.model.ProjectListenerAdapter;
import hms.model.basin.BasinModel3;
import hms.model.met.MetProxy;

import javax.swing.SwingUtilities;

/**
 * Rebuilds the basin and meteorologic model choices of the frequency ordinate panel when the
 * project's models change. The refreshes skip a disposed panel.
 */
class FrequencyOrdinateBinder extends ProjectListenerAdapter {
    private final FrequencyOrdinatePanel panel;

    FrequencyOrdinateBinder(Project project, FrequencyOrdinatePanel panel) {
        super(project);
        this.panel = panel;
    }

    @Override
    public void onBasinChanged(BasinModel3 source) {
        panel.refreshBasinChoices();
    }

    @Override
    public void onMetChanged(MetProxy source) {
        panel.refreshMetChoices();
    }

    /** A basin model renamed: the list takes the new name, selected where the old one was. */
    @Override
    public void onCreated(String oldName, String newName) {
        SwingUtilities.invokeLater(() -> panel.renameBasin(oldName, newName));
        panel.refreshBasinChoices();
    }

    /** A met model renamed: the list takes the new name, selected where the old one was. */
    @Override
    public void onAttributeChanged(String oldName, String newName) {
        SwingUtilities.invokeLater(() -> panel.renameMet(oldName, newName));
        panel.refreshMetChoices();
    }

    /** A basin model deleted: the list drops it, and selects none where it was. */
    @Override
    public void onRemoved(String name) {
        SwingUtilities.invokeLater(() -> panel.clearBasin(name));
        panel.refreshBasinChoices();
    }

    /** A met model deleted: the list drops it, and selects none where it was. */
    @Override
    public void onFileRemoved(String name) {
        SwingUtilities.invokeLater(() -> panel.clearMet(name));
        panel.refreshMetChoices();
    }
}
