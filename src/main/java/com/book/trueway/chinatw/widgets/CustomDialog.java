/*
 * Builds the app's dialogs from the single layout dialog_custom. The Builder collects the title,
 * message, rotate flag and button texts with their listeners. Then create, createTwoButtonDialog
 * or createSingleButtonDialog inflates the layout, fills the shared message part through inflate,
 * and shows only the views that variant needs. Each create method reads the fields when it is
 * called, so every setter must run before it. A click on any button runs the caller's listener or,
 * when there is none, dismisses the dialog.
 */
package com.book.trueway.chinatw.widgets;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.trueway.chinatw.R;

/**
 * The app's dialog: a message with an optional image, and one or two buttons; or, built with
 * create(), a title, a turning progress wheel and a message while something loads.
 * Button texts left empty show the app's "OK" and "Cancel".
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        /**
         * A value of 0 means no title, and create then leaves the title view as the layout has it.
         */
        private int titleRes;
        private String message;
        /**
         * Only create reads this flag, so the button dialogs never show the progress wheel.
         */
        private boolean rotate;
        private String positiveButtonText;
        private String negativeButtonText;
        private String singleButtonText;
        private View.OnClickListener positiveButtonClickListener;
        private View.OnClickListener negativeButtonClickListener;
        private View.OnClickListener singleButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The dialog made by create() shows a turning progress wheel.
         */
        public Builder setRotate() {
            this.rotate = true;
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            this.positiveButtonText = text;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setSingleButton(String text, View.OnClickListener listener) {
            this.singleButtonText = text;
            this.singleButtonClickListener = listener;
            return this;
        }

        /**
         * Title (if set), progress wheel (after setRotate) and message, without buttons.
         */
        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(context);
            View layout = inflate(context, dialog);
            // The title is shown only when a string resource id was given.
            if (titleRes != 0) {
                TextView title = (TextView) layout.findViewById(R.id.custom_dialog_title);
                title.setText(titleRes);
                title.setVisibility(View.VISIBLE);
            }
            // The visibility is set in both cases, so the progress view's visibility in the layout
            // has no effect here.
            layout.findViewById(R.id.custom_dialog_progress).setVisibility(rotate ? View.VISIBLE : View.GONE);
            return dialog;
        }

        public CustomDialog createTwoButtonDialog() {
            return createTwoButtonDialog(0, 0, 0);
        }

        /**
         * Two buttons with the given backgrounds and an image above the message; 0 keeps the
         * plain button or leaves the image out.
         */
        public CustomDialog createTwoButtonDialog(int positiveBackground, int negativeBackground, int image) {
            final CustomDialog dialog = new CustomDialog(context);
            View layout = inflate(context, dialog);
            showImage(layout, image);
            // Only the two-button row is made visible; the single button is left as the layout has
            // it.
            layout.findViewById(R.id.custom_dialog_two_buttons).setVisibility(View.VISIBLE);
            Button positive = (Button) layout.findViewById(R.id.custom_dialog_positive);
            Button negative = (Button) layout.findViewById(R.id.custom_dialog_negative);
            // An empty or null positive text falls back to the OK string, and the negative one
            // falls back to Cancel.
            setUpButton(dialog, positive, positiveButtonText, R.string.custom_dialog_ok,
                    positiveButtonClickListener, positiveBackground);
            setUpButton(dialog, negative, negativeButtonText, R.string.custom_dialog_cancel,
                    negativeButtonClickListener, negativeBackground);
            return dialog;
        }

        /**
         * One button and the image above the message.
         */
        public CustomDialog createSingleButtonDialog(Context context, int image) {
            // The context passed in is used for both the dialog and the inflater instead of the
            // Builder's, so the two may differ. The title and setRotate have no effect on this
            // variant.
            final CustomDialog dialog = new CustomDialog(context);
            View layout = inflate(context, dialog);
            showImage(layout, image);
            Button single = (Button) layout.findViewById(R.id.custom_dialog_single);
            single.setVisibility(View.VISIBLE);
            setUpButton(dialog, single, singleButtonText, R.string.custom_dialog_ok,
                    singleButtonClickListener, 0);
            return dialog;
        }

        private View inflate(Context context, CustomDialog dialog) {
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
            TextView messageView = (TextView) layout.findViewById(R.id.custom_dialog_message);
            // TextUtils.isEmpty is true for both null and "", so either one hides the message view
            // instead of leaving a blank line.
            if (TextUtils.isEmpty(message)) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setText(message);
            }
            // A window feature must be requested before any content is added; Dialog throws if
            // requestWindowFeature comes after setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);
            return layout;
        }

        private void showImage(View layout, int image) {
            // An image of 0 means none, and the image view then keeps its visibility from the
            // layout.
            if (image != 0) {
                ImageView imageView = (ImageView) layout.findViewById(R.id.custom_dialog_image);
                imageView.setImageResource(image);
                imageView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Without a listener the button just closes the dialog; the callers' listeners close it
         * themselves.
         */
        private void setUpButton(final CustomDialog dialog, Button button, String text, int defaultText,
                                 final View.OnClickListener listener, int background) {
            if (TextUtils.isEmpty(text)) {
                button.setText(defaultText);
            } else {
                button.setText(text);
            }
            // A background of 0 keeps the button's own background.
            if (background != 0) {
                button.setBackgroundResource(background);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener replaces the dismiss instead of running with it, so a listener
                    // that never calls dismiss leaves the dialog open.
                    if (listener != null) {
                        listener.onClick(v);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
