/*
 * Builds the list of data-source kinds that can supply one DataType and maps the chosen display
 * name back to an EntryType.
 */
package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.data.grid.DataType;
import hms.model.data.entry.EntryType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DataSourceList extends ComboBox<String>
{
    private final DataType quantity;

    public DataSourceList(DataType quantity)
    {
        this.quantity = quantity;
        // populate reads quantity, so the field is assigned first.
        populate();
    }

    private void populate()
    {
        // The order is fixed: external DSS, then modifiable DSS for the seven quantities in
        // supportsModifiable, then NetCDF, then ASCII and GeoTIFF for grid quantities; for
        // example, a non-grid quantity outside that set gets only external DSS and NetCDF.
        List<EntryType> types = new ArrayList<>();
        types.add(EntryType.EXTERNAL_DSS);
        if (supportsModifiable(this.quantity))
            types.add(EntryType.MODIFIABLE_DSS);
        types.add(EntryType.NETCDF);
        if (this.quantity.isGrid())
        {
            types.add(EntryType.ASCII);
            types.add(EntryType.GEOTIFF);
        }

        setItems(types.stream().map(EntryType::getDisplayName).toList());
    }

    private boolean supportsModifiable(DataType quantity)
    {
        return Set.of(DataType.PRECIPITATION,
                DataType.TEMPERATURE,
                DataType.COLD_CONTENT,
                DataType.COLD_CONTENT_ATI,
                DataType.LIQUID_WATER_CONTENT,
                DataType.MELT_RATE_ATI,
                DataType.SNOW_WATER_EQUIVALENT)
                .contains(quantity);
    }

    public void select(EntryType e)
    {
        // UNSPECIFIED has no entry of its own, so it selects the none item.
        setValue(e.equals(EntryType.UNSPECIFIED) ? noneItem : e.getDisplayName());
    }

    public EntryType selectedDataSource()
    {
        return EntryType.fromDisplayName(value());
    }
}
