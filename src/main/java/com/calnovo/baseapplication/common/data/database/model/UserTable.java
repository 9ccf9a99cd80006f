/*
 * ORMLite row for the signed-in user, keyed by id, with the email. The empty constructor lets
 * ORMLite create instances before filling the fields.
 */
package com.calnovo.baseapplication.common.data.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The signed-in user.
 */
@DatabaseTable(tableName = "user")
public class UserTable {

    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private String email;

    public UserTable() {
    }

    public UserTable(long id, String email) {
        this.id = id;
        this.email = email;
    }

    public Long getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }
}
