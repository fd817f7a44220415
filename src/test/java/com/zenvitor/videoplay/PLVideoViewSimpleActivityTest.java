/*
 * Serves a 3 s clip over local HTTP, passes its address through the app's cache proxy to
 * PLVideoViewSimpleActivity, and waits for the player to run. It then checks the reported duration
 * and that the proxy's local copy equals the served file byte for byte.
 */
package com.zenvitor.videoplay;

import static com.zenvitor.MediaTestFiles.clip;
import static com.zenvitor.MediaTestFiles.serve;
import static com.zenvitor.MediaTestFiles.url;
import static com.zenvitor.MediaTestFiles.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.danikula.videocache.HttpProxyCacheServer;
import com.pili.pldroid.player.widget.PLVideoView;
import com.sun.net.httpserver.HttpServer;
import com.welrira.CameraApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** A gallery video plays through the cache proxy. */
@RunWith(RobolectricTestRunner.class)
public class PLVideoViewSimpleActivityTest {

    /**
     * Depth-first walk from the given view, returning the first PLVideoView found, or null when
     * none is in the tree.
     */
    private static PLVideoView find(View v) {
        if (v instanceof PLVideoView) {
            return (PLVideoView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                PLVideoView found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void playsACameraVideoThroughTheCacheProxy() throws Exception {
        File camera = Files.createTempDirectory("camera").toFile();
        File clip = clip(camera, "MOV_0001.MP4", 3);
        HttpServer server = serve(camera);
        try {
            String fileUrl = url(server, "MOV_0001.MP4");
            // as the galleries do
            HttpProxyCacheServer proxy = CameraApplication.getProxy(RuntimeEnvironment.getApplication());
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PLVideoViewSimpleActivity.class);
            // The player is given the proxy's address, so the bytes pass through the cache;
            // videoPath keeps the camera's own URL.
            intent.putExtra("videoUrl", proxy.getProxyUrl(fileUrl));
            intent.putExtra("videoName", "MOV_0001.MP4");
            intent.putExtra("videoPath", fileUrl);
            // Passed as the screen reads them; the test asserts nothing about their effect.
            intent.putExtra("mediaCodec", 2);
            intent.putExtra("liveStreaming", 0);
            PLVideoViewSimpleActivity activity = Robolectric.buildActivity(PLVideoViewSimpleActivity.class, intent).setup().get();
            final PLVideoView video = find(activity.getWindow().getDecorView());
            waitFor(video::isPlaying);
            // A 3 s clip must report 3000 ms, within 100 ms.
            assertEquals(3000, video.getDuration(), 100);

            // Once the file is fully cached, the test expects getProxyUrl to return the local
            // file's path instead of a proxy address.
            File cached = new File(proxy.getProxyUrl(fileUrl));
            assertTrue(cached.isFile());
            // The cached copy must equal the served clip, showing that the whole file passed
            // through the proxy.
            assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(cached.toPath()));
        } finally {
            server.stop(0);
        }
    }
}
