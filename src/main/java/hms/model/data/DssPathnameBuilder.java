/*
 * Builds the DSS pathnames that cover a time window, one per block. The A, B, C and F parts and
 * the interval are set first through the setters. buildPathnames then fills one DSSPathname with
 * those parts and an E part spelled for the DSS version, and steps through the window one block at
 * a time. bucketFor picks a daily, monthly or yearly block from the interval. startOfPeriod moves
 * the window start back to its block start, nextPeriod advances to the next block, and periodLabel
 * writes each block start as the D part.
 */
package hms.model.data;

import hec.heclib.dss.DSSPathname;
import hec.heclib.util.HecTime;

import java.util.List;
import java.util.Vector;

public class DssPathnameBuilder {
    /**
     * Codes 0, 1 and 2 for daily, monthly and yearly blocks; bucketFor returns these values and
     * the period methods test them as literals.
     */
    private final int dayBucket = 0;
    private final int monthBucket = 1;
    private final int yearBucket = 2;
    private String aPart;
    private String bPart;
    private String cPart;
    private String fPart;
    /**
     * Interval in minutes; it picks both the E part label and the block size.
     */
    private int intervalMinutes;
    private HecTime startTime;
    private HecTime endTime;
    /**
     * Compared against 7 in applyParts to choose between the two E part spellings.
     */
    private int dssVersion;

    /**
     * Every part starts empty and the interval at zero; zero matches no E part label, so
     * applyParts leaves the E part alone until a listed interval is set.
     */
    public DssPathnameBuilder(int version) {
        this.dssVersion = version;
        this.aPart = "";
        this.bPart = "";
        this.cPart = "";
        this.fPart = "";
        this.intervalMinutes = 0;
        this.startTime = new HecTime();
        this.endTime = new HecTime();
    }

    public void setAPart(String aPart) {
        this.aPart = aPart;
    }

    public void setBPart(String bPart) {
        this.bPart = bPart;
    }

    public void setCPart(String cPart) {
        this.cPart = cPart;
    }

    public void setFPart(String fPart) {
        this.fPart = fPart;
    }

    public void setIntervalMinutes(int intervalMinutes) {
        this.intervalMinutes = intervalMinutes;
    }

    /**
     * Always returns at least one pathname, because the do-while labels the first block before
     * testing the end; an end at or before start still yields the block holding start. Example
     * with interval 60 (monthly): start 15MAR2020 and end 10MAY2020 give blocks 01MAR2020,
     * 01APR2020 and 01MAY2020; the next block, 01JUN2020, is not before end, so the loop stops
     * with three names.
     */
    public List<String> buildPathnames(HecTime start, HecTime end) {
        Vector pathnames = new Vector<>();
        // One DSSPathname is reused: only its D part changes per block, and getPathname is read
        // into the list on each pass.
        DSSPathname pathname = new DSSPathname();
        this.applyParts(pathname);
        int bucket = this.bucketFor(this.intervalMinutes);
        // Aligning to the block start makes the first label name the block that contains start,
        // not start itself.
        HecTime cur = this.startOfPeriod(start, bucket);

        do {
            // cur is always a block start here, from startOfPeriod on the first pass and from
            // nextPeriod after that.
            pathname.setDPart(this.periodLabel(cur, bucket));
            pathnames.add(pathname.getPathname());
            // The end is exclusive: a block starting exactly at end gets no pathname.
            cur = this.nextPeriod(cur, bucket);
        } while(cur.lessThan(end));

        return pathnames;
    }

    /**
     * Sets the parts shared by every pathname; an interval outside the listed values, for example
     * 45, sets no E part at all.
     */
    private void applyParts(DSSPathname pathname) {
        pathname.setAPart(this.aPart);
        pathname.setBPart(this.bPart);
        pathname.setCPart(this.cPart);
        pathname.setFPart(this.fPart);
        // DSS 6 and DSS 7 spell the interval E part differently
        if (this.dssVersion < 7) {
            // Versions below 7 take the upper-case labels, so 60 minutes gives 1HOUR here but
            // 1Hour from version 7 on.
            if (this.intervalMinutes == 1) {
                pathname.setEPart("1MIN");
            } else if (this.intervalMinutes == 2) {
                pathname.setEPart("2MIN");
            } else if (this.intervalMinutes == 3) {
                pathname.setEPart("3MIN");
            } else if (this.intervalMinutes == 4) {
                pathname.setEPart("4MIN");
            } else if (this.intervalMinutes == 5) {
                pathname.setEPart("5MIN");
            } else if (this.intervalMinutes == 6) {
                pathname.setEPart("6MIN");
            } else if (this.intervalMinutes == 10) {
                pathname.setEPart("10MIN");
            } else if (this.intervalMinutes == 12) {
                pathname.setEPart("12MIN");
            } else if (this.intervalMinutes == 15) {
                pathname.setEPart("15MIN");
            } else if (this.intervalMinutes == 20) {
                pathname.setEPart("20MIN");
            } else if (this.intervalMinutes == 30) {
                pathname.setEPart("30MIN");
            } else if (this.intervalMinutes == 60) {
                pathname.setEPart("1HOUR");
            } else if (this.intervalMinutes == 120) {
                pathname.setEPart("2HOUR");
            } else if (this.intervalMinutes == 180) {
                pathname.setEPart("3HOUR");
            } else if (this.intervalMinutes == 240) {
                pathname.setEPart("4HOUR");
            } else if (this.intervalMinutes == 360) {
                pathname.setEPart("6HOUR");
            } else if (this.intervalMinutes == 480) {
                pathname.setEPart("8HOUR");
            } else if (this.intervalMinutes == 720) {
                pathname.setEPart("12HOUR");
            } else if (this.intervalMinutes == 1440) {
                pathname.setEPart("1DAY");
            }
        } else if (this.intervalMinutes == 1) {
            pathname.setEPart("1Minute");
        } else if (this.intervalMinutes == 2) {
            pathname.setEPart("2Minute");
        } else if (this.intervalMinutes == 3) {
            pathname.setEPart("3Minute");
        } else if (this.intervalMinutes == 4) {
            pathname.setEPart("4Minute");
        } else if (this.intervalMinutes == 5) {
            pathname.setEPart("5Minute");
        } else if (this.intervalMinutes == 6) {
            pathname.setEPart("6Minute");
        } else if (this.intervalMinutes == 10) {
            pathname.setEPart("10Minute");
        } else if (this.intervalMinutes == 12) {
            pathname.setEPart("12Minute");
        } else if (this.intervalMinutes == 15) {
            pathname.setEPart("15Minute");
        } else if (this.intervalMinutes == 20) {
            pathname.setEPart("20Minute");
        } else if (this.intervalMinutes == 30) {
            pathname.setEPart("30Minute");
        } else if (this.intervalMinutes == 60) {
            pathname.setEPart("1Hour");
        } else if (this.intervalMinutes == 120) {
            pathname.setEPart("2Hour");
        } else if (this.intervalMinutes == 180) {
            pathname.setEPart("3Hour");
        } else if (this.intervalMinutes == 240) {
            pathname.setEPart("4Hour");
        } else if (this.intervalMinutes == 360) {
            pathname.setEPart("6Hour");
        } else if (this.intervalMinutes == 480) {
            pathname.setEPart("8Hour");
        } else if (this.intervalMinutes == 720) {
            pathname.setEPart("12Hour");
        } else if (this.intervalMinutes == 1440) {
            pathname.setEPart("1Day");
        }

    }

    /**
     * Maps an interval in minutes to a block code: up to 12 gives 0 (daily), 13 to 720 gives 1
     * (monthly), above 720 gives 2 (yearly). For example 15 gives 1 and 1440 gives 2; zero or a
     * negative interval gives 0.
     */
    protected int bucketFor(int intervalMinutes) {
        if (intervalMinutes <= 12) {
            return 0;
        } else {
            return intervalMinutes <= 720 ? 1 : 2;
        }
    }

    /**
     * Returns a new time at 00:00 on the first day of the block holding time, built from a
     * ddMMMyyyy date string; only the year, month and day of time are read. A month number outside
     * 1 to 11 falls through to DEC.
     */
    protected HecTime startOfPeriod(HecTime time, int bucket) {
        HecTime result;
        int month;
        if (bucket == 2) {
            int year = time.year();
            StringBuilder builder = new StringBuilder();
            builder.append("01JAN");
            builder.append(year);
            result = new HecTime(11);
            result.setDate(builder.toString());
            result.setTime("00:00");
        } else if (bucket == 1) {
            int year = time.year();
            month = time.month();
            StringBuilder builder = new StringBuilder();
            builder.append("01");
            if (month == 1) {
                builder.append("JAN");
            } else if (month == 2) {
                builder.append("FEB");
            } else if (month == 3) {
                builder.append("MAR");
            } else if (month == 4) {
                builder.append("APR");
            } else if (month == 5) {
                builder.append("MAY");
            } else if (month == 6) {
                builder.append("JUN");
            } else if (month == 7) {
                builder.append("JUL");
            } else if (month == 8) {
                builder.append("AUG");
            } else if (month == 9) {
                builder.append("SEP");
            } else if (month == 10) {
                builder.append("OCT");
            } else if (month == 11) {
                builder.append("NOV");
            } else {
                builder.append("DEC");
            }

            builder.append(year);
            result = new HecTime(11);
            result.setDate(builder.toString());
            result.setTime("00:00");
        } else {
            // Daily block: the time of day is dropped, so 15MAR2020 14:30 becomes 15MAR2020 00:00.
            int year = time.year();
            month = time.month();
            int day = time.day();
            StringBuilder builder = new StringBuilder();
            // Pads the day to two digits, so day 5 of March 2020 becomes 05MAR2020.
            if (day < 10) {
                builder.append("0");
            }

            builder.append(day);
            if (month == 1) {
                builder.append("JAN");
            } else if (month == 2) {
                builder.append("FEB");
            } else if (month == 3) {
                builder.append("MAR");
            } else if (month == 4) {
                builder.append("APR");
            } else if (month == 5) {
                builder.append("MAY");
            } else if (month == 6) {
                builder.append("JUN");
            } else if (month == 7) {
                builder.append("JUL");
            } else if (month == 8) {
                builder.append("AUG");
            } else if (month == 9) {
                builder.append("SEP");
            } else if (month == 10) {
                builder.append("OCT");
            } else if (month == 11) {
                builder.append("NOV");
            } else {
                builder.append("DEC");
            }

            builder.append(year);
            result = new HecTime(11);
            result.setDate(builder.toString());
            result.setTime("00:00");
        }

        return result;
    }

    /**
     * Returns a new midnight time at the start of the block after the one holding time. Yearly
     * blocks step to 01JAN of the next year and monthly blocks to the first of the next month; the
     * daily case works out the next date by hand from month lengths.
     */
    protected HecTime nextPeriod(HecTime time, int bucket) {
        HecTime result;
        if (bucket == 2) {
            int year = time.year();
            StringBuilder builder = new StringBuilder();
            builder.append("01JAN");
            builder.append(year + 1);
            result = new HecTime(11);
            result.setDate(builder.toString());
            result.setTime("00:00");
        } else if (bucket == 1) {
            int year = time.year();
            int month = time.month();
            StringBuilder builder = new StringBuilder();
            builder.append("01");
            // December rolls into January of the next year, so any day in DEC2020 gives 01JAN2021.
            if (month == 12) {
                builder.append("JAN");
                builder.append(year + 1);
            } else {
                int nextMonth = month + 1;
                if (nextMonth == 2) {
                    builder.append("FEB");
                } else if (nextMonth == 3) {
                    builder.append("MAR");
                } else if (nextMonth == 4) {
                    builder.append("APR");
                } else if (nextMonth == 5) {
                    builder.append("MAY");
                } else if (nextMonth == 6) {
                    builder.append("JUN");
                } else if (nextMonth == 7) {
                    builder.append("JUL");
                } else if (nextMonth == 8) {
                    builder.append("AUG");
                } else if (nextMonth == 9) {
                    builder.append("SEP");
                } else if (nextMonth == 10) {
                    builder.append("OCT");
                } else if (nextMonth == 11) {
                    builder.append("NOV");
                } else {
                    builder.append("DEC");
                }

                builder.append(year);
            }

            result = new HecTime(11);
            result.setDate(builder.toString());
            result.setTime("00:00");
        } else {
            int year = time.year();
            int month = time.month();
            int day = time.day();
            // Each month's last day moves to day 1 of the next month, for example 30APR2021 gives
            // 01MAY2021; any other day just adds one.
            if (month == 1) {
                if (day == 31) {
                    month = 2;
                    day = 1;
                } else {
                    ++day;
                }
            } else if (month == 2) {
                // February ends on day 29 when HecTime.isLeap says so, else on 28: 28FEB2020 gives
                // 29FEB2020, but 28FEB2021 gives 01MAR2021.
                if (HecTime.isLeap(year)) {
                    if (day == 29) {
                        month = 3;
                        day = 1;
                    } else {
                        ++day;
                    }
                } else if (day == 28) {
                    month = 3;
                    day = 1;
                } else {
                    ++day;
                }
            } else if (month == 3) {
                if (day == 31) {
                    month = 4;
                    day = 1;
                } else {
                    ++day;
                }
            } else if (month == 4) {
                if (day == 30) {
                    month = 5;
                    day = 1;
                } else {
                    ++day;
                }
            } else if (month == 5) {
                if (day == 31) {
                    month = 6;
                    day = 1;
                } else {
                    ++day;
                }
            } else if (month == 6) {
                if (day == 30) {
                    month = 7;
                    day = 1;
                } else {
                    ++day;
                }
            } else if (month == 7) {
                if (day == 31) {
                    month = 8;
                    day = 1;
                } else {
                    ++day;
                }
            } else if (month == 8) {
                if (day == 31) {
                    month = 9;
                    day = 1;
                } else {
                    ++day;
                }
            } else if (month == 9) {
                if (day == 30) {
                    month = 10;
                    day = 1;
                } else {
                    ++day;
                }
            } else if (month == 10) {
                if (day == 31) {
                    month = 11;
                    day = 1;
                } else {
                    ++day;
                }
            } else if (month == 11) {
                if (day == 30) {
                    month = 12;
                    day = 1;
                } else {
                    ++day;
                }
            } else if (month == 12) {
                // The last day of December also advances the year: 31DEC2020 gives 01JAN2021.
                if (day == 31) {
                    year = year + 1;
                    month = 1;
                    day = 1;
                } else {
                    ++day;
                }
            }

            StringBuilder builder = new StringBuilder();
            if (day < 10) {
                builder.append("0");
            }

            builder.append(day);
            if (month == 1) {
                builder.append("JAN");
            } else if (month == 2) {
                builder.append("FEB");
            } else if (month == 3) {
                builder.append("MAR");
            } else if (month == 4) {
                builder.append("APR");
            } else if (month == 5) {
                builder.append("MAY");
            } else if (month == 6) {
                builder.append("JUN");
            } else if (month == 7) {
                builder.append("JUL");
            } else if (month == 8) {
                builder.append("AUG");
            } else if (month == 9) {
                builder.append("SEP");
            } else if (month == 10) {
                builder.append("OCT");
            } else if (month == 11) {
                builder.append("NOV");
            } else {
                builder.append("DEC");
            }

            builder.append(year);
            result = new HecTime(11);
            result.setDate(builder.toString());
            result.setTime("00:00");
        }

        return result;
    }

    /**
     * Formats the D part for the block starting at time. The yearly label ignores month and day,
     * and the monthly label ignores the day, so any time inside a block gives the same label:
     * 17JUL2021 gives 01JAN2021 yearly, 01JUL2021 monthly and 17JUL2021 daily.
     */
    protected String periodLabel(HecTime time, int bucket) {
        // Sets a flag on the caller's own time object, so it stays set after the call; every time
        // passed in from buildPathnames is at 00:00.
        time.showTimeAsBeginningOfDay(true);
        int day = time.day();
        int month = time.month();
        int year = time.year();
        StringBuilder builder = new StringBuilder();
        if (bucket == 2) {
            builder.append("01JAN");
            builder.append(year);
        } else if (bucket == 1) {
            builder.append("01");
            if (month == 1) {
                builder.append("JAN");
            } else if (month == 2) {
                builder.append("FEB");
            } else if (month == 3) {
                builder.append("MAR");
            } else if (month == 4) {
                builder.append("APR");
            } else if (month == 5) {
                builder.append("MAY");
            } else if (month == 6) {
                builder.append("JUN");
            } else if (month == 7) {
                builder.append("JUL");
            } else if (month == 8) {
                builder.append("AUG");
            } else if (month == 9) {
                builder.append("SEP");
            } else if (month == 10) {
                builder.append("OCT");
            } else if (month == 11) {
                builder.append("NOV");
            } else {
                builder.append("DEC");
            }

            builder.append(year);
        } else {
            // Two-digit day, for example 3 becomes 03.
            if (day < 10) {
                builder.append("0");
                builder.append(day);
            } else {
                builder.append(day);
            }

            if (month == 1) {
                builder.append("JAN");
            } else if (month == 2) {
                builder.append("FEB");
            } else if (month == 3) {
                builder.append("MAR");
            } else if (month == 4) {
                builder.append("APR");
            } else if (month == 5) {
                builder.append("MAY");
            } else if (month == 6) {
                builder.append("JUN");
            } else if (month == 7) {
                builder.append("JUL");
            } else if (month == 8) {
                builder.append("AUG");
            } else if (month == 9) {
                builder.append("SEP");
            } else if (month == 10) {
                builder.append("OCT");
            } else if (month == 11) {
                builder.append("NOV");
            } else {
                builder.append("DEC");
            }

            builder.append(year);
        }

        return builder.toString();
    }
}
