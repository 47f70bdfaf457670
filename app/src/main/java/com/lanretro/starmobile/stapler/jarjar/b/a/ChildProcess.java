package com.lanretro.starmobile.stapler.jarjar.b.a;

/**
 * A child process found in the output of ps.
 */
final class ChildProcess {
    private final int pid;
    private final String processName;

    /**
     * Immutable: the pid and name are fixed at construction and never validated.
     */
    ChildProcess(int pid, String processName) {
        this.pid = pid;
        this.processName = processName;
    }

    int pid() {
        return pid;
    }

    String processName() {
        return processName;
    }
}
