/*
 * Holds device readings as package-visible fields, bound to the SystemInfo given at construction.
 */
package com.briverix.ui;

public class SystemStats {

    public SystemStats(SystemInfo systemInfo) {
        info = systemInfo;
    }

    final SystemInfo info;
    int coreCount;
    double cpuUsage;
    double memoryUsage;
    long uptime;
    int level, scale, voltage, temperature, health;
    long timestamp;
    int signalLevel;
}
