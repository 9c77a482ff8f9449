package hms.model.basin.surface;

import hms.model.basin.Subbasin;

import java.time.LocalDateTime;

/**
 * Dynamic surface of a mesh element that also takes the water bypassed to it from the part of the
 * element outside its weighted area. The element hands in the bypass as a rate; like the bypass
 * of the storage routing surface, the rate times the step duration is added to what the surface
 * receives each step.
 */
public class BypassSurface extends SubbasinElement {

	private double bypassFraction;

	public BypassSurface(Subbasin subbasin) {
		super(subbasin);
	}

	public BypassSurface(SubbasinElement original, Subbasin subbasin) {
		super(original, subbasin);
	}

	public void setBypassFraction(double rate) {
		this.bypassFraction = rate;
	}

	@Override
	public int step(LocalDateTime date, double duration, double precip, double defaultRate) {
		return super.step(date, duration, precip + bypassFraction * duration, defaultRate);
	}
}
