package hms.gui.results;

import hec.gfx2d.G2dComponent;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.PairedDataSet;
import hec.io.PairedDataContainer;

import hms.Messages;
import hms.gui.GraphOwner;
import hms.gui.Disposable;
import hms.gui.color.SeriesColor;
import hms.model.frequency.AnalysisPoint;
import hms.model.frequency.AnalysisPointListener;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ComputeListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * A graphical panel used to display the computed flood frequency curve.
 */
public class FrequencyCurvePanel extends JPanel implements Disposable, Printable {
    /**
     * Package-private; the series and project listeners log their caught exceptions through it.
     */
    static final Logger LOGGER = Logger.getLogger(FrequencyCurvePanel.class.getName());

    /** The container of this component */
    private GraphOwner owner = null;

    /** A local reference to the shared frequency analysis */
    FrequencyAnalysis analysis = null;

    /** The collection of elements associated with this analysis under test. */
    private final List<AnalysisPoint> series;

    /** A list of listeners used to maintain the analysis. */
    private final List<AnalysisPointListener> seriesListeners = new ArrayList<>();

    /** in this case the listenee is the compute model */
    private ComputeListener projectListener;

    /** a panel used to display a graph of the data sample */
    private G2dPanel graphPanel;

    /**
     * Construct a new panel instance to display the given model.
     * 
     * @param owner the container of this panel
     * @param model the frequency analysis to display
     */
    public FrequencyCurvePanel(GraphOwner owner, FrequencyAnalysis model) {
        this.owner = owner;
        this.analysis = model;
        // Both the listeners and the legend title are built from this list.
        series = model.getElements();
        // time series listeners
        createSeriesListeners();
        // project listeners
        createProjectListener();
        // The graph is built once at construction; rebuildGraph() builds it again with fresh data.
        buildGraph();
    }

    /**
     * In actuality this is simply a PairedDataContainer being built into a
     * graph.
     */
    public void buildGraph() {
        // Every call creates a new graph panel, so callers must remove the old one first, as
        // rebuildGraph() does.
        graphPanel = new G2dPanel();
        graphPanel.setIgnorePopupPlotEvents(true);

        setLayout(new BorderLayout());
        add(graphPanel, BorderLayout.CENTER);
        populateGraph();
    }

    /**
     * Creates the listeners to the analysis' series. Listeners must be detached
     * before disposing of this instance. Listeners are used to monitor the
     * components of the flood frequency analysis.
     */
    private void createSeriesListeners() {
        for (AnalysisPoint current : series) {
            // The same point is both the listened-to sink and the source from which the basin
            // model name is read.
            FrequencySeriesListener current_listener = new FrequencySeriesListener(this, current, current);
            seriesListeners.add(current_listener);
        }
    }

    /**
     * Creates a new compute listener to bind the link between the graph and the
     * compute status of the analysis. A listener is used here because the curve
     * should close if the frequency analysis data changes.
     */
    private void createProjectListener() {
        // The analysis itself is the compute model this listener watches.
        projectListener = new FrequencyProjectListener(this, analysis);
    }

    /**
     * Populates the graph, along with the size and display properties of
     * various components of the graph.
     */
    private void populateGraph() {

        // extract the data model from the analysis
        PairedDataContainer model = analysis.buildPairedData();
        model.xparameter = Messages.getText("FrequencyCurve_XAxis");
        model.yparameter = Messages.getText("FrequencyCurve_YAxis");
        model.labelsUsed = true;
        model.location = "";
        model.version = "";

        // Labels and descriptors must be set on the container before it is wrapped here.
        PairedDataSet data_set = new PairedDataSet(model);

        Vector<PairedDataSet> data_list = new Vector<>();
        data_list.add(data_set);

        Vector<G2dLineProperties> props_list = new Vector<>();
        G2dLineProperties line_properties = createCurveProperties();
        props_list.add(line_properties);
        props_list.forEach(current -> {
            current.setSymbolType(7);
        });

        boolean reset_axes = false;
        boolean use_labels = true;
        graphPanel.buildComponents(data_list, props_list, reset_axes, use_labels);

        // title and axes font sizes
        graphPanel.setLabelFontSizes(12, 8, 12, 16);
        graphPanel.setTicFontSizes(12, 8, 12, 16);
        graphPanel.getTitlePanel().setFontSizes(14, 10, 14, 18);

        // label the panel
        String title = MessageFormat.format(Messages.getText("FrequencyCurve_Title"), analysis.getName());
        graphPanel.setTitle(title);

        // label the legend, this is where the computation date is shown
        String sub_title = computeTitle();
        // refreshTitle() casts this border back to TitledBorder, so it must stay a titled border.
        graphPanel.getLegendPanel().setBorder(BorderFactory.createTitledBorder(sub_title));

        // axes...
        String x_label = Messages.getText("FrequencyCurve_XAxis");
        // The units go in brackets, e.g. units "CFS" give "<label> [CFS]".
        String y_label = Messages.getText("FrequencyCurve_YAxis") + " [" + model.yunits + "]";

        graphPanel.getAxisLabel(0).setText(x_label);
        graphPanel.getAxisLabel(2).setText(y_label);
        graphPanel.getAxisLabel(0).setFontSize(14);
        graphPanel.getAxisLabel(2).setFontSize(14);

        // have the component paint itself
        graphPanel.paintGfx();
    }

    /**
     * Create a line properties object used to display the frequency curve.
     */
    private static G2dLineProperties createCurveProperties() {
        G2dLineProperties line_properties = new G2dLineProperties();
        line_properties.setDrawPoints(true);
        line_properties.setDrawLine(true);
        line_properties.setLineWidth(2.0f);
        line_properties.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
        line_properties.setLineColor(SeriesColor.LIGHT_BLUE.themedColor());
        return line_properties;
    }

    /**
     * Stop updates to this component, and detach to the listeners to allow for
     * proper disposal of this component.
     */
    @Override
    public void refresh() {
        // This disposes the panel rather than redrawing it. Afterwards analysis is null, so any
        // later callback that reaches this panel throws NullPointerException, which the listeners
        // catch and log.
        setVisible(false);

        // remove listeners
        for (AnalysisPointListener current : seriesListeners) {
        	// Null entries are skipped. Each detach stops that model from calling back into this
        	// panel.
        	Optional.ofNullable(current).ifPresent(AnalysisPointListener::detach);
        }
        Optional.ofNullable(projectListener).ifPresent(ComputeListener::detach);

        // null references
        analysis = null;
        owner = null;
    }

    /**
     * Closes this graph window because some element in the analysis has changed
     * in such a way that invites data discrepancies
     */
    public void closeView() {
        // The owner is captured first because refresh() sets the field to null.
        GraphOwner frame = owner;
        refresh();

        // The owner is null if the panel was already released, e.g. on a second closeView(). That
        // case is logged.
        try {
            frame.close();
        } catch (NullPointerException ex) {
            LOGGER.log(Level.SEVERE, ex, ex::getMessage);
        }
    }

    /**
     * This forces a rebuild of the graph on the event thread, by fetching a new
     * data model.
     */
    final void rebuildGraph() {
        // buildGraph() asks the analysis for new paired data, so this must not run after
        // refresh().
        SwingUtilities.invokeLater(() -> {
            if (analysis == null) {
                return;
            }
            removeAll();
            buildGraph();
            invalidate();
            validate();
            repaint();
        });
    }

    /**
     * This forces a refresh of the compute time shown in the legend title.
     */
    final void refreshTitle() {
        // The title is computed on the calling thread; only the border update is posted to the
        // event thread.
        String sub_title = computeTitle();
        SwingUtilities.invokeLater(() -> {
            ((TitledBorder) graphPanel.getLegendPanel().getBorder()).setTitle(sub_title);
            graphPanel.revalidate();
            graphPanel.paintGfx();
        });
    }

    /**
     * Builds the legend title from the last compute time, or the expired
     * message when the results of any element are not current.
     */
    private String computeTitle() {
        // Every element must have current exports to show the last execution time. One stale
        // element, or an empty series list, shows the expired message. For example, with 3
        // elements and the 2nd stale, the result is expired.
        String c_time = Messages.getText("FrequencySum_ExecutionExpired");
        for (AnalysisPoint current : series) {
            if (ProjectDataRegistry.getFrequencyResults().isExportCurrent(analysis.getName(), current.getAEP(), current.getElementName(), current.getElementName())) {
                c_time = DataUtil.formatDateTime(analysis.getLastExecutionTime(), true);
            } else {
                return "Compute: " + Messages.getText("FrequencySum_ExecutionExpired");
            }
        }
        return ("Compute: " + c_time);
    }

    /** Have the panel print itself */
    @Override
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
        // Page handling is left entirely to the graph panel.
        return graphPanel.print(graphics, pageFormat, pageIndex);
    }

    /** Enables the graph to respond to zoom mouse events */
    public void enableZoom() {
        Component[] fellas = graphPanel.getComponents();
        if (fellas == null) {
            return;
        }

        // Only G2dComponent children get the adapter. Because the adapter is named by a class-name
        // string, a rename of that class is not caught by the compiler.
        for (Component next : fellas) {
            if (next instanceof G2dComponent) {
                ((G2dComponent) next).setMouseAdapter("hms.gui.results.HmsGraphZoomAdapter");
            }
        }
    }

    /** Enables the pointer mouse events */
    public void enablePointer() {
        Component[] fellas = graphPanel.getComponents();
        if (fellas == null) {
            return;
        }

        // Same rule as enableZoom(), with the pointer adapter class name.
        for (Component next : fellas) {
            if (next instanceof G2dComponent) {
                ((G2dComponent) next).setMouseAdapter("hec.gfx2d.G2dPointerAdapter");
            }
        }
    }
}
