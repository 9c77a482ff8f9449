/*
 * Shows the editor for one of a subbasin's two loss rates. It builds that editor through the
 * LossRateComponents factory and places its components as the view's content. A "Refresh" event
 * from the editor causes the content to be rebuilt. Applying passes the editor's values back to
 * the loss rate, and disposing detaches both the editor and the basin controller.
 */
package hms.gui.loss.editor;

import hms.gui.editor.ComponentProvider;
import hms.gui.basin.element.LossRateComponentsBase;
import hms.gui.basin.Disposable;
import hms.model.basin.Subbasin;
import hms.model.basin.BasinListenerAdapter2;
import hms.model.basin.loss.HydrologyEvent;
import hms.model.basin.BasinModel2;

import java.awt.Component;
import java.util.Optional;

public class LossRateView extends LossRateComponentsBase {
	private final transient BasinListenerAdapter2 controller;

	private transient LossRateComponents components;

	/**
	 * The same instance is used for adding and removing, which lets removeChangeListener find it
	 * again.
	 */
	private final transient java.beans.PropertyChangeListener changeListener = evt -> this.reload();

	/**
	 * Constructs a view for editing a loss rate of a subbasin.
	 *
	 * @param strategy    The subbasin being edited.
	 * @param model       The basin model.
	 * @param initialType 1 selects the subbasin's loss rate, any other value its
	 *                    alternate loss rate.
	 */
	public LossRateView(Subbasin strategy, BasinModel2 model, int initialType) {
		// The layout is built before any content is set, and reload at the end fills that layout.
		super(strategy, model);
		super.buildLayout();

		// The editor is chosen before the controller is created, and content is loaded last, once
		// both exist.
		this.setSource(initialType);
		this.controller = this.createController();
		this.reload();
	}

	private void setSource(int source) {
		// Any previous editor is detached and unsubscribed before it is replaced, so it stops
		// sending events to this view.
		this.detachComponents();
		this.components = LossRateComponents.create(this.lookupLossRate(source));
		Optional.ofNullable(this.components)
				.ifPresent(c -> c.addChangeListener(this.changeListener));
	}

	/**
	 * Refreshes all the data on this editor.
	 */
	@Override
	public void reload() {
		// When there is no editor, because the loss rate is missing or unsupported, the content is
		// set to an empty array instead of null.
		this.setContent(Optional.ofNullable(this.components)
				.map(ComponentProvider::getComponents)
				.orElse(new Component[0]));
	}

	@Override
	public boolean apply() {
		// Does nothing when there is no editor. It reports success in every case.
		Optional.ofNullable(this.components)
				.ifPresent(Disposable::applyValues);
		return true;
	}

	private void detachComponents() {
		if (this.components != null) {
			this.components.detach();
			this.components.removeChangeListener(this.changeListener);
		}
	}

	private HydrologyEvent lookupLossRate(int initialType) {
		var s = this.getBasinInfo();
		// 1 selects getLossRate, and any other value, for example 2 or 0, selects getLossRate2.
		// Missing basin info gives null, which the factory turns into a null editor.
		if (initialType == 1) {
			return Optional.ofNullable(s).map(Subbasin::getLossRate).orElse(null);
		}
		return Optional.ofNullable(s).map(Subbasin::getLossRate2).orElse(null);
	}

	@Override
	public void dispose() {
		// The parent is disposed first, then the editor, and then the controller is unregistered.
		super.dispose();
		this.detachComponents();
		if (this.controller != null) {
			this.controller.unregister();
		}
	}

	private BasinListenerAdapter2 createController() {
		return new LossRateController(this, this.getBasinInfo());
	}
}
