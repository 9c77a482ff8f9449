package hms.gui.basin.table;

import hms.gui.basin2.ElementView;
import hms.model.basin.Subbasin;
import hms.model.basin.surface.ComponentSource;
import hms.model.basin.surface.Disposable;
import hms.model.basin.surface.GriddedDynamicSurface;
import hms.model.basin.surface.InfiltrationType;
import hms.model.basin.surface.SurfaceParameterListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Base model for surface tables that show only subbasins whose gridded dynamic surface uses the
 * infiltration type from getSurfaceType.
 */
public abstract class AbstractSurfaceTableModel extends SurfaceTableModelBase
{
	/**
	 * Change listeners, one per subbasin using the method, including subbasins that are later
	 * filtered out; each is disposed in clearRows.
	 */
	private final List<SurfaceParameterListener> rows = new ArrayList<>();

	AbstractSurfaceTableModel(ComputationBuilder context)
	{
		super(context);
	}


	@Override
	void reload()
	{
		// Columns are defined before the rows are rebuilt.
		defineColumns();
		items.clear();
		// The surface listeners of an earlier reload are released before new ones are added.
		clearRows();

		// A LinkedHashSet removes duplicate subbasins and keeps them in the order the context
		// returns them.
		Set<Subbasin> subbasins = basinManager.getElementsByMethod(computationMethod).stream()
		                                                                   .map(Subbasin.class::cast)
		                                                                   .collect(Collectors
				                                                                            .toCollection
						                                                                             (LinkedHashSet::new));

		// Every subbasin with a gridded surface gets a listener before the type filter runs, so
		// switching a surface to this infiltration type still reloads the table.
		for (Subbasin subbasin : subbasins)
		{
			if (subbasin.getSurface() instanceof GriddedDynamicSurface)
			{
				addRow(subbasin.getSurface());
			}
		}

		// A null surface or a surface of another kind is filtered out before the cast.
		subbasins.removeIf(subbasin -> !(subbasin.getSurface() instanceof GriddedDynamicSurface) || !((GriddedDynamicSurface) subbasin.getSurface()).getInfiltrationMethod().getType().equals(getSurfaceType()));

		subbasins.forEach(subbasin -> Optional.ofNullable(subbasin.getSurface())
		                                      .ifPresent(s -> items.add(ElementView.createSurfaceView(s))));

		basinManager.getElements().forEach(this::addListener);

		items.forEach(elementView -> elementView.addListener(this));
	}


	abstract void defineColumns();


	private void addRow(ComponentSource element)
	{
		rows.add(new SurfaceRowListener(this, (GriddedDynamicSurface) element));
	}


	abstract InfiltrationType getSurfaceType();


	/**
	 * Listeners are disposed before the base detach.
	 */
	@Override
	public void dispose()
	{
		clearRows();
		super.dispose();
	}


	private void clearRows()
	{
		rows.forEach(Disposable::detach);
		rows.clear();
	}


	@Override
	public void release()
	{
		clearRows();
		super.release();
	}

}
