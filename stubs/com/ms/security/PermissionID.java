/*
 * Stand-in for a permission identifier of an old browser JVM's security API (not on today's JDKs).
 */
package com.ms.security;

public class PermissionID {
    public static final PermissionID SYSTEM = new PermissionID("SYSTEM");
    public static final PermissionID UI = new PermissionID("UI");

    private final String name;

    private PermissionID(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
