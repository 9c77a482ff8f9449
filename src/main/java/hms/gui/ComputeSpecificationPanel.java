package hms.gui;

import hms.IconStore;
import hms.Messages;
import hms.gui.choice.ComputationPointFilterComboBox;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Panel with a label, a compute selection combo box and a compute button.
 *
 */
public class ComputeSpecificationPanel extends JPanel implements ActionListener {

    /**
     * Package-private so that ComputeButtonEnabler and ComputeIconUpdater can change them on the
     * event dispatch thread.
     */
    JButton computeButton;
    ComputationPointFilterComboBox specificationCombo;
    private JLabel label;
    // Lets our container veto a refresh request
    private Validatable listener;
    private BasinModel3 basinModel;
    /**
     * Created at field initialization, before the constructor body runs.
     */
    private ComputeWatcher computeWatcher = new ComputeWatcher(this, this);
    private ParamPanel projectWatcher;
    // Only present while the basin model is acquired
    private BasinWatcher basinWatcher;

    /**
     * Constructor
     *
     * @param basinModel The basin to which we are linked
     */
    public ComputeSpecificationPanel(final BasinModel3 basinModel) {
        this.basinModel = basinModel;
        this.projectWatcher = new ParamPanel(this, this, this.basinModel);
        // Must come before buildUi. If the model is closed, no watcher is created and
        // stopBasinWatcher does nothing.
        initBasinWatcher();
        buildUi();
    }// end constructor

    /**
     * Frees up the internal resources we obtained, if any. You should call this
     * when you are done with us.
     * <p>
     * A NullPointerException from a watcher that is already gone is ignored.
     */
    public void release() {
        // The model is released only if initBasinWatcher acquired it, which keeps acquire and
        // release paired.
        stopBasinWatcher();
        try {
            // On a second call the watchers are already null. The caught NullPointerException lets
            // release() be called more than once.
            computeWatcher.dispose();
            computeWatcher = null;
        } catch (NullPointerException ignored) {
            // catch. ignore.
        }// end try-catch

        try {
            projectWatcher.dispose();
            projectWatcher = null;
        } catch (NullPointerException ignored) {
            // catch. ignore.
        }// end try-catch
    }// end method: release()

    /**
     * If the basin model is open, acquires it and creates the basin watcher.
     */
    final void initBasinWatcher() {
        if (basinModel.isOpen()) {
            // Call stopBasinWatcher before calling this again; a second call would acquire again
            // and overwrite the watcher without releasing it.
            basinWatcher = new BasinWatcher(this, this, basinModel.acquireModel());
        }// end if: we have a model to listen to - so use it
    }// end method: initBasinWatcher()

    /**
     * Releases the basin model and disposes the basin watcher, if there is one.
     */
    final void stopBasinWatcher() {
        if (basinWatcher != null) {
            basinModel.release();
            basinWatcher.dispose();
            basinWatcher = null;
        }// end if: watcher present
    }// end method: stopBasinWatcher()

    /**
     * Assigns the new listener. <tt>null</tt> allowed
     *
     * @param validatable Asked before a refresh is scheduled
     */
    public void setListener(final Validatable validatable) {
        listener = validatable;
    }// end method: setListener(Validatable)

    // Assemble the graphical components of our UI
    private void buildUi() {
        label = new JLabel(Messages.getText("Compute_Label"));
        specificationCombo = ComputationPointFilterComboBox.forBasin(basinModel.getNameSync());
        label.setLabelFor(specificationCombo);
        computeButton = new JButton();
        // Minimum, maximum, preferred and current size are all pinned to 24x24, whatever the icon.
        computeButton.setMinimumSize(new Dimension(24, 24));
        computeButton.setMaximumSize(new Dimension(24, 24));
        computeButton.setPreferredSize(new Dimension(24, 24));
        computeButton.setSize(24, 24);
        //
        // Set the icon we need
        //
        ComputeSpecification spec = ProjectDataRegistry.getComputeSpec();
        computeButton.setIcon(iconFor(spec));
        computeButton.addActionListener(this);
        // Set the layout
        // Add the components
        setLayout(new FlowLayout(FlowLayout.LEADING));
        add(label);
        add(specificationCombo);
        add(computeButton);
        // Lastly: set some usable states from the defaults
        setComputeEnabled(true);
    }// end method: buildUi()

    /**
     * Enables or disables the button and combo box depending on the current
     * compute specification.
     *
     * @param enable True to apply the state right away, false to apply it
     * later on the EDT
     */
    private void setComputeEnabled(final boolean enable) {
        // Both branches read the runnable state now; only applying it is deferred when the
        // argument is false.
        if (enable) {
            boolean isEnabled = isRunnable(ProjectDataRegistry.getComputeSpec());
            computeButton.setEnabled(isEnabled);
            specificationCombo.setEnabled(isEnabled);
        } else {
            boolean isEnabled = isRunnable(ProjectDataRegistry.getComputeSpec());
            SwingUtilities.invokeLater(new ComputeButtonEnabler(this, isEnabled));
        }// end if-else
    }// end method: setComputeEnabled()

    /**
     * Asynchronously call with the EDT to update the icon
     */
    final void refreshIcon() {
        ComputeSpecification spec = ProjectDataRegistry.getComputeSpec();
        final Icon icon = iconFor(spec);
        // The icon is chosen on the calling thread; only setIcon runs on the event dispatch
        // thread.
        SwingUtilities.invokeLater(new ComputeIconUpdater(this, icon));
    }// end method: refreshIcon()

    private Icon iconFor(ComputeSpecification spec) {
        ImageIcon icon = null;

        if (spec != null) {
            // A type with no case here leaves the icon null, which clears the button's icon.
            if (spec.getType().equals(ComputeType.RUN)) {
                icon = IconStore.getIcon("EX_Run");
            } else if (spec.getType().equals(ComputeType.TRIAL)) {
                icon = IconStore.getIcon("EX_Optimize");
            } else if (spec.getType().equals(ComputeType.DEPTH_AREA)) {
                icon = IconStore.getIcon("EX_Analysis");
            } else if (spec.getType().equals(ComputeType.FORECAST)) {
                icon = IconStore.getIcon("EX_ForecastAlternative");
            } else if (spec.getType().equals(ComputeType.MONTE_CARLO)) {
                icon = IconStore.getIcon("EX_UncertaintyAnalysis");
            } else if (spec.getType().equals(ComputeType.FREQUENCY_ANALYSIS)) {
                icon = IconStore.getIcon("EX_FrequencyAnalysis");
            } else if (spec.getType().equals(ComputeType.ENSEMBLE_ANALYSIS)) {
                icon = IconStore.getIcon("EX_EnsembleAnalysis");
            }// end if-else: match to the right one
        }// end if: we have a current spec
        // Without a spec, just give them Execute
        else {
            icon = IconStore.getIcon("EX_Run");
        }// end if: not null

        return icon;
    }// end method: iconFor()

    /**
     * Only run and forecast specifications are runnable from here.
     *
     * @return true if the specification can be computed
     */
    private boolean isRunnable(ComputeSpecification spec) {
        // Starts false, so a null spec and every type except RUN and FORECAST disable the button
        // and combo box. Example: TRIAL gives false.
        boolean isClear = false;
        if (spec != null) {
            if (spec.getType().equals(ComputeType.RUN)) {
                isClear = true;
            } else if (spec.getType().equals(ComputeType.TRIAL)) {
                isClear = false;
            } else if (spec.getType().equals(ComputeType.DEPTH_AREA)) {
                isClear = false;
            } else if (spec.getType().equals(ComputeType.FORECAST)) {
                isClear = true;
            } else if (spec.getType().equals(ComputeType.MONTE_CARLO)) {
            }// end if-else: match to the right one
        }// end if: we have a current spec

        return isClear;
    }// end method: isRunnable()

    /**
     * Schedules a compute when the button is pressed.
     *
     * @param e
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        boolean silentOnFailure = true;
        // only silent while CTRL is held down
        if ((e.getModifiers() & ActionEvent.CTRL_MASK) == 0) {
            silentOnFailure = false;
        }// end if: record it

        scheduleCompute(silentOnFailure);
    }// end method: actionPerformed()

    /**
     * Schedules a compute unless our listener objects.
     */
    public void requestRefresh() {
        // With no listener set, every request goes through.
        if ((listener == null) || listener.isValid()) {
            scheduleCompute(false);
        }// end if: sanity check for the client
    }// end method: requestRefresh()

    /**
     * Posts a compute task to the EDT.
     */
    private void scheduleCompute(boolean silentOnFailure) {
        // Always deferred, even when called on the event dispatch thread, so the compute runs
        // after the current event finishes.
        SwingUtilities.invokeLater(new ComputeRunTask(this, silentOnFailure));
    }// end method: scheduleCompute()
}// end class: ComputeSpecificationPanel
