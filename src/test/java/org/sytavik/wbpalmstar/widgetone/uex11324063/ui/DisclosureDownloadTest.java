package org.sytavik.wbpalmstar.widgetone.uex11324063.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.sytavik.wbpalmstar.widgetone.uex11324063.App;
import org.sytavik.wbpalmstar.widgetone.uex11324063.AppTestCase;
import org.sytavik.wbpalmstar.widgetone.uex11324063.Constants;
import org.sytavik.wbpalmstar.widgetone.uex11324063.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.sytavik.wbpalmstar.widgetone.uex11324063.ui.fragment.DisclosureFragmentTest.plate;
import static org.sytavik.wbpalmstar.widgetone.uex11324063.ui.fragment.DisclosureFragmentTest.row;

public class DisclosureDownloadTest extends AppTestCase {

    @Before
    public void aDeviceWithAViewer() {
        installViewer();
    }

    /** A viewer app on the device, and nothing downloaded yet. */
    static void installViewer() {
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "viewer";
        viewer.activityInfo.name = "Viewer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW), viewer);
        File[] old = new File(Constants.DOWN_FILE_PATH).listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
    }

    private static byte[] served(long id) throws Exception {
        try (InputStream in = new URL("http://www.disclosure.example/finalpage/" + id + ".PDF").openStream()) {
            return in.readAllBytes();
        }
    }

    private static File local(long id, String type) {
        return new File(Constants.DOWN_FILE_PATH + "/finalpage" + id + "." + type);
    }

    /** The viewer of this type was started on the downloaded file. */
    static void assertOpened(Activity screen, long id, String type, String mime) {
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(mime, view.getType());
        assertEquals(local(id, type).getPath(), view.getData().getPath());
    }

    private static void tapTitle(View row) {
        row.findViewById(R.id.frame_layout_disclosure_list_item_fragment_title).performClick();
    }

    @Test
    public void downloadAndOpenFromThePlateList() throws Exception {
        // a partial file of the large report, as an earlier download left it
        byte[] report = served(1001);
        local(1001, "PDF").getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(local(1001, "PDF"))) {
            out.write(new byte[300 * 1024]);
        }
        MainScreen main = Robolectric.buildActivity(MainScreen.class, new Intent().putExtra("key_main_fragment_index", 1)).setup().get();
        ListView list = plate(main, 0);

        // a small file downloads at once and opens in the PDF viewer, later straight from the disk
        tapTitle(row(list, "海川科技：关于签订重大合同的公告"));
        waitUntil(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        assertOpened(main, 1006, "PDF", "application/pdf");
        assertArrayEquals(served(1006), Files.readAllBytes(local(1006, "PDF").toPath()));
        ShadowToast.reset();
        tapTitle(row(list, "海川科技：关于签订重大合同的公告"));
        assertOpened(main, 1006, "PDF", "application/pdf");
        assertNull(ShadowToast.getTextOfLatestToast());

        // one above 1M asks first, then goes on from the partial file, its progress shown
        View large = row(list, "华诚银行：年度报告");
        tapTitle(large);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("公告大于1M，是否要打开文件", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View bar = large.findViewById(R.id.linear_layout_disclosure_list_item_layout);
        TextView percent = (TextView) large.findViewById(R.id.text_view_disclosure_list_item_percent);
        percent.setText("");
        while (!percent.getText().toString().startsWith("下载")) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(bar.isShown());
        assertTrue(percent.getText().toString().matches("下载(2[2-9]|[3-9][0-9])%"));
        waitUntil(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bar.isShown());
        assertOpened(main, 1001, "PDF", "application/pdf");
        byte[] saved = Files.readAllBytes(local(1001, "PDF").toPath());
        assertArrayEquals(new byte[300 * 1024], Arrays.copyOf(saved, 300 * 1024));
        assertArrayEquals(Arrays.copyOfRange(report, 300 * 1024, report.length), Arrays.copyOfRange(saved, 300 * 1024, saved.length));
    }

    @Test
    public void aCancelledDownloadStopsAndGoesOnLater() throws Exception {
        MainScreen main = Robolectric.buildActivity(MainScreen.class, new Intent().putExtra("key_main_fragment_index", 1)).setup().get();
        View large = row(plate(main, 4), "浦江银行：年度报告");
        View bar = large.findViewById(R.id.linear_layout_disclosure_list_item_layout);
        tapTitle(large);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        while (!bar.isShown()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        large.findViewById(R.id.button_disclosure_list_item_cancel_down).performClick();
        run(1000);
        assertFalse(bar.isShown());
        assertFalse("下载完成".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(main).getNextStartedActivity());
        // a later tap asks again and completes the file
        tapTitle(large);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertOpened(main, 1010, "PDF", "application/pdf");
        assertArrayEquals(served(1010), Files.readAllBytes(local(1010, "PDF").toPath()));
    }

    @Test
    public void theDownloadHintCanBeTurnedOff() throws Exception {
        Intent search = new Intent().putExtra("key_disclosure_search_key_word", "投资者关系活动记录表");
        DisclosureSearchResultListScreen screen = Robolectric.buildActivity(DisclosureSearchResultListScreen.class, search).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.list_view_disclosure_search_result_screen);
        waitUntil(() -> list.getChildCount() > 1);
        tapTitle(row(list, "中科通信：投资者关系活动记录表"));
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) hint.findViewById(R.id.checkBox_common_no_more_hit_dialog_btn)).performClick();
        assertTrue(App.getDownNoHint());
        hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        assertOpened(screen, 1023, "DOC", "application/msword");
        // the next file downloads without asking
        ShadowToast.reset();
        tapTitle(row(list, "宁远新能：投资者关系活动记录表"));
        assertEquals(hint, ShadowAlertDialog.getLatestAlertDialog());
        waitUntil(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        assertOpened(screen, 1024, "PDF", "application/pdf");
    }
}
