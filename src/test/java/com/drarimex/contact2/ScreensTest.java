/*
 * Draws views onto bitmaps and compares single pixels, checking what the screens actually paint
 * rather than only their view state. The splash logo must differ from the background corner, the
 * page-indicator dots must differ between the current and the next page, and the form's Cancel
 * button must be clear away from its label.
 */
package com.drarimex.contact2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarimex.contact2.activity.MainActivity;
import com.drarimex.contact2.activity.SplashScreenActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** What the screens draw: the splash logo, the tile pages' dots and the Cancel label on its clear button. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest extends StandInTest {

    /**
     * The bitmap takes the view's laid-out size, so the view must already have a width and height
     * above zero, or createBitmap throws.
     */
    private static Bitmap draw(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** The colour drawn at the centre of the child, within the given view drawn on a clear bitmap. */
    private static int centre(View drawn, View child) {
        int[] d = new int[2], c = new int[2];
        drawn.getLocationInWindow(d);
        child.getLocationInWindow(c);
        // Locations in the window are turned into bitmap coordinates: with the drawn view at (0,
        // 100) and a 20×10 child at (40, 150), the pixel read is (50, 55).
        return draw(drawn).getPixel(c[0] - d[0] + child.getWidth() / 2, c[1] - d[1] + child.getHeight() / 2);
    }

    @Test
    public void splashLogoPageDotsAndCancelLabelShow() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ViewGroup screen = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        ImageView logo = (ImageView) screen.getChildAt(0);
        assertNotEquals(draw(screen).getPixel(1, 1), centre(screen, logo));

        MainActivity main = signIn("anna.novak@example.com", "+420601000001", "Anna#2024");
        TabLayout dots = main.findViewById(R.id.pager_tab_layout);
        // A non-zero width is awaited too, because draw() cannot make a bitmap for a view that is
        // not yet laid out.
        waitFor("two tile pages", () -> dots.getTabCount() == 2 && dots.getWidth() > 0);
        int current = centre(dots, dots.getTabAt(0).view), next = centre(dots, dots.getTabAt(1).view);
        assertEquals(255, Color.alpha(next));
        assertNotEquals(current, next);

        tap(main, "Request a call");
        Activity form = follow(main);
        View cancel = form.findViewById(R.id.buttonCancel);
        // One eighth of the width sits clear of the label, and alpha 0 there shows that the button
        // has no background fill.
        assertEquals(0, Color.alpha(draw(cancel).getPixel(cancel.getWidth() / 8, cancel.getHeight() / 2)));
    }
}
