/*
 * Contract for per-element-type parameter names, with a shared helper that drops a trailing unit
 * in parentheses.
 */
package hms.gui.calc;

import hms.model.project.ElementType;

import java.util.Set;

public interface ParameterNameSource {

    Set<String> parameterNamesFor(ElementType type);
    Set<String> allParameterNames();

    default String stripUnitSuffix(String name){
        // Splits at whitespace followed by "(", e.g. "Reach Length (KM)" gives "Reach Length";
        // "Area(km)" has no space before the parenthesis and comes back unchanged.
        if (name.contains("(")) return name.split("\\s\\(")[0];
        return name;
    }

}
