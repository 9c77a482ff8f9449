package hms.model;

import hms.grid.GridDefinition;
import hms.geo.lookup.LookupConverter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.measure.Quantity;
import javax.measure.quantity.Length;

import org.locationtech.jts.geom.Geometry;

public class CellIndexCache {

	private final GridDefinition grid;
	private final LookupConverter indexer;
	/**
	 * Keys rely on the element's equals and hashCode. Grid cells compare by identifier only.
	 */
	private final Map<Element2, int[]> cache;
	private final AtomicBoolean enabled = new AtomicBoolean();
	
	/**
	 * Creates a cache for a grid 
	 * 
	 * @param grid the grid whose cell indices are cached
	 */
	public CellIndexCache(GridDefinition grid) {
		this.grid = grid;
		indexer = new LookupConverter();
		cache = new HashMap<>();
		enabled.set(true);
	}
	
	private CellIndexCache(SolutionControl c) {
		grid = c.source.translate(c.first, c.second);
		indexer = new LookupConverter();
		cache = new HashMap<>();
		enabled.set(true);
	}
	
	public static SolutionControl builder() {
		return new SolutionControl();
	}
	
	/**
	 * @return the grid cell indices of an element; they are computed
	 * once and then taken from the cache.
	 */
	public int[] getIndices(Element2 element) {
		int[] indices;
		// Indices are computed once per element. Later calls return the same array instance, so
		// callers share it.
		if (!cache.containsKey(element)) {
			Geometry geo = element.getGeometry();

			// Named elements are converted from their coordinate system into the grid's and
			// intersected with it. Unnamed elements supply their own indices.
			if (element.hasName()) {
				Geometry converted = indexer.lookup(element.getWkt(), grid.getCrs()).convert(geo);
				indices = grid.cellsIntersecting(converted);
			} else {
				indices = element.getVertexIndices(grid);
			}
			cache.put(element, indices);
		} else {
			indices = cache.get(element);
		}
		return indices;
	}
	
	/**
	 * Flushes the cache of indices
	 */
	public void clearCache(){
		cache.clear();
	    indexer.release();
	}

	/**
	 * Disabling also drops every cached index and lookup.
	 */
	public void disable() {
		enabled.set(false);
		clearCache();
	}

	public boolean isEnabled() {
		return enabled.get();
	}

	/**
	 * Builds a cache on a data set's grid moved by an offset.
	 */
	public static class SolutionControl {
		private GridDefinition source;
		private Quantity<Length> first;
		private Quantity<Length> second;

		public SolutionControl dataSet(GridDefinition dataSet) {
			this.source = dataSet;
			return this;
		}

		public SolutionControl offsetX(Quantity<Length> dx) {
			this.first = dx;
			return this;
		}

		public SolutionControl offsetY(Quantity<Length> dy) {
			this.second = dy;
			return this;
		}

		public CellIndexCache build() {
			return new CellIndexCache(this);
		}
	}
}
