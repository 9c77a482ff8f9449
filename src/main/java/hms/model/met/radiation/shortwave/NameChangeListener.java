/*
 * Receives a gage shortwave method's new gage name; this base handler ignores it.
 */
package hms.model.met.radiation.shortwave;

public class NameChangeListener
extends ShortwaveComponent2 {
   public NameChangeListener(final GageShortwaveRadiation method) {
      super(method);
   }

   public void onNameChanged(String shortwaveName) {
   }
}
