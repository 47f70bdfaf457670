/*
 * Runnable that calls the worker's callback onFinished() to signal that the whole update run has
 * ended.
 */
package com.lanretro.liveupdate;

/**
 * 通知调用者liveupdate整体流程已经完成
 * 
 */
class CompletionNotifier implements Runnable {

  final LiveUpdateWorker worker;

  CompletionNotifier(LiveUpdateWorker worker) {
    this.worker = worker;
  }

  @Override
  public void run() {
    worker.callback.onFinished();
  }

}
