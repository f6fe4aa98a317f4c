/*
 * Toolbar-style header that inflates back and next icons, left and right text labels and a title.
 * Their visibility and text are set from XML attributes, and taps on the four clickable parts go
 * to one optional listener. After inflation, only setTextRightHeader and setTextTitleHeader change
 * the content, and setTextRightHeader also reveals the right label. HeaderListenerAdapter lets
 * callers override just the callbacks they need.
 */
package com.soltania.photoeditorcollage2.views.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltania.photoeditorcollage2.R;

public class Header extends LinearLayout {
    private ImageView backImage;
    private ImageView nextImage;
    private TextView leftText;
    private TextView rightText;
    private TextView titleText;
    private HeaderListener listener;

    public Header(Context context) {
        this(context, null);
    }

    public Header(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Header(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.header, this, false);
        addView(v);

        backImage = v.findViewById(R.id.imgBack);
        nextImage = v.findViewById(R.id.imgNext);
        leftText = v.findViewById(R.id.tvLeft);
        rightText = v.findViewById(R.id.tvRight);
        titleText = v.findViewById(R.id.tvTitle);

        // Missing attributes fall back to the defaults given below: back and next icons shown,
        // side labels hidden. String attributes come back null when they are absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Header);
        boolean showBack = a.getBoolean(R.styleable.Header_showBack, true);
        boolean showNext = a.getBoolean(R.styleable.Header_showNext, true);
        boolean showLeft = a.getBoolean(R.styleable.Header_showLeft, false);
        boolean showRight = a.getBoolean(R.styleable.Header_showRight, false);

        String title = a.getString(R.styleable.Header_headerTitle);
        String leftStr = a.getString(R.styleable.Header_leftText);
        String rightStr = a.getString(R.styleable.Header_rightText);

        leftText.setVisibility(showLeft ? VISIBLE : GONE);
        rightText.setVisibility(showRight ? VISIBLE : GONE);
        backImage.setVisibility(showBack ? VISIBLE : GONE);
        nextImage.setVisibility(showNext ? VISIBLE : GONE);

        // A null title leaves whatever text the inflated layout already holds.
        if (title != null) {
            titleText.setText(title);
        }

        // Side text is applied only when that side is shown, so a string given for a hidden side
        // is ignored. setTextRightHeader can still set and reveal the right label later.
        if (showLeft && leftStr != null) {
            leftText.setText(leftStr);
        }

        if (showRight && rightStr != null) {
            rightText.setText(rightStr);
        }

        // Each click handler reads the listener field at tap time, so setListener can be called
        // any time after construction. Taps that happen before a listener is set are dropped.
        backImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onBackClick();
            }
        });

        nextImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onNextClick();
            }
        });

        rightText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightClick();
                }
            }
        });

        leftText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftClick();
                }
            }
        });
    }

    /**
     * Returns this for chaining. Passing null stops all forwarding.
     */
    public Header setListener(HeaderListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Always makes the right label visible, even when the showRight attribute hid it. The null
     * check covers only a layout in which the view id was not found.
     */
    public void setTextRightHeader(String text) {
        if (rightText != null) {
            rightText.setVisibility(VISIBLE);
            rightText.setText(text);
        }
    }

    public void setTextTitleHeader(String text) {
        if (titleText != null) {
            titleText.setText(text);
        }
    }

    public interface HeaderListener {
        void onBackClick();

        void onRightClick();

        void onLeftClick();

        void onNextClick();
    }

    /**
     * Gives an empty implementation of every callback so a subclass overrides only the ones it
     * handles. Being abstract, it has to be subclassed to be used.
     */
    public static abstract class HeaderListenerAdapter implements HeaderListener {
        @Override
        public void onBackClick() {

        }

        @Override
        public void onRightClick() {

        }

        @Override
        public void onLeftClick() {

        }

        @Override
        public void onNextClick() {

        }
    }
}
