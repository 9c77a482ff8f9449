/*
 * Runs a six-card Swing wizard that fills a basin's Normal Depth reach elements from a shapefile's
 * attribute fields. goNext checks the showing card with validateStep, runs its work with
 * onStepEnter, then advances, skipping the eight-point card unless that shape is chosen. Leaving
 * the profile card runs computeNormalDepth, which can first rebuild reach morphometry from the
 * shapefile lines, then starts a BasinWorker. startComputation turns the field choices into
 * summary rows, which applyResults later copies into editor models by reach name.
 * chooseShapefile's fieldNames feed every field combo, and validateBasin fixes basinName and
 * basinProxy for later steps.
 */
package hms.gui;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.geo.BasinFileLocator;
import hms.Strings;
import hms.basin.morphometry.Reach;
import hms.basin.morphometry.ReachLengthAttribute;
import hms.basin.morphometry.ReachReliefAttribute;
import hms.basin.morphometry.ReachSinuosity;
import hms.basin.morphometry.ReachSlope;
import hms.basin.morphometry.ReachStore;
import hms.stats.sqlite.ReachStatisticsReader;
import hms.basin.network.ReachSummaryTable;
import hms.basin.network.SummaryRow;
import hms.data.io.AttributeValue;
import hms.data.io.Attributable;
import hms.data.io.AttributedFeature;
import hms.data.io.DatasetReader;
import hms.data.io.DatasetWriter;
import hms.data.io.FeatureCollection;
import hms.data.io.LongAttribute;
import hms.data.io.StringAttribute;
import hms.gui.basin.table.BaseTablePanel;
import hms.gui.basin.table.ElementEditorFrame;
import hms.gui.basin.table.NormalDepthModel;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.FlaggedTableModel;
import hms.gui.table.editor.ResultsTable;
import hms.gui.table.editor.WizardListener;
import hms.map.MapPanel;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.BasinProxyComparator;
import hms.model.basin.BasinModel;
import hms.model.basin.RouteMethod;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.IntStream;

import javax.measure.Unit;
import javax.measure.quantity.Dimensionless;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import mil.army.usace.hec.vortex.geo.Reprojector;
import mil.army.usace.hec.vortex.geo.VectorUtils;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;

import systems.uom.common.USCustomary;

/**
 * A dialog that is also a WizardListener. Each updateRows call advances the wizard one validated
 * step. Once the processing card has disabled both buttons, this is the only way forward.
 */
public class NormalDepthWizard extends BaseDialog implements WizardListener {
    /**
     * Used only to log a step number that no switch case handles.
     */
    private static final Logger logger = Logger.getLogger(NormalDepthWizard.class.getName());

    /**
     * Look-and-feel colours read once when the class loads. The two check boxes switch their text
     * between these as they are ticked and cleared.
     */
    private static final Color disabledForegroundColor = UIManager.getColor("Label.disabledForeground");
    private static final Color foregroundColor = UIManager.getColor("Label.foreground");

    /**
     * Localized shape labels. The order in which createShapeRow adds them fixes the combo
     * positions that updateShapeFields switches on. goNext, goBack, startComputation and
     * applyResults compare the selected text against eightPointShape.
     */
    private static final String circleShape = Messages.getString("Global_NormalDepth_Circle");
    private static final String eightPointShape = Messages.getString("Global_NormalDepth_8Point");
    private static final String rectangleShape = Messages.getString("Global_NormalDepth_Rectangle");
    private static final String trapezoidShape = Messages.getString("Global_NormalDepth_Trapezoid");
    private static final String triangleShape = Messages.getString("Global_NormalDepth_Triangle");

    /**
     * Holds the six cards in the order buildCards adds them. Navigation uses only next and
     * previous, so each card's position must equal its step number.
     */
    private Container cardContainer;
    private CardLayout cardLayout;
    private JButton backButton;
    private JButton nextButton;
    /**
     * Index of the showing card, from 0 (basin) to 5 (complete). validateStep and onStepEnter
     * switch on it, and goNext and goBack change it together with the card layout.
     */
    private int step;

    /**
     * Lists the project's basins by name and description. Sorting is on, so a view row must be
     * converted to a model row before it is read.
     */
    private ResultsTable basinTable;

    /**
     * Set from the selected row in validateBasin and used by every later step. Each use of its
     * model is an acquireModel call paired with release in a finally block. Transient keeps it out
     * of Java serialization of the dialog.
     */
    private transient BasinModel3 basinProxy;
    /**
     * Name read from the selected table row. startComputation passes it as the basin id of the
     * summary table.
     */
    private String basinName;

    /**
     * Holds the chosen shapefile path. validateInput only checks that it is not empty, and
     * computeNormalDepth and startComputation read it again.
     */
    private JTextField shapefileField;
    /**
     * Selects the shapefile attribute that computeNormalDepth compares with reach names. It also
     * becomes the summary table's name attribute and appears in the unmatched-reach warning.
     */
    private JComboBox<String> nameCombo;
    private JComboBox<String> manningsCombo;

    /**
     * Only the combos the selected shape uses are enabled. updateShapeFields sets the rest to the
     * blank entry, so startComputation passes an empty string for them.
     */
    private JComboBox<String> shapeCombo;
    private JComboBox<String> diameterCombo;
    private JComboBox<String> widthCombo;
    private JComboBox<String> sideSlopeCombo;

    /**
     * Upstream and downstream elevation fields, used only when the profile box is cleared.
     * computeNormalDepth writes them as the Z of a line's first and last points.
     */
    private JComboBox<String> upElevCombo;
    private JComboBox<String> downElevCombo;

    /**
     * Starts ticked. The eight-point tables are written, and cross sections copied, only when it
     * is ticked and the eight-point shape is selected.
     */
    private JCheckBox eightPointCheck;

    // 8 point shapefile
    private JLabel x1y1Label;
    /**
     * Each label sits beside its X and Y combos, and onEightPointToggled enables and disables it
     * with them.
     */
    private JLabel x2y2Label;
    private JLabel x3y3Label;
    private JLabel x4y4Label;
    private JLabel x5y5Label;
    private JLabel x6y6Label;
    private JLabel x7y7Label;
    private JLabel x8y8Label;

    /**
     * Left and right Manning's n fields for the eight-point shape. onEightPointToggled leaves
     * these two enabled whichever way the box is set.
     */
    private JComboBox<String> manningsLeftCombo;
    private JComboBox<String> manningsRightCombo;

    /**
     * Each X combo names the station field and each Y combo the elevation field for the matching
     * point, as the station and elevation attributes set in startComputation show.
     */
    private JComboBox<String> x1Combo;
    private JComboBox<String> y1Combo;
    private JComboBox<String> x2Combo;
    private JComboBox<String> y2Combo;
    private JComboBox<String> x3Combo;
    private JComboBox<String> y3Combo;
    private JComboBox<String> x4Combo;
    private JComboBox<String> y4Combo;
    private JComboBox<String> x5Combo;
    private JComboBox<String> y5Combo;
    private JComboBox<String> x6Combo;
    private JComboBox<String> y6Combo;
    private JComboBox<String> x7Combo;
    private JComboBox<String> y7Combo;
    private JComboBox<String> x8Combo;
    private JComboBox<String> y8Combo;

    /**
     * Shapefile attribute names with a blank entry first, shared as the item list of every field
     * combo. It stays null until a file is chosen with the browse button, which validateInput
     * checks.
     */
    private String[] fieldNames;
    /**
     * Length of fieldNames, counting the blank entry. It is the upper bound of each default-name
     * search.
     */
    private int fieldCount;
    /**
     * Positions in fieldNames of the default DIA, WIDTH and Z fields, or 0 for the blank entry.
     * They are kept rather than selected at once because updateShapeFields applies only those the
     * shape uses.
     */
    private int diameterIndex;
    private int widthIndex;
    private int sideSlopeIndex;
    /**
     * Positions of the default X1 to Y8 fields, or 0 when absent. onEightPointToggled uses them to
     * restore the defaults when the box is ticked again.
     */
    private int x1Index;
    private int y1Index;
    private int x2Index;
    private int y2Index;
    private int x3Index;
    private int y3Index;
    private int x4Index;
    private int y4Index;
    private int x5Index;
    private int y5Index;
    private int x6Index;
    private int y6Index;
    private int x7Index;
    private int y7Index;
    private int x8Index;
    private int y8Index;

    // Profile
    private JCheckBox profileCheck;
    /**
     * Enabled and disabled with the profile check box. They start disabled because the box starts
     * ticked.
     */
    private JLabel profileLabel;
    private JLabel upElevLabel;
    private JLabel downElevLabel;

    /**
     * Rows built by startComputation and matched by name in applyResults. It is null until
     * startComputation has run.
     */
    private transient List<SummaryRow> reachResults;
    /**
     * Starts indeterminate with no text. The progress listener in startComputation turns it into a
     * percentage bar on the first progress event.
     */
    private JProgressBar progressBar;

    /**
     * Builds the cards before the buttons, since both button listeners act on the card layout and
     * step. Size and icon are set before the dialog is placed relative to the main frame and
     * shown.
     */
    public void showWizard() {
        positionDialog();

        setTitle(Messages.getString("MaricopaNDepthWiz_Title"));
        setIconImage(IconStore.getIcon("PROG_16").getImage());
        setSize(600, 400);
        setLayout(new BorderLayout());

        buildCards();
        buildButtons();

        add(cardContainer, BorderLayout.CENTER);
        setLocationRelativeTo(Hms.hmsFrame());
        setVisible(true);
    }

    /**
     * Resetting step to 0 matches the first card, which CardLayout shows first. The add order here
     * must stay in step with the case numbers in validateStep and onStepEnter, because only next
     * and previous are used to move.
     */
    private void buildCards() {
        cardContainer = new Container();
        cardLayout = new CardLayout();
        cardContainer.setLayout(cardLayout);

        step = 0;
        cardContainer.add("Step One", createBasinPanel());
        cardContainer.add("Step Two", createShapefilePanel());
        cardContainer.add("Step Three", createEightPointPanel());
        cardContainer.add("Step Four", createProfilePanel());
        cardContainer.add("Step Five", createProcessingPanel());
        cardContainer.add("Step Six", createCompletePanel());
    }

    /**
     * Back starts disabled because the wizard opens on the first card. Cancel hides and disposes
     * the dialog without running any step's work.
     */
    private void buildButtons() {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        backButton = new JButton(Messages.getString("MaricopaNDepthWiz_Back"));
        backButton.setToolTipText(Messages.getString("MaricopaNDepthWiz_Back_TT"));
        backButton.setEnabled(false);
        backButton.addActionListener(ae -> goBack());

        nextButton = new JButton(Messages.getString("MaricopaNDepthWiz_Next"));
        nextButton.setToolTipText(Messages.getString("MaricopaNDepthWiz_Next_TT"));
        nextButton.addActionListener(ae -> goNext());

        JButton cancel = new JButton(Messages.getString("MaricopaNDepthWiz_Cancel"));
        cancel.setToolTipText(Messages.getString("MaricopaNDepthWiz_Cancel_TT"));
        cancel.addActionListener(e -> {
            setVisible(false);
            dispose();
        });

        buttonPanel.add(backButton);
        buttonPanel.add(nextButton);
        buttonPanel.add(cancel);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * onStepEnter runs the work of the card being left, after its validation passes and before
     * step is incremented. A failed check therefore leaves both step and card unchanged.
     */
    private void goNext() {
        if (!validateStep()) {
            return;
        }

        onStepEnter();
        step++;
        // Any successful advance enables Back. The step-4 branch below turns it off again.
        backButton.setEnabled(true);

        // the eight point step only applies to the eight point shape
        if (step == 2 && !String.valueOf(shapeCombo.getSelectedItem()).equals(eightPointShape)) {
            // Trace from the shapefile card with a non-eight-point shape: this call validates step
            // 2 (always true), runs its empty action, sets step to 3 and moves one card. The outer
            // call then moves a second card, so the profile card shows with step 3.
            goNext();
        }

        // Step 4 is the processing card, entered right after computeNormalDepth starts the worker.
        // With both buttons off, only updateRows or Cancel can leave it.
        if (step == 4) {
            backButton.setEnabled(false);
            nextButton.setEnabled(false);
        }

        cardLayout.next(cardContainer);
    }

    /**
     * Moves back without validating or running any step's work. Back is disabled at step 4, so
     * this runs only from steps 1 to 3.
     */
    private void goBack() {
        step--;
        if (step == 0) {
            backButton.setEnabled(false);
        }

        // Mirrors the skip in goNext. From the profile card, the nested call moves to step 1 and
        // one card back, and the outer call moves a second card, landing on the shapefile card.
        if (step == 2 && !String.valueOf(shapeCombo.getSelectedItem()).equals(eightPointShape)) {
            goBack();
        }

        cardLayout.previous(cardContainer);
    }

    /**
     * Only the basin, shapefile and profile cards can reject. A step past 4 logs and returns
     * false, which stops goNext from moving past the last card.
     */
    private boolean validateStep() {
        return switch (step) {
            case 0 -> validateBasin();
            case 1 -> validateInput();
            case 2 -> isEightPointStepValid();
            case 3 -> validateReachCharacteristics();
            case 4 -> isProcessingValid();
            default -> reportUnknownStep();
        };
    }

    /**
     * Case 3 is where processing begins, since computeNormalDepth ends by starting the worker. The
     * default branch logs and ignores the returned false.
     */
    private void onStepEnter() {
        switch (step) {
            case 0 -> prepareBasin();
            case 1 -> prepareShapefile();
            case 2 -> prepareEightPoint();
            case 3 -> computeNormalDepth();
            case 4 -> prepareProcessing();
            default -> reportUnknownStep();
        }
    }

    /**
     * Shared by both switches. Returning false lets validateStep use it directly as its result.
     */
    private boolean reportUnknownStep() {
        logger.log(Level.SEVERE, "Unknown Step in Wizard");
        return false;
    }

    /// Step 1 ///

    private JPanel createBasinPanel() {
        // Builds the first card: an info text, the basin table and a hint text below it.
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JTextArea textArea = new JTextArea(Messages.getString("MaricopaNDepthWiz_Basin_Info"));
        textArea.setEditable(false);
        textArea.setFont(getFont());
        textArea.setForeground(foregroundColor);
        textArea.setBackground(getBackground());
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);

        String[] columnNames = new String[] {
            Messages.getString("MaricopaNDepthWiz_Basin_Name"),
            Messages.getString("MaricopaNDepthWiz_Basin_Desc")
        };

        // Sorted with BasinProxyComparator so rows start in that order before the user sorts by
        // column.
        List<BasinModel3> list = ProjectDataRegistry.getProject().getBasinProxyList();
        list.sort(new BasinProxyComparator());
        Object[][] records = new Object[list.size()][2];
        for (int i = 0; i < list.size(); i++) {
            BasinModel3 basinProxy = list.get(i);
            records[i][0] = basinProxy.getNameSync();
            records[i][1] = basinProxy.getDescriptionSync();
        }

        // Both columns are made read-only so the table serves only for picking a row.
        FlaggedTableModel tableModel = new FlaggedTableModel(records, columnNames);
        tableModel.setColumnEditable(false, 0);
        tableModel.setColumnEditable(false, 1);
        basinTable = new ResultsTable(tableModel);
        basinTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        basinTable.setFont(getFont());
        basinTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        basinTable.setCellSelectionEnabled(false);
        basinTable.setRowSelectionAllowed(true);
        basinTable.setSortingEnabled(true);
        // Registers this dialog as the table's listener, so the table's updateRows calls reach
        // goNext.
        basinTable.addListener(this);

        TableColumnModel columnModel = basinTable.getColumnModel();
        TableColumn nameColumn = columnModel.getColumn(0);
        AlignedCellRenderer nameRenderer = new AlignedCellRenderer();
        nameRenderer.setHorizontalAlignment(SwingConstants.LEADING);
        nameColumn.setCellRenderer(nameRenderer);
        nameColumn.setMinWidth(50);
        nameColumn.setPreferredWidth(110);
        nameColumn.setMaxWidth(250);
        TableColumn descriptionColumn = columnModel.getColumn(1);
        AlignedCellRenderer descriptionRenderer = new AlignedCellRenderer();
        descriptionRenderer.setHorizontalAlignment(SwingConstants.LEADING);
        descriptionColumn.setCellRenderer(descriptionRenderer);
        descriptionColumn.setMinWidth(50);
        descriptionColumn.setPreferredWidth(275);
        descriptionColumn.setMaxWidth(800);

        // Preselecting the first row lets Next work without a click. With no basins nothing is
        // selected, and validateBasin returns false without a message.
        if (basinTable.getRowCount() > 0) {
            basinTable.addRowSelectionInterval(0, 0);
        }

        JScrollPane scrollPane = new JScrollPane(basinTable);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        JPanel tableSelectionPanel = new JPanel();
        tableSelectionPanel.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
        tableSelectionPanel.setLayout(new BorderLayout());
        tableSelectionPanel.add(scrollPane, BorderLayout.CENTER);

        JTextArea textArea2 = new JTextArea(Messages.getString("MaricopaNDepthWiz_Basin_Continue_L"));
        textArea2.setEditable(false);
        textArea2.setFont(getFont());
        textArea2.setForeground(new JLabel().getForeground());
        textArea2.setBackground(getBackground());
        textArea2.setLineWrap(true);
        textArea2.setWrapStyleWord(true);

        panel.add(textArea, BorderLayout.NORTH);
        panel.add(tableSelectionPanel, BorderLayout.CENTER);
        panel.add(textArea2, BorderLayout.SOUTH);
        return panel;
    }

    /**
     * Reads the basin name from the model row behind the view's selected row.
     */
    private boolean validateBasin() {
        // With no row selected the step fails without a message, leaving the wizard on this card.
        if (basinTable.getSelectedRow() < 0) {
            return false;
        }
        // The table is sortable, so the view row is converted before column 0 of the model is
        // read.
        int selectedRow = basinTable.convertRowIndexToModel(basinTable.getSelectedRow());
        TableModel tableModel = basinTable.getModel();

        basinName = (String) tableModel.getValueAt(selectedRow, 0);
        this.basinProxy = ProjectDataRegistry.getProject().getBasinProxy(basinName);
        // Released in the finally block below, even when the routing check fails and returns
        // early.
        BasinModel2 basinModel = basinProxy.acquireModel();

        try {
            var reaches = basinModel.getElements(ElementType.REACH);

            // Each reach element is cast to BasinModel so its route method can be read.
            List<RouteMethod> routeMethods = reaches.stream()
                .map(BasinModel.class::cast)
                .map(BasinModel::getRouteMethod)
                .toList();

            // The basin passes if at least one reach uses Normal Depth. A basin with no reaches
            // gets the error.
            if (!routeMethods.contains(RouteMethod.NORMAL_DEPTH)) {
                JOptionPane.showMessageDialog(this,
                    "The selected basin layer must utilize Normal Depth routing.",
                    "Error: Invalid Routing Method",
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } finally {
            basinProxy.release();
        }

        return true;
    }

    /**
     * Nothing to do, since validateBasin already captured the basin.
     */
    private void prepareBasin() {
    }

    /// Step 2 ///

    private JPanel createShapefilePanel() {
        // Stacks the file row, the shape row and the field mapping rows from the top.
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new EmptyBorder(5, 5, 5, 5));

        // file selection
        JPanel fileSelectionPanel = createFileRow();
        panel.add(fileSelectionPanel);
        panel.add(Box.createRigidArea(new Dimension(0, 10)));

        JPanel shapeSelectionPanel = createShapeRow();
        panel.add(shapeSelectionPanel);
        panel.add(Box.createRigidArea(new Dimension(0, 10)));

        // combo boxes
        JPanel fieldMappingPanel = createFieldMappingPanel();
        panel.add(fieldMappingPanel);

        // The oversize preferred size lets this spacer take the spare height, which keeps the rows
        // at the top of the card.
        JPanel spacer = new JPanel();
        spacer.setPreferredSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        panel.add(spacer);
        return panel;
    }

    /**
     * The label spans both columns. The text field stretches with the width, while the browse
     * button keeps its 22 by 22 size.
     */
    private JPanel createFileRow() {
        JLabel l1 = new JLabel(Messages.getString("MaricopaNDepthWiz_Shapefile_L"));
        l1.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        shapefileField = new JTextField();
        // Zero columns leaves the field's width to the layout's horizontal fill.
        shapefileField.setColumns(0);

        FileBrowseButton button = new FileBrowseButton();
        // Keys the browse button's saved location, which chooseShapefile reads through
        // getDirectory and updates with saveLocation.
        button.setPreferenceKey(getClass().getName() + "." + Messages.getString("MaricopaNDepthWiz_Import"));
        button.setIcon(IconStore.getIcon("DIALOG_OpenFile"));
        button.setPreferredSize(new Dimension(22, 22));
        button.addActionListener(ae -> chooseShapefile(button));

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 0, 5, 0);
        gbc.gridwidth = 2;
        panel.add(l1, gbc);

        gbc.gridwidth = 1;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 5, 0, 0);
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(shapefileField, gbc);

        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        panel.add(button, gbc);

        panel.setBorder(new EmptyBorder(0, 10, 0, 10));
        return panel;
    }

    /**
     * The shape list is set here, but the combo stays disabled until a shapefile has been browsed.
     */
    private JPanel createShapeRow() {
        // shape
        JLabel l0 = new JLabel(Messages.getString("MaricopaNDepthWiz_SelectShape_L"));
        l0.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        JLabel l1 = new JLabel(Messages.getString("MaricopaNDepthWiz_Shape_L"));

        shapeCombo = new JComboBox<>();
        shapeCombo.setMinimumSize(new Dimension(50, 22));
        shapeCombo.setMaximumSize(new Dimension(150, 22));
        shapeCombo.setPreferredSize(new Dimension(120, 22));
        shapeCombo.setEnabled(false);
        // Every change of shape re-runs updateShapeFields, which resets the geometry fields to
        // their defaults or to blank.
        shapeCombo.addActionListener(ae -> updateShapeFields());

        List<String> shapeList = new ArrayList<>();
        shapeList.add(circleShape);
        shapeList.add(eightPointShape);
        shapeList.add(rectangleShape);
        shapeList.add(trapezoidShape);
        shapeList.add(triangleShape);

        shapeCombo.setModel(new DefaultComboBoxModel<>(shapeList.toArray(String[]::new)));

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 0, 5, 0);
        gbc.gridwidth = 2;
        panel.add(l0, gbc);

        gbc.gridwidth = 1;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 5, 0, 5);
        panel.add(l1, gbc);

        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.WEST;
        panel.add(shapeCombo, gbc);

        JPanel shapeWrapper = new JPanel(new FlowLayout(FlowLayout.LEADING));
        shapeWrapper.add(panel);
        return shapeWrapper;
    }

    /**
     * The heading spans three columns, followed by one label and combo per row for name, Manning's
     * n, diameter, width and side slope. All combos start empty and disabled until chooseShapefile
     * fills them.
     */
    private JPanel createFieldMappingPanel() {
        JLabel l0 = new JLabel(Messages.getString("MaricopaNDepthWiz_CrossSectionFields_L"));
        JLabel l2 = new JLabel(Messages.getString("MaricopaNDepthWiz_NameField_L"));

        nameCombo = new JComboBox<>();
        nameCombo.setMinimumSize(new Dimension(50, 22));
        nameCombo.setMaximumSize(new Dimension(150, 22));
        nameCombo.setPreferredSize(new Dimension(120, 22));
        nameCombo.setEnabled(false);

        JLabel l3 = new JLabel(Messages.getString("MaricopaNDepthWiz_ManningsField_L"));
        manningsCombo = new JComboBox<>();
        manningsCombo.setMinimumSize(new Dimension(50, 22));
        manningsCombo.setMaximumSize(new Dimension(150, 22));
        manningsCombo.setPreferredSize(new Dimension(120, 22));
        manningsCombo.setEnabled(false);

        JLabel l4 = new JLabel(Messages.getString("MaricopaNDepthWiz_DiameterField_L"));
        diameterCombo = new JComboBox<>();
        diameterCombo.setMinimumSize(new Dimension(50, 22));
        diameterCombo.setMaximumSize(new Dimension(150, 22));
        diameterCombo.setPreferredSize(new Dimension(120, 22));
        diameterCombo.setEnabled(false);

        JLabel l5 = new JLabel(Messages.getString("MaricopaNDepthWiz_WidthField_L"));
        widthCombo = new JComboBox<>();
        widthCombo.setMinimumSize(new Dimension(50, 22));
        widthCombo.setMaximumSize(new Dimension(150, 22));
        widthCombo.setPreferredSize(new Dimension(120, 22));
        widthCombo.setEnabled(false);

        JLabel l6 = new JLabel(Messages.getString("MaricopaNDepthWiz_SideSlopeField_L"));
        sideSlopeCombo = new JComboBox<>();
        sideSlopeCombo.setMinimumSize(new Dimension(50, 22));
        sideSlopeCombo.setMaximumSize(new Dimension(150, 22));
        sideSlopeCombo.setPreferredSize(new Dimension(120, 22));
        sideSlopeCombo.setEnabled(false);

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        panel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 0, 5, 0);
        gbc.gridwidth = 3;
        panel.add(l0, gbc);

        gbc.gridwidth = 1;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 5, 0, 0);
        panel.add(l2, gbc);

        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 5, 5, 0);
        panel.add(nameCombo, gbc);

        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 5, 0, 0);
        panel.add(l3, gbc);

        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 5, 5, 0);
        panel.add(manningsCombo, gbc);

        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 5, 0, 0);
        panel.add(l4, gbc);

        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 5, 5, 0);
        panel.add(diameterCombo, gbc);

        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 5, 0, 0);
        panel.add(l5, gbc);

        gbc.gridx = 1;
        gbc.gridy = 4;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 5, 5, 0);
        panel.add(widthCombo, gbc);

        gbc.gridx = 0;
        gbc.gridy = 5;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 5, 0, 0);
        panel.add(l6, gbc);

        gbc.gridx = 1;
        gbc.gridy = 5;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 5, 5, 0);
        panel.add(sideSlopeCombo, gbc);

        JPanel fieldMappingWrapper = new JPanel(new FlowLayout(FlowLayout.LEADING));
        fieldMappingWrapper.add(panel);
        return fieldMappingWrapper;
    }

    private void chooseShapefile(FileBrowseButton button) {
        // Opens in the browse button's remembered directory and lists only .shp files.
        JFileChooser fileChooser = new JFileChooser(button.getDirectory());
        fileChooser.setMultiSelectionEnabled(true);
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("Shapefiles", "shp"));

        int i = fileChooser.showOpenDialog(this);
        if (i == JFileChooser.APPROVE_OPTION) {
            // getSelectedFile gives the primary selection. Its absolute path fills the text field
            // and is saved on the button.
            File f0 = fileChooser.getSelectedFile();
            shapefileField.setText(f0.getAbsolutePath());
            button.saveLocation(f0);

            Path shapefilePath = Paths.get(f0.getAbsolutePath());
            // Reads the attribute field names of the chosen shapefile.
            Set<String> fields = VectorUtils.getFields(shapefilePath);
            List<String> fieldsList = new ArrayList<>();
            // The blank first entry is the fallback of every orElse(0) below. It is also the item
            // selected when setSelectedItem("") clears a combo.
            fieldsList.add("");
            fieldsList.addAll(fields.stream().toList());
            fieldNames = fieldsList.toArray(String[]::new);
            fieldCount = fieldNames.length;

            // Only the shape, name and Manning's combos are enabled here. updateShapeFields
            // decides the geometry ones.
            shapeCombo.setEnabled(true);
            nameCombo.setEnabled(true);
            manningsCombo.setEnabled(true);

            nameCombo.setModel(new DefaultComboBoxModel<>(fieldNames));
            // Finds the field named exactly ID, case included. For fieldNames ["", "ID", "MAN"]
            // this gives 1; with no ID field it gives 0, the blank entry.
            int nameIndex = IntStream.range(0, fieldCount)
                .filter(it -> Objects.equals(fieldNames[it], "ID"))
                .findFirst()
                .orElse(0);
            nameCombo.setSelectedIndex(nameIndex);

            manningsCombo.setModel(new DefaultComboBoxModel<>(fieldNames));
            int manningsIndex = IntStream.range(0, fieldCount)
                .filter(it -> Objects.equals(fieldNames[it], "MAN"))
                .findFirst()
                .orElse(0);
            manningsCombo.setSelectedIndex(manningsIndex);

            diameterCombo.setModel(new DefaultComboBoxModel<>(fieldNames));
            // Stored instead of selected, because updateShapeFields applies the diameter, width
            // and side-slope defaults only for shapes that use them.
            diameterIndex = IntStream.range(0, fieldCount)
                .filter(it -> Objects.equals(fieldNames[it], "DIA"))
                .findFirst()
                .orElse(0);

            widthCombo.setModel(new DefaultComboBoxModel<>(fieldNames));
            widthIndex = IntStream.range(0, fieldCount)
                .filter(it -> Objects.equals(fieldNames[it], "WIDTH"))
                .findFirst()
                .orElse(0);

            sideSlopeCombo.setModel(new DefaultComboBoxModel<>(fieldNames));
            sideSlopeIndex = IntStream.range(0, fieldCount)
                .filter(it -> Objects.equals(fieldNames[it], "Z"))
                .findFirst()
                .orElse(0);

            // Called after the three geometry combos have their new models, so the stored indexes
            // select into the new lists. Browsing again discards earlier manual choices.
            updateShapeFields();
            // The eight-point combos are filled now, whatever shape is selected, so switching to
            // that shape later needs no reload.
            populateEightPointFields();
        }
    }

    /**
     * Enables only the geometry fields the selected shape uses and clears the rest to the blank
     * entry. The cases match on the item's position, in the order createShapeRow adds the shapes.
     * Any other position, including the eight-point shape, clears and disables all three.
     */
    private void updateShapeFields() {
        // For the trapezoid at position 3, width and side slope get their defaults and diameter is
        // blanked. For the circle at 0, only diameter keeps a field.
        switch (shapeCombo.getSelectedIndex()) {
            case 0 -> {
                diameterCombo.setSelectedIndex(diameterIndex);
                widthCombo.setSelectedItem("");
                sideSlopeCombo.setSelectedItem("");

                diameterCombo.setEnabled(true);
                widthCombo.setEnabled(false);
                sideSlopeCombo.setEnabled(false);
            }
            case 2 -> {
                diameterCombo.setSelectedItem("");
                widthCombo.setSelectedIndex(widthIndex);
                sideSlopeCombo.setSelectedItem("");

                diameterCombo.setEnabled(false);
                widthCombo.setEnabled(true);
                sideSlopeCombo.setEnabled(false);
            }
            case 4 -> {
                diameterCombo.setSelectedItem("");
                widthCombo.setSelectedItem("");
                sideSlopeCombo.setSelectedIndex(sideSlopeIndex);

                diameterCombo.setEnabled(false);
                widthCombo.setEnabled(false);
                sideSlopeCombo.setEnabled(true);
            }
            case 3 -> {
                diameterCombo.setSelectedItem("");
                widthCombo.setSelectedIndex(widthIndex);
                sideSlopeCombo.setSelectedIndex(sideSlopeIndex);

                diameterCombo.setEnabled(false);
                widthCombo.setEnabled(true);
                sideSlopeCombo.setEnabled(true);
            }
            default -> {
                diameterCombo.setSelectedItem("");
                widthCombo.setSelectedItem("");
                sideSlopeCombo.setSelectedItem("");

                diameterCombo.setEnabled(false);
                widthCombo.setEnabled(false);
                sideSlopeCombo.setEnabled(false);
            }
        }
    }

    private boolean validateInput() {
        // A typed path passes this check; the next check catches it.
        if (shapefileField.getText().isEmpty()) {
            JOptionPane.showMessageDialog(this,
                "Input dataset is required.",
                "Error: Missing Field",
                JOptionPane.ERROR_MESSAGE);

            return false;
        }

        // Only chooseShapefile sets fieldNames, so a path typed without browsing is rejected here.
        if (fieldNames == null) {
            JOptionPane.showMessageDialog(this,
                "Select the input dataset with the browse button.",
                "Error: Missing Field",
                JOptionPane.ERROR_MESSAGE);

            return false;
        }

        return true;
    }

    /**
     * Nothing to do, since chooseShapefile already loaded the fields.
     */
    private void prepareShapefile() {
    }

    /// Step 3 ///

    private void populateEightPointFields() {
        // Uses the same default search as chooseShapefile, with the names MANL, MANR and X1
        // through Y8; a missing name selects the blank entry. The combos exist by now because
        // buildCards creates them when the wizard is shown, before any browse.
        manningsLeftCombo.setModel(new DefaultComboBoxModel<>(fieldNames));
        int manningsLeftIndex = IntStream.range(0, fieldCount)
            .filter(it -> Objects.equals(fieldNames[it], "MANL"))
            .findFirst()
            .orElse(0);
        manningsLeftCombo.setSelectedIndex(manningsLeftIndex);

        manningsRightCombo.setModel(new DefaultComboBoxModel<>(fieldNames));
        int manningsRightIndex = IntStream.range(0, fieldCount)
            .filter(it -> Objects.equals(fieldNames[it], "MANR"))
            .findFirst()
            .orElse(0);
        manningsRightCombo.setSelectedIndex(manningsRightIndex);

        x1Combo.setModel(new DefaultComboBoxModel<>(fieldNames));
        x1Index = IntStream.range(0, fieldCount)
            .filter(it -> Objects.equals(fieldNames[it], "X1"))
            .findFirst()
            .orElse(0);
        x1Combo.setSelectedIndex(x1Index);

        y1Combo.setModel(new DefaultComboBoxModel<>(fieldNames));
        y1Index = IntStream.range(0, fieldCount)
            .filter(it -> Objects.equals(fieldNames[it], "Y1"))
            .findFirst()
            .orElse(0);
        y1Combo.setSelectedIndex(y1Index);

        x2Combo.setModel(new DefaultComboBoxModel<>(fieldNames));
        x2Index = IntStream.range(0, fieldCount)
            .filter(it -> Objects.equals(fieldNames[it], "X2"))
            .findFirst()
            .orElse(0);
        x2Combo.setSelectedIndex(x2Index);

        y2Combo.setModel(new DefaultComboBoxModel<>(fieldNames));
        y2Index = IntStream.range(0, fieldCount)
            .filter(it -> Objects.equals(fieldNames[it], "Y2"))
            .findFirst()
            .orElse(0);
        y2Combo.setSelectedIndex(y2Index);

        x3Combo.setModel(new DefaultComboBoxModel<>(fieldNames));
        x3Index = IntStream.range(0, fieldCount)
            .filter(it -> Objects.equals(fieldNames[it], "X3"))
            .findFirst()
            .orElse(0);
        x3Combo.setSelectedIndex(x3Index);

        y3Combo.setModel(new DefaultComboBoxModel<>(fieldNames));
        y3Index = IntStream.range(0, fieldCount)
            .filter(it -> Objects.equals(fieldNames[it], "Y3"))
            .findFirst()
            .orElse(0);
        y3Combo.setSelectedIndex(y3Index);

        x4Combo.setModel(new DefaultComboBoxModel<>(fieldNames));
        x4Index = IntStream.range(0, fieldCount)
            .filter(it -> Objects.equals(fieldNames[it], "X4"))
            .findFirst()
            .orElse(0);
        x4Combo.setSelectedIndex(x4Index);

        y4Combo.setModel(new DefaultComboBoxModel<>(fieldNames));
        y4Index = IntStream.range(0, fieldCount)
            .filter(it -> Objects.equals(fieldNames[it], "Y4"))
            .findFirst()
            .orElse(0);
        y4Combo.setSelectedIndex(y4Index);

        x5Combo.setModel(new DefaultComboBoxModel<>(fieldNames));
        x5Index = IntStream.range(0, fieldCount)
            .filter(it -> Objects.equals(fieldNames[it], "X5"))
            .findFirst()
            .orElse(0);
        x5Combo.setSelectedIndex(x5Index);

        y5Combo.setModel(new DefaultComboBoxModel<>(fieldNames));
        y5Index = IntStream.range(0, fieldCount)
            .filter(it -> Objects.equals(fieldNames[it], "Y5"))
            .findFirst()
            .orElse(0);
        y5Combo.setSelectedIndex(y5Index);

        x6Combo.setModel(new DefaultComboBoxModel<>(fieldNames));
        x6Index = IntStream.range(0, fieldCount)
            .filter(it -> Objects.equals(fieldNames[it], "X6"))
            .findFirst()
            .orElse(0);
        x6Combo.setSelectedIndex(x6Index);

        y6Combo.setModel(new DefaultComboBoxModel<>(fieldNames));
        y6Index = IntStream.range(0, fieldCount)
            .filter(it -> Objects.equals(fieldNames[it], "Y6"))
            .findFirst()
            .orElse(0);
        y6Combo.setSelectedIndex(y6Index);

        x7Combo.setModel(new DefaultComboBoxModel<>(fieldNames));
        x7Index = IntStream.range(0, fieldCount)
            .filter(it -> Objects.equals(fieldNames[it], "X7"))
            .findFirst()
            .orElse(0);
        x7Combo.setSelectedIndex(x7Index);

        y7Combo.setModel(new DefaultComboBoxModel<>(fieldNames));
        y7Index = IntStream.range(0, fieldCount)
            .filter(it -> Objects.equals(fieldNames[it], "Y7"))
            .findFirst()
            .orElse(0);
        y7Combo.setSelectedIndex(y7Index);

        x8Combo.setModel(new DefaultComboBoxModel<>(fieldNames));
        x8Index = IntStream.range(0, fieldCount)
            .filter(it -> Objects.equals(fieldNames[it], "X8"))
            .findFirst()
            .orElse(0);
        x8Combo.setSelectedIndex(x8Index);

        y8Combo.setModel(new DefaultComboBoxModel<>(fieldNames));
        y8Index = IntStream.range(0, fieldCount)
            .filter(it -> Objects.equals(fieldNames[it], "Y8"))
            .findFirst()
            .orElse(0);
        y8Combo.setSelectedIndex(y8Index);
    }

    /**
     * Check box row on top, then the field grid.
     */
    private JPanel createEightPointPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new EmptyBorder(5, 5, 5, 5));

        JPanel checkPanel = createEightPointCheckRow();
        panel.add(checkPanel);
        panel.add(Box.createRigidArea(new Dimension(0, 10)));

        // combo boxes
        JPanel innerPanel = createEightPointFieldsPanel();
        panel.add(innerPanel);
        return panel;
    }

    /**
     * Starts ticked, matching the combos, which createEightPointFieldsPanel leaves enabled.
     */
    private JPanel createEightPointCheckRow() {
        eightPointCheck = new JCheckBox(Messages.getString("MaricopaNDepthWiz_CheckBox1_L"));
        eightPointCheck.setToolTipText(Messages.getString("MaricopaNDepthWiz_CheckBox1_TT"));
        eightPointCheck.setSelected(true);
        eightPointCheck.addActionListener(ae -> onEightPointToggled(eightPointCheck));

        JPanel checkPanel = new JPanel();
        checkPanel.setLayout(new BoxLayout(checkPanel, BoxLayout.X_AXIS));
        checkPanel.add(eightPointCheck);
        checkPanel.add(Box.createHorizontalGlue());
        return checkPanel;
    }

    /**
     * Reachable only on the eight-point card, after validateInput has required loaded fields. By
     * then the combos hold fieldNames and the stored indexes are valid.
     */
    private void onEightPointToggled(JCheckBox e) {
        if (e.isSelected()) {
            eightPointCheck.setForeground(foregroundColor);

            // Restores the remembered default fields, not any field picked before the box was
            // cleared.
            x1y1Label.setEnabled(true);
            x1Combo.setSelectedIndex(x1Index);
            x1Combo.setEnabled(true);
            y1Combo.setSelectedIndex(y1Index);
            y1Combo.setEnabled(true);

            x2y2Label.setEnabled(true);
            x2Combo.setSelectedIndex(x2Index);
            x2Combo.setEnabled(true);
            y2Combo.setSelectedIndex(y2Index);
            y2Combo.setEnabled(true);

            x3y3Label.setEnabled(true);
            x3Combo.setSelectedIndex(x3Index);
            x3Combo.setEnabled(true);
            y3Combo.setSelectedIndex(y3Index);
            y3Combo.setEnabled(true);

            x4y4Label.setEnabled(true);
            x4Combo.setSelectedIndex(x4Index);
            x4Combo.setEnabled(true);
            y4Combo.setSelectedIndex(y4Index);
            y4Combo.setEnabled(true);

            x5y5Label.setEnabled(true);
            x5Combo.setSelectedIndex(x5Index);
            x5Combo.setEnabled(true);
            y5Combo.setSelectedIndex(y5Index);
            y5Combo.setEnabled(true);

            x6y6Label.setEnabled(true);
            x6Combo.setSelectedIndex(x6Index);
            x6Combo.setEnabled(true);
            y6Combo.setSelectedIndex(y6Index);
            y6Combo.setEnabled(true);

            x7y7Label.setEnabled(true);
            x7Combo.setSelectedIndex(x7Index);
            x7Combo.setEnabled(true);
            y7Combo.setSelectedIndex(y7Index);
            y7Combo.setEnabled(true);

            x8y8Label.setEnabled(true);
            x8Combo.setSelectedIndex(x8Index);
            x8Combo.setEnabled(true);
            y8Combo.setSelectedIndex(y8Index);
            y8Combo.setEnabled(true);
        }
        else {
            // Each pair is blanked before it is disabled, so startComputation passes empty strings
            // for all eight points.
            eightPointCheck.setForeground(disabledForegroundColor);

            x1y1Label.setEnabled(false);
            x1Combo.setSelectedItem("");
            x1Combo.setEnabled(false);
            y1Combo.setSelectedItem("");
            y1Combo.setEnabled(false);

            x2y2Label.setEnabled(false);
            x2Combo.setSelectedItem("");
            x2Combo.setEnabled(false);
            y2Combo.setSelectedItem("");
            y2Combo.setEnabled(false);

            x3y3Label.setEnabled(false);
            x3Combo.setSelectedItem("");
            x3Combo.setEnabled(false);
            y3Combo.setSelectedItem("");
            y3Combo.setEnabled(false);

            x4y4Label.setEnabled(false);
            x4Combo.setSelectedItem("");
            x4Combo.setEnabled(false);
            y4Combo.setSelectedItem("");
            y4Combo.setEnabled(false);

            x5y5Label.setEnabled(false);
            x5Combo.setSelectedItem("");
            x5Combo.setEnabled(false);
            y5Combo.setSelectedItem("");
            y5Combo.setEnabled(false);

            x6y6Label.setEnabled(false);
            x6Combo.setSelectedItem("");
            x6Combo.setEnabled(false);
            y6Combo.setSelectedItem("");
            y6Combo.setEnabled(false);

            x7y7Label.setEnabled(false);
            x7Combo.setSelectedItem("");
            x7Combo.setEnabled(false);
            y7Combo.setSelectedItem("");
            y7Combo.setEnabled(false);

            x8y8Label.setEnabled(false);
            x8Combo.setSelectedItem("");
            x8Combo.setEnabled(false);
            y8Combo.setSelectedItem("");
            y8Combo.setEnabled(false);
        }
    }

    /**
     * Row 0 is the heading and row 1 holds the left and right Manning's fields. Rows 2 to 9 hold
     * points 1 to 8, with the X combo in column 1 and the Y combo in column 2.
     */
    private JPanel createEightPointFieldsPanel() {
        JLabel l0 = new JLabel(Messages.getString("MaricopaNDepthWiz_EightPointFields_L"));
        l0.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));

        JLabel l1 = new JLabel(Messages.getString("MaricopaNDepthWiz_ManningsLRField_L"));
        manningsLeftCombo = new JComboBox<>();
        manningsLeftCombo.setMinimumSize(new Dimension(50, 22));
        manningsLeftCombo.setMaximumSize(new Dimension(150, 22));
        manningsLeftCombo.setPreferredSize(new Dimension(120, 22));
        manningsRightCombo = new JComboBox<>();
        manningsRightCombo.setMinimumSize(new Dimension(50, 22));
        manningsRightCombo.setMaximumSize(new Dimension(150, 22));
        manningsRightCombo.setPreferredSize(new Dimension(120, 22));

        x1y1Label = new JLabel(Messages.getString("MaricopaNDepthWiz_X1Y1Field_L"));
        x1Combo = new JComboBox<>();
        x1Combo.setMinimumSize(new Dimension(50, 22));
        x1Combo.setMaximumSize(new Dimension(150, 22));
        x1Combo.setPreferredSize(new Dimension(120, 22));
        y1Combo = new JComboBox<>();
        y1Combo.setMinimumSize(new Dimension(50, 22));
        y1Combo.setMaximumSize(new Dimension(150, 22));
        y1Combo.setPreferredSize(new Dimension(120, 22));

        x2y2Label = new JLabel(Messages.getString("MaricopaNDepthWiz_X2Y2Field_L"));
        x2Combo = new JComboBox<>();
        x2Combo.setMinimumSize(new Dimension(50, 22));
        x2Combo.setMaximumSize(new Dimension(150, 22));
        x2Combo.setPreferredSize(new Dimension(120, 22));
        y2Combo = new JComboBox<>();
        y2Combo.setMinimumSize(new Dimension(50, 22));
        y2Combo.setMaximumSize(new Dimension(150, 22));
        y2Combo.setPreferredSize(new Dimension(120, 22));

        x3y3Label = new JLabel(Messages.getString("MaricopaNDepthWiz_X3Y3Field_L"));
        x3Combo = new JComboBox<>();
        x3Combo.setMinimumSize(new Dimension(50, 22));
        x3Combo.setMaximumSize(new Dimension(150, 22));
        x3Combo.setPreferredSize(new Dimension(120, 22));
        y3Combo = new JComboBox<>();
        y3Combo.setMinimumSize(new Dimension(50, 22));
        y3Combo.setMaximumSize(new Dimension(150, 22));
        y3Combo.setPreferredSize(new Dimension(120, 22));

        x4y4Label = new JLabel(Messages.getString("MaricopaNDepthWiz_X4Y4Field_L"));
        x4Combo = new JComboBox<>();
        x4Combo.setMinimumSize(new Dimension(50, 22));
        x4Combo.setMaximumSize(new Dimension(150, 22));
        x4Combo.setPreferredSize(new Dimension(120, 22));
        y4Combo = new JComboBox<>();
        y4Combo.setMinimumSize(new Dimension(50, 22));
        y4Combo.setMaximumSize(new Dimension(150, 22));
        y4Combo.setPreferredSize(new Dimension(120, 22));

        x5y5Label = new JLabel(Messages.getString("MaricopaNDepthWiz_X5Y5Field_L"));
        x5Combo = new JComboBox<>();
        x5Combo.setMinimumSize(new Dimension(50, 22));
        x5Combo.setMaximumSize(new Dimension(150, 22));
        x5Combo.setPreferredSize(new Dimension(120, 22));
        y5Combo = new JComboBox<>();
        y5Combo.setMinimumSize(new Dimension(50, 22));
        y5Combo.setMaximumSize(new Dimension(150, 22));
        y5Combo.setPreferredSize(new Dimension(120, 22));

        x6y6Label = new JLabel(Messages.getString("MaricopaNDepthWiz_X6Y6Field_L"));
        x6Combo = new JComboBox<>();
        x6Combo.setMinimumSize(new Dimension(50, 22));
        x6Combo.setMaximumSize(new Dimension(150, 22));
        x6Combo.setPreferredSize(new Dimension(120, 22));
        y6Combo = new JComboBox<>();
        y6Combo.setMinimumSize(new Dimension(50, 22));
        y6Combo.setMaximumSize(new Dimension(150, 22));
        y6Combo.setPreferredSize(new Dimension(120, 22));

        x7y7Label = new JLabel(Messages.getString("MaricopaNDepthWiz_X7Y7Field_L"));
        x7Combo = new JComboBox<>();
        x7Combo.setMinimumSize(new Dimension(50, 22));
        x7Combo.setMaximumSize(new Dimension(150, 22));
        x7Combo.setPreferredSize(new Dimension(120, 22));
        y7Combo = new JComboBox<>();
        y7Combo.setMinimumSize(new Dimension(50, 22));
        y7Combo.setMaximumSize(new Dimension(150, 22));
        y7Combo.setPreferredSize(new Dimension(120, 22));

        x8y8Label = new JLabel(Messages.getString("MaricopaNDepthWiz_X8Y8Field_L"));
        x8Combo = new JComboBox<>();
        x8Combo.setMinimumSize(new Dimension(50, 22));
        x8Combo.setMaximumSize(new Dimension(150, 22));
        x8Combo.setPreferredSize(new Dimension(120, 22));
        y8Combo = new JComboBox<>();
        y8Combo.setMinimumSize(new Dimension(50, 22));
        y8Combo.setMaximumSize(new Dimension(150, 22));
        y8Combo.setPreferredSize(new Dimension(120, 22));

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 0, 5, 0);
        gbc.gridwidth = 3;
        panel.add(l0, gbc);

        gbc.gridwidth = 1;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 5, 0, 0);
        panel.add(l1, gbc);

        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 5, 5, 0);
        panel.add(manningsLeftCombo, gbc);

        gbc.gridx = 2;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 5, 5, 0);
        panel.add(manningsRightCombo, gbc);

        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 5, 0, 0);
        panel.add(x1y1Label, gbc);

        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 5, 5, 0);
        panel.add(x1Combo, gbc);

        gbc.gridx = 2;
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 5, 5, 0);
        panel.add(y1Combo, gbc);

        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 5, 0, 0);
        panel.add(x2y2Label, gbc);

        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 5, 5, 0);
        panel.add(x2Combo, gbc);

        gbc.gridx = 2;
        gbc.gridy = 3;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 5, 5, 0);
        panel.add(y2Combo, gbc);

        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 5, 0, 0);
        panel.add(x3y3Label, gbc);

        gbc.gridx = 1;
        gbc.gridy = 4;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 5, 5, 0);
        panel.add(x3Combo, gbc);

        gbc.gridx = 2;
        gbc.gridy = 4;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 5, 5, 0);
        panel.add(y3Combo, gbc);

        gbc.gridx = 0;
        gbc.gridy = 5;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 5, 0, 0);
        panel.add(x4y4Label, gbc);

        gbc.gridx = 1;
        gbc.gridy = 5;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 5, 5, 0);
        panel.add(x4Combo, gbc);

        gbc.gridx = 2;
        gbc.gridy = 5;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 5, 5, 0);
        panel.add(y4Combo, gbc);

        gbc.gridx = 0;
        gbc.gridy = 6;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 5, 0, 0);
        panel.add(x5y5Label, gbc);

        gbc.gridx = 1;
        gbc.gridy = 6;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 5, 5, 0);
        panel.add(x5Combo, gbc);

        gbc.gridx = 2;
        gbc.gridy = 6;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 5, 5, 0);
        panel.add(y5Combo, gbc);

        gbc.gridx = 0;
        gbc.gridy = 7;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 5, 0, 0);
        panel.add(x6y6Label, gbc);

        gbc.gridx = 1;
        gbc.gridy = 7;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 5, 5, 0);
        panel.add(x6Combo, gbc);

        gbc.gridx = 2;
        gbc.gridy = 7;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 5, 5, 0);
        panel.add(y6Combo, gbc);

        gbc.gridx = 0;
        gbc.gridy = 8;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 5, 0, 0);
        panel.add(x7y7Label, gbc);

        gbc.gridx = 1;
        gbc.gridy = 8;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 5, 5, 0);
        panel.add(x7Combo, gbc);

        gbc.gridx = 2;
        gbc.gridy = 8;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 5, 5, 0);
        panel.add(y7Combo, gbc);

        gbc.gridx = 0;
        gbc.gridy = 9;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 5, 0, 0);
        panel.add(x8y8Label, gbc);

        gbc.gridx = 1;
        gbc.gridy = 9;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 5, 5, 0);
        panel.add(x8Combo, gbc);

        gbc.gridx = 2;
        gbc.gridy = 9;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 5, 5, 0);
        panel.add(y8Combo, gbc);

        JPanel innerWrapper = new JPanel(new FlowLayout(FlowLayout.LEADING));
        innerWrapper.add(panel);
        return innerWrapper;
    }

    /**
     * Accepts any selections, blank ones included.
     */
    private boolean isEightPointStepValid() {
        return true;
    }

    /**
     * Nothing to do when leaving the eight-point card.
     */
    private void prepareEightPoint() {
    }

    /// Step 4 ///

    private JPanel createProfilePanel() {
        // Check row above the elevation fields, with 20 pixels between them.
        JPanel profilePanel = new JPanel();
        profilePanel.setLayout(new BoxLayout(profilePanel, BoxLayout.Y_AXIS));
        profilePanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        JPanel checkPanel = createProfileCheckRow();
        profilePanel.add(checkPanel);
        profilePanel.add(Box.createRigidArea(new Dimension(0, 20)));

        // combo boxes
        JPanel innerPanel = createProfileFieldsPanel();
        profilePanel.add(innerPanel);
        return profilePanel;
    }

    /**
     * Starts ticked, which means stored reach statistics are used and the elevation fields stay
     * off.
     */
    private JPanel createProfileCheckRow() {
        profileCheck = new JCheckBox(Messages.getString("MaricopaNDepthWiz_CheckBox2_L"));
        profileCheck.setToolTipText(Messages.getString("MaricopaNDepthWiz_CheckBox2_TT"));
        profileCheck.setSelected(true);
        profileCheck.addActionListener(ae -> onProfileToggled(profileCheck));

        JPanel checkPanel = new JPanel();
        checkPanel.setLayout(new BoxLayout(checkPanel, BoxLayout.X_AXIS));
        checkPanel.add(profileCheck);
        checkPanel.add(Box.createHorizontalGlue());
        return checkPanel;
    }

    /**
     * Rebuilds both elevation combos from fieldNames on every toggle and selects the USGE and DSGE
     * defaults, or the blank entry, before the branch. This card is reached only after
     * validateInput, so fieldNames is not null here.
     */
    private void onProfileToggled(JCheckBox e) {
        upElevCombo.setModel(new DefaultComboBoxModel<>(fieldNames));
        int usgeIndex = IntStream.range(0, fieldCount)
            .filter(it -> Objects.equals(fieldNames[it], "USGE"))
            .findFirst()
            .orElse(0);
        upElevCombo.setSelectedIndex(usgeIndex);

        downElevCombo.setModel(new DefaultComboBoxModel<>(fieldNames));
        int dsgeIndex = IntStream.range(0, fieldCount)
            .filter(it -> Objects.equals(fieldNames[it], "DSGE"))
            .findFirst()
            .orElse(0);
        downElevCombo.setSelectedIndex(dsgeIndex);

        // When ticked, the label and both fields are disabled and blanked, because
        // validateReachCharacteristics then needs stored statistics instead.
        if (e.isSelected()) {
            profileCheck.setForeground(foregroundColor);

            profileLabel.setEnabled(false);

            upElevLabel.setEnabled(false);
            upElevCombo.setSelectedItem("");
            upElevCombo.setEnabled(false);

            downElevLabel.setEnabled(false);
            downElevCombo.setSelectedItem("");
            downElevCombo.setEnabled(false);
        }
        else {
            profileCheck.setForeground(disabledForegroundColor);

            profileLabel.setEnabled(true);

            upElevLabel.setEnabled(true);
            upElevCombo.setSelectedItem(usgeIndex);
            upElevCombo.setEnabled(true);

            downElevLabel.setEnabled(true);
            downElevCombo.setSelectedItem(dsgeIndex);
            downElevCombo.setEnabled(true);
        }
    }

    /**
     * Everything starts disabled and empty. The combos get items only when the profile box is
     * first toggled, so until then their selection is null.
     */
    private JPanel createProfileFieldsPanel() {
        profileLabel = new JLabel(Messages.getString("MaricopaNDepthWiz_ProfileFields_L"));
        profileLabel.setEnabled(false);

        upElevLabel = new JLabel(Messages.getString("MaricopaNDepthWiz_UpElevField_L"));
        upElevLabel.setEnabled(false);
        upElevCombo = new JComboBox<>();
        upElevCombo.setMinimumSize(new Dimension(50, 22));
        upElevCombo.setMaximumSize(new Dimension(150, 22));
        upElevCombo.setPreferredSize(new Dimension(120, 22));
        upElevCombo.setEnabled(false);

        downElevLabel = new JLabel(Messages.getString("MaricopaNDepthWiz_DownElevField_L"));
        downElevLabel.setEnabled(false);
        downElevCombo = new JComboBox<>();
        downElevCombo.setMinimumSize(new Dimension(50, 22));
        downElevCombo.setMaximumSize(new Dimension(150, 22));
        downElevCombo.setPreferredSize(new Dimension(120, 22));
        downElevCombo.setEnabled(false);

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 0, 5, 0);
        gbc.gridwidth = 2;
        panel.add(profileLabel, gbc);

        gbc.gridwidth = 1;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 5, 0, 0);
        panel.add(upElevLabel, gbc);

        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 5, 5, 0);
        panel.add(upElevCombo, gbc);

        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 5, 0, 0);
        panel.add(downElevLabel, gbc);

        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 5, 5, 0);
        panel.add(downElevCombo, gbc);

        JPanel innerWrapper = new JPanel(new FlowLayout(FlowLayout.LEFT));
        innerWrapper.add(panel);
        return innerWrapper;
    }

    private boolean validateReachCharacteristics() {
        // The statistics are read from the basin's file whether or not the box is ticked.
        String basinPath = BasinFileLocator.locate(basinProxy).toString();
        var list = ReachStatisticsReader.builder()
            .setPath(basinPath)
            .build()
            .read();

        // An empty list means no reach statistics are stored for this basin.
        boolean reachNotComputed = list.isEmpty();
        if (profileCheck.isSelected() && reachNotComputed) {
            JOptionPane.showMessageDialog(this,
                "Reach characteristics have not been computed.",
                "Error: Missing Field",
                JOptionPane.ERROR_MESSAGE);

            return false;
        }

        // Objects.toString maps a null selection, such as from a never-filled combo, to an empty
        // string, so it counts as missing.
        if (!profileCheck.isSelected()
            && (Objects.toString(upElevCombo.getSelectedItem(), "").isEmpty()
                || Objects.toString(downElevCombo.getSelectedItem(), "").isEmpty())) {
            JOptionPane.showMessageDialog(this,
                "Upstream and downstream elevation fields are required.",
                "Error: Missing Field",
                JOptionPane.ERROR_MESSAGE);

            return false;
        }

        return true;
    }

    /**
     * Runs when leaving the profile card, on the thread that handled Next. With the box ticked it
     * only starts the worker. With the box cleared it first rebuilds reach geometry and
     * morphometry from the shapefile.
     */
    private void computeNormalDepth() {
        if (!profileCheck.isSelected()) {
            String basinPath = BasinFileLocator.locate(basinProxy).toString();
            // Reads the basin's reach2d layer to learn its projection and the id of each reach
            // name.
            DatasetReader reachReader = DatasetReader.builder()
                .path(basinPath)
                .layer("reach2d")
                .build();

            String reachCrs = reachReader.getProjection();

            List<AttributedFeature> reaches = reachReader.getFeatures();
            Map<String, Long> reachIdMap = new HashMap<>();
            for (Attributable a : reaches) {
                List<AttributeValue> attributes = a.getAttributes();

                // The first attribute is the Long reach id and the second is the name. A repeated
                // name keeps the id of its last feature.
                Long reachId = (Long) attributes.get(0).getValue();
                String reachName = attributes.get(1).getValue().toString();
                reachIdMap.put(reachName, reachId);
            }

            String shapefilePath = shapefileField.getText();
            DatasetReader reader = DatasetReader.builder()
                .path(shapefilePath)
                .build();

            String sourceCrs = reader.getProjection();

            List<AttributedFeature> features = reader.getFeatures();
            List<AttributedFeature> features2 = new ArrayList<>();
            // Reprojects each shapefile line from the shapefile's projection into the reach
            // layer's projection.
            Reprojector reprojector = Reprojector.builder()
                .from(sourceCrs)
                .to(reachCrs)
                .build();

            for (AttributedFeature feature : features) {
                List<Coordinate> coordinates = new ArrayList<>();
                // Copies X and Y with Z set to 0; only the end points get real elevations below. A
                // feature needs at least one coordinate for the next steps.
                for (Coordinate c : feature.getGeometry().getCoordinates()) {
                    double x = c.getX();
                    double y = c.getY();
                    coordinates.add(new Coordinate(x, y, 0));
                }

                Object upElevSelected = upElevCombo.getSelectedItem();
                // A null selection ends the method without saving anything or starting the worker.
                if (upElevSelected == null) {
                    return;
                }

                // The elevation attribute is cast to Double, so the field must hold double values.
                Double upElev = (Double) feature.getAttributeValue(upElevSelected.toString());
                coordinates.get(0).setZ(upElev);

                Object downElevSelected = downElevCombo.getSelectedItem();
                if (downElevSelected == null) {
                    return;
                }

                Double downElev = (Double) feature.getAttributeValue(downElevSelected.toString());
                // With a single coordinate, first and last are the same point, so the downstream
                // value replaces the upstream one.
                coordinates.get(coordinates.size() - 1).setZ(downElev);

                GeometryFactory factory = new GeometryFactory();
                LineString ls = factory.createLineString(
                    coordinates.toArray(new Coordinate[0]));

                Geometry geometry = reprojector.reproject(ls);
                // The reprojected line keeps all of the source feature's attributes, so the name
                // field can be matched below.
                var b = AttributedFeature.builder()
                    .geometry(geometry)
                    .attributes(feature.getAttributes());

                features2.add(b.build().toFeature());
            }

            Object nameAttribute = nameCombo.getSelectedItem();
            if (nameAttribute == null) {
                return;
            }

            List<Reach> reachModels = new ArrayList<>();
            List<AttributedFeature> reachFeatures = new ArrayList<>();
            // Walks the basin's reaches, not the shapefile. A reach with no line whose name
            // attribute equals its name gets nothing, and lines that match no reach are dropped.
            for (Map.Entry<String, Long> entry : reachIdMap.entrySet()) {
                String reachName = entry.getKey();
                // The first line whose name attribute value equals the reach name is used,
                // compared with String.equals.
                AttributedFeature feature = features2.stream()
                    .filter(it -> reachName.equals(it.getAttribute(nameAttribute.toString()).getValue()))
                    .findFirst()
                    .orElse(null);

                // Length, relief and slope use the linear unit of the reach layer's projection.
                Unit unit = Strings.getLinearUnit(reachCrs);
                if (feature != null) {
                    Geometry geometry = feature.getGeometry();
                    // Worked numbers: a line from (0, 0) with Z 102, through (3, 4), to (6, 0)
                    // with Z 100 has length 5 + 5 = 10, relief 2 and slope 2 / 10 = 0.2.
                    double length = geometry.getLength();
                    ReachLengthAttribute rla = ReachLengthAttribute.of(length, unit);

                    Coordinate[] coordinates = geometry.getCoordinates();
                    int numPoints = geometry.getNumPoints();

                    Coordinate start = coordinates[0];
                    Coordinate end = coordinates[numPoints - 1];

                    // The absolute value keeps relief positive whichever end is higher.
                    double relief = Math.abs(end.getZ() - start.getZ());
                    // A zero-length line divides by zero, which gives NaN or Infinity in double
                    // arithmetic.
                    double slope = relief / length;

                    // Dividing the unit by itself yields a dimensionless unit, which is used for
                    // both slope and sinuosity.
                    Unit unitOfSlope = unit.divide(unit).asType(Dimensionless.class);
                    ReachSlope rs = ReachSlope.of(slope, unitOfSlope);

                    ReachReliefAttribute rra = ReachReliefAttribute.of(relief, unit);

                    // Continuing the example, the ends are 6 apart in X and 0 in Y, so the
                    // straight distance is 6 and sinuosity is 10 / 6, about 1.67. A line ending
                    // where it starts divides by zero.
                    double dX = start.getX() - end.getX();
                    double dY = start.getY() - end.getY();
                    double a = Math.pow(dX, 2);
                    double b = Math.pow(dY, 2);

                    // sinuosity: reach length over straight-line distance between its end points
                    double sn = length / Math.sqrt(a + b);
                    ReachSinuosity rsa = ReachSinuosity.of(sn, unitOfSlope);

                    // The id comes from the reach2d layer, matched by name. The reach is tagged
                    // with the US customary unit system.
                    Reach reachModel = Reach.builder()
                        .fid(reachIdMap.get(reachName))
                        .name(reachName)
                        .length(rla)
                        .slope(rs)
                        .relief(rra)
                        .sinuosity(rsa)
                        .units(USCustomary.getInstance())
                        .build();

                    reachModels.add(reachModel);

                    // The written feature keeps only fid and name and drops the shapefile's other
                    // attributes.
                    LongAttribute idAttribute = LongAttribute.of("fid", reachIdMap.get(reachName));
                    StringAttribute nameAttribute2 = StringAttribute.of("name", reachName);
                    List<AttributeValue> attributes = new ArrayList<>();
                    attributes.add(idAttribute);
                    attributes.add(nameAttribute2);

                    var featureBuilder = AttributedFeature.builder()
                        .geometry(geometry)
                        .attributes(attributes);

                    AttributedFeature reachFeature = featureBuilder.build().toFeature();
                    reachFeatures.add(reachFeature);
                }
            }

            // The new reaches are added to the basin's reach store and saved while the model is
            // held, with release in finally.
            BasinModel2 basinModel = basinProxy.acquireModel();
            try {
                ReachStore reachStore = basinModel.getMorphometry().getReachStore();
                reachStore.addReaches(reachModels);
                reachStore.save();
            } finally {
                basinProxy.release();
            }

            // Writes only the matched reaches to the reach2d layer, in the layer's own projection.
            DatasetWriter.builder()
                .path(basinPath)
                .layer("reach2d")
                .build()
                .write(FeatureCollection.of(reachFeatures, reachCrs));

            // The map panel may be absent. When present, its layers are invalidated so the
            // rewritten reach layer is redrawn.
            MapPanel mapPanel = Hms.hmsFrame().getMapPanel();
            if (mapPanel != null) {
                mapPanel.invalidateLayers();
                mapPanel.refreshMap();
                mapPanel.repaint();
            }
        }

        // Reached after either branch unless one of the early returns above fired. The worker is
        // handed this dialog.
        BasinWorker worker = new BasinWorker(this);
        worker.execute();
    }

    /// Step 5 ///

    final void startComputation() {
        // Reads every field selection as text. Blanked combos give empty strings, and
        // String.valueOf turns a null selection into "null".
        String shapefilePath = shapefileField.getText();

        Object shape = shapeCombo.getSelectedItem();
        Object name = nameCombo.getSelectedItem();
        Object mannings = manningsCombo.getSelectedItem();
        Object diameter = diameterCombo.getSelectedItem();
        Object width = widthCombo.getSelectedItem();
        Object sideSlope = sideSlopeCombo.getSelectedItem();

        Object manningsLeft = manningsLeftCombo.getSelectedItem();
        Object manningsRight = manningsRightCombo.getSelectedItem();
        Object x1 = x1Combo.getSelectedItem();
        Object y1 = y1Combo.getSelectedItem();
        Object x2 = x2Combo.getSelectedItem();
        Object y2 = y2Combo.getSelectedItem();
        Object x3 = x3Combo.getSelectedItem();
        Object y3 = y3Combo.getSelectedItem();
        Object x4 = x4Combo.getSelectedItem();
        Object y4 = y4Combo.getSelectedItem();
        Object x5 = x5Combo.getSelectedItem();
        Object y5 = y5Combo.getSelectedItem();
        Object x6 = x6Combo.getSelectedItem();
        Object y6 = y6Combo.getSelectedItem();
        Object x7 = x7Combo.getSelectedItem();
        Object y7 = y7Combo.getSelectedItem();
        Object x8 = x8Combo.getSelectedItem();
        Object y8 = y8Combo.getSelectedItem();

        // Eight-point field names are passed whatever shape is chosen, but the
        // writeEightPointTables flag decides whether those tables are written.
        ReachSummaryTable table = ReachSummaryTable.builder()
            .basinId(basinName)
            .dataSetName(shapefilePath)
            .shape(String.valueOf(shape))
            .nameAttribute(String.valueOf(name))
            .shape(String.valueOf(shape))
            .manningsNAttribute(String.valueOf(mannings))
            .diameterAttribute(String.valueOf(diameter))
            .widthAttribute(String.valueOf(width))
            .sideSlopeAttribute(String.valueOf(sideSlope))
            .leftManningsNAttribute(String.valueOf(manningsLeft))
            .rightManningsNAttribute(String.valueOf(manningsRight))
            .writeEightPointTables(eightPointCheck.isSelected() && eightPointShape.equals(String.valueOf(shape)))
            .station1Attribute(String.valueOf(x1))
            .elevation1Attribute(String.valueOf(y1))
            .station2Attribute(String.valueOf(x2))
            .elevation2Attribute(String.valueOf(y2))
            .station3Attribute(String.valueOf(x3))
            .elevation3Attribute(String.valueOf(y3))
            .station4Attribute(String.valueOf(x4))
            .elevation4Attribute(String.valueOf(y4))
            .station5Attribute(String.valueOf(x5))
            .elevation5Attribute(String.valueOf(y5))
            .station6Attribute(String.valueOf(x6))
            .elevation6Attribute(String.valueOf(y6))
            .station7Attribute(String.valueOf(x7))
            .elevation7Attribute(String.valueOf(y7))
            .station8Attribute(String.valueOf(x8))
            .elevation8Attribute(String.valueOf(y8))
            .build();

        // Progress arrives as property change events named progress, in any letter case; other
        // events are ignored.
        table.addChangeListener(e -> {
            if (e.getPropertyName().equalsIgnoreCase("progress")) {
                // Non-Integer values are skipped; the pattern binds progress for the update.
                if (!(e.getNewValue() instanceof Integer progress)) {
                    return;
                }

                // invokeLater runs the bar update on the Swing event thread, whichever thread
                // fired the event. A value of 37 makes the bar determinate at 37 with the text
                // 37%.
                SwingUtilities.invokeLater(() -> {
                    progressBar.setIndeterminate(false);
                    progressBar.setStringPainted(true);
                    progressBar.setValue(progress);
                    progressBar.setString(progress + "%");
                });
            }
        });

        // The rows are kept for applyResults.
        reachResults = table.createRows();
    }

    /**
     * Needs reachResults from startComputation. Closes the wizard, opens the element editor for
     * this basin with the Normal Depth route method, and copies each matching row's values into
     * its model.
     */
    final void applyResults() {
        closeWindow();

        // showPanel(0) returns the panel whose elements are read below, and each of them is cast
        // to NormalDepthModel.
        BaseTablePanel panel = ElementEditorFrame.builder()
            .basin(basinProxy)
            .routeMethod(RouteMethod.NORMAL_DEPTH)
            .build()
            .showPanel(0);

        var proxies = panel.getElements();
        List<NormalDepthModel> models = proxies.stream()
            .map(NormalDepthModel.class::cast)
            .toList();

        List<String> noMatch = new ArrayList<>();
        // Matching is by exact name. If several rows share a name, findAny may return any of them.
        for (NormalDepthModel model : models) {
            String identifier = model.getName();
            Optional<SummaryRow> optional = reachResults.stream()
                .filter(it -> it.getName().equals(identifier))
                .findAny();

            if (optional.isPresent()) {
                SummaryRow row = optional.get();
                model.setLength(row.getLength());
                model.setSlope(row.getSlope());
                model.setManningsN(row.getManningsN());
                model.setShape(row.getShape());
                model.setDiameter(row.getDiameter());
                model.setWidth(row.getWidth());
                model.setSideSlope(row.getSideSlope());
                model.setLeftManningsN(row.getLeftManningsN());
                model.setRightManningsN(row.getRightManningsN());

                // The cross section is copied only when the eight-point shape is chosen and its box
                // is ticked, so existing cross sections are not overwritten otherwise.
                if (eightPointCheck.isSelected()
                    && eightPointShape.equals(String.valueOf(shapeCombo.getSelectedItem()))) {
                    model.setCrossSection(row.getCrossSection());
                }
            }
            else {
                // Reaches with no matching row keep their old values and are listed in the
                // warning.
                noMatch.add(identifier);
            }
        }

        if (!noMatch.isEmpty()) {
            String title = Messages.getString("MaricopaNDepthWiz_EmptyContainerTitle");
            String warningTemplate = Messages.getString("MaricopaNDepthWiz_EmptyContainerWarning");
            String elements = String.join(", ", noMatch);
            // The template receives the chosen name field and the unmatched names joined by a
            // comma and space, such as "R1, R2".
            String warning = String.format(warningTemplate, nameCombo.getSelectedItem(), elements);
            // The editor's window is the parent because the wizard has already been closed.
            JOptionPane.showMessageDialog(panel.getTopLevelAncestor(), warning, title, JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Centres a label above a 0 to 100 progress bar.
     */
    private JPanel createProcessingPanel() {
        JPanel parentPanel = new JPanel(new GridBagLayout());
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        // create labels
        JLabel l1 = new JLabel(Messages.getString("MaricopaNDepthWiz_Processing_L"));

        JPanel line1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        line1.add(l1);
        panel.add(line1);

        // create progress bar
        progressBar = new JProgressBar(0, 100);
        // Stays indeterminate until startComputation reports the first percentage.
        progressBar.setIndeterminate(true);
        progressBar.setStringPainted(false);
        JPanel line2 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        line2.add(progressBar);
        panel.add(line2);

        // add them to wrapper
        parentPanel.add(panel);
        return parentPanel;
    }

    /**
     * Lets updateRows move on from the processing card with no check.
     */
    private boolean isProcessingValid() {
        return true;
    }

    /**
     * Nothing to do when leaving the processing card.
     */
    private void prepareProcessing() {
    }

    /// Step 6 ///

    private JPanel createCompletePanel() {
        // Final card with a single completion label. Neither switch has a case for it, so it has
        // no step check or action.
        JPanel panel = new JPanel(new GridBagLayout());
        JLabel message = new JLabel(Messages.getString("MaricopaNDepthWiz_Complete_L"));
        panel.add(message);
        return panel;
    }

    /**
     * Nothing is held that needs freeing.
     */
    @Override
    public void releaseResources() {
    }

    /**
     * Ignores its arguments and advances one validated step per call, so a call on the processing
     * card shows the complete card.
     */
    @Override
    public void updateRows(List<?> list, int i) {
        goNext();
    }
}
