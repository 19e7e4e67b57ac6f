/*
 * Lists friend search results, one row per FriendInfo with an avatar, a nickname, a short note
 * field and an invite button. Tapping invite shows a progress dialog, then a background thread
 * posts the session id, the target uid and any note. The reply's numeric status goes through a
 * main-thread Handler, which disables the row and shows a matching message. The fields note,
 * response and targetUid are shared by all rows and hold the values of the most recent edit or
 * request.
 */
package com.drariro.android.air.friend;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.drariro.android.air.R;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.newUi.CircleCropTransform;
import com.drariro.android.air.util.DialogUtils;
import com.drariro.android.air.util.HttpUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class SearchFriendAdapter extends BaseAdapter {
	private List<FriendInfo> friends;
	private Context context;
	String response;
	String note;
	int targetUid;
	/**
	 * Row views are kept by position. Each position is inflated and bound once, later calls return
	 * that same view, and convertView is never used.
	 */
	HashMap<Integer, View> viewCache = new HashMap<Integer, View>();
	ProgressDialog progressDialog;
	public SearchFriendAdapter(Context context, List<FriendInfo> friends) {
		this.context = context;
		this.friends = friends;
		// One circle-crop transform is built with the given float arguments and shared by every
		// avatar load.
		transformation = new CircleCropTransform(context, 2.0F, 0.0F);
	}
	CircleCropTransform transformation;
	@Override
	public int getCount() {
		return friends.size();
	}
	@Override
	public Object getItem(int arg0) {
		return friends.get(arg0);
	}
	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View view;
		final ViewHolder viewHolder;
		if (viewCache.get(position) == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.item_searchfriend, null);

			viewHolder = new ViewHolder();

			viewHolder.avatarView = (ImageView) view.findViewById(R.id.add_image);
			viewHolder.nicknameView = (TextView) view.findViewById(R.id.add_nickname);
			viewHolder.inviteButton = (Button) view.findViewById(R.id.btn_add);
			// The invite button keeps the layout's label when the default language is Chinese and
			// switches to add_dd for any other language.
			String my = Locale.getDefault().getLanguage();

			if (!my.equals("zh")) {
				viewHolder.inviteButton.setText(R.string.add_dd);
			}
			viewHolder.noteEdit = (EditText) view.findViewById(R.id.note);
			viewHolder.nicknameView.setText(friends.get(position).nickname);
			viewHolder.noteEdit.addTextChangedListener(new TextWatcher() {
				// The text is captured in onTextChanged and checked in afterTextChanged against
				// maxLength, which is 10.
				private CharSequence text;
				private int start, end;
				int maxLength = 10;
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					text = s;
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					// The note is stored in the shared field, so the row edited last supplies the
					// note for whichever row sends next.
					note = viewHolder.noteEdit.getText().toString();
					int number = s.length();

					start = viewHolder.noteEdit.getSelectionStart();
					end = viewHolder.noteEdit.getSelectionEnd();
					// drop the last typed character once the note exceeds the limit
					if (text.length() > maxLength) {
						s.delete(start - 1, end);
						int tempSelection = end;
						viewHolder.noteEdit.setText(s);
						viewHolder.noteEdit.setSelection(tempSelection);
						return;
					}
				}
			});
			Glide.with(context).load(friends.get(position).avatarUrl).placeholder(R.drawable.avatar_r).transform(transformation).into(viewHolder.avatarView);
			viewCache.put(position, view);
			view.setTag(viewHolder);
		} else {
			view = viewCache.get(position);
			viewHolder = (ViewHolder) view.getTag();
		}

		final ViewHolder current = viewHolder;
		// A Handler created without a Looper binds to the thread running getView, which is the
		// main thread, so handleMessage can touch views. A new handler is made on every getView
		// call, and each bind also sets a new click listener on the cached button.
		final android.os.Handler handler = new android.os.Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				// Every reply that reaches the handler, success or error, leaves the row marked as
				// invited with its button and note disabled.
				current.inviteButton.setText(R.string.had_invite);
				current.inviteButton.setBackgroundResource(R.drawable.loading_bg);
				current.inviteButton.setClickable(false);
				current.noteEdit.setEnabled(false);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				switch (msg.what) {
				case 0:
					Toast.makeText(context, R.string.add_friend_ok, Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(context, R.string.no_param, Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(context, R.string.not_user, Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(context, R.string.not_add_own, Toast.LENGTH_SHORT).show();
					break;
				case 4:
					Toast.makeText(context, R.string.ID_not_exist, Toast.LENGTH_SHORT).show();
					break;
				case 5:
					Toast.makeText(context, R.string.you_have_friend, Toast.LENGTH_SHORT).show();
					break;
				case 6:
					Toast.makeText(context, R.string.wait_agree, Toast.LENGTH_SHORT).show();
					break;
				case 7:
					Toast.makeText(context, R.string.wait_agree, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		viewHolder.inviteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				progressDialog = DialogUtils.showProgressDialog(context, true, null,
						null);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// msg.what starts at -1 and is overwritten only for statuses 0 to 7. A
						// null response, a parse error or any other status keeps -1 and leads to
						// the network toast below; for example, a reply of {"status":"9"} sends
						// nothing to handleMessage and shows check_network.
						final android.os.Message msg = handler.obtainMessage();
						msg.what = -1;
						targetUid = friends.get(position).uid;
						Map<String, String> params = new LinkedHashMap<String, String>();
						// The map keeps insertion order, so the fields go out as session, fuid,
						// then note.
						params.put("session", SettingsStore.getInstance(context)
								.getSessionId());
						params.put("fuid", "" + targetUid);
						// The note is sent only when this row's field is non-empty, but its value
						// comes from the shared note field.
						if (current.noteEdit.getText().toString().length() > 0) {
							params.put("note", note);
						}
						try {
							response = HttpUtil.postForm("http://api.example/index.php/home/user/addFriend",
									params);

							if (response != null) {
								JSONObject json = new JSONObject(response);
								// The status arrives as a string and is parsed with
								// Integer.valueOf, so a non-numeric value throws and falls into
								// the catch.
								int status = Integer.valueOf(json
										.getString("status"));
								if (status == 0) {
									msg.what = 0;
									handler.sendMessage(msg);
								} else if (status == 1) {
									msg.what = 1;
									handler.sendMessage(msg);
								} else if (status == 2) {
									msg.what = 2;
									handler.sendMessage(msg);
								} else if (status == 3) {
									msg.what = 3;
									handler.sendMessage(msg);
								} else if (status == 4) {
									msg.what = 4;
									handler.sendMessage(msg);
								} else if (status == 5) {
									msg.what = 5;
									handler.sendMessage(msg);
								} else if (status == 6) {
									msg.what = 6;
									handler.sendMessage(msg);
								} else if (status == 7) {
									msg.what = 7;
									msg.obj = json.getString("content");
									handler.sendMessage(msg);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (msg.what == -1) {
							// The dialog and toast must be touched on the main thread, so this
							// work is posted to the handler's thread.
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (progressDialog != null && progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									Toast.makeText(context, R.string.check_network, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}).start();
			}
		});
		return view;
	}
	/**
	 * The position is ignored and nothing happens.
	 */
	public void setSelectedPosition(int position) {

	}
	public class ViewHolder {
		ImageView avatarView;
		TextView nicknameView;
		Button inviteButton;
		EditText noteEdit;
	}
}
