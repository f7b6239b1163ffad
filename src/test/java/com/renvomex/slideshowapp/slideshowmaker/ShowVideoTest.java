/*
 * Robolectric tests for the screen that shows one finished video. Each test first calls open,
 * which writes a one-frame MP4 under Pic2Video on external storage, registers a shadow duration of
 * 83500 ms for it, and builds the screen with the file's path as the "path" extra. The video field
 * then names the file under test. Helpers drive the screen: release sends a lone touch release,
 * menu fires a toolbar item by id, and confirm presses the latest dialog's positive button and
 * drains the main looper. The assert helpers check the intents the screen starts against the app's
 * FileProvider authority and the current file name.
 */
package com.renvomex.slideshowapp.slideshowmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.renvomex.slideshowapp.slideshowmaker.Activities.Dcode_Main_Class;
import com.renvomex.slideshowapp.slideshowmaker.Activities.Dcode_ShowVideoClass;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShowVideoTest {

    /**
     * Set by each open call. The rename test repoints it at the renamed file so that later
     * provider URI checks expect the new name.
     */
    private File video;

    /** FileProvider keeps its roots from the first test; each test has its own external storage. */
    @Before
    public void forgetFileProviderRoots() throws ReflectiveOperationException {
        // The field is private and static, so it is made accessible and read with get(null).
        // Clearing the map makes FileProvider rebuild its roots from the storage directory the
        // current test uses.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The screen shows the video's name and its duration, also in a folder with a dot. */
    @Test
    public void showsNameAndDuration() throws IOException {
        // "com.example.app" puts dots in a folder name, so a title cut at the first dot of the
        // whole path would not match. The expected title is the bare file name without ".mp4".
        Dcode_ShowVideoClass screen = open("com.example.app/Slideshow_1.mp4");
        assertEquals("Slideshow_1", text(screen, R.id.list_item_video_title));
        // The 83500 ms that open registers is 83 whole seconds, which is 1 minute 23; the half
        // second does not show.
        assertEquals("1:23", text(screen, R.id.list_item_video_duration));
        assertEquals("Created Video", text(screen, R.id.toolabr_title));
    }

    /** An installed app gets the video through the FileProvider; a missing one toasts. */
    @Test
    public void shareIconSendsToInstalledAppOrToasts() throws IOException {
        // Only com.whatsapp is registered with the shadow package manager, so the insta icon later
        // finds no app to send to.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        Dcode_ShowVideoClass screen = open("Slideshow_1.mp4");
        // release sends only an ACTION_UP, so this passes only if the share icons act on the touch
        // release itself.
        release(screen, R.id.whatsapp);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        // The stream must be a content URI from the app's provider, not a file URI.
        assertProviderUri(sent.getParcelableExtra(Intent.EXTRA_STREAM));

        release(screen, R.id.insta);
        // Nothing is started for the app that is not installed; a toast is shown instead.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("Installed application first", ShadowToast.getTextOfLatestToast());
    }

    /** More and the menu's share open a chooser for the video. */
    @Test
    public void moreAndMenuShareOpenAChooser() throws IOException {
        Dcode_ShowVideoClass screen = open("Slideshow_1.mp4");
        release(screen, R.id.more);
        // getNextStartedActivity removes the intent it returns, so the next check sees only the
        // chooser from the menu item.
        assertChooser(shadowOf(screen).getNextStartedActivity());
        menu(screen, R.id.action_share_native);
        assertChooser(shadowOf(screen).getNextStartedActivity());
    }

    /** A tap on the preview and the menu's open with start a player that may read it. */
    @Test
    public void tapAndOpenWithViewTheVideo() throws IOException {
        Dcode_ShowVideoClass screen = open("Slideshow_1.mp4");
        // The preview view reacts to a plain click.
        screen.findViewById(R.id.list_item_video_clicker).performClick();
        assertView(shadowOf(screen).getNextStartedActivity());
        menu(screen, R.id.action_open_with);
        assertView(shadowOf(screen).getNextStartedActivity());
    }

    /** Rename makes NAME.mp4 in the same folder, drops the old row and asks for a scan. */
    @Test
    public void renameMovesTheFileAndAsksForAScan() throws IOException {
        Dcode_ShowVideoClass screen = open("Slideshow_1.mp4");
        // The host's media store, which records what the screen removes from it.
        final List<String> removed = new ArrayList<>();
        // Registering under the media store authority routes the screen's media store delete to
        // this provider. delete records the URI, the selection and the first argument, joined by
        // spaces, and reports one row removed. The other methods return null or 0.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public int delete(Uri uri, String selection, String[] selectionArgs) {
                // selectionArgs[0] expects the screen to pass at least one selection argument; the
                // expected record has exactly one.
                removed.add(uri + " " + selection + " " + selectionArgs[0]);
                return 1;
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
                return null;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
                return 0;
            }
        });
        menu(screen, R.id.action_rename);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.new_file_name);
        // The dialog starts with the current name, without its ".mp4".
        assertEquals("Slideshow_1", name.getText().toString());
        name.setText("Holiday");
        // The rename runs on the dialog's own ok button, not on a standard positive button.
        dialog.findViewById(R.id.ok_button).performClick();
        File renamed = new File(video.getParentFile(), "Holiday.mp4");
        assertTrue(renamed.exists());
        assertFalse(video.exists());
        // Exactly one delete is expected: the external video content URI, the selection "_data=?"
        // and the old absolute path as its argument.
        assertEquals(Arrays.asList(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + " _data=? " + video.getAbsolutePath()),
                removed);
        // The scan request must be the first broadcast the application sent, with the renamed
        // file's file URI as its data.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(renamed), scan.getData());
        // The screen goes on with the renamed file.
        assertEquals("Holiday", text(screen, R.id.list_item_video_title));
        // Repointing video makes assertProviderUri expect Holiday.mp4, which shows the screen now
        // uses the new path for open with.
        video = renamed;
        menu(screen, R.id.action_open_with);
        assertView(shadowOf(screen).getNextStartedActivity());
    }

    /** Delete from the menu opens the start screen; from a long press it closes. */
    @Test
    public void deleteRemovesTheFile() throws IOException {
        Dcode_ShowVideoClass screen = open("Slideshow_1.mp4");
        menu(screen, R.id.action_delete);
        // The delete runs only after the confirmation dialog's positive button is pressed.
        confirm();
        assertFalse(video.exists());
        assertEquals(Dcode_Main_Class.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // A second file, so video now names Slideshow_2.mp4 for the checks below.
        screen = open("Slideshow_2.mp4");
        // A long press, held and released, asks to delete and does not open the video too.
        View preview = screen.findViewById(R.id.list_item_video_clicker);
        // Both events share the same down time, and the release comes 1000 ms later. Idling the
        // main looper a second in between lets the long-press timeout fire while the finger is
        // still down.
        long down = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        preview.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        confirm();
        assertFalse(video.exists());
        // No activity is started, so the release after the long press did not also count as a tap
        // that opens a player.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());
    }

    /** Details show the title, the path and the duration. */
    @Test
    public void detailsShowTitlePathAndDuration() throws IOException {
        Dcode_ShowVideoClass screen = open("Slideshow_1.mp4");
        menu(screen, R.id.action_detail);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Each line is a label followed by the value: the title without ".mp4", the path as given
        // in the extra, and the 1:23 duration.
        assertEquals("Title: Slideshow_1", ((TextView) dialog.findViewById(R.id.video_title)).getText().toString());
        assertEquals("Path: " + video.getPath(), ((TextView) dialog.findViewById(R.id.video_path)).getText().toString());
        assertEquals("Duration: 1:23", ((TextView) dialog.findViewById(R.id.videol_duration)).getText().toString());
    }

    /** Back opens the start screen. */
    @Test
    public void backOpensStartScreen() throws IOException {
        Dcode_ShowVideoClass screen = open("Slideshow_1.mp4");
        // The back arrow is a view inside the screen's layout and is pressed with a click.
        screen.findViewById(R.id.toolbar_back).performClick();
        assertEquals(Dcode_Main_Class.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /** Writes a real MP4 in Pic2Video and opens the screen on it; the host reads 83.5 s for it. */
    private Dcode_ShowVideoClass open(String name) throws IOException {
        // The field is set before the file is written, so the helper asserts compare against this
        // file.
        video = new File(Environment.getExternalStorageDirectory(), "Pic2Video/" + name);
        video.getParentFile().mkdirs();
        // jcodec encodes a single 16 x 16 RGB frame at one frame a second. The file is therefore a
        // real MP4, but its true length is not 83.5 s; the shown duration comes only from the
        // shadow metadata.
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(video, 1);
        encoder.encodeNativeFrame(Picture.create(16, 16, ColorSpace.RGB));
        encoder.finish();
        // The shadow retriever returns this duration only when it is set to the same data source:
        // the application context together with this file URI.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(video)), MediaMetadataRetriever.METADATA_KEY_DURATION, "83500");
        // setup runs create, start and resume, so the views are filled before the test reads them.
        return Robolectric.buildActivity(Dcode_ShowVideoClass.class,
                new Intent().putExtra("path", video.getPath())).setup().get();
    }

    /**
     * The id must name a TextView, or the cast fails.
     */
    private static String text(Dcode_ShowVideoClass screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The event has time 0 at position 0, 0, and no ACTION_DOWN comes before it.
     */
    private static void release(Dcode_ShowVideoClass screen, int id) {
        screen.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * performIdentifierAction runs the item as if the user had chosen it. Flag 0 asks for nothing
     * extra.
     */
    private static void menu(Dcode_ShowVideoClass screen, int id) {
        ((Toolbar) screen.findViewById(R.id.list_item_video_toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    /**
     * After the click, idling the main looper runs the work it posted, such as deleting, finishing
     * or starting the next screen.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertProviderUri(Uri uri) {
        // The path must end with the Pic2Video folder and the current file name, whatever root the
        // provider maps above it.
        assertEquals("content", uri.getScheme());
        assertEquals("com.renvomex.slideshowapp.slideshowmaker.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/Pic2Video/" + video.getName()));
    }

    private void assertChooser(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the send intent as its EXTRA_INTENT, and that intent carries the
        // stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertProviderUri(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private void assertView(Intent view) {
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        // Masking checks only the read grant, so other flags may be set as well.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertProviderUri(view.getData());
    }
}
