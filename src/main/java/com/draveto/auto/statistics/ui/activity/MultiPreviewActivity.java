/*
 * Shows a swipeable gallery of images whose paths or URIs arrive in the launching intent. initData
 * reads the "images" string list and the start position "pos", attaches the adapter and jumps to
 * that page. The title counter is set once there and again on every page change. The inner adapter
 * reads the activity's images list directly, so that list must be filled before setAdapter. Each
 * page shows a local file at once, or asks Glide for a file and applies it when it is ready.
 */
package com.draveto.auto.statistics.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.draveto.auto.R;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.model.MyBaseActivity;
import com.draveto.auto.statistics.ui.FixedViewPager;

import java.io.File;
import java.util.ArrayList;

import me.kareluo.intensify.image.IntensifyImageView;

public class MultiPreviewActivity extends MyBaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_multi_preview;
    }

    private FixedViewPager viewPager;
    /**
     * Filled from the "images" extra. The adapter casts each entry to String and getCount uses its
     * size, so it must hold only strings and be non-null before the adapter is attached.
     */
    private ArrayList images;
    private ActionBar actionBar;

    @Override
    protected void initView() {
        viewPager = findViewById(R.id.pre_vp);
        actionBar = findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                finishByAnim();
            }
        });
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        images = intent.getStringArrayListExtra("images");
        // A missing "pos" falls back to 0, the first image. The counter adds 1, so pos 2 with 5
        // images reads 3/5.
        int pos = intent.getIntExtra("pos",0);
        actionBar.titleView.setText("查看图片    (" + (pos + 1) + "/" + images.size() + ")");
        adapter = new PreviewPagerAdapter(this);
        viewPager.setAdapter(adapter);
        // The jump happens before the page listener is added, so it fires no onPageSelected; that
        // is why the title was set by hand just above.
        viewPager.setCurrentItem(pos);
        // keeps the page counter in the title up to date
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageSelected(int position) {
                actionBar.titleView.setText("查看图片    (" + (position + 1) + "/" + images.size() + ")");
            }
        });
    }

    /**
     * Assigned in initData; null until then.
     */
    private PreviewPagerAdapter adapter;

    /**
     * Builds one IntensifyImageView page per entry of images. The inflated view itself is the page
     * key, which is why isViewFromObject compares by identity.
     */
    private class PreviewPagerAdapter extends PagerAdapter {
        Context context;

        public PreviewPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount(){
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object){
            return view == object;
        }

        // removes the page view of the given position
        @Override
        public void destroyItem(ViewGroup container, int position, Object object){
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The layout root is cast straight to IntensifyImageView, so layout_mult_preview must
            // have that view as its root. It is inflated without a parent and added to the
            // container below.
            View view = View.inflate(context,R.layout.layout_mult_preview,null);
            IntensifyImageView imageView = (IntensifyImageView)view;
            imageView.setScaleType(me.kareluo.intensify.image.IntensifyImage.ScaleType.FIT_AUTO);
            String image = (String) images.get(position);
            // A path that exists on disk is shown directly; anything else goes through Glide to
            // obtain a local file first.
            File file = new File(image);
            if (!file.exists()){
                // Strings starting with "content" are parsed into a Uri before loading; all other
                // strings are given to Glide as plain string models.
                if(image.startsWith("content")){
                    // submit() runs the request without a view target, so the result reaches the
                    // page only through this listener. Returning false keeps Glide's own handling.
                    // On failure nothing is set, and the page stays blank.
                    Glide.with(MultiPreviewActivity.this)
                            .asFile().load(Uri.parse(image))
                            .listener(new RequestListener<File>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                                    // post hands setImage to the view's UI thread, since the
                                    // listener is not tied to that thread.
                                    imageView.post(() -> imageView.setImage(resource));
                                    return false;
                                }
                            }).submit();
                }else{
                    Glide.with(MultiPreviewActivity.this)
                            .asFile().load(image)
                            .listener(new RequestListener<File>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                                    imageView.post(() -> imageView.setImage(resource));
                                    return false;
                                }
                            }).submit();
                }
            }else{
                imageView.setImage(file);
            }
            // The same view is added here and returned as the key that destroyItem later removes.
            container.addView(view);
            return view;
        }
    }
}
