/*
 * Base for leaderboard rows that are filled from a RankResult through bind.
 */
package app.session.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.model.RankResult;

public abstract class BindableViewHolder extends RecyclerView.ViewHolder {
    public BindableViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind (RankResult item);
}
