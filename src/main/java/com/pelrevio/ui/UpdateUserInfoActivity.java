package com.pelrevio.ui;

// SKELETON: issue 7 fills this in.
public class UpdateUserInfoActivity extends BaseActivity {
}
