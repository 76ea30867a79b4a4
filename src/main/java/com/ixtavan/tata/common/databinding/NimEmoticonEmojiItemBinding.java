/*
 * Binds a layout whose root is itself an ImageView, so the binding's single named view and its
 * root are one object and no child lookups happen. Inflate creates the view and bind wraps it.
 */
package com.ixtavan.tata.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixtavan.tata.common.R;

public final class NimEmoticonEmojiItemBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView emoticonEmojiImg;

  private NimEmoticonEmojiItemBinding(@NonNull ImageView rootView,
      @NonNull ImageView emoticonEmojiImg) {
    this.rootView = rootView;
    this.emoticonEmojiImg = emoticonEmojiImg;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static NimEmoticonEmojiItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NimEmoticonEmojiItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false means the ImageView itself is returned, never the parent; any
    // attaching is done on the next lines and needs a non-null parent.
    View root = inflater.inflate(R.layout.nim_emoticon_emoji_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NimEmoticonEmojiItemBinding bind(@NonNull View rootView) {
    // The NonNull annotation is not enforced at run time, and a cast of null succeeds in Java.
    // Without this check, a null root would yield a binding holding null references.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other view type throws ClassCastException here; there is no missing-ID path
    // because nothing is searched.
    ImageView emoticonEmojiImg = (ImageView) rootView;

    return new NimEmoticonEmojiItemBinding((ImageView) rootView, emoticonEmojiImg);
  }
}
