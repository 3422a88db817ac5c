/*
 * Leaderboard row shown when results cannot be loaded. For a RankResult of type 3 it shows a
 * no-connection message containing the item's time and sets the action button label. Button clicks
 * are passed to the subclass's onClickAction.
 */
package app.session.view;

import com.dranotia.skitracker.R;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.model.RankResult;

public abstract class ErrorViewHolder extends BindableViewHolder implements View.OnClickListener {
    private TextView titleView;
    private Button actionButton;

    public ErrorViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.titleView);
        actionButton = (Button) itemView.findViewById(R.id.actionButton);
    }


    @Override
    public void bind(RankResult item) {
        // Results of any other type leave the views as they were.
        if (item.getType() == 3) {
            RankResult.TimedRank timedRank = (RankResult.TimedRank) item;

            titleView.setText(titleView.getContext().getString(R.string.leaderboard_no_connect, timedRank.getTime() + ""));
            // A flagged item labels the button for details; any other item labels it for hiding.
            actionButton.setText(actionButton.getContext().getString(
                    timedRank.isFlagged() ? R.string.button_get_details : R.string.button_hide));
            actionButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        onClickAction();
    }

    public abstract void onClickAction ();
}
