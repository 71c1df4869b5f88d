/*
 * Drives the snapshot gallery, the photo viewer and the update download through Robolectric,
 * against the cloud and camera that StandIns starts for each test. setUp writes three small JPEGs
 * into the selected camera's snapshot folder. The gallery tests reach GridViewGalleryActivity
 * through SmartActivity, then read the grid's adapter to see which paths are shown and which cells
 * are ticked. The viewer test opens PhotoViewerActivity twice on one picture and feeds the first
 * viewer's result back to the gallery. The update test lets Login find a newer version, starts its
 * download and sends download-complete broadcasts to see when the installer opens.
 */
package com.telnotor.psdcamera;

import static com.telnotor.psdcamera.AppStart.open;
import static com.telnotor.psdcamera.AppStart.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnotor.psdcamera.constant.HttpConstant;
import com.telnotor.psdcamera.item.CameraAlbumItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import standin.StandIns;

/** The snapshot gallery and photo viewer, and installing a downloaded update. */
@RunWith(RobolectricTestRunner.class)
public class GalleryUpdateTest {
	/**
	 * Started anew in setUp and stopped in tearDown, so no cloud or camera state carries from one
	 * test to the next.
	 */
	private StandIns s;
	private final Application app = RuntimeEnvironment.getApplication();
	private File dir;
	private String p1, p2, p3;

	@Before
	public void setUp() throws IOException {
		s = StandIns.start();
		DataControler.gContext = app;
		DataControler.init();
		// The selected camera's UID names the folder at the next line, and the gallery is expected
		// to list only that folder.
		APList.selectedCamera = new MyCamera("homecam", "GALCAM0000000001", "", "pw");
		dir = new File(DataControler.snap_path + "GALCAM0000000001");
		dir.mkdirs();
		// The files are written out of date order (1st, 3rd, 2nd), so the newest-first check below
		// proves the gallery sorts by name rather than keeping creation order.
		p1 = jpeg("IMG_20240101_080000_000.jpg");
		p3 = jpeg("IMG_20240103_080000_000.jpg");
		p2 = jpeg("IMG_20240102_080000_000.jpg");
		// These statics live on across tests in one JVM; resetting them makes the update test's
		// wait on downId != -1 see only a download it started itself.
		WashCarApplication.downId = -1;
		WashCarApplication.apkName = "";
	}

	@After
	public void tearDown() {
		s.stop();
	}

	private String jpeg(String name) throws IOException {
		File f = new File(dir, name);
		// A real 64x48 JPEG rather than empty bytes, so the viewer can decode it into a drawable
		// and the media store copy can be compared byte for byte.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f.getPath();
	}

	private GridViewGalleryActivity openGallery() {
		// The gallery is reached the way a user reaches it, through SmartActivity's kzxc handler,
		// and is then built from the intent that handler started.
		SmartActivity smart = Robolectric.buildActivity(SmartActivity.class).setup().get();
		smart.kzxc(null);
		return open(GridViewGalleryActivity.class, shadowOf(smart).getNextStartedActivity());
	}

	/**
	 * The adapter's items are the file paths, which is why they compare equal to p1, p2 and p3.
	 */
	private static List<Object> shown(GridViewGalleryActivity g) {
		GridView grid = g.findViewById(R.id.gridview);
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			items.add(grid.getAdapter().getItem(i));
		return items;
	}

	private static ImageView picture(GridViewGalleryActivity g, int position) {
		GridView grid = g.findViewById(R.id.gridview);
		// A null convertView makes the adapter build a fresh cell, so each call inspects a new
		// CameraAlbumItem.
		return ((CameraAlbumItem) grid.getAdapter().getView(position, null, grid)).getImageView();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	@Test
	public void galleryListsNewestFirstAndDeletesAddsSharesTheSelection() throws IOException {
		GridViewGalleryActivity g = openGallery();
		// The newest name, the 3rd, comes first: p3, p2, p1.
		assertEquals(Arrays.asList(p3, p2, p1), shown(g));

		// Outside selection mode, delete only shows the "select" toast and removes nothing.
		click(g, R.id.btn_delete);
		assertEquals(g.getString(R.string.GridViewGalleryActivity_select), ShadowToast.getTextOfLatestToast());
		// A long-click enters selection mode without ticking its own picture, which is why one tap
		// below leaves exactly one selected.
		picture(g, 0).performLongClick();
		assertEquals(View.VISIBLE, g.findViewById(R.id.delete_layout).getVisibility());
		GridView grid = g.findViewById(R.id.gridview);
		// Position 2 is the oldest picture, p1.
		CameraAlbumItem cell = (CameraAlbumItem) grid.getAdapter().getView(2, null, grid);
		cell.getImageView().performClick();
		assertEquals("1 selected", ((TextView) g.findViewById(R.id.title)).getText().toString());
		// The ticked cell, reused for another picture and back, keeps its tick and its picture alone selected.
		grid.getAdapter().getView(0, cell, grid);
		grid.getAdapter().getView(2, cell, grid);
		assertTrue(cell.getCheckBox().isChecked());
		// The static selectedImages list holds paths, here only p1, even after the cell was
		// rebound to position 0 and back.
		assertEquals(Arrays.asList(p1), GridViewGalleryActivity.selectedImages);
		click(g, R.id.btn_delete);
		// Deleting removes the file, refreshes the grid to the two left and leaves selection mode.
		assertFalse(new File(p1).exists());
		assertEquals(Arrays.asList(p3, p2), shown(g));
		assertEquals(View.GONE, g.findViewById(R.id.delete_layout).getVisibility());

		// With no selection mode, add only toasts and adds nothing.
		click(g, R.id.btn_add2camera);
		assertEquals(g.getString(R.string.GridViewGalleryActivity_unselect), ShadowToast.getTextOfLatestToast());
		picture(g, 0).performLongClick();
		click(g, R.id.btn_selectAll);
		shadowOf(Looper.getMainLooper()).idle(); // the grid redraws its ticked cells
		click(g, R.id.btn_add2camera);
		assertEquals(g.getString(R.string.GridViewGalleryActivity_add_success), ShadowToast.getTextOfLatestToast());
		List<String> added = new ArrayList<String>();
		Uri album = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// Each media store row is matched to the gallery file with the same display name, and its
		// stored bytes must equal that file's bytes.
		try (Cursor c = app.getContentResolver().query(album, new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME }, null, null, null)) {
			while (c.moveToNext()) {
				added.add(new File(dir, c.getString(1)).getPath());
				assertArrayEquals(Files.readAllBytes(Paths.get(added.get(added.size() - 1))),
						app.getContentResolver().openInputStream(ContentUris.withAppendedId(album, c.getLong(0))).readAllBytes());
			}
		}
		// Comparing the whole list also proves exactly two rows were added, in grid order.
		assertEquals(Arrays.asList(p3, p2), added);

		// A fresh long-click starts with no ticks, so the select-all above does not carry over;
		// only p2 is then tapped.
		picture(g, 0).performLongClick();
		picture(g, 1).performClick();
		click(g, R.id.btn_send);
		// Sharing wraps an ACTION_SEND_MULTIPLE intent in a chooser, with file Uris as the stream
		// list.
		Intent chooser = shadowOf(g).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals(Arrays.asList(Uri.fromFile(new File(p2))), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
	}

	private View menuButton(PhotoViewerActivity v, int id) {
		// onfx opens the viewer's menu as a dialog; the wanted button is looked up in the latest
		// dialog.
		v.onfx(null);
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	@Test
	public void photoViewerSharesAddsAndDeletesThePicture() {
		GridViewGalleryActivity g = openGallery();
		// Tapping a cell outside selection mode opens the viewer; position 0 is p3.
		picture(g, 0).performClick();
		Intent toViewer = shadowOf(g).getNextStartedActivity();
		PhotoViewerActivity v1 = open(PhotoViewerActivity.class, toViewer);
		// A second viewer on the same intent stays open after the first deletes the picture, to
		// check a stale viewer.
		PhotoViewerActivity v2 = open(PhotoViewerActivity.class, toViewer);
		assertNotNull(((ImageView) v1.findViewById(R.id.icon)).getDrawable());

		menuButton(v1, R.id.button_share).performClick();
		Intent send = shadowOf(v1).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(new File(p3)), send.getParcelableExtra(Intent.EXTRA_STREAM));

		menuButton(v1, R.id.button_delete).performClick();
		assertFalse(new File(p3).exists());
		assertTrue(v1.isFinishing());
		// The first viewer finishes with RESULT_OK, and handing that result back to the gallery
		// makes it drop p3 from the grid.
		Intent result = shadowOf(v1).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(v1).getResultCode());
		shadowOf(g).receiveResult(toViewer, Activity.RESULT_OK, result);
		assertEquals(Arrays.asList(p2, p1), shown(g));

		// The second viewer of the same picture can no longer delete it; it can still add it.
		menuButton(v2, R.id.button_delete).performClick();
		assertEquals(v2.getString(R.string.PhotoViewerActivity_del_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(v2.isFinishing());
		menuButton(v2, R.id.button_addtocamera).performClick();
		// The newest broadcast is the one the add button sent.
		Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(new File(p3)), scan.getData());
		// Unlike the failed delete, adding finishes the viewer.
		assertTrue(v2.isFinishing());
	}

	private void downloadComplete(long id) {
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		// Idling the main looper delivers the broadcast to the app's receiver before the caller
		// checks for an installer.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void downloadedUpdateOpensTheInstallerOnlyForAValidApk() throws IOException {
		// A latest version above the app's own makes Login's update check show the dialog awaited
		// below.
		s.cloud.latestVersion = 99;
		s.cloud.apkUrl = "http://p.vendor.example/files/psd.apk";
		DataControler.gBackService = true;
		Robolectric.buildActivity(Login.class).setup();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		until(() -> WashCarApplication.downId != -1);
		long id = WashCarApplication.downId;
		// Drains every activity started so far, so the null checks below see only what the
		// broadcasts cause.
		while (shadowOf(app).getNextStartedActivity() != null)
			;

		File apk = new File(HttpConstant.DOWNLOAD_SAVEPATH + "psd.apk");
		apk.getParentFile().mkdirs();
		// A file that is not an archive: its completion broadcast must open no installer.
		Files.writeString(apk.toPath(), "broken download");
		downloadComplete(id);
		assertNull(shadowOf(app).getNextStartedActivity());

		// A file the app accepts as a valid apk, copied over the broken one.
		Files.copy(new File("target/resources.ap_").toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// A completion for another download id is ignored even though the file is now valid.
		downloadComplete(id + 1);
		assertNull(shadowOf(app).getNextStartedActivity());
		downloadComplete(id);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// downId goes back to -1 once the installer has been opened.
		assertEquals(-1, WashCarApplication.downId);
	}
}
