package unnamed;

import android.content.Context;
import android.util.Log;

public class PageAdapter extends ea {


    private Context context;
    int pageCount;

    public PageAdapter(Context context, dw fm, int totalPages) {
        super(fm);
        this.context = context;
        pageCount = totalPages;
    }

    @Override
    public dr a(int position) {
        Log.w("my", "page log" + position);

        dr fragment = null;

        // Only positions 0 and 1 yield a fragment; any other returns null, and pageCount is not
        // checked against that.
        switch (position) {
            case 0:
                fragment = new LatestFragment();
                break;
            case 1:
                fragment = new CategoryQuotesFragment();
                break;

        }
        return fragment;
    }

    @Override
    public int b() {
        return pageCount;
    }


}
