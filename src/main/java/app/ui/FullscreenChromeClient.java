/*
 * Moves a WebView's fullscreen video into a separate container and back. onShowCustomView keeps
 * the given view, sizes it to fill, adds it to fullscreenParent and hides contentView.
 * onHideCustomView shows contentView again, removes the kept view and clears the reference.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.LinearLayout;

public class FullscreenChromeClient extends WebChromeClient {
    ViewGroup contentView;
    ViewGroup fullscreenParent;
    View customView;

    /**
     * One params object, reused for every view that is shown.
     */
    LinearLayout.LayoutParams fullscreenParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
    );

    public FullscreenChromeClient(ViewGroup fullscreenParent, ViewGroup contentView) {
        this.fullscreenParent = fullscreenParent;
        this.contentView = contentView;
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        contentView.setVisibility(View.VISIBLE);
        fullscreenParent.removeView(customView);
        customView = null;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
        customView = view;
        view.setLayoutParams(fullscreenParams);
        fullscreenParent.addView(view);
        contentView.setVisibility(View.GONE);
    }
}
