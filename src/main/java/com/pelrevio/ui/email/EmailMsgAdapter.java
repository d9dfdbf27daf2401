/*
 * Adapts a list of ChatMsgEntity system messages to rows of the email_tree_item layout and
 * recycles row views through a ViewHolder. Type-3 rows that are still unanswered show agree and
 * refuse buttons. A tap sends the reply over the socket, marks the entity checked, replaces its
 * text and calls notifyDataSetChanged, which hides the buttons. Agreeing also calls the setFriend
 * web service and shows any failure as a toast.
 */
package com.pelrevio.ui.email;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fenvatia.R;
import com.pelrevio.net.http.IWSCallback;
import com.pelrevio.net.http.WSCaller;
import com.pelrevio.net.socket.SocketBuild;
import com.pelrevio.ui.AllAdapterControl;
import com.pelrevio.ui.chat.ChatMsgEntity;
import com.pelrevio.util.CimUtils;
import com.pelrevio.vo.CimWSReturn;
import com.pelrevio.vo.SystemParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统消息适配器
 * 
 */
public class EmailMsgAdapter extends BaseAdapter {

	/**
	 * getItemViewType returns one of these values, so they must stay between 0 and
	 * getViewTypeCount() minus one.
	 */
	public static interface IMsgViewType {
		int IMVT_COM_MSG = 0;// 收到对方的消息
		int IMVT_TO_MSG = 1;// 自己发送出去的消息
	}

	/**
	 * Assigned without copying, so clear() and the button handlers change the caller's list and
	 * entities directly.
	 */
	private List<ChatMsgEntity> coll;// 消息对象数组
	private Context context;

	public List<ChatMsgEntity> getColl() {
		return coll;
	}

	public void setColl(List<ChatMsgEntity> coll) {
		this.coll = coll;
	}

	public void clear() {
		coll.clear();
	}

	public EmailMsgAdapter(Context context, List<ChatMsgEntity> coll) {
		this.coll = coll;
		this.context = context;

	}

	@Override
	public int getCount() {
		return coll.size();
	}

	public Object getItem(int position) {
		return coll.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public int getItemViewType(int position) {
		ChatMsgEntity entity = coll.get(position);

		if (entity.getMsgType()) {
			return IMsgViewType.IMVT_COM_MSG;
		} else {
			return IMsgViewType.IMVT_TO_MSG;
		}

	}

	public int getViewTypeCount() {
		return 2;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ChatMsgEntity entity = coll.get(position);

		ViewHolder viewHolder = null;
		// A null convertView means no recycled row exists, so one is inflated and its views are
		// cached in a ViewHolder tag; otherwise that tag is reused.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.email_tree_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvSendTime = (TextView) convertView
					.findViewById(R.id.tv_sendtime);
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_chatcontent);
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.tongyiButton = (Button) convertView
					.findViewById(R.id.tongyiButton);
			viewHolder.jujueButton = (Button) convertView
					.findViewById(R.id.jujueButton);
			convertView.setPadding(10, 5, 0, 0);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Listeners are set on every call, not only on inflation, because a recycled row must act
		// on the entity at its new position.
		viewHolder.jujueButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SocketBuild.sendjujueFriendApply(context, SystemParams
						.getInstance(context).getUserName(),
						entity.getFriendId());
				// Marking the entity checked and replacing its text, then calling
				// notifyDataSetChanged, redraws the row with the buttons hidden and the status as
				// content.
				entity.setCheck(true);
				entity.setText("已拒绝");
				notifyDataSetChanged();
			}
		});
		viewHolder.tongyiButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Agreeing calls getUser, setAddFried, sendUserStatus and sendAddFriendApply in
				// that order; the checked mark is set only after them.
				AllAdapterControl.getInstance().getUser(entity.getFriendId(), context);
				setAddFried(entity.getFriendId());
				SocketBuild.sendUserStatus(context, entity.getFriendId());
				SocketBuild.sendAddFriendApply(context, SystemParams
						.getInstance(context).getUserName(),
						entity.getFriendId());
				entity.setCheck(true);
				entity.setText("已同意");
				notifyDataSetChanged();
			}
		});
		viewHolder.tvSendTime.setText(entity.getDate());
		viewHolder.tv_name.setText(entity.getName());
		// The text is parsed as HTML, so markup in a message renders formatted.
		viewHolder.tvContent.setText(Html.fromHtml(entity.getText()));
		// Buttons show only for unanswered type-3 rows.
		if (entity.getType() == 3) {
			// Visibility is set in both branches because a recycled row may still carry the other
			// state.
			if (coll.get(position).isCheck()) {
				viewHolder.jujueButton.setVisibility(View.GONE);
				viewHolder.tongyiButton.setVisibility(View.GONE);
			} else {
				viewHolder.jujueButton.setVisibility(View.VISIBLE);
				viewHolder.tongyiButton.setVisibility(View.VISIBLE);
			}
		} else {
			viewHolder.jujueButton.setVisibility(View.GONE);
			viewHolder.tongyiButton.setVisibility(View.GONE);
		}

		return convertView;
	}

	static class ViewHolder {
		public TextView tvSendTime;
		public TextView tvContent;
		public TextView tv_name;
		public Button tongyiButton;
		public Button jujueButton;
	}

	/**
	 * Sends the session id, op "agree" and the friend id to the setFriend web call; only a failure
	 * reaches the user.
	 */
	private void setAddFried(long friendID) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sessionId", SystemParams.getInstance(context).getSessionId());
		map.put("op", "agree");
		map.put("friendId", friendID);
		// Created on the calling thread, the click's UI thread, so the toast posted below runs
		// there even if the callback arrives on another thread.
		final Handler handler = new Handler();
		WSCaller.call("setFriend", map, new IWSCallback() {
			@Override
			public void callback(final CimWSReturn wsReturn) {
				// A failed agree is told: the network's error when no reply came, else the server's message.
				if (wsReturn == null || wsReturn.getCode() != 0) {
					handler.post(new Runnable() {
						public void run() {
							CimUtils.showToastView(context, wsReturn == null ? context.getString(R.string.login_error_net) : wsReturn.getMessage());
						}
					});
					return;
				}
				// On success only the code (0) is printed to standard output.
				System.out.println("---" + wsReturn.getCode());
			}
		});
	}

}
