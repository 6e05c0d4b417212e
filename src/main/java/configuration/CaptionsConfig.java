/*
 * Caption styling values that the player reads through getters. Builder holds the starting values,
 * and build copies Builder's current values field by field into a new CaptionsConfig.
 */
package configuration;

/**
 * How captions are drawn: colours as strings ("#rrggbb"; null keeps the player's default colour),
 * opacities in percent, the edge style ("none", "uniform", "dropshadow") and the font size in dp.
 */
public final class CaptionsConfig {
    private final String fontColor;
    private final int fontSize;
    private final int fontOpacity;
    private final String backgroundColor;
    private final int backgroundOpacity;
    private final String windowColor;
    private final int windowOpacity;
    private final String edgeStyle;

    /**
     * Each value is copied, so later changes to a Builder do not reach an instance already built.
     */
    private CaptionsConfig(Builder builder) {
        this.fontColor = builder.fontColor;
        this.fontSize = builder.fontSize;
        this.fontOpacity = builder.fontOpacity;
        this.backgroundColor = builder.backgroundColor;
        this.backgroundOpacity = builder.backgroundOpacity;
        this.windowColor = builder.windowColor;
        this.windowOpacity = builder.windowOpacity;
        this.edgeStyle = builder.edgeStyle;
    }

    public String getFontColor() {
        return fontColor;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getFontOpacity() {
        return fontOpacity;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public int getBackgroundOpacity() {
        return backgroundOpacity;
    }

    public String getWindowColor() {
        return windowColor;
    }

    public int getWindowOpacity() {
        return windowOpacity;
    }

    public String getEdgeStyle() {
        return edgeStyle;
    }

    /**
     * Starts from the defaults: white text at full opacity on a 75% black background, no window,
     * no edge, 14 dp.
     */
    public static final class Builder {
        /**
         * Colours use the "#rrggbb" form, so "#ffffff" is white and "#000000" is black.
         */
        private String fontColor = "#ffffff";
        /**
         * The size is in dp, so it scales with screen density.
         */
        private int fontSize = 14;
        private int fontOpacity = 100;
        private String backgroundColor = "#000000";
        /**
         * Opacities are percentages: 75 shows the background at three quarters, while a window
         * opacity of 0 makes the window box fully transparent.
         */
        private int backgroundOpacity = 75;
        private String windowColor = "#000000";
        private int windowOpacity = 0;
        private String edgeStyle = "none";

        public CaptionsConfig build() {
            return new CaptionsConfig(this);
        }
    }
}
