package app.ui.aspect;

import android.content.Context;
import android.view.TextureView;

/**
 * A {@link TextureView} that can be adjusted to a specified aspect ratio.
 */
public final class AspectRatioTextureView extends TextureView {

  /**
   * Listener type accepted by {@link #setAspectRatioListener}; it declares no callbacks.
   */
  public interface AspectRatioListener {
  }

  /**
   * Used by onMeasure: 0 fit, 1 fixed width, 2 fixed height, 4 fill; other values keep the
   * measured size.
   */
  public int resizeMode;
  public float aspectRatio;
  /**
   * Shared runnable; at most one post is queued until it runs and clears pendingVideoSizeUpdate.
   */
  public final LayoutUpdater updater;

  public AspectRatioTextureView(Context context) {
      super(context, null);
      resizeMode = 0;
      updater = new LayoutUpdater();
  }

  /**
   * Sets the aspect ratio for this view. The aspect ratio is defined as the width of the view
   * divided by the height of the view.
   * <p>
   * The aspect ratio is 0 by default, meaning no aspect ratio is applied.
   *
   * @param widthHeightRatio The width to height ratio.
   */
  public void setAspectRatio(float widthHeightRatio) {
    if (aspectRatio != widthHeightRatio) {
      aspectRatio = widthHeightRatio;
      requestLayout();
    }
  }
  
  public void setAspectRatioListener(AspectRatioListener listener) {
      // The listener is not stored.
  }

  public int getResizeMode() {
        return resizeMode;
  }

  /**
   * Sets the resize mode: 0 fits, 1 keeps the width, 2 keeps the height, 4 fills.
   *
   * @param resizeMode The resize mode.
   */
  public void setResizeMode(int resizeMode) {
    if (this.resizeMode != resizeMode) {
      this.resizeMode = resizeMode;
      requestLayout();
    }
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Measure normally first so the parent's constraints give the starting width and height.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // A ratio of 0 or less keeps the size from super.onMeasure and posts no update.
    if (aspectRatio <= 0) {
      // Aspect ratio not set.
      return;
    }

    int width = getMeasuredWidth();
    int height = getMeasuredHeight();
    float viewAspectRatio = (float) width / height;
    // Positive means the content is wider than the view. For a ratio of 1.778 in a 1000x1000 view,
    // this is about 0.778.
    float aspectDeformation = aspectRatio / viewAspectRatio - 1;
    // Within 1% the measured size stays, but the updater is still posted, with sizeChanged false.
    if (Math.abs(aspectDeformation) <= MAX_ASPECT_RATIO_DEFORMATION_FRACTION) {
      // We're within the allowed tolerance.
      updater.targetAspectRatio = aspectRatio;
      updater.naturalAspectRatio = viewAspectRatio;
      updater.sizeChanged = false;
      if (!updater.pendingVideoSizeUpdate) {
        updater.pendingVideoSizeUpdate = true;
        post(updater);
      }
      return;
    }
    
    switch (resizeMode) {
      // For 1.778 in 1000x1000, fit gives 1000x562 and fill (case 4) gives 1777x1000.
      case 0:
          // Fit: shrink the dimension that is too large.
          if (aspectDeformation > 0) {
              height = (int) (width / aspectRatio);
          } else {
              width = (int) (height * aspectRatio);
          }
          break;
      case 1:
        height = (int) (width / aspectRatio);
        break;
      case 2:
        width = (int) (height * aspectRatio);
        break;
      case 4:
          if (aspectDeformation > 0) {
              width = (int) (height * aspectRatio);
          } else {
              height = (int) (width / aspectRatio);
          }
          break;
      default:
          // Other modes keep the measured size.
          break;
    }

    updater.targetAspectRatio = aspectRatio;
    updater.naturalAspectRatio = viewAspectRatio;
    updater.sizeChanged = true;
    // The guard keeps repeated measure passes from queueing more than one runnable.
    if (!updater.pendingVideoSizeUpdate) {
      updater.pendingVideoSizeUpdate = true;
      post(updater);
    }
    
    // Measure again with EXACTLY specs so the adjusted width and height become the final size.
    super.onMeasure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
  }

  public static void notifyLayout(AspectRatioTextureView view) {
  }
  
  private final class LayoutUpdater implements Runnable {
    public float targetAspectRatio;
    public float naturalAspectRatio;
    public boolean sizeChanged;
    public boolean pendingVideoSizeUpdate;
    
    @Override
    public void run() {
        // Clear the flag before notifying, so the next measure pass can post again.
        pendingVideoSizeUpdate = false;
        notifyLayout(AspectRatioTextureView.this);
    }
    
  }
  
  private static final float MAX_ASPECT_RATIO_DEFORMATION_FRACTION = 0.01f;
  
}
