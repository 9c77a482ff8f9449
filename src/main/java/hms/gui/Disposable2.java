package hms.gui;

/**
 * An editor section, table model or chooser that can be told to refresh from its model, and that
 * takes part in the editor's disposal steps of hms.gui.basin.Disposable. Each supplies the steps it
 * takes part in; the others do nothing.
 */
public interface Disposable2 extends hms.gui.basin.Disposable
{
	/**
	 * Reloads the shown values from the model.
	 */
	default void refresh() {
	}

	/**
	 * Reloads the shown values from the model (the name the met data editors use for refresh).
	 */
	default void loadFromModel() {
		refresh();
	}
}
