/*
 * Base for layer exports that write one feature per basin element of a type chosen by the
 * subclass. run first requires the basin's map data source path to be an existing regular file.
 * For each element it asks the subclass for a geometry; a null geometry skips the element with a
 * WARNING property change. Otherwise it builds attributes from the reach provider, with the
 * element name first. It then drops features with disallowed geometry types and writes the rest to
 * destination under layerName, tagged with the basin's coordinate system. Subclasses supply the
 * geometry lookup, reach factory, element type and allowed geometry types.
 */
package hms.task;

import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.data.io.AttributedFeature;
import hms.data.io.DatasetWriter;
import hms.data.io.FeatureCollection;
import hms.data.io.StringAttribute;
import hms.basin.morphometry.ReachProvider;
import hms.basin.morphometry.ReachProviderFactory;
import hms.model.basin.BasinElement2;
import hms.model.project.ElementType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.locationtech.jts.geom.Geometry;

public abstract class GeometryExportTask extends LayerTask {

	GeometryExportTask(LayerTaskBuilder builder) {
		super(builder);
	}

	@Override
	public void run() {

		Path path = Path.of(basin.getMapProperties().getDataSourcePath());
		String name = basin.getSpatialProperties().getCoordinateSystem();

		// Fails with IllegalStateException before any element is read or anything is written.
		if (Files.notExists(path) || !Files.isRegularFile(path)) {
			throw new IllegalStateException("File does not exist");
		}

		ElementType type = getProjectSource();
		List<BasinElement2> elements = basin.getElements(type);

		ReachProviderFactory geoTable = getGeometryTable();

		List<AttributedFeature> features = new ArrayList<>();
		for (BasinElement2 element : elements) {

			String elementName = element.getName();
			Geometry geom = geometryFor(elementName);

			if (geom == null) {
				String message = ErrorProcessor.getFormattedMessage(ErrorLevel.WARNING, 19960, new Object[] {elementName});
				changeSupport.firePropertyChange("WARNING", null, message);
				continue;
			}

			ReachProvider reaches = geoTable.createProvider(elementName);
			// A null provider yields an empty list; copying into a new ArrayList keeps the add at
			// index 0 working even for the immutable empty list.
			List attributes = new ArrayList<>(
					(Collection) Optional.ofNullable(reaches)
							.map(ReachProvider::getAttributes)
							.orElse(Collections.emptyList())
			);
			// The "name" attribute sits at index 0, and checkGeometryTypes reads it back for its
			// warnings.
			attributes.add(0, StringAttribute.of("name", elementName));

			AttributedFeature feature = AttributedFeature.builder()
					.setGeometry(geom)
					.setAttributes(attributes)
					.build();

			features.add(feature);
		}

		// Removes offending features from the list in place before the collection is built.
		checkGeometryTypes(features);

		FeatureCollection collection = FeatureCollection.of(features, name);
		DatasetWriter.builder()
				.setPath(destination.toString())
				.setTable(layerName)
				.build()
				.write(collection);
	}

	abstract Geometry geometryFor(String elementName);

	abstract ReachProviderFactory getGeometryTable();

	abstract ElementType getProjectSource();

	private void checkGeometryTypes(List<AttributedFeature> features) {
		Set<String> geometryTypes = features.stream()
				.map(feature -> feature.getGeometry().getGeometryType())
				.collect(Collectors.toSet());

		// A single shared type needs no filtering; an empty list has size 0 and falls through, but
		// its loop below does nothing.
		if (geometryTypes.size() == 1) {
			return;
		}

		Set<String> allowed = allowedGeometryTypes();
		// Exactly two types that match the allowed set pass untouched; any other mix is filtered
		// against that set.
		if (geometryTypes.size() == 2 && allowed.equals(geometryTypes)) {
			// the only mixed combination that is allowed
			return;
		}

		// Iterating a copy lets features.remove run without a ConcurrentModificationException;
		// each feature outside the allowed types is dropped with a warning.
		for (AttributedFeature feature : List.copyOf(features)) {
			String type = feature.getGeometry().getGeometryType();
			if (!allowed.contains(type)) {
				features.remove(feature);
				Object name = feature.getAttribute("name").getValue();
				String message = ErrorProcessor.getFormattedMessage(ErrorLevel.WARNING, 19961, new Object[] {type, name});
				changeSupport.firePropertyChange("WARNING", null, message);
			}
		}
	}

	abstract Set<String> allowedGeometryTypes();
}
