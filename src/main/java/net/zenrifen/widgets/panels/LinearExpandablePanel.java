/*
 * Turns a vertical LinearLayout into a panel that collapses to its first childrenAlwaysVisible
 * children and expands to show all of them, animating its own height between the two.
 * measureChildrenHeight gives both heights. expand and collapse run an ExpandAnimation between
 * them, whose frames write an eased fixedHeight and set layoutSuppressed before requesting layout.
 * While fixedHeight is not -1, onMeasure reports it in place of the normal height, and onLayout
 * skips child layout while layoutSuppressed holds. Listeners receive the state when added and, if
 * requested, when an animation ends.
 */
package net.zenrifen.widgets.panels;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.Set;

import net.zenrifen.widgets.AppAttrs;

public class LinearExpandablePanel extends LinearLayout
	implements Animation.AnimationListener, ExpandablePanel {

	public interface PanelStateListener {
		public void onStateChanged(LinearExpandablePanel sender, boolean collapsed);
	}
	
	public class ExpandAnimation extends Animation {
		private final int startHeight;
		private final int endHeight;
		private final long durationMs;
		private final int heightDelta;
	
		public ExpandAnimation(int startHeight, int endHeight) {
			this.startHeight = startHeight;
			this.endHeight = endHeight;
			this.heightDelta = endHeight - startHeight;
			this.durationMs = 800;
		}
	
		/**
		 * Cubic ease-in-out interpolation.
		 */
		private float easeInOutCubic(float currentTimeMs, float initialValue,
				float changeAmount, float durationMs) {
			// Time is first scaled to half-durations. With start 100, delta 200 and duration 800:
			// t=200 gives 0.5, so 100*0.125+100 = 112.5. t=400 falls into the second branch,
			// giving 100*(-1+2)+100 = 200. t=600 gives 100*(-0.125+2)+100 = 287.5.
			if ((currentTimeMs /= durationMs / 2) < 1)
				return changeAmount / 2 * currentTimeMs * currentTimeMs
						* currentTimeMs + initialValue;
			return changeAmount / 2
					* ((currentTimeMs -= 2) * currentTimeMs * currentTimeMs + 2)
					+ initialValue;
		}
	
		@Override
		protected void applyTransformation(float percentComplete, Transformation t) {
	
			// durationMs only scales the curve: durationMs * percentComplete / durationMs cancels
			// out, so the real timing comes from setDuration.
			fixedHeight = (int) easeInOutCubic(durationMs * percentComplete,
					startHeight, heightDelta, durationMs);
			// Suppressing layout stops children from being re-laid out on every frame. The final
			// frame snaps to endHeight, avoiding int truncation, and re-enables layout, so the
			// last requestLayout does a full pass.
			layoutSuppressed = true;
	
			if (percentComplete == 1.0f) {
				fixedHeight = endHeight;
				layoutSuppressed = false;
			}
	
			requestLayout();
		}
	
		@Override
		public boolean willChangeBounds() {
			return true;
		}
	}

	private static int instanceCount = 0;

	private int instanceId = 0;
	/**
	 * Width from the last normal measure, reused while the height is fixed; it stays null until
	 * the first measure.
	 */
	private Integer measuredWidth;
	private boolean layoutSuppressed;
	/**
	 * Height stashed by clearFixedHeight and restored by the next onMeasure; -1 means nothing is
	 * stashed.
	 */
	private int savedHeight = -1;
	/**
	 * Height reported by onMeasure in place of LinearLayout's own measure; -1 means measure
	 * normally.
	 */
	private int fixedHeight = -1;

	private Set<PanelStateListener> listeners = new HashSet<PanelStateListener>();
	/**
	 * Number of leading children, counted by index, that stay shown when collapsed.
	 */
	private int childrenAlwaysVisible = 1;
	private boolean collapsed = true;
	private int animationDuration;

	public LinearExpandablePanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.animationDuration = getResources().getInteger(
				AppAttrs.Anim.anim_quick);

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					AppAttrs.Styleables.LinearExpandablePanel);

			childrenAlwaysVisible = a
					.getInt(AppAttrs.Styleables.LinearExpandablePanel_lep_children_always_visible,
							childrenAlwaysVisible);
			collapsed = a.getBoolean(
					AppAttrs.Styleables.LinearExpandablePanel_lep_collapsed, collapsed);
			animationDuration = a.getInteger(
					AppAttrs.Styleables.LinearExpandablePanel_lep_animation_duration,
					animationDuration);

			a.recycle();
		}

		setOrientation(LinearLayout.VERTICAL);

		instanceId = instanceCount++;
	}

	public LinearExpandablePanel(Context context) {
		this(context, null);
	}

	/**
	 * Sums the measured heights plus vertical margins of non-GONE children, measuring each at
	 * exactly the panel's current width, so the result depends on the panel already having a
	 * width.
	 */
	private int measureChildrenHeight(boolean alwaysVisibleOnly) {

		int childrenHeight = 0;
		int childCount = this.getChildCount();

		if (childCount > 0) {
			for (int i = 0; i < childCount; i++) {
				View child = this.getChildAt(i);
				if (child.getVisibility() == View.GONE) {
					continue;
				}
				
				// The index check counts GONE children too: with childrenAlwaysVisible 1 and child
				// 0 GONE, the loop breaks at i=1 and returns 0.
				if (alwaysVisibleOnly && i >= childrenAlwaysVisible) {
					break;
				}

				ViewGroup.LayoutParams lps = child.getLayoutParams();

				int alternateHeight = LayoutParams.WRAP_CONTENT;
				int alternateHeightSpec = (lps.height >= 0) ? lps.height
						: alternateHeight;
				measureChild(child, MeasureSpec.makeMeasureSpec(this.getWidth(),
						MeasureSpec.EXACTLY), alternateHeightSpec);

				MarginLayoutParams params = (MarginLayoutParams) child
						.getLayoutParams();
				childrenHeight += child.getMeasuredHeight() + params.topMargin
						+ params.bottomMargin;
			}
		}
		return childrenHeight;
	}

	/**
	 * A new listener immediately receives the current state; adding a listener that is already
	 * present re-sends the state without duplicating it.
	 */
	public void addListener(PanelStateListener listener) {
		this.listeners.add(listener);
		if (listener != null) {
			listener.onStateChanged(this, collapsed);
		}
	}

	/* (non-Javadoc)
	 * @see net.zenrifen.widgets.panels.ExpandablePanel#collapse(boolean, boolean)
	 */
	@Override
	public void collapse(boolean notifyListeners, boolean animate) {
		if (!collapsed) {
			collapsed = true;

			// Animates from the full height of all children down to the height of the
			// always-visible ones; does nothing if already collapsed.
			ExpandAnimation anim = new ExpandAnimation(measureChildrenHeight(false),
					measureChildrenHeight(true));
			// A zero duration still runs applyTransformation at percentComplete 1, so the height
			// snaps straight to its end value.
			anim.setDuration(animate ? animationDuration : 0);
			// Listeners hear about the change only through onAnimationEnd, so without this they
			// are never told.
			if (notifyListeners) {
				anim.setAnimationListener(this);
			}

			startAnimation(anim);
		}
	}

	public void collapse(boolean notifyListeners) {
		collapse(notifyListeners, true);
	}

	public void collapseDefault() {
		collapse(false);
	}

	/* (non-Javadoc)
	 * @see net.zenrifen.widgets.panels.ExpandablePanel#expand(boolean, boolean)
	 */
	@Override
	public void expand(boolean notifyListeners, boolean animate) {
		if (collapsed) {
			collapsed = false;

			// Mirror of collapse: animates from the always-visible height up to the full height.
			ExpandAnimation anim = new ExpandAnimation(measureChildrenHeight(true),
					measureChildrenHeight(false));
			anim.setDuration(animate ? animationDuration : 0);

			if (notifyListeners) {
				anim.setAnimationListener(this);
			}

			startAnimation(anim);
		}
	}

	@Override
	public boolean isCollapsed() {
		return collapsed;
	}

	public void expand(boolean notifyListeners) {
		expand(notifyListeners, true);
	}

	public void expandDefault() {
		expand(false);
	}

	public void clearFixedHeight() {
		// Moves fixedHeight into savedHeight and clears it, so the next onMeasure lets children
		// measure normally and then restores the same panel height. A fixed 120 comes back as 120.
		this.savedHeight = this.fixedHeight;
		this.fixedHeight = -1;
		layoutSuppressed = false;
		requestLayout();
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Runs only for animations started with notifyListeners, reporting the state set when the
		// animation began.
		for (PanelStateListener l : listeners) {
			l.onStateChanged(this, collapsed);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Posted rather than run now, because measureChildrenHeight measures at getWidth(), which
		// is 0 before a layout pass.
		Handler h = new Handler();
		h.post(new Runnable() {
			@Override
			public void run() {
				if (collapsed) {
					fixedHeight = measureChildrenHeight(true);
					requestLayout();
				}
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children keep their last positions during animation frames; only the panel's own height
		// changes.
		if (!layoutSuppressed) {
			super.onLayout(changed, l, t, r, b);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Normal path. A stashed height from clearFixedHeight overrides the measured height once
		// and becomes the fixed height again.
		if (fixedHeight == -1) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			measuredWidth = this.getMeasuredWidth();
			if (savedHeight != -1) {
				fixedHeight = savedHeight;
				savedHeight = -1;
				setMeasuredDimension(measuredWidth, fixedHeight);
			}
		} else {
			// If the height was fixed before any normal measure, one real measure is done to
			// obtain a width.
			if (measuredWidth == null) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				measuredWidth = this.getMeasuredWidth();
			}
			setMeasuredDimension(measuredWidth, fixedHeight);
		}
	}
}
