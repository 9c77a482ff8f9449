/*
 * Offers nine sediment transport methods by localized id, and gets and sets the selection as that
 * id string rather than as a TransportMethod.
 */
package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.basin.sediment.TransportMethod;

import java.util.List;

public class SedimentMethodBox extends ComboBox<String> {

    public SedimentMethodBox() {
        setItems(listMethods());
    }

    /**
     * This order is the display order, with NONE first; a method left out here can't be chosen,
     * and each id string serves as both label and value.
     */
    private List<String> listMethods() {
        return List.of(
                TransportMethod.NONE.getLocalizedId(),
                TransportMethod.ACKERS_WHITE.getLocalizedId(),
                TransportMethod.ENGELUND_HANSEN.getLocalizedId(),
                TransportMethod.LAURSEN_COPELAND.getLocalizedId(),
                TransportMethod.MEYER_PETER_MUELLER.getLocalizedId(),
                TransportMethod.SDR.getLocalizedId(),
                TransportMethod.TOFFALETI.getLocalizedId(),
                TransportMethod.WILCOCK.getLocalizedId(),
                TransportMethod.YANG.getLocalizedId());
    }

    /** Selects the method whose localized id is given. */
    public void setSelectedId(String id) {
        selectItem(id);
    }

    /** The localized id of the selected method. */
    public String getSelectedId() {
        return getSelectedValue();
    }
}
