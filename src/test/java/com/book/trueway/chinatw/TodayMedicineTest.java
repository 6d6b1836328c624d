/*
 * Robolectric tests for the child's condition of the day, the medicine list under it, medicine
 * times and parent signing, run against the test server. Each test restarts the server and gets a
 * handle on its JSON data. Tests seed records into that data before the app loads them, and read
 * it back after waiting for the app's requests. Every screen is reached by driving the app: log
 * in, open "more" from the home page, tap the grid entry whose access path ends in ":medicine",
 * then follow buttons into the add-medicine, medicine-time and signing screens. Every activity
 * built goes through start(), so tearDown can destroy them newest first.
 */
package com.book.trueway.chinatw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.book.trueway.chinatw.activity.FragmentContainerActivity;
import com.book.trueway.chinatw.fragment.Today.AutoFragment;
import com.book.trueway.chinatw.fragment.Today.AutographFragment;
import com.book.trueway.chinatw.fragment.Today.BaBysymptomFragment;
import com.book.trueway.chinatw.fragment.Today.MedicineTimeFragment;
import com.book.trueway.chinatw.fragment2.HomeFragment;
import com.book.trueway.chinatw.model.HistoryInfo;
import com.book.trueway.chinatw.model.MoreInfo;
import com.book.trueway.chinatw.tools.FragmentUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quarelor.app.uilib.activity.ImagesGridActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The child's condition today, entrusted medicine and signing, from the "more" entry against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TodayMedicineTest {
    /**
     * Controllers in build order; tearDown walks the list backwards, so screens go down before the
     * screens that opened them.
     */
    private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
    /**
     * The server's JSON after restart. Seeding it before a screen loads changes what the app sees,
     * and reading it after a wait shows what the app saved.
     */
    private JsonObject data;

    @Before
    public void setUp() throws Exception {
        data = TestServer.restart().getData();
    }

    @After
    public void tearDown() {
        // Each destroy is wrapped in its own catch, so a controller that fails, for example one
        // already destroyed by a test, does not stop the rest from being torn down.
        for (int i = started.size() - 1; i >= 0; i--) {
            try {
                started.get(i).destroy();
            } catch (Throwable e) {
            }
        }
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void conditionLoadsTodaysRecordTogglesTabsAndSavesSigned() throws Exception {
        // Seeds today's record with two symptoms, text, medicine flag "1" and a signature path,
        // plus one medicine. Once the record loads, the screen shows the jinriyituoyao toast and
        // ticks those symptoms.
        seedCondition(s(R.string.kesou) + "," + s(R.string.fashao), "流鼻水", "1", "/upload/sign/1.png");
        seedMedicine("7001", "/upload/icons/medicine.png");
        FragmentContainerActivity a = openCondition();
        final BaBysymptomFragment f = fragment(a);
        TestServer.waitUntil(() -> rows(f.getView()) == 1);
        assertEquals(s(R.string.jinriyituoyao), ShadowToast.getTextOfLatestToast());
        // gettab() joins the checked symptoms with commas, in the order they were checked.
        assertEquals(s(R.string.kesou) + "," + s(R.string.fashao), f.gettab());
        assertEquals("流鼻水", ((EditText) a.findViewById(R.id.reasonET)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.linear_add).getVisibility());
        // Ticking liubiti appends it and unticking kesou removes it, which leaves "fashao,liubiti"
        // in that order.
        a.findViewById(R.id.liubiti).performClick();
        a.findViewById(R.id.kesou).performClick();
        assertEquals(s(R.string.fashao) + "," + s(R.string.liubiti), f.gettab());
        // Because this record already has a signature, sending asks
        // R.string.please_body_zhuangkuang; an unsigned record asks please_if_sign instead. After
        // success the screen finishes and the server holds the new symptoms.
        a.findViewById(R.id.btn_right).performClick();
        confirm(R.string.please_body_zhuangkuang);
        TestServer.waitUntil(() -> a.isFinishing());
        assertEquals(s(R.string.tijiao_success), ShadowToast.getTextOfLatestToast());
        assertEquals(s(R.string.fashao) + "," + s(R.string.liubiti), str(condition(), "symptom"));
    }

    @Test
    public void conditionWithoutSymptomOrTextSendsNothing() throws Exception {
        // With no symptom ticked and no text entered, sending only toasts
        // please_tianxiezhuangkuang: no new dialog appears, the screen stays open and nothing is
        // saved.
        FragmentContainerActivity a = openCondition();
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.btn_right).performClick();
        assertEquals(s(R.string.please_tianxiezhuangkuang), ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());
        assertFalse(a.isFinishing());
    }

    @Test
    public void conditionLeftBeforeTheSaveReplyIsKeptWithoutACrash() throws Exception {
        // A signed record with no symptoms. Waiting for the jinriyituoyao toast proves the record
        // was loaded before kesou is ticked.
        seedCondition("", "", "0", "/upload/sign/1.png");
        FragmentContainerActivity a = openCondition();
        TestServer.waitUntil(() -> s(R.string.jinriyituoyao).equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.kesou).performClick();
        a.findViewById(R.id.btn_right).performClick();
        // The confirm button and this screen's controller, the newest one, are handed to the
        // helper. The symptom must reach the server even though the screen is left before the
        // reply comes back, and nothing may crash.
        MoreAppEntries.sendAndLeave(ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive),
                started.get(started.size() - 1));
        assertEquals(s(R.string.kesou), str(condition(), "symptom"));
    }

    @Test
    public void addMedicineStoresItWithPhotosAndContinueClearsTheForm() throws Exception {
        // Four pictures go into the folder the picker reads, and three of them are chosen.
        writePictures(4);
        FragmentContainerActivity cond = openCondition();
        BaBysymptomFragment f = fragment(cond);
        // The tyao box is ticked before addTV, which opens the add-medicine screen.
        cond.findViewById(R.id.tyao).performClick();
        cond.findViewById(R.id.kesou).performClick();
        cond.findViewById(R.id.addTV).performClick();
        FragmentContainerActivity add = next(cond);
        pickPhotos(add, 3);
        // Unit index 1 and form index 0 from the server dictionaries come back below as "颗" and
        // "药水"; take-method index 0 gives "口服".
        fillAndSend(add, "退燒藥", 1, 0);
        TestServer.waitUntil(() -> rows(f.getView()) == 1);
        JsonObject first = medicines().get(0).getAsJsonObject();
        assertEquals("退燒藥", str(first, "medicineName"));
        assertEquals("5", str(first, "dose"));
        assertEquals("颗", str(first, "unit"));
        assertEquals("口服", str(first, "takeMethod"));
        assertEquals("药水", str(first, "status"));
        // Not at home, first dose at 9:00, interval 4: the times are 09:00, 09:00+4=13:00 and
        // 13:00+4=17:00, stored after an object that holds the interval.
        assertEquals("[{\"intervalTime\":\"4\"},{\"1\":\"09:00\",\"2\":\"13:00\",\"3\":\"17:00\"}]",
                first.get("medicineTime").toString());
        assertEquals(3, first.getAsJsonArray("photos").size());
        // Adding a medicine also saved the ticked symptom on the day's record.
        assertEquals(s(R.string.kesou), str(condition(), "symptom"));
        // After the save, a continue prompt appears. Confirming it empties the form, and the photo
        // grid is left with only its add cell.
        confirm(R.string.if_jixu_tijiao);
        assertEquals("", ((EditText) add.findViewById(R.id.drugnameTV)).getText().toString());
        assertEquals(1, grid(add).getAdapter().getCount());
        pickPhotos(add, 1);
        fillAndSend(add, "止咳糖漿", 0, 1);
        // The second medicine only counts once the server has two and the condition screen shows
        // two rows.
        TestServer.waitUntil(() -> medicines().size() == 2 && rows(f.getView()) == 2);
        assertEquals(1, medicines().get(1).getAsJsonObject().getAsJsonArray("photos").size());
    }

    @Test
    public void addMedicineNamesEachMissingFieldAndSendsNothing() throws Exception {
        writePictures(1);
        FragmentContainerActivity cond = openCondition();
        cond.findViewById(R.id.tyao).performClick();
        cond.findViewById(R.id.addTV).performClick();
        FragmentContainerActivity add = next(cond);
        // fields[i-1] is the field filled before pass i. Slot 0 is no view, because pass 1 picks a
        // photo instead. Each send must toast the next missing item, in order photo, name, dose,
        // unit, time, take method, form, and open no dialog.
        int[] fields = {0, R.id.drugnameTV, R.id.drugnumTV, R.id.drugnumTV2, R.id.drugtimeTV, R.id.fygdTV, R.id.ywxzTV};
        int[] toasts = {R.string.please_xuanze_photo, R.string.yaowu_buneng_weikong, R.string.yaowu_jiliang_weikong,
                R.string.yaowu_jiaowu_danwei, R.string.yongyao_shijian_weikong, R.string.fuyong_guandao,
                R.string.yongyao_xingzhuang};
        Dialog before = ShadowDialog.getLatestDialog();
        for (int i = 0; i < fields.length; i++) {
            if (i == 1) {
                pickPhotos(add, 1);
            } else if (i > 1) {
                ((TextView) add.findViewById(fields[i - 1])).setText("1");
            }
            add.findViewById(R.id.btn_right).performClick();
            assertEquals(s(toasts[i]), ShadowToast.getTextOfLatestToast());
            assertSame(before, ShadowDialog.getLatestDialog());
        }
        // None of the incomplete sends stored a medicine.
        assertEquals(0, medicines().size());
    }

    @Test
    public void viewMedicineFillsReadOnlyFormFromTheServer() throws Exception {
        seedCondition("", "", "1", "");
        seedMedicine("7001", "/upload/icons/medicine.png");
        FragmentContainerActivity cond = openCondition();
        final BaBysymptomFragment f = fragment(cond);
        TestServer.waitUntil(() -> rows(f.getView()) == 1);
        ((ViewGroup) f.getView().findViewById(R.id.addforView)).getChildAt(0)
                .findViewById(R.id.medicine_linear).performClick();
        final FragmentContainerActivity view = next(cond);
        // The photo grid is waited on until it has two cells; item 1 holds the seeded photo as a
        // full URL.
        TestServer.waitUntil(() -> grid(view).getAdapter().getCount() == 2);
        assertEquals(View.GONE, view.findViewById(R.id.btn_right).getVisibility());
        assertEquals("退燒藥", ((EditText) view.findViewById(R.id.drugnameTV)).getText().toString());
        assertEquals("毫升", ((TextView) view.findViewById(R.id.drugnumTV2)).getText().toString());
        // The interval "4" is shown as "4小時", and the first time row reads "第一次 09:00" from the
        // seeded times.
        assertEquals("4小時", ((TextView) view.findViewById(R.id.timeJGTV)).getText().toString());
        assertEquals("第一次 09:00", timeRow(view, 0));
        String photo = ((HistoryInfo.VaccinatePhotoBean) grid(view).getAdapter().getItem(1)).getImage();
        // Fetching the URL and reading one byte proves the server serves the seeded photo.
        InputStream in = new URL(photo).openStream();
        assertTrue(in.read() >= 0);
        in.close();
    }

    @Test
    public void deleteMedicineRemovesItFromServerAndList() throws Exception {
        seedCondition("", "", "1", "");
        seedMedicine("7001", "/upload/icons/medicine.png");
        FragmentContainerActivity cond = openCondition();
        final BaBysymptomFragment f = fragment(cond);
        TestServer.waitUntil(() -> rows(f.getView()) == 1);
        ((ViewGroup) f.getView().findViewById(R.id.addforView)).getChildAt(0)
                .findViewById(R.id.delete_btn).performClick();
        TestServer.waitUntil(() -> rows(f.getView()) == 0);
        assertEquals(0, medicines().size());
    }

    @Test
    public void medicineTimesComeBackFromTheServerAsRows() throws Exception {
        FragmentContainerActivity cond = openCondition();
        cond.findViewById(R.id.tyao).performClick();
        cond.findViewById(R.id.addTV).performClick();
        FragmentContainerActivity add = next(cond);
        // At home, with the first dose at 08:00 and an interval of 4: drugtimeTV shows the at-home
        // first time, and the rows list the following doses at 8+4=12:00 and 12+4=16:00, two rows
        // in total.
        setTimes(add, true, 8, 4);
        assertEquals(String.format(s(R.string.medtime_first_home), "08:00"),
                ((TextView) add.findViewById(R.id.drugtimeTV)).getText().toString());
        assertEquals("4小時", ((TextView) add.findViewById(R.id.timeJGTV)).getText().toString());
        assertEquals("第一次 12:00", timeRow(add, 0));
        assertEquals("第二次 16:00", timeRow(add, 1));
        assertEquals(2, ((ViewGroup) add.findViewById(R.id.addforView)).getChildCount());
    }

    @Test
    public void firstSigningSavesConditionWithSignatureAndReloads() throws Exception {
        // An unsigned record makes sending ask please_if_sign, and confirming opens the signing
        // screen with the day's one medicine listed.
        seedCondition("", "", "1", "");
        seedMedicine("7001", "/upload/icons/medicine.png");
        FragmentContainerActivity cond = openCondition();
        final BaBysymptomFragment f = fragment(cond);
        TestServer.waitUntil(() -> rows(f.getView()) == 1);
        cond.findViewById(R.id.kesou).performClick();
        ((EditText) cond.findViewById(R.id.reasonET)).setText("流鼻水");
        cond.findViewById(R.id.btn_right).performClick();
        confirm(R.string.please_if_sign);
        final FragmentContainerActivity sign = next(cond);
        TestServer.waitUntil(() -> rows(sign.findViewById(R.id.auto_scroll)) == 1);
        // The img view opens a separate pad screen (AutoFragment, titled "家長簽名"). Drawing and
        // tapping its right button finishes it and hands the signature back.
        sign.findViewById(R.id.img).performClick();
        FragmentContainerActivity pad = next(sign);
        assertTrue(fragment(pad) instanceof AutoFragment);
        assertEquals("家長簽名", ((TextView) pad.findViewById(R.id.title)).getText().toString());
        draw(pad.findViewById(R.id.signview));
        pad.findViewById(R.id.btn_right).performClick();
        assertTrue(pad.isFinishing());
        // Confirming on the signing screen saves the symptom, the text, and PNG signature and
        // screenshot paths, then finishes with the success_qianm toast.
        sign.findViewById(R.id.btn_right).performClick();
        confirm(R.string.if_queren_qianming);
        TestServer.waitUntil(() -> sign.isFinishing());
        assertEquals(s(R.string.success_qianm), ShadowToast.getTextOfLatestToast());
        JsonObject c = condition();
        assertEquals(s(R.string.kesou), str(c, "symptom"));
        assertEquals("流鼻水", str(c, "other"));
        assertPng(str(c, "signature"));
        assertPng(str(c, "screenShot"));
        // The condition screen reloads; now that the record is signed, sending asks
        // please_body_zhuangkuang.
        TestServer.waitUntil(() -> rows(f.getView()) == 1);
        cond.findViewById(R.id.btn_right).performClick();
        confirm(R.string.please_body_zhuangkuang);
    }

    @Test
    public void signingMedicinesNeedsASignatureFromTheInlinePad() throws Exception {
        FragmentContainerActivity cond = openCondition();
        Bundle bundle = new Bundle();
        bundle.putString("type", "1");
        // Opens the signing screen straight away with type "1", and signs on its inline pad
        // instead of the separate pad screen.
        FragmentUtil.navigateToInNewActivity(cond, AutographFragment.class, bundle);
        final FragmentContainerActivity sign = next(cond);
        // Confirming with nothing drawn only toasts sure_qianm.
        sign.findViewById(R.id.btn_right).performClick();
        confirm(R.string.if_queren_qianming);
        assertEquals(s(R.string.sure_qianm), ShadowToast.getTextOfLatestToast());
        draw(sign.findViewById(R.id.signview));
        // After btn and then btn2, the next send still toasts sure_qianm and the server has no
        // record. Only a drawing followed by btn alone lets the save through.
        sign.findViewById(R.id.btn).performClick();
        sign.findViewById(R.id.btn2).performClick();
        // The toast shadow is reset so that the following assertion checks a new toast and not the
        // earlier sure_qianm.
        ShadowToast.reset();
        sign.findViewById(R.id.btn_right).performClick();
        confirm(R.string.if_queren_qianming);
        assertEquals(s(R.string.sure_qianm), ShadowToast.getTextOfLatestToast());
        assertNull(condition());
        draw(sign.findViewById(R.id.signview));
        sign.findViewById(R.id.btn).performClick();
        sign.findViewById(R.id.btn_right).performClick();
        confirm(R.string.if_queren_qianming);
        TestServer.waitUntil(() -> sign.isFinishing());
        assertPng(str(condition(), "signature"));
        assertPng(str(condition(), "screenShot"));
    }

    // ---------------------------------------------------------------- driving the app

    /** Logs in, opens "more" from the home page as its script does, and taps the medicine entry. */
    private FragmentContainerActivity openCondition() throws Exception {
        // The tab activity is built through start(), so it is torn down too; the last HomeFragment
        // found is the one used.
        Activity main = start(Maintab1Activity.class, TestServer.logIn("parent1", "123456"));
        HomeFragment home = null;
        for (Fragment fr : ((Maintab1Activity) main).getSupportFragmentManager().getFragments()) {
            if (fr instanceof HomeFragment) {
                home = (HomeFragment) fr;
            }
        }
        // linkTo with "more" starts the more screen, which is built from the recorded intent.
        home.linkTo("more", "", "");
        final FragmentContainerActivity more = next(main);
        // One-element arrays let the lambda hand back both the grid and the position. The entries
        // come from the server, so the search is retried until it finds them.
        final AdapterView<?>[] grid = new AdapterView<?>[1];
        final int[] pos = new int[1];
        TestServer.waitUntil(() -> findEntry(more.findViewById(R.id.linear_more), grid, pos));
        // The item id passed is 0; only the position chooses the entry.
        grid[0].performItemClick(null, pos[0], 0);
        FragmentContainerActivity a = next(more);
        shadowIdle();
        return a;
    }

    /**
     * Depth-first search. An AdapterView is searched through its adapter items, which are cast to
     * MoreInfo, and not through its child views. A null adapter is skipped, and the first match
     * wins.
     */
    private static boolean findEntry(View v, AdapterView<?>[] grid, int[] pos) {
        if (v instanceof AdapterView) {
            AdapterView<?> g = (AdapterView<?>) v;
            for (int i = 0; g.getAdapter() != null && i < g.getAdapter().getCount(); i++) {
                if (((MoreInfo) g.getAdapter().getItem(i)).getAccessPath().endsWith(":medicine")) {
                    grid[0] = g;
                    pos[0] = i;
                    return true;
                }
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (findEntry(((ViewGroup) v).getChildAt(i), grid, pos)) {
                    return true;
                }
            }
        }
        return false;
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity to resumed, and the controller is recorded so tearDown can
        // destroy it.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    /**
     * Consumes the last intent that from started, so each navigation is built once.
     */
    private FragmentContainerActivity next(Activity from) {
        return start(FragmentContainerActivity.class, shadowOf(from).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FragmentContainerActivity a) {
        // The caller's target type decides the cast; a wrong type fails only where the result is
        // used.
        return (T) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Checks the latest dialog's message and taps its positive button. */
    private static void confirm(int message) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The message string is read through the dialog's own context and compared with the
        // dialog's message view before the positive button is tapped.
        assertEquals(d.getContext().getString(message),
                ((TextView) d.findViewById(R.id.custom_dialog_message)).getText().toString());
        d.findViewById(R.id.custom_dialog_positive).performClick();
        shadowIdle();
    }

    private static GridView grid(Activity a) {
        return (GridView) a.findViewById(R.id.listView);
    }

    /** Picks the newest n pictures in the picker that the add-photo cell opens. */
    private void pickPhotos(Activity add, int n) throws Exception {
        GridView g = grid(add);
        // The last grid cell is the add-photo cell, which starts the picker for a result.
        g.performItemClick(null, g.getAdapter().getCount() - 1, 0);
        ShadowActivity.IntentForResult req;
        // Intents started for a result are drained until the picker's own is found; any others are
        // dropped.
        do {
            req = shadowOf(add).getNextStartedActivityForResult();
        } while (!req.intent.getComponent().getClassName().equals(ImagesGridActivity.class.getName()));
        Activity picker = start(ImagesGridActivity.class, req.intent);
        // The picker's layout is reached by child index: child 2 of the content is the picture
        // grid, and child 1 of child 0 is the confirm button.
        ViewGroup root = (ViewGroup) picker.findViewById(android.R.id.content);
        ViewGroup content = (ViewGroup) root.getChildAt(0);
        GridView pictures = (GridView) content.getChildAt(2);
        for (int i = 0; i < n; i++) {
            pictures.performItemClick(null, i, i);
        }
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
        // The picker's result code and intent are delivered to the add screen as if the picker had
        // returned.
        shadowOf(add).receiveResult(req.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Name, dose, unit / take method / form from the dictionaries, times; then sends and confirms. */
    private void fillAndSend(FragmentContainerActivity add, String name, int unit, int form) throws Exception {
        ((EditText) add.findViewById(R.id.drugnameTV)).setText(name);
        ((EditText) add.findViewById(R.id.drugnumTV)).setText("5");
        // Each dictionary picker loads its list from the server; choose() waits for the list
        // dialog before tapping.
        choose(add, R.id.drugnumTV2, unit);
        choose(add, R.id.fygd_linear, 0);
        choose(add, R.id.ywxz_linear, form);
        setTimes(add, false, 9, 4);
        // The medicine count before sending, so the wait can look for exactly one new entry.
        final int before = medicines().size();
        add.findViewById(R.id.btn_right).performClick();
        confirm(R.string.if_add_tuoyao);
        // Waits for the server to store the medicine and for the continue prompt to show. The
        // prompt is left open for the caller to answer.
        TestServer.waitUntil(() -> medicines().size() == before + 1 && ShadowDialog.getLatestDialog().isShowing());
    }

    private void choose(Activity add, int view, int item) throws Exception {
        add.findViewById(view).performClick();
        // Waits until the newest dialog is an AlertDialog, that is, the list, because it only
        // appears after the dictionary request returns.
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getListView().performItemClick(null, item, item);
        shadowIdle();
    }

    /**
     * Opens the medicine-time screen, chooses at home or not, sets the first dose to hour:00 and
     * the interval in hours, then confirms and waits until the screen has finished.
     */
    private void setTimes(Activity add, boolean atHome, int hour, int interval) throws Exception {
        add.findViewById(R.id.drugtime_linear).performClick();
        final FragmentContainerActivity t = next(add);
        assertTrue(fragment(t) instanceof MedicineTimeFragment);
        ((RadioButton) t.findViewById(atHome ? R.id.medtime_home_yes : R.id.medtime_home_no))
                .setChecked(true);
        TimePicker picker = (TimePicker) t.findViewById(R.id.medtime_picker);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(0);
        ((EditText) t.findViewById(R.id.medtime_interval)).setText(String.valueOf(interval));
        t.findViewById(R.id.btn_right).performClick();
        TestServer.waitUntil(() -> t.isFinishing());
    }

    private static String timeRow(Activity a, int i) {
        // Joins a row's label and time, for example "第一次 12:00".
        View row = ((ViewGroup) a.findViewById(R.id.addforView)).getChildAt(i);
        return ((TextView) row.findViewById(R.id.text)).getText() + " "
                + ((TextView) row.findViewById(R.id.content)).getText();
    }

    /** Medicine rows (item_body / item_body_auto) in the screen's addforView. */
    private static int rows(View root) {
        // Returns -1 while the screen has no addforView yet, so a wait for 0 rows cannot pass
        // before the list exists.
        LinearLayout list = (LinearLayout) root.findViewById(R.id.addforView);
        return list == null ? -1 : list.getChildCount();
    }

    private static void draw(View pad) {
        // A three-point stroke, (10,10) to (60,40) to (90,30), over 20 ms of event time; this is
        // enough for the pad to hold a signature.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 90, 30, 0));
    }

    private static void shadowIdle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    // ---------------------------------------------------------------- the stand-in's data

    private static String today() {
        // The device's local date in yyyy-MM-dd, so seeded records count as today's.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * Adds a condition for student 101 with the fixed id 9001. Symptoms are a comma-joined string,
     * and isMedicine and signature are strings.
     */
    private void seedCondition(String symptom, String other, String isMedicine, String signature) {
        JsonObject c = new JsonObject();
        c.addProperty("id", "9001");
        c.addProperty("studentId", "101");
        c.addProperty("date", today());
        c.addProperty("symptom", symptom);
        c.addProperty("other", other);
        c.addProperty("isMedicine", isMedicine);
        c.addProperty("signature", signature);
        data.getAsJsonArray("conditions").add(c);
    }

    private void seedMedicine(String id, String photo) {
        // Two seeded times, 09:00 and 13:00, with interval "4"; unit "毫升" is what the view test
        // reads back.
        JsonObject m = new JsonParser().parse("{\"studentId\":\"101\",\"medicineName\":\"退燒藥\",\"dose\":\"5\","
                + "\"unit\":\"毫升\",\"remark\":\"\",\"takeMethod\":\"口服\",\"status\":\"藥水\","
                + "\"medicineTime\":[{\"intervalTime\":\"4\"},{\"1\":\"09:00\",\"2\":\"13:00\"}]}").getAsJsonObject();
        m.addProperty("id", id);
        m.addProperty("date", today());
        JsonArray photos = new JsonArray();
        // One photo path per seeded medicine; the view test fetches it.
        photos.add(photo);
        m.add("photos", photos);
        data.getAsJsonArray("medicines").add(m);
    }

    /**
     * Returns the first record of student 101, or null when there is none, which the inline-pad
     * test uses to prove nothing was saved.
     */
    private JsonObject condition() {
        for (JsonElement e : data.getAsJsonArray("conditions")) {
            if (str(e.getAsJsonObject(), "studentId").equals("101")) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonArray medicines() {
        return data.getAsJsonArray("medicines");
    }

    private static String str(JsonObject o, String key) {
        // A missing key reads as "", so an empty value and an absent one look the same to
        // assertions.
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    /**
     * The path must not be empty and is fetched from the server. The PNG signature begins with one
     * byte and then the ASCII letters "PNG", so bytes 1 to 3 are compared.
     */
    private static void assertPng(String path) throws Exception {
        assertFalse(path.isEmpty());
        InputStream in = new URL("http://127.0.0.1:" + TestServer.server.getPort() + path).openStream();
        byte[] head = new byte[4];
        // read() may return fewer bytes than asked for, so a short read fails here before the
        // header is decoded.
        assertEquals(4, in.read(head));
        in.close();
        assertEquals("PNG", new String(head, 1, 3, "ISO-8859-1"));
    }

    /** Small PNG files in the pictures folder, where the picker looks. */
    private static void writePictures(int n) throws Exception {
        // The public pictures directory is created if it is missing.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        for (int i = 0; i < n; i++) {
            BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            // Each 8×8 image gets one red pixel at (i,i), so the files differ; n above 8 would put
            // that pixel outside the image.
            img.setRGB(i, i, 0xFF0000);
            ImageIO.write(img, "png", new File(dir, "medicine" + i + ".png"));
        }
    }
}
