package com.dallevex.boardgame.ui.main;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dallevex.boardgame.R;
import com.dallevex.boardgame.api.AdApi;
import com.dallevex.boardgame.api.entity.AdInfo;
import com.dallevex.boardgame.ui.main.banner.BannerPagerAdapter;
import com.dallevex.boardgame.ui.widget.AutoScrollViewPager;
import com.jy.base.api.Api;
import com.jy.base.ui.BaseController;
import com.jy.base.util.DisplayUtils;

public class HomeBannerController extends BaseController {
    private AutoScrollViewPager bannerPager;
    private BannerPagerAdapter bannerAdapter;

    public HomeBannerController(Activity activity, View rootView) {
        super(activity, rootView);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initBanner(rootView);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @SuppressWarnings("all")
    private void initBanner(View layout) {
        bannerPager = (AutoScrollViewPager) layout.findViewById(R.id.top_flipper);
        LinearLayout indicator = (LinearLayout) layout.findViewById(R.id.ad_dot);

        bannerAdapter = new BannerPagerAdapter(activity, bannerPager, indicator);
        bannerPager.addOnPageChangeListener(bannerAdapter);

        int height = (int) (DisplayUtils.getScreenWidth() / 2.57);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        layout.findViewById(R.id.bannar_layout).setLayoutParams(layoutParams);

        bannerPager.setAdapter(bannerAdapter);
        bannerPager.setInterval(4000);
        bannerPager.setCycle(true);
        bannerPager.setBorderAnimation(true);
        bannerPager.setStopScrollWhenTouch(true);
        bannerPager.setSlideBorderMode(1);
    }

    public void loadBanners(int position) {
        AdApi.loadAds(position, new Api.ApiListener() {
            @Override
            public void onSuccess(Api.ApiResult result, Object... extras) {
                onAdsLoaded((Api.ApiListResult<AdInfo>) result, extras);
            }
            public void onAdsLoaded(Api.ApiListResult<AdInfo> result, Object... extras) {
                if (result != null && result.mList != null) {
                    bannerAdapter.setAds(result.mList);
                    bannerPager.startAutoScroll();
                }
            }

            @Override
            public void onError(int code, String msg, Object... extras) {
                Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean isCanceled() {
                return isUiDestroyed();
            }
        });
    }

    public void startAutoScroll() {
        if (bannerPager != null) {
            bannerPager.startAutoScroll();
        }
    }

    public void stopAutoScroll() {
        if (bannerPager != null) {
            bannerPager.stopAutoScroll();
        }
    }

    public boolean hasBanners() {
        return bannerAdapter != null && bannerAdapter.getCount() > 0;
    }
}
