/*
 * Shows a numeric keypad dialog that collects a PIN and reports it through OnSetPassword. Each key
 * press goes to onClick, which appends a digit to currInput or removes one, and mirrors the result
 * into tvDisplay; OK calls onFinalize. In VERIFY_MODE the typed text goes straight to the
 * listener. In the other modes it needs a minimum length and two matching entries: the first is
 * kept in pass, the second is compared with it, and only a match is reported. The mode, the
 * reconfirm flag, the display text and the first entry are saved and restored across recreation.
 */
package com.obbemex.passwordlocker.pininput;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.obbemex.passwordlocker.R;

public class PasswordDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Vibration time in milliseconds for each accepted key press.
     */
    private static final int VIBRATION_LENGTH = 30;

    /**
     * Length bounds. MIN_INPUT is checked only in onFinalize and never in VERIFY_MODE. MAX_INPUT
     * makes isLengthExceeded block further digits once it is reached.
     */
    private int MIN_INPUT = 4;
    private int MAX_INPUT = 12;

    private TextView tvDisplay;
    private TextView tvInstruct;
    /**
     * Digits typed so far. setResult and resetPass keep it in step with tvDisplay.
     */
    private String currInput = "";

    private Animation shake;
    private Vibrator mVibrator;

    // Input Value
    private boolean isReconfirm = false;
    /**
     * First entry, held while the second is typed. isConfirmPass compares it with confirmPass.
     */
    private String pass;
    private String confirmPass;

    // Observable
    private OnSetPassword mOnSetPasswordListener;
    /**
     * Recover link. setup hides it until showRecoverLink is called.
     */
    private TextView link;

    private View mView;
    private ImageButton btnBack;

    /**
     * VERIFY_MODE skips the length check and the second entry. SET_PASS also finishes the host
     * activity after a confirmed entry.
     */
    public enum MODE {
        SET_PASS, CHANGE_PASS, VERIFY_MODE
    };

    /**
     * Used when neither newInstance nor setArguments has set a mode.
     */
    private MODE mode = MODE.CHANGE_PASS;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Base_Theme_AppCompat_Dialog);
    }

    /**
     * Sets the fields directly rather than through a Bundle. The mode is still restored from the
     * saved state in onCreateView.
     */
    public static PasswordDialog newInstance(MODE mode, int minInput, int maxInput) {
        PasswordDialog d = new PasswordDialog();
        d.setArguments(mode, minInput, maxInput);
        return d;
    }

    /**
     * Must run before the view is created, because setup reads mode to choose the instruction
     * text.
     */
    public void setArguments(MODE mode, int minInput, int maxInput) {
        this.mode = mode;
        this.MIN_INPUT = minInput;
        this.MAX_INPUT = maxInput;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreateView and setup. The mode is stored by
        // enum name and rebuilt with valueOf.
        outState.putString("mode", mode.name());
        outState.putBoolean("isConfirm", isReconfirm);
        // Reads tvDisplay, so the view must already exist when the state is saved.
        outState.putString("screen", tvDisplay.getText().toString());
        outState.putString("pass", pass);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.dialog_password_change, null);
        if (savedInstanceState != null) {
            // The mode is restored before setup so that setup picks the right instruction text.
            mode = MODE.valueOf(savedInstanceState.getString("mode"));
        }
        setup(savedInstanceState);
        return mView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A listener given through setResultListener before attach is kept. Otherwise the host
        // activity must implement OnSetPassword, or attaching fails with a ClassCastException
        // naming the activity.
        if (mOnSetPasswordListener == null) {
            try {
                mOnSetPasswordListener = (OnSetPassword) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement OnSetPassword");
            }
        }
    }

    /**
     * Finds the keypad views, registers this dialog as their click listener, loads the shake
     * animation and vibrator, and restores any saved state.
     */
    private void setup(Bundle savedInstanceState) {
        shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);

        tvDisplay = (TextView) mView.findViewById(R.id.password);

        Button btnOne = (Button) mView.findViewById(R.id.button_one);
        Button btnTwo = (Button) mView.findViewById(R.id.button_two);
        Button btnThree = (Button) mView.findViewById(R.id.button_three);
        Button btnFour = (Button) mView.findViewById(R.id.button_four);
        Button btnFive = (Button) mView.findViewById(R.id.button_five);
        Button btnSix = (Button) mView.findViewById(R.id.button_six);
        Button btnSeven = (Button) mView.findViewById(R.id.button_seven);
        Button btnEight = (Button) mView.findViewById(R.id.button_eight);
        Button btnNine = (Button) mView.findViewById(R.id.button_nine);
        Button btnZero = (Button) mView.findViewById(R.id.button_zero);
        Button btnOk = (Button) mView.findViewById(R.id.button_ok);

        btnBack = (ImageButton) mView.findViewById(R.id.button_back);

        tvInstruct = (TextView) mView.findViewById(R.id.tvInstruct);

        // Master Reset
        link = (TextView) mView.findViewById(R.id.master_key_recover_link);

        // The back key is an ImageButton, so it is wired here rather than through
        // registerListener.
        btnBack.setOnClickListener(this);
        link.setVisibility(View.GONE);
        link.setOnClickListener(this);

        registerListener(new Button[]{btnOne, btnTwo, btnThree, btnFour,
                btnFive, btnSix, btnSeven, btnEight, btnNine, btnZero, btnOk});

        mVibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        // Outside VERIFY_MODE the instruction keeps the layout's own text until a reconfirm step
        // changes it.
        if (mode == MODE.VERIFY_MODE)
            tvInstruct.setText(R.string.msg_pls_enter_pin);

        if (savedInstanceState != null) {
            isReconfirm = savedInstanceState.getBoolean("isConfirm");
            // Update value
            tvDisplay.setText(savedInstanceState.getString("screen"));
            pass = savedInstanceState.getString("pass");
            // Rebuilds currInput from the restored display so the next digit appends to what was
            // shown.
            currInput = tvDisplay.getText().toString();

            if (isReconfirm) {
                tvInstruct.setText(R.string.msg_re_enter_pin);
            }
        }
    }

    private void registerListener(Button[] views) {
        for (Button b : views)
            b.setOnClickListener(this);
    }

    /**
     * The null check lets callers set the text before the view has been created, in which case
     * nothing happens.
     */
    public void setInstruction(String instruct) {
        if (tvInstruct != null)
            tvInstruct.setText(instruct);
    }

    /**
     * True once the length reaches MAX_INPUT. With MAX_INPUT 12 and twelve digits typed, it
     * returns true and a thirteenth digit is refused.
     */
    private boolean isLengthExceeded() {
        if (currInput.length() >= MAX_INPUT)
            return true;
        return false;
    }

    public void setResultListener(OnSetPassword listener) {
        this.mOnSetPasswordListener = listener;
    }

    /**
     * Needs setup to have run, since link is only assigned there.
     */
    public void showRecoverLink() {
        link.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mOnSetPasswordListener != null)
            mOnSetPasswordListener.onDismiss();
    }

    private void setResult(String text) {
        tvDisplay.setText(text);
    }

    /**
     * Gives feedback only; currInput and the display stay unchanged.
     */
    private void onExceed() {
        tvDisplay.startAnimation(shake);
    }

    /**
     * Worked example with MIN_INPUT 4 in CHANGE_PASS: 123 shows the minimum-digits toast and keeps
     * the digits; 1234 then 1234 reports 1234 and dismisses; 1234 then 1243 shows the
     * wrong-password toast and returns to the first entry.
     */
    public void onFinalize() {
        String inputPass = tvDisplay.getText().toString();
        if (mode != MODE.VERIFY_MODE) {
            if (inputPass.length() < MIN_INPUT) {
                Toast.makeText(getActivity(), R.string.msg_min_digits, Toast.LENGTH_LONG).show();
                return;
            }
        }

        // The dialog is not dismissed here. The listener receives the dialog so it can act on it,
        // for example by calling reset.
        if (mode == MODE.VERIFY_MODE) {
            if (mOnSetPasswordListener != null)
                mOnSetPasswordListener.setPassword(PasswordDialog.this, inputPass);
        } else {
            if (!isReconfirm) {
                // Stores the first entry, then clears the display so the second entry starts
                // empty.
                pass = tvDisplay.getText().toString();
                isReconfirm = true;
                tvInstruct.setText(R.string.msg_re_enter_pin);
                resetPass();
            } else {
                confirmPass = tvDisplay.getText().toString();
                if (isConfirmPass()) {
                    if (mOnSetPasswordListener != null)
                        mOnSetPasswordListener.setPassword(this, inputPass);
                    // The listener is notified before the dialog is dismissed.
                    this.dismiss();

                    if (mode == MODE.SET_PASS)
                        getActivity().finish();
                } else {
                    // A mismatch restarts from the first entry. pass is overwritten when the next
                    // first entry is confirmed.
                    isReconfirm = false;
                    resetPass();
                    tvInstruct.setText(R.string.msg_enter_pin);
                    Toast.makeText(getActivity(), R.string.err_wrong_password, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void resetPass() {
        tvDisplay.setText("");

        currInput = "";
    }

    /**
     * Full reset: clears both entries and returns to the first step. resetPass alone clears only
     * what is being typed.
     */
    public void reset() {
        resetPass();
        pass = "";
        confirmPass = "";
        isReconfirm = false;
    }

    private boolean isConfirmPass() {
        if (pass.equals(confirmPass))
            return true;
        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Handled first, so a tap on the link is never blocked by the length cap and does not
        // vibrate.
        if (id == R.id.master_key_recover_link) {
            if (mOnSetPasswordListener != null)
                mOnSetPasswordListener.onRecover(PasswordDialog.this);
            return;
        }

        // When the input is full, only back and OK get through; every other key shakes the display
        // and is dropped without vibrating.
        if (isLengthExceeded() && id != R.id.button_back && id != R.id.button_ok) {
            onExceed();
            return;
        }

        // Vibrates for every key that gets past the cap, back and OK included.
        mVibrator.vibrate(VIBRATION_LENGTH);
        if (id == R.id.button_one) {
            currInput += "1";
        } else if (id == R.id.button_two) {
            currInput += "2";
        } else if (id == R.id.button_three) {
            currInput += "3";
        } else if (id == R.id.button_four) {
            currInput += "4";
        } else if (id == R.id.button_five) {
            currInput += "5";
        } else if (id == R.id.button_six) {
            currInput += "6";
        } else if (id == R.id.button_seven) {
            currInput += "7";
        } else if (id == R.id.button_eight) {
            currInput += "8";
        } else if (id == R.id.button_nine) {
            currInput += "9";
        } else if (id == R.id.button_back) {
            onBack();
        } else if (id == R.id.button_zero) {
            currInput += "0";
        } else if (id == R.id.button_ok) {
            // Returns before setResult so the display stays as onFinalize left it.
            onFinalize();
            return;
        }
        // Refreshes the display after each digit or backspace.
        setResult(currInput);
    }

    private void onBack() {
        // Removes the last character. Does nothing when the input is empty.
        if (currInput.length() > 0)
            currInput = new StringBuffer(currInput).deleteCharAt(currInput.length() - 1).toString();
    }

    /**
     * setPassword receives every OK press in VERIFY_MODE, but in the other modes only a confirmed
     * match. onDismiss is called on cancel, and onRecover when the link is tapped.
     */
    public interface OnSetPassword {
        void setPassword(PasswordDialog dialog, String password);

        void onDismiss();

        void onRecover(PasswordDialog dialog);
    }
}
