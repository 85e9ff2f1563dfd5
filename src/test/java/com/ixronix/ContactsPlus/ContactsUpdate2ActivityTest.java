package com.ixronix.ContactsPlus;

import static com.ixronix.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.ixronix.Picture.PicFileListActivity;
import com.ixronix.dhjgjt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** My account beyond the login path: the signature and the head picture. */
@RunWith(RobolectricTestRunner.class)
public class ContactsUpdate2ActivityTest {
	private StubServer server;
	private ContactsUpdate2Activity account;

	@Before
	public void start() throws Exception {
		server = Directory.login(RuntimeEnvironment.getApplication());
		Directory.download(RuntimeEnvironment.getApplication());
		account = Robolectric.buildActivity(ContactsUpdate2Activity.class).setup().get();
	}

	private Map<String, String> imRow() {
		synchronized (server.store) {
			return server.store.first("im_heads", "userid", Directory.ME);
		}
	}

	@Test
	public void signatureEditedIsSentAndShown() throws Exception {
		TextView desc = (TextView) account.findViewById(R.id.description);
		assertEquals("个性签名", desc.getText().toString());
		desc.performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText("一起努力");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> desc.getText().toString().equals("一起努力"));
		assertEquals("一起努力", imRow().get("userdescription"));
	}

	@Test
	public void headPictureFromTheAlbumIsUploadedAndServed() throws Exception {
		account.findViewById(R.id.add_friend).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		Intent pick = shadowOf(account).getNextStartedActivity();
		assertEquals(PicFileListActivity.class.getName(), pick.getComponent().getClassName());
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/me.jpg");
		photo.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("filepath", photo.getPath()));
		waitFor(() -> account.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
		assertEquals("1", imRow().get("ishavehead"));
		String head = imRow().get("userhead");
		assertTrue(head, head.startsWith("/upload/headfile/" + Directory.ME + "_"));
		assertNotNull(server.store.files.get("/imhelper" + head.replace(".jpg", "")));
	}
}
