package com.evnonor.bsyq.model;

/**
 * A chosen city (recent-city history). Stored with Gson, so the JSON keys are the field names
 * "name" and "code".
 */
public class CityResult {

    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
