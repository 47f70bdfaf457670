// Stand-in for the closed Beryllium cloud-reputation engine (BerylliumCore.jar, entry point
// BerylliumEntryPoint.getEngineFactory), which the SDK's EngineLoader finds through its class
// loader. There is no reputation cloud here: every file gets reputation type 4 (unknown), so the
// local scanner's result decides. Streaming answers come on a worker thread.
package com.lanretro.starmobile.beryllium;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BerylliumEntryPoint {
    private BerylliumEntryPoint() {
    }

    public static BerylliumFactory getEngineFactory(Context context) {
        return new Factory();
    }

    static class Bag implements FileInfo, FileReputation {
        private final Map<Integer, Object> values = new HashMap<Integer, Object>();

        public Object get(int key) {
            return values.get(key);
        }

        public void set(int key, Object value) {
            values.put(key, value);
        }
    }

    static class Input implements FileReputationInput {
        private List infos = new ArrayList();
        private Integer timeout;

        public List getFileInfos() {
            return infos;
        }

        public void setFileInfos(List fileInfos) {
            infos = fileInfos;
        }

        public Integer getTimeout() {
            return timeout;
        }

        public void setTimeout(Integer value) {
            timeout = value;
        }
    }

    static class Result implements FileReputationResult {
        private List<FileReputation> reputations = new ArrayList<FileReputation>();

        public List<FileReputation> getFileReputations() {
            return reputations;
        }

        public void setFileReputations(List<FileReputation> value) {
            reputations = value;
        }
    }

    static class Task implements FileReputationTask {
        private FileReputationInput input;

        public FileReputationInput getFileReputationInput() {
            return input;
        }

        public void setFileReputationInput(FileReputationInput value) {
            input = value;
        }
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

    static class Factory implements BerylliumFactory {
        public Beryllium createBeryllium() {
            return new Engine();
        }

        public FileInfo createFileInfo() {
            return new Bag();
        }

        public FileReputation createFileReputation() {
            return new Bag();
        }

        public FileReputationInput createFileReputationInput() {
            return new Input();
        }

        public FileReputationResult createFileReputationResult() {
            return new Result();
        }

        public FileReputationTask createFileReputationTask() {
            return new Task();
        }

        public LiveUpdatePackage createLiveUpdatePackage() {
            return new Package();
        }
    }

    /** Reputation type 4 (unknown) carrying the file's id (property 6). */
    static FileReputation unknown(FileInfo info) {
        Bag reputation = new Bag();
        reputation.set(1, 4);
        reputation.set(6, info.get(6));
        return reputation;
    }

    static class Engine implements Beryllium {
        private final Map<Integer, Object> settings = new HashMap<Integer, Object>();
        private final ExecutorService worker = Executors.newSingleThreadExecutor();

        public void initialize(File storageDir) {
        }

        public void shutdown() {
            worker.shutdownNow();
        }

        public FileReputationResult getFileReputation(FileReputationInput input) {
            Result result = new Result();
            for (Object info : input.getFileInfos()) {
                result.getFileReputations().add(unknown((FileInfo) info));
            }
            return result;
        }

        public void getFileReputationAsync(final FileReputationTask task, final FileReputationCallback callback) {
            worker.execute(new Runnable() {
                public void run() {
                    callback.onSuccess(task, getFileReputation(task.getFileReputationInput()));
                }
            });
        }

        public void cancelRequest(FileReputationTask task) {
        }

        public void cancelAllRequests() {
        }

        public Object getSetting(int settingId) {
            return settings.get(settingId);
        }

        public void setSetting(int settingId, Object value) {
            settings.put(settingId, value);
        }

        /** 1: the engine's own live-update packages (none); 2: its sequence number. */
        public Object getProperty(int propId) {
            if (propId == 1) {
                return new ArrayList();
            }
            return propId == 2 ? Integer.valueOf(1) : null;
        }

        public void onLiveUpdate(LiveUpdatePackage luPackage, File contentDir) {
            throw new BerylliumException("No live update for " + luPackage.getProduct(), 5);
        }

        public StreamingFileReputationTask startStreamingTask(final StreamingFileReputationCallback callback) {
            return new StreamingFileReputationTask() {
                public boolean takeFile(final FileInfo fileInfo) {
                    final StreamingFileReputationTask task = this;
                    worker.execute(new Runnable() {
                        public void run() {
                            callback.onSuccess(task, fileInfo, unknown(fileInfo));
                        }
                    });
                    return true;
                }

                public void flush() {
                }

                public void cancel() {
                }
            };
        }
    }
}
