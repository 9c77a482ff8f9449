/*
 * Runnable that gives keyboard focus to the element editor's first child component.
 */
package hms.map;

import hms.gui.ElementEditor;

import javax.swing.JComponent;

/**
 * Autofocus utility for an element editor.
 */
class FocusRequester implements Runnable {
	final ElementEditor container;
	final MapPanel map;
	FocusRequester(MapPanel map, ElementEditor container) {
		this.map = map;
		this.container = container;
	}
	@Override
	public void run() {
		// The editor must have at least one child, and that child must be a JComponent, or this
		// line throws.
		JComponent control = (JComponent) container.getComponent(0);
		control.requestFocusInWindow();
	}
}
