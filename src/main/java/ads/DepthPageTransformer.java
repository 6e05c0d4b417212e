/*
 * Fades and slides ViewPager pages by their offset from the centre, and hides any page one full
 * page or more away.
 */
package ads;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class DepthPageTransformer implements ViewPager.PageTransformer {
    @Override // androidx.viewpager.widget.ViewPager.PageTransformer
    public void transformPage(View view, float position) {
        if (position <= -1.0f || position >= 1.0f) {
            view.setTranslationX(view.getWidth() * position);
            view.setAlpha(0.0f);
            return;
        }
        float alpha = 1.0f;
        if (position == 0.0f) {
            view.setTranslationX(view.getWidth() * position);
        } else {
            // For a page in (-1, 1) other than 0, such as position 0.25 on a 400px-wide page,
            // translationX is -100 and alpha is 0.75.
            view.setTranslationX((view.getWidth() * (-position)));
            alpha = 1.0f - Math.abs(position);
        }
        view.setAlpha(alpha);
    }
}
