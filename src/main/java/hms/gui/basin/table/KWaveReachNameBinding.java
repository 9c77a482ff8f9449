package hms.gui.basin.table;

/**
 * Keeps the row's name in step with the name of the underlying element.
 */
class KWaveReachNameBinding extends hms.model.BasinEditorBase
{

	/**
	 * Row whose name is updated.
	 */
	final KWaveReachModel owner;

	/**
	 * Listens for renames of the given element and passes each new name to the owner row.
	 */
	KWaveReachNameBinding(KWaveReachModel w, hms.model.Identifiable i) {

		super(i);
		owner = w;
	}

	@Override
	public void onPropertyChanged(String oldName, String newName) {

		// Sets the field directly and then fires "name", so listeners on the row see the rename.
		owner.name = newName;
		owner.changeSupport.firePropertyChange("name", oldName, newName);
	}

}
