/*
 * Swing form for one terrain model showing its name, description, terrain filename and vertical
 * units, built once in the constructor alongside a TerrainEventHandler that stays attached until
 * dispose. Setters such as updateName and setDescription queue small updater tasks on the event
 * thread, and reload feeds them fresh values read from the terrain. apply writes only the
 * description and units back, detaching the handler around those writes and attaching a new one
 * afterwards. Only the description field and its editor button are ever enabled, and only when the
 * project permits saving.
 */
package hms.gui.basin;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.NodeType;
import hms.geo.ElevationModel;
import hms.geo.MathUtil;
import hms.gui.DescriptionDialog;
import hms.gui.explorer.ExplorerPanel;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collections;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class TerrainPanel extends BasePanel implements ActionListener {

    /** The terrain model backing the editor */
    protected MathUtil terrain;

    /** The terrain model's name */
    protected JLabel nameLabel;

    /** Terrain model description */
    protected ValueField descriptionField;

    /** Click to edit the terrain description */
    protected JButton descriptionButton;

    /** The terrain filename */
    protected ValueField filenameField;

    /** The vertical units */
    protected ComboBox<String> verticalUnitsBox;

    /** Handles incoming events for this panel */
    private TerrainEventHandler eventHandler;


    public TerrainPanel(MathUtil h) {
        terrain = h;
        eventHandler = new TerrainEventHandler(this,terrain,this);
        buildLayout();
    }

    /** Returns whether a terrain field has been modified, for basin nodes only */
    @Override
    public boolean needsSave(NodeType nodeType) {
        // Terrain edits count toward saving only for BASIN nodes; any change in description,
        // filename or units makes the answer true.
        if (nodeType.equals(NodeType.BASIN)) {
            if (descriptionField.isModified() ||
                filenameField.isModified() ||
                verticalUnitsBox.isModified()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public void dispose() {
        if (eventHandler != null) {
            eventHandler.dispose();
            eventHandler = null;
        }
        // The terrain reference is cleared, so a later reload throws inside each try and queues
        // nothing.
        terrain = null;
        disposed = true;
    }

    public void updateName(String text) {
        SwingUtilities.invokeLater(new TerrainNameUpdater(this, text));
    }

    /**
     * Each setter only queues an updater task on the event thread and returns at once.
     */
    public void setDescription(String text) {
        SwingUtilities.invokeLater(new TerrainDescriptionUpdater(this, text));
    }

    public void setFilename(String text) {
        SwingUtilities.invokeLater(new TerrainFilenameUpdater(this, text));
    }

    public void setVerticalUnits(ElevationModel valuesUnits) {
        SwingUtilities.invokeLater(new TerrainUnitsUpdater(this, valuesUnits));
    }

    @Override
    public void reload() {
        // Each field is read in its own try block, so a NullPointerException from one getter, such
        // as after dispose clears terrain, skips only that field.
        try {
            setDescription(terrain.getDescription());
        } catch (NullPointerException e) {
        }
        try {
            setFilename(terrain.getTerrainFile());
        } catch (NullPointerException e) {
        }
        try {
            setVerticalUnits(terrain.getUnits());
        } catch (NullPointerException e) {
        }
    }

    /** Updates model with changes from components on this panel */
    @Override
    public boolean apply() {
        // The handler is dropped before the writes below and a new one is made after, so events
        // raised by these writes have no handler of this panel listening.
        if (eventHandler != null) {
            eventHandler.dispose();
            eventHandler = null;
        }

        terrain.setDescription(descriptionField.getText());
        String units = (String) verticalUnitsBox.getSelectedItem();
        // Units are matched against the localized labels; a selection matching neither leaves the
        // terrain units unchanged, and the filename is never written back here.
        if (units.equals(Messages.get("Terrain_VerticalUnits_Meters"))) {
            terrain.setMetricUnits();
        } else if (units.equals(Messages.get("Terrain_VerticalUnits_Feet"))) {
            terrain.setImperialUnits();
        }
        eventHandler = new TerrainEventHandler(this,terrain,this);
        // Always reports success; nothing here refuses a value.
        return true;
    }


	/** Builds the content of this panel */
    public void buildLayout() {
        JLabel nameTitle = new JLabel(Messages.get("Terrain_Name_L"));
        nameTitle.setHorizontalTextPosition(SwingConstants.RIGHT);
        nameTitle.setToolTipText(Messages.get("Terrain_Name_TT"));
        Font baseFont = this.getFont();
        Font boldFont = new Font(baseFont.getName(), Font.BOLD, baseFont.getSize());
        nameTitle.setFont(boldFont);
        // The name label's text is passed to the description dialog when it opens.
        nameLabel = new JLabel(terrain.getName());
        nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
        nameLabel.setFont(boldFont);
        JLabel descTitle = new JLabel(Messages.get("Terrain_Desc_L"));
        descTitle.setHorizontalTextPosition(SwingConstants.RIGHT);
        descTitle.setToolTipText(Messages.get("Terrain_Desc_TT"));
        // A null or empty description starts the field as an empty string.
        if (terrain.getDescription() != null &&
                terrain.getDescription().length() > 0) {
            descriptionField = new ValueField(terrain.getDescription(),
                    DataFormats.DESCRIPTION.get());
        } else {
            descriptionField = new ValueField("", DataFormats.DESCRIPTION.get());
        }
        descriptionButton = new JButton(IconStore.getIcon("DIALOG_OpenEditor"));
        // The button is made square at the field's maximum, minimum and preferred heights, so it
        // lines up with the field in the form row.
        int v = (int) descriptionField.getMaximumSize().getHeight();
        int w = (int) descriptionField.getMinimumSize().getHeight();
        int x = (int) descriptionField.getPreferredSize().getHeight();
        descriptionButton.setMaximumSize(new Dimension(v,v));
        descriptionButton.setMinimumSize(new Dimension(w,w));
        descriptionButton.setPreferredSize(new Dimension(x,x));
        int u = (int) descriptionField.getSize().getHeight();
        descriptionButton.setSize(u,u);
        descriptionButton.setToolTipText(Messages.get("Terrain_Desc_Button_TT"));
        descriptionButton.setActionCommand("description");
        descriptionButton.addActionListener(this);
        FormLabel filenameTitle = new FormLabel(Messages.get("Terrain_Filename_L"), true);
        filenameTitle.setToolTipText(Messages.get("Terrain_Filename_TT"));
        if (terrain.hasTerrainFile()) {
            filenameField = new ValueField(terrain.getTerrainFile(),
                    DataFormats.FILENAME.get());
        } else {
            filenameField = new ValueField("", DataFormats.FILENAME.get());
        }
        // The filename field is display-only; its text changes only through code, such as the file
        // chooser branch of actionPerformed.
        filenameField.setEditable(false);
        FormLabel unitsTitle = new FormLabel(Messages.get("Terrain_VerticalUnits_L"), true);
        unitsTitle.setToolTipText(Messages.get("Terrain_VerticalUnits_TT"));
        Vector<String> units = new Vector<String>();
        units.add(Messages.get("Terrain_VerticalUnits_Meters"));
        units.add(Messages.get("Terrain_VerticalUnits_Feet"));
        // Units are sorted with DataUtil's comparator, so their order in the box follows the
        // localized label text.
        Collections.sort(units, DataUtil.getComparator());
        verticalUnitsBox = new ComboBox<String>();
        verticalUnitsBox.setModel(new DefaultComboBoxModel<String>(units));
        // Each branch sets the original value together with the selection; a terrain that is
        // neither meters nor feet gets neither.
        if (terrain.isMeters()) {
            verticalUnitsBox.setOriginalValue(Messages.get("Terrain_VerticalUnits_Meters"));
            verticalUnitsBox.setSelectedItem(Messages.get("Terrain_VerticalUnits_Meters"));
        } else if (terrain.isFeet()) {
            verticalUnitsBox.setOriginalValue(Messages.get("Terrain_VerticalUnits_Feet"));
            verticalUnitsBox.setSelectedItem(Messages.get("Terrain_VerticalUnits_Feet"));
        }
        // Four rows of three columns; the middle column takes all extra width through its weight
        // of 1, while the outer columns have weight 0.
        TableLayout layout = new TableLayout(4,3);
        layout.setRowWeight(0,0.75);
        layout.setRowWeight(1,0.50);
        layout.setRowWeight(2,1.00);
        layout.setColumnSize(0,TableLayout.LEFT);
        layout.setColumnSize(1,TableLayout.RIGHT);
        layout.setColumnSize(2,TableLayout.FILL);
        layout.setRowSize(0,TableLayout.PREFERRED);
        layout.setRowSize(1,TableLayout.PREFERRED);
        layout.setRowSize(2,TableLayout.PREFERRED);
        layout.setRowSize(3,TableLayout.PREFERRED);
        layout.setPadding(12, 4, 4, 4);
        layout.setGap(2);
        layout.setSpacing(4);
        layout.setCellAlignment(0, 0, TableLayout.CENTER);
        layout.setCellAlignment(1, 0, TableLayout.CENTER);
        layout.setCellAlignment(2, 0, TableLayout.CENTER);
        layout.setCellAlignment(3, 0, TableLayout.CENTER);
        layout.setCellAnchor(0, 0, TableLayout.CENTER);
        layout.setColumnWeight(0, 0.00);
        layout.setColumnWeight(1, 1.00);
        layout.setColumnWeight(2, 0.00);
        this.setLayout(layout);
        // Twelve components, three per form line in this order: title, value, then a filler or the
        // description button.
        add(nameTitle);
        add(nameLabel);
        add(createFiller());
        add(descTitle);
        add(descriptionField);
        add(descriptionButton);
        add(filenameTitle);
        add(filenameField);
        add(createFiller());
        add(unitsTitle);
        add(verticalUnitsBox);
        add(createFiller());
        // Called with true, so enabling happens now rather than through the queued updater.
        setEditingEnabled(true);
    }

    /** Enables or disables editing of terrain components */
    public void setEditingEnabled(boolean enabled) {
        boolean savePermitted = ProjectDataRegistry.getProject().savePermitted();
        // When enabled, filename and units are disabled in both branches; only the description
        // field and button follow the project's save permission.
        if (enabled) {
            if (savePermitted) {
                descriptionField.setEnabled(true);
                descriptionButton.setEnabled(true);
                filenameField.setEnabled(false);
                verticalUnitsBox.setEnabled(false);
            } else {
                descriptionField.setEnabled(false);
                descriptionButton.setEnabled(false);
                filenameField.setEnabled(false);
                verticalUnitsBox.setEnabled(false);
            }
        } else {
            // Disabling is deferred to the event thread through EditingStateUpdater, which
            // receives the save permission read above.
            SwingUtilities.invokeLater(new EditingStateUpdater(this, savePermitted));
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("description")) {
            DescriptionDialog dialog = null;
            // The ancestor four parents up decides the dialog's owner: an ExplorerPanel uses the
            // main frame, while any other JPanel is walked three more parents up to a Frame.
            Component component = this.getParent().getParent().getParent().getParent();
            if (component instanceof ExplorerPanel) {
                dialog = new DescriptionDialog(Hms.hmsFrame(), descriptionField,
                        nameLabel.getText(), Messages.get("Terrain_Desc"));
            } else if (component instanceof JPanel) {
                Frame frame = (Frame) component.getParent().getParent().getParent();
                dialog = new DescriptionDialog(frame, descriptionField,
                        nameLabel.getText(), Messages.get("Terrain_Desc"));
            }
            // If the ancestor is neither, dialog stays null and the NullPointerException from
            // build is swallowed, so no dialog appears.
            try {
                dialog.build();
                dialog.showDialog(true);
            } catch (NullPointerException ex) {
            }
        } else if (e.getActionCommand().equals("filename")) {
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogTitle(Messages.get("Terrain_FileChooser_Title"));
            // The chooser opens in the default directory only if that path exists; otherwise
            // JFileChooser keeps its own starting directory.
            String target = DataUtil.getDefaultDirectory();
            File file = new File(target);
            if (file.exists()) {
                chooser.setCurrentDirectory(file);
            }
            if (chooser.showDialog(this, Messages.get("Terrain_FileChooser_Select"))
                    == JFileChooser.APPROVE_OPTION) {
                File theFile = chooser.getSelectedFile();
                // On approval the chosen file's parent folder becomes the stored directory, and
                // the full path goes into the filename field, not yet into the terrain.
                ProjectDataRegistry.getSettings().setDirectory(theFile.getParent());
                filenameField.setText(theFile.getPath());
            }
        }
    }
}
