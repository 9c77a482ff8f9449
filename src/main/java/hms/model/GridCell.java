/*
 * Grid cell element keyed by a cell identifier, with two optional values kept beside it. The
 * identifier alone drives placement (canvas position, a unit square in index space, the matching
 * grid cell) and is the only thing equals and hashCode compare; the two values are filled only
 * through the builder and stay NaN otherwise.
 */
package hms.model;

import hms.grid.GridDefinition;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.GridCellIdentifier;
import hms.model.basin.definition.GridIdentifier;

import java.util.Objects;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

/**
 * A single grid cell element, identified by its cell indices
 */
public class GridCell implements Element2 {
	
	private final GridIdentifier element;
	
	public GridCell(GridCellIdentifier element) {
		this.element = element;
	}
	
	private double lowerValue = Double.NaN;
	private double upperValue = Double.NaN;
	
	private GridCell(Project2 c) {
		this.element = c.element;
		this.lowerValue = c.lowerValue;
		this.upperValue = c.upperValue;
	}
	
	public static Project2 builder() {
		return new Project2();
	}

	/**
	 * The values a cell is built from: its indices and the two canvas values.
	 */
	public static class Project2 {
		GridIdentifier element;
		double lowerValue = Double.NaN;
		double upperValue = Double.NaN;

		// The builder forms the subbasin's cell set calls (basincore): the cell indices, then the
		// latitude (upper value, getLabelY) and longitude (lower value, getFromCanvasY).

		public Project2 withIdentifier(GridIdentifier identifier) {
			this.element = identifier;
			return this;
		}

		/**
		 * Fills upperValue, which getLabelY returns; withLowerValue fills the value getFromCanvasY
		 * returns.
		 */
		public Project2 withElement(double value) {
			this.upperValue = value;
			return this;
		}

		public Project2 withLowerValue(double value) {
			this.lowerValue = value;
			return this;
		}

		public GridCell build() {
			return new GridCell(this);
		}
	}
	
	@Override
	public BasinInfo getBasin() {
		return element;
	}
	
	@Override
	public boolean isEditable() {
		return true;
	}
	
	@Override
	public int[] getVertexIndices(GridDefinition grid) {
		// The cell centre is located in grid coordinates using the height's magnitude, so a
		// negative cell height still gives a positive offset; e.g. width 2000, height -2000, i 3,
		// j 1 gives (7000, 3000). An index the grid rejects yields an empty array rather than an
		// exception.
		final double deltaX = grid.getCellWidth();
		final double deltaY = Math.abs(grid.getCellHeight());
		int n = grid.indexOf(0.5 * deltaX + (deltaX * element.getIndexI()), 
				0.5 * deltaY + (deltaY * element.getIndexJ()));
		if (!grid.isValidIndex(n)) {
			return new int[0];
		}
		return new int[] {n};
	}

	@Override
	public String getName() {
		return null;
	}
	
	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	public double getCanvasX() {
		return element.getIndexI();
	}

	@Override
	public double getCanvasY() {
		return element.getIndexJ();
	}

	@Override
	public double getFromCanvasX() {
		return Double.NaN;
	}

	@Override
	public double getFromCanvasY() {
		return lowerValue;
	}

	@Override
	public double getLabelY() {
		return upperValue;
	}

	@Override
	public Geometry getGeometry() {
		int i = element.getIndexI();
		int j = element.getIndexJ();
		
		// Unit square in index space, not map units; the ring repeats its first corner to close
		// it.
		return new GeometryFactory().createPolygon(new Coordinate[] {
					new Coordinate(i, j),
					new Coordinate(i, j + 1),
					new Coordinate(i + 1, j + 1),
					new Coordinate(i + 1, j),
					new Coordinate(i, j)
		});
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		GridCell gridCell = (GridCell) o;
		// Only the identifier counts, so cells with equal identifiers but different values match,
		// and a hash map keyed on elements holds one entry for them.
		return element.equals(gridCell.element);
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(element);
	}
}
