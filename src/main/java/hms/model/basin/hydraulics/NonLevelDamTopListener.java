package hms.model.basin.hydraulics;

public class NonLevelDamTopListener extends StructureObserver{

	public NonLevelDamTopListener(NonLevelDamTop dataItem) {
		super(dataItem);
	}
	
	/**
	 * Called from NonLevelDamTop.fireChanged with the current top cross-section name; does nothing
	 * by default.
	 */
	public void onTableChanged(String tableRef){
		
	}

	/**
	 * Called from NonLevelDamTop with a copy of the changed overflow coefficient; does nothing by
	 * default.
	 */
	public void onParameterChanged(hms.ParameterValue value){
		
	}
}
