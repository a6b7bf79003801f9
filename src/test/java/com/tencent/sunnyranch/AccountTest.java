/*
 * Checks the login panel's account list against an accounts file written before launch. The first
 * saved record fills the login fields, the list dialog shows one row per record, and picking a row
 * fills that account. A confirmed deletion rewrites the file without that record. Each test builds
 * the expected file contents with Game.records, so a rewritten file must match it byte for byte,
 * 24 bytes per record.
 */
package com.tencent.sunnyranch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Saved accounts, the account list, deleting an account. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final long FIRST = 10001L;
    /**
     * Game.records stores it little-endian as the bytes 78 56 34 12, and the list shows it in
     * decimal as 305419896.
     */
    private static final long HIGH = 0x12345678L; // above 2^24, so every byte of it counts
    private static final long LAST = 98765L;
    /**
     * Each password is 17 characters, which fills the 17 password bytes of a record exactly, so
     * the three zero bytes after it are all padding.
     */
    private static final String FIRST_PW = "first-password-17";
    private static final String HIGH_PW = "high-password-017";
    private static final String LAST_PW = "last-password-017";

    /**
     * The SD card must be mounted and the file written before launch, because the login fields
     * already hold the first record once Game.launch has set the activity up.
     */
    private static Game launchWithThreeAccounts() throws Exception {
        Game.mountSdCard(10000);
        Game.saveAccounts(ACCOUNTS);
        return Game.launch();
    }

    private static String text(Game game, int id) {
        return ((EditText) game.find(id)).getText().toString();
    }

    /**
     * Clicks the account button, then runs the queued main-looper tasks so the list dialog is
     * showing before the newest dialog is searched for its list.
     */
    private static ListView openList(Game game) {
        game.find(R.id.ImageButton01).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog().findViewById(R.id.ListView01);
    }

    /** Taps the cancel icon of a row of the account list, then a button of the question. */
    private static void delete(Game game, int row, int button) {
        // Opens a fresh list each time; the row view is built by the adapter rather than taken
        // from the screen, so its cancel icon can be clicked without the list being laid out.
        ListView list = openList(game);
        list.getAdapter().getView(row, null, list).findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The newest dialog is now the question that the cancel icon raised, not the list.
        Dialog question = ShadowDialog.getLatestDialog();
        ((AlertDialog) question).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * In recordsOf, index i means pair i here: 0 is FIRST, 1 is HIGH, 2 is LAST.
     */
    private static final Object[] ACCOUNTS = {FIRST, FIRST_PW, HIGH, HIGH_PW, LAST, LAST_PW};

    /**
     * For example recordsOf(0, 2) copies FIRST, FIRST_PW, LAST and LAST_PW and yields 48 bytes,
     * which is the file expected after HIGH is deleted.
     */
    private static byte[] recordsOf(int... indexes) {
        Object[] kept = new Object[indexes.length * 2];
        for (int i = 0; i < indexes.length; i++) {
            kept[2 * i] = ACCOUNTS[2 * indexes[i]];
            kept[2 * i + 1] = ACCOUNTS[2 * indexes[i] + 1];
        }
        return Game.records(kept);
    }

    @Test
    public void savedAccountsFillTheFirstAndShowTheAccountButton() throws Exception {
        try (Game game = launchWithThreeAccounts()) {
            assertEquals("" + FIRST, text(game, R.id.login_edit_uin));
            assertEquals(FIRST_PW, text(game, R.id.login_edit_pas));
            assertEquals(View.VISIBLE, game.find(R.id.ImageButton01).getVisibility());
        }
        // close() deleted the accounts file, so this launch finds no saved account.
        Game.mountSdCard(10000);
        try (Game game = Game.launch()) {
            assertEquals("", text(game, R.id.login_edit_uin));
            assertEquals(View.INVISIBLE, game.find(R.id.ImageButton01).getVisibility());
        }
    }

    @Test
    public void pickingARowOfTheListFillsThatAccount() throws Exception {
        try (Game game = launchWithThreeAccounts()) {
            ListView list = openList(game);
            assertEquals(3, list.getAdapter().getCount());
            // Rows keep the file's order, so row 1 is HIGH.
            TextView row = list.getAdapter().getView(1, null, list).findViewById(R.id.text);
            assertEquals("" + HIGH, row.getText().toString());

            list.performItemClick(null, 1, 1);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("" + HIGH, text(game, R.id.login_edit_uin));
            assertEquals(HIGH_PW, text(game, R.id.login_edit_pas));
        }
    }

    @Test
    public void deletingAnAccountAsksAndRemovesItFromListAndFile() throws Exception {
        try (Game game = launchWithThreeAccounts()) {
            ListView list = openList(game);
            // Picks HIGH first, so the account about to be deleted is the one in the login fields.
            list.performItemClick(null, 1, 1);
            shadowOf(Looper.getMainLooper()).idle();

            // Answering the question with the negative button must leave both the list and the
            // file as they were.
            delete(game, 1, DialogInterface.BUTTON_NEGATIVE);
            assertEquals(3, openList(game).getAdapter().getCount());
            assertArrayEquals(recordsOf(0, 1, 2), Files.readAllBytes(Game.ACCOUNTS.toPath()));
            // Closes the list dialog opened for the count, so the next delete starts from a fresh
            // one.
            ShadowDialog.getLatestDialog().cancel();

            delete(game, 1, DialogInterface.BUTTON_POSITIVE);
            // Deleting the account shown in the fields empties both fields.
            assertEquals("", text(game, R.id.login_edit_uin));
            assertEquals("", text(game, R.id.login_edit_pas));
            assertEquals(2, openList(game).getAdapter().getCount());
            assertArrayEquals(recordsOf(0, 2), Files.readAllBytes(Game.ACCOUNTS.toPath()));
        }
    }

    @Test
    public void deletingTheFirstAndLastKeepsTheOthersUntilNoneRemain() throws Exception {
        try (Game game = launchWithThreeAccounts()) {
            // Deleting row 0 removes FIRST, the account filled at launch; the remaining rows move
            // up, so row 1 is then LAST.
            delete(game, 0, DialogInterface.BUTTON_POSITIVE);
            assertArrayEquals(recordsOf(1, 2), Files.readAllBytes(Game.ACCOUNTS.toPath()));
            assertEquals("", text(game, R.id.login_edit_uin));

            delete(game, 1, DialogInterface.BUTTON_POSITIVE);
            assertArrayEquals(recordsOf(1), Files.readAllBytes(Game.ACCOUNTS.toPath()));
            assertEquals(View.VISIBLE, game.find(R.id.ImageButton01).getVisibility());

            // Once the last record is gone, the file is left empty rather than removed, since
            // Files.size needs it to exist, and the account button hides.
            delete(game, 0, DialogInterface.BUTTON_POSITIVE);
            assertEquals(0, Files.size(Game.ACCOUNTS.toPath()));
            assertEquals(View.INVISIBLE, game.find(R.id.ImageButton01).getVisibility());
        }
    }
}
