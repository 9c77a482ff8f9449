/*
 * Listens to a sunshine shortwave method on behalf of a SunshineGagePanel, keeping a reference to
 * the panel.
 */
package hms.gui.basin;

import hms.model.met.radiation.shortwave.SunshineOutputListener;
import hms.model.met.radiation.shortwave.SunshineShortwaveMethod;

class RadiationSettingsListener extends SunshineOutputListener
	{
	private SunshineGagePanel owner;
	final SunshineGagePanel outerPanel;

	public RadiationSettingsListener(SunshineGagePanel outerPanel, SunshineGagePanel owner, SunshineShortwaveMethod method)  
		{
		super(method);
		this.outerPanel = outerPanel;
		this.owner = owner;
		}
	
	@Override
	public void detach()
		{
		super.detach();
		// Dropping the owner reference after detaching means the listener no longer holds the
		// panel.
		this.owner = null;
		}
	}
