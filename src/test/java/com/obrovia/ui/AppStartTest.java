/*
 * Drives the whole start against the server. start builds SplashScreen, blocks up to 60 s on its
 * sync task, and idles the main looper so the task's completion starts ActivityMain, which is then
 * built from that intent. shown collects the titles a list's adapter renders visibly. buttons
 * collects visible button labels from the view tree outside lists. The tests check the online
 * catalogue, the offline cache, the show-mode filters, per-row state and the tablet layout.
 */
package com.obrovia.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrovia.api.Issue;
import com.obrovia.api.News;
import com.obrovia.api.Variables;
import com.presspadapp.AppTestRunner;
import com.presspadapp.enduromagazine.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as the launcher runs it: SplashScreen syncs, then ActivityMain shows.
 */
@RunWith(AppTestRunner.class)
public class AppStartTest {

    static ActivityMain start() throws Exception {
        if (Variables.DEVICE_ID == null) {
            // Robolectric has no ANDROID_ID: each start is a new device, so grants don't leak
            Variables.DEVICE_ID = "device-" + System.nanoTime();
        }
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        // Blocks on the task itself instead of polling, so the sync has finished when this
        // returns.
        splash.get().sync.get(60, TimeUnit.SECONDS);
        // onPostExecute was posted to the main looper, so the activity has not started until the
        // looper is idled.
        shadowOf(getMainLooper()).idle();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        // Runs the work ActivityMain posted during setup, so its lists are filled before tests
        // read them.
        shadowOf(getMainLooper()).idle();
        return main;
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds at 20 ms, about 10 s. The final assert makes a timeout fail the test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Titles of the rows a list shows, row by row as its adapter makes them. */
    static List<String> shown(ActivityMain main, int list) {
        ListView view = (ListView) main.findViewById(list);
        ListAdapter adapter = view.getAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a new row for each position.
            View row = adapter.getView(i, null, view);
            // News rows keep their text in txtNews, and cover rows in largeTxt.
            TextView text = (TextView) row.findViewById(list == R.id.newsList ? R.id.txtNews : R.id.largeTxt);
            // a hidden cover is an empty null_item row
            if (view.getVisibility() == View.VISIBLE && row.getVisibility() == View.VISIBLE && text != null) {
                titles.add(text.getText().toString());
            }
        }
        return titles;
    }

    /**
     * Recurses through the tree, adding each Button whose ancestors are all visible. ListViews are
     * skipped because shown covers their rows.
     */
    static List<String> buttons(View view, List<String> labels) {
        if (view instanceof Button && view.isShown()) {
            labels.add(((Button) view).getText().toString());
        } else if (view instanceof ViewGroup && !(view instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                buttons(((ViewGroup) view).getChildAt(i), labels);
            }
        }
        return labels;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startOnline() throws Exception {
        ActivityMain main = start();
        List<String> issues = shown(main, R.id.coverList);
        List<String> labels = buttons(main.getWindow().getDecorView(), new ArrayList<String>());
        List<String> news = shown(main, R.id.newsList);
        System.out.println("Issues: " + issues + "\nButtons: " + labels + "\nNews: " + news);

        // Covers appear in the server's order.
        assertEquals(Arrays.asList("Spring 2024", "Winter 2023", "Autumn 2023", "Summer 2023"), issues);
        assertTrue(labels.containsAll(Arrays.asList("Subscribe", "Promo code", "Restore", "Reading zone")));
        assertEquals(2, news.size());
        assertTrue(Variables.ONLINE);

        // 50 rounds of 20 ms real sleep and 100 ms of looper time let cover downloads and
        // animations settle before the screenshot.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        View screen = main.getWindow().getDecorView();
        // The view's laid-out size sets the bitmap size, and NATIVE graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The screenshot goes to target/main-screen.png for inspection.
        new File("target").mkdirs();
        FileOutputStream png = new FileOutputStream("target/main-screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();
    }

    @Test
    public void startOfflineShowsTheCache() throws Exception {
        Issue cached = new Issue();
        cached.id = "9";
        cached.title = "Cached issue";
        cached.is_free = true;
        // The database is seeded before start, so the offline path has something to show.
        Variables.db.addReplaceIssue(new Issue[]{cached});
        News note = new News();
        note.text = "Cached news";
        Variables.db.addReplaceNews(new News[]{note});
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, start takes the cache path, as the ONLINE assertion confirms.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        ActivityMain main = start();

        assertFalse(Variables.ONLINE);
        assertEquals(Arrays.asList("Cached issue"), shown(main, R.id.coverList));
        assertEquals(Arrays.asList("Cached news"), shown(main, R.id.newsList));
        // Offline, the promo-code button stays hidden.
        assertFalse(main.findViewById(R.id.btnPromo).isShown());
    }

    @Test
    public void showModesFilterTheCovers() throws Exception {
        ActivityMain main = start();
        // The bought filter leaves only Summer 2023.
        main.findViewById(R.id.btnShowBought).performClick();
        assertEquals(Arrays.asList("Summer 2023"), shown(main, R.id.coverList));
        // A hidden row stays hidden, so the list never hands its untagged view back for another row.
        ListView list = (ListView) main.findViewById(R.id.coverList);
        View hidden = main.coverAdapter.getView(0, null, list);
        assertEquals(View.GONE, hidden.getVisibility());
        // Even when handed that hidden view as convertView, row 3 comes back visible.
        assertEquals(View.VISIBLE, main.coverAdapter.getView(3, hidden, list).getVisibility());
        main.findViewById(R.id.btnShowRest).performClick();
        assertEquals(Arrays.asList("Spring 2024", "Winter 2023", "Autumn 2023"), shown(main, R.id.coverList));
        main.findViewById(R.id.btnShowAll).performClick();
        assertEquals(4, shown(main, R.id.coverList).size());
    }

    @Test
    public void coverRowsShowTheirIssuesStateAndShareIt() throws Exception {
        ActivityMain main = start();
        ListView list = (ListView) main.findViewById(R.id.coverList);
        // The row's tag holds the HolderCoverView whose views are checked.
        HolderCoverView paid = (HolderCoverView) main.coverAdapter.getView(0, null, list).getTag();
        assertEquals(View.VISIBLE, paid.isNew.getVisibility());
        assertEquals(View.VISIBLE, paid.isHot.getVisibility());
        // The first issue is paid, new and hot: it shows its price, offers a sample, and has no
        // read button.
        assertEquals("Buy 4.99 EUR", paid.btnBuy.getText().toString());
        assertEquals(View.GONE, paid.btnRead.getVisibility());
        assertEquals("Sample", paid.btnSample.getText().toString());
        // The fourth issue is free: no badges, no buy or sample button, and a Download button
        // instead.
        HolderCoverView free = (HolderCoverView) main.coverAdapter.getView(3, null, list).getTag();
        assertEquals(View.GONE, free.isNew.getVisibility());
        assertEquals(View.GONE, free.isHot.getVisibility());
        assertEquals(View.GONE, free.btnBuy.getVisibility());
        assertEquals(View.GONE, free.btnSample.getVisibility());
        assertEquals("Download", free.btnRead.getText().toString());

        // Sharing opens a chooser that wraps an ACTION_SEND whose text starts with the issue
        // title.
        paid.share.performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Spring 2024"));
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletShowsTheFirstCoverLarge() throws Exception {
        ActivityMain main = start();
        assertTrue(Variables.IS_TABLET);
        assertEquals(Arrays.asList("Spring 2024"), shown(main, R.id.largeCover));
        assertEquals(Arrays.asList("Winter 2023", "Autumn 2023", "Summer 2023"), shown(main, R.id.coverList));
    }
}
