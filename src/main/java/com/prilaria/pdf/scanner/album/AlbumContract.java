/*
 * Contract between the album screen and its presenter. The view receives the presenter through
 * onResult, as AlbumFragment shows, and is handed the loaded folders and the saved documents. The
 * presenter loads albums, tracks selected photos and is released when the view detaches.
 */
package com.prilaria.pdf.scanner.album;

import android.content.Context;

import com.prilaria.pdf.scanner.base.ResultCallback;
import com.prilaria.pdf.scanner.comom.Doc;

import java.util.ArrayList;
import java.util.List;

public interface AlbumContract {

    interface View extends ResultCallback<Presenter> {

        void onSaveFinished(ArrayList<Doc> docs);

        void onAlbumsLoaded(List<AlbumFolder> albums);

        void refreshAdapter();

    }

    interface Presenter {

        void loadAlbums(Context context, View view);

        void selectPhoto(AlbumItem photo);

        void deselectPhoto(AlbumItem photo);

        void release();

    }
}
