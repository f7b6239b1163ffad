/*
 * Shows the application's shared selection list directly, so swaps and path replacements made on
 * that list appear here once the adapter is notified. Each bound cell reports its current adapter
 * position and path to the listener, which is the constructor's context cast to EditImageListener.
 * swap changes the shared list and animates the move in one step.
 */
package com.renvomex.slideshowapp.slideshowmaker.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renvomex.slideshowapp.slideshowmaker.Application.MyApplication;
import com.renvomex.slideshowapp.slideshowmaker.Model.ImageData;
import com.renvomex.slideshowapp.slideshowmaker.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The chosen photos as grid cells. The context must be the EditImageListener that a tap on a cell
 * tells.
 */
public class ImageEditAdapter extends RecyclerView.Adapter<ImageEditAdapter.Holder> {

    public interface EditImageListener {
        void editImageListener(int pos, String path);
    }

    private final Context context;
    private final EditImageListener editImageListener;
    /**
     * This is the same list object that MyApplication holds, not a copy. Changes made elsewhere
     * show here only after a notify call on this adapter.
     */
    private final ArrayList<ImageData> images =
            MyApplication.getInstance().getSelectedImages();

    public ImageEditAdapter(Context context) {
        this.context = context;
        // The cast throws ClassCastException when the context doesn't implement EditImageListener.
        this.editImageListener = (EditImageListener) context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        Glide.with(context).load(images.get(position).imagePath).into(holder.ivThumb);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not taken from the bind, because a swap moves
                // a cell without rebinding it.
                int pos = holder.getAdapterPosition();
                editImageListener.editImageListener(pos, images.get(pos).imagePath);
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    /** Swaps two photos in the selection and moves their cells. */
    public void swap(int fromPos, int toPos) {
        // Example: swap(2, 1) on [a, b, c] gives [a, c, b].
        Collections.swap(images, fromPos, toPos);
        notifyItemMoved(fromPos, toPos);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView ivThumb;

        Holder(View itemView) {
            super(itemView);
            ivThumb = itemView.findViewById(R.id.ivThumb);
        }
    }
}
