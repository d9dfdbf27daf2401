/*
 * Shows a menu for one conversation. It reads the conversation's id, type, name, face index and
 * group flag from the launching intent. It then fills a table with a history row and, only for
 * groups, a members row. Tapping a row opens the matching screen and passes on id, type and
 * faceIndex.
 */
package com.pelrevio.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatia.R;
import com.pelrevio.ui.BaseActivity;
import com.pelrevio.ui.common.table.widget.UITableView;
import com.pelrevio.util.CimConsts;

public class ChatMenuActivity extends BaseActivity {

    private UITableView tableView;
    private int type;
    private long id;
    private String userName;
    private String faceIndex;
    private boolean isGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_menu);

        // The launching intent must carry extras. A missing primitive key reads as 0 or false, so
        // a missing isGroup hides the members row.
        Bundle bl = this.getIntent().getExtras();
        id = bl.getLong("id");
        type = bl.getInt("type");
        userName = bl.getString("userName");
        faceIndex = bl.getString("faceIndex");
        isGroup = bl.getBoolean("isGroup");

        RelativeLayout topRl = (RelativeLayout) this.findViewById(R.id.top);
        topRl.getBackground().setAlpha(CimConsts.Alpha.messageTopAlpha);

        TextView topTile = (TextView) this.findViewById(R.id.topTile);
        ImageButton backButton = (ImageButton) this.findViewById(R.id.back_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatMenuActivity.this.finish();
            }
        });
        topTile.setText(R.string.chat_menu);

        this.tableView = (UITableView) findViewById(R.id.tableView);
        // This must run after the extras are read, because the rows depend on isGroup. commit
        // comes after all rows are added.
        createList();
        tableView.commit();
    }

    private void createList() {
        tableView.addBasicItem("聊天记录");
        if (isGroup) {
            tableView.addBasicItem("群成员管理");
        }
        tableView.setClickListener(new UITableView.ClickUITableListener() {
            @Override
            public void onClick(int index) {

                // The index follows the order in which rows were added: 0 is history and 1 is
                // members.
                if (index == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("id", id);
                    intent.putExtra("type", type);
                    intent.putExtra("faceIndex", faceIndex);
                    intent.setClass(ChatMenuActivity.this, ChatHistoryActivity.class);
                    startActivity(intent);
                }
                // Index 1 can occur only when isGroup added the second row.
                if (index == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("id", id);
                    intent.putExtra("type", type);
                    intent.putExtra("faceIndex", faceIndex);
                    intent.setClass(ChatMenuActivity.this, GroupMembersActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the activity stands alone, normal key handling applies. When it is embedded under a
        // parent activity, returning false leaves the key unconsumed so the parent can handle it.
        if (getParent() == null) {
            return super.onKeyDown(keyCode, event);
        } else {
            return false;
        }
    }
}
