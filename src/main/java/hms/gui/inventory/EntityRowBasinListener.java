/*
 * Forwards change events on one basin element to its EntityRow. Refresh, parameter value and
 * element events all re-read the total area. A description change re-reads the description from
 * the element instead of using the passed value. Name changes are not handled here.
 */
package hms.gui.inventory;

import hms.ParameterValue;
import hms.model.basin.BasinElement2;
import hms.model.basin.ComponentEventAdapter;
import hms.model.basin.BasinElementType;

import java.util.List;

class EntityRowBasinListener extends ComponentEventAdapter {
    final EntityRow entityRow;

    EntityRowBasinListener(EntityRow entityRow, BasinElement2 element) {
        super(element);
        this.entityRow = entityRow;
    }

    @Override
    public void onRefresh() {
        entityRow.refreshArea();
    }

    @Override
    public void onParameterValue(ParameterValue parameterValue) {
        entityRow.refreshArea();
    }


    @Override
    public void onElementsChanged(List<BasinElementType> hydraulicElements) {
        entityRow.refreshArea();
    }

    @Override
    public void onElement(BasinElementType hydraulicElement) {
        entityRow.refreshArea();
    }

    @Override
    public void onDescriptionChanged(String value) {
        entityRow.refreshDescription();
    }

}
