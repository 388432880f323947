/*
 * Feeds a ViewPager with a looping ad banner and keeps a row of dot indicators in step with it.
 * setAds copies the ads, builds one ImageView page per ad plus a copy of the last ad in front and
 * a copy of the first ad at the end, rebuilds the dots and selects page 1. For ads A, B, C the
 * pages are C, A, B, C, A. When the pager settles on one of the two padding pages, onPageSelected
 * jumps without animation to the matching real page. It then passes the zero-based ad index to the
 * inner dot listener. Dot updates therefore depend on this adapter receiving the pager's
 * page-change events.
 */
package com.dallevex.boardgame.ui.main.banner;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dallevex.boardgame.R;
import com.dallevex.boardgame.api.entity.AdInfo;
import com.dallevex.boardgame.util.UiUtils;
import com.jy.base.util.DisplayUtils;
import com.jy.base.util.ImageLoader;
import com.jy.base.util.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    private Activity activity;

    /**
     * The real ads, in order, without the padding copies; positions in pageViews are one higher
     * than indexes here.
     */
    private List<AdInfo> adInfos = new ArrayList<>();

    /**
     * Prebuilt page views, two more than adInfos once ads are set; getCount returns this size.
     */
    private LinkedList<View> pageViews = new LinkedList<>();

    private ViewPager viewPager;

    private LinearLayout dotContainer;

    private PageCallback listener;

    public BannerPagerAdapter(Activity activity, ViewPager viewPager, LinearLayout dotContainer) {
        this.activity = activity;
        this.viewPager = viewPager;
        this.dotContainer = dotContainer;
        listener = new DotUpdateListener();
    }

    /**
     * A null or empty list is ignored, so the banner keeps its previous pages and dots.
     */
    public void setAds(List<AdInfo> infoList) {
        if (infoList != null && infoList.size() > 0) {
            adInfos.clear();
            adInfos.addAll(infoList);

            rebuildPages();
            rebuildDots();
            // Page 1 is the first real ad, which matches the dot that rebuildDots marks as
            // focused.
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    /**
     * Pages are built anew on each setAds, so the pager drops every page it holds.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Returns the prebuilt view itself as the page key, which is why isViewFromObject compares
        // the view with the key.
        View rootView = pageViews.get(position);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resolves the ad when clicked rather than when created, so a padding page opens
                // the link of the ad it copies.
                AdInfo info = getAdInfo(position);
                UiUtils.openUrl(activity, info.linkUrl);
            }
        });
        container.addView(rootView, 0);
        return rootView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast holds because addPage creates every page as an ImageView.
        container.removeView((ImageView) object);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int pos) {
        // Wraps padding pages onto real ones: with 3 ads, position 0 becomes 3 (the last ad) and
        // position 4 becomes 1 (the first ad). With a single ad the pages are A, A, A, and both
        // ends map to 1.
        if (pageViews.size() > 1) {
            if (pos < 1) {
                pos = adInfos.size();
                viewPager.setCurrentItem(pos, false);
            } else if (pos > adInfos.size()) {
                pos = 1;
                viewPager.setCurrentItem(pos, false);
            }
        }
        // The listener receives a zero-based ad index, so page 1 focuses dot 0.
        if (listener != null && pos >= 1) {
            listener.onPageChanged(pos - 1);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Maps a pager position to an ad. Position 0 gives the last ad, and other positions use (pos -
     * 1) % size: with 3 ads, position 4 gives (3 % 3) = 0, the first ad. Index errors are printed
     * and yield null.
     */
    public AdInfo getAdInfo(int pos) {
        AdInfo adInfo = null;
        try {
            if (pos == 0) {
                adInfo = adInfos.get(adInfos.size() - 1);
            } else {
                adInfo = adInfos.get((pos - 1) % adInfos.size());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return adInfo;
    }

    /**
     * Builds the last-ad copy first, then each ad, then the first-ad copy, so the padding always
     * mirrors the opposite end.
     */
    private void rebuildPages() {
        if (adInfos.size() > 0) {
            pageViews.clear();

            addPage(adInfos.get(adInfos.size() - 1));
            for (AdInfo info : adInfos) {
                addPage(info);
            }
            addPage(adInfos.get(0));
        }
        // Runs even when there are no ads; because getItemPosition returns POSITION_NONE, the
        // pager discards and re-creates every page.
        notifyDataSetChanged();
    }

    public void addPage(AdInfo adInfo) {
        String url = adInfo.imgUrl;
        ImageView itemImage = new ImageView(activity);
        itemImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // Only a non-blank value containing "://" is loaded as a remote image; anything else shows
        // the bundled drawable.
        if (!StringUtils.isBlank(url) && url.contains("://")) {
            ImageLoader.loadImage(activity, url, itemImage);
        } else {
            itemImage.setImageResource(R.drawable.main_activity_6_room_enter);
        }
        pageViews.add(itemImage);
    }

    class DotUpdateListener implements PageCallback {

        @Override
        public void onPageChanged(Object... args) {
            if (args == null) {
                return;
            }
            // The position arrives boxed in args[0] and is parsed back from its string form.
            Integer pos = Integer.valueOf(args[0].toString());
            if (pos != null) {
                updateDots(pos);
            }
        }
    }

    /**
     * Resets every dot to the normal image, then marks only the one at pos. Errors, such as a
     * position with no dot, are printed and leave the dots as they are.
     */
    private void updateDots(int pos) {
        try {
            if (dotContainer != null) {
                int count = dotContainer.getChildCount();
                if (count > 0) {
                    for (int i = 0; i < count; ++i) {
                        ImageView image = (ImageView) dotContainer.getChildAt(i);
                        image.setImageResource(R.drawable.ic_dot_banner);
                    }
                    ImageView focusedImage = (ImageView) dotContainer.getChildAt(pos);
                    focusedImage.setImageResource(R.drawable.ic_dot_banne_focus);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates one dot per ad only when there are at least two ads; a single ad leaves the
     * container empty. The first dot starts focused.
     */
    private void rebuildDots() {
        if (dotContainer != null && adInfos != null && adInfos.size() > 0) {
            dotContainer.removeAllViews();
            int count = adInfos.size();
            if (count > 1) {
                for (int i = 0; i < count; ++i) {
                    ImageView image = new ImageView(activity);

                    if (i == 0) {
                        image.setImageResource(R.drawable.ic_dot_banne_focus);
                    } else {
                        image.setImageResource(R.drawable.ic_dot_banner);
                    }
                    // Spaces the dots with 4dp of padding on the left and the right of each one.
                    image.setPadding(DisplayUtils.dpToPx(4.0F), 0, DisplayUtils.dpToPx(4.0F), 0);
                    dotContainer.addView(image);
                }
            }
        }
    }

    interface PageCallback {
        void onPageChanged(Object... args);
    }
}
