/*
 * A horizontal strip, kept as a direct child of a ViewPager, that shows a window of up to nine
 * images from an adapter implementing DrawableTitlePagerAdapter, with the current page's image in
 * the middle slot. onAttachedToWindow hooks the inner TitleStripObserver into the pager as
 * page-change and adapter-change listener and calls setAdapter. setAdapter registers the observer
 * on the adapter and grows or trims the ImageView children. Scroll callbacks reach layoutImages.
 * When the page changes, layoutImages first has updateImages refill the drawables, then slides
 * every image by the scroll offset and fades images that enter the side padding. The
 * suppressLayout and inLayout flags stop these two methods from requesting extra layouts or
 * calling each other in a loop.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class DrawableTitleStrip extends ViewGroup implements ViewPager.Decor {
    /**
     * Only attribute read from the layout, so index 0 of the TypedArray is android:gravity.
     */
    private static final int[] GRAVITY_ATTRS = new int[]{android.R.attr.gravity};
    /**
     * Set in onAttachedToWindow and cleared on detach; layoutImages reads its adapter when the
     * page position changes.
     */
    public ViewPager viewPager;
    /**
     * Each view is also a child of this strip; slot i shows page current + i - length/2, so the
     * middle slot holds the current page. Null while there is no adapter.
     */
    public ImageView[] imageViews = null;
    /**
     * Gap in pixels between neighbouring images; added to the middle image's width, it is also how
     * far the strip slides over one full page of scrolling.
     */
    private int textSpacing;
    /**
     * -1 means no page drawn yet, so the next real position is treated as a change and the
     * drawables are refilled.
     */
    private int currentPosition = -1;
    private int gravity;
    /**
     * Negative means nothing laid out yet; onLayout and onChanged read it as 0.
     */
    private float currentOffset = -1.0F;
    /**
     * Weak, and only used to unregister the observer from the previous adapter on the next attach.
     */
    private WeakReference<PagerAdapter> adapterRef;
    /**
     * True while updateImages swaps drawables and measures, so the requestLayout calls these
     * trigger are dropped.
     */
    private boolean suppressLayout;
    /**
     * True while layoutImages runs, so updateImages called from there leaves the positioning to
     * that caller.
     */
    private boolean inLayout;
    /**
     * One object serves as data set observer, page listener and adapter listener, so registering
     * and unregistering always use the same instance.
     */
    private final TitleStripObserver observer = new TitleStripObserver();

    public DrawableTitleStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, GRAVITY_ATTRS);
        // Bottom gravity when the layout gives none.
        this.gravity = a.getInteger(0, Gravity.BOTTOM);
        a.recycle();
        float density = context.getResources().getDisplayMetrics().density;
        // 16dp in pixels, e.g. density 2.0 gives 32.
        this.textSpacing = (int)(density * 16.0F);
    }

    public DrawableTitleStrip(Context context) {
        this(context, null);
    }

    public void setTextSpacing(int textSpacing) {
        this.textSpacing = textSpacing;
        // Image positions depend on the spacing, so a new layout pass is needed.
        this.requestLayout();
    }

    public int getTextSpacing() {
        return this.textSpacing;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        this.requestLayout();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = this.getParent();
        if (parent instanceof ViewPager) {
            ViewPager pager = (ViewPager)parent;
            PagerAdapter adapter = pager.getAdapter();
            pager.setInternalPageChangeListener(this.observer);
            pager.setOnAdapterChangeListener(this.observer);
            this.viewPager = pager;
            // The weakly held previous adapter, if still alive, is unregistered before the pager's
            // current adapter is taken on.
            this.setAdapter(this.adapterRef != null?this.adapterRef.get():null, adapter);
        } else {
            throw new IllegalStateException("PagerTitleStrip must be a direct child of a ViewPager.");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(this.viewPager != null) {
            // Passing null as the new adapter unregisters the observer and drops the adapter
            // reference and the image views.
            this.setAdapter(this.viewPager.getAdapter(), null);
            this.viewPager.setInternalPageChangeListener(null);
            this.viewPager.setOnAdapterChangeListener(null);
            this.viewPager = null;
        }

    }

    void updateImages(int position, PagerAdapter adapter) {
        // A null adapter also fails the instanceof check, so past these lines the adapter is
        // non-null and can give drawables.
        if(this.imageViews==null || this.imageViews.length==0) return;
        if(!(adapter instanceof DrawableTitlePagerAdapter)) return;
        DrawableTitlePagerAdapter titleAdapter = (DrawableTitlePagerAdapter) adapter;

        int itemCount = adapter != null?adapter.getCount():0;
        this.suppressLayout = true;
        // Middle slot, e.g. 2 for five views.
        int offsetIndex = this.imageViews.length/2;

        for(int i=0; i < this.imageViews.length; ++i) {
            // Pages outside 0..itemCount-1 get no drawable: with five views at position 0, slots 0
            // and 1 map to pages -2 and -1 and are cleared, while slot 2 shows page 0.
            this.imageViews[i].setImageDrawable(adapter != null && i - offsetIndex + position >= 0 && i - offsetIndex + position < itemCount?titleAdapter.getDrawable(i - offsetIndex + position):null);
        }

        int width = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
        int height = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();
        // Each image may use up to 80% of the inner width and all of the inner height.
        int childWidthSpec = MeasureSpec.makeMeasureSpec((int) (width*0.8f), MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);

        for(ImageView imageView : imageViews) {
            imageView.measure(childWidthSpec, childHeightSpec);
        }

        // Stored before laying out, so layoutImages sees an unchanged position and does not call
        // back into this method.
        this.currentPosition = position;
        if(!this.inLayout) {
            this.layoutImages(position, this.currentOffset, false);
        }

        this.suppressLayout = false;
    }

    @Override
    public void requestLayout() {
        // Drops requests made while updateImages is swapping drawables.
        if(!this.suppressLayout) {
            super.requestLayout();
        }

    }

    /**
     * The new adapter must implement DrawableTitlePagerAdapter or this throws. Existing views are
     * kept, and the array and child list grow or shrink to one view per page; no adapter, no views.
     */
    public void setAdapter(PagerAdapter oldAdapter, PagerAdapter newAdapter) {
        if(oldAdapter != null) {
            // The old adapter's registration and weak reference are dropped before the new adapter
            // is taken on.
            oldAdapter.unregisterDataSetObserver(this.observer);
            this.adapterRef = null;
        }

        if(newAdapter != null) {
            if(!(newAdapter instanceof DrawableTitlePagerAdapter)) {
                throw new IllegalArgumentException("Adapter must implement DrawableTitlePagerAdapter");
            }
            // Lets onChanged resize the views when the adapter's page set changes.
            newAdapter.registerDataSetObserver(this.observer);
            this.adapterRef = new WeakReference<PagerAdapter>(newAdapter);

            Context context = this.getContext();
            // one image per page, at least 1 and at most 9
            int count = Math.max(1, Math.min(9, newAdapter.getCount()));
            // Growing keeps the existing views and appends only the missing ones as children, e.g.
            // going from 3 to 5 keeps views 0 to 2 and adds 3 and 4.
            if (this.imageViews == null || this.imageViews.length < count) {
                ImageView[] temp = new ImageView[count];
                int offset = 0;
                if (this.imageViews != null) {
                    System.arraycopy(this.imageViews, 0, temp, 0, this.imageViews.length);
                    offset = this.imageViews.length;
                }

                for (int i = offset; i < count; ++i) {
                    temp[i] = new ImageView(context);
                    this.addView(temp[i]);
                }

                this.imageViews = temp;
            } else if (this.imageViews.length > count) {
                ImageView[] temp = new ImageView[count];
                System.arraycopy(this.imageViews, 0, temp, 0, count);
                for (int i = count; i < this.imageViews.length; ++i) {
                    this.removeView(this.imageViews[i]);
                }

                this.imageViews = temp;
            }
        } else if (this.imageViews != null) {
            // The views go with the array, so a later adapter starts from no children.
            this.removeAllViews();
            this.imageViews = null;
        }

        if(this.viewPager != null) {
            // Clearing both values makes updateImages treat the current item as new. Its own
            // layoutImages call then returns early, since the offset -1 equals the stored -1, so
            // the requestLayout below lets onLayout place the views with force.
            this.currentPosition = -1;
            this.currentOffset = -1.0F;
            this.updateImages(this.viewPager.getCurrentItem(), newAdapter);
            this.requestLayout();
        }

    }

    /**
     * Places every image for a page and a scroll offset from 0 to 1 toward the next page. A new
     * position first refills the drawables; an unchanged position and offset is skipped unless
     * force is set.
     */
    @SuppressLint("NewApi")
    void layoutImages(int position, float offset, boolean force) {
        if(this.imageViews != null && this.imageViews.length != 0) {
            if(position != this.currentPosition) {
                this.updateImages(position, this.viewPager.getAdapter());
            } else if(!force && offset == this.currentOffset) {
                return;
            }

            this.inLayout = true;
            int[] imageWidths = new int[imageViews.length];
            for (int i = 0; i < this.imageViews.length; i++) {
                imageWidths[i] = this.imageViews[i].getMeasuredWidth();
            }

            int width = this.getWidth();
            int height = this.getHeight();
            int paddingLeft = this.getPaddingLeft();
            int paddingRight = this.getPaddingRight();
            int paddingTop = this.getPaddingTop();
            int paddingBottom = this.getPaddingBottom();
            // Offset 0 gives 0.5, meaning no shift; onPageScrolled moves to the next position
            // above 0.5, where e.g. 0.7 becomes 1.2 and then 0.2, so the new middle image starts
            // right of centre.
            float secondThreshold = offset+0.5f;
            // past the middle of a scroll the next page is current, so wrap around
            if (secondThreshold > 1.0F) {
                secondThreshold -= 1.0F;
            }
            // Left edge of the middle image: centred, then moved left by (secondThreshold - 0.5)
            // steps of middle width plus spacing. E.g. width 1000, middle image 200, spacing 32,
            // offset 0.3: 500 - (int)(0.3 * 232) - 100 = 500 - 69 - 100 = 331.
            int scrolledOffset = width /2-(int)((secondThreshold-0.5f) *(imageWidths[imageWidths.length /2]+this.textSpacing))-imageWidths[imageWidths.length /2]/2;
            int maxBaseline = 0;

            ImageView[] imageViews = this.imageViews;
            int maxHeight=0;
            for (ImageView imageView : imageViews) {
                // Children align on a shared baseline; maxHeight ends up holding the tallest
                // baseline-aligned child height.
                maxBaseline = Math.max(maxBaseline, imageView.getBaseline());
            }

            for (ImageView imageView : imageViews) {
                // How far this child moves down to meet the shared baseline; adding its height
                // gives the height of the aligned block.
                int childBaseline = maxBaseline-imageView.getBaseline();
                maxHeight = Math.max(maxHeight, childBaseline+imageView.getMeasuredHeight());
            }

            // vertical gravity bits
            int vGrav = this.gravity&Gravity.VERTICAL_GRAVITY_MASK;
            // Placement starts at the middle image and moves right.
            int childLeft=scrolledOffset;

            // lay out the current image and those to its right
            for (int i = this.imageViews.length/2; i < this.imageViews.length; i++) {
                int childBaseline = this.imageViews[i].getBaseline();
                int childTop = paddingTop+maxBaseline-childBaseline;
                // CENTER_VERTICAL centers the block within the inner height and BOTTOM aligns it to
                // the bottom padding. Any other value keeps the top-aligned childTop.
                switch(vGrav) {
                    case Gravity.CENTER_VERTICAL:
                        childTop = paddingTop+(height-paddingTop-paddingBottom-maxHeight)/2+maxBaseline-childBaseline;
                        break;
                    case Gravity.BOTTOM:
                        childTop = height-paddingBottom-maxHeight+maxBaseline-childBaseline;
                }
                // Each image keeps its measured width; the running left edge then advances by that
                // width plus the spacing.
                int childRight = childLeft + imageWidths[i];
                this.imageViews[i].layout(childLeft, childTop, childRight, childTop + this.imageViews[i].getMeasuredHeight());
                childLeft += imageWidths[i];
                childLeft += this.textSpacing;
                // On older platforms alpha is left unchanged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // fade out images that reach into the right padding
                    if (width - childRight < paddingRight) {
                        // Alpha drops by the share of the image inside the padding, e.g. 50 px of
                        // a 200 px image gives 1 - 50/200 = 0.75, and it reaches 0 when the
                        // overlap equals the image width.
                        this.imageViews[i].setAlpha(1.0F - (float) Math.abs(Math.min(width - childRight - paddingRight, 0)) / imageWidths[i]);
                    } else {
                        this.imageViews[i].setAlpha(1.0F);
                    }
                }
            }

            // lay out the images to the left of the current one
            childLeft = width /2-(int)((secondThreshold-0.5f)*(imageWidths[imageWidths.length/2]+this.textSpacing))-imageWidths[imageWidths.length /2]/2;
            // Each step moves left by the image width plus spacing before placing, so the gap lies
            // between the image and its right neighbour.
            for (int i = (imageWidths.length/2)-1; i >= 0; i--) {
                int childBaseline = this.imageViews[i].getBaseline();
                int childTop = paddingTop+maxBaseline-childBaseline;
                switch(vGrav) {
                    case Gravity.CENTER_VERTICAL:
                        childTop = paddingTop+(height-paddingTop-paddingBottom-maxHeight)/2+maxBaseline-childBaseline;
                        break;
                    case Gravity.BOTTOM:
                        childTop = height-paddingBottom-maxHeight+maxBaseline-childBaseline;
                }
                childLeft -= imageWidths[i];
                childLeft-= this.textSpacing;
                this.imageViews[i].layout(childLeft, childTop, childLeft + imageWidths[i], childTop + this.imageViews[i].getMeasuredHeight());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // fade out images that reach into the left padding
                    if (childLeft < paddingLeft) {
                        // Same fade for the left side, e.g. childLeft 30 with paddingLeft 40 on a
                        // 200 px image gives 1 - 10/200 = 0.95.
                        this.imageViews[i].setAlpha(1.0F - (float) Math.abs(Math.min(childLeft - paddingLeft, 0)) / imageWidths[i]);
                    } else {
                        this.imageViews[i].setAlpha(1.0F);
                    }
                }
            }

            // Stored so a later call with the same position and offset can return early.
            this.currentOffset = offset;
            this.inLayout = false;
        }

    }

    /**
     * Width must be exact. Children may take up to 80% of it and the height less padding. Unless
     * the height is exact, the strip wraps the middle image plus padding and never goes below
     * getMinHeight.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if(widthMode != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("Must measure with an exact width");
        } else {
            int minHeight = this.getMinHeight();
            int paddingTop = this.getPaddingTop();
            int paddingBottom = this.getPaddingBottom();
            int verticalPadding = paddingBottom+paddingTop;
            if(this.imageViews == null) {
                // No adapter yet, so no images: only the padding and background size the strip.
                this.setMeasuredDimension(widthSize, heightMode == MeasureSpec.EXACTLY?heightSize:Math.max(minHeight, verticalPadding));
                return;
            }

            int childWidthSpec = MeasureSpec.makeMeasureSpec((int)(widthSize*0.8f), MeasureSpec.AT_MOST);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize - verticalPadding, MeasureSpec.AT_MOST);
            for(ImageView imageView : this.imageViews) {
                imageView.measure(childWidthSpec, childHeightSpec);
            }

            if(heightMode == MeasureSpec.EXACTLY) {
                this.setMeasuredDimension(widthSize, heightSize);
            } else {
                // E.g. middle image 48 tall, padding 8 and 8, background 40 tall: max(40, 64) =
                // 64.
                this.setMeasuredDimension(widthSize, Math.max(minHeight, this.imageViews[this.imageViews.length/2].getMeasuredHeight()+verticalPadding));
            }

        }
    }

    /**
     * The size may have changed, so the images are placed again with force at the stored position;
     * before any scroll the offset counts as 0.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if(this.viewPager != null) {
            float offset = this.currentOffset >= 0.0F?this.currentOffset:0f;
            this.layoutImages(this.currentPosition, offset, true);
        }

    }

    /**
     * Background's intrinsic height, or 0 without a background; onMeasure uses it as a lower
     * bound.
     */
    public int getMinHeight() {
        Drawable bg = this.getBackground();
        return bg != null?bg.getIntrinsicHeight():0;
    }

    /**
     * Forwards pager scrolls, adapter swaps and data changes to the enclosing strip.
     */
    class TitleStripObserver extends DataSetObserver implements ViewPager.OnAdapterChangeListener, ViewPager.OnPageChangeListener {
        private int scrollState;

        private TitleStripObserver() {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int newPosition = position;
            // Past halfway the next page counts as current, matching the wrap in layoutImages;
            // e.g. position 2 at offset 0.6 lays out page 3.
            if(positionOffset > 0.5F) {
                newPosition = position + 1;
            }
            DrawableTitleStrip.this.layoutImages(newPosition, positionOffset, false);
        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            this.scrollState = state;
        }

        @Override
        public void onAdapterChanged(PagerAdapter oldAdapter, PagerAdapter newAdapter) {
            // The strip moves its observer from the old adapter to the new one and rebuilds its
            // views.
            DrawableTitleStrip.this.setAdapter(oldAdapter, newAdapter);
        }

        @Override
        public void onChanged() {
            // setAdapter sizes the views to the new page count and refills drawables for the current
            // page; then a layout is forced at the last known offset (read first, as setAdapter
            // resets it).
            float offset = DrawableTitleStrip.this.currentOffset >= 0.0F?DrawableTitleStrip.this.currentOffset:0f;
            DrawableTitleStrip.this.setAdapter(DrawableTitleStrip.this.viewPager.getAdapter(), DrawableTitleStrip.this.viewPager.getAdapter());
            DrawableTitleStrip.this.layoutImages(DrawableTitleStrip.this.viewPager.getCurrentItem(), offset, true);
        }
    }
}
