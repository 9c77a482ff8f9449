/*
 * Minimal shortwave method that only binds to its owning shortwave component.
 */
package hms.model.met.radiation.shortwave;

import hms.model.met.MetMethod;

public class ShortwaveStub extends MetMethod
{
	public ShortwaveStub(final ShortwaveComponent owner)
	{
		super(owner);
	}
}
