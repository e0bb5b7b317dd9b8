/*
 * Singleton whose getVersion builds a new g_2 from 1, 9 and 20 on every call.
 */
package app.value;

import C5.g_2;

final class VersionInfo {
    public static final VersionInfo INSTANCE = new VersionInfo();

    private VersionInfo() {
    }

    public static final g_2 getVersion() {
        return new g_2(1, 9, 20);
    }
}
