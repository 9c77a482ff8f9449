package hms.gui.basin;

import hms.Hms;
import hms.Messages;
import hms.NodeType;
import hms.gui.DescriptionDialog;
import hms.gui.dsspath.ValueField;
import hms.model.Project;
import hms.model.data.DataFormats;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * The project tab: shows the project's name, directory and DSS file, and edits its description.
 */
public class TreeView extends BasePanel implements ActionListener {

    /**
     * The project shown; null once disposed.
     */
    protected Project project;

    protected JLabel nameLabel;
    protected ValueField descriptionField;
    protected JButton descriptionButton;

    public TreeView(Project project) {
        this.project = project;
        buildUi();
    }

    /**
     * Only the project node type reports unsaved edits, and only for the description.
     */
    @Override
    public boolean needsSave(NodeType nodeType) {
        return nodeType.equals(NodeType.PROJECT) && descriptionField.isModified();
    }

    /**
     * Writes the description to the project when it was edited here, so a description set elsewhere
     * (File > Properties) is not put back by the field's text.
     */
    @Override
    public boolean apply() {
        if (descriptionField.isModified()) {
            project.setDescription(descriptionField.getText());
        }
        descriptionField.resetText(project.description());
        return true;
    }

    @Override
    public void reload() {
        descriptionField.resetText(project.description());
    }

    @Override
    public void dispose() {
        project = null;
        disposed = true;
    }

    /**
     * Creates the rows for name, description, directory and DSS file.
     */
    public void buildUi() {
        Font font = getFont();
        Font boldFont = new Font(font.getName(), Font.BOLD, font.getSize());

        JLabel nameTitle = new JLabel(Messages.getText("Project_Name_L"));
        nameTitle.setToolTipText(Messages.getText("Project_Name_TT"));
        nameTitle.setFont(boldFont);
        nameLabel = new JLabel(project.getName());
        nameLabel.setHorizontalAlignment(JLabel.LEADING);
        nameLabel.setFont(boldFont);

        JLabel descriptionLabel = new JLabel(Messages.getText("Project_Description_L"));
        descriptionLabel.setToolTipText(Messages.getText("Project_Description_TT"));
        descriptionField = new ValueField(project.description(), DataFormats.fullBlock.getSize());
        descriptionField.setEnabled(project.savePermitted());

        // The button opens the description editor; it is kept square at the field's height.
        descriptionButton = new JButton("...");
        int height = (int) descriptionField.getPreferredSize().getHeight();
        descriptionButton.setPreferredSize(new Dimension(height, height));
        descriptionButton.setToolTipText(Messages.getText("Project_Desc_Button_TT"));
        descriptionButton.setActionCommand("description");
        descriptionButton.addActionListener(this);
        descriptionButton.setEnabled(project.savePermitted());

        JLabel directoryTitle = new JLabel(Messages.getText("Project_Directory_L"));
        directoryTitle.setToolTipText(Messages.getText("Project_Directory_TT"));
        JLabel directoryLabel = new JLabel(project.projectDirectory());

        JLabel dssTitle = new JLabel(Messages.getText("Project_DssFile_L"));
        dssTitle.setToolTipText(Messages.getText("Project_DssFile_TT"));
        JLabel dssLabel = new JLabel(project.getProjectDSSFileName());

        // Four rows of label, value and a third cell (the description button or a hidden filler).
        setLayout(createFormLayout(4));

        add(nameTitle);
        add(nameLabel);
        add(createHiddenButton());
        add(descriptionLabel);
        add(descriptionField);
        add(descriptionButton);
        add(directoryTitle);
        add(directoryLabel);
        add(createHiddenButton());
        add(dssTitle);
        add(dssLabel);
        add(createHiddenButton());
    }

    /**
     * Opens the description editor on the description field.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        if ("description".equals(event.getActionCommand())) {
            DescriptionDialog dialog = new DescriptionDialog(Hms.hmsFrame(), descriptionField,
                project.getName(), Messages.getText("Project_Desc"));
            dialog.initialize();
            dialog.display(true);
        }
    }
}
