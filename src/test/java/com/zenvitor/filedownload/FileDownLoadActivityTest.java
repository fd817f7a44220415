/*
 * Serves a 2 s clip and a photo from a temporary folder over local HTTP and hands
 * FileDownLoadActivity one FileEntity per file, each with a name and a URL. After the down_ok
 * toast, each file saved in bpro5 must equal its source byte for byte. The server is stopped in
 * finally, so a failed test does not leave it running.
 */
package com.zenvitor.filedownload;

import static com.zenvitor.MediaTestFiles.bpro5;
import static com.zenvitor.MediaTestFiles.clip;
import static com.zenvitor.MediaTestFiles.photo;
import static com.zenvitor.MediaTestFiles.serve;
import static com.zenvitor.MediaTestFiles.url;
import static com.zenvitor.MediaTestFiles.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.dawnwin.brica.R;
import com.sun.net.httpserver.HttpServer;
import com.welrira.entity.FileEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** The selected gallery files land on the phone with their bytes. */
@RunWith(RobolectricTestRunner.class)
public class FileDownLoadActivityTest {

    @Test
    public void downloadsEachSelectedFileIntoBpro5() throws Exception {
        File camera = Files.createTempDirectory("camera").toFile();
        File[] files = {clip(camera, "MOV_0002.MP4", 2), photo(camera, "IMG_0003.JPG")};
        // The returned server answers with the files of this folder; url builds each file's
        // address on it.
        HttpServer server = serve(camera);
        try {
            ArrayList<FileEntity> download = new ArrayList<>();
            for (File f : files) {
                FileEntity e = new FileEntity();
                e.setName(f.getName());
                e.setUrl(url(server, f.getName()));
                download.add(e);
            }
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDownLoadActivity.class);
            intent.putExtra("download", download);
            final FileDownLoadActivity activity = Robolectric.buildActivity(FileDownLoadActivity.class, intent).setup().get();
            // Downloads run off the main thread; the success toast marks their end.
            waitFor(() -> activity.getString(R.string.down_ok).equals(ShadowToast.getTextOfLatestToast()));
            for (File f : files) {
                // Each saved copy is found by the entity's name in bpro5.
                assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(new File(bpro5(), f.getName()).toPath()));
            }
            // Running the activity must not change the list passed in.
            assertEquals(2, download.size());
        } finally {
            // Zero means no delay before the server closes.
            server.stop(0);
        }
    }
}
