/*
 * Runs one script string in the player page; ScriptRunner evaluates it in a WebView.
 */
package player.bridge;

/**
 * Runs a script in the player page.
 */
public interface ScriptExecutor {
    void execute(String script);
}
