/*
 * Binds the album fragment's RecyclerView into its field, and unbind clears that field.
 */
package com.prilaria.pdf.scanner.album;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaria.pdf.scanner.R;

public class AlbumFragment_ViewBinding implements Unbinder {

    private AlbumFragment target;

    public AlbumFragment_ViewBinding(final AlbumFragment target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.album_gallery, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        AlbumFragment target = this.target;
        // A second unbind throws, because the target was already cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
    }
}
