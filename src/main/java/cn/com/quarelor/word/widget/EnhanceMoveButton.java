/*
 * A draggable floating button hosted in a FrameLayout that opens and closes a menu of smaller
 * image buttons around itself. Every touch on the main child button goes to a GestureDetector: a
 * confirmed single tap toggles isMenuOpened, tells the BarListener, rotates the main button and
 * places each sub button, while a drag moves the main button and stores its corner in leftX/topY.
 * On release, compute() chooses ROUND or VERTICAL placement, and open sub buttons are placed
 * again. Placed positions go into subLeft/subTop, which onLayout reapplies. init() must run before
 * touches or layout, because it sets the main button.
 */
package cn.com.quarelor.word.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.listener.BarListener;
import cn.com.quarelor.word.util.DisplayUtil;

import java.util.ArrayList;

public class EnhanceMoveButton extends FrameLayout implements View.OnClickListener {

	/**
	 * Placement modes: ROUND spreads sub buttons on a circle around the main button, VERTICAL
	 * stacks them above and then below it.
	 */
	final public static int ROUND = 0;
	final public static int VERTICAL = 1;

	private BarListener barListener;
	private ArrayList<ImageButton> buttons = new ArrayList<ImageButton>();

	/**
	 * Target offsets of each sub button from leftX/topY, indexed like buttons; reallocated
	 * whenever the list grows.
	 */
	private float[] endX;
	private float[] endY;

	private boolean isMenuOpened = false;

	/**
	 * A full turn in radians; ROUND divides it evenly, so n sub buttons sit 2π/n apart.
	 */
	private double endAngle = Math.PI * 2;

	/**
	 * Recomputed by compute() each time a drag ends.
	 */
	private int MODE = VERTICAL;
	/**
	 * Raw screen coordinates of the last accepted touch point, used to turn each move event into a
	 * delta.
	 */
	private float last_x;
	private float last_y;
	/**
	 * Base spacing unit: the ROUND radius is 6*space and each VERTICAL step is 5*space.
	 */
	private int space;
	private int resetSpace;
	private Button button;
	/**
	 * Top-left corner of the main button within this layout; onLayout places it here. init() sets
	 * leftX to the display width minus topY.
	 */
	private int leftX;
	private int topY;
	private final static int duration = 100;
	private final static int sub_duration = 200;
	private final static int sub_select_duration = 200;
	private Context context;
	/**
	 * Last placed corner of each sub button, reapplied by onLayout so a relayout does not move
	 * them back.
	 */
	private int[] subLeft;
	private int[] subTop;
	private final GestureDetector mGestureDetector;

	public EnhanceMoveButton(Context context) {
		super(context);
		this.context = context;
		mGestureDetector = new GestureDetector(new simpleOnGestureListener());
	}

	public EnhanceMoveButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mGestureDetector = new GestureDetector(new simpleOnGestureListener());
	}

	private class simpleOnGestureListener extends
			GestureDetector.SimpleOnGestureListener {

		/**
		 * Fires only after the detector rules out a double tap, so a drag never toggles the menu.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			onClick();
			return true;
		}
	}

	/**
	 * Looks up the main button by id, so it must run after the children exist and before any
	 * layout pass, since onLayout uses that button.
	 */
	public void init() {
		space = DisplayUtil.convertDIP2PX(7);
		resetSpace = DisplayUtil.convertDIP2PX(5);
		this.setEnabled(false);
		button = (Button) findViewById(R.id.button1);
		topY = DisplayUtil.convertDIP2PX(40);
		DisplayMetrics dMetrics = new DisplayMetrics();
		WindowManager mWm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		mWm.getDefaultDisplay().getMetrics(dMetrics);
		leftX = dMetrics.widthPixels - topY;

		button.setOnTouchListener(new OnTouchListener() {
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Feeding the detector first lets taps be recognised while the switch below
				// handles dragging; returning true consumes every event.
				mGestureDetector.onTouchEvent(event);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Raw coordinates are screen-relative, so deltas stay correct while the button
					// moves under the finger.
					last_x = event.getRawX();
					last_y = event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					// Example: a finger moving from raw (300,500) to (310,495) gives dx=10 and
					// dy=-5, shifting all four edges by that much.
					float dx = event.getRawX() - last_x;
					float dy = event.getRawY() - last_y;
					float left = button.getLeft() + dx;
					float top = button.getTop() + dy;
					float right = button.getRight() + dx;
					float bottom = button.getBottom() + dy;
					// If the moved rectangle would cross an edge, this event's move is dropped and
					// last_x/last_y stay as they were, so the next delta is measured from the last
					// accepted point.
					if (right > getRight()) {
						break;
					} else if (left < getLeft()) {
						left = getLeft();
						break;
					} else if (top < getTop()) {
						top = getTop();
						break;
					} else if (bottom > getBottom()) {
						bottom = getBottom();
						break;
					}
					// Storing the new corner keeps the dragged position across later onLayout
					// calls.
					leftX = (int) left;
					topY = (int) top;
					button.layout((int) left, (int) top, (int) right, (int) bottom);
					last_x = (int) event.getRawX();
					last_y = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					// The mode follows where the button was dropped, and an open menu is laid out
					// again around the new spot.
					MODE = compute();
					if (isMenuOpened) {
						for (int i = 0; i < buttons.size(); i++) {
							startSubButtonAnimation(i, true);
						}
					}
					break;
				default:
					break;
				}
				return true;
			}

		});

	}

	/**
	 * Returns ROUND only if a circle of radius 6*space around the button's centre fits inside the
	 * bounds. Example: with space=21 the radius is 126, so a centre x of 100 with getLeft()=0
	 * gives VERTICAL.
	 */
	private int compute() {
		int x = button.getLeft() + button.getWidth() / 2;
		int y = button.getTop() + button.getHeight() / 2;
		if (x - space * 6 <= getLeft() || y - space * 6 < 0
				|| getBottom() < space * 6 + y || getRight() < space * 6 + x) {
			return VERTICAL;
		}
		return ROUND;
	}

	public void setBarListener(BarListener barListener) {
		this.barListener = barListener;
	}

	/**
	 * Empties the sub button list and, if the menu was open, marks it closed and turns the main
	 * button back from -45° to 0°, with setFillAfter holding the end angle.
	 */
	public void clearBind() {
		buttons.clear();
		if (isMenuOpened) {
			isMenuOpened = false;
			Animation rotate = new RotateAnimation(-45, 0, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setInterpolator(
					AnimationUtils.loadInterpolator(context, android.R.anim.anticipate_overshoot_interpolator));
			rotate.setFillAfter(true);
			rotate.setDuration(sub_duration);
			button.startAnimation(rotate);
		}
	}

	/**
	 * Appends to the list and reallocates the four position arrays at the new size; old stored
	 * positions are replaced by zeros until the menu next opens.
	 */
	public void bindButtons(ImageButton... button) {
		for (ImageButton b : button) {
			buttons.add(b);
		}
		endX = new float[buttons.size()];
		endY = new float[buttons.size()];
		subLeft = new int[buttons.size()];
		subTop = new int[buttons.size()];
	}

	/**
	 * Builds a sub button whose clicks reach onClick(View); adding it is posted so it runs after
	 * the current layout pass, when the main button already has a position.
	 */
	public void addSubBtnDefault(final int imageRes, final int width, final int height, int id) {
		final ImageButton btn = new ImageButton(context);
		btn.setId(id);
		btn.setBackgroundResource(imageRes);
		btn.setOnClickListener(this);
		final FrameLayout.LayoutParams btnParams = new LayoutParams(width, height);
		btnParams.gravity = Gravity.TOP;

		btn.setLayoutParams(btnParams);

		this.post(new Runnable() {

			@Override
			public void run() {
				addView(btn);


				final int btnWidth = btn.getLayoutParams().width;
				final int btnHeight = btn.getLayoutParams().height;

				// A negative width means a MATCH_PARENT or WRAP_CONTENT size, which is only known
				// after the button is laid out, so centring is posted once more.
				if (btnWidth < 0) {
					btn.post(new Runnable() {

						@Override
						public void run() {
							int btnWidth = btn.getWidth();
							int btnHeight = btn.getHeight();

							// Centres the sub button on the main one, e.g. main left 960 and width
							// 120 with sub width 60 gives leftMargin 960+60-30=990.
							btnParams.leftMargin = button.getLeft() + button.getWidth() / 2 - btnWidth / 2;
							btnParams.topMargin = button.getTop() + button.getHeight() / 2 - btnHeight / 2;
							btn.setLayoutParams(btnParams);
						}
					});
				} else {
					btnParams.leftMargin = button.getLeft() + button.getWidth() / 2 - btnWidth / 2;
					btnParams.topMargin = button.getTop() + button.getHeight() / 2 - btnHeight / 2;
					btn.setLayoutParams(btnParams);
				}

				// Stays hidden until the menu opens.
				btn.setVisibility(View.INVISIBLE);
				buttons.add(btn);
				endX = new float[buttons.size()];
				endY = new float[buttons.size()];

				subLeft = new int[buttons.size()];
				subTop = new int[buttons.size()];

				// Each bringToFront moves a child to the top of the stack, so this order leaves
				// index 0 above later sub buttons and the main button above all of them.
				for(int i = buttons.size() - 1;i >= 0;i--){
					buttons.get(i).bringToFront();
				}
				button.bringToFront();
			}

		});

	}

	/**
	 * Hides every sub button with GONE, not INVISIBLE, and closes the menu if it was open.
	 */
	public void itemClicked() {
		for (int i = 0; i < buttons.size(); i++) {
			buttons.get(i).setVisibility(View.GONE);
		}
		if (isMenuOpened) {
			isMenuOpened = false;
			Animation rotate = new RotateAnimation(-45, 0, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setInterpolator(
					AnimationUtils.loadInterpolator(context, android.R.anim.anticipate_overshoot_interpolator));
			rotate.setFillAfter(true);
			rotate.setDuration(sub_duration);
			button.startAnimation(rotate);
		}
	}

	@SuppressLint("FloatMath")
	private void startSubButtonAnimation(int index, boolean open) {
		ImageButton view = buttons.get(index);
		switch (MODE) {
		case ROUND:
			// Angle is 2π·index/n with radius 6*space; y is negated because screen y grows
			// downward. Example: n=4, index 1 gives angle π/2, so endX≈0 and endY=-6*space,
			// straight above.
			endX[index] = (float) (space * 6 * Math.cos((float) (endAngle * index /
					buttons.size())));
			endY[index] = (float) (-space * 6 * Math.sin((float) (endAngle * index /
					buttons.size())));
			break;
		case VERTICAL:
			// topDelyCount is how many 5*space steps fit above the button. Example: space=21 and
			// topY=240 give 2, so index 0 goes to -105, index 1 to -210 and index 2 below at
			// 105+21=126.
			int topDelyCount = topY / (space * 5);
			int x = (button.getWidth() - 45) / 2;
			if (index < topDelyCount) {
				endX[index] = x;
				endY[index] = -(index + 1) * space * 5;
			} else {
				endX[index] = x;
				endY[index] = (index - topDelyCount + 1) * space * 5 + space;
			}
			break;
		default:
			break;
		}
		Animation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(sub_duration);
		rotate.setRepeatCount(0);

		if (open) {

			view.setVisibility(View.VISIBLE);
			final int oriLeft = view.getLeft();
			final int oriTop = view.getTop();
			// Cancelling the current left/top and then adding the target moves the view to an
			// absolute position without requesting a layout.
			view.offsetLeftAndRight(-oriLeft);
			view.offsetTopAndBottom(-oriTop);

			int left = leftX + (int)endX[index];
			int top = topY + (int)endY[index];
			view.offsetLeftAndRight(left);
			view.offsetTopAndBottom(top);

			// Saved because offsets alone are lost at the next layout pass; onLayout puts the view
			// back here.
			subLeft[index] = view.getLeft();
			subTop[index] = view.getTop();

			view.startAnimation(rotate);


		} else {
			// Closing only hides the sub button; its stored position is kept.
			view.setVisibility(View.INVISIBLE);

		}

	}

	/**
	 * Rotates the main button over duration ms with fillAfter, then opens or closes every sub
	 * button.
	 */
	private void startMenuAnimation(boolean open) {
		Animation rotate;
		if (open) {
			rotate = new RotateAnimation(0, 45, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
		} else {
			rotate = new RotateAnimation(-45, 0, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
		}
		rotate.setInterpolator(
				AnimationUtils.loadInterpolator(context, android.R.anim.anticipate_overshoot_interpolator));
		rotate.setFillAfter(true);
		rotate.setDuration(duration);
		button.startAnimation(rotate);

		for (int i = 0; i < buttons.size(); i++) {
			startSubButtonAnimation(i, open);
		}
	}

	/**
	 * Tells the listener first, then animates; barListener must be set before the first tap.
	 */
	public void onClick() {
		if (!isMenuOpened) {
			isMenuOpened = true;
		} else {
			isMenuOpened = false;
		}
		barListener.showBar(isMenuOpened);
		startMenuAnimation(isMenuOpened);
	}


	/**
	 * Sub button clicks are forwarded with the view, whose id was set in addSubBtnDefault.
	 */
	@Override
	public void onClick(View v) {
		barListener.onToolBarClick(v);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// After FrameLayout places children from their params, the main button and each sub button
		// are moved to the stored positions; subLeft/subTop must be at least as long as buttons,
		// which the methods that add buttons ensure.
		super.onLayout(changed, left, top, right, bottom);
		button.layout(leftX, topY, leftX + button.getWidth(),
				topY + button.getHeight());
		for(int i = 0;i < buttons.size();i++){
			ImageButton imgBtn = buttons.get(i);
			imgBtn.layout(subLeft[i], subTop[i], subLeft[i] + imgBtn.getWidth(),
					subTop[i] + imgBtn.getHeight());
		}
	}

}
