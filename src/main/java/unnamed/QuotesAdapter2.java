/*
 * Feeds a RecyclerView a list of quotes, adding a banner ad row after each 12th quote of every
 * batch passed to addItems. A quote row shows the quote's text, a views label, a formatted date,
 * its category color and image, and a favorite icon read from a QuotesDbHelper made in the
 * constructor. Taps on a row's parts toggle the favorite, copy the text, open ActivityQuotesMaker
 * with the quote, or pass the quote and position to the listener set through
 * setOnItemClickListener. Ad rows are plain Quote placeholders in the same list, told apart only
 * by their stored view type.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cyrovex.quotes.R;
import com.cyrovex.quotes.activity.ActivityQuotesMaker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class QuotesAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Optional: row taps do nothing while it is null.
     */
    private OnItemClickListener itemClickListener;

    private Context context;

    /**
     * The caller's list, held by reference; addItems appends quotes and ad placeholders to it.
     */
    private List<Quote> items;

    /**
     * Layout the caller chose for quote rows; it must contain every id QuoteHolder looks up, while
     * ad rows use banner_ad_layout instead.
     */
    private int layoutResId;

    /**
     * Kept for the adapter's whole life; bind and tap handlers ask it whether a quote id is a
     * favorite and insert or delete the quote.
     */
    private QuotesDbHelper favoriteManager;

    public interface OnItemClickListener {
        void onItemClick(View view, Quote obj, int position);
    }

    /**
     * Handlers read the field at tap time, so rows that are already bound use a listener set
     * later.
     */
    public void setOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public QuotesAdapter2(Context context, int layoutResId, List<Quote> items) {

        this.context = context;

        this.items = items;

        this.layoutResId = layoutResId;

        favoriteManager = new QuotesDbHelper(this.context);

    }

    /**
     * The position doubles as the id, so ids shift when rows are inserted before an item.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Type 1 inflates the caller's layout into a QuoteHolder; type 2 inflates banner_ad_layout and
     * loads a banner at once; any other type returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            // quote item
            case 1:
                View layoutView = inflater.inflate(layoutResId, parent, false);
                vh = new QuoteHolder(layoutView);
                break;
            // banner ad
            case 2:
                View adView = inflater.inflate(R.layout.banner_ad_layout, parent, false);
                vh = new BannerAdHolder(adView, context);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Ad rows also hold a Quote, the empty one added in addItems, so this lookup succeeds
        // for every position.
        final Quote quote = items.get(position);

        switch (holder.getItemViewType()) {
            case 1:
                final QuoteHolder vh = (QuoteHolder) holder;
                Resources res = context.getResources();
                String views = res.getString(R.string.views);

                vh.quoteView.setText(quote.getBody());
                // The resource label, a space and the count; if the label were Views and the count
                // 120, the text would read Views 120.
                vh.viewsView.setText(views + " " + quote.getViews());
                vh.dateView.setText(NetworkUtils.format(quote.getDate()));
                // A category color that Color.parseColor does not accept, such as a missing one,
                // leaves the card its own color.
                try {
                    vh.cardView.setBackgroundColor(Color.parseColor(quote.getCatColor()));
                } catch (Exception c) {
                    vh.cardView.setBackgroundColor(vh.cardView.getCardBackgroundColor().getDefaultColor());
                }

                Glide.with(context).load(quote.getCatImg()).into(vh.imageView);

                // The icon shows the database state at bind time; the tap handler asks the
                // database again, so each toggle works from the stored state rather than from the
                // icon.
                if (favoriteManager.isFavorite(quote.getId())) {
                    vh.favIcon.setImageResource(R.drawable.ic_fav_solid);
                } else {
                    vh.favIcon.setImageResource(R.drawable.ic_fav_outline);
                }

                vh.favLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (favoriteManager.isFavorite(quote.getId())) {
                            // Deleting and inserting both take the whole Quote, while the check
                            // uses only its id.
                            favoriteManager.deleteFavorite(quote);
                            vh.favIcon.setImageResource(R.drawable.ic_fav_outline);
                            ToastUtils.show(context, context.getResources().getString(R.string.removeFav), Toast.LENGTH_LONG, ToastUtils.WARNING);
                        } else {
                            favoriteManager.insertFavorite(quote);
                            vh.favIcon.setImageResource(R.drawable.ic_fav_solid);
                            ToastUtils.show(context, context.getResources().getString(R.string.addFav), Toast.LENGTH_LONG, ToastUtils.SUCCESS);
                        }
                    }
                });

                vh.makerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, ActivityQuotesMaker.class);
                        i.putExtra("Quotes", quote.getBody());
                        i.putExtra("category_id", quote.getCatId());
                        // NEW_TASK is required to start an activity from a context that is not an
                        // Activity, so this works whatever context the adapter was given.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    }
                });

                vh.copyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NetworkUtils.copyText(context, quote.getBody());
                        ToastUtils.show(context, context.getResources().getString(R.string.copy), Toast.LENGTH_LONG, ToastUtils.SUCCESS);
                    }
                });

                vh.parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemClickListener != null) {
                            // Passes the quote and position this row was bound with.
                            itemClickListener.onItemClick(view, quote, position);
                        }
                    }
                });

                // adsEnabled is compared through equals, so it is a Boolean object; when it is
                // false the maker button is hidden.
                if (AppConfig.adsEnabled.equals(false)) {
                    vh.makerLayout.setVisibility(View.GONE);
                }
                break;
            // Ad rows need no binding: BannerAdHolder loaded its banner when it was created.
            case 2:
                break;
            // Any other type binds like a quote row with two differences: the maker intent carries
            // no category_id, and a row tap reads items.get(position) at tap time instead of the
            // quote captured at bind time.
            default:
                final QuoteHolder viewHolder = (QuoteHolder) holder;
                String views2 = context.getResources().getString(R.string.views);

                viewHolder.quoteView.setText(quote.getBody());
                viewHolder.viewsView.setText(views2 + " " + quote.getViews());
                viewHolder.dateView.setText(NetworkUtils.format(quote.getDate()));
                try {
                    viewHolder.cardView.setBackgroundColor(Color.parseColor(quote.getCatColor()));
                } catch (Exception c) {
                    viewHolder.cardView.setBackgroundColor(viewHolder.cardView.getCardBackgroundColor().getDefaultColor());
                }

                Glide.with(context).load(quote.getCatImg()).into(viewHolder.imageView);

                if (favoriteManager.isFavorite(quote.getId())) {
                    viewHolder.favIcon.setImageResource(R.drawable.ic_fav_solid);
                } else {
                    viewHolder.favIcon.setImageResource(R.drawable.ic_fav_outline);
                }

                viewHolder.favLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (favoriteManager.isFavorite(quote.getId())) {
                            favoriteManager.deleteFavorite(quote);
                            viewHolder.favIcon.setImageResource(R.drawable.ic_fav_outline);
                            ToastUtils.show(context, context.getResources().getString(R.string.removeFav), Toast.LENGTH_LONG, ToastUtils.WARNING);
                        } else {
                            favoriteManager.insertFavorite(quote);
                            viewHolder.favIcon.setImageResource(R.drawable.ic_fav_solid);
                            ToastUtils.show(context, context.getResources().getString(R.string.addFav), Toast.LENGTH_LONG, ToastUtils.SUCCESS);
                        }
                    }
                });

                viewHolder.makerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, ActivityQuotesMaker.class);
                        i.putExtra("Quotes", quote.getBody());
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    }
                });

                viewHolder.copyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NetworkUtils.copyText(context, quote.getBody());
                        ToastUtils.show(context, context.getResources().getString(R.string.copy), Toast.LENGTH_LONG, ToastUtils.SUCCESS);
                    }
                });

                viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(view, items.get(position), position);
                        }
                    }
                });

                if (AppConfig.adsEnabled.equals(false)) {
                    viewHolder.makerLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Add a list of items
     */
    public void addItems(List<Quote> quotes) {
        // **** BEGIN AD CODE ****
        for (int e = 0; e < quotes.size(); e++) {
            Quote quote = quotes.get(e);
            // Sets type 1 on the caller's own Quote object, which getItemViewType later reads
            // back.
            quote.setViewType(1);
            items.add(quote);

            // insert a banner ad after every 12 quotes
            if (e > 0 && ((e + 1) % 12 == 0)) {
                Quote anItem = new Quote();
                anItem.setViewType(2);
                items.add(anItem);
            }
        }
        // **** END AD CODE ****
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the type addItems stored: 1 for quotes and 2 for ad placeholders.
        return items.get(position).getViewType();
    }

    public static class BannerAdHolder extends RecyclerView.ViewHolder {

        public LinearLayout adContainer;

        public BannerAdHolder(View v, Context context) {
            super(v);

            adContainer = (LinearLayout) v.findViewById(R.id.ad_view);

            //admob ad view declaration
            AdView adView = new AdView(context);
            // BANNER is the 320x50 dp format, smaller than ImageAdapter's medium rectangle; the
            // unit id is set below, before loadAd.
            adView.setAdSize(AdSize.BANNER);

            // Create an ad request.
            AdRequest adRequest = new AdRequest.Builder().build();

            adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

            // Add the AdView to the view hierarchy.
            adContainer.addView(adView);

            // Start loading the ad in the background.
            adView.loadAd(adRequest);
        }
    }

    /**
     * ViewHolders
     */
    public class QuoteHolder extends RecyclerView.ViewHolder {

        /**
         * Each view is looked up once when the holder is made and reused on every rebind;
         * findViewById returns null for an id the caller's layout lacks.
         */
        TextView dateView, viewsView, quoteView;
        ImageView imageView, favIcon;
        LinearLayout makerLayout, favLayout, copyLayout;
        CardView cardView;
        View parentLayout;
        ProgressBar progressBar;

        public QuoteHolder(View holder) {
            super(holder);
            dateView = (TextView) holder.findViewById(R.id.date);
            viewsView = (TextView) holder.findViewById(R.id.views);
            quoteView = (TextView) holder.findViewById(R.id.quote);
            imageView = (ImageView) holder.findViewById(R.id.image);
            favLayout = (LinearLayout) holder.findViewById(R.id.LyFav);
            favIcon = (ImageView) holder.findViewById(R.id.fav);
            makerLayout = (LinearLayout) holder.findViewById(R.id.QMaker);
            copyLayout = (LinearLayout) holder.findViewById(R.id.Copy);
            // Cast to CardView so binding can read the card's own background color as the fallback
            // when the category color cannot be parsed.
            cardView = (CardView) holder.findViewById(R.id.card);
            progressBar = (ProgressBar) holder.findViewById(R.id.progressbar);
            parentLayout = holder.findViewById(R.id.lyt_parent);

        }
    }
}
