/*
 * Turns Java player commands into JavaScript strings and runs them through the script executor.
 * Most commands go through evaluate, which prefixes "playerInstance."; a few scripts are executed
 * as written. Arguments are formatted with String.format, so strings are inserted as given and
 * must already be valid JavaScript.
 */
package player.bridge;

import android.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PlayerScriptCommands implements PlayerScripts {
   private static final String logTag = "PlayerScriptCommands";
   private final ScriptExecutor bridge;

   public PlayerScriptCommands(ScriptExecutor bridge) {
      this.bridge = bridge;
   }

   /**
    * For example, play() becomes "playerInstance.play(true);".
    */
   private void evaluate(String command) {
      this.bridge.execute(String.format("playerInstance.%s", command));
   }

   @Override
   public final void play() {
      this.evaluate("play(true);");
   }

   @Override
   public final void setMute(boolean mute) {
      this.evaluate(String.format("setMute(%s);", mute));
   }

   @Override
   public final void pause() {
      this.evaluate("pause(true);");
   }

   @Override
   public final void setQuality(int index) {
      this.evaluate(String.format("setCurrentQuality(%s);", index));
   }

   @Override
   public final void setCues(List<Float> cues) {
      try {
         JSONArray array = new JSONArray();

         // Each cue becomes an object with its rounded begin time and the fixed text
         // "Advertisement"; 12.6 gives begin 13. An empty list sends "setCues([]);".
         for (Float cue : cues) {
            JSONObject object = new JSONObject();
            object.put("begin", Math.round(cue.floatValue()));
            object.put("text", "Advertisement");
            array.put(object);
         }

         this.evaluate(String.format("setCues(%s);", array.toString()));
      } catch (JSONException e) {
         Log.e(logTag, e.getMessage());
      }

   }

   @Override
   public final void resolvePromise(String replacement) {
      String script;
      // A non-null replacement is inserted verbatim as the argument, so it must be a JavaScript
      // literal or expression; null chooses the no-argument call.
      if (replacement != null) {
         script = "resolvePromiseWithReplacement(" + replacement + ")";
      } else {
         script = "resolvePromise()";
      }

      this.bridge.execute(script);
   }

   @Override
   public final void setCaptions(int index) {
      this.evaluate(String.format("setCurrentCaptions(%s);", index));
   }

   @Override
   public final void setControls(boolean controls) {
      this.evaluate(String.format("setControls(%s);", controls));
   }

   @Override
   public final void setViewable(boolean viewable) {
      String value = Boolean.toString(viewable);
      // Executed without the playerInstance prefix, as are the playlist callback scripts below.
      this.bridge.execute("setViewable(" + value + ");");
   }

   @Override
   public final void next() {
      this.evaluate("next();");
   }

   @Override
   public final void setFullscreen(boolean fullscreen) {
      this.evaluate(String.format("setFullscreen(%s);", fullscreen));
   }

   @Override
   public final void skipAd() {
      this.evaluate("skipAd();");
   }

   @Override
   public final void trigger(String event, String data) {
      // Both values are inserted raw, so a caller passes quoted strings such as "'ready'" to
      // produce trigger('ready', ...).
      this.evaluate(String.format("trigger(%s, %s);", event, data));
   }

   @Override
   public final void setBackground() {
      this.evaluate(String.format("getContainer().querySelector('.jw-wrapper').style['background-color'] = '%s';", "transparent"));
   }

   @Override
   public final void seek(double position) {
      // A double formats as, for example, 12.5, giving "playerInstance.seek(12.5);".
      this.evaluate(String.format("seek(%s);", position));
   }

   @Override
   public final void registerPlaylistCallback() {
      this.bridge.execute("registerSDKPlaylistItemCallback()");
   }

   @Override
   public final void setPlaybackRate(float rate) {
      this.evaluate(String.format("setPlaybackRate(%s);", rate));
   }

   @Override
   public final void clearPlaylistCallback() {
      this.bridge.execute("clearPlaylistItemCallback()");
   }

   @Override
   public final void setAudioTrack(int index) {
      this.evaluate(String.format("setCurrentAudioTrack(%s);", index));
   }
}
