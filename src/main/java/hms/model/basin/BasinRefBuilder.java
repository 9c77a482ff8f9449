package hms.model.basin;

/**
 * Collects the basin name (key) and element name (label) of a {@link BasinRef} as they are read.
 */
public class BasinRefBuilder {
   private String key;
   private String label;

   public void setKey(final String _key) {key = _key;}

   public void setLabel(final String _label) {label = _label;}

   public BasinRef toPair() {
      return new BasinRef(key, label);
   }
}
