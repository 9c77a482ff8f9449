/*
 * Runs a two-step modal wizard that exports one GIS layer of the current basin to a shapefile.
 * initFields builds both cards on the Swing event thread; it reads the basin to offer only the
 * element types that exist, and the first card shows them in a combo box. The second card takes an
 * output path. goNext and goBack keep the step counter in line with the CardLayout, and Finish
 * calls runExport. runExport maps the chosen label through layerNames, runs a LayerTask, collects
 * its warnings, closes the wizard, and then shows any warnings and, if the file was written, the
 * file location.
 */
package hms.gui;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.geo.BasinFileLocator;
import hms.data.io.DatasetReader;
import hms.stats.sqlite.SubbasinStatisticsReader;
import hms.gui.dsspath.MessageDialog;
import hms.gui.dsspath.SpacedGridLayout;
import hms.model.basin.BasinModel3;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.data.DataFormats;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;
import hms.task.LayerTask;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import mil.army.usace.hec.vortex.ui.util.FileSaveUtil;

/**
 * Wizard to export relevant data to GIS shape file
 */
public class GisExportWizard extends BusyDialog {
	/**
	 * These localized labels are both the combo entries and the keys of layerNames. Two labels
	 * that resolve to the same text would make Map.ofEntries throw while the class is being
	 * initialized.
	 */
	private static final String subbasinElemType = Messages.getText("GisFeatureWiz_ElemType_Subbasins");
	private static final String reachElemType = Messages.getText("GisFeatureWiz_ElemType_Reaches");
	private static final String reservoirElemType = Messages.getText("GisFeatureWiz_ElemType_Reservoirs");
	private static final String discretizationElemType = Messages.getText("GisExportWiz_ElemType_Discretization");
	private static final String breakPointsElemType = Messages.getText("GisExportWiz_ElemType_BreakPoints");
	private static final String longestPathElemType = Messages.getText("GisExportWiz_ElemType_LongestPath");
	private static final String tenEightyFivePathElemType = Messages.getText("GisExportWiz_ElemType_TenEightyFivePath");
	private static final String centroidalPathElemType = Messages.getText("GisExportWiz_ElemType_CentroidalPath");
	private static final String centroidElemType = Messages.getText("GisExportWiz_ElemType_Centroid");
	private static final String identifyStreamsElemType = Messages.getText("GisExportWiz_ElemType_IdentifyStreams");
	private static final String junctionElemType = Messages.getText("GisExportWiz_ElemType_Junctions");

	/**
	 * cardPanel holds two cards, "ElementType" and then "FileName", and cardLayout.next and
	 * previous move between them in that order.
	 */
	private Container cardPanel;
	private CardLayout cardLayout;
	private JPanel elementTypePanel;
	private JPanel destinationPanel;
	private JComboBox<String> elementTypeCombo;
	private JCheckBox characteristicsCheck;
	private JTextField pathField;
	private JButton browseButton;
	private JButton backButton;
	private JButton nextButton;
	private JButton cancelButton;

	/* Which step of the wizard we are on. */
	private int step;

	/**
	 * Maps each combo label to the layer name passed to LayerTask. The map is immutable, and
	 * runExport turns a missing key into an exception through orElseThrow.
	 */
	private static final Map<String, String> layerNames = Map.ofEntries(
			Map.entry(subbasinElemType, "subbasin2d"),
			Map.entry(reachElemType, "reach2d"),
			Map.entry(reservoirElemType, "reservoir2d"),
			Map.entry(discretizationElemType, "discretization"),
			Map.entry(breakPointsElemType, "breakpoints"),
			Map.entry(longestPathElemType, "longest_flowpath"),
			Map.entry(tenEightyFivePathElemType, "teneightyfive_flowpath"),
			Map.entry(centroidalPathElemType, "centroidal_flowpath"),
			Map.entry(centroidElemType, "centroid"),
			Map.entry(identifyStreamsElemType, "Identified Streams"),
			Map.entry(junctionElemType, "junction")
	);
	
	/*
	 * ===== CONSTRUCTORS =====
	 */
	GisExportWizard() {
		super();
		// Enabling window events lets processWindowEvent see activation and closing events even
		// when no listener is registered.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
	}
	
	GisExportWizard(Frame owner) {
		super(owner);
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
	}
	
	GisExportWizard(Dialog owner) {
		super(owner);
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
	}
	
	/*
	 * ========== Public Methods ==========
	 */
	
	/**
	 * Gets the wizard ready to display.
	 **/
	public void initFields() {
        // All construction is queued with invokeLater, so this method returns before any field is
        // set. Because the dialog is modal, the closing setVisible(true) blocks inside the queued
        // task until the wizard closes.
        SwingUtilities.invokeLater(() -> {
            // Title and dialog parameters
            setTitle(Messages.getText("GisExportWiz_TitleStep1"));
            // With no parent the dialog goes to screen position (200,100). Otherwise it sits 200
            // pixels right of and 100 pixels below the parent's location.
            if (this.getParent() == null) {
                this.setLocation(new Point(200, 100));
            } else {
                Point p = this.getParent().getLocation();
                this.setLocation(new Point(p.x + 200, p.y + 100));
            }
            setSize(500, 350);
            setResizable(true);
            setModal(true);

			// === Card panel and layout ===
			cardPanel = new Container();
			cardLayout = new CardLayout();
			cardPanel.setLayout(cardLayout);
			
			// === First panel ===
				elementTypePanel = new JPanel();
				elementTypePanel.setLayout(new BorderLayout());
				elementTypePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

					// --- Top text area ---
					JTextArea txtInfo = new JTextArea(Messages.getText("GisExportWiz_ElemType_InfoImport"));
					txtInfo.setEditable(false);
					txtInfo.setFont(this.getFont());
					txtInfo.setForeground(new JLabel().getForeground());
					txtInfo.setBackground(this.getBackground());
					txtInfo.setLineWrap(true);
					txtInfo.setWrapStyleWord(true);
						
					// --- Middle parameters panel ---
						// determine valid elements to export
					int subbasinCount, reachCount, reservoirCount, junctionCount, discretizationCount;
					String unitsName;
					boolean gridCellLayersExists, streamsExist;
					// The basin model is acquired from the registry's record and released in the
					// finally below, so the record is released even if counting or reading
					// statistics throws.
					BasinModel3 basinMgr = ProjectDataRegistry.getBasinRecord();
					try {
						 BasinModel2 basin = basinMgr.acquireModel();
						 subbasinCount = basin.getElementCount(ElementType.SUBBASIN);
						 reachCount = basin.getElementCount(ElementType.REACH);
						 reservoirCount = basin.getElementCount(ElementType.RESERVOIR);
						 junctionCount = basin.getElementCount(ElementType.JUNCTION);
						 // Counts only SUBBASIN elements that are Subbasin instances with a
						 // discretization type other than NONE. The long from count() is cast to
						 // int.
						 discretizationCount = (int) basin.getElementsOfType(ElementType.SUBBASIN).stream()
								 .filter(Subbasin.class::isInstance).map(Subbasin.class::cast)
								 .filter(subbasin -> subbasin.getDiscretization().getType() != hms.model.basin.discretization.DiscretizationType.NONE).count();
						 // The breakpoints path is kept as unitsName and used at the breakpoints
						 // check below as the source of the "breakpoints" layer.
						 unitsName = basin.getMapProperties().getBreakpointsPath();
						String filename = BasinFileLocator.getStatisticsFile(basin).toString();
						SubbasinStatisticsReader statsReader = SubbasinStatisticsReader.builder()
								.setPath(filename).build();
						// Grid-cell layers count as existing when the subbasin statistics file
						// yields a non-empty result. That one flag unlocks all four flowpath and
						// centroid entries.
						gridCellLayersExists = !statsReader.read().isEmpty();
						// Streams are offered only when the registry has a selection for the
						// basin's terrain and that selection reports a streams file for the
						// basin's coordinate system.
						streamsExist = ProjectDataRegistry.getSelection(basin.getSpatialProperties().getTerrain()) != null
								&& ProjectDataRegistry.getSelection(basin.getSpatialProperties().getTerrain())
										.hasStreamsFile(basin.getSpatialProperties().getCoordinateSystem());
					} finally {
						 basinMgr.release();
					}

					// - Export characteristics option -
					String elemCharTxt = Messages.getText("GisExportWiz_ExportCharacteristics_Label");
					String elemCharTT = Messages.getText("GisExportWiz_ExportCharacteristics_TT");
					characteristicsCheck = new JCheckBox();
					characteristicsCheck.setText(elemCharTxt);
					characteristicsCheck.setToolTipText(elemCharTT);
					characteristicsCheck.setAlignmentX(Component.LEFT_ALIGNMENT);

					JLabel lblElementTypeTxt = new JLabel(Messages.getText("GisExportWiz_ElemType_Label"));
					lblElementTypeTxt.setFont(this.getFont());
					lblElementTypeTxt.setToolTipText(Messages.getText("GisExportWiz_ElemType_LabelTT"));
					elementTypeCombo = new JComboBox<>();

					// -- load valid elements based on what exist --
					ArrayList<String> elementTypes = new ArrayList<>();

					// The combo box lists entries in the order they are added here. Reservoirs
					// also need ProjectDataRegistry.isLoaded() to be true, not just a non-zero
					// count.
					if (subbasinCount > 0) elementTypes.add(subbasinElemType);
					if (reachCount > 0) elementTypes.add(reachElemType);
					if (reservoirCount > 0 && ProjectDataRegistry.isLoaded()) elementTypes.add(reservoirElemType);
					if (junctionCount > 0) elementTypes.add(junctionElemType);
					if (discretizationCount > 0) elementTypes.add(discretizationElemType);
					if (!DatasetReader.builder().source(unitsName).layer("breakpoints").build().getFeatures().isEmpty())
						elementTypes.add(breakPointsElemType);
					if (gridCellLayersExists) {
						elementTypes.add(longestPathElemType);
						elementTypes.add(tenEightyFivePathElemType);
						elementTypes.add(centroidalPathElemType);
						elementTypes.add(centroidElemType);
					}
					if (streamsExist) {
						elementTypes.add(identifyStreamsElemType);
					}

					// The list is copied into a Vector because that is the collection type the
					// DefaultComboBoxModel constructor used below accepts.
					Vector<String> elemTypes = new Vector<>(elementTypes);

				// - Make combo box -
				elementTypeCombo.setModel(new DefaultComboBoxModel<>(elemTypes));
				// The first entry is selected before the listener is attached, so the listener
				// does not run for it and the checkbox starts visible.
				elementTypeCombo.setSelectedIndex(0);
				// Shows the characteristics checkbox only for subbasins, reaches and
				// discretization. Hiding it also clears it, so runExport passes
				// exportCharacteristics as false for every other type.
				elementTypeCombo.addActionListener(e -> {
					String selElem = String.valueOf(elementTypeCombo.getSelectedItem());
					boolean showCharTxt = selElem.equals(subbasinElemType)
										|| selElem.equals(reachElemType)
										|| selElem.equals(discretizationElemType);
					characteristicsCheck.setVisible(showCharTxt);
					if (!showCharTxt) {
						characteristicsCheck.setSelected(false);
					}
				});
				
				// - Make the panel -
				JPanel pnlElTyp0 = new JPanel();
				pnlElTyp0.setLayout(new FlowLayout(FlowLayout.LEFT));
				pnlElTyp0.add(lblElementTypeTxt);
				pnlElTyp0.add(elementTypeCombo);
				lblElementTypeTxt.setLabelFor(elementTypeCombo);

				JPanel charTxtPnl = new JPanel();
				charTxtPnl.setLayout(new FlowLayout(FlowLayout.LEFT));
				charTxtPnl.add(characteristicsCheck);
				
				JPanel spacer = new JPanel();
				// A preferred size of Integer.MAX_VALUE makes the spacer take the leftover
				// vertical space in the Y-axis BoxLayout, which keeps the two option rows at the
				// top.
				spacer.setPreferredSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
				
				JPanel pnlElemType = new JPanel();
				pnlElemType.setLayout(new BoxLayout(pnlElemType, BoxLayout.Y_AXIS));
				pnlElemType.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 0));
				pnlElemType.add(pnlElTyp0);
				pnlElemType.add(charTxtPnl);
				pnlElemType.add(spacer);

					// --- Bottom text area ---
					JTextArea endText = new JTextArea(Messages.getText("GisExportWiz_ElemType_ContinueExport"));
					endText.setEditable(false);
					endText.setFont(this.getFont());
					endText.setForeground(new JLabel().getForeground());
					endText.setBackground(this.getBackground());
					endText.setLineWrap(true);
					endText.setWrapStyleWord(true);
						
					// --- Add to panel ---
				elementTypePanel.add(txtInfo, BorderLayout.NORTH);
				elementTypePanel.add(pnlElemType, BorderLayout.CENTER);
				elementTypePanel.add(endText, BorderLayout.SOUTH);

			// ---- Add to main panel ----
			cardPanel.add("ElementType", elementTypePanel);

			// === Second panel ===
				destinationPanel = new JPanel();
				destinationPanel.setLayout(new BorderLayout());
				destinationPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

					// --- Top text area ---
					JTextArea destInfo = new JTextArea(Messages.getText("GisExportWiz_Destination_Info"));
					destInfo.setEditable(false);
					destInfo.setFont(this.getFont());
					destInfo.setForeground(new JLabel().getForeground());
					destInfo.setBackground(this.getBackground());
					destInfo.setLineWrap(true);
					destInfo.setWrapStyleWord(true);
						
					// --- Middle file browser panel ---
					JLabel lblDestinationPath = new JLabel(Messages.getText("GisExportWiz_Destination_Label"));
					lblDestinationPath.setFont(this.getFont());
					lblDestinationPath.setToolTipText(Messages.getText("GisExportWiz_Destination_LabelTT"));

					// The path starts from the settings' last directory, which browseFile updates
					// after each approved choice.
					pathField = new JTextField(ProjectDataRegistry.getSettings().getLastDirectory());
					lblDestinationPath.setLabelFor(pathField);

					browseButton = new JButton(IconStore.getIcon("DIALOG_OpenFile"));
					// Each size of the browse button is taken from the matching height of the path
					// field, so the button is square and matches the field's height.
					browseButton.setMaximumSize(
							new Dimension((int)pathField.getMaximumSize().getHeight(),
									(int)pathField.getMaximumSize().getHeight()));
					browseButton.setMinimumSize(
							new Dimension((int)pathField.getMinimumSize().getHeight(),
									(int)pathField.getMinimumSize().getHeight()));
					browseButton.setPreferredSize(
							new Dimension((int)pathField.getPreferredSize().getHeight(),
									(int)pathField.getPreferredSize().getHeight()));
					browseButton.setSize(
							new Dimension((int)pathField.getSize().getHeight(),
									(int)pathField.getSize().getHeight()));
					browseButton.setToolTipText(Messages.getText("GisExportWiz_Destination_Button"));
					browseButton.setAlignmentX(Component.CENTER_ALIGNMENT);
					browseButton.setAlignmentY(Component.CENTER_ALIGNMENT);
					browseButton.addActionListener(e -> browseFile());

					JPanel pnlDestinationPath = new JPanel();
					pnlDestinationPath.setLayout(new GridBagLayout());
					GridBagConstraints gbc = new GridBagConstraints();
					pnlDestinationPath.setBorder(BorderFactory.createEmptyBorder(10, 15, 0, 10));
						// Column 0 holds the label at its natural size. The path field in column 1
						// has weightx 1, so it takes all extra width, and the button in column 2
						// keeps a 20-pixel right inset.
						gbc.gridx = 0;
						gbc.gridy = 0;
						gbc.weightx = 0;
						gbc.fill = GridBagConstraints.NONE;
						gbc.anchor = GridBagConstraints.WEST;
						gbc.insets = new Insets(0, 0, 0, 0);
					pnlDestinationPath.add(lblDestinationPath, gbc);

						gbc.gridx = 1;
						gbc.fill = GridBagConstraints.BOTH;
						gbc.weightx = 1;
						gbc.anchor = GridBagConstraints.CENTER;
						gbc.insets = new Insets(0, 5, 0, 5);
					pnlDestinationPath.add(pathField, gbc);

						gbc.gridx = 2;
						gbc.fill = GridBagConstraints.NONE;
						gbc.weightx = 0;
						gbc.anchor = GridBagConstraints.EAST;
						gbc.insets = new Insets(0, 0, 0, 20);
					pnlDestinationPath.add(browseButton, gbc);

					JPanel destControlPanel = new JPanel();
					destControlPanel.setLayout(new BorderLayout());
					destControlPanel.add(pnlDestinationPath, BorderLayout.NORTH);

					// --- Bottom text area ---
					JTextArea txtContinue = new JTextArea(Messages.getText("GisExportWiz_Destination_Continue"));
					txtContinue.setEditable(false);
					txtContinue.setFont(this.getFont());
					txtContinue.setForeground(new JLabel().getForeground());
					txtContinue.setBackground(this.getBackground());
					txtContinue.setLineWrap(true);
					txtContinue.setWrapStyleWord(true);
						
					// --- Add to panel ---
				destinationPanel.add(destInfo, BorderLayout.NORTH);
				destinationPanel.add(destControlPanel, BorderLayout.CENTER);
				destinationPanel.add(txtContinue, BorderLayout.SOUTH);

			cardPanel.add("FileName", destinationPanel);

			// === Button Panel ===
			JPanel pnlButtons = new JPanel();
			pnlButtons.setBorder(BorderFactory.createEmptyBorder(9, 9, 9, 0));
			// The three buttons are placed with Rectangles at columns 0, 1 and 2 of the single row
			// of this layout.
			pnlButtons.setLayout(new SpacedGridLayout(new Dimension(3, 1), 4, 2));

				backButton = new JButton(Messages.getText("GisExportWizBack"));
				backButton.setFont(this.getFont());
				backButton.setToolTipText(Messages.getText("GisExportWizBackTT"));
				backButton.addActionListener(e -> goBack());

				nextButton = new JButton(Messages.getText("GisExportWizNext"));
				nextButton.setFont(this.getFont());
				nextButton.setToolTipText(Messages.getText("GisExportWizNextTT"));
				nextButton.addActionListener(e -> goNext());

				cancelButton = new JButton(Messages.getText("GisExportWizCancel"));
				cancelButton.setFont(this.getFont());
				cancelButton.setToolTipText(Messages.getText("GisExportWizCancelTT"));
				cancelButton.addActionListener( e-> closeWizard());

			// The wizard starts at step 0 with Back disabled. goNext and goBack change step and
			// the current card together.
			backButton.setEnabled(false);
			step = 0;
			pnlButtons.add(backButton, new Rectangle(0,0,1,1));
			pnlButtons.add(nextButton, new Rectangle(1,0,1,1));
			pnlButtons.add(cancelButton, new Rectangle(2,0,1,1));

				// === Main/root panel ===  (3,6) -- SGL
			JPanel pRoot = new JPanel();
			// In the root grid the card panel spans rows 0 to 4 across all three columns, and the
			// button row takes row 5.
			pRoot.setLayout(new SpacedGridLayout(new Dimension(3, 6), 2, 4));
			pRoot.add(cardPanel, new Rectangle(0, 0, 3, 5));
			pRoot.add(pnlButtons, new Rectangle(0, 5, 3, 1));

			getContentPane().add(pRoot);
			setVisible(true);
        });
	}

    /*
     * ========== Private Methods ==========
     */
	private void browseFile() {
		// The chooser opens in the settings' directory, not in the last directory that seeded
		// pathField.
		String openCurDir = ProjectDataRegistry.getSettings().getDirectory();
		JFileChooser jFileChooser = new JFileChooser(openCurDir);
		jFileChooser.setDialogTitle(Messages.getText("GisExportWiz_Destination_ChooserTitle"));
		Dimension fileChooserDim = new Dimension(600, 400);
		jFileChooser.setMinimumSize(fileChooserDim);
		jFileChooser.setPreferredSize(fileChooserDim);
		int ret = jFileChooser.showSaveDialog(this);
		if (ret == JFileChooser.APPROVE_OPTION) {
			File selectedFile = jFileChooser.getSelectedFile();
			Window parentWindow = SwingUtilities.getWindowAncestor(this);
			// If the user declines to overwrite an existing file, pathField and the stored last
			// directory stay unchanged.
			if (!FileSaveUtil.promptFileOverride(parentWindow, selectedFile.toPath())) {
				return;
			}
			String fpath = selectedFile.getPath();
			pathField.setText(fpath);
			ProjectDataRegistry.getSettings().setLastDirectory(selectedFile.getParent());
		}
	}

	/**
	 * Going back from step 1 gives step 0, which disables Back and restores the step-1 title. Next
	 * is always reset from Finish to its normal text.
	 */
	private void goBack() {
		step--;
		if (step == 0) {
			backButton.setEnabled(false);
			this.setTitle(Messages.getText("GisExportWiz_TitleStep1"));
		}
		if (step == 1) {
			this.setTitle(Messages.getText("GisExportWiz_TitleStep2"));
		}
		nextButton.setText(Messages.getText("GisExportWizNext"));
		nextButton.setToolTipText(Messages.getText("GisExportWizNextTT"));
		cardLayout.previous(cardPanel);
	}

	/**
	 * At step 0 the counter goes to 1, Next becomes Finish and the FileName card is shown. At step
	 * 1, runExport runs first and disposes the wizard in its finally, so the increment to 2 and
	 * the card change that follow act on a closed dialog.
	 */
	private void goNext() {
		if (step == 1) {
			runExport();
		}
		step++;
		if (step == 1) {
			nextButton.setText(Messages.getText("GisExportWizFinish"));
			this.setTitle(Messages.getText("GisExportWiz_TitleStep2"));
			nextButton.setToolTipText(Messages.getText("GisExportWizFinishTT"));
		}
		backButton.setEnabled(true);
		cardLayout.next(cardPanel);
	}

	/**
	 * runExport runs from the Next button's listener, so the task runs on the event thread.
	 * Disabling all three buttons and setting busy blocks further input until the finally block.
	 */
	private void runExport() {
		backButton.setEnabled(false);
		nextButton.setEnabled(false);
		cancelButton.setEnabled(false);
		setBusy(true);

		BasinModel3 basinMgr = ProjectDataRegistry.getBasinRecord();

		// Export the selected layer to a shapefile
		final BasinModel2 basin = basinMgr.acquireModel();
		List<String> warnings = new ArrayList<>();
		boolean written = false;
		try {
			// An empty directory string shows an error and returns. The finally still releases the
			// model and closes the wizard, and because written stays false no file location is
			// shown.
			String baseDirectory = BasinFileLocator.getFeatureDirectory(basinMgr).toString();
			if (baseDirectory == null || baseDirectory.isEmpty()) {
				JOptionPane.showMessageDialog(this, "No subbasin features found in basin.", "Subbasin " +
						"Features Error", JOptionPane.ERROR_MESSAGE);
				return;
			}

			// Adds ".shp" when it is missing, so "out/basin" becomes "out/basin.shp". The check is
			// case-sensitive, so "out/basin.SHP" becomes "out/basin.SHP.shp".
			StringBuilder filename = new StringBuilder(pathField.getText());
			if (!filename.toString().endsWith(".shp")) {
				filename.append(".shp");
			}

			String currentElemType = String.valueOf(elementTypeCombo.getSelectedItem());
			// A label missing from layerNames makes orElseThrow throw NoSuchElementException, and
			// the catch below shows that as an error dialog.
			String layerName = Optional.ofNullable(layerNames.get(currentElemType)).orElseThrow();
			LayerTask layerTask = LayerTask.builder().basin(basin).layer(layerName)
					.exportCharacteristics(characteristicsCheck.isSelected())
					.outputFile(filename.toString()).build();

			// During run, every property change named "WARNING" adds its new value as a string to
			// warnings. The finally shows these warnings whether or not the task completed.
			PropertyChangeListener listener = event -> {
				if ("WARNING".equals(event.getPropertyName())) {
					warnings.add(String.valueOf(event.getNewValue()));
				}
			};

			layerTask.addChangeListener(listener);
			layerTask.run();
			layerTask.removeChangeListener(listener);
			// written becomes true only when run returns without throwing.
			written = true;
		} catch (Exception ex) {
			// The return still runs finally: the model is released and the wizard closes; the
			// file location is shown only for a file written.
			JOptionPane.showMessageDialog(this, ex.getMessage(),
					Messages.getText("GisExportWiz_ErrorTitle"), JOptionPane.ERROR_MESSAGE);
			return;
		} finally {
			// The steps run in this order: release the basin model, clear busy, close the wizard,
			// show any warnings in a modal dialog over the main frame, then show the file
			// location.
			basinMgr.release();
			setBusy(false);
			closeWizard();
			if (!warnings.isEmpty()) {
				MessageDialog messageDialog = new MessageDialog(warnings.toArray(String[]::new));
				messageDialog.setModal(true);
				messageDialog.setLocationRelativeTo(Hms.hmsFrame());
				messageDialog.setVisible(true);
				warnings.clear();
			}
			if (written) {
				// The ".shp" suffix is added again in the same way as when filename was built, so
				// the location shown is the path that was passed to the task.
				String writtenPath = pathField.getText();
				FileSaveUtil.showFileLocation(Hms.hmsFrame(),
						Path.of(writtenPath.endsWith(".shp") ? writtenPath : writtenPath + ".shp"));
			}
		}
	}
	
	/***
	 * Restore to normal cursor and close the dialog.
	 *
	 * @pre none
	 * @post if overriding method, post 1 should be invoked
	 */
	protected void closeWizard() {
		// Every path out of the wizard ends here: Cancel, the window's close box and runExport.
		// Each one hides the dialog, tells the dialog manager, then disposes it.
		setVisible(false);
		Hms.hmsDialogManager().gisExportWizardClosed();
		this.dispose();
	}
	
	/**
	 * Put the focus on this
	 */
	@Override
	public void processWindowEvent(WindowEvent e) {
		// On activation the wizard brings itself and each visible owned window, such as a chooser
		// or message dialog, to the front before default handling. A closing event goes to
		// closeWizard instead of super, so the default close handling is skipped.
		if (e.getID() == WindowEvent.WINDOW_ACTIVATED) {
			// Make this dialog come to the front
			this.toFront();
			Window[] windows = this.getOwnedWindows();
			if (windows.length > 0) {
				for (Window window : windows) {
					if (window.isVisible()) {
						window.toFront();
					}
				}
			}
			super.processWindowEvent(e);
		}
		else if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			closeWizard();
		} else {
			super.processWindowEvent(e);
		}
	}
}
