// Stand-in for the NetCDF subset service of a THREDDS data server (an outside server, not reachable here): a plain HTTP server on the loopback address that answers the subset queries hms.model.gridforecast.NetcdfSubsetRequest builds (var, north, west, east, south, time_start, time_end, accept=netcdf) from a local grid it is given, cropped to the box and the time window and written by GDAL's netCDF driver; a bad query gets status 400.
package thredds.server.ncss;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.gdal.gdal.Dataset;
import org.gdal.gdal.MultiDimTranslateOptions;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconst;

/**
 * The grid is a multidimensional dataset GDAL reads (a NetCDF file, say) whose variables lie on the
 * dimensions time, lat and lon, each indexed by a variable of the same name (time in "UNIT since
 * DATE", lat and lon in degrees). Every path answers the same way, so one server stands for every
 * product; the product's variables are the ones the grid holds.
 */
public final class NetcdfSubsetServer {
    private final Path grid;
    private HttpServer server;

    public NetcdfSubsetServer(Path grid) {
        this.grid = grid;
    }

    /** Serves the grid file named by the first argument until the process ends; prints the server's URL. */
    public static void main(String[] args) throws IOException {
        System.out.println(new NetcdfSubsetServer(Path.of(args[0])).start());
    }

    /** Starts serving on a free port of the loopback address; returns the server's URL (scheme, host and port). */
    public String start() throws IOException {
        gdal.AllRegister();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Path out = Files.createTempFile("ncss", ".nc");
        try {
            Files.delete(out);
            String error = subset(exchange.getRequestURI().getRawQuery(), out);
            byte[] body = error == null ? Files.readAllBytes(out) : error.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", error == null ? "application/x-netcdf" : "text/plain");
            exchange.sendResponseHeaders(error == null ? 200 : 400, body.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(body);
            }
        } finally {
            Files.deleteIfExists(out);
            exchange.close();
        }
    }

    /** Writes the subset the query asks for to the file; returns what is wrong with the query, or null. */
    private String subset(String query, Path out) {
        List<String> variables = new ArrayList<>();
        Map<String, String> values = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int split = pair.indexOf('=');
            String key = split < 0 ? pair : pair.substring(0, split);
            String value = split < 0 ? "" : URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8);
            if (key.equals("var")) {
                variables.add(value);
            } else {
                values.put(key, value);
            }
        }
        if (variables.isEmpty()) {
            return "No variable requested";
        }
        if (!"netcdf".equals(values.get("accept"))) {
            return "Only accept=netcdf is served";
        }
        double north, west, east, south;
        Instant start, end;
        try {
            north = Double.parseDouble(values.get("north"));
            west = Double.parseDouble(values.get("west"));
            east = Double.parseDouble(values.get("east"));
            south = Double.parseDouble(values.get("south"));
            start = Instant.parse(values.get("time_start"));
            end = Instant.parse(values.get("time_end"));
        } catch (RuntimeException ex) {
            return "Bad box or time window: " + ex.getMessage();
        }
        if (!(south <= north && west <= east) || end.isBefore(start)) {
            return "Empty box or time window";
        }

        Dataset source = gdal.OpenEx(grid.toString(), gdalconst.OF_MULTIDIM_RASTER);
        if (source == null) {
            return "Cannot read the grid: " + gdal.GetLastErrorMsg();
        }
        try {
            String units = source.GetRootGroup().OpenMDArray("time").GetAttribute("units").ReadAsString();
            // accept=netcdf asks for NetCDF-3 (classic)
            Vector<String> options = new Vector<>(List.of("-of", "netCDF", "-co", "FORMAT=NC"));
            for (String variable : variables) {
                options.add("-array");
                options.add(variable);
            }
            options.addAll(List.of("-subset", "lat(" + south + "," + north + ")", "-subset", "lon(" + west + "," + east + ")",
                    "-subset", "time(" + timeValue(units, start) + "," + timeValue(units, end) + ")"));
            Dataset result = gdal.MultiDimTranslate(out.toString(), new Dataset[] {source}, new MultiDimTranslateOptions(options));
            if (result == null) {
                return "Cannot subset the grid: " + gdal.GetLastErrorMsg();
            }
            result.delete();
            return null;
        } finally {
            source.delete();
        }
    }

    /** The time in the grid's time units, "UNIT since yyyy-MM-dd HH:mm:ss" (UTC). */
    private static double timeValue(String units, Instant time) {
        String[] parts = units.split(" since ");
        LocalDateTime origin = LocalDateTime.parse(parts[1].trim().replace(' ', 'T'));
        Duration unit = ChronoUnit.valueOf(parts[0].trim().toUpperCase()).getDuration();
        return (double) Duration.between(origin.toInstant(ZoneOffset.UTC), time).toSeconds() / unit.toSeconds();
    }
}
