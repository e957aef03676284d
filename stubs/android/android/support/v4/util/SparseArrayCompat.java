// Stand-in for the old support library's SparseArrayCompat (Google's repository only), which the
// calendar library (material-calendarview 1.4.3) uses: it is AndroidX's SparseArrayCompat.
package android.support.v4.util;

public class SparseArrayCompat<E> extends androidx.collection.SparseArrayCompat<E> {
}
