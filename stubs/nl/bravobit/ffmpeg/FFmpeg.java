// Stand-in for the bravobit FFmpeg library (not served by any registry). It runs the ffmpeg that
// JAVE's native binaries ship for this machine on a background thread and reports each output
// line, then success (exit code 0) or failure with the whole output, then the end, to the handler
// on the main thread.
package nl.bravobit.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ws.schild.jave.process.ffmpeg.DefaultFFMPEGLocator;

public class FFmpeg {
    private static FFmpeg instance;
    private final String binary;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FFmpeg(String binary) {
        this.binary = binary;
    }

    /**
     * The context is ignored here; the library uses it to locate its binary in the app's files.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg(new DefaultFFMPEGLocator().getExecutablePath());
        }
        return instance;
    }

    public boolean isSupported() {
        return new File(binary).canExecute();
    }

    /**
     * This returns nothing, while the library's execute returns a task that can be checked or
     * killed while it runs.
     */
    public void execute(final String[] cmd, final ExecuteBinaryResponseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    public void run() {
                        handler.onStart();
                    }
                });
                List<String> command = new ArrayList<>();
                command.add(binary);
                command.addAll(Arrays.asList(cmd));
                final StringBuilder output = new StringBuilder();
                boolean success;
                try {
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    process.getOutputStream().close();
                    readLines(new BufferedInputStream(process.getInputStream()), output, handler);
                    success = process.waitFor() == 0;
                } catch (IOException | InterruptedException e) {
                    output.append(e);
                    success = false;
                }
                final boolean succeeded = success;
                post(new Runnable() {
                    public void run() {
                        if (succeeded) {
                            handler.onSuccess(output.toString());
                        } else {
                            handler.onFailure(output.toString());
                        }
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }

    /** ffmpeg ends its progress lines with '\r' and the others with '\n'. */
    private void readLines(InputStream in, StringBuilder output, final ExecuteBinaryResponseHandler handler) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c != '\r' && c != '\n') {
                line.append((char) c);
                continue;
            }
            if (line.length() > 0) {
                final String message = line.toString();
                output.append(message).append('\n');
                post(new Runnable() {
                    public void run() {
                        handler.onProgress(message);
                    }
                });
            }
            line.setLength(0);
        }
        if (line.length() > 0) {
            output.append(line);
        }
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
