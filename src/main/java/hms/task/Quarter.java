/*
 * Six package-private enum constants: Q1 to Q4, AC and UNKNOWN.
 */
package hms.task;

enum Quarter {
    Q1,
    Q2,
    Q3,
    Q4,
    AC,
    UNKNOWN,
}
