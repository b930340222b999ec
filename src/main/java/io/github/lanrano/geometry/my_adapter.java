/*
 * Generic RecyclerView adapter that inflates one item layout for every row and leaves filling it
 * to an OnBindListener, which receives the holder and the row's element. It works on its own copy
 * of the element list, and its add, remove, change and move helpers edit that copy and send the
 * matching notification so rows animate. Click, long-click and drag-handle callbacks are attached
 * while binding, and only if an OnItemClickListener is set by then; they look up the element by
 * the holder's position at the moment of the event.
 */
package io.github.lanrano.geometry;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class my_adapter<T> extends RecyclerView.Adapter<my_adapter.view_holder> {


    public interface OnBindListener<T> {

        void onBind(view_holder holder, T entity);
    }
    private OnBindListener<T> mOnBindListener;
    /**
     * Id of the view inside each row that starts a drag when touched; -1 means rows have no drag
     * handle.
     */
    int drag_handle_id;
    private List<T> mData;//存放泛型仓库
    private final LayoutInflater mLayoutInflater;

    /**
     * Returns the internal list itself, so changes made through it reach the rows only after the
     * caller sends a notification.
     */
    public List<T> get_data(){
        return mData;
    }
    /**
     * Copies the given list, so later changes to the caller's list don't affect the adapter.
     */
    public void set_data(List<T> data){
        mData = new ArrayList<>();
        mData.addAll(data);

        notifyDataSetChanged();
    }
    private final int mLayout;//布局文件

    //构造方法中将传入的泛型仓库存入成员变量，以及解析器，项目布局都存放进成员变量
    public my_adapter(Context context, List<T> data, int layout, int drag_handle_id) {
        mLayoutInflater = LayoutInflater.from(context);//初始化解析器
        mData = new ArrayList<>();
        mData.addAll(data);//泛型数据
        mLayout = layout;//项目布局
        this.drag_handle_id = drag_handle_id;
    }

    @Override
    public view_holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(mLayout, parent, false);

        //mLayoutInflater.inflate的第三个参数值为false，因为parent是RecyclerView，将布局填充到RecyclerView中，
        //但是RecyclerView的布局填充动作最后是由系统来完成的
        view_holder vh = new view_holder(view);//设置一个item的布局

        return vh;
    }

    public void setOnBindListener(OnBindListener<T> onBindListener) {
        mOnBindListener = onBindListener;
    }

    @Override
    public void onBindViewHolder(view_holder holder, int position) {
        if(mOnBindListener != null) {
            mOnBindListener.onBind(holder, mData.get(position));
        }
        // Rows bound before setOnItemClickListener is called get no click handlers until they are
        // bound again.
        if(mOnItemClickListener != null){
            holder.itemView.setOnClickListener(view -> {
                // The position is read at click time, so a row moved since binding still reports
                // its current element.
                int layoutPosition = holder.getLayoutPosition();
                mOnItemClickListener.onItemClick(holder, layoutPosition, mData.get(layoutPosition));
            });
            holder.itemView.setOnLongClickListener(view -> {
                int layoutPosition = holder.getLayoutPosition();
                mOnItemClickListener.onItemLongClick(holder, layoutPosition, mData.get(layoutPosition));
                return true;
            });

            if(drag_handle_id != -1)
                holder.itemView.findViewById(drag_handle_id).setOnTouchListener((v, event) -> {
                    int layoutPosition = holder.getLayoutPosition();
                    // Only the first touch-down reports a drag start; returning true consumes the
                    // whole gesture on the handle.
                    if(event.getAction() == MotionEvent.ACTION_DOWN) mOnItemClickListener.onItemTouched(holder, layoutPosition, mData.get(layoutPosition));
                    v.performClick();
                    return true;
                });
        }
    }

    //将item中子控件调用方法重新封装，方便调用
    static class view_holder extends RecyclerView.ViewHolder{

        view_holder(View itemView) {
            super(itemView);

        }

        /**
         * Each helper finds the child by id on every call and casts it to the expected widget
         * type; set_image with a null bitmap clears the image.
         */
        void set_visibility(int id, int val) {
            itemView.findViewById(id).setVisibility(val);
        }

        void set_text(int id, String res) {
            ((TextView) itemView.findViewById(id)).setText(res);
        }

        void set_image(int id, Bitmap res) {
            if(res != null){
                ((ImageView) itemView.findViewById(id)).setImageBitmap(res);
            }
            else{
                ((ImageView) itemView.findViewById(id)).setImageDrawable(null);
            }
        }
        void set_checked(int id, boolean checked) {
            ((CheckBox) itemView.findViewById(id)).setChecked(checked);
        }
    }


    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }
    // 定义点击事件监听
    private OnItemClickListener<T> mOnItemClickListener;
    // 提供外部调用的公共方法
    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
    public interface OnItemClickListener<T> {
        void onItemClick(view_holder holder, int position, T entity);
        void onItemLongClick(view_holder holder, int position, T entity);
        void onItemTouched(view_holder holder, int position, T entity);
    }
    public void addData(int position, T data) {
        mData.add(position, data);//增加到此位置
        notifyItemInserted(position);//发送动画通知
    }

    public void removeData(int position) {
        mData.remove(position);
        notifyItemRemoved(position);//删除动画
    }

    public void changeData(int position, T data) {
        mData.set(position, data);
        notifyItemChanged(position);//发送动画
    }

    /**
     * Only the order of the data changes unless notify_item is true; otherwise the caller has to
     * notify the adapter.
     */
    public void swapData(int from, int to, boolean notify_item) {
        Collections.swap(mData, from, to);
        if(notify_item) {
            notifyItemChanged(from);
            notifyItemChanged(to);
        }
    }
    /**
     * Removes the element and inserts it at the target index, shifting the rows between. Example:
     * [A, B, C, D] moved from 0 to 2 becomes [B, C, A, D].
     */
    public void moveData(int from, int to) {
        T item = mData.get(from);
        mData.remove(from);
        mData.add(to, item);
        notifyItemMoved(from, to);
    }

}
