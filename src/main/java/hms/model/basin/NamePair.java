package hms.model.basin;

/**
 * Holds two strings and builds a string pair from them.
 */
public class NamePair {
   private String key;
   private String label;

   /**
    * Both fields stay null until set, and toPair passes them as they are.
    */
   public NamePair() {
   }

   public void setKey(final String _key) {key = _key;}

   public void setLabel(final String _label) {label = _label;}

   public StringPair toPair() {
      return new StringPair(key, label);
   }
}
