/*
 * Writes SliderActivity's pager field from the viewPager id under a root view, and sets it back to
 * null in unbind(). A missing view or a wrong view class throws, and a second unbind() throws
 * IllegalStateException.
 */
package com.beldero.beldero1.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beldero.beldero1.R;

public class SliderActivity_ViewBinding implements Unbinder {
  private SliderActivity target;

  public SliderActivity_ViewBinding(SliderActivity target) {
    // The root is the decor view, so the content view must be set first.
    this(target, target.getWindow().getDecorView());
  }

  public SliderActivity_ViewBinding(SliderActivity target, View source) {
    this.target = target;

    target.pager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'pager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    SliderActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pager = null;
  }
}
