/*
 * Shortwave stub whose name-change and time-shift event callbacks do nothing, so subclasses
 * override only the ones they need.
 */
package hms.model.met.radiation.shortwave;

import hms.model.data.timeshift.TimeShiftMethod;

public class ShortwaveAdapter
extends ShortwaveStub {
   public ShortwaveAdapter(ShortwaveComponent owner) {
      super(owner);
   }

   public void onNameChanged(String methodName) {   
   }

   public void onEventChanged(TimeShiftMethod timeShift) {   
   }
}
