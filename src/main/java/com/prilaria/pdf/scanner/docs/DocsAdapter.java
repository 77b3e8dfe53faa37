/*
 * Shows documents in a list or grid, adds ad rows for AdDoc entries and one blank spacer item
 * after the last document, and supports a selection mode and drag reordering. The docs list is
 * shared state: getItemCount, getItemViewType, docAt and the span lookup all read it, and
 * onItemMove swaps its entries in place. The selection is kept as document ids in selectedIds, and
 * changes reach visible rows through CheckPayload partial binds. Moves renumber the badges through
 * NumberPayload. Click and selection events go out through Listener, and drag events come in from
 * ItemTouchCallback.
 */
package com.prilaria.pdf.scanner.docs;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.comom.AdDoc;
import com.prilaria.pdf.scanner.comom.Doc;
import com.prilaria.pdf.scanner.image.ImageLoadOptions;
import com.prilaria.pdf.scanner.image.ImageLoader;
import com.prilaria.pdf.scanner.util.DateUtils;
import com.prilaria.pdf.scanner.util.Logger;
import com.prilaria.pdf.scanner.view.ItemTouchCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class DocsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ItemTouchCallback.ItemMoveListener {

    /**
     * getItemViewType returns these negative types for the spacer and for ad rows, and 0 for
     * ordinary document rows.
     */
    public static final int SPACE_VIEW = -1;
    public static final int AD_VIEW = -2;
    private final String tag = getClass().getSimpleName();

    private Context context;

    // documents or children
    private List<Doc> docs;

    /**
     * When true, each row shows a position badge (01, 02, ...) and hides the name and date; when
     * false, the badge shows the child count.
     */
    private boolean numbered;

    private Random random = new Random();

    private boolean selectionMode;
    /**
     * Holds the ids of selected docs. It stays null until the first select or selectAll, and every
     * reader checks for null.
     */
    private List<Long> selectedIds;

    private Listener listener;

    /**
     * The list is kept by reference, so onItemMove reorders the same list the caller passed in.
     */
    public DocsAdapter(Context context, List<Doc> docs, boolean numbered, Listener listener) {
        this.context = context;
        this.docs = docs;
        this.numbered = numbered;
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // full-span for the trailing space item
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (docs==null || docs.isEmpty()) {
                        return 1;
                    }
                    if (position == docs.size()) {
                        return layoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }
    }

    /**
     * Returns null for the spacer index docs.size() and for anything beyond it, so callers can
     * tell a real row from the trailing item.
     */
    private Doc docAt(int position) {
        Doc doc;
        if (position >= docs.size()) {
            doc = null;
        } else {
            doc = docs.get(position);
        }
        return doc;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The spacer has zero width and a height taken from a dimension resource. In a grid it
        // fills a whole row below the last document because of the span lookup set in
        // onAttachedToRecyclerView.
        if (viewType== SPACE_VIEW) {
            Space space = new Space(context);
            space.setLayoutParams(new ViewGroup.LayoutParams(0, context.getResources().getDimensionPixelSize(R.dimen.main_bridge_height)));
            return new SpaceViewHolder(space);
        }
        if (viewType == AD_VIEW) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_docs_ad, parent, false);
            return new AdViewHolder(view);
        }
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_docs, parent, false);
        return new DocViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int i) {
        // Only document rows are bound; ad and spacer holders are left as they were created.
        if (!(viewHolder instanceof AdViewHolder) && viewHolder instanceof DocViewHolder) {

            final DocViewHolder holder = (DocViewHolder)viewHolder;

            final Doc doc = docAt(viewHolder.getAdapterPosition());
            if (doc==null) {
                Logger.debug(tag, "doc is null "+viewHolder.getAdapterPosition());
                return ;
            }

            // The cropped image is used as the thumbnail when it has a path; otherwise the
            // original image is used.
            String url = doc.cropPath;
            if (TextUtils.isEmpty(url)) {
                url = doc.originPath;
            }
            ImageLoader.getInstance().display(context.getApplicationContext(), holder.thumbnail, new ImageLoadOptions.ImageLoadOptionsBuilder()
                    .setMultiTransform(true)
                    .setUrl(url)
                    .build());
            holder.nameText.setText(doc.folderName);
            holder.dateText.setText(DateUtils.formatDate(doc.getCreateTime()));

            // The listener keeps the holder and reads its adapter position when the click happens,
            // so it still points at the right doc after moves without a rebind.
            holder.thumbnail.setOnClickListener(new DocClickListener(this, holder));

            if (selectionMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setSelected(isSelected(doc.getDocId()));
                holder.coverView.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.coverView.setVisibility(View.GONE);
            }
            if (numbered) { // numbered mode
                holder.nameText.setVisibility(View.GONE);
                holder.dateText.setVisibility(View.GONE);
                holder.countText.setBackground(this.context.getResources().getDrawable(R.drawable.oval_number_icon));
                String text = "";
                // The badge comes from the zero-based index: i=0 gives 01, i=8 gives 09, i=9 gives
                // 10 and i=98 gives 99. From i=99 on, text stays empty, and that case selects 99
                // with a superscript plus.
                if(i < 9) {
                    text = "0" + (i+1);
                } else if (i < 99) {
                    text = "" + (i+1);
                }
                holder.countText.setText(TextUtils.isEmpty(text) ? Html.fromHtml("99<sup>+</sup>") : text);
                holder.countText.setTextColor(this.context.getResources().getColor(R.color.white));
            }
            else { // normal mode
                holder.countText.setBackground(this.context.getResources().getDrawable(R.drawable.bg_doc_count));
                holder.countText.setTextColor(this.context.getResources().getColor(R.color.red));
                // The child count is capped for display: 99 shows as 99, and 100 or more shows as
                // 99 with a superscript plus.
                holder.countText
                        .setText(doc.childrenCount < 100 ? String.valueOf(doc.childrenCount) : Html.fromHtml("99<sup>+</sup>"));
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(viewHolder, i);
        } else if (payloads.get(0) instanceof CheckPayload) {
            Logger.debug(tag, "PayloadCheckbox");
            if (!(viewHolder instanceof DocViewHolder)) {
                return;
            }
            DocViewHolder holder = (DocViewHolder) viewHolder;

            if (selectionMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                // This uses the index passed in. The spacer index gives null, which shows as
                // unselected.
                Doc doc = docAt(i);
                boolean selected = doc == null ? false : isSelected(doc.getDocId());
                holder.checkBox.setSelected(selected);
                holder.coverView.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.coverView.setVisibility(View.GONE);
            }
        } else if (payloads.get(0) instanceof NumberPayload) {
            Logger.debug(tag, "PayloadCheckbox");
            if (!(viewHolder instanceof DocViewHolder)) {
                return;
            }
            DocViewHolder holder = (DocViewHolder)viewHolder;

            // Same numbering as the full bind. Only the text and colour are set again, because the
            // oval background was set during the full bind in numbered mode.
            String text = "";
            if(i < 9) {
                text = "0" + (i+1);
            } else if (i < 99) {
                text = "" + (i+1);
            }
            holder.countText.setText(TextUtils.isEmpty(text) ? Html.fromHtml("99<sup>+</sup>") : text);
            holder.countText.setTextColor(this.context.getResources().getColor(R.color.white));
        }
    }

    /**
     * Turning the mode on or off clears the current selection. Then every document row, but not
     * the spacer, redraws its checkbox and cover through a CheckPayload.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (selectedIds != null) {
            selectedIds.clear();
        }
        notifyItemRangeChanged(0, docCount(), new CheckPayload());
    }

    /**
     * An ad entry is recognised only at index 0; an AdDoc at any other index is not counted here.
     */
    private boolean hasAdItem() {
        if (docs == null || docs.isEmpty()) {
            return false;
        }
        return docs.get(0) instanceof AdDoc;
    }

    private int docCount() {
        if (docs == null || docs.isEmpty()) {
            return 0;
        }
        return docs.size();
    }

    private boolean isSelected(long docId) {
        if (selectedIds ==null) {
            return false;
        }
        return selectedIds.contains(docId);
    }

    private void select(long docId) {
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }
        selectedIds.add(docId);
    }

    /**
     * Works as a toggle. If selectedIds already holds at least as many ids as there are non-ad
     * docs, the selection is cleared instead. For example, 6 docs with an AdDoc first need 5 ids
     * to count as all selected.
     */
    public void selectAll() {
        if (docs==null || docs.isEmpty()) {
            return;
        }
        // clear the selection if all have been selected
        if ( selectedIds!=null && selectedIds.size()>=(hasAdItem()?docCount()-1 : docCount()) ) {
            resetSelection();
            return;
        }

        if (selectedIds!=null) {
            selectedIds.clear();
        } else {
            selectedIds = new ArrayList<>();
        }
        // Adds the id of every non-ad doc, wherever the AdDoc sits in the list.
        for (Doc doc : docs) {
            if (doc instanceof AdDoc) { // ignore ad doc
                continue;
            }
            selectedIds.add(doc.getDocId());
        }

        if (listener!=null) {
            listener.onDocsChanged(docs);
        }
        notifyItemRangeChanged(0, docCount(), new CheckPayload());
    }

    /**
     * The long is boxed to Long, so List.remove(Object) removes the id by value, not by index.
     */
    private void deselect(long docId) {
        if (selectedIds == null) {
            return;
        }
        selectedIds.remove(docId);
    }

    /**
     * Clears the ids but leaves selectionMode as it is. An empty list skips both the listener call
     * and the redraw.
     */
    public void resetSelection() {
        if (docs==null || docs.isEmpty()) {
            return;
        }
        if (selectedIds!=null) {
            selectedIds.clear();
        }
        if (listener!=null) {
            listener.onSelectionCleared();
        }
        notifyItemRangeChanged(0, docCount(), new CheckPayload());
    }

    /**
     * Returns the list the adapter itself uses, not a copy; it is null until something has been
     * selected.
     */
    public List<Long> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Only the type of these marker payloads is checked, in the three-argument onBindViewHolder.
     */
    private class CheckPayload {
    }

    private class NumberPayload {
    }

    /**
     * Replaces only the list reference. No notify call happens here, so the caller must refresh
     * the view.
     */
    public void setDocs(List<Doc> docs) {
        this.docs = docs;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Logger.debug(tag, "onItemMove"+"fromPosition:"+fromPosition+"----"+"toPosition:"+toPosition);
        if (fromPosition >= docs.size() || toPosition >=docs.size()) {
            return false;
        }
        if (isMoveBlocked(fromPosition, toPosition)) {
            return false;
        }

        Collections.swap(docs, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        notifyItemRangeChanged(0, getItemCount(), new NumberPayload());

        if (listener != null) {
            listener.onItemMoved();
        }

        return true;
    }

    private boolean isMoveBlocked(int fromPosition, int toPosition) {
        return false;
    }

    @Override
    public void onItemDragStart() {
        if (listener != null) {
            listener.onDragStart();
        }
    }

    public class SpaceViewHolder extends RecyclerView.ViewHolder {
        public SpaceViewHolder(View v) {
            super(v);
        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout adContainer;
        private ImageView loadingView;

        public AdViewHolder(View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.docs_ad_content);
            loadingView = itemView.findViewById(R.id.iv_loading);
        }

    }

    /**
     * Caches the views of one document row. checkBox is an ImageView whose selected state shows
     * whether the doc is checked.
     */
    public class DocViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView nameText;
        TextView dateText;
        TextView countText;
        ImageView checkBox;
        View coverView;

        public DocViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView
                    .findViewById(R.id.item_documents_image);
            nameText = (TextView) itemView
                    .findViewById(R.id.item_documents_name);
            dateText = (TextView) itemView
                    .findViewById(R.id.item_documents_date);
            countText = (TextView) itemView
                    .findViewById(R.id.item_documents_count);
            checkBox = (ImageView) itemView
                    .findViewById(R.id.item_documents_checkbox);
            coverView = itemView.findViewById(R.id.item_documents_cover);
        }
    }

    @Override
    public int getItemCount() {
        if (docs==null || docs.isEmpty()) {
            return 0;
        }
        return docs.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (docs==null || docs.isEmpty()) {
            return -100;
        }
        if (position >= docs.size()) {
            return SPACE_VIEW;
        }
        Doc doc = docs.get(position);
        return doc instanceof AdDoc ? AD_VIEW : 0;
    }

    /**
     * A static class that holds the adapter explicitly so it can reach the adapter's private
     * state, such as selectionMode and selectedIds.
     */
    private static class DocClickListener implements View.OnClickListener {

        private DocsAdapter adapter;
        private DocViewHolder holder;

        private DocClickListener(DocsAdapter adapter, DocViewHolder holder) {
            this.adapter = adapter;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            if (adapter.docs==null) {
                return;
            }

            int position = holder.getAdapterPosition();
            // A click with no adapter position is dropped.
            Doc doc = position == RecyclerView.NO_POSITION ? null : adapter.docAt(position);
            if (doc == null) {
                return;
            }

            // In selection mode a tap toggles the doc's id and redraws only this row's checkbox;
            // otherwise the tap is passed on as an open event.
            if (adapter.selectionMode) {
                if (adapter.isSelected(doc.getDocId())) {
                    adapter.deselect(doc.getDocId());
                    if (adapter.listener != null) {
                        adapter.listener.onDocDeselected(doc);
                    }
                } else {
                    adapter.select(doc.getDocId());
                    if (adapter.listener != null) {
                        adapter.listener.onDocSelected(doc);
                    }
                }
                adapter.notifyItemChanged(holder.getAdapterPosition(), adapter.new CheckPayload());

            } else {
                if (adapter.listener != null) {
                    adapter.listener.onDocClick(doc);
                }
            }
        }
    }

    /**
     * onDocsChanged is sent only by selectAll with the whole list. onSelectionCleared is sent by
     * resetSelection, which selectAll calls when it finds everything already selected.
     */
    public interface Listener {
        void onDocClick(Doc doc);
        void onDocSelected(Doc doc);
        void onDocDeselected(Doc doc);
        void onSelectionCleared();
        void onDocsChanged(List<Doc> docs);
        void onDragStart();
        void onItemMoved();
    }
}
