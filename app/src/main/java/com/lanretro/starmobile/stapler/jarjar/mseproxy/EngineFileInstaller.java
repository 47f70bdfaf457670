/*
 * Copies the engine jar that ships as a classpath resource into a file named
 * MobileSecurityEngine.jar inside the directory it is given, overwriting any earlier copy there.
 * MseFactoryProxy creates it and passes it to its EngineInstaller. Both streams are closed quietly
 * in the finally block, output first, whether or not the copy throws.
 */
package com.lanretro.starmobile.stapler.jarjar.mseproxy;

import com.lanretro.starmobile.stapler.jarjar.cache.FileUtils;
import com.lanretro.starmobile.stapler.jarjar.b.b.FileInstaller;
import com.lanretro.starmobile.stapler.jarjar.mseDefs.MseDefs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class EngineFileInstaller implements FileInstaller {
    final MseFactoryProxy outer;

    EngineFileInstaller(MseFactoryProxy outer) {
        this.outer = outer;
    }

    // Extracts the bundled engine jar into the given directory
    @Override
    public final void install(File destGetSequenceStorageDirectory) throws IOException {
        String source = "/com/lanretro/starmobile/stapler/jarjar/mse/proxy/data/engine/MobileSecurityEngine.jar";
        File outputFile = new File(destGetSequenceStorageDirectory, "MobileSecurityEngine.jar");
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;

        try {
            // The leading slash makes the resource path absolute, so it is resolved from the
            // classpath root rather than from the package of MseDefs.
            inputStream = new BufferedInputStream(MseDefs.class.getResourceAsStream(source));
            outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
            FileUtils.copy(inputStream, outputStream);
            String logMsg = "copy from " + source + " to " + outputFile.getAbsolutePath() + ", size = " + outputFile.length();
        } finally {
            FileUtils.closeQuietly(outputStream);
            FileUtils.closeQuietly(inputStream);
        }

    }
}
