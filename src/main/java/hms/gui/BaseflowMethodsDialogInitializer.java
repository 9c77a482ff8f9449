/*
 * Builds the method-change dialog's components and shows it: a combo box of method names, Change
 * and Cancel buttons wired to the dialog's applySelection and closeDialog, and a titled border
 * whose text depends on how many reaches the dialog holds and whether they were chosen explicitly.
 * The components are stored in the dialog's own fields, so its handlers can reach them. The window
 * is packed, widened so the border title fits, and then shown; because it is modal, the final
 * setVisible blocks until the dialog closes.
 */
package hms.gui;

import hms.Messages;
import hms.gui.dsspath.ComboBox;
import hms.model.data.DataUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collections;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Builds and shows the reach sediment-method dialog. It must run on the event thread.
 */
class BaseflowMethodsDialogInitializer implements Runnable {

	final BaseflowMethodsDialog dialog;

	BaseflowMethodsDialogInitializer(BaseflowMethodsDialog target) {
		this.dialog = target;
	}

	@Override
	public void run() {
		//Create and set up the window.
		String title = Messages.get("Change_Methods_Title");
		dialog.setTitle(title);
		dialog.setResizable(true);
		// Modality must be set before the setVisible call at the end, which is what makes that
		// call block.
		dialog.setModal(true);
		
		//Panel with title.
		JLabel promptLabel = new JLabel(Messages.get("Change_Methods_Name")
										+ " :");
		promptLabel.setToolTipText(Messages.get("Change_RoutingMethods_Name_TT"));
		
		// Stored on the dialog so applySelection can read the chosen item.
		dialog.baseflowMethodBox = new ComboBox<String>();
		Vector<String> choices = new Vector<>();
		choices.add(Messages.get("HFD_Name"));
		choices.add(Messages.get("HLR_Name"));
		choices.add(Messages.get("HVR_Name"));
		choices.add(Messages.get("HUE_Name"));
		choices.add(Messages.get("HMR_Name"));
		// Choices are sorted first and then "none" is inserted, so it always stays at the top.
		Collections.sort(choices, DataUtil.getComparator());
		choices.add(0, Messages.get("HNN_Name"));
		dialog.baseflowMethodBox.setModel(new DefaultComboBoxModel<>(choices));

		dialog.changeButton = new JButton(Messages.get("Change_Methods_Change"));
		dialog.changeButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		dialog.changeButton.setToolTipText(Messages.get("Change_RoutingMethods_Change_TT"));
		dialog.changeButton.addActionListener(dialog::applySelection);

		dialog.cancelButton = new JButton(Messages.get("Change_Methods_Cancel"));
		dialog.cancelButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		dialog.cancelButton.setToolTipText(Messages.get("Change_Methods_Cancel_TT"));
		dialog.cancelButton.addActionListener(dialog::closeDialog);

		JPanel panel = new JPanel();
		FlowLayout layout = new FlowLayout();
		layout.setAlignment(FlowLayout.CENTER);
		panel.add(promptLabel);
		panel.add(dialog.baseflowMethodBox);
		
		String topTitle = null;
		// One of four title keys is picked: a single reach or not, and explicit or not. For
		// example, three reaches not chosen explicitly give Border2b, and an empty reach list also
		// falls into the plural branch.
		if ( dialog.reaches.size() == 1 ) {
			if ( dialog.explicitReaches ) {
				topTitle = Messages.get("Change_RoutingMethods_Border1a");
			} else {
				topTitle = Messages.get("Change_RoutingMethods_Border1b");
			}
		} else {
			if ( dialog.explicitReaches ) {
				topTitle = Messages.get("Change_RoutingMethods_Border2a");
			} else {
				topTitle = Messages.get("Change_RoutingMethods_Border2b");
			}
		}
		TitledBorder titledBorder = BorderFactory.createTitledBorder(topTitle);
		Border border = BorderFactory.createEmptyBorder(5, 10, 0, 10);
		// The empty border sits outside the titled one, so the insets read later include both the
		// padding and the title frame.
		border = BorderFactory.createCompoundBorder(border, titledBorder);
		panel.setBorder(border);

		JPanel panel2 = new JPanel();
		FlowLayout panel2Layout = new FlowLayout();
		panel2Layout.setAlignment(FlowLayout.TRAILING);
		panel2.setLayout(panel2Layout);
		panel2.add(dialog.changeButton);
		panel2.add(dialog.cancelButton);
		panel2.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 6));

		JPanel panel3 = new JPanel();
		GridBagLayout gb = new GridBagLayout();
		panel3.setLayout(gb);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0D;
		gbc.weighty = 1.0D;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.BOTH;
		panel3.add(panel, gbc);

		GridBagConstraints gbc2 = new GridBagConstraints();
		gbc2.gridx = 0;
		gbc2.gridy = 2;
		gbc2.anchor = GridBagConstraints.CENTER;
		gbc2.fill = GridBagConstraints.HORIZONTAL;
		gbc2.insets = new Insets(5, 0, 0, 0);
		panel3.add(panel2, gbc2);
		
		dialog.getContentPane().add(panel3);
		// Packing first makes the window displayable, so getGraphics below returns a usable
		// context and the panel has a real size.
		dialog.pack();

		// Ensure that the dialog is wide enough to display the contents of the titled border
		Graphics graphics = dialog.getGraphics();
		int requestedWidth;
		try {
			FontMetrics metrics = graphics.getFontMetrics(dialog.getFont());
			requestedWidth 		= metrics.stringWidth(topTitle);
		} finally {
			// Released in finally because a Graphics obtained from getGraphics holds resources
			// until disposed.
			graphics.dispose();
		}
		int currentWidth   		= panel.getSize().width;
		Insets borderInsets 	= border.getBorderInsets(panel);
		// The wider of the title text and the packed panel, plus the border insets. For example, a
		// 300-pixel title, a 250-pixel panel and 12-pixel insets each side give 324.
		int panelWidth      	= Math.max(requestedWidth, currentWidth) + borderInsets.left + borderInsets.right;
		Insets dialogInsets		= dialog.getInsets();
		// Adds the window frame insets and a quarter of slack. For example, 324 plus 8 on each
		// side is 340, and 1.25 × 340 gives 425.
		int minWidth 			= (int)(1.25 * (panelWidth + dialogInsets.left + dialogInsets.right));
		Dimension size 			= dialog.getSize();
		// The packed width is kept when it is already larger, so the dialog only ever grows here.
		int dialogWidth			= Math.max(size.width, minWidth);
		int dialogHeight		= size.height;

		dialog.setSize(dialogWidth, dialogHeight);

		// Pressing Enter triggers Change.
		dialog.getRootPane().setDefaultButton(dialog.changeButton);
		dialog.setLocationRelativeTo(dialog.getParent());
		dialog.setVisible(true);
	}
}
