package hms.gui;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.geo.BasinFileLocator;
import hms.data.io.AttributeValue;
import hms.data.io.AttributedFeature;
import hms.data.io.DatasetReader;
import hms.data.io.DatasetWriter;
import hms.data.io.FeatureCollection;
import hms.data.io.LongAttribute;
import hms.data.io.StringAttribute;
import hms.basin.morphometry.Reach;
import hms.basin.morphometry.ReachLengthAttribute;
import hms.basin.morphometry.ReachReliefAttribute;
import hms.basin.morphometry.ReachSinuosity;
import hms.basin.morphometry.ReachSlope;
import hms.basin.morphometry.ReachStore;
import hms.stats.sqlite.ReachStatisticsReader;
import hms.basin.network.ProfileResult;
import hms.basin.network.ReachReport;
import hms.Strings;
import hms.gui.basin.table.BaseTablePanel;
import hms.gui.basin.table.ElementEditorFrame;
import hms.gui.basin.table.ReachRow2;
import hms.gui.table.editor.AlignedCellRenderer2;
import hms.gui.table.editor.FlaggedTableModel;
import hms.gui.table.editor.ResultsTable;
import hms.gui.table.editor.WizardListener;
import hms.map.MapPanel;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.BasinProxyComparator;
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
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.IntStream;

import javax.measure.Unit;
import javax.measure.quantity.Dimensionless;
import javax.measure.quantity.Length;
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

import mil.army.usace.hec.vortex.geo.Reprojector;
import mil.army.usace.hec.vortex.geo.VectorUtils;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

import systems.uom.common.USCustomary;

/**
 * Wizard to generate input data for the Kinematic Wave algorithm from cross-section data.
 *
 * @see ResultsTable ResultsTable
 */
public class KWaveWizard extends BaseDialog implements WizardListener {
    /** Logger instance for this class. */
    private static final Logger LOGGER = Logger.getLogger(KWaveWizard.class.getName());

    /** UI color for commonly disabled elements. */
    private static final Color disabledColor = UIManager.getColor("Label.disabledForeground");

    /** UI color for generic text not tied to disabled elements. */
    private static final Color foregroundColor = UIManager.getColor("Label.foreground");

    /** Circle shape string value. */
    private static final String circleShape = Messages.get("Global_KWave_Circle");

    /** Deep shape string value. */
    private static final String deepShape = Messages.get("Global_KWave_Deep");

    /** Rectangle shape string value. */
    private static final String rectangleShape = Messages.get("Global_KWave_Rectangle");

    /** Trapezoid shape string value. */
    private static final String trapezoidShape = Messages.get("Global_KWave_Trapezoid");

    /** Triangle shape string value. */
    private static final String triangleShape = Messages.get("Global_KWave_Triangle");

    /** Card panel. */
    private Container cardPanel;

    /** Card layout manager. */
    private CardLayout cardLayout;

    /** "Back" button to move to the previous step. */
    private JButton backButton;

    /** "Next" button to move to the next step. */
    private JButton nextButton;

    /** Zero-based step counter. */
    private int step;

    /** Basins table constructed from the List of basins in the Project. */
    private ResultsTable basinTable;

    /** Transient basin object constructed from the selected basin proxy. */
    private transient BasinModel3 basinProxy;

    /** Name of the selected basin layer. */
    private String basinName;

    /** Input shapefile dataset. */
    private JTextField shapefileField;

    /** Field containing reach names within the input shapefile dataset. */
    private JComboBox<String> nameFieldCombo;

    /** Field containing Manning's roughness coefficients within the shapefile. */
    private JComboBox<String> manningsCombo;

    /** Field combo with the shapes allowed for cross-section data. */
    private JComboBox<String> shapeCombo;

    /** Field containing diameters within the shapefile. */
    private JComboBox<String> diameterCombo;

    /** Field containing widths within the shapefile. */
    private JComboBox<String> widthCombo;

    /** Field containing side slopes within the shapefile. */
    private JComboBox<String> sideSlopeCombo;

    /** Field containing upstream point elevations within the shapefile. */
    private JComboBox<String> upElevCombo;

    /** Field containing downstream point elevations within the shapefile. */
    private JComboBox<String> downElevCombo;

    /** Array containing field names within the shapefile. */
    private String[] fieldNames;

    /** Number of fields within the shapefile. */
    private int fieldCount;

    /** Index of the default diameter field within the shapefile. */
    private int diameterIndex;

    /** Index of the default width field within the shapefile. */
    private int widthIndex;

    /** Index of the default side slope field within the shapefile. */
    private int zIndex;

    /** Flag indicating the use of default profile data from the selected basin. */
    private JCheckBox useDefaultCheck;

    /** Label describing the customizable fields from the selected second-step shapefile. */
    private JLabel profileLabel;

    /** Label for the upstream elevation field from the selected second-step shapefile. */
    private JLabel upElevLabel;

    /** Label for the downstream elevation field from the selected second-step shapefile. */
    private JLabel downElevLabel;

    /** List of ProfileResult objects parsed from the input dataset. */
    private transient List<ProfileResult> results;

    /** Progress bar used to initialize and track progress of a ReachReport. */
    private JProgressBar progressBar;

    /**
     * Builds the wizard panels and shows the wizard.
     *
     * The wizard steps in total are:
     * 1) Pick a basin to modify
     * 2) Pick a shapefile and mappings to populate basin attributes
     * 3) Choose default or custom profile data
     * 4) Processing screen (just waiting for a progress bar to finish up)
     * 5) Final step
     */
    public void openWizard() {
        // The dialog is initialised before the title, size and cards are set on it.
        positionDialog();

        setTitle(Messages.get("MaricopaKWaveWiz_Title"));
        setIconImage(IconStore.getIcon("PROG_16").getImage());
        setSize(600, 400);

        setLayout(new BorderLayout());

        initCards();
        initButtons();

        add(cardPanel, BorderLayout.CENTER);

        setLocationRelativeTo(Hms.hmsFrame());
        setVisible(true);
    }

    /**
     * Method to initialize steps in the wizard interface.
     */
    private void initCards() {
        cardPanel = new Container();

        cardLayout = new CardLayout();
        cardPanel.setLayout(cardLayout);

        // The step counter is reset whenever the cards are rebuilt, matching the first card shown
        // by the CardLayout.
        step = 0;

        cardPanel.add("Step One", createBasinStep());
        cardPanel.add("Step Two", createFieldsStep());
        cardPanel.add("Step Three", createProfileStep());
        cardPanel.add("Step Four", createProcessingStep());
        cardPanel.add("Step Five", createCompleteStep());
    }

    /**
     * Method to create the bottom button row.
     */
    private void initButtons() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        backButton = new JButton(Messages.get("MaricopaKWaveWiz_Back"));
        backButton.setToolTipText(Messages.get("MaricopaKWaveWiz_Back_TT"));
        backButton.setEnabled(false);
        backButton.addActionListener(event -> goBack());

        nextButton = new JButton(Messages.get("MaricopaKWaveWiz_Next"));
        nextButton.setToolTipText(Messages.get("MaricopaKWaveWiz_Next_TT"));
        nextButton.addActionListener(event -> goNext());

        JButton cancelBtn = new JButton(Messages.get("MaricopaKWaveWiz_Cancel"));
        cancelBtn.setToolTipText(Messages.get("MaricopaKWaveWiz_Cancel_TT"));
        cancelBtn.addActionListener(event -> {
            setVisible(false);
            dispose();
        });

        panel.add(backButton);
        panel.add(nextButton);
        panel.add(cancelBtn);

        add(panel, BorderLayout.SOUTH);
    }

    /**
     * Method to validate and perform tasks on the next step of the wizard.
     */
    private void goNext() {
        // A failed validation leaves both the step counter and the visible card unchanged.
        if (!validateStep()) {
            return;
        }

        // The commit runs before the increment, so commitStep dispatches on the step being left,
        // the same step that validateStep just checked.
        commitStep();

        step++;

        backButton.setEnabled(true);
        // Step 3 is the processing card. Both navigation buttons are disabled there, leaving
        // Cancel as the only control.
        if (step == 3) {
            backButton.setEnabled(false);
            nextButton.setEnabled(false);
        }

        cardLayout.next(cardPanel);
    }

    /**
     * Method to perform tasks on the previous step of the wizard.
     */
    private void goBack() {
        // Going back skips validation and commit, and it does not undo anything an earlier commit
        // already wrote.
        step--;

        if (step == 0) {
            backButton.setEnabled(false);
        }

        cardLayout.previous(cardPanel);
    }

    /**
     * Method to validate the change in steps.
     *
     * @return boolean indicating successful step validation
     */
    private boolean validateStep() {
        // The switch keys on the step being left, which is zero-based, so case 0 validates the
        // basin card.
        return switch (step) {
            case 0 -> checkBasinRouting();
            case 1 -> validateShapefile();
            case 2 -> validateReachCharacteristics();
            case 3 -> isProcessingComplete();
            // An unexpected step value returns false, which blocks navigation.
            default -> reportUnknownStep();
        };
    }

    /**
     * Method to apply changes in the interface to the currently selected basin layer.
     */
    private void commitStep() {
        switch (step) {
            case 0 -> commitBasinStep();
            case 1 -> commitFieldsStep();
            case 2 -> commitReachStep();
            case 3 -> commitProcessingStep();
            default -> reportUnknownStep();
        }
    }

    /**
     * Method to log a message for an unknown step within the wizard.
     *
     * @return false
     */
    private boolean reportUnknownStep() {
        // This only logs. The false return is what stops goNext from advancing.
        LOGGER.log(Level.SEVERE, "Unknown Step in Wizard");
        return false;
    }

    /**
     * Method to construct the initial step of the wizard.
     *
     * @return a JPanel with the interface elements of this step
     */
    private JPanel createBasinStep() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JTextArea area = new JTextArea(Messages.get("MaricopaKWaveWiz_Basin_Info"));
        area.setEditable(false);
        area.setFont(getFont());
        area.setForeground(foregroundColor);
        area.setBackground(getBackground());
        area.setLineWrap(true);
        area.setWrapStyleWord(true);

        // table column headings
        String[] headings = new String[2];
        headings[0] = Messages.get("MaricopaKWaveWiz_Basin_Name");
        headings[1] = Messages.get("MaricopaKWaveWiz_Basin_Desc");

        // List of basins in the Project
        var basins = ProjectDataRegistry.getProject().getBasinProxyList();
        // Table rows follow the comparator's order, and column 0 holds the name later used to look
        // up the proxy.
        basins.sort(new BasinProxyComparator());
        var size = basins.size();

        Object[][] data = new Object[size][2];

        for (int idx = 0; idx < size; idx++) {
            BasinModel3 basin = basins.get(idx);

            data[idx][0] = basin.getNameSync();
            data[idx][1] = basin.getDescriptionSync();
        }

        // prevent editing of the basin table
        FlaggedTableModel model = new FlaggedTableModel(data, headings);

        // Both columns are read-only, so the table serves only for choosing a basin.
        model.setColumnEditable(false, 0);
        model.setColumnEditable(false, 1);

        basinTable = new ResultsTable(model);
        basinTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        basinTable.setFont(getFont());

        basinTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        basinTable.setCellSelectionEnabled(false);
        basinTable.setRowSelectionAllowed(true);
        basinTable.setSortingEnabled(true);
        // The wizard listens for selection changes, which call goNext through onSelectionChanged.
        basinTable.addListener(this);

        // formatting of the basin table
        TableColumnModel columnModel = basinTable.getColumnModel();

        // basin name column styling
        TableColumn column = columnModel.getColumn(0);

        AlignedCellRenderer2 renderer = new AlignedCellRenderer2();

        renderer.setHorizontalAlignment(SwingConstants.LEADING);

        column.setCellRenderer(renderer);
        column.setMinWidth(50);
        column.setPreferredWidth(110);
        column.setMaxWidth(250);

        // basin description column styling
        column = columnModel.getColumn(1);

        renderer = new AlignedCellRenderer2();

        renderer.setHorizontalAlignment(SwingConstants.LEADING);
        
        column.setCellRenderer(renderer);
        column.setMinWidth(50);
        column.setPreferredWidth(275);
        column.setMaxWidth(800);

        // default to first row selected (if basins exist)
        if (basinTable.getRowCount() > 0) {
            // The first basin is preselected so that Next has a row to read when basins exist.
            basinTable.addRowSelectionInterval(0, 0);
        }

        JScrollPane scrollPane = new JScrollPane(basinTable);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        JPanel table = new JPanel();
        table.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
        table.setLayout(new BorderLayout());
        table.add(scrollPane, BorderLayout.CENTER);

        JTextArea continueLabel = new JTextArea(Messages.get("MaricopaKWaveWiz_Basin_Continue_L"));
        continueLabel.setEditable(false);
        continueLabel.setFont(getFont());
        continueLabel.setForeground(new JLabel().getForeground());
        continueLabel.setBackground(getBackground());
        continueLabel.setLineWrap(true);
        continueLabel.setWrapStyleWord(true);

        panel.add(area, BorderLayout.NORTH);
        panel.add(table, BorderLayout.CENTER);
        panel.add(continueLabel, BorderLayout.SOUTH);

        return panel;
    }

    /**
     * Ensures that the basin layer the user has selected supports Kinematic Wave routing.
     *
     * @return boolean indicating result of this validation
     */
    private boolean checkBasinRouting() {
        int idx = basinTable.getSelectedRow();
        if (idx < 0) {
            return false;
        }
        
        // The basin name is read from column 0 of the selected row. It is used both to fetch the
        // proxy and later as the basinId of the ReachReport.
        basinName = (String) basinTable.getModel().getValueAt(idx, 0);

        // Transient basin proxy for the selected basin
        var project = ProjectDataRegistry.getProject();
        basinProxy = project.getBasinProxy(basinName);

        // Every acquireModel is paired with release in a finally block, so the model is released
        // on both the error return and a thrown exception.
        BasinModel2 basin = basinProxy.acquireModel();

        try {
            List<RouteMethod> routingMethods = basin.getElements(ElementType.REACH)
                .stream()
                .map(BasinModel.class::cast)
                .map(BasinModel::getRoutingMethod)
                .toList();

            // The check passes if at least one reach uses Kinematic Wave routing, not all of them.
            boolean routingAllowed = routingMethods.contains(RouteMethod.KINEMATIC_WAVE_ROUTE);

            if (!routingAllowed) {
                JOptionPane.showMessageDialog(this,
                    "The selected basin layer must utilize Kinematic Wave routing.",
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
     * Method to commit updates from the user interface to the selected basin layer.
     */
    private void commitBasinStep() {
        // nothing to do.
    }

    /**
     * Method to construct the second step of the wizard.
     *
     * @return a JPanel with the interface elements of this step
     */
    private JPanel createFieldsStep() {
        JPanel container = new JPanel();
        container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
        container.setBorder(new EmptyBorder(5, 5, 5, 5));

        container.add(createShapefileRow());
        container.add(Box.createRigidArea(new Dimension(0, 20)));
        container.add(createShapeTypeRow());
        container.add(Box.createRigidArea(new Dimension(0, 20)));
        container.add(createFieldMappingRow());

        JPanel verticalGlue = new JPanel();
        // The oversized preferred size lets this filler take all spare height, keeping the rows
        // above at the top.
        verticalGlue.setPreferredSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));

        container.add(verticalGlue);

        return container;
    }

    /**
     * Creates the row with the file browser and text box representing a shapefile.
     *
     * @return the row of components describing the shapefile dataset to import
     */
    private JPanel createShapefileRow() {
        JLabel label = new JLabel(Messages.get("MaricopaKWaveWiz_Shapefile_L"));
        label.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

        shapefileField = new JTextField();
        shapefileField.setColumns(0);

        FileBrowseButton importButton = new FileBrowseButton();

        // The browse button's key is scoped by this class name.
        String key = getClass().getName() + "." + Messages.get("MaricopaKWaveWiz_Import");
        importButton.setKey(key);
        importButton.setIcon(IconStore.getIcon("DIALOG_OpenFile"));
        importButton.setPreferredSize(new Dimension(22, 22));
        importButton.addActionListener(event -> chooseShapefile(importButton));

        JPanel row = new JPanel();
        row.setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 0, 5, 0);
        gbc.gridwidth = 2;

        row.add(label, gbc);

        gbc.gridwidth = 1;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 5, 0, 0);
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        row.add(shapefileField, gbc);

        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;

        row.add(importButton, gbc);

        row.setBorder(new EmptyBorder(0, 5, 0, 5));

        return row;
    }

    /**
     * Creates the combo box widget to allow users to select the shape of each cross-section in the shapefile from the
     *  allowed shapes.
     *
     * @return a JPanel containing the combo box
     */
    private JPanel createShapeTypeRow() {
        JLabel header = new JLabel(Messages.get("MaricopaKWaveWiz_SelectShape_L"));

        JLabel shapeLabel = new JLabel(Messages.get("MaricopaKWaveWiz_Shape_L"));

        shapeCombo = new JComboBox<>();
        shapeCombo.setMinimumSize(new Dimension(50, 22));
        shapeCombo.setMaximumSize(new Dimension(150, 22));
        shapeCombo.setPreferredSize(new Dimension(120, 22));
        shapeCombo.setEnabled(false);

        // Update the related field combo boxes when the shape changes
        shapeCombo.addActionListener(event -> updateFieldEnablement());

        // Add option to array
        List<String> items = new ArrayList<>();
        items.add(circleShape);
        items.add(deepShape);
        items.add(rectangleShape);
        items.add(trapezoidShape);
        items.add(triangleShape);

        shapeCombo.setModel(new DefaultComboBoxModel<>(items.toArray(String[]::new)));

        JPanel table = new JPanel();
        table.setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 0, 5, 0);
        gbc.gridwidth = 2;

        table.add(header, gbc);

        gbc.gridwidth = 1;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 5, 0, 0);

        table.add(shapeLabel, gbc);

        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 5, 0, 0);

        table.add(shapeCombo, gbc);

        JPanel tablePanel = new JPanel(new FlowLayout(FlowLayout.LEADING));

        tablePanel.add(table);

        return tablePanel;
    }

    /**
     * Method to generate the grouped row of combo boxes which assign fields to various cross-section metadata.
     *
     * @return a JPanel containing the combo boxes
     */
    private JPanel createFieldMappingRow() {
        /* Header Values */

        JLabel header = new JLabel(Messages.get("MaricopaKWaveWiz_CrossSectionFields_L"));

        /* Name/Unique ID */

        JLabel nameFieldLabel = new JLabel(Messages.get("MaricopaKWaveWiz_NameField_L"));

        nameFieldCombo = new JComboBox<>();
        nameFieldCombo.setMinimumSize(new Dimension(50, 22));
        nameFieldCombo.setMaximumSize(new Dimension(150, 22));
        nameFieldCombo.setPreferredSize(new Dimension(120, 22));
        nameFieldCombo.setEnabled(false);

        /* Manning's Roughness */

        JLabel manningsFieldLabel = new JLabel(Messages.get("MaricopaKWaveWiz_ManningsField_L"));

        manningsCombo = new JComboBox<>();
        manningsCombo.setMinimumSize(new Dimension(50, 22));
        manningsCombo.setMaximumSize(new Dimension(150, 22));
        manningsCombo.setPreferredSize(new Dimension(120, 22));
        manningsCombo.setEnabled(false);

        /* Diameter values */

        JLabel diameterFieldLabel = new JLabel(Messages.get("MaricopaKWaveWiz_DiameterField_L"));

        diameterCombo = new JComboBox<>();
        diameterCombo.setMinimumSize(new Dimension(50, 22));
        diameterCombo.setMaximumSize(new Dimension(150, 22));
        diameterCombo.setPreferredSize(new Dimension(120, 22));
        diameterCombo.setEnabled(false);

        /* Channel width */

        JLabel widthFieldLabel = new JLabel(Messages.get("MaricopaKWaveWiz_WidthField_L"));

        widthCombo = new JComboBox<>();
        widthCombo.setMinimumSize(new Dimension(50, 22));
        widthCombo.setMaximumSize(new Dimension(150, 22));
        widthCombo.setPreferredSize(new Dimension(120, 22));
        widthCombo.setEnabled(false);

        /* Side-Slope values */

        JLabel slopeLabel = new JLabel(Messages.get("MaricopaKWaveWiz_SideSlopeField_L"));

        sideSlopeCombo = new JComboBox<>();
        sideSlopeCombo.setMinimumSize(new Dimension(50, 22));
        sideSlopeCombo.setMaximumSize(new Dimension(150, 22));
        sideSlopeCombo.setPreferredSize(new Dimension(120, 22));
        sideSlopeCombo.setEnabled(false);

        /*
         * Create the grouped box and attach all components
         */

        JPanel propertyRows = new JPanel();
        propertyRows.setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();

        propertyRows.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 0, 5, 0);
        gbc.gridwidth = 3;

        propertyRows.add(header, gbc);

        // name values
        gbc.gridwidth = 1;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 5, 0, 0);

        propertyRows.add(nameFieldLabel, gbc);

        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 5, 5, 0);

        propertyRows.add(nameFieldCombo, gbc);

        // Manning's values
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 5, 0, 0);

        propertyRows.add(manningsFieldLabel, gbc);

        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 5, 5, 0);

        propertyRows.add(manningsCombo, gbc);

        // Diameter values
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 5, 0, 0);

        propertyRows.add(diameterFieldLabel, gbc);

        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 5, 5, 0);

        propertyRows.add(diameterCombo, gbc);

        // Width values
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 5, 0, 0);

        propertyRows.add(widthFieldLabel, gbc);

        gbc.gridx = 1;
        gbc.gridy = 4;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 5, 5, 0);

        propertyRows.add(widthCombo, gbc);

        // Side Slope values
        gbc.gridx = 0;
        gbc.gridy = 5;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 5, 0, 0);

        propertyRows.add(slopeLabel, gbc);

        gbc.gridx = 1;
        gbc.gridy = 5;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 5, 5, 0);

        propertyRows.add(sideSlopeCombo, gbc);

        JPanel tablePanel = new JPanel(new FlowLayout(FlowLayout.LEADING));

        tablePanel.add(propertyRows);

        return tablePanel;
    }

    /**
     * Utility method to select the Reach shapefile dataset.
     *
     * @param importButton the button that triggered this
     */
    private void chooseShapefile(FileBrowseButton importButton) {
        JFileChooser fileChooser = new JFileChooser(importButton.getDirectory());
        // Only getSelectedFile is read below, so one file is used even if several are picked.
        fileChooser.setMultiSelectionEnabled(true);
        fileChooser.setAcceptAllFileFilterUsed(false);

        // file type filters
        FileNameExtensionFilter shpFilter = new FileNameExtensionFilter("Shapefiles", "shp");
        fileChooser.addChoosableFileFilter(shpFilter);

        // load available files
        int status = fileChooser.showOpenDialog(this);

        if (status == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            shapefileField.setText(file.getAbsolutePath());
            importButton.saveLocation(file);

            // Get fields and add an empty string to populate the combo boxes
            // The update method uses this empty value to disable fields.
            Path path = Paths.get(file.getAbsolutePath());
            List<String> values = new ArrayList<>();
            // The blank entry at index 0 stands for "no field". Each default lookup below falls
            // back to index 0 when its column name is absent, and updateFieldEnablement selects ""
            // to clear unused combos.
            values.add("");
            values.addAll(VectorUtils.getFields(path).stream().toList());
            fieldNames = values.toArray(String[]::new);
            fieldCount = fieldNames.length;

            // enable shape and name field mapping applicable elements
            shapeCombo.setEnabled(true);
            nameFieldCombo.setEnabled(true);
            manningsCombo.setEnabled(true);

            /* Name/Unique ID values */
            nameFieldCombo.setModel(new DefaultComboBoxModel<>(fieldNames));

            // Only an exact, case-sensitive match on "ID" is chosen by default. Otherwise the
            // blank entry stays selected.
            int nameFieldIdx = IntStream.range(0, fieldCount)
                .filter(idx -> Objects.equals(fieldNames[idx], "ID"))
                .findFirst()
                .orElse(0);

            nameFieldCombo.setSelectedIndex(nameFieldIdx);

            /* Manning's values*/
            manningsCombo.setModel(new DefaultComboBoxModel<>(fieldNames));

            int manningsIdx = IntStream.range(0, fieldCount)
                .filter(idx -> Objects.equals(fieldNames[idx], "MAN"))
                .findFirst()
                .orElse(0);

            manningsCombo.setSelectedIndex(manningsIdx);

            /* Diameter values */
            diameterCombo.setModel(new DefaultComboBoxModel<>(fieldNames));

            int dIdx = IntStream.range(0, fieldCount)
                .filter(idx -> Objects.equals(fieldNames[idx], "DIA"))
                .findFirst()
                .orElse(0);

            // Only the index is stored here. Whether the diameter, width and side slope combos get
            // a selection depends on the shape, which updateFieldEnablement applies below.
            diameterIndex = dIdx;

            /* Channel width values */
            widthCombo.setModel(new DefaultComboBoxModel<>(fieldNames));

            int wIdx = IntStream.range(0, fieldCount)
                .filter(idx -> Objects.equals(fieldNames[idx], "WIDTH"))
                .findFirst()
                .orElse(0);

            widthIndex = wIdx;

            /* Side slope values */
            sideSlopeCombo.setModel(new DefaultComboBoxModel<>(fieldNames));

            int zIdx = IntStream.range(0, fieldCount)
                .filter(idx -> Objects.equals(fieldNames[idx], "Z"))
                .findFirst()
                .orElse(0);

            zIndex = zIdx;

            // This runs after all models are replaced so the combos for the current shape pick up
            // the new default indices.
            updateFieldEnablement();
        }
    }

    /**
     * Method to update field enablement within the second step.
     *
     * The combo boxes that apply to the selected shape are enabled and set to their default fields; the others are
     *  cleared and disabled.
     */
    private void updateFieldEnablement() {
        // Enable combo boxes applicable to the defined shape

        String selectedShape = String.valueOf(shapeCombo.getSelectedItem());

        // Shapes are matched against these literal names. Circle uses only diameter, Rectangle and
        // Deep use only width, Trapezoid uses width and side slope, and Triangle uses only side
        // slope. Any other text falls to the default branch, which clears and disables all three.
        switch (selectedShape) {
            case "Circle" -> {
                // The index saved by chooseShapefile is applied here rather than at load time, so
                // every shape change resets the enabled combos to their default fields.
                diameterCombo.setSelectedIndex(diameterIndex);
                widthCombo.setSelectedItem("");
                sideSlopeCombo.setSelectedItem("");

                diameterCombo.setEnabled(true);
                widthCombo.setEnabled(false);
                sideSlopeCombo.setEnabled(false);
            }
            case "Rectangle", "Deep" -> {
                // Selecting the blank first entry leaves a combo showing no field. This relies on
                // the "" placed at index 0 of every field model.
                diameterCombo.setSelectedItem("");
                widthCombo.setSelectedIndex(widthIndex);
                sideSlopeCombo.setSelectedItem("");

                diameterCombo.setEnabled(false);
                widthCombo.setEnabled(true);
                sideSlopeCombo.setEnabled(false);
            }
            case "Trapezoid" -> {
                diameterCombo.setSelectedItem("");
                widthCombo.setSelectedIndex(widthIndex);
                sideSlopeCombo.setSelectedIndex(zIndex);

                diameterCombo.setEnabled(false);
                widthCombo.setEnabled(true);
                sideSlopeCombo.setEnabled(true);
            }
            case "Triangle" -> {
                diameterCombo.setSelectedItem("");
                widthCombo.setSelectedItem("");
                sideSlopeCombo.setSelectedIndex(zIndex);

                diameterCombo.setEnabled(false);
                widthCombo.setEnabled(false);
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

    /**
     * Ensures that an input dataset has been chosen.
     *
     * @return boolean indicating result of this validation
     */
    private boolean validateShapefile() {
        // shapefile name
        if (shapefileField.getText().isEmpty()) {
            JOptionPane.showMessageDialog(this,
                "Input dataset is required.",
                "Error: Missing Field",
                JOptionPane.ERROR_MESSAGE);

            return false;
        }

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
     * Nothing is committed in this step.
     */
    private void commitFieldsStep() {
    }

    private JPanel createProfileStep() {
        JPanel container = new JPanel();
        container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
        container.setBorder(new EmptyBorder(5, 5, 5, 5));

        container.add(createUseDefaultRow());
        container.add(Box.createRigidArea(new Dimension(0, 20)));
        container.add(createProfileFieldsRow());

        return container;
    }

    /**
     * Creates checkbox to switch between customizable profile elevation data and the default data.
     *
     * @return a JPanel containing the checkbox
     */
    private JPanel createUseDefaultRow() {
        useDefaultCheck = new JCheckBox(Messages.get("MaricopaKWaveWiz_CheckBox_L"));
        useDefaultCheck.setToolTipText(Messages.get("MaricopaKWaveWiz_CheckBox_TT"));
        // The box starts checked, matching the disabled state in which createProfileFieldsRow
        // builds the elevation combos.
        useDefaultCheck.setSelected(true);

        // picker fields should disable when box is checked
        useDefaultCheck.addActionListener(event -> toggleProfileFields(useDefaultCheck));

        JPanel propertyRows = new JPanel();
        propertyRows.setLayout(new BoxLayout(propertyRows, BoxLayout.X_AXIS));

        propertyRows.add(useDefaultCheck);
        propertyRows.add(Box.createHorizontalGlue());

        return propertyRows;
    }

    /**
     * Method to enable or disable the profile elevation fields when the "useDefaultCheck" status is changed.
     */
    private void toggleProfileFields(JCheckBox checkbox) {
        // The models are rebuilt on every toggle, so the "USGE" and "DSGE" defaults are looked up
        // again each time. This needs fieldNames from a chosen shapefile.
        upElevCombo.setModel(new DefaultComboBoxModel<>(fieldNames));

        int upElev = IntStream.range(0, fieldCount)
            .filter(idx -> Objects.equals(fieldNames[idx], "USGE"))
            .findFirst()
            .orElse(0);

        upElevCombo.setSelectedIndex(upElev);

        downElevCombo.setModel(new DefaultComboBoxModel<>(fieldNames));

        int downElev = IntStream.range(0, fieldCount)
            .filter(idx -> Objects.equals(fieldNames[idx], "DSGE"))
            .findFirst()
            .orElse(0);

        downElevCombo.setSelectedIndex(downElev);

        // Disable the profile fields while the default data is used
        if (checkbox.isSelected()) {
            // With default data the custom elevation combos are cleared to the blank entry and
            // disabled.
            useDefaultCheck.setForeground(foregroundColor);

            profileLabel.setEnabled(false);

            upElevLabel.setEnabled(false);
            upElevCombo.setSelectedItem("");
            upElevCombo.setEnabled(false);

            downElevLabel.setEnabled(false);
            downElevCombo.setSelectedItem("");
            downElevCombo.setEnabled(false);
        } else {
            useDefaultCheck.setForeground(disabledColor);

            profileLabel.setEnabled(true);

            upElevLabel.setEnabled(true);
            upElevCombo.setSelectedItem(upElev);
            upElevCombo.setEnabled(true);

            downElevLabel.setEnabled(true);
            downElevCombo.setSelectedItem(downElev);
            downElevCombo.setEnabled(true);
        }
    }

    /**
     * Creates the grouped row of combo boxes which allow users to assign upstream and downstream elevations to each
     *  reach generated from a shapefile.
     *
     * @return a JPanel containing the combo boxes
     */
    private JPanel createProfileFieldsRow() {
        profileLabel = new JLabel(Messages.get("MaricopaKWaveWiz_ProfileFields_L"));
        profileLabel.setEnabled(false);

        /* Upstream elevation */

        upElevLabel = new JLabel(Messages.get("MaricopaKWaveWiz_UpElevField_L"));
        upElevLabel.setEnabled(false);

        upElevCombo = new JComboBox<>();
        upElevCombo.setMinimumSize(new Dimension(50, 22));
        upElevCombo.setMaximumSize(new Dimension(150, 22));
        upElevCombo.setPreferredSize(new Dimension(120, 22));
        upElevCombo.setEnabled(false);

        /* Downstream elevation */

        downElevLabel = new JLabel(Messages.get("MaricopaKWaveWiz_DownElevField_L"));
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

        // Upstream elevation mapping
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

        // Downstream elevation mapping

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

        // Create new panel to contain the grouped combo boxes

        JPanel tablePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        tablePanel.add(panel);

        return tablePanel;
    }

    /**
     * Ensures that reach characteristics exist for the selected basin when the default profile data is used.
     *
     * @return boolean indicating result of this validation
     */
    private boolean validateReachCharacteristics() {
        // read the computed reach statistics of the selected basin
        String path = BasinFileLocator.locate(basinProxy).toString();
        // An empty result is treated as "reach characteristics not computed" for the selected
        // basin.
        var rows = ReachStatisticsReader.builder().setPath(path).build().read();

        boolean hasReaches = !rows.isEmpty();

        // default data requires computed reach characteristics
        if (useDefaultCheck.isSelected() && !hasReaches) {
            JOptionPane.showMessageDialog(this,
                    "Reach characteristics have not been computed.",
                    "Error: Missing Field",
                    JOptionPane.ERROR_MESSAGE);

            return false;
        }

        // custom data requires both elevation fields, the blank entry names no field
        if (!useDefaultCheck.isSelected()
                && ("".equals(upElevCombo.getSelectedItem()) || "".equals(downElevCombo.getSelectedItem()))) {
            JOptionPane.showMessageDialog(this,
                    "Upstream and downstream elevation fields are required.",
                    "Error: Missing Field",
                    JOptionPane.ERROR_MESSAGE);

            return false;
        }

        return true;
    }

    /**
     * Method to initiate functionality for committing reach attributes.
     */
    private void commitReachStep() {
        // Reaches are rebuilt from the shapefile only when custom elevation fields are chosen.
        // With default data, the method goes straight to starting the worker.
        if (!useDefaultCheck.isSelected()) {
            // Retrieve CRS from basin model
            String path = BasinFileLocator.locate(basinProxy).toString();
            DatasetReader basinReader = DatasetReader.builder().path(path).type("reach2d").read();
            String basinCRS = basinReader.getProjection();

            List<AttributedFeature> features = basinReader.getFeatures();

            Map<String, Long> featureMap = new HashMap<>();

            for (AttributedFeature feature : features) {
                List<AttributeValue> values = feature.getAttributes();
                // Attribute 0 of each reach2d feature is taken as its Long fid and attribute 1 as
                // its name. If two features share a name, the later fid replaces the earlier one
                // in the map.
                Long fid = (Long) values.get(0).getValue();
                String name = values.get(1).getValue().toString();
                featureMap.put(name, fid);
            }

            // Retrieve CRS from input file, coordinates, and field values
            String inputFile = shapefileField.getText();
            DatasetReader csvReader = DatasetReader.builder().path(inputFile).read();
            String inputCRS = csvReader.getProjection();

            List<AttributedFeature> inputFeatures = csvReader.getFeatures();

            List<AttributedFeature> csvFeatures = new ArrayList<>();

            // Reproject input features to the CRS in the basin model
            Reprojector reprojector = Reprojector.builder().from(inputCRS).to(basinCRS).build();

            for (AttributedFeature feature : inputFeatures) {
                // Retrieve feature coordinates and build new elevated geometry
                List<Coordinate> coordList = new ArrayList<>();
                Coordinate[] geomCoords = feature.getGeometry().getCoordinates();

                for (Coordinate geomCoord : geomCoords) {
                    double x = geomCoord.getX();
                    double y = geomCoord.getY();

                    // Any existing Z is dropped. Interior vertices stay at 0, and only the first
                    // and last vertices receive elevations below.
                    coordList.add(new Coordinate(x, y, 0));
                }

                Object value;

                /* Apply user-defined upstream elevation */
                value = upElevCombo.getSelectedItem();

                // exit task if no selection is generated
                if (value == null) {
                    // Returning here also skips the worker start at the end, so nothing is written
                    // and no processing begins.
                    return;
                }

                // The first vertex takes the upstream elevation. The cast requires the attribute
                // value to be a Double; any other type throws ClassCastException.
                coordList.get(0).setZ((double) feature.getAttributeValue(value.toString()));

                /* Apply user-defined downstream elevation*/
                value = downElevCombo.getSelectedItem();

                // exit task if no selection is generated
                if (value == null) {
                    return;
                }

                // The last vertex takes the downstream elevation, so slope and relief depend only
                // on the two end points.
                coordList.get(coordList.size() - 1).setZ((double) feature.getAttributeValue(value.toString()));

                /* Update geometry */

                // reproject geometry
                GeometryFactory factory = new GeometryFactory();
                Coordinate[] geomArray = coordList.toArray(new Coordinate[0]);
                Geometry geometry = factory.createLineString(geomArray);
                // Reprojection happens after Z is set, so the line's length and end coordinates
                // are in the basin CRS.
                geometry = reprojector.reproject(geometry);

                // keep the attributes of the input feature
                List<AttributeValue> attributes = feature.getAttributes();

                AttributedFeature attributedFeature = AttributedFeature
                    .builder()
                    .geometry(geometry)
                    .attributes(attributes)
                    .build();

                csvFeatures.add(attributedFeature.toFeature());
            }

            // Create reach data and assign attributes from newly reprojected features
            Object nameKey = nameFieldCombo.getSelectedItem();

            // exit task if no selection is generated
            if (nameKey == null) {
                return;
            }

            List<Reach> reaches = new ArrayList<>();

            // reach name and feature ID to write to the reach layer
            List<AttributedFeature> reachFeatures = new ArrayList<>();

            // Apply characteristics from reprojected features
            for (var entry : featureMap.entrySet()) {
                String key = entry.getKey();

                // Match reach by the selected name field
                AttributedFeature attributedFeature = csvFeatures.stream()
                    .filter(entry1 -> key.equals(entry1.getAttribute(nameKey.toString()).getValue()))
                    .findFirst()
                    .orElse(null);

                // Lengths are measured in the linear unit of the basin CRS, since the geometry was
                // reprojected into it.
                Unit<Length> lengthUnits = Strings.unitOf(basinCRS);

                // skip reaches of the basin model that have no matching cross-section
                if (attributedFeature == null) {
                    // Reaches with no matching feature are left out of both the store update and
                    // the rewritten layer.
                    continue;
                }

                Geometry geometry = attributedFeature.getGeometry();

                double len = geometry.getLength();

                ReachLengthAttribute length = ReachLengthAttribute.of(len, lengthUnits);

                Coordinate[] coords = geometry.getCoordinates();

                int size = geometry.getNumPoints();

                Coordinate start = coords[0];
                Coordinate end = coords[size - 1];

                // slope, relief, and sinuosity
                double diff = Math.abs(end.getZ() - start.getZ());

                // For example, end elevations of 105 and 100 over a length of 500 give diff 5 and
                // slope 0.01. A zero-length line gives a non-finite slope under double arithmetic.
                double slope = diff / len;

                // Length divided by length yields a dimensionless unit, which is reused for
                // sinuosity.
                Unit<Dimensionless> slopeUnits = lengthUnits.divide(lengthUnits).asType(Dimensionless.class);
                ReachSlope slopeAttr = ReachSlope.of(slope, slopeUnits);

                // Relief is the absolute end-point elevation difference, so a reversed line gives
                // the same value.
                ReachReliefAttribute relief = ReachReliefAttribute.of(diff, lengthUnits);

                // This is the straight-line 2D distance between the end points, ignoring Z.
                double c = Math.sqrt(Math.pow(start.getX() - end.getX(), 2) + Math.pow(start.getY() - end.getY(), 2));

                // For example, a length of 500 over a chord of 400 gives a sinuosity of 1.25. A
                // line whose ends coincide gives a chord of 0 and a non-finite ratio.
                ReachSinuosity sinuosity = ReachSinuosity.of(len / c, slopeUnits);

                Reach reach = Reach.builder()
                    .fid(featureMap.get(key))
                    .name(key)
                    .length(length)
                    .slope(slopeAttr)
                    .relief(relief)
                    .sinuosity(sinuosity)
                    .units(USCustomary.getInstance())
                    .build();

                reaches.add(reach);

                LongAttribute fidAttribute = LongAttribute.of("fid", featureMap.get(key));
                StringAttribute nameAttribute = StringAttribute.of("name", key);

                List<AttributeValue> attributes = new ArrayList<>();
                attributes.add(fidAttribute);
                attributes.add(nameAttribute);

                reachFeatures.add(AttributedFeature.builder().geometry(geometry).attributes(attributes).build().toFeature());
            }

            // add new reaches to the currently selected basin
            BasinModel2 basinModel2 = basinProxy.acquireModel();

            try {
                // The store is loaded, added to and saved while the model is held. Release happens
                // in finally even if the save throws.
                ReachStore store = basinModel2.getMorphometry().getReachStore();

                store.addReaches(reaches);
                store.save();
            } finally {
                basinProxy.release();
            }

            // write the reach features to the basin's reach2d layer
            DatasetWriter writer = DatasetWriter.builder().path(path).type("reach2d").build();
            writer.write(FeatureCollection.of(reachFeatures, basinCRS));

            MapPanel mapPanel = Hms.hmsFrame().getMapPanel();

            // The map is refreshed only when the main frame has a map panel.
            if (mapPanel != null) {
                mapPanel.invalidateLayers();
                mapPanel.refreshMap();
                mapPanel.repaint();
            }
        }

        // The worker starts on both paths once the custom branch completes without returning
        // early.
        KWaveWizardWorker worker = new KWaveWizardWorker(this);
        worker.execute();
    }

    /**
     * Method to obtain cross-section information from the specified input dataset.
     */
    final void captureInputs() {
        String inputDataPath = shapefileField.getText();
        Object shapeType = shapeCombo.getSelectedItem();
        Object reachNameColumn = nameFieldCombo.getSelectedItem();
        Object manningsNColumn = manningsCombo.getSelectedItem();
        Object diameterColumn = diameterCombo.getSelectedItem();
        Object widthColumn = widthCombo.getSelectedItem();
        Object sideSlopeColumn = sideSlopeCombo.getSelectedItem();

        // ReachReport
        var report = ReachReport.builder()
            .setBasinId(basinName)
            .setReachTable(inputDataPath)
            .setReachNameColumn(String.valueOf(reachNameColumn))
            .setShape(String.valueOf(shapeType))
            .setManningsNColumn(String.valueOf(manningsNColumn))
            .setDiameterColumn(String.valueOf(diameterColumn))
            .setWidthColumn(String.valueOf(widthColumn))
            .setSideSlopeColumn(String.valueOf(sideSlopeColumn))
            .build();

        // Only "progress" events carrying an Integer update the bar. The first such event switches
        // it from indeterminate to a percentage display.
        report.addChangeListener(evt -> {
            String jobProgress = "progress";

            if (!evt.getPropertyName().equalsIgnoreCase(jobProgress)) {
                return;
            }

            if (!(evt.getNewValue() instanceof Integer)) {
                return;
            }

            int val = (int) evt.getNewValue();

            SwingUtilities.invokeLater(() -> {
                progressBar.setIndeterminate(false);
                progressBar.setStringPainted(true);
                progressBar.setValue(val);
                progressBar.setString("" + val + "%");
            });
        });

        // The parsed rows are kept in results, which applyResultsToReaches matches by reach name.
        results = report.buildRows();
    }

    /**
     * Method to update a Basin Table with results parsed from the selected input dataset.
     */
    final void applyResultsToReaches() {
        closeWindow();

        // edit table from retrieved results
        var builder = ElementEditorFrame.createBuilder()
            .basin(basinProxy)
            .method(RouteMethod.KINEMATIC_WAVE_ROUTE);

        var frame = builder.build();

        // Rows on the first tab are cast to ReachRow2. Any other row type throws
        // ClassCastException.
        BaseTablePanel panel = frame.getTab(0);

        List<ReachRow2> reachRows = panel.getRows()
            .stream()
            .map(ReachRow2.class::cast)
            .toList();

        // reaches for which no result was found
        List<String> unmappedReaches = new ArrayList<>();

        // if a result for a name column value exists in the Basin Table, update the values in the table
        for (ReachRow2 row : reachRows) {
            String reachName = row.getName();

            // A result matches on an exact reach name. Reaches without one keep their existing
            // table values and are listed in the warning.
            Optional<ProfileResult> result = results.stream().filter(datum -> datum.getName().equals(reachName)).findAny();

            if (result.isPresent()) {
                ProfileResult profileResult = result.get();

                row.setManningsN(profileResult.getManningsN());
                row.setDiameter(profileResult.getDiameter());

                row.setSlope(profileResult.getSlope());
                row.setLength(profileResult.getLength());
                row.setWidth(profileResult.getWidth());
                row.setSideSlope(profileResult.getSideSlope());

                row.setShape(profileResult.getShape());
            } else {
                unmappedReaches.add(reachName);
            }
        }

        // No warning is shown when every reach found a result.
        if (unmappedReaches.isEmpty()) {
            return;
        }

        String title = Messages.get("MaricopaKWaveWiz_EmptyContainerTitle");
        String warning = Messages.get("MaricopaKWaveWiz_EmptyContainerWarning");
        String missedReaches = String.join(", ", unmappedReaches);
        // The warning template receives the chosen name field and a comma-separated list of
        // unmatched reach names, for example "R1, R7".
        String message = String.format(warning, nameFieldCombo.getSelectedItem(), missedReaches);

        JOptionPane.showMessageDialog(panel.getTopLevelAncestor(), message, title, JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Method to create the wizard step with the busy display.
     *
     * @return the JPanel representation of this step
     */
    private JPanel createProcessingStep() {
        JPanel indicator = new JPanel(new GridBagLayout());

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        JLabel processingLabel = new JLabel(Messages.get("MaricopaKWaveWiz_Processing_L"));
        JPanel midPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        midPanel.add(processingLabel);
        panel.add(midPanel);

        // The 0 to 100 range matches the percentage values sent by the report listener.
        progressBar = new JProgressBar(0, 100);
        progressBar.setIndeterminate(true);
        progressBar.setStringPainted(false);
        midPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        midPanel.add(progressBar);
        panel.add(midPanel);

        indicator.add(panel);

        return indicator;
    }

    /**
     * Method to ensure that any processing has completed before advancing the workflow.
     *
     * @return boolean representing the state of processing
     */
    private boolean isProcessingComplete() {
        // This always reports completion, so step 3 never blocks on validation.
        return true;
    }

    /**
     * Nothing is committed in the processing step.
     */
    private void commitProcessingStep() {
    }

    /**
     * Method to create the GUI for the final wizard step.
     *
     * @return the JPanel representation of this step
     */
    private JPanel createCompleteStep() {
        JPanel indicator = new JPanel(new GridBagLayout());

        indicator.add(new JLabel(Messages.get("MaricopaKWaveWiz_Complete_L")));

        return indicator;
    }

    @Override
    public void releaseResources() {
    }

    @Override
    public void updateRows(List<?> data, int row) {
        // Go to the next step by default
        goNext();
    }
}
