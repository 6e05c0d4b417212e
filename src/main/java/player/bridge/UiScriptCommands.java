/*
 * Builds JavaScript for the player page's controls, captions and state events, and runs each
 * script through the script executor. Visibility toggles set inline style or add and remove a
 * force-controls-off class on control elements. The callEvent overloads wrap jwTriggerEvent with
 * one to four raw arguments. The player command object is only stored and returned.
 */
package player.bridge;

public final class UiScriptCommands implements UiScripts {
   private static final String[] eventNames = new String[]{"open", "close", "play"};
   private final ScriptExecutor bridge;
   private final PlayerScripts playerCommands;

   public UiScriptCommands(ScriptExecutor bridge, PlayerScripts playerCommands) {
      this.bridge = bridge;
      this.playerCommands = playerCommands;
   }

   @Override
   public final PlayerScripts getPlayerScripts() {
      return this.playerCommands;
   }

   @Override
   public final void setControlBarVisible(boolean visible) {
      String style;
      if (visible) {
         // An empty style clears the inline attribute; hiding sets "display: table" instead.
         style = "";
      } else {
         style = "display: table";
      }

      this.bridge.execute(String.format("document.querySelector('.jw-controlbar').setAttribute('style', '%s');", style));
   }

   @Override
   public final void resetQualityAndTracks() {
      // Arguments are raw JavaScript, so the quotes inside "'qualityLevels'" produce
      // jwTriggerEvent('qualityLevels', [], 0);.
      this.callEvent("'qualityLevels'", "[]", "0");
      this.callEvent("'audioTracks'", "[]", "0");
   }

   @Override
   public final void removeCaptionsHider() {
      StringBuilder builder = new StringBuilder();
      builder.append("var styleEl = document.getElementById('captions-hider');");
      // Removal is guarded, so it does nothing when addCaptionsHider has not run.
      builder.append("if (styleEl != undefined) { document.head.removeChild(styleEl); }");
      this.bridge.execute(builder.toString());
   }

   @Override
   public final void triggerBufferingState(String newState) {
      StringBuilder builder = new StringBuilder();
      // Declares oldState as a script variable before triggering; triggerStateChange reads that
      // variable, so this script must have run earlier in the same page.
      builder.append("var oldState = playerInstance.getState();");
      builder.append("jwTriggerEvent('stateChange', '%s', 'states.BUFFERING');");
      // The '%s' receives newState; "paused" gives jwTriggerEvent('stateChange', 'paused',
      // 'states.BUFFERING').
      this.bridge.execute(String.format(builder.toString(), newState));
   }

   @Override
   public final void addCaptionsHider() {
      // The id check makes repeated calls add only one style element, whose rule hides enabled
      // captions until removeCaptionsHider deletes it.
      this.bridge.execute("if (document.getElementById('captions-hider') == undefined) {  var styleEl = document.createElement('style');  styleEl.id = 'captions-hider';  document.head.appendChild(styleEl);  styleEl.sheet.insertRule('.jw-captions.jw-captions-enabled { display: none; }', 0);}");
   }

   @Override
   public final void setCaptionsButtonVisible(boolean visible) {
      String display;
      if (visible) {
         display = "";
      } else {
         display = "none";
      }

      // Unlike the class toggles, this script has no existence check and assumes the captions icon
      // is present.
      this.bridge.execute(String.format("document.querySelector('.jw-controlbar .jw-icon-cc').style.display = '%s';", display));
   }

   @Override
   public final void triggerStateChange(String newState) {
      // Two-stage formatting: the first pass puts the event call, with its '%s' intact, into the
      // guard, and the second fills in newState. For "playing" it fires only when oldState is not
      // 'buffering', passing 'states.' plus oldState upper-cased.
      String template = String.format("if (oldState !== 'buffering') { %s }", "jwTriggerEvent('stateChange', '%s', 'states.' + oldState.toUpperCase());");
      this.bridge.execute(String.format(template, newState));
   }

   @Override
   public final void setForceControlsOff(boolean forced) {
      String script;
      if (forced) {
         // Here true adds the class, the opposite sense of setControlsEnabled, and it targets
         // .jw-controlbar rather than .jw-controls.
         script = "var controls = document.querySelector('.jw-controlbar'); if (controls){controls.classList.add('force-controls-off');}";
      } else {
         script = "var controls = document.querySelector('.jw-controlbar'); if (controls){controls.classList.remove('force-controls-off');}";
      }

      this.bridge.execute(script);
   }

   @Override
   public final void setFullscreenButtonVisible(boolean visible) {
      String display;
      if (visible) {
         display = "";
      } else {
         display = "none";
      }

      this.bridge.execute(String.format("document.querySelector('.jw-controlbar .jw-icon-fullscreen').style.display = '%s';", display));
   }

   @Override
   public final void callEvent(String event, String arg1) {
      // event and arg1 are inserted unquoted, so string values must carry their own quotes.
      this.bridge.execute(String.format("jwTriggerEvent(%s, %s);", event, arg1));
   }

   @Override
   public final void callEvent(String event, String arg1, String arg2, String arg3) {
      this.bridge.execute(String.format("jwTriggerEvent(%s, %s, %s, %s);", event, arg1, arg2, arg3));
   }

   @Override
   public final void callEvent(String event, String arg1, String arg2) {
      this.bridge.execute(String.format("jwTriggerEvent(%s, %s, %s);", event, arg1, arg2));
   }

   @Override
   public final void setControlsEnabled(boolean visible) {
      String script;
      // true removes force-controls-off and false adds it; setWaitingForFirstFrame follows the same
      // sense.
      if (visible) {
         script = "var controls = document.querySelector('.jw-controls'); if (controls) { controls.classList.remove('force-controls-off'); }";
      } else {
         script = "var controls = document.querySelector('.jw-controls'); if (controls) { controls.classList.add('force-controls-off'); }";
      }

      this.bridge.execute(script);
   }

   @Override
   public final void setWaitingForFirstFrame(boolean visible) {
      String script;
      if (visible) {
         script = "var buffer = document.querySelector('.jw-svg-icon-buffer'); if(buffer){buffer.classList.remove('force-controls-off');}";
      } else {
         script = "var buffer = document.querySelector('.jw-svg-icon-buffer'); if(buffer){buffer.classList.add('force-controls-off');}";
      }

      this.bridge.execute(script);
   }

   @Override
   public final void callEvent(String event, String arg1, String arg2, String arg3, String arg4) {
      this.bridge.execute(String.format("jwTriggerEvent(%s, %s, %s, %s, %s);", event, arg1, arg2, arg3, arg4));
   }

   @Override
   public final void setPreviewVisible(boolean visible) {
      String display;
      if (visible) {
         display = "";
      } else {
         display = "none";
      }

      // Like the other display toggles, an empty value restores the stylesheet default and "none"
      // hides the preview.
      this.bridge.execute(String.format("document.querySelector('.jw-preview').style.display = '%s';", display));
   }
}
