/*
 * Leaderboard entry row. For a score result it shows the rank as a medal icon or a number, the
 * formatted score, the player's name and avatar, and a date and location tag read from the score
 * tag. bind draws the row without highlight; bindEntry with highlight tints the row and shows the
 * highlight marker. Subclasses supply formatScore to render the score.
 */
package app.session.view;

import com.dranotia.skitracker.R;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;

import java.text.DateFormat;
import java.util.Date;

import app.model.RankResult;

import util.AppUtils;

public abstract class ItemViewHolder extends BindableViewHolder {
    private TextView rankView;
    private TextView nameView;
    private TextView scoreView;
    private ImageView rankIconView;
    private TextView dateView;
    private TextView tagView;
    private ImageView avatarView;
    /**
     * Created per holder to load player avatars.
     */
    private ImageManager imageManager;
    private View highlightView;

    /**
     * All instances share this; the first constructor creates it.
     */
    private static DateFormat dateFormat;

    public ItemViewHolder(View itemView) {
        super(itemView);
        rankView = (TextView) itemView.findViewById(R.id.rankView);
        nameView = (TextView) itemView.findViewById(R.id.scoreHolderView);
        scoreView = (TextView) itemView.findViewById(R.id.scoreView);
        rankIconView = (ImageView) itemView.findViewById(R.id.rankIcon);
        avatarView = (ImageView) itemView.findViewById(R.id.scorePhotoView);
        dateView = (TextView) itemView.findViewById(R.id.dateView);
        tagView = (TextView) itemView.findViewById(R.id.tagView);
        highlightView = itemView.findViewById(R.id.highlightView);

        imageManager = ImageManager.create(itemView.getContext());

        // date format
        if (dateFormat == null) {
            dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        }
    }

    /**
     * Turns the raw leaderboard score into display text.
     */
    public abstract CharSequence formatScore (long score);

    @Override
    public void bind (RankResult item) {
        bindEntry (item, false);
    }

    public void bindEntry (RankResult item, boolean highlight) {
        String tag = "";
        // Only type 1 results are drawn; any other type keeps the row's previous contents.
        if (item.getType() == 1) {
            LeaderboardScore score = ((RankResult.ScoreRank) item).getScore();

            // Ranks 1 to 3 get a medal icon and the number is hidden. A rank below 1 reaches the
            // default branch and is shown as a number.
            if (score.getRank() < 4) {
                int rank = (int) score.getRank();
                rankView.setVisibility(View.GONE);
                rankIconView.setVisibility(View.VISIBLE);
                switch (rank) {
                    case 1:
                        rankIconView.setImageResource(R.drawable.ic_1st_place);
                        break;
                    case 2:
                        rankIconView.setImageResource(R.drawable.ic_2nd_place);
                        break;
                    case 3:
                        rankIconView.setImageResource(R.drawable.ic_3rd_place);
                        break;
                    default:
                        rankView.setText(String.valueOf(score.getRank()));
                        rankView.setVisibility(View.VISIBLE);
                        rankIconView.setVisibility(View.GONE);
                        break;
                }
            } else {
                rankView.setText(String.valueOf(score.getRank()));
                rankView.setVisibility(View.VISIBLE);
                rankIconView.setVisibility(View.GONE);
            }

            scoreView.setText(formatScore(score.getRawScore()));

            Player player = score.getScoreHolder();
            nameView.setText(player.getDisplayName());
            // The default rider drawable is used until the avatar loads, or when there is none.
            imageManager.loadImage(avatarView, player.getIconImageUri(), R.drawable.ic_default_rider);

            // date and tag
            String date = "";
            try {
                String scoreTag = score.getScoreTag();
                if (scoreTag != null) {
                    // A tag of at least 16 characters starts with the score date, written as 16
                    // hex digits of epoch milliseconds. Anything after those digits is the
                    // location.
                    if (scoreTag.length() > 15) {
                        long dateStart = Long.valueOf(scoreTag.substring(0, 16), 16);
                        date = dateFormat.format(new Date (dateStart));
                        if (scoreTag.length() > 16) {
                            // A highlighted row shows the location only if
                            // share_location_in_leaderboard is on (default true); other rows
                            // always show it.
                            if (!highlight || AppUtils.getPreferences(itemView.getContext()).getBoolean("share_location_in_leaderboard", true)) {
                                // Underscores become a comma and space, and hyphens become spaces;
                                // for example, "Hill_North-Side" reads "Hill, North Side".
                                tag = scoreTag.substring(16).replace("_", ", ").replace("-", " ");
                            }
                        }
                    } else {
                        tag = "";
                    }
                } else {
                    tag = "";
                }
            } catch (Exception e) {
                // A prefix that does not parse as hex ends up here, which leaves the date empty
                // and the tag unchanged.
                Log.d("TAG RECORD", e.getMessage());
            }
            dateView.setText(date);
            tagView.setText(tag);

            // A highlighted row gets a fixed opaque background; any other row is transparent.
            itemView.setBackgroundColor(highlight ? 0xFFE3ECF3 : Color.TRANSPARENT);
            highlightView.setVisibility(highlight ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
