/*
 * Builds and shows the modal map-scale dialog on the MapScaleDialog it is given, and stores the
 * scale-type combo and the value field on that dialog. The set button, the OK button and the combo
 * all report to the shared actionListener, which tells them apart by the action commands "set",
 * "ok" and "type". Cancel goes through MapScaleCancelListener instead, which hides and disposes
 * the dialog. Every part must be added before the final setVisible, because a modal dialog blocks
 * there until it is closed.
 */
package hms.map;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import hms.Messages;
import hms.gui.dsspath.ValueField;
import hms.model.data.DataFormats;

class MapScaleDialogInit
    implements Runnable {

    /**
     * Receives the "set", "ok" and "type" action commands; it is typed as a MapScaleDialog, so it
     * can be the same object as dialog.
     */
    final MapScaleDialog actionListener;

    final MapScaleDialog dialog;

    MapScaleDialogInit(MapScaleDialog dialog,MapScaleDialog actionListener) {
        this.dialog = dialog;
        this.actionListener = actionListener;
    }

    public void run() {

            // Reads dialog.scaleLimits, so that field must already be set when run is called.
            dialog.setTitle(Messages.getText("MapScale_Title") + " [" + dialog.scaleLimits.getDisplayName() + "]");
            dialog.setSize(340, 320);

            dialog.setResizable(true);
            dialog.setModal(true);
            dialog.setLocationRelativeTo(dialog.getParent());
            // Overrides the centred position just set: the dialog's corner lands 25 pixels right
            // of and 30 below the parent's, so a parent at (100, 200) puts the dialog at (125,
            // 230).
            Point loc = dialog.getParent().getLocation();
            dialog.setLocation(new Point(loc.x + 25, loc.y + 30));

            /** creates the combo */
            JPanel scaleTypePanel = new JPanel();
            scaleTypePanel.setBorder(BorderFactory.createTitledBorder(Messages.getText("MapScale_SubTitle")));
            scaleTypePanel.setLayout(new GridBagLayout());

            dialog.typeBox = new JComboBox<>();
            dialog.typeBox.setActionCommand("type");

            // The order of these entries fixes the combo indices: 0 is all, 1 is above and 2 is
            // below.
            Vector<String> scaleTypes = new Vector<>(3);
            scaleTypes.add(Messages.getText("MapScale_Type_All"));
            scaleTypes.add(Messages.getText("MapScale_Type_Above"));
            scaleTypes.add(Messages.getText("MapScale_Type_Below"));
            dialog.typeBox.setModel(new DefaultComboBoxModel<>(scaleTypes));

            JLabel typeLabel = new JLabel(Messages.getText("MapScale_TypeLabel_L"));
            typeLabel.setToolTipText(Messages.getText("MapScale_TypeLabel_TT"));
            typeLabel.setLabelFor(dialog.typeBox);

            /** adds the combo and combo label to the pane */
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0;
            c.insets = new Insets(5, 5, 0, 0);
            c.anchor = GridBagConstraints.WEST;
            c.fill = GridBagConstraints.NONE;
            scaleTypePanel.add(typeLabel, c);

            c.gridx = 1;
            c.insets = new Insets(5, 5, 0, 0);
            c.fill = GridBagConstraints.HORIZONTAL;
            scaleTypePanel.add(dialog.typeBox, c);

            /** creates the value field */
            dialog.valueField = new ValueField(DataFormats.minimalBlock.getSize());

            JLabel valueLabel = new JLabel(Messages.getText("MapScale_ScaleValue_L"));
            valueLabel.setToolTipText(Messages.getText("MapScale_ScaleValue_TT"));
            valueLabel.setLabelFor(dialog.valueField);

            c.gridx = 0;
            c.gridy = 1;
            c.insets = new Insets(5, 5, 0, 0);
            c.fill = GridBagConstraints.NONE;
            scaleTypePanel.add(valueLabel, c);

            c.gridx = 1;
            c.insets = new Insets(5, 5, 0, 0);
            c.fill = GridBagConstraints.HORIZONTAL;
            scaleTypePanel.add(dialog.valueField, c);

            /** creates the set button and set button label */
            JButton setButton = new JButton(Messages.getText("MapScale_SetCurrent_Button_L"));
            setButton.setToolTipText(Messages.getText("MapScale_SetCurrent_Button_TT"));
            setButton.setActionCommand("set");
            setButton.addActionListener(actionListener);

            JLabel setCurrentLabel = new JLabel(Messages.getText("MapScale_SetCurrent_L"));
            setCurrentLabel.setToolTipText(Messages.getText("MapScale_SetCurrent_TT"));
            setCurrentLabel.setLabelFor(setButton);

            JPanel setPane = new JPanel();
            setPane.setLayout(new FlowLayout(FlowLayout.LEADING));
            setPane.add(setCurrentLabel);
            setPane.add(setButton);

            /** adds the set button and set button label */
            c.gridx = 0;
            // The set row spans both columns; gridwidth is put back to 1 below so later cells stay
            // single-column, and the zero insets set here carry over to both struts.
            c.gridy = 2;
            c.gridwidth = 2;
            c.insets = new Insets(0, 0, 0, 0);
            c.fill = GridBagConstraints.NONE;
            scaleTypePanel.add(setPane, c);

            // A 75-pixel strut in an otherwise empty third column and a 112-pixel strut in row 3
            // make the titled panel wider and taller than its controls alone would.
            c.gridx = 2;
            c.gridy = 0;
            c.gridwidth = 1;
            c.fill = GridBagConstraints.NONE;
            scaleTypePanel.add(Box.createHorizontalStrut(75), c);

            c.gridx = 0;
            c.gridy = 3;
            scaleTypePanel.add(Box.createVerticalStrut(112), c);

            /** ensures both fields are up to date with scale limits */
            dialog.updateFields();
            // The listener is added only after updateFields, so if updateFields changes the combo
            // selection, that change fires no "type" action to it.
            dialog.typeBox.addActionListener(actionListener);

            /**
             * creates the OK and Cancel buttons
             */
            JPanel okPane = new JPanel();
            okPane.setLayout(new FlowLayout(FlowLayout.TRAILING));

            JButton okButton = new JButton(Messages.getText("MapScale_OkButton_L"));
            okButton.setToolTipText(Messages.getText("MapScale_OkButton_TT"));
            okButton.setActionCommand("ok");
            okButton.addActionListener(actionListener);

            JButton cancelButton = new JButton(Messages.getText("MapScale_CancelButton_L"));
            cancelButton.setToolTipText(Messages.getText("MapScale_CancelButton_TT"));
            // Passes this initializer, from which the cancel listener reaches the dialog through
            // its dialog field.
            cancelButton.addActionListener(new MapScaleCancelListener(this));

            okPane.add(okButton);
            okPane.add(cancelButton);

            JPanel northPane = new JPanel();
            northPane.setLayout(new BorderLayout());
            // Putting the titled panel in the north of a west cell keeps it at its preferred size
            // in the top-left corner instead of stretching it to fill the window.
            northPane.add(scaleTypePanel, BorderLayout.NORTH);

            JPanel correctPane = new JPanel();
            correctPane.setLayout(new BorderLayout());
            correctPane.add(northPane, BorderLayout.WEST);

            /** puts the scale panel and the button panel into the main panel */
            JPanel mainPane = new JPanel();
            mainPane.setLayout(new BoxLayout(mainPane, BoxLayout.Y_AXIS));
            mainPane.add(correctPane);
            mainPane.add(okPane);
            mainPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 8, 10));

            /** sets content and makes the dialog visible */
            dialog.getContentPane().add(mainPane);
            // The dialog is modal, so this call returns only after the dialog is hidden, for
            // instance by Cancel.
            dialog.setVisible(true);
          
    }

}
