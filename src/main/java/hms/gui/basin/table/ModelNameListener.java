/*
 * Keeps a SnowSoilParameters row's name in step with its element: any property change passes the
 * new value to setName, whatever the property is.
 */
package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

class ModelNameListener extends BasinEditorBase
{
    final SnowSoilParameters model;

    ModelNameListener(SnowSoilParameters snowSoilParameters, Identifiable element)
    {
        super(element);
        this.model = snowSoilParameters;
    }

    @Override
    public void onPropertyChanged(String property, String value)
    {
        model.setName(value);
    }
}
