package hms.map.label;

import hms.model.basin.BasinElement2;

/**
 * Supplies the text drawn beside an element on the map; null means no label.
 */
public interface LabelSource {
    String getLabel(BasinElement2 element);
}
