// Stand-in of the host app (not part of the add-on): only what the add-on uses.
package com.milerix.ultra.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** A list of focusable text rows; a click reports the row's position. */
public class TextListAdapter extends RecyclerView.Adapter<TextListAdapter.Holder> {
    public interface OnPick { void pick(int position); }

    public final List<String> items = new ArrayList<>();
    final OnPick onPick;

    public TextListAdapter(List<String> items, OnPick onPick) { this.items.addAll(items); this.onPick = onPick; }

    public static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView v) { super(v); }
    }

    @Override public Holder onCreateViewHolder(ViewGroup parent, int type) {
        TextView v = new TextView(parent.getContext());
        v.setFocusable(true);
        v.setClickable(true);
        v.setPadding(24, 16, 24, 16);
        v.setTextColor(0xFFFFFFFF);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(v);
    }

    @Override public void onBindViewHolder(Holder h, int position) {
        ((TextView) h.itemView).setText(items.get(position));
        h.itemView.setOnClickListener(v -> { if (onPick != null) onPick.pick(h.getAdapterPosition()); });
    }

    @Override public int getItemCount() { return items.size(); }
}
