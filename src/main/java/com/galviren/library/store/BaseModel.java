package com.galviren.library.store;

import java.util.Date;

/**
 * Columns every stored row has: its id and when it was created.
 */
public class BaseModel {

    private int id;
    private Date createdAt;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }
}
