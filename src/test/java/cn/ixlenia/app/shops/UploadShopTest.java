/*
 * Drives the shop-upload screen under Robolectric. It starts from a fixed network location,
 * chooses a business type, takes and crops a photo, fills the form and submits, then opens the
 * shop list that is started and checks the new shop is its first row. setUp clears the login and
 * ad flags and the user singleton, puts the same coordinates in the czfw_nav preferences and the
 * shadow LocationManager, and mounts external storage before opening UploadShop, so each test
 * starts from the same screen. The second test walks the form's validation toasts one failing
 * field at a time.
 */
package cn.ixlenia.app.shops;

import static cn.ixlenia.app.Screens.text;
import static cn.ixlenia.app.Screens.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.Screens;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.entities.Shop;
import cn.ixlenia.app.ui.SelectBusiness;
import cn.ixlenia.app.ui.ShopsList;
import cn.ixlenia.app.ui.UploadShop;

/** Uploading a shop: where the phone is, its type, a photo and the form; it then lists among the shops. */
@RunWith(RobolectricTestRunner.class)
public class UploadShopTest {

	/**
	 * The UploadShop activity that setUp opens; the field, fill and submit helpers all read and
	 * drive its views.
	 */
	private Activity upload;

	@Before
	public void setUp() {
		BaseApp.isLogin = false;
		BaseApp.isShowAd = false;
		MobileUser.getInstance().clean();
		// The coordinates are stored as floats in czfw_nav and also fed below to the shadow
		// network provider, so both sources report the same place.
		Screens.app().getSharedPreferences("czfw_nav", Context.MODE_PRIVATE).edit()
				.putFloat("lat", 36.6612f).putFloat("lon", 117.0766f).commit();
		LocationManager manager = (LocationManager) Screens.app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(36.6612);
		here.setLongitude(117.0766);
		here.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(here);
		// External storage must be mounted before the first test writes the photo file under the
		// external storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		upload = Screens.open(new Intent(Screens.app(), UploadShop.class));
		// The host knows the position but no address: the address is left for the user to type.
		Screens.waitUntil(() -> true, 100);
		assertEquals("", field(R.id.uploadshop_add));
	}

	private String field(int id) {
		return ((EditText) upload.findViewById(id)).getText().toString();
	}

	private void fill(int id, String text) {
		((EditText) upload.findViewById(id)).setText(text);
	}

	private void submit() {
		upload.findViewById(R.id.upload_menu_btn).performClick();
	}

	@Test
	public void takesTypeAndPhotoAndTheShopThenLists() throws IOException {
		// Tapping the type row starts SelectBusiness for a result. The test opens that intent
		// itself and hands the result back with receiveResult, because Robolectric does not pass
		// results between activities on its own.
		upload.findViewById(R.id.usp_shop_type_ll).performClick();
		Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
		assertEquals(SelectBusiness.class.getName(), pick.getComponent().getClassName());
		Activity types = Screens.open(pick);
		ListView list = (ListView) types.findViewById(R.id.selectbus_new_list_el);
		// Clicking position 2 picks the third type, which the upload screen shows as 汽车装饰 once the
		// result comes back.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Screens.waitUntil(types::isFinishing, 10000);
		shadowOf(upload).receiveResult(pick, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		assertEquals("汽车装饰", text(upload, R.id.uploadshop_bussinessclass).toString());

		upload.findViewById(R.id.uploadshop_photo).performClick();
		Intent camera = shadowOf(upload).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(upload).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(upload).getNextStartedActivityForResult()); // nothing taken, nothing to crop
		// The camera result carries no data intent, so a real 64x44 JPEG is written to this file
		// under external storage before the OK result is sent.
		File photo = new File(Environment.getExternalStorageDirectory(), "chebian/business/business.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(64, 44, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(upload).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// Returning OK from the crop makes the screen upload the photo; the test checks that only
		// through the success toast.
		shadowOf(upload).receiveResult(crop, Activity.RESULT_OK, null);
		Screens.waitUntil(() -> "商家图片上传成功".equals(lastToast()), 10000);

		fill(R.id.uploadshop_name, "经十路汽车装饰店");
		fill(R.id.uploadshop_add, "经十路300号");
		fill(R.id.uploadshop_Phone, "13912345678");
		fill(R.id.uploadshop_work, "座椅套、脚垫、车载导航安装与改装，店面宽敞");
		submit();
		Screens.waitUntil(() -> "上传商家成功".equals(lastToast()), 10000);
		Intent next = Screens.nextStarted(10000);
		assertEquals(ShopsList.class.getName(), next.getComponent().getClassName());
		// After a successful submit the screen starts ShopsList and finishes itself.
		assertTrue(upload.isFinishing());

		Activity shops = Screens.open(next);
		ListView rows = (ListView) shops.findViewById(R.id.spl_list_lv);
		// The list fills in the background, so the test waits up to 10 s for a first row before
		// reading it as a Shop.
		Screens.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0, 10000);
		Shop first = (Shop) rows.getAdapter().getItem(0);
		assertEquals("经十路汽车装饰店", first.Business_app);
		assertEquals("经十路300号", first.Business_dress);
	}

	@Test
	public void formChecksNameAndBusinessText() {
		// Each submit fixes the field that failed before and trips the next check: a one-character
		// name, then a two-digit phone, then a business text under 20 characters. Each toast is
		// read right after the click.
		fill(R.id.uploadshop_name, "店");
		submit();
		assertEquals("商户简称太短", lastToast());
		fill(R.id.uploadshop_name, "小店");
		fill(R.id.uploadshop_Phone, "12");
		submit();
		assertEquals("电话/手机号码不正确", lastToast());
		fill(R.id.uploadshop_Phone, "13912345678");
		fill(R.id.uploadshop_add, "经十路1号");
		fill(R.id.uploadshop_work, "洗车");
		submit();
		assertEquals("主营业务介绍不得小于20个字符", lastToast());
	}
}
