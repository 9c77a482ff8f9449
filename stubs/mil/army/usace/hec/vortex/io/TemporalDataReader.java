// Stand-in for mil.army.usace.hec.vortex.io.TemporalDataReader (outside library, not served): reads the grid records of a DSS file written through the stand-in DSS store (hec.heclib.grid.GriddedData); other gridded formats are not available here, so create() fails for them with a clear message.
package mil.army.usace.hec.vortex.io;

import hec.heclib.dss.DssDataType;
import hec.heclib.dss.DssStore;
import hec.heclib.grid.GridData;
import hec.heclib.grid.GridInfo;
import hec.heclib.grid.GriddedData;
import hec.heclib.util.HecTime;

import mil.army.usace.hec.vortex.VortexGrid;
import mil.army.usace.hec.vortex.geo.Grid;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

public abstract class TemporalDataReader implements AutoCloseable {

    /** A reader over the grid records of a DSS file whose pathnames match the variable; no reader is available for other formats. */
    public static TemporalDataReader create(DataReader source) {
        String path = source.getPath();
        if (path != null && path.toLowerCase().endsWith(".dss") && DssStore.exists(path)) {
            return new DssGridReader(path, source.getVariable());
        }
        throw new UnsupportedOperationException("No gridded data reader is available for " + source.getPath()
                + (source.getVariable() == null ? "" : " (" + source.getVariable() + ")"));
    }

    public abstract Optional<String> getDataUnits();

    public abstract Optional<ZonedDateTime> getStartTime();

    public abstract Optional<ZonedDateTime> getEndTime();

    public abstract Optional<Grid> getGridDefinition();

    public abstract Optional<VortexGrid> read(ZonedDateTime start, ZonedDateTime end);

    public abstract Optional<VortexGrid> readNearest(ZonedDateTime time);

    public abstract VortexGrid[] getMinMaxGridData(ZonedDateTime start, ZonedDateTime end);

    @Override
    public abstract void close();

    /**
     * The grid records of one DSS file, in time order. A record's header gives its times (UTC), units and cell
     * layout; its values (rows from the lower-left cell) are read when asked for and handed on as a grid whose
     * origin is the upper-left corner (negative dy, rows from the top).
     */
    private static final class DssGridReader extends TemporalDataReader {
        private static final float MISSING = -Float.MAX_VALUE;
        private final String file;
        private final List<Entry> entries = new ArrayList<>();

        private static final class Entry {
            final String pathname;
            final GridInfo info;
            final ZonedDateTime start;
            final ZonedDateTime end;

            Entry(String pathname, GridInfo info) {
                this.pathname = pathname;
                this.info = info;
                this.start = utc(info.getStartTime());
                ZonedDateTime e = utc(info.getEndTime());
                this.end = e == null ? start : e;
            }

            boolean isInstant() {
                return start == null || !end.isAfter(start);
            }
        }

        DssGridReader(String file, String variable) {
            this.file = file;
            GriddedData data = new GriddedData();
            data.setDSSFileName(file);
            for (String pathname : DssStore.catalog(file, variable)) {
                if (DssStore.recordType(file, pathname) != DssStore.GRID) {
                    continue;
                }
                data.setPathname(pathname);
                GridInfo info = data.retrieveGriddedData();
                if (info != null) {
                    entries.add(new Entry(pathname, info));
                }
            }
            data.done();
            entries.removeIf(e -> e.start == null);
            entries.sort(Comparator.comparing((Entry e) -> e.start).thenComparing(e -> e.end));
        }

        private static ZonedDateTime utc(String text) {
            if (text == null || text.trim().isEmpty()) {
                return null;
            }
            HecTime time = new HecTime(text);
            return time.isDefined() ? time.getLocalDateTime().atZone(ZoneOffset.UTC) : null;
        }

        private static boolean isMissing(float v) {
            return Float.isNaN(v) || v <= -3.0E38f;
        }

        /** The values of a record, rows from the top. */
        private float[] values(Entry e) {
            GriddedData data = new GriddedData();
            data.setDSSFileName(file);
            data.setPathname(e.pathname);
            GridData grid = new GridData();
            int[] status = new int[1];
            data.retrieveGriddedData(true, grid, status);
            data.done();
            int nx = e.info.getNumberOfCellsX();
            int ny = e.info.getNumberOfCellsY();
            float[] stored = status[0] == 0 && grid.getData() != null ? grid.getData() : new float[0];
            float[] out = new float[nx * ny];
            for (int row = 0; row < ny; row++) {
                for (int col = 0; col < nx; col++) {
                    int from = (ny - 1 - row) * nx + col;
                    out[row * nx + col] = from < stored.length ? stored[from] : MISSING;
                }
            }
            return out;
        }

        private static VortexGrid grid(GridInfo info, float[] data) {
            double size = info.getCellSize();
            return VortexGrid.builder()
                    .originX(info.getLowerLeftCellX() * size)
                    .originY((info.getLowerLeftCellY() + info.getNumberOfCellsY()) * size)
                    .dx(size)
                    .dy(-size)
                    .nx(info.getNumberOfCellsX())
                    .ny(info.getNumberOfCellsY())
                    .wkt(info.getSpatialReferenceSystem())
                    .units(info.getDataUnits())
                    .data(data)
                    .noDataValue(MISSING)
                    .build();
        }

        @Override
        public Optional<String> getDataUnits() {
            return entries.stream().findFirst().map(e -> e.info.getDataUnits());
        }

        @Override
        public Optional<ZonedDateTime> getStartTime() {
            return entries.stream().map(e -> e.start).min(Comparator.naturalOrder());
        }

        @Override
        public Optional<ZonedDateTime> getEndTime() {
            return entries.stream().map(e -> e.end).max(Comparator.naturalOrder());
        }

        @Override
        public Optional<Grid> getGridDefinition() {
            return entries.stream().findFirst().map(e -> {
                VortexGrid g = grid(e.info, new float[0]);
                return new Grid(g.originX(), g.originY(), g.dx(), g.dy(), g.nx(), g.ny(), g.wkt());
            });
        }

        /**
         * With no times, the first record. At one time (no end, or end equal to start), the record starting then,
         * else the one spanning it. Over a window, the records overlapping it: cumulative data summed in the share
         * of each record inside the window, averaged data weighted by that time, instantaneous data the first
         * record inside the window. A cell missing in any record used is missing.
         */
        @Override
        public Optional<VortexGrid> read(ZonedDateTime start, ZonedDateTime end) {
            if (entries.isEmpty()) {
                return Optional.empty();
            }
            if (start == null && end == null) {
                Entry e = entries.get(0);
                return Optional.of(grid(e.info, values(e)));
            }
            ZonedDateTime from = start != null ? start : end;
            if (end == null || start == null || !end.isAfter(start)) {
                Entry at = entries.stream().filter(e -> e.start.isEqual(from)).findFirst()
                        .orElse(entries.stream().filter(e -> !e.start.isAfter(from) && !e.end.isBefore(from))
                                .findFirst().orElse(null));
                return at == null ? Optional.empty() : Optional.of(grid(at.info, values(at)));
            }
            List<Entry> used = new ArrayList<>();
            for (Entry e : entries) {
                if (e.isInstant() ? !e.start.isBefore(start) && !e.start.isAfter(end)
                        : e.start.isBefore(end) && e.end.isAfter(start)) {
                    used.add(e);
                }
            }
            if (used.isEmpty()) {
                return Optional.empty();
            }
            Entry first = used.get(0);
            if (first.isInstant()) {
                return Optional.of(grid(first.info, values(first)));
            }
            boolean cumulative = first.info.getDataType() == DssDataType.PER_CUM.value()
                    || first.info.getDataType() == DssDataType.INST_CUM.value();
            float[] sum = null;
            double weights = 0;
            for (Entry e : used) {
                long overlap = seconds(later(e.start, start), earlier(e.end, end));
                double share = cumulative ? (double) overlap / seconds(e.start, e.end) : overlap;
                weights += overlap;
                float[] v = values(e);
                if (sum == null) {
                    sum = new float[v.length];
                }
                for (int i = 0; i < sum.length && i < v.length; i++) {
                    sum[i] = isMissing(sum[i]) || isMissing(v[i]) ? MISSING : (float) (sum[i] + v[i] * share);
                }
            }
            if (!cumulative && weights > 0) {
                for (int i = 0; i < sum.length; i++) {
                    sum[i] = isMissing(sum[i]) ? MISSING : (float) (sum[i] / weights);
                }
            }
            return Optional.of(grid(first.info, sum));
        }

        private static long seconds(ZonedDateTime a, ZonedDateTime b) {
            return Math.max(0, b.toEpochSecond() - a.toEpochSecond());
        }

        private static ZonedDateTime later(ZonedDateTime a, ZonedDateTime b) {
            return a.isAfter(b) ? a : b;
        }

        private static ZonedDateTime earlier(ZonedDateTime a, ZonedDateTime b) {
            return a.isBefore(b) ? a : b;
        }

        /** The record whose time span is nearest the time (one spanning it first). */
        @Override
        public Optional<VortexGrid> readNearest(ZonedDateTime time) {
            return entries.stream()
                    .min(Comparator.comparingLong(e -> e.start.isAfter(time) ? seconds(time, e.start)
                            : e.end.isBefore(time) ? seconds(e.end, time) : 0))
                    .map(e -> grid(e.info, values(e)));
        }

        /** The cell-by-cell minimum and maximum of the records inside the window (all records for open ends); empty when there are none. */
        @Override
        public VortexGrid[] getMinMaxGridData(ZonedDateTime start, ZonedDateTime end) {
            float[] min = null;
            float[] max = null;
            Entry first = null;
            for (Entry e : entries) {
                if (start != null && e.end.isBefore(start) || end != null && e.start.isAfter(end)) {
                    continue;
                }
                float[] v = values(e);
                if (first == null) {
                    first = e;
                    min = v.clone();
                    max = v.clone();
                    continue;
                }
                for (int i = 0; i < min.length && i < v.length; i++) {
                    if (!isMissing(v[i])) {
                        min[i] = isMissing(min[i]) || v[i] < min[i] ? v[i] : min[i];
                        max[i] = isMissing(max[i]) || v[i] > max[i] ? v[i] : max[i];
                    }
                }
            }
            return first == null ? new VortexGrid[0] : new VortexGrid[] {grid(first.info, min), grid(first.info, max)};
        }

        @Override
        public void close() {
            entries.clear();
        }
    }
}
