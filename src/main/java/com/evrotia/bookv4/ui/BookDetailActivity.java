/*
 * Shows one book across three swipeable pages (related books, introduction, discussion) held in a
 * ViewPager, with an underline image that slides under the selected tab button. onCreate reads the
 * BookInfo and the "from" and "readLast" extras from the launching Intent; "from" and "readLast"
 * decide whether leaving this screen reopens IndexActivity. Page changes come from swiping, the
 * tab buttons or turnTab, and each passes through MyOnPageChangeListener to translate, which moves
 * the underline and closes and opens the StatService page records. Sharing copies a cached cover
 * file to a .png next to it and attaches it to a send Intent; onResume and onDestroy delete that
 * copy through savePath.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.evrotia.bcggca.R;
import com.evrotia.bookv4.adapter.ReaderPagerAdpater;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.bitmap.BitmapCommonUtils;
import com.evrotia.bookv4.common.AppManager;
import com.evrotia.bookv4.common.ImageUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.widget.FragmentBookDiscuss;
import com.evrotia.bookv4.widget.FragmentBookIntroduce;
import com.evrotia.bookv4.widget.FragmentBookRelated;
import com.zentero.framework.MD5;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BookDetailActivity extends BaseFragmentActivity implements View.OnClickListener {
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private ImageView naviBottomIv, backIv, introBooklist;
	public ViewPager viewPager;
	private Button introBt, relatedBt, discussBt;
	private ReaderPagerAdpater pagerAdpater;
	private ImageView introShare;
	/**
	 * Page index the underline currently sits under; it starts at 1, the middle page, and only
	 * translate changes it.
	 */
	private int currIndex = 1; // 当前页卡编号
	/**
	 * Width of the scaled underline bitmap, a third of the screen width, which is the distance of
	 * one tab step.
	 */
	private int bmpW;// 横线图片宽度
	/**
	 * Page the underline is first placed under by the image matrix; translate measures its offsets
	 * relative to this page.
	 */
	private int defaultIndex = 1;
	public BookInfo bookInfo;
	private String from; // 来源标识，如 "single_fisrt"、"wandou"
	private String indexActivity;
	/**
	 * Result code set by the book list button before leaving, so the calling activity can tell
	 * this exit apart from a plain back press.
	 */
	public static final int Finish = 20232;
	public FragmentBookIntroduce bookIntroduceFgm; // 详情
	public FragmentBookRelated bookRelatedFgm; // 相关
	public FragmentBookDiscuss bookDiscussFgm; // 书评

	/*
	 * 分享图片的临时保存路径
	 */
	private String savePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_detail);
		AppManager.getAppManager().addActivity(this);

		// The share case reads bookInfo without a null check, so a "bookInfo" extra is expected
		// whenever sharing is possible.
		bookInfo = (BookInfo) getIntent().getSerializableExtra("bookInfo");
		from = getIntent().getStringExtra("from");
		indexActivity = getIntent().getStringExtra("readLast");
		initUI();
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {

		// Must run before translate(1) below, which reads naviBottomIv and bmpW.
		initImageView(); // 初始化页卡切换动画

		viewPager = (ViewPager) findViewById(R.id.vp_book_detail);
		backIv = (ImageView) findViewById(R.id.iv_back_intro);
		introBooklist = (ImageView) findViewById(R.id.iv_intro_booklist);
		introBt = (Button) findViewById(R.id.bt_book_detail);
		relatedBt = (Button) findViewById(R.id.bt_book_related);
		discussBt = (Button) findViewById(R.id.bt_book_discuss);
		introShare = (ImageView) findViewById(R.id.iv_intro_share);

		backIv.setOnClickListener(this);
		introBt.setOnClickListener(this);
		relatedBt.setOnClickListener(this);
		introBooklist.setOnClickListener(this);
		introShare.setOnClickListener(this);
		discussBt.setOnClickListener(this);

		bookIntroduceFgm = new FragmentBookIntroduce();
		bookRelatedFgm = new FragmentBookRelated();
		bookDiscussFgm = new FragmentBookDiscuss();
		// The order of adding fixes the page indices: 0 related, 1 introduction, 2 discussion. The
		// tab buttons in onClick and the selected states in translate rely on these indices.
		fragmentList.add(bookRelatedFgm);
		fragmentList.add(bookIntroduceFgm);
		fragmentList.add(bookDiscussFgm);

		pagerAdpater = new ReaderPagerAdpater(getSupportFragmentManager(), fragmentList);

		viewPager.setAdapter(pagerAdpater);
		// The page listener is attached only after this call, so no onPageSelected fires for the
		// first page and translate(1) is called by hand.
		viewPager.setCurrentItem(currIndex);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// A limit of 3 keeps all three fragments alive, so switching pages does not recreate them.
		viewPager.setOffscreenPageLimit(3);

		// currIndex is already 1, so fromX and toX are both 0; the call only sets the buttons'
		// selected states.
		translate(1);
		StatService.onPageStart(this, getFragmentName(currIndex));
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {

		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		public void onPageSelected(int position) {
			// Ends the record for the old page using currIndex before translate overwrites it with
			// the new position.
			StatService.onPageEnd(BookDetailActivity.this, getFragmentName(currIndex));
			StatService.onPageStart(BookDetailActivity.this, getFragmentName(position));
			translate(position);
		}
	}

	/**
	 * 标题的动画
	 * 
	 * @param tab
	 */
	private void translate(int tab) {
		// Offsets are relative to the matrix start position. Example: a 1080 px screen gives bmpW
		// 360; moving from page 1 to page 0 gives fromX 0 and toX -360.
		float fromX = bmpW * (currIndex - defaultIndex);
		float toX = bmpW * (tab - defaultIndex);

		Animation animation = new TranslateAnimation(fromX, toX, 0, 0);
		// Updated after fromX is computed, because fromX needs the previous index.
		currIndex = tab;
		// Without fill-after the underline would snap back to the matrix position once the 300 ms
		// animation ends.
		animation.setFillAfter(true);
		animation.setDuration(300);
		naviBottomIv.startAnimation(animation);

		introBt.setSelected(tab == 1);
		relatedBt.setSelected(tab == 0);
		discussBt.setSelected(tab == 2);

	}

	/**
	 * 初始化动画。。。
	 */
	private void initImageView() {
		naviBottomIv = (ImageView) findViewById(R.id.iv_book_detail_navi);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.index_navi_bottom);
		// Scaled to one third of the screen width so that the underline spans exactly one tab; the
		// height is kept.
		bm = ImageUtils.zoomBitmap(bm, screenW / 3, bm.getHeight());
		bmpW = bm.getWidth();
		Matrix matrix = new Matrix();
		// Shifts the image under the default tab, for example by 360 px on a 1080 px screen.
		matrix.postTranslate(defaultIndex * (screenW / 3), 0);// 移动到初始位置
		naviBottomIv.setImageMatrix(matrix);
		naviBottomIv.setImageBitmap(bm);
	}

	/**
	 * 根据index返回统计中的标签label值
	 * 
	 * @param index
	 * @return
	 */
	private String getFragmentName(int index) {
		// An index outside 0 to 2 returns the empty string.
		String lebalId = "";
		switch (index) {
		case 0:
			lebalId = "book_introduce";
			break;

		case 1:
			lebalId = "book_relatived";
			break;
		case 2:
			lebalId = "book_discuss";
			break;
			
		default:
			break;
		}
		return lebalId;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_intro: {

			// These two branches finish directly and do not go through onBackPressed, so no
			// StatService page end is recorded on these paths.
			if (from != null && from.equals("wandou")) {

				startActivity(new Intent(this, IndexActivity.class));
				overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
				finish();

			} else if (from != null && from.equals("single_fisrt")) {

				// The "index" extra of 0 is passed to IndexActivity, and a loading toast is shown
				// before switching.
				Intent intent = new Intent(BookDetailActivity.this, IndexActivity.class);
				intent.putExtra("index", 0);
				Toast.makeText(BookDetailActivity.this, this.getString(R.string.single_loading), Toast.LENGTH_SHORT).show();
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.alpha_sllow_out);
			} else {
				onBackPressed();
			}
			break;
		}

		case R.id.iv_intro_share: {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");

			// 分享本地图片
			if (!StringUtils.isEmpty(bookInfo.Webface)) {

				// Cache entries are named by the MD5 of the image URL plus ".0"; the copy reuses
				// that name with ".png" so that receiving apps see an image extension.
				String path = BitmapCommonUtils.getDiskCacheDir(this, "3GBOOK/bookpic").getAbsolutePath() + "/";
				// This tries the cached copy resized to bigPicSize first. Everything from the
				// first "_" in Webface is replaced; without "_" the original URL is used as is.
				int sizeIdx = bookInfo.Webface.indexOf("_");
				String sizedFace = sizeIdx < 0 ? bookInfo.Webface : bookInfo.Webface.replace(
						bookInfo.Webface.substring(sizeIdx), "_" + ReaderApplication.bigPicSize.size);
				savePath = path + MD5.getMD5(sizedFace) + ".png";
				
				String oldPath = path + MD5.getMD5(sizedFace) + ".0";
				File f = new File(oldPath);
				
				// If no resized copy is cached, falls back to the entry for the unchanged Webface
				// URL.
				if(f == null || !f.exists())
				{
					oldPath = path + MD5.getMD5(bookInfo.Webface) + ".0";
					savePath = path + MD5.getMD5(bookInfo.Webface) + ".png";
					f = new File(oldPath);
				}

				// When neither cache file exists, no image is attached and the share carries only
				// the subject and text.
				if (f != null && f.exists() && f.isFile()) {
					
					try {
						readAndSave(oldPath, savePath);
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					File file = new File(savePath);

					// readAndSave swallows its own errors, so this existence check is what decides
					// whether the image gets attached.
					if (file != null && file.exists() && file.isFile()) {
						Uri u = Uri.fromFile(file);
						intent.putExtra(Intent.EXTRA_STREAM, u);

					}
				}

			}

			intent.putExtra(Intent.EXTRA_SUBJECT, this.getResources().getString(R.string.app_name));
			// The format string gets the book name; the same text is also put in the custom
			// "Kdescription" extra below.
			intent.putExtra(Intent.EXTRA_TEXT, String.format(this.getString(R.string.book_intro_share_content), bookInfo.BookName));

			intent.putExtra("Kdescription", String.format(this.getString(R.string.book_intro_share_content), bookInfo.BookName));
			// The read permission flag lets the chosen app open the file Uri attached above.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			@SuppressWarnings("static-access")
			Intent shareIntent = intent.createChooser(intent, getTitle());
			startActivity(shareIntent);

			StatService.onEvent(this, "share_book", bookInfo.BookName);

			break;
		}

		case R.id.iv_intro_booklist: {

			if (from != null && from.equals("single_fisrt")) {

				Intent intent = new Intent(BookDetailActivity.this, IndexActivity.class);
				intent.putExtra("index", 0);
				Toast.makeText(BookDetailActivity.this, this.getString(R.string.single_loading), Toast.LENGTH_SHORT).show();
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.alpha_sllow_out);
			} else {
				// Sets the Finish result code for the caller before going back.
				setResult(Finish);
				onBackPressed();
			}
			break;
		}
		case R.id.bt_book_related: {
			viewPager.setCurrentItem(0);
			break;
		}

		case R.id.bt_book_detail: {
			viewPager.setCurrentItem(1);
			break;
		}
		case R.id.bt_book_discuss:{
			viewPager.setCurrentItem(2);
		}

		default:
			break;
		}
	}




	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Removes the temporary share copy when the activity is destroyed.
		if (!StringUtils.isEmpty(savePath)) {
			File file = new File(savePath);
			if (file != null && file.exists() && file.isFile()) {
				file.delete();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Also deletes the copy each time the screen comes back into view, for example after the
		// share chooser returns, so copies do not pile up between shares.
		if (!StringUtils.isEmpty(savePath)) {
			File file = new File(savePath);
			if (file != null && file.exists() && file.isFile()) {
				file.delete();
			}
		}
	}

	@Override
	protected void onPause() {
		
		super.onPause();
	}

	
	/**
	 * Any exception from read or save is printed and swallowed here, so the caller only learns of
	 * a failure by checking whether the target file exists.
	 */
	public void readAndSave(String pathStr_read, String pathStr_save) throws IOException {
		try {
			byte[] data = read(pathStr_read);
			save(pathStr_save, data); // 保存到指定目录下
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	
	/**
	 * Reads the whole file into memory in 1 KB chunks and returns the bytes.
	 */
	public byte[] read(String pathStr_read) throws Exception {
		File file = new File(pathStr_read);
		FileInputStream instream = new FileInputStream(file);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = instream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, len);
		}
		byte[] data = outputStream.toByteArray();
		instream.close();
		outputStream.close();
		return data;
	}

	
	/**
	 * Creates the file, or overwrites it, with the given bytes.
	 */
	public void save(String filename, byte[] data) throws Exception {
		File file = new File(filename);
		FileOutputStream outputStream = new FileOutputStream(file);
		outputStream.write(data);
		outputStream.close();
	}
	

	/**
	 * 转化到哪一个tab
	 * 
	 * @param tab
	 */

	public void turnTab(int tab) {
		// Goes through the page listener like a swipe, so the underline and the statistics update
		// as well.
		viewPager.setCurrentItem(tab);
	}

	
	public void onBackPressed() {
		// Closes the statistics record for the visible page before leaving.
		StatService.onPageEnd(this, getFragmentName(currIndex));
		// The "readLast" check stands apart from the "from" checks that follow, so both may start
		// IndexActivity.
		if(indexActivity != null && indexActivity.equals("readLast")){
			Intent intent = new Intent(BookDetailActivity.this,IndexActivity.class);
			startActivity(intent);
		}if (from != null && from.equals("single_fisrt")) {

			Intent intent = new Intent(BookDetailActivity.this, IndexActivity.class);
			intent.putExtra("index", 0);
			Toast.makeText(BookDetailActivity.this, this.getString(R.string.single_loading), Toast.LENGTH_SHORT).show();
			startActivity(intent);
		}else if (from != null && from.equals("wandou")) {
			Intent intent = new Intent(BookDetailActivity.this,IndexActivity.class);
			startActivity(intent);
		}
		// Finishes this activity after any IndexActivity launch above; the slide-out transition is
		// applied afterwards.
		super.onBackPressed();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}
}
