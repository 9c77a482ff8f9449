/*
 * Posted by scheduleShow to build the dialog on the event thread: sets title, size, modality and
 * position, adds a combo box of the five result graphs, builds the table area through showResults,
 * then shows the dialog.
 */
package hms.gui.forecast;

import hms.Messages;

import java.awt.FlowLayout;
import java.awt.Point;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class GraphDialogInitializer implements Runnable
{
    final GraphDialog listener;
    final GraphDialog dialog;

    GraphDialogInitializer(GraphDialog dialog, GraphDialog listener)
    {
	this.dialog = dialog;
	this.listener = listener;
    }

    public void run()
    {
	dialog.setTitle(Messages.getText("CompPt_Results_Title") + " [" +
			dialog.element.getName() + "]");
	dialog.setSize(450, 300);
	dialog.setResizable(true);
	// Modal, so the final setVisible(true) does not return until the dialog is hidden.
	dialog.setModal(true);
	dialog.setLocationRelativeTo(dialog.getParent());
	// This overrides the centering above: the dialog sits 30 pixels right and down from the
	// owner's corner, e.g. owner at (100, 200) gives (130, 230).
	Point dialogLocation = dialog.getParent().getLocation();
	dialog.setLocation(new Point((dialogLocation.x + 30), (dialogLocation.y + 30)));

	JPanel innerPanel = new JPanel();
	dialog.graphSelector = new JComboBox<String>();
	Vector<String> itemList = new Vector<String>(5);
	itemList.add(Messages.getText("CompPt_Results_ResultGraph1"));
	itemList.add(Messages.getText("CompPt_Results_ResultGraph2"));
	itemList.add(Messages.getText("CompPt_Results_ResultGraph3"));
	itemList.add(Messages.getText("CompPt_Results_ResultGraph4"));
	itemList.add(Messages.getText("CompPt_Results_ResultGraph5"));
	dialog.graphSelector.setModel(new javax.swing.DefaultComboBoxModel<String>(itemList));
	dialog.graphSelector.setSelectedItem(Messages.getText("CompPt_Results_ResultGraph1"));
	// The listener is added after the initial selection, so choosing graph 1 fires no event; later
	// choices reach actionPerformed as "result".
	dialog.graphSelector.setActionCommand("result");
	dialog.graphSelector.addActionListener(listener);
	JLabel graphLabel = new JLabel(Messages.getText("CompPt_Results_ResultLabel_L"));
	graphLabel.setToolTipText(Messages.getText("CompPt_Results_ResultLabel_TT"));
	graphLabel.setLabelFor(dialog.graphSelector);
	innerPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
	innerPanel.add(graphLabel);
	innerPanel.add(dialog.graphSelector);

	JPanel outerPanel = new JPanel();
	outerPanel.setLayout(new javax.swing.BoxLayout(
	    outerPanel, javax.swing.BoxLayout.Y_AXIS));
	outerPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
	outerPanel.add(innerPanel);

	// showResults treats content pane component 0 as this panel and keeps only its first child,
	// the selector row.
	dialog.getContentPane().add(outerPanel);

	// build table panel
	dialog.showResults(listener); 
	dialog.setVisible(true);
    }
}
