/*
 * Static helpers for the media tests, which need ffmpeg and ffprobe on the PATH. clip and photo
 * run the ffmpeg command line on its synthetic test pattern to write real files, and fail the test
 * on a non-zero exit. duration reads a file's length with ffprobe. serve starts a JDK HttpServer
 * on loopback that returns files from one folder. waitFor pumps Robolectric's main looper until a
 * condition holds or 60 s pass.
 */
package com.zenvitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Test support for the media tests: real clips and photos made with ffmpeg, a file server, waiting. */
public final class MediaTestFiles {
    /**
     * Private constructor: the class only holds static helpers.
     */
    private MediaTestFiles() {
    }

    /** The phone's DCIM/BPRO5 folder, where the families download clips. */
    public static File bpro5() {
        // The mkdirs result is ignored, since the folder may already exist.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/BPRO5");
        dir.mkdirs();
        return dir;
    }

    /** An H.264 clip of the given length (160x120, 10 fps, a key frame every second). */
    public static File clip(File dir, String name, int seconds) throws Exception {
        // At 10 fps, -g 10 places a key frame every 10 frames, that is every second; for 3 seconds
        // that gives 30 frames and 3 key frames.
        return ffmpeg(new File(dir, name), "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=160x120:rate=10",
                "-pix_fmt", "yuv420p", "-g", "10", "-f", "mp4");
    }

    public static File photo(File dir, String name) throws Exception {
        // -frames:v 1 writes a single frame as an image.
        return ffmpeg(new File(dir, name), "-f", "lavfi", "-i", "testsrc=size=320x240", "-frames:v", "1", "-f", "image2");
    }

    private static File ffmpeg(File out, String... args) throws Exception {
        // Four fixed leading arguments, then the caller's, then the output path: args.length + 5
        // slots. photo passes 8 arguments, so that gives 13 slots with the path at index 12.
        String[] cmd = new String[args.length + 5];
        cmd[0] = "ffmpeg";
        // -v error shows only errors, and -y overwrites an existing output.
        cmd[1] = "-v";
        cmd[2] = "error";
        cmd[3] = "-y";
        System.arraycopy(args, 0, cmd, 4, args.length);
        cmd[cmd.length - 1] = out.getAbsolutePath();
        // inheritIO sends ffmpeg's messages to the test output; anything but exit code 0 fails the
        // test.
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
        return out;
    }

    /** Seconds of a media file, read with ffprobe. */
    public static double duration(File f) throws Exception {
        // csv=p=0 prints only the number, for example 3.000000.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
                f.getAbsolutePath()).start();
        // The output is read before waitFor, so the process cannot block on a full pipe.
        String out = new String(readAll(p.getInputStream())).trim();
        p.waitFor();
        // Output that is not a number throws NumberFormatException.
        return Double.parseDouble(out);
    }

    /** Serves the files of dir at http://127.0.0.1:port/NAME with their Content-Length. */
    public static HttpServer serve(final File dir) throws Exception {
        // Port 0 picks a free port; backlog 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) {
                try {
                    // The path after its leading slash is resolved inside dir, so /a.mp4 maps to
                    // dir/a.mp4.
                    File f = new File(dir, ex.getRequestURI().getPath().substring(1));
                    if (!f.isFile()) {
                        // A length of -1 sends the status with no body.
                        ex.sendResponseHeaders(404, -1);
                    } else {
                        byte[] body = Files.readAllBytes(f.toPath());
                        // The body length is sent as the Content-Length before the bytes.
                        ex.sendResponseHeaders(200, body.length);
                        OutputStream out = ex.getResponseBody();
                        out.write(body);
                        out.close();
                    }
                } catch (Exception ignored) {
                } finally {
                    // Closing in finally ends the exchange even when an error above was swallowed.
                    ex.close();
                }
            }
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server, String name) {
        // The port is read from the bound address because 0 was requested.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    /** Runs the main looper until the condition holds (background threads post to it), at most 60 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, 60 s from now.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            // Run posted tasks before each check, since background threads report through the main
            // looper.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    private static byte[] readAll(java.io.InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
