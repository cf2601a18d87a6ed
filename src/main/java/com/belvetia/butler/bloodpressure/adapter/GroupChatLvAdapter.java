/*
 * Renders chat messages as bubble rows, choosing one of four layouts from the message direction
 * (received on the left, sent on the right) and type (text or image). Each row reads its display
 * data from message string attributes: user_pet_name for the nickname, shown only in group chats,
 * and user_head_portrait for the avatar URL. Text bodies pass through EmojiUtil so expressions
 * embedded in the string are parsed for display. Image bodies load from a remote URL through
 * LoadImageUtil, or, for sent images, from a local file when a path is recorded.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.util.EmojiUtil;
import com.belvetia.butler.bloodpressure.util.LoadImageUtil;

import java.util.List;

public class GroupChatLvAdapter extends BaseAdapter
{
	private Context context;
	private List<EMMessage> list;
	/**
	 * Recomputed by getView for each message before any layout is chosen and read only within that
	 * call, so it carries nothing between rows.
	 */
	private boolean isGroup=false;
	public GroupChatLvAdapter(Context context, List<EMMessage> list)
	{
		super();
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Builds the row for the message at position. It uses no view holder, so each call inflates
	 * its layout and looks up its child views again.
	 */
	@Override
	public View getView(int position, View newView, ViewGroup parent)
	{
		EMMessage message = list.get(position);
		EMMessage.Direct direct = message.direct;
		// The passed-in view is discarded here, so every row gets a new view and none is recycled.
		newView = new View(context);
		
		//判断是否是群聊
		if (message.getChatType()==EMMessage.ChatType.GroupChat)
		{
			isGroup=true;
		}
		else
		{
			isGroup=false;
		}

		//接受到的消息
		if (direct == EMMessage.Direct.RECEIVE)
		{
			//接收到的text消息
			if (message.getType() == EMMessage.Type.TXT)
			{
				// A new view is inflated for each matched direction and type. For any other
				// combination, an empty placeholder view is returned.
				newView = LayoutInflater.from(context).inflate(
						R.layout.chat_lv_left_text_item, null);

				ImageView left_head_iv = (ImageView) newView
						.findViewById(R.id.left_head_iv);
				TextView left_text_tv = (TextView) newView
						.findViewById(R.id.left_text_tv);
				TextView nickNameTv = (TextView) newView
												.findViewById(R.id.nick_name_tv);
				if (isGroup)
				{
					nickNameTv.setVisibility(View.VISIBLE);
					// The two-argument form falls back to the empty default, so the nickname can
					// be blank when the attribute is absent.
					nickNameTv.setText(message.getStringAttribute(
							"user_pet_name", ""));
				}
				else
				{
					nickNameTv.setVisibility(View.GONE);
				}
				// The cast relies on the TXT type check above matching the body class.
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				
				//解析带有表情的字符串
				left_text_tv.setText(EmojiUtil.getExpressionString(context,
						txtBody.getMessage()));
				
				// With an empty-string default the null test alone would pass for a missing
				// attribute; the length test is what routes it to the placeholder background.
				if (message.getStringAttribute(
						"user_head_portrait", "")!=null
						&& message.getStringAttribute(
								"user_head_portrait", "").length()>0)
				{
					LoadImageUtil.displayImage(message.getStringAttribute(
							"user_head_portrait", ""),
							left_head_iv, context,
							R.drawable.personal_portrait);
				}
				else
				{
					left_head_iv
						.setBackgroundResource(R.drawable.personal_portrait);
				}
			}
			//接收到的图片消息
			else if (message.getType() == EMMessage.Type.IMAGE)
			{
				newView = LayoutInflater.from(context).inflate(
						R.layout.chat_lv_left_iv_item, null);
				ImageView left_head_iv = (ImageView) newView
						.findViewById(R.id.left_head_iv);
				ImageView left_iv = (ImageView) newView
						.findViewById(R.id.left_iv);
				
				TextView nickNameTv = (TextView) newView
												.findViewById(R.id.nick_name_tv);
				if (isGroup)
				{
					nickNameTv.setVisibility(View.VISIBLE);
					nickNameTv.setText(message.getStringAttribute(
							"user_pet_name", ""));
				}
				else
				{
					nickNameTv.setVisibility(View.GONE);
				}
				ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
				// The received image is fetched from its remote URL, with the loading drawable
				// shown meanwhile.
				LoadImageUtil.displayImage(imgBody.getRemoteUrl(),
						left_iv, context,
						R.drawable.bkg_image_loading);
				if (message.getStringAttribute(
						"user_head_portrait", "")!=null
						&& message.getStringAttribute(
								"user_head_portrait", "").length()>0)
				{
					LoadImageUtil.displayImage(message.getStringAttribute(
							"user_head_portrait", ""),
							left_head_iv, context,
							R.drawable.personal_portrait);
				}
				else
				{
					left_head_iv
						.setBackgroundResource(R.drawable.personal_portrait);
				}
			}

		}
		else if (direct == EMMessage.Direct.SEND)
		{
			//发送的文本消息
			if (message.getType() == EMMessage.Type.TXT)
			{
				newView = LayoutInflater.from(context).inflate(
						R.layout.chat_lv_right_text_item, null);
				ImageView right_head_iv = (ImageView) newView
						.findViewById(R.id.right_head_iv);
				TextView right_text_tv = (TextView) newView
						.findViewById(R.id.right_text_tv);
				TextView nickNameTv = (TextView) newView
												.findViewById(R.id.nick_name_tv);
				if (isGroup)
				{
					nickNameTv.setVisibility(View.VISIBLE);
					nickNameTv.setText(message.getStringAttribute(
							"user_pet_name", ""));
				}
				else
				{
					nickNameTv.setVisibility(View.GONE);
				}
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				right_text_tv.setText(EmojiUtil.getExpressionString(context,
						txtBody.getMessage()));
				// Sent text rows pass the avatar attribute straight to LoadImageUtil, including
				// when it is the empty default.
				LoadImageUtil.displayImage(message.getStringAttribute(
						"user_head_portrait", ""),
						right_head_iv, context,
						R.drawable.personal_portrait);
			}
			//发送的图片消息
			else if (message.getType() == EMMessage.Type.IMAGE)
			{
				newView = LayoutInflater.from(context).inflate(
						R.layout.chat_lv_right_iv_item, null);
				ImageView right_head_iv = (ImageView) newView
						.findViewById(R.id.right_head_iv);
				ImageView right_iv = (ImageView) newView
						.findViewById(R.id.right_iv);
				
				TextView nickNameTv = (TextView) newView
												.findViewById(R.id.nick_name_tv);
				if (isGroup)
				{
					nickNameTv.setVisibility(View.VISIBLE);
					nickNameTv.setText(message.getStringAttribute(
							"user_pet_name", ""));
				}
				else
				{
					nickNameTv.setVisibility(View.GONE);
				}
				ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
				//如果本地地址不为空，则从本地加载图片
				if (imgBody.getLocalUrl() != null)
				{
					BitmapFactory.Options opt = new BitmapFactory.Options();
					// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888. A 1000x1000
					// image therefore takes about 2 MB rather than 4 MB. The purgeable and
					// input-shareable flags let the system reclaim the decoded pixels.
					opt.inPreferredConfig = Bitmap.Config.RGB_565;
					opt.inPurgeable = true;
					opt.inInputShareable = true;
					
					Bitmap bitmap = BitmapFactory.decodeFile(
							imgBody.getLocalUrl(), opt);
					right_iv.setImageBitmap(bitmap);
				}
				//从服务器加载图片
				else
				{
					LoadImageUtil.displayImage(imgBody.getRemoteUrl(),
							right_iv, context,
							R.drawable.bkg_image_loading);
				}
				// The one-argument getStringAttribute declares EaseMobException. When it is
				// thrown, the stack trace is printed and the avatar keeps its layout default.
				try
				{
					LoadImageUtil.displayImage(message.getStringAttribute(
							"user_head_portrait"), right_head_iv, context,
							R.drawable.personal_portrait);
				} catch (EaseMobException e)
				{
					e.printStackTrace();
				}
			}

		}
		return newView;
	}

}
