package com.pelrevio.ui.chat;

import com.pelrevio.ui.BaseActivity;

// SKELETON: issue 5 fills this in.
public class ChatActivity extends BaseActivity {
}
