package hms.model.basin.recession;

import hms.TriState;
import hms.model.basin.Subbasin;

/**
 * Defines methods that must be implemented by the component hosting the
 * recession layers.
 *
 */
public interface RecessionHost {

	/**
	 * Hosts report layer parameters and layer states separately, each looked up by the same which
	 * index.
	 */
	public TriState getMode();
	public BaseflowParameters getLayer(int which);
	public int getCount();
	public int getLayerIndex(int which);
	public BaseflowParameters getLayerState(int which);
	public Subbasin getBasin();
	public boolean isEnabled(); 
	public void setMode(TriState mode);

}
