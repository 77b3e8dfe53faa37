/*
 * Writes picture bytes as a .jpg file in the image directory off the main thread. It reports the
 * absolute path, or null on failure, to the presenter on the main thread. The constructor passes
 * itself to the presenter through onResult, so the presenter gets its sink as soon as the saver is
 * built.
 */
package com.prilaria.pdf.scanner.camera;

import android.util.Log;

import com.prilaria.pdf.scanner.util.FileUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class ImageSaver implements ImageSaveContract.ImageSink {

    private final String tag = getClass().getSimpleName();
    private final ImageSaveContract.SavePresenter presenter;

    public ImageSaver(ImageSaveContract.SavePresenter presenter){
        this.presenter = presenter;
        presenter.onResult(this);
    }

    @Override
    public void save(final byte[] data, String fileName) {
        // writeFile runs on the io scheduler. Its single path or its error is delivered on the
        // main thread to notifySaved or notifyFailed.
        Observable.create((ObservableOnSubscribe<String>) emitter -> {
            writeFile(fileName, data, emitter);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::notifySaved, this::notifyFailed);
    }

    private void writeFile(String fileName, final byte[] data, ObservableEmitter<String> emitter){
        File dir = FileUtils.getImageDir();
        // ".jpg" is appended to the name; "page1" becomes page1.jpg in the image directory.
        File file = new File(dir, fileName + ".jpg");
        // Deleting an existing file of the same name makes each save replace it.
        if (file.exists()) file.delete();

        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            os.write(data);
            os.close();
        } catch (IOException e) {
            Log.w(tag, "Cannot write to " + file, e);
            // A partly written file is no picture, so the check below reports the failure.
            file.delete();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignore) {
                }
            }
            if (file.exists()) {
                Log.d(tag, "file path:" + file.getAbsolutePath() + "\n file exist:" + file.exists());
            }
        }

        // Success is judged by the file existing afterwards; a failed write deleted it above.
        if (file.exists()) {
            emitter.onNext(file.getAbsolutePath());
        } else {
            emitter.onError(new Throwable());
        }
    }

    private void notifySaved(String path){
        presenter.onSaved(path);
    }

    private void notifyFailed(Throwable e){
        // Any failure reaches the presenter as a null path, so onSaved must handle null.
        presenter.onSaved(null);
    }
}
