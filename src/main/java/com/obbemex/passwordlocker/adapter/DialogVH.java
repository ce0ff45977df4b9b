/*
 * Holds one dialog row's icon and name views and turns a tap anywhere on the row into a call to
 * DialogCategoryListener with the row's position.
 */
package com.obbemex.passwordlocker.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obbemex.passwordlocker.R;
import com.obbemex.passwordlocker.interfaces.DialogCategoryListener;

public class DialogVH extends RecyclerView.ViewHolder implements View.OnClickListener {

    private View rootView;
    private ImageView ivIcon;
    private TextView tvName;
    private DialogCategoryListener mListener;

    public DialogVH(View itemView, DialogCategoryListener listener) {
        super(itemView);
        rootView = itemView;
        ivIcon = (ImageView) rootView.findViewById(R.id.iv_icon);
        tvName = (TextView) rootView.findViewById(R.id.tv_name);
        // The whole row receives clicks, not just the icon or the text.
        rootView.setOnClickListener(this);
        mListener = listener;
    }

    public static DialogVH newInstance(View itemView, DialogCategoryListener listener) {
        return new DialogVH(itemView, listener);
    }

    public void setIcon(Drawable drawable) {
        ivIcon.setImageDrawable(drawable);
    }

    public void setName(String name) {
        tvName.setText(name);
    }

    @Override
    public void onClick(View v) {
        // The layout position is the index the row shows now, which matches the item the adapter
        // bound from its list at that index.
        int position = getLayoutPosition();
        // With a null listener, taps do nothing.
        if (mListener != null) {
            mListener.onClicked(position);
        }
    }
}
