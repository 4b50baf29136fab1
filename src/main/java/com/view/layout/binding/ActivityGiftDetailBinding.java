// View binding of res/layout/activity_gift_detail.xml, written as the generated class would be.
package com.view.layout.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardevel.tool.R;

/**
 * Keeps every view of the gift detail layout from one lookup in bind. This covers the code row
 * with its copy button, the game header, the remaining-count bar with its percent text, and the
 * block that links to more gifts.
 */
public final class ActivityGiftDetailBinding {
    private final LinearLayout rootView;
    public final ImageView backButton;
    public final TextView codeLabel;
    public final TextView codeText;
    public final TextView contentText;
    public final TextView copyButton;
    public final ImageView coverImage;
    public final TextView descriptionText;
    public final TextView endTimeText;
    public final ImageView gameIcon;
    public final TextView gameNameText;
    public final TextView instructionText;
    public final TextView moreGiftsButton;
    public final LinearLayout moreGiftsLayout;
    public final TextView percentText;
    public final TextView receiveButton;
    public final ProgressBar remainProgress;
    public final TextView titleText;

    /**
     * Most parameters are TextView, so swapping two of them in a call still compiles but wires the
     * wrong views. The order here and the order of the lookups in bind must change together.
     */
    private ActivityGiftDetailBinding(LinearLayout rootView, ImageView backButton, TextView codeLabel,
            TextView codeText, TextView contentText, TextView copyButton, ImageView coverImage,
            TextView descriptionText, TextView endTimeText, ImageView gameIcon, TextView gameNameText,
            TextView instructionText, TextView moreGiftsButton, LinearLayout moreGiftsLayout, TextView percentText,
            TextView receiveButton, ProgressBar remainProgress, TextView titleText) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.codeLabel = codeLabel;
        this.codeText = codeText;
        this.contentText = contentText;
        this.copyButton = copyButton;
        this.coverImage = coverImage;
        this.descriptionText = descriptionText;
        this.endTimeText = endTimeText;
        this.gameIcon = gameIcon;
        this.gameNameText = gameNameText;
        this.instructionText = instructionText;
        this.moreGiftsButton = moreGiftsButton;
        this.moreGiftsLayout = moreGiftsLayout;
        this.percentText = percentText;
        this.receiveButton = receiveButton;
        this.remainProgress = remainProgress;
        this.titleText = titleText;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityGiftDetailBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflation never attaches directly. The parent only supplies layout params, and addView
     * attaches afterwards when asked, which needs parent to be non-null in that case.
     */
    public static ActivityGiftDetailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_gift_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The root is cast to LinearLayout and must be one. Each lookup's type is inferred from the
     * matching constructor parameter. For example, the fourth lookup (content_text) lands in the
     * TextView slot contentText, and the view under that id must therefore be a TextView. Ids the
     * layout lacks give null fields.
     */
    public static ActivityGiftDetailBinding bind(View rootView) {
        return new ActivityGiftDetailBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.back_button), rootView.findViewById(R.id.code_label),
                rootView.findViewById(R.id.code_text), rootView.findViewById(R.id.content_text),
                rootView.findViewById(R.id.copy_button), rootView.findViewById(R.id.cover_image),
                rootView.findViewById(R.id.description_text), rootView.findViewById(R.id.end_time_text),
                rootView.findViewById(R.id.game_icon), rootView.findViewById(R.id.game_name_text),
                rootView.findViewById(R.id.instruction_text), rootView.findViewById(R.id.more_gifts_button),
                rootView.findViewById(R.id.more_gifts_layout), rootView.findViewById(R.id.percent_text),
                rootView.findViewById(R.id.receive_button), rootView.findViewById(R.id.remain_progress),
                rootView.findViewById(R.id.title_text));
    }
}
