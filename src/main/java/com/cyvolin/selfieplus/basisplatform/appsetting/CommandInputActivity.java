/*
 * A screen with one text field and a run button. The typed line goes to CommandManager, and a
 * toast says whether the command was known.
 */
package com.cyvolin.selfieplus.basisplatform.appsetting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cyvolin.selfieplus.basisplatform.R;
import com.cyvolin.selfieplus.command.CommandManager;

/**
 * The developer entry of the settings (action "com.cyvolin.selfieplus.activity.command"): a line
 * typed here ("name value") runs as a developer command.
 */
public class CommandInputActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_command_input);
        final EditText input = (EditText) findViewById(R.id.command_input);
        findViewById(R.id.command_run).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole line is passed as typed, and CommandManager decides how to split and
                // run it.
                boolean known = CommandManager.execute(input.getText().toString());
                Toast.makeText(CommandInputActivity.this,
                        known ? R.string.command_done : R.string.command_unknown, Toast.LENGTH_SHORT).show();
                // The field is cleared only after a known command, so an unknown one can be
                // corrected in place.
                if (known) {
                    input.setText("");
                }
            }
        });
    }
}
