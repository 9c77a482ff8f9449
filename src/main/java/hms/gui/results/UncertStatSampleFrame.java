package hms.gui.results;

import hms.Hms;
import hms.IconStore;
import hms.gui.GraphOwner;
import hms.gui.HelpAware;
import hms.gui.Refreshable;
import hms.model.data.summary.StatisticType;
import hms.model.montecarlo.Element2;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.project.ComputeType;
import hms.util.PrintManager;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

/**
 * The internal frame which contains a sample of the results from an
 * uncertainty simulation.
 */
public class UncertStatSampleFrame extends JInternalFrame implements GraphOwner, Refreshable, HelpAware {

    /**
     * The simulation generating the results
     */
    protected MonteCarloAnalysis simulation;
    /**
     * The element which generated the results
     */
    protected Element2 element;
    /**
     * The type of statistic for which a sample should be displayed
     */
    protected StatisticType statistic;
    /**
     * The sample of results
     */
    protected UncertStatSamplePanel samplePanel;

    /**
     * Creates a frame to display a sample of the uncertainty analysis results
     * of an element.
     *
     * @param   simulation           the simulation generating the results
     * @param   element           the element which generated the results
     * @param   statistic        the type of statistic to display
     */
    public UncertStatSampleFrame(MonteCarloAnalysis simulation,
            Element2 element, StatisticType statistic) {
        super();
        setFrameIcon(IconStore.getIcon("EX_SummaryTable"));
        setClosable(true);
        setMaximizable(true);
        setIconifiable(true);
        setResizable(true);
        addInternalFrameListener(Hms.hmsFrame());
        addInternalFrameListener(new FrameClosingListener2(this));
        // Default closing is disabled, so a close request only fires internalFrameClosing and
        // FrameClosingListener2 does the teardown through releaseFrame.
        setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
        this.simulation = simulation;
        this.element = element;
        this.statistic = statistic;
    }

    /**
     * Releases data displayed on the frame and closes it.
     */
    @Override
    public void close() {
        // Deferred to the event-dispatch thread so close() may be called from any thread;
        // FrameCloseRunnable acts only while the frame is still visible.
        SwingUtilities.invokeLater(new FrameCloseRunnable(this, this));
    }

    /**
     * Releases data displayed on the frame and disposes it if it is visible.
     */
    public void releaseFrame() {
        // The visibility check turns a second call into a no-op, since samplePanel is null after
        // the first.
        if (isVisible()) {
            setVisible(false);
            // refresh() unregisters the panel's listeners, so it has to run before the only
            // reference to the panel is dropped.
            samplePanel.refresh();
            samplePanel = null;
            Hms.hmsDialogManager().removeDialog(this);
            dispose();
        }
    }

    /**
     * Sends the shown sample to the printer (the Print command).
     */
    @Override
    public void printContent() {
        // Hands the sample panel to the print manager; the panel implements Printable.
        PrintManager.print(samplePanel, true);
    }

    /**
     * @return the name of the element describing the results displayed on the
     * frame
     */
    @Override
    public String getTableId() {
        return element.getName();
    }

    /**
     * Implemented to support the graph owner interface. Returns a blank string.
     *
     * @return   ""
     */
    @Override
    public String getSubtitle() {
        return "";
    }

    /**
     * Implemented to support the graph owner interface. Returns a blank string.
     *
     * @return   ""
     */
    @Override
    public String getLabel() {
        return "";
    }

    /**
     * @return the name of the simulation generating the results
     */
    @Override
    public String getProjectKey() {
        return simulation.getName();
    }

    /**
     * @return the type of compute generating the results
     */
    @Override
    public ComputeType getProject() {
        return simulation.getComputeType();
    }

    /**
     * @return the type of statistic for which a sample is displayed
     */
    public StatisticType getStatistic() {
        return statistic;
    }

    /**
     * Builds the frame contents and makes the frame visible.
     */
    public void showFrameLater() {
        // Contents are built later on the event-dispatch thread and read simulation, element and
        // statistic, which the constructor has already set.
        SwingUtilities.invokeLater(new FrameShowRunnable(this, this));
    }

    @Override
    public String getKeyName() {
        return getSubtitle();
    }

    @Override
    public String getModelName() {
        return getProjectKey();
    }
}
