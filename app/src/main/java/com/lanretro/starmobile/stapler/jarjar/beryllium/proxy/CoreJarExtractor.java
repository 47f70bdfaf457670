/*
 * Supplies the file-install step that the factory proxy passes to its engine installer: install()
 * opens the bundled core jar as a classpath resource, buffers it, and copies it into the given
 * directory under a fixed name.
 */
package com.lanretro.starmobile.stapler.jarjar.beryllium.proxy;

import com.lanretro.starmobile.stapler.jarjar.beryllium.proxy.util.BerylliumProxyUtil;
import com.lanretro.starmobile.stapler.jarjar.b.b.FileInstaller;
import com.lanretro.starmobile.stapler.jarjar.cache.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Extracts the bundled Beryllium core jar from the resources into the given directory so that
 * the core loader can load it.
 */
final class CoreJarExtractor implements FileInstaller {
    final BerylliumFactoryProxy factoryProxy;

    CoreJarExtractor(BerylliumFactoryProxy factoryProxy) {
        this.factoryProxy = factoryProxy;
    }

    @Override
    public void install(File targetRoot) throws IOException {
        // Both start null so the finally block can close whichever stream was opened before a
        // failure.
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            // Write out the data directly
            bis = new BufferedInputStream(BerylliumProxyUtil.class.getResourceAsStream(
                    "/com/lanretro/starmobile/stapler/jarjar/beryllium/proxy/data/"
                    + "BerylliumCore.jar"));
            // FileOutputStream truncates any existing BerylliumCore.jar, so each install rewrites
            // it in full.
            bos = new BufferedOutputStream(new FileOutputStream(
                    new File(targetRoot, "BerylliumCore.jar")));
            FileUtils.copy(bis, bos);
        } finally {
            FileUtils.closeQuietly(bis);
            FileUtils.closeQuietly(bos);
        }
    }
}
