/*
 * Collects a basin id, a set of cell names and the current and previous discretization maps, which
 * BasinDiscretizer's constructor reads directly from the package-private fields. build() does no
 * validation, and every value is passed on by reference. If the current map is unset, the
 * constructor fails when it iterates that map.
 */
package hms.basin.sqlite;

import hms.model.basin.discretization.Discretization;

import java.util.Map;
import java.util.Set;

/**
 * Builds {@code BasinDiscretizer} instances.
 */
public class BasinDiscretizerBuilder {
    
    String basinId ;
    Set<String> cellNames ;
    Map<String,Discretization> currentGrids ;
    Map<String,Discretization> previousGrids ;

    public BasinDiscretizerBuilder withBasinId(String basinId) {
        this.basinId = basinId ;
        return this ;
    }
    
    public BasinDiscretizerBuilder withCellNames(final Set<String> names) {
        this.cellNames = names ;
        return this ;
    }

    public BasinDiscretizerBuilder withCurrentGrids(Map<String, Discretization> m) {
        this.currentGrids = m ;
        return this ;
    }

    public BasinDiscretizerBuilder withPreviousGrids(Map<String, Discretization> m) {
        this.previousGrids = m ;
        return this ;    }

    public BasinDiscretizer build() {
        return new BasinDiscretizer(this) ;
    }
    
}
