/*
 * Resets the saved battery status and plug values to -1 in the "preferences" store, then calls
 * updateAllTemplates on the DAO with 1, "fired" and the PLUGGED and UNPLUGGED states.
 */
package com.quatator.batterysoundapp.service;

import android.content.Context;

import com.quatator.batterysoundapp.Globals;
import com.quatator.batterysoundapp.dao.TemplateDAO;

public class BatteryHelper {

    public static void resetBatteryServiceStatus(Context context, String state) {

        // A null state, as passed from the boot receiver, resets both values; PLUGGED or UNPLUGGED
        // resets only the plug value, and any other state leaves both.
        if (state == null) {
            Globals.savePreferences("battery_last_status", -1, "preferences", context);
            Globals.savePreferences("battery_last_plugged", -1, "preferences", context);

            return;
        }

        switch (state) {
            case "PLUGGED":
            case "UNPLUGGED":

                Globals.savePreferences("battery_last_plugged", -1, "preferences", context);
                break;
        }
    }

    public static void resetBatteryService(Context context, TemplateDAO templateDAO, String state) {

        resetBatteryServiceStatus(context, state);

        templateDAO.updateAllTemplates(1, "fired", new String[]{"PLUGGED", "UNPLUGGED"});
    }

}
