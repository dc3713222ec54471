/*
 * Stand-in for the policy engine of an old browser JVM's security API (not on today's JDKs).
 * The project calls it only when the JVM's vendor names that vendor; with no such policy in force,
 * every permission is held.
 */
package com.ms.security;

public class PolicyEngine {
    /** Asserts the permission; nothing restricts it here, so this returns normally. */
    public static void assertPermission(PermissionID id) {
    }
}
