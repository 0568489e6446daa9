// Stand-in for the bravobit FFmpeg library's response handler (not served by any registry). Every
// callback arrives on the main thread; the defaults do nothing.
package nl.bravobit.ffmpeg;

public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
