/*
 * A TransformObserver bound to a TabularTransform; its title and change callbacks do nothing.
 */
package hms.model.basin.transform;

import hms.ParameterValue;

public class PassTable extends TransformObserver {
	public PassTable(TabularTransform transform) {
		super(transform);
	}
	
	public void setTitle(String s) {}
	public void handleChange(ParameterValue value) {}
}
