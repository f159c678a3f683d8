/*
 * Feeds a RecyclerView a grid of quote images with ad rows mixed in, all kept in one shared list
 * where each entry carries its own view type. Type 1 rows show a square image half the screen
 * wide, and type 2 rows host a medium-rectangle banner that is built and loaded when the holder is
 * created. Tapping an image opens a full-size preview dialog whose download and share buttons pass
 * the image to QuoteImageDownloader. When the single interstitial held in a field has finished
 * loading, the buttons show it first and start the task only after it closes. That interstitial is
 * loaded in the constructor and replaced by a freshly loading one each time a shown ad closes.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.cyrovex.quotes.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced by loadInterstitialAd on every reload, and the click handlers read this field at
     * tap time, so a tap always checks the newest instance rather than the one that existed when
     * the row was bound.
     */
    private InterstitialAd interstitialAd;

    /**
     * Used for Glide, dialogs, ads and the downloader; onBindViewHolder casts it to Activity to
     * read the screen width, so it must be an Activity or binding an image row throws
     * ClassCastException.
     */
    private Context context;

    /**
     * The caller's own list, held by reference rather than copied; image rows and empty ad
     * placeholder rows sit in it side by side, and each entry's stored view type decides how its
     * position is drawn.
     */
    private List<QuoteImage> items;

    /**
     * Starts loading the first interstitial here, so it has time to finish before the first
     * download or share tap; until it finishes, taps run the downloader with no ad.
     */
    public ImageAdapter(Context context, List<QuoteImage> items) {
        this.context = context;
        this.items = items;

        loadInterstitialAd();
    }

    /**
     * Maps the view type stored on each item to a holder: 1 inflates the image row into an
     * ImageHolder, and 2 inflates banner_ad_layout into an AdViewHolder that builds and loads its
     * AdView at once. Any other type leaves vh as null and returns it.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            // image item
            case 1:
                View layoutView = inflater.inflate( R.layout.item_quotes_image, parent, false);
                vh = new ImageHolder(layoutView);
                break;
            // banner ad
            case 2:
                View adView = inflater.inflate(R.layout.banner_ad_layout, parent, false);
                vh = new AdViewHolder(adView, context);
                break;
        }
        return vh;
    }

    /**
     * Fetches the item before switching on the type; this works for ad rows too because they are
     * QuoteImage placeholders in the same list. Image rows get the picture, a square size and a
     * tap handler for the preview dialog, and ad rows get nothing.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final QuoteImage quoteImage = items.get(position);

        switch (holder.getItemViewType()) {
            case 1:
                final ImageHolder vh = (ImageHolder) holder;
                // Glide loads the image URL in the background and fills this row's view when the
                // image arrives.
                Glide.with(context).load(quoteImage.getQuoteImage()).into(vh.imageView);

                // Reads the display's full pixel width through the Activity's window manager,
                // which is why the context must be an Activity.
                DisplayMetrics dm = new DisplayMetrics();
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
                int width = dm.widthPixels;

                // Each image is a square half the screen wide: on a 1080 px screen both sides
                // become 540, and on a 1081 px screen integer division also gives 540.
                int finalWidth = width / 2;
                int finalHeight = finalWidth;
                // Changes the existing LayoutParams object in place rather than setting a new one
                // on the view.
                vh.imageView.getLayoutParams().width = finalWidth;
                vh.imageView.getLayoutParams().height = finalHeight;

                // position and quoteImage are final locals captured at bind time, so a tap acts on
                // the item this row showed when it was last bound.
                vh.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d("IMAGE CLICK :: ", ">>> POSITION :: " + position);

                        // Builds a new dialog on every tap with the CustomDialog style; the
                        // dialog2 layout must contain the img_HdPhoto, download, share and close
                        // views found below.
                        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
                        dialog.setContentView(R.layout.dialog2);

                        ImageView imageView = (ImageView) dialog.findViewById(R.id.img_HdPhoto);
                        ImageView download = (ImageView) dialog.findViewById(R.id.download);
                        ImageView share = (ImageView) dialog.findViewById(R.id.share);
                        ImageView close = (ImageView) dialog.findViewById(R.id.close);
                        Glide.with(context).load(quoteImage.getQuoteImage()).into(imageView);

                        // Not cancelable, so the back key and touches outside do not dismiss it;
                        // the close button below calls dismiss.
                        dialog.setCancelable(false);
                        dialog.show();

                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();

                            }
                        });

                        download.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // showProgress is a static field, so it is shared by every
                                // downloader; while it is true a tap only logs and starts no task.
                                if (!QuoteImageDownloader.showProgress) {

                                    // From Honeycomb on, plain AsyncTask.execute runs tasks one at
                                    // a time, so this branch passes THREAD_POOL_EXECUTOR to let
                                    // the task run beside other AsyncTasks; older versions take
                                    // the plain execute branch. Both branches pass the same
                                    // arguments.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        // If the interstitial has finished loading, the download
                                        // waits until the user closes the ad; otherwise it starts
                                        // at once without one.
                                        if (interstitialAd.isLoaded()) {
                                            // The listener is set just before show, so it replaces
                                            // any listener an earlier tap left on the same ad
                                            // instance.
                                            interstitialAd.setAdListener(new AdListener() {
                                                @Override
                                                public void onAdClosed() {
                                                    super.onAdClosed();
                                                    // Reloads before starting the task, because an
                                                    // interstitial that has been shown cannot be shown
                                                    // again; the next tap then finds a new, possibly
                                                    // still loading, instance.
                                                    loadInterstitialAd();
                                                    Log.d("My download Honey", "*****************");
                                                    // Arguments, in order: image URL, category name,
                                                    // file extension, image id, mode and media kind. The
                                                    // extension is whatever follows the last dot, so
                                                    // .../quote_7.jpg gives jpg; with no dot lastIndexOf
                                                    // returns -1, and substring(0) gives back the whole
                                                    // URL.
                                                    new QuoteImageDownloader(context, "DOWNLOAD").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                            quoteImage.getQuoteImage(), quoteImage.getCatName(),
                                                            quoteImage.getQuoteImage().substring(quoteImage.getQuoteImage().lastIndexOf(".") + 1),
                                                            quoteImage.getId(), "DOWNLOAD", "IMAGE");
                                                }
                                            });
                                            interstitialAd.show();
                                        } else {
                                            Log.d("My download Honey", "*****************");
                                            new QuoteImageDownloader(context, "DOWNLOAD").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                    quoteImage.getQuoteImage(), quoteImage.getCatName(),
                                                    quoteImage.getQuoteImage().substring(quoteImage.getQuoteImage().lastIndexOf(".") + 1),
                                                    quoteImage.getId(), "DOWNLOAD", "IMAGE");
                                        }
                                    } else {
                                        // Same ad-gated flow as above, but using the serial
                                        // execute call that versions before Honeycomb support.
                                        if (interstitialAd.isLoaded()) {
                                            interstitialAd.setAdListener(new AdListener() {
                                                @Override
                                                public void onAdClosed() {
                                                    super.onAdClosed();
                                                    loadInterstitialAd();
                                                    Log.d("My download", "*****************");
                                                    new QuoteImageDownloader(context, "DOWNLOAD").execute(
                                                            quoteImage.getQuoteImage(), quoteImage.getCatName(),
                                                            quoteImage.getQuoteImage().substring(quoteImage.getQuoteImage().lastIndexOf(".") + 1),
                                                            quoteImage.getId(), "DOWNLOAD", "IMAGE");
                                                }
                                            });
                                            interstitialAd.show();
                                        } else {
                                            Log.d("My download", "*****************");
                                            new QuoteImageDownloader(context, "DOWNLOAD").execute(
                                                    quoteImage.getQuoteImage(), quoteImage.getCatName(),
                                                    quoteImage.getQuoteImage().substring(quoteImage.getQuoteImage().lastIndexOf(".") + 1),
                                                    quoteImage.getId(), "DOWNLOAD", "IMAGE");
                                        }
                                    }
                                } else Log.d("My download ESLE", "+++++++++++");
                            }
                        });

                        // Mirrors the download handler, with SHARE in place of DOWNLOAD for both
                        // the downloader's constructor and the task's mode argument; the same
                        // static guard and interstitial gate apply.
                        share.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!QuoteImageDownloader.showProgress) {

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        if (interstitialAd.isLoaded()) {
                                            // After the ad closes, share reloads the interstitial
                                            // and only then starts its task, just as download
                                            // does.
                                            interstitialAd.setAdListener(new AdListener() {
                                                @Override
                                                public void onAdClosed() {
                                                    super.onAdClosed();
                                                    loadInterstitialAd();
                                                    Log.d("My download Honey", "*****************");
                                                    new QuoteImageDownloader(context, "SHARE").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                            quoteImage.getQuoteImage(), quoteImage.getCatName(),
                                                            quoteImage.getQuoteImage().substring(quoteImage.getQuoteImage().lastIndexOf(".") + 1),
                                                            quoteImage.getId(), "SHARE", "IMAGE");
                                                }
                                            });

                                            interstitialAd.show();
                                        } else {
                                            Log.d("My download Honey", "*****************");
                                            new QuoteImageDownloader(context, "SHARE").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                    quoteImage.getQuoteImage(), quoteImage.getCatName(),
                                                    quoteImage.getQuoteImage().substring(quoteImage.getQuoteImage().lastIndexOf(".") + 1),
                                                    quoteImage.getId(), "SHARE", "IMAGE");
                                        }
                                    } else {
                                        // Versions before Honeycomb share through plain execute,
                                        // again waiting for the ad when one is loaded.
                                        if (interstitialAd.isLoaded()) {
                                            interstitialAd.setAdListener(new AdListener() {
                                                @Override
                                                public void onAdClosed() {
                                                    super.onAdClosed();
                                                    loadInterstitialAd();
                                                    Log.d("My download", "*****************");
                                                    new QuoteImageDownloader(context, "SHARE").execute(
                                                            quoteImage.getQuoteImage(), quoteImage.getCatName(),
                                                            quoteImage.getQuoteImage().substring(quoteImage.getQuoteImage().lastIndexOf(".") + 1),
                                                            quoteImage.getId(), "SHARE", "IMAGE");
                                                }
                                            });

                                            interstitialAd.show();
                                        } else {
                                            Log.d("My download", "*****************");
                                            new QuoteImageDownloader(context, "SHARE").execute(
                                                    quoteImage.getQuoteImage(), quoteImage.getCatName(),
                                                    quoteImage.getQuoteImage().substring(quoteImage.getQuoteImage().lastIndexOf(".") + 1),
                                                    quoteImage.getId(), "SHARE", "IMAGE");
                                        }
                                    }
                                } else Log.d("My download ESLE", "+++++++++++");
                            }
                        });


                    }
                });


                break;
            // Ad rows need no binding: the AdViewHolder built and loaded its banner when it was
            // created, and a recycled holder keeps that banner.
            case 2:
                break;
            // Any other view type is bound like an image row, with the same square sizing, preview
            // dialog and ad-gated download and share; the holder must then be an ImageHolder or
            // the cast fails.
            default:
                final ImageHolder viewHolder = (ImageHolder) holder;
                Glide.with(context).load(quoteImage.getQuoteImage()).into(viewHolder.imageView);

                // Reads the display width again through the Activity cast, for the same half-width
                // square.
                DisplayMetrics dm2 = new DisplayMetrics();
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm2);
                int width2 = dm2.widthPixels;

                int finalWidth2 = width2 / 2;
                int finalHeight2 = finalWidth2;
                viewHolder.imageView.getLayoutParams().width = finalWidth2;
                viewHolder.imageView.getLayoutParams().height = finalHeight2;

                viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d("IMAGE CLICK :: ", ">>> POSITION :: " + position);

                        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
                        dialog.setContentView(R.layout.dialog2);

                        ImageView imageView = (ImageView) dialog.findViewById(R.id.img_HdPhoto);
                        ImageView download = (ImageView) dialog.findViewById(R.id.download);
                        ImageView share = (ImageView) dialog.findViewById(R.id.share);
                        ImageView close = (ImageView) dialog.findViewById(R.id.close);
                        Glide.with(context).load(quoteImage.getQuoteImage()).into(imageView);

                        dialog.setCancelable(false);
                        dialog.show();

                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();

                            }
                        });

                        // Same guard on the static showProgress flag, then the same version and
                        // interstitial branches, as the type 1 download handler.
                        download.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                if (!QuoteImageDownloader.showProgress) {

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        if (interstitialAd.isLoaded()) {
                                            interstitialAd.setAdListener(new AdListener() {
                                                @Override
                                                public void onAdClosed() {
                                                    super.onAdClosed();
                                                    loadInterstitialAd();
                                                    Log.d("My download Honey", "*****************");
                                                    new QuoteImageDownloader(context, "DOWNLOAD").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                            quoteImage.getQuoteImage(), quoteImage.getCatName(),
                                                            quoteImage.getQuoteImage().substring(quoteImage.getQuoteImage().lastIndexOf(".") + 1),
                                                            quoteImage.getId(), "DOWNLOAD", "IMAGE");
                                                }
                                            });
                                            interstitialAd.show();
                                        } else {
                                            Log.d("My download Honey", "*****************");
                                            new QuoteImageDownloader(context, "DOWNLOAD").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                    quoteImage.getQuoteImage(), quoteImage.getCatName(),
                                                    quoteImage.getQuoteImage().substring(quoteImage.getQuoteImage().lastIndexOf(".") + 1),
                                                    quoteImage.getId(), "DOWNLOAD", "IMAGE");
                                        }
                                    } else {
                                        if (interstitialAd.isLoaded()) {
                                            interstitialAd.setAdListener(new AdListener() {
                                                @Override
                                                public void onAdClosed() {
                                                    super.onAdClosed();
                                                    loadInterstitialAd();
                                                    Log.d("My download", "*****************");
                                                    new QuoteImageDownloader(context, "DOWNLOAD").execute(
                                                            quoteImage.getQuoteImage(), quoteImage.getCatName(),
                                                            quoteImage.getQuoteImage().substring(quoteImage.getQuoteImage().lastIndexOf(".") + 1),
                                                            quoteImage.getId(), "DOWNLOAD", "IMAGE");
                                                }
                                            });
                                            interstitialAd.show();
                                        } else {
                                            Log.d("My download", "*****************");
                                            new QuoteImageDownloader(context, "DOWNLOAD").execute(
                                                    quoteImage.getQuoteImage(), quoteImage.getCatName(),
                                                    quoteImage.getQuoteImage().substring(quoteImage.getQuoteImage().lastIndexOf(".") + 1),
                                                    quoteImage.getId(), "DOWNLOAD", "IMAGE");
                                        }
                                    }
                                } else Log.d("My download ESLE", "+++++++++++");
                            }
                        });

                        // Same share flow as the type 1 handler: static guard, then the optional
                        // interstitial, then a SHARE task.
                        share.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!QuoteImageDownloader.showProgress) {

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        if (interstitialAd.isLoaded()) {
                                            interstitialAd.setAdListener(new AdListener() {
                                                @Override
                                                public void onAdClosed() {
                                                    super.onAdClosed();
                                                    loadInterstitialAd();
                                                    Log.d("My download Honey", "*****************");
                                                    new QuoteImageDownloader(context, "SHARE").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                            quoteImage.getQuoteImage(), quoteImage.getCatName(),
                                                            quoteImage.getQuoteImage().substring(quoteImage.getQuoteImage().lastIndexOf(".") + 1),
                                                            quoteImage.getId(), "SHARE", "IMAGE");
                                                }
                                            });

                                            interstitialAd.show();
                                        } else {
                                            Log.d("My download Honey", "*****************");
                                            new QuoteImageDownloader(context, "SHARE").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                    quoteImage.getQuoteImage(), quoteImage.getCatName(),
                                                    quoteImage.getQuoteImage().substring(quoteImage.getQuoteImage().lastIndexOf(".") + 1),
                                                    quoteImage.getId(), "SHARE", "IMAGE");
                                        }
                                    } else {
                                        if (interstitialAd.isLoaded()) {
                                            interstitialAd.setAdListener(new AdListener() {
                                                @Override
                                                public void onAdClosed() {
                                                    super.onAdClosed();
                                                    loadInterstitialAd();
                                                    Log.d("My download", "*****************");
                                                    new QuoteImageDownloader(context, "SHARE").execute(
                                                            quoteImage.getQuoteImage(), quoteImage.getCatName(),
                                                            quoteImage.getQuoteImage().substring(quoteImage.getQuoteImage().lastIndexOf(".") + 1),
                                                            quoteImage.getId(), "SHARE", "IMAGE");
                                                }
                                            });

                                            interstitialAd.show();
                                        } else {
                                            Log.d("My download", "*****************");
                                            new QuoteImageDownloader(context, "SHARE").execute(
                                                    quoteImage.getQuoteImage(), quoteImage.getCatName(),
                                                    quoteImage.getQuoteImage().substring(quoteImage.getQuoteImage().lastIndexOf(".") + 1),
                                                    quoteImage.getId(), "SHARE", "IMAGE");
                                        }
                                    }
                                } else Log.d("My download ESLE", "+++++++++++");
                            }
                        });


                    }
                });
                break;
        }
    }

    /**
     * Add a list of items
     */
    public void addItems(List<QuoteImage> images, boolean showAds) {
        // Appends after whatever the list already holds. The counter e restarts at 0 on every
        // call, so ads are counted per batch: with showAds, a batch of 25 gets a placeholder after
        // its 12th and 24th images (e = 11 and 23), adding 27 rows, while a batch of 11 gets none.
        for (int e = 0; e < images.size(); e++) {
            QuoteImage image = images.get(e);
            // Sets type 1 on the caller's own object, and getItemViewType later reads it back.
            image.setViewType(1);
            // Appending does not notify the RecyclerView, so the caller has to call a notify
            // method afterwards before the new rows appear.
            items.add(image);
            if (showAds){
                // **** BEGIN AD CODE ****
                // insert a banner ad after every 12 images
                if (e > 0 && ((e + 1) % 12 == 0)) {
                    // An empty QuoteImage with type 2 marks the banner row; onBindViewHolder still
                    // fetches it but reads nothing from it.
                    QuoteImage anItem = new QuoteImage();
                    anItem.setViewType(2);
                    items.add(anItem);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Reports no rows for a null list; the other methods index into items directly.
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so an item's id changes whenever rows before it are added
        // or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the type stored on the item, 1 for images and 2 for ad placeholders as addItems
        // sets them, which both onCreateViewHolder and onBindViewHolder switch on.
        return items.get(position).getViewType();
    }

    /**
     * Builds a new InterstitialAd, sets its unit id and starts an asynchronous load, dropping the
     * previous instance from the field. isLoaded stays false until the load finishes, so a tap in
     * the meantime runs the downloader without an ad.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Loads one banner per holder: the AdView is made in code, added to the layout's ad_view
     * LinearLayout and loaded in the constructor, so binding has nothing left to do for ad rows.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout adContainer;

        public AdViewHolder(View v, Context context) {
            super(v);

            adContainer = (LinearLayout) v.findViewById(R.id.ad_view);

            //admob ad view declaration
            AdView adView = new AdView(context);
            // MEDIUM_RECTANGLE is the 300x250 dp format; the unit id is set below before loadAd,
            // which needs it.
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);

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
    public class ImageHolder extends RecyclerView.ViewHolder {

        /**
         * The image view with id quote in item_quotes_image; onBindViewHolder sizes it and loads
         * into it. ImageHolder is a non-static inner class, so each holder keeps a reference to
         * its adapter.
         */
        ImageView imageView;

        public ImageHolder(View holder) {
            super(holder);
            imageView = (ImageView) holder.findViewById(R.id.quote);
        }
    }
}
