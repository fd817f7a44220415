package com.ralvelix.a12;

import static com.ralvelix.AmbaTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import com.dawnwin.brica.R;
import com.ralvelix.AmbaTestSupport;
import com.ralvelix.a12.movielist.MovieListActivity;
import com.welrira.entity.FileEntity;
import com.zenvitor.util.AppConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import standin.AmbaCamera;

/** The a12 screens: the sys_mode settings list leads to the a12 preview, and the a12 card layout to its file list. */
@RunWith(RobolectricTestRunner.class)
public class A12ScreensTest {
    private AmbaCamera cam;

    @BeforeClass
    public static void pointAppAtStandIn() throws Exception {
        AmbaTestSupport.fixPorts();
    }

    @Before
    public void setUp() throws Exception {
        cam = AmbaTestSupport.start(AmbaCamera.A12);
    }

    @After
    public void tearDown() {
        AmbaTestSupport.stop(cam);
    }

    @Test
    public void connectSyncsClockAndOpensA12Preview() throws Exception {
        Intent preview = AmbaTestSupport.connect();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        waitUntil(() -> !"2015-01-01 00:00:00".equals(cam.setting("camera_clock")));
    }

    @Test
    public void galleryListsCardFilesWithTheirHttpUrls() throws Exception {
        AmbaTestSupport.connect();
        File photo = new File(cam.folder(), "100MEDIA/YDXJ0200.JPG");
        FileOutputStream o = new FileOutputStream(photo);
        o.write(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9});
        o.close();
        MovieListActivity g = Robolectric.buildActivity(MovieListActivity.class).setup().get();
        final GridView grid = (GridView) g.findViewById(R.id.photo_wall);
        waitUntil(() -> grid.getAdapter().getCount() == 1);
        assertTrue(grid.getAdapter() instanceof com.ralvelix.a12.movielist.MovieListAdapter);
        FileEntity f = (FileEntity) grid.getAdapter().getItem(0);
        assertEquals(AppConstant.FileHeadA12 + "100MEDIA/YDXJ0200.JPG", f.getPath());
        assertEquals(AppConstant.UrlHeadA12 + "100MEDIA/YDXJ0200.JPG", f.getUrl());
        HttpURLConnection c = (HttpURLConnection) new URL(f.getUrl()).openConnection();
        assertEquals(200, c.getResponseCode());
        assertEquals(photo.length(), c.getContentLengthLong());
    }
}
