package hms.gui.basin;

/**
 * Base of the panels editing an element of a basin that name their owning basin model (the
 * source element editors derive from it through SfcEditorPanel).
 */
public abstract class BaseElementPanel extends BasePanel {

	/**
	 * @return the name of the basin model holding the edited element
	 */
	public abstract String getOwnerName();
}
