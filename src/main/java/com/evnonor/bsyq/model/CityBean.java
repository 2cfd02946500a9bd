package com.evnonor.bsyq.model;

import java.util.List;

/**
 * A province (or a municipality) of Constants.CITY_LIST with its cities as children. A
 * municipality has exactly one child and is chosen by its own name and code. The field names are
 * the JSON keys name, code and children, so a list of these can be read with Gson.
 */
public class CityBean {

    private String name;
    private String code;
    private List<ChildrenBeanX> children;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public List<ChildrenBeanX> getChildren() {
        return children;
    }

    /**
     * A city of the province: JSON keys name and code.
     */
    public static class ChildrenBeanX {

        private String name;
        private String code;

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }
    }
}
