/*
 * Plain holder for one row of the "name" table: a nullable Long key and the name text, filled by
 * NameDao from a cursor or given its key after an insert.
 */
package ru.weltedex.analogilekarstv.offline.remote.dao;

/**
 * Entity mapped to table "name" (greenDAO's generated form).
 */
public class Name {

    private Long id;
    private String name;

    public Name() {
    }

    public Name(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
