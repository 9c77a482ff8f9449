/*
 * Turns a gage manager into the text record format that GageFileWriter reads: a manager record
 * followed by one record per gage in getGages order, written to the given path in one call.
 * Optional fields such as description, coordinates, heights and station ID are written only when
 * set, so a missing key falls back to its default when the file is read again. The Filepath
 * Separator comes from the running platform, not from the separator saved on the manager.
 */
package hms.model.data.gage;

import hec.heclib.util.HecTime;

import hms.ParameterValue;
import hms.geo.CoordinateValue;
import hms.model.data.entry.DataSourceFactory;
import hms.model.data.variant.TimeWindow;
import hms.model.io.Record;
import hms.model.io.TextFileWriter;
import hms.util.DataFileUtils;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.nio.file.FileSystems;
import java.util.ArrayList;
import java.util.List;

import mil.army.usace.hec.vortex.io.DataReader;

final class GageRecordWriter {

    private final DataSource2 manager;

    private final String gagePath;

    private GageRecordWriter(DataSource2 manager, String gagePath) {
        this.manager = manager;
        this.gagePath = gagePath;
    }

    static GageRecordWriter of(DataSource2 manager, String gagePath) {
        return new GageRecordWriter(manager, gagePath);
    }

    void write() {
        TextFileWriter.write(toRecords(manager), gagePath);
    }

    private static List<Record> toRecords(DataSource2 manager) {
        List<Record> list = new ArrayList<>();

        list.add(managerRecord(manager));

        for (DataEntry gage : manager.getGages()) {
            list.add(gageRecord(gage));
        }

        return list;
    }

    private static Record managerRecord(DataSource2 manager) {
        List<ParsedLine> list = new ArrayList<>();
        list.add(ParsedLine.create("Gage Manager", manager.name()));
        list.add(ParsedLine.create("Version", manager.savedModelVersion()));
        list.add(ParsedLine.create("Filepath Separator", FileSystems.getDefault().getSeparator()));
        return Record.fromFields(list);
    }

    private static Record gageRecord(DataEntry gage) {
        List<ParsedLine> list = new ArrayList<>();
        list.add(ParsedLine.create("Gage", gage.getName()));
        list.add(ParsedLine.create("Gage Type", gage.getGageType().toString()));

        // The value of getBPart is written as Description, and only when it is non-empty.
        String description = gage.getBPart();
        if (description != null && !description.isEmpty()) {
            list.add(ParsedLine.create("Description", gage.getBPart()));
        }

        HecTime time = gage.getLastModified();
        // Date and time are written only for a defined time, after it is normalised.
        if (time.isDefined()) {
            HecTime normalized = FileUtil.normalizeTime(time);
            list.add(ParsedLine.create("Last Modified Date", normalized.date()));
            list.add(ParsedLine.create("Last Modified Time", normalized.time()));
        }

        // Written as "Latitude Degrees", which GageFileWriter parses as a decimal with
        // Double.parseDouble; the whole-number "Latitude" key is never written.
        CoordinateValue latitude = gage.getWindowStart();
        if (latitude.isSet()) {
            list.add(ParsedLine.create("Latitude Degrees", String.valueOf(latitude.getDegrees())));
        }

        CoordinateValue longitude = gage.getWindowEnd();
        if (longitude.isSet()) {
            list.add(ParsedLine.create("Longitude Degrees", String.valueOf(longitude.getDegrees())));
        }

        // Unit system 1 is written as Feet and any other as Meters, which GageDefinition.distance
        // maps back to flags 1 and 2.
        ParameterValue elevation = gage.getDefaultQuantity();
        if (elevation.isDefined()) {
            list.add(ParsedLine.create("Elevation Units",
                    elevation.getUnitSystem() == 1 ? "Feet" : "Meters"));
            list.add(ParsedLine.create("Elevation", elevation.format(2)));
        }

        ParameterValue referenceHeight = gage.getQuantity();
        if (referenceHeight.isDefined()) {
            list.add(ParsedLine.create("Reference Height Units",
                    referenceHeight.getUnitSystem() == 1 ? "Feet" : "Meters"));
            list.add(ParsedLine.create("Reference Height", referenceHeight.format(2)));
        }

        String stationId = gage.getEPart();
        if (stationId != null && !stationId.isBlank()) {
            // This key matches the "Station ID" key that GageFileWriter reads.
            list.add(ParsedLine.create("Station ID", stationId));
        }

        list.addAll(sourceRecords(gage.getPathname()));
        list.addAll(timeRecords(gage.getTimeWindows()));

        return Record.fromFields(list);
    }

    private static List<ParsedLine> timeRecords(List<TimeWindow> windows) {
        List<ParsedLine> windowRecords = new ArrayList<>();

        // A Variant-1 block is written for every gage, even with no windows and for non-DSS
        // sources; GageFileWriter reads a variant only for DSS types.
        windowRecords.add(ParsedLine.create("Variant", "Variant-1"));

        for (TimeWindow window : windows) {
            windowRecords.add(ParsedLine.create("  Start Time", window.getStartTime().toString()));
            windowRecords.add(ParsedLine.create("  End Time", window.getEndTime().toString()));
        }

        windowRecords.add(ParsedLine.create("End Variant", "Variant-1"));

        return windowRecords;
    }

    private static List<ParsedLine> sourceRecords(DataSourceFactory source) {
        List<ParsedLine> sourceRecords = new ArrayList<>();
        sourceRecords.add(ParsedLine.create("Data Source Type", source.getType().toString()));
        // The file name is stored relative to the project directory, and GageFileWriter resolves
        // relative names against the project directory when reading.
        sourceRecords.add(ParsedLine.create("Filename", DataFileUtils.relativeToProjectDir(source.getFilePath())));

        // The Pathname line is written only when DataReader reports that the file needs a variable
        // name.
        if (DataReader.isVariableRequired(source.getFilePath())) {
            sourceRecords.add(ParsedLine.create("Pathname", source.getPathname()));
        }

        return sourceRecords;
    }
}
