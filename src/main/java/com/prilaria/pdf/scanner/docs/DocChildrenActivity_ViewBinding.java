/*
 * Connects DocChildrenActivity's views to its fields and click methods. The constructor looks up
 * each required view in the given root, casts the image views and stores them on the target. It
 * then attaches debouncing listeners that call clickImport, clickWord, clickAlbum and clickCamera;
 * the mask and the import button both lead to clickImport. unbind nulls the target's fields,
 * removes the listeners and drops the kept views; a second call throws.
 */
package com.prilaria.pdf.scanner.docs;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilaria.pdf.scanner.R;

public class DocChildrenActivity_ViewBinding implements Unbinder {

    /**
     * Cleared in unbind; a null value means the bindings were already released.
     */
    private DocChildrenActivity target;

    /**
     * Each clickable view is kept so unbind can remove its listener. docChildrenContent has no
     * listener and therefore no field here.
     */
    private View cameraView;
    private View importView;
    private View mainAlbumView;
    private View mainWordView;
    private View vMaskView;


    public DocChildrenActivity_ViewBinding(final DocChildrenActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws, naming the quoted field and method, when the id is missing from
        // the layout. vMask is stored as a plain View, so no cast is needed.
        view = Utils.findRequiredView(source, R.id.v_mask, "field 'vMask' and method 'clickImport'");
        target.vMask = view;
        vMaskView = view;
        // DebouncingOnClickListener ignores a click that comes too soon after another, so a quick
        // double tap does not toggle the panel twice.
        vMaskView.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View p0) {
                target.clickImport();
            }
        });


        view = Utils.findRequiredView(source, R.id.main_word, "field 'mainWord' and method 'clickWord'");
        target.mainWord = Utils.castView(view, R.id.main_word, "field 'mainWord'", ImageView.class);
        mainWordView = view;
        mainWordView.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View p0) {
                target.clickWord();
            }
        });


        view = Utils.findRequiredView(source, R.id.main_album, "field 'mainAlbum' and method 'clickAlbum'");
        target.mainAlbum = Utils.castView(view, R.id.main_album, "field 'mainAlbum'", ImageView.class);
        mainAlbumView = view;
        mainAlbumView.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View p0) {
                target.clickAlbum();
            }
        });


        target.docChildrenContent = Utils.findRequiredViewAsType(source, R.id.doc_children_content, "field 'docChildrenContent'", FrameLayout.class);

        view = Utils.findRequiredView(source, R.id.doc_children_camera, "field 'mCameraView' and method 'clickCamera'");
        target.mCameraView = Utils.castView(view, R.id.doc_children_camera, "field 'mCameraView'", ImageView.class);
        cameraView = view;
        cameraView.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View p0) {
                target.clickCamera();
            }
        });


        view = Utils.findRequiredView(source, R.id.doc_children_import, "field 'mIvImport' and method 'clickImport'");
        target.mIvImport = Utils.castView(view, R.id.doc_children_import, "field 'mIvImport'", ImageView.class);
        importView = view;
        importView.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View p0) {
                target.clickImport();
            }
        });


    }

    @Override
    public void unbind() {
        DocChildrenActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Clearing target before the fields makes a repeated unbind fail the check above instead
        // of touching released views.
        this.target = null;

        target.vMask = null;
        target.mainWord = null;
        target.mainAlbum = null;
        target.docChildrenContent = null;
        target.mCameraView = null;
        target.mIvImport = null;

        vMaskView.setOnClickListener(null);
        vMaskView = null;
        mainWordView.setOnClickListener(null);
        mainWordView = null;
        mainAlbumView.setOnClickListener(null);
        mainAlbumView = null;
        cameraView.setOnClickListener(null);
        cameraView = null;
        importView.setOnClickListener(null);
        importView = null;

    }

}
