/*
 * Lists the files in the phone's DCIM/BPRO5 folder, newest first, and opens a tapped file.
 * onCreate fills files, sorted by last-modified time in descending order. In the same pass it
 * fills photos with one FileEntity per .jpg, in the same order, and shows one row per file, so row
 * positions map directly to indexes in files. open sends a photo to the gallery together with the
 * whole photo list and its index in it; any other file goes to the video player.
 */
package com.tortetec.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dawnwin.brica.R;
import com.welrira.entity.FileEntity;
import com.zenvitor.touchgallery.GalleryUrlActivity;
import com.zenvitor.videoplay.PLVideoViewSimpleActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 手机上已下载的文件（DCIM/BPRO5），最新的在前；照片用图片查看打开，视频用播放器打开
 */
public class LocalFileActivity extends Activity {
    /**
     * Every file shown, in row order: index i is the file of row i.
     */
    private final List<File> files = new ArrayList<>();
    /**
     * Only the .jpg files, in the same newest-first order; the gallery receives this list and
     * pages through it.
     */
    private final ArrayList<FileEntity> photos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);
        // listFiles returns null when the folder is missing or cannot be read, and the list then
        // stays empty.
        File[] found = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/BPRO5/").listFiles();
        if (found != null) {
            files.addAll(Arrays.asList(found));
        }
        // Compares b to a so the sort is descending: a file modified at time 200 comes before one
        // modified at 100.
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<String> names = new ArrayList<>();
        for (File f : files) {
            names.add(f.getName());
            if (isPhoto(f.getName())) {
                FileEntity e = new FileEntity();
                e.setName(f.getName());
                e.setPath(f.getAbsolutePath());
                e.setUrl(f.getAbsolutePath());
                photos.add(e);
            }
        }
        // With no files, a single placeholder row is shown that has no entry in files.
        if (names.isEmpty()) {
            names.add(getString(R.string.no_files));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards the placeholder row: with no files, its position 0 is not below
                // files.size() of 0, so tapping it does nothing.
                if (position < files.size()) {
                    open(files.get(position));
                }
            }
        });
    }

    /**
     * Case-insensitive, so both A.JPG and a.jpg count as photos; every other name is treated as a
     * video.
     */
    private static boolean isPhoto(String name) {
        return name.toLowerCase().endsWith(".jpg");
    }

    private void open(File file) {
        if (isPhoto(file.getName())) {
            // Finds the tapped photo's index in photos by absolute path, starting from 0; e.g.
            // with photos [x.jpg, y.jpg], tapping y.jpg gives 1.
            int position = 0;
            for (int i = 0; i < photos.size(); i++) {
                if (photos.get(i).getPath().equals(file.getAbsolutePath())) {
                    position = i;
                }
            }
            Intent intent = new Intent(this, GalleryUrlActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("listData", (Serializable) photos);
            bundle.putString("name", file.getName());
            bundle.putString("url", file.getAbsolutePath());
            bundle.putInt("position", position);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            // Non-photo files go to the player, with the absolute path given both as the URL and
            // as the path.
            Intent intent = new Intent(this, PLVideoViewSimpleActivity.class);
            intent.putExtra("videoUrl", file.getAbsolutePath());
            intent.putExtra("videoName", file.getName());
            intent.putExtra("videoPath", file.getAbsolutePath());
            intent.putExtra("mediaCodec", 2);
            intent.putExtra("liveStreaming", 0);
            startActivity(intent);
        }
    }
}
