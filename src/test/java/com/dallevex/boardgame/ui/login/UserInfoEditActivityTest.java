/*
 * Covers the profile editor: changing the nickname, sex and signature, and replacing the avatar by
 * camera or gallery and then crop. Each edit opens a popup, which latestPopup fetches and requires
 * to be showing. The edited value must show on the screen and, where the test checks it, also be
 * held by the server. Avatar tests answer each started activity by hand: camera or gallery first,
 * then crop with request code 3. assertAvatarUploaded requires the stored URL to match the
 * server's, and the served bytes to match cropFile. FileProvider's static root cache is cleared
 * before each test.
 */
package com.dallevex.boardgame.ui.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.dallevex.boardgame.R;
import com.dallevex.boardgame.TestUtil;
import com.dallevex.boardgame.ui.login.loginentity.UserInfo;
import com.dallevex.boardgame.util.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserInfoEditActivityTest {

    /** FileProvider keeps its roots in a static cache: each test has a storage directory of its own. */
    @Before
    public void clearFileProviderRoots() throws Exception {
        // The map is reached by reflection because it is private and static.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void changesNicknameSexAndSignature() throws Exception {
        MineTestUtil.signIn();
        UserInfoEditActivity activity = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
        // The screen's data has loaded once the reputation reads "100".
        assertTrue(TestUtil.waitFor(() -> "100".equals(activity.reputationText.getText().toString())));
        activity.reputationText.performClick(); // the credit score's page
        assertEquals("http://127.0.0.1/article/app/15.html", shadowOf(activity).getNextStartedActivity().getStringExtra("extra_string_url"));

        activity.changenickname(null);
        PopupWindow popup = latestPopup();
        EditText name = (EditText) popup.getContentView().findViewById(R.id.edit_change_nickname);
        // A name with a space is rejected with the character-set toast.
        name.setText("bad name");
        popup.getContentView().findViewById(R.id.pop_btn_confirm).performClick();
        assertEquals("请输入汉字，字母，或数字", ShadowToast.getTextOfLatestToast());
        // Two letters are rejected with the too-short toast.
        name.setText("ab");
        popup.getContentView().findViewById(R.id.pop_btn_confirm).performClick();
        assertEquals("昵称太短，不能少于3个汉字", ShadowToast.getTextOfLatestToast());
        // A mix of Chinese characters and letters is accepted, and the screen updates once the
        // server answers.
        name.setText("新的棋手abc");
        popup.getContentView().findViewById(R.id.pop_btn_confirm).performClick();
        assertTrue(TestUtil.waitFor(() -> "新的棋手abc".equals(activity.nicknameText.getText().toString())));

        activity.changesex(null);
        popup = latestPopup();
        popup.getContentView().findViewById(R.id.rbtn_female).performClick();
        popup.getContentView().findViewById(R.id.btn_confirm).performClick();
        // Choosing female shows the female label and hides the male one.
        assertTrue(TestUtil.waitFor(() -> activity.femaleText.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, activity.maleText.getVisibility());

        activity.changesignature(null);
        popup = latestPopup();
        ((EditText) popup.getContentView().findViewById(R.id.edit_change_signature)).setText("今天也要赢");
        popup.getContentView().findViewById(R.id.pop_btn_confirm).performClick();
        assertTrue(TestUtil.waitFor(() -> "今天也要赢".equals(activity.signatureText.getText().toString())));

        UserInfo held = MineTestUtil.serverUser().getUser();
        assertEquals("新的棋手abc", held.getNickName());
        // The server stores female as 2, and UserPrefs holds the same value as a string.
        assertEquals(2, held.getSex());
        assertEquals("今天也要赢", held.getSignature());
        assertEquals("2", UserPrefs.getSex());
    }

    @Test
    public void takesAPhotoCropsAndUploadsTheAvatar() throws Exception {
        MineTestUtil.signIn();
        UserInfoEditActivity activity = startForAvatar();
        // txt_pic_pz starts the camera, as the assertion on its action shows.
        latestPopup().getContentView().findViewById(R.id.txt_pic_pz).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The picture is written where the activity expects the camera's output, and the result
        // comes back with no data.
        writePicture(activity.cameraFile);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // The crop activity hands the bitmap back ("return-data").
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, crop.requestCode);
        Bitmap cropped = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        // A bitmap returned under "data" stands in for the crop activity's output.
        cropped.eraseColor(0xFF336699);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // Even when the crop hands back a bitmap, the uploaded bytes must equal cropFile.
        assertAvatarUploaded(activity);
    }

    @Test
    public void uploadsTheCropFileWhenTheCropReturnsNoBitmap() throws Exception {
        MineTestUtil.signIn();
        UserInfoEditActivity activity = startForAvatar();
        // txt_pic_xc opens the gallery with request code 4.
        latestPopup().getContentView().findViewById(R.id.txt_pic_xc).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4, gallery.requestCode);
        // The picked file lies inside storageDir, so FileProvider can serve it.
        File picked = new File(activity.storageDir, "picked.jpg");
        writePicture(picked);
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The crop activity writes EXTRA_OUTPUT and returns extras without a bitmap.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // The crop output file is written here, since this result carries no bitmap.
        writePicture(activity.cropFile);
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        assertAvatarUploaded(activity);
    }

    @Test
    public void pickedImageWithNoPathOrOutsideTheProviderIsCroppedAsPicked() throws Exception {
        // No user signs in here: only the intent the crop step receives is checked.
        UserInfoEditActivity activity = startForAvatar();
        Uri document = Uri.parse("content://com.android.providers.media.documents/document/image%3A12");
        Uri sdCard = Uri.fromFile(new File("/storage/1234-5678/DCIM/picked.jpg"));
        // A documents URI has no file path, and the card path lies outside FileProvider's roots;
        // each must reach the crop step unchanged.
        for (Uri picked : new Uri[]{document, sdCard}) {
            // The popup is reopened on each pass, because picking an image closes it.
            activity.changeprofile(null);
            latestPopup().getContentView().findViewById(R.id.txt_pic_xc).performClick();
            ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
            assertEquals(picked, shadowOf(activity).getNextStartedActivityForResult().intent.getData());
        }
    }

    private static UserInfoEditActivity startForAvatar() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Permissions are granted first, so the popup's options can start the camera and gallery.
        app.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserInfoEditActivity activity = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
        activity.changeprofile(null);
        return activity;
    }

    private static void assertAvatarUploaded(UserInfoEditActivity activity) throws Exception {
        // The object key ends with the user's id (UserPrefs outlives a test: match this user's).
        assertTrue(TestUtil.waitFor(() -> UserPrefs.getAvatarUrl() != null && UserPrefs.getAvatarUrl().contains("/boardgame/face/")
                && UserPrefs.getAvatarUrl().endsWith("/" + UserPrefs.getId() + ".jpg")));
        // The URL the server holds must match the one stored locally.
        String url = MineTestUtil.serverUser().getUser().getAvatarUrl();
        assertEquals(UserPrefs.getAvatarUrl(), url);
        byte[] uploaded = java.nio.file.Files.readAllBytes(activity.cropFile.toPath());
        try (InputStream in = new URL(url).openStream()) {
            // The bytes served at the URL must be exactly those of cropFile.
            assertArrayEquals(uploaded, org.apache.commons.io.IOUtils.toByteArray(in));
        }
    }

    private static void writePicture(File file) throws Exception {
        // The parent directory may not exist yet in a fresh storage directory.
        file.getParentFile().mkdirs();
        // A small solid-colour JPEG is enough for the crop and upload path.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFFCC8844);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static PopupWindow latestPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Fails here when the action did not open a popup.
        assertTrue(popup.isShowing());
        return popup;
    }
}
