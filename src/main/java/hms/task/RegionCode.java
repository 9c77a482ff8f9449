/*
 * Twelve package-private codes: eleven short letter codes plus UNKNOWN.
 */
package hms.task;

enum RegionCode {
    SW,
    ORB,
    PR,
    HI,
    PI,
    CA,
    AK,
    MW,
    SE,
    NE,
    TX,
    UNKNOWN,
}
