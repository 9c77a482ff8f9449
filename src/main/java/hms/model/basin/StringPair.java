package hms.model.basin;

/**
 * Two strings taken together as one key; pairs with equal strings are equal. It is a
 * {@link BasinRef}: a computation point's key is its basin and element names.
 */
public final class StringPair extends BasinRef {

   public StringPair(final String _first, final String _second) {
      super(_first, _second);
   }
}
