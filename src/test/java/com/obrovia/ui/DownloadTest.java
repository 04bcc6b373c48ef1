/*
 * Drives issue downloads end to end under Robolectric. Each test starts the app with
 * AppStartTest.start, finds an issue's cover row, clicks its button, runs the DownloadService that
 * the click asked for, and then checks the issue's flags and paths, the files on disk, the
 * progress bar, the notifications and the button labels. The helper download is also called from
 * PurchasesTest. Server failures are switched on through NewsstandServer's test switches or by
 * holding its class lock, and each switch is turned off in finally so later tests see a normal
 * server.
 */
package com.obrovia.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.obrovia.api.DownloadService;
import com.obrovia.api.Issue;
import com.obrovia.api.Variables;
import com.obrovia.data.FileHandling;
import com.presspadapp.enduromagazine.R;

import java.io.File;
import java.util.function.BooleanSupplier;

import newsstand.NewsstandServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(com.presspadapp.AppTestRunner.class)
public class DownloadTest {

    private ActivityMain main;
    private NotificationManager notifications;

    @Before
    public void start() throws Exception {
        main = AppStartTest.start();
        // Kept so tests can count the notifications left after a download; a finished, refused or
        // failed download must leave none.
        notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The cover row the list shows for that issue, scrolled to. */
    private HolderCoverView row(String id) {
        for (Issue issue : Variables.getIssues(false)) {
            // Only rows that are laid out have child views, so the list is scrolled to the issue's
            // position first, and idling lets that layout run. If two issues shared an id, the
            // last match would win the selection.
            if (issue.id.equals(id)) main.coverList.setSelection(issue.pos);
        }
        shadowOf(getMainLooper()).idle();
        for (int i = 0; i < main.coverList.getChildCount(); i++) {
            // A row's holder is kept as its view tag; children whose tag is not a HolderCoverView
            // are skipped.
            Object tag = main.coverList.getChildAt(i).getTag();
            if (tag instanceof HolderCoverView && ((HolderCoverView) tag).issue.id.equals(id)) return (HolderCoverView) tag;
        }
        // Reached when the issue is not among the laid-out children, for instance when the id is
        // not in Variables.getIssues.
        throw new AssertionError("no row for " + id);
    }

    /** Clicks the button, then runs the service it started on the service's own thread until the end. */
    static void download(ActivityMain main, View button, BooleanSupplier ended) throws InterruptedException {
        button.performClick();
        // In Robolectric the click only records the start intent, so the service is built from
        // that intent and driven through create and onStartCommand here, with flags 0 and startId
        // 1.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class,
                shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
        // The caller's predicate marks the end, for example is_downloading turning false, whether
        // the download succeeded or was cancelled.
        AppStartTest.idleUntil(ended);
        // Destroying the service after the end runs its teardown, so the service does not outlive
        // this call.
        service.destroy();
    }

    /** What the viewer shows for the document the click opened. */
    private String viewerDocument() {
        // The Read click starts the viewer instead of a service. The viewer is built from that
        // intent, and its single TextView shows the intent's data, which is the document path.
        Intent viewer = shadowOf(main).getNextStartedActivity();
        MuPDFActivity activity = Robolectric.buildActivity(MuPDFActivity.class, viewer).setup().get();
        return ((TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    @Test
    public void freeIssueDownloadsToItsPdfIsKeptAndReadOpensTheViewerOnIt() throws Exception {
        HolderCoverView holder = row("101");
        assertEquals("Download", holder.btnRead.getText().toString());
        download(main, holder.btnRead, () -> !holder.issue.is_downloading);

        assertTrue(holder.issue.is_downloaded);
        // A full download ends as absolutePath + "101/101.pdf", and no issue_101 file may remain
        // beside it.
        assertEquals(FileHandling.absolutePath + "101/101.pdf", holder.issue.pdf_path);
        assertTrue(new File(holder.issue.pdf_path).length() > 0);
        assertFalse(new File(FileHandling.absolutePath + "101/issue_101").exists());
        assertEquals(100, holder.downloadProgressBar.getProgress());
        assertEquals(0, shadowOf(notifications).size());

        // Idling lets the list redraw, so the label read next reflects the finished download.
        shadowOf(getMainLooper()).idle();
        assertEquals("Read", row("101").btnRead.getText().toString());
        row("101").btnRead.performClick();
        assertEquals(holder.issue.pdf_path, viewerDocument());

        // After a restart the fresh list from the server still has the download.
        assertTrue(SplashScreen.syncOnline());
        for (Issue issue : Variables.getIssues(false)) {
            // Across all issues from the resync, is_downloaded must be true exactly for 101 and
            // false for every other issue.
            assertEquals(issue.id.equals("101"), issue.is_downloaded);
        }
    }

    @Test
    public void refusedIssueEndsCancelledKeepsNothingAndClearsItsNotification() throws Exception {
        // A Play purchase that Google Play did not confirm to the server marks the issue bought on the device only.
        Variables.addBoughtProductID("issue_103");
        // Without updateUI and an idle, the row would still show issue 103 as not bought and offer
        // no download.
        main.updateUI();
        shadowOf(getMainLooper()).idle();
        HolderCoverView holder = row("103");
        download(main, holder.btnRead, () -> !holder.issue.is_downloading);

        assertFalse(holder.issue.is_downloaded);
        assertNull(holder.issue.pdf_path);
        assertEquals(0, shadowOf(notifications).size());
        shadowOf(getMainLooper()).idle();
        // After the refusal, the button is shown again with its Download label, so the user can
        // retry.
        assertEquals(View.VISIBLE, row("103").btnRead.getVisibility());
        assertEquals("Download", row("103").btnRead.getText().toString());
    }

    @Test
    public void downloadCutOffByTheNetworkOrOfADamagedArchiveEndsCancelledAndClearsItsNotification() throws Exception {
        HolderCoverView holder = row("101");
        // With this switch on, the server cuts off the transfer on this path part way through.
        NewsstandServer.dropForTest("/app/1.0/issues/101/download", true);
        try {
            download(main, holder.btnRead, () -> !holder.issue.is_downloading);
        } finally {
            NewsstandServer.dropForTest("/app/1.0/issues/101/download", false);
        }
        assertFalse(holder.issue.is_downloaded);
        assertEquals(0, shadowOf(notifications).size());

        NewsstandServer.damageForTest("101", true);
        try {
            // The row is looked up again because the list may have rebound its views. The
            // predicate still reads the first holder's issue, which is the same issue 101.
            download(main, row("101").btnRead, () -> !holder.issue.is_downloading);
        } finally {
            NewsstandServer.damageForTest("101", false);
        }
        assertFalse(holder.issue.is_downloaded);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void sampleDownloadsThroughTheDemoEndpointAndOpensInTheViewer() throws Exception {
        HolderCoverView holder = row("104");
        assertEquals("Sample", holder.btnSample.getText().toString());
        // The sample uses its own flags (sample_is_downloading and sample_is_downloaded), its own
        // button and its own progress bar.
        download(main, holder.btnSample, () -> !holder.issue.sample_is_downloading);

        assertTrue(holder.issue.sample_is_downloaded);
        // A downloaded sample does not count as the issue being downloaded.
        assertFalse(holder.issue.is_downloaded);
        assertEquals(FileHandling.absolutePath + "104/104_demo.pdf", holder.issue.sample_pdf_path);
        assertTrue(new File(holder.issue.sample_pdf_path).length() > 0);
        assertEquals(100, holder.sampleProgressBar.getProgress());

        shadowOf(getMainLooper()).idle();
        assertEquals("Read", row("104").btnSample.getText().toString());
        row("104").btnSample.performClick();
        assertEquals(holder.issue.sample_pdf_path, viewerDocument());
    }

    @Test
    public void longPressDeleteRemovesTheDownloadAndCancelKeepsIt() throws Exception {
        HolderCoverView holder = row("101");
        download(main, holder.btnRead, () -> !holder.issue.is_downloading);
        shadowOf(getMainLooper()).idle();
        File pdf = new File(holder.issue.pdf_path);

        row("101").coverView.performLongClick();
        // Cancel must leave both the file and the downloaded flag untouched.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDeleteCancel).performClick();
        assertTrue(pdf.exists());
        assertTrue(holder.issue.is_downloaded);

        row("101").coverView.performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnDeleteDelete).performClick();
        // Delete closes the dialog, removes the PDF, resets the label to Download and toasts
        // delete_success.
        assertFalse(dialog.isShowing());
        assertFalse(pdf.exists());
        assertFalse(holder.issue.is_downloaded);
        assertEquals("Download", row("101").btnRead.getText().toString());
        assertEquals(main.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        // After a restart nothing of it is kept.
        assertTrue(SplashScreen.syncOnline());
        for (Issue issue : Variables.getIssues(false)) {
            assertFalse(issue.is_downloaded);
        }
    }

    @Test
    public void dismissingTheDownloadNotificationStopsTheService() throws Exception {
        HolderCoverView holder = row("101");
        ServiceController<DownloadService> service;
        // While the server is held, the download waits at "connecting" with its notification up.
        synchronized (NewsstandServer.class) {
            holder.btnRead.performClick();
            service = Robolectric.buildService(DownloadService.class, shadowOf(main).getNextStartedService())
                    .create().startCommand(0, 1);
            AppStartTest.idleUntil(() -> shadowOf(notifications).size() == 1);
            // Sending the notification's delete intent acts as the user swiping the notification
            // away.
            shadowOf(notifications).getAllNotifications().get(0).deleteIntent.send();
            shadowOf(getMainLooper()).idle();
        }
        // Robolectric records stopService calls on the application, so the stop is read there and
        // not from main.
        Intent stopped = shadowOf(main.getApplication()).getNextStoppedService();
        assertEquals(DownloadService.class.getName(), stopped.getComponent().getClassName());
        // Once the lock is released, the download must still end, and only then is the service
        // destroyed.
        AppStartTest.idleUntil(() -> !holder.issue.is_downloading);
        service.destroy();
    }
}
