package com.pelrevio.ui.chat;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The face table: each face's text, such as [微笑], and the drawable that shows it, read from the
 * assets file "face".
 */
public class FaceConversionUtil {

	private static FaceConversionUtil instance = new FaceConversionUtil();
	private Map<String, String> emojiMap = new LinkedHashMap<String, String>();

	public static FaceConversionUtil getInstace() {
		return instance;
	}

	/** Empties the table before it is read again. */
	public void calec() {
		emojiMap.clear();
	}

	/** Reads the lines "drawable,text" of the assets file. */
	public void getFileText(Context context) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("face"), "UTF-8"));
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				String[] face = line.split(",");
				if (face.length == 2) {
					emojiMap.put(face[1], face[0]);
				}
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The text as HTML, each face's text an image of its drawable (see CimUtils.getImageGetter). */
	public String getExpressionString(String text) {
		for (Map.Entry<String, String> face : emojiMap.entrySet()) {
			text = text.replace(face.getKey(), "<img src=\"" + face.getValue() + "\"/>");
		}
		return text;
	}
}
