/*
 * Enrolls the device with a token and keeps the server's answer in AppStore's preferences, either
 * on request or from the organisation's managed configuration. applyManagedConfiguration calls
 * enroll only when the configured server and token are usable and the device is not already
 * enrolled with that server.
 */
package app.core;

import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;

import com.zenvilin.mobile.R;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import app.mainui.CodeValidator;
import app.mainui.ReportScheduler;

import org.json.JSONObject;

/** Enrollment against the management server, also from the organisation's managed configuration. */
public final class Enroller {
    /**
     * Applies the managed configuration (res/xml/app_restrictions.xml: server and enrollmentToken):
     * enrolls when it names a server the device is not enrolled with. Gives the text to show, or
     * null when nothing was done.
     */
    public static String applyManagedConfiguration(Context ctx) {
        Bundle config = ctx.getSystemService(RestrictionsManager.class).getApplicationRestrictions();
        if (config == null) {
            return null;
        }
        String server = CodeValidator.normalize(config.getString("server", ""));
        String token = config.getString("enrollmentToken", "").trim();
        AppStore store = new AppStore(ctx);
        // A matching stored server with a secret counts as enrolled, so applying the same
        // configuration again does nothing.
        if (server == null || !CodeValidator.isValid(token)
                || (server.equals(store.prefs.getString("server", null)) && store.secret() != null)) {
            return null;
        }
        String failure = enroll(ctx, server, token);
        return failure == null ? ctx.getString(R.string.enrolled) : ctx.getString(R.string.enroll_failed, failure);
    }

    /**
     * Enrolls with the token at the server, stores deviceId, server and secret and schedules
     * reporting. Gives null on success, else the reason (the server's message when it refused).
     */
    public static String enroll(Context ctx, String server, String token) {
        try {
            byte[] body = new JSONObject().put("token", token).toString().getBytes(StandardCharsets.UTF_8);
            // The reply must contain "deviceId" and "secret"; getString throws when either is
            // missing, and the catch turns that into the returned reason before anything is
            // stored.
            JSONObject reply = new ServerClient(server).post("/mobile/v1/enroll", body, Collections.emptyMap());
            // commit writes synchronously, so the enrollment is saved before reporting is
            // scheduled.
            new AppStore(ctx).prefs.edit()
                    .putString("deviceId", reply.getString("deviceId"))
                    .putString("server", server)
                    .putString("secret", reply.getString("secret"))
                    .commit();
            ReportScheduler.schedule(ctx, false);
            return null;
        } catch (Exception e) {
            return e.getMessage() != null ? e.getMessage() : e.toString();
        }
    }
}
