package com.quatator.batterysoundapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quatator.batterysoundapp.Globals;
import com.quatator.batterysoundapp.Processor;
import com.quatator.batterysoundapp.dao.TemplateDAO;

public class BootReceiver extends BroadcastReceiver {
    private TemplateDAO mTemplateDao;

    @Override
    public void onReceive(Context context, Intent intent) {
        mTemplateDao = new TemplateDAO(context);

        // service_status defaults to true, so after boot the service starts unless the user turned
        // it off. A null state clears both battery preferences before the start.
        if (Globals.loadBooleanPreferences("service_status", "preferences", context, true)) {
            BatteryHelper.resetBatteryService(context, mTemplateDao, null);
            Processor.startBatteryService(context);
        }
    }
}
