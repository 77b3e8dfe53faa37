/*
 * Binds an album grid cell. It looks up the unselected icon and the selection-number text into the
 * holder's fields and routes taps on the photo to the holder's onClick through a debouncing
 * listener. unbind clears the fields and detaches that listener.
 */
package com.prilaria.pdf.scanner.album;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilaria.pdf.scanner.R;

public class AlbumAdapter$ViewHolder_ViewBinding implements Unbinder {

    private AlbumAdapter.ViewHolder target;

    private View clickView;

    public AlbumAdapter$ViewHolder_ViewBinding(final AlbumAdapter.ViewHolder target, View source) {
        this.target = target;

        target.unselectView = Utils.findRequiredViewAsType(source, R.id.item_album_photo_unselect, "field 'unselectView'", ImageView.class);
        target.selectText = Utils.findRequiredViewAsType(source, R.id.item_album_photo_select, "field 'selectText'", TextView.class);
        // The clicked view is kept in a field so that unbind can remove its listener later.
        clickView = Utils.findRequiredView(source, R.id.item_album_photo_image_view, "method 'onClick'");
        // A debouncing listener filters rapid repeated clicks before calling the holder.
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind() {
        AlbumAdapter.ViewHolder target = this.target;
        // A second unbind throws, because the target was already cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.unselectView = null;
        target.selectText = null;

        clickView.setOnClickListener(null);
        clickView = null;
    }
}
