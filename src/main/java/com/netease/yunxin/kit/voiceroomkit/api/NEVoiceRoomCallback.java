package com.netease.yunxin.kit.voiceroomkit.api;

/**
 * The answer of one voice room call. Java, so Kotlin callers may take the result as T or T?.
 */
public interface NEVoiceRoomCallback<T> {
  void onSuccess(T t);

  void onFailure(int code, String msg);
}
