/*
 * Stand-in for the image picker library's builder (the library is not served by any registry
 * reached here). start opens ImagePickerActivity, which lists the device's pictures folder and
 * returns the picked ones as the "selectedImages" extra. Folders, the camera and its directory
 * are not offered: folderMode, folderTitle, showCamera and imageDirectory are accepted and unused.
 */
package com.nguyenhoanglam.imagepicker.activity;

import android.app.Activity;
import android.content.Intent;

import com.nguyenhoanglam.imagepicker.model.Image;

import java.util.ArrayList;

public class ImagePicker {

  static final String EXTRA_TITLE = "title";
  static final String EXTRA_MULTI = "multi";
  static final String EXTRA_LIMIT = "limit";
  static final String EXTRA_ORIGIN = "origin";
  public static final String EXTRA_SELECTED_IMAGES = "selectedImages";

  private final Activity activity;
  private final Intent intent;

  private ImagePicker(Activity activity) {
    this.activity = activity;
    intent = new Intent(activity, ImagePickerActivity.class);
  }

  public static ImagePicker create(Activity activity) {
    return new ImagePicker(activity);
  }

  public ImagePicker folderMode(boolean folderMode) {
    return this;
  }

  public ImagePicker folderTitle(String title) {
    return this;
  }

  public ImagePicker imageTitle(String title) {
    intent.putExtra(EXTRA_TITLE, title);
    return this;
  }

  public ImagePicker multi() {
    intent.putExtra(EXTRA_MULTI, true);
    return this;
  }

  public ImagePicker limit(int limit) {
    intent.putExtra(EXTRA_LIMIT, limit);
    return this;
  }

  public ImagePicker showCamera(boolean showCamera) {
    return this;
  }

  public ImagePicker imageDirectory(String directory) {
    return this;
  }

  public ImagePicker origin(ArrayList<Image> images) {
    intent.putParcelableArrayListExtra(EXTRA_ORIGIN, images);
    return this;
  }

  public void start(int requestCode) {
    activity.startActivityForResult(intent, requestCode);
  }
}
