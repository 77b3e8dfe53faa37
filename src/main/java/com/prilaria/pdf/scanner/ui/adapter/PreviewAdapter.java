/*
 * Shows one thumbnail row per PreviewWrapper in the caller's list. Each bind draws the wrapper's
 * selection state and loads the image that getShownPath picks for its doc. The click handler is
 * attached once per holder and looks up the row's position only when tapped.
 */
package com.prilaria.pdf.scanner.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.comom.Doc;
import com.prilaria.pdf.scanner.image.ImageLoadOptions;
import com.prilaria.pdf.scanner.image.ImageLoader;
import com.prilaria.pdf.scanner.preview.PreviewWrapper;
import com.prilaria.pdf.scanner.util.FileUtils;

import java.util.ArrayList;

/**
 * Thumbnail strip of the preview screen. The enabled wrapper is drawn selected; a tap hands the
 * wrapper to the listener.
 */
public class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.ViewHolder> {
    private final Context context;
    /**
     * Held by reference, so changes the owner makes to this list show up only after it notifies
     * the adapter.
     */
    private final ArrayList<PreviewWrapper> wrappers;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(PreviewWrapper wrapper);
    }

    public PreviewAdapter(Context context, ArrayList<PreviewWrapper> wrappers, OnItemClickListener listener) {
        this.context = context;
        this.wrappers = wrappers;
        this.listener = listener;
    }

    /**
     * An edited page shows its temp image until it is saved; otherwise the crop, else the origin.
     */
    public static String getShownPath(Doc doc) {
        // A null or empty tempPath both fall through to getDocPath, which checks that the crop
        // file exists before choosing it over originPath; doc itself must not be null.
        return TextUtils.isEmpty(doc.tempPath) ? FileUtils.getDocPath(doc) : doc.tempPath;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_preview, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // Attached once per holder rather than in onBindViewHolder, so recycled views never stack
        // extra listeners.
        view.setOnClickListener(v -> {
            // The position is read at tap time, so a moved or rebound row reports its current
            // wrapper; NO_POSITION during a removal or pending layout is skipped.
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && listener != null) {
                listener.onItemClick(wrappers.get(position));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PreviewWrapper wrapper = wrappers.get(position);
        // Set on every bind so a recycled view does not keep the selection of the row it showed
        // before.
        holder.itemView.setSelected(wrapper.enabled);
        // The path is worked out again on each bind, so a newly written temp image appears once
        // the row is rebound.
        ImageLoader.getInstance().display(context, holder.thumbnail,
                new ImageLoadOptions.ImageLoadOptionsBuilder().setFilePath(getShownPath(wrapper.doc)).build());
    }

    @Override
    public int getItemCount() {
        return wrappers.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.preview_thumb);
        }
    }
}
