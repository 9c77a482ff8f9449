/*
 * Downloads gage series and writes them to HEC-DSS files. Gages are grouped by target file and
 * gage type, each group's E parts are sent as site codes in one USGS request, and the parsed
 * series are written one container per gage. Flow gages use parameter 00060 with units CFS, stage
 * gages use 00065 with FT, and other types are skipped. Create an instance through builder(), then
 * call run().
 */
package hms.model.io;

import hec.heclib.dss.HecTimeSeries;
import hec.io.TimeSeriesContainer;

import hms.model.data.entry.DataSourceFactory;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class DssWriter implements Runnable {

    final static Logger logger = Logger.getLogger(DssWriter.class.getName());

    private final Set<DataEntry> gages;
    private final ZonedDateTime start;
    private final ZonedDateTime end;
    private final Duration interval;

    /**
     * Copies the builder's gage set, so later changes to that set do not affect this writer.
     */
    DssWriter(DssWriterBuilder builder) {
        gages = new HashSet<>(builder.gages);
        start = builder.start;
        end = builder.end;
        interval = builder.interval;
    }

    public static DssWriterBuilder builder() {
        return new DssWriterBuilder();
    }

    @Override
    public void run() {

        // The distinct file names and gage types drive the outer loops; one HecTimeSeries is
        // opened per file and closed with done() after all its types.
        Set<String> filenames = gages.stream()
                .map(DataEntry::getPathname)
                .map(DataSourceFactory::getDssFileName)
                .collect(Collectors.toSet());
        Set<GageType> gageTypes = gages.stream()
                .map(DataEntry::getGageType)
                .collect(Collectors.toSet());

        for (String filename : filenames) {

            HecTimeSeries dssWriter = new HecTimeSeries();
            dssWriter.setDSSFileName(filename);

            for (GageType type : gageTypes) {

                Set<String> siteCodes = gages.stream().filter(g -> g.getPathname().getDssFileName().equals(filename))
                        .filter(g -> g.getGageType().equals(type))
                        .map(DataEntry::getEPart)
                        .collect(Collectors.toSet());
                // A null code means the type has no USGS parameter here, so no request is made for
                // it.
                String parameterCode = parameterCodeFor(type);
                if (parameterCode == null) continue;

                String units = unitsFor(parameterCode);

                // interval is sent as the period, which UsgsRequest uses in preference to start
                // and end; any failure while parsing the reply is rethrown by JsonTimeSeries as
                // IllegalStateException and leaves run().
                JsonTimeSeries timeSeries = JsonTimeSeries.parse2(UsgsRequest.builder()
                        .withSites(siteCodes)
                        .withParameterCode(parameterCode)
                        .withStart(start)
                        .withEnd(end)
                        .withPeriod(interval)
                        .build()
                        .fetch());

                // Loops over only the gages of this file and type. Sites missing from
                // the response get an empty container.
                for (DataEntry dataEntry : gages) {

                    if (!dataEntry.getPathname().getDssFileName().equals(filename)
                            || !dataEntry.getGageType().equals(type)) continue;

                    String ePart = dataEntry.getEPart();

                    // The E part is the site code used to look up this gage's series, so gages
                    // without one are skipped.
                    if (ePart == null || ePart.isEmpty()) continue;

                    TimeSeriesContainer timeSeriesContainer = timeSeries.getContainer(ePart);
                    // fullName sets the DSS pathname the container is written under, and the units
                    // come from the parameter code.
                    timeSeriesContainer.fullName = dataEntry.getPathname().getFullName();
                    timeSeriesContainer.units = units;
                    dssWriter.write(timeSeriesContainer);
                }
            }
            dssWriter.done();
        }
    }

    /**
     * Returns null for any type other than flow or stage, which run() treats as a skip.
     */
    private String parameterCodeFor(GageType gageType) {
        return switch (gageType) {
            case FLOW_GAGE -> "00060";
            case STAGE_GAGE -> "00065";
            default -> null;
        };
    }

    private String unitsFor(String parameterCode) {
        return switch (parameterCode) {
            case "00060" -> "CFS";
            case "00065" -> "FT";
            default -> null;
        };
    }
}
