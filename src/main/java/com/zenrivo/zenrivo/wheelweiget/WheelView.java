package com.zenrivo.zenrivo.wheelweiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zenrivo.zenrivo.wheelweiget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple vertical wheel picker. The current item is drawn in the middle row and the user
 * changes it one item at a time by dragging up or down.
 */
public class WheelView extends View {
	private static final float TEXT_SIZE_SP = 18f;

	private ArrayWheelAdapter<?> adapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean cyclic = false;

	private boolean drawShadows = true;
	private int shadowStart = 0xFF111111;
	private int shadowMiddle = 0x00AAAAAA;
	private int shadowEnd = 0x00AAAAAA;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private Paint textPaint;
	private Paint linePaint;
	private Paint shadowPaint;
	private int itemHeight;
	private int touchSlop;

	private float lastY;        // y of the last touch event
	private float dragOffset;   // drag distance not yet turned into item steps
	private boolean scrolling;  // true from the start of a drag to UP / CANCEL

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
				context.getResources().getDisplayMetrics());
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(0xFF333333);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint();
		linePaint.setColor(0xFFCCCCCC);
		// The line width scales with the text and is at least 1 px. For example, 18 sp at 3x
		// density gives 54 px text, a 3 px line and 108 px rows.
		linePaint.setStrokeWidth(Math.max(1f, textSize / 18f));
		shadowPaint = new Paint();
		// A row is at least 1 px high. A 0 height would make the drag loop in onTouchEvent spin
		// forever.
		itemHeight = Math.max(1, (int) (textSize * 2));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Sets the items to show. The current item is clamped into the new range. */
	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		// With no items, count - 1 is -1, and max makes the current item 0. This clamp tells no
		// listener.
		currentItem = Math.max(0, Math.min(currentItem, getItemsCount() - 1));
		invalidate();
	}

	/** Sets the current item: wrapped into range if cyclic, else clamped. No-op without items. */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			// The double modulo also wraps negative values. For example, -1 among 5 items gives 4.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		changeTo(index);
	}

	/** Returns the index of the current item. */
	public int getCurrentItem() {
		return currentItem;
	}

	/** Sets how many rows are drawn; this sets the measured height. */
	public void setVisibleItems(int count) {
		// The row count is at least 1. An even count draws count + 1 rows around the middle, so
		// with 4, the outer halves are cut off.
		visibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	/** Sets the top-to-middle colours of the shadows (mirrored at the bottom). */
	public void setShadowColor(int start, int middle, int end) {
		shadowStart = start;
		shadowMiddle = middle;
		shadowEnd = end;
		invalidate();
	}

	/** Turns the top and bottom shadows on or off. */
	public void setDrawShadows(boolean drawShadows) {
		this.drawShadows = drawShadows;
		invalidate();
	}

	/** Sets whether the wheel wraps around at its ends. */
	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/** Adds a listener told about every change of the current item. */
	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/** Adds a listener told when a drag starts and ends. */
	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	/** Makes index current, notifying the changing listeners if it differs. */
	private void changeTo(int index) {
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		// The current item is set before notifying, so listeners calling getCurrentItem see the
		// new index.
		currentItem = index;
		// Listeners are notified from a copy, so a listener may add listeners without a
		// ConcurrentModificationException.
		for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			l.onChanged(this, old, index);
		}
		invalidate();
	}

	/** Moves by one item (delta is +1 or -1). Returns false at the end of a non-cyclic wheel. */
	private boolean step(int delta) {
		int count = getItemsCount();
		int next = currentItem + delta;
		// The count > 0 check avoids a modulo by zero.
		if (cyclic && count > 0) {
			next = ((next % count) + count) % count;
		}
		// With no items, next is never below count, so nothing moves. A cyclic wheel with one item
		// wraps back to the same index and reports no move.
		if (next < 0 || next >= count || next == currentItem) {
			return false;
		}
		changeTo(next);
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// With no width limit, the width is four text sizes plus padding.
			width = (int) (textPaint.getTextSize() * 4) + getPaddingLeft() + getPaddingRight();
		}
		// Not EXACTLY: rows * item height, capped by an AT_MOST limit.
		int height = visibleItems * itemHeight + getPaddingTop() + getPaddingBottom();
		height = resolveSize(height, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		float centerX = getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight()) / 2f;
		float centerY = getPaddingTop() + (height - getPaddingTop() - getPaddingBottom()) / 2f;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// The ascent is negative, so this moves the baseline to centre the glyphs on centerY. For
		// example, ascent -40 and descent 10 give a shift of 15.
		float baselineShift = -(fm.ascent + fm.descent) / 2f;

		// Rows run from -half to half around the middle, which is 2 * half + 1 rows.
		int half = visibleItems / 2;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			CharSequence text = adapter.getItemText(index);
			if (text != null) {
				canvas.drawText(text.toString(), centerX, centerY + i * itemHeight + baselineShift, textPaint);
			}
		}

		float top = centerY - itemHeight / 2f;
		float bottom = centerY + itemHeight / 2f;
		canvas.drawLine(0, top, width, top, linePaint);
		canvas.drawLine(0, bottom, width, bottom, linePaint);

		if (drawShadows) {
			int[] colors = {shadowStart, shadowMiddle, shadowEnd};
			// The gradient runs from the top edge to the middle row's top line. The bottom one
			// runs from the bottom edge up, so the colours mirror.
			shadowPaint.setShader(new LinearGradient(0, 0, 0, top, colors, null, Shader.TileMode.CLAMP));
			canvas.drawRect(0, 0, width, top, shadowPaint);
			shadowPaint.setShader(new LinearGradient(0, height, 0, bottom, colors, null, Shader.TileMode.CLAMP));
			canvas.drawRect(0, bottom, width, height, shadowPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Returning true on DOWN is what makes the following MOVE and UP events come here.
			lastY = event.getY();
			dragOffset = 0;
			scrolling = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float y = event.getY();
			dragOffset += y - lastY;
			lastY = y;
			if (!scrolling) {
				// Movement within the touch slop does not start a scroll, but it stays in
				// dragOffset and counts toward the first step.
				if (Math.abs(dragOffset) <= touchSlop) {
					return true;
				}
				scrolling = true;
				for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
					l.onScrollingStarted(this);
				}
			}
			// Dragging up (negative offset) goes to the next item, dragging down to the previous.
			while (Math.abs(dragOffset) >= itemHeight) {
				int delta = dragOffset < 0 ? 1 : -1;
				if (!step(delta)) {
					// At the end of a non-cyclic wheel, the leftover drag is dropped, so dragging
					// back responds at once.
					dragOffset = 0;
					break;
				}
				// Each step takes one row height off the offset. For example, -250 with 108 px
				// rows steps twice and leaves -34.
				dragOffset += delta * itemHeight;
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A tap that never passed the touch slop tells the scroll listeners nothing.
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
					l.onScrollingFinished(this);
				}
			}
			dragOffset = 0;
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
