package hms.gui.results;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.Hms;
import hms.Messages;
import hms.ParameterValue;
import hms.model.ProgramSettings;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.summary.StatisticDescriptor;
import hms.model.data.summary.StatisticType;
import hms.model.montecarlo.Element2;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.gui.Disposable;
import hms.gui.GraphOwner;
import hms.gui.table.editor.AlignedCellRenderer2;
import hms.gui.table.editor.FlaggedTableModel;
import hms.gui.table.editor.MultiLineListRenderer;
import hms.gui.table.editor.ReachTableListener;
import hms.gui.table.editor.ResultsTable;
import hms.model.project.TimeWindow;
import hms.util.FileUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The panel that displays a sample of one summary statistic from the
 * uncertainty analysis results of an element.
 */
public class UncertStatSamplePanel extends JPanel implements Disposable, ReachTableListener, Printable {

    /**
     * The interface component displaying this panel
     */
    protected GraphOwner owner;
    /**
     * The Monte Carlo simulation containing the uncertainty analysis results
     */
    protected MonteCarloAnalysis simulation;
    /**
     * The element which generated the results
     */
    protected Element2 element;
    /**
     * The type of the statistic for which a sample is displayed
     */
    protected StatisticType statistic;
    /**
     * The panel containing the header of the table
     */
    protected JPanel headerPanel;
    /**
     * The panel containing the table itself
     */
    protected JPanel tablePanel;
    /**
     * The table containing the sample of summary statistics
     */
    protected ResultsTable table;
    /**
     * Integer array containing the right x-coordinates of columns in the
     * printed table
     */
    protected int[] columnEdges;
    /**
     * Listens to the program settings
     */
    private SummaryModelListener dataListener;
    /**
     * Listens to the engine
     */
    private SummaryProjectManagerListener engineListener;
    /**
     * Listens to the simulation
     */
    private SummaryProjectListener modelListener;

    /**
     * Adds the components representing the metadata and data which comprises
     * the sample table.
     *
     * @param   owner            the component displaying this panel
     * @param   simulation           the simulation containing the results
     * @param   element           the element which generated the results
     * @param   statistic        the type of statistic for which a sample is
     * displayed
     */
    public UncertStatSamplePanel(GraphOwner owner,
            MonteCarloAnalysis simulation, Element2 element,
            StatisticType statistic) {
        super();
        this.owner = owner;
        this.simulation = simulation;
        this.element = element;
        this.statistic = statistic;

        // Register a listener for program settings changes
        dataListener = new SummaryModelListener(this, ProjectDataRegistry
                .getSettings(), this);

        // Register a listener for engine changes
        engineListener = new SummaryProjectManagerListener(this, Hms
                .hmsEngine(), this);

        // Register a listener for simulation changes
        modelListener = new SummaryProjectListener(this, this.simulation, this);

        // buildLayout reads simulation, element and statistic, so those fields must be assigned
        // before it.
        buildLayout();
    }

    /**
     * Creates the components and lays them out.
     */
    public void buildLayout() {
        // Instantiate the UI components
        headerPanel = createHeaderPanel();
        tablePanel = createTablePanel();

        // Initialize the panel with a GridBagLayout
        this.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        // Add the header panel
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTH;
        this.add(headerPanel, c);

        // Add the table panel if it is not null
        if (tablePanel != null) {
            GridBagConstraints cb = new GridBagConstraints();
            cb.gridx = 0;
            cb.gridy = 1;
            cb.weightx = 1.0;
            // Only the table row has vertical weight, so extra height goes to the table and the
            // header keeps its preferred height.
            cb.weighty = 1.0;
            cb.anchor = GridBagConstraints.NORTH;
            cb.fill = GridBagConstraints.BOTH;
            this.add(tablePanel, cb);
        }
    }

    /**
     * @return a panel containing metadata related to the table
     */
    private JPanel createHeaderPanel() {
        // Create overview panel
        JLabel lProject = new JLabel(Messages.getText("UncertStatSample_Project") + " ",
                JLabel.TRAILING);
        JLabel dProject = new JLabel(ProjectDataRegistry.getProject().name(),
                JLabel.LEADING);
        JLabel lAnalysis = new JLabel(Messages.getText("UncertStatSample_Analysis") + " ",
                JLabel.TRAILING);
        JLabel dAnalysis = new JLabel(simulation.getName(),
                JLabel.LEADING);
        JLabel lElement = new JLabel(Messages.getText("UncertStatSample_Element") + " ");
        JLabel dElement = new JLabel(element.getName());
        JLabel lStat = new JLabel(Messages.getText("UncertStatSample_Stat") + " ");
        JLabel dStat = new JLabel(statistic.getDisplayName());
        JPanel pOverview = new JPanel();
        GridBagLayout overallLayout = new GridBagLayout();
        GridBagConstraints oc = new GridBagConstraints();
        pOverview.setLayout(overallLayout);
        // Default constraints place each component in the next cell of the same row; the struts
        // only add spacing.
        pOverview.add(Box.createVerticalStrut(8), oc);
        pOverview.add(lProject, oc);
        pOverview.add(dProject, oc);
        pOverview.add(Box.createHorizontalStrut(24), oc);
        pOverview.add(lAnalysis, oc);
        pOverview.add(dAnalysis, oc);
        pOverview.add(Box.createVerticalStrut(4), oc);

        // Add element and statistic
        JPanel pElement = new JPanel();
        GridBagLayout elementLayout = new GridBagLayout();
        GridBagConstraints ec = new GridBagConstraints();
        pElement.setLayout(elementLayout);
        pElement.add(Box.createVerticalStrut(8), ec);
        pElement.add(lElement, ec);
        pElement.add(dElement, ec);
        pElement.add(Box.createHorizontalStrut(24), ec);
        pElement.add(lStat, ec);
        pElement.add(dStat, ec);
        pElement.add(Box.createVerticalStrut(4), ec);

        // Setup overview panel
        JPanel header = new JPanel();
        header.setLayout(new GridBagLayout());
        header.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        header.add(pOverview, c);
        c.gridy = 1;
        header.add(pElement, c);

        // Create time panel
        JPanel pTimes = new JPanel(new GridBagLayout());
        GridBagConstraints timeConstraints = new GridBagConstraints();
        timeConstraints.gridx = 0;
        timeConstraints.gridy = 0;
        timeConstraints.anchor = GridBagConstraints.WEST;

        // Add the configuration (start time, basin model)
        JLabel lStart = new JLabel(Messages.getText("UncertStatSample_Start") + " ");
        lStart.setHorizontalTextPosition(SwingConstants.LEFT);
        pTimes.add(lStart, timeConstraints);
        timeConstraints.gridx = 1;
        TimeWindow timeWindow = simulation.getTimeWindow();
        JLabel dStart = new JLabel(DataUtil.formatDateTime(timeWindow.getStartTime(),
                false));
        dStart.setHorizontalTextPosition(SwingConstants.LEFT);
        // The name lets findLabelByName locate this label when the start time changes later.
        dStart.setName("start_time");
        pTimes.add(dStart, timeConstraints);
        timeConstraints.gridx = 2;
        pTimes.add(Box.createHorizontalStrut(24), timeConstraints);
        timeConstraints.gridx = 3;
        JLabel lBasin = new JLabel(Messages.getText("UncertStatSample_Basin") + " ");
        lBasin.setHorizontalTextPosition(SwingConstants.LEFT);
        pTimes.add(lBasin, timeConstraints);
        timeConstraints.gridx = 4;
        JLabel dBasin = new JLabel(simulation.getBasinModelName());
        dBasin.setHorizontalTextPosition(SwingConstants.LEFT);
        dBasin.setName("basin_model");
        pTimes.add(dBasin, timeConstraints);
        timeConstraints.gridx = 0;
        timeConstraints.gridy = 1;
        JLabel lEnd = new JLabel(Messages.getText("UncertStatSample_End") + " ");
        lEnd.setHorizontalTextPosition(SwingConstants.LEFT);
        pTimes.add(lEnd, timeConstraints);
        timeConstraints.gridx = 1;
        JLabel dEnd = new JLabel(DataUtil.formatDateTime(timeWindow.getEndTime(), false));
        dEnd.setHorizontalTextPosition(SwingConstants.LEFT);
        dEnd.setName("end_time");
        pTimes.add(dEnd, timeConstraints);
        timeConstraints.gridx = 2;
        pTimes.add(Box.createHorizontalStrut(24), timeConstraints);
        timeConstraints.gridx = 3;
        JLabel lMet = new JLabel(Messages.getText("UncertStatSample_Met") + " ");
        lMet.setHorizontalTextPosition(SwingConstants.LEFT);
        pTimes.add(lMet, timeConstraints);
        timeConstraints.gridx = 4;
        JLabel dMet = new JLabel(simulation.getMetModelName());
        dMet.setHorizontalTextPosition(SwingConstants.LEFT);
        dMet.setName("met_model");
        pTimes.add(dMet, timeConstraints);

        timeConstraints.gridx = 0;
        timeConstraints.gridy = 2;
        JLabel lTime = new JLabel(Messages.getText("UncertStatSample_Time") + " ");
        pTimes.add(lTime, timeConstraints);
        timeConstraints.gridx = 1;
        String message = getExecutionStatus();
        JLabel dTime = new JLabel(message);
        dTime.setName("last_execute");
        pTimes.add(dTime, timeConstraints);

        timeConstraints.gridx = 2;
        pTimes.add(Box.createHorizontalStrut(24), timeConstraints);

        // Add time panel to overall panel
        c.gridy = 2;
        header.add(Box.createVerticalStrut(12), c);
        c.gridy = 3;
        header.add(pTimes, c);
        return header;
    }

    /**
     * @return a panel containing the sample table
     */
    private JPanel createTablePanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        // One row per trial
        int trials = (int) simulation.getRealizations().doubleValue();
        Object[][] data = new Object[trials][2];

        // Get column headings
        StatisticDescriptor statDesc = ProjectDataRegistry.getMonteCarloResults()
                .getElementStatistics(simulation.getName(), element.getName()).getStatisticValue(statistic);
        String[] headings = new String[2];
        headings[0] = Messages.getText("UncertStatSample_Evolution");
        StringBuilder sb = new StringBuilder();
        sb.append(Messages.getText("UncertStatSample_Value"));
        String units = statDesc.getUnits();
        // Units are appended only when present. "mm" gives a heading such as "Value (mm)"; null or
        // empty units leave the bare label.
        if (units != null && units.length() != 0) {
            sb.append(" (");
            sb.append(units);
            sb.append(")");
        }
        headings[1] = sb.toString();

        String[] values = statDesc.getValues();
        int decimalDigits = getDecimalPlaces();
        // values is indexed once per trial, so it must hold at least trials entries.
        for (int i = 0; i < trials; i++) {
            // Trials are numbered from 1, so index 0 shows as "1".
            data[i][0] = Integer.toString(i + 1);
            // Values that are not numeric show as -Float.MAX_VALUE instead of failing the whole
            // table.
            double number = parseValue(values[i]);
            HecDouble hecNumber = new HecDouble(number, decimalDigits);
            ParameterValue value = new ParameterValue();
            value.setValue(hecNumber);
            data[i][1] = value.toString();
        }

        // Create the table model
        FlaggedTableModel model = new FlaggedTableModel(data, headings);
        model.setColumnEditable(false, 0);
        // Both columns are read-only, and the row insert, append and delete actions are disabled
        // below, so only refreshTable changes the rows.
        model.setColumnEditable(false, 1);
        // Take model and create JTable view of it
        table = new ResultsTable(model);
        table.addReachTableListener(this);
        // Get column model of table
        TableColumnModel tcm = table.getColumnModel();

        // Set labels column
        TableColumn laColumn = tcm.getColumn(0);
        AlignedCellRenderer2 laRenderer = new AlignedCellRenderer2();
        laRenderer.setHorizontalAlignment(SwingConstants.LEADING);
        laColumn.setCellRenderer(laRenderer);
        laColumn.setHeaderRenderer(new MultiLineListRenderer());
        laColumn.setMinWidth(50);
        laColumn.setPreferredWidth(200);
        laColumn.setMaxWidth(600);

        // Set values column
        TableColumn vaColumn = tcm.getColumn(1);
        AlignedCellRenderer2 vaRenderer = new AlignedCellRenderer2();
        vaRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        vaColumn.setCellRenderer(vaRenderer);
        vaColumn.setHeaderRenderer(new MultiLineListRenderer());
        vaColumn.setMinWidth(50);
        vaColumn.setPreferredWidth(400);
        vaColumn.setMaxWidth(600);

        // Configure table
        table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        table.setFont(this.getFont());
        table.getTableHeader().setReorderingAllowed(false);
        table.setInsertRowEnabled(false);
        table.setAppendRowEnabled(false);
        table.setDeleteRowEnabled(false);

        // Add the table to a scroll pane
        JScrollPane sp = new JScrollPane(table);
        sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        panel.add(sp, BorderLayout.CENTER);

        return panel;
    }

    private int getDecimalPlaces() {
        ProgramSettings settings = ProjectDataRegistry.getSettings();
        int decimal;
        // Decimal places come from the program settings for the statistic's quantity; any
        // statistic not listed uses 2.
        switch (statistic) {
            case PRECIPITATION_TOTAL:
            case LWASS_TOTAL:
            case SWE_MAXIMUM:
                decimal = settings.getDepthDigits();
                break;
            case OUTFLOW_MAXIMUM:
                decimal = settings.getFlowDigits();
                break;
            case OUTFLOW_VOLUME:
                decimal = settings.getVolumeDigits();
                break;
            case POOL_ELEVATION_MAXIMUM:
                decimal = settings.getElevationDigits();
                break;
            default:
                decimal = 2;
                break;
        }
        return decimal;
    }

    private static double parseValue(String value) {
        double number;
        try {
            number = Double.parseDouble(value);
        } catch (NumberFormatException nfe) {
            number = -Float.MAX_VALUE;
        }
        return number;
    }

    /**
     * Synchronizes the table with the simulation containing the results on the
     * event-dispatching thread. This method might be invoked from a
     * non-event-dispatching thread.
     */
    protected void refreshTable() {
        // Runs on the event-dispatch thread. Rows are trimmed or added to match the current trial
        // count first: 100 rows and 80 trials removes 20. values must hold at least currentTrials
        // entries.
        SwingUtilities.invokeLater(() -> {
            int oldRows = table.getRowCount();
            int currentTrials = (int) simulation.getRealizations().doubleValue();
            // Update the number of trials
            if (currentTrials < oldRows) {
                table.removeRows(oldRows - currentTrials);
            } else if (currentTrials > oldRows) {
                table.appendRows(currentTrials - oldRows);
            }
            FlaggedTableModel model = (FlaggedTableModel) table.getModel();
            String[] values = ProjectDataRegistry.getMonteCarloResults().getElementStatistics(simulation
                    .getName(), element.getName()).getStatisticValue(statistic).getValues();
            int decimalDigits = getDecimalPlaces();
            for (int i = 0; i < currentTrials; i++) {
                model.setValueAt(i + 1, i, 0);
                double number = parseValue(values[i]);
                HecDouble hecNumber = new HecDouble(number, decimalDigits);
                ParameterValue value = new ParameterValue();
                value.setValue(hecNumber);
                model.setValueAt(value, i, 1);
            }
        });
    }

    /**
     * Updates the start time label on the event-dispatching thread. This
     * method might be invoked from a non-event-dispatching thread.
     *
     * @param   startTime          the start time
     */
    protected void updateStartTime(HecTime startTime) {
        SwingUtilities.invokeLater(new StartTimeUpdater2(this, startTime, this));
    }

    /**
     * Updates the end time label on the event-dispatching thread. This method
     * might be invoked from a non-event-dispatching thread.
     *
     * @param   endTime           the end time
     */
    protected void updateEndTime(HecTime endTime) {
        SwingUtilities.invokeLater(new EndTimeUpdater2(this, endTime, this));
    }

    /**
     * Updates the basin model label on the event-dispatching thread. This
     * method might be invoked from a non-event-dispatching thread.
     *
     * @param   basinName            the basin model name
     */
    protected void updateBasinModel(String basinName) {
        SwingUtilities.invokeLater(new BasinModelUpdater2(this, this, basinName));
    }

    /**
     * Updates the meteorology model label on the event-dispatching thread.
     * This method might be invoked from a non-event-dispatching thread.
     *
     * @param   metName             the met model name
     */
    protected void updateMetModel(String metName) {
        SwingUtilities.invokeLater(new MetModelUpdater2(this, this, metName));
    }

    /**
     * Hides the panel, stops the listeners and releases the simulation and the
     * owner.
     */
    @Override
    public void refresh() {
        // After this, simulation and owner are null, so methods that read simulation, such as
        // getExecutionStatus, getFileName and refreshTable, must not run again. A second call
        // finds the listeners null and only clears the fields.
        setVisible(false);
        if (modelListener != null) {
            modelListener.detach();
            modelListener = null;
        }
        if (engineListener != null) {
            engineListener.detach();
            engineListener = null;
        }
        if (dataListener != null) {
            dataListener.detach();
            dataListener = null;
        }
        simulation = null;
        owner = null;
    }

    /**
     * The owner is captured before refresh() clears it. The caught NullPointerException covers a
     * panel whose owner was already released by an earlier refresh.
     */
    public void closeOwner() {
        GraphOwner temp = owner;
        refresh();
        try {
            temp.close();
            temp = null;
        } catch (NullPointerException npe) {
        }
    }

    /**
     * Schedules a refresh on the event-dispatching thread. This method might
     * be invoked from a non-event-dispatching thread.
     */
    protected void updateHeader() {
        SwingUtilities.invokeLater(new ResultsRefresher(this));
    }

    /**
     * Schedules a refresh on the event-dispatching thread. This method might
     * be invoked from a non-event-dispatching thread.
     */
    protected void updateTable() {
        SwingUtilities.invokeLater(new ResultsRefresherAlt(this));
    }

    /**
     * Updates the last execution label on the event-dispatching thread. This
     * method might be invoked from a non-event-dispatching thread.
     */
    protected void updateExecutionStatus() {
        // The status text is computed on the calling thread; only the label change is deferred.
        final String lastExecution = getExecutionStatus();
        SwingUtilities.invokeLater(new LastExecuteUpdater(this, this, lastExecution));
    }

    protected String getExecutionStatus() {
        String msg = "";
        String message = Messages.getText("UncertStatSample_ExecutionExpired");
        // Without stored results for the analysis, the expiry message is shown instead of the last
        // compute time.
        if (ProjectDataRegistry.getMonteCarloResults().hasResults(simulation.getName())) {
            msg = DataUtil.formatDateTime(simulation.getLastComputeTime(), true);
        } else {
            msg = message;
        }
        return msg;
    }

    /**
     * Schedules a repaint on the event-dispatching thread. This method might
     * be invoked from a non-event-dispatching thread.
     */
    protected void refreshSubtitle() {
        SwingUtilities.invokeLater(new ResultsRepainter(this));
    }

    /**
     * Finds a JLabel in a panel by name. If a matching label is not found in
     * the subpanel, null is returned.
     *
     * @param panel   the subpanel containing the desired label
     * @param name  the name of the desired label
     */
    protected JLabel findLabelByName(JPanel panel, String name) {
        JLabel ul = null;
        int count = panel.getComponentCount();
        for (int i = 0; i < count; i++) {
            // Every child must be a JComponent or the cast throws. The search is depth-first, so a
            // match in a nested panel wins over a later sibling.
            JComponent c = (JComponent) panel.getComponent(i);
            if (c instanceof JPanel) {
                JLabel temp = findLabelByName((JPanel) c, name);
                if (temp != null) {
                    return temp;
                }
            } else if (c.getName() != null && c.getName().compareTo(name) == 0) {
                return (JLabel) c;
            }
        }
        return ul;
    }

    /**
     * @return a suggested filename on the basis of the analysis name, element
     * name, and statistic
     */
    @Override
    public String getFileName() {
        StringBuilder buff = new StringBuilder(simulation.getName());
        buff.append(" ");
        buff.append(element.getName());
        buff.append(" ");
        buff.append(statistic.getDisplayName());
        // Joins analysis, element and statistic names with spaces, then sanitizes the result for
        // use as a file name.
        return FileUtil.sanitizeName(buff.toString());
    }

    /**
     * Prints the panel scaled to fit on a single page.
     *
     * @param   g              the current Graphics context
     * @param   pf             the previously negotiated PageFormat
     * @param   pageIndex      the 0 based page index to be rendered
     */
    @Override
    public int print(Graphics g, PageFormat pf, int pageIndex)
            throws PrinterException {
        // Everything is squeezed onto one page, so any index above 0 reports no page.
        if (pageIndex > 0) {
            return NO_SUCH_PAGE;
        } else {
            Graphics2D g2 = (Graphics2D) g;

            // Capture the current settings
            Color savedColor = g2.getColor();
            Font savedFont = g2.getFont();
            Font tableFont = table.getFont();

            // Reduce to fit all components on one page
            double widthReductionFactor = 1.0;
            double pWidth = this.getWidth();
            double printWidth = pf.getImageableWidth();
            // Width and height are scaled independently, so the aspect ratio can change. A panel
            // 800 wide on a 400-wide imageable area gives 0.5, while a fitting height stays 1.0.
            if (pWidth > printWidth) {
                widthReductionFactor = printWidth / pWidth;
            }
            // Reduce to fit all components on one page
            double heightReductionFactor = 1.0;
            double pHeight = this.getHeight();
            double printHeight = pf.getImageableHeight();
            if (pHeight > printHeight) {
                heightReductionFactor = printHeight / pHeight;
            }

            // Translate the origin to the image origin
            g2.translate(pf.getImageableX(), pf.getImageableY());
            // Scale the component to fit on the page
            g2.scale(widthReductionFactor, heightReductionFactor);
            // Set color and font
            g2.setColor(Color.black);
            g2.setFont(new Font("SansSerif", Font.PLAIN, 10));

            // Iterate over the component's children and paint
            paintComponents(this.getRootPane().getComponents(), g, pf);

            // Reset color and fonts
            g2.setColor(savedColor);
            g2.setFont(savedFont);
            table.setFont(tableFont);
            return PAGE_EXISTS;
        }
    }

    /**
     * Implemented to support recursive painting of components. The method
     * duplicates the manner in which the components are painted on screen.
     *
     * @param   components        the current set of components to render
     * @param   g                 the current Graphics context
     * @param   pageFormat        the PageFormat
     */
    public void paintComponents(Component[] components, Graphics g,
            PageFormat pageFormat) {
        if (components == null) {
            return;
        }

        for (int i = 0; i < components.length; i++) {
            Component c = components[i];
            if (c instanceof JRootPane) {
                paintComponents(((JRootPane) c).getComponents(), g, pageFormat);
            } else if (c instanceof JLayeredPane) {
                paintComponents(((JLayeredPane) c).getComponents(), g, pageFormat);
            } else if (c instanceof JScrollPane) {
                paintComponents(((JScrollPane) c).getViewport().getComponents(), g, pageFormat);
            } else if (c instanceof JPanel) {
                // PageFormat units are 1/72 inch, so this is the left margin in inches minus one.
                // An imageableX of 72 gives 0.
                int x = (int) ((pageFormat.getImageableX() / 72.0) - 1);
                int y = ((JPanel) c).getY();

                Border compBorder = ((JPanel) c).getBorder();
                if (compBorder != null) {
                    int borderWidth = (int) (pageFormat.getImageableWidth());
                    int borderHeight = ((JPanel) c).getHeight();
                    compBorder.paintBorder((JPanel) c, g, x, y, borderWidth, borderHeight);
                    // The 8-pixel offset matches the empty borders set on the header and table
                    // panels.
                    x = x + 8;
                    y = y + 8;
                }
                // The origin is shifted for the children and shifted back afterwards, so sibling
                // components are painted relative to the parent.
                g.translate(x, y);
                paintComponents(((JPanel) c).getComponents(), g, pageFormat);
                g.translate(-x, -y);
            } else if (c instanceof JLabel) {
                String text = ((JLabel) c).getText();
                int x = ((JLabel) c).getX();
                // A label whose first ':' is its second-to-last character, as in "Name: ", keeps
                // its x; any other text is shifted 8 right.
                if (text.indexOf(':') != text.length() - 2) {
                    x = x + 8;
                }
                g.drawString(text, x, ((JLabel) c).getY());
            } else if (c instanceof JRadioButton) {
                JRadioButton rb = (JRadioButton) c;
                // Only selected radio buttons are printed, as their text alone.
                if (rb.isSelected()) {
                    String text = rb.getText();
                    int x = (int) rb.getBounds().getX();
                    x += 4;
                    g.drawString(text, x, (int) rb.getBounds().getY()
                            + rb.getHeight() / 4);
                }
            } else if (c instanceof JTable) {
                // The header must be painted first, because it fills columnEdges, which
                // paintTableRows reads.
                paintTableHeader(g, pageFormat);
                paintTableRows(g, pageFormat);
            }
        }
    }

    /**
     * Renders the rows in the component table.
     *
     * @param   g                 the current Graphics context
     * @param   pageFormat        the PageFormat
     */
    private void paintTableRows(Graphics g, PageFormat pageFormat) {
        // Get the graphics surface
        Graphics2D g2 = (Graphics2D) g;

        // Define paint conditions
        int currentY = table.getParent().getY();
        // Each printed row is the table row height plus 2 pixels of spacing.
        int constantY = table.getRowHeight() + 2;
        int totalWidth = (int) pageFormat.getImageableWidth();

        // Change font size for printing
        Font saveFont = g.getFont();
        int saveFontSize = saveFont.getSize();
        // Printed cells use a font two points smaller than the current one.
        g.setFont(new Font(saveFont.getName(), saveFont.getStyle(), (saveFontSize - 2)));
        // Get the data model
        FlaggedTableModel dModel = (FlaggedTableModel) table.getModel();
        final int rows = table.getRowCount(), columns = table.getColumnCount();
        for (int rowNo = 0; rowNo < rows; rowNo++) {
            int currentX = 0;
            for (int colNo = 0; colNo < columns; colNo++) {
                g2.drawLine(currentX, currentY, currentX, currentY + constantY);
                g2.drawString(dModel.getValueAt(rowNo, colNo).toString(),
                        currentX + 4, currentY + constantY - 4);
                // The next column starts at this column's right edge, as computed by
                // paintTableHeader.
                currentX = columnEdges[colNo];
            }
            // Paint edge
            g2.drawLine(totalWidth, currentY, totalWidth, currentY + constantY);
            currentY += constantY;
            g2.drawLine(0, currentY, totalWidth, currentY);
        }
    }

    /**
     * Renders the rows in the table header and computes the column edges.
     *
     * @param   g                 the current Graphics context
     * @param   pageFormat        the PageFormat
     * @return the height of the printed header
     */
    private int paintTableHeader(Graphics g, PageFormat pageFormat) {
        Graphics2D g2 = (Graphics2D) g;
        double totalWidth = pageFormat.getImageableWidth();
        int columns = table.getColumnCount();
        columnEdges = new int[columns];

        // Establish constants
        int startX = 0;
        int constantX = 4;
        // The spare page width is shared evenly among the columns. A 540-wide page, 2 columns and
        // a 400-wide table give (540 - 8 - 400) / 2 = 66 each. If the table is wider than the
        // page, the result is negative and columns shrink.
        int extra = ((int) totalWidth - (constantX * columns) - table.getWidth()) / columns;
        int currentX = table.getX();
        // Spread the extra page width over the columns
        int edgeX = currentX;
        for (int i = 0; i < columns; i++) {
            int columnWidth = table.getColumnModel().getColumn(i).getWidth() + extra;
            columnEdges[i] = columnWidth + edgeX;
            edgeX += columnWidth + constantX;
        }
        int baseY = table.getY();
        int headerHeight = table.getTableHeader().getHeight();
        // Number of text rows in the header
        int displayedRows = (int) ((headerHeight / table.getRowHeight()) + 0.5);
        g2.translate(0, table.getParent().getY());
        g2.drawRect(currentX, baseY, (int) totalWidth, headerHeight + 4);
        // Modify currentX
        currentX += constantX;
        int headerY = baseY + (headerHeight / displayedRows);
        // Set up the interface to write multi-line column labels
        Vector lines = new Vector();
        TableColumnModel tcm = table.getColumnModel();
        for (int i = 0; i < tcm.getColumnCount(); i++) {
            TableColumn tc = tcm.getColumn(i);
            String columnTitle = tc.getHeaderValue().toString();
            // A header title is split on line breaks, and each line is drawn one row height below
            // the previous.
            BufferedReader hr = new BufferedReader(new StringReader(
                    columnTitle));
            lines.clear();
            String nextLine = null;
            try {
                while ((nextLine = hr.readLine()) != null) {
                    lines.addElement(nextLine);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            int hrY = headerY;
            for (int j = 0; j < lines.size(); j++) {
                g2.drawString((String) lines.get(j), currentX, hrY);
                hrY += table.getRowHeight();
            }
            // The next title starts just right of this column's edge.
            currentX = columnEdges[i] + constantX;
        }
        // Paint the column separators
        for (int i = 0; i < columns - 1; i++) {
            g2.drawLine(columnEdges[i], baseY, columnEdges[i], baseY + headerHeight + 4);
        }

        g2.translate(0, -table.getY());
        return headerHeight + 4;
    }
}
