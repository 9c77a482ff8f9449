package hms.model.met.radiation.shortwave;

/**
 * Default does nothing; GageShortwaveRadiation calls onNameChanged with the new gage name.
 */
public class NameChangeListener
extends ShortwaveMethodListener {
   public void onNameChanged(String shortwaveName) {
   }
}
