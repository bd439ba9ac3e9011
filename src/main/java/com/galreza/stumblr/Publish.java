/*
 * Collects a title, a description and an adult flag, then starts a background PublishTask when the
 * publish button is clicked. If Strings.isNull rejects the title, an error message is shown and
 * nothing is published.
 */
package com.galreza.stumblr;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.lorverio.android.util.Strings;
import com.galreza.stumblr.tasks.PublishTask;

public class Publish extends BasicActivity implements View.OnClickListener {

    protected EditText title, description;
    protected Spinner isAdult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish);
        title = (EditText) findViewById(R.id.name);
        description = (EditText) findViewById(R.id.description);
        isAdult = (Spinner) findViewById(R.id.isadult);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.isadult_array,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        isAdult.setAdapter(adapter);
        // Position 0 is the default. onClick treats only position 1 as marking the post adult.
        isAdult.setSelection(0);
        findViewById(R.id.publish).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String s = title.getText().toString();
        if (Strings.isNull(s)) {
            showErrorMessage(this, R.string.nulltitle);
        } else {
            String d = description.getText().toString();
            boolean b = isAdult.getSelectedItemPosition() == 1;

            PublishTask task = new PublishTask(this, s, d, b);

            // The task gets a single null Void argument because all of its inputs come through the
            // constructor.
            task.execute(new Void[]{null});
        }
    }
}
