/*
 * Holds a mixed list of leaderboard rows for a recycler view: score rows, an error row and footer
 * rows, where each row's type decides both its layout and how it is bound. Subclasses supply
 * onRetry and onLoadMore, which run when the error row or a footer row is clicked. setScores or
 * replaceScores load the first page, and appendScores adds later pages and marks any gap in ranks.
 */
package app.filter;

import com.dranotia.skitracker.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.history.LeaderboardFragment;
import app.model.RankResult;
import app.session.view.BindableViewHolder;
import app.session.view.ErrorViewHolder;
import app.session.view.FooterViewHolder;
import app.session.view.ItemViewHolder;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;

import java.util.ArrayList;

public abstract class ScoreListAdapter
    extends RecyclerView.Adapter<BindableViewHolder> {

  private LeaderboardFragment.ScoreFormatter formatter;
  private ArrayList<RankResult> items;
  private long highlightRank = -1;

  public ScoreListAdapter(LeaderboardFragment.ScoreFormatter formatter) {
    this.formatter = formatter;
  }

  public abstract void onRetry();
  public abstract void onLoadMore();

  /**
   * Only acts when the last row is a score, and the list must not be empty. If the batch starts
   * past the next rank, say rank 10 followed by a batch from 40, a flag row goes in before the
   * scores; otherwise scores ranked 10 or below are dropped as already shown. A TimedRank row
   * follows unless lastItem is set.
   */
  public void appendScores(
      LeaderboardScoreBuffer leaderboardScoreBuffer,
      long tr_in,
      boolean lastItem) {

    RankResult last = items.get(items.size() - 1);
    if (last.getType() == 1) {
      RankResult.ScoreRank lastScore = (RankResult.ScoreRank)last;
      long prevLastRank = lastScore.getScore().getRank();
      // If there is a gap, mark it before adding the new scores
      if (prevLastRank + 1 < leaderboardScoreBuffer.get(0).getRank()) {
        items.add(new RankResult.FlagRank(lastItem));
        for (LeaderboardScore lbs : leaderboardScoreBuffer) {
          items.add(new RankResult.ScoreRank(lbs));
        }
        if (!lastItem) items.add(new RankResult.TimedRank(tr_in, false));
      // Otherwise just skip already fetched items
      } else {
        for (LeaderboardScore lbs : leaderboardScoreBuffer) {
          if (lbs.getRank() > 10) items.add(new RankResult.ScoreRank(lbs));
        }
        if (!lastItem) items.add(new RankResult.TimedRank(tr_in, false));
      }
    }
    notifyDataSetChanged();
  }

  /**
   * Unlike appendScores and replaceScores, this sends no change notification to the view.
   */
  public void appendFooter(long tr_in, boolean lastItem) {
    // Add a footer after the last score
    if (!lastItem) {
      RankResult last = items.get(items.size()-1);
      if (last.getType() == 1) {
        items.add(new RankResult.TimedRank(tr_in, false));
      }
    }
  }

  /**
   * With items null, getItemCount reports 0, so the list shows nothing until scores are set again.
   */
  public void clear() {
    items = null;
    notifyDataSetChanged();
  }

  public void bindRow(BindableViewHolder holder, int position) {
    RankResult row = items.get(position);
    // Score rows go through bindEntry with a highlight flag from the rank match; every other row
    // binds through the generic bind.
    if (row.getType() == 1) {
      ((ItemViewHolder)holder).bindEntry(row, row.getRank() == highlightRank);
    } else {
      holder.bind(row);
    }
  }

  @Override
  public BindableViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
    // Type values come from getItemViewType: 1 is a score row, 3 an error row that retries, and
    // any other type gets a footer that loads more.
    switch (type) {
      case 1:
        View view = LayoutInflater.from(viewGroup.getContext())
            .inflate(R.layout.list_item_score, viewGroup, false);
        return new ItemViewHolder(view) {
          @Override
          public CharSequence formatScore(long score) {
            return formatter.format(score);
          }
        };
      case 3:
        view = LayoutInflater.from(viewGroup.getContext())
            .inflate(R.layout.list_item_error, viewGroup, false);
        return new ErrorViewHolder(view) {
          @Override
          public void onClickAction() {
            onRetry();
          }
        };
      default: // FOOTER
        view = LayoutInflater.from(viewGroup.getContext())
            .inflate(R.layout.list_item_footer, viewGroup, false);
        return new FooterViewHolder(view) {
          @Override
          public void onClickAction() {
            onLoadMore();
          }
        };
    }
  }

  public void setHighlightRank(long highlightRank) {
    this.highlightRank = highlightRank;
  }

  /**
   * Replaces the rows without notifying the view, unlike replaceScores.
   */
  public void setScores(LeaderboardScoreBuffer result) {
    items = new ArrayList<RankResult>(result.getCount());
    for (LeaderboardScore lbs : result) {
      items.add(new RankResult.ScoreRank(lbs));
    }
  }

  public void replaceScores(LeaderboardScoreBuffer result) {
    items = new ArrayList<RankResult>(result.getCount());
    for (LeaderboardScore lbs : result) {
      items.add(new RankResult.ScoreRank(lbs));
    }
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return items == null ? 0 : items.size();
  }

  @Override
  public int getItemViewType(int position) {
    return items.get(position).getType();
  }

  @Override
  public void onBindViewHolder(BindableViewHolder holder, int position) {
    bindRow(holder, position);
  }
}
