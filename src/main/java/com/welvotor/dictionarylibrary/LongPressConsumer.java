/*
 * Long-click listener that consumes every long press, so no default long-press handling follows.
 */
package com.welvotor.dictionarylibrary;

import android.view.View;

class LongPressConsumer implements View.OnLongClickListener {

  LongPressConsumer(WebViewBase webView) {
  }

  @Override
  public boolean onLongClick(View v) {
    return true;
  }

}
