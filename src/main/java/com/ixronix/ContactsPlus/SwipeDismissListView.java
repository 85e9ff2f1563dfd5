/*
 * A ListView whose rows can be dragged sideways and dismissed, for rows whose tag is a ViewHolder
 * with llItem, ivDial and ivSMS. A down event records the touched row and shows both icons. Mostly
 * horizontal moves beyond the touch slop then drag the row and icons with the finger. On up, the
 * drag distance or fling speed decides whether the row slides off. performDismiss then waits
 * mAnimationTime, reports position and direction to OnDismissCallback and restores the row. The
 * handlers share the down coordinates, ViewHolder and VelocityTracker through fields set on each
 * down.
 */
package com.ixronix.ContactsPlus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.ixronix.dhjgjt.R;

public class SwipeDismissListView extends ListView {
    /**
     * Duration in ms of the slide-off, the snap-back and the wait in performDismiss.
     */
    protected long mAnimationTime = 500;

	private int mSlop;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    
    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    private VelocityTracker mVelocityTracker;
    private int mDownPosition;
    private View mDownView;
    
    private int mViewWidth;
    private OnDismissCallback onDismissCallback;

	Animation animLeft,animRight,animDial,animSMS;
	LinearLayout llItem;
	ImageView ivSMS,ivDial;
	ViewHolder viewHolder;
    
    public void setmAnimationTime(long mAnimationTime) {
		this.mAnimationTime = mAnimationTime;
	}

	public void setOnDismissCallback(OnDismissCallback onDismissCallback) {
		this.onDismissCallback = onDismissCallback;
	}
	
	public SwipeDismissListView(Context context) {
        this(context, null);
    }
	
	public SwipeDismissListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
	
	public SwipeDismissListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        ViewConfiguration vc = ViewConfiguration.get(context);
        mSlop = vc.getScaledTouchSlop();
        // A fling counts only at eight times the system minimum fling speed, so slow sideways
        // flicks must rely on distance alone.
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 8;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        animLeft = AnimationUtils.loadAnimation(context, R.anim.lv_item_translate_left);
        animRight = AnimationUtils.loadAnimation(context, R.anim.lv_item_translate_right);
        animDial = AnimationUtils.loadAnimation(context, R.anim.dial_translate);
        animSMS = AnimationUtils.loadAnimation(context, R.anim.sms_translate);
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Down, move and up all ask the parent not to intercept, so an enclosing scroller cannot
		// take over a horizontal drag. Cancel and other actions go straight to ListView.
		switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                handleActionDown(event);
                //拖动listview item的时候不让别的滑动
				getParent().requestDisallowInterceptTouchEvent(true);
                break;
            }
            case MotionEvent.ACTION_UP: {
                handleActionUp(event);
				getParent().requestDisallowInterceptTouchEvent(true);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
				getParent().requestDisallowInterceptTouchEvent(true);
                // Move events return the handler's result and never reach the super call below.
                return handleActionMove(event);
            }
            default:
        }
        return super.onTouchEvent(event);
	}

	private void handleActionDown(MotionEvent event) {
		mDownX = event.getX();
        mDownY = event.getY();
		//得到落点位置
        mDownPosition = pointToPosition((int)mDownX, (int)mDownY);
		if (mDownPosition != AdapterView.INVALID_POSITION) {
        	// Child views are indexed from the first visible row, so the adapter position is
        	// converted before getChildAt.
        	mDownView = getChildAt(mDownPosition - getFirstVisiblePosition());
			// A row without a ViewHolder tag leaves viewHolder null, which makes move and up fall
			// back to plain ListView behaviour.
			viewHolder = (ViewHolder)mDownView.getTag();
			if (viewHolder !=null){
				// The row width read here sets the quarter-width dismiss distance and the
				// slide-off target.
				mViewWidth =viewHolder.llItem.getWidth();
				viewHolder.ivDial.setVisibility(View.VISIBLE);
				viewHolder.ivSMS.setVisibility(View.VISIBLE);
			}
            // A tracker is obtained only for a touch on a row; handleActionUp recycles it.
            mVelocityTracker = VelocityTracker.obtain();
            mVelocityTracker.addMovement(event);
        }
    
	}

	private boolean handleActionMove(MotionEvent ev) {
		boolean result = true;
		if (mVelocityTracker == null || viewHolder == null) {
            result = super.onTouchEvent(ev);
        }else{
        	float deltaX = ev.getX() - mDownX;//滑动最终x坐标 - 起点x坐标
            float deltaY = ev.getY() - mDownY;
            // Swiping starts once the finger has moved more than the slop sideways while staying
            // within the slop vertically.
            if (Math.abs(deltaX) > mSlop && Math.abs(deltaY) < mSlop) {
                mSwiping = true;
                // A copy of the event marked ACTION_CANCEL is passed through onTouchEvent down to
                // ListView, which ends its own press and scroll handling for this gesture.
                MotionEvent cancelEvent = MotionEvent.obtain(ev);
                cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                        (ev.getActionIndex()
                                << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                onTouchEvent(cancelEvent);
                cancelEvent.recycle();
            }
			// The row and icons follow the finger only while the drag is under 300 px. Beyond that
			// they stay where they were, and ListView gets the move.
			if(mSwiping && Math.abs(deltaX) < 300) {
            	ViewHelper.setTranslationX(viewHolder.llItem, deltaX);
    			ViewHelper.setTranslationX(viewHolder.ivDial, deltaX);
    			ViewHelper.setTranslationX(viewHolder.ivSMS, deltaX);
			} else {
                result = super.onTouchEvent(ev);
			}
		}
		return result;
	}

	private void handleActionUp(MotionEvent ev) {
		if (mVelocityTracker != null && viewHolder != null) {
			if (mSwiping) {
				float deltaX = ev.getX() - mDownX;
				mVelocityTracker.computeCurrentVelocity(1000);//初始化 速度单位 时间： 1000毫秒
	            float velocityX = Math.abs(mVelocityTracker.getXVelocity());//速度
	            float velocityY = Math.abs(mVelocityTracker.getYVelocity());
	            boolean dismiss = false;//用于标识是否是否移除view
	            boolean dismissRight = false;//用于标识移除向左还是向右移除
	            // Distance is checked first: with a 600 px row, a drag over 150 px dismisses in
	            // the drag's direction. Otherwise a fling counts if its horizontal speed is inside
	            // the fling range and faster than its vertical speed, and its direction follows
	            // the fling.
	            if (Math.abs(deltaX) > mViewWidth / 4) {
	                dismiss = true;
	                dismissRight = deltaX > 0;
	              } else if (mMinFlingVelocity <= velocityX && velocityX <= mMaxFlingVelocity
	                    && velocityY < velocityX) {
	                dismiss = true;
	                dismissRight = mVelocityTracker.getXVelocity() > 0;
	            }
	            // The slide-off runs only for a drag under 200 px; anything else takes the cancel
	            // branch and springs the row back.
	            if (dismiss && Math.abs(deltaX) < 200) {
	                // dismiss
	                final boolean finalDismissRight = deltaX > 0;
	                // The direction passed to the callback comes from the drag's sign. The slide
	                // target uses dismissRight, which for a fling comes from the velocity's sign.
	                ViewPropertyAnimator.animate(viewHolder.llItem)
	                        .translationX(dismissRight ? mViewWidth : -mViewWidth)
	                        .setDuration(mAnimationTime)
	                        .setListener(new AnimatorListenerAdapter() {
	                            @Override
	                            public void onAnimationEnd(Animator animation) {
	                                performDismiss(viewHolder.llItem, mDownPosition, finalDismissRight?1:0);
	                            }
	                        });
	                //执行电话和短信图标隐藏
					if (deltaX>0){
					    // A rightward drag moves the dial icon back to 0 and a leftward drag moves
					    // the SMS icon, both over the same duration.
					    ViewPropertyAnimator.animate(viewHolder.ivDial)
	                        .translationX(0)
	                        .setDuration(mAnimationTime);
					}else{
					    ViewPropertyAnimator.animate(viewHolder.ivSMS)
	                        .translationX(0)
	                        .setDuration(mAnimationTime);
					}

					
	            } else {
	                // cancel
	            	ViewPropertyAnimator.animate(viewHolder.llItem)
	                        .translationX(0)
	                        .alpha(1)
	                        .setDuration(mAnimationTime)
	                        .setListener(null);
	            }
	            // Cleared here so the next gesture starts unswiped.
	            mSwiping = false;
			}
		}
		// The tracker is released when the finger lifts.
		if (mVelocityTracker != null) {
			// Recycled on every up, swiped or not, so the next down obtains a fresh tracker.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
	
	private void performDismiss(final View dismissView, final int dismissPosition, final int state) {
        final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
        final int originalHeight = dismissView.getHeight();

        // Only this animator's end is listened to, so it delays the end steps by mAnimationTime
        // without changing the row's height while it runs.
        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 0).setDuration(mAnimationTime);

        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onDismissCallback != null) {
                	// state is 1 for a rightward drag and 0 for a leftward one.
                	onDismissCallback.onDismiss(dismissPosition, state);
                }

                // Reset view presentation
                ViewHelper.setTranslationX(dismissView, 0);

                // Translation and the saved height are restored and both icons hidden, so the view
                // can show another item normally.
                ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
                lp.height = originalHeight;
                dismissView.setLayoutParams(lp);

				viewHolder.ivDial.setVisibility(View.GONE);
				viewHolder.ivSMS.setVisibility(View.GONE);
            }
        });
    }
	
	/**
     * The callback interface used by {@link SwipeDismissListView} to inform its client
     * about a successful dismissal of a list item.
     */
    public interface OnDismissCallback {
        /**
         * position is the adapter position from the down event; state is 1 for right and 0 for
         * left.
         */
        void onDismiss(int position,final int state);
    }
}
