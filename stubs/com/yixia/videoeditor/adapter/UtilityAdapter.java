/*
 * Stand-in for the video editor SDK's native ffmpeg bridge (com.yixia.videoeditor.adapter.UtilityAdapter):
 * runs the command lines it is given with the host's ffmpeg (Debian package), and reads video info with ffprobe.
 */
package com.yixia.videoeditor.adapter;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UtilityAdapter {

    private static final Map<String, Process> RUNS = new HashMap<>();
    // microseconds of output written by the current run
    private static volatile long transTimeUs;

    /** Runs an "ffmpeg ..." command line; tag "" blocks and returns the exit code, other tags run in the background. */
    public static int FFmpegRun(String tag, String cmd) {
        List<String> args = split(cmd);
        if (args.isEmpty()) {
            return -1;
        }
        args.remove(0);
        List<String> full = new ArrayList<>();
        full.add("ffmpeg");
        full.add("-nostdin");
        full.add("-nostats");
        full.add("-progress");
        full.add("pipe:1");
        full.addAll(args);
        final Process p;
        try {
            transTimeUs = 0;
            p = new ProcessBuilder(full).redirectErrorStream(true).start();
        } catch (Exception e) {
            return -1;
        }
        synchronized (RUNS) {
            RUNS.put(tag, p);
        }
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readProgress(p);
            }
        });
        reader.start();
        if (!"".equals(tag)) {
            return 0;
        }
        try {
            int rc = p.waitFor();
            reader.join();
            return rc;
        } catch (InterruptedException e) {
            p.destroy();
            return -1;
        }
    }

    public static boolean FFmpegIsRunning(String tag) {
        synchronized (RUNS) {
            Process p = RUNS.get(tag);
            return p != null && p.isAlive();
        }
    }

    public static void FFmpegKill(String tag) {
        synchronized (RUNS) {
            Process p = RUNS.remove(tag);
            if (p != null) {
                p.destroy();
            }
        }
    }

    /** Milliseconds of video written by the current run (0 when it starts). */
    public static int FFmpegVideoGetTransTime(int unused) {
        return (int) (transTimeUs / 1000);
    }

    /** JSON of the file's format, "duration" in seconds; "" when ffprobe cannot read it. */
    public static String FFmpegVideoGetInfo(String path) {
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration,size,bit_rate",
                    "-of", "json", path).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = p.getInputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            if (p.waitFor() != 0) {
                return "";
            }
            return new JSONObject(out.toString("UTF-8")).getJSONObject("format").toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static void readProgress(Process p) {
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            while ((line = r.readLine()) != null) {
                if (line.startsWith("out_time_ms=")) {
                    try {
                        transTimeUs = Long.parseLong(line.substring(12).trim());
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /** Splits on blanks; a part in double quotes is one argument. */
    static List<String> split(String cmd) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false, any = false;
        for (char c : cmd.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                any = true;
            } else if (Character.isWhitespace(c) && !quoted) {
                if (any) {
                    out.add(cur.toString());
                    cur.setLength(0);
                    any = false;
                }
            } else {
                cur.append(c);
                any = true;
            }
        }
        if (any) {
            out.add(cur.toString());
        }
        return out;
    }
}
