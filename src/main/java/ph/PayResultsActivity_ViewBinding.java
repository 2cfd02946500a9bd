/*
 * Connects PayResultsActivity's view fields to the views of a layout and routes clicks on
 * tvexamine and tvreturn to its one onViewClicked method, which switches on the view id. unbind
 * undoes every field and listener set here.
 */
package ph;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evnonor.bsyq.R;

public class PayResultsActivity_ViewBinding implements Unbinder {
  private PayResultsActivity target;

  /**
   * The two clickable views are kept so unbind can remove their listeners.
   */
  private View view2131297024;

  private View view2131297067;

  @UiThread
  public PayResultsActivity_ViewBinding(PayResultsActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PayResultsActivity_ViewBinding(final PayResultsActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups throw when the id is absent or of another view type, so the layout and
    // these fields must stay in step.
    target.llaycontent = Utils.findRequiredViewAsType(source, R.id.llaycontent, "field 'llaycontent'", LinearLayout.class);
    target.ivpayresuilt = Utils.findRequiredViewAsType(source, R.id.ivpayresuilt, "field 'ivpayresuilt'", ImageView.class);
    target.tvpaystate = Utils.findRequiredViewAsType(source, R.id.tvpaystate, "field 'tvpaystate'", TextView.class);
    target.tvpaytext = Utils.findRequiredViewAsType(source, R.id.tvpaytext, "field 'tvpaytext'", TextView.class);
    target.rlayestimate = Utils.findRequiredViewAsType(source, R.id.rlayestimate, "field 'rlayestimate'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.tvexamine, "field 'tvexamine' and method 'onViewClicked'");
    target.tvexamine = Utils.castView(view, R.id.tvexamine, "field 'tvexamine'", TextView.class);
    view2131297024 = view;
    // DebouncingOnClickListener ignores a click that follows another too closely, which keeps a
    // quick double tap from sending gotoPay twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvreturn, "field 'tvreturn' and method 'onViewClicked'");
    target.tvreturn = Utils.castView(view, R.id.tvreturn, "field 'tvreturn'", TextView.class);
    view2131297067 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PayResultsActivity target = this.target;
    // A second unbind throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llaycontent = null;
    target.ivpayresuilt = null;
    target.tvpaystate = null;
    target.tvpaytext = null;
    target.rlayestimate = null;
    target.tvexamine = null;
    target.tvreturn = null;

    // Listeners are cleared so the views no longer hold a reference to the activity.
    view2131297024.setOnClickListener(null);
    view2131297024 = null;
    view2131297067.setOnClickListener(null);
    view2131297067 = null;
  }
}
