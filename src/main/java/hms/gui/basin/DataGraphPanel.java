/*
 * Shows a gage's data in a graph panel inside a scroll pane. The constructor stores the gage
 * entry, time window and data source, registers a SafeRefreshListener on the entry, then builds
 * the UI, which queues a PlotRefresher for this panel on the event thread. dispose detaches that
 * listener, clears the held references and marks the panel disposed.
 */
package hms.gui.basin;

import hec.gfx2d.G2dPanel;
import hms.NodeType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageType;
import hms.model.data.variant.TimeWindow;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class DataGraphPanel extends GageUnitLabel {

    protected DataSource2 settings;
    DataEntry gage4;
    protected TimeWindow dataset;
    protected GageType series;

    //gage graph panel
    protected G2dPanel graphPanel;

    protected SafeRefreshListener listener;

    public DataGraphPanel(DataEntry gage4, TimeWindow dataset, DataSource2 settings) {
        super(gage4);
        this.settings = settings;
        this.gage4 = gage4;
        this.dataset = dataset;
        series = this.gage4.getGageType();
        // The listener is created before buildUi, so it is in place before the first queued plot
        // refresh runs.
        listener = new SafeRefreshListener(this, this, this.gage4);
        buildUi();

    }

    @Override
    public boolean needsSave(NodeType nodeType) {
        // The trailing false makes this return false for every node type, so the panel never
        // reports unsaved changes.
        return nodeType.equals(NodeType.GAGE) && false;
    }

    @Override
    public void dispose() {
        // The null check lets dispose run more than once without detaching the listener twice.
        if (listener != null) {
            listener.detach();
            listener = null;
        }
        settings = null;
        gage4 = null;
        dataset = null;
        series = null;
        disposed = true;
    }

    public void buildUi() {
        graphPanel = new G2dPanel();
        graphPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        graphPanel.setIgnorePopupPlotEvents(true);
        JScrollPane scroll = new JScrollPane(graphPanel);
        scroll.setPreferredSize(new Dimension(240, 200));
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        //components
        setLayout(new BorderLayout());
        add(scroll, BorderLayout.CENTER);

        // Plotting is deferred to the event thread, so it runs only after the constructor has
        // returned.
        refreshLater();
    }

    //safe time series data update

    protected void refreshLater() {
        SwingUtilities.invokeLater(new PlotRefresher(this));
    }

    @Override
    public boolean apply() {
        return true;
    }

    @Override
    public void reload() {
    }

}
