/*
 * Receives a SourceBasin's flow and sediment method changes; both callbacks do nothing unless
 * overridden.
 */
package hms.model.basin;

public class MethodChangeListener extends ComponentEventAdapter {

	public MethodChangeListener(SourceBasin component) {
		super(component);
	}

	public void onFlowMethodChanged(FlowMethod type) {}

	public void onSedimentMethodChanged(SedimentMethod select) {}
}
