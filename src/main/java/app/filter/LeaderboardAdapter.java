/*
 * Shows a buffer of leaderboard scores in a recycler list, one row per score, and marks the row
 * whose rank matches a chosen highlight rank. Rows show a medal icon for ranks 1 to 3 or the
 * number otherwise, the formatted score, the player's name and avatar, and a date and location
 * decoded from the score tag. setScores replaces the whole buffer while updateScores announces
 * only the inserted range, and findHighlightPosition lets callers find the highlighted row.
 */
package app.filter;

import com.dranotia.skitracker.R;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;

import app.history.LeaderboardFragment;
import util.AppUtils;

import java.text.DateFormat;
import java.util.Date;

/**
 * An adapter to bind score view holders.
 */
public class LeaderboardAdapter
    extends RecyclerView.Adapter<LeaderboardAdapter.ScoreViewHolder> {

  private LeaderboardScoreBuffer scores;
  private LeaderboardFragment.ScoreFormatter formatter;
  /**
   * -1 means no highlight, since findHighlightPosition only searches for ranks of 1 or more.
   */
  private long highlightRank = -1;

  public static class ScoreViewHolder extends RecyclerView.ViewHolder {

    private TextView rankText;
    private TextView nameText;
    private TextView scoreText;
    private ImageView rankIcon;
    private ImageView avatarView;
    private TextView dateText;
    private TextView locationText;
    private View highlightView;

    /**
     * Each holder creates its own image manager and short date format, which bind uses for the
     * avatar and the tag date.
     */
    private ImageManager imageManager;
    private DateFormat dateFormat;

    LeaderboardFragment.ScoreFormatter formatter;

    public ScoreViewHolder(View root, LeaderboardFragment.ScoreFormatter formatter) {
      super(root);
      rankText = root.findViewById(R.id.text_rank);
      nameText = root.findViewById(R.id.text_name);
      scoreText = root.findViewById(R.id.text_score);
      rankIcon = root.findViewById(R.id.image_rank);
      avatarView = root.findViewById(R.id.image_avatar);
      dateText = root.findViewById(R.id.date_text);
      locationText = root.findViewById(R.id.location_text);
      highlightView = root.findViewById(R.id.shadow_highlight);

      imageManager = ImageManager.create(root.getContext());

      if (dateFormat == null) {
        dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
      }
      this.formatter = formatter;
    }

    void bind(LeaderboardScore score, boolean highlight) {
      // Ranks 1 to 3 show a drawable instead of text; a rank below 1 also enters this branch and
      // falls to the default case, which shows the number as text.
      if (score.getRank() < 4) {       // TOP 3
        rankText.setVisibility(View.GONE);
        rankIcon.setVisibility(View.VISIBLE);
        switch ((int) score.getRank()) {
          case 1:
            rankIcon.setImageResource(R.drawable.leaderboard_first);
            break;
          case 2:
            rankIcon.setImageResource(R.drawable.leaderboard_2nd);
            break;
          case 3:
            rankIcon.setImageResource(R.drawable.leaderboard_3rd);
            break;
          default:
            rankText.setText(String.valueOf(score.getRank()));
            rankText.setVisibility(View.VISIBLE);
            rankIcon.setVisibility(View.GONE);
            break;
        }
      } else {              // OTHERS
        rankText.setText(String.valueOf(score.getRank()));
        rankText.setVisibility(View.VISIBLE);
        rankIcon.setVisibility(View.GONE);
      }

      scoreText.setText(formatter.format(score.getRawScore()));
      Player player = score.getScoreHolder();
      nameText.setText(player.getDisplayName());
      imageManager
          .loadImage(avatarView, player.getIconImageUri(), R.drawable.player_avatar_placeholder);
      String date = "";
      String location = "";
      try {
        String scoreTag = score.getScoreTag();
        // A tag of 16 or more characters starts with a 16-digit hexadecimal millisecond timestamp,
        // and any characters after it hold the location.
        if (scoreTag != null && scoreTag.length() > 15) {
          long timestamp = Long.valueOf(scoreTag.substring(0, 16), 16);
          date = dateFormat.format(new Date(timestamp));

          // Only highlighted position can choose not to show a
          // location.
          boolean showLocation = true;
          // The highlighted row reads the user's preference, which defaults to showing the
          // location when it was never set.
          if (highlight) {
            SharedPreferences prefs =
                AppUtils.getPreferences(itemView.getContext());
            showLocation = prefs.getBoolean("share_location_in_leaderboard", true);
          }
          if (scoreTag.length() > 16 && showLocation) {
            // Unformat the string
            location = scoreTag.substring(16).replace("_", ", ").replace("-", " ");
          }
        }
      } catch (Exception ex) {
        // A tag prefix that isn't valid hexadecimal throws during parsing, leaving both date and
        // location empty for the row.
        Log.d("TAG RECORD", ex.getMessage());
      }
      dateText.setText(date);
      locationText.setText(location);

      // Highlighted rows get a fixed background colour and a visible shadow view; other rows get
      // colour 0 and keep the shadow's space with INVISIBLE.
      int back = highlight ? 0xffe3ecf3 : 0x00000000;
      itemView.setBackgroundColor(back);

      int visible = highlight ? View.VISIBLE : View.INVISIBLE;
      highlightView.setVisibility(visible);
    }
  }

  public LeaderboardAdapter(LeaderboardFragment.ScoreFormatter formatter) {
    this.formatter = formatter;
  }

  public void setHighlightRank(long highlightRank) {
    this.highlightRank = highlightRank;
  }

  /**
   * Walks the buffer in order and returns the index of the first score whose rank equals
   * highlightRank, or 0 when there is no buffer, no highlight or no match; with ranks 5, 6, 7 and
   * highlight 7 it returns 2.
   */
  public int findHighlightPosition() {
    if (scores != null) {
      // Find the position of the highlight holder
      if (highlightRank >= 1) {
        int position = 0;
        for (LeaderboardScore score : scores) {
          if (score.getRank() == highlightRank) {
            return position;
          }
          position++;
        }
      }
    }
    return 0;
  }

  public void setScores(LeaderboardScoreBuffer scores) {
    this.scores = scores;
    notifyDataSetChanged();
  }

  /**
   * Needs setScores to have run first, since it reads the old buffer's count. The inserted size is
   * the difference in counts; startPosition 0 means the new scores follow the old ones, so with 25
   * old and 50 new scores 25 items are announced at position 25, while any other value announces
   * them at the top.
   */
  public void updateScores(LeaderboardScoreBuffer scores, int startPosition) {
    long originalCount = this.scores.getCount();
    long count = scores.getCount();
    int deltaCount = (int)Math.abs(count - originalCount);
    this.scores = scores;
    if (startPosition == 0) {
      startPosition = (int)originalCount;
    } else {
      startPosition = 0;
    }
    notifyItemRangeInserted(startPosition, deltaCount);
  }

  public void bindHolder(ScoreViewHolder holder, int position) {
    LeaderboardScore score = scores.get(position);
    // The highlight is recomputed on every bind, so a recycled holder always gets the state of its
    // new score.
    boolean highlight = score.getRank() == highlightRank;
    holder.bind(score, highlight);
  }

  @Override
  public int getItemCount() {
    return scores == null ? 0 : scores.getCount();
  }

  @Override
  public LeaderboardAdapter.ScoreViewHolder onCreateViewHolder(
      ViewGroup viewGroup, int type) {
    View view = LayoutInflater.from(viewGroup.getContext())
        .inflate(R.layout.list_item_player_score, viewGroup, false);
    return new ScoreViewHolder(view, formatter);
  }

  @Override
  public void onBindViewHolder(ScoreViewHolder holder, int position) {
    bindHolder(holder, position);
  }

  public LeaderboardScoreBuffer getScores() {
    return scores;
  }
}
