/*
 * Covers how StyleFragment styles the notification. Picking an image goes through Crop's pick
 * request and CropImageActivity into a file named cropped in the app's files folder. Typed title
 * and text reach the preview after a delay. The apply button either sends a non-buyer to billing
 * or stores the style and has FilterService repost its notification. Results of started activities
 * are fed back by hand with receiveResult, and they reach the fragment through
 * MainActivity.onActivityResult.
 */
package com.dradanix.bluelightfilter.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradanix.bluelightfilter.AppTest;
import com.dradanix.bluelightfilter.InAppBIllingActivity;
import com.dradanix.bluelightfilter.MainActivity;
import com.dradanix.bluelightfilter.R;
import com.dradanix.bluelightfilter.services.FilterService;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;

public class StyleFragmentTest extends AppTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedImageIsCroppedIntoFilesAndPreviewed() throws Exception {
        MainActivity activity = launchMain().get();
        activity.findViewById(R.id.change_image).performClick();
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_PICK, pick.requestCode);

        // A successful pick result carrying a MediaStore content URI makes the fragment start the
        // crop, which is read off next.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));

        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        File cropped = new File(activity.getFilesDir(), "cropped");
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop's output target is the fixed file cropped under getFilesDir().
        assertEquals(Uri.fromFile(cropped), crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // CropImageActivity never runs here, so the test writes a 7 by 7 PNG to the output file
        // itself before reporting success.
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropped)));

        // An intrinsic width of 7 shows the preview was loaded from that file.
        assertEquals(7, ((ImageView) activity.findViewById(R.id.notification_image)).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void typedTitleAndTextReachThePreviewOnlyAfterTheDebounce() {
        MainActivity activity = launchMain().get();
        ((EditText) activity.findViewById(R.id.title_edit)).setText("Night");
        ((EditText) activity.findViewById(R.id.description_edit)).setText("Resting eyes");
        TextView title = activity.findViewById(R.id.title);

        // Trace: text is set at 0 ms. At 900 ms the title is still empty, and by 1000 ms both
        // fields show, so the preview updates one second after typing.
        idle(900);
        assertEquals("", title.getText().toString());
        idle(100);
        assertEquals("Night", title.getText().toString());
        assertEquals("Resting eyes", ((TextView) activity.findViewById(R.id.description)).getText().toString());
    }

    @Test
    public void applySendsANonBuyerToBillingAndRestylesTheNotificationForABuyer() {
        // A real service is created first, because the restyled notification is read from it;
        // MainActivity's own start is only recorded.
        FilterService service = startFilterService().get();
        MainActivity activity = launchMain().get();
        ((EditText) activity.findViewById(R.id.title_edit)).setText("Night");
        ((EditText) activity.findViewById(R.id.description_edit)).setText("Resting eyes");

        // Without pro, apply opens billing and stores nothing: the title stays at the app_name
        // default and no icon file is recorded.
        activity.findViewById(R.id.btn_change_style_confirm).performClick();
        idle();
        assertEquals(InAppBIllingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(app.getString(R.string.app_name), prefs().getNotificationTitle());
        assertNull(prefs().getNotificationIconFile());

        // Setting the flag directly skips billing. The next apply stores the title and the icon
        // file name, and the service reposts its foreground notification with the typed texts.
        prefs().setBuyProVersion(true);
        activity.findViewById(R.id.btn_change_style_confirm).performClick();
        idle();
        assertEquals("Night", prefs().getNotificationTitle());
        // The icon is stored by file name only, and it is cropped here even though this test
        // picked no image.
        assertEquals("cropped", prefs().getNotificationIconFile());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Night", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Resting eyes", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
