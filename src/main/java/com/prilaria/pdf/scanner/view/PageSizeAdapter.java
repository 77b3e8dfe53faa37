/*
 * Lists page sizes in a LeRecyclerView, each row with a title and a radio icon. Tapping a row sets
 * PdfManager's page size to the entry at the same index in PdfManager.pageSizes, then tells the
 * optional PageSizeListener that index. The items list must therefore stay in the same order as
 * that array. The create and bind hooks of both RecyclerView and LeRecyclerView go to the same two
 * methods.
 */
package com.prilaria.pdf.scanner.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.pdf.PdfManager;

import java.util.List;

public class PageSizeAdapter extends LeRecyclerView.LeAdapter {

    private List<PageSize> items;
    private SizeDialog sizeHelper;

    public class PageSizeViewHolder extends LeRecyclerView.BaseViewHolder{
        TextView title;
        ImageView radio;
        View rootView;

        public PageSizeViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_text);
            radio = itemView.findViewById(R.id.item_radio);
            rootView = itemView;

        }
    }

    public PageSizeAdapter(List<PageSize> items, SizeDialog sizeHelper){
        this.items = items;
        this.sizeHelper = sizeHelper;
    }

    public PageSizeViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_size_item, parent, false);
        return new PageSizeViewHolder(itemView);
    }
    public void bindItemViewHolder(PageSizeViewHolder holder, int i) {
        PageSize pagesize = items.get(i);

        holder.title.setText(pagesize.getName());
        // The radio icon comes from the PageSize itself when the row is bound.
        holder.radio.setImageResource(pagesize.getIconRes());
        // The lambda captures the position at bind time; an index past the end of pageSizes would
        // throw ArrayIndexOutOfBoundsException in onItemClick.
        holder.rootView.setOnClickListener((view) -> onItemClick(i, view));
    }

    public interface PageSizeListener {
        void onPageSizeSelected(int index);
    }

    private void onItemClick(int i, View view){
        // The size is set before the listener runs, so the listener sees the new size already
        // applied.
        PdfManager.setPageSize(PdfManager.pageSizes[i]);
        if ( listener != null ){
            listener.onPageSizeSelected(i);
        }
    }

    private PageSizeListener listener;
    public void setPageSizeListener(PageSizeListener listener){
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((PageSizeViewHolder)holder, position);
    }

    @Override
    public void onBindHolder(LeRecyclerView.BaseViewHolder holder, int position) {
        bindItemViewHolder((PageSizeViewHolder)holder, position);
    }

    @Override
    public LeRecyclerView.BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
