package com.fenlera.numoney.models;

/**
 * One product from the product list (/api/get-product), filled from the "code", "name", "type",
 * "group" and "operator" keys of each entry. The purchase screens (pulsa, listrik, voucher game,
 * voucher belanja) and the donation screen keep these in lists parallel to their spinners and read
 * the code, name and operator of the selected one.
 */
public class ModelProduct {

    private String code;

    private String name;

    private String type;

    private String group;

    private String operator;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }
}
