/*
 * Builds a login dialog from a layout named yyb_login holding one QQ and one Weixin button.
 * Builder collects click listeners, cancelability and a cancel listener, then create() makes the
 * dialog with a style found by name and hands the values on. Layout, ids and style are looked up
 * by name in the app's own package at runtime, so they must exist among its resources.
 */
package prj.chameleon.yyb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

public class YybLoginDialog extends AlertDialog {
    private final View view;
    private Button qqLoginButton;
    private Button wxLoginButton;

    /**
     * Looks up the layout and both button ids by name in the calling app's package; the inflated
     * view is only set as content in onCreate.
     */
    protected YybLoginDialog(Context context, int theme) {
        super(context, theme);
        String packageName = context.getPackageName();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int xml_id = context.getResources().getIdentifier("yyb_login", "layout", packageName);
        view = inflater.inflate(xml_id, null);
        qqLoginButton = view.findViewById(context.getResources().getIdentifier("qq_login_button", "id", packageName));
        wxLoginButton = view.findViewById(context.getResources().getIdentifier("wx_login_button", "id", packageName));

    }

    /**
     * Same setup as the themed constructor but with the default theme; create() does not use it.
     */
    private YybLoginDialog(Context context) {
        super(context);
        String packageName = context.getPackageName();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int xml_id = context.getResources().getIdentifier("yyb_login", "layout", packageName);
        view = inflater.inflate(xml_id, null);
        qqLoginButton = view.findViewById(context.getResources().getIdentifier("qq_login_button", "id", packageName));
        wxLoginButton = view.findViewById(context.getResources().getIdentifier("wx_login_button", "id", packageName));
    }

    /**
     * Private, reachable from Builder.create; a null listener leaves the button without a handler.
     */
    private void setWxLoginListener(View.OnClickListener listener) {
        wxLoginButton.setOnClickListener(listener);
    }

    private void setQqLoginListener(View.OnClickListener listener) {
        qqLoginButton.setOnClickListener(listener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is attached here, so it is in place once the dialog is first shown.
        setContentView(view);
        // Touches outside do not dismiss it; the back key still cancels when cancelable is true.
        setCanceledOnTouchOutside(false);
    }

    public static class Builder {

        private Context context;

        private View.OnClickListener wxLoginListener;
        private View.OnClickListener qqLoginListener;
        /**
         * Defaults to false, so the dialog ignores the back key unless setCancelable(true) is
         * called.
         */
        private boolean cancelable;
        private YybLoginDialog dialog;
        private DialogInterface.OnCancelListener onCancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The wrapper reads the Builder's dialog field at click time, so it passes the dialog made
         * by the latest create(); BUTTON_POSITIVE marks a Weixin click.
         */
        public YybLoginDialog.Builder setWxLoginListener(final DialogInterface.OnClickListener listener) {
            wxLoginListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            };
            return this;
        }

        /**
         * Mirrors the Weixin setter but passes BUTTON_NEGATIVE for a QQ click.
         */
        public YybLoginDialog.Builder setQqLoginListener(final DialogInterface.OnClickListener listener) {
            qqLoginListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            };
            return this;
        }

        public YybLoginDialog.Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public YybLoginDialog.Builder setOnCancelListener(
                DialogInterface.OnCancelListener onCancelListener) {
            this.onCancelListener = onCancelListener;
            return this;
        }
        /**
         * Must be called after the setters, since listeners set later do not reach an already
         * created dialog; left and top gravity anchor the window to the top-left corner.
         */
        public YybLoginDialog create(){
            String packageName = context.getPackageName();
            dialog = new YybLoginDialog(context, context.getResources().getIdentifier("noBackDialog", "style", packageName));
            dialog.setWxLoginListener(wxLoginListener);
            dialog.setQqLoginListener(qqLoginListener);
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(onCancelListener);
            dialog.getWindow().setGravity(Gravity.LEFT | Gravity.TOP);
            return dialog;
        }
    }
}
