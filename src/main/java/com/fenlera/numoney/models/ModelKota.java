package com.fenlera.numoney.models;

/**
 * One city of the get-city list, shown in UpgradeAkunActivity's spinner.
 */
public class ModelKota {

    private String id;

    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
