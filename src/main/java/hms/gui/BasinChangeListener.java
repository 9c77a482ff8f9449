package hms.gui;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

import javax.swing.SwingUtilities;

/**
 * Relays basin model events about the owner's element to the target editor. Added, renamed,
 * modified, reset, copied, updated, cleared, channel loss method changed and reach sediment method
 * changed map in that order to reloadCanopyTabs through reloadReachSedimentTabs.
 */
class BasinChangeListener extends BasinListenerAdapter3 {

	/**
	 * Not final, because unregister clears it.
	 */
	ElementEditor target;
	final ElementEditor owner;

	/**
	 * Constructor.
	 *
	 * @param owner The editor whose element is tracked
	 * @param target The editor to be refreshed
	 * @param basin The basin to listen to
	 */
	public BasinChangeListener(final ElementEditor owner, final ElementEditor target, final BasinModel2 basin) {
		super(basin);
		this.owner = owner;
		this.target = target;
	}// end constructor

	/**
	 * Called when we detach from the BasinModel
	 */
	@Override
	public void unregister() {
		super.unregister();
		// From now on each handler's call on target throws NullPointerException, which the handler
		// swallows. A null owner.element is swallowed the same way.
		target = null;
	}// end method: unregister()

	/**
	 * Closes the target editor later on the EDT if the element is ours.
	 *
	 * @param element
	 */
	@Override
	public void onSelectionChanged(final BasinElement2 element) {
		// Only selection changes are deferred. The element check happens later on the event
		// dispatch thread, in SelectedBasinChangedTask.
		SwingUtilities.invokeLater(new SelectedBasinChangedTask(this, element));
	}// end method: onSelectionChanged(BasinElement2)

	@Override
	public void onElementAdded(final BasinElement2 added) {
		try {
			// Unlike selection changes, this calls the target directly on the thread that delivers
			// the event.
			if (owner.element.equals(added)) {
				target.reloadCanopyTabs();
			}// end if: our element matches
		} catch (NullPointerException ignored) {
			// ignored- target is null once unregistered
		}// end try-catch
	}// end method: onElementAdded(BasinElement2)

	@Override
	public void onElementRenamed(final BasinElement2 renamed) {
		try {
			if (owner.element.equals(renamed)) {
				target.reloadSurfaceTabs();
			}// end if: our element matches
		} catch (NullPointerException ignored) {
			// ignored- target is null once unregistered
		}// end try-catch
	}// end method: onElementRenamed(BasinElement2)

	@Override
	public void onElementModified(final BasinElement2 modified) {
		try {
			if (owner.element.equals(modified)) {
				target.reloadLossTabs();
			}// end if: our element matches
		} catch (NullPointerException ignored) {
			// ignored- target is null once unregistered
		}// end try-catch
	}// end method: onElementModified(BasinElement2)

	@Override
	public void onElementReset(final BasinElement2 resetElement) {
		try {
			if (owner.element.equals(resetElement)) {
				target.rebuildAllTabs();
			}// end if: our element matches
		} catch (NullPointerException ignored) {
			// ignored- target is null once unregistered
		}// end try-catch
	}// end method: onElementReset(BasinElement2)

	@Override
	public void onElementCopied(final BasinElement2 copiedElement) {
		try {
			if (owner.element.equals(copiedElement)) {
				target.reloadBaseflowTabs();
			}// end if: our element matches
		} catch (NullPointerException ignored) {
			// ignored- target is null once unregistered
		}// end try-catch
	}// end method: onElementCopied(BasinElement2)

	@Override
	public void onElementUpdated(final BasinElement2 updatedElement) {
		try {
			if (owner.element.equals(updatedElement)) {
				target.reloadSnowTabs();
			}// end if: our element matches
		} catch (NullPointerException ignored) {
			// ignored- target is null once unregistered
		}// end try-catch
	}// end method: onElementUpdated(BasinElement2)

	@Override
	public void onElementCleared(final BasinElement2 clearedElement) {
		try {
			if (owner.element.equals(clearedElement)) {
				target.reloadErosionTabs();
			}// end if: our element matches
		} catch (NullPointerException ignored) {
			// ignored- target is null once unregistered
		}// end try-catch
	}// end method: onElementCleared(BasinElement2)

	@Override
	public void onRouteChanged(final BasinElement2 movedElement) {
		try {
			if (owner.element.equals(movedElement)) {
				// Route, divert, diversion sediment, inflow and source sediment changes each
				// replace one tab instead of reloading a group.
				target.replaceRouteTab();
			}// end if: our element matches
		} catch (NullPointerException ignored) {
			// ignored- target is null once unregistered
		}// end try-catch
	}// end method: onRouteChanged(BasinElement2)

	@Override
	public void onChannelLossMethodChanged(final BasinElement2 element) {
		try {
			if (owner.element.equals(element)) {
				target.reloadChannelLossTabs();
			}// end if: our element matches
		} catch (NullPointerException ignored) {
			// ignored- target is null once unregistered
		}// end try-catch
	}// end method: onChannelLossMethodChanged(BasinElement2)

	@Override
	public void onReachSedimentMethodChanged(final BasinElement2 changedElement) {
		try {
			if (owner.element.equals(changedElement)) {
				target.reloadReachSedimentTabs();
			}// end if: our element matches
		} catch (NullPointerException ignored) {
			// ignored- target is null once unregistered
		}// end try-catch
	}// end method: onReachSedimentMethodChanged(BasinElement2)

	@Override
	public void onDivertChanged(final BasinElement2 changedElement) {
		try {
			if (owner.element.equals(changedElement)) {
				target.replaceDivertTab();
			}// end if: our element matches
		} catch (NullPointerException ignored) {
			// ignored- target is null once unregistered
		}// end try-catch
	}// end method: onDivertChanged(BasinElement2)

	@Override
	public void onDiversionSedimentChanged(final BasinElement2 changedElement) {
		try {
			if (owner.element.equals(changedElement)) {
				target.replaceDiversionSedimentTab();
			}// end if: our element matches
		} catch (NullPointerException ignored) {
			// ignored- target is null once unregistered
		}// end try-catch
	}// end method: onDiversionSedimentChanged(BasinElement2)

	@Override
	public void onInflowChanged(final BasinElement2 changedElement) {
		try {
			if (owner.element.equals(changedElement)) {
				target.replaceInflowTab();
			}// end if: our element matches
		} catch (NullPointerException ignored) {
			// ignored- target is null once unregistered
		}// end try-catch
	}// end method: onInflowChanged(BasinElement2)

	@Override
	public void onSourceSedimentChanged(final BasinElement2 changedElement) {
		try {
			if (owner.element.equals(changedElement)) {
				target.replaceSourceSedimentTab();
			}// end if: our element matches
		} catch (NullPointerException ignored) {
			// ignored- target is null once unregistered
		}// end try-catch
	}// end method: onSourceSedimentChanged(BasinElement2)
}// end class: BasinChangeListener
