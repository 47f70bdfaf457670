/*
 * Runs one update session for a list of components and reports every step to a LiveUpdateHandler
 * as messages: what 1 carries a LUStatus ordinal with an optional Bundle, and what 2 carries a
 * progress percentage. run() first checks the battery and the network, then creates a numbered
 * temp folder; if any check fails, it reports all components as failed. Otherwise runSession()
 * downloads each component through one shared PatchDownloader into that folder and lets the
 * component apply the patch. It tracks product IDs in already-latest, failed and successful lists,
 * which go into the final LIVEUPDATE_COMPLETE message. The session deletes its folder, and a
 * CompletionNotifier posted to the same handler then calls the callback's onFinished().
 */
package com.lanretro.liveupdate;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.lanretro.liveupdate.LiveUpdateObserver.LUStatus;
import com.lanretro.liveupdate.component.BaseComponent;
import com.lanretro.liveupdate.error.LiveUpdateException;
import com.lanretro.starmobile.stapler.jarjar.cache.FileUtils;
import com.lanretro.util.Logger;
import com.lanretro.util.net.NetworkUtils;

import java.io.File;
import java.util.ArrayList;

class LiveUpdateWorker implements Runnable {

  /**
   * Package-private so CompletionNotifier can call onFinished(); it is also polled through
   * isCancelled() after each upgraded component.
   */
  LiveUpdateCallback callback;
  private LiveUpdateHandler handler;
  /**
   * One downloader is shared by every component in the session; its progress base and weight are
   * reset before each component.
   */
  private PatchDownloader client;
  private Context context;
  private ArrayList components;
  private LiveUpdateSettings deviceState;
  /**
   * Null until checkPreconditions() creates the folder; runSession() downloads into it and deletes
   * it in its finally block.
   */
  private String patchFolder;
  private final String sdCardTempFolder;

  private final String internalTempFolder;


  LiveUpdateWorker(Context context, ArrayList components, LiveUpdateHandler handler,
      LiveUpdateCallback callback, LiveUpdateSettings settings) {
    // The SD-card base includes the package name and the internal one does not; both end with a
    // separator, so createTempFolder() can append the sequence index directly.
    sdCardTempFolder = Environment.getExternalStorageDirectory()
        + File.separator + "acme_update_temp"
        + File.separator + context.getPackageName() + File.separator;
    internalTempFolder =
        context.getFilesDir().getAbsoluteFile() + File.separator + "acme_update_temp"
            + File.separator;
    this.init(context, components, handler, callback, settings);
  }

  /**
   * 在给定的基础目录下创建本次升级使用的临时文件夹（基础目录/序号/），空间不足或创建失败时返回null
   */
  private String createTempFolder(String sessionBaseFolder) {

    String folder = null;

    // The base folder is matched by string to choose which free-space check applies; with fewer
    // than 20 MB free it returns null without touching preferences.
    if (TextUtils.equals(sessionBaseFolder, sdCardTempFolder) && getSdCardFreeMb() < 20) {
      Logger.warn("LiveUpdate", "External SD-Card not have enough space !");
    } else if (TextUtils.equals(sessionBaseFolder, internalTempFolder) && getInternalFreeMb() < 20) {
      Logger.warn("LiveUpdate", "Device not have enough internal space !");
    } else {
      int folderStartingIndex =
          PreferenceManager.getDefaultSharedPreferences(context).getInt(
              "preference_int_value_folder_sequence", 0);
      // The stored sequence advances modulo 10, so sessions rotate through subfolders 0 to 9: a
      // stored 9 becomes 0, giving base/0/. The new value is committed before the folder is made,
      // so a failed mkdirs still uses up the slot.
      folderStartingIndex = (folderStartingIndex + 1) % 10;
      PreferenceManager
          .getDefaultSharedPreferences(context)
          .edit()
          .putInt("preference_int_value_folder_sequence", folderStartingIndex)
          .commit();

      File tmpFolder = new File(sessionBaseFolder + folderStartingIndex + File.separator);
      // 创建设备中的临时目录，如果目录已存在，则先清空。
      if (tmpFolder.exists()) {
        // A reused slot can still hold files from an earlier session; emptying it first keeps them
        // out of this session's downloads.
        FileUtils.deleteFolder(tmpFolder.getAbsolutePath());
      }

      boolean mkdirsResult = tmpFolder.mkdirs();

      if (!mkdirsResult) {
        Logger.error("LiveUpdate", "create LiveUpdate temp folder failed!");
      } else {
        folder = sessionBaseFolder + folderStartingIndex + File.separator;
      }
    }

    return folder;
  }

  /**
   * Handles components in list order, reporting each outcome and moving progress from 10 to 100.
   * It sends LIVEUPDATE_COMPLETE whether the loop ends normally, a server connection fails, the
   * run is cancelled or an exception is caught.
   */
  private void runSession() {
    Bundle b = new Bundle();
    ArrayList alreadyLatestList = new ArrayList();
    // Every product ID starts as failed and moves out only when a result proves otherwise, so a
    // component that is skipped or interrupted stays counted as failed.
    ArrayList failComponentList = new ArrayList();
    ArrayList successComponentList = new ArrayList();
    for (BaseComponent component : (ArrayList<BaseComponent>) components) {
      failComponentList.add(component.getProductId());
    }


    // Declared outside the try so the catch knows which component was being handled when the
    // exception hit; it stays 0 if the failure comes before the loop.
    int i = 0;
    try {
      String serverAddress = getServerAddress();
      Logger.info("LiveUpdateWorker", "LiveUpdate session starts, server address:" + serverAddress);

      int count = components.size();
      Logger.info("LiveUpdateWorker", count + " items found from installed Acme products");

      // Components share the 90 points left after the initial 10. With 3 components the step is
      // 30, so component 0 runs from 10 to 40, component 1 from 40 to 70 and component 2 from 70
      // to 100. Integer division can leave a gap: 4 components give a step of 22 and end at 98,
      // which the final sendProgress(100) closes.
      int step = (90 / count);

      sendProgress(10);
      int base = 10;
      for (i = 0; i < components.size(); ++i) {
        // componentBase keeps this component's start, while base already points to the next one.
        int componentBase = base;
        client.setProgressBase(componentBase);

        base = base + step;
        // 下载阶段所占的进度权重
        client.setProgressWeight(step * 4 / 5);

        BaseComponent component = (BaseComponent) components.get(i);
        String productId = component.getProductId();
        // Components that need no upgrade only get a status and jump to their end progress; no
        // cancellation check follows them.
        if (!component.isComponentNeedUpgrade()) {
          b.clear();
          putComponentInfo(b, component);
          sendStatusMessage(LUStatus.COMPONENT_NO_NEED_UPGRADE, b);
          sendProgress(base);
        } else {
          b.clear();
          putComponentInfo(b, component);
          sendStatusMessage(LUStatus.COMPONENT_START_DOWNLOAD, b);

          ResultCode result =
              client.updateComponent(component, serverAddress, patchFolder, deviceState);
          Long sequenceNo = client.getLatestSequence();

          // The download stage fills four fifths of the step: with a step of 30 starting at 10,
          // progress reads 34 after the download and 40 after the component is done.
          sendProgress(componentBase + step * 4 / 5);

          // A result outside isSuccessResult() aborts the whole loop through the catch below,
          // which marks this and every later component as a download exception; the listed
          // results, several error codes among them, are handled per component instead.
          if (!isSuccessResult(result)) {
            throw new LiveUpdateException(client.getLastError());
          } else if (result == ResultCode.EES_CONNECT_FAILURE) {
            sendComponentStatus(i, LUStatus.COMPONENT_CONNECT_SERVER_FAIL);
            sendStatus(LUStatus.ERROR_CONNECT_SERVER_FAILED);
            Logger.info("LiveUpdateWorker", "Failed to connect to server.");

            b.clear();
            putResultLists(b, alreadyLatestList, failComponentList, successComponentList);
            sendStatusMessage(LUStatus.LIVEUPDATE_COMPLETE, b);
            return;
          } else {
            // An up-to-date component carries the downloader's latest sequence number with its
            // status.
            if (result == ResultCode.EES_NO_UPDATE) {
              Logger.info("LiveUpdateWorker", productId + " is already up to date!");
              b.clear();
              putComponentInfo(b, component);
              b.putLong("info_sequence_no", sequenceNo);
              sendStatusMessage(LUStatus.COMPONENT_ALREADY_LATEST, b);
              failComponentList.remove(component.getProductId());
              alreadyLatestList.add(component.getProductId());
            } else if (result == ResultCode.HAS_UPDATE) {
              Logger.info("LiveUpdateWorker", "has new update");
              b.clear();
              putComponentInfo(b, component);
              b.putLong("info_sequence_no", sequenceNo);
              b.putString("info_patch_folder", patchFolder);
              b.putBoolean("info_is_sdcard_folder", isPatchOnSdCard());

              failComponentList.remove(component.getProductId());
              alreadyLatestList.add(component.getProductId());
              sendStatusMessage(LUStatus.COMPONENT_HAS_UPDATE, b);
            } else if (result == ResultCode.OK) {
              Logger.info("LiveUpdateWorker",
                  "download component " + component.getClass().getName() + " OK !");

              // Describes the downloaded patch to the component; onUpdate() receives its own copy
              // because b is cleared and reused for the next message right after.
              b.clear();
              b.putString("info_patch_folder", patchFolder);
              b.putString("info_product_id", productId);
              b.putLong("info_sequence_no", sequenceNo);
              b.putBoolean("info_is_sdcard_folder", isPatchOnSdCard());
              try {
                if (component.onUpdate(context, new Bundle(b))) {
                  Logger.info("LiveUpdateWorker",
                      productId + " apply patch successfully. New sequence No: " + sequenceNo);
                  failComponentList.remove(component.getProductId());
                  successComponentList.add(component.getProductId());

                  b.clear();
                  putComponentInfo(b, component);
                  b.putLong("info_sequence_no", sequenceNo);
                  sendStatusMessage(LUStatus.COMPONENT_APPLY_SUCCESS, b);
                } else {
                  Logger.info("LiveUpdateWorker", "Failed to apply path for " + productId);
                  b.clear();
                  putComponentInfo(b, component);
                  sendStatusMessage(LUStatus.COMPONENT_APPLY_FAILED, b);
                }
              } catch (Exception e) {
                Logger.error("LiveUpdateWorker", "Exception occurs during applying patch for "
                    + productId);
                e.printStackTrace();
                b.clear();
                putComponentInfo(b, component);
                b.putString("extra_string_value_component_error_message", e.getMessage());
                sendStatusMessage(LUStatus.COMPONENT_UPDATE_EXCEPTION, b);
              }
            } else {
              String errorMessage = result.toString();
              b.clear();
              putComponentInfo(b, component);
              b.putString("extra_string_value_component_error_message", errorMessage);
              b.putString("extra_int_value_state_code", result.toString());
              sendStatusMessage(LUStatus.COMPONENT_ERROR_WHILE_UPDATE, b);
              Logger.info("LiveUpdateWorker",
                  "Error while download component " + component.getClass().getName());
              Logger.info("LiveUpdateWorker",
                  "EXTRA_COMPONENT_ERROR_MESSAGE" + errorMessage);
              Logger.info("LiveUpdateWorker", "EXTRA_STATE_CODE" + result);
              Logger.info("LiveUpdateWorker", "Error while processing " + productId + ":" + result);
            }
          }

          sendProgress(componentBase + step);

          // Cancellation is checked only after a component that needed an upgrade; components from
          // i + 1 on are reported as cancelled because this one already has its outcome.
          if (isUpdateCancelled()) {
            // 将没有更新到的组件加入处理
            sendComponentStatus(i + 1, LUStatus.COMPONENT_CANCELED);
            // 通知LiveUpdate已取消
            sendStatus(LUStatus.LIVEUPDATE_CANCELED);
            b.clear();
            putResultLists(b, alreadyLatestList, failComponentList, successComponentList);
            sendStatusMessage(LUStatus.LIVEUPDATE_COMPLETE, b);
            return;
          }
        }
      }

      sendProgress(100);
      b.clear();
      putResultLists(b, alreadyLatestList, failComponentList, successComponentList);
      sendStatusMessage(LUStatus.LIVEUPDATE_COMPLETE, b);
    } catch (Exception e) {
      Logger.error("LiveUpdateWorker", e.getMessage(), e);

      // 如果产品升级过程中出现问题，后续组件无需升级，打包成一个状态集合；
      Bundle errorB = new Bundle();
      errorB.putString("extra_string_value_component_error_message", e.toString());
      sendComponentStatusFrom(i, LUStatus.COMPONENT_DOWNLOAD_EXCEPTION, errorB);

      b.clear();
      b.putString("extra_string_value_component_error_message", e.toString());
      sendStatusMessage(LUStatus.LIVEUPDATE_EXCEPTION, b);
      b.clear();
      putResultLists(b, alreadyLatestList, failComponentList, successComponentList);
      sendStatusMessage(LUStatus.LIVEUPDATE_COMPLETE, b);
    } finally {
      // 删除本次升级的临时文件夹
      FileUtils.deleteFolder(patchFolder);
    }
  }

  /**
   * Progress messages use what 2 with the percentage in arg1, apart from status messages, which
   * use what 1.
   */
  private void sendProgress(int progress) {
    Message m = handler.obtainMessage(2);
    m.arg1 = progress;
    handler.sendMessage(m);
  }

  private void sendComponentStatus(int startIndex, LUStatus componentStatus) {
    sendComponentStatusFrom(startIndex, componentStatus, new Bundle());
  }

  /**
   * 发送组件状态消息
   * 
   * @param startIndex 起始index
   * @param componentStatus 组件状态
   * @param b 附加到每个组件状态中的信息
   */
  private void sendComponentStatusFrom(int startIndex, LUStatus componentStatus, Bundle b) {
    // One bundle is cleared and refilled for each component; sendStatusMessage() copies it, so
    // each message keeps its own data. A startIndex at or past the list size sends nothing.
    Bundle bundle = new Bundle();
    for (int i = startIndex; i < components.size(); i++) {
      bundle.clear();
      bundle.putAll(b);
      BaseComponent bc = (BaseComponent) components.get(i);
      putComponentInfo(bundle, bc);
      sendStatusMessage(componentStatus, bundle);
    }
  }

  /**
   * Called from the constructor; it stores the arguments and builds the session's single
   * PatchDownloader with the settings' network-check flag.
   */
  private void init(Context context, ArrayList components, LiveUpdateHandler handler,
      LiveUpdateCallback callback, LiveUpdateSettings settings) {
    this.context = context;
    this.components = components;
    this.handler = handler;
    this.deviceState = settings;

    client = new PatchDownloader(settings.isNetworkCheck());
    client.setHandler(handler);

    this.callback = callback;
  }

  private void putComponentInfo(Bundle b, BaseComponent comp) {
    b.putString("extra_string_value_component_name", comp.getProductName());
    b.putString("extra_string_value_component_description", comp.getDescription());
    b.putString("extra_string_value_component_product_id", comp.getProductId());
    b.putString("extra_string_value_component_version", comp.getVersion());
    b.putString("extra_string_value_component_language", comp.getLanguage());
  }

  /**
   * Counts and ID lists go under separate keys; the lists are stored as string array lists, so
   * they must hold product ID strings.
   */
  private void putResultLists(Bundle b, ArrayList alreadyLatestList, ArrayList failList,
      ArrayList successList) {
    b.putInt("extra_int_value_number_of_already_latest_component", alreadyLatestList
        .size());
    b.putStringArrayList("extra_already_latest_product_id_list", alreadyLatestList);
    b.putInt("extra_int_value_number_of_failed_component", failList.size());
    b.putStringArrayList("extra_failed_product_id_list", failList);
    b.putInt("extra_int_value_number_of_success_component", successList.size());
    b.putStringArrayList("extra_successful_product_id_list", successList);
  }

  private void sendStatus(LUStatus status) {
    sendStatusMessage(status, null);
  }

  /**
   * arg1 carries the LUStatus ordinal, so the receiver depends on the enum's constant order. The
   * bundle is copied because callers clear and reuse theirs, and a null bundle sends the status
   * with no data.
   */
  private void sendStatusMessage(LUStatus status, Bundle b) {
    Message m = handler.obtainMessage(1);
    m.arg1 = status.ordinal();
    if (b != null)
      m.setData(new Bundle(b));
    handler.sendMessage(m);
  }

  /**
   * Decides which results keep the session going rather than throwing. Besides OK, HAS_UPDATE and
   * EES_NO_UPDATE, it admits file, trust and connection errors, which runSession() then handles
   * one by one.
   */
  private boolean isSuccessResult(ResultCode result) {
    return result == ResultCode.OK || result == ResultCode.HAS_UPDATE
        || result == ResultCode.EES_NO_UPDATE
        || result == ResultCode.EES_TRI_FILE_NOT_FOUND
        || result == ResultCode.EES_INVALID_TRI_FILE
        || result == ResultCode.EES_CONTENT_FILE_NOT_FOUND
        || result == ResultCode.EES_UNZIP_READ_FAILURE
        || result == ResultCode.EES_UNABLE_TO_UNZIP_TRI_FILE
        || result == ResultCode.EES_UNTRUSTED_TRI || result == ResultCode.EES_UNTRUSTED_GUARD
        || result == ResultCode.EES_CONNECT_FAILURE
        || result == ResultCode.EES_UNTRUSTED_PACKAGE;
  }

  private boolean isPatchOnSdCard() {
    // A prefix match against the SD-card base tells consumers where the patch lies; before a
    // folder exists, the null check gives false.
    return patchFolder != null && patchFolder.startsWith(sdCardTempFolder);
  }

  /**
   * 询问当前升级是否已被取消
   * 
   * @return true当前升级过程需要停止
   */
  private boolean isUpdateCancelled() {
    return callback.isCancelled();
  }

  /**
   * 检查升级前的先决条件是否满足，包括 1. 电量是否合要求 2. 升级过程中网络模式是否在允许的范围内 3. 创建升级临时文件夹
   */
  private boolean checkPreconditions() {
    // Only the first failing check sends its error status; the folder is created last, so no
    // folder exists when an earlier check fails.
    boolean preconditionsPass = true;

    /*　检查电量近否满足要求 */
    if (isBatteryLow()) {
      Logger.info("LiveUpdateWorker", "LU is stopped due to battery is too low");
      sendStatusMessage(LUStatus.ERROR_BATTERY_IS_TOO_LOW, null);
      preconditionsPass = false;
    } else {
      boolean roamingAllowed = deviceState.isRoamingAllowed();
      boolean wifiOnly = deviceState.isWifiOnly();
      /* 检查网络是否可用 */
      if (!NetworkUtils.isNetworkAvailable(context, false)) {
        Logger.info("LiveUpdateWorker", "LU is stopped due to network not available");
        sendStatusMessage(LUStatus.ERROR_NETWORK_NOT_AVAILABLE, null);
        preconditionsPass = false;
      } else if (NetworkUtils.getNetworkType(context) != ConnectivityManager.TYPE_WIFI) {
        if (roamingAllowed) {
          Logger.info("LiveUpdateWorker", "LU is stopped due to wifi off");
          sendStatusMessage(LUStatus.ERROR_WIFI_OFF, null);
          preconditionsPass = false;
        } else if ((!wifiOnly && NetworkUtils.isRoaming(context))) {
          Logger.info("LiveUpdateWorker", "LU is stopped due to network roaming");
          sendStatusMessage(LUStatus.ERROR_NETWORK_ROAMING, null);
          preconditionsPass = false;
        }
      }
      if (preconditionsPass) {
        // Sets the field that runSession() later downloads into and deletes.
        patchFolder = createSessionFolder();
        if (patchFolder == null) {
          Logger.info("LiveUpdateWorker", "LU is stopped due to can not create folder");
          sendStatusMessage(LUStatus.ERROR_CREATE_FOLDER, null);
          preconditionsPass = false;
        }
      }
    }
    return preconditionsPass;
  }

  /**
   * 检查电量是否符合需求
   */
  private boolean isBatteryLow() {
    // Registering a null receiver for the sticky battery broadcast returns its last value without
    // subscribing to later ones.
    IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    Intent batteryStatus = context.registerReceiver(null, ifilter);

    int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
    boolean isCharging =
        status == BatteryManager.BATTERY_STATUS_CHARGING
            || status == BatteryManager.BATTERY_STATUS_FULL;
    // Level divided by scale gives a fraction; for example, level 15 of scale 100 is 0.15, which
    // is compared with the settings threshold.
    float batterypct = (float) batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        / batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
    Logger.info("LiveUpdateWorker", "batterypct is: " + batterypct);
    // A charging or full battery never counts as low, whatever its level.
    return (isCharging ? false : (batterypct < deviceState.getBatteryThreshold()));
  }

  private String getServerAddress() {
    String serverAddress = deviceState.getServerUrl();
    // A trailing slash is added when missing, so "update" becomes "update/" and paths can be
    // appended to it.
    if (!serverAddress.endsWith("/")) {
      serverAddress += "/";
    }

    return serverAddress;
  }

  private String createSessionFolder() {
    String tmpFolder = null;
    // Forced updates use internal storage only; otherwise the SD card is tried first, with
    // internal storage as the fallback.
    if (deviceState.isForceUpdate()) {
      tmpFolder = createTempFolder(internalTempFolder);
      if (tmpFolder == null) {
        Logger.error("LiveUpdateWorker",
            "create private LiveUpdate temp folder on internal storage failed!");
      }
    } else {
      tmpFolder = createTempFolder(sdCardTempFolder);
      if (tmpFolder == null) {
        Logger.error("LiveUpdateWorker",
            "create private LiveUpdate temp folder on SDCard failed!"
                + " try to create on internal storage");
        tmpFolder = createTempFolder(internalTempFolder);
        if (tmpFolder == null) {
          Logger.error("LiveUpdateWorker",
              "create private LiveUpdate temp folder on internal storage failed!");
        }
      }
    }
    return tmpFolder;
  }

  // 内部存储的可用空间（MB）
  private long getInternalFreeMb() {
    File path = Environment.getDataDirectory();
    StatFs stat = new StatFs(path.getPath());
    long blockSize = stat.getBlockSize();
    long availableBlocks = stat.getAvailableBlocks();
    // Both values are widened to long before multiplying, so large volumes do not overflow; 5120
    // blocks of 4096 bytes is 20971520 bytes, or 20 MB, which just meets the 20 MB minimum.
    return (availableBlocks * blockSize) / 1024 / 1024;
  }

  // 外置存储的可用空间（MB），未挂载或只读时为0
  private long getSdCardFreeMb() {
    // Starts at 0, so a card that is not mounted fails the 20 MB check in createTempFolder().
    long freeSpace = 0;
    String status = Environment.getExternalStorageState();
    if (!status.equals(Environment.MEDIA_MOUNTED)) {
      Logger.warn("LiveUpdateWorker", "SD card have not been mounted!");
    } else if (status.endsWith(Environment.MEDIA_MOUNTED_READ_ONLY)) {
      Logger.warn("LiveUpdateWorker", "SD card read only!");
    } else {
      File path = Environment.getExternalStorageDirectory();
      StatFs stat = new StatFs(path.getPath());
      long blockSize = stat.getBlockSize();
      long availableBlocks = stat.getAvailableBlocks();
      freeSpace = (availableBlocks * blockSize) / 1024 / 1024;
    }

    return freeSpace;
  }

  /**
   * Reports either the precondition failure or the session's own result; in both cases the
   * notifier is posted after all status messages, so onFinished() follows the final
   * LIVEUPDATE_COMPLETE in the handler's queue.
   */
  @Override
  public void run() {
    // Step0: 检查升级的先决条件
    if (!checkPreconditions()) {
      // 整个升级直接完成
      ArrayList failComponentList = new ArrayList();
      Bundle b = new Bundle();
      for (BaseComponent component : (ArrayList<BaseComponent>) components) {
        failComponentList.add(component.getProductId());
      }
      // Nothing was attempted, so every product ID goes in the failed list and the other two lists
      // stay empty.
      putResultLists(b, new ArrayList(), failComponentList, new ArrayList());
      sendStatusMessage(LUStatus.LIVEUPDATE_COMPLETE, b);
    } else {
      runSession();
    }

    // 最后通过handler通知调用者升级已结束
    handler.post(new CompletionNotifier(this));
  }
}
