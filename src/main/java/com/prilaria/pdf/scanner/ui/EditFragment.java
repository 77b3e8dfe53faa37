/*
 * Shows one document page image in the editor and turns it when the host reports a preview change.
 * onCreateView inflates the layout, binds imageView and reads the PreviewWrapper from the
 * arguments. onViewCreated then loads the image, so it relies on both of those being set first.
 * The filter-change and path-change callbacks leave the view untouched.
 */
package com.prilaria.pdf.scanner.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.base.BaseFragment;
import com.prilaria.pdf.scanner.filter.FilterItem;
import com.prilaria.pdf.scanner.image.ImageLoadOptions;
import com.prilaria.pdf.scanner.image.ImageLoader;
import com.prilaria.pdf.scanner.preview.PreviewWrapper;
import com.prilaria.pdf.scanner.util.ImageRotationUtils;

public class EditFragment extends BaseFragment implements EditActivity.EditorFragmentListener {
    @BindView(R.id.edit_img)
    ImageView imageView;

    /**
     * Read from the arguments under "preview_wrapper". It stays null when there are no arguments,
     * and loadPreview then shows nothing.
     */
    private PreviewWrapper previewWrapper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit, container, false);
        ButterKnife.bind(this, view);
        Bundle bundle = getArguments();
        if (null != bundle) {
            previewWrapper = bundle.getParcelable("preview_wrapper");
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs here rather than in onCreateView because by now the bound imageView and the parsed
        // previewWrapper both exist.
        loadPreview();
        super.onViewCreated(view, savedInstanceState);
    }

    private void loadPreview() {
        // There is no document to take a path from, so the image view keeps whatever it had.
        if (null == previewWrapper || null == previewWrapper.doc) {
            return;
        }

        // Prefer the cropped image when the preview has its own path and a crop exists
        String filePath = TextUtils.isEmpty(previewWrapper.path)
                ? previewWrapper.doc.originPath
                : TextUtils.isEmpty(previewWrapper.doc.cropPath) ? previewWrapper.doc.originPath : previewWrapper.doc.cropPath;
        // Examples of the path choice: an empty wrapper path gives originPath; a set path with an
        // empty cropPath also gives originPath; only a set path together with a set cropPath gives
        // cropPath.
        ImageLoader.getInstance().display(getContext(), imageView, new ImageLoadOptions.ImageLoadOptionsBuilder().setFilePath(filePath).build());
    }

    @Override
    public void onPreviewChanged(PreviewWrapper preview) {
        // Animates a 90-degree turn that ends at the new rotation; for example, rotation 180
        // animates from 90 to 180.
        ImageRotationUtils.animateRotation(imageView, preview.getRotation() - 90, preview.getRotation());
    }

    @Override
    public void onFilterChanged(FilterItem preview) {

    }

    @Override
    public void onImagePathChanged(String newPath) {

    }
}
