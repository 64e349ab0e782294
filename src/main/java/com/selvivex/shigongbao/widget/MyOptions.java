/*
 * Builds a horizontally scrolling row of selectable titles, inflating one item_machine_title child
 * per entry into the group container. Each of the three data setters clears the row, adds one
 * clickable child per title, and selects the first child when any exist. select moves the
 * highlight and scrolls the row so the chosen child is centred against the screen width the caller
 * passed in. It remembers the last highlighted TextView in selText so that title can be reset.
 * Clicks reach MyOptionListener, either as the Category object or as the index, depending on which
 * setter built the row.
 */
package com.selvivex.shigongbao.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvivex.shigongbao.R;
import com.selvivex.shigongbao.interfaces.MyOptionListener;
import com.selvivex.shigongbao.protocol.MachineTypeProtocol;

import java.util.ArrayList;
import java.util.List;

public class MyOptions extends LinearLayout {
    View root;
    HorizontalScrollView hScroll;
    LinearLayout group;
    float TEXT_DEF_SIZE=14;
    float TEXT_SEL_SIZE=14;
    int TEXT_DEF_COLOR=Color.GRAY;
    int TEXT_SEL_COLOR=Color.RED;
    int LINE_COLOR = Color.argb(0xff,0x14,0,0);
    List<String> titles =new ArrayList<>();
    String [] titleArray = new String[5];
    /**
     * The highlighted title. It is null until the first select, which is why setDef accepts null.
     */
    TextView selText;
    View selLine;
    Context context;
    /**
     * Supplied by each data setter and used only for the centring scroll in select.
     */
    int screenWid=0;
    int linehei=0;
    MyOptionListener listener;
    List<View> childs = new ArrayList<>();
    public MyOptions(Context context) {
        this(context,null);
    }

    public MyOptions(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }
    public MyOptions(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context,attrs, defStyleAttr,0);
    }
    public MyOptions(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context=context;
        root= View.inflate(context, R.layout.layout_options,this);
        hScroll=root.findViewById(R.id.myoption_hs);
        group=root.findViewById(R.id.myoptions_content);
    }

    public void removeAllChildView() {
        group.removeAllViews();
        childs.clear();
        titles.clear();
    }

    /**
     * Fills the row from categories, using each Category's name as the title. A click reports the
     * Category itself rather than its index.
     */
    public void setMerchineData(List<MachineTypeProtocol.Category> data, int screenWid) {
        this.screenWid=screenWid;
        group.removeAllViews();
        childs.clear();
        titles.clear();
        Log.e("ramon","size:"+data.size());
        for(int i = 0; i < data.size(); i++) {
            titles.add(data.get(i).name);
        }

        for(int i=0;i<titles.size();i++){
            String string=titles.get(i);
            View child=View.inflate(context, R.layout.item_machine_title,null);
            final TextView text=child.findViewById(R.id.myoption_title);
            text.setText(string);
            setDef(text);

            // A final copy of the loop index gives each click handler its own position.
            final int index=i;
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                    if(listener!=null){
                        Log.e("ramon",""+index);
                        listener.onClick(data.get(index));
                    }
                }
            });
            childs.add(child);
            group.addView(child);
        }

        if (!data.isEmpty()) {
            select(0);
        }

    }
    /**
     * 设置数据
     * @param titles 文本内容
     * @param screenWid 屏幕宽度
     */
    public void setData(List<String> titles ,int screenWid){
        this.screenWid=screenWid;
        // The caller's list is stored as is rather than copied.
        this.titles=titles;
        group.removeAllViews();
        childs.clear();

        for(int i=0;i<this.titles.size();i++){
            String string=this.titles  .get(i);
            View child=View.inflate(context, R.layout.item_machine_title,null);
            final TextView text=child.findViewById(R.id.myoption_title);
            text.setText(string);
            setDef(text);

            final int index=i;
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                    if(listener!=null){
                        listener.onClick(index);
                    }
                }
            });
            childs.add(child);
            group.addView(child);
        }
        // Selecting only when children exist keeps select from looking up index 0 in an empty
        // list.
        if (!childs.isEmpty()) {
            select(0);
        }
    }
    /**
     * 设置数据
     * @param titleArray 文本内容
     * @param screenWid 屏幕宽度
     */
    public void setData(String [] titleArray ,int screenWid){
        this.screenWid=screenWid;
        this.titleArray=titleArray;
        group.removeAllViews();
        childs.clear();
        // This builds the row the same way as the list overload but reads the titles from the
        // array.
        for(int i=0;i<this.titleArray.length;i++){
            String string=this.titleArray[i];
            View child=View.inflate(context, R.layout.item_machine_title,null);
            final TextView text=child.findViewById(R.id.myoption_title);
            text.setText(string);
            setDef(text);

            final int index=i;
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                    if(listener!=null){
                        listener.onClick(index);
                    }
                }
            });
            childs.add(child);
            group.addView(child);
        }
        if (!childs.isEmpty()) {
            select(0);
        }
    }
    public void setBackgroudColor(int color){
        group.setBackgroundColor(color);
    }
    public void select(int index){
        View child=childs.get(index);
        int left=child.getLeft();
        int wid=child.getMeasuredWidth();
        // The scroll target puts the child's centre at the middle of the screen width. For
        // example, a child at left 600 with width 200 and screenWid 1080 gives 600 + 100 - 540 =
        // 160.
        int disReal=left+wid/2-screenWid/2;
        hScroll.smoothScrollTo(disReal,0);

        // The field still holds the previous selection here, so this call resets that title to the
        // default style. The local variable declared next shadows the field, and setSelect then
        // stores the new title back into the field.
        setDef(selText);
        TextView selText=child.findViewById(R.id.myoption_title);
        setSelect(selText);
    }

    public void setOnItemClick(MyOptionListener listener){
        this.listener=listener;
    }

    /**
     * The style setters only change the values that later setDef and setSelect calls use. Titles
     * already on screen keep their look until they are reset or selected again.
     */
    public void setSelctTextSize(float size){
        TEXT_SEL_SIZE=size;
    }
    public void setDefTextSize(float size){
        TEXT_DEF_SIZE=size;
    }
    public void setSelctTextColor(int color){
        TEXT_SEL_COLOR=color;
    }
    public void setDefTextColor(int color){
        TEXT_DEF_COLOR=color;
    }
    public void setLineColor(int color){
        LINE_COLOR=color;
    }
    /**
     * Resets a title to the default size and colour and removes its highlight background. A null
     * text is ignored.
     */
    private void setDef(TextView text){
        if(text!=null){
            text.setTextSize(TEXT_DEF_SIZE);
            text.setTextColor(TEXT_DEF_COLOR);
            text.setBackground(null);
        }
    }
    /**
     * Applies the selected size and colour plus the rounded yellow background, then records the
     * text as the current selection.
     */
    private void setSelect(TextView text){
        text.setTextSize(TEXT_SEL_SIZE);
        text.setTextColor(TEXT_SEL_COLOR);
        Drawable drawable = getResources().getDrawable(R.drawable.bg_all_radius_yellow_2dp);
        text.setBackground(drawable);
        selText=text;
    }
}
