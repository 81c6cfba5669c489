/*
 * Stand-in for the image picker library's screen (the library is not served by any registry
 * reached here): lists the pictures in the device's pictures folder, keeps those passed as origin
 * picked, lets the user pick up to the limit (one unless multi), and OK returns them with
 * RESULT_OK as the "selectedImages" extra.
 */
package com.nguyenhoanglam.imagepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nguyenhoanglam.imagepicker.model.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImagePickerActivity extends Activity {

  private final List<String> paths = new ArrayList<>();
  private ListView list;
  private int limit;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    setTitle(intent.getStringExtra(ImagePicker.EXTRA_TITLE));
    limit = intent.getBooleanExtra(ImagePicker.EXTRA_MULTI, false)
        ? intent.getIntExtra(ImagePicker.EXTRA_LIMIT, Integer.MAX_VALUE) : 1;

    List<String> names = new ArrayList<>();
    File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
    if (files != null) {
      Arrays.sort(files);
      for (File file : files) {
        if (file.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)")) {
          paths.add(file.getPath());
          names.add(file.getName());
        }
      }
    }

    list = new ListView(this);
    list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
    ArrayList<Image> origin = intent.getParcelableArrayListExtra(ImagePicker.EXTRA_ORIGIN);
    if (origin != null) {
      for (Image image : origin) {
        int position = paths.indexOf(image.getPath());
        if (position >= 0) {
          list.setItemChecked(position, true);
        }
      }
    }
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (list.getCheckedItemCount() > limit) {
          list.setItemChecked(position, false);
        }
      }
    });

    Button done = new Button(this);
    done.setText(android.R.string.ok);
    done.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        returnSelected();
      }
    });

    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
    layout.addView(done);
    setContentView(layout);
  }

  private void returnSelected() {
    ArrayList<Image> selected = new ArrayList<>();
    for (int i = 0; i < paths.size(); i++) {
      if (list.isItemChecked(i)) {
        selected.add(new Image(paths.get(i)));
      }
    }
    setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(ImagePicker.EXTRA_SELECTED_IMAGES, selected));
    finish();
  }
}
