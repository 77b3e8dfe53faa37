/*
 * Single-choice ListView of translation languages that reports when it is shown or hidden. The
 * inner adapter reads the view's languages list directly, so setData swaps that list and notifies
 * the adapter. Clicks move the selection before the caller's listener runs. Any visibility other
 * than VISIBLE becomes GONE, and every setVisibility call, toggleVisibility included, tells the
 * listener whether the list is now visible.
 */
package com.prilaria.pdf.scanner.translate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.prilaria.pdf.scanner.R;

import java.util.ArrayList;
import java.util.List;

public class PopupListView extends ListView {

  private BaseAdapter adapter;
  private Context context;
  /**
   * Replaced, not copied, by setData; the adapter's count and rows come straight from it.
   */
  private List<TranslateLanguage> languages = new ArrayList<>();
  private VisibilityListener visibilityListener;

  public PopupListView(Context context) {
    this(context, null);
  }

  public PopupListView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PopupListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  public void setOnVisibilityChangeListener(VisibilityListener l) {
    visibilityListener = l;
  }

  /**
   * Requires non-null data, which the adapter reads as is; the selection returns to the first row.
   */
  public void setData(List<TranslateLanguage> data) {
    languages = data;
    adapter.notifyDataSetChanged();
    setSelection(0);
  }

  /**
   * Out-of-range positions, e.g. -1 or size, fall back to the first language; on an empty list
   * that fallback throws IndexOutOfBoundsException.
   */
  public TranslateLanguage getLanguageAt(int pos) {
    if (pos < languages.size() && pos >= 0) {
      return languages.get(pos);
    }

    return languages.get(0);
  }

  /**
   * Lazily installs a no-op listener so setVisibility works before any listener is set.
   */
  private VisibilityListener getListener() {
    if (visibilityListener == null) {
      visibilityListener = new VisibilityListener() {
        @Override
        public void onVisibilityChanged(boolean visible) {

        }
      };
    }

    return visibilityListener;
  }

  private void init(Context context) {
    this.context = context;
    adapter = new LanguageAdapter();
    setAdapter(adapter);
    setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    setSelector(R.drawable.bg_language_text);
    setSelection(0);
  }

  /**
   * Wraps the listener so the clicked row becomes selected first; the listener passed in must be
   * non-null or the first click throws.
   */
  @Override
  public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
    super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setSelection(position);
        listener.onItemClick(parent, view, position, id);
      }
    });
  }

  @Override
  public void setVisibility(int visibility) {
    // INVISIBLE, GONE and any unknown value all become GONE, so the list never keeps its space
    // while hidden.
    switch (visibility) {
      case View.VISIBLE:
        break;
      case View.INVISIBLE:
      case View.GONE:
      default:
        visibility = View.GONE;
    }

    if (visibility == View.GONE) {
      getListener().onVisibilityChanged(false);
    } else {
      getListener().onVisibilityChanged(true);
    }

    super.setVisibility(visibility);
  }

  public void toggleVisibility() {
    if (isShowing()) {
      setVisibility(View.GONE);
    } else {
      setVisibility(View.VISIBLE);
    }
  }

  public boolean isShowing() {
    return getVisibility() == View.VISIBLE;
  }

  public interface VisibilityListener {

    void onVisibilityChanged(boolean isVisible);
  }

  class LanguageAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      return languages.size();
    }

    @Override
    public Object getItem(int position) {
      return languages.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Reuses the recycled row when given; the row layout's root must be a CheckedTextView for
      // both casts to succeed.
      CheckedTextView textView = (CheckedTextView) convertView;
      if (convertView == null) {
        textView = (CheckedTextView) LayoutInflater.from(context)
          .inflate(R.layout.item_language_text, parent, false);
      }
      textView.setText(languages.get(position).getName());
      return textView;
    }
  }
}
