/*
 * Lists the kinds of target a calibration variable can name, each with the display name that
 * toString returns and a display-string key.
 */
package hms.model.basin;

public enum TargetType {
   ELEMENT ("Element", "Element Key"),
   METHOD ("Method", "Method Key"),
   ZONE ("Zone", "Zone Key");

   private String _name;
   private String _displayStringKey;

   private TargetType(final String name, final String displayStringKey) {
      _name = name;
      _displayStringKey = displayStringKey;
   }

   @Override
   public String toString() {
      return _name;
   }

   /**
    * Matches display names ignoring case; unknown or null text falls back to ELEMENT.
    */
   public static TargetType fromName(String _target) {
      TargetType[] iterator = TargetType.values();

      for (int i = 0; i < iterator.length; ++i)
         if (iterator[i].toString().equalsIgnoreCase(_target))
            { return iterator[i]; }

      return TargetType.ELEMENT;
   }
}
