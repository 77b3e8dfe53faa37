/*
 * Shows a grid of documents, either the top-level list or the pages of one parent document, and
 * lets the user select, delete, drag to reorder, share, or turn the pages into a PDF. A presenter
 * arrives through onResult, and refreshData asks it for data on every resume. Results come back
 * through showChildren and showAfterDelete. The single docs list feeds the adapter, the PDF and
 * share actions, and saveOrder. Changes to selection mode update the bottom bar, the count badge
 * and every registered OnDocsChangeListener. childrenMode and parentDoc are read from the fragment
 * arguments before the view is built.
 */
package com.prilaria.pdf.scanner.docs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.analytics.Analytics;
import com.prilaria.pdf.scanner.analytics.AnalyticsEvent;
import com.prilaria.pdf.scanner.base.BaseFragment;
import com.prilaria.pdf.scanner.comom.AdDoc;
import com.prilaria.pdf.scanner.comom.Doc;
import com.prilaria.pdf.scanner.pdf.PdfCallbacks;
import com.prilaria.pdf.scanner.pdf.PdfManager;
import com.prilaria.pdf.scanner.pdf.PdfRequest;
import com.prilaria.pdf.scanner.preview.PreviewOptions;
import com.prilaria.pdf.scanner.prefs.AppPreferences;
import com.prilaria.pdf.scanner.system.LeIntent;
import com.prilaria.pdf.scanner.ui.PreviewActivity;
import com.prilaria.pdf.scanner.util.FeedbackHelper;
import com.prilaria.pdf.scanner.util.FileUtils;
import com.prilaria.pdf.scanner.util.ToastUtil;
import com.prilaria.pdf.scanner.view.ItemTouchCallback;
import com.prilaria.pdf.scanner.view.LeDialog;
import com.prilaria.pdf.scanner.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class DocsFragment extends BaseFragment implements DocsAdapter.Listener, DocsContract.View {
    private DocsContract.Presenter presenter;
    private DocsAdapter adapter;

    @BindView(R.id.documents_data)
    RecyclerView mDataView;
    @BindView(R.id.docs_bottombar)
    View mBottomBarView;
    @BindView(R.id.docs_bottombar_count)
    TextView mCountView;
    @BindView(R.id.empty_bg_layout)
    View mEmptyBgView;

    private boolean selectMode;
    /**
     * Read from the "children" argument. It decides what gets loaded, what a tap opens, which
     * analytics event names are logged, and whether long-press dragging is allowed.
     */
    private boolean childrenMode;//是否为点击文档点进来的
    private LoadingDialog loadingDialog;
    /**
     * One list instance for the fragment's lifetime. showChildren clears and refills it, and
     * getChildDocs returns this same instance.
     */
    private List<Doc> docs;
    private List<OnDocsChangeListener> listeners;
    private Doc parentDoc;
    private ShareDialog shareHelper;
    private ItemTouchCallback dragCallback;
    /**
     * Guards showChildren so that only one ItemTouchHelper is ever attached to the RecyclerView,
     * however many loads arrive.
     */
    private boolean dragAttached = false;
    private boolean refreshing = false;
    private boolean previewed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are read before inflation, so childrenMode and parentDoc are set before
        // any presenter call or tap can use them.
        readArguments();
        View root = inflater.inflate(R.layout.fragment_docs, container, false);
        ButterKnife.bind(this, root);
        // Three columns; ItemSpacingDecoration adds the gaps around each cell.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        mDataView.setLayoutManager(manager);
        mDataView.addItemDecoration(new ItemSpacingDecoration());
        loadingDialog = new LoadingDialog(getContext(), true);
        // ShareDialog reports its outcome back through onRefreshResult.
        shareHelper = new ShareDialog(getContext(), this::onRefreshResult);
        return root;
    }

    /**
     * refreshing ends up true only when success is true.
     */
    private void onRefreshResult(boolean success) {
        refreshing = true;
        if (!success) {
            refreshing = false;
        }
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            childrenMode = args.getBoolean("children", false);
            parentDoc = args.getParcelable("doc");
        }
    }

    @Override
    public void onResume() {
        if (previewed) {
            previewed = false;
        }
        if (refreshing) {
            refreshing = false;
        }
        super.onResume();
        // Reloads on every resume, so the grid shows whatever changed while another screen was on
        // top.
        refreshData();
    }

    public void refreshData() {
        // Calls made before onResult has supplied the presenter are dropped without loading
        // anything.
        if (presenter == null) {
            return;
        }
        if (childrenMode) {
            presenter.loadChildren(parentDoc);
        } else {
            presenter.loadDocs();
        }
    }

    @Override
    public void onResult(DocsContract.Presenter presenter) {
        this.presenter = presenter;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        // Returning early on an unchanged value keeps listeners from getting duplicate
        // onSelectModeChanged calls and leaves the badge as it is.
        if (selectMode == this.selectMode) {
            return;
        }
        this.selectMode = selectMode;
        if (adapter != null) {
            adapter.setSelectionMode(selectMode);
        }
        // Entering or leaving select mode always restarts the badge at 0 in the default colour.
        mCountView.setText(String.valueOf(0));
        mCountView.setTextColor(getResources().getColor(R.color.textBlack));
        mBottomBarView.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        if (listeners != null) {
            for (OnDocsChangeListener listener : listeners) {
                if (listener != null) {
                    listener.onSelectModeChanged(this.selectMode);
                }
            }
        }
        updateDragCallback();
    }

    public void clearSelection() {
        if (adapter != null) {
            adapter.resetSelection();
        }
    }

    public void selectAll() {
        if (adapter != null) {
            adapter.selectAll();
        }
    }

    public void createPdf() {
        // Nothing to export before the first load finishes or when the list is empty.
        if (docs == null || docs.isEmpty()) {
            return;
        }
        List<String> files = new ArrayList<>(docs.size());
        for (Doc doc : docs) {
            // AdDoc entries are skipped, so only the other docs contribute file paths, in list
            // order.
            if (doc instanceof AdDoc) {
                continue;
            }
            files.add(FileUtils.getDocPath(doc));
        }
        // 显示加载框
        loadingDialog.showModeWithCancel(0, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                PdfManager.clearTasks();
            }
        });
        // 生成PDF
        String pdfName = parentDoc.getFolderName();
        if (pdfName.length() > 30) {
            pdfName = pdfName.substring(0, 30);
        }
        PdfRequest request = new PdfRequest(files, pdfName + ".pdf", new PdfCallbacks.ProgressCallback() {
            @Override
            public void onComplete(boolean success, String pdfPath) {
                loadingDialog.cancelIfSafe();
                // On success the PDF is opened at once and previewed is set. On failure only an
                // error toast is shown.
                if (success) {
                    AppPreferences.getInstance().putBoolean("is_previewd", true);
                    PdfManager.openPdf(getContext(), pdfPath);
                    previewed = true;
                } else {
                    ToastUtil.show(getActivity(), R.string.pdf_create_error);
                }
            }
        });
        PdfManager.enqueue(request);
    }

    public void shareDocs() {
        if (docs == null || docs.isEmpty()) {
            return;
        }
        List<String> paths = new ArrayList<>(docs.size());
        for (Doc doc : docs) {
            if (doc instanceof AdDoc) {
                continue;
            }
            paths.add(FileUtils.getDocPath(doc));
        }
        // Hands the page file paths and the parent folder name to ShareDialog.
        shareHelper.share(paths, parentDoc.getFolderName());
        Analytics.getInstance().logEvent("doc_pdf_share");
    }

    @OnClick(R.id.docs_bottombar_back)
    void clickBottomBack() {
        // Leaving select mode also hides the bottom bar and notifies the listeners.
        setSelectMode(false);
        if (childrenMode) {
            Analytics.getInstance().logEvent("doc_edit_back");
        } else {
            Analytics.getInstance().logEvent("main_docedit_back");
        }
    }

    @OnClick(R.id.docs_bottombar_delete)
    void clickBottomDelete() {
        if (adapter == null) {
            return;
        }
        // The adapter supplies only ids, so they are matched back to Doc objects here and the
        // presenter receives the actual items.
        List<Long> selectedIds = adapter.getSelectedIds();
        if (selectedIds == null) {
            return;
        }
        List<Doc> selected = new ArrayList<>(selectedIds.size());
        // Nested scan: for each id, the first non-AdDoc doc with that id is taken. Work grows with
        // ids times docs, and ids with no match are dropped.
        for (long id : selectedIds) {
            for (Doc doc : docs) {
                if (doc instanceof AdDoc) {
                    continue;
                }
                if (doc.getDocId().longValue() == id) {
                    selected.add(doc);
                    break;
                }
            }
        }
        // If none of the ids matched, no dialog is shown.
        if (selected.isEmpty()) {
            return;
        }
        // A detached fragment has no context to build the dialog with.
        if (getContext() == null) {
            return;
        }
        if (childrenMode) {
            Analytics.getInstance().logEvent("doc_edit_delete");
        } else {
            Analytics.getInstance().logEvent("main_docedit_delete");
        }
        // Deletion happens only after the user confirms. Choosing negative does nothing and select
        // mode stays on.
        LeDialog leDialog = new LeDialog(getContext());
        leDialog.setTextRes(R.string.doc_delete_prompt_text);
        leDialog.setPositiveTextRes(R.string.delete);
        leDialog.setListener(new LeDialog.DialogListener() {
            @Override
            public void onPositive(String text) {
                if (presenter == null) {
                    return;
                }
                // The outcome comes back through showAfterDelete.
                presenter.deleteDocs(childrenMode, selected);
            }

            @Override
            public void onNegative() {
            }
        });
        leDialog.show();
    }

    @Override
    public void showChildren(List<Doc> children) {
        // In children mode the title comes from the first child's folder name. An empty result
        // leaves the title unchanged.
        if (childrenMode && children != null && !children.isEmpty()) {
            Doc doc = children.get(0);
            if (doc != null) {
                setTitle(doc.getFolderName());
            }
        }
        if (docs == null) {
            docs = new ArrayList<>();
        }
        // Cleared and refilled in place, so the same instance keeps being the one given to the
        // adapter and to saveOrder.
        docs.clear();
        docs.addAll(children);
        // The adapter is built on the first result only. Later results reuse it and trigger a full
        // rebind.
        if (adapter == null) {
            adapter = new DocsAdapter(getActivity(), docs, childrenMode, this);
            mDataView.setAdapter(adapter);
        } else {
            adapter.setDocs(docs);
            adapter.notifyDataSetChanged();
        }
        if (listeners != null) {
            for (OnDocsChangeListener listener : listeners) {
                if (listener != null) {
                    listener.onDocsChanged(children);
                }
            }
        }
        updateEmptyView();

        // ItemTouchCallback needs the adapter, so the drag helper is attached only after the first
        // adapter exists, and only once.
        if (!dragAttached) {
            dragCallback = new ItemTouchCallback(adapter);
            // Applies the current childrenMode before attaching.
            updateDragCallback();
            new ItemTouchHelper(dragCallback).attachToRecyclerView(mDataView);
            dragAttached = true;
        }
    }

    private void updateEmptyView() {
        if (docs == null || docs.isEmpty()) {
            // mEmptyBgView is null once the bindings are cleared, so a late result does not touch
            // a missing view.
            if (mEmptyBgView != null) {
                mEmptyBgView.setVisibility(View.VISIBLE);
            }
        } else {
            if (mEmptyBgView != null) {
                mEmptyBgView.setVisibility(View.GONE);
            }
        }
    }

    private void updateDragCallback() {
        if (dragCallback == null) {
            return;
        }
        // Long-press dragging is on only for the pages of one document. The top-level list never
        // reorders by dragging.
        dragCallback.setLongPressDragEnabled(childrenMode);
    }

    @Override
    public void showAfterDelete(List<Doc> docs) {
        if (childrenMode) {
            Analytics.getInstance().logEvent("doc_edit_deletesure");
        } else {
            Analytics.getInstance().logEvent("main_docedit_deletesure");
        }
        // Leaving select mode resets the badge and hides the bar first; then the list is reloaded
        // from the presenter.
        setSelectMode(false);
        refreshData();
    }

    @Override
    public void onDocClick(Doc item) {
        if (getActivity() == null) {
            return;
        }
        if (childrenMode) {
            Analytics.getInstance().logEvent("editor_page_show",
                    new AnalyticsEvent("editor_page_show", 2));
            Analytics.getInstance().logEvent("doc_photo_click");
            Intent intent = new LeIntent(getActivity(), PreviewActivity.class);
            // Opens the preview over the whole page list at the tapped page. indexOf gives -1 if
            // the item is not in docs.
            intent.putExtra("TO_PREVIEW_OPTIONS",
                    new PreviewOptions.PreviewOptionsBuilder()
                            .setAction(1)
                            .setDocs(docs)
                            .setPosition(docs.indexOf(item))
                            .build());
            // The result is handled in onActivityResult under PREVIEW_REQ_CODE.
            startActivityForResult(intent, PREVIEW_REQ_CODE);
        } else {
            // In the top-level list, a tap opens that document's page list and passes the Doc
            // under the "doc" extra.
            Intent intent = new LeIntent(getActivity(), DocChildrenActivity.class);
            Analytics.getInstance().logEvent("main_doc_click");
            intent.putExtra("doc", item);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed returns change nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case PREVIEW_REQ_CODE:
                if (data == null) {
                    return;
                }
                boolean deleted = data.getBooleanExtra("pre_delete_doc", false);
                // If the preview reports the document deleted, the host screen is closed. The
                // rename check below still runs.
                if (deleted) {
                    finishActivity();
                }
                String changedName = data.getStringExtra("new_name");
                if (!TextUtils.isEmpty(changedName)) {
                    Activity hostActivity = getHostActivity();
                    // Only a DocChildrenActivity host shows the name, so other hosts ignore a
                    // rename.
                    if (hostActivity instanceof DocChildrenActivity) {
                        DocChildrenActivity activity = (DocChildrenActivity) hostActivity;
                        activity.setDocName(changedName);
                    }
                }
                break;
        }
    }

    /**
     * Pairs the PreviewActivity launch with its result.
     */
    private static final int PREVIEW_REQ_CODE = 20;

    /**
     * Every selection callback just recomputes the badge from the adapter's current ids.
     */
    @Override
    public void onDocSelected(Doc item) {
        updateCount();
    }

    @Override
    public void onDocsChanged(List<Doc> docs) {
        updateCount();
    }

    @Override
    public void onDocDeselected(Doc item) {
        updateCount();
    }

    @Override
    public void onSelectionCleared() {
        updateCount();
    }

    @Override
    public void onDragStart() {
        // A drag while already selecting stays a plain drag. Otherwise the long press gives
        // feedback and enters select mode.
        if (selectMode) {
            return;
        }
        FeedbackHelper.performFeedback();
        setSelectMode(true);
    }

    // 选中的文档个数
    private void updateCount() {
        if (adapter == null) {
            return;
        }
        int count;
        // A null id list counts as zero.
        if (adapter.getSelectedIds() == null) {
            count = 0;
        } else {
            count = adapter.getSelectedIds().size();
        }
        mCountView.setTextColor(count == 0 ? getResources().getColor(R.color.textBlack) : getResources().getColor(R.color.color_edit_select_count));
        // Above 99 the badge shows 99 with a superscript plus at size 9. For example, 120 selected
        // shows "99+", while 7 selected shows "7" at size 15.
        if (count > 99) {
            mCountView.setTextSize(9);
        } else {
            mCountView.setTextSize(15);
        }
        mCountView.setText(count > 99 ? Html.fromHtml("99<sup>+</sup>") : String.valueOf(count));
    }

    @Override
    public void onItemMoved() {
        if (presenter == null) {
            return;
        }
        // Persists the current order of docs after a drag has moved an item.
        presenter.saveOrder(docs);
    }

    public List<Doc> getChildDocs() {
        // Returns null outside children mode; otherwise returns the live field list.
        if (!childrenMode) {
            return null;
        }
        return docs;
    }

    public void addListener(OnDocsChangeListener listener) {
        // Created on first use. No duplicate check is made, so a listener added twice is called
        // twice.
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    public void removeListener(OnDocsChangeListener listener) {
        if (listeners == null) {
            return;
        }
        listeners.remove(listener);
    }

    public interface OnDocsChangeListener {
        void onSelectModeChanged(boolean selectMode);

        void onDocsChanged(List<Doc> docs);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any open loading dialog and drops queued PDF tasks through PdfManager.clearTasks.
        if (loadingDialog != null) {
            loadingDialog.cancelIfSafe();
        }
        PdfManager.clearTasks();
    }
}
