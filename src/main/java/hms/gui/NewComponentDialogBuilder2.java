/*
 * Runs on the Swing event thread to lay out NewComponentDialog2. It creates the name and
 * description fields, the editor button, Create and Cancel, and stores each in the dialog's
 * protected fields, which the dialog's handlers then read. Button presses reach the dialog through
 * small listener objects that hold this builder and call back through its dialog field. The name
 * field starts with a free "Table n" name, already selected. The dialog then becomes modal and is
 * shown, so setVisible blocks here until the dialog is hidden.
 */
package hms.gui;

import hms.IconStore;
import hms.Messages;
import hms.gui.dsspath.SpacedGridLayout;
import hms.gui.dsspath.ValueField;
import hms.model.data.DataFormats;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

class NewComponentDialogBuilder2 implements Runnable
{
	NewComponentDialogBuilder2(final NewComponentDialog2 dialog,final NewComponentDialog2 list)
	{
		this.dialog=dialog;
		this.listener=list;
	}
	final NewComponentDialog2 listener;
	final NewComponentDialog2 dialog;

	public void run()
	{
		dialog.setTitle(Messages.getText("ReachTableEOAW_NewComp_Title"));
		dialog.setResizable(true);

		// Build subpanels with labels on left, fields on right.
		final JLabel nameLabel = new JLabel(Messages.getText("ReachTableEOAW_NewComp_Name"));
		nameLabel.setToolTipText(Messages.getText("ReachTableEOAW_NewComp_Name_TT"));
		nameLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		// The starting name comes from findFreeTableName, so the field opens with a name no table
		// type uses, for example "Table 1" in an empty project.
		dialog.nameField = new ValueField(dialog.findFreeTableName(), DataFormats.smallBlock.getSize());
		dialog.nameField.setMargin(new Insets(1, 4, 1, 1));
		nameLabel.setLabelFor(dialog.nameField);

		// Selecting the text lets the first keystroke replace the suggested name.
		dialog.nameField.selectAll();

		final JLabel descLabel = new JLabel(Messages.getText("ReachTableEOAW_NewComp_Desc"));
		descLabel.setToolTipText(Messages.getText("ReachTableEOAW_NewComp_Desc_TT"));
		descLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		dialog.descriptionField = new ValueField("", DataFormats.fullBlock.getSize());
		dialog.descriptionField.setMargin(new Insets(1, 4, 1, 1));
		descLabel.setLabelFor(dialog.descriptionField);

		dialog.viewerButton = new JButton(IconStore.getIcon("DIALOG_OpenEditor"));
		// The square editor button takes its sizes from the description field's heights so it
		// matches that row. For example, a preferred height of 22 gives a 22 by 22 button.
		final int maxs = (int) dialog.descriptionField.getMaximumSize().getHeight();
		final int mins = (int) dialog.descriptionField.getMinimumSize().getHeight();
		final int prfs = (int) dialog.descriptionField.getPreferredSize().getHeight();

		dialog.viewerButton.setMaximumSize(new Dimension(maxs, maxs));
		dialog.viewerButton.setMinimumSize(new Dimension(mins, mins));
		dialog.viewerButton.setPreferredSize(new Dimension(prfs, prfs));
		final int spec=(int) dialog.descriptionField.getSize().getHeight();
		dialog.viewerButton.setSize(spec, spec);
		dialog.viewerButton.setToolTipText(Messages.getText("ReachTableEOAW_NewComp_Viewer"));
		dialog.viewerButton.setAlignmentX(0.5f);
		dialog.viewerButton.setAlignmentY(0.5f);
		// Each listener keeps this builder and reaches the dialog through its dialog field rather
		// than holding the dialog directly.
		dialog.viewerButton.addActionListener(new OpenEditorListener(this));

		dialog.createButton = new JButton(Messages.getText("ReachTableEOAW_NewComp_Create"));
		dialog.createButton.setAlignmentY(0.5f);
		dialog.createButton.setToolTipText(Messages.getText("ReachTableEOAW_NewComp_Create_TT"));
		dialog.createButton.addActionListener(new CreateComponentListener(this));
		dialog.cancelButton = new JButton(Messages.getText("ReachTableEOAW_NewComp_Cancel"));
		dialog.cancelButton.setAlignmentY(0.5f);
		dialog.cancelButton.setToolTipText(Messages.getText("ReachTableEOAW_NewComp_Cancel_TT"));
		dialog.cancelButton.addActionListener(new CancelListener2(this));

		final JPanel input = new JPanel();
		// Each Rectangle gives cell x, y, width and height on a 9 by 2 grid. The name field spans
		// columns 2–4, the description spans columns 2–7, and the button fills column 8,
		// completing the second row.
		input.setLayout(new SpacedGridLayout(new Dimension(9, 2), 1, 1));
		input.add(nameLabel, new Rectangle(0, 0, 2, 1));
		input.add(dialog.nameField, new Rectangle(2, 0, 3, 1));
		input.add(descLabel, new Rectangle(0, 1, 2, 1));
		input.add(dialog.descriptionField, new Rectangle(2, 1, 6, 1));
		input.add(dialog.viewerButton, new Rectangle(8, 1, 1, 1));
		final JPanel buttons = new JPanel();
		final FlowLayout fLayout = new FlowLayout();
		fLayout.setAlignment(FlowLayout.TRAILING);
		buttons.setLayout(fLayout);
		buttons.add(dialog.createButton);
		buttons.add(dialog.cancelButton);

		// 3-panel layout, center the button panel.
		final JPanel top = new JPanel();
		top.setLayout(new GridBagLayout());
		GridBagConstraints gBC = new GridBagConstraints();
		gBC.gridx = 0;
		gBC.gridy = 0;
		// Weights of 1.0 give the input grid all spare space, while the unweighted button row
		// keeps its preferred height below it with a 5-pixel gap.
		gBC.weightx = 1.0;
		gBC.weighty = 1.0;
		gBC.anchor = GridBagConstraints.NORTH;
		gBC.fill = GridBagConstraints.BOTH;
		top.add(input, gBC);
		gBC = new GridBagConstraints();
		gBC.gridx = 0;
		gBC.gridy = 2;
		gBC.anchor = GridBagConstraints.CENTER;
		gBC.fill = GridBagConstraints.HORIZONTAL;
		gBC.insets = new Insets(5, 0, 0, 0);
		top.add(buttons, gBC);

		top.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		dialog.getContentPane().add(top);

		// The document listener is added only after the field holds its starting text, so no check
		// runs until the user edits. Create starts enabled, which fits the free starting name.
		dialog.nameField.getDocument().addDocumentListener(this.listener);

		dialog.setSize(420, 145);
		// Modality is set just before setVisible, overriding the non-modal setting from the
		// dialog's constructor, so the call blocks until close hides the dialog.
		dialog.setModal(true);
		// Pressing Enter in either field triggers Create, as long as it is enabled.
		dialog.getRootPane().setDefaultButton(dialog.createButton);
		dialog.setLocationRelativeTo(dialog.getParent());
		dialog.setVisible(true);
	}
}
