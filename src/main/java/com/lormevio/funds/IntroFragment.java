/*
 * Builds the intro pager with one indicator dot per page and a begin button that forwards clicks
 * to a listener set by the host. Selecting the last page hides the dots and grows the button from
 * 0 to 36 dp tall over 200 ms; any other page hides the button and shows the dots. On each page
 * change every dot is resized to 8 dp when selected and 6 dp otherwise, with a 9 dp left gap
 * before every dot except the first. The dots are created after the page listener is attached, one
 * for each page the adapter reports.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.lormevio.adapter.IntroPagerAdapter;
import com.lormevio.fundgz.R;
import com.lormevio.utils.PreferenceUtils;

public class IntroFragment extends Fragment {
    /**
     * Stays null until setBeginClickListener is called, and clicks on the begin button do nothing
     * until then.
     */
    private View.OnClickListener clickListener;
    private ViewPager viewPager;

    private IntroPagerAdapter pagerAdapter;
    private final int[] colors = {0xFFF98811, 0xFFFEB724};

    public void setBeginClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_intro, container, false);
        viewPager = (ViewPager) root.findViewById(R.id.gallery);
        final LinearLayout dots = (LinearLayout) root.findViewById(R.id.bottom_dot);

        final TextView beginView = (TextView)root.findViewById(R.id.intro_begin);
        beginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        pagerAdapter = new IntroPagerAdapter(inflater);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The dot count stands in for the page count, since the loop at the end adds one
                // dot per page. Example: with 3 pages, position 2 is the last page and shows the
                // button.
                int count = dots.getChildCount();
                if (count - 1 == position) {
                    beginView.setVisibility(View.VISIBLE);
                    // Starting at 0 makes the newly visible button expand instead of appearing at
                    // full size.
                    ValueAnimator anim = ValueAnimator.ofFloat(0.0F, PreferenceUtils.dip2px(getContext
                            (), 36.0F));
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // setHeight fixes the TextView's height and requests a layout. The
                            // layout-params height is set as well so the parent measures the same
                            // value.
                            float value = (Float) animation.getAnimatedValue();
                            beginView.setHeight((int) value);
                            beginView.getLayoutParams().height = (int) value;
                        }
                    });
                    anim.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                            beginView.clearAnimation();
                        }

                        @Override
                        public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                            beginView.clearAnimation();
                        }

                        @Override
                        public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

                        }
                    });
                    anim.setDuration(200L);
                    anim.start();
                    dots.setVisibility(View.GONE);
                } else {
                    beginView.setVisibility(View.GONE);
                    dots.setVisibility(View.VISIBLE);
                }
                // Both branches rewrite the image, size and margin of every dot, so the dot that
                // was selected before shrinks back to 6 dp. Dot 0 never gets a left margin.
                for (int i = 0; i < count; i++) {
                    ImageView dot = (ImageView) dots.getChildAt(i);
                    int dotSize = PreferenceUtils.dip2px(getActivity(), 8.0F);
                    int defaultDotSize = PreferenceUtils.dip2px(getActivity(), 6.0F);
                    if (i == position) {
                        dot.setImageResource(R.drawable.gjj_intro_guide_selected);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dot
                                .getLayoutParams();
                        if (params != null) {
                            params.width = dotSize;
                            params.height = dotSize;
                            if (i > 0){
                                params.leftMargin = PreferenceUtils.dip2px
                                        (getContext(), 9.0F) ;
                            }
                            dot.setLayoutParams(params);
                        }
                    } else {
                        dot.setImageResource(R.drawable.gjj_intro_guide_normal);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dot
                                .getLayoutParams();
                        if (params != null) {
                            params.width = defaultDotSize;
                            params.height = defaultDotSize;
                            if (i > 0){
                                params.leftMargin = PreferenceUtils.dip2px
                                        (getContext(), 9.0F) ;
                            }
                            dot.setLayoutParams(params);
                        }

                    }
                }
            }
        });
        int dotSize = PreferenceUtils.dip2px(getActivity(), 8.0F);
        int defaultDotSize = PreferenceUtils.dip2px(getActivity(), 6.0F);

        // addView with a width and height gives each dot LinearLayout params, which is why the
        // casts to LinearLayout.LayoutParams here and in onPageSelected hold. Dot 0 starts
        // selected at 8 dp to match page 0, which the pager shows first without calling
        // onPageSelected.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            ImageView dotImage = new ImageView(getActivity());
            dotImage.setScaleType(ImageView.ScaleType.CENTER);
            if (i == 0) {
                dotImage.setImageResource(R.drawable.gjj_intro_guide_selected);
                dots.addView(dotImage, dotSize, dotSize);
            } else {
                dotImage.setImageResource(R.drawable.gjj_intro_guide_normal);
                dots.addView(dotImage, defaultDotSize, defaultDotSize);
                ((LinearLayout.LayoutParams) dotImage.getLayoutParams()).leftMargin =
                        PreferenceUtils.dip2px
                                (getContext(), 9.0F) ;
            }
        }
        return root;
    }
}
