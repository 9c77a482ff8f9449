package hms.model.basin;

import hms.model.basin.snow.SnowMethod;
import hms.model.project.ElementType;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks basin elements out of a list by type and by the meteorology their methods take.
 */
public final class BasinElementFilter {

    private BasinElementFilter() {
    }

    /** The elements of the list of the given type, in list order. */
    public static List<BasinElement2> getElementsOfType(List<BasinElement2> elements, ElementType type) {
        List<BasinElement2> result = new ArrayList<>();
        for (BasinElement2 element : elements) {
            if (type.equals(element.getElementType())) {
                result.add(element);
            }
        }
        return result;
    }

    /** True when a subbasin of the list has a snow method. */
    public static boolean hasSnowElements(List<BasinElement2> elements) {
        for (BasinElement2 element : elements) {
            if (element instanceof Subbasin subbasin && subbasin.getSnowMethod() != null
                    && !SnowMethod.NONE.equals(subbasin.getSnowMethod())) {
                return true;
            }
        }
        return false;
    }

    /** True when the list holds a subbasin: subbasins are the elements that take precipitation. */
    public static boolean hasPrecipElements(List<BasinElement2> elements) {
        for (BasinElement2 element : elements) {
            if (element instanceof Subbasin) {
                return true;
            }
        }
        return false;
    }
}
