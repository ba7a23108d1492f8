// Stand-in for the Android support library's FragmentManager, under its shortened name p.
package android.support.v4.app;

public class p {
}
