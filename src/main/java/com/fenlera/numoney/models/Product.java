package com.fenlera.numoney.models;

/**
 * One product of a bill group from the product list. The BPJS and Finpay bill screens fill it from
 * the first entry of "product" (code, name, type, group, operator) and send its code with the
 * bill inquiry; the other bill screens only use it as a list type.
 */
public class Product {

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

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }
}
