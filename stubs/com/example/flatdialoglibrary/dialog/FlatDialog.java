// Stand-in for the FlatDialog library, published only where these machines can't reach: a Dialog
// with a title, one text field and one button.
package com.example.flatdialoglibrary.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FlatDialog extends Dialog {
    private final TextView title;
    private final EditText firstTextField;
    private final Button firstButton;

    public FlatDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        title = new TextView(context);
        firstTextField = new EditText(context);
        firstButton = new Button(context);
        layout.addView(title);
        layout.addView(firstTextField);
        layout.addView(firstButton);
        setContentView(layout);
    }

    public FlatDialog setTitle(String text) {
        title.setText(text);
        return this;
    }

    public FlatDialog setFirstTextFieldHint(String hint) {
        firstTextField.setHint(hint);
        return this;
    }

    public FlatDialog setFirstButtonText(String text) {
        firstButton.setText(text);
        return this;
    }

    public FlatDialog withFirstButtonListner(View.OnClickListener listener) {
        firstButton.setOnClickListener(listener);
        return this;
    }

    public String getFirstTextField() {
        return firstTextField.getText().toString();
    }
}
