package hms.gui.results;

import hec.heclib.util.HecTime;

import hms.Hms;
import hms.Messages;
import hms.cache.ModelSet;
import hms.cache.ParamSample;
import hms.gui.Disposable;
import hms.gui.GraphOwner;
import hms.gui.table.editor.AlignedCellRenderer2;
import hms.gui.table.editor.FlaggedTableModel;
import hms.gui.table.editor.MultiLineListRenderer;
import hms.gui.table.editor.ReachTableListener;
import hms.gui.table.editor.ResultsTable;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.montecarlo.MonteCarloAnalysis;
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
 * Displays a Parameter Sample for a Monte Carlo Analysis.
 */
public class UncertParamResultsPanel extends JPanel implements Disposable,
        ReachTableListener, Printable {

    /**
     * The view's graph owner.
     */
    protected GraphOwner owner;

    /**
     * The view's analysis object. Used to listen to changes made to data
     * model.
     */
    protected MonteCarloAnalysis sample;

    /**
     * The index of the Parameter Sample result to show
     */
    protected int index;

    /**
     * The sample info panel.
     */
    protected JPanel infoPanel;

    /**
     * The parameter table panel.
     */
    protected JPanel tablePanel;

    /**
     * The data table contained within tablePanel.
     */
    protected ResultsTable table;

    /**
     * This array hold the column locations of the table
     */
    protected int[] columnX;

    // listeners
    private IndexEventForwarder projectListener;

    private ProjectEventForwarder executeListener;

    private ResultsEventForwarder sampleListener;

    /**
     * Constructs a UncertParamResultsPanel.
     *
     * @param owner
     *            A graph owner which will own the view that uses this panel
     * @param sample
     *            The analysis whose parameter samples are shown.
     * @param index
     *            The index of the result we want to show
     */
    public UncertParamResultsPanel(GraphOwner owner, MonteCarloAnalysis sample,
            int index) {
        // Listeners are registered before the layout is built, so a data-model event can arrive
        // before infoPanel and table exist.
        super();
        this.owner = owner;
        this.sample = sample;
        this.index = index;
        // variable changes in the data model
        projectListener = new IndexEventForwarder(this,
                ProjectDataRegistry.getSettings(), this);
        // project executions
        executeListener = new ProjectEventForwarder(this, Hms.hmsEngine(), this);
        // sample change in the data model
        sampleListener = new ResultsEventForwarder(this, this.sample, this);

        // The info and table panels read the analysis result from the report store at this index,
        // so the result must already exist when the panel is constructed.
        buildLayout();
    }

    /**
     * Builds and/or adds all view components to the panel.
     */
    public void buildLayout() {

        // The info panel is added first, at row 0, so it stays on top; only the table row takes
        // the extra vertical space.
        infoPanel = createInfoPanel();
        tablePanel = createTablePanel();
        setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTH;
        add(infoPanel, c);

        // createTablePanel as shown always returns a panel, so this check only matters if that
        // changes.
        if (tablePanel != null) {
            c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 1;
            c.weightx = 1.0;
            // Only the table row has a vertical weight, so resizing the window grows the table
            // while the info rows keep their height.
            c.weighty = 1.0;
            c.anchor = GridBagConstraints.NORTH;
            c.fill = GridBagConstraints.BOTH;
            add(tablePanel, c);
        }
    }

    /**
     * Creates the info panel, which is the upper area of the view.
     */
    private JPanel createInfoPanel() {
        JLabel projectLabel = new JLabel(Messages.getString("UncertParamSample_Project"),
                SwingConstants.TRAILING);
        JLabel project = new JLabel(ProjectDataRegistry.getProject().name(),
                SwingConstants.LEADING);
        JLabel sampleLabel = new JLabel(Messages.getString("UncertParamSample_Analysis"),
                SwingConstants.TRAILING);
        JLabel sampleName = new JLabel(sample.getName(), SwingConstants.LEADING);

        // The result is cast to ModelSet, so a missing result for this analysis name fails here
        // with a NullPointerException.
        ModelSet modelSet = (ModelSet) ProjectDataRegistry.getMonteCarloResults().getResult(
                sample.getName());
        ParamSample paramSample = modelSet.getParamSample(index);
        JLabel elementLabel = new JLabel(Messages.getString("UncertParamSample_Element"));
        JLabel element = new JLabel(paramSample.getElementName());
        JLabel paramLabel = new JLabel(Messages.getString("UncertParamSample_Parameter"));
        JLabel param = new JLabel(paramSample.getParameter().describe(true));

        JPanel pRow1 = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        pRow1.setLayout(layout);
        // All components share one default constraints object, so they fall into a single row,
        // left to right, with the struts giving the gaps.
        pRow1.add(Box.createVerticalStrut(8), c);
        pRow1.add(projectLabel, c);
        pRow1.add(project, c);
        pRow1.add(Box.createHorizontalStrut(24), c);
        pRow1.add(sampleLabel, c);
        pRow1.add(sampleName, c);
        pRow1.add(Box.createVerticalStrut(4), c);

        JPanel pRow2 = new JPanel();
        GridBagLayout layout2 = new GridBagLayout();
        GridBagConstraints c2 = new GridBagConstraints();
        pRow2.setLayout(layout2);
        pRow2.add(Box.createVerticalStrut(8), c2);
        pRow2.add(elementLabel, c2);
        pRow2.add(element, c2);
        pRow2.add(Box.createHorizontalStrut(24), c2);
        pRow2.add(paramLabel, c2);
        pRow2.add(param, c2);
        pRow2.add(Box.createVerticalStrut(4), c2);

        JPanel pNamePanel = new JPanel();
        pNamePanel.setLayout(new GridBagLayout());
        pNamePanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        GridBagConstraints nameConstraints = new GridBagConstraints();
        nameConstraints.gridx = 0;
        nameConstraints.gridy = 0;
        pNamePanel.add(pRow1, nameConstraints);
        nameConstraints.gridy = 1;
        pNamePanel.add(pRow2, nameConstraints);

        JPanel pSampleTimePanel = new JPanel(new GridBagLayout());
        GridBagConstraints c3 = new GridBagConstraints();

        c3.gridx = 0;
        c3.gridy = 0;
        c3.anchor = GridBagConstraints.WEST;
        JLabel l = new JLabel(Messages.getString("UncertParamSample_Start"));
        l.setHorizontalTextPosition(SwingConstants.LEFT);
        pSampleTimePanel.add(l, c3);
        c3.gridx = 1;
        TimeWindow time = sample.getTimeWindow();
        String timeString = DataUtil.formatTime(time.getStart(), false);
        l = new JLabel(timeString);
        l.setHorizontalTextPosition(SwingConstants.LEFT);
        // The label name is the lookup key used by StartTimeUpdater through findLabelByName;
        // renaming it breaks live updates.
        l.setName("start_time"); //$NON-NLS-1$
        pSampleTimePanel.add(l, c3);

        c3.gridx = 2;
        pSampleTimePanel.add(Box.createHorizontalStrut(24), c3);
        c3.gridx = 3;

        l = new JLabel(Messages.getString("UncertParamSample_Basin"));
        l.setHorizontalTextPosition(SwingConstants.LEFT);
        pSampleTimePanel.add(l, c3);
        c3.gridx = 4;
        l = new JLabel(sample.getBasinModelName());
        l.setHorizontalTextPosition(SwingConstants.LEFT);
        // Key used by BasinModelUpdater; it must match that string exactly.
        l.setName("basin_model"); //$NON-NLS-1$
        pSampleTimePanel.add(l, c3);

        c3.gridx = 0;
        c3.gridy = 1;
        l = new JLabel(Messages.getString("UncertParamSample_End"));
        l.setHorizontalTextPosition(SwingConstants.LEFT);
        pSampleTimePanel.add(l, c3);
        c3.gridx = 1;
        timeString = DataUtil.formatTime(time.getEnd(), false);
        l = new JLabel(timeString);
        l.setHorizontalTextPosition(SwingConstants.LEFT);
        // Key used by EndTimeUpdater; it must match that string exactly.
        l.setName("end_time"); //$NON-NLS-1$
        pSampleTimePanel.add(l, c3);

        c3.gridx = 2;
        pSampleTimePanel.add(Box.createHorizontalStrut(24), c3);
        c3.gridx = 3;

        l = new JLabel(Messages.getString("UncertParamSample_Met"));
        l.setHorizontalTextPosition(SwingConstants.LEFT);
        pSampleTimePanel.add(l, c3);
        c3.gridx = 4;
        l = new JLabel(sample.getMetModelName());
        l.setHorizontalTextPosition(SwingConstants.LEFT);
        // Key used by MetModelUpdater; it must match that string exactly.
        l.setName("met_model"); //$NON-NLS-1$
        pSampleTimePanel.add(l, c3);

        c3.gridx = 0;
        c3.gridy = 2;
        l = new JLabel(Messages.getString("UncertParamSample_Time"));
        pSampleTimePanel.add(l, c3);
        c3.gridx = 1;
        String s = getExecuteStatus();
        l = new JLabel(s);
        // The named label is meant for execute-time updates; keep this name stable.
        l.setName("last_execute"); //$NON-NLS-1$
        pSampleTimePanel.add(l, c3);
        c3.gridx = 2;
        pSampleTimePanel.add(Box.createHorizontalStrut(24), c3);

        nameConstraints.gridy = 2;
        pNamePanel.add(Box.createVerticalStrut(12), nameConstraints);
        nameConstraints.gridy = 3;
        pNamePanel.add(pSampleTimePanel, nameConstraints);

        return pNamePanel;
    }

    /**
     * The Parameter Sample result table.
     */
    private JPanel createTablePanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        // The row count comes from the sample settings, not from the length of the values array,
        // so values must hold at least this many entries or the loop below overruns.
        int numSamples = (int) sample.getRealizations().doubleValue();

        // populate table info
        Object[][] tableData = new Object[numSamples][2];

        ModelSet modelSet = (ModelSet) ProjectDataRegistry.getMonteCarloResults().getResult(
                sample.getName());
        ParamSample paramSample = modelSet.getParamSample(index);
        String tableHeadings[] = new String[] {
                Messages.getString("UncertParamSample_Evolution"),
                Messages.getString("UncertParamSample_Value") };

        String elementUnits = paramSample.getParameter().getUnits();
        // Units are only appended when present, for example "Value (mm)"; a null or empty unit
        // leaves the plain heading.
        if ((elementUnits != null) && (elementUnits.length() != 0)) {
            StringBuilder sb = new StringBuilder();
            sb.append(Messages.getString("UncertParamSample_Value"));
            sb.append(" (");
            sb.append(elementUnits);
            sb.append(")");
            tableHeadings[1] = sb.toString();
        }
        String[] values = modelSet.getSeries(paramSample).getValues();

        for (int i = 0; i < numSamples; i++) {
            // Column 0 shows 1-based sample numbers, so row 0 reads "1".
            tableData[i][0] = Integer.toString(i + 1);
            tableData[i][1] = values[i];
        }
        FlaggedTableModel tableModel = new FlaggedTableModel(tableData,
                tableHeadings);
        tableModel.setColumnEditable(false, 0);
        tableModel.setColumnEditable(false, 1);
        table = new ResultsTable(tableModel);

        table.addTableListener(this);

        // Set up renderers and set column properties
        TableColumnModel colModel = table.getColumnModel();
        TableColumn column = colModel.getColumn(0);
        AlignedCellRenderer2 renderer = new AlignedCellRenderer2();
        renderer.setHorizontalAlignment(SwingConstants.LEADING);
        column.setCellRenderer(renderer);
        column.setHeaderRenderer(new MultiLineListRenderer());
        column.setMinWidth(50);
        column.setPreferredWidth(200);
        column.setMaxWidth(600);

        // align "Value" column contents to center
        column = colModel.getColumn(1);
        renderer = new AlignedCellRenderer2();
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        column.setCellRenderer(renderer);
        column.setHeaderRenderer(new MultiLineListRenderer());
        column.setMinWidth(50);
        column.setPreferredWidth(400);
        column.setMaxWidth(600);

        // With AUTO_RESIZE_LAST_COLUMN, extra width goes to the Value column, bounded by its 600
        // max width.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        table.setFont(getFont());
        table.getTableHeader().setReorderingAllowed(false);

        table.setRowInsertEnabled(false);
        table.setCellEditingEnabled(false);
        table.setRowDeleteEnabled(false);

        JScrollPane sP = new JScrollPane(table);
        sP.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        sP.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        panel.add(sP, BorderLayout.CENTER);
        return panel;
    }

    /**
     * Refreshes the table with the current sample values.
     */
    protected void refreshTable() {
        // The refresh is queued onto the event dispatch thread because listener callbacks may
        // arrive on other threads.
        SwingUtilities.invokeLater(new RefreshTableTask(this));
    }

    /**
     * Updates the start time label with the specified time.
     *
     * @param newTime
     *            The new start time.
     */
    protected void updateStartTime(final HecTime newTime) {
        SwingUtilities.invokeLater(new StartTimeUpdater(this, newTime,
                this));
    }

    /**
     * Updates the end time label with the specified time.
     *
     * @param newTime
     *            The new end time.
     */
    protected void updateEndTime(final HecTime newTime) {
        SwingUtilities
                .invokeLater(new EndTimeUpdater(this, newTime, this));
    }

    /**
     * Updates the basin label text.
     *
     * @param name
     *            The new basin label.
     */
    protected void updateBasinModel(final String name) {
        SwingUtilities.invokeLater(new BasinModelUpdater(this, this, name));
    }

    /**
     * Updates the meteorologic model label text.
     *
     * @param name
     *            The new meteorologic model label.
     */
    protected void updateMetModel(final String name) {
        SwingUtilities.invokeLater(new MetModelUpdater(this, this, name));
    }

    /**
     * Cleans up the object and all its references. The parent must set all its
     * references to the instance to null in order for disposal to take effect.
     */
    @Override
    public void dispose() {
        // hide the panel before disposing the listeners
        setVisible(false);

        // call 'dispose' in each Listener and set to null
        if (sampleListener != null) {
            sampleListener.detach();
            sampleListener = null;
        }

        if (executeListener != null) {
            executeListener.detach();
            executeListener = null;
        }

        if (projectListener != null) {
            projectListener.detach();
            projectListener = null;
        }

        // clear references
        sample = null;
        owner = null;
    }

    /**
     * Close the Element Pane and report the close action to the owner.
     */
    public void closeView() {
        // The owner is copied before dispose() sets the field to null.
        GraphOwner myParent = owner;
        dispose();
        // The owner may already have been deallocated (and then myParent
        // will be null).
        try {
            // A null owner raises a NullPointerException, which is caught and ignored below.
            myParent.close();
            myParent = null;

        } catch (NullPointerException e) {
        // ignore; owner has been disposed
        }
    }

    /**
     * Regenerates the panel data and views based on a project change.
     */
    protected void reloadView() {
        SwingUtilities.invokeLater(new ReloadViewTask(this));
    }

    /**
     * Regenerates the panel data and views based on a sample change in the UI.
     */
    protected void refreshView() {
        SwingUtilities.invokeLater(new RefreshViewTask(this));
    }

    /**
     * Updates the time of last execution.
     */
    protected void reloadExecuteTime() {
        String s = getExecuteStatus();
        // The status text is computed on the calling thread; only the label update is queued.
        SwingUtilities.invokeLater(new LastExecuteLabelUpdater(this, this, s));
    }

    /**
     * Return the last execution time or the "execution expired" text.
     */
    protected String getExecuteStatus() {
        // The expired text is the default; it is replaced by the last execution time only if the
        // report store still holds a result under the analysis name.
        String s = Messages.getString("UncertParamSample_ExecutionExpired");
        if (ProjectDataRegistry.getMonteCarloResults().hasResult(sample.getName())) {
            String not = ""; // not currently used
            s = DataUtil.formatTime(sample.getLastExecuteTime(), true);
        }
        return s;
    }

    /**
     * Refreshes the element information.
     */
    protected void refreshInfo() {
        SwingUtilities.invokeLater(new GraphRefreshTask(this));
    }

    /**
     * Recursively searches panel for a JLabel with the specified name.
     *
     * @param panel
     *            The panel to search.
     * @param labelName
     *            The label name for which to search.
     * @return The label with the specified name, if found. Otherwise, null.
     */
    protected JLabel findLabelByName(JPanel panel, String labelName) {
        JLabel found = null;
        int numComps = panel.getComponentCount();

        for (int i = 0; i < numComps; i++) {
            // The cast assumes every child is a JComponent; any other AWT child throws
            // ClassCastException.
            JComponent comp = (JComponent) panel.getComponent(i);
            // Search is depth-first, and the first match wins, so label names must be unique
            // within the panel.
            if (comp instanceof JPanel) {
                found = findLabelByName((JPanel) comp, labelName);
                if (found != null) {
                    return found;
                }
            } else if (comp.getName() != null
                    && comp.getName().compareTo(labelName) == 0) {
                found = (JLabel) comp;
                return found;
            }
        }
        return found;
    }

    /**
     * Gives the panel and any property views that it owns a title to use
     * primarily in windows and tabs.
     *
     * @return The title of the this panel These folder names and header names
     *         should each be unique, if possible, to avoid user confusion.
     */
    @Override
    public String getFileName() {
        // Like the info panel, this needs a stored ModelSet result, or it throws.
        ModelSet modelSet = (ModelSet) ProjectDataRegistry.getMonteCarloResults().getResult(
                sample.getName());

        ParamSample paramSample = modelSet.getParamSample(index);

        StringBuilder sb = new StringBuilder(sample.getName());
        sb.append(" ");
        sb.append(paramSample.getParameter().describe(true));
        // The name is sanitized so the title can also serve as a file name.
        return FileUtil.sanitizeName(sb.toString());
    }

    // *** Printer Support Logic Section *** //
    // Printer Channels
    //

    /**
     * Generates all printable material for this element and prints it to the
     * specified PageFormat. This method will be called multiple times until the
     * NO_SUCH_PAGE result is returned.
     *
     * @param g
     *            A Java2D graphics context.
     * @param pf
     *            The desired page layout.
     * @param page
     *            (zero-based) The number of the page to print. The first page
     *            will be page 0, second page will be 1, and so on.
     * @return PAGE_EXISTS if the page is rendered successfully, or NO_SUCH_PAGE
     *         if pageIndex specifies a non-existent page.
     * @exception java.awt.print.PrinterException
     *                Thrown when the print job terminates.
     */
    @Override
    public int print(Graphics g, PageFormat pf, int page)
            throws PrinterException {
        // Everything is scaled onto one page, so any page index above 0 ends the job.
        if (page > 0) {
            /* We have only one page */
            return NO_SUCH_PAGE;
        }

        /*
         * Use a 2D Graphics context.
         */
        Graphics2D g2d = (Graphics2D) g;
        final Color oldColor = g2d.getColor();
        final Font oldFont = g2d.getFont();
        // The table font is saved and restored so that printing leaves the on-screen table
        // unchanged.
        final Font oldTableFont = table.getFont();

        // scale to fit the page
        double scaleX = 1.;
        double width = getWidth();
        double printWidth = pf.getImageableWidth();
        if (width > printWidth) {
            // Scaling only shrinks, never enlarges. For example, a 1000-wide panel on a 500-wide
            // imageable area gives scaleX 0.5.
            scaleX = printWidth / width;
        }
        double scaleY = 1.;
        double height = getHeight();
        double printHeight = pf.getImageableHeight();
        if (height > printHeight) {
            scaleY = printHeight / height;
        }
        // Translation happens before scaling, so the imageable offsets are in page units and are
        // not scaled.
        g2d.translate(pf.getImageableX(), pf.getImageableY());
        g2d.scale(scaleX, scaleY);
        g2d.setColor(Color.black);
        g2d.setFont(new Font("SansSerif", Font.PLAIN, 10)); //$NON-NLS-1$
        // Painting starts from the root pane, so sibling components in the same window are walked
        // as well.
        paintComponents(getRootPane().getComponents(), g, pf);

        g2d.setColor(oldColor);
        g2d.setFont(oldFont);
        table.setFont(oldTableFont);
        return PAGE_EXISTS;
    }

    /**
     * Paints the specified object and its children.
     *
     * @param components
     *            The objects to paint.
     * @param g
     *            The graphics context to use.
     * @param pf
     *            The currently active page format.
     */
    public void paintComponents(Component[] components, Graphics g,
            PageFormat pf) {
        if (components == null) {
            // prevent null pointer exceptions here
            return;
        }

        for (int i = 0; i < components.length; i++) {
            Component component = components[i];
            if (component instanceof JRootPane) {
                paintComponents(
                        ((JRootPane) component).getComponents(), g, pf);
            } else if (component instanceof JLayeredPane) {
                paintComponents(
                        ((JLayeredPane) component).getComponents(), g, pf);
            } else if (component instanceof JScrollPane) {
                paintComponents(((JScrollPane) component).getViewport()
                        .getComponents(), g, pf);
            } else if (component instanceof JPanel) {
                JPanel p = (JPanel) component;
                // This offset is the imageable X divided by 72, minus 1. For example, 72 gives 0.
                int xScroll = (int) ((pf.getImageableX()) / 72.f - 1.f);
                int yScroll = p.getY();
                Border b = p.getBorder();
                if (b != null) {
                    b.paintBorder(p, g, xScroll, yScroll,
                            (int) pf.getImageableWidth(), p.getHeight());
                    // The 8 matches the empty border inset set on the info and table panels.
                    xScroll += 8;
                    yScroll += 8;
                }
                // Every translate is undone after recursion, so each child draws relative to its
                // parent panel.
                g.translate(xScroll, yScroll);
                paintComponents(p.getComponents(), g, pf);
                g.translate(-xScroll, -yScroll);
            } else if (component instanceof JLabel) {
                JLabel label = (JLabel) component;
                String labelText = label.getText();
                int x = label.getX();
                // A label is treated as a heading when its colon is the second-to-last character,
                // as in "Start: ". Labels without a colon also get the extra indent.
                if (labelText.indexOf(':') != labelText.length() - 2) {
                    // this is not a heading label;
                    // move right for a little extra padding
                    x += 8;
                }
                g.drawString(labelText, x, label.getY());
            } else if (component instanceof JRadioButton) {
                JRadioButton button = (JRadioButton) component;
                if (button.isSelected()) {
                    String buttonText = button.getText();
                    int rbX = (int) button.getBounds().getX();
                    rbX = rbX + 4;// give it a little padding
                    int rbY = (int) button.getBounds().getY()
                            + button.getHeight() / 4;
                    g.drawString(buttonText, rbX, rbY);
                }
            } else if (component instanceof JTable) {
                // The header must be painted before the grid, because paintTableHeader fills
                // columnX, which the grid reads.
                paintTableHeader(g, pf);
                paintTableGrid(g, pf);
            }
        }
    }

    /**
     * Prints the flagged table grid to the specified graphics context.
     *
     * @param g
     *            The graphics context to use.
     * @param pf
     *            The currently active page format.
     */
    private void paintTableGrid(Graphics g, PageFormat pf) {
        Graphics2D g2d = (Graphics2D) g;
        // Rows start at the scroll pane viewport's Y, the table's parent.
        int tableY = table.getParent().getY();

        int rowHeight = 2 + table.getRowHeight();
        int tableWidth = (int) pf.getImageableWidth();

        // set to small size font
        Font font = g.getFont();
        int fontSize = font.getSize();
        // The font is shrunk by 2 points and not restored here; print() restores the graphics font
        // afterward.
        g.setFont(new Font(font.getName(), font.getStyle(), fontSize - 2));

        FlaggedTableModel dTableModel = (FlaggedTableModel) table.getModel();
        int tableRows = table.getRowCount();
        int columns = table.getColumnCount();

        for (int i = 0; i < tableRows; i++) {
            int prevColX = 0;
            for (int j = 0; j < columns; j++) {
                g2d.drawLine(prevColX, tableY, prevColX, tableY + rowHeight);
                String cellValue = dTableModel.getValueAt(i, j).toString();
                g2d.drawString(cellValue, prevColX + 4, tableY + rowHeight - 4);
                // The column divider moves to the right edge of column j, which was computed by
                // paintTableHeader.
                prevColX = columnX[j];
            }
            g2d.drawLine(tableWidth, tableY, tableWidth, tableY + rowHeight);
            tableY = tableY + rowHeight;
            g2d.drawLine(0, tableY, tableWidth, tableY);

        }
    }

    /**
     * Prints the table header to the specified graphics context and returns the
     * numerical height of the header area.
     *
     * @param g
     *            The currently active graphics context.
     * @param pf
     *            The currently active page format.
     * @return The height of the table header area.
     */
    private int paintTableHeader(Graphics g, PageFormat pf) {
        Graphics2D g2d = (Graphics2D) g;

        double tableWidth = pf.getImageableWidth();
        int numColHeads = table.getColumnCount();

        // divide the columns up and position them
        columnX = new int[numColHeads];
        int start = 0;
        // allow 4 pixel padding between each column
        int padding = 4;
        // Spare page width is shared equally among the columns. For example, width 500, 2 columns,
        // and table width 400 gives (500-8-400)/2 = 46 each.
        int padding2 = ((int) tableWidth - (padding * numColHeads) - table
                .getWidth()) / numColHeads;
        start = table.getX();
        int index = start;
        for (int i = 0; i < numColHeads; i++) {
            int width = table.getColumnModel().getColumn(i).getWidth()
                    + padding2;
            // columnX holds each column's right edge, measured from the table's X.
            columnX[i] = width + index;
            index += width + padding;
        }
        // Paint table header
        int tableY = table.getY();
        int tableHeaderHeight = table.getTableHeader().getHeight();
        // calculate number of rows
        int rows = (int) (tableHeaderHeight / table.getRowHeight() + .5);
        // The shift to the viewport's Y is undone below using table.getY(), which is a different
        // value, so the translate is not exactly reversed.
        g2d.translate(0, table.getParent().getY());
        // paint rectangle outline
        g2d.drawRect(start, tableY, (int) tableWidth, tableHeaderHeight + 4);

        // put the title in the cell
        padding = 4;
        int charX = start + padding;
        int charY = tableY + (tableHeaderHeight / rows);
        BufferedReader input = null;
        Vector<String> lines = new Vector<String>();
        TableColumnModel tcm = table.getColumnModel();
        for (int column = 0; column < tcm.getColumnCount(); column++) {

            String s = tcm.getColumn(column).getHeaderValue().toString();
            // Header text is split on line breaks so multi-line headings print as stacked lines.
            input = new BufferedReader(new StringReader(s));
            lines.clear();
            String line = null;
            // read lines from string buffer
            try {
                while ((line = input.readLine()) != null) {
                    lines.addElement(line);
                }
            } catch (IOException e) {
            e.printStackTrace();
        }
            // draw each line in the header of the column
            int y = charY;
            for (int i = 0; i < lines.size(); i++) {
                g2d.drawString(lines.get(i), charX, y);
                y += table.getRowHeight();
            }
            // go to next column X position
            charX = columnX[column] + padding;
        }

        // paint vertical column lines
        for (int i = 0; i < numColHeads - 1; i++) {
            g2d.drawLine(columnX[i], tableY, columnX[i], tableY
                    + tableHeaderHeight + 4);
        }
        g2d.translate(0, -table.getY());

        return tableHeaderHeight + 4;
    }

}
