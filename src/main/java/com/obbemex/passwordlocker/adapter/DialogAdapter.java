/*
 * Shows a list of name-and-icon rows in a RecyclerView for a category dialog and reports which row
 * was tapped. The adapter inflates each row, styles its name text and wraps the row in a DialogVH
 * that carries the listener. Binding then copies the DialogItem at the row's index into that
 * holder's views.
 */
package com.obbemex.passwordlocker.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obbemex.passwordlocker.R;
import com.obbemex.passwordlocker.helpers.FontsHelper;
import com.obbemex.passwordlocker.interfaces.DialogCategoryListener;

import java.util.List;

public class DialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private DialogCategoryListener mListener;
    /**
     * Held by reference, not copied, so later edits to the caller's list are what onBindViewHolder
     * and getItemCount read.
     */
    private List<DialogItem> mList;

    public DialogAdapter(List<DialogItem> list, DialogCategoryListener listener) {
        mList = list;
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_category_item, parent, false);
        TextView textView = (TextView) view.findViewById(R.id.tv_name);
        // Typeface and size are set once per created view, so recycled holders keep them and
        // binding only changes the icon and name.
        textView.setTypeface(FontsHelper.getHelveticaBold(parent.getContext()));
        textView.setTextSize(18);
        return DialogVH.newInstance(view, mListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns DialogVH.
        DialogVH dialogVH = (DialogVH) holder;
        DialogItem item = mList.get(position);
        dialogVH.setIcon(item.getIcon());
        dialogVH.setName(item.getName());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class DialogItem {
        private Drawable icon;
        private String name;

        public void setIcon(Drawable icon) {
            this.icon = icon;
        }

        public Drawable getIcon() {
            return icon;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

    }
}
