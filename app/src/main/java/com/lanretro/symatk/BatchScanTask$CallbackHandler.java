/*
 * Delivers batch scan results to the owning task's callback on the looper given at construction,
 * which BatchScanTask sets to the main looper. Message code 0 reports completion, 1 carries a
 * ScannerEntry for a malware finding, and 2 carries the path of an item whose lookup failed. Each
 * branch skips the callback when it is null.
 */
package com.lanretro.symatk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanretro.util.Logger;

class BatchScanTask$CallbackHandler extends Handler {

  /**
   * Read at dispatch time for callback and scanner, so the handler uses whatever the task holds
   * when each message arrives.
   */
  final BatchScanTask task;

  public BatchScanTask$CallbackHandler(BatchScanTask task, Looper looper) {
    super(looper);
    this.task = task;
  }

  /*
       * (non-Javadoc)
       *
       * @see android.os.Handler#handleMessage(android.os.Message)
       */

  @Override
  public void handleMessage(Message message) {
    switch (message.what) {
      case 0:
        if (task.callback != null)
          task.callback.onScannerCompleted(task.scanner);
        break;
      case 1:
        ScannerEntry scannerEntry = (ScannerEntry) message.obj;
        Bundle bundle = new Bundle();

        // Entry type 1 is an installed package name stored under "package" and type 0 is a file
        // path stored under "file"; other types get neither key.
        if (scannerEntry.getEntryType() == 1) {
          bundle.putString("package", scannerEntry.getPackageOrPath());
        } else if (scannerEntry.getEntryType() == 0) {
          bundle.putString("file", scannerEntry.getPackageOrPath());

        }

        if (scannerEntry.getName() != null) {
          bundle.putString("name", scannerEntry.getName());
        }
        if (scannerEntry.getType() != null) {
          bundle.putString("type", scannerEntry.getType());
        }
        // The id is added only when positive, so zero or negative ids are left out of the bundle.
        if (scannerEntry.getVid() > 0) {
          bundle.putInt("vid", scannerEntry.getVid());
        }

        if (task.callback != null)
          task.callback.onScannerMalwareFound(task.scanner,
                  scannerEntry.getPackageOrPath(), bundle);

        break;
      case 2:
        String itemPath = (String) message.obj;

        if (task.callback != null)
          task.callback.onScannerItemNotFound(task.scanner, itemPath);
        break;
      // Unknown codes are logged and handed to the base Handler.
      default:
        Logger.d(BatchScanTask.TAG, "Unsupported message type");
        super.handleMessage(message);
    }
  }
}
