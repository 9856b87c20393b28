/*
 * Supplies the pages of a ViewPager: page 0 is a TextFilesFragment and page 1 an
 * AudioFilesFragment, and the caller sets the page count.
 */
package app.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.b01t.textreader.activities.MyFileActivity;

import app.audio.ui.AudioFilesFragment;
import app.audio.ui.TextFilesFragment;

public class RulesPagerAdapter extends FragmentPagerAdapter {

    MyFileActivity activity;
    int pageCount;

    /**
     * These hold the instances most recently returned by getItem. Each stays null until the pager
     * has asked for that page, and FragmentPagerAdapter calls getItem only when the fragment is
     * not already in the FragmentManager.
     */
    public TextFilesFragment firstFragment;
    public AudioFilesFragment secondFragment;

    public RulesPagerAdapter(MyFileActivity activity, FragmentManager fm, int pageCount) {
        super(fm);
        this.activity = activity;
        this.pageCount = pageCount;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: {
                firstFragment = new TextFilesFragment();
                return firstFragment;
            }
            case 1: {
                secondFragment = new AudioFilesFragment();
                return secondFragment;
            }
            default:
                return null;
        }
    }

}
