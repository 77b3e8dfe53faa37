/*
 * Shows an image with its translated text overlaid, plus the source and translated text side by
 * side with copy buttons. start packs the language pair, image path and two OCR result lists into
 * the intent. onCreate binds views, reads those extras back under the same keys and then fills the
 * views. The two lists are paired by index, and the compare button shows or hides the overlay.
 */
package com.prilaria.pdf.scanner.translate;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilaria.pdf.scanner.OCR.TencentOcrResult;
import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.analytics.Analytics;
import com.prilaria.pdf.scanner.analytics.AnalyticsEvent;
import com.prilaria.pdf.scanner.base.BaseActivity;
import com.prilaria.pdf.scanner.image.ImageLoadOptions;
import com.prilaria.pdf.scanner.image.ImageLoader;
import com.prilaria.pdf.scanner.util.ToastUtil;

import java.util.ArrayList;

public class TranslateResultActivity extends BaseActivity implements View.OnClickListener {

  @BindView(R.id.artworkMaster)
  Button artworkMaster;
  @BindView(R.id.finish)
  Button finish;
  @BindView(R.id.fromCopy)
  Button fromCopy;
  @BindView(R.id.fromLanguage)
  TextView fromLanguage;
  @BindView(R.id.fromText)
  TextView fromText;
  @BindView(R.id.image)
  ImageView imageView;
  private String imagePath;
  @BindView(R.id.toCopy)
  Button toCopy;
  @BindView(R.id.toLanguage)
  TextView toLanguage;
  @BindView(R.id.toText)
  TextView toText;
  @BindView(R.id.tran_result)
  TextView tranResult;
  /**
   * Both languages must be present, since their names and codes are read without null checks.
   */
  private TranslatePair translation;

  /**
   * These initial empty lists are replaced by whatever the intent carries, which may be null.
   */
  private ArrayList<TencentOcrResult> originResults = new ArrayList<>();
  private ArrayList<TencentOcrResult> translatedResults = new ArrayList<>();

  /**
   * Extra keys must match those read in onCreate; the pair travels as Serializable and the lists
   * as Parcelable.
   */
  public static void start(Context context, TranslatePair translation, String path,
                           ArrayList<TencentOcrResult> originResults,
                           ArrayList<TencentOcrResult> translateResults) {
    Intent intent = new Intent(context, TranslateResultActivity.class);
    intent.putExtra("data", translation);
    intent.putExtra("image_path", path);
    intent.putParcelableArrayListExtra("translate_origin", originResults);
    intent.putParcelableArrayListExtra("translate_result", translateResults);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_translate_result);
    // The title bar back action simply finishes the activity.
    addTitleAction(R.drawable.abc_ic_back, (View v) -> {
      onBackClicked(v);
    });
    // Binding must follow setContentView so the views exist. The bound fields are used right
    // after, in setupClickListeners.
    ButterKnife.bind(this);

    // Logged on every creation, including recreation after a configuration change.
    Analytics.getInstance().logEvent("translation_page_show");

    // The pair and both lists must be non-null, since populateViews and onClick read them
    // unchecked.
    translation = (TranslatePair) getIntent().getSerializableExtra("data");
    imagePath = getIntent().getStringExtra("image_path");
    originResults =
      getIntent().getParcelableArrayListExtra("translate_origin");
    translatedResults =
      getIntent().getParcelableArrayListExtra("translate_result");

    setupClickListeners();
    // Lets each text column scroll its content when the text is longer than the view.
    enableTextScrolling();
    populateViews();
  }

  private void onBackClicked(View view) {
    finish();
  }

  private void setupClickListeners() {
    artworkMaster.setOnClickListener(this);
    finish.setOnClickListener(this);
    fromCopy.setOnClickListener(this);
    toCopy.setOnClickListener(this);
  }

  private void enableTextScrolling() {
    fromText.setMovementMethod(ScrollingMovementMethod.getInstance());
    toText.setMovementMethod(ScrollingMovementMethod.getInstance());
  }

  /**
   * Fills every view from the extras and installs the layout and touch listeners; it runs once,
   * from onCreate.
   */
  private void populateViews() {
    ImageLoadOptions options = new ImageLoadOptions();
    options.url = imagePath;
    ImageLoader.getInstance().display(this, imageView, options);

    // The overlay gets every translated text, one per line with no trailing newline: [Hi, Bye]
    // becomes "Hi\nBye". With no translations, the overlay keeps the visibility its layout gives
    // it.
    if (translatedResults != null && translatedResults.size() > 0) {
      StringBuilder translatedText = new StringBuilder();
      int minX = Integer.MAX_VALUE;
      int maxX = Integer.MIN_VALUE;
      int minY = Integer.MAX_VALUE;
      int maxY = Integer.MIN_VALUE;
      for (int i = 0; i < translatedResults.size(); i++) {
        if (minX > translatedResults.get(i).getX()) {
          minX = translatedResults.get(i).getX();
        }
        if (maxX < (translatedResults.get(i).getX() + translatedResults.get(i).getWidth())) {
          maxX = translatedResults.get(i).getX() + translatedResults.get(i).getWidth();
        }
        if (minY > translatedResults.get(i).getY()) {
          minY = translatedResults.get(i).getY();
        }
        if (maxY < (translatedResults.get(i).getY() + translatedResults.get(i).getHeight())) {
          maxY = translatedResults.get(i).getY() + translatedResults.get(i).getHeight();
        }

        if (i == translatedResults.size() - 1) {
          translatedText.append(translatedResults.get(i).getText());
        } else {
          translatedText.append(translatedResults.get(i).getText()).append("\n");
        }
      }
      tranResult.setText(translatedText.toString());
      tranResult.setVisibility(View.VISIBLE);
    }

    String fromLang = translation.getSource().getName();
    fromLanguage.setText(fromLang);

    String toLang = translation.getTarget().getName();
    toLanguage.setText(toLang);

    StringBuilder fromTxt = new StringBuilder();
    // Lines pair by index and stop at the shorter list, each ending in a newline; 3 originals and
    // 2 translations give 2 lines here and in the loop below.
    for (int i = 0; i < originResults.size() && i < translatedResults.size() ; i++) {
      String origin = originResults.get(i).getText();
      fromTxt.append(origin).append("\n");
    }
    fromText.setText(fromTxt.toString());

    StringBuilder toTxt = new StringBuilder();
    for (int i = 0; i < originResults.size() && i < translatedResults.size() ; i++) {
      String trans = translatedResults.get(i).getText();
      toTxt.append(trans).append("\n");
    }
    toText.setText(toTxt.toString());

    // Runs on every layout pass and is never removed, so the overlay stays bounded by the image's
    // current size. The bounds are set only when they change: setting them asks for another layout.
    imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        int width = imageView.getWidth();
        int height = imageView.getHeight();
        if (tranResult.getMaxWidth() == width && tranResult.getMaxHeight() == height) return;
        tranResult.setMaxWidth(width);
        tranResult.setMaxHeight(height);
      }
    });

    // Claims drags for the scrolling text while the finger is down, so an enclosing scroller does
    // not take them, and releases them on lift. Returning false lets ScrollingMovementMethod still
    // handle the event.
    fromText.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          v.getParent().requestDisallowInterceptTouchEvent(true);
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
          v.getParent().requestDisallowInterceptTouchEvent(true);
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
          v.getParent().requestDisallowInterceptTouchEvent(false);
        }
        return false;
      }
    });

    // Same touch handling as fromText, applied to the translated column.
    toText.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          v.getParent().requestDisallowInterceptTouchEvent(true);
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
          v.getParent().requestDisallowInterceptTouchEvent(true);
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
          v.getParent().requestDisallowInterceptTouchEvent(false);
        }
        return false;
      }
    });
  }

  /**
   * Copies the column's current text, not the extras, and confirms with a toast.
   */
  private void copyFromText() {
    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    ClipData clip = ClipData.newPlainText("Label", fromText.getText());
    clipboard.setPrimaryClip(clip);

    ToastUtil.show(this, getString(R.string.copy_success));
  }

  /**
   * Same as copyFromText, for the translated column.
   */
  private void copyToText() {
    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    ClipData clip = ClipData.newPlainText("Label", toText.getText());
    clipboard.setPrimaryClip(clip);

    ToastUtil.show(this, getString(R.string.copy_success));
  }

  @Override
  public void onClick(View v) {
    // Copy events log the language code of the column being copied; finish closes the screen like
    // the back action.
    switch (v.getId()) {
      case R.id.artworkMaster:
        Analytics.getInstance().logEvent("translation_page_compare");
        toggleCompareView();
        break;
      case R.id.finish:
        Analytics.getInstance().logEvent("translation_page_finish");
        finish();
        break;
      case R.id.fromCopy:
        Analytics.getInstance().logEvent("translation_page_copy1",
          new AnalyticsEvent("translation_page_copy1", translation.getSource().getCode()));
        copyFromText();
        break;
      case R.id.toCopy:
        Analytics.getInstance().logEvent("translation_page_copy2",
          new AnalyticsEvent("translation_page_copy2", translation.getTarget().getCode()));
        copyToText();
        break;
    }
  }

  /**
   * Flips the overlay so the image can be compared with and without the translated text.
   */
  private void toggleCompareView() {
    if (tranResult.getVisibility() == View.VISIBLE) {
      tranResult.setVisibility(View.GONE);
    } else {
      tranResult.setVisibility(View.VISIBLE);
    }
  }
}
