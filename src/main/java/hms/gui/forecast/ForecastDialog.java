package hms.gui.forecast;

import hms.model.ModelMethod;
import hms.model.blend.Forecast;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Parameter dialog for the forecast parameter editor.
 */
public class ForecastDialog extends JDialog implements ForecastDialogHost,
		ActionListener, ChangeListener {
	/** The forecast model associated with this dialog */
	private Forecast model;

	/* GUI components and associated data */
	/** The parameter selector used by the dialog */
	ParameterSelector selector;
	/** The button to select parameters */
	JButton selectButton;

	/** The button to close the dialog */
	JButton closeButton;

	/**
	 * Constructs a new forecast dialog for the given model.
	 * 
	 * @param parent
	 *            The dialog that owns this dialog.
	 * @param model
	 *            The forecast model for which to create the dialog.
	 */
	public ForecastDialog(Dialog parent, Forecast model) {
		super(parent);
		this.model = model;
	}

	/**
	 * Initializes the GUI components and layout of this dialog.
	 */
	public void initialize() {
		// Execute on the dispatch thread, since it utilizes the GUI.
		SwingUtilities.invokeLater(new DialogInitializer(this, this));
	}

	/**
	 * Creates the parameter selector panel.
	 */
	@Override
	public ParameterPanelBase create(ModelMethod method) {
		// Create the parameter panel.
		ForecastParameterPanel panel = new ForecastParameterPanel(this,
				getModel(), method);
		return panel;
	}

	/**
	 * Gets the foreacst model associated with this dialog.
	 * 
	 * @return the forecast model.
	 */
	final Forecast getModel() {
		return model;
	}

	/**
	 * Handles events indicating that the buttons have been pressed.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("select")) {
			// The cast holds because createView only ever builds ForecastParameterPanel instances;
			// the null check covers a selector with no panel chosen.
			ForecastParameterPanel panel = (ForecastParameterPanel) selector.getSelectedTab();
			if (panel == null)
				return;

			// Zone parameters are added and their list rebuilt before the reach side, so each list
			// drops the pairs just set and stays in step with the model.
			panel.addParameters();
			panel.updateParameterList();
			panel.addReachParameters();
			panel.updateReachParameterList();
		} else if (e.getActionCommand().equals("close")) {
			close();
		}
	}

	/**
	 * Gets the button used for selecting parameters.
	 * 
	 * @return the select button.
	 */
	protected JButton getSelectButton() {
		return selectButton;
	}

	/**
	 * Closes the dialog.
	 */
	public void close() {
		// Hide and dispose of the dialog.
		setVisible(false);
		// The selector is reset before dispose so a later dialog on the same model starts without
		// a stale panel selection.
		selector.clearSimulations();
		dispose();
	}

	/**
	 * Handles events indicating that the combo box state has changed.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		// Get selected panel.
		ParameterPanelBase panel = selector.getSelectedTab();
		// No panel is selected when the selector has no entries, so the button state is left as it
		// is.
		if (panel == null)
			return;

		((ForecastParameterPanel) panel).updateOkButton();
	}
}
