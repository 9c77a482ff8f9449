package hms.model.project;

/**
 * Reports the compute run state to listeners.
 */
public class ComputeListener2
{
	/**
	 * Tells the listener to return to idle state on certain events...
	 */
	public void onCompleted() {}
	
	/**
	 * Tells the listener to undertake local actions when the
	 * compute status changes. 
	 * 
	 * @param flag is a run ongoing?
	 */
	public void onStateChanged(boolean flag) {}
}
