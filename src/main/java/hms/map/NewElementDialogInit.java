/*
 * Builds and shows the modal dialog for naming a new basin element, storing the name field, the
 * description field and the editor, create and cancel buttons on the NewElementDialog it is given.
 * NewElementDialog.initDialog queues it on the event thread, passing that dialog as both dialog
 * and documentListener. Each button gets a small listener holding this initializer, which calls
 * back into the dialog's onOpenEditor, onCreate or onCancel. Edits to the name field go to the
 * document listener, which enables or disables Create. All parts must be built before the final
 * setVisible, since a modal dialog blocks there.
 */
package hms.map;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import hms.IconStore;
import hms.Messages;
import hms.gui.dsspath.NameField;
import hms.gui.dsspath.ValueField;
import hms.model.data.DataFormats;

class NewElementDialogInit implements Runnable {
    final NewElementDialog documentListener;

    final NewElementDialog dialog;

    NewElementDialogInit(NewElementDialog dialog,NewElementDialog documentListener) {
        this.dialog = dialog;
        this.documentListener = documentListener;
    }

    public void run() {


            // titleForType returns an empty string for element types it does not list, which
            // leaves the dialog untitled.
            dialog.setTitle(dialog.titleForType());

            dialog.setResizable(true);

            // sets the icon image for the dialog
            dialog.setIconImage(IconStore.getIcon("PROG_16").getImage());

            // these are split up to make labeling easier
            JLabel nameLabel;

            /** creates the name label and field */
            nameLabel= new JLabel(Messages.getText("NewElement_Name"));
            nameLabel.setToolTipText(Messages.getText("NewElement_Name_TT"));

            // The field starts with a name the basin suggests for this element type; selectAll
            // means the first keystroke replaces it.
            dialog.nameField = new NameField(dialog.defaultName(),DataFormats.smallBlock.getSize());
            dialog.nameField.selectAll();

            JLabel descriptionLabel = new JLabel( Messages.getText("NewElement_Desc"));
            descriptionLabel.setToolTipText( Messages.getText("NewElement_Desc_TT"));

            dialog.descriptionField = new ValueField("",DataFormats.fullBlock.getSize());

            dialog.editorButton = new JButton(IconStore.getIcon("DIALOG_OpenEditor"));

            // needed to set height same at both the textfield and the new button

            int maxHeight = (int) dialog.descriptionField.getMaximumSize().getHeight();

            int minHeight = (int) dialog.descriptionField.getMinimumSize().getHeight();

            int prefHeight = (int) dialog.descriptionField.getPreferredSize().getHeight();

            // Each size of the editor button is a square whose side is the matching height of the
            // description field, so a preferred height of 24 gives a 24 by 24 button that lines up
            // with the field in the same row.
            dialog.editorButton.setMaximumSize(new Dimension(maxHeight,maxHeight));

            dialog.editorButton.setMinimumSize(new Dimension(minHeight,minHeight));

            dialog.editorButton.setPreferredSize(new Dimension(prefHeight,prefHeight));

            int height = (int) dialog.descriptionField.getSize().getHeight();
            dialog.editorButton.setSize(height,height);

            dialog.editorButton.setToolTipText(Messages.getText("NewElement_Viewer"));
            dialog.editorButton.setAlignmentX(0.5f);
            dialog.editorButton.setAlignmentY(0.5f);

            dialog.editorButton.addActionListener(new NewElementEditorListener(this));

            /** main panel that houses name label, name field, description
             *  label, description field, and description editor button
             */

            JPanel tempPanel = new JPanel();

            tempPanel.setLayout(new GridBagLayout());
            GridBagConstraints tempConstraints = new GridBagConstraints();

            // name label
            tempConstraints.gridx = 0;
            tempConstraints.gridy = 0;
            // Labels sit at the right edge of column 0 and fields at the left edge of column 1, so
            // each label stays next to its field.
            tempConstraints.anchor = GridBagConstraints.EAST;
            tempConstraints.fill = GridBagConstraints.NONE;
            tempConstraints.weightx = 0.0;
            tempConstraints.insets = new Insets(0,0,2,0);

            tempPanel.add( nameLabel, tempConstraints);

            // name field
            tempConstraints.gridx = 1;
            tempConstraints.gridy = 0;
            tempConstraints.anchor = GridBagConstraints.WEST;
            tempConstraints.fill = GridBagConstraints.NONE;
            tempConstraints.weightx = 0.0;
            tempConstraints.insets = new Insets(0,0,2,0);
            tempPanel.add(dialog.nameField, tempConstraints);

            // description label
            tempConstraints.gridx = 0;
            tempConstraints.gridy = 1;
            tempConstraints.anchor = GridBagConstraints.EAST;
            tempConstraints.fill = GridBagConstraints.NONE;
            tempConstraints.weightx = 0.0;
            tempConstraints.insets = new Insets(0,0,2,0);
            tempPanel.add( descriptionLabel, tempConstraints);

            // description field
            tempConstraints.gridx = 1;
            tempConstraints.gridy = 1;
            tempConstraints.anchor = GridBagConstraints.WEST;
            tempConstraints.fill = GridBagConstraints.HORIZONTAL;
            // Only the description field has weight and horizontal fill, so any extra width from
            // widening the dialog goes to it, while the name field keeps its own width.
            tempConstraints.weightx = 1.0;
            tempConstraints.insets = new Insets(0,0,2,0);
            tempPanel.add( dialog.descriptionField, tempConstraints);

            // description editor button
            tempConstraints.gridx = 2;
            tempConstraints.gridy = 1;
            tempConstraints.anchor = GridBagConstraints.CENTER;
            tempConstraints.fill = GridBagConstraints.NONE;
            tempConstraints.weightx = 0.0;
            tempConstraints.insets = new Insets(0,0,2,0);
            tempPanel.add( dialog.editorButton, tempConstraints);

            // creates the create button
            dialog.createButton = new JButton(Messages.getText("NewElement_Create"));
            dialog.createButton.setAlignmentY(0.5f);

            dialog.createButton.setToolTipText(Messages.getText("NewElement_Create_TT"));
            // The create and cancel listeners receive this initializer and reach the dialog
            // through its dialog field.
            dialog.createButton.addActionListener(new NewElementCreateListener(this));

            // creates cancel button
            dialog.cancelButton = new JButton(Messages.getText("NewElement_Cancel"));
            dialog.cancelButton.setAlignmentY(0.5f);

            dialog.cancelButton.setToolTipText(Messages.getText("NewElement_Cancel_TT"));
            dialog.cancelButton.addActionListener(new NewElementCancelListener(this));

            // button panel that houses create and cancel button
            JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));

            buttonPanel.add(dialog.createButton);
            buttonPanel.add(dialog.cancelButton);

            // add panels to main panel
            JPanel mainPanel = new JPanel();
            mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
            mainPanel.add(tempPanel);
            mainPanel.add(buttonPanel);
            mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            // add main panel to content pane
            dialog.getContentPane().add(mainPanel);

            // The listener is added after the default name is set and after createButton exists.
            // The suggested name therefore triggers no insert check, so Create starts enabled, and
            // the update handlers, which read createButton, never see it unset.
            dialog.nameField.getDocument().addDocumentListener(documentListener);

            Dimension newDimension;

            // fits the dialog to it's contents
            dialog.pack();
            // the height will be highly dependable on the system so we get the current height
            // then fix the width.
            newDimension = dialog.getSize();
            // Keeps the packed height but fixes the width at 520 pixels, so a packed size of 430
            // by 140 becomes 520 by 140.
            dialog.setSize(520,newDimension.height);

            // shows the dialog
            dialog.setModal(true);
            // Pressing Enter in the dialog can activate Create through the root pane's default
            // button. The constructor made the dialog non-modal, so modality is switched on just
            // before it is shown.
            dialog.getRootPane().setDefaultButton(dialog.createButton);
            dialog.setLocationRelativeTo(dialog.getParent());
            // Returns only once the dialog is hidden, which onCreate and onCancel do through
            // close.
            dialog.setVisible(true);
           
    }

}
