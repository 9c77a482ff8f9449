package hms.model.basin;

import java.util.Objects;

/**
 * Two strings taken together as one key; pairs with equal strings are equal.
 */
public final class StringPair {
   private final String first;
   private final String second;

   public StringPair(final String _first, final String _second) {
      first = _first;
      second = _second;
   }

   @Override
   public boolean equals(final Object _other) {
      if (!(_other instanceof StringPair)) {
         return false;
      }
      StringPair other = (StringPair) _other;
      return Objects.equals(first, other.first) && Objects.equals(second, other.second);
   }

   @Override
   public int hashCode() {
      return Objects.hash(first, second);
   }
}
