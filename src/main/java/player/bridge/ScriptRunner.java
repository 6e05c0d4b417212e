/*
 * Sends scripts to a WebView on the main thread and holds them back until the page is ready.
 * execute moves each call onto the main looper, and run either evaluates the script or appends it
 * to pending. setPageReady(true) then flushes pending in arrival order. pending and the WebView
 * are touched only from run and setPageReady, so setPageReady belongs on the main thread too.
 */
package player.bridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs scripts in the WebView's page on the main thread, in the order they are given. Scripts
 * given before the page reports ready are held and run when it does.
 */
public final class ScriptRunner implements ScriptExecutor {
    private final WebView webView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> pending = new ArrayList<>();
    private boolean pageReady;

    public ScriptRunner(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void execute(String script) {
        // A call made on the main thread runs at once, ahead of scripts that other threads have
        // posted but the handler has not yet run.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run(script);
        } else {
            handler.post(() -> run(script));
        }
    }

    private void run(String script) {
        if (pageReady) {
            webView.evaluateJavascript(script, null);
        } else {
            pending.add(script);
        }
    }

    /**
     * The page is ready (true) or is being replaced (false); ready runs the held scripts.
     */
    public void setPageReady(boolean ready) {
        pageReady = ready;
        if (ready) {
            // The list is copied and cleared before evaluating, so each held script runs once.
            // With ready false nothing is flushed, and scripts given later are held again.
            List<String> scripts = new ArrayList<>(pending);
            pending.clear();
            for (String script : scripts) {
                webView.evaluateJavascript(script, null);
            }
        }
    }
}
