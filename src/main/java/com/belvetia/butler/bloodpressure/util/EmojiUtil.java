/*
 * Turns bracketed tags such as [kun] inside text into inline images, looking each tag up in a
 * static table of name and drawable pairs that initEmoji builds. getExpressionString compiles the
 * tag pattern and calls dealExpression, which spans one known tag and then recurses from just past
 * it. initEmoji must run first: with no table the lookup throws, the exception is swallowed, and
 * the text comes back without images. addFace instead covers a whole string with one image.
 */
package com.belvetia.butler.bloodpressure.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.Emoji;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情工具类
 */
public class EmojiUtil {
	/**
	 * Null until the first initEmoji call, and replaced by each later call.
	 */
	private static List<Emoji> emojiList = null;

	/**
	 * 显示表情转义
	 */
	public static SpannableString getExpressionString(Context context, String str) {
		SpannableString spannableString = new SpannableString(str);

		// A tag is one or more characters other than a closing bracket, set between brackets, so
		// "[]" is never a tag and "[a[b]" is a single tag.
		Pattern sinaPatten = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);

		try {
			dealExpression(context, spannableString, sinaPatten, 0);
		} catch (Exception e) {
		}
		return spannableString;
	}

	private static void dealExpression(Context context, SpannableString spannableString, Pattern patten, int start)
			throws Exception {
		Matcher matcher = patten.matcher(spannableString);
		// Each call rescans from the start and skips matches before start. For "[kun] x [zz]
		// [deyi]", the first call spans [kun] and recurses from 5. That call skips [kun], passes
		// over [zz] because it has no entry, and spans [deyi].
		while (matcher.find()) {
			String key = matcher.group();
			if (matcher.start() < start) {
				continue;
			}
			int resId = 0;
			// The comparison is exact and case-sensitive, and the loop does not stop at a hit, so
			// among duplicate names the last one wins.
			for (int i = 0; i < emojiList.size(); i++) {
				if (emojiList.get(i).getName().equals(key)) {
					resId = emojiList.get(i).getId();
				}
			}
			// Zero means no entry, so the tag stays as plain text.
			if (resId == 0) {
				continue;
			}

			// Each tag decodes its own bitmap, which is then scaled with filtering to 50 times
			// DisplayUtil.emojiSize wide and 60 times high.
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			// 适配表情
			bitmap = Bitmap.createScaledBitmap(bitmap, DisplayUtil.emojiSize(context) * 50,
					DisplayUtil.emojiSize(context) * 60, true);
			ImageSpan imageSpan = new ImageSpan(bitmap);
			int end = matcher.start() + key.length();
			spannableString.setSpan(imageSpan, matcher.start(), end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			// There is no recursion when the tag ends the string; otherwise the recursive call
			// handles the rest and the break stops this level, so the depth grows by one per
			// image.
			if (end < spannableString.length()) {
				dealExpression(context, spannableString, patten, end);
			}
			break;
		}
	}

	
	
	/**
	 * Returns null for null or empty text; otherwise the image from imgId covers the text's full
	 * length, replacing every character on screen.
	 */
	public static SpannableString addFace(Context context, int imgId, String spannableString) {
		SpannableString spannable = null;
		if (TextUtils.isEmpty(spannableString)) {
			return spannable;
		}
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), imgId);
			ImageSpan imageSpan = new ImageSpan(context, bitmap);
			spannable = new SpannableString(spannableString);
			spannable.setSpan(imageSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	/**
	 * @Method: initEmoji
	 * @Description:初始化表情对象
	 */
	public static List<Emoji> initEmoji() {
		// Each call builds a new list in the order below and returns the same object the lookup
		// uses, so a caller's changes to it alter later lookups.
		emojiList = new ArrayList<Emoji>();
		Emoji emoji_wuyu = new Emoji();
		emoji_wuyu.setId(R.drawable.emotion_wuyu);
		emoji_wuyu.setName("[wuyu]");
		emojiList.add(emoji_wuyu);

		Emoji emoji_mimi = new Emoji();
		emoji_mimi.setId(R.drawable.emotion_mimi);
		emoji_mimi.setName("[mimi]");
		emojiList.add(emoji_mimi);

		Emoji emoji_deyi = new Emoji();
		emoji_deyi.setId(R.drawable.emotion_deyi);
		emoji_deyi.setName("[deyi]");
		emojiList.add(emoji_deyi);

		Emoji emoji_tiaopi = new Emoji();
		emoji_tiaopi.setId(R.drawable.emotion_tiaopi);
		emoji_tiaopi.setName("[tiaopi]");
		emojiList.add(emoji_tiaopi);

		Emoji emoji_wabikong = new Emoji();
		emoji_wabikong.setId(R.drawable.emotion_wabikong);
		emoji_wabikong.setName("[wabikong]");
		emojiList.add(emoji_wabikong);

		Emoji emoji_jiayou = new Emoji();
		emoji_jiayou.setId(R.drawable.emotion_jiayou);
		emoji_jiayou.setName("[jiayou]");
		emojiList.add(emoji_jiayou);

		Emoji emoji_qinqin = new Emoji();
		emoji_qinqin.setId(R.drawable.emotion_qinqin);
		emoji_qinqin.setName("[qinqin]");
		emojiList.add(emoji_qinqin);

		Emoji emoji_caimi = new Emoji();
		emoji_caimi.setId(R.drawable.emotion_caimi);
		emoji_caimi.setName("[caimi]");
		emojiList.add(emoji_caimi);

		Emoji emoji_huaixiao = new Emoji();
		emoji_huaixiao.setId(R.drawable.emotion_huaixiao);
		emoji_huaixiao.setName("[huaixiao]");
		emojiList.add(emoji_huaixiao);

		Emoji emoji_motou = new Emoji();
		emoji_motou.setId(R.drawable.emotion_momotou);
		emoji_motou.setName("[motou]");
		emojiList.add(emoji_motou);

		Emoji emoji_guzhang = new Emoji();
		emoji_guzhang.setId(R.drawable.emotion_guzhang);
		emoji_guzhang.setName("[guzhang]");
		emojiList.add(emoji_guzhang);

		Emoji emoji_daku = new Emoji();
		emoji_daku.setId(R.drawable.emotion_daku);
		emoji_daku.setName("[daku]");
		emojiList.add(emoji_daku);

		Emoji emoji_xiaolian = new Emoji();
		emoji_xiaolian.setId(R.drawable.emotion_xiaolian);
		emoji_xiaolian.setName("[xiaolian]");
		emojiList.add(emoji_xiaolian);

		Emoji emoji_touyun = new Emoji();
		emoji_touyun.setId(R.drawable.emotion_touyun);
		emoji_touyun.setName("[touyun]");
		emojiList.add(emoji_touyun);

		Emoji emoji_zhuakuang = new Emoji();
		emoji_zhuakuang.setId(R.drawable.emotion_zhuakuang);
		emoji_zhuakuang.setName("[zhuakuang]");
		emojiList.add(emoji_zhuakuang);

		Emoji emoji_kaixin = new Emoji();
		emoji_kaixin.setId(R.drawable.emotion_kaixin);
		emoji_kaixin.setName("[kaixin]");
		emojiList.add(emoji_kaixin);

		Emoji emoji_xinhuang = new Emoji();
		emoji_xinhuang.setId(R.drawable.emotion_xinhuang);
		emoji_xinhuang.setName("[xinhuang]");
		emojiList.add(emoji_xinhuang);

		Emoji emoji_shaoxiang = new Emoji();
		emoji_shaoxiang.setId(R.drawable.emotion_shaoxiang);
		emoji_shaoxiang.setName("[shaoxiang]");
		emojiList.add(emoji_shaoxiang);

		Emoji emoji_qingqiu = new Emoji();
		emoji_qingqiu.setId(R.drawable.emotion_qingqiu);
		emoji_qingqiu.setName("[qingqiu]");
		emojiList.add(emoji_qingqiu);

		Emoji emoji_kun = new Emoji();
		emoji_kun.setId(R.drawable.emotion_kun);
		emoji_kun.setName("[kun]");
		emojiList.add(emoji_kun);

		// This entry maps the text [delete] to the delete icon, so getExpressionString also
		// replaces that tag.
		Emoji emoji_delete = new Emoji();
		emoji_delete.setId(R.drawable.emoji_delete_icon);
		emoji_delete.setName("[delete]");
		emojiList.add(emoji_delete);
		
		return emojiList;
	}

}
