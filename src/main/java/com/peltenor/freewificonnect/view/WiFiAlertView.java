/*
 * Builds the body of a Wi-Fi connect dialog that shows a network's signal level and security type,
 * with a password field. A show-password checkbox switches the field between hidden and visible
 * input. A text watcher enables the dialog's positive button only while the password has at least
 * 8 characters. The button is supplied after construction through setPosititveAlertButton, and
 * until then typing changes nothing.
 */
package com.peltenor.freewificonnect.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.dao.WifiModel;

public class WiFiAlertView extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
    private TextView mTvSignalStrength = null;
    private TextView mTvSecurity = null;
    private EditText mEtPassword = null;

    private Button mPositiveButton = null;

    public WiFiAlertView(Context context) {
        super(context);

        inflate(context,R.layout.wifi_alert_view,this);

        mTvSignalStrength = (TextView)findViewById(R.id.tv_signal_strength);
        mTvSecurity = (TextView)findViewById(R.id.tv_security);
        mEtPassword = (EditText)findViewById(R.id.et_password);
        final CheckBox mCheckBox = (CheckBox)findViewById(R.id.check_show_password);
        mCheckBox.setOnCheckedChangeListener(this);
        mEtPassword.addTextChangedListener(mTextWatcher);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both cases state the text class alongside the password variation.
        if(isChecked)
            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        else
            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // Puts the cursor back at the end of the text, since changing the input type can move it.
        mEtPassword.setSelection(getPassword().length());
    }

    public void setData(WifiModel wiFiModel){
        // Concatenating with an empty string turns the level into text for the label.
        mTvSignalStrength.setText(wiFiModel.getLevel()+"");
        mTvSecurity.setText(wiFiModel.getCapability());
    }

    public String getPassword(){
        return mEtPassword.getText().toString();
    }

    public void setPosititveAlertButton(Button btnConnect)
    {
        mPositiveButton = btnConnect;
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Example: "abcdefg" (7 characters) disables the button and "abcdefgh" (8) enables it;
            // before the first edit, the button keeps whatever state the dialog gave it.
            if(mPositiveButton!=null)
                mPositiveButton.setEnabled(s.length()>=8);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
