/*
 * Offers SHG followed by 120 UTM zone names and converts between those names and EPSG codes. For
 * names in the list, toEpsg and toZoneName undo each other: SHG maps to GeometryUtil.ALBERS_CODE,
 * northern zones to 326xx and southern zones to 327xx.
 */
package hms.gui.choice;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

import hms.geo.GeometryUtil;
import hms.gui.dsspath.ComboBox;

public class UtmZoneBox extends ComboBox<String> {

    public UtmZoneBox() {
        List<String> utmZones = new ArrayList<>();
        // Zones 1 to 60, each as N then S, give 120 entries in the order UTM 1 N, UTM 1 S, UTM 2 N
        // and so on.
        for (int i = 1; i <= 60; i++) {
            utmZones.add("UTM " + i + " N");
            utmZones.add("UTM " + i + " S");
        }
        List<String> items = new ArrayList<>();
        items.add("SHG");
        items.addAll(utmZones);
        setModel(new DefaultComboBoxModel<>(items.toArray(String[]::new)));
        setSelectedItem("SHG");
    }

    public int getSelectedEpsg() {
        return toEpsg(String.valueOf(getSelectedItem()));
    }

    // northern zones map to 326xx, southern zones to 327xx
    public static int toEpsg(String zoneName) {
        if (zoneName.equals("SHG")) {
            return GeometryUtil.ALBERS_CODE;
        }
        // The name must be SHG or UTM n N or UTM n S; for UTM 5 S the text between the prefix and
        // the suffix is 5, so the result is 327 followed by 05, which is 32705.
        int zone = Integer.parseInt(zoneName.substring(4, zoneName.length() - 2));
        // Only a trailing N selects 326; any other last character takes the southern 327 prefix.
        if (zoneName.substring(zoneName.length() - 1).equals("N")) {
            return Integer.parseInt("326" + String.format("%02d", zone));
        }
        return Integer.parseInt("327" + String.format("%02d", zone));
    }

    public static String toZoneName(int epsg) {
        if (epsg == 0 || epsg == GeometryUtil.ALBERS_CODE) {
            return "SHG";
        }
        String epsgString = Integer.toString(epsg);
        // Expects at least three digits: the third picks the hemisphere and the last two the zone,
        // so 32612 gives UTM 12 N and 32705 gives UTM 5 S once the leading zero is stripped.
        int projection = Character.getNumericValue(epsgString.charAt(2));
        String zone = epsgString.substring(epsgString.length() - 2)
                .replaceFirst("^0+(?!$)", ""); //remove leading '0'
        if (projection == 6) {
            return "UTM " + zone + " N";
        }
        if (projection == 7) {
            return "UTM " + zone + " S";
        }
        // Any code whose third digit is neither 6 nor 7 also falls back to SHG.
        return "SHG";
    }
}
