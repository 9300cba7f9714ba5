/*
 * Shows a user's avatar in an ImageView. With no URL, it fills the view with a colour and puts a
 * short form of the name in a companion TextView; with a URL, it loads the remote image. The
 * colour is picked from a fixed palette by a hash of the name, so the same name always gets the
 * same colour. While an image loads, the colour-and-text placeholder shows, and the text is hidden
 * once the bitmap arrives.
 */
package com.quaralia.core.util.common;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.core.application.AppContext;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 显示用户头像
 *
 */
public class AvatarUtils {
	/**
	 * Six background colours, filled once by the static block; the array length is the modulus
	 * used for the name hash.
	 */
	private static int[] colors = new int[6];

	public AvatarUtils() {
	}

	static {
		colors[0] = Color.parseColor("#FA7976");
		colors[1] = Color.parseColor("#B7A0F1");
		colors[2] = Color.parseColor("#6890F3");
		colors[3] = Color.parseColor("#57BAB3");
		colors[4] = Color.parseColor("#61C7F1");
		colors[5] = Color.parseColor("#FAA77D");
	}


	public static void showAvatar(final ImageView imageView, final TextView textView, final String name,
			String imageUrl) {
		showAvatar(imageView, textView, name, true, imageUrl);
	}


	public static void showAvatar(final ImageView imageView, final TextView textView, final String name,
			boolean alias, String imageUrl) {
		// The hash is the sum of the name's bytes. Bytes are signed, so v can be negative, and
		// Math.abs keeps the index in 0–5. Example: "AB" gives 65+66=131, and 131 % 6 = 5, so
		// colors[5].
		String text = name == null ? "" : name;
		byte[] bytes = text.getBytes();
		int v = 0;
		int len = bytes.length;
		for (int i = 0; i < len; i++) {
			v += bytes[i];
		}
		int bgColor = colors[Math.abs(v % colors.length)];
		applyAvatar(imageView, textView, text, imageUrl, bgColor, Color.WHITE);
	}

	public static void applyAvatar(final ImageView imageView, final TextView textView, final String name, String imageUrl, final int bgColor,
			final int textColor) {

		if (imageView == null) {
			return;
		}
		if (TextUtils.isEmpty(imageUrl)) {
			imageView.setImageDrawable(null);
			if (bgColor != 0) {
				imageView.setBackgroundColor(bgColor);
			}

			if (textView != null) {
				if (!TextUtils.isEmpty(name)) {
					if (textColor != 0) {
						textView.setTextColor(textColor);
					}
					textView.setVisibility(View.VISIBLE);
					// Cuts at a half-width or full-width bracket not at position 0, then keeps the
					// last two characters. Example: "王小明(销售)" becomes "王小明", then "小明".
					String last = name;
					int index = last.indexOf("(");
					if (index > 0) {
						last = last.substring(0, index);

					}
					index = last.indexOf("（");
					if (index > 0) {
						last = last.substring(0, index);

					}
					int len = last.length();
					if (len > 2) {
						last = name.substring(len - 2, len);
					}

					textView.setText(last);
				} else {
					textView.setVisibility(View.GONE);
				}

			}
		} else {
			if (textView != null) {
				textView.setVisibility(View.GONE);
			}
			ImageLoader.getInstance().displayImage(imageUrl, imageView, AppContext.getImageOptions(0),
					new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String uri, View view) {
					// A null URL sends this call into the placeholder branch, so it shows colour
					// and initials during loading or after failure without recursing again.
					applyAvatar(imageView, textView, name, null, bgColor, textColor);
				}

				@Override
				public void onLoadingFailed(String uri, View view, FailReason failReason) {
					applyAvatar(imageView, textView, name, null, bgColor, textColor);
				}

				@Override
				public void onLoadingComplete(String uri, View view, Bitmap image) {
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}

				}
			});
		}

	}

}
