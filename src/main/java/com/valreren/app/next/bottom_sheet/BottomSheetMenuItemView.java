/*
 * A bottom-sheet menu row: every constructor inflates the row layout into this LinearLayout and
 * gives it a ripple background over white, and setTitle writes into the title view found during
 * inflation.
 */
package com.valreren.app.next.bottom_sheet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valreren.app.R;
import com.valreren.app.util.AppUtils;

public class BottomSheetMenuItemView extends LinearLayout {

  private TextView titleView;

  public BottomSheetMenuItemView(Context context) {
    super(context);
    init(null);
  }

  public BottomSheetMenuItemView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(attrs);
  }

  public BottomSheetMenuItemView(Context context, @Nullable AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(attrs);
  }

  public BottomSheetMenuItemView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
    super(context, attrs, defStyle, defStyleRes);
    init(attrs);
  }

  private void init(AttributeSet attrs) {
    // With attachToRoot true, inflate returns this layout itself, so the background set below
    // applies to the whole row.
    View view = LayoutInflater.from(getContext()).inflate(R.layout.next_bottom_sheet_bottom_sheet_menu_item_view, this, true);

    titleView = view.findViewById(R.id.title);

    Drawable background = AppUtils.createRippleDrawable(Color.parseColor("#cdcdcd"), new ColorDrawable(Color.WHITE), null);
    view.setBackground(background);
  }

  /**
   * titleView is assigned in init, so this works after any constructor.
   */
  public void setTitle(String title) {
    this.titleView.setText(title);
  }
}
