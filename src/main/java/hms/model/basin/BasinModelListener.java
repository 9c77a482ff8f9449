/*
 * Relays change events from a BasinModel2 into the BasinModel3 summary that owns it. Name and
 * description changes go to its setters, and modification events update its last-modified time.
 * BasinModel3 creates one in its model constructor and in openModel, and detaches it through
 * release when the model closes. A NullPointerException inside a relay is logged as a warning
 * instead of being thrown.
 */
package hms.model.basin;

import hec.heclib.util.HecTime;

import java.util.logging.Level;

class BasinModelListener extends BasinListenerAdapter3 {
	final BasinModel3 basin;

	public BasinModelListener(BasinModel3 basin, BasinModel2 model) {
		super(model);

		this.basin = basin;
	}

	public void release() {
		super.detach();
	}

	@Override
	public void onNameChanged(String name) {
		try {
			this.basin.setName(name);
		} catch (NullPointerException excptn) {
			BasinModel3.LOGGER.log(Level.WARNING, excptn, excptn::getMessage);
		}
	}

	@Override
	public void onDescriptionChanged(String description) {
		try {
			this.basin.setDescription(description);
		} catch (NullPointerException excptn) {
			BasinModel3.LOGGER.log(Level.WARNING, excptn, excptn::getMessage);
		}
	}

	/**
	 * Model, component and dependent changes all go to updateLastModified. It notifies listeners
	 * only when an already defined time moves later.
	 */
	@Override
	public void onModified(HecTime lastModified) {
		try {
			this.basin.updateLastModified(lastModified);
		} catch (NullPointerException excptn) {
			BasinModel3.LOGGER.log(Level.WARNING, excptn, excptn::getMessage);
		}
	}

	@Override
	public void onComponentModified(HecTime lastModified) {
		try {
			this.basin.updateLastModified(lastModified);
		} catch (NullPointerException excptn) {
			BasinModel3.LOGGER.log(Level.WARNING, excptn, excptn::getMessage);
		}
	}

	@Override
	public void onDependentModified(HecTime lastModified) {
		try {
			this.basin.updateLastModified(lastModified);
		} catch (NullPointerException excptn) {
			BasinModel3.LOGGER.log(Level.WARNING, excptn, excptn::getMessage);
		}
	}
}
