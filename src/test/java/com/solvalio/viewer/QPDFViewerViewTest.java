/*
 * Drives QPDFViewerView with synthetic touch events and checks zoom, dragging, page turning and
 * link taps against links.pdf. send stamps each event with a shared clock that moves 50 ms per
 * event, and reuses the ACTION_DOWN time for the rest of the gesture. tap, pinch and swipe build
 * gestures from send, and tapPage turns page units into viewer pixels first. idle runs the main
 * looper so posted work takes effect before assertions. openLinks must run first, since it creates
 * the viewer every helper uses.
 */
package com.solvalio.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.ixdevo.tips.mod.ArticlesAcvitiy;
import com.solvalio.viewer.views.PDFPageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QPDFViewerViewTest {
    private QPDFViewerView viewer;
    /**
     * Time of the current gesture's ACTION_DOWN, repeated in each later event of that gesture.
     */
    private long downTime;
    /**
     * Starts at the current uptime and moves 50 ms per event, so events arrive spaced in time.
     */
    private long time = SystemClock.uptimeMillis();

    /** links.pdf: page 0 (200 x 300) links to page 2 by /A and to page 1 by /AA /U; page 1 is turned. */
    private void openLinks() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        viewer = new QPDFViewerView(activity);
        // Attaching the viewer to the activity gives it a size, which layout and the fit scale
        // need.
        activity.setContentView(viewer);
        viewer.setDocument(PageAnnotationsTest.open("links.pdf"));
        // Runs the layout and other work posted by setDocument before any test measures.
        idle(0);
    }

    private static void idle(long millis) {
        // Moves the looper clock ahead by millis and runs the tasks that fall due; with 0 it only
        // runs what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Sends an event to the viewer; xy holds the pointers' positions on it. */
    private void send(int action, float... xy) {
        // Each pointer takes two entries of xy, so four floats make two pointers, with ids 0 and
        // 1.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < props.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = time;
        }
        // After the coordinates come meta state 0, button state 0, precisions 1 and 1, device 0,
        // edge flags 0, the touchscreen source and flags 0.
        viewer.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, props.length, props, coords, 0, 0, 1, 1,
                0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
        time += 50;
    }

    private void tap(float x, float y) {
        send(MotionEvent.ACTION_DOWN, x, y);
        send(MotionEvent.ACTION_UP, x, y);
    }

    /** Taps a point of the page in page units, unscaled and y down, and lets the tap be confirmed. */
    private void tapPage(int page, float x, float y) {
        PDFPageView pageView = viewer.getPageView(page);
        float scale = viewer.getBaseScale();
        // Page units are scaled by the base scale, shifted by the page view's place in the scroll
        // content, and reduced by the current scroll; e.g. at scale 1.5 with the page at left 0, x
        // 50 becomes 75.
        tap(x * scale + pageView.getLeft() - viewer.getCurrScrollView().getScrollX(),
                y * scale + pageView.getTop() - viewer.getCurrScrollView().getScrollY());
        // Waiting out the double-tap timeout lets the tap count as a single tap rather than the
        // first half of a double tap.
        idle(ViewConfiguration.getDoubleTapTimeout());
    }

    /** Two fingers at y 100, from start to end pixels apart. */
    private void pinch(float start, float end) {
        // The second pointer's index goes into the high bits of the action.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        send(MotionEvent.ACTION_DOWN, 10, 100);
        send(MotionEvent.ACTION_POINTER_DOWN | second, 10, 100, 10 + start, 100);
        // The fingers go from start to end pixels apart, so the scale is multiplied by end /
        // start; 50 to 100 doubles it.
        send(MotionEvent.ACTION_MOVE, 10, 100, 10 + end, 100);
        send(MotionEvent.ACTION_POINTER_UP | second, 10, 100, 10 + end, 100);
        send(MotionEvent.ACTION_UP, 10, 100);
    }

    private void swipe(float from, float to) {
        // Horizontal at y 50, with one midway move so the gesture has a travel to measure.
        send(MotionEvent.ACTION_DOWN, from, 50);
        send(MotionEvent.ACTION_MOVE, (from + to) / 2, 50);
        send(MotionEvent.ACTION_MOVE, to, 50);
        send(MotionEvent.ACTION_UP, to, 50);
    }

    private boolean shown(int page) {
        // Single-page mode detaches the pages it does not show, so a parent marks a shown page.
        return viewer.getPageView(page).getParent() != null;
    }

    /** Where showing a page scrolls the column to: its top, as far as the content lets. */
    private int scrollTo(int page) {
        // The largest scroll is the content height minus the visible height, so a page near the
        // end cannot be scrolled to the top.
        int end = viewer.getCurrScrollWrapper().getHeight() - viewer.getCurrScrollView().getHeight();
        return Math.min(viewer.getPageView(page).getTop(), end);
    }

    @Test
    public void articleShowsThePdfAssetFittedToTheWidth() {
        // The article screen is given the bundled cv.pdf asset and a title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticlesAcvitiy.class)
                .putExtra("url", "file:///android_asset/cv.pdf").putExtra("title", "CV");
        Activity activity = Robolectric.buildActivity(ArticlesAcvitiy.class, intent).setup().get();
        idle(0);
        // The viewer is taken as the first child of the activity's content frame.
        viewer = (QPDFViewerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        assertEquals(1, viewer.getPageCount());
        PDFPageView page = viewer.getPageView(0);
        // cv.pdf's page is 300 by 200 units, and each side is rounded after multiplying by the fit
        // scale.
        assertEquals(Math.round(300 * viewer.getFitScale()), page.getWidth());
        assertEquals(Math.round(200 * viewer.getFitScale()), page.getHeight());
        // Fitted to the width, the page fills more than nine tenths of it and its right edge stays
        // inside.
        assertTrue(page.getWidth() > viewer.getWidth() * 0.9 && page.getRight() < viewer.getWidth());
    }

    @Test
    public void pinchAndDoubleTapZoomAndDragsScroll() throws Exception {
        openLinks();
        float fit = viewer.getFitScale();

        pinch(50, 100);
        // Fingers from 50 to 100 pixels apart double the fit scale.
        assertEquals(2 * fit, viewer.getBaseScale(), 1e-4);
        int top = viewer.getCurrScrollView().getScrollY();
        send(MotionEvent.ACTION_DOWN, 30, 300);
        send(MotionEvent.ACTION_MOVE, 30, 280);
        send(MotionEvent.ACTION_MOVE, 30, 200);
        send(MotionEvent.ACTION_UP, 30, 200);
        // A finger travel of 100 pixels, 300 to 200, scrolls exactly 100, with nothing taken off
        // for the first small move.
        assertEquals(top + 100, viewer.getCurrScrollView().getScrollY());

        tap(150, 100);
        tap(150, 100);
        // A double tap when zoomed in returns to the fit scale exactly.
        assertEquals(fit, viewer.getBaseScale(), 0);
        tap(150, 100);
        tap(150, 100);
        // A second double tap, from the fit scale, zooms back to twice the fit scale.
        assertEquals(2 * fit, viewer.getBaseScale(), 0);
    }

    @Test
    public void pinchIsHeldToTheScaleBoundsAndNeedsFingersApart() throws Exception {
        openLinks();
        float fit = viewer.getFitScale();

        pinch(5, 200);
        // Fingers only 5 pixels apart at the start do not count as a pinch, so 5 to 200 leaves the
        // scale at fit rather than multiplying it by 40.
        assertEquals(fit, viewer.getBaseScale(), 0);
        pinch(20, 300);
        // 20 to 300 pixels asks for 15 times, and the scale is held at the maximum.
        assertEquals(viewer.getMaximumScale(), viewer.getBaseScale(), 0);
        pinch(300, 11);
        // 300 to 11 pixels is held at the minimum.
        assertEquals(viewer.getMinimumScale(), viewer.getBaseScale(), 0);
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp")
    public void pinchBelowTheMinimumScrollsAsOneEndingAtIt() throws Exception {
        // from twice the fit scale, 200 to 50 pixels reaches the minimum and 300 to 11 passes it
        int[] scrollY = new int[2];
        // Each round opens a new viewer, so both start at twice the fit scale with the same
        // scroll.
        for (int i = 0; i < 2; i++) {
            openLinks();
            pinch(50, 100);
            // The first round's pinch lands exactly on the minimum and the second goes past it.
            pinch(i == 0 ? 200 : 300, i == 0 ? 50 : 11);
            assertEquals(viewer.getMinimumScale(), viewer.getBaseScale(), 0);
            scrollY[i] = viewer.getCurrScrollView().getScrollY();
        }
        assertTrue(scrollY[0] > 0);
        // Going past the minimum leaves the same scroll as landing on it, so the overshoot is
        // treated as a pinch ending at the minimum.
        assertEquals(scrollY[0], scrollY[1]);
    }

    @Test
    public void pinchStartedOnAPageFollowsTheFingers() throws Exception {
        openLinks();
        float fit = viewer.getFitScale();

        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        send(MotionEvent.ACTION_DOWN, 100, 100);
        // This pinch starts on the page, with the fingers 60 pixels apart.
        send(MotionEvent.ACTION_POINTER_DOWN | second, 100, 100, 160, 100);
        send(MotionEvent.ACTION_MOVE, 100, 100, 190, 100);
        send(MotionEvent.ACTION_MOVE, 100, 100, 220, 100);
        send(MotionEvent.ACTION_POINTER_UP | second, 100, 100, 220, 100);
        // 60 to 120 pixels apart, passing through 90, doubles the scale, so each move follows the
        // fingers.
        assertEquals(2 * fit, viewer.getBaseScale(), 1e-4);
    }

    @Test
    public void swipesTurnPagesInSinglePageMode() throws Exception {
        openLinks();
        viewer.setViewMode(QPDFViewerView.VIEW_MODE.HORIZONTAL_SINGLE);
        // The change of mode lays the pages out again, which has to run before the checks.
        idle(0);
        assertTrue(shown(0) && !shown(1));

        // A leftward swipe of 240 pixels turns to the next page, and a rightward one turns back.
        swipe(250, 10);
        assertTrue(shown(1) && !shown(0));
        swipe(10, 250);
        assertTrue(shown(0) && !shown(1));
    }

    @Test
    public void swipesStopAtTheEndsAndNeedTheirLengthAndTheSinglePageMode() throws Exception {
        openLinks();
        swipe(250, 10);
        // Outside single-page mode a swipe turns nothing, and both pages stay attached.
        assertTrue(shown(1) && shown(0));

        viewer.setViewMode(QPDFViewerView.VIEW_MODE.HORIZONTAL_SINGLE);
        // On the first page a backward swipe has nowhere to go.
        swipe(10, 250);
        // 90 pixels is too short to turn the page.
        swipe(250, 160);
        assertTrue(shown(0));
        swipe(250, 10);
        swipe(250, 10);
        swipe(250, 10);
        // The three swipes stop at the end with page 2 shown.
        assertTrue(shown(2));
    }

    @Test
    public void swipesAfterASidewaysScrollAreMeasuredByTheFingersTravel() throws Exception {
        openLinks();
        viewer.setViewMode(QPDFViewerView.VIEW_MODE.HORIZONTAL_SINGLE);
        swipe(250, 10);
        // On page 1, 90-pixel swipes scroll the page sideways instead of turning it.
        swipe(200, 110);
        swipe(200, 110);
        assertTrue(shown(1) && viewer.getCurrScrollView().getScrollX() > 90);
        // This swipe's 240-pixel travel still turns back, although the page is scrolled sideways.
        swipe(10, 250);
        assertTrue(shown(0));
    }

    @Test
    public void tapOnGoToLinkShowsItsPageAndBesideSelectsNothing() throws Exception {
        openLinks();

        tapPage(0, 100, 150);
        // (100, 150) lies beside both links, so the tap neither scrolls nor selects anything.
        assertEquals(0, viewer.getCurrScrollView().getScrollY());

        tapPage(0, 50, 35);
        // (50, 35) is the /A link to page 2, so the column scrolls to page 2's top, capped as
        // scrollTo computes.
        assertEquals(scrollTo(2), viewer.getCurrScrollView().getScrollY());
        assertTrue(scrollTo(2) > 0);
    }

    @Test
    public void linkWithOnlyAMouseUpTriggerShowsItsPage() throws Exception {
        openLinks();
        viewer.setViewMode(QPDFViewerView.VIEW_MODE.HORIZONTAL_SINGLE);
        idle(0);

        // (150, 35) is the link whose only target is in its /AA /U action, and following it shows
        // page 1 alone.
        tapPage(0, 150, 35);
        assertTrue(shown(1) && !shown(0));
    }
}
