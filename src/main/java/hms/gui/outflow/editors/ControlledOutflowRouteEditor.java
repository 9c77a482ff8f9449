package hms.gui.outflow.editors;

import hms.gui.g.element.ElementEditor;
import hms.model.basin.BasinModel2;
import hms.model.basin.Reservoir;
import hms.model.basin.reservoir.ReservoirEvent;

import java.util.Optional;
import java.util.logging.Logger;

/**
 * Hosts a ControlledOutflowPanel for one conduit of the reservoir's route, swapping in new
 * components each time the panel asks for a refresh.
 */
public class ControlledOutflowRouteEditor extends ElementEditor {
	private static final Logger logger = Logger.getLogger(ControlledOutflowRouteEditor.class.getName());
	private final ControlledOutflowPanel editor;

	public ControlledOutflowRouteEditor(Reservoir key, BasinModel2 basin, int elementIndex) {
		super(key, basin);
		// A route that is not a ReservoirEvent gives a null route, and the panel then shows only
		// empty controls.
		editor = new ControlledOutflowPanel(findRoute(), elementIndex);
		editor.addRefreshListener(event -> reload());
		buildLayout();
		reload();
	}

	@Override
	public void reload() {
		layoutComponents(editor.getComponents());
	}

	@Override
	public boolean isBasinEditor() {
		return editor.isModified();
	}

	@Override
	public boolean apply() {
		editor.save();
		// Always reports success; model setters get the text as typed.
		return true;
	}

	@Override
	public void dispose() {
		super.dispose();
		// The panel's listeners are released after the superclass dispose.
		editor.release();
	}

	private ReservoirEvent findRoute() {
		Object obj = Optional.ofNullable(getReservoir())
			.map(Reservoir::getRouteElement)
			.orElse(null);
		if (!(obj instanceof ReservoirEvent)) {
			logger.warning("Route is not of type ControlledOutflowRoute");
			return null;
		} else {
			return (ReservoirEvent) obj;
		}
	}
}
