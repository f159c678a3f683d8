/*
 * Shows the image files of the app folder on external storage in a two-column grid. onCreate lists
 * the folder, sorts the files by modification time, decodes each into an ImageItem and hands the
 * list to ImageAdapter2. It then scrolls to the item whose file name equals the name extra. All of
 * the decoding happens on the main thread inside onCreate.
 */
package com.cyrovex.quotes.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.cyrovex.quotes.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import unnamed.ImageAdapter2;
import unnamed.ImageItem;

/**
 * The quote images saved in the app folder on external storage, newest first; ImageAdapter2 shares
 * and deletes them. "name" is the image just saved, scrolled into view.
 */
public class ActivityGallery extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        ArrayList<ImageItem> images = new ArrayList<>();
        // The path is the storage root joined as plain text with the FolderName string, so that
        // string must carry its own leading separator. listFiles returns null when the folder is
        // missing or cannot be read, which leaves the grid empty.
        File[] files = new File(Environment.getExternalStorageDirectory() + getString(R.string.FolderName)).listFiles();
        if (files != null) {
            // Newest first.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // The arguments are swapped to get descending order: for a file modified at
                    // 1000 and one at 2000, compare returns Long.compare(2000, 1000) = 1, so the
                    // newer file sorts first.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : files) {
                // decodeFile returns null for a file it cannot decode; that item is still added
                // under its file name.
                images.add(new ImageItem(BitmapFactory.decodeFile(file.getAbsolutePath()), file.getName()));
            }
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(new ImageAdapter2(this, R.layout.item_gallery, images));

        // With no name extra this is null; equals against null is false, so nothing is scrolled.
        String name = getIntent().getStringExtra("name");
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).getTitle().equals(name)) {
                recyclerView.scrollToPosition(i);
                // Only the first matching name is used.
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
