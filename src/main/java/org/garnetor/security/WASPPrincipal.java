/*
 * A Principal whose identity is its name alone. equals and hashCode both follow the name, with
 * null handled, so instances behave consistently in hash sets such as a Subject's principals.
 */
package org.garnetor.security;

import java.security.Principal;

/**
 * Principal known by its name; two are equal when their names are.
 */
public class WASPPrincipal implements Principal {
    private String name;

    public WASPPrincipal(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object o) {
        if (!(o instanceof WASPPrincipal)) return false;
        String other = ((WASPPrincipal) o).name;
        return (name == null) ? other == null : name.equals(other);
    }

    public int hashCode() {
        return (name == null) ? 0 : name.hashCode();
    }

    public String toString() {
        return name;
    }
}
