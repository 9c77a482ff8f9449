/*
 * Builds the whole GisFeatureWizard interface on the event thread: three cards in a CardLayout, a
 * navigation row, and the listeners that route clicks back to the wizard. Every component is
 * written into the wizard's fields, which goNext, goBack and browseFile read later, so this run
 * must finish before any of them is called. It counts the basin's elements between acquireModel
 * and release to decide which element types to offer. It also sets the starting state that goNext
 * expects: step 0, Back disabled, and Next enabled only when a type is offered.
 */
package hms.gui;

import hms.Messages;
import hms.IconStore;
import hms.gui.dsspath.SpacedGridLayout;
import hms.model.basin.BasinModel2;
import hms.model.data.DataFormats;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

class WizardPanelBuilder implements Runnable {

    /**
     * The wizard being built; the listeners created here reach it through this field.
     */
    final GisFeatureWizard wizard;

    WizardPanelBuilder(GisFeatureWizard wizard) {
        this.wizard = wizard;
    }

    @Override
    public void run() {
        wizard.positionDialog();

        // Setup the base design
        if (wizard.mode == 0) {
            wizard.setTitle(Messages.getString("GisFeatureWizType_TitleGeoref"));
        } else {
            wizard.setTitle(Messages.getString("GisFeatureWizType_TitleImport"));
        }
        
        // The cards added below, ElementType, FileName and FieldDefn, are walked in that order by
        // CardLayout next and previous, matching steps 0, 1 and 2.
        wizard.cardPanel = new java.awt.Container();
        wizard.cardLayout = new java.awt.CardLayout();
        wizard.cardPanel.setLayout(wizard.cardLayout);

        // Panel to specify the type of the element to be imported
        wizard.elementPanel = new JPanel();
        wizard.elementPanel.setLayout(new BorderLayout());
        wizard.elementPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JTextArea infoText;
        if (wizard.mode == 0) {
            infoText = new JTextArea(Messages.getString("GisFeatureWiz_ElemType_InfoGeoref"));
        } else {
            infoText = new JTextArea(Messages.getString("GisFeatureWiz_ElemType_InfoImport"));
        }
        // Read-only, word-wrapped text styled like a label: the wizard's font, a default JLabel's
        // foreground colour and the wizard's background. The other text blocks below repeat this
        // styling.
        infoText.setEditable(false);
        infoText.setFont(wizard.getFont());
        infoText.setForeground(new JLabel().getForeground());
        infoText.setBackground(wizard.getBackground());
        infoText.setLineWrap(true);
        infoText.setWrapStyleWord(true);

        // The counts stay 0 unless they are read from the basin snapshot.
        int subbasinCount = 0;
        int reachCount = 0;
        int reservoirCount = 0;
        try {
            // acquireModel is paired with release in finally, so the basin is released even if a
            // count call throws.
            BasinModel2 basinModelSnapshot = wizard.basin.acquireModel();
            subbasinCount = basinModelSnapshot.getElementCount(ElementType.SUBBASIN);
            reachCount = basinModelSnapshot.getElementCount(ElementType.REACH);
            reservoirCount = basinModelSnapshot.getElementCount(ElementType.RESERVOIR);
        } finally {
            wizard.basin.release();
        }

        JLabel elementTypeLabel = new JLabel(Messages.getString("GisFeatureWiz_ElemType_Label"));
        elementTypeLabel.setFont(wizard.getFont());
        elementTypeLabel.setToolTipText(Messages.getString("GisFeatureWiz_ElemType_LabelTT"));

        wizard.elementTypeCombo = new JComboBox<>();
        Vector<String> elementOptions = new Vector<>();
        // mode 1 always offers subbasins and reaches; other modes offer each type only when the
        // basin has at least one. For example, in mode 0 a basin with 3 subbasins, 0 reaches and 2
        // reservoirs, with the registry loaded, gets Subbasins and Reservoirs.
        if (wizard.mode == 1) {
            elementOptions.add(Messages.getString("GisFeatureWiz_ElemType_Subbasins"));
        } else if (subbasinCount > 0) {
            elementOptions.add(Messages.getString("GisFeatureWiz_ElemType_Subbasins"));
        }
        if (wizard.mode == 1) {
            elementOptions.add(Messages.getString("GisFeatureWiz_ElemType_Reaches"));
        } else if (reachCount > 0) {
            elementOptions.add(Messages.getString("GisFeatureWiz_ElemType_Reaches"));
        }
        // Reservoirs also need ProjectDataRegistry.isLoaded() in both modes, so an unloaded
        // registry never offers them.
        if (wizard.mode == 1 && ProjectDataRegistry.isLoaded()) {
            elementOptions.add(Messages.getString("GisFeatureWiz_ElemType_Reservoirs"));
        } else if (reservoirCount > 0 && ProjectDataRegistry.isLoaded()) {
            elementOptions.add(Messages.getString("GisFeatureWiz_ElemType_Reservoirs"));
        }

        // These label strings are the ones goNext compares against to choose the ElementType.
        wizard.elementTypeCombo.setModel(new DefaultComboBoxModel<>(elementOptions));
        // Selects the first option only when one was added, for example not when georeferencing a basin with no elements.
        if (!elementOptions.isEmpty()) {
            wizard.elementTypeCombo.setSelectedIndex(0);
        }
        elementTypeLabel.setLabelFor(wizard.elementTypeCombo);

        // Leading flow keeps the label and combo together at the left, 10 pixels in from the top
        // and left.
        JPanel typePanel = new JPanel();
        typePanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        typePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 0));
        typePanel.add(elementTypeLabel);
        typePanel.add(wizard.elementTypeCombo);

        JTextArea continueText;
        if (wizard.mode == 0) {
            continueText = new JTextArea(Messages.getString("GisFeatureWiz_ElemType_ContinueGeoref"));
        } else {
            continueText = new JTextArea(Messages.getString("GisFeatureWiz_ElemType_ContinueImport"));
        }
        continueText.setEditable(false);
        continueText.setFont(wizard.getFont());
        continueText.setForeground(new JLabel().getForeground());
        continueText.setBackground(wizard.getBackground());
        continueText.setLineWrap(true);
        continueText.setWrapStyleWord(true);

        wizard.elementPanel.add(infoText, BorderLayout.NORTH);
        wizard.elementPanel.add(typePanel, BorderLayout.CENTER);
        wizard.elementPanel.add(continueText, BorderLayout.SOUTH);

        // First card, shown when the wizard opens.
        wizard.cardPanel.add("ElementType", wizard.elementPanel);

        // Panel to select the file with the spatial information
        wizard.filePanel = new JPanel();
        wizard.filePanel.setLayout(new BorderLayout());
        wizard.filePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JTextArea fileText = new JTextArea(Messages.getString("GisFeatureWiz_FileName_Info"));
        fileText.setEditable(false);
        fileText.setFont(wizard.getFont());
        fileText.setForeground(new JLabel().getForeground());
        fileText.setBackground(wizard.getBackground());
        fileText.setLineWrap(true);
        fileText.setWrapStyleWord(true);

        JLabel pathLabel = new JLabel(Messages.getString("GisFeatureWiz_FileName_Label"));
        pathLabel.setFont(wizard.getFont());
        pathLabel.setToolTipText(Messages.getString("GisFeatureWiz_FileName_LabelTT"));
        // Starts empty, 256 columns wide; Next with no file shows the read error and stays here.
        wizard.filePathField = new JTextField(DataFormats.defaultFile.getSize());
        pathLabel.setLabelFor(wizard.filePathField);
        wizard.browseButton = new JButton(IconStore.getIcon("DIALOG_OpenFile"));

        // The browse button is made square, with each side equal to the text field's maximum,
        // minimum or preferred height, so it lines up with the field.
        int pathHeight = (int) wizard.filePathField.getMaximumSize().getHeight();
        int pathHeightMin = (int) wizard.filePathField.getMinimumSize().getHeight();
        int pathHeightPref = (int) wizard.filePathField.getPreferredSize().getHeight();
        wizard.browseButton.setMaximumSize(new Dimension(pathHeight, pathHeight));
        wizard.browseButton.setMinimumSize(new Dimension(pathHeightMin, pathHeightMin));
        wizard.browseButton.setPreferredSize(new Dimension(pathHeightPref, pathHeightPref));
        pathHeight = (int) wizard.filePathField.getSize().getHeight();
        wizard.browseButton.setSize(pathHeight, pathHeight);
        wizard.browseButton.setToolTipText(Messages.getString("GisFeatureWiz_FileName_Button"));
        wizard.browseButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        wizard.browseButton.setAlignmentY(Component.CENTER_ALIGNMENT);
        // The listener forwards clicks to the wizard's browseFile.
        wizard.browseButton.addActionListener(new BrowseListener(this));

        JPanel pathPanel = new JPanel();
        pathPanel.setLayout(new GridBagLayout());
        // One row: label in column 0, path field in column 1, browse button in column 2.
        GridBagConstraints c = new GridBagConstraints();
        pathPanel.setBorder(BorderFactory.createEmptyBorder(30, 15, 0, 10));
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, 0, 0);
        pathPanel.add(pathLabel, c);
        c.gridx = 1;
        c.fill = GridBagConstraints.BOTH;
        // Only the field has a nonzero weightx, so all extra width goes to it.
        c.weightx = 1;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(0, 5, 0, 5);
        pathPanel.add(wizard.filePathField, c);
        c.gridx = 2;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        c.anchor = GridBagConstraints.EAST;
        // 20 pixels of space are kept to the right of the button.
        c.insets = new Insets(0, 0, 0, 20);
        pathPanel.add(wizard.browseButton, c);

        JPanel pathCenterPanel = new JPanel();
        pathCenterPanel.setLayout(new BorderLayout());
        // Placed NORTH so the row keeps its preferred height instead of stretching to fill the
        // card.
        pathCenterPanel.add(pathPanel, BorderLayout.NORTH);

        JTextArea fileContinueText = new JTextArea(Messages.getString("GisFeatureWiz_FileName_Continue"));
        fileContinueText.setEditable(false);
        fileContinueText.setFont(wizard.getFont());
        fileContinueText.setForeground(new JLabel().getForeground());
        fileContinueText.setBackground(wizard.getBackground());
        fileContinueText.setLineWrap(true);
        fileContinueText.setWrapStyleWord(true);

        wizard.filePanel.add(fileText, BorderLayout.NORTH);
        wizard.filePanel.add(pathCenterPanel, BorderLayout.CENTER);
        wizard.filePanel.add(fileContinueText, BorderLayout.SOUTH);
        // Second card, reached at step 1.
        wizard.cardPanel.add("FileName", wizard.filePanel);

        // Panel to select the field with the name/identifier attribute
        wizard.fieldPanel = new JPanel();
        wizard.fieldPanel.setLayout(new BorderLayout());
        wizard.fieldPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JTextArea fieldText;
        if (wizard.mode == 0) {
            fieldText = new JTextArea(Messages.getString("GisFeatureWiz_FieldDefn_InfoGeoref"));
        } else {
            fieldText = new JTextArea(Messages.getString("GisFeatureWiz_FieldDefn_InfoImport"));
        }
        fieldText.setEditable(false);
        fieldText.setFont(wizard.getFont());
        fieldText.setForeground(new JLabel().getForeground());
        fieldText.setBackground(wizard.getBackground());
        fieldText.setLineWrap(true);
        fieldText.setWrapStyleWord(true);

        // goNext casts the list model back to DefaultListModel to refill it.
        DefaultListModel<String> fieldListModel = new DefaultListModel<>();
        wizard.fieldList = new JList<>(fieldListModel);
        // Single selection makes getSelectedValue return the one field chosen.
        wizard.fieldList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane fieldListPane = new JScrollPane(wizard.fieldList);
        fieldListPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // With no horizontal scroll bar, long field names are cut off at the list's width.
        fieldListPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        JPanel fieldPathPanel = new JPanel();
        // The 250-pixel right border keeps the list narrow within the card.
        fieldPathPanel.setBorder(BorderFactory.createEmptyBorder(10, 15, 10, 250));
        fieldPathPanel.setLayout(new BorderLayout());
        fieldPathPanel.add(fieldListPane, BorderLayout.CENTER);

        JTextArea fieldEndText = new JTextArea(Messages.getString("GisFeatureWiz_FieldDefn_Finish"));
        fieldEndText.setEditable(false);
        fieldEndText.setFont(wizard.getFont());
        fieldEndText.setForeground(new JLabel().getForeground());
        fieldEndText.setBackground(wizard.getBackground());
        fieldEndText.setLineWrap(true);
        fieldEndText.setWrapStyleWord(true);

        wizard.fieldPanel.add(fieldText, BorderLayout.NORTH);
        wizard.fieldPanel.add(fieldPathPanel, BorderLayout.CENTER);
        wizard.fieldPanel.add(fieldEndText, BorderLayout.SOUTH);
        // Third card, reached at step 2, where Next becomes Finish.
        wizard.cardPanel.add("FieldDefn", wizard.fieldPanel);

        // Bottom buttons navigation panel
        JPanel navPanel = new JPanel();
        navPanel.setBorder(BorderFactory.createEmptyBorder(9, 9, 9, 0));
        // Navigation row laid out as a grid three cells wide and one high.
        navPanel.setLayout(new SpacedGridLayout(new Dimension(3, 1), 4, 2));

        wizard.backButton = new JButton(Messages.getString("GisFeatureWizBack"));
        wizard.backButton.setFont(wizard.getFont());
        wizard.backButton.setToolTipText(Messages.getString("GisFeatureWizBackTT"));
        // Each navigation button gets a listener holding this builder, which forwards the click to
        // the wizard's goBack, goNext or closeWindow.
        wizard.backButton.addActionListener(new BackListener(this));

        wizard.nextButton = new JButton(Messages.getString("GisFeatureWizNext"));
        wizard.nextButton.setFont(wizard.getFont());
        wizard.nextButton.setToolTipText(Messages.getString("GisFeatureWizNextTT"));
        wizard.nextButton.addActionListener(new NextListener(this));

        wizard.cancelButton = new JButton(Messages.getString("GisFeatureWizCancel"));
        wizard.cancelButton.setFont(wizard.getFont());

        if (wizard.mode == 0) {
            wizard.cancelButton.setToolTipText(Messages.getString("GisFeatureWizCancelTT_Georef"));
        } else {
            wizard.cancelButton.setToolTipText(Messages.getString("GisFeatureWizCancelTT_Import"));
        }
        wizard.cancelButton.addActionListener(new CancelListener(this));

        // There is nothing to go back to on the first card.
        wizard.backButton.setEnabled(false);
        // With no element type offered there is nothing to go on with.
        wizard.nextButton.setEnabled(wizard.elementTypeCombo.getItemCount() > 0);
        // Step 0 matches the first card, which CardLayout shows first.
        wizard.step = 0;

        // The buttons take cells 0, 1 and 2 of the row: Back, Next, Cancel.
        navPanel.add(wizard.backButton, new Rectangle(0, 0, 1, 1));
        navPanel.add(wizard.nextButton, new Rectangle(1, 0, 1, 1));
        navPanel.add(wizard.cancelButton, new Rectangle(2, 0, 1, 1));

        JPanel contentPanel = new JPanel();
        // The card area spans the top five of six rows across all three columns, and the
        // navigation row takes the sixth.
        contentPanel.setLayout(new SpacedGridLayout(new Dimension(3, 6), 2, 4));
        contentPanel.add(wizard.cardPanel, new Rectangle(0, 0, 3, 5));
        contentPanel.add(navPanel, new Rectangle(0, 5, 3, 1));

        wizard.getContentPane().add(contentPanel);
        // Shown only after every component and listener is in place.
        wizard.setVisible(true);
    }

}
