/*
 * Pages through the help screens, building a new IntroPageFragment for each page from three
 * parallel resource arrays. The page count comes from imageResources, so the title and description
 * arrays must be at least as long, or getItem throws ArrayIndexOutOfBoundsException.
 */
package tech.belnetro.abrino.backup.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.intro.IntroPageFragment;

public class HelpPagerAdapter extends FragmentPagerAdapter {
    int[] imageResources = {R.drawable.help2,R.drawable.help3};
    int[] titleResources = {R.string.help_title_2,R.string.help_title_3};
    int[] descriptionResources = {R.string.help_page_2,R.string.help_page_3};

    public HelpPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        IntroPageFragment fragment = new IntroPageFragment();
        Bundle args = new Bundle();
        args.putInt("imageResource", imageResources[i]);
        args.putInt("title", titleResources[i]);
        args.putInt("description", descriptionResources[i]);
        args.putInt("position", i);
        // With two entries this is 1, the index of the final page, sent alongside the page's own
        // position.
        args.putInt("lastPosition", imageResources.length -1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return imageResources.length;
    }
}
