package hms.model.basin;

import java.util.Objects;

/**
 * Names one element of one basin model, such as the computation point of a hypothetical storm.
 * References with equal basin and element names are equal; a missing name counts as empty.
 */
public class BasinRef {
   private final String basinName;
   private final String elementName;

   public BasinRef(final String basinName, final String elementName) {
      this.basinName = basinName == null ? "" : basinName;
      this.elementName = elementName == null ? "" : elementName;
   }

   /** The reference that names no element. */
   public static BasinRef empty() {
      return new BasinRef("", "");
   }

   /**
    * The entry of a computation point list that stands for no one point (the first entry of the
    * list, selected by default); it names no basin and no element, so it equals {@link #empty()}.
    */
   public static BasinRef allBasins() {
      return empty();
   }

   public static BasinRefBuilder builder() {
      return new BasinRefBuilder();
   }

   public String getBasinName() {
      return basinName;
   }

   public String getElementName() {
      return elementName;
   }

   /** True when the reference names no basin or no element. */
   public boolean isEmpty() {
      return basinName.isEmpty() || elementName.isEmpty();
   }

   @Override
   public boolean equals(final Object other) {
      if (!(other instanceof BasinRef)) {
         return false;
      }
      BasinRef ref = (BasinRef) other;
      return basinName.equals(ref.basinName) && elementName.equals(ref.elementName);
   }

   @Override
   public int hashCode() {
      return Objects.hash(basinName, elementName);
   }

   /** The element name and its basin, as a point list shows it; empty for the empty reference. */
   @Override
   public String toString() {
      return isEmpty() ? "" : elementName + " (" + basinName + ")";
   }
}
