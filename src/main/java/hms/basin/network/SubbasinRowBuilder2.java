/*
 * Collects subbasin row values as strings for a SubbasinCharacteristic. Every setter returns this
 * for chaining, and no value is parsed or checked.
 */
package hms.basin.network;

import hms.geo.maricopa.SubbasinCharacteristic;

public class SubbasinRowBuilder2 {

    String name;
    String length;
    String lagTime;
    String travelTime;
    String note;
    String unit;

    public SubbasinRowBuilder2 withName(String name) {
        this.name = name;
        return this;
    }

    public SubbasinRowBuilder2 withLength(String length) {
        this.length = length;
        return this;
    }

    public SubbasinRowBuilder2 withLagTime(String lagTime) {
        this.lagTime = lagTime;
        return this;
    }

    public SubbasinRowBuilder2 withTravelTime(String travelTime) {
        this.travelTime = travelTime;
        return this;
    }

    public SubbasinRowBuilder2 withNote(String note) {
        this.note = note;
        return this;
    }

    public SubbasinRowBuilder2 withUnit(String unit) {
        this.unit = unit;
        return this;
    }

    public SubbasinCharacteristic build() {
        // The constructor arguments are positional strings. Swapping lagTime and travelTime here
        // would compile and silently swap the two table columns.
        return new SubbasinCharacteristic(name, length, lagTime, travelTime);
    }

}
