/*
 * Shows the stored photos in one ListView through either a list adapter or a thumbnail adapter,
 * and lets the user search, import, select and delete them. onResume reloads lstImages from
 * DBManager, drops records whose original file has vanished, and builds the adapter chosen by
 * mCurrentAdapter. Many actions rebuild the adapter from scratch rather than change it, so checked
 * state lives only until the next rebuild. Adapters report their own mode changes through
 * mChangeModeHandler, and the click listener, that handler and onBackPressed keep mViewMode, the
 * edit bar and the checked lists in step. Importing decodes a picked image, fits it into an
 * IMPORT_SIZE square, writes two full copies and a thumbnail, then inserts a record.
 */
package com.zalronix.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zalronix.camera.adapter.ListAdapter;
import com.zalronix.camera.adapter.ThumbnailAdapter;
import com.zalronix.camera.db.DBManager;
import com.zalronix.camera.entity.ImageEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GalleryActivity extends Activity {
	private final String TAG = "GalleryActivity";
	static public final String DEFAULT_FORMATED_NAME = "yyyyMMdd_HHmmss";
	/**
	 * Request code for the gallery pick; onActivityResult matches it to run the import.
	 */
	public final int SELECT_PHOTO = 1;
	public final int CROP_PHOTO = 2;
	/**
	 * Edge length in pixels of the square each imported photo is drawn into, and the target size
	 * for the decode sample estimate.
	 */
	public final int IMPORT_SIZE = 600;
	/**
	 * NORMAL_VIEW and EDIT_VIEW are the values of mViewMode and of the adapters' setViewMode;
	 * EDIT_VIEW goes with the delete bar being visible.
	 */
	public final int NORMAL_VIEW = 0;
	public final int EDIT_VIEW = 1;
	// Controls
	private Button btnThumbnail;
	private LinearLayout mLayoutPopup;
	private Button btnLibrary;
	private Button btnMap;
	private Button btnSearch;
	/**
	 * Bar holding the delete button, visible only while in EDIT_VIEW.
	 */
	private LinearLayout mLayoutControlEdit;
	private Button btnDelete;
	private ListView mListImage;
	private EditText txtSearch;
	/**
	 * Hidden by the handler while the list adapter is active, and in onResume when the launching
	 * intent carries a nonzero MAP extra.
	 */
	private LinearLayout mLayoutControl;
	
	private Button btnListPopup;
	private Button btnThumbnailPopup;
	
	// Variables
	private boolean isPopupShow;
	/**
	 * Full set of records loaded in onResume; sortListByDate orders it newest first, search
	 * filters from it, and import and delete change it.
	 */
	private List<ImageEntity> lstImages;
	private DBManager mDBManager;
	private ListAdapter mListAdapter;
	private ThumbnailAdapter mThumbnailAdapter;
	// 0: list adapter, 1: thumbnail adapter
	private int mCurrentAdapter;
	/**
	 * Mirrors the active adapter's mode; the handler reads it back from the adapter after the
	 * adapter changes it.
	 */
	private int mViewMode;
	// Listener
	private TextWatcher onTextChange = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Runs on each keystroke with the whole current text, so the view always reflects the
			// full query; an empty box restores every photo.
			Log.i(TAG, "Text: " + s.toString());
			if(s != null) {
				search(s.toString());
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	/**
	 * One listener serves all buttons, dispatching on the clicked view's id.
	 */
	private View.OnClickListener mClickButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.btn_library:
				// Lets the user choose any image; the result comes back to onActivityResult under
				// SELECT_PHOTO.
				intent = new Intent(Intent.ACTION_PICK);
		        intent.setType("image/*");
		        startActivityForResult(intent,SELECT_PHOTO);
		        
				break;
			case R.id.btn_thumbnail:
				// Toggles the popup, keeping isPopupShow and the button's pressed look in
				// agreement with it.
				if(isPopupShow == true) {
					hidePopupPanel();
					isPopupShow = false;
					btnThumbnail.setBackgroundResource(R.drawable.thumbnail_normal);
				} else {
					showPopupPanel();
					isPopupShow = true;
					btnThumbnail.setBackgroundResource(R.drawable.thumbnail_pressed);
				}
				break;
			case R.id.btn_map:
				intent = new Intent(GalleryActivity.this, MapLocationActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_list_popup:
				hidePopupPanel();
				isPopupShow = false;
				btnThumbnail.setBackgroundResource(R.drawable.thumbnail_normal);
				// Sorts in place before the rebuild so the list shows newest first; the new
				// adapter gets the full lstImages, not a search result.
				sortListByDate();
				mListAdapter = new ListAdapter(getApplicationContext(), lstImages, mChangeModeHandler);
				mListImage.setAdapter(mListAdapter);
				mCurrentAdapter = 0;
				break;
			case R.id.btn_thumbnail_popup:
				hidePopupPanel();
				isPopupShow = false;
				btnThumbnail.setBackgroundResource(R.drawable.thumbnail_normal);
				sortListByDate();
				mThumbnailAdapter = new ThumbnailAdapter(getApplicationContext(), lstImages, mChangeModeHandler);
				mListImage.setAdapter(mThumbnailAdapter);
				mCurrentAdapter = 1;
				break;
			case R.id.btn_delete:
                boolean hasChecked = false;
				// check if user select at least one photo to delete
				List<Integer> lstChecked;
				// The checked list holds 1 for each selected row, so any single 1 is enough to ask
				// for confirmation.
				if(mCurrentAdapter == 0) {
					lstChecked = mListAdapter.getListChecked();
				} else {
					lstChecked = mThumbnailAdapter.getListChecked();
				}
				for(int i =0; i < lstChecked.size(); i++) {
					if(lstChecked.get(i) == 1) {
						hasChecked = true;
					}
				}
				if(hasChecked == true) {
					new AlertDialog.Builder(GalleryActivity.this)
				    .setTitle("Confirmation")
				    .setMessage("Are you sure?")
				    .setIcon(android.R.drawable.ic_dialog_alert)
				    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
				    {
				        public void onClick(DialogInterface dialog, int whichButton)
				        {
				        	// Deletion runs only on confirmation; the adapter of the current kind
				        	// is then rebuilt from the updated lstImages in NORMAL_VIEW.
				        	deleteItemSelected();
				        	if(mCurrentAdapter == 0) {
								mListAdapter = new ListAdapter(getApplicationContext(), lstImages, mChangeModeHandler);
								mListAdapter.setViewMode(NORMAL_VIEW);
								mListImage.setAdapter(mListAdapter);
							} else {
								mThumbnailAdapter = new ThumbnailAdapter(getApplicationContext(), lstImages, mChangeModeHandler);
								mThumbnailAdapter.setViewMode(NORMAL_VIEW);
								mListImage.setAdapter(mThumbnailAdapter);
							}
				        	// reset view back to normal
							mLayoutControlEdit.setVisibility(View.INVISIBLE);
				        }
				    })
				    .setNegativeButton(android.R.string.no, null).show();
				} else {
					Toast.makeText(getApplicationContext(), "Please select at least one photo to delete", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.btn_edit:
				// Each press flips between the two modes and clears every selection, so no checks
				// carry over from one mode to the other.
				if(mViewMode == NORMAL_VIEW) {
					mViewMode = EDIT_VIEW;
					mLayoutControlEdit.setVisibility(View.VISIBLE);
				} else {
					mViewMode = NORMAL_VIEW;
					mLayoutControlEdit.setVisibility(View.INVISIBLE);
				}
				if(mCurrentAdapter == 0) {
					mListAdapter.setViewMode(mViewMode);
					mListAdapter.resetListChecked();
					mListAdapter.notifyDataSetChanged();
				} else {
					mThumbnailAdapter.setViewMode(mViewMode);
					mThumbnailAdapter.resetListChecked();
					mThumbnailAdapter.notifyDataSetChanged();
				}
				break;
			case R.id.btn_back:
				finish();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Adapters send what == 0 after changing their own view mode; the handler copies that mode
	 * back, shows or hides the edit bar, redraws, and shows mLayoutControl only while the
	 * thumbnail adapter is active.
	 */
	private Handler mChangeModeHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0) {
				if(mCurrentAdapter == 0) {
					mViewMode = mListAdapter.getViewMode();
				} else {
					mViewMode = mThumbnailAdapter.getViewMode();
				}
				if(mViewMode == NORMAL_VIEW) {
					mLayoutControlEdit.setVisibility(View.INVISIBLE);
				} else {
					mLayoutControlEdit.setVisibility(View.VISIBLE);
				}
				if(mCurrentAdapter == 0) {
					mListAdapter.notifyDataSetChanged();
					mLayoutControl.setVisibility(View.INVISIBLE);
				} else {
					mThumbnailAdapter.notifyDataSetChanged();
					mLayoutControl.setVisibility(View.VISIBLE);
				}
				
			} 
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		
		btnThumbnail = (Button) findViewById(R.id.btn_thumbnail);
		mLayoutPopup = (LinearLayout) findViewById(R.id.layout_popup_thumbnail);
		btnLibrary = (Button) findViewById(R.id.btn_library);
		btnMap = (Button) findViewById(R.id.btn_map);
		btnSearch = (Button) findViewById(R.id.btn_search);
		mLayoutControlEdit = (LinearLayout) findViewById(R.id.layout_control_edit_view);
		btnDelete = (Button) findViewById(R.id.btn_delete);
		mListImage = (ListView) findViewById(R.id.lv_image);
		txtSearch = (EditText) findViewById(R.id.txt_search);
		mLayoutControl = (LinearLayout) findViewById(R.id.layout_control);
		btnListPopup = (Button) findViewById(R.id.btn_list_popup);
		btnThumbnailPopup = (Button) findViewById(R.id.btn_thumbnail_popup);
		
		// set listener
		btnThumbnail.setOnClickListener(mClickButtonListener);
		btnLibrary.setOnClickListener(mClickButtonListener);
		btnMap.setOnClickListener(mClickButtonListener);
		btnSearch.setOnClickListener(mClickButtonListener);
		btnDelete.setOnClickListener(mClickButtonListener);
		// Typing in the search box filters live through onTextChange.
		txtSearch.addTextChangedListener(onTextChange);
		btnListPopup.setOnClickListener(mClickButtonListener);
		btnThumbnailPopup.setOnClickListener(mClickButtonListener);
		
		// initials variables
		isPopupShow = false;
		mDBManager = DBManager.getInstance(GalleryActivity.this);
		
		// A zero cache color hint lets the list's background show through while scrolling instead
		// of a solid fill.
		mListImage.setCacheColorHint(0);
		mListImage.setDivider(null);
		mListImage.setSelected(false);
		mViewMode = NORMAL_VIEW;
		mCurrentAdapter = 0;
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every return to this screen, so imports and file changes made elsewhere are
		// picked up.
		lstImages = mDBManager.getAllImages();
		// compare with db
		File file = new File("/mnt/sdcard/ES Camera");
	    String [] lstFile = file.list();
	    if(lstFile != null) {
	    	// Cleanup runs only when the folder's file count differs from the record count; with
	    	// equal counts no record is checked. Removing index i shifts the next record into i,
	    	// so i-- makes the loop look at it.
	    	if(lstFile.length != lstImages.size()) {
		    	for(int i = 0; i < lstImages.size(); i++) {
		    		File fOrginalImage = new File(lstImages.get(i).getOrginal_image_path());
		    		if(fOrginalImage.exists() == false) {
		    			// delete from DB with Id
		    			mDBManager.deleteImageById(lstImages.get(i).getId());
		    			// delete thumbnail
		    			File fThumbnailImage = new File(lstImages.get(i).getThumnail_image_path());
		    			if(fThumbnailImage.exists()) {
		    				fThumbnailImage.delete();
		    			}
		    			// remove from list
		    			lstImages.remove(i);
		    			i--;
		    		}
		    	}
	    	}
	    }
	    
		
		
		// Builds the adapter of the kind last chosen; lstImages is in database order here, not
		// sorted.
		if(mCurrentAdapter == 0) {
			mListAdapter = new ListAdapter(GalleryActivity.this, lstImages, mChangeModeHandler);
			mListImage.setAdapter(mListAdapter);
		} else {
			mThumbnailAdapter = new ThumbnailAdapter(GalleryActivity.this, lstImages, mChangeModeHandler);
			mListImage.setAdapter(mThumbnailAdapter);
		}
		// check whether set an location on map
		if(getIntent().getExtras() != null) {
			String location = getIntent().getExtras().getString("LOCATION");
			Log.i(TAG, "location: " + location);
			txtSearch.setText(location);
			int map = getIntent().getExtras().getInt("MAP");
			if(map != 0) {
				mLayoutControl.setVisibility(View.INVISIBLE);
			}
				
		}
	}
	
	/**
	 * Empty input shows lstImages again; any other input shows a filtered copy. A new adapter is
	 * built either way, so any checks are lost.
	 */
	public void search(String input) {
		if(input.compareTo("") == 0) {
			if(mCurrentAdapter == 0) {
				mListAdapter = new ListAdapter(GalleryActivity.this, lstImages, mChangeModeHandler);
				mListImage.setAdapter(mListAdapter);
			} else {
				mThumbnailAdapter = new ThumbnailAdapter(GalleryActivity.this, lstImages, mChangeModeHandler);
				mListImage.setAdapter(mThumbnailAdapter);
			}
		} else {
			// search
			List<ImageEntity> lstResults = getListImageByName(input);
			Log.i(TAG, "Length: " + lstResults.size());
			if(mCurrentAdapter == 0) {
				mListAdapter = new ListAdapter(GalleryActivity.this, lstResults, mChangeModeHandler);
				mListImage.setAdapter(mListAdapter);
			} else {
				mThumbnailAdapter = new ThumbnailAdapter(GalleryActivity.this, lstResults, mChangeModeHandler);
				mListImage.setAdapter(mThumbnailAdapter);
			}
			
		}
	}
	
	/**
	 * A photo matches when its location, name or formatted created date contains the pattern. The
	 * pattern is lowercased then converted, and the location converted then lowercased, so both
	 * compare in lower case; the name is only lowercased, and a null location is skipped. A part
	 * such as "05/" matches any photo whose slash-formatted date contains it.
	 */
	public List<ImageEntity> getListImageByName(String pattern) {
		pattern = convert(pattern.toLowerCase());		
		Log.i(TAG, "lstImages size: " + lstImages.size());
		List<ImageEntity> results = new ArrayList<ImageEntity>();
		
		SimpleDateFormat sdfCreateDate1 = new SimpleDateFormat("MM/dd/yyyy");
		SimpleDateFormat sdfCreateDate2 = new SimpleDateFormat("MM-dd-yyyy");
		SimpleDateFormat sdfCreateDate3 = new SimpleDateFormat("MM/dd/yyyy");
		
		for(int i = 0; i < lstImages.size(); i++) {
			String strCreateDate1 = sdfCreateDate1.format(lstImages.get(i).getCreated_time());
			String strCreateDate2 = sdfCreateDate2.format(lstImages.get(i).getCreated_time());
			String strCreateDate3 = sdfCreateDate3.format(lstImages.get(i).getCreated_time());
			if((lstImages.get(i).getLocation() != null && (convert(lstImages.get(i).getLocation())).toLowerCase().contains(pattern)) || 
					(lstImages.get(i).getName()).toLowerCase().contains(pattern) || 
					strCreateDate1.contains(pattern) || 
					strCreateDate2.contains(pattern) ||
					strCreateDate3.contains(pattern) ) {
				results.add(lstImages.get(i));
			}
		}
		
		
		return results;
	}
	
	/**
	 * Builds a char array of the same length, writing the plain letter of the case group for each
	 * listed char code and copying any other char as is; for example code 192 becomes 'A' and 'x'
	 * stays 'x'. Because the length never changes, contains checks on the result work as on the
	 * input.
	 */
	public static String convert(String org) {
		char[] arrChar = org.toCharArray();
		char[] result = new char[arrChar.length];
		for(int i = 0; i < arrChar.length; i++) {
			switch (arrChar[i]) {
			case 192:
			case 193:
			case 194:
			case 195:
			case 258:
			case 461:
			case 514:
			case 7840 :
			case 7842:
			case 7844:
			case 7846:
			case 7848:
			case 7850:
			case 7852:
			case 7854:
			case 7856:
			case 7858:
			case 7860:
			case 7862:

				result[i] = 'A';
				break;
			case 224:
			case 225:
			case 226:
			case 227:
			case 259:
			case 462:
			case 515:
			case 7841:
			case 7843:
			case 7845:
			case 7847:
			case 7849:
			case 7851:
			case 7853:
			case 7855:
			case 7857:
			case 7859:
			case 7861:
			case 7863:
				result[i] = 'a';
				break;
			case 200:
			case 201:
			case 202:
			case 7864:
			case 7866:
			case 7868:
			case 7870:
			case 7872:
			case 7874:
			case 7876:
			case 7878:
			case 518:
				result[i] = 'E';
				break;
			case 232:
			case 233:
			case 234:
			case 7865:
			case 7867:
			case 7869:
			case 7871:
			case 7873:
			case 7875:
			case 7877:
			case 7879:
			case 519:
				result[i] = 'e';
				break;
			case 204:
			case 205:
			case 7880:
			case 7882:
			case 296:
				result[i] = 'I';
				break;
			case 236:
			case 237:
			case 7881:
			case 7883:
			case 297:
				result[i] = 'i';
				break;
			case 210:
			case 211:
			case 212:
			case 213:
			case 7884:
			case 7886:
			case 7888:
			case 7890:
			case 7892:
			case 7894:
			case 7896:
			case 7898:
			case 7900:
			case 7902:
			case 416:
				result[i] = 'O';
				break;
			case 242:
			case 243:
			case 244:
			case 245:
			case 7885:
			case 7887:
			case 7889:
			case 7891:
			case 7893:
			case 7895:
			case 7897:
			case 7899:
			case 7901:
			case 7903:
				result[i] = 'o';
				break;
			case 526:
			case 7904:
			case 7906:
				result[i] = 'O';
				break;
			case 417:
			case 527:
			case 7905:
			case 7907:
				result[i] = 'o';
				break;
			case 217:
			case 218:
			case 360:
			case 431:
			case 7908:
			case 7910:
			case 7912:
			case 7914:
			case 7916:
			case 7918:
			case 7920:
				result[i] = 'U';
				break;
			case 249:
			case 250:
			case 361:
			case 432:
			case 7909:
			case 7911:
			case 7913:
			case 7915:
			case 7917:
			case 7919:
			case 7921:
				result[i] = 'u';
				break;
			case 221:
			case 7922:
			case 7924:
			case 7926:
			case 7928:
				result[i] = 'Y';
				break;
			case 253:
			case 7923:
			case 7925:
			case 7927:
			case 7929:
				result[i] = 'y';
				break;
			case 272:
			case 208:
			case 137:
				result[i] = 'D';
				break;
			case 273:
				result[i] = 'd';
				break;
			default : 
				result[i] = arrChar[i];
				break;
			}
		}
		return new String(result);
	}
	
	/**
	 * For each checked row it removes the database record, the original file, the thumbnail, and
	 * the file under the entity's name in the photo folder. The entity is removed from lstImages
	 * by object, so this works whether the adapter showed lstImages or a search result. An
	 * exception stops the loop, leaving earlier deletions done and later ones untouched.
	 */
	public void deleteItemSelected() {
		List<Integer> lstChecked;
		List<ImageEntity> lstShown;
		if(mCurrentAdapter == 0) {
			lstChecked = mListAdapter.getListChecked();
			lstShown = mListAdapter.getListImages();
		} else {
			lstChecked = mThumbnailAdapter.getListChecked();
			lstShown = mThumbnailAdapter.getListImages();
		}
		Log.i(TAG, "List checked: " + lstChecked.toString());
		try {
			// Walks backwards so that removing index i does not shift the entries not yet visited.
			// The checked list is parallel by index to the list the adapter shows, which is
			// lstImages or a search result; the photo is removed from lstImages as well.
			for(int i =lstChecked.size() - 1; i >= 0; i-- ) {
				if(lstChecked.get(i) == 1) {
					Log.i(TAG, "i - value: " + i + "-" + lstChecked.get(i));
					if(lstShown.get(i) != null) {
						// delete from DB with Id
						mDBManager.deleteImageById(lstShown.get(i).getId());
						// delete orginal image
						File f = new File(lstShown.get(i).getOrginal_image_path());
						if(f.exists()) {
							f.delete();
						}
						//delete thumbnail image
						File f1 = new File(lstShown.get(i).getThumnail_image_path());
						if(f1.exists()) {
							f1.delete();
						}
						// delete effect image
						File f2 = new File("/mnt/sdcard/ES Camera/" + lstShown.get(i).getName());
						if(f2.exists()) {
							f2.delete();
						}
						// remove from list
						lstImages.remove(lstShown.get(i));
						lstChecked.remove(i);
					}
				}
				
			}
			Log.i(TAG, "List checked: " + lstChecked.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Only RESULT_OK results are handled; a cancelled pick changes nothing.
	 */
	@Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	    {
		Log.i(TAG, "requestCode: " + requestCode);
	        if (resultCode == RESULT_OK)
	        {
		        switch (requestCode)
	        	{
		            // Handles the SELECT_PHOTO request. The picked content URI is
		            // resolved to a file path through the MediaStore DATA column.
		            case SELECT_PHOTO:
		            {
		            	Uri selectedImage = data.getData();
		            	String[] filePathColumn = { MediaStore.Images.Media.DATA };

		            	Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		            	cursor.moveToFirst();

		            	int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		            	String picturePath = cursor.getString(columnIndex);
		            	cursor.close();

		            	Intent intent = new Intent(this, CropActivity.class);
		            	intent.putExtra("PATH", picturePath);

		            	// scale and crop image
		            	BitmapFactory.Options opts = new BitmapFactory.Options();
		                // Reads only the dimensions, so the size can be estimated without loading
		                // the pixels.
		                opts.inJustDecodeBounds = true;
		                BitmapFactory.decodeFile(picturePath, opts);
		                int picHeight = opts.outHeight;
		                int picWidth = opts.outWidth;
		                int imageTargetSize = 0;
		                if(picHeight > picWidth) {
		                	imageTargetSize = picHeight;
		                }else {
		                	imageTargetSize = picWidth;
		                }

		                // Example: a 3000x2000 image gives 3000 / 600 = 5; the decoder uses a
		                // power of two at or below that, so 4, giving 750x500. An image shorter
		                // than 300 pixels on its longer side rounds to 0, which the decoder treats
		                // as 1.
		                int scale = Math.round((float) imageTargetSize / (float) IMPORT_SIZE);

		                // Decoding file with the correct sample size
		                opts.inJustDecodeBounds = false;
		                opts.inSampleSize = scale;
		                
		                Bitmap orginalImage = BitmapFactory.decodeFile(picturePath, opts);
		                // A file that can't be decoded is not imported.
		                if(orginalImage == null) {
		                	Toast.makeText(getApplicationContext(), "Importing image failed!", Toast.LENGTH_LONG).show();
		                	break;
		                }
		                
		                // crop image 
		                Bitmap outImage = Bitmap.createBitmap(IMPORT_SIZE, IMPORT_SIZE, Bitmap.Config.ARGB_8888);
		                outImage.setDensity(orginalImage.getDensity());
		                
		                Log.i(TAG, "Imported density: " + orginalImage.getDensity());
		                Log.i(TAG, "Result density: " + outImage.getDensity());
		                
		                Canvas canvas = new Canvas(outImage);
		                
		                int widthOrginalImage = orginalImage.getWidth();
		                int heightOrginalImage = orginalImage.getHeight();
		                
		                Log.i(TAG, "width-height: " + widthOrginalImage + "-" + heightOrginalImage);
		                
		                int maxSizeOrginalImage = 0;
		                if(widthOrginalImage >heightOrginalImage) {
		                	maxSizeOrginalImage = widthOrginalImage;
		                } else {
		                	maxSizeOrginalImage = heightOrginalImage;
		                }
		                
		                // Dividing both sides by the longer side over IMPORT_SIZE makes the longer
		                // side IMPORT_SIZE. Continuing the example, 750 / 600 = 1.25 gives
		                // 600x400, and deltaY = 300 - 200 = 100, so the image lands at (0, 100,
		                // 600, 500), centred.
		                float reducePercent = (float) maxSizeOrginalImage / IMPORT_SIZE;
		                Log.i(TAG, "Scale: " + reducePercent);
		                int widthResultAfterScale = (int)(widthOrginalImage / reducePercent);
		                int heightResultAfterScale = (int)(heightOrginalImage / reducePercent);
		                
		                int deltaXResult = (outImage.getWidth() / 2) - (widthResultAfterScale / 2);
		                int deltaYResult = (outImage.getHeight() / 2) - (heightResultAfterScale / 2);
		                
		                Rect rectSrcOrginalBitmap = new Rect(0, 0, widthOrginalImage, heightOrginalImage);
		                Rect rectResultAfterScaleBitmap = new Rect(deltaXResult, deltaYResult, widthResultAfterScale + deltaXResult, heightResultAfterScale + deltaYResult);
		                Log.i(TAG, "x-y-wx-wy: " + deltaXResult + "-" + deltaYResult + "-" + widthResultAfterScale + "-" + heightResultAfterScale);
		                
		                canvas.setDensity(orginalImage.getDensity());
		                Paint paint = new Paint();
		                canvas.drawBitmap(orginalImage, rectSrcOrginalBitmap, rectResultAfterScaleBitmap, paint);
		                
		                // The decoded source is no longer needed once drawn; only outImage is
		                // kept.
		                orginalImage.recycle();
		                
		                // save to SDCard
		                File picFile = new File(picturePath);
		                // The picked file's modification time becomes the record's created time,
		                // and that is what sortListByDate and the date search use.
		                long lastTime = picFile.lastModified();
		                
		                String name = picFile.getName();
		                Log.i(TAG, "Name: " + name);
		                // "_org" goes before the extension, the part from the last dot, e.g. "IMG_1.jpg"
		                // becomes "NCM_IMG_1_org.jpg"; a name without a dot gets it at its end.
		                int dot = name.lastIndexOf('.') < 0 ? name.length() : name.lastIndexOf('.');
		                
		                File file1 = new File("/mnt/sdcard/ES Camera/" + "NCM_" + name.substring(0, dot) + "_org" + name.substring(dot));
			    		File file2 = new File("/mnt/sdcard/ES Camera/" + "NCM_" + name);
			    		File file3 = new File("/mnt/sdcard/ES Camera/" + ".Thumbnail/" + "NCM_" + name);
			    		// Creates the thumbnail folder, and the photo folder above it, if they are
			    		// missing, before any write.
			    		file3.getParentFile().mkdirs();
			    		
			    		// Writes the same square image twice, as the "_org" copy and the plain
			    		// copy, then an 80x80 thumbnail. A write failure ends the import before
			    		// the database insert below.
			    		try {
			    			// save orginal image to sdcard
							FileOutputStream fos1 = new FileOutputStream(file1);
							outImage.compress(Bitmap.CompressFormat.JPEG, 100, fos1);
							fos1.flush();
							fos1.close();
							
							FileOutputStream fos2 = new FileOutputStream(file2);
							outImage.compress(Bitmap.CompressFormat.JPEG, 100, fos2);
							fos2.flush();
							fos2.close();
							
							// get thumbnail image of selected image
							Bitmap bmp = ThumbnailUtils.extractThumbnail(outImage, 80, 80);
							
							// save thumbnail to sdcard
							FileOutputStream fos3 = new FileOutputStream(file3);
							bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos3);
							fos3.flush();
							fos3.close();
							
							bmp.recycle();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "Importing image failed!", Toast.LENGTH_LONG).show();
							break;
						}
		                // The record's name equals file2's name, which deleteItemSelected uses to
		                // find that copy; the original path points at the "_org" copy, and the
		                // empty location never matches a non-empty search.
		                ImageEntity imageInfo = new ImageEntity();
		    			imageInfo.setCreated_time(new Date(lastTime));
		    			imageInfo.setName("NCM_" + name);
		    			imageInfo.setWidth(IMPORT_SIZE); 
		    			imageInfo.setHeight(IMPORT_SIZE);
		    			imageInfo.setThumnail_image_path(file3.getAbsolutePath());
		    			imageInfo.setOrginal_image_path(file1.getAbsolutePath());
		    			imageInfo.setEffect_id(0);
		    			imageInfo.setTemplate_id(0);
		    			imageInfo.setLatitude(0);
		    			imageInfo.setLongitude(0);
		    			imageInfo.setLocation("");
		    			
		    			String msg = "";
		    			// insertImage returning -1 selects the failure message.
		    			if(mDBManager.insertImage(imageInfo) == -1) {
		    				msg = "Importing image failed!";
		    			} else
		    				msg = "Importing image successfully!";
		    			
				    	Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	    			
				    	lstImages.add(imageInfo);
		    			// After an import the view always switches to the list adapter, newest
		    			// first.
		    			sortListByDate();
		    			mListAdapter = new ListAdapter(getApplicationContext(), lstImages, mChangeModeHandler);
	    				mListImage.setAdapter(mListAdapter);
	    				mCurrentAdapter = 0;
	    				
		            }
		            break;
		            default:
		            	break;
	        	}
	        }
	    }
	
	/**
	 * Copies the stream into dst in 1024-byte chunks until read returns zero or less; any
	 * exception is printed and the copy ends where it failed.
	 */
	public void copyFile(InputStream in, String dst) {
    		  
		try {  
			File file = new File(dst);
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.close();
    	} catch (Exception ex) {
			ex.printStackTrace();
    	}
    }
	
	/**
	 * Compares each position with every later one and swaps when the earlier one is older, giving
	 * newest first in O(n²). Example: times 1, 3, 2 become 3, 1, 2 at i = 0, then 3, 2, 1 at i =
	 * 1.
	 */
	public void sortListByDate() {
		for(int i =0; i < lstImages.size() - 1; i++) {
			for(int j = i+1; j < lstImages.size();j++) {
				if(lstImages.get(i).getCreated_time().compareTo(lstImages.get(j).getCreated_time()) < 0) {
					ImageEntity temp = lstImages.get(i);
					lstImages.set(i, lstImages.get(j));
					lstImages.set(j, temp);
				}
			}
		}
	}
	
	/**
	 * Posts the work to a Handler on the calling thread's looper; the panel becomes VISIBLE only
	 * when the show animation ends.
	 */
	public void showPopupPanel() {
		Handler handler = new Handler();
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				Animation animationShowPopup = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_alpha_popup_panel_show);
				
				animationShowPopup.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						mLayoutPopup.setVisibility(View.VISIBLE);
					}
				});
				mLayoutPopup.startAnimation(animationShowPopup);
				
			}
		});	
	}
	
	/**
	 * Mirrors showPopupPanel; the panel becomes INVISIBLE only when the hide animation ends.
	 */
	public void hidePopupPanel() {
		Handler handler = new Handler();
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				Animation animationHidePopup = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_alpha_popup_panel);
				
				animationHidePopup.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						mLayoutPopup.setVisibility(View.INVISIBLE);
					}
				});
				mLayoutPopup.startAnimation(animationHidePopup);
				
			}
		});	
	}
	
	/**
	 * When any row is checked, Back clears all checks and the check count, hides the edit bar and
	 * shows the controls, and stays on this screen; only a Back with nothing checked leaves it.
	 */
	@Override
	public void onBackPressed() {
		List<Integer> lstChecked;
		boolean is_selected = false;
		if(mCurrentAdapter == 0) {
			lstChecked = mListAdapter.getListChecked();
		} else {
			lstChecked = mThumbnailAdapter.getListChecked();
		}
		for(int i =0; i < lstChecked.size(); i++) {
			if(lstChecked.get(i) == 1) {
				is_selected = true;
				if(mCurrentAdapter == 0) {
					mListAdapter.resetListChecked();
					mListAdapter.notifyDataSetChanged();
					mListAdapter.setCheckCount(0);
				} else {
					mThumbnailAdapter.resetListChecked();
					mThumbnailAdapter.notifyDataSetChanged();
					mThumbnailAdapter.setCheckCount(0);
				}
				mLayoutControlEdit.setVisibility(View.INVISIBLE);
				mLayoutControl.setVisibility(View.VISIBLE);
				break;
			}
		}
		if(is_selected == false) {
			super.onBackPressed();
		}
	}
	
}
