package com.lanretro.loader;

import android.content.Context;

import java.io.File;

class MarkerInstaller implements CollectorInstaller {
    @Override
    public boolean install(Context context, String filePath) {
        // Marker files need no processing; they only have to be present.
        return new File(filePath).exists();
    }
}
