/*
 * Robolectric tests of the home screen header: the banner carousel, the four tiles, the check-in
 * dialog with its rule and share dialogs, and the update prompt shown at startup. Each test builds
 * MainActivity against the test server, clicks views, and checks the started intents, the latest
 * dialog and toast, the stored preferences and the server's own counters. Tests that need a user
 * call logIn first, so each one gets a new number with no check-ins. The started-activity queue is
 * drained before a click, so the next intent read is the one that click started.
 */
package com.sollelia.jifengqiang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sollelia.jifengqiang.ui.activity.LoginActivity;
import com.sollelia.jifengqiang.ui.activity.MainActivity;
import com.sollelia.jifengqiang.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

public class HomeHeaderTest extends AppTest {
    /**
     * Static, so it keeps growing across every test of the class in one run; the pre-increment
     * makes the first logIn append 1 to the prefix, the second 2, so no two tests share a user.
     */
    private static int users;

    /** Logs a new user in through LoginActivity and the server (a fresh user has no check-ins yet). */
    private static void logIn() throws Exception {
        logIn("1370009000" + ++users);
    }

    /**
     * Pops the oldest intent still queued on the application's shadow, or null when none is left;
     * the empty while loops call it only to drain the queue.
     */
    private static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Waits for the newest dialog to be showing and to contain viewId, so the caller gets the
     * dialog it expects even while an earlier one, such as the check-in dialog under the rule
     * dialog, is still open.
     */
    private static Dialog shownDialog(int viewId) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The carousel shows the bannerType 1 banners; a tap opens the banner's URL and counts a hit. */
    @Test
    public void bannerTapOpensUrlAndCountsHit() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        // The carousel is filled after the banner request returns, so the test waits for all three
        // pages before touching them.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        while (nextIntent() != null) ;
        pager.getChildAt(1).performClick();
        Intent h5 = nextIntent();
        assertEquals(".ui.activity.H5WebViewActivity", h5.getComponent().getShortClassName());
        assertEquals(server.getBaseUrl() + "/ishop-ui/html/activity.html?id=2", h5.getStringExtra("h5_url"));
        // The hit is counted by a request separate from opening the page, so the test waits on the
        // server's count for banner 2 instead of asserting it at once.
        waitFor(() -> server.bannerHits(2) == 1);
    }

    /** Every tile sends a logged-out user to login; logged in, the three link tiles open their pages. */
    @Test
    public void tilesNeedLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first tile opens the check-in dialog once logged in, so after login only tiles[1..3]
        // are checked, each tiles[i + 1] paired with pages[i].
        int[] tiles = {R.id.grid_home_tips_invitation, R.id.grid_home_tips_friend, R.id.grid_home_tips_d, R.id.grid_home_tips_shop};
        while (nextIntent() != null) ;
        for (int tile : tiles) {
            main.findViewById(tile).performClick();
            assertEquals(".ui.activity.LoginActivity", nextStarted());
        }
        logIn();
        String[] pages = {"invite", "questionnaire", "shop"};
        for (int i = 0; i < 3; i++) {
            main.findViewById(tiles[i + 1]).performClick();
            assertEquals(server.getBaseUrl() + "/ishop-ui/html/" + pages[i] + ".html?channel=android",
                    nextIntent().getStringExtra("h5_url"));
        }
    }

    /** The check-in dialog from the history, the day rule, checking in and the refreshed history. */
    @Test
    public void checkInDialog() throws Exception {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.grid_home_tips_invitation).performClick();
        Dialog dialog = shownDialog(R.id.layout_sign_in_rec);
        TextView signDays = dialog.findViewById(R.id.layout_sign_in_signDays);
        assertEquals("已连续签到0天", signDays.getText().toString());
        RecyclerView days = dialog.findViewById(R.id.layout_sign_in_rec);
        assertEquals(7, days.getAdapter().getItemCount());
        // A new user may check in only on day 0; the other days' scores stay disabled.
        assertArrayEquals(new boolean[]{true, false, false}, enabled(days));
        score(days, 0).performClick();
        // The streak text changes only after the server answers the check-in, hence the wait
        // before the toast and enabled checks.
        waitFor(() -> "已连续签到1天".equals(signDays.getText().toString()));
        assertEquals("签到成功5分", ShadowToast.getTextOfLatestToast());
        // After checking in, day 0 is disabled and day 1 becomes the next day that can be taken.
        assertArrayEquals(new boolean[]{false, true, false}, enabled(days));
    }

    /**
     * Idling the main looper first lets the RecyclerView lay out and bind its holders after an
     * adapter change; otherwise findViewHolderForAdapterPosition can return null and the lookup
     * throws.
     */
    private static TextView score(RecyclerView days, int position) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return days.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_sign_in_score);
    }

    /**
     * Reads only the first three day scores; for a new user this gives {true, false, false}.
     */
    private static boolean[] enabled(RecyclerView days) {
        boolean[] result = new boolean[3];
        for (int i = 0; i < 3; i++) result[i] = score(days, i).isEnabled();
        return result;
    }

    /** The rule dialog, and the share image with the invite QR code, saved to the gallery. */
    @Test
    public void ruleAndShare() throws Exception {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.grid_home_tips_invitation).performClick();
        Dialog signIn = shownDialog(R.id.layout_sign_in_rec);
        // The question-mark view opens the rule dialog, which is closed before the share button is
        // used.
        signIn.findViewById(R.id.item_sign_in_qu).performClick();
        shownDialog(R.id.rule_dialog_close).findViewById(R.id.rule_dialog_close).performClick();
        signIn.findViewById(R.id.layout_sign_in_qq).performClick();
        Dialog share = shownDialog(R.id.layout_image_view_save);
        // the share view was laid out with the texts it shows: the day of the month has its width
        Object pager = field(main.getSupportFragmentManager().getFragments().get(0), "headerPager");
        assertTrue(((View) field(pager, "shareView")).findViewById(R.id.layout_sign_in_day).getWidth() > 0);
        Bitmap image = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.pager_image_view_id)).getDrawable()).getBitmap();
        assertTrue(image.getWidth() > 0 && image.getHeight() > 0);
        String token = SharedPreferencesUtil.getInstance(main).getUserToken();
        // The QR code decoded from the shown bitmap must carry the user's token, so the image was
        // drawn for this login.
        assertEquals(server.getBaseUrl() + "/ishop-ui/html/invite.html?inviteToken=" + token + "&version=1", qrText(image));
        share.findViewById(R.id.layout_image_view_save).performClick();
        // Saving finishes off the click, so the test waits for the toast before checking that the
        // dialog closed.
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(share.isShowing());
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one file is expected, so the Pictures directory must hold nothing from earlier
        // saves.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
    }

    /**
     * Writes the status and the update JSON before the activity is built, so MainActivity finds
     * them during setup; a versionCode of "1.1.0" shows as the label with that version appended.
     */
    private static MainActivity startWithUpdate(int status) {
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
        prefs.setGoUpdate(status);
        prefs.setUpdateJson("{\"status\":" + status + ",\"versionCode\":\"1.1.0\",\"versionContent\":\"商城改版\"}");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Status 1 shows version and content with a refuse that continues and clears the status; 更新 opens the market. */
    @Test
    public void optionalUpdatePrompt() throws Exception {
        MainActivity main = startWithUpdate(1);
        Dialog dialog = shownDialog(R.id.bt_upate);
        assertEquals("最新版本号1.1.0", ((TextView) dialog.findViewById(R.id.tv_version_name)).getText().toString());
        assertEquals("商城改版", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.layout_exit).getVisibility());
        // Status 1 is reset to 0 once the prompt is shown, so an optional update is offered a
        // single time.
        assertEquals(0, SharedPreferencesUtil.getInstance(main).getGoUpdate());
        while (nextIntent() != null) ;
        dialog.findViewById(R.id.bt_upate).performClick();
        Intent market = nextIntent();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.sollelia.jifengqiang", market.getDataString());
        dialog.findViewById(R.id.layout_refuse).performClick();
        // Idling the looper runs the queued dismissal before isShowing is checked; the banners
        // loading afterwards show that startup went on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
    }

    /** Status 2 leaves no refuse; exit finishes the app and the status stays. */
    @Test
    public void forcedUpdatePrompt() throws Exception {
        MainActivity main = startWithUpdate(2);
        Dialog dialog = shownDialog(R.id.bt_upate);
        assertEquals(View.GONE, dialog.findViewById(R.id.layout_refuse).getVisibility());
        dialog.findViewById(R.id.layout_exit).performClick();
        assertTrue(main.isFinishing());
        // Status 2 stays stored after exit, so the forced prompt returns on the next start.
        assertEquals(2, SharedPreferencesUtil.getInstance(main).getGoUpdate());
    }

    /**
     * getDeclaredField looks only at the runtime class itself; a field declared in a superclass is
     * not found and throws NoSuchFieldException.
     */
    private static Object field(Object of, String name) throws Exception {
        Field f = of.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    /**
     * Copies the ARGB pixels row by row (stride equal to the width) into a luminance source,
     * binarizes it and decodes it; QRCodeReader throws when it finds no code.
     */
    private static String qrText(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }
}
