package hms.gui.forecast;

import hms.Messages;

import java.awt.FlowLayout;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Initializes the forecast dialog on the event dispatch thread so that all GUI
 * components are properly created on the system swing thread.
 */
class DialogInitializer implements Runnable {
	/** The listener for the buttons and the parameter selector */
	final ForecastDialog listener;

	/** The dialog for which this is an initializer */
	final ForecastDialog dialog;

	/**
	 * Constructs a new dialog initializer.
	 * 
	 * @param dialog
	 *            The dialog for which this is an initialier.
	 * @param listener
	 *            The action listener for the buttons in this dialog.
	 */
	DialogInitializer(ForecastDialog dialog, ForecastDialog listener) {
		this.dialog = dialog;
		this.listener = listener;
	}
	
	@Override
	public void run() {
		// Set the title and size of the dialog.
		dialog.setTitle(Messages.get("Forecast_SelectParameters_Title") + " [" + dialog.getModel().getName() + "]");

		dialog.setSize(550, 450);
		dialog.setResizable(true);
		// Modal is set before setVisible, so setVisible at the end of run blocks this
		// dispatch-thread task until the dialog closes.
		dialog.setModal(true);

		// Place the dialog slightly offset from its parent.
		dialog.setLocationRelativeTo(dialog.getParent());
		// The centring above is overridden here: the dialog ends up 30 pixels right of and below
		// the parent's top-left corner, e.g. a parent at (100, 200) puts the dialog at (130, 230).
		Point point1 = dialog.getParent().getLocation();
		dialog.setLocation(new Point(point1.x + 30, point1.y + 30));
		
		// Create the parameter selector.
		dialog.selector = new ParameterSelector(listener, dialog.getModel(),
				false);
		
		/* Add the buttons */
		
		// Create the select parameter button (disabled until parameters are selected).
		dialog.selectButton = new JButton(Messages.get(
				"Forecast_SelectParameters_SelectButton"));
		dialog.selectButton.setToolTipText(Messages.get(
				"Forecast_SelectParameters_SelectButton_TT"));
		dialog.selectButton.setActionCommand("select");
		// Starts disabled; updateOkButton and the list listeners enable it only once a parameter
		// row is selected.
		dialog.selectButton.setEnabled(false);
		dialog.selectButton.addActionListener(listener);

		// Create the close button.
		dialog.closeButton = new JButton(Messages.get(
				"Forecast_SelectParameters_CloseButton"));
		dialog.closeButton.setToolTipText(Messages.get(
				"Forecast_SelectParameters_CloseButton_TT"));
		dialog.closeButton.setActionCommand("close");
		dialog.closeButton.setEnabled(true);
		dialog.closeButton.addActionListener(listener);
		
		// Create a panel for the buttons.
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 8));
		buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
		buttonPanel.add(dialog.selectButton);
		buttonPanel.add(dialog.closeButton);
		
		// Create the panel to hold everything.
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(dialog.selector.getTabbedPane());
		panel.add(buttonPanel);
		
		// Add the panel to the content pane.
		dialog.getContentPane().add(panel);
		
		// The parameter panel listens for changes in the tab in order to
		// update the state of the buttons in the dialog.
		dialog.selector.getTabbedPane().addChangeListener(listener);

		// Force the panel to update with the newly selected tab, in
		// particuar, to make the 'Select' button appear correctly.
		ForecastParameterPanel selectedPanel = (ForecastParameterPanel) dialog.selector
				.getSelectedTab();
		// No panel is selected when the model offers no categories, so there is nothing to update.
		if (selectedPanel != null) {
			selectedPanel.updateOkButton();
		}

		// Show the modal dialog.
		dialog.setVisible(true);
	}	
}
