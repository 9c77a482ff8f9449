/*
 * A two-card Swing wizard that collects a projection and a cell size, then a destination .mod
 * path, and writes a grid cell file for the current basin. initFields builds both cards and the
 * Back/Next/Cancel bar on the event thread. goNext and goBack move between the cards, and the step
 * field records which card is showing. Pressing Finish on the second card opens a modal
 * ProgressDialog and starts a GridCellWorker, which calls createGridCells off the event thread.
 * That method turns the combo choices into a side length and a WKT projection, intersects the
 * basin's subbasin features with its flow direction grid, and passes the cells to CellListWriter
 * at the path in the file name field.
 */
package hms.gui;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.geo.BasinFileLocator;
import app.grid.GridIntersectionJob;
import hms.basin.sqlite.CellListWriter;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.ProgressDialog;
import hms.gui.dsspath.SpacedGridLayout;
import hms.gui.dsspath.ValueField;
import hms.gui.table.editor.WizardListener;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.DataFormats;
import hms.model.data.ProjectDataRegistry;
import hms.util.FileUtil;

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
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.gdal.osr.SpatialReference;

/**
 * The wizard is itself the listener handed to the intersection job, so updateRows and
 * propertyChange are the two callbacks through which the job can reach the wizard while it runs.
 */
public class GridCellWizard extends BaseDialog implements WizardListener, PropertyChangeListener {

    /**
     * Package-private so WizardProjectListener can log through the same logger.
     */
    static final Logger LOG = Logger.getLogger(GridCellWizard.class.getName());

    // JPanels which will serve as cards.
    private Container cardPanel;
    private CardLayout cardLayout;
    /**
     * Index of the visible card: 0 for the spatial settings card and 1 for the destination name
     * card. goNext and goBack keep it matched with cardLayout.next and previous.
     */
    private int step;
    private javax.swing.JPanel finishPanel;
    private javax.swing.JPanel spatialPanel;
    private javax.swing.JButton backButton;
    private javax.swing.JButton nextButton;
    private javax.swing.JTextArea nameInfo;
    private javax.swing.JLabel nameLabel;
    private ValueField fileNameField;
    private javax.swing.JButton browseButton;
    private javax.swing.JTextArea sizeInfo;
    private javax.swing.JLabel sizeLabel;
    private ComboBox<String> sizeCombo;
    private ComboBox<String> projectionCombo;
    /**
     * Assigned twice in initFields, so after setup it refers to the name card's closing text, not
     * the spatial card's.
     */
    private javax.swing.JTextArea finishInfo;

    /**
     * Package-private because GridCellWorker.done disposes it, and propertyChange forwards
     * progress to it. It must therefore exist before a worker is started.
     */
    ProgressDialog progressDialog;

    /**
     * Closes the wizard when a project is loaded; it is detached in releaseResources.
     */
    private transient WizardProjectListener projectListener = new WizardProjectListener(this, Hms.hmsEngine());

    /**
     * None of the constructors builds any components. initFields must be called afterwards to lay
     * out the cards and show the dialog.
     */
    GridCellWizard(Frame owner) {
        super(owner);
    }

    GridCellWizard(Dialog owner) {
        super(owner);
    }

    GridCellWizard() {
        super();
    }

    /**
     * Clears this wizard from the dialog manager and detaches the project listener. Because
     * projectListener is then set to null, a second call throws a NullPointerException at detach,
     * which is caught and logged instead of propagating.
     */
    @Override
    public void releaseResources() {
        Hms.hmsDialogManager().clearGridCellFileWizard();
        try {
            projectListener.detach();
            projectListener = null;
        } catch (NullPointerException ex) {
            LOG.log(Level.SEVERE, ex, ex::getMessage);
        }
    }

    /**
     * All construction runs inside invokeLater, so components are created on the event dispatch
     * thread whatever thread calls this. The dialog becomes visible only at the end of that
     * runnable, so this method returns before the wizard appears.
     */
    public void initFields() {

        SwingUtilities.invokeLater(() -> {

            positionDialog();

            //set title and default size
            setTitle(Messages.getText("GridCellFileWizNameTitle"));
            int width = 575;
            int height = 400;
            this.setSize(width, height);

            cardPanel = new Container();
            cardLayout = new CardLayout();
            cardPanel.setLayout(cardLayout);

            // First card: projection and cell size settings.
            spatialPanel = new JPanel();
            // Give the panel a border layout.
            spatialPanel.setLayout(new BorderLayout());
            spatialPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            // Each read-only info area copies a plain JLabel's foreground colour and the dialog's
            // background, so it reads as wrapped label text rather than an input box.
            sizeInfo = new JTextArea(Messages.getText("GridCellFileWizSpatial_Size_Info"));
            sizeInfo.setEditable(false);
            sizeInfo.setFont(this.getFont());
            sizeInfo.setForeground((new JLabel()).getForeground());
            sizeInfo.setBackground(this.getBackground());
            sizeInfo.setLineWrap(true);
            sizeInfo.setWrapStyleWord(true);


            sizeLabel = new JLabel(Messages.getText("GridCellFileWizSpatial_Size_Label"));
            sizeLabel.setFont(this.getFont());
            sizeLabel.setToolTipText(Messages.getText("GridCellFileWizSpatial_Size_ToolTip"));
            // The choices are localized message texts, and createGridCells maps them back to
            // numbers by comparing against the same ten keys, so the keys used here and there must
            // stay in step.
            ArrayList sizeValues = new ArrayList<>();
            sizeValues.add(Messages.getText("GridCellFileWizSpatial_Size_10"));
            sizeValues.add(Messages.getText("GridCellFileWizSpatial_Size_20"));
            sizeValues.add(Messages.getText("GridCellFileWizSpatial_Size_50"));
            sizeValues.add(Messages.getText("GridCellFileWizSpatial_Size_100"));
            sizeValues.add(Messages.getText("GridCellFileWizSpatial_Size_200"));
            sizeValues.add(Messages.getText("GridCellFileWizSpatial_Size_500"));
            sizeValues.add(Messages.getText("GridCellFileWizSpatial_Size_1000"));
            sizeValues.add(Messages.getText("GridCellFileWizSpatial_Size_2000"));
            sizeValues.add(Messages.getText("GridCellFileWizSpatial_Size_5000"));
            sizeValues.add(Messages.getText("GridCellFileWizSpatial_Size_10000"));

            sizeCombo = new ComboBox<>(DataFormats.CHOICE.format());
            sizeCombo.setModel(new DefaultComboBoxModel<>(new Vector(sizeValues)));
            // Preselects the literal "2000". createGridCells also falls back to 2000 when the
            // selected text matches none of the ten entries.
            sizeCombo.setSelectedItem("2000");
            sizeCombo.setOriginalValue("2000");
            sizeLabel.setLabelFor(sizeCombo);

            JPanel sizePanel = new JPanel();
            sizePanel.setLayout(new FlowLayout(FlowLayout.LEADING));
            sizePanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
            sizePanel.add(sizeLabel);
            sizePanel.add(sizeCombo);

            //now do the projection combo
            JTextArea projectionInfo = new JTextArea(Messages.getText("GridCellFileWizSpatial_Projection_Info"));
            projectionInfo.setEditable(false);
            projectionInfo.setFont(this.getFont());
            projectionInfo.setForeground((new JLabel()).getForeground());
            projectionInfo.setBackground(this.getBackground());
            projectionInfo.setLineWrap(true);
            projectionInfo.setWrapStyleWord(true);

            JLabel projectionLabel = new JLabel(Messages.getText("GridCellFileWizSpatial_Projection_Label"));
            projectionLabel.setFont(this.getFont());
            projectionLabel.setToolTipText(Messages.getText("GridCellFileWizSpatial_Projection_ToolTip"));

            ArrayList utmZones = new ArrayList<>();

            // Produces 120 codes, a north and a south entry for each zone from 1 to 60, in the
            // form buildProjectionWkt parses back. For example, zone 17 adds "UTM17N" and then
            // "UTM17S".
            for (int ii = 1; ii <= 60; ii++) {
                utmZones.add("UTM"+ii+"N");
                utmZones.add("UTM"+ii+"S");
            }

            // SHG is listed first and selected by default, ahead of the 120 UTM codes, giving 121
            // choices.
            List projectionValues = new ArrayList<>();
            projectionValues.add("SHG");
            projectionValues.addAll(utmZones);

            projectionCombo = new ComboBox<>(DataFormats.CHOICE.format());
            projectionCombo.setModel(new DefaultComboBoxModel<>(new Vector(projectionValues)));
            projectionCombo.setSelectedItem("SHG");
            projectionCombo.setOriginalValue("SHG");

            JPanel projectionPanel = new JPanel();
            projectionPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
            projectionPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
            projectionPanel.add(projectionLabel);
            projectionPanel.add(projectionCombo);


            JPanel intro = new JPanel();
            intro.setLayout(new BoxLayout(intro, BoxLayout.Y_AXIS));
            intro.setAlignmentX(Component.LEFT_ALIGNMENT);
            intro.add(projectionInfo);
            intro.add(projectionPanel);
            intro.add(sizeInfo);
            intro.add(sizePanel);

            finishInfo = new JTextArea(Messages.getText("GridCellFileWizSpatial_Continue"));
            finishInfo.setEditable(false);
            finishInfo.setFont(this.getFont());
            finishInfo.setForeground((new JLabel()).getForeground());
            finishInfo.setBackground(this.getBackground());
            finishInfo.setLineWrap(true);
            finishInfo.setWrapStyleWord(true);

            spatialPanel.add(intro, BorderLayout.NORTH);
            spatialPanel.add(finishInfo, BorderLayout.SOUTH);

            // CardLayout shows the first card added, so "Spatial" is the card shown while step is
            // 0, and next or previous walk the cards in the order they were added.
            cardPanel.add("Spatial", spatialPanel);

            nameInfo = new JTextArea(Messages.getText("GridCellFileWizDestination_FileName"));
            nameInfo.setEditable(false);
            nameInfo.setFont(this.getFont());
            nameInfo.setForeground((new JLabel()).getForeground());
            nameInfo.setBackground(this.getBackground());
            nameInfo.setLineWrap(true);
            nameInfo.setWrapStyleWord(true);


            nameLabel = new JLabel(Messages.getText("GridCellFileWizDestination_Filename_Label"));
            nameLabel.setFont(this.getFont());
            nameLabel.setToolTipText(Messages.getText("GridCellFileWizDestination_Filename_ToolTip"));

            fileNameField = new ValueField("", DataFormats.PATH.format());
            nameLabel.setLabelFor(fileNameField);

            //create the button to open the browse dialog
            browseButton = new JButton(IconStore.getIcon("DIALOG_OpenFile"));
            // Despite their names, all three values are the field's heights. Each is used for both
            // the width and the height, so the browse button is square and as tall as the text
            // field.
            int minFileNameWidth = (int)(fileNameField.getMinimumSize().getHeight());
            int maxFileNameWidth = (int)(fileNameField.getMaximumSize().getHeight());
            int prefFileNameWidth = (int)(fileNameField.getPreferredSize().getHeight());

            browseButton.setMinimumSize(new Dimension(minFileNameWidth, minFileNameWidth));
            browseButton.setMaximumSize(new Dimension(maxFileNameWidth, maxFileNameWidth));
            browseButton.setPreferredSize(new Dimension(prefFileNameWidth, prefFileNameWidth));
            int buttonSize = (int)fileNameField.getSize().getHeight();

            //resize the button to be quadratic
            browseButton.setSize(buttonSize, buttonSize);

            browseButton.setToolTipText(Messages.getText("GridCellFileWizDestination_Filename_ToolTip"));
            // add the listener
            browseButton.addActionListener((e) -> browseDestination());

            //now construct a default filename
            String destinationFileName;
            String basinName;
            String fileName;

            // Builds the default output path as the project directory, a separator and the basin
            // name plus ".mod". Every character outside A-Z, a-z and 0-9 becomes an underscore, so
            // a basin named "Upper Creek-2" gives Upper_Creek_2.mod.
            destinationFileName = ProjectDataRegistry.currentProject().projectDirectory();
            basinName = ProjectDataRegistry.getBasinRecord().getNameSync();
            basinName = basinName.replaceAll("[^A-Za-z0-9]","_");
            fileName = basinName + ".mod";
            destinationFileName = destinationFileName + File.separator + fileName;


            fileNameField.setText(destinationFileName);

            JPanel nameFieldPanel = new JPanel();
            nameFieldPanel.setLayout(new GridBagLayout());
            GridBagConstraints c0 = new GridBagConstraints();
            nameFieldPanel.setBorder(BorderFactory.createEmptyBorder(0,15,0,25));

            //now add the label
            c0.gridx = 0;
            c0.gridy = 0;
            c0.weightx = 0.0;
            c0.fill = GridBagConstraints.NONE;
            c0.anchor = GridBagConstraints.WEST;
            c0.insets = new Insets(0, 0, 0, 0);
            nameFieldPanel.add(nameLabel, c0);

            //now add the name field, stretched over the remaining space
            c0.gridx = 1;
            c0.fill = GridBagConstraints.BOTH;
            c0.weightx = 1.0;
            c0.anchor = GridBagConstraints.CENTER;
            c0.insets = new Insets(0, 5, 0, 5);
            nameFieldPanel.add(fileNameField, c0);

            //now add the button at the trailing edge of the field, i.e. the remaining blank space
            c0.gridx = 2;
            c0.fill = GridBagConstraints.NONE;
            c0.weightx = 0.0;
            c0.anchor = GridBagConstraints.EAST;
            c0.insets = new Insets(0, 0, 0, 20);
            nameFieldPanel.add(browseButton, c0);

            //put it up top
            JPanel align2 = new JPanel();
            align2.setLayout(new BorderLayout());
            align2.add(nameFieldPanel, BorderLayout.NORTH);


            JPanel align1 = new JPanel();
            align1.setLayout(new BoxLayout(align1, BoxLayout.Y_AXIS));
            align1.setAlignmentX(Component.LEFT_ALIGNMENT);
            align1.add(nameInfo);
            align1.add(Box.createRigidArea(new Dimension(0, 10)));
            align1.add(align2);

            // finishInfo is reassigned here for the name card. The spatial card keeps the text
            // area it was given, which this field no longer references.
            finishInfo = new JTextArea(Messages.getText("GridCellFileWizDestination_Finish"));
            finishInfo.setEditable(false);
            finishInfo.setFont(this.getFont());
            finishInfo.setForeground((new JLabel()).getForeground());
            finishInfo.setBackground(this.getBackground());
            finishInfo.setLineWrap(true);
            finishInfo.setWrapStyleWord(true);

            finishPanel = new JPanel();
            // Give the panel a border layout.
            finishPanel.setLayout(new BorderLayout());
            finishPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            finishPanel.add(align1, BorderLayout.NORTH);
            finishPanel.add(finishInfo, BorderLayout.SOUTH);

            // The destination card is added second, so it is reached by one cardLayout.next from
            // the spatial card and corresponds to step 1.
            cardPanel.add("Name", finishPanel);

            // Panel for the back, next/finish and cancel buttons
            JPanel buttonPanel = new JPanel();
            buttonPanel.setBorder(BorderFactory.createEmptyBorder(9, 9, 9, 0));

            buttonPanel.setLayout(new SpacedGridLayout(new Dimension(3, 1), 4, 2));

            backButton = new JButton(Messages.getText("GridCellFileWizBack"));
            backButton.setFont(this.getFont());
            backButton.setToolTipText(Messages.getText("GridCellFileWizBackTT"));
            backButton.addActionListener((ActionEvent e) -> goBack());

            nextButton = new JButton(Messages.getText("GridCellFileWizNext"));

            nextButton.setFont(this.getFont());
            nextButton.setToolTipText(Messages.getText("GridCellFileWizNextTT"));
            nextButton.addActionListener((ActionEvent e) -> goNext());

            JButton cancelButton = new JButton(Messages.getText("GridCellFileWizCancel"));
            cancelButton.setFont(this.getFont());
            cancelButton.setToolTipText(Messages.getText("GridCellFileWizCancelTT"));
            cancelButton.addActionListener((ActionEvent e) -> closeWindow());

            // Since we start on the first panel, the back button should be disabled.
            backButton.setEnabled(false);
            // Starts at 0 to match the first card, which CardLayout displays initially.
            step = 0;

            buttonPanel.add(backButton, new Rectangle(0, 0, 1, 1));
            buttonPanel.add(nextButton, new Rectangle(1, 0, 1, 1));
            buttonPanel.add(cancelButton, new Rectangle(2, 0, 1, 1));

            JPanel mainPanel = new JPanel();
            mainPanel.setLayout(new SpacedGridLayout(new Dimension(3, 6), 2, 4));

            mainPanel.add(cardPanel, new Rectangle(0, 0, 3, 5));
            mainPanel.add(buttonPanel, new Rectangle(0, 5, 3, 1));

            getContentPane().add(mainPanel);

            setVisible(true);
        });
    }

    /**
     * Restores the file name field's normal text colour and creates the modal progress dialog
     * before the worker starts, so GridCellWorker.done always has a dialog to dispose. Because
     * done runs on the event thread, it cannot dispose the dialog before setVisible(true) enters
     * the modal dialog's nested event loop. That call blocks goNext until the worker has finished.
     */
    private void showProgressDialog() {
        fileNameField.setForeground((new JLabel()).getForeground());
        progressDialog = new ProgressDialog();
        progressDialog.setTitle("Creating Grid Cell File");
        progressDialog.setModal(true);
        progressDialog.setLocationRelativeTo(this);
        new GridCellWorker(this).execute();
        progressDialog.setVisible(true);
    }

    /**
     * Runs on the GridCellWorker background thread. It reads the two combo selections, builds the
     * intersection job and writes the file. It returns without writing anything when no size is
     * selected or when the basin has no data source file.
     */
    final void createGridCells () {

        String selectedItem;
        int sideLength;

        selectedItem = (String)sizeCombo.getSelectedItem();

        // With no size selected, nothing is computed or written; the worker still completes and
        // closes the wizard.
        if (selectedItem == null) return;

        // Maps the localized size text back to the number passed to the job as minArea, checking
        // the same message keys that filled the combo. For example, the Size_500 text yields 500.
        if (selectedItem.equals(Messages.getText("GridCellFileWizSpatial_Size_10"))) {
            sideLength = 10;
        }
        else if (selectedItem.equals(Messages.getText("GridCellFileWizSpatial_Size_20"))) {
            sideLength = 20;
        }
        else if (selectedItem.equals(Messages.getText("GridCellFileWizSpatial_Size_50"))) {
            sideLength = 50;
        }
        else if (selectedItem.equals(Messages.getText("GridCellFileWizSpatial_Size_100"))) {
            sideLength = 100;
        }
        else if (selectedItem.equals(Messages.getText("GridCellFileWizSpatial_Size_200"))) {
            sideLength = 200;
        }
        else if (selectedItem.equals(Messages.getText("GridCellFileWizSpatial_Size_500"))) {
            sideLength = 500;
        }
        else if (selectedItem.equals(Messages.getText("GridCellFileWizSpatial_Size_1000"))) {
            sideLength = 1000;
        }
        else if (selectedItem.equals(Messages.getText("GridCellFileWizSpatial_Size_2000"))) {
            sideLength = 2000;
        }
        else if (selectedItem.equals(Messages.getText("GridCellFileWizSpatial_Size_5000"))) {
            sideLength = 5000;
        }
        else if (selectedItem.equals(Messages.getText("GridCellFileWizSpatial_Size_10000"))) {
            sideLength = 10000;
        }
        else {
            sideLength = 2000;
        }

        String projectionCode;
        // An empty projection selection throws here rather than passing null on. Any code that
        // neither contains SHG nor starts with UTM makes buildProjectionWkt return null, and that
        // null becomes targetCrs.
        projectionCode = (String)Objects.requireNonNull(projectionCombo.getSelectedItem());
        String targetCrs = buildProjectionWkt(projectionCode);

        String inputFile;
        String gridFile;

        // The model is held only while the two file paths are read. The finally block releases it
        // on every exit, including the early return after the missing-features message.
        BasinModel3 basin = ProjectDataRegistry.getBasinRecord();
        try {
            BasinModel2 model = basin.acquireModel();
            // Objects.toString with a null default keeps a missing locator result as null, so the
            // test below catches both an absent path and an empty one.
            inputFile = Objects.toString(BasinFileLocator.getDataSourceFile(basin), null);
            if(inputFile == null || inputFile.isEmpty()) {
                JOptionPane.showMessageDialog(this, "No subbasin features found in basin.", "Subbasin Features Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            gridFile = model.getMapProperties().getFlowDirectionFilePath();
            if(gridFile == null || gridFile.isEmpty())
                JOptionPane.showMessageDialog(this, "No flow direction grid found for basin.", "Flow Direction Error", JOptionPane.ERROR_MESSAGE);
        }
        finally {
            basin.release();
        }

        // Intersects the "subbasin2D" layer of the data source, identified by its "name" field,
        // with the flow direction grid, using targetCrs as the output projection. Strict mode is
        // on only when a project is loaded.
        GridIntersectionJob job = GridIntersectionJob.builder().source(inputFile)
               .layerName("subbasin2D")
               .idField("name")
               .gridPath(gridFile)
               .minArea(sideLength)
               .targetCrs(targetCrs)
               .strict(ProjectDataRegistry.isLoaded())
               .build();
        // The wizard is registered with the job only around intersectCells, so no job callbacks
        // are expected once the cells are being written.
        job.addListener(this);
        List cells = job.intersectCells();
        job.removeListener(this);

        // The output path is the field's current text. It defaults to the basin-named .mod file
        // built in initFields or to whatever browseDestination last put there.
        CellListWriter.newBuilder().cells(cells).path(fileNameField.getText()).build().write();
    }

    /**
     * Reached only from step 1, since Back is disabled on step 0. Stepping back to 0 disables Back
     * again, and in both cases Next gets back its ordinary label and tooltip before the layout
     * shows the previous card.
     */
    private void goBack() {
        step--;
        if (step == 0) {
            backButton.setEnabled(false);
            setTitle(Messages.getText("GridCellFileWizNameTitle"));
        }
        if (step == 1) {
            setTitle(Messages.getText("GridCellFileWizNameTitle"));
        }
        nextButton.setText(Messages.getText("GridCellFileWizNext"));
        nextButton.setToolTipText(Messages.getText("GridCellFileWizNextTT"));
        cardLayout.previous(cardPanel);
    }

    /**
     * On step 1, Next acts as Finish: showProgressDialog blocks until the worker ends, and only
     * after that does step advance and the card layout move. On step 0, step becomes 1, Next is
     * relabelled Finish and the Name card is shown. Back is enabled on every advance.
     */
    private void goNext() {
        if (step == 1) {
            showProgressDialog();
        }
        step++;
        if (step == 1) {
            nextButton.setText(Messages.getText("GridCellFileWizFinish"));
            nextButton.setToolTipText(Messages.getText("GridCellFileWizFinishTT"));
            setTitle(Messages.getText("GridCellFileWizNameTitle"));
        }
        if (step == 0) {
            setTitle(Messages.getText("GridCellFileWizNameTitle"));
        }
        backButton.setEnabled(true);
        cardLayout.next(cardPanel);
    }

    /**
     * Callback from the intersection job listener.
     */
    @Override
    public void updateRows(List<?> list, int percent) {
        goNext();
    }

    /**
     * Opens a save chooser in the last-used directory, preselecting the current field path, with
     * .mod as the only filter. If the user cancels, the field and the settings stay unchanged. On
     * approval the field receives the chosen path forced to a .mod ending, and the chosen file's
     * parent directory is saved as the new last directory.
     */
    private void browseDestination() {
        String lastDirectory = ProjectDataRegistry.getSettings().lastDirectory();
        JFileChooser chooser = new JFileChooser(lastDirectory);
        chooser.setDialogTitle(Messages.getText("ExportBasinWizDestinationChooserTitle"));
        Dimension size = new Dimension(600, 400);
        chooser.setMinimumSize(size);
        chooser.setPreferredSize(size);
        chooser.setAcceptAllFileFilterUsed(false);

        FileNameExtensionFilter filter = new FileNameExtensionFilter("MOD (*.mod)", "mod");
        chooser.addChoosableFileFilter(filter);

        String existing = fileNameField.getText();
        File existingFile = new File(existing);
        chooser.setSelectedFile(existingFile);

        int returnVal = chooser.showSaveDialog(this);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File f = chooser.getSelectedFile();
            // The regex must match the whole path and is case-sensitive. "basin.mod" is kept as it
            // is, while "basin.MOD" or "basin.txt" goes through FileUtil.stripExtension and then
            // gets ".mod" appended.
            if (f.toString().matches(".*\\.mod")) {
                fileNameField.setText(f.toString());
            } else {
                String basename = FileUtil.stripExtension(f.toString());
                basename += ".mod";
                fileNameField.setText(basename);
            }

            ProjectDataRegistry.getSettings().setLastDirectory(f.getParent());
        }
    }

    /**
     * Returns pretty-printed WKT for the chosen code, or null when the code neither contains "SHG"
     * nor starts with "UTM". Each branch builds a GDAL SpatialReference, exports it and calls
     * delete() to free the native object before returning the string.
     */
    private static String buildProjectionWkt(String projectionCode) {
        SpatialReference srs;

        // Matches with contains rather than equals, so any code that includes SHG takes this
        // branch.
        if (projectionCode.contains("SHG")) {
            //SHG
            srs = new SpatialReference();
            // SHG is built as an Albers equal-area conic (SetACEA) on the NAD83 geographic system,
            // with metre units.
            srs.SetProjCS("USA_Contiguous_Albers_Equal_Area_Conic_USGS_version");
            srs.SetWellKnownGeogCS("NAD83");
            srs.SetACEA(
                    29.5,                                  // stdp1
                    45.5,                                  // stdp2
                    23.0, -96.0, 0.0, 0.0);        // clat, clong, falseeast, falsenorth
            srs.SetLinearUnits("Meter", 1.0);

            String wkt = srs.ExportToPrettyWkt();
            srs.delete();
            return wkt;

        } else if (projectionCode.startsWith("UTM")) {
            int zoneNum;
            int zoneHem;
            // The zone number is everything between the "UTM" prefix and the final letter, and the
            // hemisphere flag is 1 only for "N". For example, "UTM17N" gives zone 17 with flag 1
            // and the name "WGS 84 / UTM zone 17N", while "UTM5S" gives zone 5 with flag 0.
            zoneNum = Integer.parseInt(projectionCode.substring(3, projectionCode.length() - 1));
            zoneHem = projectionCode.substring(projectionCode.length() - 1).equals("N")?1:0;
            srs = new SpatialReference();
            srs.SetProjCS("WGS 84 / UTM zone " + zoneNum + projectionCode.substring(projectionCode.length() - 1));
            srs.SetWellKnownGeogCS("WGS84");
            srs.SetUTM(zoneNum, zoneHem);
            srs.SetLinearUnits("Meter", 1.0);

            String wkt = srs.ExportToPrettyWkt();
            srs.delete();
            return wkt;
        }

        return null;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("progress".equals(evt.getPropertyName())) {
            int progress = (Integer) evt.getNewValue();
            progressDialog.setProgress(progress);
        }
    }
}
