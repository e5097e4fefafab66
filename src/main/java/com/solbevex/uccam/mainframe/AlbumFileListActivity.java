/*
 * Lists one camera's locally stored photos and recordings, and lets the user open or delete them.
 * onCreate reads IPCamID and IPCamAlias from the launching intent, loads the entries through
 * Storage.get_local_records_list2 and titles the screen with the alias. The inner adapter reads
 * the activity's list for every row to draw a thumbnail, time and size, and its delete icon opens
 * DeleteAlbumFileDialog. delete removes an entry and refreshes the list. Tapping a row opens the
 * file in a viewer, using a content URI or a file path depending on the Android version.
 */
package com.solbevex.uccam.mainframe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sosocam.storage.ALBUM_ITEM;
import com.sosocam.storage.Storage;
import com.solbevex.uccam.MyVideoPlayer;
import com.solbevex.uccam.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AlbumFileListActivity extends Activity {

	private CamListAdapter camListAdapter;
	private ArrayList<ALBUM_ITEM> list = new ArrayList<>();
	private ListView camListView;

	/**
	 * Pattern for each row's timestamp text.
	 */
	SimpleDateFormat y_sformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private String IPCamID;
	private String IPCamAlias;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_album_file_list);
		// Both extras are read with no null check, so the launching intent must carry a bundle
		// with these keys.
		IPCamID = getIntent().getExtras().getString("IPCamID");
		IPCamAlias = getIntent().getExtras().getString("IPCamAlias");

		initWidget();

		TextView tv = ((TextView)findViewById(R.id.ivTitleName));
		String str_album_of_camera = String.format(getString(R.string.album_of_camera), IPCamAlias);
		tv.setText(str_album_of_camera);
	}

	private void initWidget(){

		camListView = (ListView) findViewById(R.id.albumlist);
		camListAdapter = new CamListAdapter(this);
		camListView.setAdapter(camListAdapter);

		// The list is replaced after setAdapter, which still takes effect because the adapter
		// keeps no copy and reads this field on each getCount and getView call.
		list = Storage.get_local_records_list2(IPCamID);
		camListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				connectAction(i);
			}
		});
	}

	private void connectAction(int posi){
		ALBUM_ITEM item = list.get(posi);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// getImage picks the MIME type, and every entry that is not an image is treated as video.
		String type = item.getImage() ? "image/*" : "video/*";

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			intent.setDataAndType(item.uri, type);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, item.uri);
			grantUriPermission(this, item.uri, intent);
			startActivity(intent);
		}else {
			File outFile = new File(item.getPath());
			if( type.equals("image/*")) {
				intent.setDataAndType(Uri.fromFile(outFile), type);
				startActivity(intent);
			}else{
				// On older versions, .mov recordings go to the in-app MyVideoPlayer with the
				// absolute path in EXTRA_OUTPUT, while other videos and all images open in an
				// external viewer through a file URI.
				if(outFile.getName().contains(".mov")) {
					Intent i= new Intent(this,MyVideoPlayer.class);
					i.putExtra(MediaStore.EXTRA_OUTPUT, outFile.getAbsolutePath());
					startActivity(i);
				}else{
					intent.setDataAndType(Uri.fromFile(outFile), type);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Queries every activity that can handle the intent with MATCH_DEFAULT_ONLY and grants each
	 * package both read and write access, so whichever viewer the user picks can open the URI.
	 */
	private static void grantUriPermission(Context context, Uri fileUri, Intent intent) {

		List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo resolveInfo : resInfoList) {
			context.grantUriPermission(resolveInfo.activityInfo.packageName, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
	}

	/**
	 * Adapter without data of its own: the row count and row contents come from the activity's
	 * list.
	 */
	private class CamListAdapter extends BaseAdapter
	{
		private Context mContext;
		private LayoutInflater mInflater;

		public CamListAdapter(Context context){
			mContext    = context;
			mInflater   = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// A row's id is simply its position.
			return position;
		}
		/**
		 * Fills the row thumbnail by Android version. From Q on, the content resolver builds a
		 * thumbnail for the item's URI; older versions decode and scale images from the file path
		 * and take a MINI_KIND frame from videos. Any null bitmap falls back to the camera_defaut
		 * drawable, and the play overlay is shown only for videos.
		 */
		private void procCover(ViewHolder holder, ALBUM_ITEM item){
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

				// Before layout the view measures 0 by 0, so a default of 80 by 50 is requested;
				// once laid out, the real size is used.
				int iWidth = holder.album_item_img.getWidth() > 0 ? holder.album_item_img.getWidth() : 80;
				int iHeight = holder.album_item_img.getHeight() > 0 ? holder.album_item_img.getHeight() : 50;
				Bitmap mCover = null;
				try {
					mCover = getApplicationContext()
							.getContentResolver()
							.loadThumbnail(item.uri, new Size(iWidth, iHeight), null);
				}catch (Exception e){
					e.printStackTrace();
				}

				if( mCover == null )
					mCover = BitmapFactory.decodeResource(getResources(), R.drawable.camera_defaut);
				holder.album_item_img.setImageBitmap(mCover);
				if( item.getImage())
					holder.album_item_img_play.setVisibility(View.GONE);
				else
					holder.album_item_img_play.setVisibility(View.VISIBLE);

			}else{
				if (item.getImage()) {
					holder.album_item_img_play.setVisibility(View.GONE);
					try {

						int iWidth = holder.album_item_img.getWidth() > 0 ? holder.album_item_img.getWidth() : 80;
						int iHeight = holder.album_item_img.getHeight() > 0 ? holder.album_item_img.getHeight() : 50;
						Bitmap mCover = null;

						try (FileInputStream in = new FileInputStream(item.getPath())) {
							mCover = BitmapFactory.decodeStream(in);
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Scaling runs only on a successfully decoded bitmap; a failed decode goes
						// straight to the default drawable.
						if( mCover != null )
							mCover = Bitmap.createScaledBitmap(mCover, iWidth, iHeight, true);
						else
							mCover = BitmapFactory.decodeResource(getResources(), R.drawable.camera_defaut);

						holder.album_item_img.setImageBitmap(mCover);

					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
				//取得影片第一帧  符合手机
				else {
					Bitmap videoThumbnail = ThumbnailUtils.createVideoThumbnail(item.getPath(), MediaStore.Images.Thumbnails.MINI_KIND );
					if( videoThumbnail == null )
						videoThumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.camera_defaut);

					holder.album_item_img.setImageBitmap(videoThumbnail);
					holder.album_item_img_play.setVisibility(View.VISIBLE);
				}
			}
		}

		public final class ViewHolder {
			public ImageView album_item_img;
			public ImageView album_item_img_play;
			public TextView  album_item_time;
			public TextView  album_item_size;
			public ImageView album_delete;
		}

		public View getView(int  position, View convertView, ViewGroup parent){

			ViewHolder holder=null;
			ALBUM_ITEM item = list.get(position);

			// View holder reuse: a new row is inflated and its views are cached in the tag, while
			// a recycled row gets its cached holder back.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.album_file_list_item, null);
				holder = new ViewHolder();
				holder.album_item_img     = (ImageView)  convertView.findViewById(R.id.album_item_img);
				holder.album_item_time    = (TextView)   convertView.findViewById(R.id.album_item_time);
				holder.album_item_size    = (TextView)   convertView.findViewById(R.id.album_item_size);
				holder.album_delete       = (ImageView)  convertView.findViewById(R.id.album_delete);
				holder.album_item_img_play= (ImageView)  convertView.findViewById(R.id.album_item_img_play);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}

			if( holder == null )
				return convertView;

			procCover(holder, item);
			holder.album_item_time.setText( y_sformat.format(item.getDate()));

			// Each check overwrites the text, so the largest unit whose int quotient exceeds 1
			// wins. For example, 1500 gives 1500/1024 = 1, which is not above 1, so the text stays
			// "1500B". 5,000,000 gives 4882 and then 4, so the MB text is the last one assigned.
			String capacity_str = item.getSize() + "B";
			if( (int)item.getSize()/1024 > 1 ) capacity_str = item.getSize()/1024 +"KB";
			if( (int)item.getSize()/1024/1024 > 1 ) capacity_str = item.getSize()/1024/1024 +"MB";
			if( (int)item.getSize()/1024/1024/1024 > 1 ) capacity_str = item.getSize()/1024/1024/1024 +"GB";
			holder.album_item_size.setText(capacity_str);

			holder.album_delete.setVisibility(View.VISIBLE);
			// The position is stored on the icon, so a click, even on a recycled row, reads the
			// index that row currently shows.
			holder.album_delete.setTag(Integer.valueOf(position));
			holder.album_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int i = Integer.valueOf(v.getTag().toString());
					ALBUM_ITEM mItem = list.get(i);
					DeleteAlbumFileDialog dlg = new DeleteAlbumFileDialog(AlbumFileListActivity.this, mItem, i);
					dlg.show();
				}
			});

			return convertView;
		}
	}

	/**
	 * Removes the entry at index i, redraws the list and sets result code 1, so the activity that
	 * launched this one can see that the album changed.
	 */
	public void delete(int i){

		list.remove(i);
		camListAdapter.notifyDataSetChanged();
		setResult(1, null);

	}

}
