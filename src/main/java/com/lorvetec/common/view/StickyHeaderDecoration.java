/*
 * RecyclerView decoration that paints a 32 dp header bar over the top of the list. The bar shows
 * the label of the first visible item and is pushed up as the next group header row scrolls in. It
 * reads labels from the items of a CalendarList.CalendarAdapter, so it expects that adapter.
 */
package com.lorvetec.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration  {

     Paint headerPaint;
     Paint textPaint;
     Paint dividerPaint;



    public StickyHeaderDecoration(){
        super();
        headerPaint = new Paint();
        textPaint = new Paint();
        dividerPaint = new Paint();

        headerPaint.setColor(Color.parseColor("#ffffff"));
        headerPaint.setStyle(Paint.Style.FILL);

        textPaint.setColor(Color.parseColor("#ff6600"));
        textPaint.setAntiAlias(true);

        dividerPaint.setAntiAlias(true);
        dividerPaint.setColor(Color.parseColor("#dddddd"));
    }


    /**
     * Drawn after the children, so the bar covers the rows below it.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        //没有子view就跳过，提升效率
        int childCount = parent.getChildCount();
        if(childCount <= 0){
            return;
        }
        Context context = parent.getContext();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // DP值根据不同的屏幕分辨率转换为像素值;
        int headHeight = (int) (32 * dm.density + 0.5f);
        // calendar adapter
        CalendarList.CalendarAdapter adapter = (CalendarList.CalendarAdapter)parent.getAdapter();

//        ------------处理第一个----------
        View childFirst = parent.getChildAt(0);
        int current = parent.getChildAdapterPosition(childFirst);
        String tag = adapter.items.get(current).getLabel();


        String nextTag = "";
        int offset = 0;
        // Finds the topmost visible child with view type 2 and takes its label and top edge. At
        // density 2, headHeight is 64 px. A next header with another label at top 40 gives offset
        // -(64 - 40) = -24, so the bar spans -24 to 40 and ends where that header starts. A
        // matching label, or a top of 64 or more, leaves the offset at 0.
        for(int i = 0; i < parent.getChildCount(); i++){
            View childAt = parent.getChildAt(i);
            RecyclerView.ViewHolder childViewHolder = parent.getChildViewHolder(childAt);
            //类型为 2 的是分组标题
            boolean isHeader = 2 == childViewHolder.getItemViewType();
            if(isHeader){
                nextTag = adapter.items.get(parent.getChildAdapterPosition(childAt)).getLabel();
                offset = childAt.getTop();
                break;
            }
        }
        //下一个标题靠近时把当前标题向上推
        offset = 0 - (nextTag.equals(tag) || offset >= headHeight ?
                0 :
                headHeight-offset);

        //画矩形
        c.drawRect(parent.getLeft(),offset,parent.getRight(), headHeight+offset,headerPaint);
        //画标题文字
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(15 * dm.density + 0.5f);
        // The baseline sits at the middle of the bar's visible part, centred across the parent's
        // width.
        c.drawText(tag, parent.getRight() / 2, (headHeight+ offset) / 2, textPaint);
    }

}
