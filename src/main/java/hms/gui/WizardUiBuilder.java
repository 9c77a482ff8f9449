/*
 * Builds the terrain wizard's interface on the event thread and stores every control the wizard
 * later reads in the wizard's own fields. Two cards, "Name" then "Properties", go into a
 * CardLayout container so goNext and goBack can flip between them in that order, with a row of
 * Back, Next and Cancel buttons beneath. The listeners receive this builder and reach the wizard
 * through its wizard field. The dialog is made visible only as the last step, after every field
 * has been assigned.
 */
package hms.gui;

import hms.IconStore;
import hms.Messages;
import hms.gui.dsspath.SpacedGridLayout;
import hms.gui.dsspath.ValueField;
import hms.model.data.DataFormats;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

class WizardUiBuilder implements Runnable {

    WizardUiBuilder(TerrainDataWizard wizard) {
        this.wizard = wizard;
    }

    final TerrainDataWizard wizard;

    @Override
    public void run() {
        wizard.positionDialog();
        wizard.setTitle(Messages.getText("TerrainDataWizNameTitle"));

        // The chained assignments keep the card container and layout on the wizard, which goBack
        // and goNext need in order to call cardLayout.previous and next.
        Container content = wizard.cardPanel = new Container();
        wizard.cardLayout = new CardLayout();
        content.setLayout(wizard.cardLayout);

        // Create name panel
        JPanel token1 = wizard.namePage = new JPanel();
        token1.setLayout(new BorderLayout());
        token1.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Each text area is styled to read like a label: not editable, in the dialog's font, with
        // label foreground and dialog background, and wrapped at word boundaries.
        JTextArea p1ta1 = new JTextArea(Messages.getText("TerrainDataWizNameInfo"));
        p1ta1.setEditable(false);
        p1ta1.setFont(wizard.getFont());
        p1ta1.setForeground((new JLabel()).getForeground());
        p1ta1.setBackground(wizard.getBackground());
        p1ta1.setLineWrap(true);
        p1ta1.setWrapStyleWord(true);

        JLabel nameLabel = new JLabel(Messages.getText("TerrainDataWizName"));
        nameLabel.setFont(wizard.getFont());
        nameLabel.setToolTipText(Messages.getText("TerrainDataWizNameTT"));

        // The default name comes from the terrain store, and selectAll lets the first keystroke
        // replace it; the field's length limit comes from DataFormats.ForecastDefaults.
        String defName = wizard.dataStore.generateUniqueName("");
        int maxLen = DataFormats.ForecastDefaults.getMaxLength();
        wizard.nameField = new ValueField(defName, maxLen);
        wizard.nameField.selectAll();
        nameLabel.setLabelFor(wizard.nameField);

        JPanel p1p1 = new JPanel();
        p1p1.setLayout(new FlowLayout(FlowLayout.LEADING));
        p1p1.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 0));
        p1p1.add(nameLabel);
        p1p1.add(wizard.nameField);

        JTextArea p1ta2 = new JTextArea(Messages.getText("TerrainDataWizNameContinue"));
        p1ta2.setEditable(false);
        p1ta2.setFont(wizard.getFont());
        p1ta2.setForeground((new JLabel()).getForeground());
        p1ta2.setBackground(wizard.getBackground());
        p1ta2.setLineWrap(true);
        p1ta2.setWrapStyleWord(true);

        token1.add(p1ta1, BorderLayout.NORTH);
        token1.add(p1p1, BorderLayout.CENTER);
        token1.add(p1ta2, BorderLayout.SOUTH);

        // Added first, so it is the card shown when the dialog opens, which matches step 0.
        content.add("Name", token1);

        // Create properties panel
        JPanel token2 = wizard.propertiesPage = new JPanel();
        token2.setLayout(new BorderLayout());
        token2.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JTextArea p2ta1 = new JTextArea(Messages.getText("TerrainDataWiz_Properties_Info"));
        p2ta1.setEditable(false);
        p2ta1.setFont(wizard.getFont());
        p2ta1.setForeground((new JLabel()).getForeground());
        p2ta1.setBackground(wizard.getBackground());
        p2ta1.setLineWrap(true);
        p2ta1.setWrapStyleWord(true);

        JLabel fileLabel = new JLabel(Messages.getText("TerrainDataWiz_FileName_Label"));
        fileLabel.setFont(wizard.getFont());
        fileLabel.setToolTipText(Messages.getText("TerrainDataWiz_FileName_LabelTT"));

        wizard.fileField = new JTextField(DataFormats.DefaultSettings.getColumns());
        fileLabel.setLabelFor(wizard.fileField);

        // Same sizing as ComponentLinker.sizeButtonLike: a square button matching the text field's
        // maximum, minimum and preferred heights. The field has not been laid out yet, so getSize
        // reports height 0 here.
        wizard.browseButton = new JButton(IconStore.getIcon("DIALOG_OpenFile"));
        int maxSize = (int) wizard.fileField.getMaximumSize().getHeight();
        int minSize = (int) wizard.fileField.getMinimumSize().getHeight();
        int prefSize = (int) wizard.fileField.getPreferredSize().getHeight();
        wizard.browseButton.setMaximumSize(new Dimension(maxSize, maxSize));
        wizard.browseButton.setMinimumSize(new Dimension(minSize, minSize));
        wizard.browseButton.setPreferredSize(new Dimension(prefSize, prefSize));
        maxSize = (int) wizard.fileField.getSize().getHeight();
        wizard.browseButton.setSize(maxSize, maxSize);
        wizard.browseButton.setToolTipText(Messages.getText("TerrainDataWiz_FileName_Button"));
        wizard.browseButton.setAlignmentX(0.5f);
        wizard.browseButton.setAlignmentY(0.5f);

        // BrowseAction calls browseFile on the wizard, reached through this builder.
        ActionListener buttonListener = new BrowseAction(this);
        wizard.browseButton.addActionListener(buttonListener);

        JPanel p2p1 = new JPanel();
        p2p1.setLayout(new GridBagLayout());

        // One constraints object is reused for all three cells, so each property a cell depends on
        // is set again before each add; GridBagLayout copies the constraints when the component is
        // added.
        GridBagConstraints c = new GridBagConstraints();

        p2p1.setBorder(BorderFactory.createEmptyBorder(30, 15, 0, 10));

        // fileLabel
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, 0, 0);
        p2p1.add(fileLabel, c);

        // textField
        c.gridx = 1;
        // Only the text field has weightx 1, so it takes all the extra width while the label and
        // button keep their preferred sizes.
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(0, 5, 0, 5);
        p2p1.add(wizard.fileField, c);

        // button
        c.gridx = 2;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(0, 0, 0, 20);
        p2p1.add(wizard.browseButton, c);


        // Order matters: index 0 is meters and is selected by default, and both texts must equal
        // TerrainDataWizard's metersLabel and feetLabel for finish to set the units.
        Vector<String> unitsChoices = new Vector<>();
        unitsChoices.add(Messages.getText("TerrainDataWiz_VertUnits_Meters"));
        unitsChoices.add(Messages.getText("TerrainDataWiz_VertUnits_Feet"));
        wizard.unitsCombo = new JComboBox<>(new DefaultComboBoxModel<>(unitsChoices));
        wizard.unitsCombo.setSelectedIndex(0);

        JLabel unitsLabel = new JLabel(Messages.getText("TerrainDataWiz_VertUnits_Label"));
        unitsLabel.setFont(wizard.getFont());
        unitsLabel.setToolTipText(Messages.getText("TerrainDataWiz_VertUnits_LabelTT"));
        unitsLabel.setLabelFor(wizard.unitsCombo);

        JPanel p2p2 = new JPanel();
        p2p2.setLayout(new FlowLayout());
        p2p2.add(unitsLabel);
        p2p2.add(wizard.unitsCombo);

        JPanel p2s1 = new JPanel();
        p2s1.setLayout(new BorderLayout());
        p2s1.add(p2p2, BorderLayout.WEST);
        p2s1.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 0));

        JPanel p2t1 = new JPanel();
        p2t1.setLayout(new BorderLayout());
        p2t1.add(p2p1, BorderLayout.NORTH);
        p2t1.add(p2s1, BorderLayout.SOUTH);

        JPanel p2u1 = new JPanel();
        p2u1.setLayout(new BorderLayout());
        // Nesting the file and units rows in the NORTH slot of another BorderLayout keeps them at
        // the top rather than stretched over the page's height.
        p2u1.add(p2t1, BorderLayout.NORTH);

        JTextArea p2ta2 = new JTextArea(Messages.getText("TerrainDataWiz_Properties_Continue"));
        p2ta2.setEditable(false);
        p2ta2.setFont(wizard.getFont());
        p2ta2.setForeground((new JLabel()).getForeground());
        p2ta2.setBackground(wizard.getBackground());
        p2ta2.setLineWrap(true);
        p2ta2.setWrapStyleWord(true);

        token2.add(p2ta1, BorderLayout.NORTH);
        token2.add(p2u1, BorderLayout.CENTER);
        token2.add(p2ta2, BorderLayout.SOUTH);
        // Second card, reached by the first cardLayout.next call.
        content.add("Properties", token2);

        // Create button panel
        JPanel buttonPanel0 = new JPanel();
        buttonPanel0.setBorder(BorderFactory.createEmptyBorder(9, 9, 9, 0));
        buttonPanel0.setLayout(new SpacedGridLayout(new Dimension(3, 1), 4, 2));
        wizard.backButton = new JButton(Messages.getText("TerrainDataWizBack"));
        wizard.backButton.setFont(wizard.getFont());
        wizard.backButton.setToolTipText(Messages.getText("TerrainDataWizBackTT"));
        ActionListener backListener = new BackAction(this);
        wizard.backButton.addActionListener(backListener);
        wizard.nextButton = new JButton(Messages.getText("TerrainDataWizNext"));
        wizard.nextButton.setFont(wizard.getFont());
        wizard.nextButton.setToolTipText(Messages.getText("TerrainDataWizNextTT"));
        ActionListener nextListener = new NextAction(this);
        wizard.nextButton.addActionListener(nextListener);
        wizard.cancelButton = new JButton(Messages.getText("TerrainDataWizCancel"));
        wizard.cancelButton.setFont(wizard.getFont());
        wizard.cancelButton.setToolTipText(Messages.getText("TerrainDataWizCancelTT"));
        ActionListener cancelListener = new CancelAction(this);
        wizard.cancelButton.addActionListener(cancelListener);
        // Back starts disabled and step starts at 0 because the Name card is shown first; goBack
        // disables Back again whenever step returns to 0.
        wizard.backButton.setEnabled(false);
        wizard.step = 0;

        // The Rectangles place Back, Next and Cancel in columns 0, 1 and 2 of a three-by-one grid.
        buttonPanel0.add(wizard.backButton, new Rectangle(0, 0, 1, 1));
        buttonPanel0.add(wizard.nextButton, new Rectangle(1, 0, 1, 1));
        buttonPanel0.add(wizard.cancelButton, new Rectangle(2, 0, 1, 1));

        JPanel np = new JPanel();
        // The cards span the first five of six rows and the buttons take the last row, so the
        // pages get most of the height.
        np.setLayout(new SpacedGridLayout(new Dimension(3, 6), 2, 4));
        np.add(content, new Rectangle(0, 0, 3, 5));
        np.add(buttonPanel0, new Rectangle(0, 5, 3, 1));

        wizard.getContentPane().add(np);
        // Shown only after every field and listener is set, so no button can be used before the
        // wizard's fields are filled.
        wizard.setVisible(true);
    }
}
