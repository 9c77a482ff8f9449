/*
 * String ComboBox whose isEnabled always answers false, whatever setEnabled was called with; owner
 * is only stored.
 */
package hms.gui.basin;

import hms.gui.dsspath.ComboBox;

class DisabledStringItem extends ComboBox<String> {

   final UncertaintyAnalysisPanel owner;

   DisabledStringItem(UncertaintyAnalysisPanel owner, int length) {
      super(length);
      this.owner = owner;
   }

   @Override
   public boolean isEnabled() {
      return false;
   }
}
