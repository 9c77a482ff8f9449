/*
 * Collects the string fields of a MoistureDeficitRow, whose constructor receives this builder and
 * reads its package-private fields. Values are stored exactly as given, without parsing or
 * validation, and each setter returns this for chaining.
 */
package hms.basin.network;

public class OutputRecordBuilder {

    String code;
    String title;
    String category;
    String source;
    String minValue;
    String maxValue;
    String meanValue;
    String sumValue;
    String unitLabel;

    public OutputRecordBuilder withCode(String code) {
        this.code = code;
        return this;
    }

    public OutputRecordBuilder withTitle(String title) {
        this.title = title;
        return this;
    }

    public OutputRecordBuilder withMinValue(String value) {
        this.minValue = value;
        return this;
    }

    public OutputRecordBuilder withMaxValue(String value) {
        this.maxValue = value;
        return this;
    }

    public OutputRecordBuilder withMeanValue(String value) {
        this.meanValue = value;
        return this;
    }

    public OutputRecordBuilder withSumValue(String value) {
        this.sumValue = value;
        return this;
    }

    public OutputRecordBuilder withUnitLabel(String label) {
        this.unitLabel = label;
        return this;
    }

    public MoistureDeficitRow build() {
        return new MoistureDeficitRow(this);
    }

}
