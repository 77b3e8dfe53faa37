/*
 * Shows the shared filter list as a row of thumbnails with labels and keeps one entry highlighted.
 * A tap in ViewHolder moves the selected flag, records the item as selectedFilter, passes it to
 * the presenter and redraws every row. FilterManager.initFilters must have filled the list before
 * construction, since the constructor reads position 0.
 */
package com.prilaria.pdf.scanner.filter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilaria.pdf.scanner.LeApplication;
import com.prilaria.pdf.scanner.R;

import java.util.List;

public class PaletteAdapter extends RecyclerView.Adapter<PaletteAdapter.ViewHolder> {

    /**
     * Same list object as FilterManager.filters, so thumbnails and flags written there show after
     * notifyDataSetChanged.
     */
    List<FilterItem> filters = FilterManager.filters;
    FilterContract.FilterPresenter presenter;
    public Drawable selectedBackground = LeApplication.getInstance().getResources().getDrawable(R.drawable.bg_border);
    /**
     * Entry whose flag was last set by a tap; resetSelection points it back at position 0 without
     * touching any flags.
     */
    public FilterItem selectedFilter;

    public PaletteAdapter() {
        this.selectedFilter = filters.get(0);
    }

    public void resetSelection() {
        this.selectedFilter = filters.get(0);
    }

    public void setPresenter(FilterContract.FilterPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public PaletteAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_palette, parent, false);
        ViewHolder viewHolder = new ViewHolder(viewItem);
        // The holder needs the adapter before bind runs, since updateSelection reads
        // selectedBackground through it.
        viewHolder.setAdapter(this);
        ButterKnife.bind(viewHolder, viewItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PaletteAdapter.ViewHolder holder, int position) {
        FilterItem filterItem = filters.get(position);
        holder.bind(filterItem);
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_palette_image_view)
        ImageView imageView;

        @BindView(R.id.item_palette_text_view)
        TextView filterText;
        private FilterItem item;
        private PaletteAdapter adapter;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> onItemClicked(v));
        }

        /**
         * Does nothing until setPresenter has run. Clearing the old entry's flag keeps a single
         * highlighted row, as long as selectedFilter is the flagged entry.
         */
        private void onItemClicked(View v) {
            if (presenter != null) {
                if (adapter.selectedFilter != null) {
                    adapter.selectedFilter.selected = false;
                }
                item.selected = true;
                adapter.selectedFilter = item;
                presenter.onFilterSelected(item);
                // A full redraw, since both the old and the new row change.
                adapter.notifyDataSetChanged();
            }
        }

        public void setAdapter(PaletteAdapter adapter) {
            this.adapter = adapter;
        }

        public void bind(FilterItem item) {
            this.item = item;
            filterText.setText(item.title);
            updateSelection();
            // preview stays null until generatePreviews finishes, and setImageBitmap(null) then
            // shows no image.
            imageView.setImageBitmap(item.preview);
        }

        private void updateSelection() {
            if (item.selected) {
                imageView.setBackground(adapter.selectedBackground);
            } else {
                imageView.setBackground(null);
            }
        }
    }
}
