/*
 * Drives the login, verify-code and message panels by sending operation numbers through Game.send,
 * then checks the lines the engine logs and the state of the panels' widgets. Game.await searches
 * the log only past the last line it matched, so every await must name lines in the order the
 * engine writes them. Awaiting a later line first would skip the earlier one for good.
 */
package com.tencent.sunnyranch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Login, the login panel's answers, verify code, leaving a message. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * 17 characters, the full password field of an account record.
     */
    private static final String PASSWORD = "saved-password-17";

    private static void type(Game game, String account, String password) {
        ((EditText) game.find(R.id.login_edit_uin)).setText(account);
        ((EditText) game.find(R.id.login_edit_pas)).setText(password);
    }

    /** Whether the login panel is locked; fails where only part of it is. */
    private static boolean locked(Game game) {
        // Every input of the login panel; locking must switch them all together.
        int[] ids = {R.id.login_edit_uin, R.id.login_edit_pas, R.id.CheckBox01, R.id.CheckBox02,
            R.id.CheckBox03, R.id.ImageButton01, R.id.LinearLayout02};
        int enabled = 0;
        for (int id : ids) {
            enabled += game.find(id).isEnabled() ? 1 : 0;
        }
        // A panel with only some widgets enabled fails here instead of counting as either state.
        assertTrue(enabled == 0 || enabled == ids.length);
        return enabled == 0;
    }

    @Test
    public void savedAccountLogsInWithItsStoredPasswordAndSavesTheChoices() throws Exception {
        // The saved account fills the fields at start-up, so this login uses it without any
        // typing.
        Game.saveAccounts(12345L, PASSWORD);
        try (Game game = Game.started()) {
            ((CheckBox) game.find(R.id.CheckBox01)).setChecked(false);
            ((CheckBox) game.find(R.id.CheckBox02)).setChecked(false);
            ((CheckBox) game.find(R.id.CheckBox03)).setChecked(true);
            // With the boxes set false, false, true, the login line carries 0 for the saved
            // account, its stored password and the flags false true.
            game.send(27);
            game.await("Login 99 12345 0 " + PASSWORD + " false true");

            // The choices are stored and the panel is locked by the time operation 2 has rendered;
            // after operation 10 the panel is hidden.
            game.await("GEngineRender 2");
            SharedPreferences preferences = game.activity.getPreferences(0);
            assertFalse(preferences.getBoolean(ActivityMain.SAVE_PAS_KEY, true));
            assertFalse(preferences.getBoolean(ActivityMain.MUSIC_TOGGLE_KEY, true));
            assertTrue(preferences.getBoolean(ActivityMain.AUTO_LOGIN_KEY, false));
            assertTrue(game.logged("setMusicToggle false"));
            assertTrue(locked(game));
            game.await("GEngineRender 10");
            assertEquals(View.INVISIBLE, game.activity.mLoginView.getVisibility());
        }
    }

    @Test
    public void loginChecksTheFieldsAndSendsOtherPasswordsRaw() throws Exception {
        Game.saveAccounts(12345L, PASSWORD);
        try (Game game = Game.started()) {
            // Empty fields log editLoginText 28 and show the empty-fields toast.
            type(game, "", "");
            game.send(27);
            assertTrue(game.logged("editLoginText 28"));
            assertEquals(game.activity.getString(R.string.empty_error_tips),
                    ShadowToast.getTextOfLatestToast());

            // An account number of 9999 is rejected, and the first tip is shown.
            type(game, "9999", "secret");
            game.send(27);
            assertEquals(View.VISIBLE, game.find(R.id.EditTips01).getVisibility());
            // 4294967296 is 2^32, one more than a 4-byte unsigned number can hold, and the
            // 20-digit value exceeds even a long; both must raise the tip.
            for (String tooLarge : new String[] {"4294967296", "12345678901234567890"}) {
                // Clicking the account field hides the first tip, so seeing it again proves this
                // attempt raised it.
                game.find(R.id.login_edit_uin).performClick();
                type(game, tooLarge, "secret");
                game.send(27);
                assertEquals(View.VISIBLE, game.find(R.id.EditTips01).getVisibility());
            }

            // A new password for the saved account is sent as typed, with 1 in place of the 0 that
            // a saved login carries.
            type(game, "12345", "another");
            game.send(27);
            assertEquals("Login 99 12345 1 another true false", game.await("Login"));
            game.await("GEngineRender 10");
            // The saved password, typed for a different account, is also sent as typed.
            type(game, "54321", PASSWORD);
            game.send(27);
            assertEquals("Login 99 54321 1 " + PASSWORD + " true false", game.await("Login"));
            game.await("GEngineRender 10");
        }
    }

    @Test
    public void loginPanelAnswersTheEngine() {
        try (Game game = Game.started()) {
            View panel = game.activity.mLoginView;
            // Operation 48 locks the panel. After 48, operations 3 and 47 each unlock it; 10 locks
            // and hides it, and 11 unlocks and shows it again.
            game.send(48);
            assertTrue(locked(game));
            game.send(3);
            assertFalse(locked(game));
            game.send(48);
            game.send(47);
            assertFalse(locked(game));
            game.send(10);
            assertTrue(locked(game));
            assertEquals(View.INVISIBLE, panel.getVisibility());
            game.send(11);
            assertFalse(locked(game));
            assertEquals(View.VISIBLE, panel.getVisibility());

            // After 48, operation 33 unlocks the panel and shows the first tip, and 32 shows the
            // second.
            game.send(48);
            game.send(33);
            assertFalse(locked(game));
            assertEquals(View.VISIBLE, game.find(R.id.EditTips01).getVisibility());
            game.send(32);
            assertEquals(View.VISIBLE, game.find(R.id.EditTips02).getVisibility());
            game.find(R.id.login_edit_uin).performClick();
            assertEquals(View.INVISIBLE, game.find(R.id.EditTips01).getVisibility());
            // The activity's focus listener is called directly to give the password field focus.
            game.activity.onFocusChange(game.find(R.id.login_edit_pas), true);
            assertEquals(View.INVISIBLE, game.find(R.id.EditTips02).getVisibility());

            // Changing the account number after a password was entered must clear the password.
            type(game, "12345", "secret");
            ((EditText) game.find(R.id.login_edit_uin)).append("6");
            assertEquals("", ((EditText) game.find(R.id.login_edit_pas)).getText().toString());
        }
    }

    @Test
    public void verifyCodeShowsTheImageAndConfirmsTheCode() throws Exception {
        // A 60 by 20 image placed where the verify panel loads it; the width checked below shows
        // the panel used this file.
        File image = new File("/sdcard/sunnyranch/vcode.png");
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (Game game = Game.started()) {
            View panel = game.activity.mVerifyCodeView;
            ImageView verifyImage = panel.findViewById(R.id.VerifyImage);
            EditText code = panel.findViewById(R.id.EditVerifyCode);
            game.send(4);
            assertEquals(View.VISIBLE, panel.getVisibility());
            assertEquals(60, ((BitmapDrawable) verifyImage.getDrawable()).getBitmap().getWidth());

            // Clicking the image asks the engine for a fresh one, after which operation 4 renders
            // again.
            verifyImage.performClick();
            game.await("refreshVerifyImage");
            game.await("GEngineRender 4");

            // A code made of only a space counts as empty: a toast shows and no Confirm line
            // reaches the engine.
            code.setText(" ");
            panel.findViewById(R.id.VerifyConfirm).performClick();
            assertEquals(game.activity.getString(R.string.verify_error_toast_tips),
                    ShadowToast.getTextOfLatestToast());
            assertFalse(game.log().contains("Confirm"));

            code.setText("ab12");
            panel.findViewById(R.id.VerifyConfirm).performClick();
            // A valid code is sent, then operation 2 hides the panel.
            game.await("Confirm ab12");
            game.await("GEngineRender 2");
            assertEquals(View.GONE, panel.getVisibility());
            game.await("GEngineRender 10");

            game.send(4);
            code.setText("cd34");
            // Operation 29 confirms with whatever the code field holds, just as the confirm button
            // does.
            game.send(29);
            game.await("Confirm cd34");
            game.await("GEngineRender 10");

            game.send(4);
            // Cancel hides the panel without waiting for the engine.
            panel.findViewById(R.id.VerifyCacel).performClick();
            assertEquals(View.GONE, panel.getVisibility());
        } finally {
            // Deleted even when the test fails, so later tests find no image.
            image.delete();
        }
    }

    @Test
    public void messagePanelSendsItsText() {
        try (Game game = Game.started()) {
            View panel = game.activity.mWriteLiuyanView;
            EditText text = panel.findViewById(R.id.EditText01);
            // Text left from before must be cleared when operation 41 shows the panel.
            text.setText("old");
            game.send(41);
            assertEquals(View.VISIBLE, panel.getVisibility());
            assertEquals("", text.getText().toString());

            text.setText("hello ranch");
            // Operation 40 sends the typed text, and the panel is hidden once operation 42 has
            // rendered.
            game.send(40);
            game.await("writeLiuyan hello ranch");
            game.await("GEngineRender 42");
            assertEquals(View.GONE, panel.getVisibility());
        }
    }
}
