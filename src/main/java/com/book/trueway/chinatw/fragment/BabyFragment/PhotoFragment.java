/*
 * Loads a list of picture paths for the current child account's student id, shows them in a
 * three-column grid and lets the user select some and download them. initView builds the grid and
 * controls, then calls getData, whose response fills tabData and pushes it into the adapter.
 * tabData is shared state: the right title-bar button, the select-all control and each cell's
 * check icon all change its items' status and check flags, and the adapter draws every cell from
 * those flags. The download control gathers the checked items' URLs and hands them to
 * downloadImges, which walks them one at a time using the downloadIndex field.
 */
package com.book.trueway.chinatw.fragment.BabyFragment;

import com.book.quarelor.chinatw.ApiUtil;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.book.trueway.chinatw.MyApp;
import com.book.trueway.chinatw.R;
import com.book.trueway.chinatw.fragment.BaseAppFragment;
import com.book.trueway.chinatw.listener.ConfigureTitleBar;
import com.book.trueway.chinatw.model.BarItem;
import com.book.trueway.chinatw.util.DownloadUtil;
import com.book.trueway.chinatw.widgets.CustomDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.quarelor.app.uilib.adapter.EnhancedAdapter;
import com.quarelor.app.uilib.model.ChooseItem;
import com.quarelor.app.uilib.tool.ToastUtil;
import com.quarelor.app.uilib.widget.HeaderGridView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoFragment extends BaseAppFragment implements ConfigureTitleBar,
		AdapterView.OnItemClickListener {
	private HeaderGridView gridView;
	private MaintabAdapter bAdapter;
	private List<ChooseItem> tabData;
	private CustomDialog.Builder builder;
	private CustomDialog mDialog;
	private TextView phone_download;
	private Button btn_right;
	private ProgressBar progressBar;
	LinearLayout linear2;
	TextView allchooseTV;
	/**
	 * Tracks whether the select-all control is on; it flips on each tap and is reset to false when
	 * selection mode is left.
	 */
	private boolean ifchoose_all = false;
	
	@Override
	public void initView(View view) {
		builder = new CustomDialog.Builder(getActivity());
		gridView = (HeaderGridView) view.findViewById(R.id.listView);
		bAdapter = new MaintabAdapter(getActivity());
		tabData = new ArrayList<ChooseItem>();
		gridView.setNumColumns(3);
		
		gridView.setVerticalSpacing(15);
		gridView.setHorizontalSpacing(15);
		gridView.setAdapter(bAdapter);
		gridView.setOnItemClickListener(this);
		// The list is still empty here; cells appear only after getData's response fills tabData
		// and pushes it again.
		bAdapter.addAll(tabData);
		
		btn_right = (Button) view.findViewById(R.id.btn_right);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setText(getResources().getString(R.string.xuanze));
		progressBar = (ProgressBar) view.findViewById(R.id.progress);
		linear2 = (LinearLayout) view.findViewById(R.id.linear2);
		allchooseTV = (TextView) view.findViewById(R.id.allchooseTV);
		allchooseTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both branches set status to "1" so every cell keeps showing its check icon, then
				// only the checked flag and the control's icon differ.
				if (ifchoose_all) {
					ifchoose_all = false;
					for (int i = 0; i < tabData.size(); i++) {
						ChooseItem item = tabData.get(i);
						item.setIsCheck(false);
						item.setStatus("1");
					}
					bAdapter.addAll(tabData);
					Drawable dra = getResources().getDrawable(R.drawable.photo_no);
					// setCompoundDrawables draws the drawable at its current bounds, so the bounds
					// are set to the drawable's size first or the icon would not show.
					dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
					allchooseTV.setCompoundDrawables(dra, null, null, null);
				}else {
					ifchoose_all = true;
					for (int i = 0; i < tabData.size(); i++) {
						ChooseItem item = tabData.get(i);
						item.setIsCheck(true);
						item.setStatus("1");
					}
					bAdapter.addAll(tabData);
					Drawable dra = getResources().getDrawable(R.drawable.photo_yes);
					dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
					allchooseTV.setCompoundDrawables(dra, null, null, null);
				}
			}
		});
		phone_download = (TextView) view.findViewById(R.id.phone_download);
		phone_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// Only checked items are kept, each prefixed with ApiUtil.ImgUrl; with 3 of 10
				// photos checked the list holds 3 full URLs, and with none checked the download
				// chain ends at once.
				List<String> strs = new ArrayList<>();
				for (int i = 0; i < tabData.size(); i++) {
					ChooseItem item = tabData.get(i);
					if (item.isCheck()) {
						String url = ApiUtil.ImgUrl + item.getImageurl();
						strs.add(url);
					}
				}
				// The index is a field shared with the chain, so it must be reset before each new
				// run or a second run would start where the last one stopped.
				downloadIndex = 0;
				downloadImges(strs);
			}
		});
		getData();
	}

	int downloadIndex = 0;
	// Downloads the images one after another; each success or failure starts the next one.
	public void downloadImges(final List<String> strs) {
		// The chain ends when the index reaches the list size; for 2 URLs it downloads index 0,
		// then 1, and stops at 2.
		if (strs.size() != downloadIndex) {
			DownloadUtil.get().download(strs.get(downloadIndex), "download", new DownloadUtil.OnDownloadListener() {
				
				@Override
				public void onDownloadSuccess() {
					// Once the fragment is detached the callback returns without advancing, which
					// also ends the chain.
					if (getActivity() == null) return;
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							downloadIndex++;
							// The bar is shown by progress updates and hidden again after each
							// finished image.
							progressBar.setVisibility(View.GONE);
							ToastUtil.showMessage(getActivity(), "下载完成");
							downloadImges(strs);
						}
					});
					
				}
				
				@Override
				public void onDownloading(final int progress) {
					if (getActivity() == null) return;
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							progressBar.setVisibility(View.VISIBLE);
							progressBar.setProgress(progress);
							
						}
					});
					
				}
				
				@Override
				public void onDownloadFailed() {
					if (getActivity() == null) return;
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// A failed image is skipped: the chain goes on with the next one.
							downloadIndex++;
							ToastUtil.showMessage(getActivity(), "下载失败");
							downloadImges(strs);
						}
					});
				}
			});
		}
	}

	@Override
	public int layoutId() {
		return R.layout.photo_layout;
	}

	@Override
	public BarItem getLeft() {
		BarItem item = new BarItem();
		item.drawable = R.drawable.back;
		item.listener = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		};
		return item;
	}

	@Override
	public BarItem getBarTitle() {
		BarItem item = new BarItem();
		item.title = getResources().getString(R.string.zhaopiank);
		return item;
	}

	@Override
	public BarItem getRight() {
		BarItem item = new BarItem();
		item.title = getResources().getString(R.string.xuanze);
		item.listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The mode is read from the button's own text: the select text means selection
				// mode is off, so the tap turns it on.
				if (btn_right.getText().equals(getResources().getString(R.string.xuanze))) {
					btn_right.setText(getResources().getString(R.string.cancle));
					for (int i = 0; i < tabData.size(); i++) {
						ChooseItem item = tabData.get(i);
						// Status "1" makes bindView show a check icon on each cell; every item
						// starts unchecked.
						item.setStatus("1");
						item.setIsCheck(false);
					}
					linear2.setVisibility(View.VISIBLE);
					// The select-all and download row and the progress bar only show while
					// selection mode is on.
					progressBar.setVisibility(View.VISIBLE);
				}else {
					btn_right.setText(getResources().getString(R.string.xuanze));
					for (int i = 0; i < tabData.size(); i++) {
						ChooseItem item = tabData.get(i);
						// Status "0" hides the check icons; the select-all flag and its icon are
						// reset so the next entry starts from an unselected state.
						item.setStatus("0");
						item.setIsCheck(false);
					}
					ifchoose_all = false;
					allchooseTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.photo_no, 0, 0, 0);
					linear2.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
				}
				// Pushing tabData again makes the adapter redraw every cell with the new flags.
				bAdapter.addAll(tabData);
			}
		};
		return item;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Builds a one-button dialog from the shared builder, stores it in mDialog and shows it;
	 * resouse is passed through to createSingleButtonDialog.
	 */
	private void showSingleButtonDialog(int resouse, String alertText, String btnText,
			android.view.View.OnClickListener onClickListener) {
		mDialog = builder.setMessage(alertText)
				.setSingleButton(btnText, onClickListener)
				.createSingleButtonDialog(getActivity(), resouse);
		mDialog.show();
	}
	

	public void getData() {
		String url = String.format(ApiUtil.toBabyDailyUrl,
				MyApp.getInstance().getChildAccount().getStudentId());
		OkHttpUtils.getInstance().get().url(url).build()
				.execute(new MyJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						try {
							// The response carries error.errorID, and 0 marks success; any other
							// code leaves the grid as it is.
							int code = response.getJSONObject("error").getInt(
									"errorID");
							if (code == 0) {
								// Only the picture array of the first result entry is read; each
								// string becomes an unchecked item with status "0", so it shows
								// without a check icon.
								JSONArray jsonArray1 = response.getJSONArray("result")
										.getJSONObject(0).getJSONArray("picture");
								for (int i = 0; i < jsonArray1.length(); i++) {
									String imageurl = jsonArray1.getString(i);
									ChooseItem item = new ChooseItem();
									item.setImageurl(imageurl);
									item.setIsCheck(false);
									item.setStatus("0");
									tabData.add(item);
								}
								bAdapter.addAll(tabData);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable throwable) {
						super.onFailure(throwable);
						// Exceptions here are swallowed, so a failure after the fragment is gone
						// does not escalate beyond this callback.
						try {
							dismissLoadImg();
							ToastUtil.showMessage(getActivity(),
									R.string.server_err);
						} catch (Exception e) {
						}
					}
				});
	}

	private class MaintabAdapter extends EnhancedAdapter<ChooseItem> {
		public MaintabAdapter(Context context) {
			super(context);
		}

		@Override
		public void addAll(List<ChooseItem> items) {
			if (dataList != null) {
				dataList.clear();
			}
			dataList.addAll(items);
			notifyDataSetChanged();
		}

		@Override
		protected void bindView(View paramView, Context paramContext,
				final int position) {
			final ViewHolder holder = (ViewHolder) paramView.getTag();
			final ChooseItem item = getItem(position);
			if (TextUtils.isEmpty(item.getImageurl())) {
				Uri uri = Uri.parse("res:///" + R.drawable.common_photo_placeholder);
				holder.person_img.setImageURI(uri);
			}else {
				Uri uri = Uri.parse(ApiUtil.ImgUrl + item.getImageurl());
				holder.person_img.setImageURI(uri);
			}
			// Status "0" means selection mode is off, so the check icon is hidden and no listener
			// is set on it.
			if (item.getStatus().equals("0")) {
				holder.chooseimg.setVisibility(View.GONE);
			}else {
				holder.chooseimg.setVisibility(View.VISIBLE);
				if (item.isCheck()) {
					holder.chooseimg.setImageResource(R.drawable.photo_yes);
				}else {
					holder.chooseimg.setImageResource(R.drawable.photo_no);
				}
				holder.chooseimg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The tap flips the item's flag and swaps the icon in place without a
						// redraw; the download control later reads the same flag.
						if (item.isCheck()) {
							item.setIsCheck(false);
							holder.chooseimg.setImageResource(R.drawable.photo_no);
						}else {
							item.setIsCheck(true);
							holder.chooseimg.setImageResource(R.drawable.photo_yes);
						}
					}
				});
			}
		}

		@Override
		protected View newView(Context context, int position, ViewGroup viewgroup) {
			// The cell is inflated without a parent, and its views are kept in a ViewHolder tag
			// that bindView reads back.
			View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_photo, null);
			ViewHolder holder = new ViewHolder();
			holder.person_img = (SimpleDraweeView) convertView.findViewById(R.id.person_img);
			holder.chooseimg = (ImageView) convertView.findViewById(R.id.chooseimg);
			convertView.setTag(holder);
			return convertView;
		}

		class ViewHolder {
			SimpleDraweeView person_img;
			ImageView chooseimg;
			TextView name;
			TextView add_person;
		}
	}
}
