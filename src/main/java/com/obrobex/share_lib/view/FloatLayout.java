/*
 * Draws the editor overlay in a square, screen-wide view: first the text items from EditorState,
 * then the sticker bitmaps, then an optional text-and-sticker layer, so later items paint over
 * earlier ones. Positions are fractions of the view size. drawTextItem turns them into pixels,
 * with negative fractions counted from the right or bottom edge. One Paint is shared and reset for
 * each text item.
 */
package com.obrobex.share_lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

import unnamed.EditorState;
import unnamed.LayerItem;
import unnamed.Sticker;
import unnamed.TextItem;

public class FloatLayout extends View{

    /**
     * Every fractional position is multiplied by these, so anything drawn before onMeasure lands
     * at the origin.
     */
    int viewWidth;//VIEW的宽度
    int viewHeight;//VIEW的高度
    Paint paint;

    public FloatLayout(Context context) {
        super(context);
        paint = new Paint();
    }

    public FloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
    }

    private void drawTextItem(Canvas canvas,Paint paint,TextItem item){
        if(item == null){
            return;
        }

        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(item.color);
        // textSize is in sp and is converted to pixels with the current display metrics.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                item.textSize, getContext().getResources().getDisplayMetrics()));
        if (item.typeface != null) {
            paint.setTypeface(item.typeface);
        }

        float x = 0;// 默认为左上角
        float y = 0;

        // Both fractions zero leave x and y at 0, so the baseline sits on the top edge.
        if(item.x == 0 && item.y == 0){
            x = 0;
        }else if(item.x < 0){// 右边
            // A negative x counts from the right, and the text width is subtracted so the text
            // ends there; e.g. x -0.1, width 1000 and text 200 px give 700, ending at 900. A
            // negative y becomes y + 1, and the descent is taken off.
            x = (item.x + 1) * viewWidth - paint.measureText(item.text);
            y = y + (item.y >= 0 ? item.y : item.y+1) * viewHeight - paint.getFontMetrics().descent;
        }else{// 左边
            // A non-negative x is the text's left edge as a fraction of the width.
            x = item.x * viewWidth;
            y = y + (item.y >= 0 ? item.y : item.y+1) * viewHeight - paint.getFontMetrics().descent;
        }

        canvas.drawText(item.text, x, y, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //绘制文字
        ArrayList<TextItem> texts = EditorState.getInstance().texts;
        if (texts != null) {
            for (TextItem item : texts) {
                drawTextItem(canvas,paint,item);
            }
        }

        //绘制贴图
        ArrayList<Sticker> stickers = EditorState.getInstance().stickers;
        if (stickers != null) {
            for (Sticker item : stickers) {
                // Sticker coordinates are the bitmap's top-left corner; the paint is whatever the
                // last text item left in it.
                float x = item.x * viewWidth;
                float y = item.y * viewHeight;
                canvas.drawBitmap(item.bitmap, x, y, paint);
            }
        }

        //绘制文本贴纸组合
        LayerItem layer = EditorState.getInstance().layer;
        if (layer != null) {
            if (layer.text != null) {
                drawTextItem(canvas,paint,layer.text);
            }
            if (layer.sticker != null && layer.text != null) {
                TextItem item = layer.text;
                float x=0;// 默认为左上角
                float y=0;

                if(item.x == 0 && item.y == 0){
                    x = 0;
                }else if(item.x < 0){// 右边
                    // The text's horizontal centre is measured with the paint still set up by
                    // drawTextItem for layer.text, so this must run before paint.reset below.
                    x = (item.x + 1) * this.viewWidth - paint.measureText(item.text)/2;
                }else{// 左边
                    x = item.x * this.viewWidth + paint.measureText(item.text)/2;
                }
                x = x - layer.sticker.bitmap.getWidth() / 2.0F;// 贴纸X坐标
                // Starting from the baseline, taking off the descent and adding the negative
                // ascent reaches the text top. Adding the leading, taking off a further 0.01875 of
                // the height (20.25 px at 1080) and subtracting the bitmap height places the
                // sticker's bottom edge above the text.
                y = ((item.y >= 0 ? item.y : item.y + 1) - 0.01875F) * viewHeight - paint.getFontMetrics().descent + paint.getFontMetrics().ascent
                        + paint.getFontMetrics().leading - layer.sticker.bitmap.getHeight();// 贴纸Y坐标

                paint.reset();
                paint.setAntiAlias(true);

                canvas.drawBitmap(layer.sticker.bitmap, x, y, paint);
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Same square sizing as BgView, ignoring the measure specs.
        DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();
        viewWidth = dm.widthPixels;
        viewHeight = viewWidth;//宽高相同

        super.setMeasuredDimension(viewWidth,viewHeight);
    }

}
