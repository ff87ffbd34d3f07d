package com.fenrolin.locationguard.utils.dialogutil;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenrolin.locationguard.R;

/**
 * Invites friends: a share popup at the bottom of the screen, and the platform's share sheet with
 * the invite text.
 */
public class ShareUtils {

    private final Activity activity;

    public ShareUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the share popup; an empty title falls back to the default one, and a url (if any) is
     * appended to the shared text.
     */
    public PopupWindow getPopupWindow(Activity activity, String title, String url) {
        View view = View.inflate(activity, R.layout.dialog_share_popup, null);
        final PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        popupWindow.setOutsideTouchable(true);

        final String text = TextUtils.isEmpty(url) ? inviteText() : inviteText() + url;
        if (!TextUtils.isEmpty(title)) {
            ((TextView) view.findViewById(R.id.share_popup_title_tv)).setText(title);
        }
        ((TextView) view.findViewById(R.id.share_popup_text_tv)).setText(text);
        view.findViewById(R.id.share_popup_share_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                share(text);
            }
        });
        view.findViewById(R.id.share_popup_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        return popupWindow;
    }

    /**
     * Shares the invite text through the platform's share sheet.
     */
    public void shareFriend() {
        share(inviteText());
    }

    private String inviteText() {
        return activity.getString(R.string.dialogs_share_invite, activity.getString(R.string.app_name));
    }

    private void share(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.dialogs_share_title)));
    }
}
