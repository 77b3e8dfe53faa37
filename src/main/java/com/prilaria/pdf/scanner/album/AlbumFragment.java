/*
 * The presenter reloads folders on every resume, and onAlbumsLoaded builds each folder's items. It
 * then shows the first folder and passes all folder names as titles to an AlbumSelectActivity
 * host. selectAlbum switches folders by index in that same order. When saving finishes, the
 * fragment opens the first document if it was started from main, then finishes its activity.
 */
package com.prilaria.pdf.scanner.album;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.base.BaseFragment;
import com.prilaria.pdf.scanner.comom.Doc;
import com.prilaria.pdf.scanner.docs.DocChildrenActivity;
import com.prilaria.pdf.scanner.system.LeIntent;
import com.prilaria.pdf.scanner.ui.AlbumSelectActivity;
import com.prilaria.pdf.scanner.util.Logger;
import com.prilaria.pdf.scanner.util.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shows photo folders in a three-column grid. onResult must run before the view is created,
 * because the adapter receives the presenter at setup.
 */
public class AlbumFragment extends BaseFragment implements AlbumContract.View {

    @BindView(R.id.album_gallery)
    RecyclerView recyclerView;
    private Unbinder unbinder;

    List<AlbumFolder> albums;
    AlbumAdapter adapter;
    AlbumContract.Presenter presenter;

    private boolean fromMain;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Missing arguments count as not started from main.
        fromMain = getArguments() != null && getArguments().getBoolean("orgin_from_main");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupGallery();
    }

    private void setupGallery() {
        if (recyclerView == null) {
            Logger.warn(tag, "initGallery: recyclerView is null.Ignore it.");
            return;
        }
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(),3,
                GridLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with no folder, so the grid is empty until albums load.
        adapter = new AlbumAdapter(presenter, null);
        recyclerView.setAdapter(adapter);
    }

    private void showAlbum(AlbumFolder album) {
        if (recyclerView == null) {
            Logger.warn(tag, "showGalerry: recyclerView is null.Ignore it.");
            return;
        }
        if (adapter == null) {
            Logger.warn(tag, "showGalerry: adapter is null.Ignore it.");
            return;
        }
        adapter.setFolder(album);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Albums are reloaded on every resume, not only the first time.
        loadAlbums();
    }

    public void loadAlbums() {
        presenter.loadAlbums(getContext(), this);
    }

    @Override
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveFinished(ArrayList<Doc> docs) {
        // The logged value is true when docs is null or empty.
        Logger.debug(tag, "Album is saved:" + (docs == null || docs.size() < 1));
        // The debug line above prints true when nothing was saved; this branch takes the opposite
        // case.
        if (docs != null && docs.size() >= 1) {
            if (fromMain) {
                LeIntent intent = new LeIntent(getActivity(), DocChildrenActivity.class);
                intent.putExtra("doc", docs.get(0));
                startActivity(intent);
            }
            // The host activity is finished after any successful save; only the document screen
            // depends on fromMain.
            finishActivity();
        } else {
            ToastUtil.showLong(getActivity(), R.string.save_fail);
        }
    }

    public void selectAlbum(int position) {
        // position indexes the list from the latest onAlbumsLoaded, in the same order as the
        // titles.
        showAlbum(albums.get(position));
    }

    @Override
    public void onAlbumsLoaded(List<AlbumFolder> albums) {
        this.albums = albums;
        List<String> names = new ArrayList<>();
        Iterator<AlbumFolder> iterator = albums.iterator();
        while (iterator.hasNext()) {
            AlbumFolder album = iterator.next();
            // Builds the folder's items from its file names before the folder can be shown.
            album.loadPhotos();
            names.add(album.name);
        }
        if (this.albums.size() > 0) {
            showAlbum(this.albums.get(0));
            FragmentActivity activity = getActivity();
            // Titles are passed only when the host is an AlbumSelectActivity and at least one
            // folder exists.
            if (activity instanceof AlbumSelectActivity) {
                ((AlbumSelectActivity) activity).setTitles(names.toArray(new String[0]));
            }
        } else {
            // With no folders, the grid is cleared to an empty list.
            showAlbum(null);
        }
    }

    @Override
    public void onResult(AlbumContract.Presenter albumFragmentPresenter) {
        this.presenter = albumFragmentPresenter;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Views are unbound before the presenter is released.
        unbinder.unbind();
        presenter.release();
    }
}
