// Stand-in for the Android support library's FragmentPagerAdapter, under its shortened name s:
// a(int) is the item at a position, b() the count.
package android.support.v4.app;

public abstract class s {
    protected final p fragmentManager;

    public s(p fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment a(int position);

    public abstract int b();
}
