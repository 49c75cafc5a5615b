package com.dorvazo.kl_gtp.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

public class SmartViewHolder extends RecyclerView.ViewHolder {

    public SmartViewHolder(View itemView) {
        super(itemView);
    }

    public View findViewById(int id) {
        return itemView.findViewById(id);
    }

    public void text(int id, CharSequence text) {
        ((TextView) findViewById(id)).setText(text);
    }

    public void image(int id, int resId) {
        ((ImageView) findViewById(id)).setImageResource(resId);
    }

    // loads the picture at url into the ImageView, replacing what a recycled row showed
    public void imageNet(int id, String url) {
        ImageView view = (ImageView) findViewById(id);
        Glide.with(view).load(url).into(view);
    }

    public View tag(int id, Object tag) {
        View view = findViewById(id);
        view.setTag(tag);
        return view;
    }

    public void viewVisible(int id) {
        findViewById(id).setVisibility(View.VISIBLE);
    }

    // shows a backdrop view (the frame behind a row's picture)
    public void bgVisible(int id) {
        viewVisible(id);
    }
}
