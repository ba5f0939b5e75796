/*
 * Sends one start request to DnsVpnService; calling it again while the service runs delivers
 * another start command to the same service.
 */
package app.core;

import android.content.Context;
import android.content.Intent;

import com.zenvilin.mobile.DnsVpnService;

/** Starts the DNS protection service; the service itself records protectionOn once its tunnel stands. */
public final class ProtectionStarter {
    private ProtectionStarter() {}

    public static void start(Context ctx) {
        ctx.startService(new Intent(ctx, DnsVpnService.class));
    }
}
