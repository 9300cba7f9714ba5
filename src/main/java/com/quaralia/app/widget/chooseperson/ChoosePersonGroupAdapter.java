/*
 * Extends ChatGroupAdapter's expandable group list so that child rows can be ticked in the person
 * picker. Each child view that the superclass builds has its checkbox shown on request and its
 * checked state read from SelectionManager. It also gets click handlers that toggle the box and
 * report the new state through OnChildCheckListener. getAllItems flattens the children of every
 * group into a single list.
 */
package com.quaralia.app.widget.chooseperson;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.quaralia.app.adapter.ChatGroupAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChoosePersonGroupAdapter extends ChatGroupAdapter{

    public interface OnChildCheckListener{
        public void onChildCheck(int groupPosition, int childPosition, boolean checked);
    }

    /**
     * Used in single-select mode to uncheck the previously ticked child box.
     */
    private CheckBox lastChecked;
    /**
     * False by default, so boxes appear only after setCheckBoxVisible(true) and while
     * SelectionManager.hideCheckBox is off.
     */
    private Boolean showCheckBox = false;
    private OnChildCheckListener listener;

    public ChoosePersonGroupAdapter(Context context,List<Map<String, String>> groups, List<List<Map<String,String>>> children) {
        super(context,groups,children);
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = super.getChildView(groupPosition,childPosition,isLastChild,convertView,parent);
        // The cast requires the superclass view to carry a ChildViewHolder as its tag.
        final ChatGroupAdapter.ChildViewHolder holder = (ChildViewHolder)view.getTag();

        //是否显示复选框
        if(showCheckBox && !SelectionManager.getInstance().hideCheckBox) holder.chooseCheckBox.setVisibility(View.VISIBLE);

        //如果该用户已被选择
        if(SelectionManager.getInstance().isGroupMemberSelected(getChildItem(groupPosition, childPosition))){
            holder.chooseCheckBox.setChecked(true);
        }else{
            holder.chooseCheckBox.setChecked(false);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = holder.chooseCheckBox;

                //checkbox不能用的情况 people层，部分条件下不可用
                if (!checkBox.isEnabled())
                    return;
                boolean isChecked = checkBox.isChecked();
                // When boxes are hidden, the tap is reported as checked=true and no box is
                // toggled.
                if(SelectionManager.getInstance().hideCheckBox){
                    isChecked = false;
                }else{
                    if (isChecked) {
                        checkBox.setChecked(false);
                    } else {
                        checkBox.setChecked(true);

                        if(SelectionManager.getInstance().singleSelect){
                            // The previous box is unchecked whatever its current state; no running
                            // count is kept here.
                            if (lastChecked != null && lastChecked != checkBox) {
                                lastChecked.setChecked(false);
                            }
                        }
                    }
                    lastChecked = checkBox;
                }

                if(listener != null){
                    listener.onChildCheck(groupPosition,childPosition,!isChecked);
                }


            }
        });

        holder.chooseCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The box has already toggled itself, so its current state is passed on
                    // unchanged; unlike the row click, no single-select unchecking happens here.
                    listener.onChildCheck( groupPosition,childPosition,holder.chooseCheckBox.isChecked());
                }
            }
        });

        return view;
    }


    public void setCheckBoxVisible(Boolean visible) {
        showCheckBox = visible;

    }

    public void setOnChildCheckListener(OnChildCheckListener listener){
        this.listener = listener;
    }


    /**
     * Example: groups whose children are [a,b] and [c] give [a,b,c]; the group entries themselves
     * are not included.
     */
    public List<Map<String,String>> getAllItems(){
        List<Map<String,String>> items = new ArrayList<Map<String,String>>();

        for(List<Map<String,String>> childItems : children){
            items.addAll(childItems);
        }


        return items;
    }

}
