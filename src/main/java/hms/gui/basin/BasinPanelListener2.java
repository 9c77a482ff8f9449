/*
 * Subclasses ParameterListener on a debris-flow erosion object and forwards each parameter change
 * to the matching refresh method of a BasinLossPanel. Once detach has cleared the panel reference,
 * later callbacks throw NullPointerException, which is caught; all but the flow-rate callback log
 * it.
 */
package hms.gui.basin;

import hec.heclib.util.HecTime;
import hms.ParameterValue;
import hms.model.basin.sediment.DispersionMethod;
import hms.model.basin.sediment.LosAngelesDebrisFlow2T5;
import hms.model.basin.sediment.ParameterListener;

import java.util.logging.Level;

class BasinPanelListener2 extends ParameterListener {
	private BasinLossPanel panel;

	public BasinPanelListener2(
							   BasinLossPanel p,
							   LosAngelesDebrisFlow2T5 i) {
		super(i);
		this.panel = p;
	}

	@Override
	public void detach() {
		// The panel reference is cleared after the base class detaches.
		super.detach();
		panel = null;
	}

	@Override
	public void setReliefRatioValue(ParameterValue v) {
		// The refresh reads the model on this thread and posts the field write to the event
		// thread.
		try {
			panel.refreshReliefRatio();
                }
		catch (NullPointerException e) {
                        BasinLossPanel.log.log(Level.SEVERE, e, e::getMessage);
		}
        }


	@Override
	public void setTranspositionValue(ParameterValue v) {
		try {
			panel.refreshTransposition();
                }
		catch (NullPointerException e) {
                        BasinLossPanel.log.log(Level.SEVERE, e, e::getMessage);
		}
        }

	@Override
	public void setBurnDateValue(HecTime v) {
		try {
			panel.refreshBurnDate();
                }
		catch (NullPointerException e) {
                        BasinLossPanel.log.log(Level.SEVERE, e, e::getMessage);
		}
        }

	@Override
	public void setBurnPercentValue(ParameterValue v) {
		try {
			panel.refreshBurnPercent();
                }
		catch (NullPointerException e) {
                        BasinLossPanel.log.log(Level.SEVERE, e, e::getMessage);
		}
        }


	@Override
	public void setFireFactorValue(ParameterValue v) {
		try {
			panel.refreshFireFactor();
                }
		catch (NullPointerException e) {
                        BasinLossPanel.log.log(Level.SEVERE, e, e::getMessage);
                }
        }
	
	@Override
	public void setFireFactorTypeValue(DispersionMethod ts) {
		try {
			// Unlike the value callbacks, this one updates the combo directly on the calling
			// thread, because it passes true.
			panel.updateFireFactorSelection(true);
		}
		catch (NullPointerException e) {
                        BasinLossPanel.log.log(Level.SEVERE, e, e::getMessage);
                }
        }

	@Override
	public void setFlowRateValue(ParameterValue v) {
		try {
			panel.refreshFlowThreshold();
                }
		catch (NullPointerException e) {
		}
        }


	@Override
	public void setConcentrationExponentValue(ParameterValue v) {
		try {
			panel.refreshConcExponent();
                }
		catch (NullPointerException e) {
                        BasinLossPanel.log.log(Level.SEVERE, e, e::getMessage);
                }
        }

}
