package com.lormevio.notate.model;

import android.os.Parcel;

import java.text.ParseException;
import java.util.Date;

/**
 * Base of the stored records: the row id, its parcel form and the parsing of stored dates.
 */
@Deprecated
public abstract class NBEntity {

    private long id;

    public NBEntity() {
    }

    public NBEntity(long id) {
        this.id = id;
    }

    protected NBEntity(Parcel source) {
        this.id = source.readLong();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
    }

    /**
     * Parses an ISO 8601 date as stored in the database; null or unreadable text gives null.
     */
    protected Date formatDate(String date) {
        if (date == null) {
            return null;
        }
        try {
            return ISO8601.toCalendar(date).getTime();
        } catch (ParseException e) {
            return null;
        }
    }
}
