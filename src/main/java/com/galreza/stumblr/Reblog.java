/*
 * Reblogs the post named by the "id" and "reblogkey" intent extras with the typed caption, using a
 * background ReblogTask. The post button passes false as the task's last argument, and any other
 * clicked view, here the queue button, passes true.
 */
package com.galreza.stumblr;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.galreza.stumblr.tasks.ReblogTask;

public class Reblog extends BasicActivity implements View.OnClickListener {

    protected EditText caption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features have to be requested before any
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reblog);
        caption = (EditText) findViewById(R.id.caption);

        findViewById(R.id.post).setOnClickListener(this);
        findViewById(R.id.queue).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both branches read the same extras and caption; they differ only in the last ReblogTask
        // argument.
        if (view.getId() == R.id.post) {
            String reblogKey = getIntent().getStringExtra("reblogkey");
            String postId = getIntent().getStringExtra("id");
            String s = caption.getText().toString();
            ReblogTask task = new ReblogTask(this, postId, reblogKey, s, false);
            task.execute(new Void[]{null});
        } else {
            String reblogKey = getIntent().getStringExtra("reblogkey");
            String postId = getIntent().getStringExtra("id");
            String s = caption.getText().toString();
            ReblogTask task = new ReblogTask(this, postId, reblogKey, s, true);
            task.execute(new Void[]{null});
        }
    }
}
