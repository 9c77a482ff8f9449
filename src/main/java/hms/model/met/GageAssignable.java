package hms.model.met;

import hms.model.data.gage.GageType;

/**
 * A met method that takes its values from one gage: the gage is named by the user and read
 * back by name, and the method tells which kind of gage it reads.
 */
public interface GageAssignable {
    void setGageNameLink(String name);

    String getGageNameValue();

    GageType getPressureType();
}
