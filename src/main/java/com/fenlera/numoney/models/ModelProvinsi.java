package com.fenlera.numoney.models;

/**
 * One province of the get-province list, shown in UpgradeAkunActivity's spinner.
 */
public class ModelProvinsi {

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
