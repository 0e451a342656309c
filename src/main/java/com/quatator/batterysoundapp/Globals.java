/*
 * Static helpers shared across the app. They cover null and length checks, bounded array lookups
 * that fall back to defaults, typed reads and writes of private SharedPreferences files, and
 * intent builders that start or stop services and activities, send broadcasts, share text, compose
 * email or open the app's system settings page. Most methods catch exceptions and either print or
 * drop them, so callers get a default value or a no-op rather than a crash. isPremiumUser and
 * isRequestLocationInEeaOrUnknown only see values stored by savePreferences under the same key and
 * file name. On API levels below 23 the two permission checks report true.
 */
package com.quatator.batterysoundapp;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state; every member is static and is called directly on the class.
 */
public class Globals {

    /**
     * Reads the premium flag from the "inapp" preferences file. The result is false when the key
     * was never written, and also when reading throws (for example on a null context), after the
     * exception is printed.
     */
    public static boolean isPremiumUser(Context context) {
        boolean bReturn = false;

        try {
            bReturn = loadBooleanPreferences("com.quatator.batterysoundapp.inapp.premium", "inapp", context, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bReturn;
    }

    /**
     * Reads the flag from the "preferences" file. The default is true both when the key is absent
     * and when reading throws, so an unknown location is handled like one inside the area.
     */
    public static boolean isRequestLocationInEeaOrUnknown(Context context) {
        boolean bReturn = true;

        try {
            bReturn = loadBooleanPreferences("is_eea_or_unknown", "preferences", context, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bReturn;
    }

    /**
     * Opens the system details screen for the package through a package: URI.
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it. If no screen handles the
     * intent, the exception is printed and nothing else happens.
     */
    public static void openAppInfo(Context context, String sPackage) {
        try {
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", sPackage, null);
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each isValidValue overload returns true only for a non-null value with a length or size of
     * at least one, so null and zero-length input both give false.
     */
    public static boolean isValidValue(CharSequence val) {
        try {
            if ((val != null) && (val.length() != 0))
                return true;
        } catch (Exception ignored) {
        }
        return false;
    }

    public static boolean isValidValue(String val) {
        try {
            if ((val != null) && (val.length() != 0))
                return true;
        } catch (Exception ignored) {
        }
        return false;
    }

    public static boolean isValidValue(String[] val) {
        try {
            if ((val != null) && (val.length != 0))
                return true;
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * ArrayList is also a List, so a call whose static type is ArrayList picks this overload and a
     * List-typed call picks the next one; both give the same answer.
     */
    public static boolean isValidValue(ArrayList<?> list) {
        try {
            if ((list != null) && (list.size() > 0))
                return true;
        } catch (Exception ignored) {
        }
        return false;
    }

    public static boolean isValidValue(List<?> list) {
        try {
            if ((list != null) && (list.size() > 0))
                return true;
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Returns null instead of throwing when the id is unknown or the context is null.
     * showToastMessage accepts that null and then shows nothing.
     */
    public static String getStringFromResources(int resourceId, Context context) {
        String stringFromResource = null;

        try {
            stringFromResource = context.getResources().getString(resourceId);
        } catch (Exception ignored) {
        }

        return stringFromResource;
    }

    /**
     * Returns arr[index] when index is below the length, else null. A null array throws inside the
     * try and also yields null. A negative index passes the length check but throws
     * ArrayIndexOutOfBoundsException, which is swallowed, so index -1 also gives null.
     */
    public static String getValueFromIndex(String[] arr, int index) {
        try {
            int values_len = arr.length;
            if (values_len > index)
                return arr[index];
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Follows the same bounds rule with defaultValue in place of null; for example, a one-element
     * array asked for index 3 returns defaultValue.
     */
    public static String getValueFromIndex(String[] arr, int index, String defaultValue) {
        if (arr == null)
            return defaultValue;

        try {
            int values_len = arr.length;
            if (values_len > index)
                return arr[index];
        } catch (Exception ignored) {
        }
        return defaultValue;
    }

    /**
     * Returns 0 for a null array, an index at or past the length, or a negative index, so callers
     * cannot tell a stored 0 from a miss.
     */
    public static int getValueFromIndex(int[] arr, int index) {
        if (arr == null)
            return 0;

        try {
            int values_len = arr.length;
            if (values_len > index)
                return arr[index];
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Works like the previous overload but takes a caller-chosen fallback, which is needed when 0
     * is a meaningful stored value.
     */
    public static int getValueFromIndex(int[] arr, int index, int defaultValue) {
        if (arr == null)
            return defaultValue;

        try {
            int values_len = arr.length;
            if (values_len > index)
                return arr[index];
        } catch (Exception ignored) {
        }
        return defaultValue;
    }

    /**
     * A null message shows nothing and is not an error; the toast uses the long duration.
     */
    public static void showToastMessage(String message, Context context) {
        if (message != null) {
            Toast toastMessage = Toast.makeText(context, message, Toast.LENGTH_LONG);
            toastMessage.show();
        }
    }

    /**
     * Reads the active network twice, first for null and then for its state. Any failure,
     * including a missing ConnectivityManager, reports false. A connection that is still being set
     * up counts as connected.
     */
    public static boolean isConnected(Context context) {
        boolean bReturn = false;

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager.getActiveNetworkInfo() != null) {
                bReturn = connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
            }
        } catch (Exception ignored) {
        }
        return bReturn;
    }

    /**
     * apply() updates memory at once and writes to disk in the background, so a later load in this
     * process sees the new value.
     */
    public static void savePreferences(String key, String val, String filename, Context context) {
        SharedPreferences settings = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, val);
        editor.apply();
    }

    /**
     * The int, long, float and boolean overloads take the same apply() path. Each key must be read
     * back with the loader of the same type, because SharedPreferences throws ClassCastException
     * when a key holds another type.
     */
    public static void savePreferences(String key, int val, String filename, Context context) {
        SharedPreferences settings = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, val);
        editor.apply();
    }

    public static void savePreferences(String key, long val, String filename, Context context) {
        SharedPreferences settings = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, val);
        editor.apply();
    }

    public static void savePreferences(String key, float val, String filename, Context context) {
        SharedPreferences settings = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(key, val);
        editor.apply();
    }

    public static void savePreferences(String key, boolean val, String filename, Context context) {
        SharedPreferences settings = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, val);
        editor.apply();
    }

    /**
     * Each loader opens the named private file and returns defaultval when the key is absent.
     * Unlike the wrappers above, these loaders let exceptions reach the caller.
     */
    public static String loadStringPreferences(String key, String filename, Context context, String defaultval) {
        SharedPreferences settings = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        return settings.getString(key, defaultval);
    }

    public static int loadIntPreferences(String key, String filename, Context context, int defaultval) {
        SharedPreferences settings = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        return settings.getInt(key, defaultval);
    }

    public static long loadLongPreferences(String key, String filename, Context context, long defaultval) {
        SharedPreferences settings = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        return settings.getLong(key, defaultval);
    }

    public static float loadFloatPreferences(String key, String filename, Context context, float defaultval) {
        SharedPreferences settings = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        return settings.getFloat(key, defaultval);
    }

    public static boolean loadBooleanPreferences(String key, String filename, Context context, boolean defaultval) {
        SharedPreferences settings = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        return settings.getBoolean(key, defaultval);
    }

    /**
     * Builds an explicit intent for serviceClass, copies the bundle's extras and adds flags to any
     * already set. Any failure to start the service is silently ignored.
     */
    public static void startGenericService(Context context, Bundle bundle, int flags, Class<?> serviceClass) {
        try {
            Intent activityIntent = new Intent(context, serviceClass);
            if (bundle != null) {
                activityIntent.putExtras(bundle);
            }

            activityIntent.addFlags(flags);

            context.startService(activityIntent);
        } catch (Exception ignored) {
        }
    }

    /**
     * ContextCompat calls startForegroundService on API 26 and up and startService below that. On
     * newer versions the started service must call startForeground soon after it starts.
     */
    public static void startGenericForegroundService(Context context, Bundle bundle, int flags, Class<?> serviceClass) {
        try {
            Intent intentService = new Intent(context, serviceClass);
            if (bundle != null) {
                intentService.putExtras(bundle);
            }

            intentService.addFlags(flags);

            ContextCompat.startForegroundService(context, intentService);
        } catch (Exception ignored) {
        }
    }

    /**
     * Addresses the service by package and class name strings, so no Class reference is needed. A
     * wrong name makes the stop a no-op or a swallowed exception, and the caller sees no error
     * either way.
     */
    public static void stopGenericService(Context context, String package_name, String serviceName) {
        try {
            Intent intent = new Intent();
            intent.setClassName(package_name, serviceName);
            context.stopService(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts an activity by action string. setFlags replaces any flags already on the intent,
     * whereas the Class overload below adds them with addFlags.
     */
    public static void startGenericActivity(Context context, String activity, Bundle bundle, int flags) {
        try {
            Intent intent = new Intent(activity);
            if (bundle != null)
                intent.putExtras(bundle);
            intent.setFlags(flags);

            context.startActivity(intent);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void startGenericActivity(Context context, Bundle bundle, int flags, Class<?> aClass) {
        try {
            Intent intent = new Intent(context, aClass);
            if (bundle != null)
                intent.putExtras(bundle);
            intent.addFlags(flags);
            context.startActivity(intent);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * When rebind is true, calls finish() first and then starts the named class from the finishing
     * activity. Returns true once startActivity returns. Returns false when rebind is false or a
     * step throws; if the throw comes after finish(), the activity still closes.
     */
    public static boolean refreshActivity(Activity activity, String package_name, String activityName,  boolean rebind, Bundle bundle, int flags) {
        if (rebind) {
            try {
                activity.finish();

                Intent restartActivity = new Intent();
                restartActivity.setClassName(package_name, activityName);
                if (bundle != null) {
                    restartActivity.putExtras(bundle);
                }
                restartActivity.setFlags(flags);
                activity.startActivity(restartActivity);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Uses the same restart sequence, but the target is an explicit class resolved against context
     * rather than a name string.
     */
    public static boolean refreshActivity(Activity activity, boolean rebind, Bundle bundle, int flags, Context context, Class<?> aClass) {
        if (rebind) {
            try {
                activity.finish();

                Intent restartActivity = new Intent(context, aClass);
                if (bundle != null) {
                    restartActivity.putExtras(bundle);
                }
                restartActivity.setFlags(flags);
                activity.startActivity(restartActivity);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Sends an implicit broadcast that carries only an action and optional extras. Exceptions are
     * swallowed, so the caller never learns of a failed send.
     */
    public static void sendGenericBroadcast(Context context, String action, Bundle bundle) {
        try {
            Intent intent = new Intent();
            intent.setAction(action);
            if (bundle != null) {
                intent.putExtras(bundle);
            }

            context.sendBroadcast(intent);
        } catch (Exception exception) {
        }
    }

    /**
     * A null activity is a no-op; any exception thrown while finishing is printed.
     */
    public static void closeGenericActivity(Activity activity) {
        if (activity != null) {
            try {
                activity.finish();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Starts an activity for the given action string, with link parsed into the data URI. An
     * intent that no app handles is printed, not thrown.
     */
    public static void startExternalActivity(String link, String activity, Activity activityContext) {
        try {
            Intent intent = new Intent(activity);
            intent.setData(Uri.parse(link));
            activityContext.startActivity(intent);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Shares plain text made of the app name, a space and the store page URL built from this
     * package name.
     */
    public static void startExternalActivity(String link, Activity activityContext) {
        try {
            String shareMsg = activityContext.getResources().getString(R.string.app_name) + " " +
                    "https://play.google.com/store/apps/details?id=" + activityContext.getPackageName();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, shareMsg);
            intent.setType("text/plain");
            activityContext.startActivity(intent);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * ACTION_SENDTO with a bare mailto: URI limits the match to mail apps, and the chooser is
     * titled with the app name. When startActivity throws, a toast shows the no_app_available
     * string.
     */
    public static void startEmailActivity(Activity activityContext, String[] recipients, String subject, String text) {
        try {
            Resources res = activityContext.getResources();
            Intent myIntent = new Intent(Intent.ACTION_SENDTO);
            myIntent.setType("message/rfc822");
            myIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            myIntent.putExtra(Intent.EXTRA_TEXT, text);
            myIntent.setData(Uri.parse("mailto:"));
            myIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
            activityContext.startActivity(Intent.createChooser(myIntent, res.getString(R.string.app_name)));
        } catch (Exception exception) {
            showToastMessage(getStringFromResources(R.string.no_app_available, activityContext), activityContext);
            exception.printStackTrace();
        }
    }

    /**
     * Builds the email subject from the app name and the package's versionName. If the package
     * lookup throws, the one-space placeholder stays and still passes isValidValue, which gives
     * the app name followed by " ( )". A null versionName gives the bare app name.
     */
    public static String getSupportEmailSubject(Context context) {
        String appName = context.getResources().getString(R.string.app_name);
        String appVersion;
        String softwareVersionName = " ";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            softwareVersionName = packageInfo.versionName;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        if (isValidValue(softwareVersionName)) {
            // appName is a String, so each following char is appended as text and not added as a
            // number; version 1.2 gives "Name (1.2)".
            appVersion = appName + ' ' + '(' + softwareVersionName + ')';
        } else {
            appVersion = appName;
        }

        return appVersion;
    }

    /**
     * Asks the system, which grants this access from API 23 on.
     */
    public static boolean checkNotificationPolicyAccess(Context context) {
        // Starts as true, which is the answer kept on versions below API 23.
        boolean bReturn = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                bReturn = false;
            }
        }

        return bReturn;
    }

    /**
     * Does nothing for a null view. Hiding works through the view's window token, which is null
     * until the view is attached to a window.
     */
    public static void hideKeyboard(Activity activity, View view) {
        if (view != null) {
            try {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing for a null view; showSoftInput is called with no flags.
     */
    public static void showKeyboard(Activity activity, View view) {
        if (view != null) {
            try {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the system, which grants the overlay permission from API 23 on.
     */
    public static boolean canDrawOverlays(Context context) {
        // Starts as true, which is the result kept on versions below API 23.
        boolean bReturn = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bReturn = Settings.canDrawOverlays(context);
        }

        return bReturn;
    }
}
