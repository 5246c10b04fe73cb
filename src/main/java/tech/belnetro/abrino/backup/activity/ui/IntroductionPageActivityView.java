/*
 * Runs the introduction pager. HelpPagerAdapter supplies the pages, a circle indicator follows the
 * pager, and the indicator is hidden while page 1 is selected. setRootVisibility lets a caller
 * show or hide the screen's root view.
 */
package tech.belnetro.abrino.backup.activity.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.viewpagerindicator.CirclePageIndicator;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.adapter.HelpPagerAdapter;

public class IntroductionPageActivityView extends AppCompatActivity {
    ViewPager pager;
    CirclePageIndicator indicator;
    View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);
        pager = (ViewPager) findViewById(R.id.helpViewpager);
        pager.setAdapter(new HelpPagerAdapter(getSupportFragmentManager()));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 1) {
                    indicator.setVisibility(View.INVISIBLE);
                } else {
                    indicator.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        rootView = findViewById(R.id.root);
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setRootVisibility(int visible){
        rootView.setVisibility(visible);
    }
}
