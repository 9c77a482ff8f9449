package hms.model.met.radiation.longwave;

/**
 * Is told by a LongwaveGage when its gage name changes.
 *
 */
public class GageNameListener2 extends LongwaveComponent {
	/**
	 * Does nothing here; subclasses override it to react when the gage name changes.
	 */
	public void onGageNameChanged(final String gageName) {}
}
