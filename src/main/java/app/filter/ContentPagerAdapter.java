/*
 * Supplies the pages of a view pager from one of two page enums chosen by a premium flag, which
 * sets the page count, the titles and the layout each page inflates. Each page object handed to
 * the pager is its inflated root view, so removal and identity checks work on the view itself.
 * Premium pages pick between two layout sets by screen height, and free pages resize their header
 * from a stored setting. setPremium rebuilds every page, and the listener hears once, after the
 * first pager update, that the pager is ready.
 */
package app.filter;

import com.dranotia.skitracker.R;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import app.altimeter.AppSettings;
import app.listeners.PagerListener;
import app.pages.FreePage;
import app.pages.PhonePage;
import app.pages.PremiumPage;

public class ContentPagerAdapter extends PagerAdapter {

  private Context context;
  private PagerListener listener;
  /**
   * Set on the first finishUpdate, so onPagerReady fires once per adapter.
   */
  private boolean initialized;

  private boolean premium = false;

  public ContentPagerAdapter(Context context, PagerListener listener, boolean premium) {
    this.context = context;
    this.premium = premium;
    this.listener = listener;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object obj) {
    container.removeView((View)obj);
  }

  @Override
  public void finishUpdate(ViewGroup container) {
    super.finishUpdate(container);
    if (!initialized && listener != null) {
      initialized = true;
      listener.onPagerReady();
    }
  }

  @Override
  public int getCount() {
    return premium ?
        PremiumPage.values().length :
        FreePage.values().length;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    if (premium) {
      PremiumPage page = PremiumPage.values()[position];
      return context.getString(page.getTitleId());
    } else {
      FreePage page = FreePage.values()[position];
      return context.getString(page.getTitleId());
    }
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    if (premium) {
      DisplayMetrics dm =
          container.getContext().getResources().getDisplayMetrics();
      // Converts screen height from pixels to dp; for example 1920 px at density 2.0 gives 960,
      // which is above 720 and selects the premium layouts.
      int height = Math.round(dm.heightPixels/dm.density);
      ViewGroup layout;
      LayoutInflater inflater = LayoutInflater.from(context);
      if (height > 720) {
        PremiumPage page = PremiumPage.values()[position];
        layout = (ViewGroup) inflater.inflate(page.getLayoutId(), container, false);
      } else {
        // Phone layouts use the same position while the count comes from PremiumPage, so PhonePage
        // needs at least as many values.
        PhonePage page = PhonePage.values()[position];
        layout = (ViewGroup) inflater.inflate(page.getLayoutId(), container, false);
      }
      container.addView(layout);
      return layout;
    } else {
      FreePage page = FreePage.values()[position];
      ViewGroup layout;
      LayoutInflater inflater = LayoutInflater.from(context);
      layout = (ViewGroup) inflater.inflate(page.getLayoutId(), container, false);

      // Header height depends on the fast ride setting
      View header = layout.findViewById(R.id.top_layout);
      // The params are changed in place before the page is added, so the first layout pass uses
      // the new height.
      ViewGroup.LayoutParams lp = header.getLayoutParams();
      lp.height = context.getResources().getDimensionPixelSize(
          AppSettings.isFastRideEnabled(context) ?
              R.dimen.pager_top_height_small :
              R.dimen.pager_top_height);

      container.addView(layout);
      return layout;
    }
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return (view == object);
  }

  @Override
  public int getItemPosition(Object object) {
    // Reporting every page as gone makes the notifyDataSetChanged in setPremium discard and
    // reinstantiate all pages, so they switch between the free and premium sets.
    return POSITION_NONE;
  }

  public boolean isPremium() {
    return premium;
  }

  public void setPremium(boolean premium) {
    this.premium = premium;
    Log.d("SkiTracker", "setPremium");
    notifyDataSetChanged();
  }
}
