/*
 * Builds one flat list of every photo that MyApplication.getFolderList finds, folder by folder in
 * the map's sorted path order, and shows it in a grid. A tap goes through toggle, which edits the
 * application's shared selection list, so the chosen order is the tap order and outlives this
 * screen. After each tap the adapter redraws every cell and asks selectedIndex whether to frame
 * it. Next refuses an empty selection; otherwise it opens the edit screen and finishes this one.
 */
package com.renvomex.slideshowapp.slideshowmaker.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.renvomex.slideshowapp.slideshowmaker.Application.MyApplication;
import com.renvomex.slideshowapp.slideshowmaker.Model.ImageData;
import com.renvomex.slideshowapp.slideshowmaker.R;

import java.util.ArrayList;

/**
 * Lists the photos on external storage; a tap chooses or unchooses one, next opens the edit
 * screen with the chosen photos in the order they were tapped.
 */
public class Dcode_Image_Selection_Class extends AppCompatActivity {

    /**
     * Filled once in onCreate. Grid positions index straight into this list, so it must not change
     * while the grid shows it.
     */
    private final ArrayList<ImageData> photos = new ArrayList<>();
    private MyApplication application;
    private BaseAdapter photoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selection);
        application = MyApplication.getInstance();
        // The folders come in sorted path order, so photos under ".../DCIM" come before those
        // under ".../Pictures". The whole scan runs here on the main thread.
        for (ArrayList<ImageData> folder : application.getFolderList().values()) {
            photos.addAll(folder);
        }
        GridView gvPhotos = findViewById(R.id.gvPhotos);
        photoAdapter = new PhotoAdapter();
        gvPhotos.setAdapter(photoAdapter);
        gvPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the path is passed on, because the selection is matched by path and not by
                // ImageData object.
                toggle(photos.get(position).imagePath);
            }
        });
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (application.getSelectedImages().isEmpty()) {
                    Toast.makeText(Dcode_Image_Selection_Class.this, "Select photos first", Toast.LENGTH_SHORT).show();
                    return;
                }
                startActivity(new Intent(Dcode_Image_Selection_Class.this, Dcode_Image_EditActivity.class)
                        .putExtra("type", "image"));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                // The selection lives on in MyApplication, so dropping this screen loses none of
                // the choices.
                finish();
            }
        });
    }

    /**
     * Does a linear search by path equality and returns the position in tap order, or -1. It is
     * called once per drawn cell, so one redraw costs about cells × selection size comparisons.
     */
    private int selectedIndex(String path) {
        ArrayList<ImageData> selected = application.getSelectedImages();
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i).imagePath.equals(path)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A path is added only when it isn't found, so a second tap always removes it and never makes
     * a duplicate. Example: tapping a, b, then a leaves [b].
     */
    private void toggle(String path) {
        int index = selectedIndex(path);
        if (index == -1) {
            application.getSelectedImages().add(new ImageData(path));
        } else {
            application.getSelectedImages().remove(index);
        }
        // Rebinds the whole grid, because the frame of every visible cell depends on the
        // selection.
        photoAdapter.notifyDataSetChanged();
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled cell when one is given. The root of item_image must be an
            // ImageView for this cast to work.
            ImageView ivThumb = (ImageView) (convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false));
            String path = photos.get(position).imagePath;
            // A chosen photo shows a frame in the accent colour.
            ivThumb.setBackgroundResource(selectedIndex(path) == -1 ? 0 : R.color.colorAccent);
            // Glide loads the image asynchronously into the reused view, so a recycled cell ends
            // up showing this position's photo.
            Glide.with(Dcode_Image_Selection_Class.this).load(path).into(ivThumb);
            return ivThumb;
        }
    }
}
