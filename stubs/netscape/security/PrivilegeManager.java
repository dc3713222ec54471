/*
 * Stand-in for the security API of an old browser JVM (not available on today's JDKs).
 * The project calls it only when the JVM's vendor names that browser's maker; with no such
 * security manager in force, granting a privilege has nothing to do.
 */
package netscape.security;

public class PrivilegeManager {
    /** Asks for the named privilege; nothing guards it here, so it is granted at once. */
    public static void enablePrivilege(String privilege) {
    }
}
