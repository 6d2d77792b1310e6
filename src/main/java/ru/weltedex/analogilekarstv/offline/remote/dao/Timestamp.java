/*
 * Holds the one value of a "TIMESTAMP" row, which may be null; there is no key field, so rows
 * cannot be told apart by id.
 */
package ru.weltedex.analogilekarstv.offline.remote.dao;

/**
 * Entity mapped to table "TIMESTAMP" (greenDAO's generated form).
 */
public class Timestamp {

    private Long timestamp;

    public Timestamp() {
    }

    public Timestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

}
