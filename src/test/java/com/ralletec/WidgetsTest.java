/*
 * Checks three UI pieces on their own. The fragment adapter must read the list it was given rather
 * than a copy, and the centred radio button must shift its drawing so icon, padding and text sit
 * in the middle. The shared loading dialog must be cancellable and follow the current activity.
 */
package com.ralletec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.ralletec.adapter.FragmentListAdapter;
import com.ralletec.dialog.LoadingDialog;
import com.ralletec.utils.ServiceLocator;
import com.ralletec.widget.CenterRadioButton;
import com.ralletec.wifishareV2.MainActivity;
import com.ralletec.wifishareV2.lite.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class WidgetsTest extends AppTestBase {

    @Test
    public void fragmentListAdapterServesTheCallersLiveList() {
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        Fragment first = new Fragment();
        fragments.add(first);
        FragmentListAdapter adapter = new FragmentListAdapter(
                Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager(), fragments);
        // Adding after construction must show in the count, so the adapter reads the caller's
        // list.
        fragments.add(new Fragment());
        assertEquals(2, adapter.getCount());
        assertSame(first, adapter.getItem(0));
    }

    @Test
    public void centerRadioButtonCentresIconAndText() {
        MainActivity activity = launch();
        CenterRadioButton button = new CenterRadioButton(activity);
        Drawable icon = activity.getResources().getDrawable(R.drawable.arrow);
        button.setText("Free");
        button.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        button.setCompoundDrawablePadding(8);
        button.layout(0, 0, 300, 60);
        // NaN marks "not yet seen", so only the first translate, the centring shift, is recorded.
        final float[] shift = {Float.NaN};
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888)) {
            @Override
            public void translate(float dx, float dy) {
                if (Float.isNaN(shift[0])) {
                    shift[0] = dx;
                }
                super.translate(dx, dy);
            }
        };
        button.draw(canvas);
        // The drawn body is text width plus icon width plus the 8 px padding, and the shift is
        // half the remaining width; a 100 px body gives (300 - 100) / 2 = 100.
        float body = button.getPaint().measureText("Free") + icon.getIntrinsicWidth() + 8;
        assertEquals((300 - body) / 2, shift[0], 0.01f);
    }

    @Test
    public void loadingDialogClosesOnBackAndOutsideTouch() {
        launch();
        LoadingDialog dialog = ServiceLocator.getLoadingDialog();
        dialog.show();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).isCancelable());
        assertTrue(shadowOf(dialog).isCancelableOnTouchOutside());
        // While the same activity is alive, ServiceLocator returns the same dialog instance.
        assertSame(dialog, ServiceLocator.getLoadingDialog());

        // a new activity gets its own dialog
        MainActivity again = launch();
        // After a second launch, the returned dialog is owned by the new activity.
        assertSame(again, ServiceLocator.getLoadingDialog().getOwnerActivity());
    }
}
