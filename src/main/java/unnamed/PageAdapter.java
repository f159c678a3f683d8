/*
 * Supplies pager fragments by position, with the page count fixed by the caller at construction.
 * Position 0 yields the quote maker fragment and position 1 the category quotes fragment.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

public class PageAdapter extends FragmentStatePagerAdapter {


    private Context context;
    int pageCount;

    public PageAdapter(Context context, FragmentManager fm, int totalPages) {
        super(fm);
        this.context = context;
        pageCount = totalPages;
    }

    @Override
    public Fragment getItem(int position) {
        Log.w("my", "page log" + position);

        Fragment fragment = null;

        // Only positions 0 and 1 produce a fragment; any other position leaves fragment null and
        // returns it.
        switch (position) {
            case 0:
                fragment = new QuoteMakerFragment();
                break;
            case 1:
                fragment = new CategoryQuotesFragment();
                break;

        }
        return fragment;
    }

    @Override
    public int getCount() {
        // The count comes from the constructor argument, not from the number of cases in getItem.
        return pageCount;
    }


}
