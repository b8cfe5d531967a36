/*
 * Shows a dismissible tip card with a title, content text, an action button and an exit icon, and
 * animates its height when shown or hidden. init reads the three texts from styled attributes,
 * inflates the card into this layout and makes this view the click listener for the card and its
 * children, so onClick routes each tap to one of the three IHandler callbacks. The visible flag is
 * the shared state: show sets it, notifies any TipsVisibilitylistener and expands; close clears it
 * and collapses; forceClose hides at once; isShown reports it.
 */
package com.samsung.android.gearfit2plugin.activity.setting.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.cards.TipsCard;

public class TipView extends RelativeLayout implements View.OnClickListener {

  private TextView mTitle, mContent, mButton;
  private IHandler mListener;
  private ImageView exitImage;
  /**
   * Logical visibility set by show, close and forceClose; isShown returns it instead of the view's
   * real state, so it is already false while a collapse animation is still running.
   */
  private boolean visible;
  private View topMargin;
  private TipsCard.TipsVisibilitylistener tipVisibilitylistener;

  private RelativeLayout exitContainer;

  public TipView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.init(context, attrs);
  }

  public TipView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.init(context, attrs);
  }

  public TipView(Context context) {
    super(context);
  }

  /*
   * Initialises all the variables. Triggered when the class is constructed.
   */
  protected void init(Context context, AttributeSet attrs) {
    TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PluginCustomsAttributes, 0, 0);

    String title = "";
    String content = "";
    String buttonText = "";

    try {
      // Title, content and button text come from styleable indices 12, 10 and 1; each is null when
      // not set in XML.
      title = a.getString(12);
      content = a.getString(10);
      buttonText = a.getString(1);
    } finally {
      a.recycle();
    }

    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    inflater.inflate(R.layout.tip_view, this, true);
    // The root, exit icon, exit container, title, content and button all share this view as click
    // listener, and onClick tells them apart by view id.
    this.setOnClickListener(this);

    this.topMargin = findViewById(R.id.top_margin);
    this.exitImage = findViewById(R.id.exit);
    this.exitImage.setOnClickListener(this);

    // Dims the exit icon on press and brightens it on release; returning false leaves the event
    // unconsumed so the click listener set above still fires.
    this.exitImage.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
          TipView.this.exitImage.setAlpha(0.5f);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
          TipView.this.exitImage.setAlpha(0.8f);
        }
        return false;
      }
    });

    this.exitContainer = findViewById(R.id.exit_container);
    this.exitContainer.setOnClickListener(this);

    this.mTitle = findViewById(R.id.title);
    this.mTitle.setOnClickListener(this);
    if (this.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
      this.mTitle.setGravity(Gravity.RIGHT);
    this.mContent = findViewById(R.id.content);
    this.mContent.setOnClickListener(this);
    this.mButton = findViewById(R.id.button);
    this.mButton.setOnClickListener(this);

    this.setTitle(title);
    this.setContent(content);
    this.setButtonText(buttonText);

  /*
   * Sets the layout property
   */
    this.setFocusable(true);
    this.setGravity(Gravity.CENTER_VERTICAL);

    this.setMinimumHeight(this.getResources().getDimensionPixelSize(R.dimen.manager_winset_2_line_list_item_height));
  }

  @Override
  public void onClick(View v) {
    // Without a listener, taps do nothing at all, not even closing the tip.
    if (this.mListener != null) {
      // Button and exit taps start the collapse before the callback runs; taps elsewhere (root,
      // title, content) only report onClick and leave the tip open.
      if (v.getId() == R.id.button) {
        this.close();
        this.mListener.onButtonClick();
      } else if (v.getId() == R.id.exit || v.getId() == R.id.exit_container) {
        this.close();
        this.mListener.onClose();
      } else {
        this.mListener.onClick();
      }
    }
  }

  public void setListener(IHandler listener) {
    this.mListener = listener;
  }

  public void setTitle(int id) {
    this.mTitle.setText(id);
  }

  public void setTitle(String title) {
    this.mTitle.setText(title);
  }

  public void setContent(int id) {
    this.mContent.setText(id);
  }

  public void setContent(String content) {
    this.mContent.setText(content);
  }

  public void setButtonText(int id) {
    this.mButton.setText(id);
  }

  public void setButtonText(String text) {
    this.mButton.setText(text);
  }

  /**
   * The visibility listener hears about the change before the expand starts; close and forceClose
   * do not notify it.
   */
  public void show() {
    this.visible = true;
    if(this.tipVisibilitylistener!= null)
      this.tipVisibilitylistener.onVisibilityChanged(true);
    expand(this);
  }

  public void setTipVisibilitylistener(TipsCard.TipsVisibilitylistener tipVisibilitylistener) {
    this.tipVisibilitylistener = tipVisibilitylistener;
  }

  public void close() {
    this.visible = false;
    collapse(this);
  }

  /**
   * Hides at once without animation, and only when the tip is logically visible, so a second call
   * does nothing.
   */
  public void forceClose(){
    if(this.visible) {
      this.visible = false;
      setVisibility(View.GONE);
    }
  }

  public void setButtonVisibility(int visible) {
    this.mButton.setVisibility(visible);
  }

  private void expand(final View v) {
    // Measures the content's natural height first: width fixed to the parent's width when the
    // parent is a View, height unconstrained, so targetHeight is the height the content wants.
    int widthSpec = v.getParent() instanceof View
        ? View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY)
        : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    v.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    final int targetHeight = v.getMeasuredHeight();

    // The view starts 1 px tall and becomes VISIBLE so the animation grows it from almost nothing.
    v.getLayoutParams().height = 1;
    v.setVisibility(View.VISIBLE);
    Animation a = new Animation() {
      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Each frame sets height to a fraction of targetHeight, e.g. 300 px at interpolatedTime
        // 0.5 gives 150; the last frame switches to WRAP_CONTENT so later text changes can still
        // resize the card.
        v.getLayoutParams().height = interpolatedTime == 1
            ? ViewGroup.LayoutParams.WRAP_CONTENT
            : (int)(targetHeight * interpolatedTime);
        v.requestLayout();
      }

      @Override
      public boolean willChangeBounds() {
        return true;
      }
    };

    // Duration is the height in dp taken as milliseconds: 300 px at density 3.0 gives 100 ms, so
    // the card moves about 1 dp per millisecond on any screen density.
    a.setDuration((int)(targetHeight / v.getContext().getResources().getDisplayMetrics().density));
    v.startAnimation(a);
  }

  private void collapse(final View v) {
    // Starts from the current measured height, so the collapse shrinks from whatever size is on
    // screen.
    final int initialHeight = v.getMeasuredHeight();

    Animation a = new Animation() {
      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Height falls linearly, e.g. 300 px at time 0.25 gives 300 - 75 = 225; on the last frame
        // the view is set GONE instead of height 0, and the layout height keeps its last reduced
        // value until expand resets it.
        if (interpolatedTime == 1) {
          v.setVisibility(View.GONE);
        } else {
          v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
          v.requestLayout();
        }
      }

      @Override
      public boolean willChangeBounds() {
        return true;
      }
    };

    // Same 1 dp per millisecond timing as expand.
    a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
    v.startAnimation(a);
  }

  @Override
  public boolean isShown() {
    return this.visible;
  }

  public void setTopMarginVisibilty(int visibility) {
    this.topMargin.setVisibility(visibility);
  }

  /**
   * Callbacks from onClick: onButtonClick for the action button, onClose for the exit icon or its
   * container, onClick for any other tap on the card; the first two arrive after the collapse has
   * started.
   */
  public interface IHandler {
    void onClick();

    void onClose();

    void onButtonClick();
  }

}
