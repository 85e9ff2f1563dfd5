/*
 * Draws a repeating shelf bitmap behind the grid's cells. dispatchDraw paints horizontal bands of
 * the bitmap from the first visible child's top down to the view's bottom, then lets the grid draw
 * its children over them.
 */
package com.ixronix.slide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.GridView;

import com.ixronix.dhjgjt.R;

public class GridForBook extends GridView {


    private Context context;
    private Bitmap background;

    public GridForBook(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        background = BitmapFactory.decodeResource(getResources(),
                R.drawable.bookrack_item);
    }

    protected void dispatchDraw(Canvas canvas) {

        int count = getChildCount();

        // Starting at the first child's top keeps the bands lined up with the rows as the grid
        // scrolls, because that top goes negative when the row is partly scrolled out.
        int top = count > 0 ? getChildAt(0).getTop() : 0;

        int width = background.getWidth();
        int height = background.getHeight();

        int presentWidth = getWidth();
        int presentHeight = getHeight();

        if (count > 0) {
            // When there are children, each band is one child high rather than the bitmap's own
            // height; with no children, the bitmap's height is used.
            height = getChildAt(0).getHeight();
        }

        // This is the number of rows for three columns, rounded up: 7 children give 2 + 1 = 3.
        int number = count % 3 > 0 ? (count / 3 + 1) : (count / 3);

        if (count > 0) {

            if (getChildAt(0).getHeight() * number > getHeight()) {

            } else {

            }
        }

        for (int y = top; y < presentHeight; y += height)

        {

            Rect src = new Rect(0, y, presentWidth, y + height);
            Rect dst = new Rect(0, 0, width, height);
            // The whole bitmap is stretched into the rect named src, which acts as the destination
            // here.
            canvas.drawBitmap(background, null, src, null);
        }
        // This runs after the bands are drawn, so the cells paint on top of them.
        super.dispatchDraw(canvas);
    }


}
