/*
 * Shows one guide page, picked by the index that newInstance stores in the fragment's arguments.
 * The view reads that index back and takes the picture and caption from two parallel arrays.
 */
package com.fenrolin.locationguard.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenrolin.locationguard.R;

/**
 * One page of the guide: its picture and a short line.
 */
public class ImageFragment extends Fragment {
    /**
     * Argument key shared by newInstance and onCreateView.
     */
    private static final String INDEX = "index";
    /**
     * IMAGES and TEXTS are paired by position, so both must keep the same length and order; page i
     * shows IMAGES[i] with TEXTS[i].
     */
    private static final int[] IMAGES = {R.mipmap.guide_1, R.mipmap.guide_2, R.mipmap.guide_3};
    private static final String[] TEXTS = {"实时定位，随时知道家人在哪里", "守护好友，轨迹一目了然", "紧急求助，一键通知联系人"};

    /**
     * Storing the index in arguments, not a field, keeps it when the system recreates the
     * fragment.
     */
    public static ImageFragment newInstance(int i) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putInt(INDEX, i);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide_image, container, false);
        // Works only for fragments made through newInstance; otherwise there are no arguments to
        // read.
        int i = getArguments().getInt(INDEX);
        ImageView imageView = view.findViewById(R.id.guide_image_iv);
        TextView textView = view.findViewById(R.id.guide_image_tv);
        // i must be 0 to 2 here, because both arrays hold three entries.
        imageView.setImageResource(IMAGES[i]);
        textView.setText(TEXTS[i]);
        return view;
    }
}
