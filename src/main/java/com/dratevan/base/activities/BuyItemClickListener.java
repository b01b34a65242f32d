/*
 * Purchase dialog button handler: it records an exitto/buy event with the drawer position, which
 * is -1 when opened from the options menu, then opens the featured item link.
 */
package com.dratevan.base.activities;

import android.view.View;

final class BuyItemClickListener implements View.OnClickListener {

  final EditorActivity activity;
  final int position;

  BuyItemClickListener(final EditorActivity activity, final int position) {
    this.activity = activity;
    this.position = position;
  }

  @Override
  public final void onClick(final View v) {

    this.activity.trackEventWithValue("exitto", "buy", this.position);
    this.activity.goToBuyFeaturedItem(null);

  }
}
