package fr.cyrovio.dev.callernameandsmstalker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {

    /**
     * At 1 the calculated height equals the given height, so the result is square.
     */
    private final double mScale = 1;

    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //keeps the layout square, fitted into the available space
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int originalHeight = MeasureSpec.getSize(heightMeasureSpec);
        int calculatedHeight = (int)((originalHeight * mScale) + 0.5);

        int finalWidth, finalHeight;

        // Fits a square into the smaller side, with +0.5 rounding. For example, 1080×800 becomes
        // 800×800, and 600×800 becomes 600×600.
        if (originalWidth > calculatedHeight) {
            finalWidth = calculatedHeight;
            finalHeight = originalHeight;
        } else {
            //Here we set the final width
            finalWidth = originalWidth;
            //We calculate the final height
            finalHeight = (int)((finalWidth / mScale) + 0.5);
        }

        super.onMeasure(
                MeasureSpec.makeMeasureSpec(finalWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY));
    }
}
