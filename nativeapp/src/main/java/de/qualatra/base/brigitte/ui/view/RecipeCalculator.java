/*
 * A portion counter with minus and plus buttons. The count is shown in a text whose number is
 * coloured, and changes made with the buttons are broadcast to registered listeners such as
 * ingredient rows. setCount sets and renders a count directly. The buttons go through
 * onPortionChanged, which also notifies the listeners.
 */
package de.qualatra.base.brigitte.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.qualatra.base.brigitte.R;

import java.util.ArrayList;
import java.util.List;

public class RecipeCalculator extends RelativeLayout {

    private List<OnPortionCountChangedListener> listeners = new ArrayList<>();
    private View minus;
    private View plus;
    private TextView portionCount;
    private int count;

    public RecipeCalculator(Context context) {
        super(context);
        init();
    }

    public RecipeCalculator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecipeCalculator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RecipeCalculator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.recipe_calculator, this);
        portionCount = (TextView) findViewById(R.id.portion_count);
        minus = findViewById(R.id.minus);
        plus = findViewById(R.id.plus);

        OnClickListener o = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // One listener serves both buttons: the plus view increments, and any other view
                // decrements.
                onPortionChanged(v == plus);
            }
        };

        minus.setOnClickListener(o);
        plus.setOnClickListener(o);
    }

    public void setCount(int count) {
        // A zero count hides the calculator and leaves the stored count unchanged.
        if (count == 0)
            setVisibility(View.GONE);
        else {
            setVisibility(View.VISIBLE);

            this.count = count;
            String text;
            int lenghOfCount;
            if (this.count == 1) {
                text = getResources().getString(R.string.portion_count_singular);
                // In the singular text, the coloured span covers the four characters starting at
                // index 4.
                lenghOfCount = 4;
            } else {
                text = String.format(getResources().getString(R.string.portion_count_plural), this.count);
                // This counts the decimal digits of the count. For example, for 12, log10 is 1.08,
                // truncated to 1, plus 1 gives 2 digits.
                lenghOfCount = (int) Math.log10(this.count) + 1;
            }

            Spannable span = SpannableStringBuilder.valueOf(text);
            // The highlight always starts at index 4, so the number in the plural string has to
            // begin there for the right characters to be coloured.
            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.brigitteTomato)), 4, 4 + lenghOfCount,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            portionCount.setText(span);
        }
    }

    private void onPortionChanged(boolean inc) {

        if (!inc) {
            // Decrementing stops at 1, so the buttons never bring the count to zero or below.
            if (this.count <= 1)
                return;
            this.count--;
        } else {
            this.count++;
        }

        // The text is re-rendered before the listeners run.
        setCount(this.count);

        // Listeners are called in registration order. A direct setCount call never reaches them.
        for (OnPortionCountChangedListener listener : listeners) {
            listener.onPortionCountChanged(this.count);
        }
    }

    public void addOnPortionCountChangedListener(OnPortionCountChangedListener listener) {
        // The same listener can be added more than once, and it is then notified once per
        // registration.
        listeners.add(listener);
    }

    public interface OnPortionCountChangedListener {
        void onPortionCountChanged(int portionCount);
    }

}
