/*
 * Gridded shortwave radiation type that holds no data of its own. It cannot simulate: simulate
 * always throws UnsupportedOperationException. Reading properties ignores every line, writing
 * emits nothing and returns zero, and it lists no stations and no components.
 */
package hms.model.met.radiation.shortwave;

import hms.model.met.MetComponent;
import hms.model.met.MetGageType;
import hms.model.met.MetComponent2;
import hms.model.met.MetMethod;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
  * Placeholder object for gridded shortwave radiation.
  */
public class GridShortwaveRadiation extends ShortwaveRadiationMethod {
   public GridShortwaveRadiation(MetComponent owner , int subbasinCount) {
      super(owner , subbasinCount);
   }

   public GridShortwaveRadiation(MetComponent2 source , MetComponent owner) {
      super(source , owner);
   }

   @Override
   public ShortwaveType getType() {
      return ShortwaveType.GRID_SHORTWAVE;
   }

   @Override
   public void simulate(Project2 project) {
      // Any run that reaches this type fails at once with UnsupportedOperationException.
      throw new UnsupportedOperationException();
   }

   @Override
   public void readProperties(List<ParsedLine> lines) {
   }

   @Override
   public int writeProperties(PrintWriter writer) {
      return 0;
   }

   public Set<MetGageType> getStations() {
      return Collections.emptySet();
   }

   @Override
   public Collection getComponents() {
      return this.getStations();
   }
}
