/*
 * Holds the constants for alarms, broadcasts, notifications, preference keys and defaults, with
 * times in milliseconds. The code shown reads most preference keys from the GENERAL_XML_FILENAME
 * file. The mode strings must equal the literals that the battery receiver queries.
 */
package com.quatator.batterysoundapp;

public class Constants {
    // general constants
    public static final String GENERAL_XML_FILENAME = "preferences";

    // services
    public static final long CHECK_INTERVAL = (long) 5*60*1000;
    /**
     * 5*60*1000 is 300000 ms. The cast binds to the 5, and the product fits in an int anyway.
     */
    public static final long CHECK_DELAY = (long) 5*60*1000;
    /**
     * The ID is the PendingIntent request code and the MODE is the extra read in onReceive. Both
     * are 1, but they are used separately.
     */
    public static final int  CHECK_ALARM_ID = 1;
    public static final int  CHECK_ALARM_MODE = 1;
    /**
     * 3*60*1000 is 180000 ms between repeater ticks.
     */
    public static final long TASK_REPEATER_INTERVAL = (long) 3*60*1000;
    public static final long TASK_REPEATER_DELAY = (long) 3*60*1000;
    /**
     * 30 minutes is 1800000 ms. After that much time from the start, the repeater cancels itself;
     * with ticks on time it runs at 0, 3, …, 30 minutes, eleven runs.
     */
    public static final long TASK_REPEATER_FUTURE = (long) 30*60*1000;
    /**
     * Request code 2 keeps the repeater apart from the check alarm on code 1.
     */
    public static final int  TASK_REPEATER_ALARM_ID = 2;
    public static final int  TASK_REPEATER_ALARM_MODE = 2;
    public static final boolean TASK_REPEATER_ENABLED_DEFAULT = true;
    public static final String TASK_REPEATER_ENABLED_XML_KEY = "task_repeater_enabled";
    /**
     * One second.
     */
    public static final long TTS_DELAY = 1000;

    // constants for send messages
    public static final String BROADCAST_ACTION_SERVICE_STATUS_CHANGED = "com.quatator.batterysoundapp.SERVICE_STATUS_CHANGED";
    /**
     * Sent with ID and STATUS extras whenever the repeater's running state changes.
     */
    public static final String BROADCAST_ACTION_SERVICE_RUNNING = "com.quatator.batterysoundapp.SERVICE_RUNNING";

    // notification constants
    public static final int STANDARD_NOTIFICATION_ID = 0;
    public static final int GENERIC_ERROR_NOTIFICATION_ID = 1;
    /**
     * Each foreground service has its own notification ID, so their notifications do not replace
     * one another.
     */
    public static final int BATTERY_FOREGROUND_SERVICE_NOTIFICATION_ID = 10;
    public static final int SOUND_FOREGROUND_SERVICE_NOTIFICATION_ID = 11;
    public static final int TTS_FOREGROUND_SERVICE_NOTIFICATION_ID = 12;
    public static final String BATTERY_FOREGROUND_SERVICE_NOTIFICATION_CHANNEL_ID = "BatteryServiceChannel";
    public static final String SOUND_FOREGROUND_SERVICE_NOTIFICATION_CHANNEL_ID = "SoundServiceChannel";
    public static final String TTS_FOREGROUND_SERVICE_NOTIFICATION_CHANNEL_ID = "TTSServiceChannel";
    public static final String DEFAULT_NOTIFICATION_CHANNEL_ID = "ServiceChannel";
    public static final String GENERAL_NOTIFICATION_CHANNEL_ID = "NotificationChannel";

    // on/off constants
    public static final String SERVICE_STATUS_XML_KEY = "service_status";
    /**
     * On by default. isServiceOff reads this key and inverts it.
     */
    public static final boolean SERVICE_STATUS_DEFAULT = true;

    // general
    public static final String CHARGING_LEVEL_MODE = "CHARGING_LEVEL";
    public static final String DISCHARGING_LEVEL_MODE = "DISCHARGING_LEVEL";
    /**
     * Stored as int 0 or 1, and both default to 0 when read.
     */
    public static final String BATTERY_LAST_STATUS_XML_KEY = "battery_last_status";
    public static final String BATTERY_LAST_PLUGGED_STATUS_XML_KEY = "battery_last_plugged";
    public static final String PLUGGED_MODE = "PLUGGED";
    public static final String UNPLUGGED_MODE = "UNPLUGGED";

    // notification types
    public static final String MEDIA_TYPE = "MEDIA";
    public static final String TTS_TYPE = "TTS";
    public static final String RINGTONE_TYPE = "RINGTONE";

    // notification icons
    public static final String NOTIFICATION_ICON_SOUND = "ic_music_note_white_18dp";
    public static final String NOTIFICATION_ICON_TTS = "ic_record_voice_over_white_18dp";
    public static final String NOTIFICATION_ICON_DEFAULT = "ic_sms_failed_white_18dp";
    public static final String NOTIFICATION_ICON_BATTERY = "app_icon";

    // defaults
    public static final boolean MAX_MEDIA_VOLUME_DEFAULT = false;
    public static final String MAX_MEDIA_VOLUME_XML_KEY = "max_media_volume";
    public static final String STYLE_DEFAULT = "deep_orange";
    public static final String TYPE_DEFAULT = "MEDIA";
    public static final String MODE_DEFAULT = "PLUGGED";

    public static final String INAPP_XML_FILENAME = "inapp";
    public static final int STANDARD_USER_MAX_TEMPLATES = 4;

    /**
     * True means ringer modes other than normal do not suspend the service.
     */
    public static final boolean IGNORE_AUDIO_PROFILE_DEFAULT = true;
    public static final String IGNORE_AUDIO_PROFILE_XML_KEY = "ignore_audio_profile";

    public static final boolean IN_CALL_DISABLED_DEFAULT = false;
    public static final String IN_CALL_DISABLED_XML_KEY = "in_call_disabled";

    public static final String SLEEP_INTERVAL_ENABLED_XML_KEY = "sleep_interval_enabled";
    /**
     * Off by default, so the sleep interval is ignored until it is enabled.
     */
    public static final boolean SLEEP_INTERVAL_ENABLED_DEFAULT = false;

    public static final String SLEEP_INTERVAL_START_XML_KEY = "sleep_interval_start";
    /**
     * Stored as epoch milliseconds, but only the time of day is used when the value is compared
     * with today.
     */
    public static final long SLEEP_INTERVAL_START_DEFAULT = 0;

    public static final String SLEEP_INTERVAL_END_XML_KEY = "sleep_interval_end";
    public static final long SLEEP_INTERVAL_END_DEFAULT = 0;

    /**
     * 60000 ms.
     */
    public static final long ALARM_MANAGER_INTERVAL_MINUTE = 60 * 1000L; // 60 seconds
    /**
     * 30 days is 2592000000 ms. The 1000L factor makes the final multiply long, which is needed
     * because the value exceeds int range.
     */
    public static final long ALARM_MANAGER_INTERVAL_MONTH = 30 * 24 * 60 * 60 * 1000L; // 30 days
    /**
     * 365 days is 31536000000 ms, also computed in long through the 1000L factor.
     */
    public static final long ALARM_MANAGER_INTERVAL_YEAR = 365 * 24 * 60 * 60 * 1000L;

    public static final String PRIVACY_LINK = "";
    public static final String TROUBLESHOOTING_LINK = "https://app-help.example/p/troubleshooting-general.html";
    public static final String APP_PACKAGE_NAME = "com.quatator.batterysoundapp";
    public static final String WEB_APP_LINK = "https://play.google.com/store/apps/details?id=com.quatator.batterysoundapp";
    public static final String PLAY_STORE_APP_LINK = "market://details?id=com.quatator.batterysoundapp";
    public static final String SUPPORT_EMAIL = "support@mail.example";
    public static final String DEVELOPER_CONSOLE_LINK = "https://play.google.com/store/apps/dev?id=DEVELOPER_ID";
    public static final String ITEM_SKU_PREMIUM = "com.quatator.batterysoundapp.inapp.premium";
    public static final String ITEM_SKU_TEST = "android.test.purchased";
    public static final String TERMS_AND_CONDITIONS_LINK = "https://app-help.example/p/terms-and-conditions.html";
    public static final String TUTORIALS_PLAYLIST_LINK = "https://youtube.com/playlist?list=PLAYLIST_ID";
    public static final String FIRST_ACCESS_MADE_XML_KEY = "first_access_made";
    public static final String IS_EEA_OR_UNKNOWN_XML_KEY = "is_eea_or_unknown";
    public static final String ADS_PUBLISHER_IDS = "pub-PUBLISHER_ID";
}
