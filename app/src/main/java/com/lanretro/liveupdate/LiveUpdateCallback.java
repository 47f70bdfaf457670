/*
 * Lets the caller hear when an update run has finished, and stop it early.
 */
package com.lanretro.liveupdate;

interface LiveUpdateCallback {
  /**
   * 通知整个过程已经结束
   */
  public void onFinished();

  /**
   * 返回升级是否已取消
   */
  public boolean isCancelled();
}
