package org.garnetor.security.jaas;

import java.util.Map;

/**
 * Public credential holding the parameter map that the login was made with.
 */
public class SmLoginParamsCredential {
    private Map params;

    public SmLoginParamsCredential(Map params) {
        this.params = params;
    }

    public Map getParams() {
        return params;
    }
}
