// Stand-in for the old support library's PagerAdapter (Google's repository only), which the calendar
// library (material-calendarview 1.4.3) extends: it is AndroidX's PagerAdapter.
package android.support.v4.view;

public abstract class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {
}
