/*
 * Callbacks a SpecifiedPatternMethod invokes on duration or pattern-name changes; both bodies are
 * empty.
 */
package hms.model.met.gridded;

import hms.ParameterValue;

public class PatternChild extends ListenerRegistration {
   public PatternChild(SpecifiedPatternMethod method) {
      super(method);
   }

   public void onDurationChanged(ParameterValue value) {
   }

   public void onPatternNameChanged(String name) {
   }
}
