package com.lanretro.loader;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * to install settings file.
 */
class SettingsInstaller implements CollectorInstaller {

    @Override
    public boolean install(Context context, String filePath) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filePath);
            // With no collector loaded, the settings file is only checked to exist and counts as
            // installed.
            if (CollectorLoader.collector != null
                    && !CollectorLoader.collector.onSettingsUpdate(context, inputStream)) {
                return false;
            }
        } catch (FileNotFoundException e) {
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException dontCare) {

                }
            }
        }
        return true;
    }
}
