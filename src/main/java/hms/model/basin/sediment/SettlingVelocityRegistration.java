/*
 * Adds itself to a settling method's listeners when built and removes itself once on release;
 * later release calls do nothing.
 */
package hms.model.basin.sediment;

public class SettlingVelocityRegistration {
	private ErosionMethodBase settling;

	public SettlingVelocityRegistration(ErosionMethodBase settling) {
		this.settling = settling;
		this.settling.addListener(this);
	}

	public void release() {
		if(this.settling != null) {
			this.settling.removeListener(this);
			this.settling = null;
		}

	}
}
