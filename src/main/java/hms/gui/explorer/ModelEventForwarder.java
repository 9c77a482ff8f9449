/*
 * Listens to one basin model and relays its element events to the explorer panel, passing the
 * inherited getName() value and usually the element's name. Removal, change, selection, add and
 * item events call the panel directly on the calling thread. Rename and update events are wrapped
 * in tasks posted to the Swing event thread. Reservoirs and subbasins get extra calls chosen by
 * element type. After release() the panel reference is null, so the handlers that call the panel
 * throw NullPointerException, which each catches and then logs or ignores.
 */
package hms.gui.explorer;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;
import hms.model.project.ElementType;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Forwards events to the explorer panel.
 */
class ModelEventForwarder extends BasinListenerAdapter3 {

	private static final Logger LOGGER = Logger.getLogger(ModelEventForwarder.class.getName());

	/**
	 * Nulled by release(); after that the direct panel calls in the handlers fail with a caught
	 * NullPointerException and change nothing.
	 */
	private ExplorerPanel explorer;

	/**
	 * getName() comes from the adapter superclass built on this basin model, and it supplies the
	 * first argument of every forwarded call.
	 */
	ModelEventForwarder(BasinModel2 futureBasinModel, ExplorerPanel explorer) {
		super(futureBasinModel);
		this.explorer = explorer;
	}

	@Override
	public void release() {
		super.release();
		explorer = null;
	}

	@Override
	public void onBasinRemoved(BasinElement2 basinElement) {
		try {
			final String modelName = getName();
			// The generic removal notice goes first, and then the type-specific step. A reservoir
			// has its reservoir entry removed, a subbasin schedules a subbasin update, and other
			// types get nothing more.
			explorer.basinElementRemoved(modelName, basinElement.getName());
			ElementType elementType = basinElement.getElementType();
			switch (elementType) {
				case RESERVOIR:
					explorer.reservoirRemoved(modelName, basinElement.getName());
					break;
				case SUBBASIN:
					explorer.scheduleSubbasinUpdate(modelName, basinElement.getName());
					break;
				default:
					break;
			}
		} catch (NullPointerException e) {
			// Unlike most handlers here, a failure is logged at WARNING rather than ignored.
			LOGGER.log(Level.WARNING, e, e::getMessage);
		}
	}

	@Override
	public void onElementRemoved(BasinElement2 basinElement) {
		try {
			final String modelName = getName();
			explorer.elementRemoved(modelName, basinElement.getName());
			ElementType elementType = basinElement.getElementType();
			switch (elementType) {
				case SUBBASIN: {
					explorer.scheduleElementUpdate(modelName, basinElement.getName());
					break;
				}
				// A reservoir both drops its reservoir element and schedules the same element
				// update that a subbasin gets.
				case RESERVOIR: {
					explorer.reservoirElementRemoved(modelName, basinElement.getName());
					explorer.scheduleElementUpdate(modelName, basinElement.getName());
					break;
				}
				default:
					break;
			}
		} catch (NullPointerException e) {
			LOGGER.log(Level.WARNING, e, e::getMessage);
		}
	}

	@Override
	public void onNamedEvent(String newName, String oldName) {
		try {
			// getName() is read now, on the event's thread, so the task carries the model name as
			// it was when the rename happened. The rename itself is applied later on the Swing
			// event thread.
			SwingUtilities.invokeLater(
					new ModelNameChangeTask(getName(), newName, oldName) );
		} catch (NullPointerException e) {/* NO-OP */}
	}

	@Override
	public void onElementUpdated(BasinElement2 basinElement) {
		try {
			// Name and description are captured at event time and applied later on the Swing event
			// thread.
			SwingUtilities.invokeLater(
					new ElementUpdateTask(
						getName(), basinElement.getName(), basinElement.getDescription()) );
		} catch (NullPointerException e) {/* NO-OP */}
	}

	@Override
	public void onElementSelected(BasinElement2 basinElement) {
		try {
			explorer.elementSelected(
				getName(), basinElement.getName() );
		} catch (NullPointerException e) {
			// Logged only at FINE, so a selection after release is quiet at default levels.
			LOGGER.log(Level.FINE, e::getMessage);
		}
	}

	@Override
	public void onElementChanged(BasinElement2 basinElement) {
		try {
			// Whatever the element's type, a change is reported and then both an element update
			// and a subbasin update are scheduled.
			explorer.elementChanged(
				getName(), basinElement.getName() );
			explorer.scheduleElementUpdate(
				getName(), basinElement.getName() );
			explorer.scheduleSubbasinUpdate(
				getName(), basinElement.getName() );
		} catch (NullPointerException e) {
			LOGGER.log(Level.FINE, e::getMessage);
		}
	}

	@Override
	public void onElementAdded(BasinElement2 basinElement) {
		try {
			explorer.itemAdded(
				getName(), basinElement.getName() );
			// Only reservoirs get a link added after the item is reported.
			if (basinElement.getElementType() == ElementType.RESERVOIR) {
				explorer.addReservoirLink(getName(), basinElement.getName());
			}
		} catch (NullPointerException e) {/* NO-OP */}
	}

	@Override
	public void onItemRemoved(BasinElement2 basinElement) {
		try {
			explorer.itemRemoved(
				getName(), basinElement.getName() );
		} catch (NullPointerException e) {/* NO-OP */}
	}

	@Override
	public void onItemMoved(BasinElement2 basinElement) {
		try {
			explorer.itemMoved(
				getName(), basinElement.getName() );
		} catch (NullPointerException e) {/* NO-OP */}
	}

	@Override
	public void onItemRenamed(BasinElement2 basinElement) {
		try {
			explorer.itemRenamed(
				getName(), basinElement.getName() );
		} catch (NullPointerException e) {/* NO-OP */}
	}

	@Override
	public void onItemCleared(BasinElement2 basinElement) {
		try {
			explorer.itemCleared(
				getName(), basinElement.getName() );
		} catch (NullPointerException e) {/* NO-OP */}
	}

	@Override
	public void onItemReset(BasinElement2 basinElement) {
		try {
			explorer.itemReset(
				getName(), basinElement.getName() );
		} catch (NullPointerException e) {/* NO-OP */}
	}

	@Override
	public void onItemStarted(BasinElement2 basinElement) {
		try {
			explorer.itemStarted(
				getName(), basinElement.getName() );
		} catch (NullPointerException e) {/* NO-OP */}
	}

	@Override
	public void onItemStopped(BasinElement2 basinElement) {
		try {
			explorer.itemStopped(
				getName(), basinElement.getName() );
		} catch (NullPointerException e) {/* NO-OP */}
	}

	@Override
	public void onItemSaved(BasinElement2 basinElement) {
		try {
			explorer.itemSaved(
				getName(), basinElement.getName() );
		} catch (NullPointerException e) {/* NO-OP */}
	}

	@Override
	public void onItemLoaded(BasinElement2 basinElement) {
		try {				
			explorer.itemLoaded(
				getName(), basinElement.getName() );
		} catch (NullPointerException e) {/* NO-OP */}
	}

	@Override
	public void onItemClosed(BasinElement2 basinElement) {
		try {
			explorer.itemClosed(
				getName(), basinElement.getName() );
		} catch (NullPointerException e) {/* NO-OP */}
	}

	@Override
	public void onItemExported(BasinElement2 basinElement) {
		try {
			explorer.itemExported(
				getName(), basinElement.getName() );
		} catch (NullPointerException e) {/* NO-OP */}
	}

	@Override
	public void onItemImported(BasinElement2 basinElement) {
		try {
			explorer.itemImported(
				getName(), basinElement.getName() );
		} catch (NullPointerException e) {/* NO-OP */}
	}

	@Override
	public void onFlagChanged(boolean sedimentEnabled) {
		try {
			// The basin's sediment option adds or removes its elements' sediment nodes.
			if (sedimentEnabled) {
				explorer.refreshSedimentNodesLater(getName());
			} else {
				explorer.removeSedimentChildrenLater(getName());
			}
		} catch (NullPointerException e) {/* NO-OP */}
	}

	@Override
	public void onBusyChanged(boolean isBusy) {
		try {
			// The busy flag is passed on together with the model name, without the element name
			// the other calls carry.
			explorer.busyChanged(
				getName(), isBusy );
		} catch (NullPointerException e) {/* NO-OP */}
	}

}
