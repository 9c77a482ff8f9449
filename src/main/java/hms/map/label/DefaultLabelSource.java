package hms.map.label;

import hms.model.basin.BasinElement2;

/**
 * Labels each element with its name; an element not found gets no label.
 */
public class DefaultLabelSource implements LabelSource {

    @Override
    public String getLabel(BasinElement2 element) {
        if (element == null) {
            return null;
        }
        return LabelFormatter.format(element.getName());
    }
}
