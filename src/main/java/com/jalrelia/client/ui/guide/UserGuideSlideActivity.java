/*
 * Shows three swipeable intro pictures before the main guide. A ViewPager backed by
 * UserGuidePagerAdapter supplies the pages, and each page change swaps the position indicator
 * image. The start button is made visible only on the third page. onStartUse reports the start,
 * stores the guide_slide_showed setting, opens UserGuideActivity and closes this screen.
 */
package com.jalrelia.client.ui.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.jalrelia.client.R;
import com.jalrelia.client.report.ReportRealTimeEvent;
import com.jalrelia.client.util.SettingsUtil;

public class UserGuideSlideActivity extends Activity {
    private static final String LOG_TAG = UserGuideSlideActivity.class.getName();
    ViewPager mPager = null;
    ImageView mImgPosition = null;
    /**
     * Caches the three page views by position. instantiateItem fills it lazily, and entries are
     * kept after destroyItem, so each page is inflated only once.
     */
    View[] mViewList = new View[3];
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_guide_slide_layout);
        mPager = (ViewPager)findViewById(R.id.viewflipper);
        mImgPosition = (ImageView)findViewById(R.id.imgPos);
        mPager.setAdapter(new UserGuidePagerAdapter());
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int pageNo) {
                onPageChanged(pageNo);
            }
        });
    }

    /**
     * Pages 1 and 2 get their own indicator image; page 0 and any other value fall back to
     * introduce1.
     */
    private void onPageChanged(int pageNo) {
        int resId = R.drawable.introduce1;
        if (pageNo==1) {
            resId = R.drawable.introduce2;
        } else if (pageNo==2) {
            resId = R.drawable.introduce3;
        }
        mImgPosition.setImageResource(resId);
    }

    public void onStartUse(View v) {
        ReportRealTimeEvent report = new ReportRealTimeEvent();
        report.reportStartGuide();
        SettingsUtil.writeBoolean("guide_slide_showed", true);
        Intent i = new Intent(this, UserGuideActivity.class);
        startActivity(i);
        finish();
    }

    private class UserGuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem (final ViewGroup container, int position) {
            // Reuses the cached view when there is one, so swiping back to a destroyed page adds
            // the same view again instead of inflating a new one.
            if (mViewList[position]==null) {
                View v = LayoutInflater.from(container.getContext()).
                        inflate(R.layout.user_guide_slide_item, container, false);
                ImageView img = (ImageView)v.findViewById(R.id.imageView1);
                if (position == 0) {
                    img.setImageResource(R.drawable.user_guide_1);
                } else if (position == 1) {
                    img.setImageResource(R.drawable.user_guide_2);
                } else {
                    img.setImageResource(R.drawable.user_guide_3);
                    Button btn = (Button)v.findViewById(R.id.btnStart);
                    btn.setVisibility(View.VISIBLE);
                }
                mViewList[position] = v;
            }
            container.addView(mViewList[position], position);
            // The view itself is returned as the page key, which is why isViewFromObject compares
            // by identity.
            return mViewList[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int pos, Object object) {
            // Only detaches the view; the cache entry stays for later reuse.
            container.removeView(mViewList[pos]);
        }
    }
}
