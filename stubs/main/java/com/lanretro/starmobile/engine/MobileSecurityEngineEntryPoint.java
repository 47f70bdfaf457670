// Stand-in for the closed MobileSecurityEngine (MobileSecurityEngine.jar, entry point
// MobileSecurityEngineEntryPoint.getEngineFactory), which the SDK's EngineLoader finds through
// its class loader. It scans a file for the byte markers of its definitions file
// (malwaredefs.bin in its storage directory: a "#seq N" line, then "vid;name;type;marker" lines);
// without one it knows only the EICAR test string. A live update of the definitions product
// replaces the file.
package com.lanretro.starmobile.engine;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MobileSecurityEngineEntryPoint {
    static final String DEFS_PRODUCT = "MSE Definitions";
    static final String DEFS_FILE = "malwaredefs.bin";
    static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    private MobileSecurityEngineEntryPoint() {
    }

    public static MobileSecurityEngineFactory getEngineFactory(Context context) {
        return new MobileSecurityEngineFactory() {
            public MobileSecurityScanner createScanner() {
                return new Engine();
            }

            public LiveUpdatePackage createLiveUpdatePackage() {
                return new Package();
            }
        };
    }

    static class Package implements LiveUpdatePackage {
        private String product;
        private String version;
        private String language;
        private long sequence;

        public String getProduct() {
            return product;
        }

        public void setProduct(String value) {
            product = value;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String value) {
            version = value;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String value) {
            language = value;
        }

        public long getSequenceNumber() {
            return sequence;
        }

        public void setSequenceNumber(long value) {
            sequence = value;
        }
    }

    static byte[] read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    static class Engine implements MobileSecurityScanner {
        private final Map<Integer, Object> settings = new HashMap<Integer, Object>();
        private File storageDir;
        private long sequence = 0;
        private List<String[]> definitions = new ArrayList<String[]>();

        public void initialize(File dir) throws MobileSecurityEngineException {
            storageDir = dir;
            File defs = new File(dir, DEFS_FILE);
            if (defs.isFile()) {
                loadDefinitions(defs);
            } else {
                definitions.add(new String[] { "1", "EICAR Test String", "Virus", EICAR });
            }
        }

        public void loadDefinitions(File defFile) throws MobileSecurityEngineException {
            List<String[]> loaded = new ArrayList<String[]>();
            try {
                for (String line : new String(read(defFile), "ISO-8859-1").split("\n")) {
                    if (line.startsWith("#seq ")) {
                        sequence = Long.parseLong(line.substring(5).trim());
                    } else if (line.trim().length() > 0) {
                        loaded.add(line.trim().split(";", 4));
                    }
                }
            } catch (IOException e) {
                throw new MobileSecurityEngineException(e, 2);
            }
            definitions = loaded;
        }

        public void loadDefinitions(List defList) throws MobileSecurityEngineException {
            for (Object f : defList) {
                loadDefinitions((File) f);
            }
        }

        /** Key 1 of the map is the file path; one entry (1 id, 2 name, 3 type, 4 virus name) per matching definition. */
        public List malwareScanFile(Map fileInfo) throws MobileSecurityEngineException {
            String content;
            try {
                content = new String(read(new File((String) fileInfo.get(1))), "ISO-8859-1");
            } catch (IOException e) {
                throw new MobileSecurityEngineException(e, 2);
            }
            List found = new ArrayList();
            for (String[] def : definitions) {
                if (def.length == 4 && content.contains(def[3])) {
                    Map<Integer, Object> entry = new HashMap<Integer, Object>();
                    entry.put(1, Integer.valueOf(def[0]));
                    entry.put(2, def[1]);
                    entry.put(3, def[2]);
                    entry.put(4, def[1]);
                    found.add(entry);
                }
            }
            return found;
        }

        public Map getGreywareDetails(String installedAppFullFilePath, String language) {
            return null;
        }

        public List refineBehaviors(List behaviorList) {
            return behaviorList;
        }

        /** 2: the engine's sequence number; 5: its live-update packages (the definitions). */
        public Object getProperty(int key) {
            if (key == 2) {
                return Integer.valueOf(1);
            }
            if (key == 5) {
                List packages = new ArrayList();
                Package defs = new Package();
                defs.setProduct(DEFS_PRODUCT);
                defs.setVersion("1.0");
                defs.setLanguage("SymAllLanguages");
                defs.setSequenceNumber(sequence);
                packages.add(defs);
                return packages;
            }
            return null;
        }

        public Object getSetting(int settingId) {
            return settings.get(settingId);
        }

        public void setSetting(int settingId, Object value) {
            settings.put(settingId, value);
        }

        public long getDefinitionSequenceNumber(int defType) {
            return sequence;
        }

        public void onLiveUpdate(LiveUpdatePackage update, File contentDir) throws MobileSecurityEngineException {
            File defs = new File(contentDir, DEFS_FILE);
            if (!DEFS_PRODUCT.equalsIgnoreCase(update.getProduct()) || !defs.isFile()) {
                throw new MobileSecurityEngineException("Nothing to update for " + update.getProduct(), 5);
            }
            try {
                OutputStream out = new FileOutputStream(new File(storageDir, DEFS_FILE));
                try {
                    out.write(read(defs));
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                throw new MobileSecurityEngineException(e, 2);
            }
            loadDefinitions(new File(storageDir, DEFS_FILE));
            sequence = update.getSequenceNumber();
        }
    }
}
