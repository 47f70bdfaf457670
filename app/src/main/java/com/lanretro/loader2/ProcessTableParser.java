package com.lanretro.loader2;

import java.util.regex.Pattern;

/**
 * Utility class for parsing the process table (response of "ps" command).
 */
class ProcessTableParser {
    /**
     * Regular expression Pattern for parsing each line of the process table.
     * Capturing groups:
     *   1. process ID
     *   2. parent process ID
     *   3. process command
     */
    @SuppressWarnings("unused")
    private static final Pattern pattern =
        Pattern.compile("\\S+\\s+([0-9]+)\\s+([0-9]+)\\s+(?:\\S+\\s+)*(\\S+)$");

    /**
     * This lock is never taken by any code in this class, so it orders nothing here.
     */
    @SuppressWarnings("unused")
    private static final Object lock = new Object();
}
