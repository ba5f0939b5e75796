package com.zenvilin.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import app.core.AppStore;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.core.BlockListLoader;

import app.mainui.BlockedDomainStore;
import app.mainui.DomainFilter;

import app.vpn.DispatchTask;

/**
 * DNS filtering over a local VPN. The tunnel only routes the DNS server address it advertises, so
 * DNS queries from other apps go to the tunnel worker while all other traffic is untouched. This
 * app itself is excluded from the tunnel.
 */
public final class DnsVpnService extends VpnService {

    /** Current blocklist; replaced as a whole when a new one is loaded. */
    public static volatile DomainFilter blockList = new DomainFilter();

    private static final String TUN_ADDRESS = "10.111.222.1";
    /**
     * Must differ from TUN_ADDRESS: it is the only address routed into the tunnel, so only DNS
     * packets reach the worker.
     */
    private static final String TUN_DNS = "10.111.222.2";
    private static final String ACTION_STOP = "com.zenvilin.mobile.STOP_PROTECTION";

    public volatile boolean running;
    public volatile ParcelFileDescriptor tunnel;
    public BlockedDomainStore eventLog;
    /**
     * Shut down with shutdownNow in stopProtection.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(4);
    public volatile long dnsServersReadAt;
    public Thread worker;
    public volatile List dnsServers = Collections.emptyList();
    public AppStore store;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The stored flag is cleared before stopping, so a later boot or update does not restart
        // protection the user turned off.
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            getApplicationContext().getSharedPreferences("zenvilin", Context.MODE_PRIVATE)
                    .edit().putBoolean("protectionOn", false).apply();
            stopProtection();
            stopSelf();
            // NOT_STICKY keeps the system from recreating the service after an explicit stop.
            return START_NOT_STICKY;
        }
        // A repeated start while running keeps the existing tunnel and worker instead of building
        // a second one.
        if (running) return START_STICKY;
        store = new AppStore(this);
        eventLog = BlockedDomainStore.COORDINATOR.getEventLog(
                new File(store.context.getFilesDir(), "blocked-events.json"));
        // The shared filter is replaced as a whole, never edited in place.
        blockList = (DomainFilter) BlockListLoader.load(store.blocklistFile()).second;

        ParcelFileDescriptor descriptor;
        try {
        descriptor = new Builder()
                .setSession("Bastion protection")
                .addAddress(TUN_ADDRESS, 32)
                .addDnsServer(TUN_DNS)
                // Route only the DNS server address into the tunnel.
                .addRoute(TUN_DNS, 32)
                // This app's own lookups bypass the tunnel.
                .addDisallowedApplication(getPackageName())
                .setBlocking(true)
                .establish();
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new IllegalStateException(e);
        }
        // establish() returns null when the VPN permission is missing or was revoked.
        if (descriptor == null) {
            // The tunnel could not be established: record protection as off.
            store.prefs.edit().putBoolean("protectionOn", false).apply();
            stopSelf();
            return START_NOT_STICKY;
        }
        // The tunnel is stored before running turns true, so code that sees running also sees a
        // tunnel.
        tunnel = descriptor;
        running = true;
        store.prefs.edit().putBoolean("protectionOn", true).apply();
        // The worker is given the descriptor itself, so it does not depend on the tunnel field,
        // which stopProtection sets to null.
        worker = new Thread(new DispatchTask(this, 6, descriptor), "bastion-dns");
        worker.start();
        return START_STICKY;
    }

    /**
     * Closes the tunnel, interrupts the worker thread and stops the executor. Does not change the
     * stored protectionOn flag; the callers that need to do that set it themselves.
     */
    public void stopProtection() {
        running = false;
        // A failing close is ignored so the worker and executor are still stopped.
        try { if (tunnel != null) tunnel.close(); } catch (Exception ignored) {}
        tunnel = null;
        // The worker is null if the tunnel was never established.
        if (worker != null) worker.interrupt();
        executor.shutdownNow();
    }

    @Override
    public void onDestroy() {
        stopProtection();
        super.onDestroy();
    }

    /**
     * The system has taken the VPN away; the stored flag must no longer claim that protection is
     * running.
     */
    @Override
    public void onRevoke() {
        // The flag is cleared first, so it is already off when teardown runs.
        getApplicationContext().getSharedPreferences("zenvilin", Context.MODE_PRIVATE)
                .edit().putBoolean("protectionOn", false).apply();
        stopProtection();
        super.onRevoke();
    }
}
