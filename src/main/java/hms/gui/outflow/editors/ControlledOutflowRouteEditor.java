package hms.gui.outflow.editors;

import hms.gui.basin.outflow.BasinRouteEditor;
import hms.model.basin.BasinModel2;
import hms.model.basin.Reservoir;
import hms.model.basin.route.BasinElement2;

import java.util.Optional;
import java.util.logging.Logger;

/**
 * Hosts a ControlledOutflowPanel for one conduit of the reservoir's route, swapping in new
 * components each time the panel asks for a refresh.
 */
public class ControlledOutflowRouteEditor extends BasinRouteEditor {
	private static final Logger logger = Logger.getLogger(ControlledOutflowRouteEditor.class.getName());
	private final ControlledOutflowPanel editor;

	public ControlledOutflowRouteEditor(Reservoir key, BasinModel2 basin, int elementIndex) {
		super(key, basin);
		// A route that is not a BasinElement2 gives a null route, and the panel then shows only
		// empty controls.
		editor = new ControlledOutflowPanel(findRoute(), elementIndex);
		editor.addRefreshListener(event -> refreshPanel());
		initPanel();
		refreshPanel();
	}

	@Override
	public void refreshPanel() {
		setComponents(editor.getComponents());
	}

	@Override
	public boolean hasChanges() {
		return editor.isModified();
	}

	@Override
	public boolean applyChanges() {
		editor.save();
		// Always reports success; model setters get the text as typed.
		return true;
	}

	@Override
	public void close() {
		super.close();
		// The panel's listeners are released after the superclass close.
		editor.release();
	}

	private BasinElement2 findRoute() {
		Object obj = Optional.ofNullable(getReservoir())
			.map(Reservoir::getRouteElement)
			.orElse(null);
		if (!(obj instanceof BasinElement2)) {
			logger.warning("Route is not of type ControlledOutflowRoute");
			return null;
		} else {
			return (BasinElement2) obj;
		}
	}
}
