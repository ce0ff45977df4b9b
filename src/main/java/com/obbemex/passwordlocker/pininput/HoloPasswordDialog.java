/*
 * Shows a numeric PIN pad as a dialog and reports the entered PIN to an OnSetPassword listener.
 * Digit clicks append to currInput up to MAX_INPUT and mirror it into tvDisplay, and OK calls
 * onFinalize, which reads the display text. In VERIFY_MODE the entry goes to the listener in one
 * step with no minimum length check. The other modes require at least MIN_INPUT digits, ask for
 * the PIN twice, and report and dismiss only when both entries match, otherwise restarting at the
 * first entry. The listener comes from setResultListener or, failing that, the host activity in
 * onAttach.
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

public class HoloPasswordDialog extends DialogFragment implements View.OnClickListener {

    public enum MODE {SET_PASS, CHANGE_PASS, VERIFY_MODE}

    /**
     * setPassword receives the dialog so the caller can act on it, for example by calling reset or
     * showRecoverLink; onDismiss is called only from onCancel.
     */
    public interface OnSetPassword {
        void setPassword(HoloPasswordDialog dialog, String pass);

        void onDismiss();
    }

    private View mView;
    private TextView tvDisplay, tvInstruct;
    private Animation shake;
    private OnSetPassword mOnSetPasswordListener;
    /**
     * Defaults of 4 and 12 digits apply unless newInstance or setArguments replaces them.
     */
    private int MIN_INPUT = 4;
    private int MAX_INPUT = 12;
    /**
     * pass holds the first entry and confirmPass the second; currInput holds the digits typed so
     * far.
     */
    private String currInput = "", pass, confirmPass;
    /**
     * false while collecting the first entry, true while collecting the confirmation.
     */
    private boolean isReconfirm = false;
    private MODE mode = MODE.CHANGE_PASS;
    private static final int VIBRATION_LENGTH = 30;
    private TextView link;
    private Button btnOne, btnTwo, btnThree, btnFour, btnFive, btnSix, btnSeven, btnEight, btnNine, btnZero, btnOk;
    private ImageButton btnBack;
    private Vibrator mVibrator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Theme_AppCompat_Dialog);
    }

    public static HoloPasswordDialog newInstance(MODE mode, int min, int max) {
        HoloPasswordDialog dialog = new HoloPasswordDialog() ;
        // This overload stores the values in fields, not in the fragment's argument Bundle, and
        // onSaveInstanceState saves only the mode.
        dialog.setArguments(mode, min, max);
        return dialog ;
    }


    public void setArguments(MODE mode, int min, int max) {
        this.mode = mode;
        this.MIN_INPUT = min;
        this.MAX_INPUT = max;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mode", mode.name());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.dialog_password_change, null);
        if (savedInstanceState != null) {
            // Restores the mode saved by onSaveInstanceState; the minimum, maximum and typed
            // digits are not restored.
            mode = MODE.valueOf(savedInstanceState.getString("mode"));
        }
        setup();
        return mView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A listener set through setResultListener before attach is kept; otherwise the activity
        // must implement OnSetPassword or a ClassCastException naming it is thrown.
        if (mOnSetPasswordListener == null) {
            try {
                mOnSetPasswordListener = (OnSetPassword) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement OnSetPassword");
            }
        }
    }

    private void setup() {
        shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
        tvDisplay = (TextView) mView.findViewById(R.id.password);

        btnOne = (Button) mView.findViewById(R.id.button_one);
        btnTwo = (Button) mView.findViewById(R.id.button_two);
        btnThree = (Button) mView.findViewById(R.id.button_three);
        btnFour = (Button) mView.findViewById(R.id.button_four);
        btnFive = (Button) mView.findViewById(R.id.button_five);
        btnSix = (Button) mView.findViewById(R.id.button_six);
        btnSeven = (Button) mView.findViewById(R.id.button_seven);
        btnEight = (Button) mView.findViewById(R.id.button_eight);
        btnNine = (Button) mView.findViewById(R.id.button_nine);
        btnZero = (Button) mView.findViewById(R.id.button_zero);
        btnOk = (Button) mView.findViewById(R.id.button_ok);
        btnBack = (ImageButton) mView.findViewById(R.id.button_back);

        tvInstruct = (TextView) mView.findViewById(R.id.tvInstruct);
        link = (TextView) mView.findViewById(R.id.master_key_recover_link);

        btnBack.setOnClickListener(this);

        // The recover link stays hidden until showRecoverLink is called.
        link.setVisibility(View.INVISIBLE);
        link.setOnClickListener(this);

        // The digit and OK buttons share this dialog as their click listener; back was registered
        // separately above.
        registerListener(new Button[]{btnOne, btnTwo, btnThree, btnFour, btnFive, btnSix, btnSeven, btnEight,
                btnNine, btnZero, btnOk});

        mVibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        // Only VERIFY_MODE changes the instruction; the other modes keep the layout's text.
        if (mode == MODE.VERIFY_MODE) {
            tvInstruct.setText(R.string.msg_pls_enter_pin);
        }
    }


    private void registerListener(Button[] btns) {
        for (Button btn : btns) {
            btn.setOnClickListener(this);
        }
    }

    public void setInstruction(String instruct) {
        // tvInstruct is null until setup runs from onCreateView, so earlier calls are ignored.
        if (tvInstruct != null) {
            tvInstruct.setText(instruct);
        }
    }


    private boolean isLengthExceeded() {
        // Uses >=, so with MAX_INPUT 12 a twelfth digit is accepted and the next digit press is
        // rejected.
        return currInput.length() >= MAX_INPUT;
    }

    public void setResultListener(OnSetPassword listener) {
        mOnSetPasswordListener = listener;
    }

    public void showRecoverLink() {
        // link is assigned in setup, so this must be called after onCreateView.
        link.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling, for example with the back key, notifies onDismiss; a dismiss() after a
        // successful match does not.
        if (mOnSetPasswordListener != null) {
            mOnSetPasswordListener.onDismiss();
        }
    }

    private void setResult(String curr) {
        tvDisplay.setText(curr);
    }

    private void onExceed() {
        tvDisplay.startAnimation(shake);
    }

    public void onFinalize() {
        // Reads the display rather than currInput, so the "recover" text set by the link goes
        // through the same checks.
        String curr = tvDisplay.getText().toString();

        // master pass is not checked for minlength if in verify mode
        if (mode != MODE.VERIFY_MODE && curr.length() < MIN_INPUT) {
            // Example: MIN_INPUT 4 and "123" in SET_PASS shows the toast and returns, leaving the
            // entry on screen.
            Toast.makeText(getActivity(),
                    R.string.msg_min_digits, Toast.LENGTH_LONG).show();
            return;
        }


        if (mode == MODE.VERIFY_MODE) {
            if (mOnSetPasswordListener != null)
                mOnSetPasswordListener.setPassword(this, curr);
        } else {
            if (!isReconfirm) {
                pass = tvDisplay.getText().toString();
                isReconfirm = true;
                tvInstruct.setText(R.string.msg_re_enter_pin);
                // Clears the display and currInput for the second entry while pass keeps the
                // first.
                resetPass();
            } else {
                confirmPass = tvDisplay.getText().toString();
                // Example: "1234" then "1234" reports "1234" and dismisses; "1234" then "1243"
                // clears everything back to the first entry with an error toast.
                if (isConfirmPass()) {
                    if (mOnSetPasswordListener != null)
                        mOnSetPasswordListener.setPassword(this, curr);
                    this.dismiss();

                    // In SET_PASS the host activity is also finished after a match.
                    if (mode == MODE.SET_PASS)
                        getActivity().finish();
                } else {
                    isReconfirm = false;
                    resetPass();
                    tvInstruct.setText(R.string.msg_enter_pin);
                    Toast.makeText(getActivity(), R.string.err_wrong_password,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void resetPass() {
        tvDisplay.setText("");
        currInput = "";
    }

    /**
     * Unlike resetPass, this also drops both stored entries and returns to the first-entry step.
     */
    public void reset() {
        resetPass();
        pass = "";
        confirmPass = "";
        isReconfirm = false;
    }

    private boolean isConfirmPass() {
        return (pass.equals(confirmPass)) ? true : false;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.master_key_recover_link) {
            // Makes the display read "recover" and finalizes it as if OK were pressed.
            setResult("recover");
            onFinalize();
            return;
        }

        // At the length limit only back and OK still work; any other press shakes the display and
        // skips the vibration.
        if (isLengthExceeded() && v.getId() != R.id.button_back
                && v.getId() != R.id.button_ok) {
            onExceed();
            return;
        }
        mVibrator.vibrate(VIBRATION_LENGTH);

        if (v.getId() == R.id.button_one) {
            currInput += "1";
        } else if (v.getId() == R.id.button_two) {
            currInput += "2";
        } else if (v.getId() == R.id.button_three) {
            currInput += "3";
        } else if (v.getId() == R.id.button_four) {
            currInput += "4";
        } else if (v.getId() == R.id.button_five) {
            currInput += "5";
        } else if (v.getId() == R.id.button_six) {
            currInput += "6";
        } else if (v.getId() == R.id.button_seven) {
            currInput += "7";
        } else if (v.getId() == R.id.button_eight) {
            currInput += "8";
        } else if (v.getId() == R.id.button_nine) {
            currInput += "9";
        } else if (v.getId() == R.id.button_back) {
            onBack();
        } else if (v.getId() == R.id.button_zero) {
            currInput += "0";
        } else if (v.getId() == R.id.button_ok) {
            onFinalize();
            // Returns so the display keeps whatever onFinalize left on it.
            return;
        }
        // Runs after digits and back, so the display always matches currInput after those presses.
        setResult(currInput);
    }

    private void onBack() {
        // On empty input back does nothing, so the display stays empty.
        if (currInput.length() > 0) {
            currInput = new StringBuffer(currInput).deleteCharAt(
                    currInput.length() - 1).toString();
        }
    }

}
