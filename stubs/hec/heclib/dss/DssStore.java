// Stand-in helper for hec.heclib.dss (outside library, not served): the record store behind the DSS file classes. A "DSS file" here is a serialized map from upper-case pathname to record (time-series blocks, paired data, text, grids), read back from the same path; time series are split into blocks named by their D part like the callers expect.
package hec.heclib.dss;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public final class DssStore {

    public static final int REGULAR_TIME_SERIES = 100;
    public static final int IRREGULAR_TIME_SERIES = 110;
    public static final int PAIRED_DATA = 200;
    public static final int TEXT = 300;
    public static final int GRID = 420;
    public static final double MISSING = -Float.MAX_VALUE;

    private static final Logger LOGGER = Logger.getLogger(DssStore.class.getName());
    /**
     * Files here hold this text and then a Java object stream of the record map, unlike real
     * HEC-DSS files, which use HEC's own binary layout, so neither can read the other's files;
     * load gives an empty record set for a file that does not start with this text or cannot be
     * read.
     */
    private static final String MAGIC = "HMS-DSS-STANDIN-1";
    private static final Map<String, Loaded> CACHE = new HashMap<>();
    private static Thread flusher;

    /** One record: its type code, when it was written, and its data. */
    public static final class Record implements Serializable {
        private static final long serialVersionUID = 1L;
        public int type;
        public long written;
        public Serializable data;

        public Record(int type, Serializable data) {
            this.type = type;
            this.data = data;
            this.written = System.currentTimeMillis();
        }
    }

    /** The values of one time-series block, or of a whole series read back. */
    public static final class Series implements Serializable {
        private static final long serialVersionUID = 1L;
        public int[] times = new int[0];
        public double[] values = new double[0];
        public String units = "";
        public String type = "";
        public int precision = -1;
        public int interval;
        public long written;
    }

    private static final class Loaded {
        boolean dirty;
        long modified;
        long length;
        LinkedHashMap<String, Record> records;
    }

    private DssStore() {
    }

    static String key(String pathname) {
        return pathname == null ? "" : pathname.trim().toUpperCase(Locale.ROOT);
    }

    private static String canonical(String file) {
        try {
            return new File(file).getCanonicalPath();
        } catch (IOException e) {
            return new File(file).getAbsolutePath();
        }
    }

    public static synchronized boolean exists(String file) {
        if (file == null || file.isEmpty()) {
            return false;
        }
        return new File(file).isFile();
    }

    @SuppressWarnings("unchecked")
    static synchronized LinkedHashMap<String, Record> load(String file) {
        if (file == null || file.isEmpty()) {
            return new LinkedHashMap<>();
        }
        String c = canonical(file);
        File f = new File(c);
        Loaded l = CACHE.get(c);
        if (l != null && l.dirty && f.isFile()) {
            return l.records;
        }
        if (!f.isFile()) {
            CACHE.remove(c);
            return new LinkedHashMap<>();
        }
        if (l != null && l.modified == f.lastModified() && l.length == f.length()) {
            return l.records;
        }
        LinkedHashMap<String, Record> records = new LinkedHashMap<>();
        if (f.length() > 0) {
            try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(f)))) {
                if (MAGIC.equals(in.readUTF())) {
                    records = (LinkedHashMap<String, Record>) in.readObject();
                }
            } catch (IOException | ClassNotFoundException | ClassCastException e) {
                LOGGER.log(Level.WARNING, "Cannot read DSS file " + file, e);
            }
        }
        l = new Loaded();
        l.records = records;
        l.modified = f.lastModified();
        l.length = f.length();
        CACHE.put(c, l);
        return records;
    }

    /** Keeps the records as the file's content; a new file is written at once, else they reach the disk within a second, or when the file is closed. */
    static synchronized void save(String file, LinkedHashMap<String, Record> records) {
        String c = canonical(file);
        Loaded l = CACHE.get(c);
        if (l == null) {
            l = new Loaded();
            CACHE.put(c, l);
        }
        l.records = records;
        l.dirty = true;
        if (!new File(c).isFile()) {
            write(c, l);
        }
        startFlusher();
    }

    private static void startFlusher() {
        if (flusher != null) {
            return;
        }
        flusher = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
                flushAll();
            }
        }, "DSS store writer");
        flusher.setDaemon(true);
        flusher.start();
        Runtime.getRuntime().addShutdownHook(new Thread(DssStore::flushAll, "DSS store final write"));
    }

    static synchronized void flushAll() {
        CACHE.entrySet().removeIf(e -> e.getValue().dirty && !new File(e.getKey()).isFile());
        for (Map.Entry<String, Loaded> e : CACHE.entrySet()) {
            if (e.getValue().dirty) {
                write(e.getKey(), e.getValue());
            }
        }
    }

    private static void write(String canonicalFile, Loaded l) {
        File f = new File(canonicalFile);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(f)))) {
            out.writeUTF(MAGIC);
            out.writeObject(l.records);
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, "Cannot write DSS file " + canonicalFile, e);
            return;
        }
        l.dirty = false;
        l.modified = f.lastModified();
        l.length = f.length();
    }

    /** Makes an empty DSS file when none is there; returns false if it cannot. */
    public static synchronized boolean create(String file) {
        if (exists(file)) {
            return true;
        }
        if (file == null || file.isEmpty()) {
            return false;
        }
        Loaded l = new Loaded();
        l.records = new LinkedHashMap<>();
        CACHE.put(canonical(file), l);
        write(canonical(file), l);
        return new File(file).isFile();
    }

    public static synchronized Record get(String file, String pathname) {
        return load(file).get(key(pathname));
    }

    public static synchronized void put(String file, String pathname, Record record) {
        LinkedHashMap<String, Record> m = load(file);
        m.put(key(pathname), record);
        save(file, m);
    }

    public static synchronized boolean remove(String file, String pathname) {
        LinkedHashMap<String, Record> m = load(file);
        boolean found = m.remove(key(pathname)) != null;
        if (!found) {
            for (String k : matching(m, pathname, true)) {
                m.remove(k);
                found = true;
            }
        }
        if (found) {
            save(file, m);
        }
        return found;
    }

    public static synchronized int size(String file) {
        return load(file).size();
    }

    /** True if a record of this pathname is stored (for time series, any block of it). */
    public static synchronized boolean recordExists(String file, String pathname) {
        LinkedHashMap<String, Record> m = load(file);
        return m.containsKey(key(pathname)) || !matching(m, pathname, true).isEmpty();
    }

    public static synchronized int recordType(String file, String pathname) {
        LinkedHashMap<String, Record> m = load(file);
        Record r = m.get(key(pathname));
        if (r == null) {
            List<String> blocks = matching(m, pathname, true);
            r = blocks.isEmpty() ? null : m.get(blocks.get(0));
        }
        return r == null ? 0 : r.type;
    }

    /** Pathnames in file order that match a filter whose parts may be "*" or hold "*" wildcards (a blank D part also takes a time series' blocks); blank, null or "*" filter matches all. */
    public static synchronized String[] catalog(String file, String filter) {
        LinkedHashMap<String, Record> m = load(file);
        List<String> out = filter == null || filter.trim().isEmpty() || filter.trim().equals("*") ? new ArrayList<>(m.keySet()) : matching(m, filter, false);
        return out.toArray(new String[0]);
    }

    private static List<String> matching(Map<String, Record> m, String filter, boolean anyDPart) {
        Vector<String> f = DSSPathname.parseDssPath(key(filter));
        boolean blocks = anyDPart || f.get(3).isBlank();
        Pattern[] p = new Pattern[6];
        for (int i = 0; i < 6; i++) {
            String part = f.get(i);
            if (blocks && i == 3) {
                part = "*";
            }
            p[i] = Pattern.compile(Pattern.quote(part).replace("*", "\\E.*\\Q"), Pattern.DOTALL);
        }
        List<String> out = new ArrayList<>();
        for (String k : m.keySet()) {
            Vector<String> parts = DSSPathname.parseDssPath(k);
            boolean ok = true;
            for (int i = 0; i < 6 && ok; i++) {
                ok = p[i].matcher(parts.get(i)).matches();
            }
            if (ok && (!blocks || !anyDPart && parts.get(3).equals(f.get(3)) || m.get(k).type == REGULAR_TIME_SERIES
                    || m.get(k).type == IRREGULAR_TIME_SERIES || m.get(k).type == GRID)) {
                out.add(k);
            }
        }
        return out;
    }

    /** When the record (for time series, the newest block) was last written, in milliseconds; 0 if none. */
    public static synchronized long lastWritten(String file, String pathname) {
        LinkedHashMap<String, Record> m = load(file);
        Record r = m.get(key(pathname));
        if (r != null) {
            return r.written;
        }
        long t = 0;
        for (String k : matching(m, pathname, true)) {
            t = Math.max(t, m.get(k).written);
        }
        return t;
    }

    // ---- time series ----

    private static String blockPath(String pathname, String dPart) {
        Vector<String> v = DSSPathname.parseDssPath(key(pathname));
        v.set(3, dPart);
        return "/" + String.join("/", v) + "/";
    }

    /**
     * Writes time-series values (times in minutes from the HecTime base) into the blocks of the pathname,
     * replacing stored values at the same times. Irregular series (interval 0) keep missing values out.
     */
    public static synchronized void writeSeries(String file, String pathname, int[] times, double[] values, int count,
                                                String units, String type, int precision, int interval) {
        LinkedHashMap<String, Record> m = load(file);
        String ePart = DSSPathname.parseDssPath(pathname).get(4);
        int block = Intervals.blockCode(ePart);
        int recordType = interval > 0 ? REGULAR_TIME_SERIES : IRREGULAR_TIME_SERIES;
        Map<String, TreeMap<Integer, Double>> byBlock = new LinkedHashMap<>();
        int n = Math.min(count, Math.min(times.length, values.length));
        for (int i = 0; i < n; i++) {
            String bp = blockPath(pathname, Intervals.blockStart(times[i], block));
            TreeMap<Integer, Double> tm = byBlock.get(bp);
            if (tm == null) {
                tm = new TreeMap<>();
                Record old = m.get(bp);
                if (old != null && old.data instanceof Series) {
                    Series s = (Series) old.data;
                    for (int j = 0; j < s.times.length; j++) {
                        tm.put(s.times[j], s.values[j]);
                    }
                }
                byBlock.put(bp, tm);
            }
            if (interval <= 0 && !(values[i] > -3.0E38)) {
                tm.remove(times[i]);
            } else {
                tm.put(times[i], values[i]);
            }
        }
        for (Map.Entry<String, TreeMap<Integer, Double>> e : byBlock.entrySet()) {
            Series s = new Series();
            TreeMap<Integer, Double> tm = e.getValue();
            s.times = new int[tm.size()];
            s.values = new double[tm.size()];
            int i = 0;
            for (Map.Entry<Integer, Double> v : tm.entrySet()) {
                s.times[i] = v.getKey();
                s.values[i++] = v.getValue();
            }
            s.units = units == null ? "" : units;
            s.type = type == null ? "" : type;
            s.precision = precision;
            s.interval = interval;
            m.put(e.getKey(), new Record(recordType, s));
        }
        save(file, m);
    }

    /**
     * Reads the series of a pathname (any D part) between start and end (minutes from the HecTime base,
     * both included; null for open ends). Regular series come back on their full interval grid with the
     * missing marker where nothing is stored. Returns null when no block of the pathname is stored.
     */
    public static synchronized Series readSeries(String file, String pathname, Long start, Long end) {
        LinkedHashMap<String, Record> m = load(file);
        List<String> blocks = matching(m, pathname, true);
        if (blocks.isEmpty()) {
            return null;
        }
        TreeMap<Integer, Double> tm = new TreeMap<>();
        Series first = null;
        long written = 0;
        for (String k : blocks) {
            Record r = m.get(k);
            if (!(r.data instanceof Series)) {
                continue;
            }
            Series s = (Series) r.data;
            if (first == null) {
                first = s;
            }
            written = Math.max(written, r.written);
            for (int j = 0; j < s.times.length; j++) {
                tm.put(s.times[j], s.values[j]);
            }
        }
        if (first == null) {
            return null;
        }
        Series out = new Series();
        out.units = first.units;
        out.type = first.type;
        out.precision = first.precision;
        out.interval = first.interval;
        out.written = written;
        if (tm.isEmpty()) {
            return out;
        }
        long lo = start != null ? start : tm.firstKey();
        long hi = end != null ? end : tm.lastKey();
        List<int[]> times = new ArrayList<>();
        List<Double> values = new ArrayList<>();
        if (out.interval > 0) {
            for (long t = Intervals.align(lo, out.interval); t <= hi; t = Intervals.next(t, out.interval)) {
                Double v = tm.get((int) t);
                times.add(new int[]{(int) t});
                values.add(v == null ? MISSING : v);
            }
        } else {
            for (Map.Entry<Integer, Double> e : tm.subMap((int) Math.max(lo, Integer.MIN_VALUE), true,
                    (int) Math.min(hi, Integer.MAX_VALUE), true).entrySet()) {
                times.add(new int[]{e.getKey()});
                values.add(e.getValue());
            }
        }
        out.times = new int[times.size()];
        out.values = new double[times.size()];
        for (int i = 0; i < out.times.length; i++) {
            out.times[i] = times.get(i)[0];
            out.values[i] = values.get(i);
        }
        return out;
    }

    /** Copies records (for time series, every block) from one file to another under new names; returns the number copied. */
    public static synchronized int copy(String from, List<String> paths, String to, List<String> newPaths) {
        LinkedHashMap<String, Record> src = load(from);
        LinkedHashMap<String, Record> dst = from != null && canonical(from).equals(canonical(to)) ? src : load(to);
        int n = 0;
        for (int i = 0; i < paths.size(); i++) {
            String p = paths.get(i);
            String np = newPaths == null || i >= newPaths.size() ? p : newPaths.get(i);
            Record r = src.get(key(p));
            if (r != null) {
                dst.put(key(np), r);
                n++;
                continue;
            }
            for (String k : matching(src, p, true)) {
                String d = DSSPathname.parseDssPath(k).get(3);
                dst.put(blockPath(np, d), src.get(k));
                n++;
            }
        }
        if (n > 0) {
            save(to, dst);
        }
        return n;
    }

    /** Writes the file's pending records and drops it from memory. */
    public static synchronized void forget(String file) {
        if (file != null && !file.isEmpty()) {
            String c = canonical(file);
            Loaded l = CACHE.remove(c);
            if (l != null && l.dirty && new File(c).isFile()) {
                write(c, l);
            }
        }
    }

    public static synchronized void forgetAll() {
        flushAll();
        CACHE.clear();
    }
}
