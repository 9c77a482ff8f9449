/*
 * A five-page Swing wizard that collects a basin, land-use and Kb table inputs, and optional
 * longest-flowpath data, then computes per-subbasin length, slope and Kb values for a basin that
 * uses the Clark transform. A CardLayout holds the pages in a fixed order, and the int step tracks
 * the visible page. goNext validates the current page, runs that page's exit action, then moves
 * on, while goBack moves back without validating. Leaving the third page either rebuilds longest
 * flowpaths from a shapefile or reuses stored statistics; the rebuild saves reaches and a
 * longest_flowpath layer into the basin's data source. Either way, leaving that page starts a
 * ClarkWizardWorker. collectRunInputs fills subbasinCharacteristics from the chosen files while
 * updating the progress bar, and applyCharacteristics copies those values into element editor
 * rows, so it must run after collectRunInputs.
 */
package hms.gui;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.geo.BasinFileLocator;
import hms.basin.morphometry.LongestFlowpath;
import hms.basin.morphometry.ReachStore2;
import hms.stats.sqlite.SubbasinStatisticsReader;
import hms.data.io.AttributeValue;
import hms.data.io.AttributedFeature;
import hms.data.io.DatasetReader;
import hms.data.io.DatasetWriter;
import hms.data.io.FeatureCollection;
import hms.data.io.LongAttribute;
import hms.data.io.StringAttribute;
import hms.geo.maricopa.SubbasinCharacteristic;
import hms.basin.network.SubbasinTableCalculator;
import hms.geo.transform.CoordinateTransform;
import hms.gui.basin.table.ElementEditorFrame;
import hms.gui.basin.table.FlowpathRow;
import hms.gui.table.editor.AlignedCellRenderer2;
import hms.gui.table.editor.FlaggedTableModel;
import hms.gui.table.editor.ResultsTable;
import hms.gui.table.editor.WizardListener;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.BasinProxyComparator;
import hms.model.basin.Subbasin;
import hms.model.basin.layer.BasinFeature;
import hms.model.basin.layer.BasinLayers;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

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
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import mil.army.usace.hec.vortex.geo.VectorUtils;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

import systems.uom.common.USCustomary;

/**
 * Implements WizardListener so the basin table can hand double clicks back to the wizard. Page
 * state lives in instance fields that the page builders create once in initCards and that the step
 * handlers read later.
 */
public class MaricopaClarkWizard extends BaseDialog implements WizardListener {

	// Main Panel
	private Container cardPanel;
	/**
	 * Switches among the five pages in the order they were added in initCards. next and previous
	 * move one page at a time, so step must change in lockstep with every call.
	 */
	private CardLayout cardLayout;
	private JButton backButton;
	private JButton nextButton;
	private JButton cancelButton;
	/**
	 * Zero-based page index, from 0 for basin selection to 4 for the completion page. validateStep
	 * and runStepAction switch on it, and goNext freezes navigation when it reaches 3.
	 */
	private int step;
	
	// Page 1 - Basin Selection
	private ResultsTable basinTable;
	/**
	 * Proxy for the basin picked on page one, set by checkBasinSelection. Later steps acquire its
	 * model and release it when done.
	 */
	private BasinModel3 selectedBasin;
	/**
	 * Name read from column 0 of the chosen row; it is passed to SubbasinTableCalculator as the
	 * basin id.
	 */
	private String selectedBasinName;
	
	// Page 2 - Inputs
	private JTextField landUseShpField;
	private JTextField landUseTableField;
	private JTextField kbTableField;
	/**
	 * The join combos stay empty until a file is picked with its browse button, because only the
	 * choose methods fill their models. validateInputs rejects a null selection.
	 */
	private JComboBox<String> landUseJoinShpCombo;
	private JComboBox<String> landUseJoinTableCombo;
	private JComboBox<String> kbJoinCombo;
	private JComboBox<String> kbTableCombo;
	/**
	 * Both are filled from the Kb table's columns by chooseKbTable, which preselects columns named
	 * m and b when they exist.
	 */
	private JComboBox<String> mFieldCombo;
	private JComboBox<String> bFieldCombo;
	
	// Page 3 - Subbasin Characteristics
	private JCheckBox computeCharacteristicsBox;
	/**
	 * Used only when computeCharacteristicsBox is cleared; toggleLongestPathInputs empties it
	 * whenever the box is checked again.
	 */
	private JTextField longestPathField;
	private FileBrowseButton longestPathButton;
	/**
	 * The column picked here is compared, as a string, with subbasin names in computeLongestPaths
	 * to pair each subbasin with its flowpath. chooseLongestPathShp preselects AREAID.
	 */
	private JComboBox<String> lengthFieldCombo;
	/**
	 * Upstream and downstream elevation columns; their values become the Z of the first and last
	 * vertex of each flowpath.
	 */
	private JComboBox<String> upElevFieldCombo;
	private JComboBox<String> downElevFieldCombo;
	private JLabel longestPathLabel;
	private JLabel longestPathFieldsLabel;
	private JLabel lengthFieldLabel;
	private JLabel upElevLabel;
	private JLabel downElevLabel;
	/**
	 * Assigned only by collectRunInputs and read by applyCharacteristics, so it stays null until a
	 * calculation has assigned it.
	 */
	private List<SubbasinCharacteristic> subbasinCharacteristics;
	
	// Page 4 - Processing
	private JProgressBar progressBar;
	
	// Misc
	private static final Logger LOG = Logger.getLogger(MaricopaClarkWizard.class.getName());

	/**
	 * Required by WizardListener
	 */
	@Override
	public void updateRows(List<?> list, int i) {
		// The arguments are ignored. Any callback through WizardListener, including the basin
		// table's double click, acts like pressing Next, validation included.
		goNext();
	}

	/**
	 * Required by WizardListener
	 */
	@Override
	public void releaseResources() {

	}
	
	/**
	 * Builds and shows the dialog. initCards runs before the card panel is added, because
	 * cardPanel is created there. setVisible comes last so the dialog appears fully assembled.
	 */
	public void initFields() {
		
		positionDialog();
		setTitle(hms.Messages.getText("MaricopaClarkWiz_Title"));
		setIconImage(IconStore.getIcon("PROG_16").getImage());
		
		// The fixed size is set before setLocationRelativeTo, so centring uses the final 600 by
		// 400 size.
		setSize(600, 400);
		setLayout(new BorderLayout());
        
		// Init Cards
        initCards();
        
        // Init Button Panel
        buildButtonPanel();
        
        // Add cards to dialog
        add(cardPanel, BorderLayout.CENTER);
        
        // Position relative to main frame
        setLocationRelativeTo(Hms.hmsFrame());

		setVisible(true);

	}
	
	/**
	 * CardLayout shows the first page added and follows insertion order for next and previous, so
	 * step 0 matches the basin page. The card names are not used elsewhere in this class.
	 */
	private void initCards() {
		
		// Init card panel
        cardPanel = new Container();
        cardLayout = new CardLayout();
        cardPanel.setLayout(cardLayout);
        
        // Set step
        step = 0;
        
        // Create each card panel
        cardPanel.add("Step One", createBasinPanel());
        cardPanel.add("Step Two", createLandUsePanel());
        cardPanel.add("Step Three", createCharacteristicsPanel());
        cardPanel.add("Step Four", createProgressPanel());
        cardPanel.add("Step Five", createCompletePanel());
        
	}

    /**
     * Back starts disabled because step 0 has no earlier page. Cancel only hides and disposes the
     * dialog; no step holds the basin model between pages, since each step that acquires it
     * releases it before returning.
     */
    private void buildButtonPanel() {

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        
        // Back Button
        backButton = new JButton(hms.Messages.getText("MaricopaClarkWiz_Back"));
        backButton.setToolTipText(hms.Messages.getText("MaricopaClarkWiz_Back_TT"));
        backButton.setEnabled(false);
        backButton.addActionListener(e -> goBack());
        
        // Next Button
        nextButton = new JButton(hms.Messages.getText("MaricopaClarkWiz_Next"));
        nextButton.setToolTipText(hms.Messages.getText("MaricopaClarkWiz_Next_TT"));
        nextButton.addActionListener(e -> goNext());

        // Cancel Button
        cancelButton = new JButton(hms.Messages.getText("MaricopaClarkWiz_Cancel"));
        cancelButton.setToolTipText(hms.Messages.getText("MaricopaClarkWiz_Cancel_TT"));
        cancelButton.addActionListener(e -> {
			setVisible(false);
			dispose();
		});

        // Add buttons to panel
        buttonPanel.add(backButton);
        buttonPanel.add(nextButton);
        buttonPanel.add(cancelButton);

        // Add to dialog
        add(buttonPanel, BorderLayout.SOUTH);

    }

    /**
     * The action that runs belongs to the page being left, because it is chosen before step is
     * incremented. For example, leaving page three (step 2) calls computeLongestPaths, then step
     * becomes 3 and the progress page shows. A failed validation leaves both step and the visible
     * page unchanged.
     */
    private void goNext() {

		if (validateStep()) {
			
			runStepAction();
			
			step++;	// Increment step
			backButton.setEnabled(true);
			
			// Disable navigation during processing
			if (step == 3) {
				backButton.setEnabled(false);
				nextButton.setEnabled(false);
			}

			// Each call to next matches exactly one increment of step, which keeps the index and
			// the visible card aligned.
			cardLayout.next(cardPanel);	// Move to next panel
			
		}

    }

    /**
     * Moves back without validating or undoing anything; data already written by
     * computeLongestPaths stays in the data source.
     */
    private void goBack() {
    	
		step--;	// Decrement step
		// Back is disabled on the first page, so this button can never push step below zero.
		if (step == 0) backButton.setEnabled(false);
    	
    	cardLayout.previous(cardPanel);	// Move to previous panel
    	
    }
    
    /**
     * Closes the wizard, builds an element editor for the selected basin in Clark mode, and casts
     * every row of its panel at index 2 to FlowpathRow. Each row is matched by element name
     * against subbasinCharacteristics. Rows with no match keep their values, and if a name
     * repeats, findAny takes one of the matches. subbasinCharacteristics must already have been
     * filled by collectRunInputs.
     */
    final void applyCharacteristics() {
    	
    	closeWindow();
		List<FlowpathRow> elementEditorRows = ElementEditorFrame.createBuilder()
				.basin(selectedBasin)
				.transformMethod(TransformMethod.CLARK)
				.build()
				.getPanel(2)
				.getRows()
				.stream()
				.map(element -> (FlowpathRow)element)
				.collect(Collectors.toList());
		
		for (FlowpathRow row : elementEditorRows) {
			String subbasinName = row.getElementName();
			Optional<SubbasinCharacteristic> result = subbasinCharacteristics.stream()
					.filter(elem -> elem.getName().equals(subbasinName))
					.findAny();
			// Example: a row named A1 paired with a characteristic A1 of length 2.3, slope 0.01
			// and Kb 0.05 receives those three values, while a row with no matching characteristic
			// is left as it was.
			if (result.isPresent()) {
				SubbasinCharacteristic characteristics = result.get();
				row.setLength(characteristics.getLength());
				row.setSlope(characteristics.getSlope());
				row.setKb(characteristics.getKb());
			}
		}
    	
    }

	/**
	 * Dispatches to the check for the current page. The check may show its own error dialog, and a
	 * false result keeps the wizard on the same page.
	 */
	private boolean validateStep() {

    	boolean validated = false;
    	
    	switch (step) {

	    	case 0: // page 1
	    		
	    		validated = checkBasinSelection();
	    		
	    		break;

	    	case 1: // page 2
	    		
	    		validated = validateInputs();
	    		
	    		break;

	    	case 2: // page 3
	    		
	    		validated = validateCharacteristics();
	    		
	    		break;

	    	case 3: // page 4
	    		
	    		validated = isReady();
	    		
	    		break;
	    		
	    	// Any step outside 0 to 3 is logged and blocks navigation. Step 4 falls here, so a
	    	// goNext on the completion page, for example from a double-click callback, is refused.
	    	default: // unknown step

	    		validated = reportUnknownStep();
	    		
	    		break;
	    		
    	}
    	
    	return validated;
    	
	}

	/**
	 * Runs the exit action for the page that was just validated. Only step 2 does real work; the
	 * other cases call empty hooks.
	 */
	private void runStepAction() {
		
    	switch (step) {

	    	case 0: // page 1
	    		
	    		enterStepOne();
	    		
	    		break;

	    	case 1: // page 2
	    		
	    		enterStepTwo();
	    		
	    		break;

	    	case 2: // page 3
	    		
	    		computeLongestPaths();
	    		
	    		break;

	    	case 3: // page 4
	    		
	    		enterStepFour();
	    		
	    		break;
	    		
	    	default: // unknown step

	    		reportUnknownStep();
	    		
	    		break;
	    		
    	}
    	
	}

	/**
	 * Returns false so validateStep can use the result directly as a refusal.
	 */
	private boolean reportUnknownStep() {
		
		LOG.log(Level.SEVERE, "Unknown Step in Wizard");
		return false;
		
	}

	/** BASIN **/
	
	private JPanel createBasinPanel() {
		
		// Main panel
        JPanel stepOnePanel = new JPanel();
        stepOnePanel.setLayout(new BorderLayout());
        stepOnePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		// Description panel
        JTextArea info1 = new JTextArea(Messages.getText("MaricopaClarkWiz_Basin_Info"));
        info1.setEditable(false);
        info1.setFont(getFont());
        // The text areas take a JLabel's foreground colour and the dialog's background, so they
        // read as labels rather than input fields.
        info1.setForeground((new JLabel()).getForeground());
        info1.setBackground(getBackground());
        info1.setLineWrap(true);
        info1.setWrapStyleWord(true);

        // Collect basin info
        String[] columnNames = new String[2];
        columnNames[0] = Messages.getText("MaricopaClarkWiz_Basin_Name");
        columnNames[1] = Messages.getText("MaricopaClarkWiz_Basin_Desc");

        // Get list of basins and sort
        List<BasinModel3> basins = ProjectDataRegistry.getProject().getBasinProxyList();
        // Sorted before the rows are built, so table model row i holds basins.get(i).
        // checkBasinSelection later finds the basin again by its name, not by its index.
        basins.sort(new BasinProxyComparator());
        
        Object[][] rowData = new Object[basins.size()][2];
        for (int row = 0; row < basins.size(); row++) {
        	BasinModel3 curr = basins.get(row);
            rowData[row][0] = curr.getNameSync();
            rowData[row][1] = curr.getDescriptionSync();
        }

        // Both columns are read-only; the table is only used to choose a row.
        FlaggedTableModel basinTableModel = new FlaggedTableModel(rowData, columnNames);
        basinTableModel.setColumnEditable(false, 0);
        basinTableModel.setColumnEditable(false, 1);

        // Instantiate result table
        basinTable = new ResultsTable(basinTableModel);
        basinTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		basinTable.setFont(getFont());
        basinTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        basinTable.setCellSelectionEnabled(false);
        basinTable.setRowSelectionAllowed(true);
        basinTable.setTypeToSearch(true);
        // The double-click listener is this wizard, whose updateRows calls goNext, so
        // double-clicking a basin validates it and advances just like Next.
        basinTable.setDoubleClickListener(this);  // this transfers control to the step 1 action listener

        // Set cell alignment/width for column 1
        TableColumnModel tcm = basinTable.getColumnModel();
        TableColumn aColumn = tcm.getColumn(0);
        AlignedCellRenderer2 rightRenderer = new AlignedCellRenderer2();
        rightRenderer.setHorizontalAlignment(JLabel.LEADING);
        aColumn.setCellRenderer(rightRenderer);
        aColumn.setMinWidth(50);
        aColumn.setPreferredWidth(110);
        aColumn.setMaxWidth(250);

        // Set cell alignment/width for Description column
        TableColumn bColumn = tcm.getColumn(1);
        AlignedCellRenderer2 centerRenderer = new AlignedCellRenderer2();
        centerRenderer.setHorizontalAlignment(JLabel.LEADING);
        bColumn.setCellRenderer(centerRenderer);
        bColumn.setMinWidth(50);
        bColumn.setPreferredWidth(275);
        bColumn.setMaxWidth(800);

        // Select 1st row
        if (basinTable.getRowCount() > 0)
        	basinTable.addRowSelectionInterval(0, 0);
        
        // Scroll pane
        JScrollPane associatedScrollPane = new JScrollPane(basinTable);
        associatedScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        associatedScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        
        JPanel scrollPanel = new JPanel();
        scrollPanel.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
        scrollPanel.setLayout(new BorderLayout());
        scrollPanel.add(associatedScrollPane, BorderLayout.CENTER);
        
        // Label panel
        JTextArea info2 = new JTextArea(Messages.getText("MaricopaClarkWiz_Basin_Continue_L"));
        info2.setEditable(false);
        info2.setFont(getFont());
        info2.setForeground((new JLabel()).getForeground());
        info2.setBackground(getBackground());
        info2.setLineWrap(true);
        info2.setWrapStyleWord(true);
        
        // Add to dialog
        stepOnePanel.add(info1, BorderLayout.NORTH);
        stepOnePanel.add(scrollPanel, BorderLayout.CENTER);
        stepOnePanel.add(info2, BorderLayout.SOUTH);
        
        return stepOnePanel;
		
	}
	
	/**
	 * Returns false with no message when no row is selected, which can happen when the table is
	 * empty. Past that check, the model is acquired once and released once on each path: before
	 * the missing-subbasin dialog, or after the transform check has been evaluated.
	 */
	private boolean checkBasinSelection() {
		
		// Update selected basin and name
		int row = basinTable.getSelectedRow();
		if (row < 0) return false;
		// The selected row index is used directly on the model to read the name, and the proxy is
		// then fetched from the project by that name.
		selectedBasinName = (String)basinTable.getModel().getValueAt(row, 0);
		BasinModel3 proxy = ProjectDataRegistry.getProject().getBasinProxy(selectedBasinName);
		selectedBasin = proxy;
		BasinModel2 basinModel = selectedBasin.acquireModel();

		// Check for subbasins
		boolean hasSubbasins =  basinModel
				.hasElementType(ElementType.SUBBASIN);
		// A basin with no subbasin elements is rejected, and its model is released before the
		// modal error is shown.
		if (!hasSubbasins) {
			selectedBasin.release();
			JOptionPane.showMessageDialog(
					this,
					"The selected basin layer must contain geo-referenced subbasins.",
					"Error: Missing Geo-referenced Elements", 
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// Check for Clark transform method
		boolean hasMatchingTransform = basinModel.getElementsOfType(ElementType.SUBBASIN)
				.stream()
				.map(element -> (Subbasin)element)
				.map(Subbasin::getTransformMethod)
				.collect(Collectors.toList())
				.contains(TransformMethod.CLARK);
		// One Clark subbasin is enough: contains succeeds if any subbasin uses CLARK, so a basin
		// with two subbasins on other transforms and one on CLARK passes. The model is released
		// before any dialog, so it is not held while the modal message waits.
		selectedBasin.release();
		if (!hasMatchingTransform) {
			JOptionPane.showMessageDialog(
					this,
					"The selected basin layer must utilize Clark Transform.",
					"Error: Invalid Transform Method",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// Continue to dialog
		return true;
		
	}

	/**
	 * Empty hook; the basin selection is already stored by checkBasinSelection.
	 */
	private void enterStepOne() {
		
		// Do nothing
		
	}
	
	/** INPUTS **/

	private JPanel createLandUsePanel() {
		
		// Main panel
		JPanel panelTwo = new JPanel();
		panelTwo.setLayout(new BoxLayout(panelTwo, BoxLayout.Y_AXIS));
		panelTwo.setBorder(new EmptyBorder(10, 10, 10, 10));

		panelTwo.add(createLandUseInputs());
		panelTwo.add(Box.createRigidArea(new Dimension(0, 10)));
		panelTwo.add(createLandUseJoinPanel());
		
		return panelTwo;
		
	}

	/**
	 * Builds three identical rows, each a label above a path field and a 22-pixel browse button. A
	 * path can also be typed by hand, but only the browse buttons fill the combos that match it.
	 */
	private JPanel createLandUseInputs() {
		
		// Land use shapefile
		JLabel landUseShpLabel = new JLabel(Messages.getText("MaricopaClarkWiz_LandUseShpFile_L"));
		landUseShpLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
		
		JPanel shpPanel = new JPanel();
	    shpPanel.setLayout(new BoxLayout(shpPanel, BoxLayout.X_AXIS));
	    
		landUseShpField = new JTextField();
		// Zero columns lets the layout set the preferred width instead of a character count.
		landUseShpField.setColumns(0);
		// Height is capped at 22 while width is unbounded, so BoxLayout stretches the field
		// horizontally only.
		landUseShpField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
		shpPanel.add(landUseShpField);
		shpPanel.add(Box.createRigidArea(new Dimension(8, 0)));
		
		FileBrowseButton landUseShpButton = new FileBrowseButton();
		landUseShpButton.setPropertiesKey(this.getClass().getName() + "." + Messages.getText("MaricopaClarkWiz_Import"));
		landUseShpButton.setIcon(IconStore.getIcon("DIALOG_OpenFile"));
		landUseShpButton.setPreferredSize(new Dimension(22, 22));
		landUseShpButton.addActionListener(e -> chooseLandUseShp(landUseShpButton));
		shpPanel.add(landUseShpButton);
		
		JPanel shpLabelPanel = new JPanel(new BorderLayout());
		shpLabelPanel.add(landUseShpLabel, BorderLayout.NORTH);
		shpLabelPanel.add(shpPanel, BorderLayout.CENTER);
		
		// Land use table
		JLabel landUseTableLabel = new JLabel(Messages.getText("MaricopaClarkWiz_LandUseTableFile_L"));
		landUseTableLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
		
		JPanel tablePanel = new JPanel();
	    tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.X_AXIS));
	    
		landUseTableField = new JTextField();
		landUseTableField.setColumns(0);
		landUseTableField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
		tablePanel.add(landUseTableField);
		tablePanel.add(Box.createRigidArea(new Dimension(8, 0)));

		FileBrowseButton landUseTableButton = new FileBrowseButton();
		landUseTableButton.setPropertiesKey(this.getClass().getName() + "." + Messages.getText("MaricopaClarkWiz_Import"));
		landUseTableButton.setIcon(IconStore.getIcon("DIALOG_OpenFile"));
		landUseTableButton.setPreferredSize(new Dimension(22, 22));
		landUseTableButton.addActionListener(e -> chooseLandUseTable(landUseTableButton));
		tablePanel.add(landUseTableButton);

		JPanel tableLabelPanel = new JPanel(new BorderLayout());
		tableLabelPanel.add(landUseTableLabel, BorderLayout.NORTH);
		tableLabelPanel.add(tablePanel, BorderLayout.CENTER);

		// Soil / Kb table
		JLabel kbTableLabel = new JLabel(Messages.getText("MaricopaClarkWiz_KbTableFile_L"));
		kbTableLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
		
		JPanel kbPanel = new JPanel();
	    kbPanel.setLayout(new BoxLayout(kbPanel, BoxLayout.X_AXIS));
	    
		kbTableField = new JTextField();
		kbTableField.setColumns(0);
		kbTableField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
		kbPanel.add(kbTableField);
		kbPanel.add(Box.createRigidArea(new Dimension(8, 0)));

		FileBrowseButton kbTableButton = new FileBrowseButton();
		kbTableButton.setPropertiesKey(this.getClass().getName() + "." + Messages.getText("MaricopaClarkWiz_Import"));
		kbTableButton.setIcon(IconStore.getIcon("DIALOG_OpenFile"));
		kbTableButton.setPreferredSize(new Dimension(22, 22));
		kbTableButton.addActionListener(e -> chooseKbTable(kbTableButton));
		kbPanel.add(kbTableButton);

		JPanel kbLabelPanel = new JPanel(new BorderLayout());
		kbLabelPanel.add(kbTableLabel, BorderLayout.NORTH);
		kbLabelPanel.add(kbPanel, BorderLayout.CENTER);
		
		JPanel inputPanel = new JPanel();
		inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));
		
		inputPanel.add(shpLabelPanel);
		inputPanel.add(tableLabelPanel);
		inputPanel.add(kbLabelPanel);
		
		return inputPanel;
		
	}

	/**
	 * Three rows of paired combos: land-use table column with shapefile column, land-use table
	 * column with Kb table column, and the Kb table's m and b columns. The rigid areas of
	 * different widths only line up the combos across rows.
	 */
	private JPanel createLandUseJoinPanel() {
		
		// Land use join
		JLabel landUseJoinLabel = new JLabel(Messages.getText("MaricopaClarkWiz_LandUseJoin_L"));
		
		JLabel shpColLabel = new JLabel(Messages.getText("MaricopaClarkWiz_LandUseShp_L"));
		landUseJoinShpCombo = new JComboBox<>();
		landUseJoinShpCombo.setMinimumSize(new Dimension(50, 22));
		landUseJoinShpCombo.setMaximumSize(new Dimension(120, 22));
		landUseJoinShpCombo.setPreferredSize(new Dimension(100, 22));
		
		JLabel tableColLabel = new JLabel(Messages.getText("MaricopaClarkWiz_LandUseTable_L"));
		landUseJoinTableCombo = new JComboBox<>();
		landUseJoinTableCombo.setMinimumSize(new Dimension(50, 22));
		landUseJoinTableCombo.setMaximumSize(new Dimension(120, 22));
		landUseJoinTableCombo.setPreferredSize(new Dimension(100, 22));
		
		JPanel landUseJoinPanel = new JPanel();
		landUseJoinPanel.setLayout(new BoxLayout(landUseJoinPanel, BoxLayout.X_AXIS));
		
		landUseJoinPanel.add(Box.createRigidArea(new Dimension(20, 0)));
		landUseJoinPanel.add(tableColLabel);
		landUseJoinPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		landUseJoinPanel.add(landUseJoinTableCombo);
		landUseJoinPanel.add(Box.createRigidArea(new Dimension(20, 0)));
		landUseJoinPanel.add(shpColLabel);
		landUseJoinPanel.add(Box.createRigidArea(new Dimension(4, 0)));
		landUseJoinPanel.add(landUseJoinShpCombo);
		
		JPanel landUseJoinWrapper = new JPanel(new BorderLayout());
		landUseJoinWrapper.add(landUseJoinLabel, BorderLayout.NORTH);
		landUseJoinWrapper.add(landUseJoinPanel, BorderLayout.CENTER);
		
		// Kb table join
		JLabel kbJoinLabel = new JLabel(Messages.getText("MaricopaClarkWiz_KbJoin_L"));
		
		// The left combo of the Kb join row holds a land-use table column, so it reuses the
		// land-use table label; chooseLandUseTable fills it.
		JLabel landUseJoinTableLabel = new JLabel(Messages.getText("MaricopaClarkWiz_LandUseTable_L"));
		kbJoinCombo = new JComboBox<>();
		kbJoinCombo.setMinimumSize(new Dimension(50, 22));
		kbJoinCombo.setMaximumSize(new Dimension(120, 22));
		kbJoinCombo.setPreferredSize(new Dimension(100, 22));
		
		JLabel kbTableLabel = new JLabel(Messages.getText("MaricopaClarkWiz_KbTable_L"));
		kbTableCombo = new JComboBox<>();
		kbTableCombo.setMinimumSize(new Dimension(50, 22));
		kbTableCombo.setMaximumSize(new Dimension(120, 22));
		kbTableCombo.setPreferredSize(new Dimension(100, 22));
		
		JPanel kbJoinPanel = new JPanel();
		kbJoinPanel.setLayout(new BoxLayout(kbJoinPanel, BoxLayout.X_AXIS));
		
		kbJoinPanel.add(Box.createRigidArea(new Dimension(20, 0)));
		kbJoinPanel.add(landUseJoinTableLabel);
		kbJoinPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		kbJoinPanel.add(kbJoinCombo);
		kbJoinPanel.add(Box.createRigidArea(new Dimension(20, 0)));
		kbJoinPanel.add(kbTableLabel);
		kbJoinPanel.add(Box.createRigidArea(new Dimension(16, 0)));
		kbJoinPanel.add(kbTableCombo);
		
		JPanel kbJoinWrapper = new JPanel(new BorderLayout());
		kbJoinWrapper.add(kbJoinLabel, BorderLayout.NORTH);
		kbJoinWrapper.add(kbJoinPanel, BorderLayout.CENTER);
		
		// m / b fields
		JLabel mbLabel = new JLabel(Messages.getText("MaricopaClarkWiz_KbFields_L"));
		
		JLabel mLabel = new JLabel(Messages.getText("MaricopaClarkWiz_mField_L"));
		
		mFieldCombo = new JComboBox<>();
		mFieldCombo.setMinimumSize(new Dimension(50, 22));
		mFieldCombo.setMaximumSize(new Dimension(120, 22));
		mFieldCombo.setPreferredSize(new Dimension(100, 22));
		
		JLabel bLabel = new JLabel(Messages.getText("MaricopaClarkWiz_bField_L"));
		
		bFieldCombo = new JComboBox<>();
		bFieldCombo.setMinimumSize(new Dimension(50, 22));
		bFieldCombo.setMaximumSize(new Dimension(120, 22));
		bFieldCombo.setPreferredSize(new Dimension(100, 22));
		
		JPanel mbFieldsPanel = new JPanel();
		mbFieldsPanel.setLayout(new BoxLayout(mbFieldsPanel, BoxLayout.X_AXIS));
		
		mbFieldsPanel.add(Box.createRigidArea(new Dimension(20, 0)));
		mbFieldsPanel.add(mLabel);
		mbFieldsPanel.add(Box.createRigidArea(new Dimension(25, 0)));
		mbFieldsPanel.add(mFieldCombo);
		mbFieldsPanel.add(Box.createRigidArea(new Dimension(20, 0)));
		mbFieldsPanel.add(bLabel);
		mbFieldsPanel.add(Box.createRigidArea(new Dimension(15, 0)));
		mbFieldsPanel.add(bFieldCombo);
		
		JPanel mbFieldsPanelWrapper = new JPanel(new BorderLayout());
		mbFieldsPanelWrapper.add(mbLabel, BorderLayout.NORTH);
		mbFieldsPanelWrapper.add(mbFieldsPanel, BorderLayout.CENTER);
		
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		
		mainPanel.add(landUseJoinWrapper);
		mainPanel.add(Box.createRigidArea(new Dimension(0, 10)));
		mainPanel.add(kbJoinWrapper);
		mainPanel.add(Box.createRigidArea(new Dimension(0, 10)));
		mainPanel.add(mbFieldsPanelWrapper);
		
		return mainPanel;
		
	}
	
	/**
	 * Only the .shp filter is offered. Multi-selection is enabled, but only getSelectedFile is
	 * read, so one file is used. On approval the path is shown, the folder is saved on the button,
	 * and the shapefile's field names fill the join combo, preferring LUCODE and otherwise
	 * selecting index 0.
	 */
	private void chooseLandUseShp(FileBrowseButton button) {
		
		JFileChooser fileChooser = new JFileChooser(button.loadLocation());
		fileChooser.setMultiSelectionEnabled(true);
		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("Shapefiles", "shp"));
		int result = fileChooser.showOpenDialog(this);
		
		if (result == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();
			landUseShpField.setText(file.getAbsolutePath());
			button.saveLocation(file);
			// Field order in the combo follows the iteration order of the returned set.
			Set<String> fields = VectorUtils.getFields(Paths.get(file.getAbsolutePath()));
			Vector<String> fieldsVector = new Vector<>(fields);
			landUseJoinShpCombo.setModel(new DefaultComboBoxModel<>(fieldsVector));
			int selectedIndex = 0;
			boolean hasField = fieldsVector.stream().anyMatch(elem -> elem.equals("LUCODE"));
			if (hasField) {
				selectedIndex = fieldsVector.indexOf("LUCODE");
			}
			landUseJoinShpCombo.setSelectedIndex(selectedIndex);
		}
		
	}
	
	/**
	 * The same CSV column list feeds two combos: the land-use join, which prefers LUCODE, and the
	 * Kb join, which prefers Kb_description. Example: columns LUCODE, Kb_description and Notes
	 * select LUCODE and Kb_description; columns X and Y select index 0 in both.
	 */
	private void chooseLandUseTable(FileBrowseButton button) {
		
		JFileChooser fileChooser = new JFileChooser(button.loadLocation());
		fileChooser.setMultiSelectionEnabled(true);
		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("CSV Tables", "csv"));
		int result = fileChooser.showOpenDialog(this);
		
		if (result == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();
			landUseTableField.setText(file.getAbsolutePath());
			button.saveLocation(file);
			Set<String> fields = VectorUtils.getFields(Paths.get(file.getAbsolutePath()));
			Vector<String> fieldsVector = new Vector<>(fields);
			landUseJoinTableCombo.setModel(new DefaultComboBoxModel<>(fieldsVector));
			int selectedIndex = 0;
			boolean hasField = fieldsVector.stream().anyMatch(elem -> elem.equals("LUCODE"));
			if (hasField) {
				selectedIndex = fieldsVector.indexOf("LUCODE");
			}
			landUseJoinTableCombo.setSelectedIndex(selectedIndex);
			kbJoinCombo.setModel(new DefaultComboBoxModel<>(fieldsVector));
			selectedIndex = 0;
			hasField = fieldsVector.stream().anyMatch(elem -> elem.equals("Kb_description"));
			if (hasField) {
				selectedIndex = fieldsVector.indexOf("Kb_description");
			}
			kbJoinCombo.setSelectedIndex(selectedIndex);
		}
		
	}
	
	/**
	 * Fills three combos from the Kb table's columns, with defaults Kb_description, m and b. Each
	 * combo falls back to index 0 when its name is absent, so two combos can end up on the same
	 * column.
	 */
	private void chooseKbTable(FileBrowseButton button) {
		
		JFileChooser fileChooser = new JFileChooser(button.loadLocation());
		fileChooser.setMultiSelectionEnabled(true);
		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("CSV Tables", "csv"));
		int result = fileChooser.showOpenDialog(this);
		
		if (result == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();
			kbTableField.setText(file.getAbsolutePath());
			button.saveLocation(file);
			Set<String> fields = VectorUtils.getFields(Paths.get(file.getAbsolutePath()));
			Vector<String> fieldsVector = new Vector<>(fields);
			kbTableCombo.setModel(new DefaultComboBoxModel<>(fieldsVector));
			int selectedIndex = 0;
			boolean hasField = fieldsVector.stream().anyMatch(elem -> elem.equals("Kb_description"));
			if (hasField) {
				selectedIndex = fieldsVector.indexOf("Kb_description");
			}
			kbTableCombo.setSelectedIndex(selectedIndex);
			mFieldCombo.setModel(new DefaultComboBoxModel<>(fieldsVector));
			selectedIndex = 0;
			hasField = fieldsVector.stream().anyMatch(elem -> elem.equals("m"));
			if (hasField) {
				selectedIndex = fieldsVector.indexOf("m");
			}
			mFieldCombo.setSelectedIndex(selectedIndex);
			bFieldCombo.setModel(new DefaultComboBoxModel<>(fieldsVector));
			selectedIndex = 0;
			hasField = fieldsVector.stream().anyMatch(elem -> elem.equals("b"));
			if (hasField) {
				selectedIndex = fieldsVector.indexOf("b");
			}
			bFieldCombo.setSelectedIndex(selectedIndex);
		}
		
	}

	/**
	 * Runs two checks in order: all three paths must be non-empty, then all six combos must have a
	 * selection. Because only the browse methods fill the combos, a path typed by hand passes the
	 * first check but fails the second until that file is browsed. Whether the files exist is not
	 * checked here.
	 */
	private boolean validateInputs() {

		String landUseShpField = this.landUseShpField.getText();	// Land use shapefile
    	String landUseTableField = this.landUseTableField.getText();	// Land use table
		String kbTableField = this.kbTableField.getText();	// Soil / kb table
    	boolean hasFields = !landUseShpField.isEmpty() && !landUseTableField.isEmpty() && !kbTableField.isEmpty();	// Fields parsed
		
    	// Check for required fields
    	if (!hasFields) {
	   		JOptionPane.showMessageDialog(this,
   			 	"Input dataset is required.",
                    "Error: Missing Field", 
                    JOptionPane.ERROR_MESSAGE);
	   		return false;
    	}
    	if (landUseJoinShpCombo.getSelectedItem() == null || landUseJoinTableCombo.getSelectedItem() == null
    			|| kbJoinCombo.getSelectedItem() == null || kbTableCombo.getSelectedItem() == null
    			|| mFieldCombo.getSelectedItem() == null || bFieldCombo.getSelectedItem() == null) {
	   		JOptionPane.showMessageDialog(this,
   			 	"Join and Kb fields are required.",
                    "Error: Missing Field", 
                    JOptionPane.ERROR_MESSAGE);
	   		return false;
    	}

    	// Continue to dialog
    	return true;
    	
	}

	private void enterStepTwo() {
		
		// Do nothing
		
	}
	
	/** CHARACTERISTICS **/
	
	private JPanel createCharacteristicsPanel() {
		
		// Main panel
		JPanel panelThree = new JPanel();
		panelThree.setLayout(new BoxLayout(panelThree, BoxLayout.Y_AXIS));
		panelThree.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
		
		// The 40-pixel gap separates the checkbox from the inputs it enables and disables.
		panelThree.add(createCheckboxPanel());
		panelThree.add(Box.createRigidArea(new Dimension(0, 40)));
		panelThree.add(createLongestPathPanel());
		panelThree.add(Box.createRigidArea(new Dimension(0, 10)));
		panelThree.add(createLengthFieldsPanel());
		
		return panelThree;
		
	}
	
	/**
	 * Stored subbasin statistics are read from the basin's data source on every call, whether or
	 * not the checkbox needs them. With the box checked, at least one stored characteristic must
	 * exist. With it cleared, a path and all three field selections are required, and the stored
	 * statistics are ignored.
	 */
	private boolean validateCharacteristics() {

		String dataFilePath = BasinFileLocator.getDataSourceFile(selectedBasin).toString();
		boolean hasCharacteristics = !SubbasinStatisticsReader.builder()
				.setPath(dataFilePath)
				.build()
				.read()
				.isEmpty();
		// Checked means reuse stored characteristics; cleared means compute them from the
		// longest-path shapefile.
		boolean definedPath = computeCharacteristicsBox.isSelected();
		
		// Check for required fields
		if (definedPath && !hasCharacteristics) {
			JOptionPane.showMessageDialog(this,
				"Subbasin characteristics have not been computed.",
				"Error: Missing Field", 
				JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (!definedPath && longestPathField.getText().isEmpty()) {
			JOptionPane.showMessageDialog(this,
				"Missing longest flowpath shapefile input.",
				"Error: Missing Field", 
				JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (!definedPath && (lengthFieldCombo.getSelectedItem() == null
				|| upElevFieldCombo.getSelectedItem() == null || downElevFieldCombo.getSelectedItem() == null)) {
			JOptionPane.showMessageDialog(this,
				"Missing flowpath field selection.",
				"Error: Missing Field", 
				JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		return true;
		
	}

	/**
	 * With the box cleared, rebuilds reaches and the longest_flowpath layer from the chosen
	 * shapefile before the worker starts. With the box checked, only the worker starts. An early
	 * return on a null combo selection skips the worker as well.
	 */
	private void computeLongestPaths() {

		// Only execute path algorithm if the user does not have calculated longest paths
		if (!computeCharacteristicsBox.isSelected()) {
			
			// Read subbasins from data source
			String subbasinFile = BasinFileLocator.getDataSourceFile(selectedBasin).toString();
			DatasetReader reader = DatasetReader.builder()
                    .path(subbasinFile)
                    .layer("subbasin2d")
                    .build();
			String srcProjection = reader.getProjection();
	        List<AttributedFeature> subbasinFeatures = reader.getFeatures();
	        
	        // Map subbasin names to their fid
	        Map<String, Long> subbasinFIDs = new HashMap<>();
	        // Treats the first attribute as a Long fid and the second as the name key. If a name
	        // appears twice, the last fid read wins.
	        for(AttributedFeature subbasin : subbasinFeatures) {
	        	List<AttributeValue> attr = subbasin.getAttributes();
	        	Long fid = (Long)attr.get(0).getValue();
	        	String areaID = attr.get(1).getValue().toString();
	        	subbasinFIDs.put(areaID, fid);
	        }

			// Read longest paths
	        String longestPathFile = longestPathField.getText();
	        reader = DatasetReader.builder()
                    .path(longestPathFile)
                    .build();
	        // The shapefile's projection may differ from the data source's, so each path is
	        // transformed into the subbasin projection below.
	        String dstProjection = reader.getProjection();
	        List<AttributedFeature> paths = reader.getFeatures();
	        List<AttributedFeature> subPaths = new ArrayList<>();

	        // Reproject longest paths into the subbasin projection
	        CoordinateTransform transform = CoordinateTransform.builder()
			        .from(dstProjection)
			        .to(srcProjection)
			        .build();
	        // Each path's vertices are copied with Z set to 0, then only the first and last
	        // vertices get elevations. Example: a three-vertex path with upstream value 1500 and
	        // downstream value 1200 ends with Z values 1500, 0 and 1200.
	        for (AttributedFeature path : paths) {
	            List<Coordinate> coordinates = new ArrayList<>();
	            for (Coordinate coordinate : path.getGeometry().getCoordinates()) {
		            double x = coordinate.getX();
		            double y = coordinate.getY();
		            coordinates.add(new Coordinate(x, y, 0));
	            }
	            
	            // Set Z from defined upstream and downstream elevations
	            Object v1field = upElevFieldCombo.getSelectedItem();
	            if (v1field == null) return;
	            // The cast expects the elevation column to hold Double values.
	            Double z1 = (Double)path.getAttributeValue(v1field.toString());
	            coordinates.get(0).setZ(z1);
	            Object v2field = downElevFieldCombo.getSelectedItem();
	            if (v2field == null) return;
	            Double z2 = (Double)path.getAttributeValue(v2field.toString());
	            coordinates.get(coordinates.size()-1).setZ(z2);
	            
	            // Create geometry
	            GeometryFactory factory = new GeometryFactory();
	            // The line is built in the shapefile's coordinates and then transformed, and the
	            // original attributes are carried over unchanged.
	            Geometry lengthLine = factory.createLineString(coordinates.toArray(new Coordinate[0]));
	            lengthLine = transform.transform(lengthLine);
	            subPaths.add(AttributedFeature.builder()
	                    .geometry(lengthLine)
	                    .attributes(path.getAttributes())
	                    .build()
	                    .asFeature());
	        }
	        
	        // Create new reaches
            List<hms.basin.morphometry.Subbasin> reaches = new ArrayList<>();
            // This column's value is compared as a string with each subbasin name; for example, an
            // AREAID value of 12 matches a subbasin named 12.
            Object lengthField = lengthFieldCombo.getSelectedItem();
	        if (lengthField == null) return;
	        // Iterates subbasin names from the positional map in HashMap order, and each subbasin
	        // takes the first reprojected path whose key matches.
	        for (String id : subbasinFIDs.keySet()) {
	        	// Get corresponding longest path
	        	AttributedFeature longestPath = subPaths.stream()
	        			.filter(path -> id.equals(String.valueOf(path.getAttribute(lengthField.toString()).getValue())))
	        			.findFirst()
	        			.orElse(null);
	        	// The assert is evaluated only when the JVM runs with assertions enabled.
	        	assert(longestPath != null);
	  			// Query characteristics
	            LongestFlowpath path = LongestFlowpath.builder()
	                    .projection(srcProjection)
	                    .geometry(longestPath.getGeometry())
	                    .build();
	            // Create reach
	            hms.basin.morphometry.Subbasin reach = hms.basin.morphometry.Subbasin.builder()
	                    .setFid(subbasinFIDs.get(id))
	                    .setName(id)
	                    .setLongestFlowpathLength(path.computeLength())
	                    .setLongestFlowpathSlope(path.computeSlope())
	                    .setUnitSystem(USCustomary.getInstance())
	                    .build();
	            // Each reach carries the subbasin's fid and name plus the path's computed length
	            // and slope, and is tagged with the US customary unit system.
	            reaches.add(reach);
	        }

	        // Save reaches
			BasinModel2 basin = selectedBasin.acquireModel();
			ReachStore2 reachStore = basin.getMorphometry().getStore();
			// clearStore comes before putReaches, so the store holds only this run's reaches when
			// saveReaches persists them.
			reachStore.clearStore();
			reachStore.putReaches(reaches);
			reachStore.saveReaches();

			// Remove existing flowpath and centroid layers
	        BasinLayers mapLayers = basin.getMapLayers();
			// Layers are matched by display name against four message texts, so any existing
			// flowpath or centroid layer with one of those names is removed before the new
			// longest-path layer is added.
			mapLayers.getLayers().forEach(layer -> {
				if (layer.getDisplayName().equals(Messages.getText("DisplayName_1085Flowpath")) || 
					layer.getDisplayName().equals(Messages.getText("DisplayName_CentroidalFlowpath")) ||
					layer.getDisplayName().equals(Messages.getText("DisplayName_Centroid")) ||
					layer.getDisplayName().equals(Messages.getText("DisplayName_LongestFlowpath"))) {
							mapLayers.removeLayer(layer);
				}
			});

	        // Store longest path in data source
			String dataSourcePath = subbasinFile;
	        // The subbasin layer is read a second time to build a name-to-fid map.
	        List<AttributedFeature> subbasins = DatasetReader.builder()
                    .path(dataSourcePath)
                    .layer("subbasin2d")
                    .build()
                    .getFeatures();
	        Map<String, Long> areaIdToFid = new HashMap<>();
	        // Unlike the first map, keys and values here come from the attributes named name and
	        // fid rather than from attribute positions.
	        subbasins.forEach(sub -> areaIdToFid.put(sub.getAttribute("name").getValue().toString(), (Long)sub.getAttribute("fid").getValue()));

	        // Map subbasin fid using data source, derived from area id: Join
	        List<AttributedFeature> dataSources = new ArrayList<>();
	        // Every reprojected path is written, including paths whose key matches no subbasin;
	        // for those, the fid lookup finds no entry.
	        subPaths.forEach(path -> {
				Geometry geometry = path.getGeometry();
				String areaId = path.getAttribute(lengthField.toString()).getValue().toString();
				LongAttribute fid = LongAttribute.of("fid", areaIdToFid.get(areaId));
				StringAttribute name = StringAttribute.of("subbasin", areaId);
				List<AttributeValue> attributes = new ArrayList<>();
				attributes.add(fid);
				attributes.add(name);
				dataSources.add(AttributedFeature.builder()
	            		.geometry(geometry)
	            		.attributes(attributes)
	            		.build()
	            		.asFeature());
			});
	        // Writes the features as layer longest_flowpath into the same data source file, in the
	        // subbasin projection.
	        DatasetWriter.builder()
                    .path(dataSourcePath)
                    .layer("longest_flowpath")
                    .build()
                    .write(FeatureCollection.of(dataSources, srcProjection));

	        // Add longest to layer control
	        mapLayers.addMapLayer(new BasinFeature(mapLayers, dataSourcePath, "longest_flowpath", Messages.getText("DisplayName_LongestFlowpath")));

			// This release pairs with the acquireModel above.
			selectedBasin.release();

		}

		// Compute subbasin characteristics
		ClarkWizardWorker worker = new ClarkWizardWorker(this);
		worker.execute();
	    
	}

	/**
	 * The box starts checked, which matches the disabled state of the longest-path inputs created
	 * later; each click runs toggleLongestPathInputs. The left border of -3 shifts the box three
	 * pixels left.
	 */
	private JPanel createCheckboxPanel() {
		
		computeCharacteristicsBox = new JCheckBox(Messages.getText("MaricopaClarkWiz_CheckBox_L"));
		computeCharacteristicsBox.setToolTipText(Messages.getText("MaricopaClarkWiz_CheckBox_TT"));
		computeCharacteristicsBox.setSelected(true);
		computeCharacteristicsBox.addActionListener(e -> toggleLongestPathInputs(computeCharacteristicsBox));
		JPanel checkboxPanel = new JPanel();
		checkboxPanel.setLayout(new BoxLayout(checkboxPanel, BoxLayout.X_AXIS));
		checkboxPanel.setBorder(BorderFactory.createEmptyBorder(0, -3, 0, 0));
		checkboxPanel.setFont(getFont());
		checkboxPanel.add(computeCharacteristicsBox);
		checkboxPanel.add(Box.createHorizontalGlue());
		
		return checkboxPanel;
		
	}
	
	/**
	 * The label, field and browse button start grey or disabled because the checkbox starts
	 * checked.
	 */
	private JPanel createLongestPathPanel() {

		JPanel longestPathPanel = new JPanel();
		
		longestPathLabel = new JLabel(Messages.getText("MaricopaClarkWiz_LongestPathFile_L"));
		longestPathLabel.setForeground(Color.gray);
		
		JPanel temp = new JPanel();
		temp.setLayout(new BoxLayout(temp, BoxLayout.X_AXIS));
		temp.add(longestPathLabel);
		temp.add(Box.createHorizontalGlue());
		longestPathPanel.setLayout(new BoxLayout(longestPathPanel, BoxLayout.Y_AXIS));
		longestPathPanel.add(temp);
		longestPathPanel.add(Box.createRigidArea(new Dimension(0, 5)));
		
	    temp = new JPanel();
	    temp.setLayout(new BoxLayout(temp, BoxLayout.X_AXIS));
		longestPathField = new JTextField();
		longestPathField.setColumns(0);
		longestPathField.setEnabled(false);
		longestPathField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
		temp.add(longestPathField);
		temp.add(Box.createRigidArea(new Dimension(8, 0)));
		longestPathButton = new FileBrowseButton();
		longestPathButton.setPropertiesKey(this.getClass().getName() + "." + Messages.getText("MaricopaClarkWiz_Import"));
		longestPathButton.setIcon(IconStore.getIcon("DIALOG_OpenFile"));
		longestPathButton.setPreferredSize(new Dimension(22, 22));
		longestPathButton.addActionListener(e -> chooseLongestPathShp(longestPathButton));
		longestPathButton.setEnabled(false);
		temp.add(longestPathButton);

		longestPathPanel.add(temp);
		
		return longestPathPanel;
		
	}
	
	/**
	 * Three label-and-combo rows, all starting disabled and grey. The different rigid-area widths
	 * only line up the combos across rows.
	 */
	private JPanel createLengthFieldsPanel() {
		
		longestPathFieldsLabel = new JLabel(Messages.getText("MaricopaClarkWiz_LongestPathFields_L"));
		longestPathFieldsLabel.setForeground(Color.gray);
		longestPathFieldsLabel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		
		// Length field
		lengthFieldLabel = new JLabel(Messages.getText("MaricopaClarkWiz_LengthField_L"));
		lengthFieldLabel.setForeground(Color.gray);

		lengthFieldCombo = new JComboBox<>();
		lengthFieldCombo.setMinimumSize(new Dimension(50, 22));
		lengthFieldCombo.setMaximumSize(new Dimension(150, 22));
		lengthFieldCombo.setPreferredSize(new Dimension(120, 22));
		lengthFieldCombo.setEnabled(false);
		
		JPanel lengthFieldComboPanel = new JPanel();
		lengthFieldComboPanel.setLayout(new BoxLayout(lengthFieldComboPanel, BoxLayout.X_AXIS));
		lengthFieldComboPanel.add(Box.createRigidArea(new Dimension(15, 0)));
		lengthFieldComboPanel.add(lengthFieldLabel);
		lengthFieldComboPanel.add(Box.createRigidArea(new Dimension(32, 0)));
		lengthFieldComboPanel.add(lengthFieldCombo);
		lengthFieldComboPanel.add(Box.createHorizontalGlue());
		
		// Upstream elevation field
		upElevLabel = new JLabel(Messages.getText("MaricopaClarkWiz_UpElevField_L"));
		upElevLabel.setForeground(Color.gray);

		upElevFieldCombo = new JComboBox<>();
		upElevFieldCombo.setMinimumSize(new Dimension(50, 22));
		upElevFieldCombo.setMaximumSize(new Dimension(150, 22));
		upElevFieldCombo.setPreferredSize(new Dimension(120, 22));
		upElevFieldCombo.setEnabled(false);
		
		JPanel upstreamComboPanel = new JPanel();
		upstreamComboPanel.setLayout(new BoxLayout(upstreamComboPanel, BoxLayout.X_AXIS));
		upstreamComboPanel.add(Box.createRigidArea(new Dimension(15, 0)));
		upstreamComboPanel.add(upElevLabel);
		upstreamComboPanel.add(Box.createRigidArea(new Dimension(16, 0)));
		upstreamComboPanel.add(upElevFieldCombo);
		upstreamComboPanel.add(Box.createHorizontalGlue());
		
		// Downstream elevation field
		downElevLabel = new JLabel(Messages.getText("MaricopaClarkWiz_DownElevField_L"));
		downElevLabel.setForeground(Color.gray);

		downElevFieldCombo = new JComboBox<>();
		downElevFieldCombo.setMinimumSize(new Dimension(50, 22));
		downElevFieldCombo.setMaximumSize(new Dimension(150, 22));
		downElevFieldCombo.setPreferredSize(new Dimension(120, 22));
		downElevFieldCombo.setEnabled(false);
		
		JPanel downstreamComboPanel = new JPanel();
		downstreamComboPanel.setLayout(new BoxLayout(downstreamComboPanel, BoxLayout.X_AXIS));
		downstreamComboPanel.add(Box.createRigidArea(new Dimension(15, 0)));
		downstreamComboPanel.add(downElevLabel);
		downstreamComboPanel.add(Box.createRigidArea(new Dimension(3, 0)));
		downstreamComboPanel.add(downElevFieldCombo);
		downstreamComboPanel.add(Box.createHorizontalGlue());

		// Add to dialog
		JPanel lengthPanel = new JPanel();
		lengthPanel.setLayout(new BoxLayout(lengthPanel, BoxLayout.Y_AXIS));
		lengthPanel.add(longestPathFieldsLabel);
		lengthPanel.add(Box.createRigidArea(new Dimension(0, 5)));
		lengthPanel.add(lengthFieldComboPanel);
		lengthPanel.add(Box.createRigidArea(new Dimension(0, 5)));
		lengthPanel.add(upstreamComboPanel);
		lengthPanel.add(Box.createRigidArea(new Dimension(0, 5)));
		lengthPanel.add(downstreamComboPanel);
		
		JPanel lengthWrapper = new JPanel(new BorderLayout());
		// Adding the header label here moves it out of lengthPanel, because a Swing component has
		// only one parent, so it appears once, above the rows.
		lengthWrapper.add(longestPathFieldsLabel, BorderLayout.NORTH);
		lengthWrapper.add(lengthPanel, BorderLayout.CENTER);
		
		return lengthWrapper;
		
	}

	/**
	 * Checked: clears the path and all three combos, then disables and greys them. Cleared:
	 * enables the inputs without restoring earlier values and greys the checkbox text instead, so
	 * unchecking after a re-check requires browsing the file again.
	 */
	private void toggleLongestPathInputs(JCheckBox ref) {

    	if (ref.isSelected()) {
    	
    		computeCharacteristicsBox.setForeground((new JLabel()).getForeground());
    		
    		longestPathField.setText("");
    		longestPathField.setEnabled(false);
    		
    		longestPathButton.setEnabled(false);
    		
    		// Items are removed, not just disabled, so validateCharacteristics sees null
    		// selections until the shapefile is chosen again.
    		lengthFieldCombo.removeAllItems();
    		lengthFieldCombo.setEnabled(false);
    		
    		upElevFieldCombo.removeAllItems();
    		upElevFieldCombo.setEnabled(false);

    		downElevFieldCombo.removeAllItems();
    		downElevFieldCombo.setEnabled(false);
    		
    		longestPathLabel.setForeground(Color.gray);
    		longestPathFieldsLabel.setForeground(Color.gray);
    		lengthFieldLabel.setForeground(Color.gray);
    		upElevLabel.setForeground(Color.gray);
    		downElevLabel.setForeground(Color.gray);
    		
    	}
    	else {
    		
    		computeCharacteristicsBox.setForeground(Color.gray);
    		
    		longestPathField.setEnabled(true);
    		
    		longestPathButton.setEnabled(true);
    		
    		lengthFieldCombo.setEnabled(true);
    		
    		upElevFieldCombo.setEnabled(true);

    		downElevFieldCombo.setEnabled(true);
    		
    		longestPathLabel.setForeground((new JLabel()).getForeground());
    		longestPathFieldsLabel.setForeground((new JLabel()).getForeground());
    		lengthFieldLabel.setForeground((new JLabel()).getForeground());
    		upElevLabel.setForeground((new JLabel()).getForeground());
    		downElevLabel.setForeground((new JLabel()).getForeground());
    		
    	}
		
	}

	/**
	 * The columns of one shapefile feed all three combos, preferring AREAID for the key, USGE for
	 * upstream and DSGE for downstream; a missing name falls back to index 0.
	 */
	private void chooseLongestPathShp(FileBrowseButton button) {
		
		JFileChooser fileChooser = new JFileChooser(button.loadLocation());
		fileChooser.setMultiSelectionEnabled(true);
		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("Shapefiles", "shp"));
		int result = fileChooser.showOpenDialog(this);
		
		if (result == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();
			longestPathField.setText(file.getAbsolutePath());
			button.saveLocation(file);
			Set<String> fields = VectorUtils.getFields(Paths.get(file.getAbsolutePath()));
			Vector<String> fieldsVector = new Vector<>(fields);
			lengthFieldCombo.setModel(new DefaultComboBoxModel<>(fieldsVector));
			int selectedIndex = 0;
			boolean hasField = fieldsVector.stream().anyMatch(elem -> elem.equals("AREAID"));
			if (hasField) {
				selectedIndex = fieldsVector.indexOf("AREAID");
			}
			lengthFieldCombo.setSelectedIndex(selectedIndex);
			upElevFieldCombo.setModel(new DefaultComboBoxModel<>(fieldsVector));
			selectedIndex = 0;
			hasField = fieldsVector.stream().anyMatch(elem -> elem.equals("USGE"));
			if (hasField) {
				selectedIndex = fieldsVector.indexOf("USGE");
			}
			upElevFieldCombo.setSelectedIndex(selectedIndex);
			downElevFieldCombo.setModel(new DefaultComboBoxModel<>(fieldsVector));
			selectedIndex = 0;
			hasField = fieldsVector.stream().anyMatch(elem -> elem.equals("DSGE"));
			if (hasField) {
				selectedIndex = fieldsVector.indexOf("DSGE");
			}
			downElevFieldCombo.setSelectedIndex(selectedIndex);
		}
		
	}

	/**
	 * Reads the three paths and six combo selections. Any null selection returns at once and
	 * leaves subbasinCharacteristics as it was. The values then go to SubbasinTableCalculator
	 * under its builder's names: the shapefile as reach layer, the land-use table as reach source,
	 * the Kb table as subbasin source, the land-use join columns as groups, the Kb join columns as
	 * reach and junction attributes, and m and b as width and slope.
	 */
	final void collectRunInputs() {
		
		String landUseShpFile = landUseShpField.getText();
		String landUseTableFile = landUseTableField.getText();
		String kbTableFile = kbTableField.getText();
		Object landUseTableJoinField = landUseJoinTableCombo.getSelectedItem();
		if (landUseTableJoinField == null) return;
		String landUseJoin = landUseTableJoinField.toString();
		Object landUseShpJoinField = landUseJoinShpCombo.getSelectedItem();
		if (landUseShpJoinField == null) return;
		String landUseJoinShp = landUseShpJoinField.toString();
		Object kbJoinCol = kbJoinCombo.getSelectedItem();
		if (kbJoinCol == null) return;
		String kbJoinShp = kbJoinCol.toString();
		Object kbTableJoinField = kbTableCombo.getSelectedItem();
		if (kbTableJoinField == null) return;
		String kbJoinTable = kbTableJoinField.toString();
		Object mFieldObj = mFieldCombo.getSelectedItem();
		if (mFieldObj == null) return;
		String mField = mFieldObj.toString();
		Object bFieldObj = bFieldCombo.getSelectedItem();
		if (bFieldObj == null) return;
		String bField = bFieldObj.toString();
		
		SubbasinTableCalculator sb = SubbasinTableCalculator.builder()
				.withBasinId(selectedBasinName)
				.withReachLayer(landUseShpFile)
				.withReachSource(landUseTableFile)
				.withSubbasinSource(kbTableFile)
				.withReachGroup(landUseJoin)
				.withSubbasinGroup(landUseJoinShp)
				.withReachAttribute(kbJoinShp)
				.withJunctionAttribute(kbJoinTable)
				.withWidthAttribute(mField)
				.withSlopeAttribute(bField)
				.build();
		
		// Only Integer progress values are used. For example, 42 switches the bar from
		// indeterminate to determinate, sets it to 42 and shows 42%. The update is posted with
		// invokeLater, so the bar is changed only on the Swing event thread.
		sb.addChangeListener(evt -> {
			if (evt.getPropertyName().equalsIgnoreCase("progress")) {
		         if (!(evt.getNewValue() instanceof Integer)) return;
		         int progress = (Integer)evt.getNewValue();
		          SwingUtilities.invokeLater(() -> {
		              progressBar.setIndeterminate(false);
		              progressBar.setStringPainted(true);
		              progressBar.setValue(progress);
		              progressBar.setString(progress + "%");
		          });
			}
		});
		// computeSubbasins returns the list that applyCharacteristics later matches by subbasin
		// name.
		subbasinCharacteristics = sb.computeSubbasins();
		
	}
	
	/** PROGRESS **/
	
    /**
     * Create the progress panel.
     */
	private JPanel createProgressPanel() {
		
    	// Main panel
    	JPanel processPanel = new JPanel(new GridBagLayout());
    	
    	// Progress panel
        JPanel progressPanel = new JPanel();
        progressPanel.setLayout(new BoxLayout(progressPanel, BoxLayout.Y_AXIS));

        JLabel processLabel = new JLabel(Messages.getText("MaricopaClarkWiz_Processing_L"));
        JPanel processLabelPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        processLabelPanel.add(processLabel);
        progressPanel.add(processLabelPanel);
        
        // The range 0 to 100 matches the percent values from the calculator; the bar stays
        // indeterminate with no text until the first progress event.
        progressBar = new JProgressBar(0, 100);
        progressBar.setIndeterminate(true);
        progressBar.setStringPainted(false);
        JPanel progressBarPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        progressBarPanel.add(progressBar);
        progressPanel.add(progressBarPanel);
        
        // Add to dialog
        processPanel.add(progressPanel);
        return processPanel;
		
	}
	
	/**
	 * Always true, so the progress page never blocks on its own check; goNext disables its Next
	 * button instead.
	 */
	private boolean isReady() {
		
		return true;
		
	}
    
    /**
     * Empty hook run when goNext leaves the progress page.
     */
    private void enterStepFour() {
		
		// Do nothing
		
	}
    
    /** COMPLETE **/
    
	private JPanel createCompletePanel() {

    	// Main panel
        JPanel completePanel = new JPanel(new GridBagLayout());
        
        // Complete label
        JLabel completeLabel = new JLabel(Messages.getText("MaricopaClarkWiz_Complete_L"));
        // A single component added with default GridBagLayout constraints is centred in the panel.
        completePanel.add(completeLabel);

        return completePanel;
        
	}
	
	/**
	 * Standalone launch: the system look and feel is tried first, and a failure is only printed,
	 * so the wizard still opens with the default look and feel.
	 */
	public static void main(String[] args) {
		
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} 
		catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}
		
		// Launch wizard
		MaricopaClarkWizard wizard = new MaricopaClarkWizard();
		// initFields both builds and shows the dialog.
		wizard.initFields();
		
	}
	
}
