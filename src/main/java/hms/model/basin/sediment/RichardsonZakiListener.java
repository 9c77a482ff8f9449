/*
 * Receives exponent changes from a Richardson-Zaki settling method; by default it ignores them.
 */
package hms.model.basin.sediment;

import hms.ParameterValue;

public class RichardsonZakiListener extends SettlingVelocityRegistration
{
	public RichardsonZakiListener(final RichardsonZakiSettling method) { super(method); }

	public void onExponentChanged(final ParameterValue value) {}
}
