/*
 * Leaderboard footer row. It shows its read-more marker when the bound FlagRank's flag is set and
 * forwards taps anywhere on the row to onClickAction.
 */
package app.session.view;

import com.dranotia.skitracker.R;
import android.view.View;

import app.model.RankResult;

public abstract class FooterViewHolder extends BindableViewHolder implements View.OnClickListener {
    private View clickView;

    public FooterViewHolder(View itemView) {
        super(itemView);
        clickView = itemView.findViewById(R.id.readMoreFlag);
    }

    @Override
    public void bind(RankResult item) {
        // The item is cast without a type check. INVISIBLE keeps the marker's space when it is
        // hidden.
        clickView.setVisibility(((RankResult.FlagRank) item).getFlag() ? View.VISIBLE : View.INVISIBLE);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        onClickAction();
    }

    public abstract void onClickAction ();
}
