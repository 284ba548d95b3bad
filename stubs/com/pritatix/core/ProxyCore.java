package com.pritatix.core;

/**
 * Stand-in for the native VPN tunnel/proxy core, which cannot be had on this host. It does no
 * networking: it holds whether the tunnel runs and the node config it was started with.
 */
public final class ProxyCore {
    private static volatile boolean running;
    private static volatile String config = "";

    private ProxyCore() {
    }

    public static synchronized void start(String nodeConfig) {
        config = nodeConfig == null ? "" : nodeConfig;
        running = true;
    }

    public static synchronized void stop() {
        running = false;
    }

    public static boolean isRunning() {
        return running;
    }

    public static String getConfig() {
        return config;
    }
}
