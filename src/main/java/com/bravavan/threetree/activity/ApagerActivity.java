/*
 * Shows three full-screen guide images in a swipeable pager and sends the user on to the login
 * screen when they tap the confirm image on the last page. On creation it calls
 * nationalSave.setFirst(false), loads the bitmaps into an array, and attaches an adapter that
 * builds one ImageView per page from that array. Page selection toggles the confirm image.
 * onDestroy recycles the bitmaps, so the array has to outlive every page view.
 */
package com.bravavan.threetree.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.tools.BitmapUtil;
import com.bravavan.threetree.view.FixedSpeedScroller;
import com.bravavan.threetree.view.ZoomOutPageTransformer;

public class ApagerActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private Bitmap[] bitmaps;
    private ViewPager viewPager;
    private ImageView okImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apager);
        findViewsInit();
    }

    private void findViewsInit() {
        // This runs before any view setup, so the flag is set to false as soon as the screen is
        // created, whether or not the user reaches the last page.
        nationalSave.setFirst(false);
        // Array order is page order and its length is the adapter's page count. onPageSelected
        // treats index 2 as the last page, so adding an image here also means changing that check.
        bitmaps = new Bitmap[]{
                BitmapUtil.readResourBitMap(this, R.drawable.guide1_2x),
                BitmapUtil.readResourBitMap(this, R.drawable.guide2_2x),
                BitmapUtil.readResourBitMap(this, R.drawable.guide3_2x),
        };
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        okImg = (ImageView) findViewById(R.id.img_ok);
        okImg.setOnClickListener(this);

        viewPager.setAdapter(new MyPagerAdapter());
        viewPager.setOnPageChangeListener(this);
        FixedSpeedScroller.setmDuration(200);
        FixedSpeedScroller.setViewPagerSpeed(viewPager);
        // The zoom-out transform is only applied on Honeycomb and later; older devices get the
        // pager's default slide.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_ok:
                startActivity(new Intent(ApagerActivity.this, LoginActivity.class));
                finish();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Only index 2 makes the confirm image visible, and other positions leave it unchanged. Its
     * state on first display comes from the layout, because this callback fires only when the page
     * changes.
     */
    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            okImg.setVisibility(View.INVISIBLE);
        } else if (position == 1) {
            okImg.setVisibility(View.INVISIBLE);
        } else if (position == 2) {
            okImg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Creates a fresh ImageView whenever the pager asks for a page and removes it when the pager
     * drops it. The view itself is the page key, which is why isViewFromObject compares by
     * identity.
     */
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return bitmaps.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView img = new ImageView(ApagerActivity.this);
            img.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The page view draws the bitmap held in the array, which is why the array is only
            // recycled in onDestroy.
            img.setImageBitmap(bitmaps[position]);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(img);
            return img;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the guide bitmaps once the activity is torn down; nothing in this class touches
        // them afterwards.
        BitmapUtil.RecycleBitmaps(bitmaps);
    }

}
