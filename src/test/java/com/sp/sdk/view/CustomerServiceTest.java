/*
 * Drives the customer-service screens end to end. It covers the new-ticket form and its field
 * checks, image picking from a fake gallery with its 4 MB and nine-image limits, submission and
 * image upload to the test backend, and the ticket list, detail view, image preview, re-ask and
 * reply marking. Gallery is a content provider registered for the media authority; gallery() fills
 * it with PNG files padded to set sizes, and its query throws unless the read permission is
 * granted. The helpers find views by resource name in dialogs and adapter items, and wait on the
 * backend or the looper where the SDK works in the background.
 */
package com.sp.sdk.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sp.AppTest;
import com.sp.TestSupport;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.utils.imageloader.CustomBitmapUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.Map;

import javax.imageio.ImageIO;

import okio.Okio;

public class CustomerServiceTest extends AppTest {

    /**
     * Holds the gallery's image files; JUnit creates a fresh folder for each test and deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The device's image gallery (MediaStore) with the images the test puts there; it is read only with the read permission. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so that gallery() and every provider instance Robolectric creates share the same
         * list; gallery() clears it before refilling.
         */
        static final List<String> paths = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Without READ_EXTERNAL_STORAGE the query throws a SecurityException, so a scan made
            // before the permission is granted shows up as a crash.
            if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("reading the gallery needs " + Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            // Only the DATA and DISPLAY_NAME columns exist, one row per path, in the order the
            // files were added.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME});
            for (String path : paths) {
                cursor.addRow(new Object[]{path, new File(path).getName()});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Puts one small PNG per entry in the gallery, padded to that many MB. */
    private void gallery(int... megabytes) throws Exception {
        Gallery.paths.clear();
        for (int mb : megabytes) {
            // The list size names the file, so the files are img0.png, img1.png and so on,
            // matching their positions in paths.
            File file = folder.newFile("img" + Gallery.paths.size() + ".png");
            BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            // One pixel takes the index as its colour, so the PNG bytes differ per file and
            // uploaded copies can be told apart.
            image.setRGB(0, 0, Gallery.paths.size());
            ImageIO.write(image, "png", file);
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                // Pads the file with zero bytes past the PNG data up to mb megabytes; for example,
                // 5 gives 5,242,880 bytes, while 0 leaves the PNG at its own size because of the
                // max.
                out.setLength(Math.max(mb * 1024L * 1024L, out.length()));
            }
            Gallery.paths.add(file.getPath());
        }
        // Registers the provider under the media authority used by MediaStore image URIs, so image
        // queries reach Gallery.
        Robolectric.setupContentProvider(Gallery.class, "media");
        // External storage is marked mounted so the SDK treats it as readable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The game reports its role, and the user opens customer service → new ticket. */
    private CustomerDialog newTicket() {
        // The role carries server 7 named S7 and role 42 named Hero, so the form's prefilled
        // fields and the submitted server_id, character_id and character_name can be checked.
        GameData role = new GameData();
        role.setServerid("7");
        role.setServerName("S7");
        role.setRoleId("42");
        role.setRoleName("Hero");
        MainController.getInstance().setGameData(role, 1);
        // Opens the floating menu's setting entry and then the new-ticket button; the form is then
        // the latest dialog.
        FloatManagerTest.openEntry(activity, "ll_float_setting");
        click(ShadowDialog.getLatestDialog(), "sp_btn_new_order");
        return (CustomerDialog) ShadowDialog.getLatestDialog();
    }

    private static <T extends View> T at(Dialog dialog, String idName) {
        // A dialog's views are found through its window's decor view.
        return at(dialog.getWindow().getDecorView(), idName);
    }

    private static <T extends View> T at(View root, String idName) {
        // The root's own context resolves the name, so the lookup works in dialog views and
        // adapter item views alike.
        return root.findViewById(XResourceUtil.getId(root.getContext(), idName));
    }

    private static String text(Object root, String idName) {
        // Accepts either a dialog or a view, so tests can read text from both.
        TextView view = root instanceof Dialog ? at((Dialog) root, idName) : at((View) root, idName);
        return view.getText().toString();
    }

    /** The view of an adapter's item, as its list or grid shows it. */
    private static View item(AdapterView<?> list, int position) {
        // A null convertView makes the adapter build a new item view each time, not a recycled
        // one.
        return list.getAdapter().getView(position, null, list);
    }

    private String commitToast(CustomerDialog dialog) {
        // Old toasts are cleared first, so a null result means the commit showed none; idle runs
        // whatever the click posted.
        ShadowToast.reset();
        click(dialog, "sp_btn_commit");
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the add cell, waits for the picker to list the gallery, picks the given images and confirms. */
    private ImagePickDialog pick(CustomerDialog dialog, int... positions) {
        GridView grid = at(dialog, "sp_gv_list_img");
        // The add cell is always the adapter's last item.
        assertTrue(at(item(grid, grid.getAdapter().getCount() - 1), "sp_tv_add").performClick());
        ImagePickDialog picker = (ImagePickDialog) ShadowDialog.getLatestDialog();
        GridView images = at(picker, "gv_yl_image_pick");
        // The scan finishes after the tap returns, so the wait runs until the picker's adapter
        // holds one item per gallery file.
        TestSupport.waitUntil("the gallery", 10, () -> images.getAdapter() != null && images.getAdapter().getCount() == Gallery.paths.size());
        for (int position : positions) {
            assertTrue(item(images, position).performClick());
        }
        return picker;
    }

    private void send(CustomerDialog dialog, String question) {
        ((EditText) at(dialog, "sp_et_problem_desc")).setText(question);
        ((EditText) at(dialog, "sp_et_email")).setText("me@example.com");
        click(dialog, "sp_btn_commit");
        // The form closes once the ticket has gone through, which is the signal that sending and
        // upload are done.
        TestSupport.waitUntil("the ticket to be sent", 10, () -> !dialog.isShowing());
    }

    /** The bytes the backend serves as the n-th uploaded image (empty when it has none). */
    private byte[] served(int n) throws Exception {
        // Any status other than 200, such as an index past the last upload, gives an empty array,
        // which the tests read as no image.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.base() + "work_order/img/" + n).openConnection();
        if (c.getResponseCode() != 200) return new byte[0];
        try (InputStream in = c.getInputStream()) {
            return Okio.buffer(Okio.source(in)).readByteArray();
        }
    }

    @Test
    public void newTicketChecksTheFormRefusesBigImagesAndSubmits() throws Exception {
        // Sizes of 1, 5 and 1 MB: only the middle image is over the 4 MB limit.
        gallery(1, 5, 1);
        loginAsGuest();
        CustomerDialog dialog = newTicket();
        assertEquals("ID:" + MasterAPI.getInstance().getUsername(), text(dialog, "txt_user_id"));
        assertEquals("MyApp", text(dialog, "sp_et_game_name"));
        assertEquals("S7", text(dialog, "sp_et_game_district_service"));
        assertEquals("Hero", text(dialog, "sp_et_game_role"));

        // The checks stop at the first empty field: question, then game name, then email.
        assertEquals("请填写问题描述", commitToast(dialog));
        ((EditText) at(dialog, "sp_et_problem_desc")).setText("I lost my sword");
        ((EditText) at(dialog, "sp_et_game_name")).setText("");
        // With the question filled in and the game name cleared, the second message shows, so the
        // question check has passed.
        assertEquals("请填写游戏名称", commitToast(dialog));
        ((EditText) at(dialog, "sp_et_game_name")).setText("MyApp");
        // The game name is back, so the email is now the first empty field.
        assertEquals("请填写联系邮箱", commitToast(dialog));

        // Picking all three images and confirming shows one tip for the oversized image, and the
        // other two are kept.
        click(pick(dialog, 0, 1, 2), "yl_btn_comfire");
        MainDialog tip = (MainDialog) ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals("单张图片不能超过4M", text(tip, "sp_md_tip"));
        click(tip, "sp_md_confirm");
        assertEquals(3, ((GridView) at(dialog, "sp_gv_list_img")).getAdapter().getCount()); // two images and the add cell

        send(dialog, "I lost my sword");
        assertEquals("提交成功,我们会尽快处理", ShadowToast.getTextOfLatestToast());
        // lastParams gives the form fields of the last submit, checked against what the user typed
        // and the role set in newTicket.
        Map<String, String> sent = backend.lastParams("/work_order/item/submit");
        assertEquals("I lost my sword", sent.get("question"));
        assertEquals("me@example.com", sent.get("email"));
        assertEquals("7", sent.get("server_id"));
        assertEquals("42", sent.get("character_id"));
        assertEquals("Hero", sent.get("character_name"));
        // img_1 and img_2 are the two small images; the one over 4 MB stayed behind.
        assertArrayEquals(Files.readAllBytes(new File(Gallery.paths.get(0)).toPath()), served(0));
        // The second upload slot holds the third file, so the skipped image did not shift the
        // order.
        assertArrayEquals(Files.readAllBytes(new File(Gallery.paths.get(2)).toPath()), served(1));
        // There is no third upload, so the oversized image was never sent.
        assertEquals(0, served(2).length);
    }

    @Test
    public void nineImagesAtMost() throws Exception {
        // Ten images at their own small size, one more than the limit.
        gallery(0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        loginAsGuest();
        CustomerDialog dialog = newTicket();
        ImagePickDialog picker = pick(dialog, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        // The tenth pick is refused with a toast, and the confirm button counts nine.
        assertEquals("最多只能选择9张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("确定(9)", text(picker, "yl_btn_comfire"));
        click(picker, "yl_btn_comfire");
        GridView grid = at(dialog, "sp_gv_list_img");
        assertEquals(9, grid.getAdapter().getCount()); // nine images, no add cell
        // The ninth cell is an image, with its add view hidden.
        assertEquals(View.GONE, at(item(grid, 8), "sp_tv_add").getVisibility());
    }

    @Test
    public void aTicketShownAgainStillWarnsOfBigImagesAndTakesUrisWithoutARow() throws Exception {
        gallery(5, 0);
        loginAsGuest();
        CustomerDialog dialog = newTicket();
        // The form is dismissed and shown again before picking, so the picker and the tip run on a
        // reopened dialog.
        dialog.dismiss();
        dialog.show();
        click(pick(dialog, 0), "yl_btn_comfire");
        MainDialog tip = (MainDialog) ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        click(tip, "sp_md_confirm");
        // setUris adds the small image's file URI directly.
        dialog.setUris(Uri.fromFile(new File(Gallery.paths.get(1))));
        // With the gallery emptied, the content URI that follows has no row in the provider, yet
        // it is still taken: two images plus the add cell make three cells.
        Gallery.paths.clear();
        dialog.setUris(Uri.parse("content://media/external/images/media/1"));
        assertEquals(3, ((GridView) at(dialog, "sp_gv_list_img")).getAdapter().getCount());
        dialog.dismiss();
    }

    @Test
    public void thePickerDoesNotScanWhileTheReadPermissionIsAsked() throws Exception {
        gallery(0);
        loginAsGuest();
        CustomerDialog dialog = newTicket();
        // The read permission is denied, so the picker has to ask for it, and any gallery query
        // before a grant would throw from Gallery.query.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        List<Throwable> crashes = new Vector<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on background threads are collected instead of ending the run, so a scan that
        // crashed off the main thread shows up in crashes.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            assertTrue(at(item(at(dialog, "sp_gv_list_img"), 0), "sp_tv_add").performClick());
            // The add tap asks for READ_EXTERNAL_STORAGE first.
            assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            // A second of wall-clock time gives any background scan the chance to run and fail
            // before the check.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of(), crashes);
            // The picker is still open, waiting on the answer to the request.
            assertTrue(ShadowDialog.getLatestDialog() instanceof ImagePickDialog && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // The earlier handler is put back, so later tests see background failures as before.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void localImagesLoadedTogetherEachShowTheirOwn() throws Exception {
        gallery(0, 0);
        // Each view is tagged with the path it should show before the loads start.
        ImageView[] views = {new ImageView(RuntimeEnvironment.getApplication()), new ImageView(RuntimeEnvironment.getApplication())};
        views[0].setTag(Gallery.paths.get(0));
        views[1].setTag(Gallery.paths.get(1));
        // Both loads are made back to back from one background thread; after join, idling the main
        // looper runs whatever they posted to it.
        Thread loader = new Thread(() -> {
            CustomBitmapUtils.getInstance().displayLocalImg(views[0], Gallery.paths.get(0));
            CustomBitmapUtils.getInstance().displayLocalImg(views[1], Gallery.paths.get(1));
        });
        loader.start();
        loader.join();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 2; i++) {
            // Each view must hold the very bitmap the memory cache keeps for its own path, not the
            // other view's.
            assertSame(CustomBitmapUtils.getInstance().getMemoryCacheUtils().getBitmapFromMemory(Gallery.paths.get(i)),
                    ((BitmapDrawable) views[i].getDrawable()).getBitmap());
        }
    }

    private ProblemListDialog openTickets(int count) {
        FloatManagerTest.openEntry(activity, "ll_float_setting");
        click(ShadowDialog.getLatestDialog(), "sp_btn_my_order");
        ProblemListDialog tickets = (ProblemListDialog) ShadowDialog.getLatestDialog();
        ListView list = at(tickets, "lv_sp_kf");
        TextView noData = at(tickets, "sp_tv_nodata");
        // With no tickets the no-data view shows instead of the list; otherwise the wait runs
        // until the list adapter holds exactly count items.
        TestSupport.waitUntil("the tickets", 10, () -> count == 0 ? noData.isShown() : list.getAdapter() != null && list.getAdapter().getCount() == count);
        return tickets;
    }

    private static ListView entries(KFDetailsListDialog details, int count) {
        ListView list = at(details, "lv_yl_kf_details");
        // Detail entries load in the background; the wait ends when the adapter holds exactly
        // count.
        TestSupport.waitUntil(count + " entries", 10, () -> list.getAdapter().getCount() == count);
        return list;
    }

    @Test
    public void ticketListDetailReAskAndImagePreview() throws Exception {
        gallery(0);
        loginAsGuest();
        // Before any ticket is sent, the list opens empty.
        openTickets(0).dismiss();
        CustomerDialog ask = newTicket();
        click(pick(ask, 0), "yl_btn_comfire");
        send(ask, "Where is my sword?");

        // The ticket opens with its question and image.
        ProblemListDialog tickets = openTickets(1);
        View ticket = item(at(tickets, "lv_sp_kf"), 0);
        assertEquals("Where is my sword?", text(ticket, "sp_tv_kf_title"));
        // A ticket with no reply is not marked new.
        assertEquals(View.GONE, at(ticket, "sp_tv_kf_new").getVisibility());
        assertTrue(ticket.performClick());
        KFDetailsListDialog details = (KFDetailsListDialog) ShadowDialog.getLatestDialog();
        View entry = item(entries(details, 1), 0);
        // The ticket id is read from the detail request the tap just made, for the re-ask and
        // reply steps that follow.
        int id = Integer.parseInt(backend.lastParams("/work_order/item/detail").get("id"));
        assertEquals("Where is my sword?", text(entry, "sp_tv_kf_content"));

        // Tap the image: the preview; a long press saves it; back closes it.
        GridView images = at(entry, "sp_gv_kf_imgs");
        // Image entries are backend URLs, with img/0 the first upload.
        assertEquals(backend.base() + "work_order/img/0", images.getAdapter().getItem(0));
        assertTrue(item(images, 0).performClick());
        ImageView preview = at(details, "yl_iv_preview");
        View list = at(details, "ll_detail");
        // The preview replaces the detail list in the same dialog.
        assertTrue(preview.isShown() && !list.isShown());
        TestSupport.waitUntil("the image", 10, () -> preview.getDrawable() != null);
        assertTrue(preview.performLongClick());
        // Confirming the save prompt writes the file.
        click(ShadowDialog.getLatestDialog(), "sp_md_confirm");
        // The JPEG is written; the gallery copy after it (MediaStore.insertImage) needs an ImageDecoder Robolectric lacks.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "GameDownload").listFiles();
        // Exactly one non-empty file must be in the folder.
        assertTrue(saved.length == 1 && saved[0].length() > 0);
        // Back while the preview shows closes only the preview, and the dialog stays open with its
        // list.
        details.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(!preview.isShown() && list.isShown() && details.isShowing());

        // Re-ask: the follow-up joins the ticket and the details reload.
        click(details, "yl_btn_re_ask");
        send((CustomerDialog) ShadowDialog.getLatestDialog(), "It was blue");
        // The follow-up is sent with the ticket's id as work_order_id, and the details reload to
        // two entries.
        assertEquals(String.valueOf(id), backend.lastParams("/work_order/item/submit").get("work_order_id"));
        entries(details, 2);
        // After the details dialog is dismissed and shown again, a long press on the preview still
        // opens the save prompt.
        details.dismiss();
        details.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(preview.performLongClick() && ShadowDialog.getLatestDialog().isShowing());
        details.dismiss();
        tickets.dismiss();

        // Customer service answers: the ticket is marked new, and opening it reports it read.
        backend.replyWorkOrder(id, "Found it");
        ticket = item(at(openTickets(1), "lv_sp_kf"), 0);
        assertEquals(View.VISIBLE, at(ticket, "sp_tv_kf_new").getVisibility());
        assertTrue(ticket.performClick());
        // The reply is the third entry, after the question and the follow-up.
        assertEquals("Found it", text(item(entries((KFDetailsListDialog) ShadowDialog.getLatestDialog(), 3), 2), "sp_tv_kf_content"));
        // Opening the ticket sends a read request carrying the ticket's id.
        TestSupport.waitUntil("the ticket read", 10, () -> backend.uris().contains("/work_order/item/read"));
        assertEquals(String.valueOf(id), backend.lastParams("/work_order/item/read").get("id"));
    }
}
