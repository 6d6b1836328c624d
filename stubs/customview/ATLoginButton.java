// Stand-in for the animated login button (customview.ATLoginButton): a plain Button showing the
// label its layout gives it. buttonLoginAction() shows it busy ("…" after the label, not
// clickable); buttonLoaginResultAciton(ok, text) ends that: clickable again, showing text or else
// the label (with a tick when ok).
package customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ATLoginButton extends Button {

    // the button's own text, taken when it first turns busy
    private CharSequence label;

    public ATLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void buttonLoginAction() {
        if (label == null) {
            label = getText();
        }
        setText(label + " …");
        setEnabled(false);
        setClickable(false);
    }

    public void buttonLoaginResultAciton(boolean ok, String text) {
        if (label == null) {
            label = getText();
        }
        if (text != null) {
            setText(text);
        } else {
            setText(ok ? label + " ✓" : label);
        }
        setEnabled(true);
        setClickable(true);
    }
}
