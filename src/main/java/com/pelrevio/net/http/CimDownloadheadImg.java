package com.pelrevio.net.http;

import com.pelrevio.ui.ConversationActivity;

// SKELETON: issue 4 fills this in.
public class CimDownloadheadImg {
	public static void getHeadImg(String faceIndex, ConversationActivity activity) {
	}
}
