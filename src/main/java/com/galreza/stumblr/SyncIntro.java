package com.galreza.stumblr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galreza.stumblr.tasks.RegisterTask;

/** Links this device to a Stumblr cloud account (login) or creates one (createaccount), then opens Sync. */
public class SyncIntro extends BasicActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.syncintro);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.createaccount).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // RegisterTask links when there is no email address and creates the account otherwise
        String email = view.getId() == R.id.createaccount ? text(R.id.email) : null;
        new RegisterTask(this, text(R.id.username), text(R.id.password), email, new Intent(this, Sync.class)).execute();
    }

    private String text(int id) {
        return ((TextView) findViewById(id)).getText().toString();
    }
}
