/*
 * Shows one quote per page and lets the user mark it as a favorite. instantiateItem inflates the
 * given layout for a position and fills in the quote body. It shows or hides the category, sets
 * the heart icon from the favorite store, and wires a tap on the icon that toggles the stored
 * favorite. The inflated view is both added to the container and returned as the page key, which
 * is why isViewFromObject compares by identity and destroyItem casts the key back to a View.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrovex.quotes.R;

import java.util.List;

public class FavPagerAdapter extends PagerAdapter {


    private Context context;
    private LayoutInflater inflater;
    private List<Quote> quotes;
    /**
     * Built once in the constructor and queried on every page build and every heart tap, so the
     * icon always follows what is stored rather than any state kept in the adapter.
     */
    private QuotesDbHelper favStore;
    private int layoutRes;
    private boolean showCategory;

    public FavPagerAdapter(Context context, boolean showCate, int layoutId, List<Quote> quotes) {
        this.context = context;
        this.quotes = quotes;
        this.layoutRes = layoutId;
        this.showCategory = showCate;
        favStore = new QuotesDbHelper(this.context);
    }

    @Override
    public int getCount() {
        return quotes.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key handed back by instantiateItem is the page view itself, so a page matches its
        // key only when they are the same object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // Inflate the layout for the page
        View view = LayoutInflater.from(container.getContext()).inflate(layoutRes, container, false);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // set the text in the page view
        final TextView cat = (TextView) view.findViewById(R.id.Category);
        final ImageView fav = (ImageView)view.findViewById(R.id.Fav);
        TextView quote = (TextView) view.findViewById(R.id.Text);

        // get the text from the quotes array
        quote.setText(quotes.get(position).getBody());
        // When the category is hidden the view is GONE, so it also takes no space in the layout.
        if (showCategory)
            cat.setText(quotes.get(position).getCatName());
        else cat.setVisibility(View.GONE);

        // The initial icon reflects the store when the page is built: solid for a favorite,
        // outline otherwise.
        if (favStore.isFavorite(quotes.get(position).getId()))
            fav.setImageResource(R.drawable.ic_fav_solid);
        else
            fav.setImageResource(R.drawable.ic_fav_outline);

        fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store is read again on each tap instead of trusting the icon, so successive
                // taps alternate between delete and insert; position is final, so the listener
                // always acts on the quote this page was built for.
                if (favStore.isFavorite(quotes.get(position).getId())) {
                    favStore.deleteFavorite(quotes.get(position));
                    fav.setImageResource(R.drawable.ic_fav_outline);
                    ToastUtils.show(context, context.getResources().getString(R.string.removeFav), Toast.LENGTH_LONG, ToastUtils.WARNING);
                } else {
                    favStore.insertFavorite(quotes.get(position));
                    fav.setImageResource(R.drawable.ic_fav_solid);
                    ToastUtils.show(context, context.getResources().getString(R.string.addFav), Toast.LENGTH_LONG, ToastUtils.SUCCESS);
                }
            }
        });

        // Add the page to the container
        container.addView(view);
        // Return the View
        return view;
    }

    /**
     * The object is the view returned by instantiateItem for this position.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Remove the page from the container
        container.removeView((View) object);
    }

}
