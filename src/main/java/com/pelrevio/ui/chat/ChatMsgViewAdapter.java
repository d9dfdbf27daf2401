/*
 * Turns a list of message entities into chat rows. Each row's layout and head follow the entity's
 * direction flag, and its text goes through HTML escaping, the face table and an image getter. The
 * list is held, not copied, so a caller that appends to it and calls notifyDataSetChanged sees the
 * new rows.
 */
package com.pelrevio.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatia.R;
import com.pelrevio.util.CimUtils;
import com.pelrevio.vo.SystemParams;

import java.util.List;

/**
 * 聊天消息适配器: messages that came in on the left, sent ones on the right, faces in the text
 * shown as pictures.
 */
public class ChatMsgViewAdapter extends BaseAdapter {

	/**
	 * getItemViewType returns these values, so a recycled view is reused only for a row of the
	 * same direction.
	 */
	public static interface IMsgViewType {
		int IMVT_COM_MSG = 0;// 收到对方的消息
		int IMVT_TO_MSG = 1;// 自己发送出去的消息
	}

	private List<ChatMsgEntity> coll;
	private Context context;
	private String faceIndex;

	/** faceIndex: the head shown beside the messages that came in. */
	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> coll, String faceIndex) {
		this.context = context;
		this.coll = coll;
		this.faceIndex = faceIndex;
	}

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
		// An incoming entity (msgType true) gives 0 and the left layout; a sent one gives 1 and
		// the right layout.
		return coll.get(position).getMsgType() ? IMsgViewType.IMVT_COM_MSG : IMsgViewType.IMVT_TO_MSG;
	}

	public int getViewTypeCount() {
		// Must equal the number of values getItemViewType can return, which is two.
		return 2;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsgEntity entity = coll.get(position);
		boolean isComMsg = entity.getMsgType();
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					isComMsg ? R.layout.chatting_item_msg_text_left : R.layout.chatting_item_msg_text_right, null);
			viewHolder = new ViewHolder();
			viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			viewHolder.ivHead = (ImageView) convertView.findViewById(isComMsg ? R.id.iv_userhead_left : R.id.iv_userhead_right);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvSendTime.setText(entity.getDate());
		viewHolder.tvUserName.setText(entity.getName());
		// The text is HTML-escaped first so a typed tag shows literally. Face texts such as [微笑]
		// then become img tags, which the image getter resolves to drawables.
		viewHolder.tvContent.setText(Html.fromHtml(FaceConversionUtil.getInstace().getExpressionString(TextUtils.htmlEncode(entity.getText())),
				CimUtils.getImageGetter(context), null));
		// Incoming rows use the partner's faceIndex and sent rows the own one from SystemParams;
		// the head file is decoded on every bind.
		Bitmap head = BitmapFactory.decodeFile(CimUtils.getUserHeadPath(context,
				isComMsg ? faceIndex : SystemParams.getInstance(context).getFaceIndex()));
		// If no head file decodes, the image view is left unchanged.
		if (head != null) {
			viewHolder.ivHead.setImageBitmap(head);
		}
		return convertView;
	}

	static class ViewHolder {
		public TextView tvSendTime;
		public TextView tvUserName;
		public TextView tvContent;
		public ImageView ivHead;
	}
}
