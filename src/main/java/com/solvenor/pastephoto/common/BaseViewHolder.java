package com.solvenor.pastephoto.common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base ViewHolder helps us reduce boilerplate code, it's not mandatory
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * Subclasses get no data passed in. They fetch their item in onBind through
     * getAdapterPosition.
     */
    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Called every time we need to bind new data
     */
    protected abstract void onBind();
}
