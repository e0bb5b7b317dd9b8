/*
 * Cross-fades pager pages by setting each page's alpha from its scroll offset.
 */
package app.ui2;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page transformer of the full-screen detail pagers (news, old knowledge details): the page being
 * scrolled away fades out while the next one fades in.
 */
public class PageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // position: 0 = the page in the middle, -1 / 1 = one full page to the left / right.
        if (position <= -1f || position >= 1f) {
            // Pages a full width or more away are fully transparent.
            page.setAlpha(0f);
        } else {
            // Alpha falls linearly with distance, so position 0.25 or -0.25 gives alpha 0.75.
            page.setAlpha(1f - Math.abs(position));
        }
    }
}
