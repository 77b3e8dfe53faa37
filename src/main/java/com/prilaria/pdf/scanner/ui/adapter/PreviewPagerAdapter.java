/*
 * Supplies one full-screen ImageView page per wrapper for a ViewPager, using the same path rule as
 * the thumbnail strip. The inflated view is itself the page's key object, which is added in
 * instantiateItem and removed in destroyItem.
 */
package com.prilaria.pdf.scanner.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.image.ImageLoadOptions;
import com.prilaria.pdf.scanner.image.ImageLoader;
import com.prilaria.pdf.scanner.preview.PreviewWrapper;

import java.util.ArrayList;

/**
 * One full page image per wrapper. Pages are rebuilt on every notifyDataSetChanged, so a deleted
 * or edited page shows at once.
 */
public class PreviewPagerAdapter extends PagerAdapter {
    private final Context context;
    private final ArrayList<PreviewWrapper> wrappers;

    /**
     * Implemented by the screen hosting the pager.
     */
    public interface PreviewCallback {
    }

    public PreviewPagerAdapter(Context context, ArrayList<PreviewWrapper> wrappers, PreviewCallback callback) {
        this.context = context;
        this.wrappers = wrappers;
    }

    @Override
    public int getCount() {
        return wrappers.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page layout's root must be an ImageView or this cast fails; it is inflated
        // unattached and added to the container below.
        ImageView page = (ImageView) LayoutInflater.from(context).inflate(R.layout.item_preview_page, container, false);
        ImageLoader.getInstance().display(context, page, new ImageLoadOptions.ImageLoadOptionsBuilder()
                .setFilePath(PreviewAdapter.getShownPath(wrappers.get(position).doc)).build());
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the ImageView that instantiateItem returned for this position.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // The price of always rebuilding pages is that every visible image is loaded again on each
        // data change.
        return POSITION_NONE;
    }
}
