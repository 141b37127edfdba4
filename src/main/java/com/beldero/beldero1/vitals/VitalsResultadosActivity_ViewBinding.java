/*
 * Connects VitalsResultadosActivity's annotated fields and click methods to the views under a root
 * view, by default the window's decor view. The constructor fills each field and attaches a click
 * listener that forwards to the matching activity method; unbind reverses all of it and may run
 * only once.
 */
package com.beldero.beldero1.vitals;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beldero.beldero1.R;

public class VitalsResultadosActivity_ViewBinding implements Unbinder {
  private VitalsResultadosActivity target;

  private View btnCallToActionView;

  private View imgLeftView;

  private View imgRightView;

  private View imgBackView;

  public VitalsResultadosActivity_ViewBinding(VitalsResultadosActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VitalsResultadosActivity_ViewBinding(final VitalsResultadosActivity target,
      View source) {
    this.target = target;

    View view;
    // Views looked up as optional stay null if the layout lacks them, while the four clickable
    // views are required and the lookup fails when any is absent.
    target.txtDate = Utils.findOptionalViewAsType(source, R.id.txtDate, "field 'txtDate'", TextView.class);
    target.linearResultadosResumen = Utils.findOptionalViewAsType(source, R.id.linearResultadosResumen, "field 'linearResultadosResumen'", LinearLayout.class);
    target.linearBack = Utils.findOptionalViewAsType(source, R.id.linearBack, "field 'linearBack'", LinearLayout.class);
    target.textCalidadMedicion = Utils.findOptionalViewAsType(source, R.id.textCalidadMedicion, "field 'textCalidadMedicion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnCallToAction, "method 'onClickCallToAction'");
    target.btnCallToAction = Utils.castView(view, R.id.btnCallToAction, "field 'btnCallToAction'", Button.class);
    btnCallToActionView = view;
    // DebouncingOnClickListener drops a further click that arrives before the re-enable step
    // posted by the first has run, so a quick double tap on an arrow does not move the index
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCallToAction();
      }
    });
    view = Utils.findRequiredView(source, R.id.imgLeft, "method 'onClickLeft'");
    target.imgLeft = Utils.castView(view, R.id.imgLeft, "field 'imgLeft'", ImageView.class);
    imgLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLeft();
      }
    });
    view = Utils.findRequiredView(source, R.id.imgRight, "method 'onClickRight'");
    target.imgRight = Utils.castView(view, R.id.imgRight, "field 'imgRight'", ImageView.class);
    imgRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRight();
      }
    });
    // img_back gets only a click handler and no field, so nothing is assigned to the activity for
    // it.
    view = Utils.findRequiredView(source, R.id.img_back, "method 'onClickBack'");
    imgBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
  }

  @Override
  public void unbind() {
    VitalsResultadosActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of touching the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtDate = null;
    target.linearResultadosResumen = null;
    target.linearBack = null;
    target.textCalidadMedicion = null;
    target.btnCallToAction = null;
    target.imgLeft = null;
    target.imgRight = null;

    // Listeners are removed so these views stop holding callbacks into the released activity.
    btnCallToActionView.setOnClickListener(null);
    btnCallToActionView = null;
    imgLeftView.setOnClickListener(null);
    imgLeftView = null;
    imgRightView.setOnClickListener(null);
    imgRightView = null;
    imgBackView.setOnClickListener(null);
    imgBackView = null;
  }
}
