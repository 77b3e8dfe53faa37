/*
 * Backs the album picker screen. It loads image folders from MediaStore on an IO thread, keeps an
 * ordered and numbered list of the photos the user picks, and saves picked photos as Doc records.
 * Saving decodes each photo (or auto-filters it), corrects its EXIF rotation, writes it to the
 * image directory and inserts all records into the database. All results return to the view on the
 * main thread. The view gets this presenter through onResult in the constructor. Album results are
 * delivered only while the loading flag set by loadAlbums has not been cleared by release.
 */
package com.prilaria.pdf.scanner.album;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.prilaria.pdf.scanner.LeApplication;
import com.prilaria.pdf.scanner.comom.Doc;
import com.prilaria.pdf.scanner.filter.FilterManager;
import com.prilaria.pdf.scanner.util.BitmapUtils;
import com.prilaria.pdf.scanner.util.DateUtils;
import com.prilaria.pdf.scanner.util.FileUtils;
import com.prilaria.pdf.scanner.util.Logger;
import com.lowagie.text.PageSize;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlbumPresenter implements AlbumContract.Presenter {
    private final AlbumContract.View view;
    private final String tag = this.getClass().getSimpleName();
    /**
     * Holds picks in selection order; each item's selectionNumber is kept equal to its 1-based
     * index here by selectPhoto and deselectPhoto.
     */
    private List<AlbumItem> selectedImages;
    private ImageFileFilter fileFilter = new ImageFileFilter();
    /**
     * Set by loadAlbums and cleared by release; onAlbumsLoaded drops results while it is false, so
     * a released presenter does not call the view back.
     */
    private boolean loading = false;

    public AlbumPresenter(AlbumContract.View view) {
        this.view = view;
        // Hands this presenter to the view during construction, so the view must be ready to
        // receive it before the selection list exists.
        view.onResult(this);
        selectedImages = new ArrayList<>();

    }

    @Override
    public void release() {
        loading = false;
    }

    @Override
    public void selectPhoto(final AlbumItem image) {
        image.selected = true;
        selectedImages.add(image);
        // Numbers the pick by the new list size, so the third pick gets 3.
        image.selectionNumber = selectedImages.size();
        view.refreshAdapter();
    }

    /**
     * Removes the selected item with the same path and renumbers every item after it. Example:
     * A(1), B(2), C(3); deselecting B matches at i=1, removes it and steps i back to 0, so the
     * next pass reaches C at index 1 and sets it to 2.
     */
    @Override
    public void deselectPhoto(final AlbumItem image) {
        boolean hasDeleted = false;
        AlbumItem item;
        for (int i = 0; i < selectedImages.size(); i++) {

            if (!hasDeleted) {
                item = selectedImages.get(i);
                if (item.path.equals(image.path)) {
                    image.selected = false;
                    image.selectionNumber = 0;
                    selectedImages.remove(image);
                    // Steps back because the removal shifts the next item into slot i, which would
                    // otherwise be skipped.
                    i--;
                    hasDeleted = true;
                }
            } else {
                item = selectedImages.get(i);
                item.selectionNumber = i + 1;
            }

        }
        view.refreshAdapter();
    }

    public List<AlbumItem> getSelectedImages() {
        final List<AlbumItem> resultList = new ArrayList<>(selectedImages.size());
        // Collections.copy needs a destination at least as long as the source, so the list is
        // first filled with nulls to the right size. The items themselves are the same objects as
        // in the selection.
        Collections.addAll(resultList, new AlbumItem[selectedImages.size()]);
        Collections.copy(resultList, selectedImages);
        return resultList;
    }

    /**
     * Builds one Doc per photo with a non-empty path, off the main thread, then reports the saved
     * list through view.onSaveFinished. Without a parent the docs share a new folder named after
     * the current date; with a parent they take its createTime and folderName.
     */
    public void saveImages(final List<AlbumItem> photos, final Doc parent, final boolean autoFilter) {
        Observable.create(new ObservableOnSubscribe<ArrayList<Doc>>() {
            @Override
            public void subscribe(final ObservableEmitter<ArrayList<Doc>> emitter) {
                if (photos != null && photos.size() >= 1) {
                    ArrayList<Doc> images = new ArrayList<>();
                    long cTime = System.currentTimeMillis();
                    String dateStr = DateUtils.formatDate(cTime);
                    // Positions count down from now plus the photo count, so earlier photos get
                    // higher values: 3 photos at time T get T+3, T+2 and T+1.
                    long position = System.currentTimeMillis() + photos.size();
                    for (AlbumItem photo : photos) {
                        // Photos with no path are skipped and get no Doc and no position.
                        if (TextUtils.isEmpty(photo.path)) {
                            continue;
                        }
                        Doc doc = new Doc();
                        doc.originPath = photo.path;
                        if (parent == null) {
                            doc.createTime = cTime;
                            doc.folderName = "doc " + dateStr;
                        } else {
                            doc.createTime = parent.createTime;
                            doc.folderName = parent.folderName;
                        }
                        doc.setPosition(position--);
                        Bitmap resultBitmap;
                        Logger.debug(tag, "autoFilter:" + autoFilter);
                        if (autoFilter) {
                            long asl = System.currentTimeMillis();
                            // Auto-filter decodes and filters in one step and logs the time taken
                            // per photo; otherwise the image is decoded with sampling against the
                            // A3 page width from PageSize.
                            resultBitmap = FilterManager.applyAutoFilterFromPath(LeApplication.getInstance(), doc.originPath);
                            Logger.debug(tag, "autoFilter each:" + (System.currentTimeMillis() - asl));
                        } else {
                            resultBitmap = BitmapUtils.decodeSampledBitmap(doc.originPath, (int) PageSize.A3.getRight());
                        }
                        File fileFromPath = new File(FileUtils.getImageDir(), "crop_" + System.currentTimeMillis());
                        int degree = BitmapUtils.getExifOrientation(doc.originPath);
                        Bitmap rotateBitmap = null;
                        // A rotated copy is made only when EXIF reports a nonzero angle; whichever
                        // bitmap is saved, both are recycled right after.
                        if (degree != 0) {
                            rotateBitmap = BitmapUtils.rotateBitmap(resultBitmap, degree);
                        }
                        FileUtils.saveBitmap(fileFromPath, rotateBitmap == null ? resultBitmap : rotateBitmap);
                        resultBitmap.recycle();
                        if (rotateBitmap != null) {
                            rotateBitmap.recycle();
                        }
                        // cropPath is set only when the file was actually written; the Doc is
                        // added to the list either way.
                        if (fileFromPath.exists()) {
                            Logger.debug(tag, "file exists");
                            doc.cropPath = fileFromPath.getAbsolutePath();
                        }
                        images.add(doc);
                    }
                    // All docs are inserted in one transaction after the loop, so nothing reaches
                    // the database until every photo is processed.
                    LeApplication.getInstance().getDatabase()
                            .getDocDao().insertInTx(images);
                    emitter.onNext(images);
                } else {
                    // A null or empty photo list still calls onSaveFinished, with an empty list.
                    emitter.onNext(new ArrayList<Doc>());
                }

            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer() {
                    @Override
                    public void accept(Object o) {
                        onSaved((ArrayList<Doc>) o);
                    }

                    public void onSaved(ArrayList<Doc> docs) {
                        view.onSaveFinished(docs);
                    }
                });
    }

    @Override
    public void loadAlbums(final Context context, final AlbumContract.View callback) {
        // Enables delivery; a later release call suppresses this load's result.
        loading = true;
        Observable.create(new ObservableOnSubscribe<List<AlbumFolder>>() {
            @Override
            public void subscribe(ObservableEmitter<List<AlbumFolder>> emitter) {
                List<AlbumFolder> albums = queryAlbums(context);
                emitter.onNext(albums);
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                onAlbumsLoaded((List<AlbumFolder>) o);
            }

            public void onAlbumsLoaded(List<AlbumFolder> v) {
                if (loading) {
                    if (callback != null) {
                        callback.onAlbumsLoaded(v);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed query is reported as an empty folder list, still subject to the loading
                // check.
                onAlbumsLoaded(new ArrayList<AlbumFolder>());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Builds one AlbumFolder per distinct parent directory of the MediaStore images of the four
     * listed MIME types, in the order folders first appear when images are sorted by date taken,
     * newest first. Each folder's file names come from listing the directory itself, not from the
     * cursor.
     */
    private List<AlbumFolder> queryAlbums(Context context) {
        List<AlbumFolder> allFolderList = new ArrayList<>();

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor localCursor = context.getContentResolver().query(uri, null,
                "mime_type=? or mime_type=? or mime_type=? or mime_type=?",
                new String[]{"image/jpeg", "image/png", "image/jpg", "image/bmp"}, "datetaken DESC");
        List<String> registerPathList = new ArrayList<>();
        // A null cursor yields an empty list.
        if (localCursor == null) {
            return allFolderList;
        }
        while (localCursor.moveToNext()) {
            // The "_data" column holds the image's file path, whose parent directory names the
            // album.
            String picName = localCursor.getString(localCursor.getColumnIndex("_data"));
            File parentFile = new File(picName).getParentFile();
            if (parentFile == null) {
                continue;
            }
            String parentPath = parentFile.getAbsolutePath();
            String parentName = parentFile.getName();
            // Each directory is handled once; later rows from the same folder are skipped.
            if (registerPathList.contains(parentPath)) {
                continue;
            }
            registerPathList.add(parentPath);

            AlbumFolder albumFolder = new AlbumFolder(parentName, parentPath);
            File[] files = parentFile.listFiles(fileFilter);
            // A directory that cannot be listed is skipped, but its path stays registered, so it
            // is not tried again.
            if (files == null) {
                continue;
            }
            List<File> allFile = new ArrayList<>(files.length);
            Collections.addAll(allFile, files);

            // Sorts newest modified first: lastModified 200 against 100 gives diff 100 and returns
            // -1, so the 200 file comes first. Null, missing, unreadable or non-file entries
            // compare as equal.
            Collections.sort(allFile, new Comparator() {
                public int compareFiles(File file, File newFile) {
                    if (file == null || newFile == null) {
                        return 0;
                    }

                    if (!file.exists() || !newFile.exists()) {
                        return 0;
                    }

                    if (!file.canRead() || !newFile.canRead()) {
                        return 0;
                    }
                    if (!file.isFile() || !newFile.isFile()) {
                        return 0;
                    }

                    long diff = file.lastModified() - newFile.lastModified();

                    if (diff == 0) {
                        return 0;
                    }

                    return diff > 0 ? -1 : 1;
                }

                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareFiles((File) lhs, (File) rhs);
                }
            });
            List<String> allImages = new ArrayList<>();
            for (File file : allFile) {
                allImages.add(file.getName());
            }
            albumFolder.fileNames.addAll(allImages);

            // A folder named Camera, in any letter case, goes to the front; any other goes to the
            // end.
            if (albumFolder.name.equalsIgnoreCase("Camera")) {
                allFolderList.add(0, albumFolder);
            } else {
                allFolderList.add(albumFolder);
            }
        }

        localCursor.close();
        return allFolderList;
    }
}
