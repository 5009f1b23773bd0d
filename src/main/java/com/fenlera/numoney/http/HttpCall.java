package com.fenlera.numoney.http;

import java.util.HashMap;

/**
 * One plain HTTP call for HttpRequest: the method type, the URL and the form parameters.
 * Method type 1 is a GET (parameters go in the query string), 2 is a POST (parameters go in a
 * form-urlencoded body).
 */
public class HttpCall {

    private int methodtype;
    private String url;
    private HashMap<String, String> params;

    public int getMethodtype() {
        return methodtype;
    }

    public void setMethodtype(int methodtype) {
        this.methodtype = methodtype;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }
}
