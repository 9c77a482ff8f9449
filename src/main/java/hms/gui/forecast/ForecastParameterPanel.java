package hms.gui.forecast;

import hec.heclib.util.HecDouble;

import hms.Messages;
import hms.ParameterValue;
import hms.model.ModelMethod;
import hms.model.DefaultMethod;
import hms.model.MethodCategory;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.blend.AdjustmentType;
import hms.model.blend.ElementBase;
import hms.model.blend.Forecast;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinZone;
import hms.model.basin.Subbasin;
import hms.model.basin.ZoneConfiguration;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * ForecastParameterPanel defines the GUI components which will be displayed
 * under one of the tabs in the dialog. This can be used when all tabs or
 * categories need to have similar panels but with different data or behavior.
 */
public class ForecastParameterPanel extends ParameterPanelBase implements
		MouseListener, ListSelectionListener {
	/** Zone list that will be displayed */
	private JList<String> zoneList;
	/** Parameter list that will be displayed */
	private JList<String> parameterList;
	/** Reach list that will be displayed */
	private JList<String> reachList;
	/** Parameter list that will be displayed */
	private JList<String> reachParameterList;
	/** Parent dialog reference */
	private ForecastDialog parentDialog;

	/**
	 * Constructs a new panel.
	 * 
	 * @param dialog
	 *            The forecast dialog that contains this panel.
	 * @param model
	 *            The forecast model.
	 * @param category
	 *            The category of parameters to dipslay.
	 */
	public ForecastParameterPanel(ForecastDialog dialog, Forecast model,
			ModelMethod category) {
		super(model, category);
		parentDialog = dialog;
		buildLayout();
	}

	/**
	 * Builds the components and layout of the forecast parameter panel.
	 */
	private void buildLayout() {
		JPanel panel;
		JScrollPane scrollPane;
		GridBagConstraints c;

		/* Define the zone selection panel */

		// Create the zone label and list.
		JLabel zoneLabel = new JLabel(Messages
				.get("Forecast_SelectParameters_ZoneLabel"));
		DefaultListModel<String> zoneListModel = getZoneModel();

		// Create the zone list view.
		zoneList = new JList<String>(zoneListModel);
		zoneList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		zoneList.setVisibleRowCount(10);
		zoneList.addListSelectionListener(this);

		// Create the zone scroll panel.
		scrollPane = new JScrollPane(zoneList);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		// Create the parameter label and list.
		JLabel parameterLabel = new JLabel(Messages
				.get("Forecast_SelectParameters_ParameterLabel"));
		DefaultListModel<String> parameterListModel = new DefaultListModel<String>();

		// Create the parameter list view.
		parameterList = new JList<String>(parameterListModel);
		parameterList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		parameterList.setVisibleRowCount(10);
		parameterList.addListSelectionListener(this);
		parameterList.addMouseListener(this);

		// Create the parameter scroll panel.
		JScrollPane scrollPane2 = new JScrollPane(parameterList);
		scrollPane2.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane2.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		// Create a combined panel for all the list of zones and parameters.
		panel = new JPanel();

		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createEmptyBorder(6, 2, 2, 2), BorderFactory
				.createTitledBorder(Messages
						.get("Forecast_SelectParameters_ZoneDescription"))));
		panel.setLayout(new GridBagLayout());

		// Add the zone and parameter labels to the panel.
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = new Insets(2, 2, 0, 2);
		c.anchor = GridBagConstraints.NORTH;
		c.fill = GridBagConstraints.NONE;
		panel.add(zoneLabel, c);

		c.gridx = 1;
		panel.add(parameterLabel, c);

		// Add the zone and parameter scroll panes to the main panel.
		c.gridx = 0;
		c.gridy = 1;
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 0.5;
		c.weighty = 1.0;
		panel.add(scrollPane, c);

		c.gridx = 1;
		panel.add(scrollPane2, c);

		/* Define the reach (or subbasin) selection panel */

		JLabel reachLabel;

		if (getCategory().equals(MethodCategory.CHANNEL_ROUTE)) {
			reachLabel = new JLabel(Messages
					.get("Forecast_SelectParameters_ReachLabel"));
		} else {
			reachLabel = new JLabel(Messages
					.get("Forecast_SelectParameters_SubbasinLabel"));
		}
		DefaultListModel<String> reachListModel = getReachModel();

		// Create the reach (or subbasin) list view.
		reachList = new JList<String>(reachListModel);
		reachList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		reachList.setVisibleRowCount(10);
		reachList.addListSelectionListener(this);

		// Create the reach scroll panel.
		scrollPane = new JScrollPane(reachList);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		// Create the parameter label and list.
		parameterLabel = new JLabel(Messages
				.get("Forecast_SelectParameters_ParameterLabel"));
		DefaultListModel<String> reachParamListModel = new DefaultListModel<String>();

		// Create the parameter list view.
		reachParameterList = new JList<String>(reachParamListModel);
		reachParameterList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		reachParameterList.setVisibleRowCount(10);
		reachParameterList.addListSelectionListener(this);
		reachParameterList.addMouseListener(this);

		// Create the parameter scroll panel.
		scrollPane2 = new JScrollPane(reachParameterList);
		scrollPane2.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane2.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		// Create a combined panel for all the list of reachs and parameters.
		panel = new JPanel();

		Border emptyBorder = BorderFactory.createEmptyBorder(6, 2, 2, 2);
		TitledBorder lineBorder;
		if (getCategory().equals(MethodCategory.CHANNEL_ROUTE)) {
			lineBorder = BorderFactory
					.createTitledBorder(Messages
							.get("Forecast_SelectParameters_ReachDescription"));
		} else {
			lineBorder = BorderFactory
					.createTitledBorder(Messages
							.get("Forecast_SelectParameters_SubbasinDescription"));
		}
		panel.setBorder(BorderFactory.createCompoundBorder(emptyBorder,
				lineBorder));
		panel.setLayout(new GridBagLayout());

		// Add the reach and parameter labels to the panel.
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = new Insets(2, 2, 0, 2);
		c.anchor = GridBagConstraints.NORTH;
		c.fill = GridBagConstraints.NONE;
		panel.add(reachLabel, c);

		c.gridx = 1;
		panel.add(parameterLabel, c);

		// Add the reach and parameter scroll panes to the main panel.
		c.gridx = 0;
		c.gridy = 1;
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 0.5;
		c.weighty = 1.0;
		panel.add(scrollPane, c);

		c.gridx = 1;
		panel.add(scrollPane2, c);

		/* Add all the panels into one */

		// Add the conbined zone and reach panel to the parameter panel.
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		// The zone list sits in a viewport, inside its scroll pane, inside the titled zone panel;
		// three getParent calls reach that panel, because the local variable now holds the reach
		// panel.
		this.add(zoneList.getParent().getParent().getParent());
		this.add(panel);
	}

	/**
	 * Gets the list of zones that contain at least one element with the
	 * selected method.
	 * 
	 * @return the zone model list.
	 */
	private DefaultListModel<String> getZoneModel() {
		// Create the list
		DefaultListModel<String> list = new DefaultListModel<String>();

		// Load only the zones containing matching elements into the list.
		ZoneConfiguration config = getZoneConfiguration();
		if (config != null) {
			for (BasinZone zone : config.getZones()) {
				// A zone is listed only when at least one of its elements uses the selected
				// method, so empty zones never appear.
				if (getReachModelFor(config, zone.getName()).getSize() > 0) {
					list.addElement(zone.getName());
				}
			}
		}

		// Return the list
		return list;
	}

	/**
	 * Gets the list of parameters for the selected category.
	 * 
	 * @return the parameter model list.
	 */
	private DefaultListModel<String> getParameterModel() {
		// Create the list.
		DefaultListModel<String> list = new DefaultListModel<String>();

		ZoneConfiguration config = getZoneConfiguration();
		if (config != null) {
			// Get the list for the selected zone.
			BasinZone zone = config.getZone(zoneList.getSelectedValue());
			for (ModelParameter parameter : getForecast().getZoneParameters(zone, getMethod())) {
				// Add zone/parameter pairs that have not yet been added.
				if (!isSetForZone(zone, parameter)) {
					list.addElement(parameter.getDisplayName(true));
				}
			}
		}

		// Return the list.
		return list;
	}

	/**
	 * Indicates whether the specified parameter is set for the specified zone.
	 * 
	 * @param zone
	 *            The zone.
	 * @param parameter
	 *            The parameter.
	 * 
	 * @return <code>true</code> if the parameter is set for the zone,
	 *         <code>false</code> otherwise.
	 */
	private boolean isSetForZone(BasinZone zone, ModelParameter parameter) {
		boolean isSet = false;

		ElementBase element = getForecast().getZoneParameter(zone.getName(), parameter);
		if (element != null && element.isSet()) {
			isSet = true;
		}

		return isSet;
	}

	/**
	 * Gets the list of reaches for the selected category.
	 * 
	 * @return the reach model list.
	 */
	private DefaultListModel<String> getReachModel() {
		DefaultListModel<String> list = new DefaultListModel<String>();

		// Get the list of reaches for the selected zone.
		ZoneConfiguration config = getZoneConfiguration();
		if (config != null) {
			// While the panel is being built nothing is selected yet, so the reach list starts
			// empty until a zone is chosen.
			String selectedZone = zoneList.getSelectedValue();
			if (selectedZone != null) {
				list = getReachModelFor(config, selectedZone);
			}
		}

		return list;
	}

	/**
	 * Gets the list of reaches for the specified category within a zone.
	 * 
	 * @param config
	 *            The configuration for the zone.
	 * @param zone
	 *            The name of the zone for which to get the reach list.
	 * 
	 * @return the reach model list.
	 */
	private DefaultListModel<String> getReachModelFor(ZoneConfiguration config,
			String zone) {
		DefaultListModel<String> list = new DefaultListModel<String>();

		// Get the list for all reaches in the zone.
		if (zone != null && zone.length() >= 1) {
			List<String> reachList = config.getZone(zone).getElementNames();
			Forecast model = getForecast();
			for (String name : reachList) {
				// Only include elements that have the appropriate method.
				if (getValueType(model.getElement(name)).equals(getMethod())) {
					list.addElement(name);
				}
			}
		}

		return list;
	}

	/**
	 * Gets the list of parameters for the selected reach.
	 * 
	 * @return the parameter model list.
	 */
	private DefaultListModel<String> getReachParameterModel() {
		// Create the list.
		DefaultListModel<String> list = new DefaultListModel<String>();

		// Get the list for the selected reach.
		String selectedReach = reachList.getSelectedValue();

		// With no reach selected the parameter list stays empty.
		if (selectedReach != null) {
			Forecast model = getForecast();
			BasinElement2 element = model.getElement(selectedReach);

			for (ModelParameter parameter : model.getElementParameters(element, getCategory())) {
				// Add reach/parameter pairs that have not yet been added.
				if (!isSetForReach(element, parameter)) {
					list.addElement(parameter.getDisplayName(true));
				}
			}
		}

		// Return the list.
		return list;
	}

	/**
	 * Indicates whether the specified parameter is set for the specified reach.
	 * 
	 * @param element
	 *            The reach.
	 * @param parameter
	 *            The parameter.
	 * 
	 * @return <code>true</code> if the parameter is set for the reach,
	 *         <code>false</code> otherwise.
	 */
	private boolean isSetForReach(BasinElement2 element,
			ModelParameter parameter) {
		boolean isSet = false;

		ElementBase base = getForecast().getElementParameter(
				element.getName(), parameter);
		if (base != null && base.isSet()) {
			isSet = true;
		}

		return isSet;
	}

	/**
	 * Creates new empty parameter slots for the selected zones and parameter.
	 */
	protected void addParameters() {
		// Get the selected zone.
		// NOTE: Only one zone is allowed to be selected at a time (could be changed).
		String zoneName = zoneList.getSelectedValue();

		ListSelectionModel selectionModel = parameterList.getSelectionModel();
		DefaultListModel<?> listModel = (DefaultListModel<?>) parameterList.getModel();

		// Get the selected parameters into a vector.
		List<String> paramList = new ArrayList<String>(10);

		// The selected labels are copied out first, because the list model is replaced once the
		// parameters are added.
		for (int i = 0; i < listModel.size(); ++i) {
			if (selectionModel.isSelectedIndex(i)) {
				paramList.add((String) listModel.get(i));
			}
		}

		// Add an empty parameter for the zone/parameter pairs that were
		// selected.
		Forecast model = getForecast();
		if (zoneName != null && zoneName.length() > 0) {
			BasinZone zone = getZoneConfiguration().getZone(zoneName);
			// The parameter list is fetched again for each selected label; only the first
			// parameter whose type label matches is added, then the search stops.
			for (int i = 0; i < paramList.size(); ++i) {
				List<ModelParameter> parameters = model.getZoneParameters(zone, getMethod());
				ModelParameter param = null;
				int match = -1;
				int bracket1;
				int bracket2;
				for (ModelParameter parameter : parameters) {
					param = parameter;
					String paramStr1 = param.getDisplayName(true);
					String paramStr2 = paramList.get(i);
					// Labels are compared only up to the first " (", so a trailing part such as a
					// unit does not block a match; e.g. "Rate (in/hr)" and "Rate" both compare as
					// "Rate". A label with no " (" is compared whole.
					bracket1 = paramStr1.indexOf(" (");
					bracket2 = paramStr2.indexOf(" (");
					if (bracket1 != -1) {
						paramStr1 = paramStr1.substring(0, bracket1);
					}
					if (bracket2 != -1) {
						paramStr2 = paramStr2.substring(0, bracket2);
					}
					match = paramStr1.compareTo(paramStr2);
					if (match == 0) {
						model.addZoneParameter(zoneName, param);
						break;
					}
				}
			}
			// The selection is cleared only when a zone was selected; with no zone, nothing is
			// added and the selection stays.
			selectionModel.clearSelection();
		}
	}

	/**
	 * Creates new empty parameter slots for the selected reaches and parameter.
	 */
	protected void addReachParameters() {
		// Get the selected reach.
		// NOTE: Only one reach is allowed to be selected at a time (could be changed).
		String reachName = reachList.getSelectedValue();

		ListSelectionModel selectionModel = reachParameterList
				.getSelectionModel();
		DefaultListModel<?> listModel = (DefaultListModel<?>) reachParameterList
				.getModel();

		// Get the selected parameters into a vector.
		List<String> paramList = new ArrayList<String>(10);

		for (int i = 0; i < listModel.size(); ++i) {
			if (selectionModel.isSelectedIndex(i)) {
				paramList.add((String) listModel.get(i));
			}
		}

		// Add an empty parameter for the reach/parameter pairs that were
		// selected.
		Forecast model = getForecast();
		// Nothing is added without a selected reach, and the selection is then kept.
		if (reachName != null && reachName.length() > 0) {
			BasinElement2 element = model.getElement(reachName);
			for (int i = 0; i < paramList.size(); ++i) {
				List<ModelParameter> parameters = model.getElementParameters(element, getCategory());
				ModelParameter param = null;
				int match = -1;
				int bracket1;
				int bracket2;
				for (ModelParameter parameter : parameters) {
					param = parameter;
					String paramStr1 = param.getDisplayName(true);
					String paramStr2 = paramList.get(i);
					// Same matching as for zones: labels are cut at the first " (" before
					// comparing, and the first match wins.
					bracket1 = paramStr1.indexOf(" (");
					bracket2 = paramStr2.indexOf(" (");
					if (bracket1 != -1) {
						paramStr1 = paramStr1.substring(0, bracket1);
					}
					if (bracket2 != -1) {
						paramStr2 = paramStr2.substring(0, bracket2);
					}
					match = paramStr1.compareTo(paramStr2);
					if (match == 0) {
						model.addElementParameter(reachName, param);
						break;
					}
				}
			}
			selectionModel.clearSelection();

			// Fill in default values for all element parameters that
			// are missing.
			fillMissingValues(element);
		}
	}

	/**
	 * Fills in default values for all reach parameters that are missing.
	 * 
	 * @param element
	 *            The basin element for which to fill in missing values.
	 */
	private void fillMissingValues(BasinElement2 element) {
		String name = element.getName();

		Forecast model = getForecast();
		for (ModelParameter parameter : model
				.getMethodParameters(getValueType(element))) {
			// Only parameters with no entry yet are filled, so parameters set by the user are
			// never overwritten.
			if (model.getElementParameter(name,parameter) == null) {
				ParameterValue parameterValue = element.getParameterValue((Parameter) parameter);

				// The element's current value is stored as a VALUE adjustment, so a newly filled
				// parameter starts equal to the basin setting.
				HecDouble value = new HecDouble(parameterValue.getValue());

				model.setElementAdjustment(name, parameter,
						AdjustmentType.VALUE, value);
			}
		}
	}

	/**
	 * Gets the modelmethod associated with the specified basin element.
	 * 
	 * @param element
	 *            The element for which to get the modelmethod.
	 * 
	 * @return the modelmethod.
	 */
	private ModelMethod getValueType(BasinElement2 element) {
		// Stays UNDEFINED when the element is not of the kind the category expects, e.g. a
		// non-Subbasin under LOSS_RATE.
		ModelMethod method = DefaultMethod.UNDEFINED;

		MethodCategory type = this.getCategory();
		switch (type) {
		case LOSS_RATE:
			if (element instanceof Subbasin) {
				method = ((Subbasin) element).getLossRate().getLossRateMethod();
			}
			break;
		case TRANSFORM:
			if (element instanceof Subbasin) {
				method = ((Subbasin) element).getTransform().getTransformMethod();
			}
			break;
		case BASEFLOW:
			if (element instanceof Subbasin) {
				method = ((Subbasin) element).getBaseflow().getBaseflowMethod();
			}
			break;
		case CHANNEL_ROUTE:
			if (element instanceof BasinModel) {
				method = ((BasinModel) element).getRouting().getMethod();
			}
			break;
		case SNOW:
			if (element instanceof Subbasin) {
				method = ((Subbasin) element).getSnow().getSnowMethod();
			}
			break;
		// Categories outside these five are rejected, so this panel supports only them.
		default:
			throw new InvalidParameterException("Invalid method category "
					+ type.toString());
		}

		return method;
	}

	/**
	 * Updates the parameter list that will be displayed.
	 */
	protected void updateParameterList() {
		DefaultListModel<String> list = getParameterModel();

		parameterList.setModel(list);
	}

	/**
	 * Updates the reach list that will be displayed.
	 */
	private void updateReachList() {
		DefaultListModel<String> list = getReachModel();

		reachList.setModel(list);
	}

	/**
	 * Updates the reach parameter list that will be displayed.
	 */
	protected void updateReachParameterList() {
		DefaultListModel<String> list = getReachParameterModel();

		reachParameterList.setModel(list);
	}

	/**
	 * Handles events indicating that the mouse button has been clicked.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		// Only a double-click adds parameters; a single click just changes the selection.
		if (e.getSource().equals(parameterList) && e.getClickCount() > 1) {
			addParameters();
			updateParameterList();
		} else if (e.getSource().equals(reachParameterList)
				&& e.getClickCount() > 1) {
			addReachParameters();
			updateReachParameterList();
		}
	}

	/**
	 * Handles events indicating that the mouse cursor has entered the parameter
	 * list.
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
	}

	/**
	 * Handles events indicating that the mouse cursor has exited the parameter
	 * list.
	 */
	@Override
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Handles events indicating that the mouse button has been pressed.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
	}

	/**
	 * Handles events indicating that the mouse button has been released.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
	}

	/*----------------------*
	 * GUI update functions *
	 *----------------------*/

	/**
	 * Gets the parent dialog.
	 * 
	 * @return the dialog.
	 */
	private ForecastDialog getDialog() {
		return parentDialog;
	}

	/**
	 * Updates the state of the 'Select' button based on whether a parameter is
	 * selected.
	 */
	protected void updateOkButton() {
		// The button is enabled when either parameter list has a selection, and disabled when both
		// are empty.
		getDialog().getSelectButton().setEnabled(false);
		if (!parameterList.getSelectionModel().isSelectionEmpty()) {
			getDialog().getSelectButton().setEnabled(true);
		} else if (!reachParameterList.getSelectionModel().isSelectionEmpty()) {
			getDialog().getSelectButton().setEnabled(true);
		}
	}

	/**
	 * Handles events indicating that the selection has changed.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Intermediate events fired while a selection is still being dragged are ignored, so lists
		// are rebuilt once per change.
		if (e.getValueIsAdjusting())
			return;

		if (e.getSource().equals(zoneList)) {
			// A new zone changes both the zone parameters and the matching reaches, so both lists
			// are rebuilt.
			updateParameterList();
			updateReachList();
		} else if (e.getSource().equals(parameterList)) {
			if (parameterList.getSelectionModel().isSelectionEmpty()) {
				// Reflects only this list's selection, so a selection left in the other list does
				// not keep the button enabled here.
				getDialog().getSelectButton().setEnabled(false);
			} else {
				getDialog().getSelectButton().setEnabled(true);
			}
		} else if (e.getSource().equals(reachList)) {
			updateReachParameterList();
		} else if (e.getSource().equals(reachParameterList)) {
			if (reachParameterList.getSelectionModel().isSelectionEmpty()) {
				getDialog().getSelectButton().setEnabled(false);
			} else {
				getDialog().getSelectButton().setEnabled(true);
			}
		}
	}
}
