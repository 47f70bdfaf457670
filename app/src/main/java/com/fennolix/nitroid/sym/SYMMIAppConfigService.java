/*
 * Asks an external management app for this app's managed configuration and handles the
 * configuration it sends back. requestMIConfig starts a service in a fixed package with this app's
 * package name; the reply arrives as an ACTION_HANDLE_CONFIG intent, which IntentService processes
 * on its worker thread. onHandleIntent first checks the caller may configure the app, then turns
 * on call logging and passes the config bundle to MDMAppConfig.
 */
package com.fennolix.nitroid.sym;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.fennolix.mdm.MDMAppConfig;
import com.fennolix.nitroid.helpers.CallLogger;

import java.util.HashMap;
import java.util.Map;

public class SYMMIAppConfigService extends IntentService {
    public static final String TAG = "SYMMIAppConfigService";
    public static final String MI_PROPERTY = "com.mobileiron.wrapped";
    public static final String CONFIG_PERMISSION = "com.mobileiron.CONFIG_PERMISSION";

    public static final String ACTION_REQUEST_CONFIG = "com.mobileiron.REQUEST_CONFIG";
    public static final String ACTION_HANDLE_CONFIG = "com.mobileiron.HANDLE_CONFIG";
    public static final String PACKAGE_NAME = "packageName";
    public static final String CONFIG = "config";

    public static void requestMIConfig(Context ctx) {
        Intent intent = new Intent(ACTION_REQUEST_CONFIG);
        intent.setPackage("com.mobileiron");
        intent.putExtra(PACKAGE_NAME, ctx.getPackageName());
        Log.d(TAG, "Requesting MI Config: "+intent);
        ctx.startService(intent);
    }

    public SYMMIAppConfigService() {
        super("MIConfigService");
    }

    /**
     * Flattens a bundle to text for logging; nested Intent extras and Bundles recurse, other
     * values go through getString, so non-String values show as null. Example: a="x" and
     * b=Bundle{c="y"} gives {a=x, b=Bundle <{c=y}>}, in HashMap order.
     */
    private static String toString(Bundle bundle) {
        if (bundle == null) return "";
        Map<String, String> map = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Intent) {
                map.put(key, "Intent <"+toString(((Intent)value).getExtras())+">");
            } else if (value instanceof Bundle) {
                map.put(key, "Bundle <"+toString((Bundle) value)+">");
            } else {
                map.put(key, bundle.getString(key));
            }
        }
        return map.toString();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Accepted when the wrapped property is "true", or when CONFIG_PERMISSION is defined
            // by this app's own package; a permission that no package declares throws
            // NameNotFoundException and is refused too.
            if (!Boolean.parseBoolean(System.getProperty(MI_PROPERTY, "false")) &&
                !getPackageName().equals(getPackageManager().getPermissionInfo(CONFIG_PERMISSION, 0).packageName)) {
                Log.d(TAG, "Refusing intent as don't MobileIron permission?!");
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "Refusing intent as can't find MobileIron permission?!"+e.getMessage());
            return;
        }

        // Any other action is ignored once the check passes.
        if (ACTION_HANDLE_CONFIG.equals(intent.getAction())) {
            Log.d(TAG, "Config received from MI");
            Log.d(TAG, "Received intent : " + intent + " " + toString(intent.getExtras()) + " from package " + intent.getStringExtra(PACKAGE_NAME));
            // Logging is enabled for every config intent, even one with no config bundle.
            CallLogger.saveEnableLoggingStatus(true);
            Bundle bundle = intent.getBundleExtra(CONFIG);
            String b = bundle == null ? "No config!" : toString(bundle);

            // With no bundle, only "No config!" is logged and nothing is applied.
            if (bundle != null) {
                MDMAppConfig mdmAppConfig = new MDMAppConfig();
                mdmAppConfig.handleMIAppConfig(bundle);
            }

            Log.d(TAG, "Received config: " + b);
        }
    }
}
