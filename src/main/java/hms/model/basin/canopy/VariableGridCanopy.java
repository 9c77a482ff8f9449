/*
 * Reads crop coefficients from the current snapshot of the gridded data source for each time step.
 * computeRate samples every cell of the subbasin over the step's start-to-end window and returns
 * their area-weighted mean. applyRate samples the cells again and writes each cell's own value
 * into that cell's SimpleCanopy discretization. Both report an error and throw ModelException2 if
 * any cell has no data; onUpdate is empty, so nothing is cached between steps.
 */
package hms.model.basin.canopy;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.ModelException2;
import hms.model.TimeStep;
import hms.model.basin.BasinBase;
import hms.model.basin.Subbasin;
import hms.model.data.grid.TimeStamp;
import hms.util.DateFormatter;

import java.time.ZonedDateTime;
import java.util.List;

/**
 * Gridded crop coefficient method that reads the coefficients from a variable grid.
 *
 *
 */
public class VariableGridCanopy extends CropCoefficientCanopy2 {

    /**
     * Constructor.
     *
     * @param canopy Canopy The parent crop coefficient.
     */
    public VariableGridCanopy(Canopy canopy) {
        super(canopy);
    }

    /**
     * Copy constructor.
     *
     * @param other The original of this copy method.
     * @param parent The parent of this subbasin pair.
     */
    public VariableGridCanopy(VariableGridCanopy other, Canopy parent) {
        super(other, parent);
    }

    /**
     * Accessor for the method type.
     *
     * @return CropCoefficientType.VARIABLE_GRID
     */
    @Override
    public CropCoefficientType getType() {
        return CropCoefficientType.VARIABLE_GRID;
    }

    /**
     * Computes the area-weighted crop coefficient for a given time step.
     *
     * @param step hms.model.TimeStep The time step to retrieve a rate for.
     */
    @Override
    public double computeRate(TimeStep step) {
        // Each sample overwrites this, so it is returned as is only when the subbasin list is
        // empty; if all cell areas are zero, the last sampled value is returned instead.
        double value = -3.4028234663852886E38;
        Subbasin subbasin = getBasin().getSubbasin();
        if( subbasin.getGridCells() != null ) {
            TimeStamp stamp = getDataSource().getSnapshot();
            ZonedDateTime start = DateFormatter.toZonedDateTime(step.getStart());
            ZonedDateTime end   = DateFormatter.toZonedDateTime(step.getEnd());
            double sum = 0.0;
            double totalArea = 0.0;
            int nMissing = 0;
            List<BasinBase> basins = subbasin.getSubbasinList();
            for( BasinBase basin : basins ) {
                double area = basin.getArea();
                // Cells are sampled at their own location over the whole step window, so each cell
                // gets its own coefficient.
                value = stamp.valueBetweenConverted(start, end, basin.getLocation(), 2); 
                if( !stamp.isNoData( value ) ) {
                    totalArea += area;
                    sum += area * value;
                } else {
                    nMissing++;
                }
            }
            // One missing cell fails the whole step rather than averaging over the cells that do
            // have data.
            if( nMissing > 0 ) {
                Object[] fields = new Object[] {nMissing, basins.size(), subbasin.getName() };
                ErrorProcessor.notifyError(45200,fields,ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                throw new ModelException2( ErrorProcessor.getMessage(45200, fields));
            }
            // Example: areas 2 and 3 with values 0.5 and 1.0 give a sum of 1.0 + 3.0 = 4.0 over an
            // area of 5, which is 0.8.
            if( totalArea > 0.0 ) {
                value = sum / totalArea;
            }
        } else {
            // A subbasin with no grid cells is an error here, while applyRate just returns.
            Object[] fields = new Object[] { subbasin.getName() };
            ErrorProcessor.notifyError(45201,fields,ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
            throw new ModelException2( ErrorProcessor.getMessage(45201, fields));
        }
        return value;
    }

    /**
     * @see hms.model.basin.canopy.CropCoefficientMethod#onUpdate()
     */
    @Override
    protected void onUpdate() {
    }

    /**
     * Sets the property cropCoefficient for each basin from the grid.
     */
    @Override
    public void applyRate(hms.model.TimeStep step) {
        // Do this for each basin.
        Subbasin subbasin = getBasin().getSubbasin();
        if( subbasin.getGridCells() != null ) {
            TimeStamp stamp = getDataSource().getSnapshot();
            ZonedDateTime start = DateFormatter.toZonedDateTime(step.getStart());
            ZonedDateTime end   = DateFormatter.toZonedDateTime(step.getEnd());
            double value;
            int nMissing = 0;
            List<BasinBase> basins = subbasin.getSubbasinList();

            for( BasinBase base : basins ) {
                // This cast throws ClassCastException if a cell's discretization is not a
                // SimpleCanopy.
                SimpleCanopy element = (SimpleCanopy) base.getPrecipMethod().getDiscretization();
                value = stamp.valueBetweenConverted(start, end, base.getLocation(), 2); 
                if( stamp.isNoData( value ) ) {
                    nMissing++;
                } else {
                    // Cells are written as the loop goes, so cells before a missing one keep their
                    // new coefficient even though the step then throws.
                    element.setCropCoefficient(new HecDouble(value));
                }
            }

            if( nMissing > 0 ) {
                // Unlike the message from computeRate, this one includes the step label to show
                // which step had the gaps.
                Object[] args = new Object[] {nMissing,basins.size(), subbasin.getName(), step.getLabel() };
                ErrorProcessor.notifyError( 45203, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                throw new ModelException2(ErrorProcessor.getMessage( 45203, args ) );
            }
        }
    }

}
