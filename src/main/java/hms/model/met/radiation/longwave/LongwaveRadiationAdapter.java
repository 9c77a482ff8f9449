/*
 * Met method adapter whose parent is a longwave radiation method.
 */
package hms.model.met.radiation.longwave;

import hms.model.met.MetMethod;

public class LongwaveRadiationAdapter extends MetMethod {
	public LongwaveRadiationAdapter(LongwaveRadiationMethod _parent) {
		super(_parent);
	}
}
