/*
 * Shows the photos of one album folder in a grid of square, rounded cells, loading each through
 * Glide at a third of the screen width. A tap toggles the photo's selected flag and tells the
 * presenter to select or deselect it. The selection badge or empty-circle icon becomes visible
 * only after the cell's image has finished loading, so a cell never shows a badge over a stale
 * image.
 */
package com.prilaria.pdf.scanner.album;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.prilaria.pdf.scanner.GlideUtils;
import com.prilaria.pdf.scanner.LeApplication;
import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {

    /**
     * Cell edge in pixels: screen width minus 20, split into three. For example, a width of 1080
     * gives 1060 / 3 = 353 after integer division.
     */
    int itemSize = (DensityUtil.getScreenWidth(LeApplication.getInstance()) - 20) / 3;

    AlbumContract.Presenter presenter;
    List<AlbumItem> photos;

    @Override
    public AlbumAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(AlbumAdapter.ViewHolder holder, int position) {
        bindPhoto(holder, position);
    }

    /**
     * Relies on itemSize being declared above it, since field initializers run in declaration
     * order.
     */
    RequestOptions sizeOptions = new RequestOptions().
            override(itemSize,itemSize);

    RequestOptions cornerOptions = RequestOptions.bitmapTransform(new RoundedCornerTransform(10));

    public AlbumAdapter(AlbumContract.Presenter presenter, AlbumFolder album) {
        this.presenter = presenter;
        setFolder(album);
    }

    public void setFolder(AlbumFolder album) {
        // A null folder shows an empty grid. Otherwise the adapter uses the folder's own photos
        // list, so changes to that list show up on the next notify.
        photos = album == null ? new ArrayList<AlbumItem>() : album.photos;
        notifyDataSetChanged();
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int i) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_album_photo, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        // Fills the holder's @BindView fields after its constructor has already loaded the
        // placeholder.
        ButterKnife.bind(holder, itemView);
        return holder;
    }

    public void bindPhoto(ViewHolder holder, int i) {
        holder.bind(photos.get(i));
    }

    @Override
    public int getItemCount() {
        // Returns 0 when no photos list is set.
        return photos == null ? 0 : photos.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        AlbumItem photo;

        @BindView(R.id.item_album_photo_unselect)
        ImageView unselectView;

        @BindView(R.id.item_album_photo_select)
        TextView selectText;

        View itemView;
        public ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // The image view is looked up directly rather than bound, so it is available inside
            // the constructor.
            imageView = itemView.findViewById(R.id.item_album_photo_image_view);

            // A new cell shows the placeholder until bind loads the real photo.
            GlideUtils.with(itemView)
                    .load(R.drawable.placeholder_big)
                    .apply(sizeOptions)
                    .apply(cornerOptions)
                    .into(imageView);
        }

        public void bind(AlbumItem photo) {
            this.photo = photo;
            // Both markers are hidden while the photo loads. onResourceReady reveals the right
            // one, and on a failed load they stay hidden.
            selectText.setVisibility(View.INVISIBLE);
            unselectView.setVisibility(View.INVISIBLE);
            GlideUtils.with(itemView)
                    .load(photo.path)
                    .apply(sizeOptions)
                    .apply(cornerOptions)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            ViewHolder.this.updateSelection();
                            return false;
                        }
                    })
                    .into(imageView);

            // Counts above 99 have three or more digits, so they get a smaller text size to fit
            // the badge.
            if (photo.selectionNumber > 99){
                selectText.setTextSize(12);
            }else {
                selectText.setTextSize(15);
            }
            selectText.setText(String.valueOf(photo.selectionNumber));
        }

        @OnClick(R.id.item_album_photo_image_view)
        void onClick() {
            // The flag is flipped before the presenter is told. The cell's markers are not redrawn
            // here; they change on the next bind.
            photo.selected = !photo.selected;
            if (photo.selected) {
                presenter.selectPhoto(photo);
            } else {
                presenter.deselectPhoto(photo);
            }
        }

        private void updateSelection() {
            if (photo.selected) {
                selectText.setVisibility(View.VISIBLE);
                unselectView.setVisibility(View.INVISIBLE);
            } else {
                selectText.setVisibility(View.INVISIBLE);
                unselectView.setVisibility(View.VISIBLE);
            }
        }
    }
}
