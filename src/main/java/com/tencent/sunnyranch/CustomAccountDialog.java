/*
 * Shows a list of stored account numbers in a dialog placed at a given pixel rectangle, and
 * reports what the user taps back through two handlers. EfficentAdapter builds one row per entry
 * of the shared list, with a number and a cancel icon. Tapping a row sends its index to the
 * account handler. Tapping its cancel icon sends the index to the delete handler. Either tap
 * closes the dialog, so each showing yields at most one choice.
 */
package com.tencent.sunnyranch;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomAccountDialog extends AlertDialog implements AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView accountListView;
	private EfficentAdapter adapter;
	/**
	 * Shared list read live by the adapter, so its size and values are taken at each layout rather
	 * than copied here.
	 */
	private ArrayList<Long> mData;
	private Context mContext;
	private WindowManager.LayoutParams mWinLayout;
	private Handler mAccountHandler;
	/**
	 * Window rectangle in pixels; applied as left/top offsets and size in onCreate.
	 */
	private int mPosX, mPosY, mPosW, mPosH;

	private Handler mDeleteHandler;
	public CustomAccountDialog(Context context, ArrayList<Long> data,
			int posX, int posY, int posW, int posH, Handler accountHandler,
			Handler deleteHandler) {
		super(context);
		mContext = context;
		mData = data;
		mAccountHandler = accountHandler;
		mDeleteHandler = deleteHandler;
		mPosX = posX;
		mPosY = posY;
		mPosW = posW;
		mPosH = posH;
		// Created empty here and filled only in onCreate, after the window exists.
		mWinLayout = new WindowManager.LayoutParams();
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the root of list_save_view to be a ListView.
		accountListView = (ListView)LayoutInflater.from(mContext).inflate(R.layout.list_save_view, null);
		
		adapter = new EfficentAdapter(mContext);
		accountListView.setAdapter(adapter);
		accountListView.setOnItemClickListener(this);
		getWindow().setContentView(accountListView);

		// LEFT|TOP gravity makes x and y offsets from the top-left corner, e.g. posX 20, posY 100
		// places the dialog 20 px right and 100 px down.
		mWinLayout.gravity = Gravity.LEFT | Gravity.TOP;
		mWinLayout.x = mPosX;
		mWinLayout.y = mPosY;
		mWinLayout.width = mPosW;
		mWinLayout.height = mPosH;

		mWinLayout.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		mWinLayout.flags = 0;
		mWinLayout.format = PixelFormat.OPAQUE;
		getWindow().setAttributes(mWinLayout);
		getWindow().setBackgroundDrawableResource(R.drawable.account_list_bg);
		setCanceledOnTouchOutside(true);

	}

	/**
	 * Handler message what is the row index, e.g. tapping the third row sends 2.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		Log.e("onItemClick ", "position = " + position);
		mAccountHandler.sendEmptyMessage(position);
		cancel();

	}

	class EfficentAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficentAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {

			return mData.size();
		}

		public Object getItem(int position) {

			// Returns the index, not the stored account number.
			return position;
		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled, so a new view and holder are built only when none is passed in.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_icon_text, null);
				// Creates a ViewHolder and store references to the two children
				// views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.cancel = (ImageView) convertView.findViewById(R.id.cancel);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Bind the data efficiently with the holder.
			holder.cancel.setTag(position);
			// The index tag is set on every bind because a recycled cancel icon still carries the
			// index of the row it last showed.
			holder.cancel.setOnClickListener(CustomAccountDialog.this);
			holder.text.setText("" + mData.get(position));
			return convertView;
		}

	}

	static class ViewHolder {
		TextView text;
		ImageView cancel;
	}

	public void onClick(View v) {
		// Reads the index stored by getView; the delete handler receives it as the message what.
		int position = (Integer)v.getTag();
		mDeleteHandler.sendEmptyMessage(position);
		cancel();
	}

}
