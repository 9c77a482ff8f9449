/*
 * Three constants, ALL, HYDRO and SEDIMENT, for choosing series.
 */
package hms.model.data;

public enum SeriesFilter {
    ALL,
    HYDRO,
    SEDIMENT,
}
