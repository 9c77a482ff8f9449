/*
 * Turns a USGS JSON reply into one TimeSeriesContainer per site code, read from value.timeSeries.
 * Each sample's time is converted to UTC and then to a HEC integer time. All parsing happens in
 * the constructor, and getContainer then looks series up by site code.
 */
package hms.model.io;

import hec.io.TimeSeriesContainer;

import hms.util.TimeConverter;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

class JsonTimeSeries {

    private static final Logger logger = Logger.getLogger(JsonTimeSeries.class.getName());

    private final Map<String, TimeSeriesContainer> containers = new HashMap<>();

    private JsonTimeSeries(String text) {
        try {
            JSONParser jsonParser = new JSONParser();
            JSONObject jsonObject = (JSONObject) jsonParser.parse(text);
            JSONObject value = (JSONObject) jsonObject.get("value");
            JSONArray timeSeries = (JSONArray) value.get("timeSeries");

            for (Object element : timeSeries) {
                JSONObject gage = (JSONObject) element;
                // Only the first siteCode entry and the first values block of each series are
                // read; a later series with the same site code overwrites the earlier one.
                JSONArray sourceInfo = (JSONArray) ((JSONObject) gage.get("sourceInfo")).get("siteCode");
                String siteCode = (String) ((JSONObject) sourceInfo.get(0)).get("value");
                JSONArray valueArray = (JSONArray) ((JSONObject) ((JSONArray) gage.get("values")).get(0)).get("value");
                int size = valueArray.size();
                int[] times = new int[size];
                double[] values = new double[size];
                for (int i = 0; i < size; i++) {
                    JSONObject object = (JSONObject) valueArray.get(i);
                    ZonedDateTime timeIn = ZonedDateTime.parse(String.valueOf(object.get("dateTime")));
                    // Times carry their own offset, and shifting to UTC first gives every stored
                    // time the same zone.
                    ZonedDateTime timeOut = timeIn.withZoneSameInstant(ZoneId.of("UTC"));
                    times[i] = TimeConverter.toHecTime(timeOut).value();
                    // String.valueOf accepts the value whether JSON holds it as a string or a
                    // number; a non-numeric value throws NumberFormatException, which is caught
                    // below.
                    values[i] = Double.parseDouble(String.valueOf(object.get("value")));
                }
                TimeSeriesContainer container = new TimeSeriesContainer();
                container.times = times;
                container.values = values;
                container.numberValues = values.length;

                containers.put(siteCode, container);
            }

        } catch (Exception e) {
            // Any failure, from a wrong cast to a missing key, is logged and rethrown unchecked,
            // so no partly filled object is returned.
            logger.log(Level.SEVERE, e, e::getMessage);
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    static JsonTimeSeries parse2(String text) {
        return new JsonTimeSeries(text);
    }

    TimeSeriesContainer getContainer(String siteNumber) {
        // An unknown site gets a new empty container on each call, so a caller that fills in its
        // fields changes no shared state.
        return containers.getOrDefault(siteNumber, new TimeSeriesContainer());
    }
}
